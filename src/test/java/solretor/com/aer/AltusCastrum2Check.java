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
import java.util.Calendar;
import java.util.Date;

/**
 * The jobs of Altus Castrum II's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class AltusCastrum2Check {

    static final int ROW = 1;
    static final String NAME = "Altus Castrum II";
    // checkpoint #1 (start), #10 (middle), #26 (end: EndTime, rating), #13 and #27 (ATS unlock)
    static final double[] START = {50.86836, 15.92076};
    static final double[] CHECKPOINT_10 = {50.86088, 15.91360};
    static final double[] CHECKPOINT_13 = {50.86085, 15.91209};
    static final double[] END = {50.86000, 15.91322};
    static final double[] CHECKPOINT_27 = {50.86129, 15.91662};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static ActivityController<cc_aer_altus_castrum_2> open() {
        ActivityController<cc_aer_altus_castrum_2> controller = Robolectric.buildActivity(cc_aer_altus_castrum_2.class, AppHost.pickPlatform(ROW)).setup();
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

    /** The platform image at Status 0 / Warning 0: the player picks it by the month. */
    static String platformImageThisMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return month >= 11 || month <= 2 ? "platform_afg_available" : "platform_afg_ats_available";
    }

    @Test
    public void startScreenOpensThePlayerWithItsIconsTabsFigureAndSortedSongs() {
        Intent picked = AppHost.pickPlatform(ROW);
        assertEquals(cc_aer_altus_castrum_2.class.getName(), picked.getComponent().getClassName());

        cc_aer_altus_castrum_2<?> player = open().get();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        assertEquals("play_enabled", AppHost.image(player.findViewById(R.id.playImage2)));
        assertEquals(platformImageThisMonth(), AppHost.image(player.findViewById(R.id.platformImage2)));
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(month == 1 ? "warning_afg_enabled" : "warning_afg_available", AppHost.image(player.findViewById(R.id.warningImage2)));
        assertNull(AppHost.image(player.findViewById(R.id.statusImage2)));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.endImage2).getVisibility());
        TabLayout tabs = player.findViewById(R.id.tabLayout2);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressView2).getVisibility());
        ListView songs = player.findViewById(R.id.song_list2);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.musicBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void platformStatusTwoDisablesPlayAndHidesTheFigure() throws Exception {
        AppHost.sql("UPDATE cc_platform_data SET Status = 2 WHERE Platform = '" + NAME + "'");
        cc_aer_altus_castrum_2<?> player = open().get();
        assertEquals("status_afg_runtimeexception", AppHost.image(player.findViewById(R.id.statusImage2)));
        assertEquals("play_disabled", AppHost.image(player.findViewById(R.id.playImage2)));
        assertEquals("weather_afg_unknown", AppHost.image(player.findViewById(R.id.weatherImage2)));
        assertEquals(View.GONE, player.findViewById(R.id.progressView2).getVisibility());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_altus_castrum_2<?> player = open().get();
        ListView songs = player.findViewById(R.id.song_list2);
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
        cc_aer_altus_castrum_2<?> player = open().get();
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        assertEquals(2, player.stepCount);
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] titles = {{"EN", "Background location"}, {"NL", "Achtergrond locatie"}, {"PL", "Lokalizacja w tle"}, {"DE", "Standort im Hintergrund"}};
        for (String[] region : titles) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();
            open();
            assertEquals(region[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZU EINSTELLUNGEN", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:solretor.com.aer", settings.getDataString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", "EN").commit();
        cc_aer_altus_castrum_2<?> player = open().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CANCEL", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(player.isFinishing());

        player = open().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TERMS AND CONDITIONS", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(cc_aer_terms_conditions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cc_aer_altus_castrum_2<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteRowsAndTheEndAsksForARating() throws Exception {
        cc_aer_altus_castrum_2<?> player = open().get();
        walkTo(START);
        assertEquals("status_afg_remainder", AppHost.image(player.statusImage));
        assertEquals(R.raw.drone_sd_001, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE UserID = 'u1' AND Platform = '" + NAME + "'"));
        assertEquals(14, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        walkTo(CHECKPOINT_10);
        assertEquals(R.raw.drone_sd_010, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("warning_afg_visible", AppHost.image(player.statusImage));
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        walkTo(END);
        assertEquals(R.raw.drone_sd_015, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("status_afg_remainder", AppHost.image(player.statusImage));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        findRatingBar(rating.getWindow().getDecorView()).setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = '" + NAME + "'"));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() {
        cc_aer_altus_castrum_2<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_reliability);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.menu_item);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.drone_sd_001, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_altus_castrum_2<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_reliability);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_altus_castrum_2<?> player = open().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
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
    public void leavingSavesTheDaysDistanceAndCaloriesTheSessionRowAndTheTotals() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_altus_castrum_2> controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "' AND ActivityPlatform = 14")).longValue());
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).floatValue(), 1e-7);
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        // same day: the session adds to the day; past checkpoint #27 the totals go to the user's row
        controller = open();
        accelerate(1_000_000_000L, 13f);
        walkTo(CHECKPOINT_27);
        assertEquals(R.raw.drone_sd_020, shadowOf(controller.get().mediaPlayer).getSourceResId());
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2 * oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE UserID = 'u1' AND Platform = '" + NAME + "'")).floatValue(), 1e-7);
        assertEquals(2L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());

        // another day: the day starts again
        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }

    @Test
    public void theRouteWithStartCheckpoint13EndAnd27UnlocksThePlatformsAts() throws Exception {
        ActivityController<cc_aer_altus_castrum_2> controller = open();
        walkTo(START);
        walkTo(CHECKPOINT_13);
        walkTo(END);
        walkTo(CHECKPOINT_27);
        controller.pause().stop().destroy();
        assertEquals(1, AppHost.value("SELECT PlatformATS FROM cc_platform_data WHERE Platform = '" + NAME + "'"));
    }
}
