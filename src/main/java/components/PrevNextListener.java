package components;

import android.view.View;

import solretor.com.aer.cc_aer_terra_nigra;
import solretor.com.aer.cc_aer_altus_castrum_2;
import solretor.com.aer.cc_aer_via_alpina_3;
import solretor.com.aer.cc_aer_mons_alba;

/**
 * The media controller's next (0) and previous (1) buttons of a player.
 */
public class PrevNextListener implements View.OnClickListener {

    private final Object player;
    private final int action;

    public PrevNextListener(Object player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (player instanceof cc_aer_terra_nigra) {
            cc_aer_terra_nigra<?> terraNigra = (cc_aer_terra_nigra<?>) player;
            if (action == 0) {
                terraNigra.musicService.playNext();
            } else {
                terraNigra.musicService.playPrev();
            }
            if (terraNigra.pendingMenuRestore) {
                terraNigra.setupMediaController();
                terraNigra.pendingMenuRestore = false;
            }
            terraNigra.mediaController.show(0);
        }
        if (player instanceof cc_aer_altus_castrum_2) {
            cc_aer_altus_castrum_2<?> altusCastrum2 = (cc_aer_altus_castrum_2<?>) player;
            if (action == 0) {
                altusCastrum2.musicService.playNext();
            } else {
                altusCastrum2.musicService.playPrev();
            }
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
            if (viaAlpina3.musicPaused) {
                viaAlpina3.showMediaController();
                viaAlpina3.musicPaused = false;
            }
            viaAlpina3.mediaController.show(0);
        }
        if (player instanceof cc_aer_mons_alba) {
            cc_aer_mons_alba<?> monsAlba = (cc_aer_mons_alba<?>) player;
            if (action == 0) {
                monsAlba.musicService.playNext();
            } else {
                monsAlba.musicService.playPrev();
            }
            if (monsAlba.mediaPaused) {
                monsAlba.setupMediaController();
                monsAlba.mediaPaused = false;
            }
            monsAlba.mediaController.show(0);
        }
        // each player's branch stands above this line
    }
}
