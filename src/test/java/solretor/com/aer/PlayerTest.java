/*
 * Runs every test once for each Route in routes(), and each Route lists one player activity with
 * its view id names, drawable and raw resource names, checkpoint coordinates, menu item id names
 * and step constants. open() finds the route's row in cc_aer_jungle_hero.PLATFORMS, builds the
 * activity from the intent AppHost.pickPlatform returns, and idles. The tests then drive the
 * player with the static helpers walkTo, accelerate and press, which DatabaseTest also imports.
 * They check views, Robolectric shadows, default shared preferences and database rows. held reads
 * private fields of the player by reflection, for objects no layout exposes. setUp prepares the
 * app for region EN and starts the database before each case, so every route starts from the same
 * state.
 */
package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * The jobs of every joined player, each opened from the start screen with the database stand-in up.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest {

    /** What one player shows and does on its route. */
    static final class Route {
        /**
         * Used as the parameterized test name through toString, as the expected action bar and
         * dialog title, as the FROM_ACTIVITY extra and as the Platform value in row queries.
         */
        final String name;
        final Class<? extends Activity> player;
        /**
         * The view, drawable and sound fields hold resource names, resolved with getIdentifier at
         * run time; a name with no matching resource resolves to 0.
         */
        final String iconView;
        final String iconImage;
        final String statusView;
        final double[] start;
        final String startSound;
        final String startImage;
        final double[] middle;
        final String middleSound;
        final double[] end;
        final String endSound;
        /**
         * Milliseconds the vibrator shadow is expected to report after the end point; 0 for routes
         * where no vibration length is expected.
         */
        final long vibration;
        /**
         * Menu item id names, resolved through id("id", ...) before clickMenuItem.
         */
        final String lockItem;
        final String muteItem;
        final String rateItem;
        /** Km a step, for a walker 180 cm tall, and kcal a km and kg. */
        final double stepKm;
        final double kcalFactor;
        /** The background location prompt's settings action, and whether its terms button leaves the player. */
        String settingsAction = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        /**
         * These defaults hold for every route not passed through prompt, and in routes() only
         * Sancta Aqua is.
         */
        boolean termsLeave = true;

        Route(String name, Class<? extends Activity> player, String iconView, String iconImage, String statusView,
              double[] start, String startSound, String startImage, double[] middle, String middleSound,
              double[] end, String endSound, long vibration, String lockItem, String muteItem, String rateItem,
              double stepKm, double kcalFactor) {
            this.name = name;
            this.player = player;
            this.iconView = iconView;
            this.iconImage = iconImage;
            this.statusView = statusView;
            this.start = start;
            this.startSound = startSound;
            this.startImage = startImage;
            this.middle = middle;
            this.middleSound = middleSound;
            this.end = end;
            this.endSound = endSound;
            this.vibration = vibration;
            this.lockItem = lockItem;
            this.muteItem = muteItem;
            this.rateItem = rateItem;
            this.stepKm = stepKm;
            this.kcalFactor = kcalFactor;
        }

        /**
         * Changes this Route and returns it, so the call can be chained inside the array literal
         * in routes().
         */
        Route prompt(String settingsAction, boolean termsLeave) {
            this.settingsAction = settingsAction;
            this.termsLeave = termsLeave;
            return this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 180 × 0.415 / 100000 = 0.000747 km a step; every route in routes() uses this step and a kcal
     * factor of 0.8.
     */
    static final double TERRA_NIGRA_STEP = 180 * 0.415 / 100000;

    /**
     * "{0}" shows each case by its Route's toString, that is by its name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> routes() {
        // Each inner array holds one Route, matching the constructor's single parameter.
        return Arrays.asList(new Object[][]{
                {new Route("Terra Nigra", cc_aer_terra_nigra.class, "leftIcon", "clock_temp", "status",
                        new double[]{50.40850, 12.92177}, "z1", "startzone", new double[]{50.40787, 12.90839}, "z4",
                        new double[]{50.41054, 12.90798}, "z11", 100, "lock_reliability", "menu_item", "rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Altus Castrum II", cc_aer_altus_castrum_2.class, "playImage2", "play_enabled", "statusImage2",
                        new double[]{50.86836, 15.92076}, "drone_sd_001", "status_afg_remainder", new double[]{50.86088, 15.91360}, "drone_sd_010",
                        new double[]{50.86000, 15.91322}, "drone_sd_015", 100, "lock_reliability", "menu_item", "rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Via Alpina III", cc_aer_via_alpina_3.class, "left_content_icon", "cc_ic_platform_grey24", "status_icon",
                        new double[]{46.86802, 8.85397}, "sound_7f100036", "image_7f0e0038", new double[]{46.87376, 8.82549}, "sound_7f10001c",
                        new double[]{46.88435, 8.76856}, "sound_7f100037", 100, "action_clearscreen", "action_music_interaction", "action_exit",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Castrum Aquae", cc_aer_castrum_aquae.class, "start_img", "startpoint_interactive", "status_img",
                        new double[]{50.45216, 6.10739}, "castrum_welcome_enter", "main_offline", new double[]{50.45321, 6.10028}, "castrum_point_exit_vault",
                        new double[]{50.45325, 6.10976}, "castrum_welcome_entry_vault", 100, "action_lock", "action_interaction_Off", "action_rate_platform",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Aqua Cataracta", cc_aer_aqua_cataracta.class, "activity", "pa_48", "status",
                        new double[]{50.82446, 15.507}, "track_22", "tc_47", new double[]{50.81498, 15.49697}, "track_19",
                        new double[]{50.79700, 15.50108}, "track_09", 100, "lock_screen", "interactions", "rating",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Bayreuth Etappe", cc_aer_bayreuth_etappe.class, "platformIcon", "cc_platform_alt", "connectionStatusIcon",
                        new double[]{49.94667, 11.57992}, "cc_train_bell", "cc_conn_lst_short", new double[]{49.94498, 11.59567}, "cc_arrival_bell",
                        new double[]{49.95215, 11.60528}, "cc_arrival_announcement", 0, "lockScreenStatus", "interactionStatus", "ratingStatus",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Erlangen Etappe", cc_aer_erlangen_etappe.class, "gps_icon", "gps_system_on", "status_icon",
                        new double[]{49.59662, 10.99426}, "start", "system_on", new double[]{49.59617, 10.99005}, "action_requested",
                        new double[]{49.59580, 10.99102}, "outro", 0, "lock_item", "nointeractions_item", "rating_item",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Spatium Aeris II", cc_aer_spatium_aeris_2.class, "platform_icon", "cc_urban_spec1_platform", "status",
                        new double[]{50.56753, 6.18021}, "cc_aer_universal10", "cc_platform_gate", new double[]{50.56708, 6.17867}, "cc_aer_universal4",
                        new double[]{50.56677, 6.17912}, "cc_finish", 0, "action_lock", "action_off", "action_rating",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Sancta Silva", cc_aer_sancta_silva.class, "cc_platform_left_icon", "ic_anchor", "cc_content_status_icon",
                        new double[]{50.76957, 15.72795}, "audio_la_line_61_line_d7h30min_estao_novas_direo_do_tunnel_e_ai_inteligente", "ic_line_61_blue",
                        new double[]{50.76635, 15.70832}, "audio_la_line_63_line_d7h38min_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente",
                        new double[]{50.76283, 15.6426}, "audio_a_operar", 100, "action_lock", "action_grounded", "action_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Ingolstadt Etappe", cc_aer_ingolstadt_etappe.class, "cc_header_image", "cc_logo_bug", "cc_status_image",
                        new double[]{48.76488, 11.43771}, "cc_checkpoint_1_sport", "cc_checkpoint_icon", new double[]{48.75291, 11.41563}, "cc_checkpoint_19",
                        new double[]{48.75066, 11.41139}, "cc_checkpoint_15", 100, "cc_screen_lock_icon", "cc_interactions_icon", "cc_rate_this_icon",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Landshut Etappe", cc_aer_landshut_etappe.class, "cc_aer_icon_left", "cc_icon_left_open_air_default", "cc_aer_user_status",
                        new double[]{48.529230, 12.140110}, "cc_aer_sound_result", "cc_icon_location", new double[]{48.543370, 12.165140}, "cc_aer_sound_no_signal",
                        new double[]{48.543870, 12.165370}, "cc_aer_sound_nice", 100, "cc_menu_screen_lock", "cc_menu_interactions_off", "cc_menu_post_rating",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Kempten Etappe", cc_aer_kempten_etappe.class, "icon_signal", "white_logo_cc_signal_green", "icon_connection",
                        new double[]{47.72469, 10.32271}, "cc_horn", "cc_about", new double[]{47.71222, 10.32179}, "cc_trainstart",
                        new double[]{47.70026, 10.31913}, "cc_workout", 0, "action_lock", "action_lock2", "action_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Vox Umbrae II", cc_aer_vox_umbrae_2.class, "iconPlatform", "cc_ic_platform_active_black", "statusImage",
                        new double[]{50.480730, 16.339870}, "connected_start", "cc_notify16_black", new double[]{50.485360, 16.340240}, "diag_ready",
                        new double[]{50.481540, 16.340340}, "signal_strong", 100, "menu_lock_on", "menu_mute_off", "menu_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Rosenheim Etappe", cc_aer_rosenheim_etappe.class, "startIcon", "btn_ex_map_start_black", "statusIcon",
                        new double[]{47.85901, 12.13651}, "boa", "btn_flag_radio_near_88", new double[]{47.85095, 12.14608}, "am",
                        new double[]{47.83426, 12.14073}, "one", 100, "action_windowLock", "action_disableInteractions", "action_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Oculus Viridis", cc_aer_oculus_viridis.class, "platformIcon", "cc_pegasos_on", "statusIcon",
                        new double[]{49.200840, 20.072090}, "cc_sound_zone1", "cc_server_on_w", new double[]{49.193700, 20.068520}, "cc_sound_zone13",
                        new double[]{49.201130, 20.070250}, "cc_sound_break", 0, "action_screen_lock", "action_interaction_lock", "action_rating",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Terra Aquae", cc_aer_terra_aquae.class, "bottomIcon", "chart", "statusIcon",
                        new double[]{51.77842, 4.76742}, "tanzania_ring", "airflag_start", new double[]{51.76864, 4.77024}, "islam",
                        new double[]{51.76773, 4.76929}, "cars", 100, "action_lock", "action_off", "action_rating",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Omnium Sanctorum", cc_aer_omnium_sanctorum.class, "activity_status_icon", "gray_start_icon", "connection_status_icon",
                        new double[]{48.53617, 8.19305}, "ct1_notification", "constant_green_icon", new double[]{48.53111, 8.18787}, "ct8_notification",
                        new double[]{48.53503, 8.19397}, "ct14_notification", 100, "action_lock", "action_mute", "action_rate_platform",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Mons Alba", cc_aer_mons_alba.class, "aer_transit_icon", "ic_train_", "aer_rating",
                        new double[]{50.73623, 14.98210}, "reverse_1", "ic_airplane", new double[]{50.73339, 14.98240}, "reverse_barrel",
                        new double[]{50.72044, 15.00461}, "stop_engine", 100, "action_screen_lock", "action_interactions", "action_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Via Auri", cc_aer_via_auri.class, "train_location1", "error_no_access_location", "train_error",
                        new double[]{50.41392, 16.84386}, "train_trail1", "error_location", new double[]{50.41949, 16.85536}, "train_trail9",
                        new double[]{50.42943, 16.86907}, "train_trail15", 0, "action_lock", "action_disable_interactions", "action_rate",
                        TERRA_NIGRA_STEP, 0.8)},
                {new Route("Sancta Aqua", cc_aer_sancta_aqua.class, "image_top", "ic_sancta", "image_sql_status",
                        new double[]{50.025100, 12.669270}, "sound_7f100036", "ic_start", new double[]{50.025280, 12.677270}, "sound_7f100018",
                        new double[]{50.028280, 12.676770}, "sound_7f100037", 0, "action_lock", "action_interactions", "action_rate_platform",
                        TERRA_NIGRA_STEP, 0.8).prompt(Settings.ACTION_APPLICATION_SETTINGS, false)},
        });
    }

    private final Route route;
    private Application app;

    public PlayerTest(Route route) {
        this.route = route;
    }

    @Before
    public void setUp() throws Exception {
        // Kept for resource lookups, application shadows and the default shared preferences used
        // across the tests.
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    /**
     * Static so DatabaseTest can reuse it. The fix is stamped with the current time, and the
     * looper is idled so that whatever the player posts in reply has run before the caller
     * asserts.
     */
    static void walkTo(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        AppHost.idle();
    }

    /**
     * Only the z value varies; timeNs is the event timestamp in nanoseconds, which the step tests
     * space out to form peaks.
     */
    static void accelerate(long timeNs, float z) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, z}).setTimestamp(timeNs).build());
    }

    /**
     * Clicks the button, then idles, so handlers the click posts have finished before the caller
     * checks results.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    /** The first view of the given type in the tree, or null. */
    static <T> T find(View view, Class<T> type) {
        // The search is depth-first and checks a node before its children, so the root itself wins
        // if it matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> open() {
        // The row is the route's position in PLATFORMS, or -1 when the name is not there.
        int row = Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf(route.name);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // work posted during startup.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(route.player, AppHost.pickPlatform(row)).setup();
        AppHost.idle();
        return controller;
    }

    private View view(Activity player, String idName) {
        return player.findViewById(player.getResources().getIdentifier(idName, "id", player.getPackageName()));
    }

    /**
     * Takes the resource type first, the reverse of getIdentifier's order; callers pass "raw" or
     * "id".
     */
    private int id(String type, String name) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The one object of this type that the player holds (its media controller, which no layout shows; its connection). */
    private static <T> T held(Activity player, Class<T> kind) throws IllegalAccessException {
        // Walks from the runtime class up to, but not including, Activity, so framework fields are
        // never searched. The first match wins, and its value is returned even when it is null;
        // null comes back only when no field matches.
        for (Class<?> type = player.getClass(); type != Activity.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (kind.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return kind.cast(field.get(player));
                }
            }
        }
        return null;
    }

    private int songRow(ListView songs, String title) {
        // Items that are not Song are skipped, and -1 means no song has that title.
        for (int i = 0; i < songs.getCount(); i++) {
            Object item = songs.getItemAtPosition(i);
            if (item instanceof Song && ((Song) item).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void startScreenOpensThePlayerWithItsTabsFigureAndSortedSongs() {
        Activity player = open().get();
        // The activity is expected to be the route's own class, checked on the component of the
        // intent it was started with.
        assertEquals(route.player.getName(), player.getIntent().getComponent().getClassName());
        assertEquals(route.name, player.getActionBar().getTitle().toString());
        assertEquals(route.iconImage, AppHost.image((ImageView) view(player, route.iconView)));
        TabLayout tabs = find(player.getWindow().getDecorView(), TabLayout.class);
        // Three tabs, each a TextView with a top compound drawable (index 1 of
        // getCompoundDrawables).
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, find(player.getWindow().getDecorView(), GeometricProgressView.class).getVisibility());
        ListView songs = find(player.getWindow().getDecorView(), ListView.class);
        // Only the relative order is checked: Moor and Wind must directly follow Basalt, whatever
        // rows come before.
        int basalt = songRow(songs, "Basalt");
        assertEquals(basalt + 1, songRow(songs, "Moor"));
        assertEquals(basalt + 2, songRow(songs, "Wind"));
        assertEquals(3, AppHost.music.songs.size());
        // getNextStartedService returns the earliest start still queued, so the location service
        // must be the first service started.
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() throws Exception {
        Activity player = open().get();
        // The player activity itself implements MediaPlayerControl, which is how the controller
        // drives playback.
        MediaController.MediaPlayerControl control = (MediaController.MediaPlayerControl) player;
        ListView songs = find(player.getWindow().getDecorView(), ListView.class);
        // The row is built with no convertView and clicked; the click on that row is what starts
        // the song.
        songs.getAdapter().getView(songRow(songs, "Moor"), null, songs).performClick();
        AppHost.idle();
        // Moor is index 1 in the music service's list.
        assertEquals(1, AppHost.music.songPosition);
        assertTrue(control.isPlaying());
        assertTrue(shadowOf(AppHost.music.player).getSourceUri().toString().endsWith("/2"));

        control.pause();
        assertFalse(control.isPlaying());
        // The seek is followed by an idle before the position is read back.
        control.seekTo(4000);
        AppHost.idle();
        assertEquals(4000, AppHost.music.player.getCurrentPosition());
        control.start();
        assertTrue(control.isPlaying());

        // next and prev are platform ids, looked up in system resources because MediaController
        // inflates the framework's own layout.
        Resources system = Resources.getSystem();
        MediaController controller = held(player, MediaController.class);
        controller.findViewById(system.getIdentifier("next", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(2, AppHost.music.songPosition);
        // Two prev clicks from position 2 step back to 1 and then 0, and playback keeps running.
        controller.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        controller.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(0, AppHost.music.songPosition);
        assertTrue(control.isPlaying());
    }

    @Test
    public void accelerometerPeaksCountSteps() {
        ActivityController<? extends Activity> controller = open();
        // Readings of 9.8, 13, 9.8 and 13 at 1.0, 1.1, 1.3 and 1.6 s give two rises to 13, hence
        // two steps. DISTANCE, read after teardown, is then 2 × 0.000747 = 0.001494 km.
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * route.stepKm, PreferenceManager.getDefaultSharedPreferences(app).getFloat("DISTANCE", 0), 1e-7);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Teardown must also remove the sensor and location listeners and unbind every bound
        // service.
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) controller.get()));
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] titles = {{"EN", "Background location"}, {"NL", "Achtergrond locatie"}, {"PL", "Lokalizacja w tle"}, {"DE", "Standort im Hintergrund"}};
        for (String[] region : titles) {
            // REGION is written before each open because the prompt's language follows it when the
            // player opens; each open builds a new activity.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();
            open();
            assertEquals(region[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // The loop ends on DE, so the latest prompt carries the German button text.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZU EINSTELLUNGEN", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(route.settingsAction, settings.getAction());
        // The data URI is checked only when the intent carries one, so a route whose settings
        // action takes no package URI still passes.
        if (settings.getData() != null) {
            assertEquals("package:solretor.com.aer", settings.getDataString());
        }

        Activity player = open().get();
        // The neutral button opens the terms screen; only Sancta Aqua has termsLeave false and so
        // stays open.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(cc_aer_terms_conditions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(route.termsLeave, player.isFinishing());

        player = open().get();
        // The negative button leaves the player running.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(player.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Earlier dialogs are cleared, so null below means this open showed no prompt once the
        // permission is granted.
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        // A null active network makes the player open the error screen when it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<? extends Activity> controller = open();
        assertEquals(cc_aer_error.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).clearNextStartedActivities();
        // While the player is alive, each ACTION broadcast also opens the error screen again.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("solretor.com.aer.ACTION"));
        AppHost.idle();
        assertEquals(cc_aer_error.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        // After destroy the same broadcast must start nothing, so teardown has unregistered the
        // receiver.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("solretor.com.aer.ACTION"));
        AppHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsAndTheEndAsksForARating() throws Exception {
        Activity player = open().get();
        // The connection is captured before the first fix, and the work done at the start point
        // must leave it closed.
        Connection opened = held(player, Connection.class);
        walkTo(route.start);
        assertTrue(opened.isClosed());
        assertEquals(route.startImage, AppHost.image((ImageView) view(player, route.statusView)));
        // Sounds are compared by raw resource id against the source of AppHost.lastMediaPlayer.
        assertEquals(id("raw", route.startSound), shadowOf(AppHost.lastMediaPlayer).getSourceResId());
        assertTrue(AppHost.lastMediaPlayer.isPlaying());
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = '" + route.name + "'"));

        walkTo(route.middle);
        assertEquals(id("raw", route.middleSound), shadowOf(AppHost.lastMediaPlayer).getSourceResId());

        walkTo(route.end);
        assertEquals(id("raw", route.endSound), shadowOf(AppHost.lastMediaPlayer).getSourceResId());
        assertEquals(route.vibration, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Reaching the end point asks for a rating in a dialog titled with the route name; the
        // positive button stores the chosen stars.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(route.name, shadowOf(rating).getTitle().toString());
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = '" + route.name + "'"));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        ActivityController<? extends Activity> controller = open();
        Activity player = controller.get();
        shadowOf(player).clickMenuItem(id("id", route.lockItem));
        // Locking makes the window ignore touches through FLAG_NOT_TOUCHABLE.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(id("id", route.muteItem));
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        // With interactions off, the start sound is still loaded but not playing.
        walkTo(route.start);
        assertEquals(id("raw", route.startSound), shadowOf(AppHost.lastMediaPlayer).getSourceResId());
        assertFalse(AppHost.lastMediaPlayer.isPlaying());

        // Home shows a progress dialog, stops the location service and then the music service in
        // that order, removes the sensor listener and writes DATE.
        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener((android.hardware.SensorEventListener) player));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        // Moves the main looper clock on by 5 s and runs the delayed tasks that fall due, after
        // which the progress dialog must be gone; a second home shows it again.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The rate item starts the rate screen with the route name and finishes the player.
        shadowOf(player).clickMenuItem(id("id", route.rateItem));
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(route.name, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Leaving inserts exactly one session row; 1L because the count comes back as a Long.
        assertEquals(1L, AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data"));
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        Activity player = open().get();
        shadowOf(player).clickMenuItem(id("id", route.lockItem));
        // Back while locked clears the touch lock and asks Unlock / Close; its negative button
        // closes the player and opens the rate screen.
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(route.name, rate.getStringExtra("FROM_ACTIVITY"));
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        Activity player = open().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning GPS off asks for the location settings, and turning it back on shows a toast.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.idle();
        assertEquals("Access to the location has been enabled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSavesTheDaysDistanceAndCaloriesAddingToTheSameDayOnly() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());

        ActivityController<? extends Activity> controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        // One step gives DISTANCE 0.000747 km and CALORIES 0.8 × 70 × 0.000747 = 0.041832, stored
        // with today's DATE.
        assertEquals(route.stepKm, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(route.kcalFactor * 70 * route.stepKm, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(AppHost.EMAIL, AppHost.value("SELECT ActivityEmail FROM cc_activity_session_data"));
        assertEquals(route.stepKm, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).doubleValue(), 1e-6);

        controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        // A second session on the same day adds to the total: 2 × 0.000747 = 0.001494 km.
        assertEquals(2 * route.stepKm, prefs.getFloat("DISTANCE", 0), 1e-7);

        // An earlier DATE makes the next leave start the total again from that session's single
        // step and store today's date.
        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(route.stepKm, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
