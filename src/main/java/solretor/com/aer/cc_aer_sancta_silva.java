package solretor.com.aer;

import util.AppUtils;
import rating.AppUiHelper;

import dialogs.AlertDialogBuilder;
import components.CancelClickListener;
import components.DialogActionListener;
import components.ActionReceiver;
import components.StepListener;
import components.DelayedRunnable;
import components.MusicServiceConnection;
import components.MediaControllerView;
import components.StepDetector;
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

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.TabSelectListener;

import dates.DateFormats;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.bohush.geometricprogressview.TYPE;

import rating.AssessmentBuilder;

/**
 * A player screen that combines media controls, location updates and step detection for one route.
 *
 * This is the screen for a single platform. It shows status icons read from cc_platform_data,
 * three tabs, a background-location prompt, and the device's audio tracks. It also acts as
 * listener for media control, location, accelerometer and connection events.
 */
public class cc_aer_sancta_silva<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper
{
    /**
     * Bound playback service that the MediaPlayerControl methods below forward to. Only isPlaying,
     * getCurrentPosition and getDuration test it for null, and stopAllServices sets it back to
     * null, after which those three report false or 0.
     */
    public cc_aer_music_service musicService;
    /**
     * Non-null once onStart has bound and started the music service, which keeps later onStart
     * calls from binding a second time; stopAllServices clears it, so an onStart after that binds
     * anew.
     */
    public Intent launchIntent;
    /**
     * Kept so onPause, onResume, onDestroy and stopAllServices can register or unregister this
     * activity as the accelerometer listener.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Media controller view that calls back into this activity's MediaPlayerControl methods.
     * setupMediaController replaces it with a new instance each time the controller is rebuilt,
     * which happens in onCreate, after every onPause and after a pause followed by a song pick.
     */
    public MediaControllerView dataHelper;
    /**
     * Step detector fed with raw accelerometer samples by onSensorChanged; its listener is this
     * activity, set in onCreate, so every detected step it reports arrives in onStep.
     */
    public StepDetector controller;
    /**
     * Steps since the activity was created. Nothing here resets it, so every distance derived from
     * it is the total for the whole session, not the stretch since the last checkpoint.
     */
    public int stepCount;
    /**
     * Menu captured in onCreateOptionsMenu; onBackPressed reads it to restore the lock and
     * interaction icons, so it holds a value only once the options menu has been built.
     */
    public Menu optionsMenu;
    /**
     * Assigned in onCreate and again in startLocationTracking; the write checkpoints remove this
     * activity as its listener before the database work and startLocationTracking adds it back
     * afterwards.
     */
    public LocationManager locationManager;
    /**
     * Status icon that doubles as the error indicator: checkpoints draw line icons on it and SQL
     * or runtime failures swap in error images, so its image reflects whatever happened last.
     */
    public ImageView statusIcon;
    /**
     * Spinner shown while the home item sends session data; onDestroy dismisses it only if the
     * home item created it.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by the first call to sendSessionData so that the home item and onDestroy, which both
     * call it, send the session only once per activity.
     */
    public boolean sessionRecorded;
    /**
     * Animated figure configured in onCreate; the Status 2 branch there hides the same view
     * through a local reference before this field is assigned.
     */
    public GeometricProgressView progressView;
    /**
     * These platform icons are filled from cc_platform_data in onCreate; left, center and top get
     * defaults first and are overwritten by the row's Status and Warning values.
     */
    public ImageView leftIcon;
    public ImageView centerIcon;
    public ImageView rightIcon;
    public ImageView topIcon;
    public ImageView bottomIcon;
    public ImageView extraIcon;
    public ImageView secondaryExtraIcon;
    /**
     * Tab bar holding PLATFORM, WEATHER and START POINT, added in that order in onCreate, so their
     * positions are 0, 1 and 2; selection goes to TabSelectListener.
     */
    public TabLayout tabLayout;
    /**
     * Shared JDBC connection. Every query assigns openConnection's result here, and openConnection
     * closes whatever is held here before opening a new one, so a connection stays usable only
     * until the next openConnection call anywhere in the class.
     */
    public Connection connection;
    /**
     * Clip of the most recent checkpoint. releaseMediaPlayer runs before each new clip is created,
     * so at most one checkpoint clip plays at a time and a newer checkpoint cuts off an older one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Songs read from the device's media store in onCreate, sorted with SongComparator and shown
     * through SongAdapter below a header row.
     */
    public ArrayList itemList;
    public ListView listView;
    /**
     * Only stopAllServices touches this field; the wake lock in onCreate is a separate local
     * variable.
     */
    public PowerManager.WakeLock wakeLock = null;
    // flagy jsou ve výchozím stavu nastaveny na TRUE
    public boolean trackPoint1Pending = true, trackPoint2Pending = true, trackPoint3Pending = true, trackPoint4Pending = true,
            trackPoint5Pending = true, trackPoint6Pending = true, trackPoint7Pending = true, trackPoint8Pending = true, trackPoint9Pending = true,
            trackPoint10Pending = true, trackPoint11Pending = true, trackPoint12Pending = true, trackPoint13Pending = true, trackPoint14Pending = true,
            trackPoint15Pending = true, trackPoint16Pending = true, trackPoint17Pending = true, trackPoint18Pending = true, trackPoint19Pending = true,
            trackPoint20Pending = true, trackPoint21Pending = true, trackPoint22Pending = true, trackPoint23Pending = true, trackPoint24Pending = true,
            trackPoint25Pending = true, trackPoint26Pending = true, trackPoint27Pending = true, trackPoint28Pending = true, trackPoint29Pending = true,
            trackPoint30Pending = true, trackPoint31Pending = true, trackPoint32Pending = true, trackPoint33Pending = true, trackPoint34Pending = true,
            trackPoint35Pending = true, trackPoint36Pending = true, trackPoint37Pending = true, trackPoint38Pending = true, trackPoint39Pending = true,
            trackPoint40Pending = true, trackPoint41Pending = true, trackPoint42Pending = true, trackPoint43Pending = true, trackPoint44Pending = true,
            trackPoint45Pending = true, trackPoint46Pending = true, trackPoint47Pending = true, trackPoint48Pending = true, trackPoint49Pending = true,
            trackPoint50Pending = true, trackPoint51Pending = true, trackPoint52Pending = true, trackPoint53Pending = true, trackPoint54Pending = true,
            trackPoint55Pending = true, trackPoint56Pending = true, trackPoint57Pending = true, distanceSent = true, caloriesSent = true,
            walkingPace = false, runningPace = false, routeStarted = false, active = false,
            assessmentPending = false, interactionsOff = false;
    /**
     * Holds one slot per numbered point, matching the 59 flagPoint flags and the 59 coordinate
     * pairs below. Adding or removing a point means changing all three together. The coordinates
     * run westward in number order through point 57, except points 58 and 59. Point 58's longitude
     * falls between points 15 and 16, and point 59's between points 49 and 50, so numbering is not
     * route order for those two.
     */
    // results of Location.distanceBetween; only index 0 is read
    public final float[] sensorValues = new float[59];
    // nastavení vlastních souřadnic pro křižovatky
    public final double
            latittude1 = 50.76957, longitude1 = 15.72795,
            latittude2 = 50.76955, longitude2 = 15.7269,
            latittude3 = 50.76931, longitude3 = 15.7249,
            latittude4 = 50.76922, longitude4 = 15.72245,
            latittude5 = 50.7692, longitude5 = 15.72099,
            latittude6 = 50.76898, longitude6 = 15.71934,
            latittude7 = 50.76873, longitude7 = 15.71816,
            latittude8 = 50.76868, longitude8 = 15.71655,
            latittude9 = 50.76804, longitude9 = 15.71533,
            latittude10 = 50.76667, longitude10 = 15.71401,
            latittude11 = 50.76667, longitude11 = 15.71249,
            latittude12 = 50.76613, longitude12 = 15.71006,
            latittude13 = 50.76635, longitude13 = 15.70832,
            latittude14 = 50.76632, longitude14 = 15.70741,
            latittude15 = 50.76524, longitude15 = 15.70506,
            latittude16 = 50.76525, longitude16 = 15.70422,
            latittude17 = 50.7662, longitude17 = 15.70366,
            latittude18 = 50.76743, longitude18 = 15.70314,
            latittude19 = 50.7682, longitude19 = 15.70267,
            latittude20 = 50.76827, longitude20 = 15.7006,
            latittude21 = 50.76798, longitude21 = 15.699,
            latittude22 = 50.76767, longitude22 = 15.69722,
            latittude23 = 50.76773, longitude23 = 15.69564,
            latittude24 = 50.7679, longitude24 = 15.69468,
            latittude25 = 50.7686, longitude25 = 15.69391,
            latittude26 = 50.7693, longitude26 = 15.69239,
            latittude27 = 50.76889, longitude27 = 15.69069,
            latittude28 = 50.76828, longitude28 = 15.68955,
            latittude29 = 50.768, longitude29 = 15.68849,
            latittude30 = 50.76792, longitude30 = 15.6873,
            latittude31 = 50.76765, longitude31 = 15.68614,
            latittude32 = 50.76728, longitude32 = 15.68521,
            latittude33 = 50.7671, longitude33 = 15.6837,
            latittude34 = 50.76685, longitude34 = 15.68186,
            latittude35 = 50.7667, longitude35 = 15.68114,
            latittude36 = 50.76623, longitude36 = 15.67938,
            latittude37 = 50.76601, longitude37 = 15.67736,
            latittude38 = 50.7655, longitude38 = 15.67462,
            latittude39 = 50.76496, longitude39 = 15.67362,
            latittude40 = 50.76446, longitude40 = 15.67215,
            latittude41 = 50.76396, longitude41 = 15.67087,
            latittude42 = 50.76429, longitude42 = 15.67006,
            latittude43 = 50.7646, longitude43 = 15.66927,
            latittude44 = 50.76546, longitude44 = 15.66878,
            latittude45 = 50.76654, longitude45 = 15.66823,
            latittude46 = 50.76699, longitude46 = 15.66515,
            latittude47 = 50.76681, longitude47 = 15.66349,
            latittude48 = 50.76625, longitude48 = 15.66115,
            latittude49 = 50.76587, longitude49 = 15.6588,
            latittude50 = 50.76472, longitude50 = 15.65519,
            latittude51 = 50.76392, longitude51 = 15.6536,
            latittude52 = 50.76354, longitude52 = 15.65239,
            latittude53 = 50.76375, longitude53 = 15.64963,
            latittude54 = 50.76424, longitude54 = 15.64796,
            latittude55 = 50.7642, longitude55 = 15.64591,
            latittude56 = 50.76356, longitude56 = 15.64423,
            latittude57 = 50.76283, longitude57 = 15.6426,
            latittude58 = 50.76579, longitude58 = 15.70621,
            latittude59 = 50.76529, longitude59 = 15.65749;

    /**
     * Registered with the in-process local broadcast manager for the solretor.com.aer.ACTION
     * action in onCreate and unregistered in onDestroy, so only intents sent through
     * LocalBroadcastManager with that action reach it; the 6 is passed through as is.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver(6);
    /**
     * serviceBound gates the playback queries in isPlaying, getCurrentPosition and getDuration;
     * needsControllerReset is set in onPause and makes onResume rebuild the controller;
     * mediaPaused is set by pause and makes songPicked rebuild it.
     */
    public boolean serviceBound = false, needsControllerReset = false, mediaPaused = false;
    /**
     * Service connection handed to bindService in onStart and to unbindService in onDestroy; the
     * two calls must use this same object.
     */
    public final MusicServiceConnection callback = new MusicServiceConnection(this, 6);

    /**
     * Implements AppUiHelper; onLocationChanged sets this activity as the assessment dialog's
     * listener. The WHERE clause matches on the platform name only, so every cc_user_data row
     * whose Platform is Sancta Silva gets the same rating. A null connection shows a toast, an
     * SQLException shows the offline icon and a runtime error the invalid-connection icon; the
     * method itself never throws these.
     */
    @Override
    public final void saveRating(int i) {
        try {
            connection = openConnection();
            if (connection != null) {
                PreparedStatement p = connection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Sancta Silva'");
                p.setInt(1, i);
                p.executeUpdate();
                p.close(); //uzavírá přístup k DB
            }
            else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.ic_log_off); // zobrazení ikony offline při chybě SQL připojení
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.ic_log_null); // zobrazení ikony neplatného připojení při chybě
        }
    }
// ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public final boolean isPlaying()
    {
        // Reports false until a music service is present and bound; after that it asks the
        // service's player directly.
        if (musicService != null && serviceBound)
            return musicService.player.isPlaying();
        else return false;
    }

    @Override
    public final int getCurrentPosition()
    {
        // The position is reported only while the service's player is playing; while paused or
        // unbound it is 0, so the controller's progress reads 0 during a pause.
        if (musicService != null && serviceBound)
            if (musicService.player.isPlaying())
                return musicService.player.getCurrentPosition();
            else return 0;
        else return 0;
    }

    @Override
    public final int getDuration()
    {
        // Same rule as getCurrentPosition: the duration is 0 unless the bound player is actually
        // playing.
        if (musicService != null && serviceBound)
            if (musicService.player.isPlaying())
                return musicService.player.getDuration();
            else return 0;
        else return 0;
    }
    @Override
    public final void onStep()
    {
        // Each detected step adds one; onLocationChanged and sendSessionData turn the count into
        // km. Example: 2000 steps at a stored height of 180 cm give a stride of 74.7 cm, 149400 cm
        // in all, which is 1.494 km.
        stepCount++;
    }

    // odemkne obrazovku i interakce a nabídne zavření přehrávače
    @Override
    public final void onBackPressed() {
        // Back never finishes the activity directly because super is not called. Instead it undoes
        // the screen lock from action_lock and the muting from action_grounded, then leaves
        // closing to the dialog's CLOSE button.
        Drawable iconSwitchON = this.getResources().getDrawable(R.drawable.ic_touch_on);
        this.optionsMenu = optionsMenu;
        optionsMenu.findItem(R.id.action_lock).setIcon(iconSwitchON);
        // A window with FLAG_NOT_TOUCHABLE ignores every touch, menu included, so the back key is
        // the only way out of the lock set in onOptionsItemSelected and this line is what ends it.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable iconWithCheckedItem = this.getResources().getDrawable(R.drawable.ic_lock_check);
        optionsMenu.findItem(R.id.action_grounded).setIcon(iconWithCheckedItem);
        // Clearing this lets the clips of later checkpoints start playing again.
        interactionsOff = false;
        // The dialog is not cancelable, so it goes away only through CANCEL (CancelClickListener
        // with 22) or CLOSE (DialogActionListener with this activity and 7); these codes are
        // passed through as is.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyStyle();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, 2131624088);
        builder.showIcon = Boolean.TRUE;
        builder.positiveText = "CANCEL";
        builder.positiveListener = new CancelClickListener(22);
        builder.negativeText = "CLOSE";
        builder.negativeListener = new DialogActionListener(this, 7);
        builder.cancelable = Boolean.FALSE;
        // AppUtils.showDialog returns an object with postDelayed, on which DelayedRunnable with
        // this activity and code 1 is scheduled 2000 ms after the dialog appears.
        AppUtils.showDialog(builder).postDelayed(new DelayedRunnable(this, 1), 2000L);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in this order: receiver registration, sensors and step detector,
        // platform icons from the database, action bar and progress figure, tabs, the
        // background-location prompt, the location service, a connectivity check, location
        // updates, the song list and finally the media controller.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_content_platform);

        if (actionReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "solretor.com.aer::cc_wake_lock"
        );

        wakeLock.acquire();

        wakeLock.release();
        // Registered before the detector exists below; that works because sensor callbacks without
        // a handler are delivered on the main thread, which cannot run them until onCreate
        // returns.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // The detector reports steps through its listener field, so this assignment is what routes
        // detected steps into onStep and the step count.
        controller = new StepDetector();
        controller.listener = this;


        // Only the comparisons of this value against 1, 2 and 11 matter below;
        // AppUtils.calendarValue is called with the arguments 2 and 1.
        final int mode = AppUtils.calendarValue(2, 1);

        // Find views
        statusIcon = (ImageView) findViewById(R.id.cc_content_status_icon);
        leftIcon = (ImageView) findViewById(R.id.cc_platform_left_icon);
        centerIcon = (ImageView) findViewById(R.id.cc_platform_center_icon);
        extraIcon = (ImageView) findViewById(R.id.cc_platform_extra_icon_a);
        topIcon = (ImageView) findViewById(R.id.cc_platform_top_icon);
        bottomIcon = (ImageView) findViewById(R.id.cc_platform_bottom_icon);
        secondaryExtraIcon = (ImageView) findViewById(R.id.cc_platform_extra_icon_q);
        rightIcon = (ImageView) findViewById(R.id.cc_platform_right_icon);
        View progress = (GeometricProgressView) findViewById(R.id.progressView);

        // Defaults kept when the status query fails, returns no row, or returns a Status other
        // than 0, 1 or 2.
        leftIcon.setImageResource(R.drawable.ic_anchor);
        topIcon.setImageResource(R.drawable.ic_middle_point);
        centerIcon.setImageResource(R.drawable.ic_ripple);

        secondaryExtraIcon.setVisibility(View.INVISIBLE);

        // Reads every cc_platform_data row for this platform, and each row applies its icons in
        // turn, so with several rows the last one decides. Status 0 picks the center and top icons
        // from Warning and mode, Status 1 shows the gear, Status 2 marks the platform cancelled
        // and hides most of the layout. Any other Status leaves the defaults. An exception
        // anywhere, including a null connection, ends in the empty catch below.
        try {
            connection = openConnection();
            if (connection != null) {
                Statement sPointStatement = connection.createStatement();
                ResultSet rSE
                        = sPointStatement.executeQuery("select * from cc_platform_data where Platform= 'Sancta Silva'");
                while (rSE.next()){
                    int breathLeft = rSE.getInt("Status");
                    int breathRight = rSE.getInt("Warning");
                    // Status 0: in all four mode branches Warning 1 to 4 picks a center image plus
                    // the paper-plane top icon, and Warning 5 to 10 or a negative value changes
                    // nothing. Warning 0 or 11 and above picks the not-visited image, or the idle
                    // image in the last branch. Example: Status 0, Warning 3 and mode 5 fall to
                    // the last branch and show ic_no_event with the paper plane.
                    if (breathLeft == 0) {
                        if (mode>= 11 ) {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }
                        }else if (mode == 1) {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }
                            topIcon.setImageResource(R.drawable.ic_distance_icon);

                        }else if (mode <=2) {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }

                        }else {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_platform_idle);
                            }

                        }

                    } else if (breathLeft == 1){
                        // Status 1 leaves the center and top icons at their defaults and only
                        // swaps the status and left icons.
                        statusIcon.setImageResource(R.drawable.ic_gear_icon);
                        leftIcon.setImageResource(R.drawable.ic_anchor);
                    } else if (breathLeft == 2){
                        // Status 2 hides the bottom, second extra and right icons and the progress
                        // figure with GONE, which unlike the INVISIBLE used earlier also frees
                        // their layout space.
                        statusIcon.setImageResource(R.drawable.ic_cancelled);
                        leftIcon.setImageResource(R.drawable.ic_times_circle);
                        extraIcon.setImageResource(R.drawable.ic_exclamation_circle);
                        centerIcon.setImageResource(R.drawable.ic_ripple);
                        topIcon.setImageResource(R.drawable.ic_middle_point);
                        bottomIcon.setVisibility(View.GONE);
                        secondaryExtraIcon.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Keep the default platform icons when the status query fails
        }


    getSupportActionBar().show();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle("Sancta Silva");
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding_animation));

        tabLayout = (TabLayout) findViewById(R.id.cc_platform_tabs);
        // Tab positions follow this order: 0 PLATFORM, 1 WEATHER, 2 START POINT; TabSelectListener
        // with this activity and 9 receives the selections.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_earth);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_sunny);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_start_point);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 9));


        // REGION selects the prompt language; only DE, EN, NL and PL have a prompt, so any other
        // value, including the empty default, shows none.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = sharedPreferences.getString("REGION", "");
       // The prompt appears only when fine location is already granted, the device runs API 30
       // (Android 11) or newer, and background location is not granted. From Android 11 the
       // background option has to be chosen in the app's location settings rather than in the
       // runtime permission dialog, which is why the positive button is labeled as a settings
       // shortcut.
       if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (language.equals("DE")) {
                    // Each language builds the same three-button, non-cancelable dialog; only the
                    // texts and the codes passed to DialogActionListener and CancelClickListener
                    // differ, and those codes are used as is.
                    AlertDialogBuilder appUtilsBuilder = new AlertDialogBuilder(this);
                    appUtilsBuilder.title = "Standort im Hintergrund";
                    appUtilsBuilder.applyStyle();
                    appUtilsBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.showIcon = true;
                    DialogActionListener positiveListener = new DialogActionListener(this, 0);
                    appUtilsBuilder.positiveText = "ZU EINSTELLUNGEN";
                    appUtilsBuilder.positiveListener = positiveListener;
                    CancelClickListener negativeListener = new CancelClickListener(22);
                    appUtilsBuilder.negativeText = "ANNULLIEREN";
                    appUtilsBuilder.negativeListener = negativeListener;
                    DialogActionListener neutralListener = new DialogActionListener(this, 8);
                    appUtilsBuilder.neutralText = "EINSATZBEDINGUNGEN";
                    appUtilsBuilder.neutralListener = neutralListener;
                    appUtilsBuilder.cancelable = false;
                    appUtilsBuilder.show();
                }
                if (language.equals("EN")) {
                    AlertDialogBuilder appUtilsBuilder = new AlertDialogBuilder(this);
                    appUtilsBuilder.title = "Background location";
                    appUtilsBuilder.applyStyle();
                    appUtilsBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.showIcon = true;
                    DialogActionListener positiveListener = new DialogActionListener(this, 2);
                    appUtilsBuilder.positiveText = "GO TO SETTINGS";
                    appUtilsBuilder.positiveListener = positiveListener;
                    CancelClickListener negativeListener = new CancelClickListener(20);
                    appUtilsBuilder.negativeText = "CANCEL";
                    appUtilsBuilder.negativeListener = negativeListener;
                    DialogActionListener neutralListener = new DialogActionListener(this, 1);
                    appUtilsBuilder.neutralText = "TERMS AND CONDITIONS";
                    appUtilsBuilder.neutralListener = neutralListener;
                    appUtilsBuilder.cancelable = false;
                    appUtilsBuilder.show();
                }
                if (language.equals("NL")) {
                    AlertDialogBuilder appUtilsBuilder = new AlertDialogBuilder(this);
                    appUtilsBuilder.title = "Achtergrond locatie";
                    appUtilsBuilder.applyStyle();
                    appUtilsBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.showIcon = true;
                    DialogActionListener positiveListener = new DialogActionListener(this, 4);
                    appUtilsBuilder.positiveText = "GA NAAR INSTELLINGEN";
                    appUtilsBuilder.positiveListener = positiveListener;
                    CancelClickListener negativeListener = new CancelClickListener(21);
                    appUtilsBuilder.negativeText = "ANNULEREN";
                    appUtilsBuilder.negativeListener = negativeListener;
                    DialogActionListener neutralListener = new DialogActionListener(this, 3);
                    appUtilsBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                    appUtilsBuilder.neutralListener = neutralListener;
                    appUtilsBuilder.cancelable = false;
                    appUtilsBuilder.show();
                }
                if (language.equals("PL")) {
                    AlertDialogBuilder appUtilsBuilder = new AlertDialogBuilder(this);
                    appUtilsBuilder.title = "Lokalizacja w tle";
                    appUtilsBuilder.applyStyle();
                    appUtilsBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.showIcon = true;
                    DialogActionListener positiveListener = new DialogActionListener(this, 6);
                    appUtilsBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    appUtilsBuilder.positiveListener = positiveListener;
                    CancelClickListener negativeListener = new CancelClickListener(21);
                    appUtilsBuilder.negativeText = "ANULUJ";
                    appUtilsBuilder.negativeListener = negativeListener;
                    DialogActionListener neutralListener = new DialogActionListener(this, 5);
                    appUtilsBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                    appUtilsBuilder.neutralListener = neutralListener;
                    appUtilsBuilder.cancelable = false;
                    appUtilsBuilder.show();
                }
            }
        }
        // From API 26 the location service is started with startForegroundService, after which the
        // platform expects the service to call startForeground within a short time; older versions
        // use a plain startService.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        }else{
            startService(new Intent(this, cc_aer_location_service.class));
        }
        //Если нет подключения
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the error screen opens on top, but
        // onCreate still goes on to set up location updates and the song list.
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(2131427393, 2131427394);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A 0 ms interval and 0 m distance ask both providers for every update, so
        // onLocationChanged runs for GPS and network positions alike and either can trigger a
        // checkpoint.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider( criteria, false );
        locationManager.getLastKnownLocation( provider );

        listView = (ListView) findViewById(R.id.song_list);
        itemList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Null projection, selection and sort order fetch every column of every external audio
        // row; a null cursor or no rows leaves itemList empty, and the list then shows only its
        // header.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, itemList);
            }
            while (musicCursor.moveToNext());
        }

        // Sorted before the adapter is created, so the list shows the comparator's order;
        // SongComparator with 6 is used as is.
        Collections.sort(itemList, new SongComparator(6));
        //Inflate your header layout
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_aer_music_player_list_head, listView, false);
        //Add the header view to the list
        listView.addHeaderView(headerView);

        // The header row was added before this setAdapter call; before API 19 ListView accepts
        // header views only while no adapter is set.
        SongAdapter songAdt = new SongAdapter(this, itemList);
        listView.setAdapter(songAdt);

        // Built once here; onResume and songPicked rebuild it when needsControllerReset or
        // mediaPaused asks for it.
        setupMediaController();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_action, menu);

        // Stored for onBackPressed, which resets the lock and grounded icons through it.
        this.optionsMenu = menu;

        // Forces the rate item visible whatever the menu resource sets.
        menu.findItem(R.id.action_rate).setVisible(true);

        return true;
    }

    @Override
    public final void onDestroy() {
        // Tears down in a fixed order: marks the user's interconnect contact with status 1,
        // unregisters the broadcast receiver, dismisses the progress dialog and stops the location
        // and music services. It then releases the clip, stops sensor and location callbacks,
        // unbinds the music service and sends the session data, which does nothing if the home
        // item already sent it.
        super.onDestroy();
		
		//Обновляем статус Interconnect
        String KEY = "";
        String sUser = "USER_ID";
        String sUserID = "";
        String skey = "EMAIL";
        String skeyID = "";
        final SharedPreferences sharedKey = PreferenceManager.getDefaultSharedPreferences(cc_aer_sancta_silva.this);
        sUserID = sharedKey.getString(sUser, "");
        skeyID = sharedKey.getString(skey, "");

        // Only users with a stored USER_ID update their interconnect row, matched by the stored
        // EMAIL. Status 1 here contrasts with the PLATFORM plus 1000 value that
        // startLocationTracking writes while the route runs.
        if (!sUserID.equals(KEY)) {
            try {
                connection = openConnection();
                String deleteExpedition = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement2 = connection.prepareStatement(deleteExpedition);
                preparedStatement2.setInt(1, 1);
                preparedStatement2.setString(2, skeyID);
                preparedStatement2.executeUpdate();
                preparedStatement2.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.ic_disconnect);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.ic_cancelled);
            }
        }

        // If unregistering throws, the error screen is opened instead of letting the exception
        // leave onDestroy.
        if (actionReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(2131427393, 2131427394);
            }
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Pairs with the bindService call in onStart through the same callback object.
        unbindService(callback);

        // Runs after location updates have been removed, so no further checkpoint can change the
        // flags that sendSessionData reads.
        sendSessionData();

        finish();
    }



    @Override
    public final void onLocationChanged(Location location) {
        // Runs for every location update. It first derives distance and calories from the step
        // count, then tests each still-pending point in number order. Each point's block sits in a
        // try whose empty catch swallows any exception, leaving that point pending for the next
        // update. Several points within range of one update all fire, and each releases the
        // previous clip, so only the last one's clip keeps playing.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user = preferences.getString("USER_ID", "");
        // Both default to 0 when unset, which makes distance and calories 0 whatever the step
        // count.
        int weight = preferences.getInt("KG", 0);
        int height = preferences.getInt("HEIGHT", 0);

        // speed saved by an earlier update; this is the value written to the Speed column
        float speed = preferences.getFloat("SPEED", 0.0F);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");

        String currentDate = AppUtils.formatNow(simpleDateFormat);
        String currentTime = AppUtils.formatNow(simpleTimeFormat);

        float hour = 3600.0F;
        float kilometer = 1000.0F;

        // This current speed picks the calorie factor below and, at the write checkpoints, is what
        // gets saved as SPEED for the next write; AppUtils.speedOf receives the location and the
        // constants 3600 and 1000.
        float currentSpeed = AppUtils.speedOf(location, hour, kilometer);

        // Steps times a stride of 0.415 × height in cm, divided by 100000 to turn cm into km.
        // Example: 1200 steps at 170 cm give a stride of 70.55 cm, 84660 cm in all, which is
        // 0.8466 km.
        float distance = (float) (stepCount * (height * 0.415)) / 100000;

        double burnedCalories;

        // At or below 7.5 the walking factor 0.8 applies, above it 1.02, and calories are distance
        // × factor × weight. Example: 0.8466 km at 70 kg gives 47.41 kcal walking or 60.45
        // running. The walking and running flags are never cleared, so sendSessionData sees every
        // pace the session used. A NaN speed fails both tests and leaves calories at 0.
        if (currentSpeed <= 7.5) {
            walkingPace = true;
            burnedCalories = distance * (0.8 * weight);
        } else
            burnedCalories = 0;

        if (currentSpeed > 7.5) {
            runningPace = true;
            burnedCalories = distance * (1.02 * weight);
        }

        // Start point, the first of nine 20 m points that also write to cc_user_data: it adds 1 to
        // Platforms and to ActiveAirPoints and stores the start date and time. active is set only
        // at points 56 and 57, so reaching this point after one of them queues the assessment
        // dialog.
        if (trackPoint1Pending) {
            try {

                Location.distanceBetween(latittude1, longitude1, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {

                    // Updates are removed for the database work and requested again by
                    // startLocationTracking in both branches below; if anything between here and
                    // that call throws, the empty outer catch leaves the updates removed and this
                    // point pending.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_d7h30min_estao_novas_direo_do_tunnel_e_ai_inteligente);
                    if (!interactionsOff)
                        mediaPlayer.start();


                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);

                    // Both branches end the same way: queue the assessment if active, re-request
                    // location updates through startLocationTracking and mark the route started;
                    // only the database write depends on this test.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                // 87 is the value written to LastPlatform; every write in
                                // onLocationChanged and the session insert in sendSessionData use
                                // the same number.
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setInt(4, 1);
                                preparedStatement.setString(5, currentTime);
                                preparedStatement.setString(6, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            // The finally block runs after a successful write, a null connection
                            // or an SQL or runtime error alike, so starting the route never
                            // depends on the server.
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                                assessmentPending = true;
                            }
                            startLocationTracking();
                            routeStarted = true;
                        }
                    } else {
                        if (active) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            assessmentPending = true;
                        }
                        startLocationTracking();
                        routeStarted = true;
                    }

                    // Cleared last, so a throw anywhere above leaves point 1 pending for the next
                    // update.
                    trackPoint1Pending = false;
                }

            } catch (Exception e) {
            }
        }

        // Plain point, no server write, location updates stay registered. It plays the same clip
        // as points 6, 14, 16, 21, 30, 38, 40, 46, 49, 50, 54 and 56. Unlike the other plain
        // points it also marks the route as started, so entering at point 2 without passing point
        // 1 still lets point 57 queue the assessment.
        if (trackPoint2Pending) {
            try {
                Location.distanceBetween(latittude2, longitude2, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            // Cleared in finally, so even an icon failure marks the point done;
                            // only a failure while creating or starting the clip above skips this
                            // and leaves the point pending.
                            trackPoint2Pending = false;
                            routeStarted = true;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with points 17, 25, 34 and 36. Points 1, 2 and 3 must all
        // be cleared for sendSessionData to set PlatformATS.
        if (trackPoint3Pending) {
            try {
                Location.distanceBetween(latittude3, longitude3, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with point 29; blue icon either way, no server write.
        if (trackPoint4Pending) {
            try {
                Location.distanceBetween(latittude4, longitude4, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_c7h38min_estao_seguir_atravesse_a_estao_novo_trem_line_17_turning);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {

                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with points 23, 26 and 35; blue icon either way, no server
        // write.
        if (trackPoint5Pending) {
            try {
                Location.distanceBetween(latittude5, longitude5, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint5Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // Plain point with point 2's clip; it follows the same icon and flag handling as points 3
        // to 5.
        if (trackPoint6Pending) {
            try {
                Location.distanceBetween(latittude6, longitude6, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // First of seven middle write points (7, 15, 22, 31, 39, 47 and 55), which all play this
        // same clip and run the same update: one more ActiveAirPoints plus Speed, Km and Kcal. Km
        // and Kcal are the session totals computed at the top of this method, not the stretch
        // since the previous write point.
        if (trackPoint7Pending) {
            try {
                Location.distanceBetween(latittude7, longitude7, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    // Removed for the write and added back by startLocationTracking in the finally
                    // or else branch; the same pattern repeats at every write point.
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }

                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            // Only speeds strictly between 0 and 17 are saved, so a standstill
                            // reading or a jump to 17 or more keeps the previous SPEED. The save
                            // comes after the write, so each write point stores the speed saved at
                            // an earlier one: for example 5.2 saved here at point 7 is what point
                            // 15 writes.
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            // Re-registers for location updates after the removal above and marks
                            // the user's interconnect row with the current time.
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    // Cleared after both branches, so any throw before this keeps point 7 pending
                    // with location updates still removed.
                    trackPoint7Pending = false;
                }
            } catch (Exception e) {
            }
        }


        // Plain point sharing its clip with point 20; blue icon either way.
        if (trackPoint8Pending) {
            try {
                Location.distanceBetween(latittude8, longitude8, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint8Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with point 45; blue icon either way.
        if (trackPoint9Pending) {
            try {
                Location.distanceBetween(latittude9, longitude9, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_7_skadi_line_d7h43min_atravesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint9Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint10Pending) {
            try {
                Location.distanceBetween(latittude10, longitude10, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_d7h22min_fim_do_tnel_siga_direto_fim_da_travsia_rua_afonso_de_ambuelo);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint10Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with points 18, 24, 37, 44 and 53.
        if (trackPoint11Pending) {
            try {
                Location.distanceBetween(latittude11, longitude11, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint11Pending = false;
                        }
                    }
                }


            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with point 43.
        if (trackPoint12Pending) {
            try {
                Location.distanceBetween(latittude12, longitude12, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point whose clip no other point uses. Unlike most points it shows the cherry-red
        // line icon and vibrates for 100 ms; once active is set, the blue icon replaces the red
        // one right away.
        if (trackPoint13Pending) {
            try {
                Location.distanceBetween(latittude13, longitude13, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_d7h38min_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_63_cherry_red);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100L);

                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }

                        } catch (Exception e) {

                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint13Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point with point 2's clip. It shows blue by default; once active is set it
        // switches to the sky-blue icon and vibrates for 100 ms instead.
        if (trackPoint14Pending) {
            try {
                Location.distanceBetween(latittude14, longitude14, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_7_sky_blue);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100L);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Write point with the same update as point 7. Before the write it shows the sky-blue icon
        // and vibrates for 100 ms, with blue replacing it once active is set.
        if (trackPoint15Pending) {
            try {
                Location.distanceBetween(latittude15, longitude15, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_7_sky_blue);

                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);

                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }

                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }
                    // Cleared after both branches, so a throw before this leaves point 15 pending
                    // with updates removed.
                    trackPoint15Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Plain point with point 2's clip; blue by default, and the cherry-red icon plus a 100 ms
        // vibration only once active is set.
        if (trackPoint16Pending) {
            try {
                Location.distanceBetween(latittude16, longitude16, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_63_cherry_red);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100L);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint16Pending = false;
                        }
                    }
                }


            } catch (Exception e) {
            }
        }

        // Plain point sharing point 3's clip.
        if (trackPoint17Pending) {
            try {
                Location.distanceBetween(latittude17, longitude17, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 11's clip.
        if (trackPoint18Pending) {
            try {
                Location.distanceBetween(latittude18, longitude18, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with point 51.
        if (trackPoint19Pending) {
            try {
                Location.distanceBetween(latittude19, longitude19, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint19Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 8's clip.
        if (trackPoint20Pending) {
            try {
                Location.distanceBetween(latittude20, longitude20, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint21Pending) {
            try {
                Location.distanceBetween(latittude21, longitude21, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Write point with the same clip and update as point 7.
        if (trackPoint22Pending) {
            try {
                Location.distanceBetween(latittude22, longitude22, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }
                    // Cleared after both branches, so a throw before this leaves point 22 pending
                    // with updates removed.
                    trackPoint22Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 5's clip. It shows the spring-green icon and vibrates for 100
        // ms, with blue replacing it once active is set.
        if (trackPoint23Pending) {
            try {
                Location.distanceBetween(latittude23, longitude23, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_62_spring_green);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100L);

                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }

                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint23Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 11's clip.
        if (trackPoint24Pending) {
            try {
                Location.distanceBetween(latittude24, longitude24, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint24Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 3's clip.
        if (trackPoint25Pending) {
            try {
                Location.distanceBetween(latittude25, longitude25, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint25Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }


        // Plain point sharing point 5's clip.
        if (trackPoint26Pending) {
            try {
                Location.distanceBetween(latittude26, longitude26, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint26Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint27Pending) {
            try {
                Location.distanceBetween(latittude27, longitude27, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_8_nova_line_d5h00min_atravessar_a_estao_novo_trem_line_14_av_gregory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint27Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint28Pending) {
            try {
                Location.distanceBetween(latittude28, longitude28, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_12_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint28Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 4's clip.
        if (trackPoint29Pending) {
            try {
                Location.distanceBetween(latittude29, longitude29, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_c7h38min_estao_seguir_atravesse_a_estao_novo_trem_line_17_turning);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint29Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint30Pending) {
            try {
                Location.distanceBetween(latittude30, longitude30, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint30Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Write point with the same clip and update as point 7.
        if (trackPoint31Pending) {
            try {
                Location.distanceBetween(latittude31, longitude31, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    // Cleared after both branches, so a throw before this leaves point 31 pending
                    // with updates removed.
                    trackPoint31Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint32Pending) {
            try {
                Location.distanceBetween(latittude32, longitude32, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_8_nova_line_d7h47min_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint32Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing its clip with points 42 and 52.
        if (trackPoint33Pending) {
            try {
                Location.distanceBetween(latittude33, longitude33, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint33Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 3's clip.
        if (trackPoint34Pending) {
            try {
                Location.distanceBetween(latittude34, longitude34, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint34Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 5's clip.
        if (trackPoint35Pending) {
            try {
                Location.distanceBetween(latittude35, longitude35, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint35Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 3's clip.
        if (trackPoint36Pending) {
            try {
                Location.distanceBetween(latittude36, longitude36, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint36Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 11's clip.
        if (trackPoint37Pending) {
            try {
                Location.distanceBetween(latittude37, longitude37, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint37Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint38Pending) {
            try {
                Location.distanceBetween(latittude38, longitude38, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint38Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Write point with the same clip and update as point 7.
        if (trackPoint39Pending) {
            try {
                Location.distanceBetween(latittude39, longitude39, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    // Cleared after both branches, so a throw before this leaves point 39 pending
                    // with updates removed.
                    trackPoint39Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint40Pending) {
            try {
                Location.distanceBetween(latittude40, longitude40, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint40Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint41Pending) {
            try {
                Location.distanceBetween(latittude41, longitude41, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_60_line_d7h25min_atravesse_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint41Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 33's clip.
        if (trackPoint42Pending) {
            try {
                Location.distanceBetween(latittude42, longitude42, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint42Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 12's clip.
        if (trackPoint43Pending) {
            try {
                Location.distanceBetween(latittude43, longitude43, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint43Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 11's clip.
        if (trackPoint44Pending) {
            try {
                Location.distanceBetween(latittude44, longitude44, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint44Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 9's clip.
        if (trackPoint45Pending) {
            try {
                Location.distanceBetween(latittude45, longitude45, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_7_skadi_line_d7h43min_atravesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint45Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint46Pending) {
            try {
                Location.distanceBetween(latittude46, longitude46, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint46Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Write point with the same clip and update as point 7.
        if (trackPoint47Pending) {
            try {
                Location.distanceBetween(latittude47, longitude47, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    // Cleared after both branches, so a throw before this leaves point 47 pending
                    // with updates removed.
                    trackPoint47Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Plain point; no other point uses this clip.
        if (trackPoint48Pending) {
            try {
                Location.distanceBetween(latittude48, longitude48, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_attention_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint48Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint49Pending) {
            try {
                Location.distanceBetween(latittude49, longitude49, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint49Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint50Pending) {
            try {
                Location.distanceBetween(latittude50, longitude50, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint50Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 19's clip.
        if (trackPoint51Pending) {
            try {
                Location.distanceBetween(latittude51, longitude51, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint51Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 33's clip.
        if (trackPoint52Pending) {
            try {
                Location.distanceBetween(latittude52, longitude52, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint52Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 11's clip.
        if (trackPoint53Pending) {
            try {
                Location.distanceBetween(latittude53, longitude53, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint53Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Plain point sharing point 2's clip.
        if (trackPoint54Pending) {
            try {
                Location.distanceBetween(latittude54, longitude54, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint54Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Last of the seven middle write points, with the same clip and update as point 7.
        if (trackPoint55Pending) {
            try {
                Location.distanceBetween(latittude55, longitude55, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    // Cleared after both branches, so a throw before this leaves point 55 pending
                    // with updates removed.
                    trackPoint55Pending = false;
                }
            } catch (Exception e) {
            }
        }

        // Last plain point, with point 2's clip. Clearing it also sets active. From then on, the
        // points that test active show their active icons, and reaching point 1 queues the
        // assessment.
        if (trackPoint56Pending) {
            try {
                Location.distanceBetween(latittude56, longitude56, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint56Pending = false;
                            active = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // End point: it plays a clip no other point uses, adds one ActiveAirPoints and stores
        // EndTime instead of Speed, Km and Kcal. It queues the assessment if the route was
        // started, and both branches set active and clear the flag.
        if (trackPoint57Pending) {
            try {
                Location.distanceBetween(latittude57, longitude57, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);

                    // Only the database write depends on this test; the assessment check,
                    // startLocationTracking, active and the flag run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setString(4, currentTime);
                                preparedStatement.setString(5, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            // routeStarted is set only at points 1 and 2, so reaching the end
                            // without either of them shows no assessment.
                            if (routeStarted)
                                assessmentPending = true;

                            startLocationTracking();
                            active = true;
                            trackPoint57Pending = false;
                        }
                    } else {
                        if (routeStarted)
                            assessmentPending = true;

                        startLocationTracking();
                        active = true;
                        trackPoint57Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }


        // Uses a 50 m radius instead of 20 and plays the same clip as the next block. It writes
        // Speed, Km and Kcal and resets Rating to 0. Clearing distanceSent later enables
        // sendSessionData's Km and Kcal update and, with points 1 to 3 cleared, its PlatformATS
        // update.
        if (distanceSent) {
            try {
                Location.distanceBetween(latittude58, longitude58, latitude, longitude, sensorValues);
                if (sensorValues[0] < 50) {

                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar_line_b2);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {

                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, distance);
                                preparedStatement.setDouble(5, burnedCalories);
                                // Rating in the user's row is reset to 0 here; saveRating writes a
                                // rating by platform name instead.
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    distanceSent = false;
                }
            } catch (Exception e) {
            }
        }

        // Same 50 m radius, clip and write as the previous block. Clearing caloriesSent alone is
        // enough for sendSessionData's Km and Kcal update but not for PlatformATS, which needs
        // distanceSent cleared.
        if (caloriesSent) {
            try {
                Location.distanceBetween(latittude59, longitude59, latitude, longitude, sensorValues);

                if (sensorValues[0] < 50) {

                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar_line_b2);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    // Only the database write depends on this test; the SPEED save and
                    // startLocationTracking run in both branches.
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, distance);
                                preparedStatement.setDouble(5, burnedCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    caloriesSent = false;
                }
            } catch (Exception e) {
            }
        }

        // Checked last, so a point that queued the assessment during this same update shows the
        // dialog at once. The flag is cleared in finally whether the dialog shows or fails, so a
        // failure is reported with a toast and not retried. This activity becomes the dialog's
        // listener through AppUiHelper, the interface saveRating implements.
        if (assessmentPending){
            try{
                AssessmentBuilder dialog = new AssessmentBuilder(this);
                dialog.setPlatform("Sancta Silva");
                dialog.applyDefaults();
                dialog.applyStyle();
                dialog.setListener(this);
                dialog.show();
            } catch (Exception e){
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not.
        switch (item.getItemId()) {

            case android.R.id.home:

                // Home shows a non-cancelable spinner, sends the session data, stops everything,
                // then runs DelayedRunnable with this activity and code 0 after 5000 ms. Since
                // sendSessionData marks the session as recorded, the later call from onDestroy
                // sends nothing.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.mipmap.icon);
                progressDialog.setMessage("Sending data to trailhub.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                sendSessionData();
                // Afterwards musicService is null, so isPlaying reports false and the position
                // queries 0 until a new bind.
                this.stopAllServices();

                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);

                return true;

            case R.id.action_lock:

                if (item.getItemId() == R.id.action_lock) {
                    item.setIcon(getResources().getDrawable(R.mipmap.un_lock56));
                    // The whole window, action bar included, stops taking touches, so the menu
                    // cannot undo this; only onBackPressed clears the flag.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.",
                            Toast.LENGTH_LONG).show();

                }

                break;

            case R.id.action_rate:

                // finish leads to onDestroy, which still sends the session data unless the home
                // item already did.
                Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent.putExtra("FROM_ACTIVITY", "Sancta Silva");
                startActivity(intent);
                finish();

                break;

            case R.id.action_grounded:

                if (item.getItemId() == R.id.action_grounded) {

                    item.setIcon(getResources().getDrawable(R.mipmap.ground_off56));
                    // Checkpoints still create and release their clips but no longer start them;
                    // onBackPressed clears the flag.
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.",
                            Toast.LENGTH_LONG).show();

                }

                break;

        }

        return true;
    }

    @Override
    public final void onPause() {

        super.onPause();

        // The sensor listener is registered again rather than removed, so step counting goes on
        // while the activity is in the background; the flag makes onResume rebuild the media
        // controller.
        needsControllerReset = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public final void onProviderDisabled(String provider) {

        // Both GPS and network updates were requested, so turning off each provider raises its own
        // dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Location");
        alertDialog.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertDialog.setIcon(R.mipmap.icon);

        alertDialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 7));

        alertDialog.setNegativeButton("CANCEL", new CancelClickListener(27));

        final AlertDialog gpsDialog = alertDialog.create();
        gpsDialog.setCancelable(false);
        gpsDialog.show();
        // AlertDialog buttons exist only once the dialog has been shown, so the colors are applied
        // after show(); getButton returns null before that.
        Button buttonOne = gpsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOne.setTextColor(Color.parseColor("#6600cc"));
        Button buttonTwo = gpsDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonTwo.setTextColor(Color.parseColor("#111111"));

    }

    @Override
    public final void onProviderEnabled(String provider) {

        Toast.makeText(getBaseContext(), "Access to the location has been enabled.",
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public final void onResume() {

        super.onResume();

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Set by every onPause, so the controller is rebuilt after each pause and resume.
        if (needsControllerReset) {

            this.setupMediaController();
            needsControllerReset = false;

        }

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Only accelerometer events are forwarded; the timestamp is in nanoseconds and the three
        // values are the x, y and z acceleration.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            controller.update(event.timestamp, event.values[0], event.values[1], event.values[2]);

    }

    @Override
    public final void onStart() {

        super.onStart();

        // Binds with BIND_AUTO_CREATE and also starts the service, so it keeps running after
        // unbindService in onDestroy until stopService is called. The launchIntent check makes
        // this happen once per activity unless stopAllServices cleared it.
        if (launchIntent == null) {

            launchIntent = new Intent(this, cc_aer_music_service.class);
            bindService(launchIntent, callback, Context.BIND_AUTO_CREATE);
            startService(launchIntent);

        }

    }

    @Override
    public final void onStop() {

        dataHelper.getClass();
        super.onStop();

    }

    @Override
    public final void pause() {

        // mediaPaused makes the next songPicked rebuild the controller before showing it.
        mediaPaused = true;
        musicService.pausePlayer();

    }

    @Override
    public final void seekTo(int position) {

        musicService.seek(position);

    }

    public void songPicked(View view) {

        // Takes the song index from the tapped view through AppUtils.songIndex, plays it, rebuilds
        // the controller if playback had been paused through pause, and shows the controller with
        // a timeout of 0.
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();

        if (mediaPaused) {

            this.setupMediaController();
            mediaPaused = false;

        }

        dataHelper.show(0);

    }

    @Override
    public final void start() {

        musicService.startPlayer();

    }

    public final void sendSessionData() {
        // Runs at most once per activity. The order is: fold this session into the day's DISTANCE
        // and CALORIES in SharedPreferences, overwrite Km and Kcal in cc_user_data if point 58 or
        // 59 was reached, and insert one cc_activity_session_data row. Last, it sets PlatformATS
        // if point 58 and points 1 to 3 were reached. Each database step opens its own connection
        // and fails on its own.
        if (sessionRecorded) {
            return;
        }
        // Set before any work, so even if a later step throws, a second call does nothing.
        sessionRecorded = true;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        String userEmail = preferences.getString("EMAIL", "");
        int userWeight = preferences.getInt("KG", 0);
        int userHeight = preferences.getInt("HEIGHT", 0);
        float userSpeed = preferences.getFloat("SPEED", 0.0f);

        String strDate = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));

        // Steps times stride length (41.5% of the height in cm), converted to km
        float km = (float) (stepCount * (userHeight * 0.415));
        km /= 100000.0f;
        // The factor is 0.8 if any walking update was seen and 1.02 if any running update was
        // seen, so running wins when both were. With neither it stays 0, and the session's kcal is
        // 0.
        double derivedWeight = 0.0;

        if (walkingPace)
            derivedWeight = 0.8;

        if (runningPace)
            derivedWeight = 1.02;

        // Example: 1.494 km at 70 kg with a running update gives 1.02 × 70 × 1.494 = 106.67 kcal.
        float userKcal = (float) (derivedWeight * userWeight * km);

        final String idKey = "DATE";
        // DATE holds the day the stored totals belong to; an empty value means there are no totals
        // yet, so they are started fresh from this session.
        final String strPref = preferences.getString(idKey, "");

        if (!TextUtils.isEmpty(strPref)) {

            DateTimeFormatter formatter = DateFormats.dateFormatter();
            // Both strings are parsed with DateFormats.dateFormatter(), while strDate was built
            // with the MM-dd-yyyy pattern, so the two formats must agree. A parse failure
            // propagates out of this method after sessionRecorded has been set.
            LocalDate firstDate = LocalDate.parse(strPref, formatter);
            LocalDate secondDate = LocalDate.parse(strDate, formatter);

            // Any nonzero difference, forward or backward, discards the stored totals.
            long diffInDays = ChronoUnit.DAYS.between(firstDate, secondDate);

            // Same day: add to the stored totals, otherwise start new ones
            if (diffInDays == 0) {

                float userKm = preferences.getFloat("DISTANCE", 0.0f);
                float userCalories = preferences.getFloat("CALORIES", 0.0f);

                // Example: 2.1 km stored today plus 1.494 km now gives 3.594 km.
                AppUtils.putFloats(preferences,
                        "DISTANCE", userKm + km,
                        "CALORIES", userCalories + userKcal);

            } else {
                // A different day replaces both totals with this session's values and stores
                // today's date under DATE.
                AppUtils.putStringAndApply(strDate, AppUtils.editFloats(preferences, "DISTANCE", km, "CALORIES", userKcal), idKey);
            }

        } else {
            AppUtils.putStringAndApply(strDate, AppUtils.editFloats(preferences, "DISTANCE", km, "CALORIES", userKcal), idKey);

        }

        // Read back after the update, so these are the day's totals including this session.
        float platformKm = preferences.getFloat("DISTANCE", 0.0f);
        float platformKcal = preferences.getFloat("CALORIES", 0.0f);
        // Vitality is the day's km × 100 / 6, rounded. Example: 3.594 km gives 359.4 / 6 = 59.9,
        // stored as 60.
        int roundPlatform6YVitality = (int) Math.round(platformKm * 100.0 / 6.0);
        int platformID = 87;

        // distanceSent and caloriesSent start true and are cleared at points 58 and 59, so this
        // update runs only if the user came within 50 m of either.
        if (!distanceSent || !caloriesSent) {

            try {

                connection = this.openConnection();

                if (connection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!",
                            Toast.LENGTH_SHORT).show();

                } else {

                    // Writes the day's totals, not this session alone, over whatever the
                    // checkpoints wrote.
                    String sqlUpdate = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                    preparedStatement.setFloat(1, platformKm);
                    preparedStatement.setDouble(2, platformKcal);
                    preparedStatement.setString(3, userID.toString());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();

                }

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

        // The session row is inserted whether or not any checkpoint was reached.
        try {

            connection = this.openConnection();

            if (connection == null) {

                Toast.makeText(getBaseContext(), "Please check your internet connection!",
                        Toast.LENGTH_SHORT).show();

            } else {

                String sqlUpdate = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);

                preparedStatement.setString(1, userEmail);
                // ActivityTime holds only the date in MM-dd-yyyy, with no time of day.
                preparedStatement.setString(2, strDate);
                preparedStatement.setInt(3, platformID);
                preparedStatement.setFloat(4, platformKm);
                // userSpeed is the SPEED saved by the last write point that saw a speed between 0
                // and 17, not a session average.
                preparedStatement.setFloat(5, userSpeed);
                preparedStatement.setDouble(6, platformKcal);
                preparedStatement.setInt(7, roundPlatform6YVitality);
                preparedStatement.executeUpdate();
                preparedStatement.close();

            }

        } catch (SQLException ignored) {

            statusIcon.setImageResource(R.mipmap.wifi_alert56);

        } catch (RuntimeException ignored) {

            statusIcon.setImageResource(R.mipmap.keyboard_off56);

        }

        // Requires point 58 and points 1, 2 and 3; reaching point 59 alone does not count here.
        if (!distanceSent && (!trackPoint1Pending && !trackPoint2Pending && !trackPoint3Pending)) {

            try {

                connection = this.openConnection();

                if (connection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!",
                            Toast.LENGTH_SHORT).show();

                } else {

                    String sqlUpdate = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Sancta Silva'";
                    PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                    preparedStatement.setInt(1, 1);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();

                }

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

    }

    public final void releaseMediaPlayer() {

        // Stops, resets and releases the clip and clears the field; with no clip it does nothing,
        // so every checkpoint can call it before creating the next clip.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }

    }

    public final Connection openConnection() {

        // Returns a new connection or null. On failure it sets the status icon, wifi_alert56 for
        // SQL errors and keyboard_off56 for anything else, and callers have to handle the null.
        AppUtils.prepareConnection();

        String url = "jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD";

        try {
            // The previous connection is closed first, so any statement still using it stops
            // working; if closing throws, no new connection is made and null is returned.
            if (connection != null) {
                connection.close();
            }

            // Registers the jTDS driver
            net.sourceforge.jtds.jdbc.Driver.class.newInstance();
            // DriverManager hands the URL to whichever registered driver accepts its jdbc:jtds:
            // prefix, which is why the driver class is loaded just before.
            return DriverManager.getConnection(url);

        } catch (SQLException ignored) {

            statusIcon.setImageResource(R.mipmap.wifi_alert56);

        } catch (Exception ignored) {

            statusIcon.setImageResource(R.mipmap.keyboard_off56);

        }

        return null;

    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void startLocationTracking() {

        // Re-requests location updates from both providers after a checkpoint removed them. For
        // users with a USER_ID it then marks their interconnect row with the current time and a
        // status of PLATFORM plus 1000. Example: a stored PLATFORM of 0, or none at all since the
        // default is 0, writes 1000.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        String userEmail = preferences.getString("EMAIL", "");
        int userPlatform = preferences.getInt("PLATFORM", 0);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Every call adds this activity for both providers again; the checkpoints call
        // removeUpdates first, so each write point removes and re-adds it once.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        if (userID != "") {

            try {

                connection = this.openConnection();

                String sqlUpdate = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

                Date date = new Date();
                // Timestamp in yyyy-MM-dd HH:mm:ss with the device locale, unlike the MM-dd-yyyy
                // dates written elsewhere.
                SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String onlineStatus = formats.format(date);
                int platform = userPlatform + 1000;

                PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                preparedStatement.setString(1, onlineStatus);
                preparedStatement.setInt(2, platform);
                preparedStatement.setString(3, userEmail);
                preparedStatement.executeUpdate();
                preparedStatement.close();

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

    }

    public final void stopAllServices() {

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();

            wakeLock = null;

        }

        // Stops both services and all callbacks. Afterwards musicService and launchIntent are
        // null, so isPlaying reports false and a later onStart would bind again.
        Intent intent = new Intent(this, cc_aer_location_service.class);
        stopService(intent);

        stopService(new Intent(this, cc_aer_music_service.class));
        this.releaseMediaPlayer();

        // launchIntent targets the same music service class as the stopService call above.
        if (launchIntent != null) {
            stopService(launchIntent);
        }

        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        musicService = null;
        launchIntent = null;

    }

    public final void setupMediaController() {

        // Builds a fresh controller each time. Previous and next go to PrevNextListener with codes
        // 0 and 1, playback control comes back to this activity's MediaPlayerControl methods, and
        // the controller anchors on the R.id.home view.
        dataHelper = new MediaControllerView(this);

        dataHelper.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        dataHelper.setMediaPlayer(this);
        dataHelper.setAnchorView(findViewById(R.id.home));
        dataHelper.setEnabled(true);

    }

    @Override
    public final boolean canPause() {

        // Pause and both seek directions are always offered; the controller's pause and seek calls
        // arrive in pause and seekTo, which go straight to the music service.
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
    public final int getBufferPercentage() {

        return 0;

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
