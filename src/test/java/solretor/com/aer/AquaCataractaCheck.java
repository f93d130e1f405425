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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * The jobs of Aqua Cataracta's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class AquaCataractaCheck {

    static final String NAME = "Aqua Cataracta";
    static final double[] START = {50.82446, 15.507};
    static final double[] CHECKPOINT_11 = {50.81498, 15.49697};
    static final double[] END = {50.79700, 15.50108};
    static final double[] ZONE_31 = {50.82091, 15.50428};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static int row() {
        return Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf(NAME);
    }

    static ActivityController<cc_aer_aqua_cataracta> open() {
        ActivityController<cc_aer_aqua_cataracta> controller = Robolectric.buildActivity(cc_aer_aqua_cataracta.class, AppHost.pickPlatform(row())).setup();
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

    static String image(cc_aer_aqua_cataracta<?> player, int id) {
        return AppHost.image((ImageView) player.findViewById(id));
    }

    @Test
    public void startScreenOpensThePlayerWithItsIconsTabsFigureSortedSongsAndLocationService() {
        Intent picked = AppHost.pickPlatform(row());
        assertEquals(cc_aer_aqua_cataracta.class.getName(), picked.getComponent().getClassName());

        cc_aer_aqua_cataracta<?> player = open().get();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals("tc_22", image(player, R.id.type));
        assertEquals(month >= 11 || month <= 2 ? "tw_108" : "tw_default", image(player, R.id.warning));
        assertEquals(month == 1 ? "tw_68" : "tw_69", image(player, R.id.condition));
        assertEquals("pa_48", image(player, R.id.activity));
        assertNull(image(player, R.id.status));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.destination).getVisibility());
        TabLayout tabs = player.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());
        ListView songs = player.findViewById(R.id.track_list);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.musicBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aClosedPlatformHidesItsRouteIcons() throws Exception {
        AppHost.sql("UPDATE cc_platform_data SET Status = 2 WHERE Platform = '" + NAME + "'");
        cc_aer_aqua_cataracta<?> player = open().get();
        assertEquals("tc_42", image(player, R.id.status));
        assertEquals("tc_58", image(player, R.id.type));
        assertEquals("pa_49", image(player, R.id.activity));
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.finish).getVisibility());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_aqua_cataracta<?> player = open().get();
        ListView songs = player.findViewById(R.id.track_list);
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
        cc_aer_aqua_cataracta<?> player = open().get();
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        assertEquals(2, player.stepCount);
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] titles = {{"EN", "Background location", "GO TO SETTINGS"}, {"NL", "Achtergrond locatie", "GA NAAR INSTELLINGEN"},
                {"PL", "Lokalizacja w tle", "PRZEJDŹ DO USTAWIEŃ"}, {"DE", "Standort im Hintergrund", "ZU EINSTELLUNGEN"}};
        for (String[] region : titles) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();
            open();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(region[1], shadowOf(prompt).getTitle().toString());
            assertEquals(region[2], prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            press(prompt, AlertDialog.BUTTON_POSITIVE);
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:solretor.com.aer", settings.getDataString());

            cc_aer_aqua_cataracta<?> player = open().get();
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
        cc_aer_aqua_cataracta<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteTheirRowsAndTheEndAsksForARating() throws Exception {
        cc_aer_aqua_cataracta<?> player = open().get();
        walkTo(START);
        assertEquals("tc_47", image(player, R.id.status));
        assertEquals(R.raw.track_22, shadowOf(player.alertPlayer).getSourceResId());
        assertTrue(player.alertPlayer.isPlaying());
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(1, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(16, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
        assertNotNull(AppHost.value("SELECT InterconnectActivity FROM cc_interconnect_contact_data"));

        walkTo(CHECKPOINT_11);
        assertEquals(R.raw.track_19, shadowOf(player.alertPlayer).getSourceResId());
        assertEquals("tc_40", image(player, R.id.status));
        assertEquals(100, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));

        walkTo(END);
        assertEquals(R.raw.track_09, shadowOf(player.alertPlayer).getSourceResId());
        assertEquals("tc_47", image(player, R.id.status));
        assertEquals(3, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        android.widget.RatingBar stars = findRatingBar(rating.getWindow().getDecorView());
        stars.setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = '" + NAME + "'"));
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    static android.widget.RatingBar findRatingBar(View view) {
        if (view instanceof android.widget.RatingBar) {
            return (android.widget.RatingBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.RatingBar found = findRatingBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        cc_aer_aqua_cataracta<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_screen);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.interactions);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.track_22, shadowOf(player.alertPlayer).getSourceResId());
        assertFalse(player.alertPlayer.isPlaying());

        shadowOf(app).clearStartedServices();
        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        assertEquals(1L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data WHERE ActivityPlatform = 16")).longValue());
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.rating);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_aqua_cataracta<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_screen);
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
        cc_aer_aqua_cataracta<?> player = open().get();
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
    public void leavingSavesTheDaysDistanceAndCaloriesAddingToTheSameDayOnly() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_aqua_cataracta> controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(AppHost.EMAIL, AppHost.value("SELECT ActivityEmail FROM cc_activity_session_data"));
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data"));
        assertEquals(16, AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).floatValue(), 1e-7);
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        controller = open();
        walkTo(ZONE_31);
        assertEquals(R.raw.track_18, shadowOf(controller.get().alertPlayer).getSourceResId());
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2 * oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = '" + NAME + "'")).floatValue(), 1e-7);
        assertEquals(2 * 0.8f * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_user_data WHERE Platform = '" + NAME + "'")).floatValue(), 1e-6);
        assertEquals(2L, ((Number) AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data")).longValue());

        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
