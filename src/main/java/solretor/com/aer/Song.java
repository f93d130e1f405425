/*
 * Holds one library entry's id, title and artist, fixed at construction; the music service appends
 * the id to the media store's URI to play it.
 */
package solretor.com.aer;

/**
 * A song of the device's music library.
 */
public class Song {

    private final long id;
    private final String title;
    private final String artist;

    public Song(long id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
