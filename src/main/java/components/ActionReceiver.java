package components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import solretor.com.aer.cc_aer_error;

/**
 * The players' receiver of the app's action: when it comes and the device has no connection,
 * the error screen opens.
 */
public class ActionReceiver extends BroadcastReceiver {

    public ActionReceiver(int action) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            context.startActivity(new Intent(context, cc_aer_error.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
