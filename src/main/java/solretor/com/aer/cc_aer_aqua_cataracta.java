package solretor.com.aer;

import androidx.core.content.ContextCompat;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.ActionReceiver;
import components.CancelClickListener;
import components.StepListener;
import components.DelayedRunnable;
import components.DialogActionListener;
import components.MediaControllerView;
import components.PrevNextListener;
import components.MusicServiceConnection;
import components.SettingsClickListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.TabSelectListener;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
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

import net.bohush.geometricprogressview.GeometricProgressView;

import net.bohush.geometricprogressview.TYPE;

import dates.DateFormats;
import util.AppUtils;

/**
 * Implements MediaPlayerControl so the media controller can drive the music service,
 * LocationListener for the zone checks, SensorEventListener and StepListener for step counting,
 * and AppUiHelper, which supplies saveRating; the activity passes itself as the listener of
 * AssessmentBuilder when the assessment dialog is built.
 */
public class cc_aer_aqua_cataracta<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {
    /**
     * Indicator views, looked up once in onCreate. statusImage also serves as the error display:
     * most database paths set tc_15 on an SQLException and tc_42 on other runtime exceptions, and
     * the zone blocks set tc_15 when updating the image itself fails.
     */
    public ImageView statusImage, platformImage, warningImage, activityImage, conditionImage, startPointImage, endPointImage, finishImage;
    /**
     * Refers to the same view as the local progress in onCreate, since both come from
     * R.id.progress. It is styled after the database block, so a status-2 row hides it before the
     * styling runs, and it stays hidden.
     */
    public GeometricProgressView progressView;
    /**
     * Receives raw accelerometer samples from onSensorChanged. Its listener field is set to this
     * activity, whose onStep increments stepCount.
     */
    public StepDetector stepDetector;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Steps counted since onCreate. It is never reset, so the per-update distance in
     * onLocationChanged and the session distance in saveSession both cover the whole visit.
     * Example: 2000 steps at HEIGHT 170 give 2000 × 70.55 / 100000 = 1.411.
     */
    public int stepCount;
    /**
     * Only shutdownTracking touches this field; it releases the lock if it is held and leaves the
     * field null.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Assigned in onCreate and again by startLocationTracking. onDestroy and shutdownTracking call
     * removeUpdates on it, so it must already be set when either of them runs.
     */
    public LocationManager locationManager;
    /**
     * One flag per zone, and all start true. A zone's block in onLocationChanged runs only while
     * its flag is set, and each block only ever sets its flag to false, so a cleared zone is never
     * tested again for this activity instance. saveSession later reads flags 1, 15, 30, 31 and 32
     * to decide which summary writes to make.
     */
    public boolean zone31Active = true;
    public boolean zone32Active = true;
    public boolean zone1Active = true;
    public boolean zone2Active = true;
    public boolean zone3Active = true;
    public boolean zone4Active = true;
    public boolean zone5Active = true;
    public boolean zone6Active = true;
    public boolean zone7Active = true;
    public boolean zone8Active = true;
    public boolean zone9Active = true;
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
    /**
     * Holds the cue for the most recently reached zone. Every zone block calls releasePlayer
     * before creating a new player, so only one cue player exists at a time, and a later zone in
     * the same update cuts off the cue of an earlier one.
     */
    public MediaPlayer alertPlayer;
    /**
     * Set by onCreateOptionsMenu. onBackPressed uses it without a null check, so the menu must
     * exist before back is pressed.
     */
    public Menu optionsMenu;
    /**
     * Sticky flags. Each becomes true the first time an update's speed falls on its side of 7.5,
     * and neither is ever cleared, so both can be true. In that case saveSession uses the 1.02
     * constant, because it checks highSpeed last.
     */
    public boolean lowSpeed = false;
    public boolean highSpeed = false;
    /**
     * Set when zone 1 or zone 2 is reached. Zone 30 later turns it into assessmentPending.
     */
    public boolean dataPending = false;
    /**
     * Set when zone 29 or zone 30 is reached. After that, zone 1 raises assessmentPending, zone 11
     * shows tc_47 instead of tc_40, and zone 12 shows tc_41 and vibrates.
     */
    public boolean dataSaved = false;
    /**
     * Checked at the end of every onLocationChanged call. When it is true the assessment dialog is
     * built, and a finally block clears the flag, so each raise produces at most one attempt, even
     * if building the dialog throws.
     */
    public boolean assessmentPending = false;
    /**
     * Created only by the home menu action; onDestroy dismisses it if it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Makes saveSession run once. Both the home action and onDestroy call it, and the second call
     * returns at once, so the session row is not inserted twice.
     */
    public boolean sessionRecorded;
    /**
     * Mute switch. When it is true, zone cues are still created but not started. The interactions
     * menu item only sets it, and onBackPressed is the one place that clears it.
     */
    public boolean interactionsOff = false;
    /**
     * Shared output buffer for Location.distanceBetween, reused by every zone check. Only index 0
     * is read, which holds the distance in metres; the method also writes bearings into indexes 1
     * and 2 when the array is long enough.
     */
    public final float[] distanceResults = new float[32];
    /**
     * Zone centres in decimal degrees, passed as the first point to Location.distanceBetween.
     * Zones 1 to 30 trigger inside 20 m and zones 31 and 32 inside 50 m. Example: zones 1 and 2
     * differ by 0.00078° of latitude, about 87 m, which is more than two 20 m radii, so one update
     * cannot be inside both.
     */
    public final double zone31Latitude = 50.82091;
    public final double zone31Longitude = 15.50428;
    public final double zone32Latitude = 50.80775;
    public final double zone32Longitude = 15.49633;
    public final double zone1Latitude = 50.82446;
    public final double zone1Longitude = 15.507;
    public final double zone2Latitude = 50.82368;
    public final double zone2Longitude = 15.50652;
    public final double zone3Latitude = 50.82272;
    public final double zone3Longitude = 15.50582;
    public final double zone4Latitude = 50.8217;
    public final double zone4Longitude = 15.50492;
    public final double zone5Latitude = 50.82003;
    public final double zone5Longitude = 15.50375;
    public final double zone6Latitude = 50.81888;
    public final double zone6Longitude = 15.50253;
    public final double zone7Latitude = 50.81799;
    public final double zone7Longitude = 15.50125;
    public final double zone8Latitude = 50.81698;
    public final double zone8Longitude = 15.49979;
    public final double zone9Latitude = 50.81621;
    public final double zone9Longitude = 15.49933;
    public final double zone10Latitude = 50.81537;
    public final double zone10Longitude = 15.49782;
    public final double zone11Latitude = 50.81498;
    public final double zone11Longitude = 15.49697;
    public final double zone12Latitude = 50.81351;
    public final double zone12Longitude = 15.49647;
    public final double zone13Latitude = 50.81263;
    public final double zone13Longitude = 15.49676;
    public final double zone14Latitude = 50.81167;
    public final double zone14Longitude = 15.49657;
    public final double zone15Latitude = 50.81091;
    public final double zone15Longitude = 15.49677;
    public final double zone16Latitude = 50.81038;
    public final double zone16Longitude = 15.49694;
    public final double zone17Latitude = 50.80939;
    public final double zone17Longitude = 15.49684;
    public final double zone18Latitude = 50.80889;
    public final double zone18Longitude = 15.49696;
    public final double zone19Latitude = 50.80831;
    public final double zone19Longitude = 15.49655;
    public final double zone20Latitude = 50.80691;
    public final double zone20Longitude = 15.49634;
    public final double zone21Latitude = 50.80607;
    public final double zone21Longitude = 15.49633;
    public final double zone22Latitude = 50.80496;
    public final double zone22Longitude = 15.49690;
    public final double zone23Latitude = 50.80416;
    public final double zone23Longitude = 15.49723;
    public final double zone24Latitude = 50.80288;
    public final double zone24Longitude = 15.49786;
    public final double zone25Latitude = 50.80166;
    public final double zone25Longitude = 15.49834;
    public final double zone26Latitude = 50.80120;
    public final double zone26Longitude = 15.49891;
    public final double zone27Latitude = 50.80002;
    public final double zone27Longitude = 15.49986;
    public final double zone28Latitude = 50.79918;
    public final double zone28Longitude = 15.50012;
    public final double zone29Latitude = 50.79805;
    public final double zone29Longitude = 15.50094;
    public final double zone30Latitude = 50.79700;
    public final double zone30Longitude = 15.50108;
    /**
     * Holds the connection most recently opened. openConnection closes the previous one before
     * opening another, and every caller stores the result back here, including a null result after
     * a failure.
     */
    public Connection dbConnection;
    /**
     * Raw-typed list, filled in onCreate with whatever AppUtils.addSong appends for each
     * MediaStore row, sorted with SongComparator and handed to SongAdapter.
     */
    public ArrayList audioTracks;
    public ListView trackList;
    public TabLayout tabLayout;
    /**
     * Registered in onCreate for local broadcasts with the action solretor.com.aer.ACTION and
     * unregistered in onDestroy.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver(15);
    /**
     * Read by the MediaPlayerControl methods and songPicked, and cleared by shutdownTracking. The
     * query methods check it together with musicBound, while start, pause, seekTo and songPicked
     * call it directly.
     */
    public cc_aer_music_service musicService;
    /**
     * A non-null value means onStart has already bound and started the music service.
     * shutdownTracking clears it, so a later onStart binds and starts the service again.
     */
    public Intent musicIntent;
    /**
     * Replaced by each showMediaController call: in onCreate, on the first resume after a pause,
     * and on the first song pick after pause().
     */
    public MediaControllerView mediaController;
    /**
     * Guard read by getDuration, getCurrentPosition and isPlaying. While it is false they report 0
     * or not playing, whatever the service state.
     */
    public boolean musicBound = false;
    /**
     * Set in onPause so that the next onResume builds a fresh controller, then cleared there.
     */
    public boolean wasPaused = false;
    /**
     * Set by pause(). The next songPicked rebuilds the controller before showing it and then
     * clears the flag.
     */
    public boolean pausedForPicker = false;


    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 15);

    /**
     * Play control from the media controller. It does not check musicService, so the service must
     * be set when this is called.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Besides pausing the player, sets pausedForPicker so the next songPicked rebuilds the
     * controller before showing it.
     */
    @Override
    public final void pause() {
        pausedForPicker = true;
        musicService.pausePlayer();
    }

    /**
     * Returns 0 unless the service exists, is bound and its player is playing, so a paused track
     * reports duration 0, the same as no service.
     */
    @Override
    public final int getDuration() {
        int total = 0;
        if (musicService != null && musicBound && musicService.player.isPlaying())
            total = musicService.player.getDuration();
        return total;
    }

    /**
     * Uses the same guard as getDuration, so a paused track reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        int current = 0;
        if (musicService != null && musicBound && musicService.player.isPlaying())
            current = musicService.player.getCurrentPosition();
        return current;
    }

    /**
     * Passes the position straight to the service without a null check. The controller supplies
     * pos in milliseconds, as MediaPlayerControl defines it.
     */
    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
    }

    /**
     * The player is queried only when the service exists and is bound; otherwise this reports not
     * playing.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && musicBound) return musicService.player.isPlaying();
        return false;
    }

    /**
     * Fixed at 0, so no buffered range is reported. The three capability methods below report
     * pausing and seeking in both directions as available at all times.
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

    /**
     * Returns the fixed value 0 instead of a session id from the service player.
     */
    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    /**
     * Takes a tapped row view. AppUtils.songIndex(view) gives the position that is stored in the
     * service before playSong. If pause() ran since the last pick, the controller is rebuilt
     * first, and show(0) then displays it.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if (pausedForPicker) {
            showMediaController();
            pausedForPicker = false;
        }
        mediaController.show(0);
    }

    /**
     * Builds a new controller on every call instead of reusing the old one. The two
     * PrevNextListener objects differ only by the codes 0 and 1 and are passed in the order next,
     * then previous. setMediaPlayer(this) routes the controls to the MediaPlayerControl methods
     * above, and the anchor is the track list, which must already be in the layout.
     */
    public final void showMediaController() {
        mediaController = new MediaControllerView(this);
        PrevNextListener next = new PrevNextListener(this, 0);
        PrevNextListener previous = new PrevNextListener(this, 1);
        mediaController.setPrevNextListeners(next, previous);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.track_list));
        mediaController.setEnabled(true);
    }

    /**
     * Hides the controller before the activity stops. onCreate creates the controller as its last
     * step, so it is non-null here once onCreate has completed.
     */
    @Override
    public final void onStop() {
        mediaController.hide();
        super.onStop();
    }

    /**
     * Does not call super, so back never closes the activity directly. It undoes the screen lock
     * and mute (both icons, FLAG_NOT_TOUCHABLE and interactionsOff) and opens a dialog that cannot
     * be cancelled: CANCEL keeps the session, and CLOSE goes to DialogActionListener with code 7.
     */
    @Override
    public final void onBackPressed() {
        (optionsMenu).findItem(R.id.lock_screen).setIcon(getResources().getDrawable(R.drawable.icon_screen_off));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        (optionsMenu).findItem(R.id.interactions).setIcon(getResources().getDrawable(R.drawable.icon_interaction_off));
        interactionsOff = false;
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyStyle();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit." + "\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, R.drawable.icon_reload);
        builder.showIcon = Boolean.TRUE;
        builder.positiveText = "CANCEL";
        builder.positiveListener = new CancelClickListener(13);
        builder.negativeText = "CLOSE";
        builder.negativeListener = new DialogActionListener(this, 7);
        builder.cancelable = Boolean.FALSE;
        // showDialog's return value schedules DelayedRunnable with code 1 for two seconds after
        // the dialog opens.
        AppUtils.showDialog(builder).postDelayed(new DelayedRunnable(this, 1), 2000L);
    }

    /**
     * Builds the session: views, accelerometer and step detector, platform status from the
     * database, action bar, tabs, an optional background-location prompt, the location service,
     * location updates and the music list. The order matters where one step uses another's result.
     * The database block needs the image views, and showMediaController must run after the track
     * list exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_aqua_cataracta);
        // Local broadcasts with this action reach actionReceiver until onDestroy unregisters it.
        if (actionReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        lock.acquire();
        lock.release();
        // Samples go to onSensorChanged, which passes them to stepDetector. The detector and its
        // listener are assigned below, before onCreate returns, so the first event finds them
        // ready.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        stepDetector = new StepDetector();
        stepDetector.listener = this;
        // Combined with each row's Warning column, this value from AppUtils.calendarValue(2, 1)
        // selects the warning and condition icons below.
        int userOmesControl = AppUtils.calendarValue(2, 1);
        statusImage = (ImageView) findViewById(R.id.status);
        platformImage = (ImageView) findViewById(R.id.type);
        warningImage = (ImageView) findViewById(R.id.warning);
        activityImage = (ImageView) findViewById(R.id.activity);
        conditionImage = (ImageView) findViewById(R.id.condition);
        startPointImage = (ImageView) findViewById(R.id.start);
        endPointImage = (ImageView) findViewById(R.id.destination);
        finishImage = (ImageView) findViewById(R.id.finish);
        GeometricProgressView progress;
        progress = (GeometricProgressView)findViewById(R.id.progress);
        // Defaults shown when the query fails or returns no rows. Any exception in the database
        // block is swallowed, which leaves these images in place.
        platformImage.setImageResource(R.drawable.tc_22);
        conditionImage.setImageResource(R.drawable.tw_69);
        warningImage.setImageResource(R.drawable.tw_117);
        activityImage.setImageResource(R.drawable.pa_48);
        endPointImage.setVisibility(View.INVISIBLE);
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                Statement st = dbConnection.createStatement();
                // Every row for the platform name is read in order, so when several rows match,
                // the icons set by the last row remain.
                String sql = "select * from cc_platform_data where Platform= 'Aqua Cataracta'";
                ResultSet rs = st.executeQuery(sql);
                int warningDataControl;
                int userDataControl;
                while (rs.next()) {
                    userDataControl = rs.getInt("Status");
                    warningDataControl = rs.getInt("Warning");
                    // For Status 0, userOmesControl picks one of four branches: 11 or more,
                    // exactly 1, 0 or 2 or negative, and 3 to 10. In each branch, Warning 1 to 4
                    // map to tw_105, tw_104, tw_115 and tw_171 with condition tw_22, and Warning 5
                    // to 10 or negative leave the defaults. Example: userOmesControl 5 with
                    // Warning 7 matches nothing, so tw_117 and tw_69 stay.
                    if (userDataControl == 0) {
                        if ((userOmesControl) >= 11) {
                            if (warningDataControl >= 11 || warningDataControl == 0) {
                                warningImage.setImageResource(R.drawable.tw_108);
                            } else if (warningDataControl == 1) {
                                warningImage.setImageResource(R.drawable.tw_105);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 2) {
                                warningImage.setImageResource(R.drawable.tw_104);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 3) {
                                warningImage.setImageResource(R.drawable.tw_115);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 4) {
                                warningImage.setImageResource(R.drawable.tw_171);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            }
                        } else if (userOmesControl == 1) {
                            if (warningDataControl >= 11 || warningDataControl == 0) {
                                warningImage.setImageResource(R.drawable.tw_108);
                            } else if (warningDataControl == 1) {
                                warningImage.setImageResource(R.drawable.tw_105);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 2) {
                                warningImage.setImageResource(R.drawable.tw_104);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 3) {
                                warningImage.setImageResource(R.drawable.tw_115);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 4) {
                                warningImage.setImageResource(R.drawable.tw_171);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            }
                            conditionImage.setImageResource(R.drawable.tw_68);
                        } else if (userOmesControl <= 2) {
                            if (warningDataControl >= 11 || warningDataControl == 0) {
                                warningImage.setImageResource(R.drawable.tw_108);
                            } else if (warningDataControl == 1) {
                                warningImage.setImageResource(R.drawable.tw_105);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 2) {
                                warningImage.setImageResource(R.drawable.tw_104);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 3) {
                                warningImage.setImageResource(R.drawable.tw_115);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 4) {
                                warningImage.setImageResource(R.drawable.tw_171);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            }
                        } else {
                            if (warningDataControl >= 11 || warningDataControl == 0) {
                                warningImage.setImageResource(R.drawable.tw_default);
                                continue;
                            }
                            if (warningDataControl == 1) {
                                warningImage.setImageResource(R.drawable.tw_105);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 2) {
                                warningImage.setImageResource(R.drawable.tw_104);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 3) {
                                warningImage.setImageResource(R.drawable.tw_115);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            } else if (warningDataControl == 4) {
                                warningImage.setImageResource(R.drawable.tw_171);
                                conditionImage.setImageResource(R.drawable.tw_22);
                            }
                        }
                    } else if (userDataControl == 1) {
                        statusImage.setImageResource(R.drawable.tc_46);
                        platformImage.setImageResource(R.drawable.tc_22);
                    } else if (userDataControl == 2) {
                        statusImage.setImageResource(R.drawable.tc_42);
                        platformImage.setImageResource(R.drawable.tc_58);
                        activityImage.setImageResource(R.drawable.pa_49);
                        warningImage.setImageResource(R.drawable.tw_117);
                        conditionImage.setImageResource(R.drawable.tw_69);
                        startPointImage.setVisibility(View.GONE);
                        endPointImage.setVisibility(View.GONE);
                        finishImage.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Shows the action bar with an up arrow. That arrow arrives in onOptionsItemSelected as
        // android.R.id.home, which saves the session and shuts tracking down.
        getSupportActionBar();
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Aqua Cataracta");
        progressView = (GeometricProgressView) findViewById(R.id.progress);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding);
        progressView.setFigurePadding(padding);
        // Three tabs are added in the order platform, weather, start point; tab selection is
        // handled by TabSelectListener, which is given this activity.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        AppUtils.addTab(tabLayout,  "PLATFORM", R.drawable.tc_38);
        AppUtils.addTab(tabLayout,  "WEATHER", R.drawable.tw_1);
        AppUtils.addTab(tabLayout,  "START POINT", R.drawable.tw_106);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 15));
        // REGION selects the language of the background-location dialog. An empty or unrecognised
        // value shows no dialog.
        String countryCode = PreferenceManager.getDefaultSharedPreferences(this).getString("REGION", "");
        // The prompt appears only on API 30 or later, when fine location is granted and background
        // location is not. The four language codes are distinct strings, so at most one of the
        // dialogs below opens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 30) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Each language block builds the same three-button dialog that cannot be
                // cancelled, so the user must pick a button. Only the texts and the
                // DialogActionListener and CancelClickListener codes differ between the blocks.
                if (countryCode.equals("DE")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Standort im Hintergrund";
                    builder.applyStyle();
                    builder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(builder, R.drawable.icon_reload);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "ZU EINSTELLUNGEN";
                    builder.positiveListener = new DialogActionListener(this, 0);
                    builder.negativeText = "ANNULLIEREN";
                    builder.negativeListener = new CancelClickListener(13);
                    builder.neutralText = "EINSATZBEDINGUNGEN";
                    builder.neutralListener = new DialogActionListener(this, 8);
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (countryCode.equals("EN")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Background location";
                    builder.applyStyle();
                    builder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(builder, R.drawable.icon_reload);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "GO TO SETTINGS";
                    builder.positiveListener = new DialogActionListener(this, 2);
                    builder.negativeText = "CANCEL";
                    builder.negativeListener = new CancelClickListener(11);
                    builder.neutralText = "TERMS AND CONDITIONS";
                    builder.neutralListener = new DialogActionListener(this, 1);
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (countryCode.equals("NL")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Achtergrond locatie";
                    builder.applyStyle();
                    builder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(builder, R.drawable.icon_reload);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "GA NAAR INSTELLINGEN";
                    builder.positiveListener = new DialogActionListener(this, 4);
                    builder.negativeText = "ANNULEREN";
                    builder.negativeListener = new CancelClickListener(12);
                    builder.neutralText = "ALGEMENE VOORWAARDEN";
                    builder.neutralListener = new DialogActionListener(this, 3);
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (countryCode.equals("PL")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Lokalizacja w tle";
                    builder.applyStyle();
                    builder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(builder, R.drawable.icon_reload);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    builder.positiveListener = new DialogActionListener(this, 6);
                    builder.negativeText = "ANULUJ";
                    builder.negativeListener = new CancelClickListener(12);
                    builder.neutralText = "WARUNKI UŻYTKOWANIA";
                    builder.neutralListener = new DialogActionListener(this, 5);
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
            }
        }
        // From API 26 the service is started as a foreground service. The platform then expects it
        // to call startForeground soon after it starts, or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent startIntent = new Intent(this, cc_aer_location_service.class);
            ContextCompat.startForegroundService(this, startIntent);
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }
        // With no active or connected network an error screen is started, but onCreate carries on,
        // so location tracking and the music list are still set up behind that screen.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            final Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(errorIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Minimum intervals of 0 ms and 0 m mean that every update from either the GPS or the
        // network provider calls onLocationChanged, so the zone checks run for each one.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
        Criteria criteria = new Criteria();
        String locationProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(locationProvider);
        trackList = findViewById(R.id.track_list);
        audioTracks = new ArrayList<>();
        // Queries every external audio row with no projection or filter. A null cursor or an empty
        // result leaves audioTracks empty, and the sort and adapter still run on the empty list.
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // Each row contributes its id, title and artist. The column indexes are looked up
                // once before the loop because they do not change within one cursor.
                AppUtils.addSong(thisId, thisTitle, thisArtist, audioTracks);
            }
            while (musicCursor.moveToNext());
        }
        // Sorting happens before the adapter is created, so the list order follows SongComparator.
        // The header is added before setAdapter, which older ListView versions require.
        Collections.sort(audioTracks, new SongComparator(15));
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.track_info, trackList, false);
        trackList.addHeaderView(header);
        SongAdapter songAdapter = new SongAdapter(this, audioTracks);
        trackList.setAdapter(songAdapter);
        // Built last, so the controller anchors to a track list that is already populated.
        showMediaController();
    }

    /**
     * Keeps the menu in optionsMenu for onBackPressed, and makes the rating item visible before
     * the menu is shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.session_menu, menu);
        optionsMenu = menu;

        MenuItem item = (MenuItem) optionsMenu.findItem(R.id.rating);
        item.setVisible(true);
        return true;
    }

    /**
     * Teardown runs after super.onDestroy. It sets the contact's interconnect status to 1,
     * unregisters the receiver, dismisses the progress dialog, stops both services, releases the
     * cue player, detaches the sensor and location listeners and unbinds the music connection,
     * then calls saveSession. That call does nothing if the home action has already run
     * saveSession.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences pref_user = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = pref_user.getString("USER_ID", "");
        String contact = pref_user.getString("EMAIL", "");
        // InterconnectStatus gets 1 here, while startLocationTracking writes PLATFORM + 1000 to
        // the same column.
        if (userId != "") {
            try {
                dbConnection = openConnection();
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement st = dbConnection.prepareStatement(query);
                st.setInt(1, 1);
                st.setString(2, contact);
                st.executeUpdate();
                st.close();
            } catch (SQLException ex) {
                // A failed status write only changes the status image; the rest of the teardown
                // still runs.
                statusImage.setImageResource(R.drawable.tc_15);
            } catch (RuntimeException ex) {
                statusImage.setImageResource(R.drawable.tc_42);
            }
        }
        if (actionReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Exception ex) {
                // If unregistering fails, the error screen is opened, and teardown continues with
                // the steps below.
                final Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(errorIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        // Both services are stopped here and again in shutdownTracking. The music service is also
        // unbound below, and a service that is both started and bound is destroyed only once it
        // has been stopped and every binding removed.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(musicConnection);
        saveSession();
        finish();
    }

    /**
     * Runs for every location update. It derives the date, time, speed, distance and calories
     * once, tests each still-active zone in the order 1 to 32, and finally opens the assessment
     * dialog if a zone raised assessmentPending. Each zone block has its own catch: an exception
     * thrown before a zone clears its flag is swallowed, the flag stays set, and that zone is
     * tried again on the next update.
     */
    @Override
    public final void onLocationChanged(Location location) {
        SharedPreferences pref_user = PreferenceManager.getDefaultSharedPreferences(this);
        double latitude;
        double longitude;
        float currentSpeed;
        String userId = pref_user.getString("USER_ID", "");
        // KG and HEIGHT default to 0, which makes distance and calories 0. SPEED is the value
        // saved by an earlier visit to zone 11, 31 or 32, not the speed of this update.
        int currentWeight = pref_user.getInt("KG", 0);
        int currentHeight = pref_user.getInt("HEIGHT", 0);
        float totalSpeed = pref_user.getFloat("SPEED", 0);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Both formats use the default locale. The MM-dd-yyyy date pattern is the same one
        // saveSession uses for its DATE comparison.
        SimpleDateFormat smpDate = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = AppUtils.formatNow(smpDate);
        SimpleDateFormat smpTime = new SimpleDateFormat("HH:mm:ss");
        String currentTime = AppUtils.formatNow(smpTime);
        // currentSpeed is the value AppUtils.speedOf returns for the factors 3600 and 1000. It is
        // compared against 7.5 here and saved to SPEED only when it lies strictly between 0 and
        // 17.
        currentSpeed = AppUtils.speedOf(location, 3600f, 1000f);
        // Distance estimate from the cumulative step count: steps × HEIGHT × 0.415 / 100000.
        // Example: 1200 steps at HEIGHT 180 give 1200 × 74.7 / 100000 = 0.8964.
        float currentDistance = (float) (stepCount * (currentHeight * 0.415)) / 100000f;
        double calorieConst = 0.0;
        // A speed of exactly 7.5 counts as low. Example: 0.8964 × 0.80 × 70 (KG) ≈ 50.2 at low
        // speed, or 0.8964 × 1.02 × 70 ≈ 64.0 at high speed.
        if (currentSpeed <= 7.5) {
            lowSpeed = true;
            calorieConst = 0.80;
        }
        if (currentSpeed > 7.5) {
            highSpeed = true;
            calorieConst = 1.02;
        }
        double currentCalories = currentDistance * (calorieConst * currentWeight);
        // Zone 1 records the start. It stops updates and plays its cue, and with a user id it
        // writes the date, StartTime and LastPlatform, adding 1 to both Platforms and
        // ActiveAirPoints. Whether or not the write happens, it calls startLocationTracking to
        // request updates again, sets dataPending and clears its flag. If zone 29 or 30 was
        // reached earlier, dataSaved makes it raise assessmentPending.
        if (zone1Active)
            try {
                Location.distanceBetween(zone1Latitude, zone1Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_22);
                    if (!interactionsOff)
                        alertPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.tc_47);
                    if (userId != "")
                        try {
                            dbConnection = openConnection();
                            // openConnection returns null after a failure it has already shown on
                            // statusImage. The toast adds a visible message, and the finally block
                            // still does the zone bookkeeping.
                            if (dbConnection == null)
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                PreparedStatement st = dbConnection.prepareStatement(query);
                                st.setString(1, currentDate);
                                // LastPlatform is written as the fixed value 16 in every zone
                                // write, and the session row in saveSession uses the same value
                                // for ActivityPlatform.
                                st.setInt(2, 16);
                                st.setInt(3, 1);
                                st.setInt(4, 1);
                                st.setString(5, currentTime);
                                st.setString(6, userId);
                                st.executeUpdate();
                                st.close();
                            }
                        } catch (SQLException ex) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } catch (RuntimeException ex) {
                            statusImage.setImageResource(R.drawable.tc_42);
                        } finally {
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                                assessmentPending = true;
                            }
                            startLocationTracking();
                            dataPending = true;
                            zone1Active = false;
                        }
                    else {
                        if (dataSaved) {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            assessmentPending = true;
                        }
                        startLocationTracking();
                        dataPending = true;
                        zone1Active = false;
                    }
                }
            } catch (Exception ex) {
            }
        try {
            // Zones 2 to 10 and 12 to 29 share one pattern: replace the cue with the zone's track,
            // show tc_47 and clear the flag in a finally block. Zone 2 also sets dataPending, so
            // reaching it, like zone 1, allows zone 30 to raise the assessment later.
            if (zone2Active) {
                Location.distanceBetween(zone2Latitude, zone2Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_14);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone2Active = false;
                            dataPending = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 3 is the only zone that uses track_13; otherwise it follows the shared pattern
        // without the dataPending step.
        try {
            if (zone3Active) {
                Location.distanceBetween(zone3Latitude, zone3Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_13);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone3Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // track_08 is used by zones 4, 16 and 22; their blocks differ only in coordinates and
        // flag.
        try {
            if (zone4Active) {
                Location.distanceBetween(zone4Latitude, zone4Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_08);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone4Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // track_01 is used by zones 5 and 8, which follow the shared pattern.
        try {
            if (zone5Active) {
                Location.distanceBetween(zone5Latitude, zone5Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_01);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone5Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // track_15 is used by zones 6, 7, 9, 14, 20 and 24. Apart from the track and flag, these
        // blocks match zone 2's without the dataPending step.
        try {
            if (zone6Active) {
                Location.distanceBetween(zone6Latitude, zone6Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone6Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone7Active) {
                Location.distanceBetween(zone7Latitude, zone7Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone7Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone8Active) {
                Location.distanceBetween(zone8Latitude, zone8Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_01);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone8Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone9Active) {
                Location.distanceBetween(zone9Latitude, zone9Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone9Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // track_14 is shared by zones 2, 10, 18 and 23.
        try {
            if (zone10Active) {
                Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_14);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone10Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 11 stops updates, plays its cue, shows tc_40 and vibrates for 100 ms, or shows
        // tc_47 when dataSaved is already set. With a user id it writes the stored SPEED and this
        // update's distance and calories to the user row. Both paths then save this update's speed
        // under the rule of strictly between 0 and 17, request updates again and clear the flag.
        if (zone11Active)
            try {
                Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_19);
                    if (!interactionsOff)
                        alertPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.tc_40);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    if (dataSaved) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.tc_47);
                    }
                    if (userId != "")
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                PreparedStatement st = dbConnection.prepareStatement(query);
                                st.setString(1, currentDate);
                                st.setInt(2, 16);
                                st.setInt(3, 1);
                                // totalSpeed was read from preferences at the start of the call,
                                // so this write carries the speed saved by an earlier zone. The
                                // current speed is saved only afterwards, in the finally block.
                                st.setFloat(4, totalSpeed);
                                st.setFloat(5, currentDistance);
                                st.setDouble(6, currentCalories);
                                st.setString(7, userId);
                                st.executeUpdate();
                                st.close();
                            }
                        } catch (SQLException ex) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } catch (RuntimeException ex) {
                            statusImage.setImageResource(R.drawable.tc_42);
                        } finally {
                            // Example: a speed of 6.2 is saved; 0, or 17.0 and above, are not, and
                            // those leave the previous SPEED in place.
                            if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                                SharedPreferences.Editor editor = pref_user.edit();
                                editor.putFloat("SPEED", (float) currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                            zone11Active = false;
                        }
                    else {
                        if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                            SharedPreferences.Editor editor = pref_user.edit();
                            editor.putFloat("SPEED", (float) currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                        zone11Active = false;
                    }
                }
            } catch (Exception ex) {
            }
        // Zone 12 follows the shared pattern with track_21, except when dataSaved is already set:
        // then it shows tc_41 and vibrates for 100 ms.
        try {
            if (zone12Active) {
                Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_21);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_41);
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone12Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 13 is the only zone that uses track_05.
        try {
            if (zone13Active) {
                Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_05);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone13Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone14Active) {
                Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone14Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 15 is one of the four zones, together with 1, 30 and 31, that saveSession requires
        // before it sets PlatformATS. It uses track_02, as zones 19, 25 and 29 do.
        try {
            if (zone15Active) {
                Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_02);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone15Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone16Active) {
                Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_08);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone16Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // track_12 is shared by zones 17, 21, 26 and 28.
        try {
            if (zone17Active) {
                Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_12);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone17Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone18Active) {
                Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_14);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone18Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone19Active) {
                Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_02);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone19Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone20Active) {
                Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone20Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone21Active) {
                Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_12);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone21Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone22Active) {
                Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_08);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone22Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone23Active) {
                Location.distanceBetween(zone23Latitude, zone23Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_14);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone23Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone24Active) {
                Location.distanceBetween(zone24Latitude, zone24Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_15);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone24Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone25Active) {
                Location.distanceBetween(zone25Latitude, zone25Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_02);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone25Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone26Active) {
                Location.distanceBetween(zone26Latitude, zone26Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_12);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone26Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 27 is the only zone that uses track_06.
        try {
            if (zone27Active) {
                Location.distanceBetween(zone27Latitude, zone27Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_06);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone27Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (zone28Active) {
                Location.distanceBetween(zone28Latitude, zone28Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_12);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone28Active = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 29 also sets dataSaved in its finally block. After that, zone 1 raises the
        // assessment, and zones 11 and 12 show their alternative images.
        try {
            if (zone29Active) {
                Location.distanceBetween(zone29Latitude, zone29Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_02);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (distanceResults[0] <= 20.0) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.tc_47);
                            if (dataSaved) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.tc_47);
                            }
                        } catch (Exception ex2) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } finally {
                            zone29Active = false;
                            dataSaved = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zone 30 records the end. It stops updates, plays track_09, and with a user id writes the
        // date, EndTime and LastPlatform, adding 1 to ActiveAirPoints. Both paths then raise
        // assessmentPending if zone 1 or 2 came first, request updates again, set dataSaved and
        // clear the flag.
        try {
            if (zone30Active) {
                Location.distanceBetween(zone30Latitude, zone30Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20.0) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_09);
                    if (!interactionsOff)
                        alertPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.tc_47);
                    if (userId != "")
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                PreparedStatement st = dbConnection.prepareStatement(query);
                                st.setString(1, currentDate);
                                st.setInt(2, 16);
                                st.setInt(3, 1);
                                st.setString(4, currentTime);
                                st.setString(5, userId);
                                st.executeUpdate();
                                st.close();
                            }
                        } catch (SQLException ex) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } catch (RuntimeException ex) {
                            statusImage.setImageResource(R.drawable.tc_42);
                        } finally {
                            if (dataPending) {
                                assessmentPending = true;
                            }
                            startLocationTracking();
                            dataSaved = true;
                            zone30Active = false;
                        }
                    else {
                        if (dataPending) {
                            assessmentPending = true;
                        }
                        startLocationTracking();
                        dataSaved = true;
                        zone30Active = false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Zones 31 and 32 use a 50 m radius and the same track_18, and they leave statusImage as
        // it is. With a user id they write the stored SPEED and this update's distance and
        // calories, and reset Rating to 0. Both paths save the current speed under the 0 to 17
        // rule, request updates again and clear the flag. Clearing either flag makes saveSession
        // write Km and Kcal.
        try {
            if (zone31Active) {
                Location.distanceBetween(zone31Latitude, zone31Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 50.0) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_18);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (userId != "")
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement st = dbConnection.prepareStatement(query);
                                st.setString(1, currentDate);
                                st.setInt(2, 16);
                                st.setFloat(3, totalSpeed);
                                st.setFloat(4, currentDistance);
                                st.setDouble(5, currentCalories);
                                st.setInt(6, 0);
                                st.setString(7, userId);
                                st.executeUpdate();
                                st.close();
                            }
                        } catch (SQLException ex) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } catch (RuntimeException ex) {
                            statusImage.setImageResource(R.drawable.tc_42);
                        } finally {
                            if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                                SharedPreferences.Editor editor = pref_user.edit();
                                editor.putFloat("SPEED", (float) currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                            zone31Active = false;
                        }
                    else {
                        if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                            SharedPreferences.Editor editor = pref_user.edit();
                            editor.putFloat("SPEED", (float) currentSpeed);
                            editor.apply();

                        }
                        startLocationTracking();
                        zone31Active = false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        try {
            // Same as zone 31 except for its coordinates and flag.
            if (zone32Active) {
                Location.distanceBetween(zone32Latitude, zone32Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 50.0) {
                    locationManager.removeUpdates(this);
                    releasePlayer();
                    alertPlayer = MediaPlayer.create(this, R.raw.track_18);
                    if (!interactionsOff)
                        alertPlayer.start();
                    if (userId != "")
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null)
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement st = dbConnection.prepareStatement(query);
                                st.setString(1, currentDate);
                                st.setInt(2, 16);
                                st.setFloat(3, totalSpeed);
                                st.setFloat(4, currentDistance);
                                st.setDouble(5, currentCalories);
                                st.setInt(6, 0);
                                st.setString(7, userId);
                                st.executeUpdate();
                                st.close();
                            }
                        } catch (SQLException ex) {
                            statusImage.setImageResource(R.drawable.tc_15);
                        } catch (RuntimeException ex) {
                            statusImage.setImageResource(R.drawable.tc_42);
                        } finally {
                            if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                                SharedPreferences.Editor editor = pref_user.edit();
                                editor.putFloat("SPEED", (float) currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                            zone32Active = false;
                        }
                    else {
                        if (currentSpeed > 0.0f && currentSpeed < 17.0f) {
                            SharedPreferences.Editor editor = pref_user.edit();
                            editor.putFloat("SPEED", (float) currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                        zone32Active = false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Runs after all zone checks, so a zone that raises the flag during this update gets its
        // dialog in the same call.
        if (assessmentPending) {
            try {
                // Building assessment
                AssessmentBuilder builder = new AssessmentBuilder(this);
                // The builder receives the platform name, defaults and style before the activity
                // is set as listener and the dialog is shown. Any failure shows a toast instead,
                // and the finally block still clears the flag, so the dialog is not retried on the
                // next update.
                builder.setPlatform("Aqua Cataracta");
                builder.applyDefaults();
                builder.applyStyle();
                builder.setListener(this);
                builder.show();
            } catch (Exception ex2) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }

    /**
     * Called each time a requested provider (GPS or network) is turned off, so turning off both
     * can stack two identical dialogs. The dialog is shown before the buttons are coloured,
     * because getButton returns null until the dialog has been shown.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        android.app.AlertDialog.Builder alertPopup = new android.app.AlertDialog.Builder(cc_aer_aqua_cataracta.this);
        alertPopup.setTitle("Location");
        alertPopup.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertPopup.setIcon(R.drawable.icon_reload);
        alertPopup.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 15));
        alertPopup.setNegativeButton("CANCEL", new CancelClickListener(15));
        android.app.AlertDialog alert = alertPopup.create();
        alert.setCancelable(false);
        alert.show();
        Button button = AppUtils.colorButtons("#6600cc", alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE), alert, android.content.DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(Color.parseColor("#111111"));
    }

    /**
     * Only informs the user. Updates for the provider are still registered, so they resume on
     * their own.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Accuracy changes are ignored; step detection uses only the readings.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Registers the accelerometer listener again at the normal rate. wasPaused starts false, so
     * the first resume after onCreate does not replace the controller that onCreate built; only
     * resumes after a pause rebuild it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (wasPaused) {
            showMediaController();
            wasPaused = false;
        }
    }

    /**
     * Registers the accelerometer again rather than detaching it, so the listener stays attached
     * until onDestroy or shutdownTracking.
     */
    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * musicIntent stops the service from being bound again on every restart. The service is both
     * bound, for the controller, and started, so it keeps running after the unbind in onDestroy
     * until stopService is called.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (musicIntent == null) {
            musicIntent = new Intent(this, cc_aer_music_service.class);
            bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(musicIntent);
        }
    }

    /**
     * Returns true for every item, including ones that no case below handles.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up arrow: shows a spinner that cannot be cancelled, saves the session, stops all
                // tracking, and after 5 seconds runs DelayedRunnable with code 0 on the thread
                // that created the Handler, here the main thread. saveSession runs before
                // shutdownTracking, while the zone flags and step count still hold the session's
                // values.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.icon_reload);
                progressDialog.setMessage("Sending data to FITPORTAL.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                saveSession();
                shutdownTracking();
                final Handler handler = new Handler();
                handler.postDelayed(new DelayedRunnable(this, 0), 5000);
                break;
            // Only mutes. The icon switches and interactionsOff becomes true; unmuting happens
            // only in onBackPressed.
            case R.id.interactions:
                if (menuItem.getItemId() == R.id.interactions) {
                    menuItem.setIcon(getResources().getDrawable(R.drawable.icon_interaction_on));
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            // FLAG_NOT_TOUCHABLE stops the window from receiving touches, so taps are ignored. Key
            // events still arrive, and the back key reaches onBackPressed, which clears the flag.
            case R.id.lock_screen:
                if (menuItem.getItemId() == R.id.lock_screen) {
                    menuItem.setIcon(getResources().getDrawable(R.drawable.icon_screen_on));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the rating screen with the platform name in FROM_ACTIVITY and finishes this
            // activity, which leads to onDestroy and its saveSession call.
            case R.id.rating:
                Intent rating = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                rating.putExtra("FROM_ACTIVITY", "Aqua Cataracta");
                startActivity(rating);
                finish();
                break;
        }
        return true;
    }

    /**
     * AppUiHelper callback that receives the rating value. It updates Rating in every cc_user_data
     * row whose Platform column holds this platform's name; zones 31 and 32 write 0 to the same
     * column.
     */
    @Override
    public final void saveRating(int value) {
        try {
            dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String query = "UPDATE cc_user_data SET Rating=? WHERE Platform='Aqua Cataracta'";
                PreparedStatement st = dbConnection.prepareStatement(query);
                st.setInt(1, value);
                st.executeUpdate();
                st.close();
            }
        } catch (SQLException ex) {
            statusImage.setImageResource(R.drawable.tc_15);
        } catch (RuntimeException ex) {
            statusImage.setImageResource(R.drawable.tc_42);
        }
    }

    /**
     * Sums up the session once. It adds this session's step distance and calories to the per-day
     * totals in preferences, writes the day totals to Km and Kcal if zone 31 or 32 was reached,
     * inserts a session row whenever a connection opens, and sets PlatformATS when zones 1, 15, 30
     * and 31 have all been reached.
     */
    public final void saveSession() {
        if (sessionRecorded) {
            return;
        }
        // The guard is set before any work, so a first call that fails partway still blocks later
        // calls.
        sessionRecorded = true;
        SharedPreferences pref_user = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = pref_user.getString("USER_ID", "");
        String contact = pref_user.getString("EMAIL", "");
        int currentWeight = pref_user.getInt("KG", 0);
        int currentHeight = pref_user.getInt("HEIGHT", 0);
        float totalSpeed = pref_user.getFloat("SPEED", 0);
        float currentDistance = 0;
        float currentCalories = 0;
        SimpleDateFormat smpDate = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = AppUtils.formatNow(smpDate);
        // Uses the same step formula as onLocationChanged, over all steps counted so far.
        float todayDistance = (float) (stepCount * (currentHeight * 0.415)) / 100000f;
        double todayCalories;
        double calorieConst = 0.0;
        // The constant comes from the sticky speed flags, not from a current speed. If no location
        // update ever arrived, both flags are false and calories are 0.
        if (lowSpeed) {
            calorieConst = 0.80;
        }
        if (highSpeed) {
            calorieConst = 1.02;
        }
        todayCalories = (calorieConst * currentWeight) * todayDistance;
        // DATE holds the day of the last accumulation in the MM-dd-yyyy form that currentDate also
        // uses. DateFormats.dateFormatter must accept that form; otherwise LocalDate.parse throws
        // DateTimeParseException, which propagates out of saveSession.
        String lastDate = pref_user.getString("DATE", "");
        if (!TextUtils.isEmpty(lastDate)) {
            DateTimeFormatter dtf = DateFormats.dateFormatter();
            LocalDate oldDate = LocalDate.parse(lastDate, dtf);
            LocalDate newDate = LocalDate.parse(currentDate, dtf);
            long difference = ChronoUnit.DAYS.between(oldDate, newDate);
            // The same day adds to the stored totals. Any other difference, including a negative
            // one after a clock change, starts the totals again from this session and stores the
            // new DATE. Example: a stored DISTANCE of 1.5 plus today's 0.747 gives 2.247.
            if (difference == 0) {
                currentDistance = pref_user.getFloat("DISTANCE", 0) + todayDistance;
                currentCalories = pref_user.getFloat("CALORIES", 0) + (float) todayCalories;
                AppUtils.putFloats(pref_user, "DISTANCE", currentDistance, "CALORIES", currentCalories);
            } else {
                currentDistance = 0 + todayDistance;
                currentCalories = 0 + (float) todayCalories;
                AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(pref_user, "DISTANCE", currentDistance, "CALORIES", currentCalories), "DATE");
            }
        } else {
            currentDistance = 0 + todayDistance;
            currentCalories = 0 + (float) todayCalories;
            AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(pref_user, "DISTANCE", currentDistance, "CALORIES", currentCalories), "DATE");
        }
        // Reads back the totals just written, so the values sent below are day totals rather than
        // this session's share.
        currentDistance = pref_user.getFloat("DISTANCE", 0);
        currentCalories = pref_user.getFloat("CALORIES", 0);
        // Example: a day total of 2.247 gives round(224.7 / 6) = round(37.45) = 37.
        int totalVitality = (int) Math.round((currentDistance * 100.0) / 6.0); // calculate physical vitality
        // Km and Kcal are written only when zone 31 or 32 has been reached during this session.
        if (!zone31Active || !zone32Active) {
            try {
                dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement st = dbConnection.prepareStatement(query);
                    st.setFloat(1, currentDistance);
                    st.setDouble(2, currentCalories);
                    st.setString(3, userId);
                    st.executeUpdate();
                    st.close();
                }
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.tc_15);
            } catch (RuntimeException ex) {
                statusImage.setImageResource(R.drawable.tc_42);
            }
        }
        // The session row is inserted whether or not any zone was reached. Its Speed is the stored
        // SPEED, not a value measured in this call.
        try {
            dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String query = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement st = dbConnection.prepareStatement(query);
                st.setString(1, contact);
                st.setString(2, currentDate);
                st.setInt(3, 16);
                st.setFloat(4, currentDistance);
                st.setFloat(5, totalSpeed);
                st.setDouble(6, currentCalories);
                st.setInt(7, totalVitality);
                st.executeUpdate();
                st.close();
            }
        } catch (SQLException ex) {
            statusImage.setImageResource(R.drawable.tc_15);
        } catch (RuntimeException ex) {
            statusImage.setImageResource(R.drawable.tc_42);
        }
        // PlatformATS is set to 1 only when all four of these zones have cleared their flags.
        if (!zone31Active && !zone1Active && !zone15Active && !zone30Active) {
            try {
                dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Aqua Cataracta'";
                    PreparedStatement st = dbConnection.prepareStatement(query);
                    st.setInt(1, 1);
                    st.executeUpdate();
                    st.close();
                }
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.tc_15);
            } catch (RuntimeException ex) {
                statusImage.setImageResource(R.drawable.tc_42);
            }
        }
    }

    /**
     * Only the accelerometer is registered, so only its events arrive here. The event's nanosecond
     * timestamp and its x, y and z values go to the detector.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    /**
     * StepListener callback, and the only place stepCount increases.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    /**
     * Provider status changes are ignored; only the enable and disable callbacks react.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * stop is called only on a player that is playing. reset and release free it in every case,
     * and setting the field to null makes a second call do nothing.
     */
    public final void releasePlayer() {
        if (alertPlayer != null) {
            if (alertPlayer.isPlaying())
                alertPlayer.stop();
            alertPlayer.reset();
            alertPlayer.release();
            alertPlayer = null;
        }
    }

    /**
     * Opens a fresh jTDS connection on each call, after closing the one held in dbConnection.
     * Failures are shown on statusImage and give null; if closing the old connection throws, no
     * new connection is opened. Most callers test for null; startLocationTracking and onDestroy do
     * not, so a null result reaches their RuntimeException handler.
     */
    public final Connection openConnection() {
        Connection con = null;
        AppUtils.prepareConnection();
        try {
            if (dbConnection != null) {
                dbConnection.close();
            }
            // Loading the driver class registers it with DriverManager, which getConnection needs
            // in order to resolve the jdbc:jtds URL.
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
            String ConnectionUrl = "jdbc:jtds:sqlserver://db.example;"
                    + "database=DB_NAME;"
                    + "user=DB_USER;"
                    + "password=DB_PASSWORD";
            con = DriverManager.getConnection(ConnectionUrl);
        } catch (SQLException ex) {
            statusImage.setImageResource(R.drawable.tc_15);
        } catch (ClassNotFoundException ex) {
            statusImage.setImageResource(R.drawable.tc_42);
        } catch (Exception ex) {
            statusImage.setImageResource(R.drawable.tc_42);
        }
        return con;
    }

    /**
     * Requests location updates from GPS and network again, undoing the removeUpdates that zones
     * 1, 11, 30, 31 and 32 perform. It then writes the current timestamp and PLATFORM + 1000 to
     * the contact's interconnect row. Example: a stored PLATFORM of 4 is written as 1004, and with
     * no PLATFORM stored the value is 1000.
     */
    public final void startLocationTracking() {
        SharedPreferences pref_user = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = pref_user.getString("USER_ID", "");
        String contact = pref_user.getString("EMAIL", "");
        int typeId = pref_user.getInt("PLATFORM", 0);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
        Criteria criteria = new Criteria();
        String locationProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(locationProvider);
        if (userId != "") {
            try {
                dbConnection = openConnection();
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date now = new Date();
                // The timestamp uses the yyyy-MM-dd HH:mm:ss pattern in the default locale, unlike
                // the MM-dd-yyyy dates used elsewhere in this class.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                String dateString = dateFormat.format(now);
                typeId += 1000;
                PreparedStatement st = dbConnection.prepareStatement(query);
                st.setString(1, dateString);
                st.setInt(2, typeId);
                st.setString(3, contact);
                st.executeUpdate();
                st.close();
            } catch (SQLException ex) {
                statusImage.setImageResource(R.drawable.tc_15);
            } catch (RuntimeException ex) {
                statusImage.setImageResource(R.drawable.tc_42);
            }
        }
    }

    /**
     * Stops what the session started: the wake lock if it is held, both services, the cue player,
     * and the sensor and location listeners. Clearing musicService makes the query methods report
     * 0 or false. Clearing musicIntent lets a later onStart bind and start the service again. The
     * music connection stays bound until onDestroy unbinds it.
     */
    public final void shutdownTracking() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releasePlayer();
        if (musicIntent != null) {
            stopService(musicIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        musicService = null;
        musicIntent = null;
    }
}
