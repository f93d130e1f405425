package solretor.com.aer;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.DialogActionListener;
import components.CancelClickListener;
import components.StepListener;
import components.ActionReceiver;
import components.DelayedRunnable;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.StepDetector;
import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.TabSelectListener;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.location.Criteria;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;
import net.bohush.geometricprogressview.TYPE;

import dates.DateFormats;

/**
 * Plays the platform's music through a bound service and implements the media controller interface
 * by delegating to that service. It also listens for location, sensor and connectivity events.
 *
 * Screen for the Via Alpina III platform. It picks its icons from the platform's status rows in
 * the database, listens to the accelerometer and both location providers, starts the location
 * service and lists the audio tracks found in shared storage.
 */
public class cc_aer_via_alpina_3<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {
    /**
     * Holds the clip for the most recent platform reached. stopPlayback stops, resets, releases
     * and nulls it before each new clip is created, so this screen holds at most one clip player
     * at a time; it is separate from the music service's player, which the media controller
     * methods use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Rebuilt by each call to showMediaController, which runs at the end of onCreate, once after a
     * pause in onResume, and in songPicked when music was paused. onStop calls hide on it, so
     * onStop relies on onCreate having reached its last line.
     */
    public MediaControllerView mediaController;
    public TabLayout tabLayout;
    /**
     * Stays null until the first onStart, whose null check makes binding and starting the music
     * service happen once. releaseResources sets it back to null, so an onStart after the home
     * action would bind and start the service again.
     */
    public Intent serviceIntent;
    /**
     * The music service behind the MediaPlayerControl methods. This class reads it and clears it
     * in releaseResources but never assigns a service to it. getCurrentPosition, getDuration and
     * isPlaying check it for null, while start, pause, seekTo and songPicked call it directly.
     */
    public cc_aer_music_service musicService;
    public ListView trackList;
    /**
     * Only read in this class, as the second guard in getCurrentPosition, getDuration and
     * isPlaying; while it is false those report 0 or false even when musicService is set.
     */
    public boolean serviceBound = false;
    /**
     * Set by onPause and consumed by onResume, which rebuilds the media controller once after each
     * pause and then clears the flag.
     */
    public boolean wasPaused = false;
    /**
     * The menu passed to onCreateOptionsMenu. onBackPressed looks up the screen-lock and music
     * items through it to reset their icons, so it must be set before the back key is handled.
     */
    public Menu optionsMenu;
    /**
     * Shared by every database call in this class. openConnection closes whatever this field holds
     * before opening a new connection, so each assignment from openConnection also ends the
     * previous connection; the callers close their statements but not the connection.
     */
    public Connection connection;
    public GeometricProgressView progressView;
    /**
     * Set when platform 1 or platform 2 is reached. The finish block only makes a rating due when
     * this is true, so a walk that skipped both never gets the rating dialog.
     */
    public boolean routeStarted = false;
    /**
     * Raw list filled in onCreate by AppUtils.addSong from the device's audio store, sorted with
     * SongComparator and handed to SongAdapter; it is not changed afterwards in this class.
     */
    public ArrayList tracks;
    /**
     * Set by pause(); songPicked rebuilds the media controller when it is true and then clears it.
     */
    public boolean musicPaused = false;
    /**
     * Starts null. onCreate works with a local variable of the same name, so only releaseResources
     * assigns and clears this field.
     */
    public PowerManager.WakeLock wakeLock = null;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Receives the accelerometer samples forwarded by onSensorChanged. Its listener field is set
     * to this activity in onCreate, and through that reference the detector calls onStep.
     */
    public StepDetector listenerHolder;
    /**
     * Incremented by onStep and never reset in this class. onLocationChanged and saveSession turn
     * it into kilometres with a step length of 0.415 times the HEIGHT preference in centimetres.
     */
    public int steps;
    /**
     * Bonus flags start true and are cleared once the matching bonus point is reached. Flags 1 and
     * 2 also decide in saveSession whether Km and Kcal are written, and flag 1 is one of the four
     * conditions for the platform status update.
     */
    public boolean bonus1Pending = true;
    public boolean bonus2Pending = true;
    public boolean bonus3Pending = true;
    public boolean bonus4Pending = true;
    public boolean bonus5Pending = true;
    public boolean bonus6Pending = true;
    /**
     * Platform flags, one per route point, start true and are cleared when that point's block in
     * onLocationChanged completes. saveSession needs platforms 1, 30 and 61 cleared, together with
     * bonus 1, before it marks the platform's status row.
     */
    public boolean platform1Pending = true;
    public boolean platform2Pending = true;
    public boolean platform3Pending = true;
    public boolean platform4Pending = true;
    public boolean platform5Pending = true;
    public boolean platform6Pending = true;
    public boolean platform7Pending = true;
    public boolean platform8Pending = true;
    public boolean platform9Pending = true;
    public boolean platform10Pending = true;
    public boolean platform11Pending = true;
    public boolean platform12Pending = true;
    public boolean platform13Pending = true;
    public boolean platform14Pending = true;
    public boolean platform15Pending = true;
    public boolean platform16Pending = true;
    public boolean platform17Pending = true;
    public boolean platform18Pending = true;
    public boolean platform19Pending = true;
    public boolean platform20Pending = true;
    public boolean platform21Pending = true;
    public boolean platform22Pending = true;
    public boolean platform23Pending = true;
    public boolean platform24Pending = true;
    public boolean platform25Pending = true;
    public boolean platform26Pending = true;
    public boolean platform27Pending = true;
    public boolean platform28Pending = true;
    public boolean platform29Pending = true;
    /**
     * Besides guarding its own block, this flag is one of the four that saveSession checks before
     * it sets PlatformATS.
     */
    public boolean platform30Pending = true;
    public boolean platform31Pending = true;
    public boolean platform32Pending = true;
    public boolean platform33Pending = true;
    public boolean platform34Pending = true;
    public boolean platform35Pending = true;
    public boolean platform36Pending = true;
    public boolean platform37Pending = true;
    public boolean platform38Pending = true;
    public boolean platform39Pending = true;
    public boolean platform40Pending = true;
    public boolean platform41Pending = true;
    public boolean platform42Pending = true;
    public boolean platform43Pending = true;
    public boolean platform44Pending = true;
    public boolean platform45Pending = true;
    public boolean platform46Pending = true;
    public boolean platform47Pending = true;
    public boolean platform48Pending = true;
    public boolean platform49Pending = true;
    public boolean platform50Pending = true;
    public boolean platform51Pending = true;
    public boolean platform52Pending = true;
    public boolean platform53Pending = true;
    public boolean platform54Pending = true;
    public boolean platform55Pending = true;
    public boolean platform56Pending = true;
    public boolean platform57Pending = true;
    public boolean platform58Pending = true;
    public boolean platform59Pending = true;
    public boolean platform60Pending = true;
    /**
     * Cleared only by the finish block, right after finishReached is set; saveSession also checks
     * it.
     */
    public boolean platform61Pending = true;
    /**
     * Pace flags are set by onLocationChanged from each fix's speed and never cleared, so both can
     * end up true over one walk. saveSession uses factor 1.02 when fastPace is set and 0.8 when
     * only slowPace is set.
     */
    public boolean slowPace = false;
    public boolean fastPace = false;
    /**
     * Hidden in onCreate before the database is read and removed from the layout when the platform
     * row has status 2.
     */
    public ImageView startIcon;
    public ImageView leftFlipIcon;
    /**
     * The status icon. Besides marking platforms and the finish, it is where database, connection
     * and vibration failures show up: the error paths swap its image instead of raising.
     */
    public ImageView statusImage;
    public LocationManager locationManager;
    /**
     * Starts as the grey platform icon; status 2 switches it to the sound icon.
     */
    public ImageView leftIcon;
    /**
     * Chosen in onCreate from the Warning column when the platform row has status 0, otherwise
     * left at the cloud icon or set by status 2.
     */
    public ImageView weatherIcon;
    public ImageView secondaryIcon;
    /**
     * Starts as the called-platform icon; warnings 1 to 4 switch it to the corner arrow.
     */
    public ImageView platformIcon;
    public ImageView pointIcon;
    /**
     * Set by platform 60 and by the finish block. Later platform blocks then apply the finished
     * image, and platform 1 turns it into a due rating.
     */
    public boolean finishReached = false;
    /**
     * Set by the finish block after a started route, or by platform 1 after the finish; the end of
     * onLocationChanged shows the rating dialog and clears it in the same call.
     */
    public boolean ratingDue = false;
    /**
     * Set by the music menu item and cleared by onBackPressed. While set, platform clips are still
     * created but not started.
     */
    public boolean soundMuted = false;
    /**
     * Created by the home action; onDestroy dismisses it when present so the dialog does not
     * outlive the window.
     */
    public ProgressDialog progressDialog;
    /**
     * Lets saveSession run only once per instance. The home action and onDestroy both call
     * saveSession, and the first call sets this flag before doing any work.
     */
    public boolean sessionRecorded;
    /**
     * Output array for Location.distanceBetween, which writes the distance in metres to element 0
     * and, because the array is longer than two, the initial and final bearings to elements 1 and
     * 2. Only element 0 is read, and each block overwrites it before reading.
     */
    public final float[] distanceResults = new float[67];
    // Latitude / longitude pairs of the route points
    public final double trackPoint001 = 46.86802, trackPoint002 = 8.85397;
    /**
     * An odd-numbered field is a latitude and the following even-numbered field the longitude of
     * the same point. Pairs 001/002 through 121/122 belong to platforms 1 to 61 in order, so
     * platform n uses fields 2n-1 and 2n; for example platform 10 uses 019 and 020 and platform 61
     * uses 121 and 122.
     */
    public final double trackPoint003 = 46.86804, trackPoint004 = 8.85242;
    public final double trackPoint005 = 46.86841, trackPoint006 = 8.85071;
    public final double trackPoint007 = 46.86872, trackPoint008 = 8.84905;
    public final double trackPoint009 = 46.86895, trackPoint010 = 8.84737;
    public final double trackPoint011 = 46.86906, trackPoint012 = 8.84540;
    public final double trackPoint013 = 46.86932, trackPoint014 = 8.84412;
    public final double trackPoint015 = 46.86954, trackPoint016 = 8.84304;
    public final double trackPoint017 = 46.87004, trackPoint018 = 8.84040;
    public final double trackPoint019 = 46.87058, trackPoint020 = 8.83827;
    public final double trackPoint021 = 46.87098, trackPoint022 = 8.83689;
    public final double trackPoint023 = 46.87161, trackPoint024 = 8.83580;
    public final double trackPoint025 = 46.87270, trackPoint026 = 8.83466;
    public final double trackPoint027 = 46.87332, trackPoint028 = 8.83326;
    public final double trackPoint029 = 46.87380, trackPoint030 = 8.83194;
    public final double trackPoint031 = 46.87423, trackPoint032 = 8.82773;
    public final double trackPoint033 = 46.87376, trackPoint034 = 8.82549;
    public final double trackPoint035 = 46.87384, trackPoint036 = 8.82430;
    public final double trackPoint037 = 46.87342, trackPoint038 = 8.82118;
    public final double trackPoint039 = 46.87328, trackPoint040 = 8.81977;
    public final double trackPoint041 = 46.87311, trackPoint042 = 8.81841;
    public final double trackPoint043 = 46.87308, trackPoint044 = 8.81665;
    public final double trackPoint045 = 46.87296, trackPoint046 = 8.81477;
    public final double trackPoint047 = 46.87370, trackPoint048 = 8.81332;
    public final double trackPoint049 = 46.87440, trackPoint050 = 8.81153;
    public final double trackPoint051 = 46.87569, trackPoint052 = 8.81113;
    public final double trackPoint053 = 46.87604, trackPoint054 = 8.81053;
    public final double trackPoint055 = 46.87577, trackPoint056 = 8.80862;
    public final double trackPoint057 = 46.87557, trackPoint058 = 8.80664;
    public final double trackPoint059 = 46.87559, trackPoint060 = 8.80570;
    public final double trackPoint061 = 46.87532, trackPoint062 = 8.80356;
    public final double trackPoint063 = 46.87530, trackPoint064 = 8.80232;
    public final double trackPoint065 = 46.87524, trackPoint066 = 8.80051;
    public final double trackPoint067 = 46.87582, trackPoint068 = 8.79880;
    public final double trackPoint069 = 46.87630, trackPoint070 = 8.79791;
    public final double trackPoint071 = 46.87678, trackPoint072 = 8.79607;
    public final double trackPoint073 = 46.87708, trackPoint074 = 8.79557;
    public final double trackPoint075 = 46.87724, trackPoint076 = 8.79490;
    public final double trackPoint077 = 46.87723, trackPoint078 = 8.79359;
    public final double trackPoint079 = 46.87688, trackPoint080 = 8.79311;
    public final double trackPoint081 = 46.87692, trackPoint082 = 8.79257;
    public final double trackPoint083 = 46.87726, trackPoint084 = 8.79162;
    public final double trackPoint085 = 46.87777, trackPoint086 = 8.78998;
    public final double trackPoint087 = 46.87805, trackPoint088 = 8.78890;
    public final double trackPoint089 = 46.87822, trackPoint090 = 8.78714;
    public final double trackPoint091 = 46.87788, trackPoint092 = 8.78545;
    public final double trackPoint093 = 46.87894, trackPoint094 = 8.78373;
    public final double trackPoint095 = 46.87957, trackPoint096 = 8.78248;
    public final double trackPoint097 = 46.87970, trackPoint098 = 8.78137;
    public final double trackPoint099 = 46.87968, trackPoint100 = 8.77854;
    public final double trackPoint101 = 46.87926, trackPoint102 = 8.77704;
    public final double trackPoint103 = 46.88001, trackPoint104 = 8.77606;
    public final double trackPoint105 = 46.88070, trackPoint106 = 8.77508;
    public final double trackPoint107 = 46.88056, trackPoint108 = 8.77372;
    public final double trackPoint109 = 46.88109, trackPoint110 = 8.77285;
    public final double trackPoint111 = 46.88205, trackPoint112 = 8.77193;
    public final double trackPoint113 = 46.88276, trackPoint114 = 8.77133;
    public final double trackPoint115 = 46.88305, trackPoint116 = 8.77121;
    public final double trackPoint117 = 46.88334, trackPoint118 = 8.77094;
    public final double trackPoint119 = 46.88440, trackPoint120 = 8.76980;
    public final double trackPoint121 = 46.88435, trackPoint122 = 8.76856;
    /**
     * The last six pairs, 123/124 through 133/134, are bonus points 1 to 6 in order; they are
     * tested against bonusDistance instead of minDistance.
     */
    public final double trackPoint123 = 46.86976, trackPoint124 = 8.84160;
    public final double trackPoint125 = 46.87409, trackPoint126 = 8.82991;
    public final double trackPoint127 = 46.87633, trackPoint128 = 8.79694;
    public final double trackPoint129 = 46.87825, trackPoint130 = 8.78810;
    public final double trackPoint131 = 46.87962, trackPoint132 = 8.78008;
    public final double trackPoint133 = 46.88156, trackPoint134 = 8.77236;
    /**
     * Registered in onCreate for local broadcasts with the action solretor.com.aer.ACTION and
     * unregistered in onDestroy. Being final and initialised here, it exists before onCreate
     * registers it.
     */
    public final ActionReceiver broadcastReceiver = new ActionReceiver(13);
    /**
     * Passed to bindService in onStart and to unbindService in onDestroy; unbinding needs this
     * same instance.
     */
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 13);

    /**
     * Called back by the rating dialog, which receives this activity through setListener in
     * onLocationChanged. It writes the value to the Rating column of the cc_user_data rows
     * selected only by the Platform value, so every row with that value gets the rating. The
     * connection stays in the field for the next openConnection to close.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            connection = openConnection();
            // openConnection returns null after any failure, which this toast reports; nothing is
            // retried.
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                PreparedStatement ratingStmt = connection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Via Alpina III'");
                ratingStmt.setInt(1, rating);
                ratingStmt.executeUpdate();
                ratingStmt.close();
            }
        } catch (SQLException e) {
            // SQL errors only change the status icon; a different icon marks runtime errors such
            // as a statement on a closed connection.
            statusImage.setImageResource(2131624075);
        } catch (RuntimeException e) {
            statusImage.setImageResource(2131624090);
        }
    }

    /**
     * Callback from StepDetector each time it detects a step; the count feeds the distance and
     * calorie estimates in onLocationChanged and saveSession.
     */
    @Override
    public final void onStep() {
        steps++;
    }

    /**
     * Reports 0 unless the service exists, is bound and is playing, so while a track is paused the
     * controller sees position 0.
     */
    @Override
    public final int getCurrentPosition() {
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        else return 0;
    }

    /**
     * Same guard as getCurrentPosition: while the track is paused the controller sees a duration
     * of 0.
     */
    @Override
    public final int getDuration() {
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    /**
     * Unlike the two methods above, this returns the player's own state whenever the service
     * exists and is bound.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && serviceBound)
            return musicService.player.isPlaying();
        return false;
    }

    /**
     * Replaces the default back behaviour: super is not called, so the screen stays open. It
     * undoes the screen lock and the mute, then shows a dialog whose CLOSE button is handled by
     * DialogActionListener code 7 and whose CANCEL button by CancelClickListener code 25.
     */
    @Override
    public final void onBackPressed() {
        optionsMenu = optionsMenu;
        // Resets the lock and music menu icons through optionsMenu, so the options menu must
        // already have been created when back is pressed.
        Drawable correcticon0 = getResources().getDrawable(2131624006);
        optionsMenu.findItem(R.id.action_clearscreen).setIcon(correcticon0);
        // Removes the touch block set by the screen-lock menu item so the dialog and the screen
        // can be touched again. That flag blocks touches, not key events, which is how the back
        // key still reaches this method while the screen is locked.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable correcticon2 = getResources().getDrawable(2131623944);
        optionsMenu.findItem(R.id.action_music_interaction).setIcon(correcticon2);
        // Platform clips play again from the next platform reached.
        soundMuted = false;
        AlertDialogBuilder unlockDialog = new AlertDialogBuilder(this);
        unlockDialog.title = "Unlock / Close";
        unlockDialog.applyStyle();
        String message01 = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        unlockDialog.message = message01;
        AppUtils.setDialogIcon(unlockDialog, 2131624088);
        unlockDialog.showIcon = true;
        CancelClickListener diafunclayer01 = new CancelClickListener(25);
        String buttonText01 = "CANCEL";
        // The CANCEL label goes on the positive slot and CLOSE on the negative one; each listener
        // follows its label, not the slot name.
        unlockDialog.positiveText = buttonText01;
        unlockDialog.positiveListener = diafunclayer01;
        DialogActionListener diafunclayer02 = new DialogActionListener(this, 7);
        String buttonText02 = "CLOSE";
        unlockDialog.negativeText = buttonText02;
        unlockDialog.negativeListener = diafunclayer02;
        // Non-cancelable, so outside taps and the back key do not dismiss the dialog; only its
        // buttons do.
        unlockDialog.cancelable = false;
        // AppUtils.showDialog shows the dialog and returns an object with postDelayed;
        // DelayedRunnable code 1 is run through it two seconds later.
        AppUtils.showDialog(unlockDialog).postDelayed(new DelayedRunnable(this, 1), 2000L);
    }

    /**
     * Builds the screen in a fixed order: broadcast receiver and sensors, views with default
     * icons, icons from the platform's database rows, action bar, progress view and tabs, the
     * background-location prompt, the location service, a connectivity check, location updates,
     * and finally the track list and the media controller.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_via_alpina_3);

        // Registration matches the unregister call in onDestroy.
        if (broadcastReceiver != null) {
            IntentFilter filter = new IntentFilter("solretor.com.aer.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        }

        // The lock is acquired and released at once and kept in a local that shadows the field, so
        // onCreate leaves no wake lock held and the field stays null.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        // Samples arrive in onSensorChanged and go to the step detector. onPause and onResume
        // register the same listener again; only onDestroy and releaseResources unregister it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // The detector calls onStep through this listener reference, so it is set before the first
        // sensor event can reach the detector.
        listenerHolder = new StepDetector();
        listenerHolder.listener = this;

        // Despite the variable name, this value comes from AppUtils.calendarValue(2, 1), not from
        // Build.VERSION; the branches below compare it with 11, 1 and 2.
        int deviceSdk = AppUtils.calendarValue(2, 1);
        statusImage = findViewById(R.id.status_icon);
        leftIcon = findViewById(R.id.left_content_icon);
        weatherIcon = findViewById(R.id.middle_content_icon);
        secondaryIcon = findViewById(R.id.top_content_icon);
        platformIcon = findViewById(R.id.right_content_icon);
        pointIcon = findViewById(R.id.left_flip_icon);
        startIcon = findViewById(R.id.flip_icon);
        leftFlipIcon = findViewById(R.id.left_flip_img);
        View progressIndicator = findViewById(R.id.progressView);
        // Default icons that stay when the database cannot be reached or returns no matching rows;
        // startIcon stays hidden.
        leftIcon.setImageResource(R.drawable.cc_ic_platform_grey24);
        platformIcon.setImageResource(R.drawable.ic_called_platform);
        weatherIcon.setImageResource(R.drawable.ic_cloud);
        startIcon.setVisibility(View.INVISIBLE);

        // A null connection skips the query, and any exception inside this block is swallowed,
        // leaving the default icons. The result set belongs to the connection in the field, which
        // the next openConnection call closes.
        try {
            connection = openConnection();
            if (connection != null) {
                String query = "select * from cc_platform_data where Platform= 'Via Alpina III'";
                ResultSet rs = connection.createStatement().executeQuery(query);

                // Rows are applied in order, so when several rows match, the last one decides each
                // icon it sets.
                while (rs.next()) {
                    int status = rs.getInt("Status");
                    int warning = rs.getInt("Warning");

                    // Status 0 picks the weather icon from Warning. Values 1 to 4 pick an icon and
                    // switch platformIcon to the corner arrow; 0 or anything from 11 up selects
                    // the fallback; 5 to 10 and negative values pass the range test but match no
                    // case and leave both icons unchanged. Example: Warning 3 gives the cloudy
                    // icon, Warning 12 the fallback, Warning 7 nothing.
                    if (status == 0) {
                        // The branches are tested in order: 11 and above, exactly 1, 2 or below
                        // (which also catches 0 and negatives), and the else for 3 to 10. They
                        // share the Warning cases and differ only in the fallback icon and in the
                        // platform icon.
                        if (deviceSdk >= 11) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                        } else if (deviceSdk == 1) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                            platformIcon.setImageResource(R.drawable.ic_platform);
                        } else if (deviceSdk <= 2) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                        } else {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.cc_ic_app_pickaxe);
                            }
                        }
                    } else if (status == 1) {
                        statusImage.setImageResource(R.drawable.ic_check_circle);
                        leftIcon.setImageResource(R.drawable.cc_ic_platform_grey24);
                    } else if (status == 2) {
                        statusImage.setImageResource(R.drawable.ic_connected);
                        leftIcon.setImageResource(R.drawable.ic_sound);
                        secondaryIcon.setImageResource(R.drawable.ic_song);
                        weatherIcon.setImageResource(R.drawable.ic_cloud);
                        platformIcon.setImageResource(R.drawable.ic_called_platform);
                        pointIcon.setVisibility(View.GONE);
                        startIcon.setVisibility(View.GONE);
                        leftFlipIcon.setVisibility(View.GONE);
                        // progressIndicator is the same view later configured as progressView, so
                        // its animation setup still runs but the view stays gone.
                        progressIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }

        getSupportActionBar();
        // Enables the up arrow; its android.R.id.home click is handled by onOptionsItemSelected,
        // which saves the session and releases resources.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Via Alpina III");

        // Configures the progress animation: triangle figures with six angles, a purple colour, a
        // 1000 ms duration and padding from the _20sdp dimension.
        progressView = findViewById(R.id.progressView);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen._20sdp));

        // Three tabs are added in the order PLATFORM, WEATHER, START POINT, so tab positions 0 to
        // 2 follow this order; selection is handled by TabSelectListener with code 16.
        tabLayout = findViewById(R.id.tabs);
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_platform_tab);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_weather_tab);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_compass);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 16));

        // REGION defaults to an empty string, which matches none of the four language checks
        // below, so no prompt is shown when it was never set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString("REGION", "");

        // The background-location prompt appears only when fine location is granted, the platform
        // level is 30 or higher and background location is still denied. Each language block
        // builds the same three-button dialog with its own texts and listener codes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 30) {
                int backgroundLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (backgroundLoc != PackageManager.PERMISSION_GRANTED) {
                    if (language.equals("DE")) {
                        // German texts; the settings button uses DialogActionListener code 0, the
                        // terms button code 8 and the cancel button CancelClickListener code 25.
                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Standort im Hintergrund";
                        alert.applyStyle();
                        alert.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        DialogActionListener aer_logout_interface = new DialogActionListener(this, 0);
                        alert.positiveText = "ZU EINSTELLUNGEN";
                        alert.positiveListener = aer_logout_interface;
                        CancelClickListener dismissListener = new CancelClickListener(25);
                        alert.negativeText = "ANNULLIEREN";
                        alert.negativeListener = dismissListener;
                        DialogActionListener tncListener = new DialogActionListener(this, 8);
                        alert.neutralText = "EINSATZBEDINGUNGEN";
                        alert.neutralListener = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                    // These are separate if statements rather than else-if, but REGION holds one
                    // value, so at most one of the four dialogs is shown.
                    if (language.equals("EN")) {
                        // English texts; settings uses DialogActionListener code 2, terms code 1
                        // and cancel CancelClickListener code 23.
                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Background location";
                        alert.applyStyle();
                        alert.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        DialogActionListener aer_logout_interface = new DialogActionListener(this, 2);
                        alert.positiveText = "GO TO SETTINGS";
                        alert.positiveListener = aer_logout_interface;
                        CancelClickListener dismissListener = new CancelClickListener(23);
                        alert.negativeText = "CANCEL";
                        alert.negativeListener = dismissListener;
                        DialogActionListener tncListener = new DialogActionListener(this, 1);
                        alert.neutralText = "TERMS AND CONDITIONS";
                        alert.neutralListener = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                    if (language.equals("NL")) {
                        // Dutch texts; settings uses DialogActionListener code 4, terms code 3 and
                        // cancel CancelClickListener code 24.
                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Achtergrond locatie";
                        alert.applyStyle();
                        alert.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        DialogActionListener aer_logout_interface = new DialogActionListener(this, 4);
                        alert.positiveText = "GA NAAR INSTELLINGEN";
                        alert.positiveListener = aer_logout_interface;
                        CancelClickListener cancelAction = new CancelClickListener(24);
                        alert.negativeText = "ANNULEREN";
                        alert.negativeListener = cancelAction;
                        DialogActionListener tncListener = new DialogActionListener(this, 3);
                        alert.neutralText = "ALGEMENE VOORWAARDEN";
                        alert.neutralListener = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                    if (language.equals("PL")) {
                        // Polish texts; settings uses DialogActionListener code 6, terms code 5
                        // and cancel CancelClickListener code 24.
                        AlertDialogBuilder alert = new AlertDialogBuilder(this);
                        alert.title = "Lokalizacja w tle";
                        alert.applyStyle();
                        alert.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        DialogActionListener aer_logout_interface = new DialogActionListener(this, 6);
                        alert.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                        alert.positiveListener = aer_logout_interface;
                        CancelClickListener dismissListener = new CancelClickListener(24);
                        alert.negativeText = "ANULUJ";
                        alert.negativeListener = dismissListener;
                        DialogActionListener tncListener = new DialogActionListener(this, 5);
                        alert.neutralText = "WARUNKI UŻYTKOWANIA";
                        alert.neutralListener = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                }
            }
        }

        // From API 26 the location service is started as a foreground service, which the platform
        // then requires to call startForeground within its time limit; older levels use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        // Without an active connected network the error screen is opened on top, but onCreate does
        // not return and the rest of the setup still runs.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(2131427393, 2131427394);
        }

        // Both providers are registered with a minimum time and distance of 0, so every fix they
        // deliver reaches onLocationChanged. Several platform blocks remove these updates and
        // onPlatformDone requests them again.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
        Criteria criteria = new Criteria();
        // With false, getBestProvider may return a provider that is disabled; the last known
        // location it yields is not stored or used.
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        trackList = findViewById(R.id.cc_song_list);
        tracks = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every column of every audio row in shared storage. A null cursor or an empty
        // result leaves tracks empty, and the list then shows only its header.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            // Column indexes are looked up once before the loop; getColumnIndex returns -1 for a
            // column that does not exist.
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // AppUtils.addSong receives the id, title and artist of the current row together
                // with the list to append to.
                AppUtils.addSong(thisId, thisTitle, thisArtist, tracks);
            } while (musicCursor.moveToNext());
        }

        // SongComparator with code 13 orders the list before the adapter is created.
        Collections.sort(tracks, new SongComparator(13));
        // The header is inflated with the list as parent but not attached, so it gets the list's
        // layout params; it is added before setAdapter, the order older platform versions require
        // for header views.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_aer_via_alpina_header, trackList, false);
        trackList.addHeaderView(header);
        SongAdapter songAdapt = new SongAdapter(this, tracks);
        trackList.setAdapter(songAdapt);
        // Creates the media controller; onStop calls hide on it, so this has to run before the
        // activity can stop.
        showMediaController();
    }

    /**
     * Stores the menu for onBackPressed and forces the exit item visible; returning true lets the
     * menu be shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_platform_menu, menu);
        optionsMenu = menu;
        optionsMenu.findItem(R.id.action_exit).setVisible(true);
        return true;
    }

    /**
     * Cleanup order: update the contact row, unregister the receiver, dismiss the progress dialog,
     * stop both services, release the clip, stop sensor and location updates, unbind the music
     * service, and save the session unless the home action already did.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userdata = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int status = 1;

        // Runs only with a stored USER_ID, but the row is chosen by the EMAIL preference; it sets
        // InterconnectStatus to 1, whereas onPlatformDone writes 1000 plus the PLATFORM
        // preference.
        if (!userdata.isEmpty()) {
            try {
                connection = openConnection();
                // When openConnection returns null, prepareStatement throws a
                // NullPointerException, which the RuntimeException branch turns into the connected
                // icon.
                String query1 = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement = connection.prepareStatement(query1);
                preparedStatement.setInt(1, status);
                preparedStatement.setString(2, email);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.ic_connected_red);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.drawable.ic_connected);
            }
        }

        // The receiver registered in onCreate is unregistered. If that fails, the error screen
        // opens.
        if (broadcastReceiver != null) {
            // If unregistering fails, the error screen is started even though this activity is
            // being destroyed.
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(2131427393, 2131427394);
            }
        }

        // Dismissing the home action's progress dialog keeps it from outliving the activity's
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Both services are stopped by class; the music service also stays bound until
        // unbindService below.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        stopPlayback();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Pairs with bindService in onStart. Unbinding a connection that is not bound makes the
        // platform throw IllegalArgumentException, so this depends on onStart having bound it.
        unbindService(serviceConnection);
        // Does nothing if the home action already saved the session, because sessionRecorded is
        // then set.
        saveSession();
        finish();
    }

    /**
     * Handles every location fix. It derives speed, distance and calories first, then tests the
     * fix against each still-pending point in a fixed order: platforms 1 to 61, then bonus points
     * 1 to 6, and finally shows the rating dialog if one became due. A fix near several pending
     * points triggers all of them in this order, each stopping the clip of the one before.
     */
    @Override
    public final void onLocationChanged(Location location) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        // KG and HEIGHT default to 0, which makes the distance and calorie figures 0 for a user
        // without stored body data.
        int int_KG = preferences.getInt("KG", 0);
        int int_HEIGHT = preferences.getInt("HEIGHT", 0);
        // The last speed stored by an earlier stats or bonus block, or 0 before any; this, not the
        // current speed, is what those blocks write to the Speed column.
        float float_SPEED = preferences.getFloat("SPEED", 0.0F);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The date uses MM-dd-yyyy and the time HH:mm:ss, both taken from the device clock in the
        // default time zone.
        final String date = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));
        String time = AppUtils.formatNow(new SimpleDateFormat("HH:mm:ss"));

        //Geschwindigkeit auslesen
        float speed = AppUtils.speedOf(location, 3600.0F, 1000.0F);
        // distance in km from the step count and a step length derived from the body height
        float kmWheel = (float) (steps * (int_HEIGHT * 0.415)) / 100000.0F;

        // Worked example for kmWheel: 1000 steps and HEIGHT 180 give a step length of 180 × 0.415
        // = 74.7 cm and 1000 × 74.7 / 100000 = 0.747 km.
        double balancefactor = 0;

        // AppUtils.speedOf is called with 3600 and 1000, the factors between metres per second and
        // kilometres per hour. A speed of exactly 7.5 still counts as slow with factor 0.8; above
        // it the factor is 1.02. Each pace flag, once set, stays set for the life of the screen.
        if (speed <= 7.5) {
            slowPace = true;
            balancefactor = 0.8;
        }
        if (speed > 7.5) {
            fastPace = true;
            balancefactor = 1.02;
        }
        // Example: 0.747 km at slow pace with KG 70 gives 0.747 × 0.8 × 70 = 41.83 kcal. Both
        // figures are totals since the screen opened, not since the last platform.
        double kcal = kmWheel * (balancefactor * int_KG);

        // Platforms trigger strictly inside 20 m and bonus points strictly inside 50 m; a fix
        // exactly 20.0 m from a platform does not count.
        float minDistance = 20;
        float bonusDistance = 50;

        // Start platform
        if (platform1Pending == true) {
            // The outer catch swallows any failure. If MediaPlayer.create returns null while sound
            // is on, start throws before the flag is cleared, so the block runs again on the next
            // fix in range.
            try {
                // Writes the distance from the start point to the fix, in metres, into
                // distanceResults[0].
                Location.distanceBetween(trackPoint001, trackPoint002, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    // Location updates are removed before the database work and requested again by
                    // onPlatformDone in the finally block, so they resume whether or not the write
                    // succeeds.
                    locationManager.removeUpdates(this);
                    // Releases any earlier clip before the new one replaces the field.
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755062);
                    // When muted the clip is created but not started; it is released by the next
                    // stopPlayback.
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    // Clearing the URI first drops any image set from a URI before the resource is
                    // applied.
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    try {
                        // Without a stored USER_ID the database is skipped, but the finally block
                        // still runs and the start counts as reached.
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens the session row: sets the activity date, LastPlatform and
                                // StartTime, and adds 1 to both Platforms and ActiveAirPoints.
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                // 129 is the platform number this class writes to LastPlatform in
                                // each of its user updates and to ActivityPlatform in saveSession.
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setInt(4, 1);
                                preparedStatementUpdateKAER.setString(5, time);
                                preparedStatementUpdateKAER.setString(6, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        // Errors only change the status icon; the finally block still clears the
                        // flag, so the start is not written a second time.
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        // If the finish was already reached earlier, the rating becomes due and is
                        // shown at the end of this same call.
                        if (finishReached) {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            ratingDue = true;
                        }
                        // Called before the flag is cleared. If it throws, for example from
                        // requestLocationUpdates outside its own try, the outer catch swallows the
                        // error and the start point fires again on the next fix.
                        onPlatformDone();
                        routeStarted = true;
                        platform1Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain platform: plays its clip and updates the status image, with no database write and
        // no onPlatformDone, so location updates keep running. Platform 2 is the only plain
        // platform that also sets routeStarted.
        if (platform2Pending == true) {
            try {
                Location.distanceBetween(trackPoint003, trackPoint004, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    // The flag is cleared in finally, so a failing image update does not make this
                    // platform fire again.
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            // Setting routeStarted here lets a walk that missed the start point
                            // still earn the rating at the finish.
                            platform2Pending = false;
                            routeStarted = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 3 at pair 005/006; it plays the same clip resource as platform 16.
        if (platform3Pending == true) {
            try {
                Location.distanceBetween(trackPoint005, trackPoint006, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755025);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 4 at pair 007/008; its clip resource is shared with platforms 14, 26, 31 and
        // 43.
        if (platform4Pending == true) {
            try {
                Location.distanceBetween(trackPoint007, trackPoint008, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 5 at pair 009/010; its clip resource is shared with platforms 8, 21, 34 and 53.
        if (platform5Pending == true) {
            try {
                Location.distanceBetween(trackPoint009, trackPoint010, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform5Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 6 at pair 011/012; its clip resource is shared with platforms 33 and 42.
        if (platform6Pending == true) {
            try {
                Location.distanceBetween(trackPoint011, trackPoint012, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 7 at pair 013/014; its clip resource is shared with platforms 22 and 37.
        if (platform7Pending == true) {
            try {
                Location.distanceBetween(trackPoint013, trackPoint014, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform7Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 8 at pair 015/016, a plain platform with no database write.
        if (platform8Pending == true) {
            try {
                Location.distanceBetween(trackPoint015, trackPoint016, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform8Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 9 at pair 017/018; it uses the clip resource most platforms share, also played
        // at 2, 11, 18, 20, 27, 29, 36, 40, 44, 45, 49, 51, 55 and 60.
        if (platform9Pending == true) {
            try {
                Location.distanceBetween(trackPoint017, trackPoint018, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform9Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform10Pending == true) {
            // Stats platform at pair 019/020: it pauses location updates, plays the clip shared by
            // all five stats platforms, sets the status image and, with a stored USER_ID, writes
            // the running speed, distance and calorie figures.
            try {
                Location.distanceBetween(trackPoint019, trackPoint020, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    // The status image is set before the database write, so it changes even when
                    // the write fails.
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Km and Kcal are overwritten with the running totals since the
                                // screen opened, while ActiveAirPoints is incremented by 1;
                                // Platforms is not changed here.
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                // float_SPEED was read from preferences at the top of this call,
                                // so this writes the speed stored by an earlier block, not the
                                // current one.
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        // Only speeds strictly between 0 and 17 are stored. For example 12 is
                        // saved and becomes the Speed written by the next stats or bonus block; 0
                        // or 20 keeps the previous value.
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        // Requests again the location updates removed at the start of this block
                        // and records the platform on the contact row.
                        onPlatformDone();
                        platform10Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 11 at pair 021/022, a plain platform.
        if (platform11Pending == true) {
            try {
                Location.distanceBetween(trackPoint021, trackPoint022, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform11Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 12 at pair 023/024; its clip resource is shared with platform 35.
        if (platform12Pending == true) {
            try {
                Location.distanceBetween(trackPoint023, trackPoint024, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755030);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 13 at pair 025/026; its clip resource is shared with platform 38.
        if (platform13Pending == true) {
            try {
                Location.distanceBetween(trackPoint025, trackPoint026, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755046);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform13Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 14 at pair 027/028, a plain platform.
        if (platform14Pending == true) {
            try {
                Location.distanceBetween(trackPoint027, trackPoint028, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 15 at pair 029/030; no other block plays its clip resource.
        if (platform15Pending == true) {
            try {
                Location.distanceBetween(trackPoint029, trackPoint030, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755050);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform15Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 16 at pair 031/032, a plain platform.
        if (platform16Pending == true) {
            try {
                Location.distanceBetween(trackPoint031, trackPoint032, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755025);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform16Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 17 at pair 033/034: a plain platform that shows its own status image and
        // vibrates.
        if (platform17Pending == true) {
            try {
                Location.distanceBetween(trackPoint033, trackPoint034, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623987);
                            // Vibrates for 100 ms. This needs the VIBRATE permission; a
                            // SecurityException lands in the inner catch, which sets the error
                            // icon while the finally still clears the flag.
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 18 at pair 035/036, a plain platform.
        if (platform18Pending == true) {
            try {
                Location.distanceBetween(trackPoint035, trackPoint036, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform19Pending == true) {
            // Same stats update as platform 10, here at pair 037/038.
            try {
                Location.distanceBetween(trackPoint037, trackPoint038, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform19Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 20 at pair 039/040, a plain platform.
        if (platform20Pending == true) {
            try {
                Location.distanceBetween(trackPoint039, trackPoint040, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 21 at pair 041/042, a plain platform.
        if (platform21Pending == true) {
            try {
                Location.distanceBetween(trackPoint041, trackPoint042, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 22 at pair 043/044, a plain platform.
        if (platform22Pending == true) {
            try {
                Location.distanceBetween(trackPoint043, trackPoint044, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform22Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 23 at pair 045/046; no other block plays its clip resource.
        if (platform23Pending == true) {
            try {
                Location.distanceBetween(trackPoint045, trackPoint046, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755043);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform23Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 24 at pair 047/048; its clip resource is shared with platforms 47 and 57.
        if (platform24Pending == true) {
            try {
                Location.distanceBetween(trackPoint047, trackPoint048, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform24Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 25 at pair 049/050; no other block plays its clip resource.
        if (platform25Pending == true) {
            try {
                Location.distanceBetween(trackPoint049, trackPoint050, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755048);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform25Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 26 at pair 051/052: a plain platform with its own status image and a vibration.
        if (platform26Pending == true) {
            try {
                Location.distanceBetween(trackPoint051, trackPoint052, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            // Uses a status image no other block sets, then vibrates for 100 ms;
                            // the finished image replaces it when finishReached is already set.
                            statusImage.setImageResource(2131623984);
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform26Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 27 at pair 053/054, where the vibration and a distinct image only happen once
        // the finish was reached.
        if (platform27Pending == true) {
            try {
                Location.distanceBetween(trackPoint053, trackPoint054, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                // Reached only after platform 60 or the finish has set
                                // finishReached; the image set just above is replaced by this one.
                                statusImage.setImageResource(2131623986);
                                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibe.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform27Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform28Pending == true) {
            // Same stats update as platform 10, here at pair 055/056.
            try {
                Location.distanceBetween(trackPoint055, trackPoint056, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform28Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 29 at pair 057/058, a plain platform.
        if (platform29Pending == true) {
            try {
                Location.distanceBetween(trackPoint057, trackPoint058, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform29Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 30 at pair 059/060; its flag is one of the four saveSession needs cleared
        // before it updates PlatformATS, and no other block plays its clip resource.
        if (platform30Pending == true) {
            try {
                Location.distanceBetween(trackPoint059, trackPoint060, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755038);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform30Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 31 at pair 061/062, a plain platform.
        if (platform31Pending == true) {
            try {
                Location.distanceBetween(trackPoint061, trackPoint062, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform31Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 32 at pair 063/064; it plays the clip resource of platforms 17, 48 and 59 but
        // neither vibrates nor changes to their image.
        if (platform32Pending == true) {
            try {
                Location.distanceBetween(trackPoint063, trackPoint064, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform32Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 33 at pair 065/066, a plain platform.
        if (platform33Pending == true) {
            try {
                Location.distanceBetween(trackPoint065, trackPoint066, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform33Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 34 at pair 067/068, a plain platform.
        if (platform34Pending == true) {
            try {
                Location.distanceBetween(trackPoint067, trackPoint068, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform34Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 35 at pair 069/070, a plain platform.
        if (platform35Pending == true) {
            try {
                Location.distanceBetween(trackPoint069, trackPoint070, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755030);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform35Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 36 at pair 071/072, a plain platform.
        if (platform36Pending == true) {
            try {
                Location.distanceBetween(trackPoint071, trackPoint072, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform36Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 37 at pair 073/074, a plain platform.
        if (platform37Pending == true) {
            try {
                Location.distanceBetween(trackPoint073, trackPoint074, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform37Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 38 at pair 075/076, a plain platform.
        if (platform38Pending == true) {
            try {
                Location.distanceBetween(trackPoint075, trackPoint076, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755046);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform38Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform39Pending == true) {
            // Same stats update as platform 10, here at pair 077/078.
            try {
                Location.distanceBetween(trackPoint077, trackPoint078, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform39Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 40 at pair 079/080, a plain platform.
        if (platform40Pending == true) {
            try {
                Location.distanceBetween(trackPoint079, trackPoint080, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform40Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 41 at pair 081/082; no other block plays its clip resource.
        if (platform41Pending == true) {
            try {
                Location.distanceBetween(trackPoint081, trackPoint082, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755040);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform41Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 42 at pair 083/084, a plain platform.
        if (platform42Pending == true) {
            try {
                Location.distanceBetween(trackPoint083, trackPoint084, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform42Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 43 at pair 085/086, a plain platform.
        if (platform43Pending == true) {
            try {
                Location.distanceBetween(trackPoint085, trackPoint086, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform43Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 44 at pair 087/088, a plain platform.
        if (platform44Pending == true) {
            try {
                Location.distanceBetween(trackPoint087, trackPoint088, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform44Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 45 at pair 089/090, a plain platform.
        if (platform45Pending == true) {
            try {
                Location.distanceBetween(trackPoint089, trackPoint090, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform45Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 46 at pair 091/092; its clip resource is shared with platform 54.
        if (platform46Pending == true) {
            try {
                Location.distanceBetween(trackPoint091, trackPoint092, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755054);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform46Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 47 at pair 093/094, a plain platform.
        if (platform47Pending == true) {
            try {
                Location.distanceBetween(trackPoint093, trackPoint094, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform47Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 48 at pair 095/096, which vibrates and shows the same image as platform 17.
        if (platform48Pending == true) {
            try {
                Location.distanceBetween(trackPoint095, trackPoint096, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623987);
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform48Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 49 at pair 097/098, a plain platform.
        if (platform49Pending == true) {
            try {
                Location.distanceBetween(trackPoint097, trackPoint098, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform49Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform50Pending == true) {
            // Same stats update as platform 10, here at pair 099/100, the last of the five.
            try {
                Location.distanceBetween(trackPoint099, trackPoint100, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform50Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 51 at pair 101/102, a plain platform.
        if (platform51Pending == true) {
            try {
                Location.distanceBetween(trackPoint101, trackPoint102, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform51Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 52 at pair 103/104; its clip resource is shared with platform 58.
        if (platform52Pending == true) {
            try {
                Location.distanceBetween(trackPoint103, trackPoint104, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755071);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform52Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 53 at pair 105/106, a plain platform.
        if (platform53Pending == true) {
            try {
                Location.distanceBetween(trackPoint105, trackPoint106, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform53Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 54 at pair 107/108, a plain platform.
        if (platform54Pending == true) {
            try {
                Location.distanceBetween(trackPoint107, trackPoint108, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755054);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform54Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 55 at pair 109/110, a plain platform.
        if (platform55Pending == true) {
            try {
                Location.distanceBetween(trackPoint109, trackPoint110, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform55Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 56 at pair 111/112; no other block plays its clip resource.
        if (platform56Pending == true) {
            try {
                Location.distanceBetween(trackPoint111, trackPoint112, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755057);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform56Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 57 at pair 113/114, a plain platform.
        if (platform57Pending == true) {
            try {
                Location.distanceBetween(trackPoint113, trackPoint114, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform57Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 58 at pair 115/116, a plain platform.
        if (platform58Pending == true) {
            try {
                Location.distanceBetween(trackPoint115, trackPoint116, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755071);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform58Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 59 at pair 117/118; like platform 27, it vibrates and shows a distinct image
        // only when the finish was already reached.
        if (platform59Pending == true) {
            try {
                Location.distanceBetween(trackPoint117, trackPoint118, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623985);
                                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibe.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform59Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform 60 at pair 119/120, the last plain platform before the finish.
        if (platform60Pending == true) {
            try {
                Location.distanceBetween(trackPoint119, trackPoint120, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform60Pending = false;
                            // Setting finishReached here, before the finish itself, makes later
                            // blocks apply the finished image and lets platform 1 make a rating
                            // due.
                            finishReached = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Finish platform
        if (platform61Pending == true) {
            // Finish at pair 121/122: plays its own clip, stamps EndTime and, for a route that was
            // started, makes the rating due; the dialog then appears at the end of this same call.
            try {
                Location.distanceBetween(trackPoint121, trackPoint122, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755063);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Unlike the start, this adds 1 only to ActiveAirPoints, not to
                                // Platforms, and records EndTime instead of StartTime.
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setString(4, time);
                                preparedStatementUpdateKAER.setString(5, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        // Example: a walk that reached platform 1 or 2 has routeStarted set, so
                        // arriving here shows the rating dialog; arriving without either shows
                        // none.
                        if (routeStarted) {
                            ratingDue = true;
                        }
                        onPlatformDone();
                        // Cleared after onPlatformDone returns; if that call throws, the outer
                        // catch swallows it and the finish fires again on the next fix in range.
                        finishReached = true;
                        platform61Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus platforms (50 m radius)
        if (bonus1Pending == true) {
            // Bonus point 1 at pair 123/124. The bonus blocks play one shared clip resource and,
            // unlike the platforms, leave the status image alone unless the database write fails.
            try {
                Location.distanceBetween(trackPoint123, trackPoint124, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Overwrites Speed, Km and Kcal and resets Rating to 0 without
                                // touching ActiveAirPoints or Platforms; saveRating later writes a
                                // new Rating selected by platform.
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        // Same rule as the stats platforms: only speeds strictly between 0 and 17
                        // are stored.
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus1Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus point 2 at pair 125/126; reaching it or bonus 1 makes saveSession write the daily
        // Km and Kcal.
        if (bonus2Pending == true) {
            try {
                Location.distanceBetween(trackPoint125, trackPoint126, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus2Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus point 3 at pair 127/128, handled like the other bonus points.
        if (bonus3Pending == true) {
            try {
                Location.distanceBetween(trackPoint127, trackPoint128, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus3Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus point 4 at pair 129/130, handled like the other bonus points.
        if (bonus4Pending == true) {
            try {
                Location.distanceBetween(trackPoint129, trackPoint130, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus4Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus point 5 at pair 131/132, handled like the other bonus points.
        if (bonus5Pending == true) {
            try {
                Location.distanceBetween(trackPoint131, trackPoint132, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus5Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus point 6 at pair 133/134, the last check before the rating step.
        if (bonus6Pending == true) {
            try {
                Location.distanceBetween(trackPoint133, trackPoint134, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus6Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Ask for a rating once the route is done
        if (ratingDue) {
            // The dialog gets the platform name, its defaults and style, and this activity as
            // listener, so the chosen value reaches saveRating.
            try {
                AssessmentBuilder ratingDialog = new AssessmentBuilder(this);
                ratingDialog.setPlatform("Via Alpina III");
                ratingDialog.applyDefaults();
                ratingDialog.applyStyle();
                ratingDialog.setListener(this);
                ratingDialog.show();
            } catch (Exception e) {
                // A failure to build or show the dialog only produces a toast.
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                // Cleared in finally, so each due rating leads to a single dialog attempt whether
                // or not it appeared.
                ratingDue = false;
            }
        }
    }

    /**
     * Binds and starts the music service once; the serviceIntent null check skips this on later
     * starts until releaseResources clears the intent.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            // Starting the service as well as binding keeps it running after unbind until
            // stopService is called, which onDestroy and releaseResources do.
            startService(serviceIntent);
        }
    }

    /**
     * Hides the music controller before the activity stops; mediaController must already have been
     * created by showMediaController.
     */
    @Override
    public final void onStop() {
        mediaController.hide();
        super.onStop();
    }

    /**
     * Handles four menu ids. Each path returns true and super is never called, so ids not listed
     * are also reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home: shows a non-cancelable spinner, saves the session, releases sensors,
                // location updates, services and the clip, then runs DelayedRunnable code 0 five
                // seconds later; onDestroy later dismisses the spinner.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.alert);
                progressDialog.setMessage("Sending data to TRAILSYNC.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Update session and platform data
                saveSession();
                // Release sensors, location updates and services
                releaseResources();
                // A Handler built without arguments uses the current thread's looper, here the
                // main thread, so the delayed runnable runs there.
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);

                return true;

            // Switch screen lock
            case R.id.action_clearscreen:
                // Screen lock
                if (item.getItemId() == R.id.action_clearscreen) {
                    // Locks the screen by making the window ignore touches; in this class only
                    // onBackPressed removes the flag and resets the icon.
                    item.setIcon(getResources().getDrawable(R.drawable.iconlocked));
                    // Block touch input
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The toast still shows because the flag blocks touch input, not drawing.
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            // Exit
            case R.id.action_exit:
                // Switch task
                Intent alpina_main = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                // Opens the rating screen with the platform name as FROM_ACTIVITY and finishes
                // this one, whose onDestroy then runs the cleanup and saveSession.
                alpina_main.putExtra("FROM_ACTIVITY", "Via Alpina III");
                startActivity(alpina_main);
                finish();
                break;

            // Music interaction
            case R.id.action_music_interaction:
                // Mute sounds
                if (item.getItemId() == R.id.action_music_interaction) {
                    // Mute only turns on from this menu; onBackPressed sets soundMuted back to
                    // false and restores the icon.
                    item.setIcon(getResources().getDrawable(R.drawable.iconmute));
                    soundMuted = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    /**
     * Follows each block that removed location updates: it requests updates from both providers
     * again and, with a stored USER_ID, writes the current time and a status of PLATFORM plus 1000
     * to the contact row matched by EMAIL.
     */
    public final void onPlatformDone() {

        // User data preferences
        SharedPreferences settings01 = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = settings01.getString("USER_ID", "");
        String userEmail = settings01.getString("EMAIL","");
        // PLATFORM defaults to 0 when the preference was never stored.
        int setPlatform = settings01.getInt("PLATFORM", 0);

        // Get location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Registering the same listener again replaces its earlier request for that provider, so
        // repeated calls do not deliver duplicate fixes. These calls sit outside the try below, so
        // a failure here escapes to the caller.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        //Set criteria
        Criteria criteria = new Criteria();
        // The last known location is fetched but not kept.
        String provider = locationManager.getBestProvider(criteria, false);

        //Set Location
        locationManager.getLastKnownLocation(provider);

        // Update network
        if (!(userID.equals(""))) {
            try {
                // A null connection from openConnection makes prepareStatement throw a
                // NullPointerException, which the RuntimeException branch catches.
                connection = openConnection();
                String queryMobile = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date dt = new Date();
                // This timestamp uses yyyy-MM-dd HH:mm:ss in the default locale, unlike the
                // MM-dd-yyyy dates written elsewhere in this class.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentTime = sdf.format(dt);
                // Example: PLATFORM 5 gives 1005; with no stored PLATFORM the default 0 gives
                // 1000.
                int interconnectStatus = setPlatform + 1000;
                PreparedStatement pst = connection.prepareStatement(queryMobile);
                pst.setString(1, currentTime);
                pst.setInt(2, interconnectStatus);
                pst.setString(3, userEmail);
                pst.executeUpdate();
                pst.close();
            } catch (SQLException e) {
                // Errors are reported only through the status icon.
                statusImage.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.drawable.warning);
            }
        }
    }

    /**
     * Marks the pause and registers the accelerometer listener again instead of unregistering it,
     * so step counting goes on while the screen is in the background.
     */
    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers the accelerometer again and, after a pause, rebuilds the media controller
        // once.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (wasPaused) {
            showMediaController();
            wasPaused = false;
        }

    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only informs the user; updates for that provider were already requested in onCreate and
     * onPlatformDone.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        // Enable location access
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable dialog whose positive button is handled by SettingsClickListener code
     * 18 and whose negative button by CancelClickListener code 4.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        // Configure location access
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Location");
        alertBuilder.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertBuilder.setIcon(R.drawable.alert);
        alertBuilder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 18));
        alertBuilder.setNegativeButton("CANCEL", new CancelClickListener(4));
        AlertDialog enable_network = alertBuilder.create();
        enable_network.setCancelable(false);
        enable_network.show();

        // Change color alert buttons
        Button cc_color_go = enable_network.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns null until the dialog has been shown, so this comes after show().
        // AppUtils.colorButtons gets the positive button, the dialog and the negative button id,
        // and the value it returns gets the dark text colour.
        AppUtils.colorButtons("#6600cc",cc_color_go, enable_network, AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#111111"));
    }

    /**
     * Plays the track at the index AppUtils.songIndex reads from the tapped view. When the user
     * had paused, the controller is rebuilt before it is shown and musicPaused is cleared.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if(musicPaused){
            showMediaController();
            musicPaused=false;
        }
        mediaController.show(0);
    }

    @Override
    public final void start() {
        // The control methods call musicService without a null check, so they need the service to
        // have been delivered to this activity and not yet cleared by releaseResources.
        musicService.startPlayer();
    }

    @Override
    public final void pause() {
        musicPaused=true;
        // The flag makes the next songPicked rebuild the controller.
        musicService.pausePlayer();
    }

    @Override
    public final void seekTo(int pos) {
        // pos is passed on unchanged in milliseconds, the unit MediaPlayerControl uses.
        musicService.seek(pos);
    }

    @Override
    public final int getBufferPercentage() {
        // Reports no buffering progress to the controller.
        return 0;
    }

    @Override
    public final boolean canPause() {
        // This and the next two methods let the controller enable pause and both seek directions.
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
        // Returns 0 rather than the music player's session id.
        return 0;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Forwards the event time in nanoseconds and the x, y and z acceleration to the step
            // detector, which calls onStep when it counts a step.
            listenerHolder.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stops a playing clip, then resets and releases it and clears the field. stop is only called
     * while playing; a second call finds the field null and does nothing.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Loads the jTDS driver and opens a new SQL Server connection after closing the one held in
     * the field. It returns null after any failure, with the status icon showing the kind, so
     * callers must check for null.
     */
    public final Connection openConnection() {
        Connection cc_connection = null;
        // AppUtils.prepareConnection runs before each attempt, outside the try.
        AppUtils.prepareConnection();
        try {
            if (connection != null) {
                // If closing the previous connection throws, the catch runs before a new
                // connection is opened and null is returned.
                connection.close();
            }
            // Load the JDBC driver
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
            // DriverManager blocks until the server answers or the driver gives up, on whichever
            // thread the caller uses.
            cc_connection = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=DATABASE_NAME;user=DATABASE_USER;password=DATABASE_PASSWORD");
        } catch (SQLException e) {
            statusImage.setImageResource(R.drawable.block);
        } catch (ClassNotFoundException e) {
            statusImage.setImageResource(R.drawable.warning);
        } catch (Exception cc_ex) {
            statusImage.setImageResource(R.drawable.warning);
        }
        return cc_connection;
    }

    /**
     * Records the session at most once per instance. It adds this session's distance and calories
     * to the day's totals in preferences, starting new totals on a new day, then writes the day's
     * totals to the database: Km and Kcal when bonus 1 or 2 was reached, a session row whenever a
     * connection opens, and the platform status when bonus 1 and platforms 1, 30 and 61 were
     * reached.
     */
    public final void saveSession(){
        if (sessionRecorded) {
            return;
        }
        // Set before any work, so a failure later in this method is not retried by the second
        // caller.
        sessionRecorded = true;
        // Connection status
        SharedPreferences settings01 = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = settings01.getString("USER_ID", "");
        String userEmail = settings01.getString("EMAIL","");
        int setKG = settings01.getInt("KG", 0);
        int setHeight = settings01.getInt("HEIGHT", 0);
        // SPEED holds the last speed stored by a stats or bonus block, or 0.
        float setSpeed = settings01.getFloat("SPEED", 0);

        // Get current date and update session data
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        // todayDate uses MM-dd-yyyy, and the DATE preference is written with this same string, so
        // both can be parsed with one formatter.
        String todayDate = AppUtils.formatNow(sdf);

        // Save last session data
        float distance = (float) (steps * (setHeight * 0.415)) / 100000.0f;

        // Pace factor; a fast pace replaces the slow one
        double mets = 0;
        // Neither flag leaves mets at 0 and makes energySpent 0. Example: 0.747 km, KG 70 and slow
        // pace only give 0.8 × 70 × 0.747 = 41.83.
        if (slowPace == true) {
            mets += 0.8;
        }
        if (fastPace == true) {
            mets = 1.02;
        }

        // The same factor × KG × km formula that onLocationChanged uses for kcal.
        float energySpent = (float) (mets * setKG * distance);

        // An empty DATE means no totals were stored yet, so this session starts them.
        String stats_date = settings01.getString("DATE", "");
        if(!TextUtils.isEmpty(stats_date)) {
            // Get and compare the two dates
            DateTimeFormatter date_format = DateFormats.dateFormatter();
            // DateFormats.dateFormatter must accept MM-dd-yyyy strings; a DateTimeParseException
            // here is not caught and leaves sessionRecorded already set.
            LocalDate date1 = LocalDate.parse(stats_date, date_format);
            LocalDate date2 = LocalDate.parse(todayDate, date_format);
            long firstDate = ChronoUnit.DAYS.between(date1, date2);
            // 0 days means the same day and the totals grow; any other count, including a negative
            // one after a clock change, replaces them with this session and stores today's date.
            // Example: a stored DISTANCE of 1.2 plus 0.747 today gives 1.947.
            if (firstDate == 0) {
                // Save stats
                AppUtils.putFloats(settings01, "DISTANCE", settings01.getFloat("DISTANCE", 0)+(float) distance, "CALORIES", settings01.getFloat("CALORIES", 0)+(float) energySpent);
            } else {
                // Save session data
                AppUtils.putStringAndApply(todayDate, AppUtils.editFloats(settings01, "DISTANCE", (float) distance, "CALORIES", (float) energySpent),"DATE");
            }
        } else {
            // Save session data
            AppUtils.putStringAndApply(todayDate, AppUtils.editFloats(settings01, "DISTANCE", (float) distance, "CALORIES", (float) energySpent),"DATE");
        }

        // apply updates the in-memory preferences at once, so the values just written are read
        // back here; from now on distance and energySpent are daily totals. The activity score is
        // km × 100 / 6 rounded: 1.947 km gives 32.45, so 32.
        distance = settings01.getFloat("DISTANCE", 0);
        energySpent = settings01.getFloat("CALORIES", 0);

        // Calculate activity value
        int activityScore = (int) Math.round((distance*100.0)/6.0);

        // Uses the non-short-circuit | on the two bonus flags; reaching bonus 1 or bonus 2
        // overwrites the user's Km and Kcal with the daily totals.
        if (!bonus1Pending | !bonus2Pending) {
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement pst = connection.prepareStatement(query);
                    pst.setFloat(1,distance);
                    pst.setDouble(2,energySpent);
                    pst.setString(3, userID.toString());
                    pst.executeUpdate();
                    pst.close();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.drawable.warning);
            }
        }
        // Update session data
        try {
            // The session row is inserted whenever a connection opens: email, today's date,
            // platform 129, daily km, stored speed, daily energy and the activity score.
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String query = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement pst = connection.prepareStatement(query);
                pst.setString(1, userEmail);
                pst.setString(2, todayDate);
                // The same platform number 129 that the user updates write to LastPlatform.
                pst.setInt(3, 129);
                pst.setFloat(4, distance);
                pst.setFloat(5, setSpeed);
                pst.setDouble(6, energySpent);
                pst.setInt(7, activityScore);
                pst.executeUpdate();
                pst.close();
            }
        } catch (SQLException e) {
            statusImage.setImageResource(R.drawable.block);
        } catch (RuntimeException e) {
            statusImage.setImageResource(R.drawable.warning);
        }

        // Update platform status
        if (!bonus1Pending & !platform1Pending & !platform30Pending & !platform61Pending) {
            // Sets PlatformATS to 1 on the platform's row; the condition needs bonus 1, the start,
            // platform 30 and the finish all reached during this screen instance.
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    // Selects the row by the platform name only, the same way onCreate reads
                    // cc_platform_data.
                    String query = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Via Alpina III'";
                    PreparedStatement pst = connection.prepareStatement(query);
                    pst.setInt(1, 1);
                    pst.executeUpdate();
                    pst.close();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.drawable.warning);
            }
        }

    }

    /**
     * Creates a fresh controller on each call, wires previous and next to PrevNextListener codes 0
     * and 1, uses this activity as the MediaPlayerControl and anchors it to the music player
     * container.
     */
    public final void showMediaController(){
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.cc_music_player_container));
        mediaController.setEnabled(true);
    }

    /**
     * Used by the home action before the screen closes: releases a held wake lock, stops both
     * services and the clip, stops sensor and location updates and clears the service fields. It
     * does not unbind the music service; onDestroy does that.
     */
    public final void releaseResources() {
        // If wake lock is held release it
        if(wakeLock!=null){
            // Only a held lock is released and cleared; a lock that exists but is not held stays
            // in the field and skips the block below.
            if(wakeLock.isHeld()){
                wakeLock.release();
                wakeLock=null;
            }
        }

        // A new partial wake lock is acquired and released straight away, so none is held when the
        // block ends.
        if(wakeLock==null){
            PowerManager asp_powermanager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = asp_powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();

            wakeLock.release();
            wakeLock = null;
        }

        // Stop cc_aer_location_service.class
        stopService(new Intent(this, cc_aer_location_service.class));

        // Stop cc_aer_music_service.class
        stopService(new Intent(this, cc_aer_music_service.class));

        // Release media player resources
        stopPlayback();

        // Stop the bound music service
        if (serviceIntent != null) {
            // serviceIntent points at the same music service class stopped just above.
            stopService(serviceIntent);
        }
        // onDestroy unregisters the sensor listener and removes location updates again for this
        // same listener later.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        // With musicService null, getCurrentPosition, getDuration and isPlaying report 0 or false;
        // clearing serviceIntent lets a later onStart bind and start the service again.
        musicService =null;
        serviceIntent =null;
    }
}
