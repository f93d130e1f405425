/*
 * Runs one walking route screen: it counts steps from the accelerometer, checks location fixes
 * against thirty fixed coordinates, plays a sound at each one reached and writes progress to a SQL
 * Server database over JDBC. onCreate loads the platform status icons, tabs, a regional
 * background-location prompt, the listeners and services, and the device song list.
 * onLocationChanged derives distance and calories from stepCount and sends start, middle and end
 * updates at checkpoints 1, 15, 28, 29 and 30. saveSession keeps daily totals in shared
 * preferences and uploads them once per instance. Every database step reopens the shared
 * connection field through openConnection, which first closes the previous one.
 */
package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.CancelClickListener;
import components.StepDetector;
import components.StepListener;
import components.SongAdapter;
import components.SettingsClickListener;
import components.ActionReceiver;
import components.TabSelectListener;
import components.SongComparator;
import components.MusicServiceConnection;
import components.DialogActionListener;
import components.DelayedRunnable;
import components.PrevNextListener;
import components.MediaControllerView;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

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
 * Implements the media controller, location, sensor, step and rating interfaces itself, so every
 * callback below reads and writes the same instance fields; for example stepCount is raised by
 * onStep and read by both onLocationChanged and saveSession.
 */
public class cc_aer_bayreuth_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Looked up twice in onCreate: once before the status query, which may hide it, and again
     * before it is styled. Both lookups use the same id, so they return the same view.
     */
    public GeometricProgressView progressView;
    public TabLayout tabLayout;
    /**
     * Created only by the home action while data is sent; onDestroy dismisses it if it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Guards saveSession so that the home action and onDestroy upload a session at most once per
     * activity instance; nothing in this class resets it.
     */
    public boolean sessionRecorded;

    /**
     * Kept from onCreateOptionsMenu so that onBackPressed can reset the item icons; onBackPressed
     * therefore needs the options menu to have been created first.
     */
    public Menu menu;
    public LocationManager locationManager;
    /**
     * Only stopSession writes this field, and it always leaves it null again, so it is null
     * outside that method.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * connectionStatusIcon is also the error indicator: the database catch blocks set it to
     * cc_conn_off on SQLException and to cc_conn_err1 on other failures. It must therefore be
     * assigned before the first openConnection call.
     */
    public ImageView connectionStatusIcon, platformIcon, weatherIcon, startIcon, statusIcon, warningIcon, sportIcon, extraIcon;

    /**
     * The accelerometer listener is registered in onCreate, onPause and onResume, and removed in
     * stopSession and onDestroy.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Receives the raw accelerometer values from onSensorChanged and calls onStep back through its
     * listener field.
     */
    public StepDetector stepDetector;
    /**
     * Total steps since the activity was created. It is never reset, so both distance formulas use
     * the whole session's steps, not the steps since the last fix.
     */
    public int stepCount;
    /**
     * Holds the current checkpoint sound. releasePlayer runs before each MediaPlayer.create, so at
     * most one checkpoint player is alive at a time.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Shared by every database step. openConnection closes whatever this holds before replacing
     * it, so a statement from an earlier step must be finished before the next step begins.
     */
    public Connection connection;

    // Global variables - checkpoints

    public boolean checkpoint29Active = true;
    public boolean checkpoint30Active = true;

    /**
     * Each checkpoint flag, like 29 and 30 above, starts true and is cleared when its coordinate
     * is reached, after which later fixes skip that checkpoint. saveSession reads flags 1, 14, 28,
     * 29 and 30 afterwards to choose which updates to send.
     */
    public boolean checkpoint1Active = true;
    public boolean checkpoint2Active = true;
    public boolean checkpoint3Active = true;
    public boolean checkpoint4Active = true;
    public boolean checkpoint5Active = true;
    public boolean checkpoint6Active = true;
    public boolean checkpoint7Active = true;
    public boolean checkpoint8Active = true;
    public boolean checkpoint9Active = true;
    public boolean checkpoint10Active = true;
    public boolean checkpoint11Active = true;
    public boolean checkpoint12Active = true;
    public boolean checkpoint13Active = true;
    public boolean checkpoint14Active = true;
    public boolean checkpoint15Active = true;
    public boolean checkpoint16Active = true;
    public boolean checkpoint17Active = true;
    public boolean checkpoint18Active = true;
    public boolean checkpoint19Active = true;
    public boolean checkpoint20Active = true;
    public boolean checkpoint21Active = true;
    public boolean checkpoint22Active = true;
    public boolean checkpoint23Active = true;
    public boolean checkpoint24Active = true;
    public boolean checkpoint25Active = true;
    public boolean checkpoint26Active = true;
    public boolean checkpoint27Active = true;
    public boolean checkpoint28Active = true;

    /**
     * Set by onLocationChanged from each fix's speed and never cleared, so both can become true in
     * one session. saveSession checks fastSpeed second, so 1.02 wins when both are set.
     */
    public boolean slowSpeed = false;
    public boolean fastSpeed = false;

    /**
     * Set only at checkpoints 1 and 2. Checkpoint 28 requests the rating assessment only when this
     * is true.
     */
    public boolean anyCheckpointReached = false;

    /**
     * Not tied to the lock menu item. Only checkpoints 27 and 28 set it, and checkpoint 1 requests
     * an assessment if it finds it true.
     */
    public boolean screenLocked = false;
    /**
     * Consumed at the end of the same onLocationChanged call that set it: that call shows the
     * assessment and clears the flag.
     */
    public boolean needsAssessment = false;
    /**
     * When true, checkpoint sounds are still created but not started. The interaction menu item
     * sets it and onBackPressed clears it.
     */
    public boolean interactionsOff = false;

    /**
     * Output buffer for Location.distanceBetween, which writes the distance in meters to index 0.
     * Each checkpoint check overwrites it before reading it, so no value carries over between
     * checks.
     */
    public final float[] distanceResults = new float[30];

    // Global variables - coordinates

    public final double checkpoint1Lat = 49.94667;
    public final double checkpoint1Lng = 11.57992;

    /**
     * Each pair is latitude and longitude in decimal degrees, passed as the first point to
     * Location.distanceBetween. Consecutive points lie tens of meters apart. For example, points 1
     * and 2 differ by 0.00112 degrees of longitude, roughly 80 m at this latitude, so their 20 m
     * circles don't overlap.
     */
    public final double checkpoint2Lat = 49.9466;
    public final double checkpoint2Lng = 11.58104;

    public final double checkpoint3Lat = 49.94691;
    public final double checkpoint3Lng = 11.58198;

    public final double checkpoint4Lat = 49.9469;
    public final double checkpoint4Lng = 11.58309;

    public final double checkpoint5Lat = 49.94643;
    public final double checkpoint5Lng = 11.58400;

    public final double checkpoint6Lat = 49.94595;
    public final double checkpoint6Lng = 11.58480;

    public final double checkpoint7Lat = 49.94553;
    public final double checkpoint7Lng = 11.58551;

    public final double checkpoint8Lat = 49.94504;
    public final double checkpoint8Lng = 11.58637;

    public final double checkpoint9Lat = 49.94463;
    public final double checkpoint9Lng = 11.58712;

    public final double checkpoint10Lat = 49.94430;
    public final double checkpoint10Lng = 11.58817;

    public final double checkpoint11Lat = 49.94405;
    public final double checkpoint11Lng = 11.58918;

    public final double checkpoint12Lat = 49.94392;
    public final double checkpoint12Lng = 11.59206;

    public final double checkpoint13Lat = 49.94432;
    public final double checkpoint13Lng = 11.59359;

    public final double checkpoint14Lat = 49.94467;
    public final double checkpoint14Lng = 11.59474;

    public final double checkpoint15Lat = 49.94498;
    public final double checkpoint15Lng = 11.59567;

    public final double checkpoint16Lat = 49.94530;
    public final double checkpoint16Lng = 11.59646;

    public final double checkpoint17Lat = 49.94575;
    public final double checkpoint17Lng = 11.59703;

    public final double checkpoint18Lat = 49.94617;
    public final double checkpoint18Lng = 11.59740;

    public final double checkpoint19Lat = 49.94698;
    public final double checkpoint19Lng = 11.59765;

    public final double checkpoint20Lat = 49.94761;
    public final double checkpoint20Lng = 11.59786;

    public final double checkpoint21Lat = 49.94811;
    public final double checkpoint21Lng = 11.59833;

    public final double checkpoint22Lat = 49.94900;
    public final double checkpoint22Lng = 11.59997;

    public final double checkpoint23Lat = 49.94948;
    public final double checkpoint23Lng = 11.60072;

    public final double checkpoint24Lat = 49.95006;
    public final double checkpoint24Lng = 11.60114;

    public final double checkpoint25Lat = 49.95089;
    public final double checkpoint25Lng = 11.60172;

    public final double checkpoint26Lat = 49.95148;
    public final double checkpoint26Lng = 11.60244;

    public final double checkpoint27Lat = 49.95192;
    public final double checkpoint27Lng = 11.60390;

    public final double checkpoint28Lat = 49.95215;
    public final double checkpoint28Lng = 11.60528;

    /**
     * Points 29 and 30 sit off the numbered sequence: by longitude, 29 lies between points 11 and
     * 12 and 30 between points 21 and 22. onLocationChanged matches both with a 50 m radius.
     */
    public final double checkpoint29Lat = 49.94381;
    public final double checkpoint29Lng = 11.59061;

    public final double checkpoint30Lat = 49.94864;
    public final double checkpoint30Lng = 11.59925;

    // Global variables - music players

    public ArrayList songs;
    /**
     * Shows the device songs below an inflated header and serves as the anchor for the media
     * controller.
     */
    public ListView songView;
    public MediaControllerView mediaController;
    public Intent playIntent;

    /**
     * start, pause, seekTo and songPicked call it directly, so they need it to be non-null. The
     * query methods check it and musicBound first and fall back to 0 or false. stopSession sets it
     * to null.
     */
    public cc_aer_music_service musicService;
    public boolean musicBound = false;
    /**
     * Set in onPause so that onResume rebuilds the media controller once after the activity
     * returns.
     */
    public boolean resumedNeedsPlayer = false;
    /**
     * Set by pause so that the next songPicked builds a fresh controller before showing it.
     */
    public boolean songPickedNeeded = false;

    // Receiver for status broadcasts
    public final ActionReceiver statusReceiver = new ActionReceiver(1);

    // Connection to the music service
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 1);

    /**
     * The icon views are found before openConnection runs because its catch blocks write
     * connectionStatusIcon. The music setup at the end depends on songView having been found
     * first.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_bayreuth_etappe);

        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }

        // Briefly acquire and release a partial wake lock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock startupLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        startupLock.acquire();
        startupLock.release();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Register listener for accelerometer sensor.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // The detector calls back onStep, which only increments stepCount.
        stepDetector = new StepDetector();
        stepDetector.listener = this;

        // sdkVersion comes from AppUtils.calendarValue, not from Build.VERSION.SDK_INT, and its
        // only use is to choose an icon branch in the status query below.
        int sdkVersion = AppUtils.calendarValue(2, 1);

        // Assign ImageViews
        connectionStatusIcon = findViewById(R.id.connectionStatusIcon);
        platformIcon = findViewById(R.id.platformIcon);
        weatherIcon = findViewById(R.id.weatherIcon);
        startIcon = findViewById(R.id.startIcon);
        statusIcon = findViewById(R.id.statusIcon);
        warningIcon = findViewById(R.id.warningIcon);
        sportIcon = findViewById(R.id.sportIcon);
        extraIcon = findViewById(R.id.extraIcon);

        // Assign GeometricProgressView
        progressView = findViewById(R.id.progressView);

        // Initialize icons with default images
        platformIcon.setImageResource(R.drawable.cc_platform_alt);
        statusIcon.setImageResource(R.drawable.cc_version_alt);
        weatherIcon.setImageResource(R.drawable.cc_weather);
        sportIcon.setVisibility(View.INVISIBLE);

        // Applies every row returned for this platform in turn, so if several rows match, the last
        // row's icons win. Any failure, including a null connection path or a failed query, is
        // swallowed and the default icons set above remain.
        try {
            connection = openConnection();

            if (connection != null) {
                // The statement and result set are not closed here. By JDBC rules they close when
                // the next openConnection call closes this connection.
                ResultSet resultSet = this.connection.createStatement().executeQuery("select * from cc_platform_data where Platform= 'Bayreuth Etappe'");
                int status;
                int warning;
                while(resultSet.next()) {
                    status = resultSet.getInt("Status");
                    warning = resultSet.getInt("Warning");

                    // With status 0 the warning value picks the icons. Warnings 1 to 4 each choose
                    // a weather icon and set the status icon to cc_version; 0 or 11 and above mark
                    // the weather unavailable; 5 to 10 match no branch and leave the defaults. For
                    // example, status 0, warning 3 and sdkVersion 12 give cc_rainy and cc_version.
                    if (status == 0) {

                        if (sdkVersion >= 11) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.cc_weather_unavailable);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.cc_breeze);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.cc_brisk);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.cc_rainy);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.cc_snowing);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            }

                        } else if (sdkVersion == 1) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.cc_weather_unavailable);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.cc_breeze);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.cc_brisk);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.cc_rainy);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.cc_snowing);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            }
                            // Overrides whatever status icon the warning chain set, so with
                            // sdkVersion 1 the status icon always ends as cc_version_bad and only
                            // the weather icon follows the warning.
                            statusIcon.setImageResource(R.drawable.cc_version_bad);

                        } else if (sdkVersion <= 2) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.cc_weather_unavailable);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.cc_breeze);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.cc_brisk);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.cc_rainy);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.cc_snowing);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            }

                        } else {
                            // sdkVersion values 3 to 10 reach this branch. It matches the first
                            // branch except that unavailable weather uses
                            // cc_weather_unavailable_alt.
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.cc_weather_unavailable_alt);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.cc_breeze);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.cc_brisk);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.cc_rainy);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.cc_snowing);
                                statusIcon.setImageResource(R.drawable.cc_version);
                            }
                        }

                    } else if (status == 1) {
                        // Status 1 changes only the connection and platform icons and leaves the
                        // weather and status defaults in place.
                        connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst);
                        platformIcon.setImageResource(R.drawable.cc_platform_alt);

                    } else if (status == 2) {
                        // Status 2 resets the visible icons to their neutral images. It also
                        // removes the warning, sport and extra icons and the progress view from
                        // the layout with GONE, so they take no space.
                        connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);
                        platformIcon.setImageResource(R.drawable.cc_platform_dis);
                        startIcon.setImageResource(R.drawable.cc_start_alt);
                        weatherIcon.setImageResource(R.drawable.cc_weather);
                        statusIcon.setImageResource(R.drawable.cc_version_alt);
                        warningIcon.setVisibility(View.GONE);
                        sportIcon.setVisibility(View.GONE);
                        extraIcon.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {

        }

        getSupportActionBar();
        getSupportActionBar().show();
        // Enabling the up button makes the home button deliver android.R.id.home to
        // onOptionsItemSelected, which starts the upload and shutdown path.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Bayreuth Etappe");

        // Assemble GeometricProgressView
        progressView = findViewById(R.id.progressView);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.progressPadding));

        // Assemble TabLayout
        tabLayout = findViewById(R.id.aerTabLayout);
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_cc_location);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_cc_weather);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_cc_start);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 1));

        // Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // REGION picks the language of the prompt below. Any other value, including the empty
        // default, shows no prompt.
        String region = (sharedPreferences.getString("REGION", ""));

        // Location permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The background-location prompt appears only when fine location is granted, the
            // device runs API R (Android 11) or later, and background location is still denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (region.equals("DE")) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                        dialog.title = "Standort im Hintergrund";
                        dialog.applyStyle();
                        dialog.message = "Wenn Sie Butterfly erlauben m\u00f6chten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(dialog, R.drawable.cc_info);
                        dialog.showIcon = true;
                        dialog.positiveText = "ZU EINSTELLUNGEN";
                        dialog.neutralText = "EINSATZBEDINGUNGEN";
                        dialog.negativeText = "ANNULLIEREN";

                        // Each language passes its own listener codes. The action behind each code
                        // is defined in DialogActionListener and CancelClickListener, so adding a
                        // language means choosing codes those classes handle.
                        dialog.positiveListener = new DialogActionListener(this, 0);
                        dialog.negativeListener = new CancelClickListener(24);
                        dialog.neutralListener = new DialogActionListener(this, 8);

                        dialog.cancelable = false;
                        dialog.show();
                    }

                    if (region.equals("EN")) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                        dialog.title = "Background location";
                        dialog.applyStyle();
                        dialog.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(dialog, R.drawable.cc_info);
                        dialog.showIcon = true;
                        dialog.positiveText = "GO TO SETTINGS";
                        dialog.neutralText = "TERMS AND CONDITIONS";
                        dialog.negativeText = "CANCEL";

                        dialog.positiveListener = new DialogActionListener(this, 2);
                        dialog.negativeListener = new CancelClickListener(22);
                        dialog.neutralListener = new DialogActionListener(this, 1);

                        dialog.cancelable = false;
                        dialog.show();
                    }

                    if (region.equals("NL")) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                        dialog.title = "Achtergrond locatie";
                        dialog.applyStyle();
                        dialog.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(dialog, R.drawable.cc_info);
                        dialog.showIcon = true;
                        dialog.positiveText = "GA NAAR INSTELLINGEN";
                        dialog.neutralText = "ALGEMENE VOORWAARDEN";
                        dialog.negativeText = "ANNULEREN";

                        dialog.positiveListener = new DialogActionListener(this, 4);
                        dialog.negativeListener = new CancelClickListener(22);
                        dialog.neutralListener = new DialogActionListener(this, 3);

                        dialog.cancelable = false;
                        dialog.show();
                    }

                    if (region.equals("PL")) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                        dialog.title = "Lokalizacja w tle";
                        dialog.applyStyle();
                        dialog.message = "Aby umo\u017cliwi\u0107 aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wy\u0142\u0105czony, ustaw opcj\u0119 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(dialog, R.drawable.cc_info);
                        dialog.showIcon = true;
                        dialog.positiveText = "PRZEJD\u0179 DO USTAWIE\u0143";
                        dialog.neutralText = "WARUNKI U\u017bYTKOWANIA";
                        dialog.negativeText = "ANULUJ";

                        dialog.positiveListener = new DialogActionListener(this, 6);
                        dialog.negativeListener = new CancelClickListener(23);
                        dialog.neutralListener = new DialogActionListener(this, 5);

                        dialog.cancelable = false;
                        dialog.show();
                    }
                }
            }
        }

        // Start location service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API O onward a service started from the app has to be started as a foreground
            // service, which ContextCompat.startForegroundService does; older devices use
            // startService.
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        // Retrieve network connectivity status
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A missing or disconnected network opens the error screen, but no return follows, so
        // onCreate still goes on to set up location and music.
        if (activeNetwork == null) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            if (!activeNetwork.isConnected()) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }

        // Location updates
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers report to onLocationChanged with no minimum time or distance, so every
        // fix from either provider is checked against the checkpoints.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);

        // Assign music layout & list
        songView = findViewById(R.id.songListView);

        // Create song list
        songs = new ArrayList();

        // Retrieve song info
        ContentResolver musicResolver = getContentResolver();
        // A null projection returns all columns, of which only title, id and artist are read. A
        // null or empty cursor leaves songs empty, so the list shows only its header.
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Iterate over results if valid
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // Get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            // Add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, songs);
            } while (musicCursor.moveToNext());
        }

        // Sort the song list
        Collections.sort(songs, new SongComparator(1));

        // The header is added before setAdapter because ListView wraps the adapter to account for
        // header rows when the adapter is set.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_music_player_header, songView, false);

        // Set up view and adapter
        songView.addHeaderView(header);
        SongAdapter songAdapter = new SongAdapter(this, songs);
        songView.setAdapter(songAdapter);

        // Builds the controller once here; onResume and songPicked build a new one after a pause.
        setupMediaController();
    }

    /**
     * Stores the menu for onBackPressed and always makes the rating item visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cc_aer_menu_status, menu);
        this.menu = menu;
        // Show the rating menu item
        MenuItem ratingStatusBtn = menu.findItem(R.id.ratingStatus);
        ratingStatusBtn.setVisible(true);
        return true;
    }

    /**
     * The method ends with return true, so every item is reported as handled, including ids not
     * listed here.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // FLAG_NOT_TOUCHABLE stops the window from receiving touches, so the menu can't undo
            // the lock. The back key still arrives, and onBackPressed clears the flag.
            case R.id.lockScreenStatus -> {
                if (item.getItemId() == R.id.lockScreenStatus) {
                    // Change the icon and make the window ignore touches
                    item.setIcon(getResources().getDrawable(R.drawable.cc_screen_locked_alt));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Interactions can only be switched off here; onBackPressed is what turns sounds back
            // on by clearing interactionsOff.
            case R.id.interactionStatus -> {
                if (item.getItemId() == R.id.interactionStatus) {
                    // Change the icon and turn interactions off
                    item.setIcon(getResources().getDrawable(R.drawable.cc_interaction_unavailable_alt));
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // finish() closes this screen after opening the rating screen, so onDestroy then runs
            // its cleanup and the saveSession upload.
            case R.id.ratingStatus -> {
                // Launch next activity
                Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent.putExtra("FROM_ACTIVITY", "Bayreuth Etappe");
                startActivity(intent);
                finish();
                break;
            }
            // Home shows a non-cancellable spinner, uploads through saveSession, tears down
            // through stopSession, and then posts DelayedRunnable code 0 to a Handler on the
            // current thread to run five seconds later.
            case android.R.id.home -> {
                // Set dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.cc_info);
                progressDialog.setMessage("Sending data to server.example ...");
                progressDialog.setTitle(getString(R.string.upload_data));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // saveSession sets sessionRecorded, so the saveSession call in onDestroy later
                // returns at once for this instance.
                saveSession();
                stopSession();
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
            }
        }
        return true;
    }

    /**
     * Computes this session's distance and calories and merges them into today's totals in shared
     * preferences. It then sends up to three database writes: the user's totals, a new activity
     * session row, and the platform's PlatformATS flag. Each write opens its own connection, and a
     * failure in one doesn't stop the next.
     */
    public final void saveSession() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = (sharedPreferences.getString("USER_ID", ""));
        String email = (sharedPreferences.getString("EMAIL", ""));
        // KG and HEIGHT default to 0 when unset; a 0 HEIGHT makes km 0 and a 0 KG makes kcal 0.
        int kcals = sharedPreferences.getInt("KG", 0);
        int length = sharedPreferences.getInt("HEIGHT", 0);
        float avgSpeed = sharedPreferences.getFloat("SPEED", 0);

        // This date string is compared with the stored DATE value and also written back to it, so
        // DATE holds this MM-dd-yyyy form once saveSession has stored it.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String date = AppUtils.formatNow(sdf);

        // Step length is HEIGHT times 0.415, and the product with stepCount is divided by 100000
        // as a float. For example, 2000 steps with HEIGHT 180 give 2000 × 74.7 / 100000 = 1.494.
        float km = (float) (stepCount * ((length * 0.415))) / 100000;

        int platformId = 144;

        // The multiplier stays 0 when no fix has set a speed flag, which gives 0 kcal.
        double speedMultiplier = 0;

        if (slowSpeed) {
            speedMultiplier = 0.80;
        }

        if (fastSpeed) {
            speedMultiplier = 1.02;
        }

        // For example, KG 70, the slow multiplier and 1.494 km give 0.80 × 70 × 1.494 ≈ 83.7.
        float kcal = (float) ((speedMultiplier * kcals) * km);
        double totalKcal = 0;

        String oldDate = sharedPreferences.getString("DATE", "");

        // An empty DATE means there is no earlier total, so this session's values are written as
        // the totals together with today's date.
        if (!TextUtils.isEmpty(oldDate)) {
            DateTimeFormatter dtf = DateFormats.dateFormatter();

            LocalDate oldDateStr = LocalDate.parse(oldDate, dtf);
            LocalDate d = LocalDate.parse(date, dtf);

            // 0 days means the stored totals are from today, so this session is added to them. Any
            // other difference, including a stored date later than today, replaces the totals with
            // this session alone and stores today's date. A DATE the formatter can't parse throws
            // DateTimeParseException, which is not caught here.
            long days = ChronoUnit.DAYS.between(oldDateStr, d);

            // If same day, update values
            if (days == 0) {
                km = sharedPreferences.getFloat("DISTANCE", 0) + km;
                kcal = sharedPreferences.getFloat("CALORIES", 0) + kcal;
                AppUtils.putFloats(sharedPreferences, "DISTANCE", km, "CALORIES", kcal);
            } else {
                // If new date, reset
                AppUtils.putStringAndApply(date, AppUtils.editFloats(sharedPreferences, "DISTANCE", km, "CALORIES", kcal), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(date, AppUtils.editFloats(sharedPreferences, "DISTANCE", km, "CALORIES", kcal), "DATE");
        }

        // Reads DISTANCE and CALORIES back, so the values uploaded below come from those stored
        // keys rather than from the local session figures.
        km = sharedPreferences.getFloat("DISTANCE", 0);
        kcal = sharedPreferences.getFloat("CALORIES", 0);

        totalKcal = kcal;

        // For example, a stored 1.494 km gives round(149.4 / 6) = 25.
        int vitality = (int) Math.round((km * 100.0) / 6.0);

        // The user totals are sent only if checkpoint 29 or checkpoint 30 was reached in this
        // instance.
        if (!checkpoint29Active || !checkpoint30Active) {

            try {
                connection = openConnection();

                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateUserData = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement updateUserDataStmt = connection.prepareStatement(updateUserData);
                    updateUserDataStmt.setFloat(1, km);
                    updateUserDataStmt.setDouble(2, totalKcal);
                    updateUserDataStmt.setString(3, userId);
                    updateUserDataStmt.executeUpdate();
                    updateUserDataStmt.close();
                }

            } catch (SQLException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

            } catch (RuntimeException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

            }
        }

        // The activity session row is inserted whatever checkpoints were reached. It uses platform
        // id 144 and the SPEED value read at the start of this method.
        try {
            connection = openConnection();

            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String insertActivitySession = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement insertActivitySessionStmt = connection.prepareStatement(insertActivitySession);
                insertActivitySessionStmt.setString(1, email);
                insertActivitySessionStmt.setString(2, date);
                insertActivitySessionStmt.setInt(3, platformId);
                insertActivitySessionStmt.setFloat(4, km);
                insertActivitySessionStmt.setFloat(5, avgSpeed);
                insertActivitySessionStmt.setDouble(6, totalKcal);
                insertActivitySessionStmt.setInt(7, vitality);
                insertActivitySessionStmt.executeUpdate();
                insertActivitySessionStmt.close();
            }

        } catch (SQLException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

        } catch (RuntimeException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

        }

        // If these checkpoints have been passed, update the platform's ATS flag
        if (!checkpoint29Active && !checkpoint1Active && !checkpoint14Active && !checkpoint28Active) {

            // The update targets the platform row by name rather than by user, so it sets the flag
            // for every user of this platform once one session meets the condition.
            try {
                connection = openConnection();

                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updatePlatformData = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Bayreuth Etappe'";
                    PreparedStatement updatePlatformDataStmt = connection.prepareStatement(updatePlatformData);
                    updatePlatformDataStmt.setInt(1, 1);
                    updatePlatformDataStmt.executeUpdate();
                    updatePlatformDataStmt.close();
                }

            } catch (SQLException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

            } catch (RuntimeException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

            }
        }
    }

    /**
     * Implements the AppUiHelper callback; onLocationChanged passes this instance to
     * AssessmentBuilder.setListener. The update is filtered only by the Platform column, not by
     * user, so every cc_user_data row with this platform name gets the rating.
     */
    @Override
    public final void saveRating(int rating) {

        try {
            connection = openConnection();

            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String updatePlatformRating = "UPDATE cc_user_data SET Rating=? WHERE Platform='Bayreuth Etappe'";
                PreparedStatement updatePlatformRatingStmt = connection.prepareStatement(updatePlatformRating);
                updatePlatformRatingStmt.setInt(1, rating);
                updatePlatformRatingStmt.executeUpdate();
                updatePlatformRatingStmt.close();
            }

        } catch (SQLException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

        } catch (RuntimeException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

        }
    }

    /**
     * Stops activity work without finishing the activity. It releases any held wake lock, stops
     * the location and music services, frees the sound player, and removes the sensor and location
     * listeners. Setting playIntent to null lets onStart bind and start the music service again if
     * the activity starts again.
     */
    public final void stopSession() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        // Because the first block always leaves the field null, this block runs on every call: it
        // creates a fresh lock, acquires and releases it at once, and the field ends null.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }

        // Clean up processes and stop services
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        if (playIntent != null) {
            stopService(playIntent);
        }
        // The sensor is removed here, but onResume registers it again if the activity comes back
        // to the foreground.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        musicService = null;
        playIntent = null;
    }

    /**
     * Doesn't call the superclass, so the back key never closes the screen directly. It unlocks
     * touch, turns interactions back on and shows a dialog whose CLOSE button uses
     * DialogActionListener code 7. DelayedRunnable code 1 is posted two seconds later on the
     * object that AppUtils.showDialog returns.
     */
    @Override
    public final void onBackPressed() {

        menu = this.menu;
        // Reset the lock icon
        Drawable disabledIcon = getResources().getDrawable(R.drawable.cc_screen_locked);
        // menu is null until onCreateOptionsMenu has run, so these findItem calls need the options
        // menu to exist.
        menu.findItem(R.id.lockScreenStatus).setIcon(disabledIcon);
        // Make the window touchable again and reset the interaction icon
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable enabledIcon = getResources().getDrawable(R.drawable.cc_interactions_alt);
        menu.findItem(R.id.interactionStatus).setIcon(enabledIcon);
        interactionsOff = false;

        // Set dialog
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.title = "Unlock / Close";
        dialog.applyStyle();
        dialog.message = "Screen & interactions unlocked.\u0020Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(dialog, R.drawable.cc_info);
        dialog.showIcon = true;
        dialog.positiveText = "CANCEL";
        dialog.negativeText = "CLOSE";

        dialog.positiveListener = new CancelClickListener(23);
        dialog.negativeListener = new DialogActionListener(this, 7);

        dialog.cancelable = false;
        // Show the dialog and run the delayed task after 2 seconds
        AppUtils.showDialog(dialog).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Registers the accelerometer listener again instead of removing it, so steps keep counting
     * while the screen is in the background. The flag makes onResume rebuild the media controller.
     */
    @Override
    public final void onPause() {
        super.onPause();
        resumedNeedsPlayer = true;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Registers the sensor again after stopSession or onPause, and rebuilds the controller only
     * when a pause came first.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (resumedNeedsPlayer) {
            setupMediaController();
            resumedNeedsPlayer = false;
        }
    }

    /**
     * Resets the contact's InterconnectStatus to 1, unregisters the receiver, stops the services
     * and listeners, unbinds the music service, and finally uploads the session unless the home
     * path already did.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = (sharedPreferences.getString("USER_ID", ""));
        String email = (sharedPreferences.getString("EMAIL", ""));

        // On exit, reset the interconnect status
        if (userId != "") {

            try {
                // No null check follows this call. If openConnection returns null,
                // prepareStatement throws NullPointerException, which the RuntimeException branch
                // turns into the error icon.
                connection = openConnection();

                String updateUserData = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement updateUserDataStmt = connection.prepareStatement(updateUserData);
                updateUserDataStmt.setInt(1, 1);
                updateUserDataStmt.setString(2, email);
                updateUserDataStmt.executeUpdate();
                updateUserDataStmt.close();

            } catch (SQLException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

            } catch (RuntimeException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

            }
        }

        if (statusReceiver != null) {

            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }

        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(musicConnection);
        // saveSession runs after the services have stopped; it uses only shared preferences, the
        // checkpoint and speed flags, stepCount, the database and connectionStatusIcon.
        saveSession();
        finish();
    }

    /**
     * Binds and starts the music service the first time the activity starts, and again after
     * stopSession has cleared playIntent. BIND_AUTO_CREATE creates the service for the binding if
     * it isn't running.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // Start the music player service
        if (playIntent == null) {
            playIntent = new Intent(this, cc_aer_music_service.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    @Override
    public final void onStop() {
        mediaController.getClass();
        super.onStop();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }

    // Feed accelerometer readings to the step detector
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only accelerometer events reach the detector. Values 0 to 2 are the x, y and z
        // acceleration in m/s², and the timestamp is in nanoseconds.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);

        }
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public final void onProviderEnabled(String s) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Location updates are registered on both GPS and network, so turning location off can show
     * this dialog once for each provider.
     */
    @Override
    public final void onProviderDisabled(String s) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Location");

        alert.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alert.setIcon(R.drawable.cc_info);

        alert.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 1));
        alert.setNegativeButton("CANCEL", new CancelClickListener(1));

        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();

        // The buttons are colored after show() because AlertDialog.getButton returns null until
        // the dialog has been created.
        AppUtils.colorButtons("#6600cc", dialog.getButton(DialogInterface.BUTTON_POSITIVE), dialog, DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#111111"));
    }

    // Start logic
    @Override
    public final void onLocationChanged(Location location) {

        // Each fix is checked against every still-active checkpoint in numeric order, 1 to 30, and
        // all matching checkpoints fire in the same call. Each match calls releasePlayer before
        // creating its sound, so only the last matching checkpoint's sound keeps playing.
        // Checkpoints 1, 15, 28, 29 and 30 also pause location updates, send a database update and
        // restart tracking.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = (sharedPreferences.getString("USER_ID", ""));
        int kcals = sharedPreferences.getInt("KG", 0);
        int length = sharedPreferences.getInt("HEIGHT", 0);
        // newAvgSpeed is the SPEED stored by an earlier fix. Checkpoints 15, 29 and 30 upload it
        // before they store the current speed.
        float newAvgSpeed = sharedPreferences.getFloat("SPEED", 0);

        double lat = location.getLatitude();
        double lng = location.getLongitude();

        SimpleDateFormat startSdf = new SimpleDateFormat("MM-dd-yyyy");
        // currentStartDate and startTime are the date and time of this fix. They are sent as
        // UserActivity and as StartTime or EndTime, depending on the checkpoint.
        String currentStartDate = AppUtils.formatNow(startSdf);

        SimpleDateFormat startTimeSdf = new SimpleDateFormat("HH:mm:ss");
        String startTime = AppUtils.formatNow(startTimeSdf);

        // Only how this value from AppUtils.speedOf compares with 7.50 and 17 matters below.
        float speed = AppUtils.speedOf(location, 3600, 1000);

        // Same formula as in saveSession, using the total steps so far.
        float km = (float) (stepCount * ((length * 0.415))) / 100000;

        double speedMultiplier = 0;
        // Exactly one flag is set per fix, but neither is ever cleared, so a fast fix followed by
        // a slow one leaves both true.
        if (speed <= 7.50) {
            slowSpeed = true;
            speedMultiplier = 0.80;
        }

        if (speed > 7.50) {
            fastSpeed = true;
            speedMultiplier = 1.02;
        }

        // kcal is computed on every fix, but only checkpoints 15, 29 and 30 send it.
        double kcal = (speedMultiplier * kcals) * km;

        // Check the distance to each active checkpoint
        if (checkpoint1Active) {

            try {
                Location.distanceBetween(checkpoint1Lat, checkpoint1Lng, lat, lng, distanceResults);

                // Within 20 m, the start checkpoint removes location updates while it writes the
                // start record; startLocationTracking in the finally block then requests them
                // again.
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);

                    // Departure bell
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_train_bell);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    connectionStatusIcon.setImageURI(null);
                    connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                    // Adding data at the first checkpoint

                    try {

                        // Counts a new platform visit: Platforms and ActiveAirPoints each rise by
                        // 1, LastPlatform becomes 144 and StartTime becomes this fix's time.
                        if (userId != "") {

                            try {
                                connection = openConnection();

                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    String updateUserActivity = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                    PreparedStatement updateUserActivityStmt = connection.prepareStatement(updateUserActivity);
                                    updateUserActivityStmt.setString(1, currentStartDate);
                                    updateUserActivityStmt.setInt(2, 144);
                                    updateUserActivityStmt.setInt(3, 1);
                                    updateUserActivityStmt.setInt(4, 1);
                                    updateUserActivityStmt.setString(5, startTime);
                                    updateUserActivityStmt.setString(6, userId);
                                    updateUserActivityStmt.executeUpdate();
                                    updateUserActivityStmt.close();
                                }

                            } catch (SQLException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                            } catch (RuntimeException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

                            }
                        }

                    } finally {

                        // screenLocked becomes true only after checkpoint 27 or 28 has fired, so
                        // an assessment is requested here only if the start is reached after one
                        // of them.
                        if (screenLocked) {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            needsAssessment = true;
                        }

                        // startLocationTracking runs before the flags change. If it throws, the
                        // outer catch swallows the exception and checkpoint 1 stays active for the
                        // next fix.
                        startLocationTracking();

                        anyCheckpointReached = true;
                        checkpoint1Active = false;
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint2Active) {

            try {
                Location.distanceBetween(checkpoint2Lat, checkpoint2Lng, lat, lng, distanceResults);

                // Pattern shared by checkpoints 2 to 27: within 20 m, stop any previous sound,
                // create this one, start it unless interactionsOff, show the short connection
                // icon, and clear the flag in finally. Location updates keep running and nothing
                // is written to the database.
                if (distanceResults[0] < 20.0) {
                    // High pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_hp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            // Checkpoint 2 also sets anyCheckpointReached, so checkpoint 28 can
                            // request an assessment even if checkpoint 1 was missed.
                            checkpoint2Active = false;
                            anyCheckpointReached = true;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint3Active) {

            try {
                Location.distanceBetween(checkpoint3Lat, checkpoint3Lng, lat, lng, distanceResults);

                // From checkpoint 3 on, the ordinary checkpoints leave anyCheckpointReached
                // unchanged.
                if (distanceResults[0] < 20.0) {
                    // Low pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint3Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint4Active) {

            try {
                Location.distanceBetween(checkpoint4Lat, checkpoint4Lng, lat, lng, distanceResults);

                // MediaPlayer.create returns null if the asset can't be prepared. The start call
                // then throws before the inner try, the outer catch swallows it, and the flag
                // stays true, so the checkpoint fires again on a later fix.
                if (distanceResults[0] < 20.0) {
                    // Bell welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_bell_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint4Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint5Active) {

            try {
                Location.distanceBetween(checkpoint5Lat, checkpoint5Lng, lat, lng, distanceResults);

                // The horn asset here is also used by checkpoints 12 and 23; only the sound
                // differs between these ordinary checkpoints.
                if (distanceResults[0] < 20.0) {
                    // Low tone horn
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lt_horn);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint5Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint6Active) {

            try {
                Location.distanceBetween(checkpoint6Lat, checkpoint6Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Doors closing
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_doors_closing);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint6Active = false;

                        }

                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint7Active) {

            try {
                Location.distanceBetween(checkpoint7Lat, checkpoint7Lng, lat, lng, distanceResults);

                // The train start sound is reused at checkpoint 19.
                if (distanceResults[0] < 20.0) {
                    // Train start
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_train_start);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint7Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint8Active) {

            try {
                Location.distanceBetween(checkpoint8Lat, checkpoint8Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Cuckoo clock
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_cuckoo_clock);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint8Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint9Active) {

            try {
                Location.distanceBetween(checkpoint9Lat, checkpoint9Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Whooshing sound
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_whooshing_sound);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint9Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint10Active) {

            try {
                Location.distanceBetween(checkpoint10Lat, checkpoint10Lng, lat, lng, distanceResults);

                // The bell welcome tone is shared with checkpoints 4, 21 and 25.
                if (distanceResults[0] < 20.0) {
                    // Bell welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_bell_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint10Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint11Active) {

            try {
                Location.distanceBetween(checkpoint11Lat, checkpoint11Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Low pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint11Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint12Active) {

            try {
                Location.distanceBetween(checkpoint12Lat, checkpoint12Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Low tone horn
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lt_horn);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint12Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint13Active) {

            try {
                Location.distanceBetween(checkpoint13Lat, checkpoint13Lng, lat, lng, distanceResults);

                // Uses the alternate horn asset, which checkpoint 20 also plays.
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lt_horn_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint13Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint14Active) {

            try {
                Location.distanceBetween(checkpoint14Lat, checkpoint14Lng, lat, lng, distanceResults);

                // Checkpoint 14 is one of the four that saveSession requires before it sets
                // PlatformATS.
                if (distanceResults[0] < 20.0) {
                    // Low pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint14Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint15Active) {

            try {
                Location.distanceBetween(checkpoint15Lat, checkpoint15Lng, lat, lng, distanceResults);

                // Midpoint checkpoint: like checkpoint 1, it pauses updates around a database
                // write, here recording the speed, distance and calories so far.
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);

                    // Arrival bell
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_arrival_bell);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    connectionStatusIcon.setImageURI(null);
                    connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                    if (screenLocked) {
                        connectionStatusIcon.setImageURI(null);
                        connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                    }

                    // Update the user's session data at this checkpoint

                    try {

                        if (userId != "") {

                            try {
                                connection = openConnection();

                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // ActiveAirPoints rises by 1 again. Speed receives
                                    // newAvgSpeed, the value stored before this fix, while Km and
                                    // Kcal are this session's figures up to now.
                                    String updateUserData = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                    PreparedStatement updateUserDataStmt = connection.prepareStatement(updateUserData);
                                    updateUserDataStmt.setString(1, currentStartDate);
                                    updateUserDataStmt.setInt(2, 144);
                                    updateUserDataStmt.setInt(3, 1);
                                    updateUserDataStmt.setFloat(4, newAvgSpeed);
                                    updateUserDataStmt.setFloat(5, km);
                                    updateUserDataStmt.setDouble(6, kcal);
                                    updateUserDataStmt.setString(7, userId);
                                    updateUserDataStmt.executeUpdate();
                                    updateUserDataStmt.close();
                                }

                            } catch (SQLException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                            } catch (RuntimeException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

                            }
                        }

                    } finally {

                        // Only a speed strictly between 0 and 17 is stored; for example, 5.2 is
                        // saved, while 0 or 18 leave the previous SPEED in place.
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        // Restarts the updates removed at the top of this checkpoint. As with
                        // checkpoint 1, a throw here leaves checkpoint15Active true.
                        startLocationTracking();

                        checkpoint15Active = false;
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint16Active) {

            try {
                Location.distanceBetween(checkpoint16Lat, checkpoint16Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Cuckoo clock
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_cuckoo_clock_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint16Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint17Active) {

            try {
                Location.distanceBetween(checkpoint17Lat, checkpoint17Lng, lat, lng, distanceResults);

                // Uses the alternate bell asset, unlike checkpoints 4, 10, 21 and 25.
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_bell_welcome_tone_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint17Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint18Active) {

            try {
                Location.distanceBetween(checkpoint18Lat, checkpoint18Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_hp_welcome_tone_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint18Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint19Active) {

            try {
                Location.distanceBetween(checkpoint19Lat, checkpoint19Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Train start
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_train_start);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint19Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint20Active) {

            try {
                Location.distanceBetween(checkpoint20Lat, checkpoint20Lng, lat, lng, distanceResults);

                // Second use of the alternate horn asset after checkpoint 13.
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lt_horn_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint20Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint21Active) {

            try {
                Location.distanceBetween(checkpoint21Lat, checkpoint21Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Bell welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_bell_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint21Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint22Active) {

            try {
                Location.distanceBetween(checkpoint22Lat, checkpoint22Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Low pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint22Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint23Active) {

            try {
                Location.distanceBetween(checkpoint23Lat, checkpoint23Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Low tone horn
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lt_horn);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint23Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint24Active) {

            try {
                Location.distanceBetween(checkpoint24Lat, checkpoint24Lng, lat, lng, distanceResults);

                // Same ordinary pattern, with its own arriving-train asset.
                if (distanceResults[0] < 20.0) {
                    // Arriving train
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_arriving_train);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint24Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint25Active) {

            try {
                Location.distanceBetween(checkpoint25Lat, checkpoint25Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Bell welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_bell_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint25Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint26Active) {

            try {
                Location.distanceBetween(checkpoint26Lat, checkpoint26Lng, lat, lng, distanceResults);

                if (distanceResults[0] < 20.0) {
                    // Low pitch welcome tone
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lp_welcome_tone);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint26Active = false;

                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint27Active) {

            try {
                Location.distanceBetween(checkpoint27Lat, checkpoint27Lng, lat, lng, distanceResults);

                // Besides the ordinary steps, this checkpoint sets screenLocked in its finally
                // block.
                if (distanceResults[0] < 20.0) {
                    // Train bell
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_train_bell_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    if (distanceResults[0] <= 20.0) {

                        try {
                            connectionStatusIcon.setImageURI(null);
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                            if (screenLocked) {
                                connectionStatusIcon.setImageURI(null);
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);
                            }

                        } catch (Exception e) {
                            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                        } finally {
                            checkpoint27Active = false;
                            // Setting screenLocked doesn't lock the window; it only affects the
                            // assessment check at checkpoint 1.
                            screenLocked = true;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint28Active) {

            try {
                Location.distanceBetween(checkpoint28Lat, checkpoint28Lng, lat, lng, distanceResults);

                // End checkpoint: pauses updates, records the end of the visit and may request the
                // assessment shown at the bottom of this method.
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);

                    // Arrival announcement
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_arrival_announcement);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    connectionStatusIcon.setImageURI(null);
                    connectionStatusIcon.setImageResource(R.drawable.cc_conn_lst_short);

                    // Record the end time of the session

                    try {

                        if (userId != "") {

                            try {
                                connection = openConnection();

                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // EndTime receives startTime, which holds this fix's time, so
                                    // it records when the end was reached. ActiveAirPoints rises
                                    // by 1 once more.
                                    String updateUserActivity = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                    PreparedStatement updateUserActivityStmt = connection.prepareStatement(updateUserActivity);
                                    updateUserActivityStmt.setString(1, currentStartDate);
                                    updateUserActivityStmt.setInt(2, 144);
                                    updateUserActivityStmt.setInt(3, 1);
                                    updateUserActivityStmt.setString(4, startTime);
                                    updateUserActivityStmt.setString(5, userId);
                                    updateUserActivityStmt.executeUpdate();
                                    updateUserActivityStmt.close();
                                }

                            } catch (SQLException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                            } catch (RuntimeException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

                            }
                        }

                    } finally {

                        // anyCheckpointReached is true only if checkpoint 1 or 2 fired earlier,
                        // possibly in this same call, since they are checked first.
                        if (anyCheckpointReached) {
                            needsAssessment = true;
                        }

                        startLocationTracking();

                        screenLocked = true;

                        checkpoint28Active = false;
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint29Active) {

            try {
                Location.distanceBetween(checkpoint29Lat, checkpoint29Lng, lat, lng, distanceResults);

                // Checkpoints 29 and 30 use a 50 m radius instead of 20 m and don't change the
                // connection icon. Reaching either one makes saveSession send the user totals.
                if (distanceResults[0] < 50.00) {
                    locationManager.removeUpdates(this);

                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_arrival_bell_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    // Update the user's session data

                    try {

                        if (userId != "") {

                            try {
                                connection = openConnection();

                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Resets Rating to 0 and uploads speed, distance and calories;
                                    // ActiveAirPoints is not changed here.
                                    String updateUserActivity = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                    PreparedStatement updateUserActivityStmt = connection.prepareStatement(updateUserActivity);
                                    updateUserActivityStmt.setString(1, currentStartDate);
                                    updateUserActivityStmt.setInt(2, 144);
                                    updateUserActivityStmt.setFloat(3, newAvgSpeed);
                                    updateUserActivityStmt.setFloat(4, km);
                                    updateUserActivityStmt.setDouble(5, kcal);
                                    updateUserActivityStmt.setInt(6, 0);
                                    updateUserActivityStmt.setString(7, userId);
                                    updateUserActivityStmt.executeUpdate();
                                    updateUserActivityStmt.close();
                                }

                            } catch (SQLException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                            } catch (RuntimeException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

                            }
                        }

                    } finally {

                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        startLocationTracking();

                        checkpoint29Active = false;
                    }
                }

            } catch (Exception e) {
            }
        }

        if (checkpoint30Active) {

            try {
                Location.distanceBetween(checkpoint30Lat, checkpoint30Lng, lat, lng, distanceResults);

                // Same steps as checkpoint 29, at its own coordinate; either checkpoint can fire
                // first.
                if (distanceResults[0] < 50.00) {
                    locationManager.removeUpdates(this);

                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_arrival_bell_alt);

                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }

                    // Update the user's session data

                    try {

                        if (userId != "") {

                            try {
                                connection = openConnection();

                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    String updateUserActivity = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                    PreparedStatement updateUserActivityStmt = connection.prepareStatement(updateUserActivity);
                                    updateUserActivityStmt.setString(1, currentStartDate);
                                    updateUserActivityStmt.setInt(2, 144);
                                    updateUserActivityStmt.setFloat(3, newAvgSpeed);
                                    updateUserActivityStmt.setFloat(4, km);
                                    updateUserActivityStmt.setDouble(5, kcal);
                                    updateUserActivityStmt.setInt(6, 0);
                                    updateUserActivityStmt.setString(7, userId);
                                    updateUserActivityStmt.executeUpdate();
                                    updateUserActivityStmt.close();
                                }

                            } catch (SQLException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

                            } catch (RuntimeException e) {
                                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

                            }
                        }

                    } finally {

                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        startLocationTracking();

                        checkpoint30Active = false;
                    }
                }

            } catch (Exception e) {
            }
        }

        // Assess platform condition when requested

        if (needsAssessment) {

            // The assessment gets this instance as its listener, whose saveRating implements the
            // AppUiHelper callback. An error shows a toast, and finally clears the flag, so one
            // request shows at most one assessment.
            try {
                AssessmentBuilder assessment = new AssessmentBuilder(this);
                assessment.setPlatform("Bayreuth Etappe");
                assessment.applyDefaults();
                assessment.applyStyle();
                assessment.setListener(this);
                assessment.show();

            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();

            } finally {
                needsAssessment = false;
            }
        }
    }

    // Establish SQL connection
    public final Connection openConnection() {
        // AppUtils.prepareConnection runs on every call. Closing the old connection first keeps at
        // most one connection open at a time. The method returns null on any failure after setting
        // connectionStatusIcon: cc_conn_off for SQLException and cc_conn_err1 otherwise.
        AppUtils.prepareConnection();

        try {
            if (connection != null) {
                connection.close();
            }
            // Loading the jTDS driver class registers it with DriverManager, which then accepts
            // the jdbc:jtds:sqlserver URL built below.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String dbUrl = "jdbc:jtds:sqlserver://SQL5003.site4now.net;"
                    + "database=DB_NAME;"
                    + "user=DB_USER;"
                    + "password=DB_PASSWORD";

            // getConnection is synchronous, so each caller waits for the server's answer or
            // failure before it continues.
            return DriverManager.getConnection(dbUrl);

        } catch (SQLException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

        } catch (ClassNotFoundException e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

        } catch (Exception e) {
            connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

        }

        return null;
    }

    /**
     * Does nothing when mediaPlayer is null. Otherwise it stops playback if running, reset and
     * release free the native player, and the field is set to null so the next checkpoint creates
     * a fresh player.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Restart location updates and report the interconnect activity
    public final void startLocationTracking() {
        // Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Retrieve shared preferences data
        String userId = (sharedPreferences.getString("USER_ID", ""));
        String email = (sharedPreferences.getString("EMAIL", ""));
        // PLATFORM comes from shared preferences, not from the 144 used elsewhere in this class.
        int platformId = (sharedPreferences.getInt("PLATFORM", 0));

        // Location request
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Re-requests both providers as onCreate does, undoing the removeUpdates calls at
        // checkpoints 1, 15, 28, 29 and 30. Requesting again with the same listener replaces its
        // previous registration.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);

        // If user is signed in
        if (userId != "") {
            // Adding data to table

            try {
                // No null check follows: a failed openConnection makes prepareStatement throw
                // NullPointerException, which is caught below as a RuntimeException.
                connection = openConnection();

                String updateUserData = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

                Date currentDate = new Date();
                // The timestamp uses the device's default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formattedDate = dateFormat.format(currentDate);

                int poi = 1000;
                // The status sent is 1000 plus PLATFORM; for example, PLATFORM 144 gives 1144 and
                // a missing value gives 1000. onDestroy later sets the same column back to 1.
                poi = poi + platformId;

                PreparedStatement updateUserDataStmt = connection.prepareStatement(updateUserData);
                updateUserDataStmt.setString(1, formattedDate);
                updateUserDataStmt.setInt(2, poi);
                updateUserDataStmt.setString(3, email);
                updateUserDataStmt.executeUpdate();
                updateUserDataStmt.close();

            } catch (SQLException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_off);

            } catch (RuntimeException e) {
                connectionStatusIcon.setImageResource(R.drawable.cc_conn_err1);

            }
        }
    }

    /**
     * Called by stepDetector for each detected step; the count feeds both distance formulas.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    /**
     * Needs a bound service, because musicService is used without a check.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Marks the controller for rebuilding at the next songPicked before pausing the service.
     */
    @Override
    public final void pause() {
        songPickedNeeded = true;
        musicService.pausePlayer();
    }

    /**
     * Reports 0 unless the service is bound and playing, so a paused track shows position 0 rather
     * than where it stopped.
     */
    @Override
    public final int getCurrentPosition() {
        if (musicService != null && musicBound && musicService.player.isPlaying()) {
            return musicService.player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public final int getDuration() {
        if (musicService != null && musicBound && musicService.player.isPlaying()) {
            return musicService.player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Reports false while the service is unbound or stopSession has cleared it.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && musicBound) {
            return musicService.player.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    /**
     * Fixed at 0, so the controller shows no buffering progress.
     */
    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    /**
     * These three capabilities are constant true, so the controller enables pause and both seek
     * directions.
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

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    /**
     * AppUtils.songIndex reads the position from the clicked view, and the service plays that
     * entry. musicService must be non-null here.
     */
    public void songPicked(View view) {
        // Retrieve song position from the view
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();

        // After a pause, the old controller is replaced before it is shown.
        if (songPickedNeeded) {
            setupMediaController();
            songPickedNeeded = false;
        }

        mediaController.show(0);
    }

    // Setup MediaController widget
    public final void setupMediaController() {
        // Initialize MediaController
        mediaController = new MediaControllerView(this);

        // A new controller is built on every call, replacing the old one. Because this instance is
        // its player, the controls call start, pause and seekTo above.
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        // Anchored to the song list, so the controller is placed relative to that view.
        mediaController.setAnchorView(findViewById(R.id.songListView));
        mediaController.setEnabled(true);
    }
}
