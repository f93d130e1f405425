/*
 * Runs a guided walk along a fixed route of 34 latitude/longitude points. Each location fix is
 * compared with every point not yet reached, and a point counts as reached within 20 metres, or 50
 * for the last two. Reaching one plays an audio cue and may write progress rows to a remote
 * database over JDBC with jTDS. Accelerometer samples pass through a StepDetector that calls back
 * onStep, and the step count feeds the distance and calorie figures used in onLocationChanged and
 * saveSessionStats. The screen also lists the device's songs and drives a bound music service
 * through a MediaControllerView. Each database step opens a fresh connection with openConnection,
 * which first closes the previous one held in Con.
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
import components.StepDetector;
import components.StepListener;
import components.TabSelectListener;
import components.SongComparator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import androidx.core.content.ContextCompat;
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
 * The activity is its own media-player control, location listener, sensor listener, step listener
 * and AppUiHelper, so every callback reads and changes the same fields. The trail flags and the
 * point coordinates share one numbering: flag trailN guards the check against pointN, and clearing
 * it means pointN has been reached.
 */
public class cc_aer_via_auri<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener,
        SensorEventListener, StepListener, AppUiHelper {

    /**
     * Registered for the accelerometer in onCreate and again in onPause and onResume. It is
     * unregistered in onDestroy and shutdownServices, after which onSensorChanged no longer
     * advances the step count.
     */
    public SensorManager sensorManager;
    public Sensor accelerometerSensor;
    /**
     * Gets raw accelerometer samples from onSensorChanged and reports each detected step back to
     * this activity, because onCreate makes the activity its listener.
     */
    public StepDetector stepDetector;
    /**
     * Running step total for the life of the activity and never reset. Both onLocationChanged and
     * saveSessionStats turn it into kilometres, so every figure they write covers all steps since
     * the screen opened.
     */
    public int stepNumber;
    /**
     * Set by onCreateOptionsMenu so that onBackPressed can restore the lock and notification
     * icons. It stays null until the options menu has been created.
     */
    public Menu menu;
    /**
     * Assigned in onCreate and again in startLocationTracking. removeUpdates is called on it when
     * a checkpoint pauses updates and again during shutdown.
     */
    public LocationManager locationManager;
    /**
     * Holds the cue for the most recently reached point. releaseMediaPlayer frees it before each
     * new cue is created, so at most one cue player exists at a time.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Serves as the status icon throughout. openConnection and every database catch block set an
     * error image on it, and reaching a route point sets the location image.
     */
    public ImageView imageViewWifi;
    /**
     * The blocking spinner shown by the up-arrow action; onDestroy dismisses it if it still
     * exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Guard for saveSessionStats. Both the up-arrow action and onDestroy call that method, and
     * this flag makes only the first call write anything.
     */
    public boolean sessionRecorded;
    public GeometricProgressView geometricProgressView;
    public ImageView imageViewGPS;
    public ImageView imageViewWeather;
    public ImageView imageViewData;
    public ImageView imageViewDiscription;
    public ImageView imageViewStartPointInfo;
    public ImageView imageViewDataInfo;
    public ImageView imageViewEndInfo;
    public TabLayout Tabs;
    /**
     * The most recently opened database connection. openConnection closes whatever this holds
     * before opening a new one, so a connection taken from it earlier is closed by the next
     * openConnection call.
     */
    public Connection Con;
    /**
     * Raw list filled from MediaStore in onCreate, sorted, and then handed to the SongAdapter
     * behind the song list.
     */
    public ArrayList songList;
    public ListView songListView;
    /**
     * The playback getters test it for null together with serviceBound before touching the player.
     * shutdownServices sets it back to null.
     */
    public cc_aer_music_service musicService;
    /**
     * Non-null once onStart has bound and started the music service. shutdownServices clears it,
     * so the next onStart binds and starts the service again.
     */
    public Intent musicIntent;
    /**
     * Rebuilt by setController whenever onCreate, onResume after a pause, or songPicked after a
     * pause calls it; the previous instance is simply replaced.
     */
    public MediaControllerView mediacon;
    /**
     * Used only inside shutdownServices, where a lock is created, acquired and released, and the
     * field is then left null.
     */
    public PowerManager.WakeLock cc_wake_lock = null;
    // One flag per route point, cleared once the point has been reached
    public boolean trail33 = true, trail34 = true, trail1 = true, trail2 = true, trail3 = true, trail4 = true, trail5 = true, trail6 = true, trail7 = true, trail8 = true, trail9 = true, trail10 = true, trail11 = true, trail12 = true, trail13 = true, trail14 = true, trail15 = true, trail16 = true, trail17 = true, trail18 = true, trail19 = true, trail20 = true, trail21 = true, trail22 = true, trail23 = true, trail24 = true, trail25 = true, trail26 = true, trail27 = true, trail28 = true, trail29 = true, trail30 = true, trail31 = true, trail32 = true;
    /**
     * lowSpeed and highSpeed are set by fixes at or below and above 7.5 km/h and are never
     * cleared. platformPublished records that the start or point 2 was reached. errorCheck records
     * that point 31 or 32 was reached. errorPendingCheck asks the end of onLocationChanged to show
     * the assessment dialog. interactionsOff stops cues from being started.
     */
    public boolean lowSpeed = false, highSpeed = false, platformPublished = false, errorCheck = false, errorPendingCheck = false, interactionsOff = false;
    /**
     * Output buffer for Location.distanceBetween. Only index 0 is read, and it holds the metres
     * between the current fix and the point being tested.
     */
    public final float[] distance1 = new float[34];
    /**
     * Route coordinates in decimal degrees, all assigned once in the constructor. pointN is tested
     * only while trailN is still true.
     */
    public final double point1Latitude;
    public final double point1Longitude;
    public final double point2Latitude;
    public final double point2Longitude;
    public final double point3Latitude;
    public final double point3Longitude;
    public final double point4Latitude;
    public final double point4Longitude;
    public final double point5Latitude;
    public final double point5Longitude;
    public final double point6Latitude;
    public final double point6Longitude;
    public final double point7Latitude;
    public final double point7Longitude;
    public final double point8Latitude;
    public final double point8Longitude;
    public final double point9Latitude;
    public final double point9Longitude;
    public final double point10Latitude;
    public final double point10Longitude;
    public final double point11Latitude;
    public final double point11Longitude;
    public final double point12Latitude;
    public final double point12Longitude;
    public final double point13Latitude;
    public final double point13Longitude;
    public final double point14Latitude;
    public final double point14Longitude;
    public final double point15Latitude;
    public final double point15Longitude;
    public final double point16Latitude;
    public final double point16Longitude;
    public final double point17Latitude;
    public final double point17Longitude;
    public final double point18Latitude;
    public final double point18Longitude;
    public final double point19Latitude;
    public final double point19Longitude;
    public final double point20Latitude;
    public final double point20Longitude;
    public final double point21Latitude;
    public final double point21Longitude;
    public final double point22Latitude;
    public final double point22Longitude;
    public final double point23Latitude;
    public final double point23Longitude;
    public final double point24Latitude;
    public final double point24Longitude;
    public final double point25Latitude;
    public final double point25Longitude;
    public final double point26Latitude;
    public final double point26Longitude;
    public final double point27Latitude;
    public final double point27Longitude;
    public final double point28Latitude;
    public final double point28Longitude;
    public final double point29Latitude;
    public final double point29Longitude;
    public final double point30Latitude;
    public final double point30Longitude;
    public final double point31Latitude;
    public final double point31Longitude;
    public final double point32Latitude;
    public final double point32Longitude;
    public final double point33Latitude;
    public final double point33Longitude;
    public final double point34Latitude;
    public final double point34Longitude;
    /**
     * Registered for local broadcasts in onCreate and unregistered in onDestroy; it is created in
     * the constructor with this activity's instance fields.
     */
    public final ActionReceiver statusReceiver;
    /**
     * Read by getDuration, getCurrentPosition and isPlaying, which report 0 or false while it is
     * false. It starts false in the constructor.
     */
    public boolean serviceBound;
    /**
     * Set by onPause and cleared by onResume, which rebuilds the media controller only when it
     * finds the flag set.
     */
    public boolean activityPaused;
    /**
     * Set by pause() and cleared by songPicked, which first rebuilds the controller when the flag
     * is set.
     */
    public boolean music_paused;
    /**
     * The service connection passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection;

    /**
     * Every final field is assigned here because none has an initialiser; the receiver and the
     * service connection are built during construction, before onCreate runs.
     */
    public cc_aer_via_auri() {
        point1Latitude = 50.41392;
        point1Longitude = 16.84386;
        point2Latitude = 50.41338;
        point2Longitude = 16.84516;
        point3Latitude = 50.41375;
        point3Longitude = 16.84598;
        point4Latitude = 50.41496;
        point4Longitude = 16.84669;
        point5Latitude = 50.4142;
        point5Longitude = 16.84819;
        point6Latitude = 50.41458;
        point6Longitude = 16.84879;
        point7Latitude = 50.41467;
        point7Longitude = 16.84981;
        point8Latitude = 50.4149;
        point8Longitude = 16.85056;
        point9Latitude = 50.41575;
        point9Longitude = 16.85127;
        point10Latitude = 50.41617;
        point10Longitude = 16.85213;
        point11Latitude = 50.41628;
        point11Longitude = 16.85291;
        point12Latitude = 50.41669;
        point12Longitude = 16.85386;
        point13Latitude = 50.41799;
        point13Longitude = 16.85615;
        point14Latitude = 50.41783;
        point14Longitude = 16.85526;
        point15Latitude = 50.41949;
        point15Longitude = 16.85536;
        point16Latitude = 50.41993;
        point16Longitude = 16.85671;
        point17Latitude = 50.42017;
        point17Longitude = 16.85708;
        point18Latitude = 50.42054;
        point18Longitude = 16.85784;
        point19Latitude = 50.42078;
        point19Longitude = 16.85927;
        point20Latitude = 50.42148;
        point20Longitude = 16.85957;
        point21Latitude = 50.42222;
        point21Longitude = 16.8603;
        point22Latitude = 50.42247;
        point22Longitude = 16.86153;
        point23Latitude = 50.42389;
        point23Longitude = 16.862;
        point24Latitude = 50.4243;
        point24Longitude = 16.86217;
        point25Latitude = 50.42518;
        point25Longitude = 16.86251;
        point26Latitude = 50.42622;
        point26Longitude = 16.86363;
        point27Latitude = 50.42665;
        point27Longitude = 16.86415;
        point28Latitude = 50.42759;
        point28Longitude = 16.86533;
        point29Latitude = 50.42823;
        point29Longitude = 16.86589;
        point30Latitude = 50.42876;
        point30Longitude = 16.86752;
        point31Latitude = 50.42921;
        point31Longitude = 16.86865;
        point32Latitude = 50.42943;
        point32Longitude = 16.86907;
        // Points 33 and 34 come last in the numbering. They are tested with the wider 50 metre
        // radius and play the abort cue instead of a route cue.
        point33Latitude = 50.4172;
        point33Longitude = 16.85457;
        point34Latitude = 50.42325;
        point34Longitude = 16.86174;
        statusReceiver = new ActionReceiver(16);
        serviceBound = false;
        activityPaused = false;
        music_paused = false;
        musicConnection = new MusicServiceConnection(this, 16);
    }

    /**
     * Builds the screen and starts its inputs in this order: local receiver, accelerometer, status
     * icons from the platform row, action bar, tabs, the background-location prompt, the location
     * service, a connectivity check, location updates, the song list and finally the media
     * controller. Location callbacks come on the main thread only after onCreate returns, so every
     * view they touch has been looked up by then.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_activity_via_auri);

        ActionReceiver statusReceiver = this.statusReceiver;
        if (statusReceiver != null) {
            // Listens only for local broadcasts carrying the package's ACTION string. The null
            // check mirrors the one in onDestroy, which unregisters the same receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    statusReceiver,
                    new IntentFilter("solretor.com.aer.ACTION")
            );
        }

        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Normal-rate accelerometer samples go to onSensorChanged and from there to the step
        // detector.
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        stepDetector = new StepDetector();
        // Making this activity the detector's listener is what lets onStep increment stepNumber.
        stepDetector.listener = this;

        // This value does nothing except choose among the four branches of the warning-to-icon
        // mapping below.
        int androidVersion = AppUtils.calendarValue(2, 1);
        imageViewWifi = findViewById(R.id.train_error);
        imageViewGPS = findViewById(R.id.train_location1);
        imageViewWeather = findViewById(R.id.train_weather);
        imageViewData = findViewById(R.id.train_location2);
        imageViewDiscription = findViewById(R.id.train_discription);
        imageViewStartPointInfo = findViewById(R.id.train_infoPoint);
        imageViewDataInfo = findViewById(R.id.train_dataPoint);
        imageViewEndInfo = findViewById(R.id.train_endPoint);
        View progressView = findViewById(R.id.gpv);

        // Default icons stay in place unless the platform row below overrides them. They also stay
        // when the query fails, because the catch below swallows the exception.
        imageViewGPS.setImageResource(R.drawable.error_no_access_location);
        imageViewDiscription.setImageResource(R.drawable.weather_start_status);
        imageViewWeather.setImageResource(R.drawable.train_start_status);
        imageViewDataInfo.setVisibility(View.INVISIBLE);

        // Reads the status row for this route: Status picks the overall state and Warning a
        // numbered level. Every matching row is applied in turn, so if several rows match, the
        // last one decides each icon it sets.
        try {
            Con = openConnection();
            if (Con != null) {
                Statement statement;
                statement = Con.createStatement();
                String platform = "Via Auri";
                String query = "select * from cc_platform_data where Platform= '" + platform + "'";
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next()) {
                    int platformATS = resultSet.getInt("Status");
                    int platformWarning = resultSet.getInt("Warning");
                    if (platformATS == 0) {
                        // The branches test the value read above as 11 or more, exactly 1, 2 or
                        // less (so 0, 2 or a negative value), and otherwise 3 to 10. For example,
                        // a value of 5 falls through to the last branch, where warning 0 shows the
                        // idle train icon instead of the active one.
                        if (androidVersion >= 11) {
                            // Warning 0, or 11 and above, counts as no warning. Levels 1 to 4 each
                            // get their own train icon plus the message-error image, and levels 5
                            // to 10 change nothing, so the defaults remain.
                            if (platformWarning == 0 || platformWarning >= 11) {
                                imageViewWeather.setImageResource(R.drawable.train_active);
                            } else {
                                if (platformWarning == 1) {
                                    imageViewWeather.setImageResource(R.drawable.train_1);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 2) {
                                    imageViewWeather.setImageResource(R.drawable.train_2);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 3) {
                                    imageViewWeather.setImageResource(R.drawable.train_3);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 4) {
                                    imageViewWeather.setImageResource(R.drawable.train_4);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                }
                            }
                        } else if (androidVersion == 1) {
                            if (platformWarning == 0 || platformWarning >= 11) {
                                imageViewWeather.setImageResource(R.drawable.train_active);
                            } else {
                                if (platformWarning == 1) {
                                    imageViewWeather.setImageResource(R.drawable.train_1);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 2) {
                                    imageViewWeather.setImageResource(R.drawable.train_2);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 3) {
                                    imageViewWeather.setImageResource(R.drawable.train_3);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 4) {
                                    imageViewWeather.setImageResource(R.drawable.train_4);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                }
                            }
                            // This runs after the warning mapping, so in this branch the
                            // description icon always ends as weather_active and replaces any
                            // message-error image set just above.
                            imageViewDiscription.setImageResource(R.drawable.weather_active);
                        } else if (androidVersion <= 2) {
                            if (platformWarning == 0 || platformWarning >= 11) {
                                imageViewWeather.setImageResource(R.drawable.train_active);
                            } else {
                                if (platformWarning == 1) {
                                    imageViewWeather.setImageResource(R.drawable.train_1);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 2) {
                                    imageViewWeather.setImageResource(R.drawable.train_2);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 3) {
                                    imageViewWeather.setImageResource(R.drawable.train_3);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 4) {
                                    imageViewWeather.setImageResource(R.drawable.train_4);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                }
                            }
                        } else {
                            if (platformWarning == 0 || platformWarning >= 11) {
                                imageViewWeather.setImageResource(R.drawable.train_idle);
                            } else {
                                if (platformWarning == 1) {
                                    imageViewWeather.setImageResource(R.drawable.train_1);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 2) {
                                    imageViewWeather.setImageResource(R.drawable.train_2);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 3) {
                                    imageViewWeather.setImageResource(R.drawable.train_3);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                } else if (platformWarning == 4) {
                                    imageViewWeather.setImageResource(R.drawable.train_4);
                                    imageViewDiscription.setImageResource(R.drawable.error_while_getting_msg);
                                }
                            }
                        }
                    } else if (platformATS == 1) {
                        imageViewWifi.setImageResource(R.drawable.error_ats);
                        imageViewGPS.setImageResource(R.drawable.error_no_access_location);
                    } else if (platformATS == 2) {
                        imageViewWifi.setImageResource(R.drawable.error);
                        imageViewGPS.setImageResource(R.drawable.error_gps);
                        imageViewData.setImageResource(R.drawable.error_data);
                        imageViewWeather.setImageResource(R.drawable.train_start_status);
                        imageViewDiscription.setImageResource(R.drawable.weather_start_status);
                        imageViewStartPointInfo.setVisibility(View.GONE);
                        imageViewDataInfo.setVisibility(View.GONE);
                        imageViewEndInfo.setVisibility(View.GONE);
                        // progressView is the same gpv view that is configured further down as
                        // geometricProgressView, so hiding it here hides that animated figure.
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        getSupportActionBar();
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // runs the save-and-shutdown path.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Via Auri");

        // The animated figure is set up after the status query, so a view that status 2 hid stays
        // hidden while it is configured.
        geometricProgressView = findViewById(R.id.gpv);
        geometricProgressView.setType(TYPE.TRIANGLE);
        geometricProgressView.setNumberOfAngles(6);
        geometricProgressView.setColor(Color.parseColor("#6600cc"));
        geometricProgressView.setDuration(1000);
        geometricProgressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.figure_padding));

        // Three tabs are added before the selection listener, so adding them does not pass through
        // that listener.
        Tabs = findViewById(R.id.mobile_tabs);
        AppUtils.addTab(Tabs, "PLATFORM", R.drawable.hot_tub);
        AppUtils.addTab(Tabs, "WEATHER", R.drawable.star_outline);
        AppUtils.addTab(Tabs, "START POINT", R.drawable.rss);
        Tabs.addOnTabSelectedListener(new TabSelectListener(this, 19));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With the empty default, a REGION that was never stored matches none of the four language
        // codes, and no prompt appears.
        String countryCode = prefs.getString("REGION", "");

        // The prompt appears only when fine location is granted, the device runs API 30 or higher,
        // and background location is not granted yet. Its language follows REGION, and each
        // language wires its own listener codes to the settings, cancel and terms buttons.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 30) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (countryCode.equals("DE")) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                    alertDialog.title = "Standort im Hintergrund";
                    alertDialog.applyStyle();
                    alertDialog.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(alertDialog, R.drawable.train_notify);
                    alertDialog.showIcon = true;
                    alertDialog.positiveListener = new DialogActionListener(this, 0);
                    alertDialog.positiveText = "ZU EINSTELLUNGEN";
                    alertDialog.negativeListener = new CancelClickListener(3);
                    alertDialog.negativeText = "ANNULLIEREN";
                    alertDialog.neutralListener = new DialogActionListener(this, 8);
                    alertDialog.neutralText = "EINSATZBEDINGUNGEN";
                    // Not cancelable, so the dialog closes only through one of its three buttons.
                    alertDialog.cancelable = false;
                    alertDialog.show();
                }

                if (countryCode.equals("EN")) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                    alertDialog.title = "Background location";
                    alertDialog.applyStyle();
                    alertDialog.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(alertDialog, R.drawable.train_notify);
                    alertDialog.showIcon = true;
                    alertDialog.positiveListener = new DialogActionListener(this, 2);
                    alertDialog.positiveText = "GO TO SETTINGS";
                    alertDialog.negativeListener = new CancelClickListener(1);
                    alertDialog.negativeText = "CANCEL";
                    alertDialog.neutralListener = new DialogActionListener(this, 1);
                    alertDialog.neutralText = "TERMS AND CONDITIONS";
                    alertDialog.cancelable = false;
                    alertDialog.show();
                }

                if (countryCode.equals("NL")) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                    alertDialog.title = "Achtergrond locatie";
                    alertDialog.applyStyle();
                    alertDialog.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(alertDialog, R.drawable.train_notify);
                    alertDialog.showIcon = true;
                    alertDialog.positiveListener = new DialogActionListener(this, 4);
                    alertDialog.positiveText = "GA NAAR INSTELLINGEN";
                    alertDialog.negativeListener = new CancelClickListener(1);
                    alertDialog.negativeText = "ANNULEREN";
                    alertDialog.neutralListener = new DialogActionListener(this, 3);
                    alertDialog.neutralText = "ALGEMENE VOORWAARDEN";
                    alertDialog.cancelable = false;
                    alertDialog.show();
                }

                if (countryCode.equals("PL")) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                    alertDialog.title = "Lokalizacja w tle";
                    alertDialog.applyStyle();
                    alertDialog.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(alertDialog, R.drawable.train_notify);
                    alertDialog.showIcon = true;
                    alertDialog.positiveListener = new DialogActionListener(this, 6);
                    alertDialog.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    alertDialog.negativeListener = new CancelClickListener(2);
                    alertDialog.negativeText = "ANULUJ";
                    alertDialog.neutralListener = new DialogActionListener(this, 5);
                    alertDialog.neutralText = "WARUNKI UŻYTKOWANIA";
                    alertDialog.cancelable = false;
                    alertDialog.show();
                }
            }
        }

        // From API 26 on, a background app starting a service must use startForegroundService and
        // the service must then promote itself, so older devices take plain startService instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(cc_aer_via_auri.this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        // With no active network, or one that is not connected, the error screen opens on top, but
        // the rest of onCreate still runs and registers for location.
        ConnectivityManager connectivityManager = (ConnectivityManager) cc_aer_via_auri.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }

        locationManager = (LocationManager) cc_aer_via_auri.this.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of zero ask both providers for every fix they produce, so
        // onLocationChanged may receive GPS and network fixes interleaved, and either kind can
        // reach a point.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        songListView = findViewById(R.id.song_list);
        songList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column. A null or empty cursor skips the loop, leaving
        // songList empty, so the list shows only its header.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            // Column indexes are looked up once because they are the same for every row of the
            // cursor.
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, songList);
            }
            while (musicCursor.moveToNext());
        }

        // Sorted before the adapter is created, so rows appear in comparator order from the first
        // draw.
        Collections.sort(songList, new SongComparator(16));
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.cc_aer_song_header, songListView, false);
        // On older API levels a header had to be added before setAdapter, so these two calls keep
        // that order.
        songListView.addHeaderView(header);
        SongAdapter songAdapter = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapter);
        // Runs last so the controller can anchor to the song list, which has its adapter by now.
        setController();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow shows a non-cancelable spinner, writes the session, stops services
                // and sensors, then posts DelayedRunnable with code 0 to run five seconds later.
                // onDestroy dismisses the spinner if it is still showing.
                progressDialog = new ProgressDialog(cc_aer_via_auri.this);
                progressDialog.setIcon(R.drawable.train_notify);
                progressDialog.setMessage("Sending data to SOLRETOR.com ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // This call sets sessionRecorded, so the later call from onDestroy returns at once
                // and only one session row is inserted.
                saveSessionStats();
                shutdownServices();
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                return true;

            case R.id.action_lock:
                if (item.getItemId() == R.id.action_lock) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp));
                    // FLAG_NOT_TOUCHABLE stops the window from receiving touches while the back
                    // key still reaches onBackPressed. onBackPressed is where the flag is cleared
                    // again.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_disable_interactions:
                if (item.getItemId() == R.id.action_disable_interactions) {
                    item.setIcon(getResources().getDrawable(R.drawable.train_notify_icon_off));
                    // Cues are still created and points still marked as reached; only
                    // mediaPlayer.start is skipped. onBackPressed turns interactions back on.
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_rate:
                // The rating screen receives this route's name as FROM_ACTIVITY. finish then
                // closes this screen, whose onDestroy saves the session.
                Intent PlatformRatingIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                PlatformRatingIntent.putExtra("FROM_ACTIVITY", "Via Auri");
                startActivity(PlatformRatingIntent);
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Writes the given value into the Rating column of each cc_user_data row whose Platform is
     * this route. A null connection shows a toast, an SQLException sets the server icon, and any
     * other runtime error sets the generic icon.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            Con = openConnection();
            if (Con == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                PreparedStatement preparedStatement = Con.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Via Auri'");
                preparedStatement.setInt(1, rating);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException ignored) {
            imageViewWifi.setImageResource(R.drawable.error_server);
        } catch (RuntimeException ignored) {
            imageViewWifi.setImageResource(R.drawable.error);
        }
    }

    @Override
    public final void onBackPressed() {
        menu = menu;
        Drawable originalDrawable = getResources().getDrawable(R.drawable.ic_lock_open_white_24dp);
        menu.findItem(R.id.action_lock).setIcon(originalDrawable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable originalDrawable1 = getResources().getDrawable(R.drawable.ic_notifications_white_24dp);
        menu.findItem(R.id.action_disable_interactions).setIcon(originalDrawable1);
        interactionsOff = false;

        AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
        alertDialog.title = "Unlock / Close";
        alertDialog.applyStyle();
        alertDialog.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(alertDialog, R.drawable.train_notify);
        alertDialog.showIcon = true;
        alertDialog.positiveListener = new CancelClickListener(2);
        alertDialog.positiveText = "CANCEL";
        alertDialog.negativeListener = new DialogActionListener(this, 7);
        alertDialog.negativeText = "CLOSE";
        alertDialog.cancelable = false;
        // The value returned by showDialog posts DelayedRunnable with code 1 to run two seconds
        // after the dialog is shown.
        AppUtils.showDialog(alertDialog).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_action_bar_via_auri, menu);
        this.menu = menu;
        MenuItem menuItem = menu.findItem(R.id.action_rate);
        menuItem.setVisible(true);
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onLocationChanged(Location location) {
        // User values are reread from preferences on every fix. A missing KG or HEIGHT reads as 0,
        // which makes the calorie or distance figure 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String username = prefs.getString("USER_ID", "");
        int kilogramSP = prefs.getInt("KG", 0);
        int heightSP = prefs.getInt("HEIGHT", 0);
        float speedSP = prefs.getFloat("SPEED", 0f);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // SimpleDateFormat without a Locale formats in the device's default locale. Both strings
        // are written to the user row at the start and end points.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String date = AppUtils.formatNow(dateFormat);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String time = AppUtils.formatNow(timeFormat);

        float speed = AppUtils.speedOf(location, 3600f, 1000f); //Speed displayed in km/h
        double kilogram = (double) kilogramSP;
        // Step length is taken as 0.415 of the stored height, and dividing by 100000 gives
        // kilometres when the height is in centimetres. Example: 2000 steps at height 180 gives
        // 2000 × 74.7 = 149400, divided by 100000 = 1.494.
        float distance = (float) (stepNumber * (heightSP * 0.415)) / 100000; //Distance displayed in km
        double kcal = 0;

        // A fix at 7.5 or less uses 0.8 per kilogram per kilometre, and a faster one uses 1.02.
        // Example: 1.494 km at 70 kg gives 1.494 × 56 = 83.66 at low speed or 1.494 × 71.4 =
        // 106.67 at high speed. The flags are never cleared, so both can end up true over a
        // session.
        if (speed <= 7.5) {
            lowSpeed = true;
            kcal = distance * (kilogram * 0.8);
        }

        if (speed > 7.5) {
            highSpeed = true;
            kcal = distance * (kilogram * 1.02);
        }

        // Start point. Within 20 metres, location updates are stopped, the cue plays and the start
        // is written; startLocationTracking then registers for updates again. The flag is cleared
        // whether the update succeeded, failed or was skipped for lack of a user id, because both
        // paths clear it.
        if (trail1) {
            try {
                // distanceBetween puts the metres from the point to the fix into distance1[0].
                // Every block reuses the same array, so each block reads it right after its own
                // call.
                Location.distanceBetween(point1Latitude, point1Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail1);
                    // The cue is created even with interactions off; only starting it depends on
                    // the flag.
                    if (!interactionsOff)
                        mediaPlayer.start();
                    imageViewWifi.setImageURI(null);
                    imageViewWifi.setImageResource(R.drawable.error_location);
                    if (username != "") {
                        try {
                            Con = openConnection();
                            if (Con == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Start-of-session update: the date, the fixed LastPlatform value
                                // 19, one more counted platform and active point, and the start
                                // time, for the row matching this user id.
                                String updateDataToDB = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
                                PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                                updateToDB.setString(1, date);
                                updateToDB.setInt(2, 19);
                                updateToDB.setInt(3, 1);
                                updateToDB.setInt(4, 1);
                                updateToDB.setString(5, time);
                                updateToDB.setString(6, username);
                                updateToDB.executeUpdate();
                                updateToDB.close();
                            }
                        } catch (SQLException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } catch (RuntimeException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error);
                        } finally {
                            // If point 31 or 32 was reached before, errorCheck is set, so coming
                            // back to the start queues the assessment dialog shown at the end of
                            // this method.
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                                errorPendingCheck = true;
                            }
                            startLocationTracking();
                            // Lets trail32's block know that the session has a start. Point 2 sets
                            // the same flag.
                            platformPublished = true;
                            trail1 = false;
                        }
                    } else {
                        if (errorCheck) {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            errorPendingCheck = true;
                        }
                        startLocationTracking();
                        platformPublished = true;
                        trail1 = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Intermediate point: the same 20 metre test, but no pause of updates and no database
        // write. Only the cue, the location icon and the flag change, and it also sets
        // platformPublished.
        if (trail2) {
            try {
                Location.distanceBetween(point2Latitude, point2Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail2);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            // Reached only if setting an icon throws. The finally block still
                            // clears the flag, so the point is not tested again.
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail2 = false;
                            platformPublished = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 3 plays its own cue and clears its flag. Unlike point 2, it leaves
        // platformPublished unchanged.
        if (trail3) {
            try {
                Location.distanceBetween(point3Latitude, point3Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail3);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail3 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 4 plays the trail4 cue and otherwise behaves like point 3.
        if (trail4) {
            try {
                Location.distanceBetween(point4Latitude, point4Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail4);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail4 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 5 reuses the trail4 resource, so points 4 and 5 sound the same.
        if (trail5) {
            try {
                Location.distanceBetween(point5Latitude, point5Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail4);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail5 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 6 plays trail5. From here on, cue resources and point numbers no longer line up,
        // so when changing audio, go by the R.raw name, not the block number.
        if (trail6) {
            try {
                Location.distanceBetween(point6Latitude, point6Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail5);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail6 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 7 plays the trail2 cue again, the same one as point 2.
        if (trail7) {
            try {
                Location.distanceBetween(point7Latitude, point7Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail2);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail7 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 8 plays trail6.
        if (trail8) {
            try {
                Location.distanceBetween(point8Latitude, point8Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail6);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail8 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 9 plays trail5, like point 6.
        if (trail9) {
            try {
                Location.distanceBetween(point9Latitude, point9Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail5);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail9 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 10 plays trail4, like points 4 and 5.
        if (trail10) {
            try {
                Location.distanceBetween(point10Latitude, point10Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail4);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail10 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 11 plays trail7.
        if (trail11) {
            try {
                Location.distanceBetween(point11Latitude, point11Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail7);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail11 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 12 plays trail8, which no other point uses.
        if (trail12) {
            try {
                Location.distanceBetween(point12Latitude, point12Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail8);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail12 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 13 plays trail7, like point 11.
        if (trail13) {
            try {
                Location.distanceBetween(point13Latitude, point13Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail7);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail13 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 14 plays trail2.
        if (trail14) {
            try {
                Location.distanceBetween(point14Latitude, point14Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail2);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail14 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 15 is a checkpoint: updates are paused, trail9 plays, and the distance, calories
        // and saved speed are written. The new speed goes to preferences only afterwards, so the
        // database gets the value saved before this fix.
        if (trail15) {
            try {
                Location.distanceBetween(point15Latitude, point15Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    // Updates stay off until startLocationTracking registers them again, which
                    // happens both in the finally block and in the branch without a user id.
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail9);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    imageViewWifi.setImageURI(null);
                    imageViewWifi.setImageResource(R.drawable.error_location);
                    if (errorCheck) {
                        imageViewWifi.setImageURI(null);
                        imageViewWifi.setImageResource(R.drawable.error_location);
                    }

                    if (username != "") {
                        try {
                            Con = openConnection();
                            if (Con == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Km and Kcal are overwritten, not added to, with the session
                                // totals computed at the top of this method.
                                String updateDataToDB = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
                                PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                                updateToDB.setString(1, date);
                                updateToDB.setInt(2, 19);
                                updateToDB.setInt(3, 1);
                                updateToDB.setFloat(4, speedSP);
                                updateToDB.setFloat(5, distance);
                                updateToDB.setDouble(6, kcal);
                                updateToDB.setString(7, username);
                                updateToDB.executeUpdate();
                                updateToDB.close();
                            }
                        } catch (SQLException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } catch (RuntimeException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error);
                        } finally {
                            // Only speeds strictly between 0 and 17 replace the saved SPEED. For
                            // example, 5.4 is stored, while 0 or 18 is ignored and the old value
                            // stays.
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editor = prefs.edit();
                                //Save speed
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            startLocationTracking();
                            trail15 = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            //Save speed
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        startLocationTracking();
                        trail15 = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 16 plays trail3. Its flag is also one of the four that saveSessionStats checks
        // before updating the platform row.
        if (trail16) {
            try {
                Location.distanceBetween(point16Latitude, point16Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail3);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail16 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 17 plays trail7.
        if (trail17) {
            try {
                Location.distanceBetween(point17Latitude, point17Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail7);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail17 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 18 plays trail4.
        if (trail18) {
            try {
                Location.distanceBetween(point18Latitude, point18Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail4);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail18 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 19 plays trail10.
        if (trail19) {
            try {
                Location.distanceBetween(point19Latitude, point19Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail10);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail19 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 20 plays trail11.
        if (trail20) {
            try {
                Location.distanceBetween(point20Latitude, point20Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail11);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail20 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 21 plays trail7.
        if (trail21) {
            try {
                Location.distanceBetween(point21Latitude, point21Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail7);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail21 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 22 plays trail2.
        if (trail22) {
            try {
                Location.distanceBetween(point22Latitude, point22Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail2);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail22 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 23 plays trail6, like point 8.
        if (trail23) {
            try {
                Location.distanceBetween(point23Latitude, point23Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail6);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail23 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 24 plays trail7.
        if (trail24) {
            try {
                Location.distanceBetween(point24Latitude, point24Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail7);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail24 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 25 plays trail12, which no other point uses.
        if (trail25) {
            try {
                Location.distanceBetween(point25Latitude, point25Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail12);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail25 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 26 plays trail11, like point 20.
        if (trail26) {
            try {
                Location.distanceBetween(point26Latitude, point26Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail11);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail26 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 27 plays trail4.
        if (trail27) {
            try {
                Location.distanceBetween(point27Latitude, point27Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail4);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail27 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 28 plays trail5.
        if (trail28) {
            try {
                Location.distanceBetween(point28Latitude, point28Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail5);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail28 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 29 plays trail13.
        if (trail29) {
            try {
                Location.distanceBetween(point29Latitude, point29Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail13);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail29 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 30 plays trail11.
        if (trail30) {
            try {
                Location.distanceBetween(point30Latitude, point30Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail11);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail30 = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 31 plays trail14, and its finally block also sets errorCheck, so returning to the
        // start point afterwards queues the assessment.
        if (trail31) {
            try {
                Location.distanceBetween(point31Latitude, point31Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail14);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (distance1[0] <= 20) {
                        try {
                            imageViewWifi.setImageURI(null);
                            imageViewWifi.setImageResource(R.drawable.error_location);
                            if (errorCheck) {
                                imageViewWifi.setImageURI(null);
                                imageViewWifi.setImageResource(R.drawable.error_location);
                            }
                        } catch (Exception ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } finally {
                            trail31 = false;
                            errorCheck = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // End point: updates are paused, trail15 plays, and the end time is written. If the start
        // or point 2 was reached earlier (platformPublished), the assessment dialog is queued for
        // the end of this method, and errorCheck is set either way.
        if (trail32) {
            try {
                Location.distanceBetween(point32Latitude, point32Longitude, latitude, longitude, distance1);
                if (distance1[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_trail15);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    imageViewWifi.setImageURI(null);
                    imageViewWifi.setImageResource(R.drawable.error_location);
                    if (username != "") {
                        try {
                            Con = openConnection();
                            if (Con == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The end update adds one active point and records the end time.
                                // It leaves the Platforms count alone; only the start point
                                // increments that.
                                String updateDataToDB = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
                                PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                                updateToDB.setString(1, date);
                                updateToDB.setInt(2, 19);
                                updateToDB.setInt(3, 1);
                                updateToDB.setString(4, time);
                                updateToDB.setString(5, username);
                                updateToDB.executeUpdate();
                                updateToDB.close();
                            }
                        } catch (SQLException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } catch (RuntimeException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error);
                        } finally {
                            // An end point reached without the start or point 2 queues no
                            // assessment, but it still sets errorCheck.
                            if (platformPublished)
                                errorPendingCheck = true;
                            startLocationTracking();
                            errorCheck = true;
                            trail32 = false;
                        }
                    } else {
                        if (platformPublished)
                            errorPendingCheck = true;
                        startLocationTracking();
                        errorCheck = true;
                        trail32 = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Abort location with a 50 metre radius and the abort cue. Reaching it writes the session
        // totals with Rating reset to 0, and it enables the Km/Kcal update in saveSessionStats.
        if (trail33) {
            try {
                Location.distanceBetween(point33Latitude, point33Longitude, latitude, longitude, distance1);
                if (distance1[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_abort);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (username != "") {
                        try {
                            Con = openConnection();
                            if (Con == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Sets Rating to 0 for this user, whereas saveRating writes a
                                // chosen value to the rows matching the route name.
                                String updateDataToDB = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                                updateToDB.setString(1, date);
                                updateToDB.setInt(2, 19);
                                updateToDB.setFloat(3, speedSP);
                                updateToDB.setFloat(4, distance);
                                updateToDB.setDouble(5, kcal);
                                updateToDB.setInt(6, 0);
                                updateToDB.setString(7, username);
                                updateToDB.executeUpdate();
                                updateToDB.close();
                            }
                        } catch (SQLException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } catch (RuntimeException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error);
                        } finally {
                            // The same 0-to-17 gate as at point 15 decides whether this fix's
                            // speed is kept.
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editor = prefs.edit();
                                //Save speed
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            startLocationTracking();
                            trail33 = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            //Save speed
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        startLocationTracking();
                        trail33 = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Second abort location, handled exactly like point 33. Reaching either one alone
        // satisfies the check in saveSessionStats.
        if (trail34) {
            try {
                Location.distanceBetween(point34Latitude, point34Longitude, latitude, longitude, distance1);
                if (distance1[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.train_abort);
                    if (!interactionsOff)
                        mediaPlayer.start();
                    if (username != "") {
                        try {
                            Con = openConnection();
                            if (Con == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateDataToDB = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                                updateToDB.setString(1, date);
                                updateToDB.setInt(2, 19);
                                updateToDB.setFloat(3, speedSP);
                                updateToDB.setFloat(4, distance);
                                updateToDB.setDouble(5, kcal);
                                updateToDB.setInt(6, 0);
                                updateToDB.setString(7, username);
                                updateToDB.executeUpdate();
                                updateToDB.close();
                            }
                        } catch (SQLException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error_server);
                        } catch (RuntimeException ignored) {
                            imageViewWifi.setImageResource(R.drawable.error);
                        } finally {
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editor = prefs.edit();
                                //Save speed
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }
                            startLocationTracking();
                            trail34 = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            //Save speed
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        startLocationTracking();
                        trail34 = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Runs after all point checks, so a flag set by this fix's blocks is handled in the same
        // call. The flag is cleared in finally, so a dialog that fails to build is not retried on
        // the next fix.
        if (errorPendingCheck) {
            try {
                AssessmentBuilder assessment = new AssessmentBuilder(this);
                assessment.setPlatform("Via Auri");
                assessment.applyDefaults();
                assessment.applyStyle();
                assessment.setListener(this);
                assessment.show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                errorPendingCheck = false;
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onPause() {
        super.onPause();
        // Makes the next onResume rebuild the media controller.
        activityPaused = true;
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The controller is rebuilt only when the activity returns from a pause; the flag is then
        // cleared, so a resume without a pause keeps the current controller.
        if (activityPaused)
            setController();
        activityPaused = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Binds and starts the music service only on the first start or after shutdownServices has
        // cleared musicIntent. BIND_AUTO_CREATE creates the service if needed, and startService
        // keeps it running after an unbind.
        if (musicIntent == null) {
            musicIntent = new Intent(this, cc_aer_music_service.class);
            bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(musicIntent);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Click handler for a song row. The index read from the view becomes the service's song
     * position, and playSong plays it. musicService must be set by then, and the controller is
     * rebuilt first if playback had been paused.
     */
    public void songPicked(View view) {
        musicService.songPosition = (AppUtils.songIndex(view));
        musicService.playSong();
        if (music_paused)
            setController();

        music_paused = false;
        mediacon.show(0);
    }

    public final void setController() {
        // A fresh controller each time, wired with previous and next listeners (codes 0 and 1),
        // this activity as its player interface, and the song list as its anchor.
        mediacon = new MediaControllerView(this);
        mediacon.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediacon.setMediaPlayer(this);
        mediacon.setAnchorView(findViewById(R.id.song_list));
        mediacon.setEnabled(true);
    }

    @Override
    public final void start() {
        // Delegates to the bound service, so musicService must be set.
        musicService.startPlayer();
    }

    @Override
    public final void pause() {
        // The flag lets the next songPicked rebuild the controller before showing it.
        music_paused = true;
        musicService.pausePlayer();
    }

    @Override
    public final int getDuration() {
        // Reports 0 unless the service is bound and actually playing, so a paused track shows a
        // duration of 0.
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    @Override
    public final int getCurrentPosition() {
        // Like getDuration, this reads 0 while paused or unbound, so the controller's position
        // drops to 0 on pause.
        if (musicService != null && serviceBound && musicService.player.isPlaying()) {
            return musicService.player.getCurrentPosition();
        } else return 0;
    }

    @Override
    public final void seekTo(int pos) {
        // The position is in milliseconds, as MediaPlayerControl defines it, and is passed to the
        // service unchanged.
        musicService.seek(pos);
    }

    @Override
    public final boolean isPlaying() {
        // False while the service is unbound or not yet connected.
        if (musicService != null && serviceBound)
            return musicService.player.isPlaying();
        return false;
    }

    @Override
    public final int getBufferPercentage() {
        // No buffering is reported, so the controller's secondary progress stays at 0.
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
        // 0 reports no audio session to the controller.
        return 0;
    }


    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Passes the event timestamp and the x, y and z acceleration to the detector; other sensor
        // types are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Location");
        dialog.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        dialog.setIcon(R.drawable.train_notify);
        dialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 21));
        dialog.setNegativeButton("CANCEL", new CancelClickListener(7));
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        AppUtils.colorButtons("#6600cc", alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), alertDialog, DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(),  "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @SuppressLint("MissingPermission")
    public final void startLocationTracking() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String username = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int platform = prefs.getInt("PLATFORM", 0);
        locationManager = (LocationManager) cc_aer_via_auri.this.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);
        if (username != "") {
            try {
                Con = openConnection();
                String createActivity = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                // This timestamp uses a year-first pattern with seconds, unlike the month-first
                // date strings written to cc_user_data.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                platform = platform + 1000;
                PreparedStatement updateToDB = Con.prepareStatement(createActivity);
                updateToDB.setString(1, timeStamp);
                updateToDB.setInt(2, platform);
                updateToDB.setString(3, email);
                updateToDB.executeUpdate();
                updateToDB.close();
            } catch (SQLException ignored) {
                imageViewWifi.setImageResource(R.drawable.error_server);
            } catch (RuntimeException ignored) {
                imageViewWifi.setImageResource(R.drawable.error);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String username = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");

        if (username != "") {
            try {
                Con = openConnection();
                String createActivity = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement updateToDB = Con.prepareStatement(createActivity);
                updateToDB.setInt(1, 1);
                updateToDB.setString(2, email);
                updateToDB.executeUpdate();
                updateToDB.close();
            } catch (SQLException ignored) {
                imageViewWifi.setImageResource(R.drawable.error_server);
            } catch (RuntimeException ignored) {
                imageViewWifi.setImageResource(R.drawable.error);
            }
        }

        BroadcastReceiver statusReceiver = this.statusReceiver;
        if (statusReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            } catch (Exception e) {
                // If unregistering throws, the error screen is opened instead of letting the
                // exception escape onDestroy.
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(musicConnection);
        saveSessionStats();
        finish();
    }

    @SuppressLint("MissingPermission")
    public final void shutdownServices() {
        if ((this.cc_wake_lock != null) && (this.cc_wake_lock.isHeld())) {
            this.cc_wake_lock.release();
            this.cc_wake_lock = null;
        }
        if (this.cc_wake_lock == null) {
            PowerManager powerManager = (PowerManager) cc_aer_via_auri.this.getSystemService(POWER_SERVICE);
            // Level 1 is the value of PowerManager.PARTIAL_WAKE_LOCK, the same level onCreate
            // requests by name.
            this.cc_wake_lock = powerManager.newWakeLock(1, "solretor.com.aer::cc_wake_lock");
            this.cc_wake_lock.acquire();
            this.cc_wake_lock.release();
            this.cc_wake_lock = null;
        }
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        if (musicIntent != null) {
            stopService(musicIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // With both fields null, the playback getters report 0 or false, and a later onStart binds
        // the service again.
        musicService = null;
        musicIntent = null;
    }

    /**
     * Stops the player only if it is playing, then resets and releases it and clears the field. A
     * second call therefore does nothing, and the next MediaPlayer.create starts from an empty
     * field.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Closes the connection held in Con before opening a new one, so only the latest stays open.
     * On failure it sets the status icon and returns null: the server icon for an SQLException,
     * including one thrown while closing the old connection, and the generic icon for anything
     * else.
     */
    public final Connection openConnection() {
        AppUtils.prepareConnection();
        try {
            if (this.Con != null) {
                this.Con.close();
            }
            // Reading the static field makes sure the jTDS driver class is initialised
            int driverInit = net.sourceforge.jtds.jdbc.Driver.SQLSERVER;
            net.sourceforge.jtds.jdbc.Driver.class.newInstance();
            String url = "jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD";
            // DriverManager picks the loaded driver that accepts the jdbc:jtds URL. The connection
            // is returned, not stored, so each caller assigns it to Con itself.
            Connection Con = DriverManager.getConnection(url);
            return Con;
        } catch (SQLException ignored) {
            imageViewWifi.setImageResource(R.drawable.error_server);
        } catch (Exception ignored) {
            imageViewWifi.setImageResource(R.drawable.error);
        }
        return null;
    }

    @Override
    public final void onStep() {
        stepNumber++;
    }

    /**
     * Writes the session once. It accumulates today's distance and calories in preferences,
     * updates the user's totals if an abort point was reached, inserts a session row, and flags
     * the route's platform row when the start, point 16, the end and point 33 were all reached.
     */
    public final void saveSessionStats() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cc_aer_via_auri.this);
        String username = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int kilogramSP = prefs.getInt("KG", 0);
        int heightSP = prefs.getInt("HEIGHT", 0);
        float speedSP = prefs.getFloat("SPEED", 0f);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String date = AppUtils.formatNow(dateFormat);
        double kilogram = (double) kilogramSP;
        double kiloCal = 0;
        // Same step formula as onLocationChanged. If highSpeed was ever set, the 1.02 factor wins,
        // because it is applied second whatever lowSpeed says.
        float distance = (float) (stepNumber * (heightSP * 0.415)) / 100000;

        if (lowSpeed) {
            kiloCal = distance * (kilogram * 0.8);
        }
        if (highSpeed) {
            kiloCal = distance * (kilogram * 1.02);
        }

        // Per-day totals: if DATE holds today, the new figures are added. Otherwise, or when DATE
        // is empty, they replace the stored ones and DATE becomes today. Example: 2.0 stored for
        // today plus 1.494 now gives 3.494; a DATE from yesterday is replaced and DISTANCE becomes
        // 1.494.
        if (!TextUtils.isEmpty(prefs.getString("DATE", ""))) {

            DateTimeFormatter dateTimeFormatter = DateFormats.dateFormatter();
            // Both dates must parse with the shared formatter. A stored DATE in another pattern
            // makes LocalDate.parse throw DateTimeParseException, which this method does not
            // catch.
            LocalDate localDatePrev = LocalDate.parse(prefs.getString("DATE", ""), dateTimeFormatter);
            LocalDate localDateCurrent = LocalDate.parse(date, dateTimeFormatter);
            // The result is signed, so only an exact 0 counts as the same day. A clock set back
            // one day gives −1, and the totals start over.
            long daysDiff = ChronoUnit.DAYS.between(localDatePrev, localDateCurrent);
            if (daysDiff == 0) {
                float distance1 = prefs.getFloat("DISTANCE", 0f);
                float calories = prefs.getFloat("CALORIES", 0f);
                distance1 = distance1 + distance;
                calories = calories + (float) kiloCal;
                AppUtils.putFloats(prefs, "DISTANCE", distance1, "CALORIES", calories);
            } else {
                SharedPreferences.Editor editor = AppUtils.editFloats(prefs, "DISTANCE", distance, "CALORIES", (float) kiloCal);
                AppUtils.putStringAndApply(date, editor, "DATE");
            }

        } else {
            SharedPreferences.Editor editor = AppUtils.editFloats(prefs, "DISTANCE", distance, "CALORIES", (float) kiloCal);
            AppUtils.putStringAndApply(date, editor, "DATE");
        }

        // Totals are read back from preferences, so the values written below cover the whole day,
        // not just this session.
        float distanceForTheDay = prefs.getFloat("DISTANCE", 0f);

        double kcalForTheDay = prefs.getFloat("CALORIES", 0f);

        float distanceTrail = distanceForTheDay;

        // Score: day distance times 100 over 6, rounded. For example, 3.494 gives 349.4 / 6 =
        // 58.23, stored as 58, and 6 gives exactly 100.
        int calc = (int) Math.round(distanceTrail * 100.0 / 6.0);

        // Runs when at least one of the two abort points was reached, and overwrites Km and Kcal
        // with the day totals for this user id.
        if (!trail33 || !trail34) {
            try {
                Con = openConnection();
                if (Con == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateDataToDB = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
                    PreparedStatement updateToDB = Con.prepareStatement(updateDataToDB);
                    updateToDB.setFloat(1, distanceTrail);
                    updateToDB.setDouble(2, kcalForTheDay);
                    updateToDB.setString(3, username);
                    updateToDB.executeUpdate();
                    updateToDB.close();
                }
            } catch (SQLException ignored) {
                imageViewWifi.setImageResource(R.drawable.error_server);
            } catch (RuntimeException ignored) {
                imageViewWifi.setImageResource(R.drawable.error);
            }
        }

        // Inserted on the first call whether or not any point was reached, with route value 19,
        // the saved SPEED, the day distance and calories, and the score.
        try {
            Con = openConnection();
            if (Con == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                PreparedStatement preparedStatement;
                preparedStatement = Con.prepareStatement("INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)");
                preparedStatement.setString(1, email);
                preparedStatement.setString(2, date);
                preparedStatement.setInt(3, 19);
                preparedStatement.setFloat(4, distanceTrail);
                preparedStatement.setFloat(5, speedSP);
                preparedStatement.setDouble(6, kcalForTheDay);
                preparedStatement.setInt(7, calc);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException ignored) {
            imageViewWifi.setImageResource(R.drawable.error_server);
        } catch (RuntimeException ignored) {
            imageViewWifi.setImageResource(R.drawable.error);
        }

        // Needs the start, point 16, the end and abort point 33 all reached before it sets
        // PlatformATS to 1 for this route's row.
        if (!trail33 && !trail1 && !trail16 && !trail32) {
            try {
                Con = openConnection();
                if (Con == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    PreparedStatement preparedStatement = Con.prepareStatement("UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Via Auri'");
                    preparedStatement.setInt(1, 1);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException ignored) {
                imageViewWifi.setImageResource(R.drawable.error_server);
            } catch (RuntimeException ignored) {
                imageViewWifi.setImageResource(R.drawable.error);
            }
        }
    }
}
