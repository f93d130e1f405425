package components;

import android.view.View;

import solretor.com.aer.cc_aer_terra_nigra;
import solretor.com.aer.cc_aer_aqua_cataracta;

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
        if (player instanceof cc_aer_aqua_cataracta) {
            cc_aer_aqua_cataracta<?> aquaCataracta = (cc_aer_aqua_cataracta<?>) player;
            if (action == 0) {
                aquaCataracta.musicService.playNext();
            } else {
                aquaCataracta.musicService.playPrev();
            }
            if (aquaCataracta.pausedForPicker) {
                aquaCataracta.showMediaController();
                aquaCataracta.pausedForPicker = false;
            }
            aquaCataracta.mediaController.show(0);
        }
        // each player's branch stands above this line
    }
}
