/*
 * Runs a guided walk over a fixed route of thirty GPS waypoints. onCreate reads the platform's
 * status and warning row from a remote database to set the header icons, starts the location and
 * music services, fills a song list from the device's audio library and registers the
 * accelerometer for step counting. Each location fix goes through onLocationChanged, which tests
 * the still-active waypoints, plays a sound within 20 or 50 metres, and writes progress at the
 * start, middle and finish points. Steps counted by onStep feed the distance and calorie figures
 * that saveSessionData adds to per-day totals in preferences and sends as a session row. Every
 * database call goes through openConnection, which replaces the shared dbConnection field, and
 * failures are caught and at most change statusIcon or show a toast.
 */
package solretor.com.aer;

import dates.DateFormats;

import androidx.core.content.ContextCompat;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.StepDetector;
import components.StepListener;
import components.TabSelectListener;
import components.CancelClickListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.ActionReceiver;
import components.SongComparator;
import components.MusicServiceConnection;
import components.MediaControllerView;
import components.DialogActionListener;
import components.PrevNextListener;
import components.DelayedRunnable;

import util.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;

import net.bohush.geometricprogressview.TYPE;

/**
 * Activity that is at once the media controller's player, a location listener, an accelerometer
 * listener, the step detector's listener and the rating callback. All state lives in public fields
 * shared by these callbacks. The location and sensor listeners are registered without a Handler,
 * so their callbacks arrive on the main thread alongside UI code and touch the same fields without
 * locking.
 */
public class cc_aer_rosenheim_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {
    /**
     * Accelerometer service and sensor obtained in onCreate; the listener is registered in
     * onCreate, onPause and onResume and unregistered only in onDestroy and stopAllTracking.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Null except briefly inside stopAllTracking; onCreate uses its own local lock rather than
     * this field.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Holds the waypoint sound currently loaded. releaseMediaPlayer runs before each new
     * assignment, so at most one waypoint player exists, and the field is null between a release
     * and the next waypoint.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Has no initializer in this class. start, pause, seekTo and songPicked dereference it
     * directly, while getDuration, getCurrentPosition and isPlaying check it for null and check
     * serviceBound first.
     */
    public cc_aer_music_service musicService;
    /**
     * Assigned in onCreate and again in updateInterconnectActivity. Waypoints 1, 16, 28, 29 and 30
     * remove this activity's updates from it, and updateInterconnectActivity requests them again.
     */
    public LocationManager locationManager;
    /**
     * Shared connection slot. openConnection closes whatever it holds before opening a new one,
     * and every caller stores the result back here, so between calls only the most recent
     * connection from this class is left open.
     */
    public Connection dbConnection;
    /**
     * statusIcon doubles as the indicator for every database call: btn_online_off after an
     * SQLException and btn_online_double_error after other failures, besides showing the waypoint
     * flag icons.
     */
    public ImageView statusIcon, startIcon, weatherIcon, trafficIcon, bannerIcon, flagIcon, infoIcon, alertIcon;
    /**
     * Spinner view configured in onCreate; Status 2 from the database hides it.
     */
    public GeometricProgressView progressView;
    public TabLayout tabLayout;
    public MediaControllerView mediaController;
    public Intent serviceIntent;
    /**
     * One flag per waypoint, all true at start; each is cleared once its waypoint has been
     * handled, which stops further checks for it. zone1Reached and zone2Reached record which speed
     * band any fix fell into and pick the calorie factor in saveSessionData. anyZoneReached is set
     * by waypoints 1 and 2, zoneCompletedFlag by 27 and 28. sessionSavePending asks the end of
     * onLocationChanged for the rating dialog. interactionsOff suppresses waypoint sounds.
     * controllerNeedsRefresh and controllerNeedsRefreshAfterPick, set by onPause and pause, make
     * onResume and songPicked rebuild the media controller.
     */
    public boolean zone29Active = true, zone30Active = true, zone1Active = true, zone2Active = true, zone3Active = true, zone4Active = true, zone5Active = true, zone6Active = true, zone7Active = true, zone8Active = true, zone9Active = true, zone10Active = true, zone11Active = true, zone12Active = true,
            zone13Active = true, zone14Active = true, zone15Active = true, zone16Active = true, zone17Active = true, zone18Active = true, zone19Active = true, zone20Active = true, zone21Active = true, zone22Active = true, zone23Active = true, zone24Active = true, zone25Active = true, zone26Active = true,
            zone27Active = true, zone28Active = true, zone1Reached = false, zone2Reached = false, anyZoneReached = false, zoneCompletedFlag = false, controllerNeedsRefresh, controllerNeedsRefreshAfterPick, sessionSavePending = false, interactionsOff = false;
    /**
     * Song list view; it also serves as the anchor for the media controller.
     */
    public ListView trackList;
    /**
     * Incremented by onStep for every step the detector reports and never reset here, so both
     * distance formulas cover the whole life of the activity.
     */
    public int stepCount;
    /**
     * Fed accelerometer samples by onSensorChanged; its listener is this activity, so detected
     * steps come back through onStep.
     */
    public StepDetector stepDetector;
    /**
     * Result buffer for Location.distanceBetween, which writes the distance in metres at index 0
     * and bearings at 1 and 2. Only index 0 is read, and every waypoint check reuses the same
     * array.
     */
    public final float[] stepDistances = new float[30];
    /**
     * Raw list of songs filled in onCreate and handed to SongAdapter; it stays empty if the audio
     * query returns nothing.
     */
    public ArrayList musicTracks;
    /**
     * Local broadcast action that serviceStateReceiver is registered for in onCreate and
     * unregistered from in onDestroy.
     */
    public static final String ACTION_INTERCONNECT = "solretor.com.aer.ACTION";
    /**
     * Saved by onCreateOptionsMenu; onBackPressed reads it, so it must be set before the first
     * back press.
     */
    public Menu menu;
    /**
     * Created by the home action; onDestroy dismisses it if one exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Makes saveSessionData run once: the first call sets it, and later calls from onDestroy or
     * the home action return at once.
     */
    public boolean sessionRecorded;
    /**
     * Waypoint centres in decimal degrees. Zones 1 to 28 are tested with a 20 m radius and zones
     * 29 and 30 with 50 m. In latitude order zone 29 lies between zones 12 and 13 and zone 30
     * between zones 19 and 20, not at the ends of the list.
     */
    public final double zone1Latitude = 47.85901, zone1Longitude = 12.13651, zone2Latitude = 47.85836, zone2Longitude = 12.13706, zone3Latitude = 47.85748, zone3Longitude = 12.13803,
            zone4Latitude = 47.85662, zone4Longitude = 12.13918, zone5Latitude = 47.85580, zone5Longitude = 12.14048, zone6Latitude = 47.85501, zone6Longitude =12.14174,
            zone7Latitude = 47.85414, zone7Longitude = 12.14231, zone8Latitude = 47.85350, zone8Longitude = 12.14388, zone9Latitude = 47.85272, zone9Longitude = 12.14476,
            zone10Latitude = 47.85210, zone10Longitude = 12.14539, zone11Latitude = 47.85095, zone11Longitude = 12.14608, zone12Latitude = 47.85000, zone12Longitude = 12.14655,
            zone13Latitude = 47.84747, zone13Longitude = 12.14894, zone14Latitude = 47.84632, zone14Longitude = 12.14981, zone15Latitude = 47.84524, zone15Longitude = 12.15036,
            zone16Latitude = 47.84447, zone16Longitude = 12.15081, zone17Latitude = 47.84355, zone17Longitude = 12.15108, zone18Latitude = 47.84217, zone18Longitude = 12.15125,
            zone19Latitude = 47.84071, zone19Longitude = 12.15124, zone20Latitude = 47.83840, zone20Longitude = 12.14957, zone21Latitude = 47.83771, zone21Longitude = 12.14935,
            zone22Latitude = 47.83681, zone22Longitude = 12.14910, zone23Latitude = 47.83633, zone23Longitude = 12.14746, zone24Latitude = 47.83597, zone24Longitude = 12.14578,
            zone25Latitude = 47.83561, zone25Longitude = 12.14406, zone26Latitude = 47.83528, zone26Longitude = 12.14272, zone27Latitude = 47.83485, zone27Longitude = 12.14112,
            zone28Latitude = 47.83426, zone28Longitude = 12.14073, zone29Latitude = 47.84866, zone29Longitude = 12.14797, zone30Latitude = 47.83964, zone30Longitude = 12.15041;
    /**
     * Receiver for ACTION_INTERCONNECT broadcasts, built with mode 3.
     */
    public final ActionReceiver serviceStateReceiver = new ActionReceiver(3);
    /**
     * Gates the player queries near the end of the class; it starts false and is not changed in
     * this class body, so whatever sets it must reach this public field from outside.
     */
    public boolean serviceBound = false;
    /**
     * Passed to bindService in onStart and to unbindService in onDestroy; it receives this
     * activity when constructed.
     */
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 3);

    /**
     * Implements the AppUiHelper callback; this activity registers itself as that listener on the
     * AssessmentBuilder shown at the end of onLocationChanged. The update selects cc_user_data
     * rows by platform name, not by user ID, so every row for this platform gets the rating. A
     * null connection only shows a toast.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            // Each rating opens a fresh connection; openConnection closes the previous one first.
            dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                PreparedStatement statement = dbConnection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Rosenheim Etappe'");
                statement.setInt(1, rating);
                statement.executeUpdate();
                statement.close();
            }
        } catch (SQLException e) {
            // SQL failures show the offline icon, any other runtime failure the double-error icon;
            // the rating is not retried.
            statusIcon.setImageResource(R.drawable.btn_online_off);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.btn_online_double_error);
        }
    }

    /**
     * Order matters: the layout must be set before the findViewById calls, the icons must be
     * looked up before the database query sets them, and the song list header must be added before
     * the adapter. A failed database query is swallowed, leaving the default icons set just before
     * it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_aer_rosenheim_etappe);
        // serviceStateReceiver is a final field set at construction; the matching unregister is in
        // onDestroy.
        if (serviceStateReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(serviceStateReceiver, new IntentFilter(ACTION_INTERCONNECT));
        PowerManager powerManager;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is acquired and released at once, so no wake lock is held once onCreate
        // returns.
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        lock.acquire();
        lock.release();
        // Sensor setup comes before the views are looked up; the accelerometer is the only sensor
        // used.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sensor events are posted to the main thread, so none reach onSensorChanged before
        // onCreate returns and stepDetector has been created on the next lines.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        stepDetector = new StepDetector();
        stepDetector.listener = this;
        // Value from AppUtils.calendarValue; only the comparisons with 11, 1 and 2 below use it,
        // to choose the weather icon set.
        int month = AppUtils.calendarValue(2, 1);
        // Default preferences; only REGION is read from them in this method.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        startIcon = (ImageView) findViewById(R.id.startIcon);
        weatherIcon = (ImageView) findViewById(R.id.weatherIcon);
        alertIcon = (ImageView) findViewById(R.id.alertIcon);
        trafficIcon = (ImageView) findViewById(R.id.trafficIcon);
        bannerIcon = (ImageView) findViewById(R.id.bannerIcon);
        flagIcon = (ImageView) findViewById(R.id.flagIcon);
        infoIcon = (ImageView) findViewById(R.id.infoIcon);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        // Defaults shown until the database row says otherwise; if the connection fails, the query
        // throws or no row comes back, these stay.
        startIcon.setImageResource(R.drawable.btn_ex_map_start_black);
        trafficIcon.setImageResource(R.drawable.btn_traffic_off);
        weatherIcon.setImageResource(R.drawable.btn_weather_none);
        flagIcon.setVisibility(View.INVISIBLE);
        ResultSet resultSet;
        try {
            // A null connection skips the query entirely; openConnection has already set the
            // status icon in that case.
            dbConnection = openConnection();
            if (dbConnection != null)
            {
                // Selects every row for this platform; each row overwrites the icons, so with
                // several rows the last one decides.
                resultSet = dbConnection.createStatement().executeQuery("select * from cc_platform_data where Platform= 'Rosenheim Etappe'");
                while (resultSet.next())
                {
                    // Status 0 shows weather and traffic from Warning, 1 shows the online icons, 2
                    // switches to the error icons and hides the banner, flag, info and progress
                    // views; any other Status leaves the defaults.
                    int UserPlatformStatus = resultSet.getInt("Status");
                    int UserPlatformWeather = resultSet.getInt("Warning");
                    if (UserPlatformStatus == 0)
                    {
                        // Month values of 11 and above take this branch.
                        if (month >= 11)
                        {
                            // Warning 0 or 11 and above shows the no-warning icon; 1 to 4 show the
                            // small, moderate, severe and extreme icons with the traffic icon on;
                            // 5 to 10 match no branch and keep the defaults. For example Warning 3
                            // shows btn_weather_severe_52 and btn_traffic_on_50.
                            if (UserPlatformWeather == 0 || UserPlatformWeather >= 11)
                                weatherIcon.setImageResource(R.drawable.btn_weather_none_48);
                            else if (UserPlatformWeather == 1)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_small_49);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 2)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_moderate_51);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 3)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_severe_52);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 4) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_extreme_53);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                        }
                        else if (month == 1)
                        {
                            if (UserPlatformWeather == 0 || UserPlatformWeather >= 11) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_none_48);
                            }
                            if (UserPlatformWeather == 1) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_small_49);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 2) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_moderate_51);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 3) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_severe_52);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 4) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_extreme_53);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            // Runs after every Warning case in the month 1 branch and overrides
                            // any traffic icon they set.
                            trafficIcon.setImageResource(R.drawable.btn_traffic_off_49);
                        }
                        else if (month <= 2) {
                            if (UserPlatformWeather == 0 || UserPlatformWeather >= 11)
                                weatherIcon.setImageResource(R.drawable.btn_weather_none_48);
                            else if (UserPlatformWeather == 1) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_small_49);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 2) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_moderate_51);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 3) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_severe_52);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 4) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_extreme_53);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                        }
                        else {
                            if (UserPlatformWeather == 0 || UserPlatformWeather >= 11)
                                weatherIcon.setImageResource(R.drawable.btn_weather_none_default);
                            else if (UserPlatformWeather == 1)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_small_49);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 2)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_moderate_51);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 3) {
                                weatherIcon.setImageResource(R.drawable.btn_weather_severe_52);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                            else if (UserPlatformWeather == 4)
                            {
                                weatherIcon.setImageResource(R.drawable.btn_weather_extreme_53);
                                trafficIcon.setImageResource(R.drawable.btn_traffic_on_50);
                            }
                        }
                    }
                    else if (UserPlatformStatus == 1)
                    {
                        // Online status keeps the default start icon and shows the online
                        // indicator.
                        statusIcon.setImageResource(R.drawable.btn_online_47);
                        startIcon.setImageResource(R.drawable.btn_ex_map_start_black);
                    }
                    else if (UserPlatformStatus == 2)
                    {
                        // Error status replaces every icon and removes four views from the layout
                        // with GONE, so they take no space.
                        statusIcon.setImageResource(R.drawable.btn_online_double_error);
                        startIcon.setImageResource(R.drawable.btn_ex_map_start_off_rose);
                        alertIcon.setImageResource(R.drawable.btn_shield_none_19);
                        weatherIcon.setImageResource(R.drawable.btn_weather_none);
                        trafficIcon.setImageResource(R.drawable.btn_traffic_off);
                        bannerIcon.setVisibility(View.GONE);
                        flagIcon.setVisibility(View.GONE);
                        infoIcon.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e1)
        {
        }

        // Requires a theme with an action bar; otherwise getSupportActionBar returns null and the
        // chained calls throw.
        getSupportActionBar();
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Rosenheim Etappe");
        // Looked up again after the database block; if Status 2 set it GONE, the configuration
        // below still applies but the view stays hidden.
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        // The figure padding reuses the horizontal activity margin, converted to pixels for this
        // screen.
        int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        progressView.setFigurePadding(padding);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // All three tabs share one TabSelectListener built with mode 6.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.btn_status_off);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_tab_weather);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.btn_ex_map_start_off_lime);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 6));
        // Empty when REGION has never been stored, in which case none of the four dialogs below is
        // shown.
        String region = prefs.getString("REGION", "");
        // The background-location prompt appears only when fine location is granted, the device
        // runs API 30 (R) or later, and background location is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // Only the exact codes DE, EN, NL and PL match; the checks are separate ifs,
                    // but a single string can match at most one.
                    if (region.equals("DE")) {
                        // Each language's dialog uses its own DialogActionListener modes for the
                        // settings and terms buttons: 0 and 8 for DE, 2 and 1 for EN, 4 and 3 for
                        // NL, 6 and 5 for PL.
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Standort im Hintergrund";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.ic_launcher_10);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        alertDialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                        alertDialogBuilder.positiveListener = new DialogActionListener(this, 0);
                        alertDialogBuilder.negativeText = "ANNULLIEREN";
                        alertDialogBuilder.negativeListener = new CancelClickListener(15);
                        alertDialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                        alertDialogBuilder.neutralListener = new DialogActionListener(this, 8);
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }
                    // English variant; its cancel button shares CancelClickListener mode 13 with
                    // the Dutch dialog.
                    if (region.equals("EN")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Background location";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.ic_launcher_10);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        alertDialogBuilder.positiveText = "GO TO SETTINGS";
                        alertDialogBuilder.positiveListener = new DialogActionListener(this, 2);
                        alertDialogBuilder.negativeText = "CANCEL";
                        alertDialogBuilder.negativeListener = new CancelClickListener(13);
                        alertDialogBuilder.neutralText = "TERMS AND CONDITIONS";
                        alertDialogBuilder.neutralListener = new DialogActionListener(this, 1);
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }
                    // Dutch variant of the same dialog.
                    if (region.equals("NL")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Achtergrond locatie";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.ic_launcher_10);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        alertDialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                        alertDialogBuilder.positiveListener = new DialogActionListener(this, 4);
                        alertDialogBuilder.negativeText = "ANNULEREN";
                        alertDialogBuilder.negativeListener = new CancelClickListener(13);
                        alertDialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                        alertDialogBuilder.neutralListener = new DialogActionListener(this, 3);
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }
                    // Polish variant of the same dialog, with CancelClickListener mode 14.
                    if (region.equals("PL")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Lokalizacja w tle";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.ic_launcher_10);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        alertDialogBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                        alertDialogBuilder.positiveListener = new DialogActionListener(this, 6);
                        alertDialogBuilder.negativeText = "ANULUJ";
                        alertDialogBuilder.negativeListener = new CancelClickListener(14);
                        alertDialogBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                        alertDialogBuilder.neutralListener = new DialogActionListener(this, 5);
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }
                }
            }
        }
        // From API 26 the service is started through ContextCompat.startForegroundService, and the
        // service must then call startForeground promptly or the system stops it; older versions
        // use a plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent locationService = new Intent(this, cc_aer_location_service.class);
            ContextCompat.startForegroundService(this, locationService);
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }
        // Without an active network the error activity is launched over this one, but onCreate
        // continues, so location, music and the media controller are still set up.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(this.getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Location requests below run whether or not the permission prompt above was shown.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Both providers with 0 ms and 0 m minimums, so every fix from either reaches
        // onLocationChanged. Without location permission requestLocationUpdates throws
        // SecurityException, which onCreate does not catch.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        // getBestProvider is called with enabledOnly false, and the last known location it leads
        // to is not kept.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);
        trackList = (ListView) findViewById(R.id.song_list);
        musicTracks = new ArrayList<>();
        // Queries every row of the external audio table; a null cursor or an empty result leaves
        // musicTracks empty, giving a list with only the header.
        Cursor musicCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // Column indexes are looked up once before the loop and reused for every row.
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            // moveToFirst already placed the cursor on the first row, so do-while reads it before
            // advancing.
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, musicTracks);
            }
            while (musicCursor.moveToNext());
        }
        // Sorted before the adapter is created, so the adapter sees songs in SongComparator order.
        Collections.sort(musicTracks, new SongComparator(3));
        LayoutInflater songInf = getLayoutInflater();
        ViewGroup songHeader = (ViewGroup) songInf.inflate(R.layout.song_list_header, trackList, false);
        // The header is added before setAdapter, which older Android versions require; it also
        // makes ListView positions one higher than indexes in musicTracks.
        trackList.addHeaderView(songHeader);
        // The adapter is given the same list object that was just sorted.
        SongAdapter songAdt = new SongAdapter(this, musicTracks);
        trackList.setAdapter(songAdt);
        // Builds the controller that onResume and songPicked may rebuild later.
        setupMediaController();
    }

    /**
     * Reads the user's profile from preferences, derives distance and calories from stepCount and
     * the fix speed, then tests each active waypoint in order 1 to 30 against this one fix, so a
     * single fix can trigger several waypoints. Waypoints 1, 16, 28, 29 and 30 write to
     * cc_user_data; the others only play a sound and set icons. The rating dialog at the end
     * appears only if sessionSavePending was set during this call.
     */
    @Override
    public final void onLocationChanged(Location location) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read with an empty default; each database block below is guarded by comparing this value
        // with the empty literal, and the other branch does the same local steps without a write.
        String UserID = prefs.getString("USER_ID", "");
        // A missing KG or HEIGHT gives 0, which makes calories or distance 0 respectively.
        int UserKg = prefs.getInt("KG", 0);
        int UserHeight = prefs.getInt("HEIGHT", 0);
        // SPEED saved from an earlier fix by waypoint 16, 29 or 30; this, not the current speed,
        // goes into the Speed column.
        float InterconnectSpeed = prefs.getFloat("SPEED", 0);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // MM-dd-yyyy date text for the UserActivity column; the HH:mm:ss time below goes into
        // StartTime or EndTime.
        SimpleDateFormat sdf_day = new SimpleDateFormat("MM-dd-yyyy");
        String currentDateTime = AppUtils.formatNow(sdf_day);
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
        String currentTime = AppUtils.formatNow(sdf_time);
        // Speed of this fix from AppUtils.speedOf; it picks the calorie factor below and is saved
        // as SPEED only when strictly between 0 and 17.
        float speed = AppUtils.speedOf(location, 3600, 1000);
        // Step length is 0.415 of HEIGHT, and dividing by 100000 gives the value stored as km:
        // height 180 and 2000 steps give 180 × 0.415 = 74.7, × 2000 = 149400, / 100000 = 1.494.
        float km = (float) (stepCount * (UserHeight * 0.415)) / 100000;
        double KCal = 0;
        // For any numeric speed exactly one band applies: up to 7.5 gives factor 0.8, above it
        // 1.02. The matching Reached flag stays set for the rest of the activity.
        if (speed <= 7.5)
        {
            zone1Reached = true;
            KCal += 0.8;
        }
        if (speed > 7.5)
        {
            zone2Reached = true;
            KCal += 1.02;
        }
        // With 1.494 km, factor 0.8 and 70 kg this gives 1.494 × 0.8 × 70 = 83.664.
        KCal = km * (KCal * UserKg);
        // Each waypoint fires once; a failure in one waypoint does not stop the others.
        if (zone1Active)
        {
            try
            {
                // Only stepDistances[0], the distance in metres, is compared.
                Location.distanceBetween(zone1Latitude, zone1Longitude, latitude, longitude, stepDistances);
                // Start waypoint: within 20 m it plays boa, marks the start time and adds one to
                // Platforms and ActiveAirPoints for this user.
                if (stepDistances[0] < 20)
                {
                    // Location updates are removed first, so further fixes wait until
                    // updateInterconnectActivity requests them again in the finally block; the
                    // rest of this call still tests the remaining waypoints with the same fix.
                    locationManager.removeUpdates(this);
                    // Releasing the previous player first keeps at most one waypoint sound alive
                    // at a time.
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.boa);
                    // interactionsOff only skips start; the player is still created and kept until
                    // the next release.
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    // Clearing the URI image before setting the resource makes the view reload
                    // even when the same drawable is set again.
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                    // Either branch ends by clearing zone1Active, setting anyZoneReached and
                    // re-registering location updates; only this branch writes to the database.
                    if (UserID != "")
                    {
                        PreparedStatement statement;
                        try
                        {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                            {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Platforms and ActiveAirPoints are incremented inside the
                                // statement, so no prior read of the row is needed.
                                final String UPDATE_COMPANY="UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
                                statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                                statement.setString(1, currentDateTime);
                                // LastPlatform receives the fixed code 148, the same value every
                                // write in this class uses.
                                statement.setInt(2, 148);
                                statement.setInt(3, 1);
                                statement.setInt(4, 1);
                                statement.setString(5, currentTime);
                                statement.setString(6, UserID);
                                statement.executeUpdate();
                                statement.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        catch (RuntimeException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_double_error);
                        }
                        finally
                        {
                            // The finally block runs even when the update fails or the connection
                            // is null, so the waypoint is still marked done. sessionSavePending is
                            // set here only if waypoint 27 or 28 already set zoneCompletedFlag.
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                                sessionSavePending = true;
                            }
                            updateInterconnectActivity();
                            anyZoneReached = true;
                            zone1Active = false;
                        }
                    }
                    else
                    {
                        // Without a user ID the same local steps run with no database write; any
                        // exception here is swallowed and zone1Active may stay true.
                        try
                        {
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                                sessionSavePending = true;
                            }
                            updateInterconnectActivity();
                            anyZoneReached = true;
                            zone1Active = false;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Plays yis. Besides clearing its own flag it sets anyZoneReached, which later lets
        // waypoint 28 request the rating dialog.
        if (zone2Active)
        {
            try
            {
                Location.distanceBetween(zone2Latitude, zone2Longitude, latitude, longitude, stepDistances);
                // Unlike waypoint 1, waypoints 2 to 15 and 17 to 27 leave location updates
                // running.
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            // Cleared in finally, so the waypoint fires only once even if setting
                            // the icon throws.
                            zone2Active = false;
                            anyZoneReached = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoints 3 to 15 and 17 to 27 follow waypoint 2's pattern of release, play, icon and
        // flag, but neither write to the database nor set anyZoneReached. Waypoint 3 plays yis_2,
        // which waypoints 12, 17, 20 and 26 reuse.
        if (zone3Active)
        {
            try
            {
                Location.distanceBetween(zone3Latitude, zone3Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone3Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 4 plays qiw and shows btn_flag_radio_near_88 in both states.
        if (zone4Active)
        {
            try
            {
                Location.distanceBetween(zone4Latitude, zone4Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.qiw);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone4Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 5 plays which, shared with waypoint 13.
        if (zone5Active)
        {
            try
            {
                Location.distanceBetween(zone5Latitude, zone5Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.which);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone5Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 6 plays kag; waypoint 21 uses the separate kag_2.
        if (zone6Active)
        {
            try
            {
                Location.distanceBetween(zone6Latitude, zone6Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.kag);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone6Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 7 plays papa, shared with waypoint 14, and is one of four waypoints, with 10,
        // 11 and 12, that vibrate.
        if (zone7Active)
        {
            try
            {
                Location.distanceBetween(zone7Latitude, zone7Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.papa);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            // Icon 64 with a 100 ms vibration, or icon 65 with another vibration
                            // once zoneCompletedFlag is set. If vibrate throws, for example
                            // without the vibrate permission, the catch shows btn_online_off and
                            // finally still clears the flag.
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_64);
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_65);
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone7Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 8 plays too, shared with waypoints 18 and 22.
        if (zone8Active)
        {
            try
            {
                Location.distanceBetween(zone8Latitude, zone8Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.too);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone8Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 9 plays once_2, shared with waypoint 24.
        if (zone9Active)
        {
            try
            {
                Location.distanceBetween(zone9Latitude, zone9Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.once_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone9Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 10 plays wo, shared with waypoint 25; it vibrates on arrival and, once
        // zoneCompletedFlag is set, switches to icon 88 without a second vibration.
        if (zone10Active) {
            try {
                Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.wo);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_64);
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            if (zoneCompletedFlag) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        } finally {
                            zone10Active = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Waypoint 11 plays am and shows icon 56 in both states, vibrating 100 ms in each, so a
        // completed route gives two vibrations.
        if (zone11Active)
        {
            try
            {
                Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.am);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_56);
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_56);
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone11Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 12 plays yis_2; only once zoneCompletedFlag is set does it switch to icon 48
        // and vibrate.
        if (zone12Active)
        {
            try
            {
                Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_48);
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone12Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 13 plays which, like waypoint 5.
        if (zone13Active)
        {
            try
            {
                Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.which);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone13Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 14 plays papa; its flag is one of the four saveSessionData needs cleared before
        // it updates PlatformATS.
        if (zone14Active)
        {
            try
            {
                Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.papa);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone14Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 15 plays whot.
        if (zone15Active)
        {
            try
            {
                Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.whot);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone15Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Middle waypoint: it stops location updates like waypoint 1, writes speed, distance and
        // calories with one more ActiveAirPoint, and saves the current speed as SPEED when
        // strictly between 0 and 17.
        if (zone16Active)
        {
            try
            {
                Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    // Updates stay removed until updateInterconnectActivity in the finally or else
                    // branch requests them again.
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.how);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                    // The icon is set before the distance is checked again, so it changes even
                    // when the later steps fail.
                    if (zoneCompletedFlag)
                    {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                    }
                    // Same distance test as the enclosing one, so this block runs whenever the
                    // sound step above completed.
                    if (stepDistances[0] <= 20)
                    {
                        if (UserID != "")
                        {
                            PreparedStatement statement;
                            try
                            {
                                dbConnection = openConnection();
                                if (dbConnection == null)
                                {
                                    Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // Km and Kcal overwrite the stored values with this fix's
                                    // figures, while ActiveAirPoints is incremented.
                                    final String UPDATE_COMPANY="UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
                                    statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                                    statement.setString(1, currentDateTime);
                                    statement.setInt(2, 148);
                                    statement.setInt(3, 1);
                                    // InterconnectSpeed was read before this fix's speed is saved
                                    // in the finally block, so the row gets the previously saved
                                    // SPEED.
                                    statement.setFloat(4, InterconnectSpeed);
                                    statement.setFloat(5, km);
                                    statement.setDouble(6, KCal);
                                    statement.setString(7, UserID);
                                    statement.executeUpdate();
                                    statement.close();
                                }
                            }
                            catch (SQLException e)
                            {
                                statusIcon.setImageResource(R.drawable.btn_online_off);
                            }
                            catch (RuntimeException e)
                            {
                                statusIcon.setImageResource(R.drawable.btn_online_double_error);
                            }
                            finally
                            {
                                // The window keeps zero and values of 17 or more out of SPEED; for
                                // example 5.2 is saved, 0 and 18 are not.
                                if (speed > 0 && speed < 17)
                                {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putFloat("SPEED", speed);
                                    editor.apply();
                                }
                                updateInterconnectActivity();
                                zone16Active = false;
                            }
                        }
                        else
                        {
                            try
                            {
                                if (speed > 0 && speed < 17)
                                {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putFloat("SPEED", speed);
                                    editor.apply();
                                }
                                updateInterconnectActivity();
                                zone16Active = false;
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 17 plays yis_2.
        if (zone17Active)
        {
            try
            {
                Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone17Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 18 plays too.
        if (zone18Active)
        {
            try
            {
                Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.too);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone18Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 19 plays whos.
        if (zone19Active)
        {
            try
            {
                Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.whos);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone19Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 20 plays yis_2.
        if (zone20Active)
        {
            try
            {
                Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone20Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 21 plays kag_2.
        if (zone21Active)
        {
            try
            {
                Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.kag_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone21Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 22 plays too.
        if (zone22Active)
        {
            try
            {
                Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.too);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone22Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 23 plays whom.
        if (zone23Active)
        {
            try
            {
                Location.distanceBetween(zone23Latitude, zone23Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.whom);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone23Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 24 plays once_2.
        if (zone24Active)
        {
            try
            {
                Location.distanceBetween(zone24Latitude, zone24Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.once_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone24Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 25 plays wo, like waypoint 10 but without vibration.
        if (zone25Active) {
            try {
                Location.distanceBetween(zone25Latitude, zone25Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.wo);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone25Active = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Waypoint 26 plays yis_2.
        if (zone26Active)
        {
            try
            {
                Location.distanceBetween(zone26Latitude, zone26Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.yis_2);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone26Active = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Waypoint 27 plays why and, in finally, sets zoneCompletedFlag.
        if (zone27Active)
        {
            try
            {
                Location.distanceBetween(zone27Latitude, zone27Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.why);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (stepDistances[0] <= 20)
                    {
                        try
                        {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            if (zoneCompletedFlag)
                            {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                            }
                        }
                        catch (Exception e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        finally
                        {
                            zone27Active = false;
                            // From the next fix on, waypoints 1 to 26 show their completed-state
                            // icons, and waypoint 1 may request the rating dialog.
                            zoneCompletedFlag = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // End waypoint: it stops updates, plays one, writes EndTime with one more ActiveAirPoint,
        // and requests the rating dialog only if waypoint 1 or 2 was reached, through
        // anyZoneReached.
        if (zone28Active)
        {
            try
            {
                Location.distanceBetween(zone28Latitude, zone28Longitude, latitude, longitude, stepDistances);
                if (stepDistances[0] < 20) {
                    // Like waypoint 1, updates resume only when updateInterconnectActivity runs in
                    // one of the branches below.
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.one);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.btn_flag_radio_near_88);
                    if (UserID != "")
                    {
                        PreparedStatement statement;
                        try
                        {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                            {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // EndTime pairs with the StartTime written by waypoint 1; both
                                // hold HH:mm:ss text without a date.
                                final String UPDATE_COMPANY="UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
                                statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                                statement.setString(1, currentDateTime);
                                statement.setInt(2, 148);
                                statement.setInt(3, 1);
                                statement.setString(4, currentTime);
                                statement.setString(5, UserID);
                                statement.executeUpdate();
                                statement.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        catch (RuntimeException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_double_error);
                        }
                        finally
                        {
                            // Because waypoints 1 and 2 are tested earlier in the same call, a fix
                            // that reaches them first still counts here.
                            if (anyZoneReached)
                                sessionSavePending = true;
                            updateInterconnectActivity();
                            zoneCompletedFlag = true;
                            zone28Active = false;
                        }
                    }
                    else
                    {
                        // Same finishing steps without a database write.
                        try
                        {
                            if (anyZoneReached)
                                sessionSavePending = true;
                            updateInterconnectActivity();
                            zoneCompletedFlag = true;
                            zone28Active = false;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // 50 m finish zone. Waypoints 29 and 30 behave alike: both play thank_you, stop updates,
        // write speed, distance and calories, reset Rating to 0 for this user and save SPEED.
        // Neither sets anyZoneReached, sessionSavePending or statusIcon.
        if (zone29Active)
        {
            try
            {
                Location.distanceBetween(zone29Latitude, zone29Longitude, latitude, longitude, stepDistances);
                // The radius is 50 m here, against 20 m for waypoints 1 to 28.
                if (stepDistances[0] < 50)
                {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.thank_you);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (UserID != "")
                    {
                        PreparedStatement statement;
                        try
                        {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                            {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // No ActiveAirPoints change at the finish; Km and Kcal overwrite
                                // the stored values.
                                final String UPDATE_COMPANY="UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                                statement.setString(1, currentDateTime);
                                statement.setInt(2, 148);
                                statement.setFloat(3, InterconnectSpeed);
                                statement.setFloat(4, km);
                                statement.setDouble(5, KCal);
                                // Rating is reset to 0 here; saveRating later writes a new value
                                // by platform name.
                                statement.setInt(6, 0);
                                statement.setString(7, UserID);
                                statement.executeUpdate();
                                statement.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        catch (RuntimeException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_double_error);
                        }
                        finally
                        {
                            // Same 0 to 17 speed window as waypoint 16.
                            if (speed > 0 && speed < 17)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone29Active = false;
                        }
                    }
                    else
                    {
                        try
                        {
                            if (speed > 0 && speed < 17)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone29Active = false;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Same as waypoint 29 with its own coordinates. Either one clearing its flag lets
        // saveSessionData send Km and Kcal, but only waypoint 29 counts toward the PlatformATS
        // update there.
        if (zone30Active)
        {
            try
            {
                Location.distanceBetween(zone30Latitude, zone30Longitude, latitude, longitude, stepDistances);
                // Also a 50 m radius.
                if (stepDistances[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.thank_you);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (UserID != "")
                    {
                        PreparedStatement statement;
                        try
                        {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                            {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                final String UPDATE_COMPANY="UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                                statement.setString(1, currentDateTime);
                                statement.setInt(2, 148);
                                statement.setFloat(3, InterconnectSpeed);
                                statement.setFloat(4, km);
                                statement.setDouble(5, KCal);
                                statement.setInt(6, 0);
                                statement.setString(7, UserID);
                                statement.executeUpdate();
                                statement.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_off);
                        }
                        catch (RuntimeException e)
                        {
                            statusIcon.setImageResource(R.drawable.btn_online_double_error);
                        }
                        finally
                        {
                            if (speed > 0 && speed < 17)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone30Active = false;
                        }
                    }
                    else
                    {
                        try
                        {
                            if (speed > 0 && speed < 17)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone30Active = false;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        // Shown at most once per request, because the flag is cleared in finally even when
        // building the dialog fails; a failure shows a toast instead.
        if (sessionSavePending)
        {
            try
            {
                // Configured in this order before show: platform name, defaults, style, then this
                // activity as the AppUiHelper listener whose saveRating receives the callback.
                AssessmentBuilder builder = new AssessmentBuilder(this);
                builder.setPlatform("Rosenheim Etappe");
                builder.applyDefaults();
                builder.applyStyle();
                builder.setListener(this);
                builder.show();
            }
            catch (Exception e)
            {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            }
            finally
            {
                // Cleared regardless of outcome, so a failed dialog is not retried on the next
                // fix.
                sessionSavePending = false;
            }
        }
    }

    /**
     * Forwards accelerometer events to stepDetector with their nanosecond timestamp and x, y and z
     * values; events of other types are ignored.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
    }

    /**
     * Accuracy changes are ignored; step detection works on the raw values.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Runs for each provider that is turned off, so disabling both GPS and network shows two
     * dialogs.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location");
        builder.setMessage ("Access to the location is turned off.\nPlease enable access to the location.");
        builder.setIcon(R.drawable.ic_launcher_10);
        builder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 4));
        builder.setNegativeButton ("CANCEL",new CancelClickListener(24));
        // The dialog cannot be cancelled, so one of the two buttons must be pressed.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // Styling comes after show because getButton returns null before the dialog is shown; -1
        // is the positive button and -2 the negative, and the value AppUtils.colorButtons returns
        // is given the dark text colour.
        AppUtils.colorButtons("#6600cc", dialog.getButton(-1), dialog, -2).setTextColor(Color.parseColor("#111111"));
    }

    /**
     * Only a toast; location updates registered earlier resume from the re-enabled provider
     * without re-registration.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(this.getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Marks the media controller for rebuilding on resume. The sensor listener is left registered
     * while paused, so steps keep being counted.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // onResume reads this and rebuilds the controller once.
        controllerNeedsRefresh = true;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Re-registers the accelerometer and rebuilds the controller only when onPause flagged it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The flag is cleared after rebuilding, so only the first resume after a pause rebuilds.
        if (controllerNeedsRefresh) {
            setupMediaController();
            controllerNeedsRefresh = false;
        }
    }

    /**
     * Binds and starts the music service only while serviceIntent is null, which holds on first
     * start and again after stopAllTracking. Starting as well as binding keeps the service alive
     * apart from the binding until stopService is called.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // A non-null serviceIntent means the service was already bound in an earlier onStart.
        if (serviceIntent == null)
        {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    /**
     * Takes a View, the signature Android uses for layout onClick handlers. Requires musicService
     * to be set, or the first line throws.
     */
    public void songPicked(View view) {
        // AppUtils.songIndex maps the tapped row view to a position in the service's song list.
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        // Rebuilds the controller only if pause ran since the last pick.
        if (controllerNeedsRefreshAfterPick)
        {
            setupMediaController();
            controllerNeedsRefreshAfterPick = false;
        }
        mediaController.show(0);
    }

    /**
     * Does not call super, so back never closes the activity by itself. It unlocks touch input,
     * turns interactions back on, resets both menu icons and shows a dialog whose CLOSE button
     * uses DialogActionListener mode 7. Requires onCreateOptionsMenu to have stored menu first.
     */
    @Override
    public final void onBackPressed() {
        this.menu = menu;
        final Resources res = getResources();
        Drawable lockedIcon = res.getDrawable(R.drawable.ic_action_unlocked_27);
        final MenuItem itemLock = menu.findItem(R.id.action_windowLock);
        itemLock.setIcon(lockedIcon);
        // Undoes the FLAG_NOT_TOUCHABLE set by the lock menu item; this is the only place that
        // clears it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable disabledIcon = res.getDrawable(R.drawable.ic_action_cloud_16);
        final MenuItem item = menu.findItem(R.id.action_disableInteractions);
        item.setIcon(disabledIcon);
        // Waypoint sounds play again from the next waypoint on.
        interactionsOff = false;
        AlertDialogBuilder alertDialogBuilderAlert = new AlertDialogBuilder(this);
        alertDialogBuilderAlert.title = "Unlock / Close";
        alertDialogBuilderAlert.applyStyle();
        alertDialogBuilderAlert.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(alertDialogBuilderAlert, R.drawable.ic_launcher_10);
        alertDialogBuilderAlert.showIcon = Boolean.TRUE;
        alertDialogBuilderAlert.positiveText = "CANCEL";
        alertDialogBuilderAlert.positiveListener = new CancelClickListener(14);
        alertDialogBuilderAlert.negativeText = "CLOSE";
        alertDialogBuilderAlert.negativeListener = new DialogActionListener(this, 7);
        alertDialogBuilderAlert.cancelable = Boolean.FALSE;
        // The value returned by AppUtils.showDialog is used to post DelayedRunnable mode 1 after
        // 2000 ms.
        AppUtils.showDialog(alertDialogBuilderAlert).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Only delegates to super; the media controller, services and listeners keep running across
     * stop.
     */
    @Override
    public final void onStop() {
        this.mediaController.getClass();
        super.onStop();
    }

    /**
     * Tears down in this order after super: sets the contact status to 1 in the database,
     * unregisters the broadcast receiver, dismisses the progress dialog, stops both services,
     * releases the waypoint player, stops sensors and location, unbinds the music service and
     * saves the session unless saveSessionData already ran.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String UserID = prefs.getString("USER_ID", "");
        String InterconnectEmail = prefs.getString("EMAIL", "");
        // The contact row is selected by the stored email, but the guard checks the user ID.
        if (UserID != "")
        {
            PreparedStatement statement;
            try
            {
                // If openConnection returns null, prepareStatement throws NullPointerException and
                // the RuntimeException branch sets the double-error icon.
                dbConnection = openConnection();
                final String UPDATE_COMPANY = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                statement.setInt(1, 1);
                statement.setString(2, InterconnectEmail);
                statement.executeUpdate();
                statement.close();
            }
            catch (SQLException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_off);
            }
            catch (RuntimeException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_double_error);
            }
        }
        // A failed unregister opens the error activity instead of stopping teardown.
        if (serviceStateReceiver != null)
        {
            try
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStateReceiver);
            }
            catch (Exception e)
            {
                startActivity(new Intent(this.getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        // Only the home action creates this dialog, so it is usually null here.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Both services are stopped before unbinding, the reverse of onStart's bind-then-start
        // order.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(serviceConnection);
        // Runs last; it returns at once if the home action already recorded the session.
        saveSessionData();
        finish();
    }

    /**
     * Stores the menu for onBackPressed and forces the rate item visible whatever the menu
     * resource declares.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_cc_aer_rosenheim_etappe, menu);
        this.menu = menu;
        // Assumes the menu resource defines action_rate; findItem would otherwise return null.
        final MenuItem item = menu.findItem(R.id.action_rate);
        item.setVisible(true);
        return true;
    }

    /**
     * Every path returns true, including ids not listed, which are therefore reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hands off to the rating activity with this platform's name in FROM_ACTIVITY and
            // finishes this one, which leads to onDestroy and its session save.
            case R.id.action_rate:
                Intent platformIntent = new Intent(this.getBaseContext(), cc_aer_rate_platform.class);
                platformIntent.putExtra("FROM_ACTIVITY", "Rosenheim Etappe");
                startActivity(platformIntent);
                finish();
                break;
            // Only onBackPressed clears the flag, so back is the way to unlock.
            case R.id.action_windowLock:
                final Resources res = getResources();
                if (item.getItemId() == R.id.action_windowLock) {
                    Drawable lockIcon = res.getDrawable(R.drawable.ic_action_locked_27);
                    item.setIcon(lockIcon);
                    // Blocks touch input while the screen is locked
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    CharSequence text = "Screen locked.";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();
                }
                break;
            // interactionsOff stays true until onBackPressed resets it; waypoints still trigger
            // and write data, only their sounds are not started.
            case R.id.action_disableInteractions:
                if (item.getItemId() == R.id.action_disableInteractions)
                {
                    Drawable muteIcon = getResources().getDrawable(R.drawable.ic_action_mute_06);
                    item.setIcon(muteIcon);
                    interactionsOff = true;
                    CharSequence text = "Interactions off.";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();
                }
                break;
            // Shows a spinner, saves the session and stops all tracking at once, then posts
            // DelayedRunnable mode 0 to run five seconds later on the main looper.
            case android.R.id.home:
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.ic_launcher_10);
                progressDialog.setMessage("Sending data to tracker.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // Set after show; the spinner then ignores back presses and outside taps.
                progressDialog.setCancelable(false);
                saveSessionData();
                stopAllTracking();
                // new Handler() binds to the main looper because this runs on the UI thread.
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
        }
        return true;
    }

    /**
     * Called by stepDetector for each detected step; the count feeds the km formula in
     * onLocationChanged and saveSessionData.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    /**
     * Fixed capabilities reported to the media controller; pause and both seek directions are
     * always offered.
     */
    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    /**
     * No buffering progress is reported.
     */
    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    /**
     * 0 is returned as the audio session id in every case.
     */
    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    /**
     * Runs once per activity. Computes this session's distance and calories, merges them into the
     * day's totals in preferences keyed by DATE, then sends the totals: Km and Kcal to
     * cc_user_data if waypoint 29 or 30 was reached, a new row to cc_activity_session_data every
     * time, and PlatformATS = 1 if waypoints 1, 14, 28 and 29 were all reached.
     */
    public final void saveSessionData() {
        if (sessionRecorded) {
            return;
        }
        // The flag is set before any work, so a failure below does not allow a second attempt.
        sessionRecorded = true;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String UserID = prefs.getString("USER_ID", "");
        String InterconnectEmail = prefs.getString("EMAIL", "");
        int UserKg = prefs.getInt("KG", 0);
        int UserHeight = prefs.getInt("HEIGHT", 0);
        // SPEED as saved by waypoint 16, 29 or 30, or 0 if never saved; it goes into the session
        // row's Speed column.
        float InterconnectSpeed = prefs.getFloat("SPEED", 0);
        SimpleDateFormat sdf_day = new SimpleDateFormat("MM-dd-yyyy");
        String currentDateTime = AppUtils.formatNow(sdf_day);
        // Same step-length formula as onLocationChanged, applied to all steps counted so far.
        float km = (float) (stepCount * (UserHeight * 0.415)) / 100000;
        double KCal = 0;
        // Unlike onLocationChanged, the factor comes from the Reached flags of all fixes so far:
        // 1.02 if any fix was above 7.5, else 0.8 if any was at or below, else 0, giving 0
        // calories.
        if (zone1Reached) {
            KCal = 0.8;
        }
        if (zone2Reached) {
            KCal = 1.02;
        }
        KCal = km * (KCal * UserKg);
        // DATE holds the MM-dd-yyyy text of the last saved day; DateFormats.dateFormatter must
        // parse that same layout, or LocalDate.parse throws DateTimeParseException, which this
        // method does not catch.
        String previousDate = prefs.getString("DATE", "");
        if (!TextUtils.isEmpty(previousDate)) {
            DateTimeFormatter fmt = DateFormats.dateFormatter();
            LocalDate date1 = LocalDate.parse(previousDate, fmt);
            LocalDate date2 = LocalDate.parse(currentDateTime, fmt);
            // Only a difference of exactly 0 days adds to the stored totals; any other difference,
            // earlier or later, starts new totals from this session and saves today as DATE. For
            // example 1.2 stored km plus 0.3 now on the same day gives 1.5.
            long differenceInDays = ChronoUnit.DAYS.between(date1, date2);
            if (differenceInDays == 0) {
                float previousDistance = prefs.getFloat("DISTANCE", 0);
                float distanceSum = previousDistance + km;
                float previousCalories = prefs.getFloat("CALORIES", 0);
                float caloriesSum = previousCalories + (float) KCal;
                AppUtils.putFloats(prefs, "DISTANCE", distanceSum, "CALORIES", caloriesSum);
            }
            else {
                // New-day path: DISTANCE and CALORIES are replaced by this session's values and
                // DATE is set to today.
                AppUtils.putStringAndApply(currentDateTime, AppUtils.editFloats(prefs, "DISTANCE", km, "CALORIES", (float) KCal), "DATE");
            }
        }
        else {
            AppUtils.putStringAndApply(currentDateTime, AppUtils.editFloats(prefs, "DISTANCE", km, "CALORIES", (float) KCal), "DATE");
        }
        // Re-reads the totals so the statements below send the day's sums rather than this
        // session's values.
        km = prefs.getFloat("DISTANCE", 0);
        KCal = prefs.getFloat("CALORIES", 0);
        // Vitality is the day's km as a percentage of 6: 1.5 km gives 150 / 6 = 25, and 1.494 km
        // gives 24.9, which rounds to 25.
        double calculatedActivityVitality=(km * 100.0) / 6.0;
        int UserActivityVitality = (int) Math.round(calculatedActivityVitality);
        PreparedStatement statement;
        // Runs when at least one of the finish waypoints 29 and 30 has fired.
        if (!zone29Active || !zone30Active)
        {
            try {
                dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    final String UPDATE_COMPANY = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
                    statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                    statement.setFloat(1, km);
                    statement.setDouble(2, KCal);
                    statement.setString(3, UserID);
                    statement.executeUpdate();
                    statement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.btn_online_off);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.btn_online_double_error);
            }
        }
        // Runs whether or not any waypoint was reached, so every saved session adds a row.
        try
        {
            dbConnection = openConnection();
            if (dbConnection == null)
            {
                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // ActivityTime takes the date text only, and the platform column the fixed code
                // 148 used elsewhere.
                final String INSERT_STORE = "INSERT INTO cc_activity_session_data " +
                        "(ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES" + "(?,?,?,?,?,?,?)";
                statement = dbConnection.prepareStatement(INSERT_STORE);
                statement.setString(1, InterconnectEmail);
                // The row is keyed by the stored email, which is empty when EMAIL was never saved.
                statement.setString(2, currentDateTime);
                statement.setInt(3, 148);
                statement.setFloat(4, km);
                statement.setFloat(5, InterconnectSpeed);
                statement.setDouble(6, KCal);
                statement.setInt(7, UserActivityVitality);
                statement.executeUpdate();
                statement.close();
            }
        }
        catch (SQLException e)
        {
            statusIcon.setImageResource(R.drawable.btn_online_off);
        }
        catch (RuntimeException e)
        {
            statusIcon.setImageResource(R.drawable.btn_online_double_error);
        }
        // Requires waypoints 1, 14, 28 and 29 to have fired; waypoint 30 does not count here.
        if (!zone29Active && !zone1Active && !zone14Active && !zone28Active)
        {
            try
            {
                dbConnection = openConnection();
                if (dbConnection == null)
                {
                    Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Updates the shared platform row by name, not anything tied to this user.
                    final String UPDATE_COMPANY = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Rosenheim Etappe'";
                    statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                    statement.setInt(1, 1);
                    statement.executeUpdate();
                    statement.close();
                }
            }
            catch (SQLException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_off);
            }
            catch (RuntimeException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_double_error);
            }
        }
    }

    /**
     * Stops only if playing, then resets and releases; nulling the field makes a second call do
     * nothing. Called before each waypoint sound, in onDestroy and in stopAllTracking.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset before release returns the player to its idle state first.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Closes any connection held in the field before opening a new one, so callers must not use an
     * earlier reference after this returns. Returns null on any failure, including a failed close,
     * after setting statusIcon; the local variable shadows the field, which only callers update.
     */
    public final Connection openConnection() {
        Connection dbConnection;
        AppUtils.prepareConnection();
        try {
            // A close that throws jumps straight to a catch, and no new connection is attempted.
            if (this.dbConnection != null) {
                this.dbConnection.close();
            }
            String dbURL = "jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD";
            // Registers the jTDS SQL Server driver
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            // DriverManager picks the driver registered above from the jdbc:jtds prefix of the
            // URL; the call blocks until the server answers or fails.
            dbConnection = DriverManager.getConnection(dbURL);
        }
        catch (SQLException e)
        {
            dbConnection = null;
            statusIcon.setImageResource(R.drawable.btn_online_off);
        }
        catch (ClassNotFoundException e)
        {
            dbConnection = null;
            statusIcon.setImageResource(R.drawable.btn_online_double_error);
        }
        catch (Exception e)
        {
            dbConnection = null;
            statusIcon.setImageResource(R.drawable.btn_online_double_error);
        }
        // Null after any caught failure; callers check for null before preparing statements,
        // except onDestroy and updateInterconnectActivity.
        return dbConnection;
    }

    /**
     * Called by waypoints 1, 16, 28, 29 and 30. It first requests GPS and network updates again,
     * restoring those the waypoints removed, then sets the contact row for the stored email to the
     * current timestamp and a status of PLATFORM + 1000.
     */
    public final void updateInterconnectActivity() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String UserID = prefs.getString("USER_ID", "");
        String InterconnectEmail = prefs.getString("EMAIL", "");
        int currentStatusCode = prefs.getInt("PLATFORM", 0);
        // Replaces the field with the same system service; requesting again with the same listener
        // replaces its earlier request rather than adding another.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);
        // Without a user ID only the location re-registration above happens.
        if (UserID != "")
        {
            try
            {
                // If this returns null, prepareStatement throws NullPointerException and the
                // RuntimeException branch sets the double-error icon.
                dbConnection = openConnection();
                final String UPDATE_COMPANY = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date date=new Date();
                // Timestamp text with date and time, unlike the date-only and time-only strings
                // used in cc_user_data.
                String strDateFormat="yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat dateFormat= new SimpleDateFormat(strDateFormat, Locale.getDefault());
                String currentDateTime=dateFormat.format(date);
                // A stored PLATFORM of 0 gives status 1000 and 7 gives 1007; the addition is made
                // on a local copy, so the preference itself is unchanged.
                currentStatusCode = currentStatusCode + 1000;
                PreparedStatement statement = dbConnection.prepareStatement(UPDATE_COMPANY);
                statement.setString(1, currentDateTime);
                statement.setInt(2, currentStatusCode);
                statement.setString(3, InterconnectEmail);
                statement.executeUpdate();
                statement.close();
            }
            catch (SQLException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_off);
            }
            catch (RuntimeException e)
            {
                statusIcon.setImageResource(R.drawable.btn_online_double_error);
            }
        }
    }

    /**
     * Stops sensors, location, both services and the waypoint player, and clears musicService and
     * serviceIntent so the next onStart binds a fresh service. Unlike onDestroy it does not unbind
     * serviceConnection.
     */
    public final void stopAllTracking() {
        // A held lock is released and cleared; a lock that exists but is not held is left in
        // place, and the next block is then skipped.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        // When the field is null, a new partial lock is acquired and released at once, leaving
        // wakeLock null.
        if (wakeLock == null) {
            PowerManager powerManager;
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
        // Both services are stopped by class, whether or not they are running.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        // serviceIntent points at the music service too, so this stops the same service again;
        // stopService on a service that is not running just returns false.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // After this, start, pause, seekTo and songPicked must not run until a service is set
        // again, since they dereference musicService.
        musicService = null;
        serviceIntent = null;
    }

    /**
     * Creates a new MediaControllerView each time, so rebuilding replaces the old one; this
     * activity answers its player queries.
     */
    public final void setupMediaController() {
        mediaController = new MediaControllerView(this);
        // Previous and next use PrevNextListener modes 0 and 1.
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        // Anchored to the song list, which must already be in the content view.
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }

    /**
     * Requires the music service to be connected; musicService is dereferenced without a check.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Flags the controller for rebuilding at the next song pick before pausing the service's
     * player.
     */
    @Override
    public final void pause() {
        controllerNeedsRefreshAfterPick = true;
        musicService.pausePlayer();
    }

    /**
     * Reports 0 unless the service is set, serviceBound is true and the player is playing, so a
     * paused track shows duration 0.
     */
    @Override
    public final int getDuration() {
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else
            return 0;
    }

    /**
     * Same conditions as getDuration; a paused track reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        if(musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        return 0;
    }

    /**
     * Forwards the millisecond position from the controller to the service without checks.
     */
    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    /**
     * False when the service is missing or not bound; otherwise the service's player decides.
     */
    @Override
    public final boolean isPlaying() {
        if(musicService != null && serviceBound)
            return musicService.player.isPlaying();
        return false;
    }
}
