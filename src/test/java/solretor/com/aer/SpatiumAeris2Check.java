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
import android.hardware.SensorManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The jobs of Spatium Aeris II's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class SpatiumAeris2Check {

    static final int ROW = 1;
    static final String NAME = "Spatium Aeris II";
    static final double[] START = {50.56753, 6.18021};
    static final double[] CHECKPOINT_1 = {50.56726, 6.17926};
    static final double[] CHECKPOINT_2 = {50.56708, 6.17867};
    static final double[] END = {50.56677, 6.17912};
    static final double[] CHECKPOINT_34 = {50.56859, 6.17390};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    @SuppressWarnings("rawtypes")
    static ActivityController<cc_aer_spatium_aeris_2> open() {
        ActivityController<cc_aer_spatium_aeris_2> controller = Robolectric.buildActivity(cc_aer_spatium_aeris_2.class, AppHost.pickPlatform(ROW)).setup();
        AppHost.idle();
        return controller;
    }

    static String image(View player, int id) {
        return AppHost.image((ImageView) player.findViewById(id));
    }

    @Test
    public void startScreenOpensThePlayerWithItsIconsTabsFigureAndSortedSongs() {
        Intent picked = AppHost.pickPlatform(ROW);
        assertEquals(cc_aer_spatium_aeris_2.class.getName(), picked.getComponent().getClassName());

        cc_aer_spatium_aeris_2<?> player = open().get();
        View root = player.getWindow().getDecorView();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        assertNull(image(root, R.id.status));
        assertEquals("cc_urban_spec1_platform", image(root, R.id.platform_icon));
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(month >= 11 || month <= 2 ? "cc_weather_default" : "cc_platform_available", image(root, R.id.weather_icon));
        assertEquals(month == 1 ? "cc_urban_spec1_point" : "cc_platform_unavailable", image(root, R.id.start_point_icon));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.footer_icon_two).getVisibility());
        TabLayout tabs = player.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.progressView.getVisibility());
        ListView songs = player.findViewById(R.id.song_list);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.serviceBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusOneOrTwoShowsMaintenanceOrTheLockedPlatform() throws Exception {
        AppHost.startDatabase(1, 0);
        View root = open().get().getWindow().getDecorView();
        assertEquals("cc_platform_maintenance", image(root, R.id.status));

        AppHost.startDatabase(2, 0);
        cc_aer_spatium_aeris_2<?> player = open().get();
        root = player.getWindow().getDecorView();
        assertEquals("cc_platform_conflict", image(root, R.id.status));
        assertEquals("cc_platform_denied", image(root, R.id.platform_icon));
        assertEquals("cc_platform_locked", image(root, R.id.status_icon));
        assertEquals(View.GONE, player.progressView.getVisibility());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_spatium_aeris_2<?> player = open().get();
        ListView songs = player.findViewById(R.id.song_list);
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
        cc_aer_spatium_aeris_2<?> player = open().get();
        TerraNigraPlayerTest.accelerate(1_000_000_000L, 9.8f);
        TerraNigraPlayerTest.accelerate(1_100_000_000L, 13f);
        TerraNigraPlayerTest.accelerate(1_300_000_000L, 9.8f);
        TerraNigraPlayerTest.accelerate(1_600_000_000L, 13f);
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
        assertEquals("ANNULLIEREN", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("EINSATZBEDINGUNGEN", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        TerraNigraPlayerTest.press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:solretor.com.aer", settings.getDataString());

        cc_aer_spatium_aeris_2<?> player = open().get();
        shadowOf(player).getNextStartedActivity();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        TerraNigraPlayerTest.press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(player).getNextStartedActivity());
        assertFalse(player.isFinishing());

        player = open().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        TerraNigraPlayerTest.press(prompt, AlertDialog.BUTTON_NEUTRAL);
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
        cc_aer_spatium_aeris_2<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsAndTheEndAsksForARating() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        cc_aer_spatium_aeris_2<?> player = open().get();
        TerraNigraPlayerTest.walkTo(START);
        assertEquals("cc_platform_gate", AppHost.image(player.statusImage));
        assertEquals(R.raw.cc_aer_universal10, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(1, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(57, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        TerraNigraPlayerTest.walkTo(CHECKPOINT_1);
        assertEquals(R.raw.cc_aer_universal5, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("cc_wind_activated", AppHost.image(player.statusImage));
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        TerraNigraPlayerTest.walkTo(CHECKPOINT_2);
        assertEquals(R.raw.cc_aer_universal4, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("cc_platform_gate", AppHost.image(player.statusImage));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TerraNigraPlayerTest.walkTo(END);
        assertEquals(R.raw.cc_finish, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("cc_platform_gate", AppHost.image(player.statusImage));
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        RatingBar stars = TerraNigraPlayerTest.findRatingBar(rating.getWindow().getDecorView());
        stars.setRating(4);
        TerraNigraPlayerTest.press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = '" + NAME + "'"));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        cc_aer_spatium_aeris_2<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.action_off);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        TerraNigraPlayerTest.walkTo(START);
        assertEquals(R.raw.cc_aer_universal10, shadowOf(player.mediaPlayer).getSourceResId());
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
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.action_rating);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_spatium_aeris_2<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        TerraNigraPlayerTest.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_spatium_aeris_2<?> player = open().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location", shadowOf(dialog).getTitle().toString());
        TerraNigraPlayerTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.idle();
        assertEquals("Access to the location has been enabled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void leavingSavesTheDaysDistanceAndCaloriesAddingToTheSameDayOnly() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_spatium_aeris_2> controller = open();
        TerraNigraPlayerTest.walkTo(new double[]{50.0, 6.0});
        TerraNigraPlayerTest.accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "' AND ActivityPlatform = 57")).longValue());
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).floatValue(), 1e-7);
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        controller = open();
        TerraNigraPlayerTest.walkTo(new double[]{50.0, 6.0});
        TerraNigraPlayerTest.accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);

        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        TerraNigraPlayerTest.walkTo(CHECKPOINT_34);
        assertEquals(R.raw.cc_start, shadowOf(controller.get().mediaPlayer).getSourceResId());
        TerraNigraPlayerTest.accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = '" + NAME + "'")).floatValue(), 1e-7);
        assertEquals(0.8f * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_user_data WHERE Platform = '" + NAME + "'")).floatValue(), 1e-7);
    }
}
