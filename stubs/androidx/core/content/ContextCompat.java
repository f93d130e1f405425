/*
 * Stand-in for androidx.core's ContextCompat (no registry here serves the AAR's classes):
 * the two helpers the app calls, handed on to the framework.
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
