package util;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import dialogs.AlertDialogBuilder;
import solretor.com.aer.Song;

/**
 * The static helpers the players share.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** A field of today's calendar plus an offset: (Calendar.MONTH, 1) gives the month, 1 to 12. */
    public static int calendarValue(int field, int offset) {
        return Calendar.getInstance().get(field) + offset;
    }

    /** The database is reached on the main thread: the strict mode lets network access pass. */
    public static void prepareConnection() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static void addTab(TabLayout tabLayout, String text, int icon) {
        tabLayout.addTab(tabLayout.newTab().setText(text).setIcon(icon));
    }

    public static void setDialogIcon(AlertDialogBuilder builder, int icon) {
        builder.icon = icon;
    }

    /** Shows the dialog and hands back a main-thread handler for what follows it. */
    public static Handler showDialog(AlertDialogBuilder builder) {
        builder.show();
        return new Handler(Looper.getMainLooper());
    }

    /** Colours the given button, and hands back the dialog's button of the other kind. */
    public static Button colorButtons(String color, Button button, AlertDialog dialog, int otherButton) {
        button.setTextColor(Color.parseColor(color));
        return dialog.getButton(otherButton);
    }

    /** The location's speed, in metres a second, scaled: (3600, 1000) gives km/h. */
    public static float speedOf(Location location, float seconds, float metres) {
        return location.getSpeed() * seconds / metres;
    }

    public static SharedPreferences.Editor editFloats(SharedPreferences preferences, String key1, float value1, String key2, float value2) {
        return preferences.edit().putFloat(key1, value1).putFloat(key2, value2);
    }

    public static void putFloats(SharedPreferences preferences, String key1, float value1, String key2, float value2) {
        editFloats(preferences, key1, value1, key2, value2).apply();
    }

    public static void putStringAndApply(String value, SharedPreferences.Editor editor, String key) {
        editor.putString(key, value).apply();
    }

    /** The position a song's row carries as its tag. */
    public static int songIndex(View view) {
        return Integer.parseInt(view.getTag().toString());
    }

    /** Now, in the given format. */
    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static void addSong(long id, String title, String artist, ArrayList<Song> songs) {
        songs.add(new Song(id, title, artist));
    }
}
