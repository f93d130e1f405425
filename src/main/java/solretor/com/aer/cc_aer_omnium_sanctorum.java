/*
 * Runs a GPS-guided outdoor session on one fixed route. It checks each location fix against 34
 * fixed coordinate points, counts steps from the accelerometer, plays a local music library and
 * writes progress to a remote database through the jTDS JDBC driver. onCreate wires up the sensor
 * listener, the gps and network location updates, the platform status lookup, the song list and
 * the location service. onLocationChanged then checks every point that has not yet fired: it plays
 * a clip, updates the status icon and, for a few points, writes user rows and calls resumeTracking
 * to request location updates again. saveSession runs at most once per instance, from the home
 * item or onDestroy, and folds the session into per-day totals in SharedPreferences before
 * inserting a session row. Each database write gets a fresh connection from openConnection, which
 * first closes the one held in dbConnection.
 */
package solretor.com.aer;

import dates.DateFormats;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import rating.AppUiHelper;

import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.ActionReceiver;
import components.DialogActionListener;
import components.StepListener;
import components.DelayedRunnable;
import components.CancelClickListener;
import components.SettingsClickListener;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.TabSelectListener;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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

import net.sourceforge.jtds.jdbc.Driver;

/**
 * Activity that is also the MediaPlayerControl for its own controller, the location listener, the
 * accelerometer listener, the StepDetector's step listener and the AppUiHelper that implements
 * saveRating. These callbacks share their state through the public fields below, so a flag set in
 * one callback is what another callback reads later.
 */
public class cc_aer_omnium_sanctorum<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Holds the notification clip for whichever point fired last. releaseAlertPlayer stops and
     * frees the old clip before every MediaPlayer.create, so at most one clip is held at a time.
     */
    public MediaPlayer alertPlayer;
    /**
     * Points to the same view as the local sessionIndicator in onCreate. onCreate styles it as a
     * six-angle triangle figure in the session colour with a 1000 ms duration.
     */
    public GeometricProgressView progressView;
    /**
     * Created only by the home menu item. onDestroy dismisses it only when it is non-null, so the
     * back and rate paths never touch it.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by the first saveSession call. Later calls, such as the home item followed by onDestroy,
     * return at once, so the session row and the daily totals are written only once per instance.
     */
    public boolean sessionRecorded;

    /**
     * Receives raw accelerometer samples from onSensorChanged. Its listener is set to this
     * activity in onCreate, and this activity's onStep increments stepCount.
     */
    public StepDetector motionTracker;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Only ever incremented and never reset. It drives the distance estimate used in
     * onLocationChanged and saveSession: km = steps × (height in cm × 0.415) / 100000.
     */
    public int stepCount;
    /**
     * Latches true once any fix reports a speed at or below 7.5, and runningSpeedSeen latches once
     * any fix is above 7.5. saveSession uses the pair to pick its calorie factor: 1.02 if running
     * was seen, else 0.8 if walking was seen, else 0.
     */
    public boolean walkingSpeedSeen = false;
    public boolean runningSpeedSeen = false;

    /**
     * Replaced by resumeTracking each time it requests updates again. onDestroy and
     * releaseResources remove this activity from it as a listener.
     */
    public LocationManager locationManager;
    /**
     * Assigned only inside releaseResources, which acquires a new lock, releases it and sets the
     * field back to null. It is null again whenever that method returns.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * A non-null value means onStart has already bound and started the music service.
     * releaseResources clears it, which lets a later onStart bind again.
     */
    public Intent musicServiceIntent;
    /**
     * Raw list filled from MediaStore in onCreate through AppUtils.addSong, sorted with
     * SongComparator and then handed to the SongAdapter.
     */
    public ArrayList songs;
    public ListView songListView;
    /**
     * Used by every MediaPlayerControl method. start, pause and seekTo call it without a check,
     * while the getters first require it to be non-null and musicConnected to be true.
     */
    public cc_aer_music_service musicService;
    public MediaControllerView mediaController;
    /**
     * All three flags start false, the first two by the Java default for boolean fields. wasPaused
     * makes onResume rebuild the controller, and playbackPaused makes songPicked rebuild it.
     */
    public boolean musicConnected, wasPaused, playbackPaused = false;

    /**
     * statusImage is the shared feedback icon. Point hits set it, and every database failure path
     * sets connection_error_icon for an SQLException or connection_icon for other exceptions.
     */
    public ImageView statusImage, alertImage, activityImage, conditionImage, warningImage, sessionImage, startImage, stopImage;
    public TabLayout tabLayout;
    /**
     * Set in onCreateOptionsMenu. onBackPressed reads it to reset the lock and mute icons, so the
     * menu must have been created before back is pressed.
     */
    public Menu optionsMenu;
    /**
     * Holds the latest connection. openConnection closes the previous one before opening the next,
     * so between calls at most one connection from this activity is left open.
     */
    public Connection dbConnection;

    /**
     * One flag per point, all starting true. onLocationChanged clears a flag once its point is
     * reached, so each point fires at most once per instance. saveSession reads flags 1, 16, 32,
     * 33 and 34 to decide which summary writes to make.
     */
    public boolean zone33Active = true, zone34Active = true, zone1Active = true, zone2Active = true, zone3Active = true, zone4Active = true, zone5Active = true, zone6Active = true, zone7Active = true, zone8Active = true, zone9Active = true, zone10Active = true, zone11Active = true, zone12Active = true, zone13Active = true, zone14Active = true, zone15Active = true, zone16Active = true, zone17Active = true, zone18Active = true, zone19Active = true, zone20Active = true, zone21Active = true, zone22Active = true, zone23Active = true, zone24Active = true, zone25Active = true, zone26Active = true, zone27Active = true, zone28Active = true, zone29Active = true, zone30Active = true, zone31Active = true, zone32Active = true;
    /**
     * Set when point 1 or point 2 is reached. Point 32 turns it into platformAssessmentNeeded.
     */
    public boolean sessionUpdated = false;
    /**
     * Set by points 31 and 32. Once set, a later hit at point 1 raises platformAssessmentNeeded,
     * and several points set the status icon a second time.
     */
    public boolean alertShown = false;
    /**
     * Checked at the end of every onLocationChanged call. When true, the assessment dialog is
     * shown and the flag is cleared in a finally block, so one request produces one attempt even
     * if building the dialog throws.
     */
    public boolean platformAssessmentNeeded = false;
    /**
     * Set by the mute menu item and cleared by onBackPressed. While it is true, notification clips
     * are still created and released but never started.
     */
    public boolean interactionsOff = false;
    /**
     * Output array for Location.distanceBetween, reused by every point check. Only index 0 is
     * read, which holds the distance in metres.
     */
    public final float[] distanceResults = new float[34];

    /**
     * Fixed latitude and longitude pairs in degrees. onLocationChanged checks them in the order 1
     * to 32, then 33 and 34, on every fix.
     */
    public final double zone1Latitude = 48.53617, zone1Longitude = 8.19305, zone2Latitude = 48.53521, zone2Longitude = 8.19273, zone3Latitude = 48.53427, zone3Longitude = 8.19202, zone4Latitude = 48.5334, zone4Longitude = 8.1914, zone5Latitude = 48.53285, zone5Longitude = 8.19034, zone6Latitude = 48.53188, zone6Longitude = 8.18937, zone7Latitude = 48.53153, zone7Longitude = 8.1883, zone8Latitude = 48.53111, zone8Longitude = 8.18787, zone9Latitude = 48.53128, zone9Longitude = 8.18729, zone10Latitude = 48.53151, zone10Longitude = 8.18679, zone11Latitude = 48.53192, zone11Longitude = 8.18586, zone12Latitude = 48.53071, zone12Longitude = 8.18569, zone13Latitude = 48.52999, zone13Longitude = 8.18546, zone14Latitude = 48.52921, zone14Longitude = 8.18499, zone15Latitude = 48.52841, zone15Longitude = 8.18663, zone16Latitude = 48.52767, zone16Longitude = 8.18563, zone17Latitude = 48.52625, zone17Longitude = 8.18519, zone18Latitude = 48.52712, zone18Longitude = 8.18614, zone19Latitude = 48.52779, zone19Longitude = 8.18776, zone20Latitude = 48.52907, zone20Longitude = 8.18815, zone21Latitude = 48.52984, zone21Longitude = 8.18852, zone22Latitude = 48.53028, zone22Longitude = 8.18875, zone23Latitude = 48.5306, zone23Longitude = 8.1889, zone24Latitude = 48.53099, zone24Longitude = 8.18885, zone25Latitude = 48.53134, zone25Longitude = 8.18906, zone26Latitude = 48.53154, zone26Longitude = 8.18964, zone27Latitude = 48.53174, zone27Longitude = 8.19015, zone28Latitude = 48.53236, zone28Longitude = 8.1909, zone29Latitude = 48.53285, zone29Longitude = 8.19187, zone30Latitude = 48.53385, zone30Longitude = 8.19252, zone31Latitude = 48.53464, zone31Longitude = 8.19355, zone32Latitude = 48.53503, zone32Longitude = 8.19397, zone33Latitude = 48.52704, zone33Longitude = 8.18501, zone34Latitude = 48.53205, zone34Longitude = 8.19057;

    /**
     * Registered in onCreate through LocalBroadcastManager for the action solretor.com.aer.ACTION,
     * and unregistered in onDestroy.
     */
    public final ActionReceiver locationReceiver = new ActionReceiver(26);
    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 26);

    /**
     * Provider status changes are ignored. Only fixes and enable or disable events have handlers
     * here.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void songPicked(View view) {
        // AppUtils.songIndex maps the tapped row view to a song position. The position is stored
        // on the service before playSong, so that song is the one played.
        this.musicService.songPosition = AppUtils.songIndex(view);
        this.musicService.playSong();
        // If the user paused through the controller, a new controller is built before it is shown
        // again, and the flag is cleared so the next pick does not rebuild it.
        if (this.playbackPaused) {
            this.showMediaControls();
            this.playbackPaused = false;
        }

        this.mediaController.show(0);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Profile values come from the default SharedPreferences. The email selects the contact
        // row whose status is reset below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");

        // The status write is guarded by comparing userId with the empty default.
        if (userId != "") {
            try {
                dbConnection = this.openConnection();
                // Sets InterconnectStatus to 1 for the row matching the stored email. During a
                // session, resumeTracking writes 1000 + PLATFORM into the same column.
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement statement = dbConnection.prepareStatement(query);
                statement.setInt(1, 1);
                statement.setString(2, email);
                statement.executeUpdate();
                statement.close();
            } catch (SQLException error) {
                // A null from openConnection reaches prepareStatement. The resulting
                // NullPointerException lands in the RuntimeException branch and sets
                // connection_icon.
                statusImage.setImageResource(R.drawable.connection_error_icon);
            } catch (RuntimeException error) {
                statusImage.setImageResource(R.drawable.connection_icon);
            }
        }

        // locationReceiver is final and initialised at construction, so this check always passes.
        // If unregistering throws, the error screen is opened instead.
        if (this.locationReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.locationReceiver);
            } catch (Exception error) {
                this.startActivity(new Intent(this.getBaseContext(), cc_aer_error.class));
                this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }

        // The progress dialog exists only if the home item created it.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // Teardown runs in this order: both services are stopped, the clip is freed, the sensor
        // and location listeners are removed, the music service is unbound, and then saveSession
        // runs. saveSession returns immediately if the home item already saved.
        this.stopService(new Intent(this, cc_aer_location_service.class));
        this.stopService(new Intent(this, cc_aer_music_service.class));
        this.releaseAlertPlayer();
        this.sensorManager.unregisterListener(this);
        this.locationManager.removeUpdates(this);
        this.unbindService(this.musicConnection);
        this.saveSession();
        this.finish();
    }

    @Override
    public final void start() {
        // The MediaPlayerControl methods delegate to musicService and assume it is bound and
        // non-null.
        this.musicService.startPlayer();
    }

    @Override
    public final void pause() {
        // Recorded so that songPicked rebuilds the controller before the next show.
        this.playbackPaused = true;
        this.musicService.pausePlayer();
    }

    @Override
    public final int getDuration() {
        // Returns 0 unless the service exists, is connected and is actually playing, so a paused
        // song reports duration 0 and position 0.
        return this.musicService != null && this.musicConnected && this.musicService.player.isPlaying() ? this.musicService.player.getDuration() : 0;
    }

    @Override
    public final int getCurrentPosition() {
        return this.musicService != null && this.musicConnected && this.musicService.player.isPlaying() ? this.musicService.player.getCurrentPosition() : 0;
    }

    @Override
    public final void seekTo(int position) {
        // Seeking is passed straight to the service with the position the controller supplies.
        this.musicService.seek(position);
    }

    @Override
    public final boolean isPlaying() {
        // Uses the same three-part guard as getDuration, so an unbound service reads as not
        // playing instead of failing.
        return this.musicService != null && this.musicConnected && this.musicService.player.isPlaying();
    }

    @Override
    public final int getBufferPercentage() {
        // Songs come from the device's MediaStore, so no buffering progress is reported.
        return 0;
    }

    @Override
    public final boolean canPause() {
        // Pausing and seeking in both directions are always offered to the controller.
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
        // No audio session id is exposed, so 0 is returned.
        return 0;
    }

    @Override
    public final void onBackPressed() {
        // Back does not leave directly. It first undoes the lock and mute states, then asks for
        // confirmation in a dialog.
        optionsMenu = this.optionsMenu;
        Drawable unlockedIcon = this.getResources().getDrawable(R.drawable.unlocked_icon);
        this.optionsMenu.findItem(R.id.action_lock).setIcon(unlockedIcon);
        // Clears flag 16, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, which the lock menu item
        // sets, so touches reach the window again.
        this.getWindow().clearFlags(16);
        Drawable volumeOnIcon = this.getResources().getDrawable(R.drawable.volume_on_icon);
        this.optionsMenu.findItem(R.id.action_mute).setIcon(volumeOnIcon);
        // Unmuting here means the next point's clip is played again.
        this.interactionsOff = false;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.title = "Unlock / Close";
        dialogBuilder.applyStyle();
        dialogBuilder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(dialogBuilder, R.drawable.cc_shield);
        dialogBuilder.showIcon = Boolean.TRUE;
        // CANCEL uses listener code 23 and CLOSE uses DialogActionListener code 7. The button
        // labels are the reverse of the usual positive and negative roles.
        CancelClickListener cancelListener = new CancelClickListener(23);
        dialogBuilder.positiveText = "CANCEL";
        dialogBuilder.positiveListener = cancelListener;
        DialogActionListener closeListener = new DialogActionListener(this, 7);
        dialogBuilder.negativeText = "CLOSE";
        dialogBuilder.negativeListener = closeListener;
        // The dialog cannot be dismissed by tapping outside it. The object returned by
        // AppUtils.showDialog then schedules DelayedRunnable code 1 to run 2000 ms later.
        dialogBuilder.cancelable = Boolean.FALSE;
        (AppUtils.showDialog(dialogBuilder)).postDelayed(new DelayedRunnable(this, 1), 2000L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters. Views must be found before the status query sets icons, and
        // optionsMenu only exists after onCreateOptionsMenu, which runs later.
        this.setContentView(R.layout.cc_aer_omnium_sanctorum_player);
        if (this.locationReceiver != null) {
            // Listens for local broadcasts with action solretor.com.aer.ACTION for the whole
            // lifetime of the activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.locationReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }

        PowerManager powerManager = (PowerManager) this.getSystemService("power");
        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK. It is acquired and released at once, so it
        // does not keep the CPU awake after this point.
        PowerManager.WakeLock lock = powerManager.newWakeLock(1, "solretor.com.aer::cc_wake_lock");
        lock.acquire();
        lock.release();
        this.sensorManager = (SensorManager) this.getSystemService("sensor");
        // Type 1 is Sensor.TYPE_ACCELEROMETER and delay 3 is SENSOR_DELAY_NORMAL. Samples are
        // delivered on this thread's looper after onCreate returns, so motionTracker, created two
        // lines later, exists by the first callback.
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        this.sensorManager.registerListener(this, this.accelerometer, 3);
        this.motionTracker = new StepDetector();
        this.motionTracker.listener = this;
        // dateField selects among the icon branches below. Its value comes entirely from
        // AppUtils.calendarValue(2, 1).
        int dateField = AppUtils.calendarValue(2, 1);
        this.statusImage = this.findViewById(R.id.connection_status_icon);
        this.activityImage = this.findViewById(R.id.activity_status_icon);
        this.warningImage = this.findViewById(R.id.weather_warning_icon);
        this.alertImage = this.findViewById(R.id.platform_alert_icon);
        this.conditionImage = this.findViewById(R.id.platform_condition_icon);
        this.sessionImage = this.findViewById(R.id.session_status_icon);
        this.startImage = this.findViewById(R.id.start_status_icon);
        this.stopImage = this.findViewById(R.id.stop_status_icon);
        GeometricProgressView sessionIndicator = this.findViewById(R.id.sessionIndicator);
        // These default icons remain if the query fails, returns no rows or reports a status other
        // than 0, 1 or 2.
        this.activityImage.setImageResource(R.drawable.gray_start_icon);
        this.conditionImage.setImageResource(R.drawable.ice_icon);
        this.warningImage.setImageResource(R.drawable.unknown_icon);
        this.startImage.setVisibility(View.INVISIBLE);

        // Any exception, including a null connection, falls through to the empty catch below, so
        // the platform lookup never stops setup.
        try {
            dbConnection = this.openConnection();
            if (dbConnection != null) {
                // Every returned row is applied in turn, so with several rows the last row's icons
                // win.
                ResultSet platformData = dbConnection.createStatement().executeQuery("select * from cc_platform_data where Platform= 'Omnium Sanctorum'");

                while (platformData.next()) {
                    int status = platformData.getInt("Status");
                    int warning = platformData.getInt("Warning");
                    // With status 0, warnings 1 to 4 pick orange or red warning icons and set a
                    // caution condition icon. Warnings 5 to 10 leave the icons unchanged. Warning
                    // 0, or 11 and above, shows the green icon, except when dateField is 3 to 10.
                    // Example: dateField 12 with warning 3 gives red_warning_icon and
                    // caution_icon.
                    if (status == 0) {
                        if (dateField >= 11) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    this.warningImage.setImageResource(R.drawable.orange_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 2) {
                                    this.warningImage.setImageResource(R.drawable.orange_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 3) {
                                    this.warningImage.setImageResource(R.drawable.red_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 4) {
                                    this.warningImage.setImageResource(R.drawable.red_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                }
                            } else {
                                this.warningImage.setImageResource(R.drawable.green_warning_icon);
                            }
                        } else if (dateField == 1) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    this.warningImage.setImageResource(R.drawable.orange_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 2) {
                                    this.warningImage.setImageResource(R.drawable.orange_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 3) {
                                    this.warningImage.setImageResource(R.drawable.red_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 4) {
                                    this.warningImage.setImageResource(R.drawable.red_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                }
                            } else {
                                this.warningImage.setImageResource(R.drawable.green_warning_icon);
                            }

                            this.conditionImage.setImageResource(R.drawable.letter_b_icon);
                        } else if (dateField <= 2) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    this.warningImage.setImageResource(R.drawable.orange_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 2) {
                                    this.warningImage.setImageResource(R.drawable.orange_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 3) {
                                    this.warningImage.setImageResource(R.drawable.red_warning_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                } else if (warning == 4) {
                                    this.warningImage.setImageResource(R.drawable.red_one_icon);
                                    this.conditionImage.setImageResource(R.drawable.caution_icon);
                                }
                            } else {
                                this.warningImage.setImageResource(R.drawable.green_warning_icon);
                            }
                        } else if (warning != 0 && warning < 11) {
                            if (warning == 1) {
                                this.warningImage.setImageResource(R.drawable.orange_warning_icon);
                                this.conditionImage.setImageResource(R.drawable.caution_icon);
                            } else if (warning == 2) {
                                this.warningImage.setImageResource(R.drawable.orange_one_icon);
                                this.conditionImage.setImageResource(R.drawable.caution_icon);
                            } else if (warning == 3) {
                                this.warningImage.setImageResource(R.drawable.red_warning_icon);
                                this.conditionImage.setImageResource(R.drawable.caution_icon);
                            } else if (warning == 4) {
                                this.warningImage.setImageResource(R.drawable.red_one_icon);
                                this.conditionImage.setImageResource(R.drawable.caution_icon);
                            }
                        } else {
                            this.warningImage.setImageResource(R.drawable.unavailable_icon);
                        }
                    } else if (status == 1) {
                        this.statusImage.setImageResource(R.drawable.redirect_icon);
                        this.activityImage.setImageResource(R.drawable.gray_start_icon);
                    } else if (status == 2) {
                        this.statusImage.setImageResource(R.drawable.connection_icon);
                        this.activityImage.setImageResource(R.drawable.inactive_icon);
                        this.alertImage.setImageResource(R.drawable.contact_us_icon);
                        this.warningImage.setImageResource(R.drawable.unknown_icon);
                        this.conditionImage.setImageResource(R.drawable.ice_icon);
                        this.sessionImage.setVisibility(View.GONE);
                        this.startImage.setVisibility(View.GONE);
                        this.stopImage.setVisibility(View.GONE);
                        sessionIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ignored) {
            // Platform status is optional; the default icons stay.
        }

        this.getSupportActionBar();
        this.getSupportActionBar().show();
        // Home-as-up makes the action bar home button deliver android.R.id.home to
        // onOptionsItemSelected, which is the saving exit path.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Omnium Sanctorum");
        // This is the same view as sessionIndicator. Status 2 may already have hidden it before it
        // is styled here.
        this.progressView = this.findViewById(R.id.sessionIndicator);
        this.progressView.setType(TYPE.TRIANGLE);
        this.progressView.setNumberOfAngles(6);
        this.progressView.setColor(Color.parseColor("#6600cc"));
        this.progressView.setDuration(1000);
        this.progressView.setFigurePadding(this.getResources().getDimensionPixelOffset(R.dimen.default_padding_large));
        this.tabLayout = this.findViewById(R.id.activityTabLayout);
        // Three tabs are added in this order. Selection is handled by TabSelectListener code 29.
        AppUtils.addTab(this.tabLayout, "PLATFORM", R.drawable.start_icon);
        AppUtils.addTab(this.tabLayout, "WEATHER", R.drawable.weather_tab_icon);
        AppUtils.addTab(this.tabLayout, "START POINT", R.drawable.cc_info_icon);
        this.tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 29));
        String region = PreferenceManager.getDefaultSharedPreferences(this).getString("REGION", "");
        // The prompt appears only when fine location is granted (0 is
        // PackageManager.PERMISSION_GRANTED), the device runs API 30 or later and background
        // location is not granted. A REGION other than DE, EN, NL or PL shows no prompt.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0 && Build.VERSION.SDK_INT >= 30 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
            if (region.equals("DE")) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                dialogBuilder.title = "Standort im Hintergrund";
                dialogBuilder.applyStyle();
                dialogBuilder.message = "Wenn Sie Butterfly erlauben m\u00f6chten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                AppUtils.setDialogIcon(dialogBuilder, R.drawable.cc_shield);
                dialogBuilder.showIcon = Boolean.TRUE;
                // Each language uses its own listener codes for the settings, cancel and terms
                // buttons.
                DialogActionListener settingsListener = new DialogActionListener(this, 0);
                dialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                dialogBuilder.positiveListener = settingsListener;
                CancelClickListener cancelListener = new CancelClickListener(23);
                dialogBuilder.negativeText = "ANNULLIEREN";
                dialogBuilder.negativeListener = cancelListener;
                DialogActionListener termsListener = new DialogActionListener(this, 8);
                dialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                dialogBuilder.neutralListener = termsListener;
                dialogBuilder.cancelable = Boolean.FALSE;
                dialogBuilder.show();
            }

            // REGION holds one string and each block tests a different literal, so at most one of
            // the four dialogs appears.
            if (region.equals("EN")) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                dialogBuilder.title = "Background location";
                dialogBuilder.applyStyle();
                dialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                AppUtils.setDialogIcon(dialogBuilder, R.drawable.cc_shield);
                dialogBuilder.showIcon = Boolean.TRUE;
                DialogActionListener settingsListener = new DialogActionListener(this, 2);
                dialogBuilder.positiveText = "GO TO SETTINGS";
                dialogBuilder.positiveListener = settingsListener;
                CancelClickListener cancelListener = new CancelClickListener(21);
                dialogBuilder.negativeText = "CANCEL";
                dialogBuilder.negativeListener = cancelListener;
                DialogActionListener termsListener = new DialogActionListener(this, 1);
                dialogBuilder.neutralText = "TERMS AND CONDITIONS";
                dialogBuilder.neutralListener = termsListener;
                dialogBuilder.cancelable = Boolean.FALSE;
                dialogBuilder.show();
            }

            if (region.equals("NL")) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                dialogBuilder.title = "Achtergrond locatie";
                dialogBuilder.applyStyle();
                dialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                AppUtils.setDialogIcon(dialogBuilder, R.drawable.cc_shield);
                dialogBuilder.showIcon = Boolean.TRUE;
                DialogActionListener settingsListener = new DialogActionListener(this, 4);
                dialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                dialogBuilder.positiveListener = settingsListener;
                CancelClickListener cancelListener = new CancelClickListener(22);
                dialogBuilder.negativeText = "ANNULEREN";
                dialogBuilder.negativeListener = cancelListener;
                DialogActionListener termsListener = new DialogActionListener(this, 3);
                dialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                dialogBuilder.neutralListener = termsListener;
                dialogBuilder.cancelable = Boolean.FALSE;
                dialogBuilder.show();
            }

            if (region.equals("PL")) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                dialogBuilder.title = "Lokalizacja w tle";
                dialogBuilder.applyStyle();
                dialogBuilder.message = "Aby umo\u017cliwi\u0107 aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wy\u0142\u0105czony, ustaw opcj\u0119 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                AppUtils.setDialogIcon(dialogBuilder, R.drawable.cc_shield);
                dialogBuilder.showIcon = Boolean.TRUE;
                DialogActionListener settingsListener = new DialogActionListener(this, 6);
                dialogBuilder.positiveText = "PRZEJD\u0179 DO USTAWIE\u0143";
                dialogBuilder.positiveListener = settingsListener;
                CancelClickListener cancelListener = new CancelClickListener(22);
                dialogBuilder.negativeText = "ANULUJ";
                dialogBuilder.negativeListener = cancelListener;
                DialogActionListener termsListener = new DialogActionListener(this, 5);
                dialogBuilder.neutralText = "WARUNKI U\u017bYTKOWANIA";
                dialogBuilder.neutralListener = termsListener;
                dialogBuilder.cancelable = Boolean.FALSE;
                dialogBuilder.show();
            }
        }

        // From API 26, a background-capable service started from here must go through
        // startForegroundService, and the platform then requires that service to enter the
        // foreground. Older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            this.startService(new Intent(this, cc_aer_location_service.class));
        }

        // Without a connected network, the error screen is opened over this activity, but setup
        // continues either way.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            this.startActivity(new Intent(this.getBaseContext(), cc_aer_error.class));
            this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        this.locationManager = (LocationManager) this.getSystemService("location");
        // Both the gps and network providers deliver every fix to onLocationChanged, with 0 ms and
        // 0 m minimums. The points rely on frequent fixes, because a fix must fall within 20 m (or
        // 50 m for points 33 and 34).
        this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
        this.locationManager.requestLocationUpdates("network", 0L, 0.0F, this);
        Criteria criteria = new Criteria();
        String bestProvider = this.locationManager.getBestProvider(criteria, false);
        this.locationManager.getLastKnownLocation(bestProvider);
        this.songListView = this.findViewById(R.id.song_list);
        this.songs = new ArrayList<>();
        // Queries every external audio entry. A null cursor or an empty result leaves songs empty,
        // and the list then shows only its header row.
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once by name and reused for every row of the do-while
            // loop. That loop runs only after moveToFirst succeeds.
            int titleColumn = cursor.getColumnIndex("title");
            int idColumn = cursor.getColumnIndex("_id");
            int artistColumn = cursor.getColumnIndex("artist");

            do {
                AppUtils.addSong(cursor.getLong(idColumn), cursor.getString(titleColumn), cursor.getString(artistColumn), this.songs);
            } while (cursor.moveToNext());
        }

        // Sorting happens before the adapter is created, so the rows appear in SongComparator
        // order.
        Collections.sort(this.songs, new SongComparator(26));
        ViewGroup header = (ViewGroup) this.getLayoutInflater().inflate(R.layout.cc_aer_song, this.songListView, false);
        // The header must be added before setAdapter. The header is inflated from the same layout
        // as the song rows.
        this.songListView.addHeaderView(header);
        SongAdapter adapter = new SongAdapter(this, this.songs);
        this.songListView.setAdapter(adapter);
        // Builds the first media controller. onResume and songPicked replace it with a new one
        // when their flags ask for it.
        this.showMediaControls();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_cc_aer_player, menu);
        // The menu is saved for onBackPressed, and the rate-platform item is forced visible.
        this.optionsMenu = menu;
        MenuItem rateItem = menu.findItem(R.id.action_rate_platform);
        rateItem.setVisible(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home shows a non-cancelable spinner, saves the session and releases sensors,
                // location and both services. It then runs DelayedRunnable code 0 after 5000 ms.
                // Because sessionRecorded is now set, the later onDestroy skips a second save.
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setIcon(R.drawable.cc_shield);
                this.progressDialog.setMessage("Sending data to sportsdata.example ...");
                this.progressDialog.setTitle(this.getString(R.string.app_name));
                this.progressDialog.setProgressStyle(0);
                this.progressDialog.show();
                this.progressDialog.setCancelable(false);
                this.saveSession();
                this.releaseResources();
                (new Handler()).postDelayed(new DelayedRunnable(this, 0), 5000L);
                return true;
            case R.id.action_lock:
                // The id is already fixed by the case label, so this inner check always holds.
                if (item.getItemId() == R.id.action_lock) {
                    item.setIcon(this.getResources().getDrawable(R.drawable.locked_icon));
                    // setFlags(16, 16) sets FLAG_NOT_TOUCHABLE, so the window ignores touches. The
                    // back key still reaches onBackPressed, which clears the flag.
                    this.getWindow().setFlags(16, 16);
                    Toast.makeText(this.getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_mute:
                if (item.getItemId() == R.id.action_mute) {
                    item.setIcon(this.getResources().getDrawable(R.drawable.mute_icon));
                    // Muting only suppresses clip playback in onLocationChanged. Point detection
                    // and database writes continue.
                    this.interactionsOff = true;
                    Toast.makeText(this.getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_rate_platform:
                // Opens the rating screen and tells it the platform through FROM_ACTIVITY. This
                // activity then finishes, so onDestroy saves the session.
                Intent rateIntent = new Intent(this.getBaseContext(), cc_aer_rate_platform.class);
                rateIntent.putExtra("FROM_ACTIVITY", "Omnium Sanctorum");
                this.startActivity(rateIntent);
                this.finish();
                break;
            default:
                break;
        }

        // Every item, including ids with no case, is reported as handled.
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // wasPaused makes onResume rebuild the controller. The accelerometer listener is
        // registered again instead of removed, so steps keep counting while paused.
        this.wasPaused = true;
        this.sensorManager.registerListener(this, this.accelerometer, 3);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registering the same listener again keeps step counting active after a resume.
        this.sensorManager.registerListener(this, this.accelerometer, 3);
        if (this.wasPaused) {
            this.showMediaControls();
            this.wasPaused = false;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The music service is bound and started only once per instance, because
        // musicServiceIntent stays non-null until releaseResources clears it.
        if (this.musicServiceIntent == null) {
            this.musicServiceIntent = new Intent(this, cc_aer_music_service.class);
            // Flag 1 is Context.BIND_AUTO_CREATE. The explicit start keeps the service alive
            // beyond the binding until stopService runs in releaseResources or onDestroy.
            this.bindService(this.musicServiceIntent, this.musicConnection, 1);
            this.startService(this.musicServiceIntent);
        }
    }

    @Override
    public final void onStop() {
        this.mediaController.getClass();
        super.onStop();
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only accelerometer events (type 1) are forwarded. The event timestamp in nanoseconds and
        // the x, y and z values go to StepDetector.update.
        if (event.sensor.getType() == 1) {
            StepDetector detector = this.motionTracker;
            long timestamp = event.timestamp;
            float[] values = event.values;
            detector.update(timestamp, values[0], values[1], values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Each active zone fires once when the user comes within range of its point.
    @Override
    public final void onLocationChanged(Location location) {
        // Everything the point handlers need is read once per fix: the profile values, the
        // position, the date and time strings, the speed and the distance and calorie estimates.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = prefs.getString("USER_ID", "");
        int kg = prefs.getInt("KG", 0);
        int cm = prefs.getInt("HEIGHT", 0);
        // savedSpeed is the value stored by an earlier fix. The writes at points 11, 30, 33 and 34
        // send this older value, and the current speed is stored only afterwards.
        float savedSpeed = prefs.getFloat("SPEED", 0.0F);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Dates use the pattern MM-dd-yyyy and times use HH:mm:ss. The date string goes into
        // UserActivity, and the time goes into StartTime or EndTime.
        String date = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));
        String time = AppUtils.formatNow(new SimpleDateFormat("HH:mm:ss"));
        // speedOf receives the fix together with 3600 and 1000. The result is compared against 7.5
        // for the calorie factor and against the range 0 to 17 before it is stored.
        float speed = AppUtils.speedOf(location, 3600.0F, 1000.0F);
        // Worked example: 1000 steps at a height of 180 cm gives 180 × 0.415 = 74.7 cm per step,
        // 74700 cm in total, and 74700 / 100000 = 0.747 km.
        float distance = (float) ((double) this.stepCount * ((double) cm * 0.415)) / 100000.0F;
        double factor;
        // The factor depends only on this fix. A speed of 6.0, or even 0, gives 0.8 and marks
        // walking as seen, while 9.0 gives 1.02 and marks running as seen.
        if ((double) speed <= 7.5) {
            this.walkingSpeedSeen = true;
            factor = 0.8;
        } else {
            factor = 0.0;
        }

        if ((double) speed > 7.5) {
            this.runningSpeedSeen = true;
            factor = 1.02;
        }

        // Example: factor 0.8, 70 kg and 0.747 km give 0.8 × 70 × 0.747 ≈ 41.8 kcal. With the
        // default weight of 0 the result is 0.
        double calories = factor * (double) kg * (double) distance;

        // Point 1 stops location updates, plays its clip and turns the icon green. For a user with
        // an id it adds 1 to Platforms and ActiveAirPoints and records the start time.
        // resumeTracking then requests updates again.
        if (this.zone1Active) {
            try {
                Location.distanceBetween(this.zone1Latitude, this.zone1Longitude, latitude, longitude, this.distanceResults);
                // distanceResults[0] is in metres. For example, a fix 19.5 m away fires, while one
                // at exactly 20.0 m does not.
                if (this.distanceResults[0] < 20.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct1_notification);
                    // MediaPlayer.create returns null when the clip cannot be prepared. start then
                    // throws, the outer catch swallows the exception, and the zone flag stays
                    // true, so the point is tried again on the next fix.
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    // Clearing the URI first drops any image set from a URI before the resource
                    // icon is applied.
                    this.statusImage.setImageURI(null);
                    this.statusImage.setImageResource(R.drawable.constant_green_icon);
                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // LastPlatform receives the fixed value 104, the same value
                                // written at every point. The += columns count one more visit and
                                // one more point.
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setInt(3, 1);
                                statement.setInt(4, 1);
                                statement.setString(5, time);
                                statement.setString(6, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            // The finally block runs whether the write succeeded, failed or found
                            // no connection. Tracking therefore always resumes and sessionUpdated
                            // is always set. If point 31 or 32 was reached earlier, the assessment
                            // dialog is requested at the end of this call.
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                                this.platformAssessmentNeeded = true;
                            }

                            this.resumeTracking();
                            this.sessionUpdated = true;
                        }
                    } else {
                        // Without a user id, the same follow-up steps run without any database
                        // write.
                        if (this.alertShown) {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            this.platformAssessmentNeeded = true;
                        }

                        this.resumeTracking();
                        this.sessionUpdated = true;
                    }

                    // The flag is cleared only after the whole handler finishes, so an exception
                    // thrown above leaves point 1 active.
                    this.zone1Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Point 2 plays its clip and marks the session as updated. It neither stops location
        // updates nor writes to the database.
        if (this.zone2Active) {
            try {
                Location.distanceBetween(this.zone2Latitude, this.zone2Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct2_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    // This inner test repeats the outer range check, so once the clip step
                    // succeeds the finally block always clears the flag.
                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone2Active = false;
                            this.sessionUpdated = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Points 3 to 7, 9, 10, 12 to 16 and 18 to 29 follow this pattern: play a clip, set the
        // green icon, clear the flag. Nothing is written to the database.
        if (this.zone3Active) {
            try {
                Location.distanceBetween(this.zone3Latitude, this.zone3Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct3_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone3Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct4 clip played here is also used by points 13 and 15.
        if (this.zone4Active) {
            try {
                Location.distanceBetween(this.zone4Latitude, this.zone4Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct4_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone4Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct5 clip is shared with point 18.
        if (this.zone5Active) {
            try {
                Location.distanceBetween(this.zone5Latitude, this.zone5Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct5_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone5Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 6 is the only point that plays the ct6 clip.
        if (this.zone6Active) {
            try {
                Location.distanceBetween(this.zone6Latitude, this.zone6Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct6_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone6Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 7 is the only point that plays the ct7 clip.
        if (this.zone7Active) {
            try {
                Location.distanceBetween(this.zone7Latitude, this.zone7Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct7_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone7Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 8 shows the caution icon and vibrates for 100 ms instead of turning green. With
        // alertShown set, it vibrates a second time.
        if (this.zone8Active) {
            try {
                Location.distanceBetween(this.zone8Latitude, this.zone8Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct8_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.caution_icon);
                            ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.caution_icon);
                                ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone8Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct9 clip is shared with points 20, 23 and 24.
        if (this.zone9Active) {
            try {
                Location.distanceBetween(this.zone9Latitude, this.zone9Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct9_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone9Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct10 clip is shared with points 12, 16, 19, 27 and 29.
        if (this.zone10Active) {
            try {
                Location.distanceBetween(this.zone10Latitude, this.zone10Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone10Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 11 stops location updates and writes this session's estimate. It adds 1 to
        // ActiveAirPoints and sets Speed, Km and Kcal, then requests updates again through
        // resumeTracking.
        if (this.zone11Active) {
            try {
                Location.distanceBetween(this.zone11Latitude, this.zone11Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct11_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    this.statusImage.setImageURI(null);
                    this.statusImage.setImageResource(R.drawable.constant_green_icon);
                    if (this.alertShown) {
                        this.statusImage.setImageURI(null);
                        this.statusImage.setImageResource(R.drawable.constant_green_icon);
                    }

                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Km and Kcal receive this session's step estimate, not the daily
                                // totals kept by saveSession. Speed receives the value stored by
                                // an earlier fix.
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setInt(3, 1);
                                statement.setFloat(4, savedSpeed);
                                statement.setFloat(5, distance);
                                statement.setDouble(6, calories);
                                statement.setString(7, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            // Only a speed strictly between 0 and 17 replaces the stored SPEED.
                            // Example: stored 6.2 and current 8.0 means the database gets 6.2 and
                            // the preference becomes 8.0, while a current 0 or 18 leaves 6.2
                            // stored.
                            if (speed > 0.0F && speed < 17.0F) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }

                            this.resumeTracking();
                        }
                    } else {
                        if (speed > 0.0F && speed < 17.0F) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        this.resumeTracking();
                    }

                    // The flag is cleared after the write and the preference update, whichever
                    // branch ran.
                    this.zone11Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Point 12 reuses the ct10 clip of point 10.
        if (this.zone12Active) {
            try {
                Location.distanceBetween(this.zone12Latitude, this.zone12Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone12Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 13 reuses the ct4 clip.
        if (this.zone13Active) {
            try {
                Location.distanceBetween(this.zone13Latitude, this.zone13Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct4_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone13Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 14 is the only point that plays the ct12 clip.
        if (this.zone14Active) {
            try {
                Location.distanceBetween(this.zone14Latitude, this.zone14Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct12_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone14Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 15 reuses the ct4 clip as well.
        if (this.zone15Active) {
            try {
                Location.distanceBetween(this.zone15Latitude, this.zone15Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct4_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone15Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 16 is one of the four points, with 1, 32 and 33, that must all be reached before
        // saveSession sets PlatformATS.
        if (this.zone16Active) {
            try {
                Location.distanceBetween(this.zone16Latitude, this.zone16Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone16Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 17 shows the finish icon and vibrates for 100 ms. With alertShown set, it switches
        // to the letter_a icon and vibrates again.
        if (this.zone17Active) {
            try {
                Location.distanceBetween(this.zone17Latitude, this.zone17Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct13_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.finish_icon);
                            ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.letter_a_icon);
                                ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone17Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 18 reuses the ct5 clip of point 5.
        if (this.zone18Active) {
            try {
                Location.distanceBetween(this.zone18Latitude, this.zone18Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct5_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone18Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 19 reuses the ct10 clip.
        if (this.zone19Active) {
            try {
                Location.distanceBetween(this.zone19Latitude, this.zone19Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone19Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 20 reuses the ct9 clip.
        if (this.zone20Active) {
            try {
                Location.distanceBetween(this.zone20Latitude, this.zone20Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct9_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone20Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct15 clip is shared with points 25 and 28.
        if (this.zone21Active) {
            try {
                Location.distanceBetween(this.zone21Latitude, this.zone21Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct15_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone21Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The ct16 clip is shared with point 26.
        if (this.zone22Active) {
            try {
                Location.distanceBetween(this.zone22Latitude, this.zone22Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct16_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone22Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 23 reuses the ct9 clip.
        if (this.zone23Active) {
            try {
                Location.distanceBetween(this.zone23Latitude, this.zone23Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct9_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone23Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 24 reuses the ct9 clip.
        if (this.zone24Active) {
            try {
                Location.distanceBetween(this.zone24Latitude, this.zone24Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct9_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone24Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 25 reuses the ct15 clip.
        if (this.zone25Active) {
            try {
                Location.distanceBetween(this.zone25Latitude, this.zone25Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct15_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone25Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 26 reuses the ct16 clip.
        if (this.zone26Active) {
            try {
                Location.distanceBetween(this.zone26Latitude, this.zone26Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct16_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone26Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 27 reuses the ct10 clip.
        if (this.zone27Active) {
            try {
                Location.distanceBetween(this.zone27Latitude, this.zone27Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone27Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 28 reuses the ct15 clip.
        if (this.zone28Active) {
            try {
                Location.distanceBetween(this.zone28Latitude, this.zone28Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct15_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone28Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 29 reuses the ct10 clip.
        if (this.zone29Active) {
            try {
                Location.distanceBetween(this.zone29Latitude, this.zone29Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct10_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone29Active = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 30 repeats the write made at point 11, including its speed handling. It first
        // shows the healthy icon with a 100 ms vibration, and if alertShown is set that icon is
        // replaced by green.
        if (this.zone30Active) {
            try {
                Location.distanceBetween(this.zone30Latitude, this.zone30Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct11_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    this.statusImage.setImageURI(null);
                    this.statusImage.setImageResource(R.drawable.healthy_icon);
                    ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                    if (this.alertShown) {
                        this.statusImage.setImageURI(null);
                        this.statusImage.setImageResource(R.drawable.constant_green_icon);
                    }

                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setInt(3, 1);
                                statement.setFloat(4, savedSpeed);
                                statement.setFloat(5, distance);
                                statement.setDouble(6, calories);
                                statement.setString(7, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            if (speed > 0.0F && speed < 17.0F) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }

                            this.resumeTracking();
                        }
                    } else {
                        if (speed > 0.0F && speed < 17.0F) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        this.resumeTracking();
                    }

                    this.zone30Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Point 31 sets alertShown in its finally block. After that, a later hit at point 1
        // requests the assessment dialog.
        if (this.zone31Active) {
            try {
                Location.distanceBetween(this.zone31Latitude, this.zone31Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct2_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (this.distanceResults[0] <= 20.0) {
                        try {
                            this.statusImage.setImageURI(null);
                            this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            if (this.alertShown) {
                                this.statusImage.setImageURI(null);
                                this.statusImage.setImageResource(R.drawable.constant_green_icon);
                            }
                        } catch (Exception error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } finally {
                            this.zone31Active = false;
                            this.alertShown = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Point 32 records the end time and adds 1 to ActiveAirPoints. If point 1 or 2 was reached
        // earlier, it also requests the assessment dialog at the end of this same call.
        if (this.zone32Active) {
            try {
                Location.distanceBetween(this.zone32Latitude, this.zone32Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 20.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.ct14_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    this.statusImage.setImageURI(null);
                    this.statusImage.setImageResource(R.drawable.constant_green_icon);
                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setInt(3, 1);
                                statement.setString(4, time);
                                statement.setString(5, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            // sessionUpdated comes only from points 1 and 2, so a route entered at
                            // a later point never asks for an assessment here.
                            if (this.sessionUpdated) {
                                this.platformAssessmentNeeded = true;
                            }

                            this.resumeTracking();
                            this.alertShown = true;
                        }
                    } else {
                        if (this.sessionUpdated) {
                            this.platformAssessmentNeeded = true;
                        }

                        this.resumeTracking();
                        this.alertShown = true;
                    }

                    this.zone32Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Point 33 uses a wider 50 m radius and the finish clip, and it leaves the status icon
        // unchanged. It writes the session estimate and resets Rating to 0.
        if (this.zone33Active) {
            try {
                Location.distanceBetween(this.zone33Latitude, this.zone33Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 50.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.finish_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setFloat(3, savedSpeed);
                                statement.setFloat(4, distance);
                                statement.setDouble(5, calories);
                                // Rating is reset to 0 at the finish. A new rating arrives only
                                // through saveRating.
                                statement.setInt(6, 0);
                                statement.setString(7, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            if (speed > 0.0F && speed < 17.0F) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }

                            this.resumeTracking();
                        }
                    } else {
                        if (speed > 0.0F && speed < 17.0F) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        this.resumeTracking();
                    }

                    this.zone33Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Point 34 repeats point 33's finish handling at its own coordinates. Reaching either of
        // them makes saveSession also write the day's totals to the user row.
        if (this.zone34Active) {
            try {
                Location.distanceBetween(this.zone34Latitude, this.zone34Longitude, latitude, longitude, this.distanceResults);
                if (this.distanceResults[0] < 50.0) {
                    this.locationManager.removeUpdates(this);
                    this.releaseAlertPlayer();
                    this.alertPlayer = MediaPlayer.create(this, R.raw.finish_notification);
                    if (!this.interactionsOff) {
                        this.alertPlayer.start();
                    }

                    if (userId != "") {
                        try {
                            this.dbConnection = this.openConnection();
                            if (this.dbConnection == null) {
                                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                                statement.setString(1, date);
                                statement.setInt(2, 104);
                                statement.setFloat(3, savedSpeed);
                                statement.setFloat(4, distance);
                                statement.setDouble(5, calories);
                                statement.setInt(6, 0);
                                statement.setString(7, userId);
                                statement.executeUpdate();
                                statement.close();
                            }
                        } catch (SQLException error) {
                            this.statusImage.setImageResource(R.drawable.connection_error_icon);
                        } catch (RuntimeException error) {
                            this.statusImage.setImageResource(R.drawable.connection_icon);
                        } finally {
                            if (speed > 0.0F && speed < 17.0F) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("SPEED", speed);
                                editor.apply();
                            }

                            this.resumeTracking();
                        }
                    } else {
                        if (speed > 0.0F && speed < 17.0F) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }

                        this.resumeTracking();
                    }

                    this.zone34Active = false;
                }
            } catch (Exception ignored) {
            }
        }

        // Runs once per fix, after all points have been checked. setListener(this) registers this
        // activity, which implements saveRating from AppUiHelper.
        if (this.platformAssessmentNeeded) {
            try {
                AssessmentBuilder assessment = new AssessmentBuilder(this);
                assessment.setPlatform("Omnium Sanctorum");
                assessment.applyDefaults();
                assessment.applyStyle();
                assessment.setListener(this);
                assessment.show();
            } catch (Exception error) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                this.platformAssessmentNeeded = false;
            }
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // A toast confirms the change. Location updates are not requested again here.
        Toast.makeText(this.getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // The dialog cannot be dismissed by tapping outside it. GO TO SETTINGS uses
        // SettingsClickListener code 27.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location");
        builder.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        builder.setIcon(R.drawable.cc_shield);
        builder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 27));
        builder.setNegativeButton("CANCEL", new CancelClickListener(13));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // Dialog buttons exist only after show, so the buttons are coloured after the dialog is
        // shown. -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
        dialog.show();
        (AppUtils.colorButtons("#6600cc", dialog.getButton(-1), dialog, -2)).setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onStep() {
        // Called once per detected step. This count is the only input to the distance estimate.
        ++this.stepCount;
    }

    @Override
    public final void saveRating(int rating) {
        // Writes the given rating into the Rating column of the cc_user_data rows matched by the
        // platform name. A null connection shows a toast instead.
        try {
            this.dbConnection = this.openConnection();
            if (this.dbConnection == null) {
                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String query = "UPDATE cc_user_data SET Rating=? WHERE Platform='Omnium Sanctorum'";
                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                statement.setInt(1, rating);
                statement.executeUpdate();
                statement.close();
            }
        } catch (SQLException error) {
            this.statusImage.setImageResource(R.drawable.connection_error_icon);
        } catch (RuntimeException error) {
            this.statusImage.setImageResource(R.drawable.connection_icon);
        }
    }

    public final void releaseAlertPlayer() {
        // stop is called only while playing. reset and release then free the player, and setting
        // the field to null makes a second call do nothing.
        if (this.alertPlayer != null) {
            if (this.alertPlayer.isPlaying()) {
                this.alertPlayer.stop();
            }

            this.alertPlayer.reset();
            this.alertPlayer.release();
            this.alertPlayer = null;
        }
    }

    public final void releaseResources() {
        // Any held wake lock is released first. A new partial lock is then acquired and released
        // at once, so no wake lock is held when this method returns.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }

        if (this.wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.getSystemService("power");
            this.wakeLock = powerManager.newWakeLock(1, "solretor.com.aer::cc_wake_lock");
            this.wakeLock.acquire();
            this.wakeLock.release();
            this.wakeLock = null;
        }

        // Both services are stopped by explicit Intents. The stored music Intent is stopped again
        // if present, then the sensor and location listeners are removed.
        this.stopService(new Intent(this, cc_aer_location_service.class));
        this.stopService(new Intent(this, cc_aer_music_service.class));
        this.releaseAlertPlayer();
        if (this.musicServiceIntent != null) {
            this.stopService(this.musicServiceIntent);
        }
        this.sensorManager.unregisterListener(this);
        this.locationManager.removeUpdates(this);
        // Clearing musicServiceIntent lets a later onStart bind a new service. Clearing
        // musicService makes the MediaPlayerControl getters report nothing playing.
        this.musicService = null;
        this.musicServiceIntent = null;
    }

    public final void saveSession() {
        // Returns at once after the first call, so a save from the home item is not repeated by
        // onDestroy.
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int kg = prefs.getInt("KG", 0);
        int cm = prefs.getInt("HEIGHT", 0);
        float savedSpeed = prefs.getFloat("SPEED", 0.0F);
        String date = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));
        // The distance and calories use the same formulas as onLocationChanged. The factor here
        // comes from the latched speed flags instead of the latest fix.
        float distance = (float) ((double) this.stepCount * ((double) cm * 0.415)) / 100000.0F;
        double walkingFactor = this.walkingSpeedSeen ? 0.8 : 0.0;
        // Example: if running was ever seen, then 1.02 × 70 kg × 0.747 km ≈ 53.3 kcal. If only
        // walking was seen the factor is 0.8, and if neither was seen the result is 0.
        float calories = (float) ((this.runningSpeedSeen ? 1.02 : walkingFactor) * (double) kg * (double) distance);
        // DATE marks the day that the DISTANCE and CALORIES totals belong to. Both dates must
        // parse with DateFormats.dateFormatter(), otherwise LocalDate.parse throws.
        String lastDate = prefs.getString("DATE", "");
        if (!TextUtils.isEmpty(lastDate)) {
            DateTimeFormatter formatter = DateFormats.dateFormatter();
            LocalDate lastDay = LocalDate.parse(lastDate, formatter);
            LocalDate today = LocalDate.parse(date, formatter);
            // Same day: this session is added to the running totals. Example: 1.2 km stored plus
            // 0.747 km gives 1.947 km.
            if (ChronoUnit.DAYS.between(lastDay, today) == 0L) {
                AppUtils.putFloats(prefs, "DISTANCE", prefs.getFloat("DISTANCE", 0.0F) + distance, "CALORIES", prefs.getFloat("CALORIES", 0.0F) + calories);
            } else {
                // A different day starts new totals from this session alone and stores today as
                // DATE.
                AppUtils.putStringAndApply(date, AppUtils.editFloats(prefs, "DISTANCE", distance, "CALORIES", calories), "DATE");
            }
        } else {
            // With no DATE stored yet, the totals are started the same way as on a new day.
            AppUtils.putStringAndApply(date, AppUtils.editFloats(prefs, "DISTANCE", distance, "CALORIES", calories), "DATE");
        }

        // These are the day totals after the update above. They are written to the database, not
        // the session-only values.
        float totalDistance = prefs.getFloat("DISTANCE", 0.0F);
        double totalCalories = prefs.getFloat("CALORIES", 0.0F);
        // Vitality = round(km × 100 / 6). For example 0.747 km gives round(12.45) = 12, and 6 km
        // gives 100.
        int vitality = (int) Math.round(totalDistance * 100.0D / 6.0D);
        // The user row's Km and Kcal are set to the day totals only if finish point 33 or 34 was
        // reached in this session.
        if (!this.zone33Active || !this.zone34Active) {
            try {
                this.dbConnection = this.openConnection();
                if (this.dbConnection == null) {
                    Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement statement = this.dbConnection.prepareStatement(query);
                    statement.setFloat(1, totalDistance);
                    statement.setDouble(2, totalCalories);
                    statement.setString(3, userId);
                    statement.executeUpdate();
                    statement.close();
                }
            } catch (SQLException error) {
                this.statusImage.setImageResource(R.drawable.connection_error_icon);
            } catch (RuntimeException error) {
                this.statusImage.setImageResource(R.drawable.connection_icon);
            }
        }

        try {
            this.dbConnection = this.openConnection();
            if (this.dbConnection == null) {
                Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                // One session row is inserted per saved session. It holds the email, the date,
                // platform 104, the day's totals, the stored speed and the vitality score.
                String query = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                statement.setString(1, email);
                statement.setString(2, date);
                statement.setInt(3, 104);
                statement.setFloat(4, totalDistance);
                statement.setFloat(5, savedSpeed);
                statement.setDouble(6, totalCalories);
                statement.setInt(7, vitality);
                statement.executeUpdate();
                statement.close();
            }
        } catch (SQLException error) {
            this.statusImage.setImageResource(R.drawable.connection_error_icon);
        } catch (RuntimeException error) {
            this.statusImage.setImageResource(R.drawable.connection_icon);
        }

        // PlatformATS is set only when points 33, 1, 16 and 32 have all been reached.
        if (!this.zone33Active && !this.zone1Active && !this.zone16Active && !this.zone32Active) {
            try {
                this.dbConnection = this.openConnection();
                if (this.dbConnection == null) {
                    Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Omnium Sanctorum'";
                    PreparedStatement statement = this.dbConnection.prepareStatement(query);
                    statement.setInt(1, 1);
                    statement.executeUpdate();
                    statement.close();
                }
            } catch (SQLException error) {
                this.statusImage.setImageResource(R.drawable.connection_error_icon);
            } catch (RuntimeException error) {
                this.statusImage.setImageResource(R.drawable.connection_icon);
            }
        }

    }

    public final void resumeTracking() {
        // Called by the points that stopped updates, to request them again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int platform = prefs.getInt("PLATFORM", 0);
        this.locationManager = (LocationManager) this.getSystemService("location");
        // Updates are requested again with the same 0 ms and 0 m settings used in onCreate. The
        // new LocationManager replaces the field, and this activity remains the listener.
        this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
        this.locationManager.requestLocationUpdates("network", 0L, 0.0F, this);
        Criteria criteria = new Criteria();
        String bestProvider = this.locationManager.getBestProvider(criteria, false);
        this.locationManager.getLastKnownLocation(bestProvider);
        if (userId != "") {
            try {
                this.dbConnection = this.openConnection();
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String timestamp = format.format(now);
                // The status written is 1000 plus the stored PLATFORM. For example, PLATFORM 5
                // gives 1005, and an unset PLATFORM gives 1000.
                platform += 1000;
                PreparedStatement statement = this.dbConnection.prepareStatement(query);
                // InterconnectActivity gets the current local time formatted as yyyy-MM-dd
                // HH:mm:ss.
                statement.setString(1, timestamp);
                statement.setInt(2, platform);
                statement.setString(3, email);
                statement.executeUpdate();
                statement.close();
            } catch (SQLException error) {
                this.statusImage.setImageResource(R.drawable.connection_error_icon);
            } catch (RuntimeException error) {
                this.statusImage.setImageResource(R.drawable.connection_icon);
            }
        }

    }

    public final Connection openConnection() {
        // AppUtils.prepareConnection always runs before a connection is attempted.
        AppUtils.prepareConnection();

        try {
            // Closing the previous connection here keeps at most one connection open. Every caller
            // replaces dbConnection with the returned value.
            if (this.dbConnection != null) {
                this.dbConnection.close();
            }
            if (false) {
                throw new ClassNotFoundException();
            }

            // Touching the driver class loads it before the connection is opened.
            int initMarker = Driver.SQLSERVER;
            // Creating an instance forces class initialisation, and a JDBC driver registers itself
            // with DriverManager during initialisation. getConnection can then resolve the
            // jdbc:jtds URL.
            Driver.class.newInstance();
            return DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=DATABASE_NAME;user=DATABASE_USER;password=DATABASE_PASSWORD");
        } catch (SQLException error) {
            // Every failure sets a status icon and falls through to return null: an SQLException
            // shows connection_error_icon, and any other exception shows connection_icon.
            this.statusImage.setImageResource(R.drawable.connection_error_icon);
        } catch (ClassNotFoundException error) {
            this.statusImage.setImageResource(R.drawable.connection_icon);
        } catch (Exception error) {
            this.statusImage.setImageResource(R.drawable.connection_icon);
        }

        // Callers must handle null. Most check for it and show a toast, while onDestroy and
        // resumeTracking pass it straight to prepareStatement.
        return null;
    }

    public final void showMediaControls() {
        // Each call builds a new controller and drops the previous one. Previous and next use
        // PrevNextListener codes 0 and 1, this activity is the player, and the song list is the
        // anchor view.
        this.mediaController = new MediaControllerView(this);
        this.mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        this.mediaController.setMediaPlayer(this);
        this.mediaController.setAnchorView(this.findViewById(R.id.song_list));
        this.mediaController.setEnabled(true);
    }
}
