package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of Bayreuth Etappe's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class BayreuthEtappeCheck {

    static final String NAME = "Bayreuth Etappe";
    static final double[] START = {49.94667, 11.57992};
    static final double[] CHECKPOINT_15 = {49.94498, 11.59567};
    static final double[] CHECKPOINT_29 = {49.94381, 11.59061};
    static final double[] END = {49.95215, 11.60528};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static int row() {
        return Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf(NAME);
    }

    @SuppressWarnings("rawtypes")
    static ActivityController<cc_aer_bayreuth_etappe> open() {
        ActivityController<cc_aer_bayreuth_etappe> controller = Robolectric.buildActivity(cc_aer_bayreuth_etappe.class, AppHost.pickPlatform(row())).setup();
        AppHost.idle();
        return controller;
    }

    static void walkTo(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        AppHost.idle();
    }

    static void accelerate(long timeNs, float z) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, z}).setTimestamp(timeNs).build());
    }

    static String image(cc_aer_bayreuth_etappe<?> player, int id) {
        return AppHost.image((ImageView) player.findViewById(id));
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RatingBar found = findRatingBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String user(String column) throws Exception {
        Object value = AppHost.value("SELECT " + column + " FROM cc_user_data WHERE Platform = '" + NAME + "'");
        return value == null ? null : value.toString();
    }

    @Test
    public void opensWithTitleIconsTabsFigureSortedSongsControllerAndLocationService() throws Exception {
        Intent picked = AppHost.pickPlatform(row());
        assertEquals(cc_aer_bayreuth_etappe.class.getName(), picked.getComponent().getClassName());

        cc_aer_bayreuth_etappe<?> player = open().get();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals("cc_platform_alt", image(player, R.id.platformIcon));
        assertEquals(month == 1 ? "cc_version_bad" : "cc_version_alt", image(player, R.id.statusIcon));
        assertEquals(month >= 3 && month <= 10 ? "cc_weather_unavailable_alt" : "cc_weather_unavailable", image(player, R.id.weatherIcon));
        assertNull(image(player, R.id.connectionStatusIcon));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.sportIcon).getVisibility());

        TabLayout tabs = player.findViewById(R.id.aerTabLayout);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressView).getVisibility());
        ListView songs = player.findViewById(R.id.songListView);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.musicBound);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(cc_aer_location_service.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aBlockedPlatformShowsItsBlockedIcons() throws Exception {
        AppHost.startDatabase(2, 0);
        cc_aer_bayreuth_etappe<?> player = open().get();
        assertEquals("cc_conn_err1", image(player, R.id.connectionStatusIcon));
        assertEquals("cc_platform_dis", image(player, R.id.platformIcon));
        assertEquals("cc_start_alt", image(player, R.id.startIcon));
        assertEquals("cc_weather", image(player, R.id.weatherIcon));
        assertEquals(View.GONE, player.findViewById(R.id.progressView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.warningIcon).getVisibility());

        AppHost.startDatabase(1, 0);
        player = open().get();
        assertEquals("cc_conn_lst", image(player, R.id.connectionStatusIcon));
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_bayreuth_etappe<?> player = open().get();
        ListView songs = player.findViewById(R.id.songListView);
        songs.getAdapter().getView(2, null, songs).performClick();
        AppHost.idle();
        assertEquals(1, player.musicService.songPosition);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player.musicService.player).getSourceUri().toString().endsWith("/2"));

        player.pause();
        assertFalse(player.isPlaying());
        player.seekTo(4000);
        AppHost.idle();
        assertEquals(4000, player.musicService.player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());

        Resources system = Resources.getSystem();
        player.mediaController.findViewById(system.getIdentifier("next", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(2, player.musicService.songPosition);
        player.mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        player.mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(0, player.musicService.songPosition);
        assertTrue(player.isPlaying());
    }

    @Test
    public void accelerometerPeaksCountSteps() {
        cc_aer_bayreuth_etappe<?> player = open().get();
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        assertEquals(2, player.stepCount);
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] regions = {{"EN", "Background location"}, {"NL", "Achtergrond locatie"}, {"PL", "Lokalizacja w tle"}, {"DE", "Standort im Hintergrund"}};
        for (String[] region : regions) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();

            cc_aer_bayreuth_etappe<?> player = open().get();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(region[1], shadowOf(prompt).getTitle().toString());
            press(prompt, AlertDialog.BUTTON_POSITIVE);
            Intent settings = shadowOf(player).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:solretor.com.aer", settings.getDataString());

            player = open().get();
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            press(prompt, AlertDialog.BUTTON_NEUTRAL);
            assertEquals(cc_aer_terms_conditions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
            assertTrue(player.isFinishing());

            player = open().get();
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            press(prompt, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(prompt.isShowing());
            assertNull(shadowOf(player).getNextStartedActivity());
            assertFalse(player.isFinishing());
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cc_aer_bayreuth_etappe<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteTheirRowsAndTheEndAsksForARating() throws Exception {
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        cc_aer_bayreuth_etappe<?> player = open().get();

        walkTo(START);
        assertEquals(R.raw.cc_train_bell, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("cc_conn_lst_short", image(player, R.id.connectionStatusIcon));
        assertEquals(today, user("UserActivity"));
        assertEquals("144", user("LastPlatform"));
        assertEquals("1", user("Platforms"));
        assertEquals("1", user("ActiveAirPoints"));
        assertNotNull(user("StartTime"));
        assertEquals("1034", AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data").toString());
        assertNotNull(AppHost.value("SELECT InterconnectActivity FROM cc_interconnect_contact_data"));

        walkTo(CHECKPOINT_15);
        assertEquals(R.raw.cc_arrival_bell, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("cc_conn_lst_short", image(player, R.id.connectionStatusIcon));
        assertEquals("2", user("ActiveAirPoints"));
        assertNotNull(user("Km"));
        // no rating yet: the latest dialog is still the background location prompt
        assertEquals("Background location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        walkTo(END);
        assertEquals(R.raw.cc_arrival_announcement, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("cc_conn_lst_short", image(player, R.id.connectionStatusIcon));
        assertEquals("3", user("ActiveAirPoints"));
        assertNotNull(user("EndTime"));
        // this player does not vibrate at its checkpoints
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        RatingBar stars = findRatingBar(rating.getWindow().getDecorView());
        stars.setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals("4", user("Rating"));
    }

    @Test
    public void aSideCheckpointWritesTheSessionValuesWithRatingZero() throws Exception {
        cc_aer_bayreuth_etappe<?> player = open().get();
        AppHost.sql("UPDATE cc_user_data SET Rating = 3");
        walkTo(CHECKPOINT_29);
        assertEquals(R.raw.cc_arrival_bell_alt, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("0", user("Rating"));
        assertEquals("144", user("LastPlatform"));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        cc_aer_bayreuth_etappe<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lockScreenStatus);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.interactionStatus);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.cc_train_bell, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        assertEquals("144", AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "'").toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.ratingStatus);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_bayreuth_etappe<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lockScreenStatus);
        shadowOf(player).clickMenuItem(R.id.interactionStatus);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(player.interactionsOff);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_bayreuth_etappe<?> player = open().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location", shadowOf(dialog).getTitle().toString());
        assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.idle();
        assertEquals("Access to the location has been enabled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void leavingSavesTheDaysDistanceAndCaloriesTheSessionRowAndTheTotals() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_bayreuth_etappe> controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).floatValue(), 1e-7);
        assertEquals(0.8f * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_activity_session_data")).floatValue(), 1e-7);
        // the user's totals are written only once a side checkpoint (29 or 30) was passed
        assertNull(user("Kcal"));

        controller = open();
        walkTo(CHECKPOINT_29);
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2 * oneStep, Float.parseFloat(user("Km")), 1e-7);
        assertEquals(2 * 0.8f * 70 * oneStep, Float.parseFloat(user("Kcal")), 1e-6);
        assertEquals("1", AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data").toString());

        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
