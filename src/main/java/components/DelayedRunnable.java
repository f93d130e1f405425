package components;

import android.app.Activity;

import solretor.com.aer.cc_aer_altus_castrum_2;
import solretor.com.aer.cc_aer_via_alpina_3;
import solretor.com.aer.cc_aer_mons_alba;

/**
 * A player's delayed actions: after going home, the progress dialog closes (0); after the
 * Unlock / Close dialog shows, the options menu closes (1).
 */
public class DelayedRunnable implements Runnable {

    private final Object player;
    private final int action;

    public DelayedRunnable(Object player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 1) {
            ((Activity) player).closeOptionsMenu();
            return;
        }
        // action 0, by player: its progress dialog closes
        if (player instanceof cc_aer_altus_castrum_2) {
            ((cc_aer_altus_castrum_2<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_via_alpina_3) {
            ((cc_aer_via_alpina_3<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_mons_alba) {
            ((cc_aer_mons_alba<?>) player).progressDialog.dismiss();
        }
        // each player's branch stands above this line
    }
}
