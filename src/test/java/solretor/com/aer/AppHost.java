/*
 * Sets up, under Robolectric, what the players read from the device and the database, and gives
 * tests helpers to open activities and query rows. prepare must run first: it writes preferences,
 * grants location, adds an accelerometer and a songs provider, gives every sound a duration and
 * binds the music service. startDatabase then empties and refills the tables, one user row and one
 * platform row for each entry in PLATFORMS. pickPlatform and openTerraNigra go through the start
 * screen, so a player receives the same intent the app sends.
 */
package solretor.com.aer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sqlserver.TdsServer;

/**
 * What the rest of the full app and the device give the players, set up under Robolectric: the
 * user's preferences, the location permission, an accelerometer, the device's songs, media info
 * for every sound, the bound music service and the SQL Server stand-in with one user's rows.
 */
final class AppHost {

    /**
     * Written both to the preferences and to each cc_user_data row, so the two agree on the user.
     */
    static final String USER_ID = "u1";
    static final String EMAIL = "walker@example.org";

    /** The music service the players bind to, and the last media player the app created. */
    static cc_aer_music_service music;
    static android.media.MediaPlayer lastMediaPlayer;

    private AppHost() {
    }

    /** The device's music library. */
    public static class SongsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, selection and sort order and returns the same three rows, in
            // neither id nor title order, so any sorting has to come from the app.
            MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
            songs.addRow(new Object[]{3L, "Wind", "Aeolus"});
            songs.addRow(new Object[]{1L, "Basalt", "Lava Trio"});
            songs.addRow(new Object[]{2L, "Moor", "Heath"});
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type and no writes: the provider only answers queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Application prepare(String region) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before any activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("USER_ID", USER_ID).putString("EMAIL", EMAIL)
                .putInt("KG", 70).putInt("HEIGHT", 180).putString("REGION", region).putInt("PLATFORM", 34)
                .commit();
        // Both location permissions are granted and both providers enabled, so permission and
        // provider checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Registers an accelerometer so a default-sensor lookup finds one.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Registered under MediaStore's authority, so media-store audio queries reach
        // SongsProvider.
        Robolectric.setupContentProvider(SongsProvider.class, MediaStore.AUTHORITY);
        // Every data source reports 180,000 ms, three minutes, with no preparation delay, so
        // prepareAsync can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastMediaPlayer = player);
        // The service is created here and its binder is registered for its component, so a
        // player's bindService connects to this same instance, which tests read through music.
        music = Robolectric.setupService(cc_aer_music_service.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cc_aer_music_service.class), music.onBind(null));
        return app;
    }

    /** Starts the stand-in and gives it one user, each joined platform and the user's contact row. */
    static void startDatabase(int status, int warning) throws Exception {
        TdsServer.start();
        // Empties all four tables before inserting, so rows from an earlier run never remain; the
        // contact row pairs EMAIL with status 0.
        sql("DELETE FROM cc_user_data", "DELETE FROM cc_platform_data", "DELETE FROM cc_interconnect_contact_data",
                "DELETE FROM cc_activity_session_data",
                "INSERT INTO cc_interconnect_contact_data (InterconnectEmailContact, InterconnectStatus) VALUES ('" + EMAIL + "', 0)");
        for (String platform : cc_aer_jungle_hero.PLATFORMS) {
            // status and warning go into every cc_platform_data row, e.g. startDatabase(0, 0)
            // gives all 20 platforms status 0 and warning 0.
            sql("INSERT INTO cc_user_data (UserID, Platform, Platforms, ActiveAirPoints) VALUES ('" + USER_ID + "', '" + platform + "', 0, 0)",
                    "INSERT INTO cc_platform_data (Platform, Status, Warning, PlatformATS) VALUES ('" + platform + "', " + status + ", " + warning + ", 0)");
        }
    }

    static void sql(String... statements) throws SQLException {
        // Opens the database directly at TdsServer.H2_URL rather than through the app's jTDS URL,
        // and runs the statements in order; the first one that fails stops the rest.
        try (Connection h2 = DriverManager.getConnection(TdsServer.H2_URL); Statement statement = h2.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** The first column of the first row, or null. */
    static Object value(String query) throws SQLException {
        try (Connection h2 = DriverManager.getConnection(TdsServer.H2_URL); Statement statement = h2.createStatement();
             ResultSet rows = statement.executeQuery(query)) {
            // Only the first row is read, even when the query returns more.
            return rows.next() ? rows.getObject(1) : null;
        }
    }

    /** Opens the start screen and picks the platform at the given row. */
    static Intent pickPlatform(int row) {
        cc_aer_jungle_hero start = Robolectric.buildActivity(cc_aer_jungle_hero.class).setup().get();
        ListView platforms = platformList(start);
        // performItemClick needs a row view, which getView builds; row is passed as both position
        // and id, and the start screen's listener uses the position as the index.
        platforms.performItemClick(platforms.getAdapter().getView(row, null, platforms), row, row);
        // Robolectric only records the intent the start screen would start, so the caller builds
        // the player from it.
        return shadowOf(start).getNextStartedActivity();
    }

    static ListView platformList(Activity start) {
        // The start screen's content view is the ListView itself, the first child of
        // android.R.id.content.
        return (ListView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The Terra Nigra player, opened from the start screen. */
    static ActivityController<cc_aer_terra_nigra> openTerraNigra() {
        // Terra Nigra is row 0 of the start screen.
        ActivityController<cc_aer_terra_nigra> controller = Robolectric.buildActivity(cc_aer_terra_nigra.class, pickPlatform(0)).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task queued on the main looper, such as handler work posted during onCreate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The name of the image an image view shows, or null. */
    static String image(ImageView view) {
        if (view.getDrawable() == null) {
            return null;
        }
        // Robolectric records which resource a drawable was made from; 0 or less means none, so
        // null is returned.
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return id <= 0 ? null : view.getResources().getResourceEntryName(id);
    }
}
