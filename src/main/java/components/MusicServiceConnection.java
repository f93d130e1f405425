/*
 * Binds a player activity to the music service. When the connection arrives, the service is taken
 * from the binder, given the player's song list, and stored on the player along with a flag set to
 * true. When the connection drops, only that flag goes back to false. The player is matched by
 * instanceof against each supported player class. Each player keeps its list and flag under its
 * own field names, so every class has its own branch. Each branch in the disconnect method clears
 * the same flag that its connect branch sets.
 */
package components;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import solretor.com.aer.cc_aer_music_service;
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
 * A player's connection to the music service: once bound, the player holds the service and the
 * service plays the player's songs.
 */
public class MusicServiceConnection implements ServiceConnection {

    /**
     * Held as Object and tested by instanceof in both callbacks, so a player of a class that is
     * not listed binds without any of its fields being updated.
     */
    private final Object player;

    /**
     * Only the player is stored; both callbacks behave the same whatever action is passed.
     */
    public MusicServiceConnection(Object player, int action) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works when the binder is the service's own MusicBinder, as for a service bound
        // in the same process; any other IBinder throws ClassCastException before the player is
        // touched.
        cc_aer_music_service musicService = ((cc_aer_music_service.MusicBinder) service).getService();
        // Within each branch the list goes to the service first, and only then do the service and
        // the flag go to the player, so once the flag is true the player's musicService field
        // already holds a service loaded with its list.
        if (player instanceof cc_aer_terra_nigra) {
            cc_aer_terra_nigra<?> terraNigra = (cc_aer_terra_nigra<?>) player;
            musicService.setList(terraNigra.songList);
            terraNigra.musicService = musicService;
            terraNigra.musicBound = true;
        }
        // Same steps as the branch above, with songList and musicBound.
        if (player instanceof cc_aer_altus_castrum_2) {
            cc_aer_altus_castrum_2<?> altusCastrum2 = (cc_aer_altus_castrum_2<?>) player;
            musicService.setList(altusCastrum2.songList);
            altusCastrum2.musicService = musicService;
            altusCastrum2.musicBound = true;
        }
        // This player names its list tracks and its flag serviceBound; the branches differ only in
        // such field names.
        if (player instanceof cc_aer_via_alpina_3) {
            cc_aer_via_alpina_3<?> viaAlpina3 = (cc_aer_via_alpina_3<?>) player;
            musicService.setList(viaAlpina3.tracks);
            viaAlpina3.musicService = musicService;
            viaAlpina3.serviceBound = true;
        }
        // castrum_aquae uses musicServiceBound; vox_umbrae_2 is the only other player with that
        // flag name.
        if (player instanceof cc_aer_castrum_aquae) {
            cc_aer_castrum_aquae<?> castrumAquae = (cc_aer_castrum_aquae<?>) player;
            musicService.setList(castrumAquae.songList);
            castrumAquae.musicService = musicService;
            castrumAquae.musicServiceBound = true;
        }
        // Here the list handed over is audioTracks.
        if (player instanceof cc_aer_aqua_cataracta) {
            cc_aer_aqua_cataracta<?> aquaCataracta = (cc_aer_aqua_cataracta<?>) player;
            musicService.setList(aquaCataracta.audioTracks);
            aquaCataracta.musicService = musicService;
            aquaCataracta.musicBound = true;
        }
        // bayreuth_etappe and erlangen_etappe both hand over a list named songs but differ in
        // their flag: musicBound here, serviceBound in the next branch.
        if (player instanceof cc_aer_bayreuth_etappe) {
            cc_aer_bayreuth_etappe<?> bayreuthEtappe = (cc_aer_bayreuth_etappe<?>) player;
            musicService.setList(bayreuthEtappe.songs);
            bayreuthEtappe.musicService = musicService;
            bayreuthEtappe.musicBound = true;
        }
        if (player instanceof cc_aer_erlangen_etappe) {
            cc_aer_erlangen_etappe<?> erlangenEtappe = (cc_aer_erlangen_etappe<?>) player;
            musicService.setList(erlangenEtappe.songs);
            erlangenEtappe.musicService = musicService;
            erlangenEtappe.serviceBound = true;
        }
        if (player instanceof cc_aer_spatium_aeris_2) {
            cc_aer_spatium_aeris_2<?> spatiumAeris2 = (cc_aer_spatium_aeris_2<?>) player;
            musicService.setList(spatiumAeris2.songList);
            spatiumAeris2.musicService = musicService;
            spatiumAeris2.serviceBound = true;
        }
        // Here the list handed over is itemList, and the flag is serviceBound.
        if (player instanceof cc_aer_sancta_silva) {
            cc_aer_sancta_silva<?> sanctaSilva = (cc_aer_sancta_silva<?>) player;
            musicService.setList(sanctaSilva.itemList);
            sanctaSilva.musicService = musicService;
            sanctaSilva.serviceBound = true;
        }
        if (player instanceof cc_aer_ingolstadt_etappe) {
            cc_aer_ingolstadt_etappe<?> ingolstadtEtappe = (cc_aer_ingolstadt_etappe<?>) player;
            musicService.setList(ingolstadtEtappe.songList);
            ingolstadtEtappe.musicService = musicService;
            ingolstadtEtappe.musicBound = true;
        }
        if (player instanceof cc_aer_landshut_etappe) {
            cc_aer_landshut_etappe<?> landshutEtappe = (cc_aer_landshut_etappe<?>) player;
            musicService.setList(landshutEtappe.songList);
            landshutEtappe.musicService = musicService;
            landshutEtappe.musicBound = true;
        }
        // kempten_etappe passes trackList and sets musicBound.
        if (player instanceof cc_aer_kempten_etappe) {
            cc_aer_kempten_etappe<?> kemptenEtappe = (cc_aer_kempten_etappe<?>) player;
            musicService.setList(kemptenEtappe.trackList);
            kemptenEtappe.musicService = musicService;
            kemptenEtappe.musicBound = true;
        }
        // musicTracks is the list here, and the flag is serviceBound.
        if (player instanceof cc_aer_rosenheim_etappe) {
            cc_aer_rosenheim_etappe<?> rosenheimEtappe = (cc_aer_rosenheim_etappe<?>) player;
            musicService.setList(rosenheimEtappe.musicTracks);
            rosenheimEtappe.musicService = musicService;
            rosenheimEtappe.serviceBound = true;
        }
        // For this player and the next, the flag set is musicPrepared; it is cleared again on
        // disconnect like the bound flags.
        if (player instanceof cc_aer_oculus_viridis) {
            cc_aer_oculus_viridis<?> oculusViridis = (cc_aer_oculus_viridis<?>) player;
            musicService.setList(oculusViridis.songList);
            oculusViridis.musicService = musicService;
            oculusViridis.musicPrepared = true;
        }
        if (player instanceof cc_aer_terra_aquae) {
            cc_aer_terra_aquae<?> terraAquae = (cc_aer_terra_aquae<?>) player;
            musicService.setList(terraAquae.songList);
            terraAquae.musicService = musicService;
            terraAquae.musicPrepared = true;
        }
        // omnium_sanctorum marks the link with musicConnected and hands over its songs list.
        if (player instanceof cc_aer_omnium_sanctorum) {
            cc_aer_omnium_sanctorum<?> omniumSanctorum = (cc_aer_omnium_sanctorum<?>) player;
            musicService.setList(omniumSanctorum.songs);
            omniumSanctorum.musicService = musicService;
            omniumSanctorum.musicConnected = true;
        }
        // mons_alba and via_auri both use songList with serviceBound.
        if (player instanceof cc_aer_mons_alba) {
            cc_aer_mons_alba<?> monsAlba = (cc_aer_mons_alba<?>) player;
            musicService.setList(monsAlba.songList);
            monsAlba.musicService = musicService;
            monsAlba.serviceBound = true;
        }
        if (player instanceof cc_aer_via_auri) {
            cc_aer_via_auri<?> viaAuri = (cc_aer_via_auri<?>) player;
            musicService.setList(viaAuri.songList);
            viaAuri.musicService = musicService;
            viaAuri.serviceBound = true;
        }
        // sancta_aqua gets songList and musicBound, the same names as terra_nigra.
        if (player instanceof cc_aer_sancta_aqua) {
            cc_aer_sancta_aqua<?> sanctaAqua = (cc_aer_sancta_aqua<?>) player;
            musicService.setList(sanctaAqua.songList);
            sanctaAqua.musicService = musicService;
            sanctaAqua.musicBound = true;
        }
        // This is the last branch; a new player class needs a branch here and a matching one in
        // onServiceDisconnected.
        if (player instanceof cc_aer_vox_umbrae_2) {
            cc_aer_vox_umbrae_2<?> voxUmbrae2 = (cc_aer_vox_umbrae_2<?>) player;
            musicService.setList(voxUmbrae2.songList);
            voxUmbrae2.musicService = musicService;
            voxUmbrae2.musicServiceBound = true;
        }
        // each player's branch stands above this line
    }

    /**
     * Android calls this when the link to the service is lost, not on unbindService. Each branch
     * sets the player's flag to false but leaves its musicService field pointing at the old
     * service.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Each player's flag name here matches its connect branch above, e.g. musicBound for this
        // one and musicConnected for omnium_sanctorum.
        if (player instanceof cc_aer_terra_nigra) {
            ((cc_aer_terra_nigra<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_altus_castrum_2) {
            ((cc_aer_altus_castrum_2<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_via_alpina_3) {
            ((cc_aer_via_alpina_3<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_castrum_aquae) {
            ((cc_aer_castrum_aquae<?>) player).musicServiceBound = false;
        }
        if (player instanceof cc_aer_aqua_cataracta) {
            ((cc_aer_aqua_cataracta<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_bayreuth_etappe) {
            ((cc_aer_bayreuth_etappe<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_erlangen_etappe) {
            ((cc_aer_erlangen_etappe<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_spatium_aeris_2) {
            ((cc_aer_spatium_aeris_2<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_sancta_silva) {
            ((cc_aer_sancta_silva<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_ingolstadt_etappe) {
            ((cc_aer_ingolstadt_etappe<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_landshut_etappe) {
            ((cc_aer_landshut_etappe<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_kempten_etappe) {
            ((cc_aer_kempten_etappe<?>) player).musicBound = false;
        }
        if (player instanceof cc_aer_rosenheim_etappe) {
            ((cc_aer_rosenheim_etappe<?>) player).serviceBound = false;
        }
        // oculus_viridis and terra_aquae clear musicPrepared, the same flag their connect branches
        // set.
        if (player instanceof cc_aer_oculus_viridis) {
            ((cc_aer_oculus_viridis<?>) player).musicPrepared = false;
        }
        if (player instanceof cc_aer_terra_aquae) {
            ((cc_aer_terra_aquae<?>) player).musicPrepared = false;
        }
        if (player instanceof cc_aer_omnium_sanctorum) {
            ((cc_aer_omnium_sanctorum<?>) player).musicConnected = false;
        }
        if (player instanceof cc_aer_mons_alba) {
            ((cc_aer_mons_alba<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_via_auri) {
            ((cc_aer_via_auri<?>) player).serviceBound = false;
        }
        if (player instanceof cc_aer_sancta_aqua) {
            ((cc_aer_sancta_aqua<?>) player).musicBound = false;
        }
        // As in onServiceConnected, the ifs are independent, so every matching class has its flag
        // cleared.
        if (player instanceof cc_aer_vox_umbrae_2) {
            ((cc_aer_vox_umbrae_2<?>) player).musicServiceBound = false;
        }
        // each player's branch stands above this line
    }
}
