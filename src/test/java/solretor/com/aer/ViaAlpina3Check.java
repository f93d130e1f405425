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

import net.bohush.geometricprogressview.GeometricProgressView;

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
 * The jobs of Via Alpina III's player, run from the start screen with the database stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class ViaAlpina3Check {

    static final String NAME = "Via Alpina III";
    /** Start (the first route point), checkpoint 17 (vibrates), end (the 61st route point). */
    static final double[] START = {46.86802, 8.85397};
    static final double[] CHECKPOINT_17 = {46.87376, 8.82549};
    static final double[] END = {46.88435, 8.76856};
    /** The first of the six 50 m bonus points. */
    static final double[] BONUS_1 = {46.86976, 8.84160};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    static int row() {
        return Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf(NAME);
    }

    static ActivityController<cc_aer_via_alpina_3> open() {
        ActivityController<cc_aer_via_alpina_3> controller = Robolectric.buildActivity(cc_aer_via_alpina_3.class, AppHost.pickPlatform(row())).setup();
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

    static String image(cc_aer_via_alpina_3<?> player, int id) {
        return AppHost.image((ImageView) player.findViewById(id));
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

    @Test
    public void opensWithTitleIconsTabsFigureSortedSongsControllerAndLocationService() {
        Intent picked = AppHost.pickPlatform(row());
        assertEquals(cc_aer_via_alpina_3.class.getName(), picked.getComponent().getClassName());

        cc_aer_via_alpina_3<?> player = open().get();
        assertEquals(NAME, player.getActionBar().getTitle().toString());
        // Status 0, Warning 0: the month decides the weather icon
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertNull(image(player, R.id.status_icon));
        assertEquals("cc_ic_platform_grey24", image(player, R.id.left_content_icon));
        assertEquals(month >= 3 && month <= 10 ? "cc_ic_app_pickaxe" : "ic_sunset", image(player, R.id.middle_content_icon));
        assertEquals(month == 1 ? "ic_platform" : "ic_called_platform", image(player, R.id.right_content_icon));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.flip_icon).getVisibility());

        TabLayout tabs = player.findViewById(R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"PLATFORM", "WEATHER", "START POINT"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(labels[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        GeometricProgressView figure = player.findViewById(R.id.progressView);
        assertEquals(View.VISIBLE, figure.getVisibility());
        ListView songs = player.findViewById(R.id.cc_song_list);
        assertEquals("Basalt", ((Song) songs.getItemAtPosition(1)).getTitle());
        assertEquals("Moor", ((Song) songs.getItemAtPosition(2)).getTitle());
        assertEquals("Wind", ((Song) songs.getItemAtPosition(3)).getTitle());
        assertNotNull(player.mediaController);
        assertTrue(player.serviceBound);
        assertEquals(cc_aer_location_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void otherStatusRowsShowTheirIcons() throws Exception {
        AppHost.startDatabase(0, 1);
        cc_aer_via_alpina_3<?> player = open().get();
        assertEquals("ic_sun_rising", image(player, R.id.middle_content_icon));
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(month == 1 ? "ic_platform" : "cc_ic_corner_arrow", image(player, R.id.right_content_icon));

        AppHost.startDatabase(2, 0);
        player = open().get();
        assertEquals("ic_connected", image(player, R.id.status_icon));
        assertEquals("ic_sound", image(player, R.id.left_content_icon));
        assertEquals("ic_song", image(player, R.id.top_content_icon));
        assertEquals(View.GONE, player.findViewById(R.id.progressView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.left_flip_img).getVisibility());
    }

    @Test
    public void aPickedSongPlaysThroughTheMusicServiceAndTheControllerDrivesIt() {
        cc_aer_via_alpina_3<?> player = open().get();
        ListView songs = player.findViewById(R.id.cc_song_list);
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
        cc_aer_via_alpina_3<?> player = open().get();
        accelerate(1_000_000_000L, 9.8f);
        accelerate(1_100_000_000L, 13f);
        accelerate(1_300_000_000L, 9.8f);
        accelerate(1_600_000_000L, 13f);
        assertEquals(2, player.steps);
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] titles = {{"EN", "Background location", "CANCEL"}, {"NL", "Achtergrond locatie", "ANNULEREN"},
                {"PL", "Lokalizacja w tle", "ANULUJ"}, {"DE", "Standort im Hintergrund", "ANNULLIEREN"}};
        for (String[] region : titles) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();
            open();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(region[1], shadowOf(prompt).getTitle().toString());
            assertEquals(region[2], prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZU EINSTELLUNGEN", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:solretor.com.aer", settings.getDataString());

        cc_aer_via_alpina_3<?> player = open().get();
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

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpens() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cc_aer_via_alpina_3<?> player = open().get();
        assertEquals(cc_aer_error.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkpointsPlayTheirSoundsSetTheirIconsWriteTheirRowsAndTheEndAsksForARating() throws Exception {
        cc_aer_via_alpina_3<?> player = open().get();
        walkTo(START);
        assertEquals("image_7f0e0038", image(player, R.id.status_icon));
        assertEquals(R.raw.sound_7f100036, shadowOf(player.mediaPlayer).getSourceResId());
        assertTrue(player.mediaPlayer.isPlaying());
        String where = " FROM cc_user_data WHERE Platform = '" + NAME + "'";
        assertEquals(1, AppHost.value("SELECT Platforms" + where));
        assertEquals(1, AppHost.value("SELECT ActiveAirPoints" + where));
        assertEquals(129, AppHost.value("SELECT LastPlatform" + where));
        assertNotNull(AppHost.value("SELECT StartTime" + where));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));

        walkTo(CHECKPOINT_17);
        assertEquals(R.raw.sound_7f10001c, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("image_7f0e0033", image(player, R.id.status_icon));
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        walkTo(END);
        assertEquals(R.raw.sound_7f100037, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals("image_7f0e0038", image(player, R.id.status_icon));
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints" + where));
        assertNotNull(AppHost.value("SELECT EndTime" + where));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NAME, shadowOf(rating).getTitle().toString());
        findRatingBar(rating.getWindow().getDecorView()).setRating(4);
        press(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppHost.value("SELECT Rating" + where));
    }

    @Test
    public void menuLocksMutesRatesAndGoesHome() {
        cc_aer_via_alpina_3<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_clearscreen);
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("Screen locked.", ShadowToast.getTextOfLatestToast());

        shadowOf(player).clickMenuItem(R.id.action_music_interaction);
        assertEquals("Interactions off.", ShadowToast.getTextOfLatestToast());
        walkTo(START);
        assertEquals(R.raw.sound_7f100036, shadowOf(player.mediaPlayer).getSourceResId());
        assertFalse(player.mediaPlayer.isPlaying());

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
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());

        shadowOf(player).clickMenuItem(R.id.action_exit);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAsksToUnlockOrCloseAndCloseOpensTheRateScreen() {
        cc_aer_via_alpina_3<?> player = open().get();
        shadowOf(player).clickMenuItem(R.id.action_clearscreen);
        player.onBackPressed();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock / Close", shadowOf(dialog).getTitle().toString());
        assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(cc_aer_rate_platform.class.getName(), rate.getComponent().getClassName());
        assertEquals(NAME, rate.getStringExtra("FROM_ACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationProviderOffAsksForTheSettingsAndOnIsToasted() {
        cc_aer_via_alpina_3<?> player = open().get();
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

        ActivityController<cc_aer_via_alpina_3> controller = open();
        walkTo(new double[]{46.0, 8.0});
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(0.8f * 70 * oneStep, prefs.getFloat("CALORIES", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
        assertEquals(1L, AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data WHERE ActivityPlatform = 129 AND ActivityEmail = '" + AppHost.EMAIL + "'"));
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
        assertNull(AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = '" + NAME + "'"));

        // same day: added; a bonus point reached: the totals go to the user's row
        controller = open();
        walkTo(BONUS_1);
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(2 * oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(2 * oneStep, ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = '" + NAME + "'")).floatValue(), 1e-7);
        assertEquals(2L, AppHost.value("SELECT COUNT(*) FROM cc_activity_session_data"));

        // another day: started again
        prefs.edit().putString("DATE", "01-01-2020").commit();
        controller = open();
        accelerate(1_000_000_000L, 13f);
        controller.pause().stop().destroy();
        assertEquals(oneStep, prefs.getFloat("DISTANCE", 0), 1e-7);
        assertEquals(today, prefs.getString("DATE", ""));
    }
}
