package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solretor.com.aer.TerraNigraPlayerTest.accelerate;
import static solretor.com.aer.TerraNigraPlayerTest.findRatingBar;
import static solretor.com.aer.TerraNigraPlayerTest.press;
import static solretor.com.aer.TerraNigraPlayerTest.walkTo;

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
import java.util.concurrent.TimeUnit;

/**
 * The jobs of Erlangen Etappe's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class ErlangenEtappeCheck {

    static final int ROW = 1;
    static final double[] START = {49.59662, 10.99426};
    static final double[] CHECKPOINT_5 = {49.59617, 10.99005};
    static final double[] CHECKPOINT_12 = {49.59657, 10.98190};
    static final double[] CHECKPOINT_14 = {49.59532, 10.98068};
    static final double[] CHECKPOINT_24 = {49.59496, 10.98889};
    static final double[] CHECKPOINT_27 = {49.59601, 10.98715};
    static final double[] END = {49.59580, 10.99102};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static ActivityController<cc_aer_erlangen_etappe> open() {
        ActivityController<cc_aer_erlangen_etappe> controller = Robolectric.buildActivity(cc_aer_erlangen_etappe.class, AppHost.pickPlatform(ROW)).setup();
        AppHost.idle();
        return controller;
    }

    static String image(View player, int id) {
        return AppHost.image((ImageView) player.findViewById(id));
    }

    @Test
    public void openingShowsTitleIconsTabsFigureSortedSongsAndStartsTheLocationService() throws Exception {
        Intent picked = AppHost.pickPlatform(ROW);
        assertEquals(cc_aer_erlangen_etappe.class.getName(), picked.getComponent().getClassName());

        cc_aer_erlangen_etappe<?> player = open().get();
        View root = player.getWindow().getDecorView();
        assertEquals("Erlangen Etappe", player.getActionBar().getTitle().toString());
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        boolean winter = month >= 11 || month <= 2;
        assertNull(image(root, R.id.status_icon));
        assertEquals("gps_system_on", image(root, R.id.gps_icon));
        assertEquals(winter ? "no_thunderstorm_rain_snow" : "no_cloud_rain_snow", image(root, R.id.weather_icon));
        assertEquals(month == 1 ? "image_7f0e00ab" : "no_warning", image(root, R.id.warning_icon));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.gate27).getVisibility());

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

        AppHost.sql("UPDATE cc_platform_data SET Warning = 2");
        root = open().get().getWindow().getDecorView();
        assertEquals("rain", image(root, R.id.weather_icon));
        assertEquals(month == 1 ? "image_7f0e00ab" : "warning_on", image(root, R.id.warning_icon));

        AppHost.sql("UPDATE cc_platform_data SET Status = 1");
        root = open().get().getWindow().getDecorView();
        assertEquals("system_init", image(root, R.id.status_icon));

        AppHost.sql("UPDATE cc_platform_data SET Status = 2");
        root = open().get().getWindow().getDecorView();
        assertEquals("database_off", image(root, R.id.status_icon));
        assertEquals("gps_system_failure", image(root, R.id.gps_icon));
        assertEquals("start_point_failure", image(root, R.id.start_point_icon));
        assertEquals(View.GONE, root.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.gate12).getVisibility());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_erlangen_etappe<?> player = open().get();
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
        cc_aer_erlangen_etappe<?> player = open().get();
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
            cc_aer_erlangen_etappe<?> player = open().get();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(region[1], shadowOf(prompt).getTitle().toString());
            assertEquals(region[2], prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            press(prompt, AlertDialog.BUTTON_POSITIVE);
            Intent settings = shadowOf(player).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:solretor.com.aer", settings.getDataString());

            player = open().get();
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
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
        cc_aer_erlangen_etappe<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteTheRowsAndTheEndAsksForARating() throws Exception {
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        cc_aer_erlangen_etappe<?> player = open().get();
        View root = player.getWindow().getDecorView();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        walkTo(START);
        assertEquals(R.raw.start, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("system_on", image(root, R.id.status_icon));
        assertEquals(today, AppHost.value("SELECT UserActivity FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals(143, AppHost.value("SELECT LastPlatform FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals(1, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        walkTo(CHECKPOINT_5);
        assertEquals(R.raw.action_requested, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("system_on", image(root, R.id.status_icon));

        walkTo(CHECKPOINT_12);
        assertEquals(R.raw.defeated, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("system_failure", image(root, R.id.status_icon));
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        accelerate(1_000_000_000L, 13f);
        walkTo(CHECKPOINT_14);
        assertEquals(R.raw.round_6, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals((180 * 0.415) / 100000, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = 'Erlangen Etappe'")).doubleValue(), 1e-6);

        walkTo(CHECKPOINT_24);
        assertEquals(R.raw.acti_task, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("system_victory", image(root, R.id.status_icon));
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        walkTo(END);
        assertEquals(R.raw.outro, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("system_on", image(root, R.id.status_icon));
        assertEquals(3, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erlangen Etappe", shadowOf(rating).getTitle().toString());
        findRatingBar(rating.getWindow().getDecorView()).setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
    }

    @Test
    public void menuGoesHomeLocksMutesAndRates() {
        cc_aer_erlangen_etappe<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_item);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.nointeractions_item);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.start, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

        shadowOf(player).clickMenuItem(android.R.id.home);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(cc_aer_music_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).hasListener(player));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(player));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DATE", null));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.rating_item);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals("Erlangen Etappe", rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_erlangen_etappe<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.lock_item);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals("Erlangen Etappe", rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_erlangen_etappe<?> player = open().get();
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
    public void leavingSavesTheDaysDistanceAndCaloriesAndTheSessionRowAndTotals() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        float oneStep = (float) (180 * 0.415) / 100000;

        ActivityController<cc_aer_erlangen_etappe> controller = open();
        walkTo(CHECKPOINT_27);
        assertEquals(R.raw.stop_threat, shadowOf(controller.get().mediaPlayer).getSourceResId());
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(AppHost.EMAIL, AppHost.value("SELECT ActivityEmail FROM cc_activity_session_data"));
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data"));
        assertEquals(143, AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).doubleValue(), 1e-6);
        assertEquals(0.8 * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_activity_session_data")).doubleValue(), 1e-6);
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = 'Erlangen Etappe'")).doubleValue(), 1e-6);
        assertEquals(0.8 * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_user_data WHERE Platform = 'Erlangen Etappe'")).doubleValue(), 1e-6);
        assertEquals(0, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Erlangen Etappe'"));
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        controller = open();
        walkTo(new double[]{50.0, 12.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2L, AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data"));

        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
