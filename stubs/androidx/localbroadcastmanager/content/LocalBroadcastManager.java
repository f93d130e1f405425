/*
 * Stand-in for androidx.localbroadcastmanager's LocalBroadcastManager (no registry here serves the
 * AAR's classes): broadcasts within the process, delivered on the main thread to the receivers
 * registered here whose filter matches; one instance for each application context.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A second filter for the same receiver replaces the first here; the library keeps every
        // filter the receiver was registered with.
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        boolean delivered = false;
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : new ArrayList<>(receivers.entrySet())) {
            if (entry.getValue().match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                // Delivery still runs if the receiver is unregistered before it, whereas the
                // library skips such receivers.
                mainHandler.post(() -> entry.getKey().onReceive(appContext, intent));
                delivered = true;
            }
        }
        return delivered;
    }
}
