package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;

import dialogs.AlertDialogBuilder;

import components.CancelClickListener;
import components.DelayedRunnable;
import components.DialogActionListener;
import components.PrevNextListener;
import components.SettingsClickListener;
import components.SongAdapter;
import components.StepDetector;
import components.StepListener;
import components.TabSelectListener;
import components.ActionReceiver;
import components.SongComparator;
import components.MusicServiceConnection;
import components.MediaControllerView;

import rating.AssessmentBuilder;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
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
 * Implements MediaPlayerControl so the MediaControllerView can drive the bound music service,
 * LocationListener for route point detection, SensorEventListener and StepListener for step
 * counting, and AppUiHelper, which supplies the saveRating callback. Almost all fields are public
 * and mutable, so the helper objects in the components package that receive this activity can read
 * and write them.
 */
public class cc_aer_terra_aquae<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {
    /**
     * Obtained in onCreate. The accelerometer listener is registered in onCreate, onPause and
     * onResume, and removed only in releaseResources and onDestroy.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Receives every accelerometer sample from onSensorChanged and calls onStep through its
     * listener field, which onCreate points at this activity.
     */
    public StepDetector motionTracker;
    /**
     * Grows by one for each step the detector reports and is not reset by any shown code.
     * onLocationChanged and saveSessionData multiply it by a step length derived from the stored
     * height to get kilometres.
     */
    public int stepCount;
    /**
     * Set only in onCreateOptionsMenu. onBackPressed looks up items in it directly, so the options
     * menu has to exist before the back key is handled.
     */
    public Menu optionsMenu;
    /**
     * Registered for updates from both the GPS and network providers. Several route points remove
     * the registration, and sendLocationUpdate requests updates again.
     */
    public LocationManager locationManager;
    /**
     * Besides showing route progress, this icon reports database trouble: airflag_bad after an
     * SQLException and airflag_disabled after a runtime or driver failure. Any later route point
     * can overwrite it.
     */
    public ImageView statusIcon;
    public ImageView bottomIcon;
    public ImageView weatherIcon;
    public ImageView extraIcon;
    public ImageView alertIcon;
    public ImageView startIcon;
    public ImageView endIcon;
    public ImageView thirdIcon;
    public TabLayout tabLayout;
    /**
     * Holds the most recent connection. openConnection closes the previous one before opening
     * another, so a statement must be finished before the next openConnection call.
     */
    public Connection dbConnection;
    public ListView songListView;
    /**
     * Raw list that AppUtils.addSong fills in onCreate. It is sorted once and then handed to
     * SongAdapter for the song ListView.
     */
    public ArrayList songList;
    /**
     * Bound music service. getCurrentPosition, getDuration and isPlaying test it for null, but
     * pause, seekTo, start and songPicked dereference it directly and need the binding to be in
     * place. releaseResources sets it to null.
     */
    public cc_aer_music_service musicService;
    public MediaControllerView mediaController;
    /**
     * Player for the short route point clips, separate from the music service player.
     * releaseMediaPlayer runs before every new clip, so at most one clip is held at a time.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Null means the music service has not been bound by this instance. onStart binds only while
     * it is null, and releaseResources sets it back to null.
     */
    public Intent musicIntent;
    /**
     * getCurrentPosition, getDuration and isPlaying report 0 or false until this is true, so the
     * controller shows nothing before the service player is ready.
     */
    public boolean musicPrepared = false;
    /**
     * Every zone flag starts true and is cleared once its point has been handled, so each point
     * reacts at most once per activity instance. saveSessionData also reads the flags for zones 1,
     * 10, 19, 20 and 21 to decide which database writes to make.
     */
    public boolean zone20Pending = true;
    public boolean zone21Pending = true;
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
    /**
     * lowSpeed and highSpeed are set by any location update at or below 7.5, or above 7.5, and are
     * never cleared. Both can end up true, and saveSessionData then uses the higher calorie factor
     * because that check comes second.
     */
    public boolean lowSpeed = false;
    public boolean highSpeed = false;
    /**
     * Set by onPause so that onResume builds a new media controller, then cleared again.
     */
    public boolean resumedFromPause = false;
    /**
     * Set when route point 1 or 2 is reached. Point 19 asks for a platform assessment only when
     * this is already set.
     */
    public boolean sessionActive = false;
    /**
     * Set at point 18 or 19. After that, several points choose a different icon, and reaching
     * point 1 again triggers the assessment.
     */
    public boolean endReached = false;
    /**
     * Raised by points 1 and 19 during a location update. The end of the same onLocationChanged
     * call shows the assessment dialog and clears the flag.
     */
    public boolean assessPending = false;
    /**
     * When true, route clips are still created but not started. The mute menu item sets it, and
     * onBackPressed clears it.
     */
    public boolean muted = false;
    /**
     * Output buffer reused by every Location.distanceBetween call. Only index 0, the distance in
     * metres, is read, and each call overwrites the value from the previous point.
     */
    public final float[] distanceResults = new float[21];
    public ProgressDialog progressDialog;
    /**
     * Makes saveSessionData a one-shot, because the home button path and onDestroy both call it.
     */
    public boolean sessionRecorded;
    /**
     * Decimal-degree latitude and longitude pairs for the 21 route points. Points 1 to 19 react
     * within 20 metres and points 20 and 21 within 50 metres.
     */
    public final double zone1Lat = 51.77842;
    public final double zone1Lng = 4.76742;
    public final double zone2Lat = 51.77652;
    public final double zone2Lng = 4.77097;
    public final double zone3Lat = 51.77526;
    public final double zone3Lng = 4.77213;
    public final double zone4Lat = 51.77372;
    public final double zone4Lng = 4.77351;
    public final double zone5Lat = 51.77302;
    public final double zone5Lng = 4.77258;
    public final double zone6Lat = 51.77169;
    public final double zone6Lng = 4.77222;
    public final double zone7Lat = 51.77086;
    public final double zone7Lng = 4.77406;
    public final double zone8Lat = 51.77033;
    public final double zone8Lng = 4.77359;
    public final double zone9Lat = 51.77007;
    public final double zone9Lng = 4.77209;
    public final double zone10Lat = 51.76864;
    public final double zone10Lng = 4.77024;
    public final double zone11Lat = 51.76728;
    public final double zone11Lng = 4.77089;
    public final double zone12Lat = 51.76648;
    public final double zone12Lng = 4.77067;
    public final double zone13Lat = 51.76591;
    public final double zone13Lng = 4.76909;
    public final double zone14Lat = 51.76581;
    public final double zone14Lng = 4.76737;
    public final double zone15Lat = 51.76576;
    public final double zone15Lng = 4.76654;
    public final double zone16Lat = 51.76646;
    public final double zone16Lng = 4.76637;
    public final double zone17Lat = 51.76719;
    public final double zone17Lng = 4.76604;
    public final double zone18Lat = 51.76753;
    public final double zone18Lng = 4.76746;
    public final double zone19Lat = 51.76773;
    public final double zone19Lng = 4.76929;
    public final double zone20Lat = 51.77747;
    public final double zone20Lng = 4.76895;
    public final double zone21Lat = 51.77300;
    public final double zone21Lng = 4.76823;
    /**
     * Registered with LocalBroadcastManager for the app's ACTION intent in onCreate and
     * unregistered in onDestroy.
     */
    public final ActionReceiver stopReceiver = new ActionReceiver(29);
    public GeometricProgressView progressView;
    /**
     * Set by pause(), so the next songPicked builds a new media controller before showing it.
     */
    public boolean pickerOpened = false;
    public WakeLock wakeLock = null;

    /**
     * Tears down everything the session started: both services, the clip player, the sensor and
     * location listeners, and the music references. Because musicIntent is cleared, a later
     * onStart would bind again. The home button path calls this after saveSessionData.
     */
    public void releaseResources() {
        // A wake lock that is still held is released, and the field is set to null.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        // When the field is null, a new partial wake lock is created, acquired and released at
        // once, and the field is left null again.
        if (wakeLock == null) {
            PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
        // Stops both services before the clip player and listeners are released.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        // musicIntent is null if onStart never bound the service, so it is checked before
        // stopService.
        if (musicIntent != null) {
            stopService(musicIntent);
        }
        // No step or location callbacks arrive after this unless something registers again.
        // sendLocationUpdate is one such path, because it requests location updates again.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Once musicService is null, getCurrentPosition, getDuration and isPlaying fall back to 0
        // and false instead of throwing.
        musicService = null;
        musicIntent = null;
    }

    /**
     * AppUiHelper callback that stores a rating. It opens a fresh connection, shows a toast when
     * openConnection returns null, and shows airflag_bad on an SQLException or airflag_disabled on
     * a RuntimeException.
     */
    @Override
    public void saveRating(int ratingValue) {
        try {
            dbConnection = openConnection();

            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String finalSQL;
                // The WHERE clause filters on the fixed platform name alone, not on a user, so
                // every cc_user_data row with that Platform value gets the same rating.
                finalSQL = "UPDATE cc_user_data SET Rating=? WHERE Platform='Terra Aquae'";

                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                preparedStatement.setInt(1, ratingValue);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException se) {
            statusIcon.setImageResource(R.mipmap.airflag_bad);
        } catch (RuntimeException re) {
            statusIcon.setImageResource(R.mipmap.airflag_disabled);
        }
    }

    /**
     * StepListener callback fired by StepDetector for each detected step. It is the only place
     * where stepCount changes.
     */
    @Override
    public void onStep() {
        stepCount++;
    }

    /**
     * Returns the service player position only while a prepared player is actually playing. A
     * paused song therefore reports 0, and the controller's progress shows the start while paused.
     */
    @Override
    public int getCurrentPosition() {
        if ((musicService != null) && (musicPrepared) && (musicService.player.isPlaying())) {
            return musicService.player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Uses the same guard as getCurrentPosition, so a paused or unprepared song reports a duration
     * of 0.
     */
    @Override
    public int getDuration() {
        if ((musicService != null) && (musicPrepared) && (musicService.player.isPlaying())) {
            return musicService.player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Unlike the position and duration methods, this needs only a bound service and a prepared
     * player before asking the player directly.
     */
    @Override
    public boolean isPlaying() {
        if ((musicService != null) && (musicPrepared)) {

            return musicService.player.isPlaying();
        } else {

            return false;
        }
    }

    /**
     * Raises pickerOpened so that the next song pick rebuilds the controller. It needs a bound
     * musicService.
     */
    @Override
    public void pause() {
        pickerOpened = true;
        musicService.pausePlayer();
    }

    /**
     * No buffering information is reported, so the controller gets 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * The controller shows its pause button because this returns true.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * The seek methods both return true, so the controller enables seeking in both directions
     * through seekTo.
     */
    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns 0 instead of the service player's audio session id.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Back undoes the lock and mute menu actions and then asks whether to close.
     * FLAG_NOT_TOUCHABLE blocks touch input but not key events, which makes back the way out of a
     * locked screen. super is not called, so back alone does not finish the activity. The dialog
     * cannot be cancelled by tapping outside, and a DelayedRunnable is posted with a 2000 ms delay
     * on the object that AppUtils.showDialog returns.
     */
    @Override
    public void onBackPressed() {
        Drawable redicon = getResources().getDrawable(R.mipmap.ic_eye_on);
        optionsMenu.findItem(R.id.action_lock).setIcon(redicon);
        // Clears the flag that the action_lock item sets, so the window accepts touches again.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        getWindow().clearFlags(flags);
        Drawable redmuteicon = getResources().getDrawable(R.mipmap.ic_mic);
        optionsMenu.findItem(R.id.action_off).setIcon(redmuteicon);
        // Resets muted so that the next route point clip is audible, matching the microphone icon
        // set just above.
        muted = false;

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyStyle();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\n" +
                "Exiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, R.mipmap.logo);
        builder.showIcon = Boolean.TRUE;
        builder.positiveText = "CANCEL";
        builder.positiveListener = new CancelClickListener(19);
        builder.negativeText = "CLOSE";
        builder.negativeListener = new DialogActionListener(this, 7);
        builder.cancelable = Boolean.FALSE;
        AppUtils.showDialog(builder).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Setup runs in this order: broadcast receiver, accelerometer and step detector, icon views,
     * platform status from the database, action bar, progress view, tabs, background location
     * prompt, location service, connectivity check, location updates, song list and media
     * controller. Because location updates are requested near the end, the views and flags they
     * use are ready before the first update arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_aer_terra_aquae);
        // stopReceiver is a final field assigned at construction, so this test always passes and
        // the receiver is always registered.
        if (stopReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }
        // This wake lock is acquired and released immediately, so no lock is held after onCreate.
        PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        WakeLock wakeLock2 = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock2.acquire();
        wakeLock2.release();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each accelerometer sample at the normal rate reaches onSensorChanged, which forwards it
        // to the step detector.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        motionTracker = new StepDetector();
        // Connects the detector's callback to onStep. Without this, steps would be detected but
        // never counted.
        motionTracker.listener = this;
        // The value from AppUtils.calendarValue selects one of four icon branches below: 11 or
        // more, exactly 1, 2 or less, or anything else.
        int androidVersion = AppUtils.calendarValue(2, 1);
        statusIcon = findViewById(R.id.statusIcon);
        bottomIcon = findViewById(R.id.bottomIcon);
        weatherIcon = findViewById(R.id.weatherIcon);
        extraIcon = findViewById(R.id.extraIcon);
        alertIcon = findViewById(R.id.alertIcon);
        startIcon = findViewById(R.id.startIcon);
        endIcon = findViewById(R.id.endIcon);
        thirdIcon = findViewById(R.id.thirdIcon);
        GeometricProgressView normalView = findViewById(R.id.normalView);
        // Default icons that stay in place when the connection fails, the query throws or no rows
        // come back.
        bottomIcon.setImageResource(R.mipmap.chart);
        alertIcon.setImageResource(R.mipmap.wave);
        weatherIcon.setImageResource(R.mipmap.sun);
        endIcon.setVisibility(View.INVISIBLE);
        // The catch below is empty, so any failure here, including a null connection, silently
        // leaves the default icons.
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                Statement statement = dbConnection.createStatement();
                // Rows for the fixed platform name. Each row overwrites the icons, so when several
                // rows match, the last one decides.
                String sql = "select * from cc_platform_data where Platform= 'Terra Aquae'";

                ResultSet resultSet = statement.executeQuery(sql);

                // Status 0 picks the weather and alert icons from Warning, status 1 shows the OK
                // status, and status 2 shows a disabled layout. Any other status leaves the icons
                // unchanged.
                while (resultSet.next()) {
                    int status = resultSet.getInt("Status");
                    int warning = resultSet.getInt("Warning");

                    if (status == 0) {

                        // In this branch, Warning 0 or 11 and above shows sunfilter_none, and 1 to
                        // 4 each show their own filter icon with a green wave. For example,
                        // Warning 3 gives sunfilterr plus wave_green. Warning 5 to 10 changes
                        // nothing.
                        if (androidVersion >= 11) {

                            if ((warning == 0) || (warning >= 11)) {
                                weatherIcon.setImageResource(R.mipmap.sunfilter_none);
                            } else {

                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterg);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    // continue goes to the next row. This has the same effect as
                                    // reaching the continue at the end of the branch, because
                                    // nothing else runs for this row.
                                    continue;
                                }
                                if (warning == 2) {
                                    weatherIcon.setImageResource(R.mipmap.sunfiltery);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    continue;
                                }

                                if (warning == 3) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    continue;
                                }

                                if (warning == 4) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterdr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                }
                            }
                            continue;
                        }

                        // Uses the same Warning mapping, but the alert icon is then always set to
                        // wave_disabled. For example, Warning 2 ends with sunfiltery and
                        // wave_disabled.
                        if (androidVersion == 1) {

                            if ((warning == 0) || (warning >= 11)) {
                                weatherIcon.setImageResource(R.mipmap.sunfilter_none);
                            } else {

                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterg);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.mipmap.sunfiltery);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterdr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                }
                            }
                            alertIcon.setImageResource(R.mipmap.wave_disabled);
                            continue;
                        }

                        // Catches 2, 0 and negative values, since 1 was handled above. The mapping
                        // is the same as in the 11-and-above branch.
                        if (androidVersion <= 2) {

                            if ((warning == 0) || (warning >= 11)) {
                                weatherIcon.setImageResource(R.mipmap.sunfilter_none);
                            } else {

                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterg);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    continue;
                                }
                                if (warning == 2) {
                                    weatherIcon.setImageResource(R.mipmap.sunfiltery);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    continue;
                                }
                                if (warning == 3) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                    continue;
                                }
                                if (warning == 4) {
                                    weatherIcon.setImageResource(R.mipmap.sunfilterdr);
                                    alertIcon.setImageResource(R.mipmap.wave_green);
                                }
                            }
                            continue;
                        }

                        // Reached for values 3 to 10. Here Warning 0 or 11 and above shows bnwp
                        // instead of sunfilter_none, and Warning 1 to 4 map as before.
                        if ((warning == 0) || (warning >= 11)) {
                            weatherIcon.setImageResource(R.mipmap.bnwp);
                        } else {
                            if (warning == 1) {


                                weatherIcon.setImageResource(R.mipmap.sunfilterg);

                                alertIcon.setImageResource(R.mipmap.wave_green);
                                continue;
                            }
                            if (warning == 2) {
                                weatherIcon.setImageResource(R.mipmap.sunfiltery);
                                alertIcon.setImageResource(R.mipmap.wave_green);
                                continue;
                            }
                            if (warning == 3) {
                                weatherIcon.setImageResource(R.mipmap.sunfilterr);
                                alertIcon.setImageResource(R.mipmap.wave_green);
                                continue;
                            }
                            if (warning == 4) {
                                weatherIcon.setImageResource(R.mipmap.sunfilterdr);
                                alertIcon.setImageResource(R.mipmap.wave_green);
                            }
                        }
                        continue;
                    }
                    // Status 1 restores the OK status icon and the chart bottom icon.
                    if (status == 1) {
                        statusIcon.setImageResource(R.mipmap.status_ok);
                        bottomIcon.setImageResource(R.mipmap.chart);
                        continue;
                    }
                    // Status 2 resets the weather and alert icons and hides the start, end and
                    // third icons and the progress view. normalView is the same view that is
                    // configured below as progressView, so it stays hidden.
                    if (status == 2) {
                        statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        bottomIcon.setImageResource(R.mipmap.filter);
                        extraIcon.setImageResource(R.mipmap.caution);
                        weatherIcon.setImageResource(R.mipmap.sun);
                        alertIcon.setImageResource(R.mipmap.wave);
                        startIcon.setVisibility(View.GONE);
                        endIcon.setVisibility(View.GONE);
                        thirdIcon.setVisibility(View.GONE);
                        normalView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The calls below need the theme to supply an action bar. Without one, the first show()
        // throws a NullPointerException.
        getSupportActionBar();
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Terra Aquae");
        progressView = findViewById(R.id.normalView);
        // Sets up the progress animation as a six-angle triangle figure in purple, repeating every
        // 1000 ms, with padding taken from a dimension resource.
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.triang_padding));

        // Adds three tabs. Selection is handled by TabSelectListener, which receives this
        // activity.
        tabLayout = findViewById(R.id.tab_layout);
        AppUtils.addTab(tabLayout, "PLATFORM", R.mipmap.platform);
        AppUtils.addTab(tabLayout, "WEATHER", R.mipmap.weather);
        AppUtils.addTab(tabLayout, "START POINT", R.mipmap.start_point);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 2));
        // The stored REGION selects the language of the background location prompt. Only DE, EN,
        // NL and PL produce a dialog, so an empty or other value shows nothing.
        SharedPreferences xd = PreferenceManager.getDefaultSharedPreferences(this);
        String xd1 = xd.getString("REGION", "");
        //checks for permission to use GPS and checks Android 11+ for Allow all the time
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= 30) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Reached when fine location is granted on API 30 or later but background location is
            // not. The four dialogs have the same layout and differ in text and in the codes
            // passed to their listeners. The codes are not the same across languages (DE passes 0
            // and 8 where EN passes 2 and 1), so keep each dialog's own codes when editing.
            if (xd1.equals("DE")) {
                AlertDialogBuilder builder2 = new AlertDialogBuilder(this);
                builder2.title = "Standort im Hintergrund";
                builder2.applyStyle();
                builder2.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                AppUtils.setDialogIcon(builder2, R.mipmap.logo);
                builder2.showIcon = Boolean.TRUE;
                builder2.positiveText = "ZU EINSTELLUNGEN";
                builder2.positiveListener = new DialogActionListener(this, 0);
                builder2.negativeText = "ANNULLIEREN";
                builder2.negativeListener = new CancelClickListener(20);
                builder2.neutralText = "EINSATZBEDINGUNGEN";
                builder2.neutralListener = new DialogActionListener(this, 8);
                // Not cancellable, so the user has to pick one of the three buttons.
                builder2.cancelable = Boolean.FALSE;
                builder2.show();
            }
            if (xd1.equals("EN")) {
                AlertDialogBuilder builder2 = new AlertDialogBuilder(this);
                builder2.title = "Background location";
                builder2.applyStyle();
                builder2.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                AppUtils.setDialogIcon(builder2, R.mipmap.logo);
                builder2.showIcon = Boolean.TRUE;
                builder2.positiveText = "GO TO SETTINGS";
                builder2.positiveListener = new DialogActionListener(this, 2);
                builder2.negativeText = "CANCEL";
                builder2.negativeListener = new CancelClickListener(18);
                builder2.neutralText = "TERMS AND CONDITIONS";
                builder2.neutralListener = new DialogActionListener(this, 1);
                builder2.cancelable = Boolean.FALSE;
                builder2.show();
            }
            if (xd1.equals("NL")) {
                AlertDialogBuilder builder2 = new AlertDialogBuilder(this);
                builder2.title = "Achtergrond locatie";
                builder2.applyStyle();
                builder2.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                AppUtils.setDialogIcon(builder2, R.mipmap.logo);
                builder2.showIcon = Boolean.TRUE;
                builder2.positiveText = "GA NAAR INSTELLINGEN";
                builder2.positiveListener = new DialogActionListener(this, 4);
                builder2.negativeText = "ANNULEREN";
                builder2.negativeListener = new CancelClickListener(18);
                builder2.neutralText = "ALGEMENE VOORWAARDEN";
                builder2.neutralListener = new DialogActionListener(this, 3);
                builder2.cancelable = Boolean.FALSE;
                builder2.show();
            }
            if (xd1.equals("PL")) {
                AlertDialogBuilder builder2 = new AlertDialogBuilder(this);
                builder2.title = "Lokalizacja w tle";
                builder2.applyStyle();
                builder2.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                AppUtils.setDialogIcon(builder2, R.mipmap.logo);
                builder2.showIcon = Boolean.TRUE;
                builder2.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                builder2.positiveListener = new DialogActionListener(this, 6);
                builder2.negativeText = "ANULUJ";
                builder2.negativeListener = new CancelClickListener(19);
                builder2.neutralText = "WARUNKI UŻYTKOWANIA";
                builder2.neutralListener = new DialogActionListener(this, 5);
                builder2.cancelable = Boolean.FALSE;
                builder2.show();
            }
        }
        // From API 26 on, a service started while in the background has to go through
        // startForegroundService, and it must then call startForeground itself soon after
        // starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //starts location service
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }
        // getActiveNetworkInfo returns null when there is no network. The error screen is started
        // on top of this activity without finishing it, so the rest of setup still runs.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) { //checks for internet connection and opens error page
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.in_right, R.anim.out_left);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 send every update from both providers to
        // onLocationChanged. This needs the location permission; without it,
        // requestLocationUpdates throws a SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        songListView = findViewById(R.id.song_list);
        songList = new ArrayList();
        // Queries all external audio entries. For each row, the id, title and artist are passed to
        // AppUtils.addSong. A null or empty cursor leaves songList empty.
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, songList);
            }
            while (musicCursor.moveToNext());
        }
        // Sorted once with SongComparator before the adapter is built, so the list shows in that
        // order.
        Collections.sort(songList, new SongComparator(29));
        // Inflated against the list only to get layout parameters, with attachToRoot false. As a
        // ListView header it takes position 0 and moves every song down by one position.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.song_list_header, songListView, false);
        songListView.addHeaderView(headerView);
        SongAdapter songAdapter = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapter);
        // Built last so that its anchor, the song list, already exists.
        showMediaController();
    }

    /**
     * Inflates the menu, keeps it in optionsMenu for onBackPressed, and makes the rating item
     * visible. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;
        optionsMenu.findItem(R.id.action_rating).setVisible(true);
        return true;
    }

    /**
     * After super, marks the contact row for the stored email, unregisters the receiver, dismisses
     * the progress dialog, stops the services, releases the clip player and listeners, unbinds the
     * music service, saves the session and finishes. saveSessionData does nothing if the home
     * button path already saved.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); //gets stored value
        String savedText = settings.getString("USER_ID", "");
        String savedText2 = settings.getString("EMAIL", "");
        if (savedText != "") {
            try {
                dbConnection = openConnection();
                String finalSQL;
                // Writes InterconnectStatus 1 for the row matching the stored email.
                // sendLocationUpdate writes PLATFORM plus 1000 into the same column during a
                // route.
                finalSQL = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";

                // If openConnection returned null, prepareStatement throws a NullPointerException.
                // That is a RuntimeException, so it is caught below and shows airflag_disabled.
                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                preparedStatement.setInt(1, 1);
                preparedStatement.setString(2, savedText2);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException se) {
                statusIcon.setImageResource(R.mipmap.airflag_bad);
            } catch (RuntimeException re) {
                statusIcon.setImageResource(R.mipmap.airflag_disabled);
            }
        }
        if (stopReceiver != null) {
            try {
                // If unregistering fails, the error screen is opened instead of letting the
                // exception end teardown.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.in_right, R.anim.out_left);
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        stopService(new Intent(this, cc_aer_location_service.class)); //location service
        stopService(new Intent(this, cc_aer_music_service.class)); //music service
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Needs the binding made in onStart. unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        unbindService(serviceConnection);
        saveSessionData();
        finish();
    }

    /**
     * For each location update, reads the stored profile, derives speed, kilometres and calories,
     * and then tests every still-pending point in a fixed order, 1 to 21, so a single update can
     * trigger more than one point. Points 1, 11, 19, 20 and 21 write to cc_user_data and call
     * sendLocationUpdate. The others only play a clip and set icons. A pending assessment is shown
     * last.
     */
    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); //gets stored value
        String savedText = settings.getString("USER_ID", "");
        String finalSQL;
        // KG and HEIGHT default to 0, so with no stored profile both km and cal come out as 0.
        int savedKg = settings.getInt("KG", 0);
        int savedHeight = settings.getInt("HEIGHT", 0);
        float savedSpeed = settings.getFloat("SPEED", 0);
        final double lat = location.getLatitude(); //gets current location coordinates
        final double lng = location.getLongitude();
        // Today's date as MM-dd-yyyy and the current time as HH:mm:ss, both written into the
        // database as strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy"); //current day
        String todaysUS = AppUtils.formatNow(simpleDateFormat);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentTime = AppUtils.formatNow(sdf);
        // The 7.5 calorie threshold and the 0 to 17 range for storing SPEED below are compared
        // against this AppUtils.speedOf result.
        float speed = AppUtils.speedOf(location, 3600.0f, 1000.0f);
        // Step length is height times 0.415, multiplied by the steps and divided by 100000. For
        // example, height 180 and 2000 steps give 74.7 times 2000, which is 149400, divided by
        // 100000, which is 1.494.
        float km = (float) (stepCount * (savedHeight * .415)) / 100000;
        double cal = 0;
        // The factor is 0.80 per kilogram up to 7.5 and 1.02 above. For example, 1.494 km at 70 kg
        // gives 83.66 at low speed or 106.67 at high speed.
        if (speed <= 7.5f) {
            cal = km * (.80 * savedKg);
            lowSpeed = true;
        }
        if (speed > 7.5f) {
            cal = km * (1.02 * savedKg);
            highSpeed = true;
        }
        // Start point. Updates are removed first so that no further callbacks arrive while this
        // point is handled, and sendLocationUpdate requests them again at the end of the branch.
        if (zone1Pending) { //start point coordinates
            try {
                Location.distanceBetween(zone1Lat, zone1Lng, lat, lng, distanceResults); //checks distance between current location coordinates and start point coordinates
                // distanceBetween reports metres, so the point fires inside a 20 m radius.
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    // The previous clip is released before a new one is created, so clips never
                    // overlap.
                    mediaPlayer = MediaPlayer.create(this, R.raw.tanzania_ring);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.mipmap.airflag_start);
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Vibrate for 100 milliseconds
                    v.vibrate(100);
                    if (savedText != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Sets today's date, LastPlatform 39 and the start time, and adds
                                // 1 to both Platforms and ActiveAirPoints for the stored user.
                                finalSQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";

                                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                                preparedStatement.setString(1, todaysUS);
                                preparedStatement.setInt(2, 39);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setInt(4, 1);
                                preparedStatement.setString(5, currentTime);
                                preparedStatement.setString(6, savedText.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException se) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } catch (RuntimeException re) {
                            statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        } finally {
                            // The finally block runs whether the update succeeded or failed. The
                            // point is therefore marked done, and location updates restart, even
                            // when the database is unreachable.
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                                assessPending = true;
                            }
                            sendLocationUpdate();
                            sessionActive = true;
                            zone1Pending = false;
                        }
                    } else { //no user ID stored
                        // Without a user ID, the same flags are set and location updates restart,
                        // but nothing is written to the database.
                        if (endReached) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            assessPending = true;
                        }
                        sendLocationUpdate();
                        sessionActive = true;
                        zone1Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 2 plays a whistle and shows airflag. After the end has been reached, it shows
        // airflag_ok and vibrates instead. Reaching it sets sessionActive.
        if (zone2Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone2Lat, zone2Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.start_whistle);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag_ok);
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                v.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            // The flags are cleared in finally, so an exception while changing the
                            // icon still marks the point as done.
                            zone2Pending = false;
                            sessionActive = true;
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        // Plain checkpoint: a clip plus the airflag icon. Points 4, 5, 6, 9, 13, 14, 15 and 16
        // follow the same pattern with different clips.
        if (zone3Pending) { //zone 3 coordinates
            try {
                Location.distanceBetween(zone3Lat, zone3Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.ted_talks);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            // Cleared in finally, so the point never fires twice, even if changing
                            // the icon fails.
                            zone3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone4Pending) { //zone 4 coordinates
            try {
                Location.distanceBetween(zone4Lat, zone4Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.instruments);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone5Pending) { //zone 5 coordinates
            try {
                Location.distanceBetween(zone5Lat, zone5Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.radio);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone5Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone6Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone6Lat, zone6Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.sports_whistle);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 7 shows the warning icon and vibrates. After the end has been reached, the
        // icon goes back to airflag.
        if (zone7Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone7Lat, zone7Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.maasai);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag_warning);
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            // Vibrate for 100 milliseconds
                            v.vibrate(100);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone7Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 8 shows airflag. After the end has been reached, it shows the caution icon
        // and vibrates.
        if (zone8Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone8Lat, zone8Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.referee_whistle);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag_caution);
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                v.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone8Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone9Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone9Lat, zone9Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.ted_talks);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone9Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 10 shows the start icon and vibrates. saveSessionData requires this point,
        // along with 1, 19 and 20, before it updates PlatformATS.
        if (zone10Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone10Lat, zone10Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.islam);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag_start);
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            // Vibrate for 100 milliseconds
                            v.vibrate(100);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone10Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 11 removes location updates, plays a clip, shows the warning icon and
        // vibrates. It shows airflag_ok with a second vibration if the end has been reached. It
        // then records progress and calls sendLocationUpdate to resume updates.
        if (zone11Pending) { //zone 11 coordinates
            try {
                Location.distanceBetween(zone11Lat, zone11Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.mud);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.mipmap.airflag_warning);
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Vibrate for 100 milliseconds
                    v.vibrate(100);
                    if (endReached) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.mipmap.airflag_ok);
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Vibrate for 100 milliseconds
                        v1.vibrate(100);
                    }
                    if (savedText != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Adds 1 to ActiveAirPoints and stores km and cal from this
                                // update. Speed comes from the SPEED value saved earlier, because
                                // the current speed is saved only in the finally block below.
                                finalSQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";

                                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                                preparedStatement.setString(1, todaysUS);
                                preparedStatement.setInt(2, 39);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, savedSpeed);
                                preparedStatement.setFloat(5, km);
                                preparedStatement.setDouble(6, cal);
                                preparedStatement.setString(7, savedText.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException se) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } catch (RuntimeException re) {
                            statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        } finally {
                            // Only speeds strictly between 0 and 17 are stored. For example, 5.2
                            // is saved, while 0 or 18 keeps the old SPEED.
                            if (speed > 0.0f && speed < 17.0f) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putFloat("SPEED", speed); //saves to SP
                                editor.apply();
                            }
                            sendLocationUpdate();
                            zone11Pending = false;
                        }
                    } else { //no user ID stored
                        if (speed > 0.0f && speed < 17.0f) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putFloat("SPEED", speed); //saves to SP
                            editor.apply();
                        }
                        sendLocationUpdate();
                        zone11Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Checkpoint 12 shows airflag. After the end has been reached, it shows the caution icon
        // and vibrates.
        if (zone12Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone12Lat, zone12Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.radio);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag_caution);
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                v.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone13Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone13Lat, zone13Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.ted_talks);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone13Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone14Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone14Lat, zone14Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.sports_whistle);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone15Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone15Lat, zone15Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.safari);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone15Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone16Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone16Lat, zone16Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.ring);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone16Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone17Pending) { //checkpoint coordinates
            try {
                Location.distanceBetween(zone17Lat, zone17Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.instruments);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag_warning);
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            // Vibrate for 100 milliseconds
                            v.vibrate(100);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reaching point 18 sets endReached in finally, which changes the icons that later points
        // choose.
        if (zone18Pending) { //finish coordinates
            try {
                Location.distanceBetween(zone18Lat, zone18Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.chiefs);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.mipmap.airflag);
                            if (endReached) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.mipmap.airflag_caution);
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                v.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } finally {
                            zone18Pending = false;
                            endReached = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Point 19 removes location updates, plays a clip, records EndTime, adds one
        // ActiveAirPoint, and requests the assessment only if the start or checkpoint 2 was
        // reached earlier in this instance.
        if (zone19Pending) { //finish coordinates
            try {
                Location.distanceBetween(zone19Lat, zone19Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.cars);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.mipmap.airflag);
                    if (savedText != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                finalSQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";

                                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                                preparedStatement.setString(1, todaysUS);
                                preparedStatement.setInt(2, 39);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setString(4, currentTime);
                                preparedStatement.setString(5, savedText.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException se) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } catch (RuntimeException re) {
                            statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        } finally {
                            // sessionActive is set only by points 1 and 2, so reaching point 19
                            // without them records the end but shows no assessment.
                            if (sessionActive) {
                                assessPending = true;
                            }
                            sendLocationUpdate();
                            zone19Pending = false;
                            endReached = true;
                        }
                    } else { //no user ID stored
                        if (sessionActive) {
                            assessPending = true;
                        }
                        sendLocationUpdate();
                        zone19Pending = false;
                        endReached = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        // End point with a 50 m radius. It stores the saved speed, km and cal and writes Rating 0
        // for the user, then saves the current speed as at point 11. Point 21 below does the same
        // write for its own coordinates.
        if (zone20Pending) { //end point coordinates (50 m radius)
            try {
                Location.distanceBetween(zone20Lat, zone20Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.star_1);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (savedText != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                finalSQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";

                                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                                preparedStatement.setString(1, todaysUS);
                                preparedStatement.setInt(2, 39);
                                preparedStatement.setFloat(3, savedSpeed);
                                preparedStatement.setFloat(4, km);
                                preparedStatement.setDouble(5, cal);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, savedText.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException se) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } catch (RuntimeException re) {
                            statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        } finally {
                            if (speed > 0.0f && speed < 17.0f) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putFloat("SPEED", speed); //saves to SP
                                editor.apply();
                            }
                            // Location updates were removed at the top of this branch, and this
                            // call requests them again.
                            sendLocationUpdate();
                            zone20Pending = false;
                        }
                    } else { //no user ID stored
                        if (speed > 0.0f && speed < 17.0f) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putFloat("SPEED", speed); //saves to SP
                            editor.apply();
                        }
                        sendLocationUpdate();
                        zone20Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Second end point. Reaching either this one or point 20 makes saveSessionData write the
        // accumulated totals.
        if (zone21Pending) { //end point coordinates (50 m radius)
            try {
                Location.distanceBetween(zone21Lat, zone21Lng, lat, lng, distanceResults);
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.star_1);
                    if (!muted) {
                        mediaPlayer.start();
                    }
                    if (savedText != "") {
                        try {
                            dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                finalSQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";

                                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);

                                preparedStatement.setString(1, todaysUS);
                                preparedStatement.setInt(2, 39);
                                preparedStatement.setFloat(3, savedSpeed);
                                preparedStatement.setFloat(4, km);
                                preparedStatement.setDouble(5, cal);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, savedText.toString());

                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            }
                        } catch (SQLException se) {
                            statusIcon.setImageResource(R.mipmap.airflag_bad);
                        } catch (RuntimeException re) {
                            statusIcon.setImageResource(R.mipmap.airflag_disabled);
                        } finally {
                            if (speed > 0.0f && speed < 17.0f) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putFloat("SPEED", speed); //saves to SP
                                editor.apply();
                            }
                            sendLocationUpdate();
                            zone21Pending = false;
                        }
                    } else { //no user ID stored
                        if (speed > 0.0f && speed < 17.0f) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putFloat("SPEED", speed); //saves to SP
                            editor.apply();
                        }
                        sendLocationUpdate();
                        zone21Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Runs after all point checks, so an assessment raised by point 1 or point 19 in this
        // update is shown once. The flag is cleared in finally, even if building the dialog fails.
        if (assessPending) {
            try {
                AssessmentBuilder assess = new AssessmentBuilder(this);
                assess.setPlatform("Terra Aquae");
                assess.applyDefaults();
                assess.applyStyle();
                assess.setListener(this);
                assess.show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessPending = false;
            }
        }
    }

    /**
     * Returns true for every item, including unhandled ones, so the superclass never handles a
     * menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home shows a spinner that cannot be dismissed, saves the session, releases
                // resources and posts a DelayedRunnable with a 5000 ms delay. onDestroy dismisses
                // the dialog if it is still showing.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.mipmap.logo);
                progressDialog.setMessage("Sending data to platform.example ...");
                progressDialog.setTitle(getString(R.string.please_wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                saveSessionData();
                releaseResources();
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                return true;
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches, menu included. Only
            // onBackPressed clears it.
            case R.id.action_lock:
                if (item.getItemId() == R.id.action_lock) {
                    Drawable redicon = getResources().getDrawable(R.mipmap.ic_eye_off);
                    item.setIcon(redicon);
                    int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    getWindow().setFlags(flags, flags);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            // Only sets muted. A clip that is already playing keeps playing, and unmuting happens
            // only through onBackPressed.
            case R.id.action_off:
                if (item.getItemId() == R.id.action_off) {
                    Drawable redmuteicon = getResources().getDrawable(R.mipmap.ic_mic_off);
                    item.setIcon(redmuteicon);
                    muted = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the rating screen with this platform's name and finishes, which leads to
            // onDestroy's cleanup and session save.
            case R.id.action_rating: {
                Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent.putExtra("FROM_ACTIVITY", "Terra Aquae");
                startActivity(intent);
                finish();
                break;
            }
        }
        return true;
    }

    /**
     * The accelerometer listener is registered again here and is not removed, so steps keep
     * counting while the activity is paused. The flag makes onResume rebuild the controller.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumedFromPause = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Shown whenever a location provider is switched off. The dialog cannot be cancelled, and
     * AppUtils.colorButtons styles the positive button before its text colour is set.
     */
    @Override
    public void onProviderDisabled(String provider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location");
        builder.setMessage("Access to the location is turned off.\n" +
                "Please enable access to the location.");
        builder.setIcon(R.mipmap.logo);
        builder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 4));
        builder.setNegativeButton("CANCEL", new CancelClickListener(20));
        AlertDialog alert11 = builder.create();
        alert11.setCancelable(false);
        alert11.show();
        Button b1 = AppUtils.colorButtons("#6600cc", alert11.getButton(DialogInterface.BUTTON_POSITIVE), alert11, -2);
        b1.setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do something here if sensor accuracy changes.
    }

    /**
     * Forwards the event timestamp, in nanoseconds, and the x, y and z acceleration to the step
     * detector. Other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // get accelerometer values
            motionTracker.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Registers the listener again and, only after a pause, replaces the media controller so that
     * it is attached to the current window.
     */
    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (resumedFromPause) {
            showMediaController();
            resumedFromPause = false;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed, and startService keeps it
     * running after unbinding until stopService. The null check prevents a second bind on each
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (musicIntent == null) {
            musicIntent = new Intent(this, cc_aer_music_service.class);
            bindService(musicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(musicIntent);
        }
    }

    /**
     * Stops the clip only while it is playing, then resets and releases it. Nulling the field
     * makes a repeated call do nothing.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Closes any previous connection, loads the jTDS driver and opens a new connection. On any
     * failure it sets the status icon and returns null, so callers check for null or end up in
     * their RuntimeException handler.
     */
    public Connection openConnection() {
        // Called before every connection attempt.
        AppUtils.prepareConnection();
        try {
            if (dbConnection != null) {
                dbConnection.close();
            }
            // Loading the driver class registers it with DriverManager, which getConnection needs
            // in order to resolve the jtds URL.
            Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
            Connection connection = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=DB_NAME;user=DB_USER;password=DB_PASSWORD");
            return connection;
        } catch (SQLException se) {
            statusIcon.setImageResource(R.mipmap.airflag_bad);
        } catch (ClassNotFoundException e) {
            statusIcon.setImageResource(R.mipmap.airflag_disabled);
        } catch (Exception e) {
            statusIcon.setImageResource(R.mipmap.airflag_disabled);
        }
        return null;
    }

    /**
     * Builds a new controller each time, with previous and next handlers 0 and 1, connects it to
     * this MediaPlayerControl and anchors it to the song list. It does not show the controller;
     * songPicked does that.
     */
    public void showMediaController() {
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }

    /**
     * Takes the song index from the clicked view through AppUtils.songIndex, so the header's
     * position shift does not matter, then starts playback in the service. The controller is
     * rebuilt if pause() ran since the last pick.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if (pickerOpened) {
            showMediaController();
            pickerOpened = false;
        }
        mediaController.show(0);
    }

    /**
     * Created with the object, so it is available when onStart binds and when onDestroy unbinds.
     */
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 29);

    @Override
    public void seekTo(int pos) {
        // Delegates to the service and needs it to be bound.
        musicService.seek(pos);
    }

    @Override
    public void start() {
        musicService.startPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs at most once. It computes the session distance and calories from steps, folds them into
     * the daily totals kept in SharedPreferences, and then makes up to three database writes:
     * totals when an end point was reached, a session row always, and PlatformATS when points 20,
     * 1, 10 and 19 were all reached.
     */
    public void saveSessionData() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = settings.getString("USER_ID", "");
        String userEmail = settings.getString("EMAIL", "");
        int savedKg = settings.getInt("KG", 0);
        int savedHeight = settings.getInt("HEIGHT", 0);
        float savedSpeed = settings.getFloat("SPEED", 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String todaysUS2 = AppUtils.formatNow(simpleDateFormat);
        // Same formula as in onLocationChanged. For example, height 180 and 2000 steps give a step
        // length of 74.7 and 1.494 km.
        double stepLength = savedHeight * .415;
        float km = (float) (stepCount * stepLength) / 100000;
        float cal = 0;
        // The high-speed branch is checked last, so if both flags are set, 1.02 wins. For example,
        // 1.494 km at 70 kg gives 106.67. If neither flag is set, cal stays 0.
        if (lowSpeed) {
            cal = (float) (.80 * savedKg * km);
        }
        if (highSpeed) {
            cal = (float) (1.02 * savedKg * km);
        }
        // DATE holds the last day written as MM-dd-yyyy, and DateFormats.dateFormatter has to
        // parse that pattern. On the same day, the session is added to DISTANCE and CALORIES, for
        // example 2.0 plus 1.494 giving 3.494. On any other day, or with no stored date, the
        // totals are replaced and DATE is set to today.
        String savedDate = settings.getString("DATE", "");
        if (!TextUtils.isEmpty(savedDate)) {
            DateTimeFormatter formatter = DateFormats.dateFormatter();
            LocalDate date1 = LocalDate.parse(savedDate, formatter);
            LocalDate date2 = LocalDate.parse(todaysUS2, formatter);
            long days = ChronoUnit.DAYS.between(date1, date2);
            if (days == 0) {
                AppUtils.putFloats(settings, "DISTANCE", (settings.getFloat("DISTANCE", 0)) + km, "CALORIES", (settings.getFloat("CALORIES", 0)) + cal);
            } else {
                AppUtils.putStringAndApply(todaysUS2, AppUtils.editFloats(settings, "DISTANCE", km, "CALORIES", cal), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(todaysUS2, AppUtils.editFloats(settings, "DISTANCE", km, "CALORIES", cal), "DATE");
        }
        // The totals are read back after the update, so the database gets the day's accumulated
        // values, not just this session's.
        float savedDistance = (settings.getFloat("DISTANCE", 0));
        double savedCal = (settings.getFloat("CALORIES", 0));
        // Points are the day's distance times 100, divided by 6, then rounded. For example, 3.494
        // gives 349.4 divided by 6, which is 58.23, so 58.
        int adventurePoints = (int) Math.round(savedDistance * 100.0 / 6.0);
        String finalSQL4;
        // True when either end point, 20 or 21, was reached in this instance.
        if (!zone20Pending || !zone21Pending) { //accumulate data in database
            try {
                dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    finalSQL4 = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";

                    PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL4);

                    preparedStatement.setFloat(1, savedDistance);
                    preparedStatement.setDouble(2, savedCal);
                    preparedStatement.setString(3, userID.toString());

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException se) {
                statusIcon.setImageResource(R.mipmap.airflag_bad);
            } catch (RuntimeException re) {
                statusIcon.setImageResource(R.mipmap.airflag_disabled);
            }
        }
        String finalSQL3;
        // A session row is attempted on every save, even if no point was reached. It holds the
        // stored email, today's date, 39, the totals, the saved speed and the points.
        try { //write session data to DB
            dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                finalSQL3 = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";

                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL3);

                preparedStatement.setString(1, userEmail);
                preparedStatement.setString(2, todaysUS2);
                preparedStatement.setInt(3, 39);
                preparedStatement.setFloat(4, savedDistance);
                preparedStatement.setFloat(5, savedSpeed);
                preparedStatement.setDouble(6, savedCal);
                preparedStatement.setInt(7, adventurePoints);

                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        } catch (SQLException se) {
            statusIcon.setImageResource(R.mipmap.airflag_bad);
        } catch (RuntimeException re) {
            statusIcon.setImageResource(R.mipmap.airflag_disabled);
        }
        String finalSQL2;
        // Requires that points 20, 1, 10 and 19 have all been reached.
        if (!zone20Pending && !zone1Pending && !zone10Pending && !zone19Pending) {
            try {
                dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    finalSQL2 = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Terra Aquae'";

                    PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL2);

                    preparedStatement.setInt(1, 1);

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException se) {
                statusIcon.setImageResource(R.mipmap.airflag_bad);
            } catch (RuntimeException re) {
                statusIcon.setImageResource(R.mipmap.airflag_disabled);
            }
        }
    }

    /**
     * Requests location updates again from both providers, undoing the removeUpdates calls made at
     * route points. With a stored user ID, it then writes the current timestamp and PLATFORM plus
     * 1000 to the contact row for the stored email.
     */
    public void sendLocationUpdate() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); //gets stored value
        int platform = settings.getInt("PLATFORM", 0);
        String userEmail = settings.getString("EMAIL", "");
        String userID = settings.getString("USER_ID", "");
        String finalSQL;
        // Fetches the same system LocationManager again before registering, so the field is usable
        // even if it was never set.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        if (userID != "") {
            try {
                dbConnection = openConnection();
                // A null connection makes prepareStatement throw a NullPointerException, which the
                // RuntimeException handler turns into airflag_disabled.
                finalSQL = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date date = new Date();
                String todaysUK = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date); //current date & time

                // For example, a stored PLATFORM of 5 is written as 1005. With nothing stored, the
                // default 0 becomes 1000.
                platform = platform + 1000;
                PreparedStatement preparedStatement = dbConnection.prepareStatement(finalSQL);
                preparedStatement.setString(1, todaysUK);
                preparedStatement.setInt(2, platform);
                preparedStatement.setString(3, userEmail);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException se) {
                statusIcon.setImageResource(R.mipmap.airflag_bad);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.mipmap.airflag_disabled);
            }
        }
    }
}
