/*
 * Runs one deferred step for a player object that is also an Activity: with action 1 it closes the
 * activity's options menu, and with any other action it dismisses the progressDialog field of
 * whichever listed player class the object belongs to. The object and action are fixed at
 * construction, so the step taken depends only on what was passed in, not on when run is called.
 */
package components;

import android.app.Activity;

import solretor.com.aer.cc_aer_altus_castrum_2;
import solretor.com.aer.cc_aer_via_alpina_3;
import solretor.com.aer.cc_aer_castrum_aquae;
import solretor.com.aer.cc_aer_aqua_cataracta;
import solretor.com.aer.cc_aer_bayreuth_etappe;
import solretor.com.aer.cc_aer_erlangen_etappe;
import solretor.com.aer.cc_aer_spatium_aeris_2;
import solretor.com.aer.cc_aer_sancta_silva;
import solretor.com.aer.cc_aer_ingolstadt_etappe;
import solretor.com.aer.cc_aer_landshut_etappe;
import solretor.com.aer.cc_aer_kempten_etappe;
import solretor.com.aer.cc_aer_rosenheim_etappe;
import solretor.com.aer.cc_aer_oculus_viridis;
import solretor.com.aer.cc_aer_terra_aquae;
import solretor.com.aer.cc_aer_omnium_sanctorum;
import solretor.com.aer.cc_aer_mons_alba;
import solretor.com.aer.cc_aer_via_auri;
import solretor.com.aer.cc_aer_vox_umbrae_2;

/**
 * A player's delayed actions: after going home, the progress dialog closes (0); after the
 * Unlock / Close dialog shows, the options menu closes (1).
 */
public class DelayedRunnable implements Runnable {

    /**
     * The player is held as Object and cast at run time, so one runnable type serves every player
     * class.
     */
    private final Object player;
    /**
     * 1 selects the options-menu branch; every other value, not only 0, falls through to the
     * dialog dismissals.
     */
    private final int action;

    /**
     * Both values are stored unchanged and nothing is checked here, so a mismatched pair shows up
     * only when run executes.
     */
    public DelayedRunnable(Object player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void run() {
        // Action 1 casts to Activity, so a player that is not an Activity throws
        // ClassCastException here; the return keeps the dialog checks below from also running.
        if (action == 1) {
            ((Activity) player).closeOptionsMenu();
            return;
        }
        // action 0, by player: its progress dialog closes
        if (player instanceof cc_aer_altus_castrum_2) {
            ((cc_aer_altus_castrum_2<?>) player).progressDialog.dismiss();
        }
        // The checks are separate ifs rather than else-ifs, so each class the player is an
        // instance of gets its dismissal, and a player that matches none does nothing.
        if (player instanceof cc_aer_via_alpina_3) {
            ((cc_aer_via_alpina_3<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_castrum_aquae) {
            ((cc_aer_castrum_aquae<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_aqua_cataracta) {
            ((cc_aer_aqua_cataracta<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_bayreuth_etappe) {
            ((cc_aer_bayreuth_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_erlangen_etappe) {
            ((cc_aer_erlangen_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_spatium_aeris_2) {
            ((cc_aer_spatium_aeris_2<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_sancta_silva) {
            ((cc_aer_sancta_silva<?>) player).progressDialog.dismiss();
        }
        // Every branch reaches a field with the same name, progressDialog, but through its own
        // cast, so a new player class needs its own branch.
        if (player instanceof cc_aer_ingolstadt_etappe) {
            ((cc_aer_ingolstadt_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_landshut_etappe) {
            ((cc_aer_landshut_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_kempten_etappe) {
            ((cc_aer_kempten_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_rosenheim_etappe) {
            ((cc_aer_rosenheim_etappe<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_oculus_viridis) {
            ((cc_aer_oculus_viridis<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_terra_aquae) {
            ((cc_aer_terra_aquae<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_omnium_sanctorum) {
            ((cc_aer_omnium_sanctorum<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_mons_alba) {
            ((cc_aer_mons_alba<?>) player).progressDialog.dismiss();
        }
        if (player instanceof cc_aer_via_auri) {
            ((cc_aer_via_auri<?>) player).progressDialog.dismiss();
        }
        // This is the last check; a player class that is not listed gets no dismissal from this
        // runnable.
        if (player instanceof cc_aer_vox_umbrae_2) {
            ((cc_aer_vox_umbrae_2<?>) player).progressDialog.dismiss();
        }
        // each player's branch stands above this line
    }
}
