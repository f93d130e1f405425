/*
 * Handles the next and previous buttons of a player's media controller. A press moves the music
 * service to the adjacent song, rebuilds the player's controller once if the player has marked it
 * as needing that, and then shows the controller. The player is matched by instanceof, and each
 * branch reads that player's own fields for the service, the rebuild flag and the controller, so
 * every supported class has its own branch. The branches call musicService directly, so it is
 * expected to be set on the player already, which MusicServiceConnection does when the service
 * binds.
 */
package components;

import android.view.View;

import solretor.com.aer.cc_aer_terra_nigra;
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
import solretor.com.aer.cc_aer_sancta_aqua;
import solretor.com.aer.cc_aer_vox_umbrae_2;

/**
 * The media controller's next (0) and previous (1) buttons of a player.
 */
public class PrevNextListener implements View.OnClickListener {

    /**
     * Held as Object and matched by instanceof in onClick; for a player of a class that is not
     * listed, a press does nothing.
     */
    private final Object player;
    /**
     * 0 means next; any other value, 1 included, means previous.
     */
    private final int action;

    public PrevNextListener(Object player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Each branch runs three steps in order: it changes the song, rebuilds the controller if
        // the flag asks for it, then shows the controller with timeout 0, which in MediaController
        // keeps it visible until hide is called.
        if (player instanceof cc_aer_terra_nigra) {
            cc_aer_terra_nigra<?> terraNigra = (cc_aer_terra_nigra<?>) player;
            // The service call comes first, so the song has already changed when the controller is
            // rebuilt and shown.
            if (action == 0) {
                terraNigra.musicService.playNext();
            } else {
                terraNigra.musicService.playPrev();
            }
            // The flag is cleared right after the rebuild, so the rebuild runs on the first press
            // after the flag is set and not on later ones. Example: with the flag true, a press on
            // next advances the song, runs setupMediaController and sets the flag to false; a
            // second press only advances and shows.
            if (terraNigra.pendingMenuRestore) {
                terraNigra.setupMediaController();
                terraNigra.pendingMenuRestore = false;
            }
            // show is called after the rebuild, so it acts on whatever the field holds once
            // setupMediaController has run.
            terraNigra.mediaController.show(0);
        }
        if (player instanceof cc_aer_altus_castrum_2) {
            cc_aer_altus_castrum_2<?> altusCastrum2 = (cc_aer_altus_castrum_2<?>) player;
            if (action == 0) {
                altusCastrum2.musicService.playNext();
            } else {
                altusCastrum2.musicService.playPrev();
            }
            // pausedByUser is this player's rebuild flag; other players use other names for the
            // same role.
            if (altusCastrum2.pausedByUser) {
                altusCastrum2.setupMediaController();
                altusCastrum2.pausedByUser = false;
            }
            altusCastrum2.mediaController.show(0);
        }
        if (player instanceof cc_aer_via_alpina_3) {
            cc_aer_via_alpina_3<?> viaAlpina3 = (cc_aer_via_alpina_3<?>) player;
            if (action == 0) {
                viaAlpina3.musicService.playNext();
            } else {
                viaAlpina3.musicService.playPrev();
            }
            // This player, castrum_aquae, aqua_cataracta and terra_aquae rebuild through
            // showMediaController rather than setupMediaController.
            if (viaAlpina3.musicPaused) {
                viaAlpina3.showMediaController();
                viaAlpina3.musicPaused = false;
            }
            viaAlpina3.mediaController.show(0);
        }
        if (player instanceof cc_aer_castrum_aquae) {
            cc_aer_castrum_aquae<?> castrumAquae = (cc_aer_castrum_aquae<?>) player;
            if (action == 0) {
                castrumAquae.musicService.playNext();
            } else {
                castrumAquae.musicService.playPrev();
            }
            // mediaPausedByUser is this player's flag.
            if (castrumAquae.mediaPausedByUser) {
                castrumAquae.showMediaController();
                castrumAquae.mediaPausedByUser = false;
            }
            castrumAquae.mediaController.show(0);
        }
        if (player instanceof cc_aer_aqua_cataracta) {
            cc_aer_aqua_cataracta<?> aquaCataracta = (cc_aer_aqua_cataracta<?>) player;
            if (action == 0) {
                aquaCataracta.musicService.playNext();
            } else {
                aquaCataracta.musicService.playPrev();
            }
            // pausedForPicker is also the flag name in spatium_aeris_2, which rebuilds with
            // setupMediaController instead.
            if (aquaCataracta.pausedForPicker) {
                aquaCataracta.showMediaController();
                aquaCataracta.pausedForPicker = false;
            }
            aquaCataracta.mediaController.show(0);
        }
        if (player instanceof cc_aer_bayreuth_etappe) {
            cc_aer_bayreuth_etappe<?> bayreuthEtappe = (cc_aer_bayreuth_etappe<?>) player;
            if (action == 0) {
                bayreuthEtappe.musicService.playNext();
            } else {
                bayreuthEtappe.musicService.playPrev();
            }
            // The flag here is songPickedNeeded; the steps are the same.
            if (bayreuthEtappe.songPickedNeeded) {
                bayreuthEtappe.setupMediaController();
                bayreuthEtappe.songPickedNeeded = false;
            }
            bayreuthEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_erlangen_etappe) {
            cc_aer_erlangen_etappe<?> erlangenEtappe = (cc_aer_erlangen_etappe<?>) player;
            if (action == 0) {
                erlangenEtappe.musicService.playNext();
            } else {
                erlangenEtappe.musicService.playPrev();
            }
            // erlangen_etappe's flag is pausedByControl.
            if (erlangenEtappe.pausedByControl) {
                erlangenEtappe.setupMediaController();
                erlangenEtappe.pausedByControl = false;
            }
            erlangenEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_spatium_aeris_2) {
            cc_aer_spatium_aeris_2<?> spatiumAeris2 = (cc_aer_spatium_aeris_2<?>) player;
            if (action == 0) {
                spatiumAeris2.musicService.playNext();
            } else {
                spatiumAeris2.musicService.playPrev();
            }
            if (spatiumAeris2.pausedForPicker) {
                spatiumAeris2.setupMediaController();
                spatiumAeris2.pausedForPicker = false;
            }
            spatiumAeris2.mediaController.show(0);
        }
        if (player instanceof cc_aer_sancta_silva) {
            cc_aer_sancta_silva<?> sanctaSilva = (cc_aer_sancta_silva<?>) player;
            if (action == 0) {
                sanctaSilva.musicService.playNext();
            } else {
                sanctaSilva.musicService.playPrev();
            }
            if (sanctaSilva.mediaPaused) {
                sanctaSilva.setupMediaController();
                sanctaSilva.mediaPaused = false;
            }
            // This player keeps its controller in dataHelper, so show(0) is called on that field.
            sanctaSilva.dataHelper.show(0);
        }
        if (player instanceof cc_aer_ingolstadt_etappe) {
            cc_aer_ingolstadt_etappe<?> ingolstadtEtappe = (cc_aer_ingolstadt_etappe<?>) player;
            if (action == 0) {
                ingolstadtEtappe.musicService.playNext();
            } else {
                ingolstadtEtappe.musicService.playPrev();
            }
            // ingolstadt_etappe and omnium_sanctorum both use playbackPaused, but they rebuild
            // with different methods.
            if (ingolstadtEtappe.playbackPaused) {
                ingolstadtEtappe.setupMediaController();
                ingolstadtEtappe.playbackPaused = false;
            }
            ingolstadtEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_landshut_etappe) {
            cc_aer_landshut_etappe<?> landshutEtappe = (cc_aer_landshut_etappe<?>) player;
            if (action == 0) {
                landshutEtappe.musicService.playNext();
            } else {
                landshutEtappe.musicService.playPrev();
            }
            if (landshutEtappe.wasMusicPaused) {
                // landshut_etappe rebuilds with setupPlaybackController.
                landshutEtappe.setupPlaybackController();
                landshutEtappe.wasMusicPaused = false;
            }
            landshutEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_kempten_etappe) {
            cc_aer_kempten_etappe<?> kemptenEtappe = (cc_aer_kempten_etappe<?>) player;
            if (action == 0) {
                kemptenEtappe.musicService.playNext();
            } else {
                kemptenEtappe.musicService.playPrev();
            }
            // kempten_etappe's flag is pendingRefresh.
            if (kemptenEtappe.pendingRefresh) {
                kemptenEtappe.setupMediaController();
                kemptenEtappe.pendingRefresh = false;
            }
            kemptenEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_rosenheim_etappe) {
            cc_aer_rosenheim_etappe<?> rosenheimEtappe = (cc_aer_rosenheim_etappe<?>) player;
            if (action == 0) {
                rosenheimEtappe.musicService.playNext();
            } else {
                rosenheimEtappe.musicService.playPrev();
            }
            // controllerNeedsRefreshAfterPick is cleared here after the rebuild, like every other
            // flag in this listener.
            if (rosenheimEtappe.controllerNeedsRefreshAfterPick) {
                rosenheimEtappe.setupMediaController();
                rosenheimEtappe.controllerNeedsRefreshAfterPick = false;
            }
            rosenheimEtappe.mediaController.show(0);
        }
        if (player instanceof cc_aer_oculus_viridis) {
            cc_aer_oculus_viridis<?> oculusViridis = (cc_aer_oculus_viridis<?>) player;
            if (action == 0) {
                oculusViridis.musicService.playNext();
            } else {
                oculusViridis.musicService.playPrev();
            }
            // oculus_viridis shows its controls through its mediaControls field.
            if (oculusViridis.pausedByPlayer) {
                oculusViridis.setupMediaController();
                oculusViridis.pausedByPlayer = false;
            }
            oculusViridis.mediaControls.show(0);
        }
        if (player instanceof cc_aer_terra_aquae) {
            cc_aer_terra_aquae<?> terraAquae = (cc_aer_terra_aquae<?>) player;
            if (action == 0) {
                terraAquae.musicService.playNext();
            } else {
                terraAquae.musicService.playPrev();
            }
            // pickerOpened is this player's flag, and terra_aquae rebuilds with
            // showMediaController.
            if (terraAquae.pickerOpened) {
                terraAquae.showMediaController();
                terraAquae.pickerOpened = false;
            }
            terraAquae.mediaController.show(0);
        }
        if (player instanceof cc_aer_omnium_sanctorum) {
            cc_aer_omnium_sanctorum<?> omniumSanctorum = (cc_aer_omnium_sanctorum<?>) player;
            if (action == 0) {
                omniumSanctorum.musicService.playNext();
            } else {
                omniumSanctorum.musicService.playPrev();
            }
            if (omniumSanctorum.playbackPaused) {
                omniumSanctorum.showMediaControls();
                omniumSanctorum.playbackPaused = false;
            }
            omniumSanctorum.mediaController.show(0);
        }
        if (player instanceof cc_aer_mons_alba) {
            cc_aer_mons_alba<?> monsAlba = (cc_aer_mons_alba<?>) player;
            if (action == 0) {
                monsAlba.musicService.playNext();
            } else {
                monsAlba.musicService.playPrev();
            }
            // mons_alba uses mediaPaused with setupMediaController, as sancta_silva does.
            if (monsAlba.mediaPaused) {
                monsAlba.setupMediaController();
                monsAlba.mediaPaused = false;
            }
            monsAlba.mediaController.show(0);
        }
        if (player instanceof cc_aer_via_auri) {
            cc_aer_via_auri<?> viaAuri = (cc_aer_via_auri<?>) player;
            if (action == 0) {
                viaAuri.musicService.playNext();
            } else {
                viaAuri.musicService.playPrev();
            }
            // via_auri names its flag music_paused, rebuilds with setController and shows through
            // mediacon.
            if (viaAuri.music_paused) {
                viaAuri.setController();
                viaAuri.music_paused = false;
            }
            viaAuri.mediacon.show(0);
        }
        if (player instanceof cc_aer_sancta_aqua) {
            cc_aer_sancta_aqua<?> sanctaAqua = (cc_aer_sancta_aqua<?>) player;
            if (action == 0) {
                sanctaAqua.musicService.playNext();
            } else {
                sanctaAqua.musicService.playPrev();
            }
            // resumeNeeded marks the rebuild for sancta_aqua.
            if (sanctaAqua.resumeNeeded) {
                sanctaAqua.setupMediaController();
                sanctaAqua.resumeNeeded = false;
            }
            sanctaAqua.mediaController.show(0);
        }
        if (player instanceof cc_aer_vox_umbrae_2) {
            cc_aer_vox_umbrae_2<?> voxUmbrae2 = (cc_aer_vox_umbrae_2<?>) player;
            if (action == 0) {
                voxUmbrae2.musicService.playNext();
            } else {
                voxUmbrae2.musicService.playPrev();
            }
            // vox_umbrae_2 rebuilds with setupMediaControls and shows mediaControls. The ifs are
            // independent, so every class the player matches runs its steps.
            if (voxUmbrae2.controlsPendingRebuild) {
                voxUmbrae2.setupMediaControls();
                voxUmbrae2.controlsPendingRebuild = false;
            }
            voxUmbrae2.mediaControls.show(0);
        }
        // each player's branch stands above this line
    }
}
