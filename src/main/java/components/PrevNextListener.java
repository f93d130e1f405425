package components;

import android.view.View;

import solretor.com.aer.cc_aer_terra_nigra;
import solretor.com.aer.cc_aer_sancta_silva;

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
            sanctaSilva.dataHelper.show(0);
        }
        // each player's branch stands above this line
    }
}
