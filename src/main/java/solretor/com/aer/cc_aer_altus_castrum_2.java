/*
 * Runs a guided outdoor session for one route: it compares each location fix against 28 fixed
 * checkpoints, counts steps from the accelerometer, plays a local audio clip and changes a status
 * image when a checkpoint is reached, and writes progress to a remote SQL Server database through
 * the jTDS driver. Control starts in onCreate, which loads the platform's status, starts the
 * location and music services and builds the song list. It then passes to onLocationChanged, where
 * blocks guarded by pending flags react to nearby checkpoints and may open a rating dialog. Steps
 * counted by onStep feed the distance and calorie figures that saveSessionData stores in shared
 * preferences and the database, at most once per activity instance. A bound music service backs
 * the MediaPlayerControl methods used by the song list's controller, and stopTracking and
 * onDestroy tear down services, sensors, location updates and the clip player.
 */
package solretor.com.aer;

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

import dates.DateFormats;

import util.AppUtils;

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
 * Implements MediaPlayerControl so a MediaControllerView can drive the bound music service,
 * LocationListener so every fix reaches the checkpoint logic, SensorEventListener and StepListener
 * for step counting, and AppUiHelper from the rating package. The activity passes itself as the
 * listener of the assessment dialog built at the end of onLocationChanged.
 */
public class cc_aer_altus_castrum_2<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Replaced with a new instance by every call to setupMediaController, which runs from
     * onCreate, from onResume after a pause, and from songPicked after a user pause.
     */
    public MediaControllerView mediaController;
    public ListView songListView;
    /**
     * Plays the short checkpoint clips only and is separate from the music service's player. Each
     * checkpoint block and releasePlayer stop, reset, release and null it before anything else
     * uses the field.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Stays null in the shown code except inside stopTracking, which creates a partial wake lock
     * there, acquires it, releases it and sets the field back to null.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Assigned in onCreate and assigned again by refreshLocationAndContact. Checkpoints 1, 15, 26,
     * 27 and 28 remove this activity from it before they call refreshLocationAndContact, which
     * requests updates again.
     */
    public LocationManager locationManager;

    /**
     * Each checkpoint has a flag that starts true and is set false when its block in
     * onLocationChanged finishes its work, so that block is skipped on later fixes.
     * saveSessionData also reads flags 1, 13, 26, 27 and 28 to decide which database updates to
     * run. Checkpoint 15's flag is shared by two blocks.
     */
    public boolean checkpoint1Pending = true;
    public boolean checkpoint2Pending = true;
    public boolean checkpoint3Pending = true;
    public boolean checkpoint4Pending = true;
    public boolean checkpoint5Pending = true;
    public boolean checkpoint6Pending = true;
    public boolean checkpoint7Pending = true;
    public boolean checkpoint8Pending = true;
    public boolean checkpoint9Pending = true;
    public boolean checkpoint10Pending = true;
    public boolean checkpoint11Pending = true;
    public boolean checkpoint12Pending = true;
    public boolean checkpoint13Pending = true;
    public boolean checkpoint14Pending = true;
    public boolean checkpoint15Pending = true;
    public boolean checkpoint16Pending = true;
    public boolean checkpoint17Pending = true;
    public boolean checkpoint18Pending = true;
    public boolean checkpoint19Pending = true;
    public boolean checkpoint20Pending = true;
    public boolean checkpoint21Pending = true;
    public boolean checkpoint22Pending = true;
    public boolean checkpoint23Pending = true;
    public boolean checkpoint24Pending = true;
    public boolean checkpoint25Pending = true;
    public boolean checkpoint26Pending = true;
    public boolean checkpoint27Pending = true;
    public boolean checkpoint28Pending = true;
    /**
     * Incremented only by onStep and never reset in the shown code, so distance figures grow for
     * as long as the activity lives. Distance is stepCount × height × 0.415 / 100000. For example,
     * 2000 steps at a height of 180 give 2000 × 74.7 / 100000 = 1.494.
     */
    public int stepCount;
    /**
     * Set on each location fix from the current speed and never cleared again. saveSessionData
     * checks the high flag after the low one, so once both are set the factor 1.02 wins over 0.8.
     */
    public boolean speedAboveLow = false;
    public boolean speedAboveHigh = false;
    /**
     * sessionStarted is set by checkpoints 1, 17 and 18, and sessionEnded by checkpoints 25 and
     * 26. Together they decide whether a later checkpoint 1 or checkpoint 26 queues the assessment
     * dialog, and several blocks use sessionEnded to pick an alternative status image.
     */
    public boolean sessionStarted = false;
    public boolean sessionEnded = false;

    /**
     * Set by checkpoint 1 when the session has already ended, or by checkpoint 26 when it has
     * already started. The check at the end of the same onLocationChanged call shows the
     * assessment dialog and clears this flag.
     */
    public boolean platformAlertPending = false;
    /**
     * Set to true from the options menu and back to false by onBackPressed. While it is true, each
     * checkpoint still builds its clip player and updates images, but it does not start playback.
     */
    public boolean interactionsOff = false;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Gets the accelerometer samples forwarded by onSensorChanged and calls back onStep for each
     * step it detects, because onCreate sets its listener to this activity.
     */
    public StepDetector stepCounter;

    /**
     * Stays null until onCreateOptionsMenu runs. onBackPressed dereferences it without a check, so
     * it relies on the menu having been created first.
     */
    public Menu optionsMenu;
    public ProgressDialog progressDialog;
    /**
     * Guard for saveSessionData. The home button and onDestroy both call it, and only the first
     * call writes preferences and database rows.
     */
    public boolean sessionRecorded;

    /**
     * Scratch output for Location.distanceBetween, which writes the distance in meters at index 0
     * and bearings into the next slots. Every checkpoint block overwrites it and reads only index
     * 0 right after its own call, so the blocks must not interleave.
     */
    public final float[] distanceResults = new float[28];

    // CHECKPOINT #1 Lat. & Lon.
    public final double checkpoint1Lat = 50.86836;
    public final double checkpoint1Lng = 15.92076;

    // CHECKPOINT #2 Lat. & Lon.
    public final double checkpoint2Lat = 50.86735;
    public final double checkpoint2Lng = 15.92060;

    // CHECKPOINT #3 Lat. & Lon.
    public final double checkpoint3Lat = 50.86596;
    public final double checkpoint3Lng = 15.91996;

    // CHECKPOINT #4 Lat. & Lon.
    public final double checkpoint4Lat = 50.86539;
    public final double checkpoint4Lng = 15.91911;

    // CHECKPOINT #5 Lat. & Lon.
    public final double checkpoint5Lat = 50.86442;
    public final double checkpoint5Lng = 15.91883;

    // CHECKPOINT #6 Lat. & Lon.
    public final double checkpoint6Lat =50.86339;
    public final double checkpoint6Lng = 15.91755;

    // CHECKPOINT #7 Lat. & Lon.
    public final double checkpoint7Lat = 50.86200;
    public final double checkpoint7Lng = 15.91712;

    // CHECKPOINT #8 Lat. & Lon.
    public final double checkpoint8Lat = 50.86070;
    public final double checkpoint8Lng = 15.91583;

    // CHECKPOINT #9 Lat. & Lon.
    public final double checkpoint9Lat = 50.86067;
    public final double checkpoint9Lng = 15.91484;

    //CHECKPOINT #10 Lat. & Lon.
    public final double checkpoint10Lat = 50.86088;
    public final double checkpoint10Lng = 15.91360;

    //CHECKPOINT #11 Lat. & Lon.
    public final double checkpoint11Lat = 50.86074;
    public final double checkpoint11Lng = 15.91290;

    //CHECKPOINT #12 Lat. & Lon.
    public final double checkpoint12Lat = 50.86044;
    public final double checkpoint12Lng = 15.91270;

    //CHECKPOINT #13 Lat. & Lon.
    public final double checkpoint13Lat = 50.86085;
    public final double checkpoint13Lng = 15.91209;

    //CHECKPOINT #14 Lat. & Lon.
    public final double checkpoint14Lat = 50.86096;
    public final double checkpoint14Lng = 15.91182;

    //CHECKPOINT #15 Lat. & Lon.
    public final double checkpoint15Lat = 50.86079;
    public final double checkpoint15Lng = 15.91169;

    //CHECKPOINT #16 Lat. & Lon.
    public final double checkpoint16Lat = 50.86074;
    public final double checkpoint16Lng = 15.91173;

    //CHECKPOINT #17 Lat. & Lon.
    public final double checkpoint17Lat = 50.86118;
    public final double checkpoint17Lng = 15.91044;

    //CHECKPOINT #18 Lat. & Lon.
    public final double checkpoint18Lat = 50.86119;
    public final double checkpoint18Lng = 15.90983;

    //CHECKPOINT #19 Lat. & Lon.
    public final double checkpoint19Lat = 50.86156;
    public final double checkpoint19Lng = 15.90932;

    //CHECKPOINT #20 Lat. & Lon.
    public final double checkpoint20Lat = 50.86090;
    public final double checkpoint20Lng = 15.90881;

    //CHECKPOINT #21 Lat. & Lon.
    public final double checkpoint21Lat = 50.85548;
    public final double checkpoint21Lng = 15.91733;

    //CHECKPOINT #22 Lat. & Lon.
    public final double checkpoint22Lat = 50.85629;
    public final double checkpoint22Lng = 15.91685;

    //CHECKPOINT #23 Lat. & Lon.
    public final double checkpoint23Lat = 50.85755;
    public final double checkpoint23Lng = 15.91592;

    //CHECKPOINT #24 Lat. & Lon.
    public final double checkpoint24Lat = 50.85879;
    public final double checkpoint24Lng = 15.91423;

    //CHECKPOINT #25 Lat. & Lon.
    public final double checkpoint25Lat = 50.85904;
    public final double checkpoint25Lng = 15.91327;

    //CHECKPOINT #26 Lat. & Lon.
    public final double checkpoint26Lat = 50.86000;
    public final double checkpoint26Lng = 15.91322;

    //CHECKPOINT #27 Lat. & Lon.
    public final double checkpoint27Lat = 50.86129;
    public final double checkpoint27Lng = 15.91662;

    // CHECKPOINT #28 Lat. & Lon.
    public final double checkpoint28Lat = 50.85677;
    public final double checkpoint28Lng = 15.90692;

    /**
     * statusImage also works as the error indicator: openConnection and every database catch block
     * replace its image with an SQL or runtime error drawable.
     */
    public ImageView statusImage;
    public ImageView playImage;
    public ImageView platformImage;
    public ImageView weatherImage;
    public ImageView warningImage;
    public ImageView startImage;
    public ImageView endImage;
    public ImageView pauseImage;

    /**
     * Left null in the shown code until MusicServiceConnection supplies it after binding.
     * stopTracking sets it back to null, after which getDuration, getCurrentPosition and isPlaying
     * report 0 or false.
     */
    public cc_aer_music_service musicService;
    /**
     * Non-null only between onStart's first bind and stopTracking. onStart checks it so that
     * binding and starting happen once per non-null period.
     */
    public Intent musicServiceIntent;
    public boolean musicBound = false;
    /**
     * Raw list filled with one entry per MediaStore audio row through AppUtils.addSong, then
     * sorted and handed to SongAdapter.
     */
    public ArrayList songList;
    /**
     * Set by onPause so onResume knows to rebuild the media controller. pausedByUser is set by
     * pause() so that the next songPicked rebuilds it.
     */
    public boolean pausedInBackground = false;
    public boolean pausedByUser = false;

    public GeometricProgressView progressView;

    /**
     * Shared by every database method. Each openConnection call closes the connection held here
     * before it opens a new one, and callers store the result back into this field.
     */
    public Connection dbConnection;

    // music broadcast receiver
    public final ActionReceiver musicReceiver = new ActionReceiver(9);

    /**
     * Holds the three tabs added in onCreate. TabSelectListener handles which tab is selected.
     */
    public TabLayout tabLayout;

    /**
     * Setup runs in a fixed order: register the broadcast receiver, pulse a wake lock, start step
     * sensing, load the platform status from the database, configure the action bar, progress view
     * and tabs, possibly ask for background location, start the location service, check the
     * network, request location updates, and finally build the song list and its controller.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aer_altus_2);

        if (musicReceiver != null) {
            // Registers musicReceiver for the local action string "solretor.com.aer.ACTION".
            // onDestroy unregisters it from the same LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).registerReceiver(musicReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }

        // briefly acquire a partial wake lock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is acquired and released right away, so it does not keep the CPU
        // awake after this point.
        PowerManager.WakeLock startLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        startLock.acquire();
        startLock.release();

        // Enable accelerometer
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_NORMAL samples are delivered to onSensorChanged. That method passes them to
        // stepCounter, which calls onStep for each detected step.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Step counter
        stepCounter = new StepDetector();
        stepCounter.listener = this;

        // Status information images
        int buildVersion = AppUtils.calendarValue(2, 1);
        // Every image reference must be found before the database query, because both the query
        // handling and the error paths set images on these views.
        statusImage = findViewById(R.id.statusImage2);
        playImage = findViewById(R.id.playImage2);
        platformImage = findViewById(R.id.platformImage2);
        weatherImage = findViewById(R.id.weatherImage2);
        warningImage = findViewById(R.id.warningImage2);
        startImage = findViewById(R.id.startImage2);
        endImage = findViewById(R.id.endImage2);
        pauseImage = findViewById(R.id.pauseImage2);
        progressView = findViewById(R.id.progressView2);
        // Starting images that stay in place when the query fails, returns no row, or returns a
        // status or warning code that the branches do not handle.
        playImage.setImageResource(R.drawable.play_enabled);
        warningImage.setImageResource(R.drawable.warning_afg_available);
        platformImage.setImageResource(R.drawable.platform_afg_initialized);
        endImage.setVisibility(View.INVISIBLE);

        // get current platform and weather status
        try {
            // Reads every row for this platform name. Each row overwrites the images, so when
            // there are several rows the last one decides. Any exception, including a null
            // connection or SQL error, is swallowed by the outer catch and leaves the starting
            // images.
            dbConnection = openConnection();
            if (dbConnection != null) {
                Statement statement = dbConnection.createStatement();
                ResultSet resultSet = statement.executeQuery("select * from cc_platform_data where Platform= 'Altus Castrum II'");
                while (resultSet.next()) {

                    int status = resultSet.getInt("Status");
                    int warning = resultSet.getInt("Warning");

                    // Status 0 maps the warning code to images. Code 0 or any value of 11 or more
                    // shows an "available" platform image and leaves the warning indicator alone.
                    // Codes 1 to 4 pick a warning-specific platform image and show the visible
                    // warning indicator. Codes 5 to 10 change nothing.
                    if (status == 0) {
                        // Values of 11 or more use the plain "available" image.
                        if (buildVersion >= 11) {
                            if (warning == 0 || warning >= 11) {
                                platformImage.setImageResource(R.drawable.platform_afg_available);
                            } else {
                                if (warning == 1) {
                                    platformImage.setImageResource(R.drawable.platform_afg_common_warning);
                                    warningImage.setImageResource(R.drawable.warning_afg_visible);
                                } else {
                                    if (warning == 2) {
                                        platformImage.setImageResource(R.drawable.platform_afg_emergency_warning);
                                        warningImage.setImageResource(R.drawable.warning_afg_visible);
                                    } else {
                                        if (warning == 3) {
                                            platformImage.setImageResource(R.drawable.platform_afg_safe_warning);
                                            warningImage.setImageResource(R.drawable.warning_afg_visible);
                                        } else {
                                            if (warning == 4) {
                                                platformImage.setImageResource(R.drawable.platform_afg_unsafe_warning);
                                                warningImage.setImageResource(R.drawable.warning_afg_visible);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A value of exactly 1 uses the same mapping, but the step after the
                            // chain always replaces the warning indicator with the "enabled"
                            // drawable. For example, warning code 2 gives the emergency platform
                            // image with the enabled indicator rather than the visible one.
                            if (buildVersion == 1) {
                                if (warning == 0 || warning >= 11) {
                                    platformImage.setImageResource(R.drawable.platform_afg_available);
                                } else {
                                    if (warning == 1) {
                                        platformImage.setImageResource(R.drawable.platform_afg_common_warning);
                                        warningImage.setImageResource(R.drawable.warning_afg_visible);
                                    } else {
                                        if (warning == 2) {
                                            platformImage.setImageResource(R.drawable.platform_afg_emergency_warning);
                                            warningImage.setImageResource(R.drawable.warning_afg_visible);
                                        } else {
                                            if (warning == 3) {
                                                platformImage.setImageResource(R.drawable.platform_afg_safe_warning);
                                                warningImage.setImageResource(R.drawable.warning_afg_visible);
                                            } else {
                                                if (warning == 4) {
                                                    platformImage.setImageResource(R.drawable.platform_afg_unsafe_warning);
                                                    warningImage.setImageResource(R.drawable.warning_afg_visible);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs after the warning chain for value 1, so it overrides any
                                // visible indicator set just above.
                                warningImage.setImageResource(R.drawable.warning_afg_enabled);
                            } else {
                                // Reached only when the value is not 1 and below 11. The test
                                // therefore selects 2 and anything at or below 0, which get the
                                // plain mapping.
                                if (buildVersion <= 2) {
                                    if (warning == 0 || warning >= 11) {
                                        platformImage.setImageResource(R.drawable.platform_afg_available);
                                    } else {
                                        if (warning == 1) {
                                            platformImage.setImageResource(R.drawable.platform_afg_common_warning);
                                            warningImage.setImageResource(R.drawable.warning_afg_visible);
                                        } else {
                                            if (warning == 2) {
                                                platformImage.setImageResource(R.drawable.platform_afg_emergency_warning);
                                                warningImage.setImageResource(R.drawable.warning_afg_visible);
                                            } else {
                                                if (warning == 3) {
                                                    platformImage.setImageResource(R.drawable.platform_afg_safe_warning);
                                                    warningImage.setImageResource(R.drawable.warning_afg_visible);
                                                } else {
                                                    if (warning == 4) {
                                                        platformImage.setImageResource(R.drawable.platform_afg_unsafe_warning);
                                                        warningImage.setImageResource(R.drawable.warning_afg_visible);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Values 3 to 10 reach this branch. Warning 0 or 11+ shows the
                                    // ATS variant of the available image. For example, value 5
                                    // with warning 0 gives platform_afg_ats_available, and value 5
                                    // with warning 3 gives the safe-warning image.
                                    if (warning == 0 || warning >= 11) {
                                        platformImage.setImageResource(R.drawable.platform_afg_ats_available);
                                    } else {
                                        if (warning == 1) {
                                            platformImage.setImageResource(R.drawable.platform_afg_common_warning);
                                            warningImage.setImageResource(R.drawable.warning_afg_visible);
                                        } else {
                                            if (warning == 2) {
                                                platformImage.setImageResource(R.drawable.platform_afg_emergency_warning);
                                                warningImage.setImageResource(R.drawable.warning_afg_visible);
                                            } else {
                                                if (warning == 3) {
                                                    platformImage.setImageResource(R.drawable.platform_afg_safe_warning);
                                                    warningImage.setImageResource(R.drawable.warning_afg_visible);
                                                } else {
                                                    if (warning == 4) {
                                                        platformImage.setImageResource(R.drawable.platform_afg_unsafe_warning);
                                                        warningImage.setImageResource(R.drawable.warning_afg_visible);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Status 1 marks the platform restricted but keeps play enabled. Warning
                        // codes are not consulted for any status other than 0.
                        if (status == 1) {
                            statusImage.setImageResource(R.drawable.status_afg_restricted);
                            playImage.setImageResource(R.drawable.play_enabled);
                        } else {
                            // Status 2 disables play, resets the weather, platform and warning
                            // images, and hides the start, end and pause markers and the progress
                            // view. Other status values leave the starting images.
                            if (status == 2) {
                                statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                                playImage.setImageResource(R.drawable.play_disabled);
                                weatherImage.setImageResource(R.drawable.weather_afg_unknown);
                                platformImage.setImageResource(R.drawable.platform_afg_initialized);
                                warningImage.setImageResource(R.drawable.warning_afg_available);
                                startImage.setVisibility(View.GONE);
                                endImage.setVisibility(View.GONE);
                                pauseImage.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Action bar
        getSupportActionBar().show();
        // The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // saves the session and stops tracking.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Altus Castrum II");

        // Progress view
        progressView = findViewById(R.id.progressView2);
        // The view is looked up again by the same id and then set up as a six-angled triangle
        // animation with a 1000 ms cycle in #6600cc.
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.progress_view_padding));

        // Tab layout
        tabLayout = findViewById(R.id.tabLayout2);
        // Tabs are added in this order: platform, weather, start point. TabSelectListener receives
        // selection events.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.platform_icon);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.weather_icon);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.start_icon);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 9));

        // A missing REGION preference yields an empty string, which matches none of the four
        // region codes below, so no dialog is shown.
        String mRegion = PreferenceManager.getDefaultSharedPreferences(this).getString("REGION", "");

        // Ask user for allowing service to run in the background
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The background-location prompt appears only if fine location is already granted, the
            // device runs Android 11 (API 30) or later, and background location is not granted.
            // Each region shows one non-cancelable dialog with the same three-button layout.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
                // The numeric arguments passed to DialogActionListener and CancelClickListener
                // choose the action each button performs inside those listener classes.
                if (mRegion.equals("DE")) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Standort im Hintergrund";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.app_icon);
                    dialogBuilder.showIcon = Boolean.TRUE;
                    dialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                    dialogBuilder.positiveListener = new DialogActionListener(this, 0);
                    dialogBuilder.negativeText = "ANNULLIEREN";
                    dialogBuilder.negativeListener = new CancelClickListener(28);
                    dialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                    dialogBuilder.neutralListener = new DialogActionListener(this, 8);
                    dialogBuilder.cancelable = Boolean.FALSE;
                    dialogBuilder.show();
                }
                if (mRegion.equals("EN")) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Background location";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.app_icon);
                    dialogBuilder.showIcon = Boolean.TRUE;
                    dialogBuilder.positiveText = "GO TO SETTINGS";
                    dialogBuilder.positiveListener = new DialogActionListener(this, 2);
                    dialogBuilder.negativeText = "CANCEL";
                    dialogBuilder.negativeListener = new CancelClickListener(26);
                    dialogBuilder.neutralText = "TERMS AND CONDITIONS";
                    dialogBuilder.neutralListener = new DialogActionListener(this, 1);
                    dialogBuilder.cancelable = Boolean.FALSE;
                    dialogBuilder.show();
                }
                if (mRegion.equals("NL")) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Achtergrond locatie";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.app_icon);
                    dialogBuilder.showIcon = Boolean.TRUE;
                    dialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                    dialogBuilder.positiveListener = new DialogActionListener(this, 4);
                    dialogBuilder.negativeText = "ANNULEREN";
                    dialogBuilder.negativeListener = new CancelClickListener(27);
                    dialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                    dialogBuilder.neutralListener = new DialogActionListener(this, 3);
                    dialogBuilder.cancelable = Boolean.FALSE;
                    dialogBuilder.show();
                }
                if (mRegion.equals("PL")) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Lokalizacja w tle";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.app_icon);
                    dialogBuilder.showIcon = Boolean.TRUE;
                    dialogBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    dialogBuilder.positiveListener = new DialogActionListener(this, 6);
                    dialogBuilder.negativeText = "ANULUJ";
                    dialogBuilder.negativeListener = new CancelClickListener(27);
                    dialogBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                    dialogBuilder.neutralListener = new DialogActionListener(this, 5);
                    dialogBuilder.cancelable = Boolean.FALSE;
                    dialogBuilder.show();
                }
            }
        }

        // Start location service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, ContextCompat.startForegroundService is required to start
            // the service from here, and the service must then call startForeground within the
            // system's time limit. Older versions use a plain startService.
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        // check internet connection, if no network, show error class
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is treated the
        // same as a disconnected one.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no connection, the error activity is opened on top with a slide animation, but
        // onCreate keeps going and finishes the rest of the setup.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(errorIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        // request location updates
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time of 0 ms and a minimum distance of 0 m on both the GPS and network
        // providers send every fix to onLocationChanged. These calls need the location permission
        // at runtime.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, cc_aer_altus_castrum_2.this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, cc_aer_altus_castrum_2.this);
        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly false lets the manager choose among all providers,
        // including disabled ones.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        ((LocationManager) cc_aer_altus_castrum_2.this.getSystemService(LOCATION_SERVICE)).getLastKnownLocation(bestProvider);

        // create and arrange songs
        songListView = findViewById(R.id.song_list2);
        // A new list on every onCreate, so songs are never duplicated across recreations of the
        // activity.
        songList = new ArrayList();
        // retrieve song info
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns. A null cursor or one with no rows skips the loop
        // and leaves the list empty.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            // Column indexes are looked up once, before the loop, and reused for every row.
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            // add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // Each row passes its id, title and artist to AppUtils.addSong, which adds them to
                // songList.
                AppUtils.addSong(thisId, thisTitle, thisArtist, songList);
            }
            while (musicCursor.moveToNext());
        }
        // Sorting happens after every row has been added, so the adapter sees the final order.
        Collections.sort(songList, new SongComparator(9));

        // song list header and adapter
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_list_aer, songListView, false);
        // A header shifts ListView positions by one. songPicked therefore reads the song index
        // from the clicked view's tag instead of from a list position.
        songListView.addHeaderView(header);
        SongAdapter songAdapter = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapter);
        // Builds the controller only after the list view exists, because setupMediaController
        // anchors the controller to that view.
        setupMediaController();
    }

    /**
     * Stores the menu so onBackPressed can later reset the lock and interaction icons. The rate
     * item is made visible on every menu creation.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_platform, menu);
        optionsMenu = menu;
        optionsMenu.findItem(R.id.rate).setVisible(true);
        return true;
    }

    /**
     * Every branch returns true, so the system never handles an item of this menu on its own.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Lock the screen against touches
            case R.id.lock_reliability:
                if (item.getItemId() == R.id.lock_reliability) {
                    // FLAG_NOT_TOUCHABLE makes the window ignore all touches, including the menu,
                    // while key events such as Back still arrive. onBackPressed is the only shown
                    // code that clears the flag.
                    item.setIcon(getResources().getDrawable(R.drawable.ic_ui_content_lock_2));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            // Turn interactions off
            case R.id.menu_item:
                if (item.getItemId() == R.id.menu_item) {
                    // Only suppresses playback of later checkpoint clips. A clip that is already
                    // playing keeps playing.
                    item.setIcon(getResources().getDrawable(R.drawable.ic_location_off_white_24dp));
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;

            // Action rate icon
            case R.id.rate:
                // Opens the rating screen with this platform's name as the FROM_ACTIVITY extra,
                // then finishes this activity, which leads to onDestroy and its cleanup and
                // session save.
                Intent ratingIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                ratingIntent.putExtra("FROM_ACTIVITY", "Altus Castrum II");
                startActivity(ratingIntent);
                finish();
                break;

            // Action back button
            case android.R.id.home:
                // The Up button shows a non-cancelable spinner, saves the session, stops tracking,
                // and then posts DelayedRunnable(this, 0) to run 5000 ms later. saveSessionData
                // must run before stopTracking so its database work happens while the activity's
                // state is still intact. onDestroy dismisses the dialog.
                progressDialog = new ProgressDialog(cc_aer_altus_castrum_2.this);
                progressDialog.setIcon(R.drawable.app_icon);
                progressDialog.setMessage("Sending data to server.example ...");
                progressDialog.setTitle(getString(R.string.progress_title));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                saveSessionData();
                stopTracking();
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                return true;

            default:
                break;
        }
        return true;
    }

    /**
     * Each fix reloads the user's preferences, derives distance and calories from the step count,
     * then checks the checkpoint blocks in a fixed order from 1 to 28, with checkpoint 15 checked
     * twice, and finally shows the assessment dialog if a block asked for it. Each block catches
     * its own exceptions, so one failing block does not stop later ones.
     */
    @Override
    public final void onLocationChanged(Location location) {

        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // USER_ID defaults to an empty string. The database writes below are skipped when no user
        // id is stored.
        String userId = userPreferences.getString("USER_ID", "");
        int userWeight = userPreferences.getInt("KG", 0);
        int userHeight = userPreferences.getInt("HEIGHT", 0);
        float userSpeed = userPreferences.getFloat("SPEED", 0);
        double myLatitude = location.getLatitude();
        double myLongitude = location.getLongitude();
        // The date is written as MM-dd-yyyy, the same text pattern that saveSessionData stores as
        // DATE and parses back later.
        String date = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));
        String time = AppUtils.formatNow(new SimpleDateFormat("HH:mm:ss"));
        // The location and the constants 3600 and 1000 are passed to AppUtils.speedOf. The 7.5 and
        // 17 thresholds below compare against its result.
        float speed = AppUtils.speedOf(location, 3600, 1000);
        // The int product is widened to double, cast to float, then divided. Example: 1000 steps
        // with height 170 give 1000 × 70.55 / 100000 = 0.7055. When HEIGHT is unset it defaults to
        // 0, so the distance is 0.
        float distance = (float) (stepCount * (userHeight * 0.415)) / 100000.0F;
        double lostPower = 0;
        // A speed of exactly 7.5 counts as low and gives factor 0.8. Anything above gives 1.02.
        // Both session flags only ever turn on.
        if (speed <= 7.5) {
            speedAboveLow = true;
            lostPower = 0.8;
        }
        if (speed > 7.5) {
            speedAboveHigh = true;
            lostPower = 1.02;
        }
        // Example: distance 0.7055, factor 0.8 and weight 70 give 0.7055 × 56 = 39.508. When KG is
        // unset it defaults to 0, so calories are 0.
        double calories = (((distance * (lostPower * userWeight))));

        // CHECKPOINT #1
        if (checkpoint1Pending) {
            // Checkpoint 1 opens the session. It stops location updates, plays its clip, records
            // the start time and a platform visit for the user, and then requests updates again
            // through refreshLocationAndContact.
            try {
                // Fills distanceResults[0] with the distance in meters from the checkpoint to the
                // fix. Checkpoints 1 to 26 react within 20 m, checkpoints 27 and 28 within 50 m.
                Location.distanceBetween(checkpoint1Lat, checkpoint1Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    // Updates stay off until refreshLocationAndContact runs in the finally or else
                    // branch below. An exception before that point is caught by the outer catch
                    // and leaves updates off.
                    locationManager.removeUpdates(this);
                    // Every block tears down the previous clip player in this order: stop if
                    // playing, reset, release, null. This way a new clip never overlaps the old
                    // one, and a released player is never touched again.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // MediaPlayer.create returns an already prepared player, or null if it cannot
                    // be created. A null player makes start() throw, and the outer catch then
                    // leaves this checkpoint's flag set, so it is tried again on the next fix.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_001);
                    // When interactions are off, the prepared player is kept but not started. The
                    // next checkpoint or releasePlayer releases it.
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    // Clearing the URI first drops any image set by URI before the drawable
                    // resource is applied.
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.status_afg_remainder);
                    if (userId != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection != null) {
                                // Records the session start: UserActivity gets today's date,
                                // LastPlatform gets 14, Platforms and ActiveAirPoints each rise by
                                // 1, and StartTime gets the current time. Checkpoints 15, 26, 27
                                // and 28 and saveSessionData use the same value 14.
                                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?");
                                pst.setString(1, date);
                                pst.setInt(2, 14);
                                pst.setInt(3, 1);
                                pst.setInt(4, 1);
                                pst.setString(5, time);
                                pst.setString(6, userId);
                                pst.executeUpdate();
                                pst.close();
                            } else {
                                // openConnection returns null after marking statusImage with an
                                // error, and this toast is then added for the user.
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException ignored) {
                            // An SQL failure only changes the status image. The finally block
                            // still advances the session.
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                        } finally {
                            // Runs whether or not the update succeeded. If checkpoint 25 or 26 was
                            // already reached, arriving here also queues the assessment dialog for
                            // the end of this call.
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                                platformAlertPending = true;
                            }
                            // Requests location updates again after the removeUpdates above, and
                            // refreshes the contact's activity time and status.
                            refreshLocationAndContact();
                            sessionStarted = true;
                            checkpoint1Pending = false;
                        }

                    } else {
                        // Without a user id, the same session steps run without any database
                        // write.
                        if (sessionEnded) {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            platformAlertPending = true;
                        }
                        refreshLocationAndContact();
                        sessionStarted = true;
                        checkpoint1Pending = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #2
        if (checkpoint2Pending) {
            try {
                // Checkpoints 2 to 14 and 16 to 25 share one pattern: swap in their clip, set a
                // status image, and clear their own flag. They do not pause location updates.
                Location.distanceBetween(checkpoint2Lat, checkpoint2Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_002);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    // This test is satisfied whenever the enclosing "< 20" test was, so the body
                    // runs on every hit.
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            // The flag is cleared in finally, so the checkpoint is marked done
                            // even if changing the image throws.
                            checkpoint2Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #3
        if (checkpoint3Pending) {
            try {
                Location.distanceBetween(checkpoint3Lat, checkpoint3Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Some clips are reused: drone_sd_003 also plays at checkpoints 19 and 24.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_003);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint3Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #4
        if (checkpoint4Pending) {
            try {
                Location.distanceBetween(checkpoint4Lat, checkpoint4Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // drone_sd_004 also plays at checkpoint 21.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_004);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint4Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #5
        if (checkpoint5Pending) {
            try {
                Location.distanceBetween(checkpoint5Lat, checkpoint5Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // drone_sd_005 also plays at checkpoint 11.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_005);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint5Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #6
        if (checkpoint6Pending) {
            try {
                Location.distanceBetween(checkpoint6Lat, checkpoint6Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_006);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint6Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #7
        if (checkpoint7Pending) {
            try {
                Location.distanceBetween(checkpoint7Lat, checkpoint7Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_007);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint7Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #8
        if (checkpoint8Pending) {
            try {
                Location.distanceBetween(checkpoint8Lat, checkpoint8Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_008);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint8Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #9
        if (checkpoint9Pending) {
            try {
                Location.distanceBetween(checkpoint9Lat, checkpoint9Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // drone_sd_009 also plays at checkpoints 18 and 23.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_009);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint9Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #10
        if (checkpoint10Pending) {
            try {
                Location.distanceBetween(checkpoint10Lat, checkpoint10Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // drone_sd_010 also plays at checkpoint 17, which repeats this block's warning
                    // image and vibration.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_010);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            // Instead of the remainder status, this checkpoint shows the
                            // visible-warning drawable and vibrates for 100 ms. After the session
                            // has ended it does both a second time.
                            statusImage.setImageResource(R.drawable.warning_afg_visible);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.warning_afg_visible);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint10Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #11
        if (checkpoint11Pending) {
            try {
                Location.distanceBetween(checkpoint11Lat, checkpoint11Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_005);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint11Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #12
        if (checkpoint12Pending) {
            try {
                Location.distanceBetween(checkpoint12Lat, checkpoint12Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Shows the blocked-warning drawable and vibrates. After the session has
                    // ended, the remainder image replaces the blocked one, and the vibration has
                    // already happened.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_014);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.warning_afg_blocked);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint12Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #13
        if (checkpoint13Pending) {
            try {
                // this.checkpoint13Lng refers to the same field as a bare checkpoint13Lng.
                Location.distanceBetween(checkpoint13Lat, this.checkpoint13Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_013);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            // The emergency warning and vibration happen only when the session has
                            // already ended. Otherwise this checkpoint looks like the plain ones.
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.warning_afg_emergency);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            // saveSessionData requires this flag to be cleared, together with
                            // those of checkpoints 1, 26 and 27, before it sets PlatformATS.
                            checkpoint13Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #14
        if (checkpoint14Pending) {
            try {
                Location.distanceBetween(checkpoint14Lat, checkpoint14Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_016);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint14Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #15a
        if (checkpoint15Pending) {
            try {
                // The first of two blocks for checkpoint 15. It plays drone_sd_011 but does not
                // clear the flag, so the second block below runs in the same call with the same
                // coordinates.
                Location.distanceBetween(checkpoint15Lat, checkpoint15Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // If the second block also matches, it stops and releases this player almost
                    // at once and replaces it with drone_sd_012.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_011);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #15b
        if (checkpoint15Pending) {
            try {
                // Second pass over checkpoint 15. This one stops location updates, records speed,
                // distance and calories, stores the current speed, and clears the shared flag.
                Location.distanceBetween(checkpoint15Lat, checkpoint15Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_012);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.status_afg_remainder);
                    if (sessionEnded) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.status_afg_remainder);
                    }
                    if (userId != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection != null) {
                                // Speed is written from the SPEED preference read at the top of
                                // this call, not from the current fix. Km and Kcal get this call's
                                // distance and calories, and ActiveAirPoints rises by 1.
                                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?");
                                pst.setString(1, date);
                                pst.setInt(2, 14);
                                pst.setInt(3, 1);
                                pst.setFloat(4, userSpeed);
                                pst.setFloat(5, distance);
                                pst.setDouble(6, calories);
                                pst.setString(7, userId);
                                pst.executeUpdate();
                                pst.close();
                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                        } finally {
                            // The SPEED preference is updated only for speeds strictly between 0
                            // and 17. For example, 5.2 is stored, while 0 or 20 keep the earlier
                            // value. The stored value feeds the Speed column on later writes.
                            if ((speed > 0) && (speed < 17)) {
                                SharedPreferences.Editor editor = userPreferences.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            // Requests location updates again after this block removed them. In
                            // the same call, the blocks that follow still test this fix.
                            refreshLocationAndContact();
                            checkpoint15Pending = false;
                        }
                    } else {
                        if ((speed > 0) && (speed < 17)) {
                            SharedPreferences.Editor editor = userPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        refreshLocationAndContact();
                        checkpoint15Pending = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #16
        if (checkpoint16Pending) {
            try {
                Location.distanceBetween(checkpoint16Lat, checkpoint16Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // drone_sd_002 also plays at checkpoint 2.
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_002);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint16Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #17
        if (checkpoint17Pending) {
            try {
                Location.distanceBetween(checkpoint17Lat, checkpoint17Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_010);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.warning_afg_visible);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.warning_afg_visible);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint17Pending = false;
                            // Checkpoint 17 also marks the session as started, which lets a later
                            // checkpoint 26 queue the assessment dialog.
                            sessionStarted = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #18
        if (checkpoint18Pending) {
            try {
                Location.distanceBetween(checkpoint18Lat, checkpoint18Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_009);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint18Pending = false;
                            // Checkpoint 18 also marks the session as started, with the same
                            // effect on checkpoint 26.
                            sessionStarted = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #19
        if (checkpoint19Pending) {
            try {
                Location.distanceBetween(checkpoint19Lat, checkpoint19Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_003);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint19Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #20
        if (checkpoint20Pending) {
            try {
                Location.distanceBetween(checkpoint20Lat, checkpoint20Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_017);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            // Shows the caution drawable and vibrates. After the session has
                            // ended, the remainder image replaces it.
                            statusImage.setImageResource(R.drawable.warning_afg_caution);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint20Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #21
        if (checkpoint21Pending) {
            try {
                Location.distanceBetween(checkpoint21Lat, checkpoint21Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_004);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            // Shows the common warning and vibrates. After the session has ended,
                            // it switches to the blocked drawable and vibrates again.
                            statusImage.setImageResource(R.drawable.warning_afg_common);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.warning_afg_blocked);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint21Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #22
        if (checkpoint22Pending) {
            try {
                Location.distanceBetween(checkpoint22Lat, checkpoint22Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_019);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                // Only after the session has ended does this checkpoint show the
                                // common-warning drawable and vibrate.
                                statusImage.setImageResource(R.drawable.warning_afg_common_warning);
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint22Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #23
        if (checkpoint23Pending) {
            try {
                Location.distanceBetween(checkpoint23Lat, checkpoint23Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_009);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            // Shows the emergency drawable and vibrates. After the session has
                            // ended, the remainder image replaces it.
                            statusImage.setImageResource(R.drawable.warning_afg_emergency);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint23Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #24
        if (checkpoint24Pending) {
            try {
                Location.distanceBetween(checkpoint24Lat, this.checkpoint24Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_003);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint24Pending = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #25
        if (checkpoint25Pending) {
            try {
                Location.distanceBetween(checkpoint25Lat, checkpoint25Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_018);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.status_afg_remainder);
                            if (sessionEnded) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.status_afg_remainder);
                            }
                        } catch (Exception ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } finally {
                            checkpoint25Pending = false;
                            // Checkpoint 25 marks the session as ended, which changes the images
                            // chosen by several later blocks and makes a later checkpoint 1 queue
                            // the assessment dialog.
                            sessionEnded = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #26
        if (checkpoint26Pending) {
            try {
                // Checkpoint 26 closes the session. It pauses location updates, records EndTime
                // and one more ActiveAirPoint, and may queue the assessment dialog.
                Location.distanceBetween(checkpoint26Lat, checkpoint26Lng, myLatitude, myLongitude, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_015);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.status_afg_remainder);
                    if (userId != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection != null) {
                                // Writes the end time and adds 1 to ActiveAirPoints. Distance and
                                // calories are written only at checkpoints 15, 27 and 28.
                                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?");
                                pst.setString(1, date);
                                pst.setInt(2, 14);
                                pst.setInt(3, 1);
                                pst.setString(4, time);
                                pst.setString(5, userId);
                                pst.executeUpdate();
                                pst.close();
                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                        } finally {
                            // Queues the assessment dialog only if checkpoint 1, 17 or 18 fired
                            // earlier. For example, a walk that hits checkpoint 1 first and
                            // checkpoint 26 later shows the dialog at the end of this call.
                            if (sessionStarted) {
                                platformAlertPending = true;
                            }
                            refreshLocationAndContact();
                            sessionEnded = true;
                            checkpoint26Pending = false;
                        }
                    } else {
                        if (sessionStarted) {
                            platformAlertPending = true;
                        }
                        refreshLocationAndContact();
                        sessionEnded = true;
                        checkpoint26Pending = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #27
        if (checkpoint27Pending) {
            try {
                Location.distanceBetween(checkpoint27Lat, checkpoint27Lng, myLatitude, myLongitude, distanceResults);
                // Checkpoints 27 and 28 use a wider 50 m radius. Either one makes saveSessionData
                // push the day's totals to the database.
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_020);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (userId != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection != null) {
                                // Final write for this checkpoint: the stored speed, this call's
                                // distance and calories, and Rating reset to 0. saveRating can
                                // later overwrite the rating.
                                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?");
                                pst.setString(1, date);
                                pst.setInt(2, 14);
                                pst.setFloat(3, userSpeed);
                                pst.setFloat(4, distance);
                                pst.setDouble(5, calories);
                                pst.setInt(6, 0);
                                pst.setString(7, userId);
                                pst.executeUpdate();
                                pst.close();
                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                        } finally {
                            // Applies the same 0 to 17 filter as checkpoint 15 before storing the
                            // current speed.
                            if ((speed > 0) && (speed < 17)) {
                                SharedPreferences.Editor editor = userPreferences.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            refreshLocationAndContact();
                            checkpoint27Pending = false;
                        }
                    } else {
                        if ((speed > 0) && (speed < 17)) {
                            SharedPreferences.Editor editor = userPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        refreshLocationAndContact();
                        checkpoint27Pending = false;
                    }

                }
            } catch (Exception ignored) {
            }
        }

        // CHECKPOINT #28
        if (checkpoint28Pending) {
            try {
                Location.distanceBetween(checkpoint28Lat, checkpoint28Lng, myLatitude, myLongitude, distanceResults);
                // Same steps and same clip as checkpoint 27 but at separate coordinates.
                // saveSessionData's global update runs if either of the two was reached.
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();

                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(cc_aer_altus_castrum_2.this, R.raw.drone_sd_020);
                    if (!interactionsOff) {
                        mediaPlayer.start();

                    }
                    if (userId != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection != null) {
                                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?");
                                pst.setString(1, date);
                                pst.setInt(2, 14);
                                pst.setFloat(3, userSpeed);
                                pst.setFloat(4, distance);
                                pst.setDouble(5, calories);
                                pst.setInt(6, 0);
                                pst.setString(7, userId);
                                pst.executeUpdate();
                                pst.close();
                            } else {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
                        } finally {
                            if ((speed > 0) && (speed < 17)) {
                                SharedPreferences.Editor editor = userPreferences.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            refreshLocationAndContact();
                            checkpoint28Pending = false;
                        }

                    } else {
                        if ((speed > 0) && (speed < 17)) {
                            SharedPreferences.Editor editor = userPreferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        refreshLocationAndContact();
                        checkpoint28Pending = false;
                    }

                }
            } catch (Exception ignored) {
            }
        }

        // platform service assessment
        if (platformAlertPending) {
            // Builds the dialog with the platform name, default and style settings, and this
            // activity as its listener, then shows it. The finally block clears the request
            // whether or not showing it throws, so each trigger produces at most one dialog.
            try {
                AssessmentBuilder platformAssessment = new AssessmentBuilder(cc_aer_altus_castrum_2.this);
                platformAssessment.setPlatform("Altus Castrum II");
                platformAssessment.applyDefaults();
                platformAssessment.applyStyle();
                platformAssessment.setListener(cc_aer_altus_castrum_2.this);
                platformAssessment.show();
            } catch (Exception ignored) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                platformAlertPending = false;
            }
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Shown each time a provider is turned off. Because both GPS and network updates are
        // requested, disabling both providers opens two dialogs.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Location");
        alertDialog.setMessage("Access to the location is turned off.\n" + "Please enable access to the location.");
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 9));
        alertDialog.setNegativeButton("CANCEL", new CancelClickListener(9));
        AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.show();
        // AlertDialog creates its buttons only when shown, so the button colors must be set after
        // alert.show(). Otherwise getButton returns null.
        Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nButton.setTextColor(Color.parseColor("#111111"));
        Button pButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pButton.setTextColor(Color.parseColor("#6600cc"));
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // getBaseContext is used for the toast, as in the other network toasts in this class.
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The accelerometer listener stays registered while paused, so steps keep counting in the
        // background. Only onDestroy and stopTracking unregister it.
        pausedInBackground = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // Rebuilds the controller after any pause, because the previous instance was anchored
        // before the activity went to the background.
        if (pausedInBackground) {
            setupMediaController();
            pausedInBackground = false;
        }
    }

    @Override
    public final void onDestroy() {
        // Teardown runs after super.onDestroy: mark the contact's status as 1 in the database,
        // unregister the receiver, dismiss the progress dialog, stop both services, release the
        // clip player, drop sensor and location listeners, unbind the music service, and save the
        // session.
        super.onDestroy();

        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = userPreferences.getString("USER_ID", "");
        String emailContact = userPreferences.getString("EMAIL", "");

        // change user's interaction status when closing app
        if (userId != "") {
            try {
                // The result is used without a null check. A null connection makes
                // prepareStatement throw NullPointerException, which is handled by the
                // RuntimeException branch below.
                dbConnection = openConnection();
                String userQuery = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement userStatement = dbConnection.prepareStatement(userQuery);
                userStatement.setInt(1, 1);
                userStatement.setString(2, emailContact);
                userStatement.executeUpdate();
                userStatement.close();
            } catch (SQLException ignored) {
                //  error occurred
                statusImage.setImageResource(R.drawable.status_afg_sqlexception);
            } catch (RuntimeException ignored) {
                // error occurred
                statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
            }
        }

        // unregister music broadcast receiver
        if (musicReceiver != null) {
            try {
                // If unregistering throws, the error activity is opened instead of letting the
                // exception escape onDestroy.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(musicReceiver);
            } catch (Exception ignored) {
                Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(errorIntent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }
        if (progressDialog != null) {
            // Dismissing here keeps a dialog that is still visible from the home-button path
            // attached to a window that is going away.
            progressDialog.dismiss();
        }
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Unbinding uses the same musicConnection object that onStart bound with.
        unbindService(musicConnection);
        // Does nothing if the home button already saved the session, because sessionRecorded is
        // then true.
        saveSessionData();
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Dereferences optionsMenu without a check, so Back before the menu exists would throw.
        optionsMenu = optionsMenu;
        Drawable unlockOpenDrawable = getResources().getDrawable(R.drawable.ic_ui_content_lock_open);
        optionsMenu.findItem(R.id.lock_reliability).setIcon(unlockOpenDrawable);
        // Clears the touch block set by the lock menu item, so Back is how a locked screen is
        // unlocked.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable interactionOnDrawable = getResources().getDrawable(R.drawable.ic_location_on_white_24dp);
        optionsMenu.findItem(R.id.menu_item).setIcon(interactionOnDrawable);
        // Back also turns interactions on again and resets both menu icons before the dialog
        // appears.
        interactionsOff = false;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.title = "Unlock / Close";
        dialogBuilder.applyStyle();
        dialogBuilder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(dialogBuilder, R.drawable.app_icon);
        dialogBuilder.showIcon = Boolean.TRUE;
        dialogBuilder.positiveText = "CANCEL";
        // super.onBackPressed is never called, so Back alone does not close the activity. Only
        // this dialog's CLOSE button, through DialogActionListener(this, 7), acts further.
        dialogBuilder.positiveListener = new CancelClickListener(28);
        dialogBuilder.negativeText = "CLOSE";
        dialogBuilder.negativeListener = new DialogActionListener(this, 7);
        dialogBuilder.cancelable = Boolean.FALSE;
        // The shown dialog's return value schedules DelayedRunnable(this, 1) to run 2000 ms later.
        AppUtils.showDialog(dialogBuilder).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are passed on, with the event timestamp in nanoseconds and the
        // x, y and z acceleration.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepCounter.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onStep() {
        // Called by stepCounter once per detected step. The count feeds the distance figure in
        // onLocationChanged and saveSessionData.
        stepCount++;
    }

    // store the rating of the platform
    @Override
    public final void saveRating(int rating) {
        // The update matches rows by the Platform column value 'Altus Castrum II', not by user id,
        // so every row with that value receives the rating.
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Altus Castrum II'");
                pst.setInt(1, rating);
                pst.executeUpdate();
                pst.close();
            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
        } catch (RuntimeException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
        }
    }

    /**
     * Computes this session's distance and calories from the step count, merges them into the
     * day's totals in shared preferences, then writes totals and a session row to the database. It
     * may also mark the platform's ATS flag. The sessionRecorded guard makes later calls return at
     * once.
     */
    public final void saveSessionData() {
        if (sessionRecorded) {
            return;
        }
        // The flag is set before any work, so a failure further down still counts as recorded and
        // is not retried.
        sessionRecorded = true;

        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = userPreferences.getString("USER_ID", "");
        String emailContact = userPreferences.getString("EMAIL", "");
        int userWeight = userPreferences.getInt("KG", 0);
        int userHeight = userPreferences.getInt("HEIGHT", 0);
        float userSpeed = userPreferences.getFloat("SPEED", 0);

        String date = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));

        // session data
        float sessionDistance = (float) (stepCount * (userHeight * 0.415)) / 100000.0F;
        // The factor comes from the speed flags rather than from a single fix. With both flags
        // set, 1.02 wins. With neither set, calories are 0. For example, 0.7055 at weight 70 with
        // only the low flag gives 0.8 × 70 × 0.7055 = 39.508.
        double lostPower = 0;
        if (speedAboveLow) {
            lostPower = 0.8;
        }
        if (speedAboveHigh) {
            lostPower = 1.02;
        }
        float sessionCalories = (float) (lostPower * userWeight * sessionDistance);

        // store the session values of the day in the shared preferences
        String sessionDate = userPreferences.getString("DATE", "");
        // With no stored DATE, this session's values start the day's totals and the date is
        // stored.
        if (!TextUtils.isEmpty(sessionDate)) {
            // DATE is written in the MM-dd-yyyy pattern, so DateFormats.dateFormatter must parse
            // that pattern. LocalDate.parse throws on text it cannot read, and this code does not
            // catch that.
            DateTimeFormatter invDtFormat = DateFormats.dateFormatter();
            LocalDate invStartDt = LocalDate.parse(sessionDate, invDtFormat);
            LocalDate invEndDt = LocalDate.parse(date, invDtFormat);
            long daysInv = ChronoUnit.DAYS.between(invStartDt, invEndDt);
            // On the same day, the session is added to the stored totals. For example, a stored
            // 1.2 plus 0.3 becomes 1.5, and DATE stays as it was. On any other day difference,
            // including a negative one, the totals are replaced by this session and DATE is
            // rewritten.
            if (daysInv == 0) {
                // add session values to the stored values of the day
                AppUtils.putFloats(userPreferences, "DISTANCE", userPreferences.getFloat("DISTANCE", 0) + sessionDistance,
                        "CALORIES", userPreferences.getFloat("CALORIES", 0) + sessionCalories);
            } else {
                // store the session values together with the session date
                AppUtils.putStringAndApply(date, AppUtils.editFloats(userPreferences, "DISTANCE", sessionDistance, "CALORIES", sessionCalories), "DATE");
            }
        } else {
            // store the session values together with the session date
            AppUtils.putStringAndApply(date, AppUtils.editFloats(userPreferences, "DISTANCE", sessionDistance, "CALORIES", sessionCalories), "DATE");
        }

        // user vitality
        float totalDistanceFix = userPreferences.getFloat("DISTANCE", 0);
        double totalCaloriesFix = userPreferences.getFloat("CALORIES", 0);
        // Vitality is the day's distance × 100 / 6, rounded. For example, a total of 1.5 gives 150
        // / 6 = 25, and 1.494 gives 24.9, which rounds to 25.
        int intTotalVitality = (int) Math.round(totalDistanceFix * 100.0 / 6.0);

        // make calculations on global distance statistics
        if (!checkpoint27Pending || !checkpoint28Pending) {
            // Runs when checkpoint 27 or checkpoint 28 was reached. It overwrites Km and Kcal with
            // the day's totals from preferences.
            try {
                dbConnection = openConnection();
                if (dbConnection != null) {
                    PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?");
                    pst.setFloat(1, totalDistanceFix);
                    pst.setDouble(2, totalCaloriesFix);
                    pst.setString(3, userId);
                    pst.executeUpdate();
                    pst.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_sqlexception);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
            }
        }

        // export user data to activity session data table
        try {
            // The session row is inserted on every first call, whatever checkpoints were reached.
            // It holds the e-mail, date, platform value 14, the day's totals, the stored speed and
            // the vitality figure.
            dbConnection = openConnection();
            if (dbConnection != null) {
                PreparedStatement pst = dbConnection.prepareStatement("INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)");
                pst.setString(1, emailContact);
                pst.setString(2, date);
                pst.setInt(3, 14);
                pst.setFloat(4, totalDistanceFix);
                pst.setFloat(5, userSpeed);
                pst.setDouble(6, totalCaloriesFix);
                pst.setInt(7, intTotalVitality);
                pst.executeUpdate();
                pst.close();
            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
        } catch (RuntimeException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
        }

        // unlock ATS
        if (!checkpoint27Pending && !checkpoint1Pending && !checkpoint13Pending && !checkpoint26Pending) {
            // PlatformATS is set to 1 only when checkpoints 1, 13, 26 and 27 have all been reached
            // in this activity instance.
            try {
                dbConnection = openConnection();
                if (dbConnection != null) {
                    PreparedStatement pst = dbConnection.prepareStatement("UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Altus Castrum II'");
                    pst.setInt(1, 1);
                    pst.executeUpdate();
                    pst.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_sqlexception);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
            }
        }
    }

    /**
     * Same teardown order as in the checkpoint blocks. Calling it again after the player is null
     * does nothing.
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

    //connect to SQL Database
    @SuppressWarnings("deprecation")
    public final Connection openConnection() {
        // AppUtils.prepareConnection runs first. Then the previous connection in dbConnection is
        // closed, the jTDS driver class is loaded and instantiated, and a new connection is
        // opened. Any failure sets an error image on statusImage and returns null, so callers must
        // handle null.
        AppUtils.prepareConnection();
        try {
            if (dbConnection != null) {
                dbConnection.close();
            }
            // Class.forName registers the jTDS driver with DriverManager, so the jdbc:jtds URL
            // below can be resolved.
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
            return DriverManager.getConnection("jdbc:jtds:sqlserver://db.example;database=EXAMPLE_DB;user=EXAMPLE_USER;password=YOUR_DB_PASSWORD");
        } catch (SQLException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_sqlexception);
        } catch (ClassNotFoundException ignored) {
            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
        } catch (Exception ignored) {
            statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
        }
        //not connected
        return null;
    }

    // request location updates again and refresh the interconnect activity of the contact
    public final void refreshLocationAndContact() {

        // Re-arms location updates after a checkpoint paused them, then stamps the contact's
        // interconnect row with the current time and a status derived from the PLATFORM
        // preference.
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = userPreferences.getString("USER_ID", "");
        String emailContact = userPreferences.getString("EMAIL", "");
        int interconnectId = userPreferences.getInt("PLATFORM", 0);

        // log user in its current location
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // These are the same zero-interval GPS and network requests as in onCreate. Requesting
        // again with the same listener keeps a single registration per provider.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, cc_aer_altus_castrum_2.this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, cc_aer_altus_castrum_2.this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        ((LocationManager) cc_aer_altus_castrum_2.this.getSystemService(LOCATION_SERVICE)).getLastKnownLocation(bestProvider);

        // refresh interconnection activity user data
        if (userId != "") {
            try {
                // A null connection here leads to NullPointerException at prepareStatement, which
                // the RuntimeException branch handles.
                dbConnection = openConnection();
                String userQuery = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date activityDate = new Date();
                String timeAPlatform = dateFormat.format(activityDate);
                // The status is the PLATFORM preference plus 1000. For example, 7 gives 1007, and
                // an unset preference gives 1000. onDestroy later sets the same column to 1.
                int iStatusCurrent = interconnectId + 1000;
                PreparedStatement userStatement = dbConnection.prepareStatement(userQuery);
                userStatement.setString(1, timeAPlatform);
                userStatement.setInt(2, iStatusCurrent);
                userStatement.setString(3, emailContact);
                userStatement.executeUpdate();
                userStatement.close();
            } catch (SQLException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_sqlexception);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.status_afg_runtimeexception);
            }
        }
    }

    // seek to position in song
    @Override
    public final void seekTo(int pos) {
        // Passes the call straight to the service without a null check, so it requires
        // musicService to be set.
        musicService.seek(pos);
    }

    // gets duration of track
    @Override
    public final int getDuration() {
        // Reports 0 unless the service is connected, bound and playing. A paused track therefore
        // shows a duration of 0.
        if ((musicService != null) && (musicBound) && (musicService.player.isPlaying())) {
            return musicService.player.getDuration();
        }
        return 0;
    }

    // gets current playback position
    @Override
    public final int getCurrentPosition() {
        // Uses the same guards as getDuration, so a paused track reports position 0.
        if ((musicService != null) && (musicBound) && (musicService.player.isPlaying())) {
            return musicService.player.getCurrentPosition();
        }
        return 0;
    }

    // start playback
    @Override
    public final void start() {
        // Calls the service directly, like seekTo, so it requires musicService to be set.
        musicService.startPlayer();
    }

    // pause playback
    @Override
    public final void pause() {
        // The flag is set before pausing so that the next songPicked rebuilds the controller
        // before showing it.
        pausedByUser = true;
        musicService.pausePlayer();
    }

    // get playback state
    @Override
    public final boolean isPlaying() {
        // Reports false while the service is not connected or not bound, without touching its
        // player.
        if ((musicService != null) && (musicBound)) {
            return musicService.player.isPlaying();
        }
        return false;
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
    public final int getBufferPercentage() {
        // No buffering is reported, and 0 is returned as the audio session id.
        return 0;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    // connect to the service
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 9);

    // user song select
    public void songPicked(View view) {
        // The clicked row's tag must hold the song's index as an integer string. A missing tag
        // throws NullPointerException and non-numeric text throws NumberFormatException.
        musicService.songPosition = Integer.parseInt(view.getTag().toString());
        musicService.playSong();
        // After a user pause, the controller is rebuilt before being shown again.
        if (pausedByUser) {
            setupMediaController();
            pausedByUser = false;
        }
        mediaController.show(0);
    }

    public final void setupMediaController() {
        // A new controller is created each time. Its previous and next buttons go to
        // PrevNextListener with 0 and 1, and the activity is its MediaPlayerControl.
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        // Anchoring to the song list decides where the controller is placed on screen.
        mediaController.setAnchorView(findViewById(R.id.song_list2));
        mediaController.setEnabled(true);
    }

    // bind and start the music service
    @Override
    public final void onStart() {
        // Binding with BIND_AUTO_CREATE and also starting the service keeps it alive after
        // unbinding. The null check stops repeated onStart calls from binding twice, until
        // stopTracking clears the intent.
        super.onStart();
        if (musicServiceIntent == null) {
            musicServiceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(musicServiceIntent);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    // closing up
    public final void stopTracking() {
        // Releases any held wake lock, then creates, acquires and releases a new partial wake lock
        // at once. In the shown code, the field is always null when this method returns.
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
        // Stops both services by class. The same music service is stopped again through its stored
        // intent when one exists.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        if (musicServiceIntent != null) {
            stopService(musicServiceIntent);
        }
        // Sensor and location listeners are removed here, so steps and checkpoints stop until the
        // activity registers them again.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Clearing both fields makes the MediaPlayerControl getters report 0 or false, and lets a
        // later onStart bind and start the music service again.
        musicService = null;
        musicServiceIntent = null;
    }
}
