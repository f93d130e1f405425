/*
 * Runs one tracked outdoor route screen. It counts steps from accelerometer samples, checks every
 * location fix against 28 fixed checkpoints, and reacts when the user comes within range of one:
 * it plays a sound, sets a status icon and, for some checkpoints, writes to the database. onCreate
 * wires up the sensors, both location providers, a local broadcast receiver, the music service and
 * a song list, then paints the platform status icons from a database row. onLocationChanged then
 * moves the route forward through the zone flags and the shared fields locationSaved, alertShown
 * and assessmentPending. saveSessionData turns stepCount and the stored profile values into
 * distance and calories, merges them into daily totals in shared preferences, and writes session
 * rows once per activity instance. Every database call goes through openConnection, which closes
 * the connection held in the shared field and replaces it, so each caller must use the returned
 * connection before the next call.
 */
package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.DialogActionListener;
import components.DelayedRunnable;
import components.CancelClickListener;
import components.PrevNextListener;
import components.StepDetector;
import components.StepListener;
import components.SongAdapter;
import components.SettingsClickListener;
import components.ActionReceiver;
import components.TabSelectListener;
import components.SongComparator;
import components.MusicServiceConnection;
import components.MediaControllerView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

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
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;
import net.bohush.geometricprogressview.TYPE;

/**
 * The five implemented interfaces send media-control queries, location fixes, accelerometer
 * events, step callbacks and the saveRating override to this one activity. All route state
 * therefore lives in its fields, and every callback runs against the same instance.
 */
public class cc_aer_landshut_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Captured in onCreateOptionsMenu. onBackPressed looks up the lock and interactions items
     * through it, so the menu must have been created before the back key is handled.
     */
    public Menu optionsMenu;
    /**
     * Starts null and is only read and written by stopTracking. onCreate uses its own local wake
     * lock rather than this field.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Replaced by a new instance every time setupPlaybackController runs. songPicked shows it once
     * a track has started.
     */
    public MediaControllerView mediaController;
    /**
     * Shared by every checkpoint. Each trigger calls releasePlayer before creating its sound, so
     * at most one checkpoint player exists at a time, and when several checkpoints trigger on one
     * fix the last sound wins.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Assigned in onCreate and again in updateInterconnectStatus. Checkpoint handlers call
     * removeUpdates on it, and updateInterconnectStatus requests both providers again afterwards.
     */
    public LocationManager locationManager;
    public SensorManager sensorManager;
    /**
     * This is the default accelerometer, not a dedicated step sensor. Steps are derived from its
     * raw x, y and z samples by stepDetector.
     */
    public Sensor stepSensor;
    /**
     * Incremented by onStep and never reset in this class, so every distance value covers the
     * whole life of the activity up to that moment.
     */
    public int stepCount;
    /**
     * Receives samples from onSensorChanged and reports each step back through its listener field,
     * which onCreate points at this activity.
     */
    public StepDetector stepDetector;
    /**
     * Non-null once onStart has bound the music service. stopTracking sets it back to null, so a
     * later onStart binds again.
     */
    public Intent musicIntent;
    /**
     * Read by songPicked and the media-control overrides without a null check in start, pause and
     * seekTo. stopTracking clears it.
     */
    public cc_aer_music_service musicService;
    /**
     * Holds the connection last returned by openConnection. Each new call to openConnection closes
     * this one first, so statements prepared on an older connection stop working.
     */
    public Connection connection;
    /**
     * Created by the home action and dismissed in onDestroy if it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Guards saveSessionData so its preference updates and database writes happen at most once per
     * activity instance, even though both the home action and onDestroy call it.
     */
    public boolean sessionRecorded;
    /**
     * Filled from MediaStore in onCreate through AppUtils.addSong, then sorted before it is handed
     * to SongAdapter.
     */
    public ArrayList songList;
    public ListView songListView;
    public TabLayout tabLayout;
    public ImageView statusIcon;
    public ImageView iconTop;
    public ImageView iconBottomLeft;
    public ImageView iconBottomMid;
    public ImageView iconBottomRight;
    public ImageView iconMain;
    public ImageView iconLeft;
    public ImageView iconRight;
    public GeometricProgressView progressView;

    /**
     * One flag per checkpoint, true until onLocationChanged has handled that checkpoint; after
     * that the checkpoint is never measured again. Zones 27 and 28 are declared first but are
     * tested last.
     */
    public boolean zone27Pending = true;
    public boolean zone28Pending = true;
    public boolean zone1Pending = true;
    public boolean zone2Pending = true;
    public boolean zone3Pending = true;
    public boolean zone4Pending = true;
    public boolean zone5Pending = true;
    public boolean zone6Pending = true;
    public boolean zone7Pending = true;
    public boolean zone8Pending = true;
    public boolean zone9Pending = true;
    public boolean zone10Pending = true;
    public boolean zone11Pending = true;
    public boolean zone12Pending = true;
    public boolean zone13Pending = true;
    public boolean zone14Pending = true;
    public boolean zone15Pending = true;
    public boolean zone16Pending = true;
    public boolean zone17Pending = true;
    public boolean zone18Pending = true;
    public boolean zone19Pending = true;
    public boolean zone20Pending = true;
    public boolean zone21Pending = true;
    public boolean zone22Pending = true;
    public boolean zone23Pending = true;
    public boolean zone24Pending = true;
    public boolean zone25Pending = true;
    public boolean zone26Pending = true;

    /**
     * Set from the speed of each fix and never cleared, so after mixed paces both flags can be
     * true. saveSessionData then uses the running factor, because it tests runningPace second.
     */
    public boolean walkingPace = false;
    public boolean runningPace = false;
    /**
     * Set when zone 1 or zone 2 triggers. Zone 26 checks it before queuing the assessment dialog.
     */
    public boolean locationSaved = false;
    /**
     * Set when zone 25 or zone 26 triggers. Zones 1 to 25 read it to choose alternate icons, and
     * zone 1 also checks it before queuing the assessment dialog.
     */
    public boolean alertShown = false;
    /**
     * Raised by zone 1 or zone 26 and consumed at the end of the same onLocationChanged call,
     * which shows the assessment dialog and clears the flag.
     */
    public boolean assessmentPending = false;
    /**
     * When true, checkpoint sounds are still created but never started; checkpoints keep
     * triggering. The options menu sets it and onBackPressed clears it.
     */
    public boolean interactionsOff = false;

    /**
     * Output buffer for Location.distanceBetween, shared by all 28 checkpoint tests. Only index 0,
     * the distance in metres, is read, and each call overwrites it just before its comparison.
     */
    public final float[] distanceResult = new float[28];

    /**
     * Checkpoint coordinates in decimal degrees. There is one latitude and longitude pair per zone
     * flag, matched by number.
     */
    public final double checkpoint1Latitude = 48.529230;
    public final double checkpoint1Longitude = 12.140110;

    public final double checkpoint2Latitude = 48.529060;
    public final double checkpoint2Longitude = 12.141250;

    public final double checkpoint3Latitude = 48.529660;
    public final double checkpoint3Longitude = 12.142280;

    public final double checkpoint4Latitude = 48.530520;
    public final double checkpoint4Longitude = 12.143190;

    public final double checkpoint5Latitude = 48.531250;
    public final double checkpoint5Longitude = 12.143930;

    public final double checkpoint6Latitude = 48.532070;
    public final double checkpoint6Longitude = 12.144790;

    public final double checkpoint7Latitude = 48.532730;
    public final double checkpoint7Longitude = 12.145430;

    public final double checkpoint8Latitude = 48.534320;
    public final double checkpoint8Longitude = 12.146800;

    public final double checkpoint9Latitude = 48.535020;
    public final double checkpoint9Longitude = 12.147540;

    public final double checkpoint10Latitude = 48.535560;
    public final double checkpoint10Longitude = 12.148550;

    public final double checkpoint11Latitude = 48.536070;
    public final double checkpoint11Longitude = 12.149280;

    public final double checkpoint12Latitude = 48.536650;
    public final double checkpoint12Longitude = 12.149960;

    public final double checkpoint13Latitude = 48.537140;
    public final double checkpoint13Longitude = 12.150420;

    public final double checkpoint14Latitude = 48.537650;
    public final double checkpoint14Longitude = 12.150760;

    public final double checkpoint15Latitude = 48.538310;
    public final double checkpoint15Longitude = 12.151210;

    public final double checkpoint16Latitude = 48.538870;
    public final double checkpoint16Longitude = 12.151880;

    public final double checkpoint17Latitude = 48.539660;
    public final double checkpoint17Longitude = 12.154340;

    public final double checkpoint18Latitude = 48.540150;
    public final double checkpoint18Longitude = 12.155630;

    public final double checkpoint19Latitude = 48.540690;
    public final double checkpoint19Longitude = 12.156800;

    public final double checkpoint20Latitude = 48.541110;
    public final double checkpoint20Longitude = 12.157930;

    public final double checkpoint21Latitude = 48.541580;
    public final double checkpoint21Longitude = 12.159210;

    public final double checkpoint22Latitude = 48.541960;
    public final double checkpoint22Longitude = 12.160260;

    public final double checkpoint23Latitude = 48.542410;
    public final double checkpoint23Longitude = 12.161610;

    public final double checkpoint24Latitude = 48.542780;
    public final double checkpoint24Longitude = 12.163010;

    public final double checkpoint25Latitude = 48.543370;
    public final double checkpoint25Longitude = 12.165140;

    public final double checkpoint26Latitude = 48.543870;
    public final double checkpoint26Longitude = 12.165370;

    /**
     * Checkpoints 27 and 28 are tested against a 50 metre radius instead of the 20 metres used for
     * the other checkpoints.
     */
    public final double checkpoint27Latitude = 48.533550;
    public final double checkpoint27Longitude = 12.146080;

    public final double checkpoint28Latitude = 48.539290;
    public final double checkpoint28Longitude = 12.153090;

    /**
     * Registered for the local action in onCreate and unregistered in onDestroy.
     */
    public final ActionReceiver locationReceiver = new ActionReceiver(18);

    /**
     * Checked by getDuration, getCurrentPosition and isPlaying before they touch the service's
     * player.
     */
    public boolean musicBound = false;
    /**
     * wasPaused makes onResume rebuild the playback controller only after a real pause.
     * wasMusicPaused does the same for songPicked after pause() has been called.
     */
    public boolean wasPaused = false;
    public boolean wasMusicPaused = false;

    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 18);

    /**
     * Sets up the whole screen in one pass, in this order: receiver and sensors, view lookups and
     * default icons, the platform status query, action bar, tabs, the background-location prompt,
     * the location service, a connectivity check, location updates, and finally the song list and
     * playback controller. Later callbacks rely on sensorManager, locationManager, statusIcon and
     * the icon views being assigned here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById call below, because the views are looked up in this
        // layout.
        setContentView(R.layout.cc_aer_activity_landshut_etappe);

        // The receiver is a final field created at construction, so this registration runs on
        // every create. onDestroy performs the matching unregister.
        if (locationReceiver != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("solretor.com.aer.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
        }

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        // Accelerometer samples reach onSensorChanged, which forwards them to stepDetector. The
        // detector needs its listener set before it can report steps to onStep.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        stepDetector = new StepDetector();
        stepDetector.listener = this;

        // Computed once and used only by the status 0 branches below, which compare it with 1, 2
        // and 11.
        int level = AppUtils.calendarValue(2,1);

        // statusIcon receives every later success, warning and error icon, including those set
        // inside openConnection, so it has to be found before the first database call.
        statusIcon = (ImageView) findViewById(R.id.cc_aer_user_status);
        iconLeft = findViewById(R.id.cc_aer_icon_left);
        iconMain = findViewById(R.id.cc_aer_icon_main);
        iconTop = findViewById(R.id.cc_aer_icon_top);
        iconRight = findViewById(R.id.cc_aer_icon_right);
        iconBottomLeft = findViewById(R.id.cc_aer_icon_bottom_left);
        iconBottomMid = findViewById(R.id.cc_aer_icon_bottom_mid);
        iconBottomRight = findViewById(R.id.cc_aer_icon_bottom_right);
        progressView = findViewById(R.id.cc_progress_view);
        // These defaults stay on screen when the query below fails, returns no row, or hits a
        // status or warning value that has no branch of its own.
        iconLeft.setImageResource(R.drawable.cc_icon_left_open_air_default);
        iconRight.setImageResource(R.drawable.cc_icon_light_on);
        iconMain.setImageResource(R.drawable.cc_icon_door_close);
        // The middle bottom icon starts invisible. Only the status 2 branch changes it again, to
        // GONE.
        iconBottomMid.setVisibility(View.INVISIBLE);

        // Every row returned for this platform repaints the icons, so with several rows the last
        // one decides. A null connection skips the query, and any exception is swallowed, so in
        // both cases the defaults remain.
        try {
            connection = openConnection();
            if (connection != null) {
                Statement statement = connection.createStatement();
                // Selects all columns of this platform's rows, but only Status and Warning are
                // read.
                String checkStatus = "select * from cc_platform_data where Platform= 'Landshut Etappe'";
                ResultSet checkStatusResultSet = statement.executeQuery(checkStatus);
                while (checkStatusResultSet.next()) {
                    int status = checkStatusResultSet.getInt("Status");
                    int warning = checkStatusResultSet.getInt("Warning");
                    // Status 0 picks icons from the warning code, grouped by level: 11 and above,
                    // exactly 1, at most 2 apart from 1, and everything else from 3 to 10. The
                    // last group shows the flag icon instead of the open door when there is no
                    // active warning.
                    if (status == 0){
                        if (level >= 11){
                            // Warning 0, or any value from 11 up, counts as no warning. Values 1
                            // to 4 each pick their own door icon and switch the right icon to the
                            // warning light. Values 5 to 10 change nothing, so the defaults stay.
                            if (warning == 0 || warning >= 11){
                                iconMain.setImageResource(R.drawable.cc_icon_door_open);
                            }else{
                                if (warning == 1){
                                    iconMain.setImageResource(R.drawable.cc_icon_door_close_partial_warning);
                                    iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                }else {
                                    if (warning == 2) {
                                        iconMain.setImageResource(R.drawable.cc_icon_door_close_warning);
                                        iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                    }else{
                                        if (warning == 3){
                                            iconMain.setImageResource(R.drawable.cc_icon_door_close_critical);
                                            iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                        }else {
                                            if (warning == 4) {
                                                iconMain.setImageResource(R.drawable.cc_icon_reload);
                                                iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // For level 1 the right icon is overwritten with the dance icon after
                            // the warning branch, so the warning light never remains. For example,
                            // warning 2 ends with the warning door and the dance icon.
                            if (level == 1){
                                if (warning == 0 || warning >= 11){
                                    iconMain.setImageResource(R.drawable.cc_icon_door_open);
                                }else{
                                    if (warning == 1){
                                        iconMain.setImageResource(R.drawable.cc_icon_door_close_partial_warning);
                                        iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                    }else {
                                        if (warning == 2) {
                                            iconMain.setImageResource(R.drawable.cc_icon_door_close_warning);
                                            iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                        }else{
                                            if (warning == 3){
                                                iconMain.setImageResource(R.drawable.cc_icon_door_close_critical);
                                                iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                            }else {
                                                if (warning == 4) {
                                                    iconMain.setImageResource(R.drawable.cc_icon_reload);
                                                    iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                                }
                                            }
                                        }
                                    }
                                }
                                iconRight.setImageResource(R.drawable.cc_icon_dance);
                            }else {
                                // Reached for level 2 and for zero or negative levels. It handles
                                // warnings the same way as the level 11 branch.
                                if (level <= 2) {
                                    if (warning == 0 || warning >= 11) {
                                        iconMain.setImageResource(R.drawable.cc_icon_door_open);
                                    } else{
                                        if (warning == 1){
                                            iconMain.setImageResource(R.drawable.cc_icon_door_close_partial_warning);
                                            iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                        }else {
                                            if (warning == 2) {
                                                iconMain.setImageResource(R.drawable.cc_icon_door_close_warning);
                                                iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                            }else{
                                                if (warning == 3){
                                                    iconMain.setImageResource(R.drawable.cc_icon_door_close_critical);
                                                    iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                                }else {
                                                    if (warning == 4) {
                                                        iconMain.setImageResource(R.drawable.cc_icon_reload);
                                                        iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else{
                                    // Levels 3 to 10 land here. For example, level 5 with warning
                                    // 0 shows the flag, and level 5 with warning 3 shows the
                                    // critical door with the warning light.
                                    if (warning == 0 || warning >= 11){
                                        iconMain.setImageResource(R.drawable.cc_icon_flag);
                                    }else {
                                        if (warning == 1) {
                                            iconMain.setImageResource(R.drawable.cc_icon_door_close_partial_warning);
                                            iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                        } else if (warning == 2) {
                                            iconMain.setImageResource(R.drawable.cc_icon_door_close_warning);
                                            iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                        } else{
                                            if (warning == 3){
                                                iconMain.setImageResource(R.drawable.cc_icon_door_close_critical);
                                                iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                            }else{
                                                if (warning == 4) {
                                                    iconMain.setImageResource(R.drawable.cc_icon_reload);
                                                    iconRight.setImageResource(R.drawable.cc_icon_light_off_warning);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else{
                        // Status 1 only sets the ok icon and the default left icon. Status 2
                        // switches to the error set and hides the three bottom icons and the
                        // progress view. Any other status leaves the icons unchanged.
                        if (status == 1){
                            statusIcon.setImageResource(R.drawable.cc_icon_ok);
                            iconLeft.setImageResource(R.drawable.cc_icon_left_open_air_default);
                        }else{
                            if (status == 2){
                                statusIcon.setImageResource(R.drawable.cc_icon_error);
                                iconLeft.setImageResource(R.drawable.cc_icon_left_open_air_off);
                                iconTop.setImageResource(R.drawable.cc_icon_alert);
                                iconMain.setImageResource(R.drawable.cc_icon_door_close);
                                iconRight.setImageResource(R.drawable.cc_icon_light_on);
                                iconBottomLeft.setVisibility(View.GONE);
                                iconBottomMid.setVisibility(View.GONE);
                                iconBottomRight.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        getSupportActionBar();
        getSupportActionBar().show();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, the path that saves
        // the session and stops tracking.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Landshut Etappe");

        // The same progress view is looked up again and styled here. The status 2 branch above may
        // already have hidden it, and styling does not make it visible again.
        progressView = findViewById(R.id.cc_progress_view);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.cc_aer_espresso));

        // The three tabs are added in this order, so their positions are fixed as platform,
        // weather and start point. Selection is handled by a TabSelectListener bound to this
        // activity.
        tabLayout = findViewById(R.id.cc_aer_tabs);
        AppUtils.addTab(tabLayout,"PLATFORM",R.drawable.cc_icon_platform_on);
        AppUtils.addTab(tabLayout,"WEATHER",R.drawable.cc_icon_weather);
        AppUtils.addTab(tabLayout,"START POINT",R.drawable.cc_icon_map_on);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 17));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // REGION selects the language of the background-location prompt. A missing or unmatched
        // value shows no prompt at all.
        String region = sharedPreferences.getString("REGION", "");

        // The prompt only appears when fine location is granted, the SDK level is 30 or higher,
        // and background location is not yet granted. In every other case this block does nothing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            if(Build.VERSION.SDK_INT >= 30) {
                if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED){

                    // The four region blocks are tested one after another, but one stored value
                    // can match at most one of them, so at most one prompt appears. They differ
                    // only in text and in the numeric codes passed to their listeners.
                    if (region.equals("DE")){
                        AlertDialogBuilder locationDialog = new AlertDialogBuilder(this);
                        locationDialog.title = "Standort im Hintergrund";
                        locationDialog.applyStyle();
                        locationDialog.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(locationDialog, R.drawable.cc_icon_information);
                        locationDialog.showIcon = Boolean.TRUE;
                        locationDialog.positiveText = "ZU EINSTELLUNGEN";
                        locationDialog.positiveListener = new DialogActionListener(this, 0);
                        locationDialog.negativeText = "ANNULLIEREN";
                        locationDialog.negativeListener = new CancelClickListener(26);
                        locationDialog.neutralText = "EINSATZBEDINGUNGEN";
                        locationDialog.neutralListener = new DialogActionListener(this, 8);
                        // Non-cancelable, so the user must press settings, cancel or terms to
                        // close it. The other three region dialogs use the same setting.
                        locationDialog.cancelable = Boolean.FALSE;
                        locationDialog.show();
                    }

                    if (region.equals("EN")){
                        AlertDialogBuilder locationDialog = new AlertDialogBuilder(this);
                        locationDialog.title = "Background location";
                        locationDialog.applyStyle();
                        locationDialog.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(locationDialog, R.drawable.cc_icon_information);
                        locationDialog.showIcon = Boolean.TRUE;
                        locationDialog.positiveText = "GO TO SETTINGS";
                        locationDialog.positiveListener = new DialogActionListener(this, 2);
                        locationDialog.negativeText = "CANCEL";
                        locationDialog.negativeListener = new CancelClickListener(24);
                        locationDialog.neutralText = "TERMS AND CONDITIONS";
                        locationDialog.neutralListener = new DialogActionListener(this, 1);
                        locationDialog.cancelable = Boolean.FALSE;
                        locationDialog.show();
                    }

                    if (region.equals("NL")){
                        AlertDialogBuilder locationDialog = new AlertDialogBuilder(this);
                        locationDialog.title = "Achtergrond locatie";
                        locationDialog.applyStyle();
                        locationDialog.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(locationDialog, R.drawable.cc_icon_information);
                        locationDialog.showIcon = Boolean.TRUE;
                        locationDialog.positiveText = "GA NAAR INSTELLINGEN";
                        locationDialog.positiveListener = new DialogActionListener(this, 4);
                        locationDialog.negativeText = "ANNULEREN";
                        locationDialog.negativeListener = new CancelClickListener(24);
                        locationDialog.neutralText = "ALGEMENE VOORWAARDEN";
                        locationDialog.neutralListener = new DialogActionListener(this, 3);
                        locationDialog.cancelable = Boolean.FALSE;
                        locationDialog.show();
                    }

                    if (region.equals("PL")){
                        AlertDialogBuilder locationDialog = new AlertDialogBuilder(this);
                        locationDialog.title = "Lokalizacja w tle";
                        locationDialog.applyStyle();
                        locationDialog.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(locationDialog, R.drawable.cc_icon_information);
                        locationDialog.showIcon = Boolean.TRUE;
                        locationDialog.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                        locationDialog.positiveListener = new DialogActionListener(this, 6);
                        locationDialog.negativeText = "ANULUJ";
                        locationDialog.negativeListener = new CancelClickListener(25);
                        locationDialog.neutralText = "WARUNKI UŻYTKOWANIA";
                        locationDialog.neutralListener = new DialogActionListener(this, 5);
                        locationDialog.cancelable = Boolean.FALSE;
                        locationDialog.show();
                    }

                }
            }
        }

        // From Android O on, the location service has to be started as a foreground service, while
        // older versions use a plain startService. onDestroy and stopTracking stop it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        // With no active, connected network, the error screen opens on top of this one. Setup
        // still continues below.
        ConnectivityManager connectivityManager =  (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected){
            Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
            // overridePendingTransition comes right after startActivity so the fade applies to
            // that transition.
            startActivity(errorIntent);
            overridePendingTransition(R.anim.cc_aer_fade_in, R.anim.cc_aer_fade_out);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers report every change, with no minimum time or distance, and every fix goes
        // to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        // Builds the list from every audio row in external MediaStore storage. A null or empty
        // cursor leaves the list empty, but the adapter is still attached.
        songListView = (ListView) findViewById(R.id.cc_aer_song_list);
        songList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // moveToFirst returns false on an empty result, which skips the do-while, so no row is
        // read that does not exist.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // Column indexes are looked up once before the loop. Each row then contributes its ID,
            // title and artist.
            int titleColumn = musicCursor.getColumnIndex (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId,thisTitle,thisArtist,songList);
            } while (musicCursor.moveToNext());
        }
        // Sorted before the adapter is created, so the list appears in comparator order from the
        // start.
        Collections.sort(songList, new SongComparator(18));
        LayoutInflater inflater = getLayoutInflater();
        // The player layout is added as the list's header view, above all songs, and is created
        // before the adapter is set.
        ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.cc_aer_layout_player,songListView, false);
        songListView.addHeaderView(footer);
        SongAdapter songAdapter = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapter);
        // Needs the song list view to be in place, because the controller anchors itself to it.
        setupPlaybackController();
    }

    /**
     * Turns the back key into an unlock-and-confirm step. It restores the lock and interactions
     * icons, makes the window touchable again, re-enables checkpoint sounds, and shows a
     * non-cancelable dialog. The super implementation is not called, so back never closes the
     * screen directly; only the dialog's CLOSE button does.
     */
    @Override
    public final void onBackPressed() {

        optionsMenu = optionsMenu;

        Drawable lockIcon = getResources().getDrawable(R.drawable.cc_icon_lock_open);
        MenuItem lockItem = optionsMenu.findItem(R.id.cc_menu_screen_lock);
        lockItem.setIcon(lockIcon);
        // Clears the flag that the screen-lock menu item sets, so touches reach the window again.
        // Back keys still arrive while the screen is locked, which makes this the way to unlock
        // it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Drawable interactionsIcon = getResources().getDrawable(R.drawable.cc_icon_interactions_on);
        MenuItem interactionsItem = optionsMenu.findItem(R.id.cc_menu_interactions_off);
        interactionsItem.setIcon(interactionsIcon);
        interactionsOff = false;

        AlertDialogBuilder closeDialog = new AlertDialogBuilder(this);
        closeDialog.title = "Unlock / Close";
        closeDialog.applyStyle();
        closeDialog.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(closeDialog, R.drawable.cc_icon_information);
        closeDialog.showIcon = Boolean.TRUE;
        // The button roles are swapped: the positive button cancels, and the negative button,
        // labelled CLOSE, goes through DialogActionListener with code 7.
        closeDialog.positiveText = "CANCEL";
        closeDialog.positiveListener = new CancelClickListener(25);
        closeDialog.negativeText = "CLOSE";
        closeDialog.negativeListener = new DialogActionListener(this, 7);
        closeDialog.cancelable = Boolean.FALSE;

        // A DelayedRunnable is posted to run 2000 ms after the dialog is shown, through the object
        // returned by AppUtils.showDialog.
        AppUtils.showDialog(closeDialog).postDelayed(new DelayedRunnable(this, 1), 2000L);
    }

    /**
     * Inflates the options menu, keeps a reference to it for onBackPressed, and makes the
     * post-rating item visible. Returning true displays the menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cc_aer_options_menu, menu);
        optionsMenu = menu;
        MenuItem item = optionsMenu.findItem(R.id.cc_menu_post_rating);
        item.setVisible(true);
        return true;
    }

    /**
     * Handles four actions: muting checkpoint sounds, locking the screen, opening the rating
     * screen, and the up arrow, which records the session and shuts tracking down. Every path
     * returns true, so no item ever reaches the superclass handler.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){

            // Turning interactions off only keeps checkpoint sounds from starting. Checkpoints
            // still trigger, change icons and write data. onBackPressed turns interactions back
            // on.
            case R.id.cc_menu_interactions_off:
                if (item.getItemId() == R.id.cc_menu_interactions_off){
                    item.setIcon(getResources().getDrawable(R.drawable.cc_icon_interactions_off));
                    interactionsOff =true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches until onBackPressed clears
            // it.
            case R.id.cc_menu_screen_lock:
                if (item.getItemId() == R.id.cc_menu_screen_lock){
                    item.setIcon(getResources().getDrawable(R.drawable.cc_icon_lock_on));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            // Passes the platform name as FROM_ACTIVITY and finishes this screen, which leads to
            // onDestroy and its session save.
            case R.id.cc_menu_post_rating:
                Intent ratingIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                ratingIntent.putExtra("FROM_ACTIVITY", "Landshut Etappe");
                startActivity(ratingIntent);
                finish();
                break;

            case android.R.id.home:
                // The progress dialog is made non-cancelable and stays up until onDestroy
                // dismisses it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.cc_icon_information);
                progressDialog.setMessage("Sending data to server.example ...");
                progressDialog.setTitle(getString(R.string.cc_aer_progress_title));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // The session is saved first, and stopTracking then removes the location and
                // sensor listeners, so no checkpoint can fire after the save. The later save in
                // onDestroy becomes a no-op because of sessionRecorded.
                saveSessionData();
                stopTracking();

                // The DelayedRunnable is posted to a new Handler on the current thread and runs
                // after 5000 ms.
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000L);

                return true;
        }
        return true;
    }

    /**
     * Tears everything down. It marks the interconnect contact row with status 1, unregisters the
     * broadcast receiver, dismisses the progress dialog, stops both services, releases the
     * checkpoint player, unregisters the sensor and location listeners, unbinds the music service,
     * and saves the session.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // USER_ID only decides whether the update runs. The row is identified by the EMAIL
        // preference.
        String userID = sharedPreferences.getString("USER_ID","");
        String userEmail = sharedPreferences.getString("EMAIL","");

        if (userID != "") {
            try {
                connection = openConnection();
                String updateInterconnectPlusStatus = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement updateInterconnectPlusStatusStatement = connection.prepareStatement(updateInterconnectPlusStatus);
                updateInterconnectPlusStatusStatement.setInt(1, 1);
                updateInterconnectPlusStatusStatement.setString(2, userEmail);
                updateInterconnectPlusStatusStatement.executeUpdate();
                updateInterconnectPlusStatusStatement.close();
            } catch (SQLException e) {
                // Database failures show the warning icon and other runtime failures the error
                // icon. Teardown continues in both cases.
                statusIcon.setImageResource(R.drawable.cc_icon_warning);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_error);
            }
        }

        BroadcastReceiver broadcastReceiver = locationReceiver;
        boolean receiverRegistered = broadcastReceiver != null;
         if (receiverRegistered == true){
            try{
                // An exception while unregistering opens the error screen instead of being thrown.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            } catch (Exception e){
                Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(errorIntent);
                overridePendingTransition(R.anim.cc_aer_fade_in, R.anim.cc_aer_fade_out);
            }
        }

        if (progressDialog != null){
            progressDialog.dismiss();
        }

        // stopService on a service that is not running has no effect, so these calls also work
        // after stopTracking has already stopped both services.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));

        releasePlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Matches the bindService call made in onStart.
        unbindService(musicConnection);

        // Runs after the listeners are removed, so no further steps are added to the distance
        // being saved.
        saveSessionData();

        finish();
    }

    /**
     * Required by SensorEventListener. Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs for every fix from either provider. It derives the current distance and calories from
     * the step count, then tests each still-pending checkpoint in order 1 to 28, so one fix can
     * trigger several checkpoints. A checkpoint's flag is cleared only after its handler has run;
     * an exception before that is swallowed by that zone's outer catch, and the checkpoint is
     * tested again on the next fix. Last, it shows the assessment dialog if a checkpoint asked for
     * it.
     */
    @Override
    public final void onLocationChanged(Location location) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID","");
        // The profile values default to 0, so a missing weight gives zero calories and a missing
        // height gives zero distance.
        int userWeight = sharedPreferences.getInt("KG",0);
        int userHeight = sharedPreferences.getInt("HEIGHT",0);
        float userSpeed = sharedPreferences.getFloat("SPEED",0);
        double iconLatitude = location.getLatitude();
        double iconLongitude = location.getLongitude();
        // The date and time strings are written to UserActivity, StartTime and EndTime in the user
        // row.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = AppUtils.formatNow(sdf);
        SimpleDateFormat st = new SimpleDateFormat("HH:mm:ss");
        String currentTime = AppUtils.formatNow(st);
        // AppUtils.speedOf computes this fix's speed with the factors 3600 and 1000. The value
        // chooses the calorie factor below, and zones 13, 27 and 28 store it as SPEED.
        float locationSpeed = AppUtils.speedOf(location, 3600, 1000);
        // Step length is height times 0.415, and the total is divided by 100000. Example: 1000
        // steps at height 180 give 1000 * 74.7 / 100000 = 0.747, which is written as Km.
        float distanceKm = (float) (stepCount * (userHeight * 0.415)) / 100000.0F;

        double kcalPerKilogram = 0;

        // Speeds up to and including 7.50 use 0.80 and set walkingPace; faster fixes use 1.02 and
        // set runningPace. Both tests use the same value, so exactly one branch runs per fix.
        if (locationSpeed <= 7.50) {
            walkingPace = true;
            kcalPerKilogram = 0.80;
        }

        if (locationSpeed > 7.50) {
            runningPace = true;
            kcalPerKilogram = 1.02;
        }

        // Example: 0.80 * 70 kg * 0.747 = 41.832 at walking pace, or 1.02 * 70 * 0.747 = 53.3358
        // at running pace.
        double kcalCalories = (kcalPerKilogram * userWeight) * distanceKm;

        // Each checkpoint triggers once, when the user comes within range of it.
        if (zone1Pending) {
            // Zone 1 is one end of the route. It records the start time and increments Platforms
            // and ActiveAirPoints in the user row. Like every zone, its outer catch swallows all
            // errors, so one failing zone never stops the later zones from being tested on the
            // same fix.
            try {
             Location.distanceBetween(checkpoint1Latitude, checkpoint1Longitude, iconLatitude, iconLongitude, distanceResult);
                // The test is strictly below 20 metres, so a fix reported at exactly 20 metres
                // does not trigger.
                if (distanceResult[0] < 20) {
                    // Updates are requested again by updateInterconnectStatus, which both the
                    // database branch and the no-user branch call further down.
                    locationManager.removeUpdates(this);
                    // Frees the previous checkpoint sound before the new one is created.
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_result);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }

                    // Setting a null URI clears the current image before the new resource is
                    // assigned.
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_icon_location);

                    if (userID != "") {
                        try {
                            connection = openConnection();
                            // A null result means openConnection failed. The user only gets a
                            // toast, and the finally block still completes the zone.
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                if (userID != "") {
                                    String updateActiveAirPoints = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
                                    PreparedStatement updateActiveAirPointsStatement = connection.prepareStatement(updateActiveAirPoints);
                                    updateActiveAirPointsStatement.setString(1, currentDate);
                                    // LastPlatform is written as the fixed value 145, the same
                                    // value used by every other update and by the session row for
                                    // this route.
                                    updateActiveAirPointsStatement.setInt(2, 145);
                                    // Platforms and ActiveAirPoints are incremented by 1 in SQL,
                                    // so each trigger adds again. The zone flag limits this to one
                                    // trigger per activity instance.
                                    updateActiveAirPointsStatement.setInt(3, 1);
                                    updateActiveAirPointsStatement.setInt(4, 1);
                                    updateActiveAirPointsStatement.setString(5, currentTime);
                                    updateActiveAirPointsStatement.setString(6, userID.toString());
                                    updateActiveAirPointsStatement.executeUpdate();
                                    updateActiveAirPointsStatement.close();
                                }
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_error);
                        } finally {
                            // If the far-end checkpoints have already set alertShown, arriving at
                            // zone 1 queues the assessment dialog that is shown at the end of this
                            // method.
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                                assessmentPending = true;
                            }

                            // Runs whether the update succeeded or failed, so location updates
                            // resume and the interconnect row is stamped either way.
                            updateInterconnectStatus();
                            // Marks that a starting checkpoint was reached. Zone 26 needs this
                            // before it will queue the assessment.
                            locationSaved = true;
                            zone1Pending = false;
                        }
                    } else {
                        if (alertShown == true){
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            assessmentPending = true;
                        }

                        updateInterconnectStatus();
                        locationSaved = true;
                        zone1Pending = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 2 vibrates for 100 ms and shows the start icon, or vibrates a second time and shows
        // the no-connection icon once alertShown is set. Like zone 1, it also sets locationSaved.
        if (zone2Pending){
            try {
                Location.distanceBetween(checkpoint2Latitude, checkpoint2Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_start);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_start);
                            Vibrator vibrator1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                            if (alertShown ==  true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_no_connection);
                                Vibrator vibrator2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator2.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            // Clearing the flag in finally completes the zone even if the icon or
                            // vibrator calls fail. An exception from the sound setup above this
                            // block still leaves the zone pending.
                            zone2Pending = false;
                            locationSaved = true;
                        }
                    }
                }
            }catch (Exception e) {

            }
        }

        // Zone 3 only plays its sound and shows the location icon, with no database write. Zones 4
        // to 12 and 14 to 24 follow the same pattern, each with its own sound.
        if (zone3Pending){
            try {
                Location.distanceBetween(checkpoint3Latitude, checkpoint3Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_walking);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone3Pending = false;
                        }
                    }
                }
            }catch (Exception e){

            }

        }

        // Zone 4 plays the warning sound, which zone 20 reuses. It only changes the icon and
        // clears its flag.
        if (zone4Pending){
            try {
                Location.distanceBetween(checkpoint4Latitude, checkpoint4Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_warning);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone4Pending = false;
                        }
                    }
                }
            } catch (Exception e){

            }
        }

        // Zone 5 shares its sound with zone 21. If one fix lies within 20 metres of zone 5 and a
        // later checkpoint, both trigger in this call, and the later sound replaces this one.
        if (zone5Pending){
            try {
                Location.distanceBetween(checkpoint5Latitude, checkpoint5Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_connection);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone5Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 6 uses the same sound as zones 9 and 12. In every plain zone from 3 to 24, the icon
        // chosen under alertShown is the same location icon, so what the user sees does not depend
        // on that flag.
        if (zone6Pending){
            try {
                Location.distanceBetween(checkpoint6Latitude, checkpoint6Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_bottom_blue);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }

        }

        // Zone 7 reuses the walking sound of zone 3, which zones 14, 17 and 24 also play.
        if (zone7Pending){
            try {
                Location.distanceBetween(checkpoint7Latitude, checkpoint7Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_walking);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone7Pending = false;
                        }
                    }
                }
            } catch (Exception e){

            }
        }

        // Zone 8 shares its intro sound with zone 15.
        if (zone8Pending){
            try {
                Location.distanceBetween(checkpoint8Latitude, checkpoint8Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_intro);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone8Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 9 is the second of the three zones that play the bottom_blue sound.
        if (zone9Pending){
            try {
                Location.distanceBetween(checkpoint9Latitude, checkpoint9Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_bottom_blue);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone9Pending = false;
                        }
                    }
                }
            } catch (Exception e){

            }

        }

        // Zone 10 is the only checkpoint that plays the chance sound.
        if (zone10Pending){
            try {
                Location.distanceBetween(checkpoint10Latitude, checkpoint10Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_chance);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone10Pending = false;
                        }
                    }
                }
            } catch (Exception e){

            }

        }

        // Zone 11 is the only checkpoint that plays the bottom_red sound.
        if (zone11Pending){
            try {
                Location.distanceBetween(checkpoint11Latitude, checkpoint11Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_bottom_red);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone11Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 12 is the last of the three bottom_blue zones before the midpoint record at zone
        // 13.
        if (zone12Pending){
            try {
                Location.distanceBetween(checkpoint12Latitude, checkpoint12Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_bottom_blue);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 13 is a midpoint record. It stops updates, writes the stored speed, the distance
        // and the calories, adds one ActiveAirPoint, and then saves this fix's speed as SPEED if
        // it lies in range.
        if (zone13Pending){
            try {
                Location.distanceBetween(checkpoint13Latitude, checkpoint13Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_speed);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_icon_location);
                    if (alertShown == true){
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.cc_icon_location);
                    }
                    if (userID != "") {
                        try {
                            connection = openConnection();
                            // Here the non-null case comes first. The update then follows the same
                            // statement pattern as zone 1.
                            if (connection != null) {
                                String updateKcalPlusKm = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
                                PreparedStatement updateKcalPlusKmStatement = connection.prepareStatement(updateKcalPlusKm);
                                updateKcalPlusKmStatement.setString(1, currentDate);
                                updateKcalPlusKmStatement.setInt(2, 145);
                                updateKcalPlusKmStatement.setInt(3, 1);
                                // This is the SPEED preference read at the top of this call, the
                                // value saved by an earlier checkpoint, not the speed of the
                                // current fix.
                                updateKcalPlusKmStatement.setFloat(4, userSpeed);
                                updateKcalPlusKmStatement.setFloat(5, distanceKm);
                                updateKcalPlusKmStatement.setDouble(6, kcalCalories);
                                updateKcalPlusKmStatement.setString(7, userID.toString());
                                updateKcalPlusKmStatement.executeUpdate();
                                updateKcalPlusKmStatement.close();
                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_error);
                        } finally {

                            // Only speeds strictly between 0 and 17 replace the stored value. For
                            // example, 12.3 is saved, while 0 or 18 leave SPEED unchanged.
                            if (locationSpeed > 0 && locationSpeed < 17) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", locationSpeed);
                                editor.apply();
                            }
                            updateInterconnectStatus();
                        }
                    }else {
                        if (locationSpeed > 0 && locationSpeed < 17) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", locationSpeed);
                            editor.apply();
                        }
                        updateInterconnectStatus();
                    }
                    // Cleared after both branches rather than in finally. If the speed save or
                    // updateInterconnectStatus throws, the outer catch leaves zone 13 pending.
                    zone13Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Zone 14 is the first plain checkpoint after zone 13 and is tested against the same fix,
        // after zone 13's handling has finished.
        if (zone14Pending){
            try {
                Location.distanceBetween(checkpoint14Latitude, checkpoint14Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_walking);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 15 repeats the intro sound of zone 8.
        if (zone15Pending){
            try {
                Location.distanceBetween(checkpoint15Latitude, checkpoint15Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_intro);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone15Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 16 is the only checkpoint that plays the no_air sound.
        if (zone16Pending){
            try {
                Location.distanceBetween(checkpoint16Latitude, checkpoint16Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_air);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone16Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 17 is another walking-sound checkpoint, like zones 3, 7, 14 and 24.
        if (zone17Pending){
            try {
                Location.distanceBetween(checkpoint17Latitude, checkpoint17Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_walking);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 18 is the only checkpoint that plays the cheers sound.
        if (zone18Pending){
            try {
                Location.distanceBetween(checkpoint18Latitude, checkpoint18Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_cheers);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 19 is the only checkpoint that plays the no_wifi sound.
        if (zone19Pending){
            try {
                Location.distanceBetween(checkpoint19Latitude, checkpoint19Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_wifi);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone19Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 20 repeats the warning sound of zone 4.
        if (zone20Pending){
            try {
                Location.distanceBetween(checkpoint20Latitude, checkpoint20Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_warning);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 21 repeats the no_connection sound of zone 5.
        if (zone21Pending){
            try {
                Location.distanceBetween(checkpoint21Latitude, checkpoint21Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_connection);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 22 is the only checkpoint that plays the no_pr sound.
        if (zone22Pending){
            try {
                Location.distanceBetween(checkpoint22Latitude, checkpoint22Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_pr);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone22Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 23 is the only checkpoint that plays the no_support sound.
        if (zone23Pending){
            try {
                Location.distanceBetween(checkpoint23Latitude, checkpoint23Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_support);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone23Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 24 is the last plain checkpoint before zones 25 and 26, which change alertShown and
        // the assessment state.
        if (zone24Pending){
            try {
                Location.distanceBetween(checkpoint24Latitude, checkpoint24Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_walking);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_location);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            zone24Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 25 shows the signal icon and vibrates for 100 ms. It sets alertShown, which
        // switches later zone 1 and zone 2 triggers to their alternate behaviour.
        if (zone25Pending){
            try {
                Location.distanceBetween(checkpoint25Latitude, checkpoint25Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_no_signal);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    if (distanceResult[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_icon_signal);
                            Vibrator vibrator1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator1.vibrate(100);
                            if (alertShown == true){
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_icon_location);
                            }
                        } catch (Exception e){
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } finally {
                            // Set in finally, so alertShown becomes true even if the icon or the
                            // vibration fails.
                            alertShown = true;
                            zone25Pending = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Zone 26 is the other end of the route. It stops updates, adds one ActiveAirPoint and
        // records the end time, queues the assessment if zone 1 or zone 2 was reached earlier, and
        // sets alertShown.
        if (zone26Pending){
            try {
                Location.distanceBetween(checkpoint26Latitude, checkpoint26Longitude, iconLatitude, iconLongitude, distanceResult);
                if (distanceResult[0] < 20) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_nice);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_icon_location);

                    if (userID != "") {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                if (userID != "") {
                                    String updateActiveAirPoints = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
                                    PreparedStatement updateActiveAirPointsStatement = connection.prepareStatement(updateActiveAirPoints);
                                    updateActiveAirPointsStatement.setString(1, currentDate);
                                    updateActiveAirPointsStatement.setInt(2, 145);
                                    updateActiveAirPointsStatement.setInt(3, 1);
                                    updateActiveAirPointsStatement.setString(4, currentTime);
                                    updateActiveAirPointsStatement.setString(5, userID.toString());
                                    updateActiveAirPointsStatement.executeUpdate();
                                    updateActiveAirPointsStatement.close();
                                }
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_error);
                        } finally {
                            // The assessment is queued only if a starting checkpoint was reached
                            // in this activity. For example, the order 1 then 26 shows it, while
                            // 26 alone does not; 26 still sets alertShown, so a later zone 1
                            // trigger will queue it.
                            if (locationSaved) {
                                assessmentPending = true;
                            }
                            updateInterconnectStatus();
                            alertShown = true;
                        }
                    } else {
                        if (locationSaved) {
                            assessmentPending = true;
                        }
                        updateInterconnectStatus();
                        alertShown = true;
                    }
                    zone26Pending = false;
                }
            } catch (Exception e) {

            }
        }

        // Zones 27 and 28 use a 50 metre radius. They write the stored speed, distance and
        // calories with Rating reset to 0, and do not change ActiveAirPoints. Reaching either one
        // also makes saveSessionData write the daily totals to the user row.
        if (zone27Pending) {
            try {
                Location.distanceBetween(checkpoint27Latitude, checkpoint27Longitude, iconLatitude, iconLongitude, distanceResult);
                // With this radius, a fix 30 metres away triggers zone 27, although the same
                // distance would not trigger zones 1 to 26.
                if (distanceResult[0] < 50) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_pause);
                    if(!interactionsOff){
                        mediaPlayer.start();
                    }

                    if (userID != "") {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateKcalPlusKm = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                PreparedStatement updateKcalPlusKmStatement = connection.prepareStatement(updateKcalPlusKm);
                                updateKcalPlusKmStatement.setString(1, currentDate);
                                updateKcalPlusKmStatement.setInt(2, 145);
                                updateKcalPlusKmStatement.setFloat(3, userSpeed);
                                updateKcalPlusKmStatement.setFloat(4, distanceKm);
                                updateKcalPlusKmStatement.setDouble(5, kcalCalories);
                                // Rating is reset to 0 here. saveRating later writes the value
                                // chosen in the assessment dialog.
                                updateKcalPlusKmStatement.setInt(6, 0);
                                updateKcalPlusKmStatement.setString(7, userID.toString());
                                updateKcalPlusKmStatement.executeUpdate();
                                updateKcalPlusKmStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_warning);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_icon_error);
                        } finally {

                            if (locationSpeed > 0 && locationSpeed < 17) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", locationSpeed);
                                editor.apply();
                            }
                            updateInterconnectStatus();
                        }
                    } else {
                        if (locationSpeed > 0 && locationSpeed < 17) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", locationSpeed);
                            editor.apply();
                        }
                        updateInterconnectStatus();
                    }
                    zone27Pending = false;
                }
            }catch (Exception e) {

            }
        }

            // Identical to zone 27 apart from the checkpoint it measures against. Completing it
            // counts for the daily totals in saveSessionData but not for the platform flag.
            if (zone28Pending){
                try {
                    Location.distanceBetween(checkpoint28Latitude, checkpoint28Longitude, iconLatitude, iconLongitude, distanceResult);
                    if (distanceResult[0] < 50) {
                        locationManager.removeUpdates(this);
                        releasePlayer();
                        mediaPlayer = MediaPlayer.create(this, R.raw.cc_aer_sound_pause);
                        if(!interactionsOff){
                            mediaPlayer.start();
                        }

                        if (userID != "") {
                            try {
                                connection = openConnection();
                                if (connection == null) {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    String updateKcalPlusKm = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                    PreparedStatement updateKcalPlusKmStatement = connection.prepareStatement(updateKcalPlusKm);
                                    updateKcalPlusKmStatement.setString(1, currentDate);
                                    updateKcalPlusKmStatement.setInt(2, 145);
                                    updateKcalPlusKmStatement.setFloat(3, userSpeed);
                                    updateKcalPlusKmStatement.setFloat(4, distanceKm);
                                    updateKcalPlusKmStatement.setDouble(5, kcalCalories);
                                    updateKcalPlusKmStatement.setInt(6, 0);
                                    updateKcalPlusKmStatement.setString(7, userID.toString());
                                    updateKcalPlusKmStatement.executeUpdate();
                                    updateKcalPlusKmStatement.close();
                                }
                            } catch (SQLException e) {
                                statusIcon.setImageResource(R.drawable.cc_icon_warning);
                            } catch (RuntimeException e) {
                                statusIcon.setImageResource(R.drawable.cc_icon_error);
                            } finally {

                                if (locationSpeed > 0 && locationSpeed < 17) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putFloat("SPEED", locationSpeed);
                                    editor.apply();
                                }
                                updateInterconnectStatus();
                            }
                        } else {
                            if (locationSpeed > 0 && locationSpeed < 17) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", locationSpeed);
                                editor.apply();
                            }
                            updateInterconnectStatus();
                        }
                        zone28Pending = false;
                    }
                }catch (Exception e) {

                }

            }

        // Shown at most once per request, because the flag is cleared in finally whether the
        // dialog appears or the builder throws. The builder gets this activity as its listener,
        // which leads to saveRating.
        if (assessmentPending) {
            try {
                AssessmentBuilder assessmentBuilder = new AssessmentBuilder(this);
                assessmentBuilder.setPlatform("Landshut Etappe");
                assessmentBuilder.applyDefaults();
                assessmentBuilder.applyStyle();
                assessmentBuilder.setListener(this);
                assessmentBuilder.show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }

    /**
     * Only shows a toast. No listener or registration is changed.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable dialog that offers the location settings. It is called once for each
     * provider that is turned off, so turning off both GPS and network can stack two dialogs.
     */
    @Override
    public final void onProviderDisabled(String provider) {

        AlertDialog.Builder checkNetworkInfo = new AlertDialog.Builder(this);
        checkNetworkInfo.setTitle("Location");
        checkNetworkInfo.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        checkNetworkInfo.setIcon(R.drawable.cc_icon_information);
        checkNetworkInfo.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 18));

        checkNetworkInfo.setNegativeButton("CANCEL", new CancelClickListener(0));

        AlertDialog networkDialog = checkNetworkInfo.create();
        networkDialog.setCancelable(false);
        networkDialog.show();
        // The buttons only exist after show(), so colouring has to happen here.
        // AppUtils.colorButtons gets the positive button and the negative button constant, and the
        // dark text colour is applied to its result.
        AppUtils.colorButtons("#6600cc", networkDialog.getButton(AlertDialog.BUTTON_POSITIVE), networkDialog, AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#111111"));
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Called by stepDetector for each detected step. The count feeds the distance formula in
     * onLocationChanged and saveSessionData.
     */
    @Override
    public final void onStep() {
        stepCount += 1;
    }

    /**
     * Records the pause so that onResume rebuilds the playback controller.
     */
    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;

        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Registers the accelerometer listener again, for example after stopTracking removed it, then
     * rebuilds the playback controller only if a pause happened since the last rebuild.
     */
    @Override
    public final void onResume() {
        super.onResume();

        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

        if(wasPaused){
            setupPlaybackController();
            wasPaused = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Binds and starts the music service only while musicIntent is null, so repeated starts do not
     * bind twice. stopTracking clears musicIntent, which lets a later start bind again.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if(musicIntent == null){
            musicIntent = new Intent(this, cc_aer_music_service.class);
            bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(musicIntent);
        }
    }

    /**
     * Only accelerometer events reach the detector, together with the event timestamp and the x, y
     * and z values.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    /**
     * Writes the chosen rating to every cc_user_data row whose Platform column holds this route's
     * name. A failed connection shows a toast; SQL and runtime failures show the warning and error
     * icons.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String updateRating = "UPDATE cc_user_data SET Rating=? WHERE Platform='Landshut Etappe'";
                PreparedStatement updateRatingStatement = connection.prepareStatement(updateRating);
                updateRatingStatement.setInt(1, rating);
                updateRatingStatement.executeUpdate();
                updateRatingStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_icon_warning);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.cc_icon_error);
        }
    }

    /**
     * Click handler for a song row. It sets the service position from the clicked view, starts
     * playback, rebuilds the controller if playback had been paused through pause(), and shows the
     * controller with timeout 0, which keeps it visible until it is hidden.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if(wasMusicPaused){
            setupPlaybackController();
            wasMusicPaused = false;
        }
        mediaController.show(0);
    }

    /**
     * Forwards to the bound service. musicService must be non-null, which stops being true after
     * stopTracking.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * The flag makes the next songPicked rebuild the controller before showing it.
     */
    @Override
    public final void pause() {
        wasMusicPaused = true;
        musicService.pausePlayer();
    }

    /**
     * Returns 0 unless the service exists, musicBound is true and the player is playing, so a
     * paused track reports a duration of 0.
     */
    @Override
    public final int getDuration() {
        if(musicService!=null && musicBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    /**
     * Uses the same guard as getDuration, so a paused track reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        if(musicService!=null && musicBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        else return 0;
    }

    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    /**
     * Unlike the two getters above, this only needs a bound service, not active playback.
     */
    @Override
    public final boolean isPlaying() {
        if(musicService!=null && musicBound)
            return musicService.player.isPlaying();
        return false;
    }

    @Override
    public final int getBufferPercentage() {
        // Playback is local, so there is no buffering progress to report.
        return 0;
    }

    /**
     * All three capability checks return true, so the controller offers pause and seeking in both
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
     * Records the session once. It derives distance and calories from stepCount and the pace
     * flags, merges them into same-day totals in preferences, and computes vitality against a goal
     * of 6. It always inserts a session row; it also writes the totals to the user row if zone 27
     * or 28 was reached, and sets a platform flag if zones 1, 13, 26 and 27 were all reached.
     */
    public final void saveSessionData() {
        if (sessionRecorded) {
            return;
        }
        // Set before any other work, so a failure later in this method still prevents a second
        // run.
        sessionRecorded = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID", "");
        String userEmail = sharedPreferences.getString("EMAIL", "");
        int userWeight = sharedPreferences.getInt("KG", 0);
        int userHeight = sharedPreferences.getInt("HEIGHT", 0);
        float userSpeed = sharedPreferences.getFloat("SPEED", 0);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = AppUtils.formatNow(sdf);

        // Same formula as in onLocationChanged. Example: 2000 steps at height 170 give 2000 *
        // 70.55 / 100000 = 1.411.
        float distanceKm = (float) (stepCount * (userHeight * 0.415)) / 100000.0F;

        double kcalPerKilogram = 0;

        // Running overrides walking because it is tested second. With neither flag set, the factor
        // stays 0 and calories are 0.
        if (walkingPace) {
            kcalPerKilogram = 0.80;
        }

        if (runningPace) {
            kcalPerKilogram = 1.02;
        }

        float kcalCalories = (float) ((kcalPerKilogram * userWeight) * distanceKm);

        // DATE holds the day of the last save. With no stored day, or a different day, the totals
        // restart with this session's values.
        String lastDay = sharedPreferences.getString("DATE", "");
        if (!TextUtils.isEmpty(lastDay)) {
            // Both dates are parsed with DateFormats.dateFormatter, so it has to accept the
            // MM-dd-yyyy string produced above. A parse exception is not caught here and leaves
            // this method.
            final DateTimeFormatter fmt = DateFormats.dateFormatter();
            LocalDate previousDay = LocalDate.parse(lastDay, fmt);
            LocalDate currentDay = LocalDate.parse(currentDate, fmt);
            long daysBetween = ChronoUnit.DAYS.between(previousDay, currentDay);

            // Same day: the session is added to the stored totals. For example, a stored 2.0 plus
            // 1.411 gives 3.411.
            if (daysBetween == 0L) {
                float savedTotalDistance = sharedPreferences.getFloat("DISTANCE", 0);
                float savedTotalCalories = sharedPreferences.getFloat("CALORIES", 0);
                float totalDistance = savedTotalDistance + distanceKm;
                float totalCalories = savedTotalCalories + kcalCalories;
                AppUtils.putFloats(sharedPreferences, "DISTANCE", totalDistance, "CALORIES", totalCalories);
            } else {
                SharedPreferences.Editor editor = AppUtils.editFloats(sharedPreferences, "DISTANCE", distanceKm, "CALORIES", kcalCalories);
                AppUtils.putStringAndApply(currentDate, editor, "DATE");
            }
        } else {
            SharedPreferences.Editor editor = AppUtils.editFloats(sharedPreferences, "DISTANCE", distanceKm, "CALORIES", kcalCalories);
            AppUtils.putStringAndApply(currentDate, editor, "DATE");
        }

        // The totals are read back from preferences rather than taken from the local values above.
        float totalCurrentDistance = sharedPreferences.getFloat("DISTANCE", 0);
        double totalCurrentCalories = sharedPreferences.getFloat("CALORIES", 0);

        // The result is a percentage of a distance goal of 6, rounded. For example, 3.411 gives
        // 56.85 and then 57; values above 100 are not capped.
        double distanceGoalAchieved = totalCurrentDistance * 100.0 / 6.0;
        int sessionVitality = (int)Math.round(distanceGoalAchieved);

        // The user row only receives the daily totals after one of the two 50 metre checkpoints
        // has been reached.
        if (zone27Pending == false || zone28Pending == false){

            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateKcalPlusKm = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
                    PreparedStatement updateKcalPlusKmStatement = connection.prepareStatement(updateKcalPlusKm);
                    updateKcalPlusKmStatement.setFloat(1, totalCurrentDistance);
                    updateKcalPlusKmStatement.setDouble(2, totalCurrentCalories);
                    updateKcalPlusKmStatement.setString(3, userID.toString());
                    updateKcalPlusKmStatement.executeUpdate();
                    updateKcalPlusKmStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_warning);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_error);
            }
        }

        // The session row is inserted on the first save whether or not any checkpoint was reached.
        // It is keyed by the stored email.
        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String updateSession = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement updateSessionStatement = connection.prepareStatement(updateSession);
                updateSessionStatement.setString(1, userEmail);
                updateSessionStatement.setString(2, currentDate);
                updateSessionStatement.setInt(3, 145);
                updateSessionStatement.setFloat(4, totalCurrentDistance);
                updateSessionStatement.setFloat(5, userSpeed);
                updateSessionStatement.setDouble(6, totalCurrentCalories);
                updateSessionStatement.setInt(7, sessionVitality);
                updateSessionStatement.executeUpdate();
                updateSessionStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_icon_warning);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.cc_icon_error);
        }

        // The platform flag needs zones 1, 13, 26 and 27 all completed. Zone 28 does not count
        // here.
        if(zone27Pending==false&&zone1Pending==false&&zone13Pending==false&&zone26Pending==false) {

            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateATS = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Landshut Etappe'";
                    PreparedStatement updateATSStatement = connection.prepareStatement(updateATS);
                    updateATSStatement.setInt(1, 1);
                    updateATSStatement.executeUpdate();
                    updateATSStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_warning);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_error);
            }
        }
    }

    /**
     * Returns a new SQL Server connection through the jTDS driver, or null on failure. It first
     * closes the connection held in the field, so each call invalidates statements made from the
     * previous one, and callers store the result back into the field. SQLException shows the
     * warning icon; any other failure shows the error icon.
     */
    public final Connection openConnection() {
        AppUtils.prepareConnection();

        Connection currentCon = null;

        try {
            // Closing the old connection first keeps at most one connection from this class open
            // at a time.
            if (connection != null) {
                connection.close();
            }
            // Loads the bundled jTDS driver class before connecting.
            int driverState = net.sourceforge.jtds.jdbc.Driver.SQLSERVER;
            net.sourceforge.jtds.jdbc.Driver.class.newInstance();
            String connectionUrl;
            connectionUrl = "jdbc:jtds:sqlserver://sql.example;database=DB_NAME;user=DB_USER;password=DB_PASSWORD";
            // Throws SQLException when the server cannot be reached, which leaves currentCon null
            // for the caller to check.
            currentCon = DriverManager.getConnection(connectionUrl);
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_icon_warning);
        } catch (Exception e) {
            statusIcon.setImageResource(R.drawable.cc_icon_error);
        }
        return currentCon;
    }
    
    /**
     * Stops the checkpoint player if it is playing, then resets and releases it and clears the
     * field. A null field means nothing to release, so it can be called before any checkpoint
     * sound exists.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Requests location updates from both providers again, undoing the removeUpdates done by zones
     * 1, 13, 26, 27 and 28. It then stamps the user's interconnect contact row with the current
     * time and a status equal to the PLATFORM preference plus 1000. For example, PLATFORM 3 writes
     * 1003, and a missing value writes 1000.
     */
    public final void updateInterconnectStatus() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID","");
        String userEmail = sharedPreferences.getString("EMAIL","");
        int userLevel = sharedPreferences.getInt("PLATFORM",0);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        if (userID != "") {
            try {
                connection = openConnection();
                // The row is identified by the email preference. The stored user ID only decides
                // whether the update runs.
                String updateInterconnectPlusStatus = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                java.util.Date date = new java.util.Date();
                // This timestamp uses yyyy-MM-dd HH:mm:ss, unlike the MM-dd-yyyy date that the
                // user-row updates write.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateTime = dateFormat.format(date);
                PreparedStatement updateInterconnectPlusStatusStatement = connection.prepareStatement(updateInterconnectPlusStatus);
                userLevel += 1000;
                updateInterconnectPlusStatusStatement.setString(1, currentDateTime);
                updateInterconnectPlusStatusStatement.setInt(2, userLevel);
                updateInterconnectPlusStatusStatement.setString(3, userEmail);
                updateInterconnectPlusStatusStatement.executeUpdate();
                updateInterconnectPlusStatusStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_warning);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_icon_error);
            }
        }
    }

    /**
     * Shuts tracking down for the home action. It stops the location and music services, releases
     * the checkpoint player, unregisters the accelerometer and location listeners, and clears
     * musicService and musicIntent so that a later onStart binds afresh. Until then, start(),
     * pause() and seekTo() have no service to use.
     */
    public final void stopTracking() {

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();

        // musicIntent targets the same music service that was stopped just above.
        if (musicIntent != null) {
            stopService(musicIntent);
        }
        sensorManager.unregisterListener(this);

        locationManager.removeUpdates(this);
        musicService = null;
        musicIntent = null;
    }

    /**
     * Creates a new controller on each call, with previous and next listeners, this activity as
     * the player control, and the song list as anchor. It is called by onCreate, by onResume after
     * a pause, and by songPicked after pause().
     */
    public final void setupPlaybackController(){
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.cc_aer_song_list));
        mediaController.setEnabled(true);
    }

}
