/*
 * Started service that moves itself to the foreground with a low-importance ongoing notification
 * each time it is started, and removes that notification when destroyed. It does not allow
 * binding.
 */
package solretor.com.aer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The foreground service that keeps the app tracking while a player runs, shown by an ongoing
 * notification.
 */
public class cc_aer_location_service extends Service {

    static final String CHANNEL_ID = "cc_aer_location";
    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not make a second one, so repeating this
        // on every start is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Tracking", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Following your route on the platform.")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
