/*
 * Compares songs by title with String.compareTo, which is case-sensitive; the constructor's
 * argument changes nothing.
 */
package components;

import java.util.Comparator;

import solretor.com.aer.Song;

/**
 * Orders songs by title.
 */
public class SongComparator implements Comparator<Song> {

    public SongComparator(int action) {
    }

    @Override
    public int compare(Song a, Song b) {
        return a.getTitle().compareTo(b.getTitle());
    }
}
