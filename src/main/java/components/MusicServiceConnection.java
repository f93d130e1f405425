package components;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import solretor.com.aer.cc_aer_music_service;
import solretor.com.aer.cc_aer_terra_nigra;
import solretor.com.aer.cc_aer_sancta_silva;

/**
 * A player's connection to the music service: once bound, the player holds the service and the
 * service plays the player's songs.
 */
public class MusicServiceConnection implements ServiceConnection {

    private final Object player;

    public MusicServiceConnection(Object player, int action) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cc_aer_music_service musicService = ((cc_aer_music_service.MusicBinder) service).getService();
        if (player instanceof cc_aer_terra_nigra) {
            cc_aer_terra_nigra<?> terraNigra = (cc_aer_terra_nigra<?>) player;
            musicService.setList(terraNigra.songList);
            terraNigra.musicService = musicService;
            terraNigra.musicBound = true;
        }
        if (player instanceof cc_aer_sancta_silva) {
            cc_aer_sancta_silva<?> sanctaSilva = (cc_aer_sancta_silva<?>) player;
            musicService.setList(sanctaSilva.itemList);
            sanctaSilva.musicService = musicService;
            sanctaSilva.serviceBound = true;
        }
        // each player's branch stands above this line
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (player instanceof cc_aer_terra_nigra) {
            ((cc_aer_terra_nigra<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_sancta_silva) {
            ((cc_aer_sancta_silva<?>) player).serviceBound = false;
        }
        // each player's branch stands above this line
    }
}
