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
 * The jobs of Sancta Silva's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class SanctaSilvaCheck {

    static final String NAME = "Sancta Silva";
    static final double[] START = {50.76957, 15.72795};
    static final double[] CHECKPOINT_13 = {50.76635, 15.70832};
    static final double[] END = {50.76283, 15.6426};
    static final double[] EXTRA_58 = {50.76579, 15.70621};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static int row() {
        return Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf(NAME);
    }

    static ActivityController<cc_aer_sancta_silva> open() {
        ActivityController<cc_aer_sancta_silva> controller = Robolectric.buildActivity(cc_aer_sancta_silva.class, AppHost.pickPlatform(row())).setup();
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

    @Test
    public void startScreenOpensThePlayerWithItsIconsTabsFigureAndSortedSongs() {
        assertEquals(1, row());
        Intent picked = AppHost.pickPlatform(row());
        assertEquals(cc_aer_sancta_silva.class.getName(), picked.getComponent().getClassName());

        cc_aer_sancta_silva<?> player = open().get();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        // Status 0, Warning 0: the month picks the centre icon
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertNull(AppHost.image(player.findViewById(R.id.cc_content_status_icon)));
        assertEquals("ic_anchor", AppHost.image(player.findViewById(R.id.cc_platform_left_icon)));
        assertEquals(month >= 3 && month <= 10 ? "ic_platform_idle" : "ic_never_visited", AppHost.image(player.findViewById(R.id.cc_platform_center_icon)));
        assertEquals(month == 1 ? "ic_distance_icon" : "ic_middle_point", AppHost.image(player.findViewById(R.id.cc_platform_top_icon)));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.cc_platform_extra_icon_q).getVisibility());
        TabLayout tabs = player.findViewById(R.id.cc_platform_tabs);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressView).getVisibility());
        ListView songs = player.findViewById(R.id.song_list);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.dataHelper);
        assertTrue(player.serviceBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_sancta_silva<?> player = open().get();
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
        player.dataHelper.findViewById(system.getIdentifier("next", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(2, player.musicService.songPosition);
        player.dataHelper.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        player.dataHelper.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
        AppHost.idle();
        assertEquals(0, player.musicService.songPosition);
        assertTrue(player.isPlaying());
    }

    @Test
    public void accelerometerPeaksCountSteps() {
        cc_aer_sancta_silva<?> player = open().get();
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

        cc_aer_sancta_silva<?> player = open().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EINSATZBEDINGUNGEN", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(cc_aer_terms_conditions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        player = open().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ANNULLIEREN", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertFalse(player.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cc_aer_sancta_silva<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsAndTheEndAsksForARating() throws Exception {
        cc_aer_sancta_silva<?> player = open().get();
        walkTo(START);
        assertEquals("ic_line_61_blue", AppHost.image(player.statusIcon));
        assertEquals(R.raw.audio_la_line_61_line_d7h30min_estao_novas_direo_do_tunnel_e_ai_inteligente, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertTrue(player.routeStarted);
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(87, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));

        walkTo(CHECKPOINT_13);
        assertEquals(R.raw.audio_la_line_63_line_d7h38min_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente,
                shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("ic_line_63_cherry_red", AppHost.image(player.statusIcon));
        assertEquals(100, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        walkTo(END);
        assertEquals(R.raw.audio_a_operar, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("ic_line_61_blue", AppHost.image(player.statusIcon));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = '" + NAME + "'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        android.widget.RatingBar stars = TerraNigraPlayerTest.findRatingBar(rating.getWindow().getDecorView());
        stars.setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = '" + NAME + "'"));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() throws Exception {
        cc_aer_sancta_silva<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.action_grounded);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.audio_la_line_61_line_d7h30min_estao_novas_direo_do_tunnel_e_ai_inteligente, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        assertEquals(87, AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "'"));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_sancta_silva<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_lock);
        shadowOf(player).clickMenuItem(R.id.action_grounded);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(player.interactionsOff);
        assertEquals(R.drawable.ic_touch_on, shadowOf(player.optionsMenu.findItem(R.id.action_lock).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_lock_check, shadowOf(player.optionsMenu.findItem(R.id.action_grounded).getIcon()).getCreatedFromResId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_sancta_silva<?> player = open().get();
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

        ActivityController<cc_aer_sancta_silva> controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "'"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data WHERE ActivityEmail = '" + AppHost.EMAIL + "'")).floatValue(), 1e-7);

        // past the extra point the day's totals go to the user's rows too
        controller = open();
        walkTo(EXTRA_58);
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
