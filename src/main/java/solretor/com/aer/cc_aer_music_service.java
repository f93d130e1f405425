/*
 * Holds one MediaPlayer and a song list for activities that bind through MusicBinder and call its
 * methods directly. A caller sets the list and songPosition; playSong() then resets the player,
 * points it at that song's media-store URI and prepares asynchronously, and onPrepared starts
 * playback. When a song ends, onCompletion moves on to the next one, wrapping to the first. Errors
 * reset the player and are reported as handled.
 */
package solretor.com.aer;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the device's songs for the player bound to it.
 */
public class cc_aer_music_service extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public MediaPlayer player;
    public ArrayList<Song> songs = new ArrayList<>();
    public int songPosition;

    private final IBinder binder = new MusicBinder();

    /**
     * Local binder: a bound client gets this service object itself and calls it in the same
     * process.
     */
    public class MusicBinder extends Binder {
        public cc_aer_music_service getService() {
            return cc_aer_music_service.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        // The partial wake lock keeps the CPU running so playback continues with the screen off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public void setList(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void playSong() {
        // reset() is required before a new data source can be set, whatever state the previous
        // song left.
        player.reset();
        // The song's id is appended to the external audio URI, e.g. id 3 gives .../audio/media/3;
        // an empty list or a songPosition out of range throws here.
        Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(songPosition).getID());
        try {
            player.setDataSource(getApplicationContext(), trackUri);
        } catch (IOException e) {
            Log.e("cc_aer_music_service", "Cannot play " + trackUri, e);
            // On failure nothing is prepared and the player stays reset.
            return;
        }
        player.prepareAsync();
    }

    public void playPrev() {
        // Steps back with wrap-around: from 0 it goes to the last index, e.g. 2 for three songs.
        songPosition = songPosition > 0 ? songPosition - 1 : songs.size() - 1;
        playSong();
    }

    public void playNext() {
        // From the last index it wraps to 0.
        songPosition = songPosition < songs.size() - 1 ? songPosition + 1 : 0;
        playSong();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void startPlayer() {
        player.start();
    }

    public void seek(int position) {
        player.seekTo(position);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        // Returning true marks the error as handled, so the completion listener is not called and
        // no next song starts.
        return true;
    }
}
