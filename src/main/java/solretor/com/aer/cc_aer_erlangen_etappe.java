/*
 * Runs one guided outdoor route as an activity. Each location update is tested against a fixed
 * list of gate coordinates, and a gate, the first time a position falls inside its radius, plays a
 * sound and changes the status icon; some gates also write progress rows to a remote SQL Server
 * database over JDBC. An accelerometer feeds a StepDetector whose onStep callback counts steps,
 * and the step count with the stored height and weight becomes distance and calorie figures, both
 * at key gates and in saveSession. The same screen hosts a song list with a MediaController bound
 * to a music service, starts a separate location service, and shows platform and weather status
 * read from the database in onCreate. Flags such as routeComplete, anyGatePassed and
 * assessmentPending carry state from one gate or update to the next, and saveSession, guarded by
 * sessionRecorded, stores the totals once whether it is reached from the Up button or from
 * onDestroy.
 */
package solretor.com.aer;

import androidx.core.content.ContextCompat;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import components.ActionReceiver;
import components.CancelClickListener;
import components.StepListener;
import components.DelayedRunnable;
import components.DialogActionListener;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.TabSelectListener;

import dates.DateFormats;

import dialogs.AlertDialogBuilder;

import androidx.appcompat.app.AppCompatActivity;

import util.AppUtils;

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

import rating.AppUiHelper;
import rating.AssessmentBuilder;

/**
 * Acts as its own LocationListener, SensorEventListener, StepListener, MediaPlayerControl and
 * rating listener, so the location system, the sensor system, the step detector, the media
 * controller and the assessment dialog all call back into this one object and share its public
 * fields. None of these fields is guarded by a lock; all the state changes shown here happen
 * inside lifecycle methods, menu handlers and the listener callbacks.
 */
public class cc_aer_erlangen_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Music service used by the playback controls. This class only ever sets it to null, in
     * shutdownServices, so any live value has to come from another object; start, pause, seekTo
     * and songPicked use it without a null check.
     */
    public cc_aer_music_service musicService;

    public MediaControllerView mediaController;

    /**
     * Together with a non-null musicService, this flag guards the duration, position and playing
     * queries. This class never sets it to true itself.
     */
    public boolean serviceBound = false;

    /**
     * Set in onPause and consumed in onResume, which builds a new media controller once after each
     * pause and then clears the flag.
     */
    public boolean wasPaused = false;

    /**
     * Set when the controller's pause button calls pause(). The next songPicked builds a new
     * controller before showing it and then clears the flag.
     */
    public boolean pausedByControl = false;

    /**
     * Stops, resets and releases the gate-sound player and drops the reference, so each gate can
     * create a fresh player without the previous clip still sounding. With no player it does
     * nothing. Only the gate-clip player is handled here; music playback belongs to the music
     * service.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulling the field marks the player as gone. A released MediaPlayer throws
            // IllegalStateException on further use, so the next gate must create a new one.
            mediaPlayer = null;
        }
    }

    /**
     * Fetched in onCreate and again in updateInterconnect, and both places register this activity
     * for GPS and network updates. Gates 1, 14, 26, 27 and 28 remove those registrations when they
     * fire, and updateInterconnect adds them back.
     */
    public LocationManager locationManager;

    /**
     * Status icon shared by the gate handlers and by every database error path. Error paths paint
     * system_off after an SQLException and database_off after a RuntimeException such as a null
     * connection.
     */
    public ImageView statusIcon;

    public ImageView gpsIcon;

    public ImageView warningIcon;

    public ImageView weatherIcon;

    public ImageView startPointIcon;

    /**
     * The three info icons are bound in onCreate to the gate28, gate27 and gate12 views. Only the
     * second is hidden at start, and all three are removed from the layout when the platform row
     * reports status 2.
     */
    public ImageView infoIcon1;

    public ImageView infoIcon2;

    public ImageView infoIcon3;

    /**
     * Shared JDBC connection. connectToDatabase closes whatever this holds before opening a new
     * one, so each database write replaces it, and statements from an earlier connection can't be
     * used after the next call.
     */
    public Connection connection;

    /**
     * Player for the short gate clips. Each gate assigns a new instance created from a raw
     * resource, and releaseMediaPlayer owns its teardown.
     */
    public MediaPlayer mediaPlayer;

    // Calorie factor per kg and km at walking speed
    private static final double walkingLMLKG = 0.8;
    // Calorie factor per kg and km above walking speed
    private static final double runningLMLKG = 1.02;
    // Highest speed in km/h that still counts as walking
    private static final double walkingKMH = 7.5;
    // Speeds in km/h at or above this value are not stored
    private static final float speedLimit = 17.0F;
    // Radius in metres around a gate
    private static final double proximity = 20.0;

    // Gates 27 and 28 end the session and use a radius of 50 metres
    public boolean gate27Armed = true;
    public final double gate27Lat = 49.59601;
    public final double gate27Lng = 10.98715;

    public boolean gate28Armed = true;
    public final double gate28Lat = 49.59375;
    public final double gate28Lng = 10.98261;

    /**
     * Each gate pairs an armed flag with fixed latitude and longitude. onLocationChanged tests
     * every armed gate on each update and clears the flag once the gate fires, so each gate fires
     * at most once per activity instance. Nothing in this class arms a gate again.
     */
    public boolean gate1Armed = true;
    public final double gate1Lat = 49.59662;
    public final double gate1Lng = 10.99426;

    public boolean gate2Armed = true;
    public final double gate2Lat = 49.59676;
    public final double gate2Lng = 10.99334;

    public boolean gate3Armed = true;
    public final double gate3Lat = 49.59677;
    public final double gate3Lng = 10.99235;

    public boolean gate4Armed = true;
    public final double gate4Lat = 49.59643;
    public final double gate4Lng = 10.99106;

    public boolean gate5Armed = true;
    public final double gate5Lat = 49.59617;
    public final double gate5Lng = 10.99005;

    public boolean gate6Armed = true;
    public final double gate6Lat = 49.59593;
    public final double gate6Lng = 10.98893;

    public boolean gate7Armed = true;
    public final double gate7Lat = 49.59591;
    public final double gate7Lng = 10.98792;

    public boolean gate8Armed = true;
    public final double gate8Lat = 49.59621;
    public final double gate8Lng = 10.98591;

    public boolean gate9Armed = true;
    public final double gate9Lat = 49.59639;
    public final double gate9Lng = 10.98498;

    public boolean gate10Armed = true;
    public final double gate10Lat = 49.59657;
    public final double gate10Lng = 10.98418;

    public boolean gate11Armed = true;
    public final double gate11Lat = 49.59673;
    public final double gate11Lng = 10.98323;

    public boolean gate12Armed = true;
    public final double gate12Lat = 49.59657;
    public final double gate12Lng = 10.98190;

    public boolean gate13Armed = true;
    public final double gate13Lat = 49.59581;
    public final double gate13Lng = 10.98138;

    public boolean gate14Armed = true;
    public final double gate14Lat = 49.59532;
    public final double gate14Lng = 10.98068;

    public boolean gate15Armed = true;
    public final double gate15Lat = 49.59471;
    public final double gate15Lng = 10.98030;

    public boolean gate16Armed = true;
    public final double gate16Lat = 49.59402;
    public final double gate16Lng = 10.98040;

    public boolean gate17Armed = true;
    public final double gate17Lat = 49.59390;
    public final double gate17Lng = 10.98164;

    public boolean gate18Armed = true;
    public final double gate18Lat = 49.59370;
    public final double gate18Lng = 10.98361;

    public boolean gate19Armed = true;
    public final double gate19Lat = 49.59375;
    public final double gate19Lng = 10.98464;

    public boolean gate20Armed = true;
    public final double gate20Lat = 49.59388;
    public final double gate20Lng = 10.98581;

    public boolean gate21Armed = true;
    public final double gate21Lat = 49.59401;
    public final double gate21Lng = 10.98702;

    public boolean gate22Armed = true;
    public final double gate22Lat = 49.59410;
    public final double gate22Lng = 10.98778;

    public boolean gate23Armed = true;
    public final double gate23Lat = 49.59461;
    public final double gate23Lng = 10.98846;

    public boolean gate24Armed = true;
    public final double gate24Lat = 49.59496;
    public final double gate24Lng = 10.98889;

    public boolean gate25Armed = true;
    public final double gate25Lat = 49.59537;
    public final double gate25Lng = 10.99003;

    public boolean gate26Armed = true;
    public final double gate26Lat = 49.59580;
    public final double gate26Lng = 10.99102;

    /**
     * Set by any update at or below walkingKMH. saveSession then uses the walking factor unless
     * highSpeedSeen was also set; the running factor wins because it is checked second.
     */
    public boolean lowSpeedSeen = false;
    public boolean highSpeedSeen = false;
    /**
     * Set only by gates 4 and 5. Gate 26 queues the rating dialog only when this is true.
     */
    public boolean anyGatePassed = false;
    /**
     * Set by gates 25 and 26. Once it is set, gate 1 queues the rating dialog when it fires, and
     * gates 12, 15, 16 and 24 paint a different final status icon.
     */
    public boolean routeComplete = false;
    /**
     * Raised by gate 1 or gate 26 and consumed at the end of the same onLocationChanged call,
     * which shows the rating dialog and clears the flag.
     */
    public boolean assessmentPending = false;
    /**
     * Set from the menu and cleared by onBackPressed. While it is set, gates still create their
     * sound player and do everything else, but they don't start the clip.
     */
    public boolean interactionsOff = false;

    /**
     * Tracks read from MediaStore in onCreate and sorted before SongAdapter receives the list. It
     * stays empty when the query returns no cursor or no rows.
     */
    public ArrayList songs;

    public ListView songListView;

    /**
     * Only shutdownServices touches this field, and it leaves the field null on return.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Registered with LocalBroadcastManager for the package ACTION filter in onCreate and
     * unregistered in onDestroy.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver(3);

    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 3);

    /**
     * Turns the step count and the stored body values into session distance and calories, folds
     * them into today's running totals in SharedPreferences, and then writes up to three database
     * rows. The sessionRecorded flag makes it run once per activity instance, so the Up-button
     * path and onDestroy together record the session a single time.
     */
    public final void saveSession() {
        if (sessionRecorded) {
            return;
        }
        // Set before any other work, so an exception later in the method still blocks a second
        // attempt.
        sessionRecorded = true;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID", "");
        String activityEmail = sharedPreferences.getString("EMAIL", "");

        int defaultAthleteWeight = 0;
        // A missing KG or HEIGHT reads as 0, which makes calories or distance come out as 0
        // instead of failing.
        int athleteWeight = sharedPreferences.getInt("KG", defaultAthleteWeight);

        int defaultAthleteHeight = 0;
        int athleteHeight = sharedPreferences.getInt("HEIGHT", defaultAthleteHeight);

        float defaultSpeed = 0;

        // SPEED is the last speed stored by gate 14, 27 or 28, not a value measured here. It goes
        // into the session row as is.
        float sessionSpeed = sharedPreferences.getFloat("SPEED", defaultSpeed);

        // Month-day-year text that serves both as the stored DATE value and as the ActivityTime
        // column. It has to parse with DateFormats.dateFormatter below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String activityTime = AppUtils.formatNow(dateFormat);

        // Step length is 0.415 of HEIGHT, and dividing by 100000 gives the km figure the per-km
        // calorie factors expect. For example, HEIGHT 180 gives 74.7 per step, and 2000 steps give
        // 149400 / 100000 = 1.494.
        double stepLength = athleteHeight * 0.415;
        // stepCount is never reset in this class, so this is the count since onCreate, including
        // steps taken while paused.
        float sessionDistance = (float) (stepCount * stepLength) / 100000;

        // If no location update arrived, the factor stays 0 and calories come out as 0. When both
        // speed ranges were seen, the running factor is used because its check runs last.
        double walkingFactor = 0;

        if (lowSpeedSeen) {
            walkingFactor = walkingLMLKG;
        }

        if (highSpeedSeen) {
            walkingFactor = runningLMLKG;
        }

        // Example: factor 1.02, weight 70 and distance 1.494 give 1.02 × 70 × 1.494 ≈ 106.7. With
        // the walking factor 0.8, the same walk gives ≈ 83.7.
        float sessionCalories = (float) (walkingFactor * athleteWeight * sessionDistance);

        // DATE holds the day the running totals belong to. An empty value means no totals have
        // been kept yet, and the else branch at the bottom starts them.
        String storedDate = sharedPreferences.getString("DATE", "");

        if (!TextUtils.isEmpty(storedDate)) {
            DateTimeFormatter formatter = DateFormats.dateFormatter();
            // A DATE value the formatter can't parse throws DateTimeParseException out of this
            // method before any database write. Because sessionRecorded is already set, the save
            // won't be retried.
            LocalDate lastDate = LocalDate.parse(storedDate, formatter);
            LocalDate currentDate = LocalDate.parse(activityTime, formatter);

            // Only a gap of zero days adds to the totals. Any other gap, including a negative one
            // when the stored day lies after today, replaces the totals and rewrites DATE.
            long daysBetween = ChronoUnit.DAYS.between(lastDate, currentDate);

            // Same day: stored 2.0 km and 150 kcal plus this session's 1.494 km and 106.7 kcal
            // become 3.494 km and 256.7 kcal.
            if (daysBetween == 0) {
                float storedDistance = sharedPreferences.getFloat("DISTANCE", 0);
                float updatedDistance = storedDistance + sessionDistance;
                float storedCalories = sharedPreferences.getFloat("CALORIES", 0);
                float updatedCalories = storedCalories + sessionCalories;

                AppUtils.putFloats(sharedPreferences, "DISTANCE", updatedDistance, "CALORIES", updatedCalories);
            } else {
                // New day: this session's figures become the day's totals, and DATE moves to today
                // in the same editor.
                SharedPreferences.Editor editor = AppUtils.editFloats(sharedPreferences, "DISTANCE", sessionDistance, "CALORIES", sessionCalories);

                AppUtils.putStringAndApply(activityTime, editor, "DATE");
            }
        } else {
            // First recorded session: the same reset as a new day.
            SharedPreferences.Editor editor = AppUtils.editFloats(sharedPreferences, "DISTANCE", sessionDistance, "CALORIES", sessionCalories);

            AppUtils.putStringAndApply(activityTime, editor, "DATE");
        }

        // Read back after the writes above. apply() updates the in-memory preferences at once, so
        // these values are today's totals including this session even before the disk write
        // finishes.
        float dayDistance = sharedPreferences.getFloat("DISTANCE", 0);
        double dayCalories = sharedPreferences.getFloat("CALORIES", 0);

        // Vitality scales the day's distance so that 6 km maps to 100. For example, 3.494 km gives
        // round(58.23) = 58. The value is not capped, so 9 km gives 150.
        int vitality = (int) Math.round(dayDistance * 100.0 / 6.0);

        // The user row's Km and Kcal receive the day totals only when gate 27 or gate 28 has
        // fired, since firing is what clears those flags.
        if (!gate27Armed || !gate28Armed) {
            try {
                // Each block opens its own connection, which closes the previous one. A null
                // return means opening failed, and connectToDatabase has already set the status
                // icon.
                connection = connectToDatabase();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String sql = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(sql);
                    preparedStatement.setFloat(1, dayDistance);
                    preparedStatement.setDouble(2, dayCalories);
                    preparedStatement.setString(3, userID.toString());

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.system_off);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.database_off);
            }
        }

        // The session row is inserted on every call, whichever gates fired. It stores the day
        // totals rather than the session-only figures, next to the stored speed and the vitality
        // value.
        try {
            connection = connectToDatabase();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String sql = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);

                preparedStatement.setString(1, activityEmail);
                preparedStatement.setString(2, activityTime);
                // 143 is the same platform number that the gate handlers write as LastPlatform.
                preparedStatement.setInt(3, 143);
                preparedStatement.setFloat(4, dayDistance);
                preparedStatement.setFloat(5, sessionSpeed);
                preparedStatement.setDouble(6, dayCalories);
                preparedStatement.setInt(7, vitality);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.system_off);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.database_off);
        }

        // The platform flag is written only when gates 1, 13, 26 and 27 have all fired during this
        // activity instance.
        if (!gate27Armed && !gate1Armed && !gate13Armed && !gate26Armed) {
            try {
                connection = connectToDatabase();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String sql = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Erlangen Etappe'";
                    PreparedStatement preparedStatement = connection.prepareStatement(sql);

                    preparedStatement.setInt(1, 1);

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.system_off);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.database_off);
            }
        }
    }

    /**
     * Rating callback for the assessment dialog, which gets this activity as its listener at the
     * end of onLocationChanged. The WHERE clause selects rows by the Platform column, not by
     * UserID, and the same null-connection and exception handling as the other writes applies.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            connection = connectToDatabase();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String sql = "UPDATE cc_user_data SET Rating=? WHERE Platform='Erlangen Etappe'";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);

                preparedStatement.setInt(1, rating);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.system_off);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.database_off);
        }
    }

    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Receives raw accelerometer samples from onSensorChanged. It calls onStep through its
     * listener field, which onCreate points at this activity.
     */
    public StepDetector stepDetector;
    /**
     * Incremented by onStep and never reset here. saveSession and onLocationChanged both turn it
     * into distance.
     */
    public int stepCount;

    /**
     * Sets up the screen in a fixed order: broadcast receiver, step sensing, icons and platform
     * status from the database, action bar and progress view, tabs, the background-location
     * prompt, the location service, a network check, location updates, and finally the song list
     * and media controller. The views must be bound before the database block because its branches
     * paint them, and song_list must be bound before setupMediaController anchors to it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_activity_erlangen_etappe);

        // Registration here must stay paired with the unregister call in onDestroy.
        if (actionReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");

        // The lock is released right after it is acquired, so no wake lock is held once onCreate
        // continues.
        lock.acquire();
        lock.release();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Registered here and again in onResume and onPause. Only shutdownServices and onDestroy
        // unregister the listener.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        stepDetector = new StepDetector();
        // Wires the detector back to onStep, so each detected step increments stepCount.
        stepDetector.listener = this;

        // temp chooses which weather-icon branch runs below. The value comes from AppUtils and is
        // only compared with 1, 2 and 11.
        int temp = AppUtils.calendarValue(2, 1);

        statusIcon = findViewById(R.id.status_icon);
        gpsIcon = findViewById(R.id.gps_icon);
        weatherIcon = findViewById(R.id.weather_icon);
        startPointIcon = findViewById(R.id.start_point_icon);
        warningIcon = findViewById(R.id.warning_icon);
        infoIcon1 = findViewById(R.id.gate28);
        infoIcon2 = findViewById(R.id.gate27);
        infoIcon3 = findViewById(R.id.gate12);
        GeometricProgressView loadingView = findViewById(R.id.progress_view);

        // Defaults that stay on screen if the query fails, returns no row, or reports a status
        // other than 0, 1 or 2.
        gpsIcon.setImageResource(R.drawable.gps_system_on);
        warningIcon.setImageResource(R.drawable.no_warning);
        weatherIcon.setImageResource(R.drawable.data_service_off);
        infoIcon2.setVisibility(View.INVISIBLE);

        // Any failure in this block, including a database error or a missing view, is swallowed by
        // the catch below and leaves the defaults. A null connection skips the query entirely.
        try {
            connection = connectToDatabase();
            if (connection != null) {
                // Reads all columns of this platform's row, but only Status and Warning are used.
                // If several rows match, the last one decides the icons.
                String platformStatus = "select * from cc_platform_data where Platform= 'Erlangen Etappe'";
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(platformStatus);

                while (resultSet.next()) {
                    int status = resultSet.getInt("Status");
                    int warning = resultSet.getInt("Warning");

                    // With status 0, only the weather and warning icons change. Warning 0 or 11
                    // and above shows a no-precipitation icon, 1 to 4 each show a weather icon
                    // plus warning_on, and 5 to 10 or negative values match nothing and leave the
                    // defaults.
                    if (status == 0) {
                        // Branch order matters. Values of 11 and above are taken first, then
                        // exactly 1, then anything up to 2 (0, 2 or below). Everything else (3 to
                        // 10) falls to the last branch, which differs only by showing
                        // no_cloud_rain_snow when there is no warning.
                        if (temp >= 11) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.no_thunderstorm_rain_snow);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.thunderstorm);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.rain);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.snow);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.hail);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            }
                        } else if (temp == 1) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.no_thunderstorm_rain_snow);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.thunderstorm);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.rain);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.snow);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.hail);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            }
                            // This runs after the warning ladder in this branch, so whatever
                            // warning icon the ladder set is replaced by this fixed resource id.
                            warningIcon.setImageResource(2131624107);
                        } else if (temp <= 2) {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.no_thunderstorm_rain_snow);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.thunderstorm);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.rain);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.snow);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.hail);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            }
                        } else {
                            if (warning == 0 || warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.no_cloud_rain_snow);
                            } else if (warning == 1) {
                                weatherIcon.setImageResource(R.drawable.thunderstorm);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 2) {
                                weatherIcon.setImageResource(R.drawable.rain);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 3) {
                                weatherIcon.setImageResource(R.drawable.snow);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            } else if (warning == 4) {
                                weatherIcon.setImageResource(R.drawable.hail);
                                warningIcon.setImageResource(R.drawable.warning_on);
                            }
                        }
                    } else if (status == 1) {
                        // Status 1 repaints only the status and GPS icons; weather and warning
                        // keep their defaults.
                        statusIcon.setImageResource(R.drawable.system_init);
                        gpsIcon.setImageResource(R.drawable.gps_system_on);

                    } else if (status == 2) {
                        // Status 2 paints every icon in its failure or off form and removes the
                        // three info icons and the loading animation from the layout.
                        statusIcon.setImageResource(R.drawable.database_off);
                        gpsIcon.setImageResource(R.drawable.gps_system_failure);
                        startPointIcon.setImageResource(R.drawable.start_point_failure);
                        weatherIcon.setImageResource(R.drawable.data_service_off);
                        warningIcon.setImageResource(R.drawable.no_warning);

                        infoIcon1.setVisibility(View.GONE);
                        infoIcon2.setVisibility(View.GONE);
                        infoIcon3.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

        }

        // getSupportActionBar() is used without a null check, so the activity's theme must supply
        // an action bar.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Erlangen Etappe");

        // Binds the same progress_view as loadingView above and styles it as a six-angled triangle
        // animation with duration 1000 and the accent colour.
        progressView = findViewById(R.id.progress_view);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding));

        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are added as PLATFORM, WEATHER and START POINT, so positions 0 to 2 follow that
        // order for the TabSelectListener created with code 2 below.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.platform_tab);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.weather_tab);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.start_point_tab);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 2));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // REGION selects the prompt language below. Any value other than DE, EN, NL or PL,
        // including the empty default, shows no prompt.
        String country = prefs.getString("REGION", "");

        // The prompt appears only when fine location is granted, the device runs API level 30
        // (VERSION_CODES.R) or later, and background location is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (country.equals("DE")) {
                // Each language builds the same non-cancelable three-button dialog. The numeric
                // codes given to DialogActionListener and CancelClickListener differ per language,
                // so each code must stay with its button text.
                AlertDialogBuilder builder = new AlertDialogBuilder(this);

                builder.title = "Standort im Hintergrund";
                builder.applyStyle();
                builder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                AppUtils.setDialogIcon(builder, R.drawable.app_icon_green);
                builder.showIcon = true;

                builder.positiveText = "ZU EINSTELLUNGEN";
                builder.positiveListener = new DialogActionListener(this, 0);

                builder.negativeText = "ANNULLIEREN";
                builder.negativeListener = new CancelClickListener(16);

                builder.neutralText = "EINSATZBEDINGUNGEN";
                builder.neutralListener = new DialogActionListener(this, 8);

                builder.cancelable = false;
                builder.show();

            }

            if (country.equals("EN")) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);

                builder.title = "Background location";
                builder.applyStyle();
                builder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                AppUtils.setDialogIcon(builder, R.drawable.app_icon_green);
                builder.showIcon = true;

                builder.positiveText = "GO TO SETTINGS";
                builder.positiveListener = new DialogActionListener(this, 2);

                builder.negativeText = "CANCEL";
                builder.negativeListener = new CancelClickListener(14);

                builder.neutralText = "TERMS AND CONDITIONS";
                builder.neutralListener = new DialogActionListener(this, 1);

                builder.cancelable = false;
                builder.show();
            }

            if (country.equals("NL")) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);

                builder.title = "Achtergrond locatie";
                builder.applyStyle();
                builder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                AppUtils.setDialogIcon(builder, R.drawable.app_icon_green);
                builder.showIcon = true;

                builder.positiveText = "GA NAAR INSTELLINGEN";
                builder.positiveListener = new DialogActionListener(this, 4);

                builder.negativeText = "ANNULEREN";
                builder.negativeListener = new CancelClickListener(15);

                builder.neutralText = "ALGEMENE VOORWAARDEN";
                builder.neutralListener = new DialogActionListener(this, 3);

                builder.cancelable = false;
                builder.show();
            }

            if (country.equals("PL")) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);

                builder.title = "Lokalizacja w tle";
                builder.applyStyle();
                builder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                AppUtils.setDialogIcon(builder, R.drawable.app_icon_green);
                builder.showIcon = true;

                builder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                builder.positiveListener = new DialogActionListener(this, 6);

                builder.negativeText = "ANULUJ";
                builder.negativeListener = new CancelClickListener(15);

                builder.neutralText = "WARUNKI UŻYTKOWANIA";
                builder.neutralListener = new DialogActionListener(this, 5);

                builder.cancelable = false;
                builder.show();
            }
        }

        // From API level 26 (VERSION_CODES.O), startForegroundService is the call for starting a
        // service that will run in the foreground, and that service then has to call
        // startForeground itself within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Without a connected network the error screen opens on top, but onCreate keeps going and
        // the rest of setup still runs.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Intent activity = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(activity);
            overridePendingTransition(2131427393, 2131427394);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Both providers report with zero minimum time and zero minimum distance, so every
        // position from either one reaches onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        // The last known location is fetched and not used. Gate checks run only on positions
        // delivered to onLocationChanged.
        locationManager.getLastKnownLocation(provider);

        songListView = findViewById(R.id.song_list);
        songs = new ArrayList<>();

        ContentResolver musicResolver = getContentResolver();
        // Queries all audio on external storage with the default columns and order. The column
        // indexes are looked up once, before the loop.
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        // moveToFirst returns false for an empty result, so the do-while runs only when there is
        // at least one row.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);

                AppUtils.addSong(thisId, thisTitle, thisArtist, songs);
            } while (musicCursor.moveToNext());
        }

        // Sorted before the adapter is built, so the adapter shows the list in SongComparator
        // order.
        Collections.sort(songs, new SongComparator(3));

        LayoutInflater inflater = getLayoutInflater();
        // The controller header is inflated without attaching it to the list and then added as a
        // ListView header. It sits above the songs and takes ListView position 0.
        ViewGroup songListHeader = (ViewGroup) inflater.inflate(R.layout.cc_aer_header_music_controller, songListView, false);
        songListView.addHeaderView(songListHeader);

        SongAdapter songAdapter = new SongAdapter(this, songs);
        songListView.setAdapter(songAdapter);

        // Runs last because the controller anchors to song_list, which must already be bound.
        setupMediaController();
    }

    /**
     * Stored by onCreateOptionsMenu so onBackPressed can reset the lock and interactions icons. It
     * is null until the options menu has been created, and onBackPressed uses it without a check.
     */
    public Menu menu;

    /**
     * Inflates the rating menu, keeps a reference for onBackPressed and makes the rating item
     * visible. Returning true lets the menu be shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.cc_aer_menu_rating, menu);

        this.menu = menu;
        MenuItem ratingItem = menu.findItem(R.id.rating_item);
        ratingItem.setVisible(true);

        return true;
    }

    /**
     * Back never closes the screen directly. It undoes the screen lock and the interactions-off
     * mode, restores both menu icons, and offers a dialog whose CLOSE button hands over to
     * DialogActionListener code 7. FLAG_NOT_TOUCHABLE blocks only touch input, so the back key is
     * how a locked screen gets unlocked. super.onBackPressed is not called.
     */
    @Override
    public final void onBackPressed() {
        menu = this.menu;
        Drawable lockIcon = getResources().getDrawable(R.drawable.lock);
        menu.findItem(R.id.lock_item).setIcon(lockIcon);
        // Clearing FLAG_NOT_TOUCHABLE undoes the lock set from the lock menu item.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable nointItem = getResources().getDrawable(R.drawable.nointeractions);
        menu.findItem(R.id.nointeractions_item).setIcon(nointItem);
        interactionsOff = false;
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyStyle();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, R.drawable.app_icon_green);
        builder.showIcon = true;

        builder.positiveText = "CANCEL";
        builder.positiveListener = new CancelClickListener(16);

        builder.negativeText = "CLOSE";
        builder.negativeListener = new DialogActionListener(this, 7);

        builder.cancelable = false;

        // showDialog shows the dialog and returns an object whose postDelayed runs DelayedRunnable
        // code 1 two seconds later.
        AppUtils.showDialog(builder).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Handles four items. Every path returns true, so no item is passed on to the default
     * handling.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up: shows a non-cancelable spinner, saves the session, shuts everything down, and
            // then runs DelayedRunnable code 0 after 5000 ms while the spinner stays up. onDestroy
            // dismisses the spinner.
            case android.R.id.home:
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.app_icon_green);
                progressDialog.setMessage("Sending data to server.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // saveSession runs before shutdownServices. It reads stepCount and the speed
                // flags, which the shutdown leaves untouched, and it sets sessionRecorded, so the
                // later call from onDestroy does nothing.
                saveSession();
                shutdownServices();

                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);

                return true;

            case R.id.rating_item:
                // Opens the rating screen with this platform's name as FROM_ACTIVITY and finishes
                // this activity, which leads to onDestroy and its session save.
                Intent gotoRating = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                gotoRating.putExtra("FROM_ACTIVITY", "Erlangen Etappe");
                startActivity(gotoRating);
                finish();
                break;

            // Lock makes the whole window ignore touches. Only onBackPressed clears the flag
            // again.
            case R.id.lock_item:
                if (id == R.id.lock_item) {
                    item.setIcon(getResources().getDrawable(R.drawable.locked));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            // Interactions off only mutes gate clips: gates still fire, change icons, vibrate and
            // write to the database.
            case R.id.nointeractions_item:
                if (id == R.id.nointeractions_item) {
                    item.setIcon(getResources().getDrawable(R.drawable.nointeractionson));
                    interactionsOff = true;

                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    /**
     * Binds to and starts the music service only while serviceIntent is null, so repeated onStart
     * calls don't bind again. shutdownServices nulls it, so a later onStart would bind afresh.
     * startService after bindService keeps the service running after it is unbound.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    /**
     * Builds a new controller on each call and drops the old one. It wires previous/next listener
     * codes 0 and 1, uses this activity as the MediaPlayerControl and anchors to the song list.
     * onResume and songPicked call it again after pauses.
     */
    public final void setupMediaController() {
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }

    /**
     * Plays the chosen song. AppUtils.songIndex maps the given view to a position that the service
     * plays, and the controller is then shown. If the user last paused through the controller, a
     * new controller is built first.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if (pausedByControl) {
            setupMediaController();
            pausedByControl = false;
        }
        mediaController.show(0);
    }

    /**
     * Registers the accelerometer again and, after a pause, replaces the media controller.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (wasPaused) {
            setupMediaController();
            wasPaused = false;
        }
    }

    /**
     * Marks the pause for onResume. The accelerometer stays registered, so steps keep counting
     * while the screen is in the background.
     */
    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops everything this screen started: the location and music services, the gate-sound
     * player, the service started in onStart, and the sensor and location listeners. It clears
     * musicService and serviceIntent, so afterwards the duration, position and playing queries
     * return 0 or false, while start, pause and seekTo must not be called.
     */
    public final void shutdownServices() {
        // Any held lock is released first. A new lock is then acquired and released at once, so
        // wakeLock is null either way when this block ends.
        if (wakeLock != null && wakeLock.isHeld()) {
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
        // Stopping a service that is not running has no effect, so onDestroy can repeat these
        // calls after this method has run.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        musicService = null;
        serviceIntent = null;
    }

    /**
     * Final teardown in a fixed order: mark the user's contact with status 1 in the interconnect
     * table, drop the broadcast receiver, dismiss the spinner, stop services and listeners, unbind
     * from the music service, and then save the session unless the Up path already did.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID", "");
        String activityEmail = sharedPreferences.getString("EMAIL", "");
        int interconnectStatus = 1;

        // The interconnect write runs only when a USER_ID is stored. This block has no null check,
        // so a failed connection makes prepareStatement throw NullPointerException, which the
        // RuntimeException branch turns into the database_off icon.
        if (userID != "") {
            try {
                connection = connectToDatabase();
                String sql = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                preparedStatement.setInt(1, interconnectStatus);
                preparedStatement.setString(2, activityEmail);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.system_off);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.database_off);
            }
        }

        // If unregistering throws, the error screen is started even though this activity is being
        // destroyed.
        if (actionReceiver != null) {
            try {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                Intent activity = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(activity);
                overridePendingTransition(2131427393, 2131427394);
            }
        }

        // Dismissing here keeps the Up-path spinner from outliving its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Pairs with bindService in onStart.
        unbindService(serviceConnection);
        // Runs after the listeners are removed, so stepCount can no longer change while the totals
        // are computed.
        saveSession();
        finish();
    }

    /**
     * Core of the route. Each location update recomputes speed, distance and calories, tests every
     * still-armed gate in order 1 to 28, and finally shows the rating dialog if a gate asked for
     * it. A gate fires when the position is inside its radius, and clearing its flag stops it from
     * firing again. Several gates can fire on one update; because each releases the previous
     * player, only the clip of the last one fired keeps playing.
     */
    @Override
    public final void onLocationChanged(Location location) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID", "");

        int defaultAthleteWeight = 0;
        int athleteWeight = sharedPreferences.getInt("KG", defaultAthleteWeight);

        int defaultAthleteHeight = 0;
        int athleteHeight = sharedPreferences.getInt("HEIGHT", defaultAthleteHeight);

        float defaultSpeed = 0;
        // speed is the value an earlier gate saved, read before this update's kmh is stored, so
        // the database columns written below receive the previous speed. For example, stored 5.2
        // with a current 6.1 writes 5.2 and then stores 6.1.
        float speed = sharedPreferences.getFloat("SPEED", defaultSpeed);

        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        double walkingFactor = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String activityTime = AppUtils.formatNow(dateFormat);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String trainingTime = AppUtils.formatNow(timeFormat);

        // kmh is compared below with the km/h constants walkingKMH and speedLimit.
        float kmh = AppUtils.speedOf(location, 3600.0f, (float) 1000);

        // Same distance and calorie formulas as saveSession, recomputed on every update from the
        // running stepCount.
        double stepLength = athleteHeight * 0.415;
        float sessionDistance = (float) (stepCount * stepLength) / 100000;

        // For ordinary speeds the two checks are exclusive, so each update sets exactly one of the
        // two flags. For example, 7.5 km/h counts as walking and 7.6 as running.
        if (kmh <= walkingKMH) {
            walkingFactor = walkingLMLKG;
            lowSpeedSeen = true;
        }

        if (kmh > walkingKMH) {
            walkingFactor = runningLMLKG;
            highSpeedSeen = true;
        }

        // Example: running with 1.494 km and 70 kg gives 1.02 × 70 × 1.494 ≈ 106.7.
        double sessionCalories = (double) walkingFactor * athleteWeight * sessionDistance;

        // Gate 1 opens the run in the database. It adds one to Platforms and ActiveAirPoints,
        // records StartTime and the platform number, and queues the rating dialog if the route was
        // already completed. The removeUpdates call at its start is undone by updateInterconnect,
        // which registers the updates again.
        if (gate1Armed) {
            try {
                // distanceBetween writes the metres between gate and position into distances[0]. A
                // position 15 m away fires the gate; one exactly 20 m away does not, because the
                // test is strict.
                Location.distanceBetween(gate1Lat, gate1Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    // MediaPlayer.create returns null if the clip can't be prepared. Unless
                    // interactions are off, the start call then throws, the outer catch swallows
                    // it, and the gate stays armed for the next update.
                    mediaPlayer = MediaPlayer.create(this, R.raw.start);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.system_on);
                    // With no USER_ID the database write is skipped, but the same follow-up runs
                    // in the else branch, so the gate behaves the same apart from the row update.
                    if (userID != "") {
                        try {
                            connection = connectToDatabase();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String sql = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                                preparedStatement.setString(1, activityTime);
                                preparedStatement.setInt(2, 143);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setInt(4, 1);
                                preparedStatement.setString(5, trainingTime);
                                preparedStatement.setString(6, userID.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.database_off);
                        } finally {
                            // Gates 25 and 26 are checked after gate 1, so routeComplete can only
                            // be true here if one of them fired on an earlier update.
                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);

                                assessmentPending = true;
                            }

                            updateInterconnect();
                            gate1Armed = false;
                        }
                    } else {
                        if (routeComplete) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            assessmentPending = true;
                        }

                        updateInterconnect();
                        gate1Armed = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gates 2 to 13 and 15 to 25 share one shape: play the gate's clip, set the status icon,
        // and clear the armed flag in a finally block, so an exception while painting or vibrating
        // still disarms the gate.
        if (gate2Armed) {
            try {
                Location.distanceBetween(gate2Lat, gate2Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.off);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate2Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 3 plays acti_task, the same clip as gates 7, 15, 17 and 24.
        if (gate3Armed) {
            try {
                Location.distanceBetween(gate3Lat, gate3Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.acti_task);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate3Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gates 4 and 5 are the only ones that set anyGatePassed, which gate 26 needs before it
        // queues the rating dialog.
        if (gate4Armed) {
            try {
                Location.distanceBetween(gate4Lat, gate4Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.off_game);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            anyGatePassed = true;
                            gate4Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 5 plays action_requested, as do gates 13 and 19.
        if (gate5Armed) {
            try {
                Location.distanceBetween(gate5Lat, gate5Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.action_requested);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            anyGatePassed = true;
                            gate5Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 6 plays confirm_acti, as gate 20 does.
        if (gate6Armed) {
            try {
                Location.distanceBetween(gate6Lat, gate6Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.confirm_acti);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate6Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate7Armed) {
            try {
                Location.distanceBetween(gate7Lat, gate7Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.acti_task);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate7Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 8 plays action_done and otherwise only changes the status icon.
        if (gate8Armed) {
            try {
                Location.distanceBetween(gate8Lat, gate8Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.action_done);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate8Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate9Armed) {
            try {
                Location.distanceBetween(gate9Lat, gate9Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.fight);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate9Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 10's clip is given as a numeric resource id rather than an R.raw name.
        // MediaPlayer.create still needs it to resolve to a playable raw resource.
        if (gate10Armed) {
            try {
                Location.distanceBetween(gate10Lat, gate10Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, 2131755057);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate10Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 11 plays red_team; gate 21 plays blue_team at its own position.
        if (gate11Armed) {
            try {
                Location.distanceBetween(gate11Lat, gate11Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.red_team);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate11Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 12 shows system_failure and vibrates for 100 ms. When routeComplete is already set,
        // it switches to system_victory and vibrates a second time on the same update.
        if (gate12Armed) {
            try {
                Location.distanceBetween(gate12Lat, gate12Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.defeated);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_failure);

                            // A missing vibrator service or a refused vibrate call lands in the
                            // catch below, which paints system_off; the gate is still disarmed by
                            // the finally block.
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_victory);

                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate12Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 13 is one of the four gates saveSession checks before it sets the platform flag.
        if (gate13Armed) {
            try {
                Location.distanceBetween(gate13Lat, gate13Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.action_requested);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate13Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 14 writes progress for the user: one more ActiveAirPoints, plus the stored speed
        // and this update's distance and calories as Speed, Km and Kcal. It paints the status icon
        // before the database write, and updateInterconnect afterwards registers the location
        // updates that were removed here.
        if (gate14Armed) {
            try {
                Location.distanceBetween(gate14Lat, gate14Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.round_6);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.system_on);
                    if (routeComplete) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.system_on);
                    }

                    if (userID != "") {
                        try {
                            connection = connectToDatabase();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String sql = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                                preparedStatement.setString(1, activityTime);
                                preparedStatement.setInt(2, 143);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, sessionDistance);
                                preparedStatement.setDouble(6, sessionCalories);
                                preparedStatement.setString(7, userID.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.database_off);
                        } finally {
                            // Only speeds strictly between 0 and 17 km/h are stored as SPEED, so
                            // standing still or a reading such as 25 km/h keeps the previous
                            // value.
                            if (kmh > 0 && kmh < speedLimit) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", kmh);
                                editor.apply();
                            }

                            updateInterconnect();
                            gate14Armed = false;
                        }
                    } else {
                        if (kmh > 0 && kmh < speedLimit) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", kmh);
                            editor.apply();
                        }

                        updateInterconnect();
                        gate14Armed = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 15 shows system_failure and vibrates once. After route completion the icon ends as
        // system_on, but the vibration still happens.
        if (gate15Armed) {
            try {
                Location.distanceBetween(gate15Lat, gate15Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.acti_task);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_failure);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate15Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Works like gate 12, but its two icons are given as numeric resource ids. It vibrates
        // once, and twice when routeComplete is set.
        if (gate16Armed) {
            try {
                Location.distanceBetween(gate16Lat, gate16Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.defeated);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(2131623979);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(2131623988);

                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate16Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate17Armed) {
            try {
                Location.distanceBetween(gate17Lat, gate17Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.acti_task);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate17Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 18 plays off_game, the same clip as gate 4, but it doesn't set anyGatePassed.
        if (gate18Armed) {
            try {
                Location.distanceBetween(gate18Lat, gate18Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.off_game);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate18Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate19Armed) {
            try {
                Location.distanceBetween(gate19Lat, gate19Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.action_requested);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate19Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate20Armed) {
            try {
                Location.distanceBetween(gate20Lat, gate20Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.confirm_acti);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate20Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate21Armed) {
            try {
                Location.distanceBetween(gate21Lat, gate21Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.blue_team);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate21Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 22 plays red_card; gate 23 below plays app_btn_sound.
        if (gate22Armed) {
            try {
                Location.distanceBetween(gate22Lat, gate22Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.red_card);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate22Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        if (gate23Armed) {
            try {
                Location.distanceBetween(gate23Lat, gate23Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.app_btn_sound);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate23Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 24 shows system_victory and vibrates. After route completion the icon ends as
        // system_on.
        if (gate24Armed) {
            try {
                Location.distanceBetween(gate24Lat, gate24Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.acti_task);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_victory);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate24Armed = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 25 plays finish and sets routeComplete in its finally block. From then on, gate 1
        // queues the rating dialog if it fires later, and gates 12, 15, 16 and 24 take their
        // completed icon branch.
        if (gate25Armed) {
            try {
                Location.distanceBetween(gate25Lat, gate25Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.finish);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (distances[0] <= proximity) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.system_on);

                            if (routeComplete) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.system_on);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } finally {
                            gate25Armed = false;
                            routeComplete = true;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gate 26 records EndTime and adds one ActiveAirPoints. It sets routeComplete itself and
        // queues the rating dialog when gate 4 or 5 fired earlier.
        if (gate26Armed) {
            try {
                Location.distanceBetween(gate26Lat, gate26Lng, latitude, longitude, distances);
                if (distances[0] < proximity) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.outro);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.system_on);
                    if (userID != "") {
                        try {
                            connection = connectToDatabase();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String sql = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                                preparedStatement.setString(1, activityTime);
                                preparedStatement.setInt(2, 143);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setString(4, trainingTime);
                                preparedStatement.setString(5, userID.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.database_off);
                        } finally {
                            // anyGatePassed can already be true on this same update, because gates
                            // 4 and 5 are checked before this one.
                            if (anyGatePassed) {
                                assessmentPending = true;
                            }

                            updateInterconnect();
                            routeComplete = true;
                            gate26Armed = false;
                        }
                    } else {
                        if (anyGatePassed) {
                            assessmentPending = true;
                        }

                        updateInterconnect();
                        routeComplete = true;
                        gate26Armed = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Gates 27 and 28 run the same code with their own coordinates and a 50-metre test. They
        // write the stored speed, this update's distance and calories, and a Rating of 0 for the
        // user, then store the current speed if it is within limits and register location updates
        // again through updateInterconnect. Firing either one lets saveSession write the day's Km
        // and Kcal to the user row.
        if (gate27Armed) {
            try {
                Location.distanceBetween(gate27Lat, gate27Lng, latitude, longitude, distances);
                if (distances[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.stop_threat);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (userID != "") {
                        try {
                            connection = connectToDatabase();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String sql = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                                preparedStatement.setString(1, activityTime);
                                preparedStatement.setInt(2, 143);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, sessionDistance);
                                preparedStatement.setDouble(5, sessionCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, userID.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.database_off);
                        } finally {
                            if (kmh > 0 && kmh < speedLimit) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", kmh);
                                editor.apply();
                            }

                            updateInterconnect();
                            gate27Armed = false;
                        }
                    } else {
                        if (kmh > 0 && kmh < speedLimit) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", kmh);
                            editor.apply();
                        }

                        updateInterconnect();
                        gate27Armed = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Same as gate 27 with gate 28's position. saveSession's platform-flag check tests gate 27
        // only.
        if (gate28Armed) {
            try {
                Location.distanceBetween(gate28Lat, gate28Lng, latitude, longitude, distances);
                if (distances[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.stop_threat);
                    if (!interactionsOff) {
                        mediaPlayer.start();
                    }
                    if (userID != "") {
                        try {
                            connection = connectToDatabase();
                            if (connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String sql = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                                preparedStatement.setString(1, activityTime);
                                preparedStatement.setInt(2, 143);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, sessionDistance);
                                preparedStatement.setDouble(5, sessionCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, userID.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.system_off);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.database_off);
                        } finally {
                            if (kmh > 0 && kmh < speedLimit) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", kmh);
                                editor.apply();
                            }

                            updateInterconnect();
                            gate28Armed = false;
                        }
                    } else {
                        if (kmh > 0 && kmh < speedLimit) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat("SPEED", kmh);
                            editor.apply();
                        }

                        updateInterconnect();
                        gate28Armed = false;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Checked once after all gates, so one update that queues the dialog from both gate 1 and
        // gate 26 still shows it a single time. setListener receives this activity, which
        // implements AppUiHelper through saveRating. A failure shows a toast, and the flag is
        // cleared either way.
        if (assessmentPending) {
            try {
                AssessmentBuilder assessmentBuilder = new AssessmentBuilder(this);
                assessmentBuilder.setPlatform("Erlangen Etappe");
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
     * Called when a registered provider is turned off. It shows a non-cancelable dialog that leads
     * to settings through SettingsClickListener code 3. Both GPS and network are registered, so
     * turning both off shows the dialog twice.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location");
        builder.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        builder.setIcon(R.drawable.app_icon_green);
        builder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 3));
        builder.setNegativeButton("CANCEL", new CancelClickListener(11));

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();

        // colorButtons colours the positive button and returns the negative one, which then gets
        // the dark text colour. AlertDialog buttons exist only after show(), which is why this
        // styling comes last.
        Button negativeButton = AppUtils.colorButtons("#6600cc", alert.getButton(DialogInterface.BUTTON_POSITIVE), alert, DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(String s) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Provider status changes are ignored; gate logic depends only on delivered positions.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only accelerometer events reach the step detector. The timestamp is the event's nanosecond
     * clock, and the three values are the x, y and z axes.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Controller play button. It needs musicService to be set.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    @Override
    public final void pause() {
        pausedByControl = true;
        musicService.pausePlayer();
    }

    /**
     * Returns 0 unless the service is bound and currently playing, so a paused track reports a
     * duration of 0 to the controller.
     */
    @Override
    public final int getDuration() {
        int zeroDuration = 0;
        if (musicService != null && serviceBound && musicService.player.isPlaying()) {
            return musicService.player.getDuration();
        } else return zeroDuration;
    }

    /**
     * Same guard as getDuration: a paused or unbound player reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        int zeroPosition = 0;
        if (musicService != null && serviceBound && musicService.player.isPlaying()) {
            return musicService.player.getCurrentPosition();
        } else return zeroPosition;
    }

    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    /**
     * Reports false when the service is not set or not bound.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && serviceBound) {
            return musicService.player.isPlaying();
        } else return false;
    }

    /**
     * No buffering or audio session is exposed: the controller sees 0 for both, and pause and both
     * seek directions are always allowed.
     */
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

    /**
     * Nothing is stopped here. Sensors, location updates and music keep running until
     * shutdownServices or onDestroy.
     */
    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Called by StepDetector for each detected step.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    /**
     * Opens a new JDBC connection through the jTDS SQL Server driver after closing the previous
     * one and returns it. On any failure it returns null after setting the status icon: system_off
     * for SQLException, database_off otherwise. Every caller assigns the result to the connection
     * field, so a failed call leaves that field null.
     */
    public final Connection connectToDatabase() {
        AppUtils.prepareConnection();

        try {
            if (connection != null) {
                connection.close();
            }
            // Creating an instance loads the driver class, which registers itself with
            // DriverManager before getConnection looks up a driver for the jtds URL.
            net.sourceforge.jtds.jdbc.Driver.class.newInstance();
            String jdbcURL = "jdbc:jtds:sqlserver://SQL5003.site4now.net;"
                    + "database=YOUR_DATABASE;"
                    + "user=YOUR_DB_USER;"
                    + "password=YOUR_DB_PASSWORD";

            return DriverManager.getConnection(jdbcURL);
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.system_off);
        } catch (Exception e) {
            statusIcon.setImageResource(R.drawable.database_off);
        }
        return null;
    }

    /**
     * Called after gates 1, 14, 26, 27 and 28 fire. It registers this activity for GPS and network
     * updates again, which undoes the removeUpdates those gates ran. When a USER_ID is stored, it
     * then stamps the contact row for EMAIL with the current time and a status of PLATFORM plus
     * 1000.
     */
    public final void updateInterconnect() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = sharedPreferences.getString("USER_ID", "");
        String activityEmail = sharedPreferences.getString("EMAIL", "");
        int activityPlatform = sharedPreferences.getInt("PLATFORM", 0);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);
        if (userID != "") {
            try {
                connection = connectToDatabase();
                String sql = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date date = new Date();
                // Full date and time in the device locale, unlike the month-day-year strings used
                // for ActivityTime.
                String pisActivity = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
                // Example: PLATFORM 143 writes 1143. With no PLATFORM stored, the default 0 writes
                // 1000, which stays distinct from the status 1 that onDestroy writes.
                activityPlatform = activityPlatform + 1000;

                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                preparedStatement.setString(1, pisActivity);
                preparedStatement.setInt(2, activityPlatform);
                preparedStatement.setString(3, activityEmail);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.system_off);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.database_off);
            }
        }
    }

    /**
     * Created only on the Up path and dismissed in onDestroy.
     */
    public ProgressDialog progressDialog;
    /**
     * Starts false and is set at the start of saveSession.
     */
    public boolean sessionRecorded;

    public GeometricProgressView progressView;

    public TabLayout tabLayout;

    /**
     * Non-null from the first onStart until shutdownServices clears it. While it is non-null,
     * onStart skips binding.
     */
    public Intent serviceIntent;

    /**
     * Output buffer for Location.distanceBetween, shared by all gates. Only index 0, the distance
     * in metres, is read, and each gate overwrites it before reading.
     */
    public final float[] distances = new float[28];
}
