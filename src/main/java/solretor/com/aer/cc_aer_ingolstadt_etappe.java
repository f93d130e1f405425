/*
 * Guides a user along 31 fixed coordinates. Each location reading is measured against every point
 * that is still armed. The first reading inside 20 m, or 50 m for points 30 and 31, plays an audio
 * clip and changes the status icon, and some points also write progress to a SQL database through
 * the jTDS driver. Accelerometer samples feed a step detector whose onStep callback raises
 * stepCount, and distance and calories are derived from that count. Boolean fields shared across
 * calls decide which points remain, which images later points show and when an assessment dialog
 * opens. A bound music service drives a media controller over device songs, and saveSessionData
 * stores the day's totals once when the screen closes.
 */
package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.ActionReceiver;
import components.CancelClickListener;
import components.DelayedRunnable;
import components.DialogActionListener;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.StepListener;
import components.TabSelectListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.Button;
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
import java.util.Date;
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;
import net.bohush.geometricprogressview.TYPE;

/**
 * One instance serves as the media controller's player, the listener for both location providers,
 * the accelerometer listener, the step detector's listener and the rating callback handed to the
 * assessment dialog, so all of these callbacks share the fields below.
 */
public class cc_aer_ingolstadt_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    //Variables.
    public Intent musicServiceIntent;
    /**
     * Used by the playback overrides. pause, seekTo, start and songPicked call it directly, while
     * the position, duration and playing getters first check it for null and musicBound.
     * stopTracking sets it back to null.
     */
    public cc_aer_music_service musicService;
    /**
     * Replaced by a new instance on every setupMediaController call: in onCreate, in onResume
     * after a pause, and in songPicked after a user pause. Any older reference stops being the
     * controller on screen.
     */
    public MediaControllerView mediaController;

    /**
     * Shared by every database routine. connectToDatabase closes whatever is stored here before it
     * opens a new connection, so each SQL block works on a fresh connection and the next call
     * closes the one before it.
     */
    public Connection connection;
    public Menu menu;
    public ImageView statusImage;
    public ImageView headerIcon;
    public ImageView trafficIcon;
    public ImageView ratingIcon;
    public ImageView lockIcon;
    public ImageView navIcon;
    public ImageView pointIcon;
    public ImageView extraIcon;
    public ProgressDialog progressDialog;
    /**
     * Makes saveSessionData run only once per instance, although both the home action and
     * onDestroy call it.
     */
    public boolean sessionRecorded;
    /**
     * Touched only by stopTracking. onCreate uses its own local wake lock and leaves this field
     * null.
     */
    public PowerManager.WakeLock wakeLock = null;
    public TabLayout tabLayout;
    public GeometricProgressView progressView;

    public LocationManager locationManager;

    /**
     * One flag per route point. Each is true until its point is reached, then cleared so that
     * point's clip, icon and database work happen once per activity instance. The pace flags
     * record whether any reading was slow or fast. dataSentFlag records that point 1 or 2 fired,
     * secondaryAlertFlag switches earlier points to alternate images, and pendingAssessmentFlag
     * asks the end of onLocationChanged to show the assessment dialog.
     */
    public boolean checkpoint30Armed = true, checkpoint31Armed = true, checkpoint1Armed = true, checkpoint2Armed = true,
            checkpoint3Armed = true, checkpoint4Armed = true, checkpoint5Armed = true,
            checkpoint6Armed = true, checkpoint7Armed = true, checkpoint8Armed = true, checkpoint9Armed = true,
            checkpoint10Armed = true, checkpoint11Armed = true, checkpoint12Armed = true,
            checkpoint13Armed = true, checkpoint14Armed = true, checkpoint15Armed = true, checkpoint16Armed = true,
            checkpoint17Armed = true, checkpoint18Armed = true, checkpoint19Armed = true, checkpoint20Armed = true,
            checkpoint21Armed = true, checkpoint22Armed = true, checkpoint23Armed = true,
            checkpoint24Armed = true, checkpoint25Armed = true, checkpoint26Armed = true, checkpoint27Armed = true,
            checkpoint28Armed = true, checkpoint29Armed = true,
            slowPaceDetected = false, fastPaceDetected = false, dataSentFlag = false, secondaryAlertFlag = false, pendingAssessmentFlag = false;

    /**
     * Set from the menu to silence point clips: the players are still created and released, and
     * only start() is skipped. onBackPressed clears it again.
     */
    public boolean interactionsOff = false;
    /**
     * Output buffer for Location.distanceBetween. Only element 0, the distance in metres, is read.
     * The method also writes the initial and final bearings into elements 1 and 2 when the array
     * is long enough.
     */
    public final float[] distanceResults = new float[31];

    /**
     * Route point coordinates in decimal degrees. Points 1 to 29 trigger when a reading is under
     * 20 m away; the blocks for each point in onLocationChanged hold the radius and the action.
     */
    public final double checkpoint1Latitude = 48.76488, checkpoint1Longitude = 11.43771;
    public final double checkpoint2Latitude = 48.76472, checkpoint2Longitude = 11.43573;
    public final double checkpoint3Latitude = 48.76430, checkpoint3Longitude = 11.43394;
    public final double checkpoint4Latitude = 48.76389, checkpoint4Longitude = 11.43286;
    public final double checkpoint5Latitude = 48.76343, checkpoint5Longitude = 11.43171;
    public final double checkpoint6Latitude = 48.76214, checkpoint6Longitude = 11.42916;
    public final double checkpoint7Latitude = 48.76154, checkpoint7Longitude = 11.42829;
    public final double checkpoint8Latitude = 48.76091, checkpoint8Longitude = 11.42773;
    public final double checkpoint9Latitude = 48.76024, checkpoint9Longitude = 11.42724;
    public final double checkpoint10Latitude = 48.75956, checkpoint10Longitude = 11.42669;
    public final double checkpoint11Latitude = 48.75895, checkpoint11Longitude = 11.42606;
    public final double checkpoint12Latitude = 48.75804, checkpoint12Longitude = 11.42512;
    public final double checkpoint13Latitude = 48.75752, checkpoint13Longitude = 11.42441;
    public final double checkpoint14Latitude = 48.75670, checkpoint14Longitude = 11.42330;
    public final double checkpoint15Latitude = 48.75625, checkpoint15Longitude = 11.42276;
    public final double checkpoint16Latitude = 48.75579, checkpoint16Longitude = 11.42190;
    public final double checkpoint17Latitude = 48.75540, checkpoint17Longitude = 11.42147;
    public final double checkpoint18Latitude = 48.75475, checkpoint18Longitude = 11.42050;
    public final double checkpoint19Latitude = 48.75428, checkpoint19Longitude = 11.41976;
    public final double checkpoint20Latitude = 48.75371, checkpoint20Longitude = 11.41870;
    public final double checkpoint21Latitude = 48.75294, checkpoint21Longitude = 11.41659;
    public final double checkpoint22Latitude = 48.75291, checkpoint22Longitude = 11.41563;
    public final double checkpoint23Latitude = 48.75275, checkpoint23Longitude = 11.41457;
    public final double checkpoint24Latitude = 48.75240, checkpoint24Longitude = 11.41371;
    public final double checkpoint25Latitude = 48.75228, checkpoint25Longitude = 11.41243;
    public final double checkpoint26Latitude = 48.75212, checkpoint26Longitude = 11.41145;
    public final double checkpoint27Latitude = 48.75182, checkpoint27Longitude = 11.41038;
    public final double checkpoint28Latitude = 48.75121, checkpoint28Longitude = 11.41093;
    public final double checkpoint29Latitude = 48.75066, checkpoint29Longitude = 11.41139;
    /**
     * Points 30 and 31 use a 50 m radius, leave the status image unchanged, store Km and Kcal for
     * the user, and reset the stored Rating to 0.
     */
    public final double checkpoint30Latitude = 48.76281, checkpoint30Longitude = 11.43028;
    public final double checkpoint31Latitude = 48.75344, checkpoint31Longitude = 11.41766;

    /**
     * Held as a field because onResume registers the listener again and stopTracking and onDestroy
     * unregister it.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Raised once per onStep callback and never reset in this class. Both distance formulas use
     * the running total, so distance covers the whole life of the activity.
     */
    public int stepCount;
    /**
     * Receives every accelerometer sample from onSensorChanged and reports steps back through its
     * listener field.
     */
    public StepDetector motionDetector;

    /**
     * The single clip player for point sounds. releaseMediaPlayer clears it before every new clip,
     * so at most one exists at a time.
     */
    public MediaPlayer mediaPlayer = null;

    /**
     * Raw list filled by AppUtils.addSong from MediaStore rows, sorted with SongComparator and
     * handed to SongAdapter.
     */
    public ArrayList songList;
    public ListView songListView;
    /**
     * Read together with musicService by the position, duration and playing getters, which report
     * 0 or false while it is false.
     */
    public boolean musicBound = false;
    /**
     * Set in onPause and consumed by onResume, which rebuilds the media controller once and clears
     * the flag.
     */
    public boolean wasPaused = false;
    /**
     * Set by pause(). songPicked rebuilds the controller when it is true and then clears it.
     */
    public boolean playbackPaused = false;
    /**
     * Passed to bindService in onStart and to unbindService in onDestroy, so both calls use this
     * same instance.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 10);

    // Action
    // Receiver
    //*********************************************************************************************
    public final ActionReceiver actionReceiver = new ActionReceiver(10);

    //Startup and shutdown.
    //*********************************************************************************************
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Builds the screen and starts tracking in one pass: receiver, sensors, icons from the
        // platform row, action bar, tabs, background location dialog, location service,
        // connectivity check, location updates, song list and the media controller. setContentView
        // comes first because every findViewById below reads from the layout it inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Register action receiver.
        if(actionReceiver != null) LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));

        //Acquire and release a wake lock.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This local wake lock is acquired and released straight away, so it holds nothing after
        // onCreate, and the wakeLock field stays null.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        // Samples arrive in onSensorChanged at the normal delay rate. onPause and onResume both
        // register again, and onDestroy and stopTracking unregister.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        //Call the motion detector trigger method.
        motionDetector = new StepDetector();
        // Pointing the detector's listener at this activity lets it report steps to onStep, which
        // counts them for the distance formula.
        motionDetector.listener = this;

        //Level used to pick the traffic icons.
        int angle = AppUtils.calendarValue(2, 1);

        //Load icons.
        statusImage = findViewById(R.id.cc_status_image);
        // The icon views are looked up before the database block because that block changes them
        // according to the platform status.
        headerIcon = findViewById(R.id.cc_header_image);
        trafficIcon = findViewById(R.id.cc_traffic_light_icon);
        lockIcon = findViewById(R.id.cc_lock_icon);
        ratingIcon = findViewById(R.id.cc_rating_icon);
        pointIcon = findViewById(R.id.cc_air_point_icon);
        navIcon = findViewById(R.id.cc_navigator_icon);
        extraIcon = findViewById(R.id.cc_etappe_icon);

        //Initialize geometric progress view.
        GeometricProgressView geometricProgressView = findViewById(R.id.cc_geometric_progress_view);

        //Set icons.
        headerIcon.setImageResource(R.drawable.cc_logo_bug);
        // Defaults that remain when the query fails, returns no row, or reports a status or
        // warning value that no branch below matches.
        ratingIcon.setImageResource(R.drawable.cc_rating_icon_1);
        trafficIcon.setImageResource(R.drawable.cc_traffic_disabled_icon);
        navIcon.setVisibility(View.INVISIBLE);

        //Check SQLException.
        try {
            //Call SQL connection.
            connection = connectToDatabase();
            // connectToDatabase returns null after any failure, and then every icon keeps its
            // default.
            if (connection != null) {
                //Set sql query.
                Statement statement = connection.createStatement();
                // Reads every row for this platform. Each row overwrites the icons the previous
                // one set, so with several rows the last row decides.
                ResultSet resultSet = statement.executeQuery("select * from cc_platform_data where Platform= 'Ingolstadt Etappe'");

                while (resultSet.next()) {
                    int status = resultSet.getInt("Status");
                    int warning = resultSet.getInt("Warning");

                    // For status 0 the traffic icon depends on the warning level, inside a branch
                    // picked by angle: 11 or more, exactly 1, 2 or below (0, 2 and negatives,
                    // because 1 is matched first), or 3 to 10. Warning 0 or 11 and above gives the
                    // quiet icon. Warnings 1 to 4 each set their own traffic icon plus the
                    // rating-on icon, and 5 to 10 keep the defaults. Example: angle 5 with warning
                    // 3 reaches the last branch and shows the 20 icon.
                    if (status == 0) {
                        if (angle >= 11) {
                            if (warning == 0 || warning >= 11) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_1_icon);
                            } else if (warning == 1) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_10_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 2) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_9_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 3) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_20_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 4) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_100_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            }
                        }
                        else if (angle == 1) {
                            if (warning == 0 || warning >= 11) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_1_icon);
                            } else if (warning == 1) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_10_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 2) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_9_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 3) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_20_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 4) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_100_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            }
                            ratingIcon.setImageResource(R.drawable.cc_rating_off_icon);
                        }
                        else if (angle <= 2) {
                            if (warning == 0 || warning >= 11) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_1_icon);
                            } else if (warning == 1) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_10_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 2) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_9_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 3) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_20_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 4) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_100_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            }
                        }
                        else {
                            // In the 3 to 10 angle range, warning 0 or 11 and above shows the 240
                            // icon instead of the 1 icon used by the other branches.
                            if (warning == 0 || warning >= 11) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_240_icon);
                            } else if (warning == 1) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_10_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 2) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_9_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 3) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_20_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            } else if (warning == 4) {
                                trafficIcon.setImageResource(R.drawable.cc_traffic_100_icon);
                                ratingIcon.setImageResource(R.drawable.cc_rating_on_icon);
                            }
                        }
                    } else if (status == 1) {
                        // Status 1 swaps only the status and header images; the traffic and rating
                        // icons keep their defaults.
                        statusImage.setImageResource(R.drawable.cc_status_icon);
                        headerIcon.setImageResource(R.drawable.cc_logo_bug);
                    } else if (status == 2) {
                        // Status 2 shows the suspended look: lock on, traffic disabled, rating
                        // reset, and the point, navigator and extra icons and the progress view
                        // removed from the layout with GONE.
                        statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                        headerIcon.setImageResource(R.drawable.cc_platform_suspended_icon);
                        lockIcon.setImageResource(R.drawable.cc_lock_icon_on);
                        trafficIcon.setImageResource(R.drawable.cc_traffic_disabled_icon);
                        ratingIcon.setImageResource(R.drawable.cc_rating_icon_1);
                        pointIcon.setVisibility(View.GONE);
                        navIcon.setVisibility(View.GONE);
                        extraIcon.setVisibility(View.GONE);
                        geometricProgressView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }

        // The empty catch above swallows any query error, so setup continues here either way.
        // Enabling the home arrow makes it deliver android.R.id.home to onOptionsItemSelected,
        // which sends the data and closes.
        getSupportActionBar();
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ingolstadt Etappe");

        //Initialize geometric progress view controls.
        progressView = findViewById(R.id.cc_geometric_progress_view);
        // The same view as the local geometricProgressView above. Status 2 may already have hidden
        // it, and these settings style it without changing its visibility.
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.cc_progress_view));

        //Setup tab layouts.
        tabLayout = findViewById(R.id.cc_tab_layout);
        // The three tabs go through the same helper with a label and an icon, and one
        // TabSelectListener built with code 9 handles selection for all of them.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.cc_platform_icon);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.cc_weather_feed_icon);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.cc_start_point_icon);

        //Setup tab layout listeners.
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 9));

        //Get shared preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Check user location.
        String userLocation = sharedPreferences.getString("REGION", "");

        // The dialog appears only when fine location is granted (0 is
        // PackageManager.PERMISSION_GRANTED), the device runs Android 11 or later, and background
        // location is not granted. The stored REGION value then picks one of four languages, and
        // an empty or unknown value shows nothing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {

            // Each language block builds the same non-cancelable dialog with three buttons; only
            // the texts and the listener codes differ. A behaviour change in one block usually
            // needs the same change in the other three.
            if (userLocation.equals("DE")) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.title = "Standort im Hintergrund";
                alertDialogBuilder.applyStyle();
                alertDialogBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";

                //Load note icon.
                AppUtils.setDialogIcon(alertDialogBuilder, 2131624088);
                alertDialogBuilder.showIcon = true;

                //Go to settings.
                DialogActionListener buttonListener4 = new DialogActionListener(this, 0);
                alertDialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                alertDialogBuilder.positiveListener = buttonListener4;

                //Cancel action listener.
                CancelClickListener dialogDismissListener4 = new CancelClickListener(4);
                alertDialogBuilder.negativeText = "ANNULLIEREN";
                alertDialogBuilder.negativeListener = dialogDismissListener4;

                //terms and conditions.
                DialogActionListener buttonListener5 = new DialogActionListener(this, 8);
                alertDialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                alertDialogBuilder.neutralListener = buttonListener5;

                //Allow cancel.
                Boolean cancel = false;
                alertDialogBuilder.cancelable = cancel;

                //Show dialog.
                alertDialogBuilder.show();
            }
            // The English variant, with its own DialogActionListener codes for settings and terms
            // and its own cancel code.
            if (userLocation.equals("EN")) {

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.title = "Background location";
                alertDialogBuilder.applyStyle();
                alertDialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";

                //Load note icon.
                AppUtils.setDialogIcon(alertDialogBuilder, 2131624088);
                alertDialogBuilder.showIcon = true;

                //Go to settings.
                DialogActionListener buttonListener3 = new DialogActionListener(this, 2);
                alertDialogBuilder.positiveText = "GO TO SETTINGS";
                alertDialogBuilder.positiveListener = buttonListener3;

                //Cancel action listener.
                CancelClickListener dialogDismissListener2 = new CancelClickListener(2);
                alertDialogBuilder.negativeText = "CANCEL";
                alertDialogBuilder.negativeListener = dialogDismissListener2;

                //terms and conditions.
                DialogActionListener buttonListener2 = new DialogActionListener(this, 1);
                alertDialogBuilder.neutralText = "TERMS AND CONDITIONS";
                alertDialogBuilder.neutralListener = buttonListener2;

                //Allow cancel.
                Boolean cancel = false;
                alertDialogBuilder.cancelable = cancel;

                //Show dialog.
                alertDialogBuilder.show();
            }
            // The Dutch variant. Its listener codes differ from the German and English ones, so
            // keep each code paired with its button.
            if (userLocation.equals("NL")) {

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.title = "Achtergrond locatie";
                alertDialogBuilder.applyStyle();
                alertDialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";

                //Load note icon.
                AppUtils.setDialogIcon(alertDialogBuilder, 2131624088);
                alertDialogBuilder.showIcon = true;

                //Go to settings.
                DialogActionListener buttonListener5 = new DialogActionListener(this, 4);
                alertDialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                alertDialogBuilder.positiveListener = buttonListener5;

                //Cancel action listener.
                CancelClickListener cancelActionListener3 = new CancelClickListener(3);
                alertDialogBuilder.negativeText = "ANNULEREN";
                alertDialogBuilder.negativeListener = cancelActionListener3;

                //terms and conditions.
                DialogActionListener buttonListener4 = new DialogActionListener(this, 3);
                alertDialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                alertDialogBuilder.neutralListener = buttonListener4;

                //Allow cancel.
                Boolean cancel = false;
                alertDialogBuilder.cancelable = cancel;

                //Show dialog.
                alertDialogBuilder.show();
            }
            // The Polish variant, built like the others with its own positive and neutral listener
            // codes.
            if (userLocation.equals("PL")) {

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.title = "Lokalizacja w tle";
                alertDialogBuilder.applyStyle();
                alertDialogBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";

                //Load note icon.
                AppUtils.setDialogIcon(alertDialogBuilder, 2131624088);
                alertDialogBuilder.showIcon = true;

                //Go to settings.
                DialogActionListener buttonListener7 = new DialogActionListener(this, 6);
                alertDialogBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                alertDialogBuilder.positiveListener = buttonListener7;

                //Cancel action listener.
                CancelClickListener dialogDismissListener6 = new CancelClickListener(3);
                alertDialogBuilder.negativeText = "ANULUJ";
                alertDialogBuilder.negativeListener = dialogDismissListener6;

                //terms and conditions.
                DialogActionListener buttonListener6 = new DialogActionListener(this, 5);
                alertDialogBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                alertDialogBuilder.neutralListener = buttonListener6;

                //Allow cancel.
                Boolean cancel = false;
                alertDialogBuilder.cancelable = cancel;

                //Show dialog.
                alertDialogBuilder.show();
            }
        }

        // From Android 8 a service started while the app may be in the background must go through
        // startForegroundService; older versions use startService. stopTracking and onDestroy stop
        // it by the same class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else startService(new Intent(this, cc_aer_location_service.class));

        //Initiate connection manager.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so both null and
        // not-connected open the error screen. onCreate does not return there, so the rest of
        // setup still runs behind that screen.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        //Check internet connection.
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.cc_startup_slide_in_left, R.anim.cc_shutdown_slide_out_right);
        }

        //Initiate location manager services.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Both providers feed onLocationChanged with a minimum time of 0 and a minimum distance of
        // 0, so every reading they produce is checked against the armed points. resumeTracking
        // repeats these requests after a point has removed them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria locationCriteria = new Criteria();
        // Passing false lets getBestProvider consider disabled providers as well.
        String bestProvider = locationManager.getBestProvider(locationCriteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        //Get the system list view.
        songListView = (ListView) findViewById(R.id.song_list);
        //Create a list of system songs.
        songList = new ArrayList<>();

        //Activate content resolver.
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every external audio row with all columns. A null cursor or an empty result
        // leaves songList empty, and the list then shows only its header.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        //Check if the reader can move to first row.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //Define data columns.
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            // Column indexes are read once before the loop because they are the same for every
            // row.
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            //Add songs to list.
            do {
                // Each row's id, title and artist go to AppUtils.addSong, which appends to
                // songList in cursor order until the sort below.
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                //Create a song.
                AppUtils.addSong(thisId, thisTitle, thisArtist, songList);

            }
            while (musicCursor.moveToNext());
        }

        // Sorting comes before the adapter is created, so the list shows the comparator's order
        // from the start.
        Collections.sort(songList, new SongComparator(10));

        // Passing the list as parent with attachToRoot false gives the header the list's layout
        // params without attaching it; addHeaderView adds it afterwards.
        @SuppressLint("InflateParams") ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.cc_song_title, songListView, false);

        //Assign list view.
        songListView.addHeaderView(header);
        // With the header added, it takes list position 0, so list positions are one higher than
        // songList indexes.
        SongAdapter songAdt = new SongAdapter(this, songList);
        songListView.setAdapter(songAdt);

        // Built last so the controller anchors to a song list that already has its header and
        // adapter.
        setupMediaController();
    }

    //Class interface methods.
    //*********************************************************************************************
    @Override
    public final void onStep() {
        // Counts one step per detector callback. onLocationChanged and saveSessionData turn the
        // running total into kilometres.
        stepCount++;
    }

    //Rate the trail.
    //*********************************************************************************************
    @Override
    public final void saveRating(int rating) {
        //Call SQL connection.
        try {
            // Receives the rating chosen in the assessment dialog, opens a fresh connection and
            // binds the value as the only parameter of the platform's Rating update. A null
            // connection only shows a toast, while SQL and runtime failures swap the status image
            // to the matching error icon.
            connection = connectToDatabase();
            if (connection != null) {
                int ratingNumber = rating;
                //Set sql query.
                String sql = "UPDATE cc_user_data SET Rating=? WHERE Platform='Ingolstadt Etappe'";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                preparedStatement.setInt(1, ratingNumber);

                //Execute sql query.
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException ex) {
            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
        } catch (RuntimeException ex1) {
            statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
        }
    }

    /**
     * Accuracy changes are ignored; only sample values matter to the step detector.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //When the accelerometer reports new values.
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are passed on. The detector receives the event timestamp in
        // nanoseconds and the x, y and z acceleration.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            motionDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
    }

    //Define menu.
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Kept so onBackPressed can reset the lock and interactions icons later. It stays null
        // until the system creates the menu.
        this.menu = menu;

        // Forces the rate item visible, whatever its default in the menu resource.
        MenuItem rating = this.menu.findItem(R.id.cc_rate_this_icon);
        rating.setVisible(true);

        return true;
    }

    //Locate the user.
    @Override
    public final void onLocationChanged(Location location) {
        //Read data from shared preferences.
        //*****************************************************************************************
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Read user details.
        String userId = sharedPreferences.getString("USER_ID", "");
        // Profile values are read from default shared preferences on every reading. Missing keys
        // give 0 for weight, height and speed, which makes distance and calories 0.
        int userWeight = sharedPreferences.getInt("KG", 0);
        int userHeight = sharedPreferences.getInt("HEIGHT", 0);
        float userSpeed = sharedPreferences.getFloat("SPEED", 0.0f);

        // Both coordinates come from the reading that triggered this call and are compared against
        // every armed point below.
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();

        //Date and time.
        //*****************************************************************************************
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        // Date as MM-dd-yyyy and time as HH:mm:ss; the point blocks write both to the database as
        // text.
        String currentDate = AppUtils.formatNow(dateFormat);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String currentTime = AppUtils.formatNow(timeFormat);

        //Get current user speed
        float currentUserSpeed = AppUtils.speedOf(location, 3600, 1000);

        // Distance in km from the step count: height in cm times 0.415 gives a step length in cm,
        // and dividing by 100000 turns cm into km. Example: 1000 steps at 180 cm give 1000 × 74.7
        // = 74700 cm, which is 0.747 km.
        float currentUserDistance = (float) (stepCount * (userHeight * 0.415)) / 100000;

        double exerciseFactor;
        double calories = 0;

        // Calories are factor × weight × km, with 0.80 at or below a speed of 7.5 and 1.02 above
        // it, using the speed AppUtils.speedOf returns for this reading. Example: 70 kg over 0.747
        // km gives 41.8 slow or 53.3 fast. Each pace flag stays set once seen.
        if (currentUserSpeed <= 7.5) {
            slowPaceDetected = true;
            exerciseFactor = 0.80;
            calories = (exerciseFactor * userWeight) * currentUserDistance;
        }
        // The two conditions are exclusive, so exactly one factor applies to this reading and
        // exactly one pace flag is set by it.
        if (currentUserSpeed > 7.5) {
            fastPaceDetected = true;
            exerciseFactor = 1.02;
            calories = (exerciseFactor * userWeight) * currentUserDistance;
        }

        //Calculate distance between location points.
        //*****************************************************************************************
        if (checkpoint1Armed) {
            // Every point block has the same shape: measure, compare with the radius, release the
            // previous clip, start this point's clip unless interactions are off, change the
            // status icon and clear the armed flag. The outer catch swallows any exception, so one
            // failing point does not stop the checks after it. An exception before the flag is
            // cleared leaves the point armed for the next reading.
            try {
                Location.distanceBetween(checkpoint1Latitude, checkpoint1Longitude, currentLatitude, currentLongitude, distanceResults);
                // Point 1 is a data point. It removes location updates before the clip and
                // database work, and resumeTracking in the finally block requests them again
                // whether the write succeeds, fails or is skipped.
                if (distanceResults[0] < 20) {
                    //Stop location updates.
                    locationManager.removeUpdates(this);

                    // Releasing first keeps a single clip player. If two points are in range on
                    // the same reading, the later block's clip replaces the earlier one.
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_1_sport);
                    // MediaPlayer.create returns a prepared player. With interactions off it is
                    // created but never started, and the next release discards it.
                    if (!interactionsOff) mediaPlayer.start();

                    //Action
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                    try {
                        if (userId != "") {
                            //Check throw error on sending data to sql.
                            try {
                                connection = connectToDatabase();
                                if (connection != null) {
                                    //Set sql query.
                                    String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                                    // Start-of-route write: today's date as UserActivity, the
                                    // value 138 as LastPlatform, one more Platforms and
                                    // ActiveAirPoints, and the time as StartTime for this user.
                                    preparedStatement.setString(1, currentDate);
                                    preparedStatement.setInt(2, 138);
                                    preparedStatement.setInt(3, 1);
                                    preparedStatement.setInt(4, 1);
                                    preparedStatement.setString(5, currentTime);
                                    preparedStatement.setString(6, userId);

                                    //Execute sql query.
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                } else {
                                    // A null connection means connectToDatabase has already set an
                                    // error icon; the toast adds a message. The finally block
                                    // still disarms the point, so the write is not retried.
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException ex) {
                                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                            } catch (RuntimeException ex1) {
                                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                            }
                        }
                    } finally {
                        // If point 28 or 29 has already fired, reaching point 1 afterwards queues
                        // the assessment dialog shown at the end of this call.
                        if (secondaryAlertFlag) {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            pendingAssessmentFlag = true;
                        }
                        resumeTracking();
                        // Point 29 later uses this flag to decide whether to queue the assessment.
                        dataSentFlag = true;
                        checkpoint1Armed = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 2 only plays its clip and shows the point icon. It also sets dataSentFlag, which
        // otherwise only point 1 does.
        if (checkpoint2Armed) {
            try {
                Location.distanceBetween(checkpoint2Latitude, checkpoint2Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_2);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            // Clearing the flag in finally disarms the point even when the icon
                            // calls throw, because the catch only changes the status image.
                            checkpoint2Armed = false;
                            dataSentFlag = true;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Points 3 to 12 share this form: clip, icon and disarm only, with no database write and
        // no change to location updates.
        if (checkpoint3Armed) {
            try {
                Location.distanceBetween(checkpoint3Latitude, checkpoint3Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_3);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint3Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 4 plays clip 4. Its icon step is identical to points 3 and 5.
        if (checkpoint4Armed) {
            try {
                Location.distanceBetween(checkpoint4Latitude, checkpoint4Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_4);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint4Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (checkpoint5Armed) {
            try {
                Location.distanceBetween(checkpoint5Latitude, checkpoint5Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    // Clip numbers do not follow point numbers: 3 and 5 play clip 3, 6 plays 7, 7
                    // plays 5, 8 plays 9, 9 plays 4, 10 plays 14, 11 plays 10 and 12 plays 3.
                    // Change the R.raw reference block by block rather than by pattern.
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_3);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint5Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 6 plays clip 7, the same clip as point 19, so editing that sound changes both
        // points.
        if (checkpoint6Armed) {
            try {
                Location.distanceBetween(checkpoint6Latitude, checkpoint6Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_7);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint6Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 7 plays clip 5, which no other point uses.
        if (checkpoint7Armed) {
            try {
                Location.distanceBetween(checkpoint7Latitude, checkpoint7Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_5);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint7Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 8 plays clip 9; like the other points in this range it only sets icons and
        // disarms.
        if (checkpoint8Armed) {
            try {
                Location.distanceBetween(checkpoint8Latitude, checkpoint8Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_9);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint8Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 9 plays clip 4, shared with points 4 and 20.
        if (checkpoint9Armed) {
            try {
                Location.distanceBetween(checkpoint9Latitude, checkpoint9Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_4);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint9Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 10 plays clip 14, which no other point uses.
        if (checkpoint10Armed) {
            try {
                Location.distanceBetween(checkpoint10Latitude, checkpoint10Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_14);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint10Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 11 plays clip 10, which no other point uses.
        if (checkpoint11Armed) {
            try {
                Location.distanceBetween(checkpoint11Latitude, checkpoint11Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_10);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint11Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 12 plays clip 3, one of the five points using it.
        if (checkpoint12Armed) {
            try {
                Location.distanceBetween(checkpoint12Latitude, checkpoint12Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_3);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint12Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 13 is the second data point. It stops updates, sets its icon before the write, and
        // sends air points, speed, distance and calories.
        if (checkpoint13Armed) {
            try {
                Location.distanceBetween(checkpoint13Latitude, checkpoint13Longitude, currentLatitude, currentLongitude, distanceResults);

                // The icons are set before the write, so an error icon from the database block
                // replaces the point icon.
                if (distanceResults[0] < 20) {
                    //Stop location updates.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_13);
                    if (!interactionsOff) mediaPlayer.start();

                    //Action
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                    if (secondaryAlertFlag) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                    }

                    try {
                        if (userId != "") {
                            //Check throw error on sending data to sql.
                            try {
                                connection = connectToDatabase();
                                if (connection != null) {
                                    //Set sql query.
                                    String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                                    preparedStatement.setString(1, currentDate);
                                    preparedStatement.setInt(2, 138);
                                    preparedStatement.setInt(3, 1);
                                    // userSpeed is the SPEED value stored before this reading.
                                    // This reading's speed is saved to preferences only in the
                                    // finally block, after the write.
                                    preparedStatement.setFloat(4, userSpeed);
                                    preparedStatement.setFloat(5, currentUserDistance);
                                    preparedStatement.setDouble(6, calories);
                                    preparedStatement.setString(7, userId);

                                    //Execute sql query.
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException ex) {
                                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                            } catch (RuntimeException ex1) {
                                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                            }
                        }
                    } finally {
                        // Only speeds strictly between 0 and 17 are stored, so a standing-still
                        // reading of 0 or a spike of 17 or more keeps the previous SPEED. Example:
                        // 5.2 is saved, while 0 and 18.4 are not.
                        if (currentUserSpeed > 0 && currentUserSpeed < 17) {
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            spEditor.putFloat("SPEED", currentUserSpeed);
                            spEditor.apply();
                        }

                        resumeTracking();
                        checkpoint13Armed = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 14 writes nothing itself, but saveSessionData checks its flag together with points
        // 1, 29 and 30 before marking the platform.
        if (checkpoint14Armed) {
            try {
                Location.distanceBetween(checkpoint14Latitude, checkpoint14Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    // Clips for points 14 to 28: 16, 18, 12, 18, 17, 7, 4, 3, 19, 8, 6, 18, 17, 3
                    // and 11 in that order. Clip 18 alone serves three points.
                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_16);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint14Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 15 plays clip 18, like points 17 and 25.
        if (checkpoint15Armed) {
            try {
                Location.distanceBetween(checkpoint15Latitude, checkpoint15Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_18);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint15Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 16 plays clip 12, which no other point uses.
        if (checkpoint16Armed) {
            try {
                Location.distanceBetween(checkpoint16Latitude, checkpoint16Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_12);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint16Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 17 repeats point 15's clip and icon behaviour.
        if (checkpoint17Armed) {
            try {
                Location.distanceBetween(checkpoint17Latitude, checkpoint17Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_18);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint17Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 18 plays clip 17, shared with point 26.
        if (checkpoint18Armed) {
            try {
                Location.distanceBetween(checkpoint18Latitude, checkpoint18Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_17);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint18Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 19 plays clip 7, shared with point 6.
        if (checkpoint19Armed) {
            try {
                Location.distanceBetween(checkpoint19Latitude, checkpoint19Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_7);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint19Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 20 plays clip 4, shared with points 4 and 9.
        if (checkpoint20Armed) {
            try {
                Location.distanceBetween(checkpoint20Latitude, checkpoint20Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_4);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint20Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 21 plays clip 3, shared with points 3, 5, 12 and 27.
        if (checkpoint21Armed) {
            try {
                Location.distanceBetween(checkpoint21Latitude, checkpoint21Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_3);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint21Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (checkpoint22Armed) {
            try {
                Location.distanceBetween(checkpoint22Latitude, checkpoint22Longitude, currentLatitude, currentLongitude, distanceResults);

                // Point 22 plays clip 19 and uses its own images instead of the generic point
                // icon.
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_19);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            // The arm image and a 100 ms vibration come first. When
                            // secondaryAlertFlag is set, the disarm image replaces it and a second
                            // 100 ms vibration follows, so the user feels two pulses.
                            statusImage.setImageResource(R.drawable.cc_el_treno_arm);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_el_treno_disarm);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint22Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 23 plays clip 8 and shows the generic icon on a first pass.
        if (checkpoint23Armed) {
            try {
                Location.distanceBetween(checkpoint23Latitude, checkpoint23Longitude, currentLatitude, currentLongitude, distanceResults);

                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_8);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                // Only after point 28 or 29 has fired does point 23 switch to its
                                // own image, with one 100 ms vibration.
                                statusImage.setImageResource(R.drawable.cc_el_drop_bear_arm);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint23Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 24 plays clip 6, which no other point uses.
        if (checkpoint24Armed) {
            try {
                Location.distanceBetween(checkpoint24Latitude, checkpoint24Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_6);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint24Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 25 plays clip 18, shared with points 15 and 17.
        if (checkpoint25Armed) {
            try {
                Location.distanceBetween(checkpoint25Latitude, checkpoint25Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_18);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint25Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 26 plays clip 17, shared with point 18.
        if (checkpoint26Armed) {
            try {
                Location.distanceBetween(checkpoint26Latitude, checkpoint26Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_17);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint26Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 27 plays clip 3 and, like point 22, shows an arm image with a vibration, adding a
        // disarm image and a second vibration once the secondary flag is set.
        if (checkpoint27Armed) {
            try {
                Location.distanceBetween(checkpoint27Latitude, checkpoint27Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_3);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_el_nightrider_arm);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_el_nightrider_disarm);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint27Armed = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 28 plays clip 11 and sets the secondary flag when it disarms.
        if (checkpoint28Armed) {
            try {
                Location.distanceBetween(checkpoint28Latitude, checkpoint28Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_11);
                    if (!interactionsOff) mediaPlayer.start();

                    if (distanceResults[0] <= 20) {
                        try {
                            //Action
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                            if (secondaryAlertFlag) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.cc_checkpoint_icon);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                        } finally {
                            checkpoint28Armed = false;
                            // From the next reading on, points 1 to 27 use their secondary
                            // behaviour. They are evaluated before this block, so the current
                            // reading is unaffected.
                            secondaryAlertFlag = true;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (checkpoint29Armed) {
            try {
                Location.distanceBetween(checkpoint29Latitude, checkpoint29Longitude, currentLatitude, currentLongitude, distanceResults);
                // Point 29 is a data point that records the end time and one more air point, with
                // the same remove-and-resume pattern as point 1.
                if (distanceResults[0] < 20) {
                    //Stop location updates.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_checkpoint_15);
                    if (!interactionsOff) mediaPlayer.start();

                    //Action
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.cc_checkpoint_icon);

                    try {
                        if (userId != "") {
                            //Check throw error on sending data to sql.
                            try {
                                connection = connectToDatabase();
                                if (connection != null) {
                                    //Set sql query.
                                    String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                    // Binds date, the value 138, one air point, the time as
                                    // EndTime and the user id, in the order of the five
                                    // placeholders.
                                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                                    preparedStatement.setString(1, currentDate);
                                    preparedStatement.setInt(2, 138);
                                    preparedStatement.setInt(3, 1);
                                    preparedStatement.setString(4, currentTime);
                                    preparedStatement.setString(5, userId);

                                    //Execute sql query.
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException ex) {
                                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                            } catch (RuntimeException ex1) {
                                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                            }
                        }
                    } finally {
                        // The assessment is queued only if point 1 or 2 was reached earlier, so
                        // arriving here without either shows no dialog. Setting secondaryAlertFlag
                        // here has the same effect as point 28.
                        if (dataSentFlag) pendingAssessmentFlag = true;
                        resumeTracking();
                        secondaryAlertFlag = true;
                        checkpoint29Armed = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (checkpoint30Armed) {
            try {
                Location.distanceBetween(checkpoint30Latitude, checkpoint30Longitude, currentLatitude, currentLongitude, distanceResults);
                // Points 30 and 31 trigger under 50 m, play the lean-phone clip and leave the
                // status image unchanged.
                if (distanceResults[0] < 50) {
                    //Stop location updates.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lean_phone);
                    if (!interactionsOff) mediaPlayer.start();

                    try {
                        if (userId != "") {
                            //Check throw error on sending data to sql.
                            try {
                                connection = connectToDatabase();
                                if (connection != null) {
                                    //Set sql query.
                                    String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                    // Stores this reading's distance and calories as Km and Kcal,
                                    // the previously saved speed as Speed, and Rating reset to 0
                                    // for this user.
                                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                                    preparedStatement.setString(1, currentDate);
                                    preparedStatement.setInt(2, 138);
                                    preparedStatement.setFloat(3, userSpeed);
                                    preparedStatement.setFloat(4, currentUserDistance);
                                    preparedStatement.setDouble(5, calories);
                                    preparedStatement.setInt(6, 0);
                                    preparedStatement.setString(7, userId);

                                    //Execute sql query.
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException ex) {
                                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                            } catch (RuntimeException ex1) {
                                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                            }
                        }
                    } finally {
                        if (currentUserSpeed > 0 && currentUserSpeed < 17) {
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            spEditor.putFloat("SPEED", currentUserSpeed);
                            spEditor.apply();
                        }

                        resumeTracking();
                        checkpoint30Armed = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Point 31 repeats point 30's actions at its own coordinates. Either one firing enables
        // the Km and Kcal update in saveSessionData.
        if (checkpoint31Armed) {
            try {
                Location.distanceBetween(checkpoint31Latitude, checkpoint31Longitude, currentLatitude, currentLongitude, distanceResults);
                if (distanceResults[0] < 50) {
                    //Stop location updates.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cc_lean_phone);
                    if (!interactionsOff) mediaPlayer.start();

                    try {
                        if (userId != "") {
                            //Check throw error on sending data to sql.
                            try {
                                connection = connectToDatabase();
                                if (connection != null) {
                                    //Set sql query.
                                    String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                    PreparedStatement preparedStatement = connection.prepareStatement(query);
                                    preparedStatement.setString(1, currentDate);
                                    preparedStatement.setInt(2, 138);
                                    preparedStatement.setFloat(3, userSpeed);
                                    preparedStatement.setFloat(4, currentUserDistance);
                                    preparedStatement.setDouble(5, calories);
                                    preparedStatement.setInt(6, 0);
                                    preparedStatement.setString(7, userId);

                                    //Execute sql query.
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException ex) {
                                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
                            } catch (RuntimeException ex1) {
                                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
                            }
                        }
                    } finally {
                        if (currentUserSpeed > 0 && currentUserSpeed < 17) {
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            spEditor.putFloat("SPEED", currentUserSpeed);
                            spEditor.apply();
                        }

                        resumeTracking();
                        checkpoint31Armed = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Runs after every point so that a flag set by point 1 or 29 on this reading shows the
        // dialog at once. This activity is passed as listener and implements saveRating. The flag
        // is cleared in finally, so a failure shows one toast instead of retrying on every
        // reading.
        if (pendingAssessmentFlag) {
            try {
                AssessmentBuilder assessmentBuilder = new AssessmentBuilder(this);
                assessmentBuilder.setPlatform("Ingolstadt Etappe");
                assessmentBuilder.applyDefaults();
                assessmentBuilder.applyStyle();
                assessmentBuilder.setListener(this);
                assessmentBuilder.show();
            } catch (Exception ex) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                pendingAssessmentFlag = false;
            }
        }
    }

    //Auxiliary methods.
    //*********************************************************************************************
    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each case handles one toolbar action, and any other id also returns true. The inner id
        // checks repeat the case labels.
        switch (item.getItemId()) {

            //Lock the screen.
            case R.id.cc_screen_lock_icon:
                if (item.getItemId() == R.id.cc_screen_lock_icon) {
                    Drawable lockIcon = getResources().getDrawable(R.drawable.cc_screen_locked_icon);
                    item.setIcon(lockIcon);
                    // FLAG_NOT_TOUCHABLE makes the window ignore every touch, including the
                    // toolbar, so only onBackPressed can clear it.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            //Disarm interactions.
            case R.id.cc_interactions_icon:
                if(item.getItemId() ==R.id.cc_interactions_icon) {
                    Drawable metronomeIcon = getResources().getDrawable(R.drawable.cc_interactions_off_icon);
                    item.setIcon(metronomeIcon);
                    // Affects clips created from now on; a clip already playing keeps playing.
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;

            //Rate the trail.
            case R.id.cc_rate_this_icon:
                // The rating screen receives the platform name as FROM_ACTIVITY.
                Intent rateIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                rateIntent.putExtra("FROM_ACTIVITY", "Ingolstadt Etappe");
                startActivity(rateIntent);

                // Finishing after starting the rating screen leads to onDestroy, which saves the
                // session if the home action has not already done so.
                finish();
                break;

            //Send the data and close.
            case android.R.id.home:

                // The spinner dialog becomes non-cancelable right after show and stays until
                // onDestroy dismisses it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.cc_note_icon);
                progressDialog.setMessage("Sending data to sportsdata.example ...");
                progressDialog.setTitle(getString(R.string.cc_activity_main_sending_data_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // The session is saved before tracking stops, and sessionRecorded then makes the
                // onDestroy call return early. The handler runs DelayedRunnable with code 0 after
                // 5000 ms.
                saveSessionData();
                stopTracking();

                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                return true;
        }
        return true;
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Runs for each provider that is turned off. Both GPS and network are requested, so
        // turning both off can show this dialog twice.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Location");
        alertDialog.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertDialog.setIcon(R.drawable.cc_note_icon);
        // The positive button uses SettingsClickListener with code 10, and the negative button
        // uses a cancel listener with code 22.
        alertDialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 10));

        alertDialog.setNegativeButton("CANCEL",
                new CancelClickListener(22));

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();

        //Cancel action.
        dialog.setCancelable(false);
        dialog.show();

        // Dialog buttons exist only after show(), so the colouring helper runs afterwards. The
        // positive button's text colour is then set to near-black.
        @SuppressLint("ResourceType") Button btnPositive = AppUtils.colorButtons("#6600cc", dialog.getButton(
                DialogInterface.BUTTON_POSITIVE), dialog, -2);
        btnPositive.setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Turning either provider back on only shows a toast; updates were never removed for it,
        // so readings resume through the existing registration.
        Toast.makeText(getBaseContext(),"Access to the location has been enabled.",Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {}

    //Media controller methods - started.
    //*********************************************************************************************
    @Override
    public final void onStart() {
        super.onStart();
        // The null check stops a second bind on each restart. After stopTracking clears the
        // intent, the next onStart binds and starts the service again.
        if(musicServiceIntent == null){
            musicServiceIntent = new Intent(this, cc_aer_music_service.class);
            // Binding with BIND_AUTO_CREATE and also starting the service keeps it running after
            // unbindService, until stopService is called.
            bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(musicServiceIntent);
        }
    }

    //Play music from user device - controller buttons - pause.
    //*********************************************************************************************
    @Override
    public final void pause() {
        // Marks the user pause so songPicked rebuilds the controller before the next song plays.
        playbackPaused=true;
        musicService.pausePlayer();
    }

    //Play music from user device - controller buttons - seek.
    //*********************************************************************************************
    @Override
    public final void seekTo(int i) {
        // The position in milliseconds goes straight to the service.
        musicService.seek(i);
    }

    /**
     * Click handler for a song row. AppUtils.songIndex gives the index from the row view, the
     * service plays that song, and the controller is rebuilt first if the user had paused.
     */
    public void songPicked(View view){
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if(playbackPaused){
            setupMediaController();
            playbackPaused = false;
        }
        mediaController.show(0);
    }

    @Override
    public final void onStop() {
        mediaController.getClass();
        super.onStop();
    }

    //Play music from user device - controller buttons - play.
    //*********************************************************************************************
    @Override
    public final void start() {
        // Resumes playback through the service; no bound or null check is made here.
        musicService.startPlayer();
    }

    //Play music from user device - get current position, get duration, get buffer percentage
    //is playing, get audio session id.
    //*********************************************************************************************
    @Override
    public final int getCurrentPosition() {
        // Reports 0 unless the service exists, is bound and is playing, so a paused track shows
        // position 0 in the controller.
        if(musicService != null && musicBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        else return 0;
    }

    @Override
    public final int getDuration() {
        // Same guard as the position getter: a paused or unbound player reports a duration of 0.
        if(musicService != null && musicBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    @Override
    public final int getBufferPercentage() {
        // Fixed at 0; the controller never shows a buffer bar.
        return 0;
    }

    @Override
    public final boolean isPlaying() {
        // False until the service exists and is bound; after that the player's own state is
        // returned.
        if(musicService !=null && musicBound)
            return musicService.player.isPlaying();
        return false;
    }

    @Override
    public final boolean canPause() {
        // Pause, seek back and seek forward are reported as always available, so the controller
        // enables all three buttons.
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    @Override
    public final void onBackPressed() {
        //Access menu items.
        menu = menu;

        //Alter menu icons.
        Drawable openLockIcon = getResources().getDrawable(R.drawable.cc_screen_unlock_icon);
        // Back does not close the screen directly and super.onBackPressed is not called. It undoes
        // the touch lock and the interaction mute, then asks through a dialog. The menu must
        // already exist, since its items are looked up here.
        MenuItem cc_screen_lock_icon = menu.findItem(R.id.cc_screen_lock_icon);
        cc_screen_lock_icon.setIcon(openLockIcon);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Drawable metronomeIcon = getResources().getDrawable(R.drawable.cc_interactions_on_icon);
        MenuItem cc_interactions_icon = menu.findItem(R.id.cc_interactions_icon);
        cc_interactions_icon.setIcon(metronomeIcon);
        // Clearing the mute here means later point clips play again.
        interactionsOff = false;

        //Instantiate alerts.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.title = "Unlock / Close";
        alertDialogBuilder.applyStyle();
        alertDialogBuilder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";

        //Load note icon.
        AppUtils.setDialogIcon(alertDialogBuilder, 2131624088);
        alertDialogBuilder.showIcon = true;

        //Cancel action listener.
        CancelClickListener cancelActionListener = new CancelClickListener(4);
        // In this dialog the positive button cancels and the negative button closes, through
        // listener code 7.
        alertDialogBuilder.positiveText = "CANCEL";
        alertDialogBuilder.positiveListener = cancelActionListener;

        //Close action listener.
        DialogActionListener buttonListener = new DialogActionListener(this, 7);
        alertDialogBuilder.negativeText = "CLOSE";
        alertDialogBuilder.negativeListener = buttonListener;

        //Allow cancel.
        Boolean cancel = false;
        // The helper shows the dialog and returns an object whose postDelayed runs DelayedRunnable
        // with code 1 after 2000 ms.
        alertDialogBuilder.cancelable = cancel;

        //Show dialog.
        AppUtils.showDialog(alertDialogBuilder).postDelayed(new DelayedRunnable(this,1), 2000);
    }

    //Load music from user device - when screen changes.
    //*********************************************************************************************
    @Override
    public final void onResume() {
        super.onResume();

        //Enable accelerometer listener.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Only a resume after onPause rebuilds the controller, so the first resume after onCreate
        // keeps the one created there.
        if (wasPaused) {
            setupMediaController();
            wasPaused = false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The accelerometer listener is not removed on pause, so steps keep counting while the
        // screen is hidden.
        wasPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    //Destroy.
    //*********************************************************************************************
    @Override
    public final void onDestroy() {
        // Cleanup order: write status 1 to the user's contact row, unregister the receiver,
        // dismiss any progress dialog, stop both services, release the clip, stop sensor and
        // location updates, unbind music, then save the session if not yet saved.
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = sharedPreferences.getString("USER_ID", "");
        String userEmail = sharedPreferences.getString("EMAIL", "");

        if (userId != "") {
            try {
                // The result is used without a null check. A null connection makes
                // prepareStatement throw NullPointerException, which the RuntimeException branch
                // turns into the runtime error icon.
                connection = connectToDatabase();

                //Set sql query.
                String sql1 = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                // Marks the contact row matched by the stored email with status 1; resumeTracking
                // writes the other status values.
                PreparedStatement statement = connection.prepareStatement(sql1);
                statement.setInt(1, 1);
                statement.setString(2, userEmail);

                //Execute sql query.
                statement.executeUpdate();
                statement.close();
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
            } catch (RuntimeException ex1) {
                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
            }
        }

        //Unregister action receiver.
        if (actionReceiver != null) {
            try {
                // If unregistering throws, the error screen is opened while this activity is being
                // destroyed.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Exception ex) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.cc_startup_slide_in_left, R.anim.cc_shutdown_slide_out_right);
            }
        }
        //Kill activity.
        if (progressDialog != null) progressDialog.dismiss();
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Unbinds the same connection object bound in onStart.
        unbindService(musicConnection);
        // Runs after updates have stopped, so no new reading can change the flags it reads. It
        // returns at once if the home action already saved.
        saveSessionData();
        finish();
    }

    public final void saveSessionData(){
        // The flag is set before any work, so even a save that fails part way is not repeated by a
        // later call.
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        //Get shared preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String userId = sharedPreferences.getString("USER_ID", "");
        String userEmail = sharedPreferences.getString("EMAIL", "");
        int userWeight = sharedPreferences.getInt("KG", 0);
        int userHeight = sharedPreferences.getInt("HEIGHT", 0);
        float userSpeed = sharedPreferences.getFloat("SPEED", 0.0f);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = AppUtils.formatNow(dateFormat);

        // Same formula as in onLocationChanged, applied to the final step count.
        float currentUserDistance = (float) (stepCount * (userHeight * 0.415)) / 100000;

        double exerciseFactor;
        double calories = 0;

        // The fast factor wins when both paces were seen during the session. With neither flag
        // set, calories stay 0.
        if (fastPaceDetected) {
            exerciseFactor = 1.02;
            calories = (exerciseFactor * userWeight) * currentUserDistance;
        }
        else
            if(slowPaceDetected) {
                exerciseFactor = 0.80;
                calories = (exerciseFactor * userWeight) * currentUserDistance;
            }

        String prefDate = sharedPreferences.getString("DATE", "");
        // DATE holds the day the stored totals belong to. On the same day this session is added to
        // the stored DISTANCE and CALORIES. On a different day, or with no DATE yet, the totals
        // restart from this session and DATE becomes today. Example: 2.0 km stored today plus
        // 0.747 km gives 2.747 km.
        if (!TextUtils.isEmpty(prefDate)) {
            DateTimeFormatter formatter = DateFormats.dateFormatter();
            LocalDate prefDateFormatted = LocalDate.parse(prefDate, formatter);
            LocalDate currentDateFormated = LocalDate.parse(currentDate, formatter);

            // Only a difference of exactly 0 counts as the same day, so a stored date later than
            // today also takes the restart path.
            long daysDiff = ChronoUnit.DAYS.between(prefDateFormatted, currentDateFormated);
            if (daysDiff == 0) {
                float updatedDistance = sharedPreferences.getFloat("DISTANCE", 0.0f) + currentUserDistance;
                float updatedCalories = sharedPreferences.getFloat("CALORIES", 0.0f) + (float) calories;

                AppUtils.putFloats(sharedPreferences, "DISTANCE", updatedDistance, "CALORIES", updatedCalories);
            } else {
                AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", currentUserDistance, "CALORIES", (float) calories), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", currentUserDistance, "CALORIES", (float) calories), "DATE");
        }

        // Totals are read back from preferences, so the database values below are daily totals,
        // not this session alone.
        float totalDistance = sharedPreferences.getFloat("DISTANCE", 0.0f);
        double totalCalories = sharedPreferences.getFloat("CALORIES", 0.0f);
        double distanceValue = totalDistance * 100.0;
        // Vitality is the daily distance in km times 100, divided by 6 and rounded to the nearest
        // integer. Example: 2.747 km gives 274.7 / 6 = 45.78, so 46.
        int vitality = (int) Math.round(distanceValue / 6);

        //Check user data.
        if (!checkpoint30Armed || !checkpoint31Armed) {
            // Km and Kcal are overwritten with the daily totals only after point 30 or 31 was
            // reached in this instance.
            try {
                connection = connectToDatabase();
                if (connection != null) {
                    String updateStatement = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(updateStatement);
                    preparedStatement.setFloat(1, totalDistance);
                    preparedStatement.setDouble(2, totalCalories);
                    preparedStatement.setString(3, userId);

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
            } catch (RuntimeException ex1) {
                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
            }
        }

        try {
            connection = connectToDatabase();
            if (connection != null) {
                // A session row is inserted on every save, whichever points were reached. It holds
                // the email, the date, the value 138 as platform, the daily totals, the stored
                // speed and vitality.
                String insertQuery = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement preparedStatement = connection.prepareStatement(insertQuery);
                preparedStatement.setString(1, userEmail);
                preparedStatement.setString(2, currentDate);
                preparedStatement.setInt(3, 138);
                preparedStatement.setFloat(4, totalDistance);
                preparedStatement.setFloat(5, userSpeed);
                preparedStatement.setDouble(6, totalCalories);
                preparedStatement.setInt(7, vitality);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException ex) {
            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
        } catch (RuntimeException ex1) {
            statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
        }

        // PlatformATS becomes 1 only when points 1, 14, 29 and 30 have all fired; point 31 does
        // not count here.
        if (!checkpoint30Armed && !checkpoint1Armed && !checkpoint14Armed && !checkpoint29Armed) {
            try {
                connection = connectToDatabase();
                if (connection != null) {
                    String atsUpdate = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Ingolstadt Etappe'";
                    PreparedStatement preparedStatement = connection.prepareStatement(atsUpdate);
                    preparedStatement.setInt(1, 1);

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
            } catch (RuntimeException ex1) {
                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
            }
        }
    }

    public final void releaseMediaPlayer(){
        // Does nothing when no player exists. Otherwise it stops a playing clip, resets and
        // releases the player's native resources, and drops the reference so later checks see
        // null.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    public final Connection connectToDatabase(){
        // Each call first closes the connection stored in the field and then opens a new one
        // through DriverManager, so callers get a fresh connection and must reassign the field for
        // the next call to close it. Any failure, including an error while closing, sets an SQL or
        // runtime error icon and returns null.
        AppUtils.prepareConnection();
        //Open SQL connection.
        try {
            if (connection != null) {
                connection.close();
            }
            //Load the JDBC driver class.
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
            return DriverManager.getConnection("jdbc:jtds:sqlserver://sql.example;" +
                    "database=DB_NAME;" + "user=DB_USER;" + "password=DB_PASSWORD");
        } catch (java.sql.SQLException ex) {
            statusImage.setImageResource(R.drawable.cc_sql_error_icon);
        } catch (ClassNotFoundException ex) {
            statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
        } catch (Exception ex) {
            statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
        }
        return null;
    }

    public final void resumeTracking(){
        //Get shared preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Requests location updates again from both providers after a point removed them, then
        // records the user's current activity in the contact row matched by email.
        String userId = sharedPreferences.getString("USER_ID", "");
        String userEmail = sharedPreferences.getString("EMAIL", "");
        int activityPlatformId = sharedPreferences.getInt("PLATFORM", 0);

        //Initiate location manager services.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Requesting updates again for the same listener replaces the earlier request, so calling
        // this after a point does not double the callbacks.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria locationCriteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(locationCriteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        if(userId != "") {
            try {
                // As in onDestroy, a null connection surfaces as NullPointerException and is
                // caught by the RuntimeException branch.
                connection = connectToDatabase();

                String sql1 = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

                Date date = new Date();
                // The timestamp uses the device's default locale with a 24-hour clock and seconds.
                @SuppressLint("SimpleDateFormat") String timeStamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(date);
                // The status value is the stored PLATFORM number plus 1000, so 5 becomes 1005;
                // onDestroy later writes 1 to the same column.
                int xActivityPlatformID = activityPlatformId + 1000;

                //Set sql query.
                PreparedStatement preparedStatement = connection.prepareStatement(sql1);
                preparedStatement.setString(1, timeStamp);
                preparedStatement.setInt(2, xActivityPlatformID);
                preparedStatement.setString(3, userEmail);

                //Execute sql query.
                preparedStatement.executeUpdate();
                preparedStatement.close();

            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.cc_sql_error_icon);
            } catch (RuntimeException ex1) {
                statusImage.setImageResource(R.drawable.cc_runtime_error_icon);
            }
        }
    }

    //Kill the activity.
    //*********************************************************************************************
    public final void stopTracking(){
        //Acquire and release a wake lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            // Releases the field's wake lock if it is held and clears the reference.
            wakeLock.release();
            wakeLock = null;
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }

        // Stops both services, the clip, the sensor and location updates. Clearing musicService
        // and musicServiceIntent lets onStart bind again later, and the playback overrides that
        // call musicService directly must not run after this.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        // Stops the service through the intent kept from onStart when one exists.
        if (musicServiceIntent != null) {
            stopService(musicServiceIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        musicService=null;
        musicServiceIntent=null;
    }

    // Play media controller.
    //*********************************************************************************************
    public final void setupMediaController(){
        // Builds a fresh controller every time, replacing the previous one. Listener codes 0 and 1
        // handle previous and next, this activity acts as the player, and the song list is the
        // anchor view.
        mediaController = new MediaControllerView(this);

        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));

        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }
}
