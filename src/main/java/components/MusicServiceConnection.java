package components;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import solretor.com.aer.cc_aer_music_service;
import solretor.com.aer.cc_aer_terra_nigra;
import solretor.com.aer.cc_aer_altus_castrum_2;
import solretor.com.aer.cc_aer_via_alpina_3;
import solretor.com.aer.cc_aer_mons_alba;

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
        if (player instanceof cc_aer_altus_castrum_2) {
            cc_aer_altus_castrum_2<?> altusCastrum2 = (cc_aer_altus_castrum_2<?>) player;
            musicService.setList(altusCastrum2.songList);
            altusCastrum2.musicService = musicService;
            altusCastrum2.musicBound = true;
        }
        if (player instanceof cc_aer_via_alpina_3) {
            cc_aer_via_alpina_3<?> viaAlpina3 = (cc_aer_via_alpina_3<?>) player;
            musicService.setList(viaAlpina3.tracks);
            viaAlpina3.musicService = musicService;
            viaAlpina3.serviceBound = true;
        }
        if (player instanceof cc_aer_mons_alba) {
            cc_aer_mons_alba<?> monsAlba = (cc_aer_mons_alba<?>) player;
            musicService.setList(monsAlba.songList);
            monsAlba.musicService = musicService;
            monsAlba.serviceBound = true;
        }
        // each player's branch stands above this line
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (player instanceof cc_aer_terra_nigra) {
            ((cc_aer_terra_nigra<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_altus_castrum_2) {
            ((cc_aer_altus_castrum_2<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_via_alpina_3) {
            ((cc_aer_via_alpina_3<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_mons_alba) {
            ((cc_aer_mons_alba<?>) player).serviceBound = false;
        }
        // each player's branch stands above this line
    }
}
