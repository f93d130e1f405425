/*
 * Backs a list view with the song list passed in, which is stored as is, not copied, so the
 * adapter reflects later changes to it once the view asks again.
 */
package components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solretor.com.aer.R;
import solretor.com.aer.Song;

/**
 * Lists the songs, a row each with title and artist; the row carries its position as its tag.
 */
public class SongAdapter extends BaseAdapter {

    private final ArrayList<Song> songs;
    private final LayoutInflater inflater;

    public SongAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    /**
     * The row id is the song's own ID, not its position.
     */
    @Override
    public long getItemId(int position) {
        return songs.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new one is inflated with the parent for layout params
        // but not attached, since the list view attaches it.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.song, parent, false);
        Song song = songs.get(position);
        ((TextView) row.findViewById(R.id.song_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.song_artist)).setText(song.getArtist());
        // The tag is set on every call, so a recycled row carries its new position, not the one it
        // had before.
        row.setTag(position);
        return row;
    }
}
