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
import java.util.concurrent.TimeUnit;

/**
 * The jobs of Castrum Aquae's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class CastrumAquaeCheck {

    static final int ROW = 1;
    static final double[] START = {50.45216, 6.10739};        // zone 01
    static final double[] CHECKPOINT_17 = {50.45321, 6.10028}; // zone 17
    static final double[] END = {50.45325, 6.10976};          // zone 33
    static final double[] ENDING_35 = {50.45252, 6.10967};    // zone 35
    static final double[] NOWHERE = {50.0, 12.0};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static ActivityController<cc_aer_castrum_aquae> open() {
        ActivityController<cc_aer_castrum_aquae> controller = Robolectric.buildActivity(cc_aer_castrum_aquae.class, AppHost.pickPlatform(ROW)).setup();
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
        return TerraNigraPlayerTest.findRatingBar(view);
    }

    /** The weather image a Warning of 0 gives this month: none from November to February, snow else. */
    static String weatherThisMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return month >= 11 || month <= 2 ? "weather_none" : "weather_snow";
    }

    static String platformThisMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1 == 1 ? "platform_error_common" : "platform_common";
    }

    // 1. opening
    @Test
    public void opensFromTheStartScreenWithTitleIconsTabsFigureSortedSongsAndTheLocationService() {
        Intent picked = AppHost.pickPlatform(ROW);
        assertEquals(cc_aer_castrum_aquae.class.getName(), picked.getComponent().getClassName());

        cc_aer_castrum_aquae<?> player = open().get();
        assertEquals("Castrum Aquae", player.getActionBar().getTitle().toString());
        assertTrue(player.getActionBar().isShowing());
        assertTrue((player.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNull(AppHost.image(player.statusIcon));
        assertEquals("startpoint_interactive", AppHost.image(player.startIcon));
        assertEquals(platformThisMonth(), AppHost.image(player.platformIcon));
        assertEquals(weatherThisMonth(), AppHost.image(player.weatherIcon));
        assertEquals(View.INVISIBLE, player.rangeIcon.getVisibility());

        TabLayout tabs = player.findViewById(R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.progressView.getVisibility());
        ListView songs = player.findViewById(R.id.music_list);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.musicServiceBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theRowsWarningAndStatusChangeTheIcons() throws Exception {
        AppHost.sql("UPDATE cc_platform_data SET Warning = 3 WHERE Platform = 'Castrum Aquae'");
        cc_aer_castrum_aquae<?> player = open().get();
        assertEquals("weather_lightning_rainy", AppHost.image(player.weatherIcon));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) == 0 ? "platform_error_common" : "platform_error", AppHost.image(player.platformIcon));

        AppHost.sql("UPDATE cc_platform_data SET Status = 1 WHERE Platform = 'Castrum Aquae'");
        player = open().get();
        assertEquals("main_info", AppHost.image(player.statusIcon));

        AppHost.sql("UPDATE cc_platform_data SET Status = 2 WHERE Platform = 'Castrum Aquae'");
        player = open().get();
        assertEquals("main_warning", AppHost.image(player.statusIcon));
        assertEquals("startpoint_error", AppHost.image(player.startIcon));
        assertEquals("weather_error", AppHost.image(player.weatherIcon));
        assertEquals(View.GONE, player.extraIcon.getVisibility());
        assertEquals(View.GONE, player.progressView.getVisibility());
    }

    // 2. songs
    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_castrum_aquae<?> player = open().get();
        ListView songs = player.findViewById(R.id.music_list);
        songs.getAdapter().getView(2, null, songs).performClick();
        AppHost.idle();
        assertEquals(1, player.musicService.songPosition);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player.musicService.player).getSourceUri().toString().endsWith("/2"));

        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(player.mediaPausedByUser);
        player.seekTo(4000);
        AppHost.idle();
        assertEquals(4000, player.musicService.player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());

        Resources system = Resources.getSystem();
        player.mediaController.findViewById(system.getIdentifier("next", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(2, player.musicService.songPosition);
        assertFalse(player.mediaPausedByUser);
        player.mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        player.mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(0, player.musicService.songPosition);
        assertTrue(player.isPlaying());
    }

    // 3. steps
    @Test
    public void accelerometerPeaksCountSteps() {
        cc_aer_castrum_aquae<?> player = open().get();
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        assertEquals(2, player.stepCount);
    }

    // 4. background location prompt
    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] regions = {{"EN", "Background location"}, {"NL", "Achtergrond locatie"}, {"PL", "Lokalizacja w tle"}, {"DE", "Standort im Hintergrund"}};
        for (String[] region : regions) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();

            open();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(region[1], shadowOf(prompt).getTitle().toString());
            press(prompt, AlertDialog.BUTTON_POSITIVE);
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:solretor.com.aer", settings.getDataString());

            cc_aer_castrum_aquae<?> player = open().get();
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

    // 5. no network
    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cc_aer_castrum_aquae<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    // 6. route
    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteRowsAndTheEndAsksForARating() throws Exception {
        cc_aer_castrum_aquae<?> player = open().get();
        walkTo(START);
        assertEquals("main_offline", AppHost.image(player.statusIcon));
        assertEquals(R.raw.castrum_welcome_enter, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertTrue(player.sessionStarted);
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
        assertEquals(54, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
        assertNotNull(AppHost.value("SELECT InterconnectActivity FROM cc_interconnect_contact_data"));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        walkTo(CHECKPOINT_17);
        assertEquals(R.raw.castrum_point_exit_vault, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("main_offline_heart_crpoint_off", AppHost.image(player.statusIcon));
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        walkTo(END);
        assertEquals(R.raw.castrum_welcome_entry_vault, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("main_offline", AppHost.image(player.statusIcon));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Castrum Aquae", shadowOf(rating).getTitle().toString());
        findRatingBar(rating.getWindow().getDecorView()).setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));

        walkTo(ENDING_35);
        assertEquals(R.raw.castrum_ending, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals(0, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));
    }

    // 7. menu
    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        cc_aer_castrum_aquae<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.action_interaction_Off);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.castrum_welcome_enter, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

        shadowOf(app).clearStartedServices();
        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.action_rate_platform);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals("Castrum Aquae", rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    // 8. back
    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_castrum_aquae<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        shadowOf(player).clickMenuItem(R.id.action_interaction_Off);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(player.interactionsOff);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals("Castrum Aquae", rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    // 9. provider
    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_castrum_aquae<?> player = open().get();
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

    // 10. leaving
    @Test
    public void leavingSavesTheDaysDistanceAndCaloriesAndTheSessionRow() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_castrum_aquae> controller = open();
        walkTo(NOWHERE);
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());
        assertEquals(AppHost.EMAIL, AppHost.value("SELECT ActivityEmail FROM cc_activity_session_data"));
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data"));
        assertEquals(54, AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).floatValue(), 1e-7);
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
        // the totals wait for the route's ending (zone 34 or 35)
        assertNull(AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = 'Castrum Aquae'"));

        controller = open();
        walkTo(ENDING_35);
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());
        assertEquals(2 * oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = 'Castrum Aquae'")).floatValue(), 1e-7);
        assertEquals(2 * 0.8f * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_user_data WHERE Platform = 'Castrum Aquae'")).floatValue(), 1e-6);

        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
