/*
 * Runs a location-guided walking session over 35 fixed circular trigger zones. Each GPS or network
 * fix is checked against every zone that is still active, and a zone whose centre lies within its
 * radius plays its audio clip, updates the status icon and clears its flag so it never fires
 * again. Accelerometer samples feed a step detector; the step count, together with the stored
 * height and weight, gives the distance and calorie figures that are written to a remote SQL
 * Server database through JDBC at the start, checkpoint and end zones, and again by saveSession.
 * onCreate reads the platform's status row to choose the header icons, starts the location and
 * music services, fills the song list from the device audio store and attaches a media controller
 * that drives the bound music service through the MediaPlayerControl methods. Boolean fields
 * shared across callbacks carry progress from one fix to the next, and stopTracking or onDestroy
 * tear down the services, sensors and location updates.
 */
package solretor.com.aer;

import dates.DateFormats;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import rating.AppUiHelper;

import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.DialogActionListener;
import components.CancelClickListener;
import components.StepListener;
import components.DelayedRunnable;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.ActionReceiver;
import components.StepDetector;
import components.TabSelectListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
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

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
 * A single activity acts as the media-controller backend, location listener, accelerometer
 * listener, step callback and assessment helper, so all of these callbacks read and write the same
 * fields on the main thread. Nothing here synchronises access, so any new background caller has to
 * hand its work back to the main thread before it touches this state.
 */
public class cc_aer_castrum_aquae<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Holds the most recent JDBC connection. openConnection closes any earlier value before it
     * returns a new one, and every database step assigns the result back here, so a connection
     * must not be kept across another openConnection call.
     */
    public Connection connection;

    /**
     * Header indicators set up in onCreate from the platform row. statusIcon also shows the
     * outcome of each database call: main_error after an SQLException, main_warning after other
     * runtime failures, and main_offline or a heart variant after a zone fires.
     */
    public ImageView startIcon, weatherIcon, errorIcon, statusIcon, platformIcon, rangeIcon, pointIcon, extraIcon;

    /**
     * Plays one zone clip at a time. releaseMediaPlayer has to run before each new
     * MediaPlayer.create so that the previous player is stopped and its native resources are
     * freed.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Assigned in onCreate and again in startTracking. Zones 1, 14, 33, 34 and 35 remove this
     * listener, and startTracking registers it again.
     */
    public LocationManager locationManager;

    /**
     * Shown by the home exit path while data is sent; onDestroy dismisses it when it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Latch that lets saveSession run only once per activity instance. Because of it, leaving
     * through the home button and then reaching onDestroy does not insert a second session row or
     * add the distance to the daily total twice.
     */
    public boolean sessionRecorded;

    public GeometricProgressView progressView;

    public TabLayout tabLayout;

    /**
     * Used only inside stopTracking. The lock taken in onCreate is a separate local variable with
     * the same name and never touches this field.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Receives every accelerometer sample through onSensorChanged and calls onStep back through
     * its listener field. stepCount is the only input to distance and is never reset while the
     * activity lives, so distance always covers the whole session.
     */
    public StepDetector stepDetector;
    /**
     * Kept by onCreateOptionsMenu because onBackPressed changes the lock and interaction icons
     * through it.
     */
    public Menu optionsMenu;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public int stepCount;

    /**
     * One-shot flags, one per zone, all starting true. The matching block in onLocationChanged
     * sets a flag false once a fix lands inside that zone, so each clip plays at most once per
     * activity instance. saveSession also reads flags 1, 16, 33, 34 and 35 to decide which
     * database updates to send.
     */
    public boolean zone01Active = true;
    public boolean zone02Active = true;
    public boolean zone03Active = true;
    public boolean zone04Active = true;
    public boolean zone05Active = true;
    public boolean zone06Active = true;
    public boolean zone07Active = true;
    public boolean zone08Active = true;
    public boolean zone09Active = true;
    public boolean zone10Active = true;
    public boolean zone11Active = true;
    public boolean zone12Active = true;
    public boolean zone13Active = true;
    public boolean zone14Active = true;
    public boolean zone15Active = true;
    public boolean zone16Active = true;
    public boolean zone17Active = true;
    public boolean zone18Active = true;
    public boolean zone19Active = true;
    public boolean zone20Active = true;
    public boolean zone21Active = true;
    public boolean zone22Active = true;
    public boolean zone23Active = true;
    public boolean zone24Active = true;
    public boolean zone25Active = true;
    public boolean zone26Active = true;
    public boolean zone27Active = true;
    public boolean zone28Active = true;
    public boolean zone29Active = true;
    public boolean zone30Active = true;
    public boolean zone31Active = true;
    public boolean zone32Active = true;
    public boolean zone33Active = true;
    public boolean zone34Active = true;
    public boolean zone35Active = true;

    /**
     * Pace flags are latched by onLocationChanged and never cleared. saveSession tests slowPace
     * first and fastPace second, so once any fix was faster than 7.5 the 1.02 factor applies to
     * the whole saved session.
     */
    public boolean slowPace = false;
    public boolean fastPace = false;
    /**
     * Set when zone 1 or zone 2 fires. Zone 33 queues the assessment dialog only when this is
     * true.
     */
    public boolean sessionStarted = false;
    /**
     * Set by zone 32 and zone 33. Zone 1 and several later zones read it to choose a different
     * status icon or to queue the assessment.
     */
    public boolean syncPending = false;
    /**
     * Consumed at the end of onLocationChanged, which shows the dialog once and then clears the
     * flag.
     */
    public boolean assessmentPending = false;
    /**
     * Only stops mediaPlayer.start(). The clip is still created and the zone is still consumed, so
     * zones passed while muted do not play again after interactions are switched back on.
     */
    public boolean interactionsOff = false;

    /**
     * Output buffer for Location.distanceBetween, which writes the distance in metres to index 0
     * and bearings to indexes 1 and 2. Only index 0 is read. Every zone check in a callback reuses
     * the buffer, so each check has to read it right after its own call.
     */
    public final float[] distanceResults = new float[35];

    /**
     * Raw list of songs built in onCreate by AppUtils.addSong, sorted, and handed to SongAdapter.
     */
    public ArrayList songList;
    public ListView songListView;
    /**
     * Not assigned in this class. stopTracking sets it to null, and start, pause, seekTo and
     * songPicked call it without a null check, so they need a bound service.
     */
    public cc_aer_music_service musicService;
    public Intent serviceIntent;
    public MediaControllerView mediaController;

    /**
     * Centre of each zone in decimal degrees, numbered like the flags. Zones 1 to 33 fire within
     * 20 m of their point, and zones 34 and 35 within 50 m.
     */
    public final double zone01Latitude = 50.45216,
            zone01Longitude = 6.10739,
            zone02Latitude = 50.45211,
            zone02Longitude = 6.10672,
            zone03Latitude = 50.45148,
            zone03Longitude = 6.10595,
            zone04Latitude = 50.45102,
            zone04Longitude = 6.10480,
            zone05Latitude = 50.45065,
            zone05Longitude = 6.10334,
            zone06Latitude = 50.45075,
            zone06Longitude = 6.10180,
            zone07Latitude = 50.45077,
            zone07Longitude = 6.10096,
            zone08Latitude = 50.44994,
            zone08Longitude = 6.10008,
            zone09Latitude = 50.45055,
            zone09Longitude = 6.09990,
            zone10Latitude = 50.45154,
            zone10Longitude = 6.10026,
            zone11Latitude = 50.45175,
            zone11Longitude = 6.10066,
            zone12Latitude = 50.45191,
            zone12Longitude = 6.10089,
            zone13Latitude = 50.45235,
            zone13Longitude = 6.10106,
            zone14Latitude = 50.45272,
            zone14Longitude = 6.10127,
            zone15Latitude = 50.45308,
            zone15Longitude = 6.10135,
            zone16Latitude = 50.45339,
            zone16Longitude = 6.10119,
            zone17Latitude = 50.45321,
            zone17Longitude = 6.10028,
            zone18Latitude = 50.45318,
            zone18Longitude = 6.09986,
            zone19Latitude = 50.45338,
            zone19Longitude = 6.10001,
            zone20Latitude = 50.45367,
            zone20Longitude = 6.10022,
            zone21Latitude = 50.45400,
            zone21Longitude = 6.10109,
            zone22Latitude = 50.45396,
            zone22Longitude = 6.10184,
            zone23Latitude = 50.45347,
            zone23Longitude = 6.10316,
            zone24Latitude = 50.45360,
            zone24Longitude = 6.10356,
            zone25Latitude = 50.45311,
            zone25Longitude = 6.10370,
            zone26Latitude = 50.45332,
            zone26Longitude = 6.10435,
            zone27Latitude = 50.45378,
            zone27Longitude = 6.10508,
            zone28Latitude = 50.45407,
            zone28Longitude = 6.10576,
            zone29Latitude = 50.45440,
            zone29Longitude = 6.10627,
            zone30Latitude = 50.45488,
            zone30Longitude = 6.10702,
            zone31Latitude = 50.45445,
            zone31Longitude = 6.10792,
            zone32Latitude = 50.45400,
            zone32Longitude = 6.10873,
            zone33Latitude = 50.45325,
            zone33Longitude = 6.10976,
            zone34Latitude = 50.45374,
            zone34Longitude = 6.10232,
            zone35Latitude = 50.45252,
            zone35Longitude = 6.10967;

    /**
     * Registered with the local broadcast manager in onCreate for the package ACTION intent and
     * unregistered in onDestroy.
     */
    public final ActionReceiver receiver = new ActionReceiver(2);

    /**
     * Set in onPause and cleared in onResume, so the media controller is rebuilt only after a real
     * pause and not on the first resume.
     */
    public boolean activityPaused = false;
    /**
     * Guard read by getDuration, getCurrentPosition and isPlaying before they touch the service's
     * player.
     */
    public boolean musicServiceBound = false;
    /**
     * Set by pause(). songPicked rebuilds the controller once and clears the flag.
     */
    public boolean mediaPausedByUser = false;

    /**
     * Connection object passed to bindService in onStart and unbindService in onDestroy; the same
     * instance has to be used for both calls.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 2);

    /**
     * Builds a new controller on each call, so onResume and songPicked replace the previous
     * instance instead of reusing it. The previous and next listeners get codes 0 and 1, and this
     * activity supplies the playback state through its MediaPlayerControl methods. The anchor is
     * the song list, so setContentView must already have run.
     */
    public final void showMediaController() {
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.music_list));
        mediaController.setEnabled(true);
    }

    /**
     * Order matters here: the layout is inflated before any findViewById, the platform row is read
     * before the tabs and action bar are set up, and the media controller is built last because it
     * anchors to the song list that is filled just before it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_castrum_aquae);

        // This registration pairs with the unregister in onDestroy; a receiver left registered
        // would outlive the activity.
        if (receiver != null) LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("solretor.com.aer.ACTION"));

        // The local wake lock is held only between acquire and release, so it does not keep the
        // CPU awake past this point.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        // Without a Handler argument, sensor events arrive on the main thread after onCreate
        // returns, so stepDetector and its listener are already in place when onSensorChanged
        // first uses them.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        stepDetector = new StepDetector();
        stepDetector.listener = this;

        // Selector for the weather-icon branches below. The value 11 or more, the value 1, the
        // values 2 or less, and the values 3 to 10 each take a separate path.
        int pointsTitle = AppUtils.calendarValue(2,1);

        statusIcon = findViewById(R.id.status_img);
        startIcon = findViewById(R.id.start_img);
        weatherIcon = findViewById(R.id.weather_img);
        errorIcon = findViewById(R.id.error_img);
        platformIcon = findViewById(R.id.platform_img);
        pointIcon = findViewById(R.id.point_img);
        rangeIcon = findViewById(R.id.range_img);
        extraIcon = findViewById(R.id.extra_img);

        // Local handle to the progress view; a Status 2 row hides it.
        GeometricProgressView view = findViewById(R.id.geometricprogressview);

        // Defaults stay on screen when the database cannot be reached or holds no row for the
        // platform; the query below can only overwrite them.
        startIcon.setImageResource(R.drawable.startpoint_interactive);
        platformIcon.setImageResource(R.drawable.platform_common);
        weatherIcon.setImageResource(R.drawable.weather_error);
        rangeIcon.setVisibility(View.INVISIBLE);

        int platformID;

        // Any failure in the query, including a missing column, is swallowed, and the defaults set
        // above remain.
        try {

            connection = openConnection();

            if (connection != null) {

                Statement statement;
                statement = connection.createStatement();
                // Reads every cc_platform_data row for this platform. If several rows match, each
                // one rewrites the same icons, so the last row's values win.
                String q1 = "select * from " +
                        "cc_platform_data " +
                        "where Platform= 'Castrum Aquae'";
                ResultSet resultSet = statement.executeQuery(q1);
                while (resultSet.next()) {

                    // Status selects the branch: 0 runs the warning-to-weather mapping, 1 and 2
                    // change the status and start icons, and any other value changes nothing.
                    // Warning is read on every row but used only when Status is 0.
                    int platformState = resultSet.getInt("Status");
                    platformID = resultSet.getInt("Warning");

                    if (platformState == 0) {

                        // For Status 0, Warning codes 1 to 4 each choose a weather icon and set
                        // platform_error; 0 or any value from 11 up gives weather_none; codes 5 to
                        // 10 leave both icons at their defaults. For example, Warning 3 gives
                        // weather_lightning_rainy with platform_error.
                        if (pointsTitle >= 11) {

                            if (platformID == 0 || platformID >= 11) {
                                weatherIcon.setImageResource(R.drawable.weather_none);

                            } else {

                                if (platformID == 1) {
                                    weatherIcon.setImageResource(R.drawable.weather_slow);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 2) {
                                    weatherIcon.setImageResource(R.drawable.weather_stop);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 3) {
                                    weatherIcon.setImageResource(R.drawable.weather_lightning_rainy);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 4) {
                                    weatherIcon.setImageResource(R.drawable.weather_tornado);
                                    platformIcon.setImageResource(R.drawable.platform_error);
                                }
                            }

                        } else if (pointsTitle == 1) {

                            // Same Warning mapping as the branch above, used when pointsTitle is
                            // exactly 1.
                            if (platformID == 0 || platformID >= 11) {
                                weatherIcon.setImageResource(R.drawable.weather_none);
                            } else {

                                if (platformID == 1) {
                                    weatherIcon.setImageResource(R.drawable.weather_slow);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 2) {
                                    weatherIcon.setImageResource(R.drawable.weather_stop);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 3) {
                                    weatherIcon.setImageResource(R.drawable.weather_lightning_rainy);
                                    platformIcon.setImageResource(R.drawable.platform_error);

                                } else if (platformID == 4) {
                                    weatherIcon.setImageResource(R.drawable.weather_tornado);

                                    platformIcon.setImageResource(R.drawable.platform_error);
                                }
                            }

                            // Runs after the mapping, so when pointsTitle is 1 the platform icon
                            // always ends as platform_error_common, even after a Warning code of 1
                            // to 4 set platform_error.
                            platformIcon.setImageResource(R.drawable.platform_error_common);
                        } else {
                            // Reached for pointsTitle 0 or below and for 2; the values 3 to 10
                            // fall through to the next else.
                            if (pointsTitle <= 2) {

                                if (platformID == 0 || platformID >= 11) {
                                    weatherIcon.setImageResource(R.drawable.weather_none);
                                } else {

                                    if (platformID == 1) {
                                        weatherIcon.setImageResource(R.drawable.weather_slow);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 2) {
                                        weatherIcon.setImageResource(R.drawable.weather_stop);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 3) {
                                        weatherIcon.setImageResource(R.drawable.weather_lightning_rainy);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 4) {
                                        weatherIcon.setImageResource(R.drawable.weather_tornado);
                                        platformIcon.setImageResource(R.drawable.platform_error);
                                    }
                                }

                            } else {

                                // For pointsTitle 3 to 10 the case with no warning shows
                                // weather_snow instead of weather_none; codes 1 to 4 map exactly
                                // as in the other branches.
                                if (platformID == 0 || platformID >= 11) {
                                    weatherIcon.setImageResource(R.drawable.weather_snow);

                                } else {

                                    if (platformID == 1) {
                                        weatherIcon.setImageResource(R.drawable.weather_slow);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 2) {
                                        weatherIcon.setImageResource(R.drawable.weather_stop);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 3) {
                                        weatherIcon.setImageResource(R.drawable.weather_lightning_rainy);
                                        platformIcon.setImageResource(R.drawable.platform_error);

                                    } else if (platformID == 4) {
                                        weatherIcon.setImageResource(R.drawable.weather_tornado);
                                        platformIcon.setImageResource(R.drawable.platform_error);
                                    }
                                }
                            }
                        }
                    } else if (platformState == 1) {
                        // Status 1 changes only the status and start icons; weather and platform
                        // keep their defaults.
                        statusIcon.setImageResource(R.drawable.main_info);
                        startIcon.setImageResource(R.drawable.startpoint_interactive);
                    } else if (platformState == 2) {
                        // Status 2 sets the warning icons, hides the point, range and extra icons
                        // and the progress view, and resets the platform icon to platform_common,
                        // which undoes any error icon an earlier row set.
                        statusIcon.setImageResource(R.drawable.main_warning);
                        startIcon.setImageResource(R.drawable.startpoint_error);
                        extraIcon.setImageResource(R.drawable.extra_error);
                        weatherIcon.setImageResource(R.drawable.weather_error);
                        platformIcon.setImageResource(R.drawable.platform_common);
                        pointIcon.setVisibility(View.GONE);
                        rangeIcon.setVisibility(View.GONE);
                        extraIcon.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception ignored) {}

        getSupportActionBar();
        getSupportActionBar().show();
        // Enabling home-as-up makes android.R.id.home reach onOptionsItemSelected, where it serves
        // as the exit path that saves and stops tracking.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Castrum Aquae");

        // Finds the same view that the local view points to. A Status 2 row has already hidden it,
        // and these calls only style the animation.
        progressView = findViewById(R.id.geometricprogressview);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.figure_padding));

        // Three tabs are added in a fixed order; TabSelectListener receives code 2 and handles the
        // selections.
        tabLayout = findViewById(R.id.tabs);

        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.platform_tab_selector);

        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.weather_tab_selector);

        AppUtils.addTab(tabLayout, "START POINT", R.drawable.startpoint_tab_selector);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 2));

        // REGION selects the language of the background-location dialog; an empty or unknown value
        // shows no dialog at all.
        SharedPreferences SPref = PreferenceManager.getDefaultSharedPreferences(this);
        String APPREGION_KEY = "REGION";

        final String A_APPREGION = SPref.getString(APPREGION_KEY, "");

        // The prompt appears only when fine location is granted, the device runs Android 11 (R) or
        // later, and background location is not granted. Each language block builds the same
        // three-button dialog with its own texts and listener codes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // German texts. The positive button uses listener code 0, the neutral button
                    // code 8 and the negative button cancel code 27.
                    if (A_APPREGION.equals("DE")) {

                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Standort im Hintergrund";
                        alert.applyStyle();
                        alert.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";

                        AppUtils.setDialogIcon(alert, R.drawable.crest_48);

                        alert.showIcon = true;
                        alert.positiveText = "ZU EINSTELLUNGEN";

                        DialogActionListener enableGPSBtn = new DialogActionListener(this, 0);

                        alert.positiveListener = enableGPSBtn;

                        alert.negativeText = "ANNULLIEREN";

                        CancelClickListener closeBtn = new CancelClickListener(27);

                        alert.negativeListener = closeBtn;

                        alert.neutralText = "EINSATZBEDINGUNGEN";

                        DialogActionListener termsBtn = new DialogActionListener(this, 8);

                        alert.neutralListener = termsBtn;

                        // With cancelable false, back presses and taps outside cannot dismiss the
                        // dialog, so the user has to choose one of its three buttons.
                        alert.cancelable = false;

                        alert.show();

                    }

                    // English texts, using listener codes 2 and 1 and cancel code 25.
                    if (A_APPREGION.equals("EN")) {

                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Background location";
                        alert.applyStyle();
                        alert.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";

                        AppUtils.setDialogIcon(alert, R.drawable.crest_48);

                        alert.showIcon = true;
                        alert.positiveText = "GO TO SETTINGS";

                        DialogActionListener enableGPSBtn = new DialogActionListener(this, 2);

                        alert.positiveListener = enableGPSBtn;

                        alert.negativeText = "CANCEL";

                        CancelClickListener closeBtn = new CancelClickListener(25);

                        alert.negativeListener = closeBtn;

                        alert.neutralText = "TERMS AND CONDITIONS";

                        DialogActionListener termsBtn = new DialogActionListener(this, 1);

                        alert.neutralListener = termsBtn;

                        alert.cancelable = false;

                        alert.show();

                    }

                    // Dutch texts, using listener codes 4 and 3 and cancel code 25.
                    if (A_APPREGION.equals("NL")) {

                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Achtergrond locatie";
                        alert.applyStyle();
                        alert.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";

                        AppUtils.setDialogIcon(alert, R.drawable.crest_48);

                        alert.showIcon = true;
                        alert.positiveText = "GA NAAR INSTELLINGEN";

                        DialogActionListener enableGPSBtn = new DialogActionListener(this, 4);

                        alert.positiveListener = enableGPSBtn;

                        alert.negativeText = "ANNULEREN";

                        CancelClickListener closeBtn = new CancelClickListener(25);

                        alert.negativeListener = closeBtn;

                        alert.neutralText = "ALGEMENE VOORWAARDEN";

                        DialogActionListener termsBtn = new DialogActionListener(this, 3);

                        alert.neutralListener = termsBtn;

                        alert.cancelable = false;

                        alert.show();

                    }

                    // Polish texts, using listener codes 6 and 5 and cancel code 26.
                    if (A_APPREGION.equals("PL")) {

                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Lokalizacja w tle";
                        alert.applyStyle();
                        alert.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";

                        AppUtils.setDialogIcon(alert, R.drawable.crest_48);

                        alert.showIcon = true;
                        alert.positiveText = "PRZEJDŹ DO USTAWIEŃ";

                        DialogActionListener enableGPSBtn = new DialogActionListener(this, 6);

                        alert.positiveListener = enableGPSBtn;

                        alert.negativeText = "ANULUJ";

                        CancelClickListener closeBtn = new CancelClickListener(26);

                        alert.negativeListener = closeBtn;

                        alert.neutralText = "WARUNKI UŻYTKOWANIA";

                        DialogActionListener termsBtn = new DialogActionListener(this, 5);

                        alert.neutralListener = termsBtn;

                        alert.cancelable = false;

                        alert.show();

                    }

                }
            }
        }

        // On Android 8 (O) and later a started background service has to be launched as a
        // foreground service. startForegroundService also requires the service to call
        // startForeground soon afterwards; that part belongs to cc_aer_location_service.
        Intent locationIntent = new Intent(this, cc_aer_location_service.class);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, locationIntent);
        } else {
            startService(locationIntent);
        }

        // Without an active, connected network, the error activity opens over this one, but
        // onCreate keeps going and still sets up location and music.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo cm_info = cm.getActiveNetworkInfo();

        if (cm_info == null || !cm_info.isConnected()) {

            Intent con_error_page = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(con_error_page);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time and distance of 0 ask both providers for every update they produce, so
        // onLocationChanged can run often and twice for one position. Every zone check must
        // therefore tolerate repeated fixes, and the one-shot flags provide that.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        songListView = findViewById(R.id.music_list);
        songList = new ArrayList();

        Cursor musicCursor;
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Passing null as the projection returns every column. The cursor is null when the query
        // cannot run, and the check below covers that case.
        musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // moveToFirst returns false on an empty result, so an empty library leaves songList empty
        // and the loop never runs.
        if (musicCursor != null && musicCursor.moveToFirst()) {

            final String MP3_TITLE_KEY = "title",
                    MP3_ID_KEY = "_id",
                    MP3_ARTIST_KEY = "artist";

            // Column indexes are looked up once by name and reused for every row.
            int titleColumn = musicCursor.getColumnIndex
                    (MP3_TITLE_KEY),
                    idColumn = musicCursor.getColumnIndex
                            (MP3_ID_KEY),
                    artistColumn = musicCursor.getColumnIndex
                            (MP3_ARTIST_KEY);

            do {

                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, songList);

            }
            while (musicCursor.moveToNext());
        }

        // The sort has to finish before the adapter is created, because the adapter shows the list
        // in its current order. The header is added before setAdapter, as ListView requires on
        // older platform versions.
        Collections.sort(songList, new SongComparator(2));
        ViewGroup infoBanner = (ViewGroup) getLayoutInflater().inflate(R.layout.player_view, songListView, false);
        songListView.addHeaderView(infoBanner);
        SongAdapter songAdapter = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapter);

        // Built last because the controller anchors to the song list and reads playback state from
        // this activity.
        showMediaController();

    }

    /**
     * Uses the index that AppUtils.songIndex reads from the tapped view and makes the service play
     * it. The controller is rebuilt only when the user paused playback earlier, and show(0) is
     * then called on whichever controller is current. It needs musicService to be bound.
     */
    public void songPicked(View view) {

        int songIndex = AppUtils.songIndex(view);
        musicService.songPosition = songIndex;
        musicService.playSong();
        if (mediaPausedByUser) {
            showMediaController();
            mediaPausedByUser = false;
        }

        mediaController.show(0);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu gm) {
        getMenuInflater().inflate(R.menu.castrum_aquae_menu, gm);
        this.optionsMenu = gm;

        optionsMenu.findItem(R.id.action_rate_platform).setVisible(true);

        return true;
    }

    /**
     * Binds and starts the music service only when serviceIntent is null, which is true on first
     * start and after stopTracking. BIND_AUTO_CREATE creates the service when needed, and
     * startService keeps it running after unbinding until stopService is called.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    @Override
    public final void saveRating(int rs) {

        try {

            connection = openConnection();

            if (connection != null) {

                String aer_query = "UPDATE cc_user_data SET Rating=? WHERE Platform='Castrum Aquae'";

                PreparedStatement ps = connection.prepareStatement(aer_query);

                ps.setInt(1, rs);

                ps.executeUpdate();
                ps.close();

            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }

        } catch (java.sql.SQLException e) {
            statusIcon.setImageResource(R.drawable.main_error);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.main_warning);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onStep() {
        stepCount++;
    }

    @Override
    public final void onStop() {
        mediaController.getClass();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences SPref = PreferenceManager.getDefaultSharedPreferences(this);

        String USERID_KEY = "USER_ID",
                EMAIL_KEY = "EMAIL";

        String A_USERID = SPref.getString(USERID_KEY, "");
        String A_EMAIL = SPref.getString(EMAIL_KEY, "");

        String userID = A_USERID;
        String platformEmail = A_EMAIL;

        if (userID != "") {

            try {

                connection = openConnection();

                String aer_query= "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";

                PreparedStatement ps = connection.prepareStatement(aer_query);

                ps.setInt(1, 1);
                ps.setString(2, platformEmail);

                ps.executeUpdate();
                ps.close();

            } catch (java.sql.SQLException e) {
                statusIcon.setImageResource(R.drawable.main_error);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.main_warning);
            }
        }

        // A failure while unregistering opens the error activity instead of crashing the teardown.
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            } catch (Exception e) {

                Intent con_error_page = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(con_error_page);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }

        if (progressDialog != null) progressDialog.dismiss();

        // This teardown mirrors stopTracking but also unbinds the music connection and saves the
        // session. saveSession returns at once when the home exit has already saved.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));

        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(musicConnection);
        saveSession();
        finish();
    }

    @Override
    public final void onLocationChanged(Location location) {

        SharedPreferences SPref = PreferenceManager.getDefaultSharedPreferences(this);

        String USERID_KEY = "USER_ID",
                KG_KEY = "KG",
                HEIGHT_KEY = "HEIGHT",
                SPEED_KEY = "SPEED";

        // Missing profile values default to 0, which makes distance and calories 0 instead of
        // causing a failure.
        String A_USERID = SPref.getString(USERID_KEY, "");
        int A_KG = SPref.getInt(KG_KEY, 0);
        int A_HEIGHT = SPref.getInt(HEIGHT_KEY, 0);
        float A_SPEED = SPref.getFloat(SPEED_KEY, 0);

        String userID = A_USERID;
        int kg = A_KG;
        int cm = A_HEIGHT;
        // This is the SPEED value stored earlier, not the current fix. The end and checkpoint
        // zones write this older value to the database and only afterwards store the new speed.
        float avg_speed = A_SPEED;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The MM-dd-yyyy date goes into the UserActivity column; saveSession builds the same
        // format for its DATE key.
        SimpleDateFormat dateUS = new SimpleDateFormat("MM-dd-yyyy");
        String date = AppUtils.formatNow(dateUS);

        SimpleDateFormat tm = new SimpleDateFormat("HH:mm:ss");
        String actual_time = AppUtils.formatNow(tm);

        // Current speed of this fix from AppUtils.speedOf. It drives the pace choice below and,
        // when between 0 and 17, is stored as SPEED by the end and checkpoint zones.
        float speed = AppUtils.speedOf(location, 3600, 1000);

        // Stride is taken as 0.415 of the height in cm, and dividing by 100000 turns centimetres
        // into kilometres. For example, 1000 steps at 180 cm give 1000 × 74.7 = 74700 cm, or 0.747
        // km.
        float distance = (float) (stepCount * (cm * 0.415)) / 100000;

        double calories = 0;

        // Speeds up to and including 7.5 use 0.8 per kg; anything faster uses 1.02. Each branch
        // also latches its pace flag for saveSession.
        if (speed <= 7.5) {
            slowPace = true;
            calories = 0.8 * kg;
        }

        if (speed > 7.5) {
            fastPace = true;
            calories = 1.02 * kg;
        }

        // Calories scale with both weight and distance. For example, 70 kg at a slow pace over
        // 0.747 km gives 56 × 0.747 ≈ 41.8; at a fast pace it gives 71.4 × 0.747 ≈ 53.3.
        calories = calories * distance;

        // Start zone. It is the only zone that adds to Platforms and writes StartTime, and it
        // marks the session started.
        if (zone01Active) {

            try {
                Location.distanceBetween(zone01Latitude, zone01Longitude, latitude, longitude, distanceResults);

                // The radius test is strict, so a fix 19.9 m away fires while one at exactly 20.0
                // m does not.
                if (distanceResults[0] < 20) {

                // Updates are removed here, and every path below calls startTracking, which
                // requests them again, so the listener stays registered afterwards. The rest of
                // this callback still runs after the removal.
                locationManager.removeUpdates(this);
                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_welcome_enter);
                if (!interactionsOff) mediaPlayer.start();

                statusIcon.setImageURI(null);
                statusIcon.setImageResource(R.drawable.main_offline);

                if (userID != "") {

                    try {

                        connection = openConnection();

                        if (connection != null) {

                            // Platforms and ActiveAirPoints both go up by 1 through the bound
                            // value, LastPlatform is set to 54 and StartTime to the current
                            // HH:mm:ss time, all for the stored UserID.
                            String aer_query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";

                            PreparedStatement ps = connection.prepareStatement(aer_query);

                            ps.setString(1, date);
                            ps.setInt(2, 54);
                            ps.setInt(3, 1);
                            ps.setInt(4, 1);
                            ps.setString(5, actual_time);
                            ps.setString(6, userID);

                            ps.executeUpdate();
                            ps.close();

                        } else {
                            Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (java.sql.SQLException e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } catch (RuntimeException e) {
                        statusIcon.setImageResource(R.drawable.main_warning);
                    } finally {
                        // When zone 32 or 33 already set syncPending, reaching the start zone
                        // queues the assessment dialog for the end of this callback.
                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                            assessmentPending = true;
                        }

                        startTracking();

                        sessionStarted = true;
                    }
                } else {
                    if (syncPending) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);
                        assessmentPending = true;
                    }

                    startTracking();

                    sessionStarted = true;
                }

                // The flag is cleared only when the fix was inside the radius and nothing above
                // threw. An exception earlier in the block is swallowed by the outer catch, which
                // leaves the zone active for the next fix.
                zone01Active = false;
                }
            } catch (Exception ignored) {}
        }

        // Same clip and icon handling as the simpler zones, but this zone also marks the session
        // started, so reaching zone 2 before zone 1 still lets zone 33 queue the assessment.
        if (zone02Active) {

            try {
                Location.distanceBetween(zone02Latitude, zone02Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_welcome);
                if (!interactionsOff) mediaPlayer.start();

                // Inside the 20 m branch this test always holds, so the icon update and the
                // clearing of the flag run whenever the clip does.
                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        // Clearing the flag in finally consumes the zone even when setting the
                        // icon throws.
                        zone02Active = false;
                        sessionStarted = true;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays castrum_point_on_entry, which zones 7, 12, 24 and 32 also use, and sets the plain
        // main_offline icon whether or not syncPending is set.
        if (zone03Active) {

            try {
                Location.distanceBetween(zone03Latitude, zone03Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone03Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays aqueduct_entry, which zones 9, 13, 15, 22, 27 and 31 share; the icon is plain
        // main_offline in both syncPending states.
        if (zone04Active) {

            try {
                Location.distanceBetween(zone04Latitude, zone04Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone04Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays aqueduct_exit, which zones 16 and 30 share; the icon is plain main_offline.
        if (zone05Active) {

            try {
                Location.distanceBetween(zone05Latitude, zone05Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults [0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone05Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays castrum_point_exit_vault, which zones 17, 21 and 29 share; the icon is plain
        // main_offline.
        if (zone06Active) {

            try {
                Location.distanceBetween(zone06Latitude, zone06Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_exit_vault);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone06Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 3 with a plain main_offline icon.
        if (zone07Active) {

            try {
                Location.distanceBetween(zone07Latitude, zone07Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone07Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays garden_entry, which zone 23 shares; the icon is plain main_offline.
        if (zone08Active) {

            try {
                Location.distanceBetween(zone08Latitude, zone08Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.garden_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults [0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone08Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 4 with a plain main_offline icon.
        if (zone09Active) {

            try {
                Location.distanceBetween(zone09Latitude, zone09Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone09Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays historical_info, which zone 19 shares; the icon is plain main_offline.
        if (zone10Active) {

            try {
                Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.historical_info);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone10Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Plays aqueduct_exit_heart, as zones 18 and 28 do. This zone always shows the heart icon
        // with the btip-off state and vibrates for 100 ms.
        if (zone11Active) {

            try {
                Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit_heart);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline_heart_btip_off);

                        Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator1.vibrate(100);

                        // The syncPending check runs after the heart icon is set, so once zone 32
                        // or 33 has fired, the plain main_offline icon replaces it; the vibration
                        // has already happened.
                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone11Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 3. Only when syncPending is set does it switch to the heart icon with
        // the btip-on state and vibrate for 100 ms.
        if (zone12Active) {

            try {
                Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_btip_on);

                            Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone12Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 4 with a plain main_offline icon.
        if (zone13Active) {

            try {
                Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone13Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Checkpoint zone. It removes and then restores location updates through startTracking,
        // writes the stored speed, the distance and the calories so far, and stores the current
        // speed for the next write.
        if (zone14Active) {

            try {

                Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.castrum_welcome_exit);
                    if (!interactionsOff) mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.main_offline);

                    if (syncPending) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);
                    }

                    if (userID != "") {

                        try {

                            connection = openConnection();

                            if (connection != null) {

                                // Speed takes the earlier stored average, while Km and Kcal take
                                // this fix's figures, which are based on the total step count so
                                // far.
                                String aer_query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";

                                PreparedStatement ps = connection.prepareStatement(aer_query);

                                ps.setString(1, date);
                                ps.setInt(2, 54);
                                ps.setInt(3, 1);
                                ps.setFloat(4, avg_speed);
                                ps.setFloat(5, distance);
                                ps.setDouble(6, calories);
                                ps.setString(7, userID);

                                ps.executeUpdate();
                                ps.close();

                            } else {
                             Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (java.sql.SQLException e) {
                            statusIcon.setImageResource(R.drawable.main_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.main_warning);
                        } finally {

                            // Only speeds strictly between 0 and 17 are stored. A stationary fix
                            // reading 0, or a fix reading 17 or more, leaves the previous SPEED in
                            // place.
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor e = SPref.edit();
                                e.putFloat(SPEED_KEY, speed);
                                e.apply();
                            }

                            startTracking();
                            // Unlike zone 1, the flag is cleared in finally, so a database failure
                            // still consumes the checkpoint.
                            zone14Active = false;
                        }
                    } else {

                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor e = SPref.edit();
                            e.putFloat(SPEED_KEY, speed);
                            e.apply();
                        }

                        startTracking();
                        zone14Active = false;
                    }
                }

            } catch (Exception ignored) {}
        }

        // Same clip as zone 4 with a plain main_offline icon.
        if (zone15Active) {

            try {
                Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone15Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 5. saveSession checks this flag: the PlatformATS update needs zones 1,
        // 16, 33 and 34 all consumed.
        if (zone16Active) {

            try {
                Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone16Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 6. It always shows the heart icon with the crpoint-off state and
        // vibrates; when syncPending is set it switches to the crpoint-on state and vibrates a
        // second time.
        if (zone17Active) {

            try {
                Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_exit_vault);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline_heart_crpoint_off);

                        Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator1.vibrate(100);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_crpoint_on);

                            vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone17Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 11. It always shows the crpoint-off heart icon and vibrates; when
        // syncPending is set it switches to heart_on and vibrates again.
        if (zone18Active) {

            try {
                Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit_heart);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline_heart_crpoint_off);

                        Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator1.vibrate(100);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_on);

                            vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);

                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone18Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 10. Only when syncPending is set does it show heart_on and vibrate for
        // 100 ms.
        if (zone19Active) {

            try {
                Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.historical_info);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_on);

                            Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone19Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Only zone playing victory_altar; the icon is plain main_offline.
        if (zone20Active) {

            try {
                Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.victory_altar);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone20Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 6 with a plain main_offline icon.
        if (zone21Active) {

            try {
                Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_exit_vault);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone21Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 4. Only when syncPending is set does it show the heart marker icon and
        // vibrate.
        if (zone22Active) {

            try {
                Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_marker_on);

                            Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);

                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone22Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 8 with a plain main_offline icon.
        if (zone23Active) {

            try {
                Location.distanceBetween(zone23Latitude, zone23Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.garden_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone23Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 3 with a plain main_offline icon.
        if (zone24Active) {

            try {
                Location.distanceBetween(zone24Latitude, zone24Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone24Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Only zone playing castrum_welcome_texts; the icon is plain main_offline.
        if (zone25Active) {

            try {
                Location.distanceBetween(zone25Latitude, zone25Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_welcome_texts);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone25Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Only zone playing temple_on_entry; the icon is plain main_offline.
        if (zone26Active) {

            try {
                Location.distanceBetween(zone26Latitude, zone26Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.temple_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone26Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 4 with a plain main_offline icon.
        if (zone27Active) {

            try {
                Location.distanceBetween(zone27Latitude, zone27Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone27Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 11, but without vibration and with the plain icon in both syncPending
        // states.
        if (zone28Active) {

            try {
                Location.distanceBetween(zone28Latitude, zone28Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit_heart);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone28Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 6. Only when syncPending is set does it show the crpoint-on heart icon
        // and vibrate.
        if (zone29Active) {

            try {
                Location.distanceBetween(zone29Latitude, zone29Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_exit_vault);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_crpoint_on);

                            Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone29Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 5. Only when syncPending is set does it show the heart marker icon and
        // vibrate.
        if (zone30Active) {

            try {
                Location.distanceBetween(zone30Latitude, zone30Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_exit);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline_heart_marker_on);

                            Vibrator vibrator1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone30Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 4 with a plain main_offline icon.
        if (zone31Active) {

            try {
                Location.distanceBetween(zone31Latitude, zone31Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.aqueduct_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone31Active = false;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Same clip as zone 3. Reaching it turns on syncPending, which changes the icons of zones
        // 11, 12, 17, 18, 19, 22, 29 and 30 on later fixes and lets zone 1 queue the assessment.
        if (zone32Active) {

            try {
                Location.distanceBetween(zone32Latitude, zone32Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_point_on_entry);
                if (!interactionsOff) mediaPlayer.start();

                if (distanceResults[0] <= 20) {

                    try {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.main_offline);

                        if (syncPending) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.main_offline);
                        }

                    } catch (Exception e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } finally {
                        zone32Active = false;
                        // Set in finally so that it holds even when setting the icon fails. Zones
                        // with lower numbers see it only on later fixes, because this callback has
                        // already passed them.
                        syncPending = true;
                    }
                }
                }
            } catch (Exception ignored) {}
        }

        // Closing zone. It writes EndTime, queues the assessment when the session was started, and
        // sets syncPending, restoring location updates through startTracking on every path.
        if (zone33Active) {

            try {

                Location.distanceBetween(zone33Latitude, zone33Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 20) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.castrum_welcome_entry_vault);
                    if (!interactionsOff) mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.main_offline);

                    if (userID != "") {

                        try {

                            connection = openConnection();

                            if (connection != null) {

                                String aer_query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";

                                PreparedStatement ps = connection.prepareStatement(aer_query);

                                ps.setString(1, date);
                                ps.setInt(2, 54);
                                ps.setInt(3, 1);
                                ps.setString(4, actual_time);
                                ps.setString(5, userID);

                                ps.executeUpdate();
                                ps.close();

                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (java.sql.SQLException e) {
                            statusIcon.setImageResource(R.drawable.main_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.main_warning);
                        } finally {
                            // The assessment is queued only when zone 1 or zone 2 fired earlier.
                            // It is shown at the end of this same callback, after the remaining
                            // zone checks.
                            if (sessionStarted) assessmentPending = true;

                            startTracking();

                            syncPending = true;
                        }
                    } else {
                        if (sessionStarted) assessmentPending = true;

                        startTracking();

                        syncPending = true;

                    }

                    // Set outside finally but still only after the inner try has finished, so a
                    // failed write does not prevent it.
                    zone33Active = false;

                }

            } catch (Exception ignored) {}
        }

        // End zone with a 50 m radius instead of 20 m. It writes the final Speed, Km and Kcal and
        // resets Rating to 0 for the user, and it stores the current speed when that speed is in
        // range.
        if (zone34Active) {

            try {
                Location.distanceBetween(zone34Latitude, zone34Longitude, latitude, longitude, distanceResults);

                // For example, a fix 35 m from the centre fires this zone, although it would not
                // fire any of zones 1 to 33.
                if (distanceResults[0] < 50) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.castrum_ending);
                    if (!interactionsOff) mediaPlayer.start();

                    if (userID != "") {

                        try {

                            connection = openConnection();

                            if (connection != null) {

                                String aer_query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";

                                PreparedStatement ps = connection.prepareStatement(aer_query);

                                ps.setString(1, date);
                                ps.setInt(2, 54);
                                ps.setFloat(3, avg_speed);
                                ps.setFloat(4, distance);
                                ps.setDouble(5, calories);
                                // Rating goes back to 0 at every session end; a later assessment
                                // answer sets it again through saveRating.
                                ps.setInt(6, 0);
                                ps.setString(7, userID);

                                ps.executeUpdate();
                                ps.close();

                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (java.sql.SQLException e) {
                            statusIcon.setImageResource(R.drawable.main_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.main_warning);
                        } finally {

                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor e = SPref.edit();
                                e.putFloat(SPEED_KEY, speed);
                                e.apply();
                            }

                            startTracking();
                            zone34Active = false;
                        }
                    } else {

                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor e = SPref.edit();
                            e.putFloat(SPEED_KEY, speed);
                            e.apply();
                        }

                        startTracking();
                        zone34Active = false;
                    }
                }
            } catch (Exception ignored) {}
        }

        // Second end zone with the same 50 m radius and writes as zone 34. Either end zone lets
        // saveSession send the Km and Kcal update.
        if (zone35Active) {

            try {
                Location.distanceBetween(zone35Latitude, zone35Longitude, latitude, longitude, distanceResults);

                if (distanceResults[0] < 50) {

                locationManager.removeUpdates(this);
                releaseMediaPlayer();

                mediaPlayer = MediaPlayer.create(this, R.raw.castrum_ending);
                if (!interactionsOff) mediaPlayer.start();

                if (userID != "") {

                    try {

                        connection = openConnection();

                        if (connection != null) {

                            String aer_query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";

                            PreparedStatement ps = connection.prepareStatement(aer_query);

                            ps.setString(1, date);
                            ps.setInt(2, 54);
                            ps.setFloat(3, avg_speed);
                            ps.setFloat(4, distance);
                            ps.setDouble(5, calories);
                            ps.setInt(6,0);
                            ps.setString(7, userID);

                            ps.executeUpdate();
                            ps.close();

                        } else {
                            Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (java.sql.SQLException e) {
                        statusIcon.setImageResource(R.drawable.main_error);
                    } catch (RuntimeException e) {
                        statusIcon.setImageResource(R.drawable.main_warning);
                    } finally {

                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor e = SPref.edit();
                            e.putFloat(SPEED_KEY, speed);
                            e.apply();
                        }

                        startTracking();
                        zone35Active = false;
                    }
                } else {

                    if (speed > 0 && speed < 17) {
                        SharedPreferences.Editor e = SPref.edit();
                        e.putFloat(SPEED_KEY, speed);
                        e.apply();
                    }

                    startTracking();
                    zone35Active = false;
                }
                }
            } catch (Exception ignored) {}
        }

        // Runs after all zone checks, so zone 1 or zone 33 firing on this fix opens the dialog in
        // the same callback. The flag is cleared in finally, so a failure shows the toast once
        // instead of retrying on every fix.
        if (assessmentPending)  {

            try {

                // The builder gets this activity as its AppUiHelper listener; saveRating is the
                // method of that interface that stores the rating.
                AssessmentBuilder assessment = new AssessmentBuilder(cc_aer_castrum_aquae.this);
                assessment.setPlatform("Castrum Aquae");
                assessment.applyDefaults();
                assessment.applyStyle();

                assessment.setListener(this);
                assessment.show();

            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }

    @Override
    public final void onPause() {

        super.onPause();
        activityPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (activityPaused) showMediaController();
        activityPaused = false;
    }

    @Override
    public final void onProviderDisabled(String provider) {

        AlertDialog.Builder prds = new AlertDialog.Builder(this);
        prds.setTitle("Location");
        prds.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        prds.setIcon(R.drawable.crest_48);
        prds.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 2));
        prds.setNegativeButton("CANCEL", new CancelClickListener(2));
        AlertDialog alert = prds.create();
        alert.setCancelable(false);
        alert.show();

        AppUtils.colorButtons("#6600cc", alert.getButton(AlertDialog.BUTTON_POSITIVE), alert, AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public final void start() {
        musicService.startPlayer();
    }

    @Override
    public final void pause(){
        mediaPausedByUser = true;
        musicService.pausePlayer();
    }

    @Override
    public final int getDuration() {
        if (musicService != null && musicServiceBound && musicService.player.isPlaying()) return musicService.player.getDuration();
        else return 0;
    }

    @Override
    public final int getCurrentPosition() {
        if (musicService != null && musicServiceBound && musicService.player.isPlaying()) return musicService.player.getCurrentPosition();
        else return 0;
    }

    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    @Override
    public final boolean isPlaying() {
        if (musicService != null && musicServiceBound) return musicService.player.isPlaying();
        return false;
    }

    @Override
    public final int getBufferPercentage() {
        return 0;
    }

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

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the rating screen with this platform's name and finishes this activity, which
            // leads to onDestroy and so to saveSession.
            case R.id.action_rate_platform:

                Intent rate_platform = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                rate_platform.putExtra("FROM_ACTIVITY", "Castrum Aquae");
                startActivity(rate_platform);
                finish();

                break;

            case R.id.action_lock:
                // The nested check repeats the case label, so it always holds here.
                if (item.getItemId() == R.id.action_lock) {

                    Drawable lockIconOFF = getResources().getDrawable(
                            R.drawable.robot_lock_off);

                    item.setIcon(lockIconOFF);

                    // FLAG_NOT_TOUCHABLE stops the window from receiving touch events, while key
                    // events such as back still arrive; onBackPressed clears the flag, and that is
                    // the only way to unlock.
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    Toast.makeText(getApplicationContext(),
                            "Screen locked.",
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.action_interaction_Off:
                if (item.getItemId() == R.id.action_interaction_Off) {

                    Drawable interactionOFF_On = getResources().getDrawable(
                            R.drawable.information_on);

                    item.setIcon(interactionOFF_On);

                    // Only the clip start is blocked, so zones keep being consumed silently.
                    // onBackPressed is the only place that turns interactions back on.
                    interactionsOff = true;

                    Toast.makeText(getApplicationContext(),
                            "Interactions off.",
                            Toast.LENGTH_LONG).show();
                }

                break;

            // Exit path. saveSession runs before stopTracking, so it still reads the live step
            // count and zone flags; DelayedRunnable code 0 runs 5 seconds later, after the
            // progress dialog has been shown.
            case android.R.id.home:

                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.crest_48);
                progressDialog.setMessage("Sending data to portal.example ...");
                progressDialog.setTitle(getString(R.string.exit_text));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                saveSession();
                stopTracking();

                Handler handler = new Handler();
                handler.postDelayed(new DelayedRunnable(this, 0), 5000);

                break;

        }
        return true;
    }

    @Override
    public final void onBackPressed() {

        Drawable lockIconOFF = getResources().getDrawable(
                R.drawable.robot_lock_on);

        optionsMenu.findItem(R.id.action_lock).setIcon(lockIconOFF);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Drawable interactionOFF_Off = getResources().getDrawable(
                R.drawable.information_off);

        optionsMenu.findItem(R.id.action_interaction_Off).setIcon(interactionOFF_Off);
        interactionsOff = false;

        AlertDialogBuilder unlockAlert = new AlertDialogBuilder(this);
        unlockAlert.title = "Unlock / Close";
        unlockAlert.applyStyle();
        unlockAlert.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";

        AppUtils.setDialogIcon(unlockAlert, R.drawable.crest_48);

        unlockAlert.showIcon = true;

        CancelClickListener closeTextBtn = new CancelClickListener(26);

        unlockAlert.positiveText = "CANCEL";

        unlockAlert.positiveListener = closeTextBtn;

        DialogActionListener closeBtn = new DialogActionListener(this, 7);

        unlockAlert.negativeText = "CLOSE";
        unlockAlert.negativeListener = closeBtn;

        unlockAlert.cancelable = false;

        // DelayedRunnable code 1 is posted with a 2000 ms delay on the object that
        // AppUtils.showDialog returns after it shows the dialog.
        AppUtils.showDialog(unlockAlert).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Requests location updates from both providers again, undoing the removeUpdates in the start,
     * checkpoint and end zones, and, when a user ID is stored, writes the current timestamp and a
     * status of the stored PLATFORM value plus 1000 for the stored email. The connection is not
     * checked for null, so a failed open ends in the RuntimeException branch.
     */
    public final void startTracking() {

        SharedPreferences SPref = PreferenceManager.getDefaultSharedPreferences(this);

        String USERID_KEY = "USER_ID",
                EMAIL_KEY = "EMAIL",
                PLATFORM_KEY = "PLATFORM";

        String A_USERID = SPref.getString(USERID_KEY, "");
        String A_EMAIL = SPref.getString(EMAIL_KEY, "");
        int A_PLATFORM = SPref.getInt(PLATFORM_KEY, 0);

        String userID = A_USERID;
        String platformEmail = A_EMAIL;
        int platformID = A_PLATFORM;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        if (userID != "") {

            try {

                connection = openConnection();

                String aer_query= "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

                Date timeNow = new Date();
                // This timestamp uses yyyy-MM-dd HH:mm:ss, unlike the MM-dd-yyyy date used
                // elsewhere, and the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String userActivity = sdf.format(timeNow);

                int platform = platformID;
                // For example, a stored PLATFORM of 7 is written as 1007, and a missing key gives
                // 1000.
                platform = platform + 1000;

                PreparedStatement ps = connection.prepareStatement(aer_query);

                ps.setString(1, userActivity);
                ps.setInt(2, platform);
                ps.setString(3, platformEmail);

                ps.executeUpdate();
                ps.close();

            } catch (java.sql.SQLException e) {
                statusIcon.setImageResource(R.drawable.main_error);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.main_warning);
            }
        }
    }

    /**
     * Adds this session's distance and calories to the daily totals in preferences, sends those
     * totals to cc_user_data when an end zone was reached, always inserts a session row, and marks
     * the platform once the required zones are done. It runs only once per instance and rereads
     * the profile because it is called from onDestroy as well as from the exit path.
     */
    public final void saveSession() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;

        SharedPreferences SPref = PreferenceManager.getDefaultSharedPreferences(this);

        String USERID_KEY = "USER_ID",
                EMAIL_KEY = "EMAIL",
                KG_KEY = "KG",
                HEIGHT_KEY = "HEIGHT",
                SPEED_KEY = "SPEED",
                DISTANCE_KEY = "DISTANCE",
                CALORIES_KEY = "CALORIES",
                DATE_KEY = "DATE";

        String A_USERID = SPref.getString(USERID_KEY, "");
        String A_EMAIL = SPref.getString(EMAIL_KEY, "");
        int A_KG = SPref.getInt(KG_KEY, 0);
        int A_HEIGHT = SPref.getInt(HEIGHT_KEY, 0);
        float A_SPEED = SPref.getFloat(SPEED_KEY, 0);

        String userID = A_USERID;
        String platformEmail = A_EMAIL;
        int kg = A_KG;
        int cm = A_HEIGHT;
        float avg_speed = A_SPEED;

        SimpleDateFormat dateUS = new SimpleDateFormat("MM-dd-yyyy");
        String date = AppUtils.formatNow(dateUS);

        // Uses the same stride formula as onLocationChanged, so it covers every step since
        // onCreate. For example, 2000 steps at 170 cm give 2000 × 70.55 / 100000 = 1.411 km.
        float distance = (float) (stepCount * (cm * 0.415)) / 100000;

        double calories = 0;

        // Both pace tests run in order, so once fastPace was latched it overrides slowPace; when
        // neither fix ever came in, calories stay 0.
        if (slowPace) calories = 0.8 * kg;

        if (fastPace) calories = 1.02 * kg;

        calories = calories * distance;

        // Reads the same DATE key that DATE_KEY writes, so it holds the day the totals belong to.
        String LASTDATE_KEY = "DATE";

        String savedDate = SPref.getString(LASTDATE_KEY, "");

        if (!TextUtils.isEmpty(savedDate)) {

            // savedDate and date are both parsed with this formatter, so it has to accept the
            // MM-dd-yyyy text produced above and stored by earlier runs. A parse failure throws
            // DateTimeParseException, which this method does not catch.
            DateTimeFormatter formatter = DateFormats.dateFormatter();

            LocalDate lastCheckedDate = LocalDate.parse(savedDate, formatter);
            LocalDate currentDate = LocalDate.parse(date, formatter);

            // Only a difference of exactly 0 adds to the totals. Any other value, including a
            // negative one after the clock moves back, starts new totals and stores today's date.
            long daysBetween = ChronoUnit.DAYS.between(lastCheckedDate, currentDate);

            if (daysBetween == 0) {
                // Same day
                float currentDistance = SPref.getFloat(DISTANCE_KEY, 0) + distance;
                float currentCalories = SPref.getFloat(CALORIES_KEY, 0) + (float) calories;

                // For example, a stored 1.2 km plus a session of 0.747 km stores 1.947 km, and
                // calories are added the same way after being cast to float.
                AppUtils.putFloats(SPref, DISTANCE_KEY, currentDistance, CALORIES_KEY, currentCalories);

            } else {
                // Different date (days: 1, 2, 3, etc.)
                SharedPreferences.Editor editor = AppUtils.editFloats(SPref, DISTANCE_KEY, distance, CALORIES_KEY, (float) calories);

                AppUtils.putStringAndApply(date, editor, DATE_KEY);

            }

        } else {
            // The first run with no stored date starts the totals from this session and records
            // today's date.
            SharedPreferences.Editor editor = AppUtils.editFloats(SPref, DISTANCE_KEY, distance, CALORIES_KEY, (float) calories);

            AppUtils.putStringAndApply(date, editor, DATE_KEY);

        }

        // Reads the daily totals back from preferences, so the values sent below are the day's
        // accumulated figures rather than this session's alone.
        float distance_score = SPref.getFloat(DISTANCE_KEY, 0);
        double energy_score = SPref.getFloat(CALORIES_KEY, 0);

        // Scales the day's distance so that 6 km gives 100. For example, 1.947 km gives 1.947 ×
        // 100 / 6 ≈ 32.45, which rounds to 32.
        int vitality = (int) Math.round(distance_score * 100.0 / 6.0);

        // The Km and Kcal update runs only when zone 34 or zone 35 has been consumed; while both
        // end zones are still active the block does nothing.
        if (zone34Active && zone35Active) {}

        else {

            try {

                connection = openConnection();

                if (connection != null) {

                    // Overwrites rather than adds, because distance_score and energy_score are
                    // already the day's totals.
                    String aer_query = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";

                    PreparedStatement ps = connection.prepareStatement(aer_query);

                    ps.setFloat(1, distance_score);
                    ps.setDouble(2, energy_score);
                    ps.setString(3, userID);

                    ps.executeUpdate();
                    ps.close();

                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }

            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.main_error);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.main_warning);
            }
        }

        try {

            connection = openConnection();

            if (connection != null) {

                // A session row is inserted on every first call, even when no zone was reached,
                // with the platform fixed to 54, the earlier stored speed and the vitality
                // computed above.
                String aer_query = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";

                PreparedStatement ps = connection.prepareStatement(aer_query);

                ps.setString(1, platformEmail);
                ps.setString(2, date);
                ps.setInt(3, 54);
                ps.setFloat(4, distance_score);
                ps.setFloat(5, avg_speed);
                ps.setDouble(6, energy_score);
                ps.setInt(7, vitality);

                ps.executeUpdate();
                ps.close();

            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (java.sql.SQLException e) {
            statusIcon.setImageResource(R.drawable.main_error);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.main_warning);
        }

        // PlatformATS is set to 1 only after zones 1, 16, 33 and 34 have all been consumed; zone
        // 35 is not part of the test.
        if (!zone34Active && !zone01Active && !zone16Active && !zone33Active) {

            try {

                connection = openConnection();

                if (connection != null) {

                    String aer_query = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Castrum Aquae'";

                    PreparedStatement ps = connection.prepareStatement(aer_query);

                    ps.setInt(1, 1);

                    ps.executeUpdate();
                    ps.close();

                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }

            } catch (java.sql.SQLException e) {
                statusIcon.setImageResource(R.drawable.main_error);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.main_warning);
            }
        }
    }

    /**
     * Stops the player only while it plays, then resets, releases and drops it. It does nothing
     * when mediaPlayer is null, so it can run before every clip and again during teardown.
     */
    public final void releaseMediaPlayer() {

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) mediaPlayer.stop();

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns a new connection, or null when anything fails; statusIcon then shows main_error for
     * an SQLException and main_warning for driver loading or any other failure. Any connection
     * already held in the field is closed first, and callers assign the result back to connection.
     */
    public final Connection openConnection() {

        Connection connection1 = null;

        final String SQL_DB_TITLE = "jdbc:jtds:sqlserver://",
                SQL_DB_LINKS_KEY = "sql.example",
                DB = ";database=",
                DB_CATALOG = "<database>",
                USER = ";user=",
                USER_ID = "<user>",
                PASSWORD = ";password=",
                PSSWRD = "<password>";

        // AppUtils.prepareConnection is called before every attempt, including when a connection
        // already exists.
        AppUtils.prepareConnection();

        try  {
            if (connection != null) {
                connection.close();
            }

            // Loads and registers the bundled JDBC driver
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();

            connection1 = DriverManager.getConnection(SQL_DB_TITLE + SQL_DB_LINKS_KEY + DB + DB_CATALOG + USER + USER_ID + PASSWORD + PSSWRD);

        } catch (java.sql.SQLException e) {
            statusIcon.setImageResource(R.drawable.main_error);
        } catch (ClassNotFoundException e) {
            statusIcon.setImageResource(R.drawable.main_warning);
        } catch (Exception e) {
            statusIcon.setImageResource(R.drawable.main_warning);
        }

        return connection1;
    }

    /**
     * Stops tracking without finishing the activity: it stops both services, releases the clip
     * player, removes the sensor and location listeners, and clears musicService and
     * serviceIntent. Clearing serviceIntent lets onStart bind and start the music service again
     * when the activity returns to the foreground.
     */
    public final void stopTracking() {

        // Any lock still held in the field is released; the block below then takes and releases a
        // new partial lock, which leaves the field null in both cases.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wakeLock == null) {

            PowerManager POW_MANAGER = (PowerManager) getSystemService(POWER_SERVICE);

            wakeLock = POW_MANAGER.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();

            wakeLock.release();
            wakeLock = null;
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));

        releaseMediaPlayer();

        // serviceIntent points to the same music service that the line above has already stopped,
        // and it is null after a previous stopTracking.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }

        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        musicService = null;
        serviceIntent = null;
    }
}
