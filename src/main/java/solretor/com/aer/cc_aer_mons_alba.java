/*
 * Tracks a user past a fixed series of 28 map points. onCreate loads the platform's status row
 * from a remote SQL database to choose the header icons, and every GPS or network fix then reaches
 * onLocationChanged. An armed point within range plays a bundled clip, updates the status icon and
 * disarms; points 1, 14, 26, 27 and 28 also write progress to the user's database row.
 * Accelerometer steps give distance and calories, which saveDailyStats adds to daily totals in
 * shared preferences and uploads once. A bound music service backs the media controller, and
 * stopTracking or onDestroy stop services, sensors and location callbacks.
 */
package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.ActionReceiver;
import components.StepListener;
import components.CancelClickListener;
import components.DialogActionListener;
import components.DelayedRunnable;
import components.SettingsClickListener;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.TabSelectListener;

import android.Manifest;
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
 * The screen fills four roles. MediaPlayerControl methods forward play, pause and seek to the
 * bound music service, and LocationListener callbacks drive the point checks. SensorEventListener
 * passes raw accelerometer readings to StepDetector, and StepListener receives the detected steps
 * back through onStep.
 */
public class cc_aer_mons_alba<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl,
                                                            LocationListener, SensorEventListener, StepListener, AppUiHelper
{
    /**
     * Only stopTracking touches this lock, and it clears the field after releasing a held
     * instance, so the field is null once tracking has stopped.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * stepCount grows by one per onStep call and is never cleared in this class, so every distance
     * figure below counts from onCreate. stepDetector reports to this activity because onCreate
     * sets its listener to this.
     */
    public int stepCount; public SensorManager sensorManager; public StepDetector stepDetector;
    public Sensor accelerometer;

    /**
     * onLocationChanged sets these when a fix is at or below 7.5 (lowSpeed) or above 7.5
     * (highSpeed) on its speed scale. Nothing here clears them, and saveDailyStats lets highSpeed
     * win when both are set.
     */
    public boolean lowSpeed = false;
    public boolean highSpeed = false;

    /**
     * Points 27 and 28 use a 50 m radius instead of 20 m. saveDailyStats uploads Km and Kcal only
     * after at least one of them has fired, and point 27 is also one of the four points needed to
     * mark the platform complete.
     */
    public boolean zone27Armed = true;
    public boolean zone28Armed = true;

    /**
     * Each numbered point pairs an armed flag, true at start, with a fixed centre that
     * onLocationChanged reads. This class only ever clears these flags and never sets one back to
     * true.
     */
    public boolean zone1Armed = true;
    public final double zone1Latitude = 50.73623;
    public final double zone1Longitude = 14.98210;
    public boolean zone2Armed = true;
    public final double zone2Latitude = 50.73563;
    public final double zone2Longitude = 14.98202;
    public boolean zone3Armed = true;
    public final double zone3Latitude = 50.73498;
    public final double zone3Longitude = 14.98243;
    public boolean zone4Armed = true;
    public final double zone4Latitude = 50.73424;
    public final double zone4Longitude = 14.98289;
    public boolean zone5Armed = true;
    public final double zone5Latitude = 50.73367;
    public final double zone5Longitude = 14.98263;
    public boolean zone6Armed = true;
    public final double zone6Latitude = 50.73339;
    public final double zone6Longitude = 14.98240;
    public boolean zone7Armed = true;
    public final double zone7Latitude = 50.73252;
    public final double zone7Longitude = 14.98181;
    public boolean zone8Armed = true;
    public final double zone8Latitude = 50.73008;
    public final double zone8Longitude = 14.98762;
    public boolean zone9Armed = true;
    public final double zone9Latitude = 50.72954;
    public final double zone9Longitude = 14.98800;
    public boolean zone10Armed = true;
    public final double zone10Latitude = 50.72893;
    public final double zone10Longitude = 14.98865;
    public boolean zone11Armed = true;
    public final double zone11Latitude = 50.72873;
    public final double zone11Longitude = 14.98907;
    public boolean zone12Armed = true;
    public final double zone12Latitude = 50.72839;
    public final double zone12Longitude = 14.98997;
    public boolean zone13Armed = true;
    public final double zone13Latitude = 50.72805;
    public final double zone13Longitude = 14.99180;
    public boolean zone14Armed = true;
    public final double zone14Latitude = 50.72801;
    public final double zone14Longitude = 14.99229;
    public boolean zone15Armed = true;
    public final double zone15Latitude = 50.72774;
    public final double zone15Longitude = 14.99482;
    public boolean zone16Armed = true;
    public final double zone16Latitude = 50.72725;
    public final double zone16Longitude = 14.99636;

    public boolean zone17Armed = true;
    public final double zone17Latitude = 50.72677;
    public final double zone17Longitude = 14.99790;
    public boolean zone18Armed = true;
    public final double zone18Latitude = 50.72617;
    public final double zone18Longitude = 14.99908;
    public boolean zone19Armed = true;
    public final double zone19Latitude = 50.72582;
    public final double zone19Longitude = 14.99964;
    public boolean zone20Armed = true;
    public final double zone20Latitude = 50.72528;
    public final double zone20Longitude = 15.00007;
    public boolean zone21Armed = true;
    public final double zone21Latitude = 50.72500;
    public final double zone21Longitude = 15.00074;
    public boolean zone22Armed = true;
    public final double zone22Latitude = 50.72449;
    public final double zone22Longitude = 15.00110;
    public boolean zone23Armed = true;
    public final double zone23Latitude = 50.72377;
    public final double zone23Longitude = 15.00175;
    public boolean zone24Armed = true;
    public final double zone24Latitude = 50.72288;
    public final double zone24Longitude = 15.00254;
    public boolean zone25Armed = true;
    public final double zone25Latitude = 50.72156;
    public final double zone25Longitude = 15.00288;

    /**
     * Reaching point 26 records EndTime and sets zone28Check. If sessionSaved is already true, it
     * also schedules the condition assessment.
     */
    public boolean zone26Armed = true;
    public final double zone26Latitude = 50.72044;
    public final double zone26Longitude = 15.00461;
    /**
     * Centre for the point guarded by zone27Armed, which is declared further up apart from these
     * coordinates.
     */
    public final double zone27Latitude = 50.73140;
    public final double zone27Longitude = 14.98424;

    /**
     * This flag is raised by reaching point 25 or point 26, not by the zone28 coordinates. Once it
     * is true, later point handlers repeat their status icon updates, point 6 vibrates a second
     * time, point 8 switches to the ice icon, and point 1 requests the assessment dialog.
     */
    public boolean zone28Check = false;
    public final double zone28Latitude = 50.72761;
    public final double zone28Longitude = 14.99561;

    /**
     * Assigned in onCreate and again on every restartLocationUpdates call. onDestroy and
     * stopTracking remove this activity's updates through whichever instance is current.
     */
    public LocationManager locationManager;

    /**
     * Kept from onCreateOptionsMenu so onBackPressed can reset the lock and mute icons. It is null
     * until the menu has been created.
     */
    public Menu optionsMenu;
    /**
     * Raised when point 1 or point 2 fires. Point 26 reads it to decide whether the assessment
     * dialog should follow.
     */
    public boolean sessionSaved = false;
    /**
     * Request flag for the assessment dialog. It is consumed and cleared at the end of the same
     * onLocationChanged call that set it.
     */
    public boolean conditionCheckPending = false;
    /**
     * When true, point clips are still created but not started. The menu's interactions item sets
     * it and onBackPressed clears it.
     */
    public boolean interactionsOff = false;

    /**
     * setupMediaController replaces this with a new instance each time it runs: on create, after a
     * pause and resume, and when a song is picked after a pause.
     */
    public MediaControllerView mediaController;
    /**
     * Player for point clips only, separate from the music service's player. releaseMediaPlayer
     * frees it before each new clip, so at most one clip player exists at a time.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Filled from the device audio library in onCreate and handed to SongAdapter after sorting.
     */
    public ArrayList songList;
    public ListView songListView;
    public cc_aer_music_service musicService;
    public Intent serviceIntent;
    /**
     * This class only reads the flag. The position, duration and isPlaying guards need it true
     * before they touch the service's player.
     */
    public boolean serviceBound = false;
    /**
     * Set in onPause so the next onResume rebuilds the media controller, then cleared there.
     */
    public boolean resumedFromPause = false;
    /**
     * Set by pause. songPicked rebuilds the controller when it finds the flag set, then clears it.
     */
    public boolean mediaPaused = false;
    /**
     * Output buffer for Location.distanceBetween, which writes the distance in metres to element 0
     * and bearings to elements 1 and 2. Every point check overwrites it and reads only element 0,
     * so after a fix it holds the distance to the last armed point tested.
     */
    public final float[] zoneDistances = new float[28];

    /**
     * Registered for the local broadcast action in onCreate and unregistered in onDestroy.
     */
    public final ActionReceiver screenReceiver = new ActionReceiver(20);

    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 20);

    /**
     * Created only by the home action. onDestroy dismisses it when it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Makes saveDailyStats run its body at most once per activity instance, even though both the
     * home action and onDestroy call it.
     */
    public boolean sessionRecorded;
    /**
     * statusIcon doubles as the error indicator. Database catch blocks set it to ic_connection for
     * SQL errors and to ic_no_connection for runtime failures, while point handlers set it to the
     * point's icon.
     */
    public ImageView statusIcon, warningIcon, weatherIcon, platformIcon, startPointIcon,
            endPointIcon, extraIcon, ratingIcon;
    /**
     * Same view as the local geometricProgressView in onCreate, since both are looked up by
     * R.id.aer_progress_form.
     */
    public GeometricProgressView progressView;
    public TabLayout tabLayout;
    /**
     * Shared connection slot. openConnection closes whatever it holds before opening a new one, so
     * each database step reconnects, and a statement from an earlier call cannot be used after the
     * next open.
     */
    public Connection dbConnection;

    /**
     * Writes the given rating to the Rating column of every cc_user_data row whose Platform equals
     * this screen's fixed platform name. A null connection only shows a toast, and failures change
     * statusIcon instead of propagating.
     */
    @Override
    public final void saveRating(int rating) {

        try {

            // Also stored in the shared field so the next openConnection call closes it.
            Connection connection = openConnection();
            dbConnection = connection;

            if (connection == null) {

                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }

            else {

                String updateData = "UPDATE cc_user_data SET Rating=? WHERE Platform='Mons Alba'";

                PreparedStatement preparedStatement = connection.prepareStatement(updateData);
                preparedStatement.setInt(1, rating);
                preparedStatement.executeUpdate();
                // The statement is closed here, but the connection stays open in dbConnection
                // until the next openConnection call.
                preparedStatement.close();
            }
        }

        catch (SQLException __) {

            // SQL failures leave ic_connection on statusIcon. Any other runtime failure, caught
            // below, leaves ic_no_connection.
            statusIcon.setImageResource(R.drawable.ic_connection);
        }

        catch (RuntimeException ___) {

            statusIcon.setImageResource(R.drawable.ic_no_connection);
        }
    }

    /**
     * Callback from StepDetector. Each detected step adds one to the counter used for distance and
     * calories.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Builds the screen in a fixed order: step sensing, header icons from the platform row, action
     * bar, progress view and tabs, the background-location prompt, the location service, a network
     * check, location updates, then the song list and media controller. Errors in the database
     * block are swallowed, so the icons keep their defaults when the query fails.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_mons_alba);

        // Listens only for this app-local broadcast action; onDestroy removes the same receiver.
        if (screenReceiver != null) {

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    screenReceiver, new IntentFilter("solretor.com.aer.ACTION")
            );
        }

        PowerManager powerManager = (PowerManager)
                getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock startupLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "solretor.com.aer::cc_wake_lock");

        startupLock.acquire(); startupLock.release();

        // Accelerometer events at SENSOR_DELAY_NORMAL go to onSensorChanged, which forwards them
        // to stepDetector. stepDetector then calls onStep back on this activity.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        stepDetector = new StepDetector(); stepDetector.listener = this;

        // This value selects one of four icon branches below. The branches are: at least 11;
        // exactly 1; at most 2, which here means 2, 0 or below because 1 is taken first; and the
        // remaining 3 to 10.
        int androidSdk = AppUtils.calendarValue(2,1);

        statusIcon = findViewById(R.id.aer_rating);
        platformIcon = findViewById(R.id.aer_transit_icon);
        weatherIcon = findViewById(R.id.aer_local_weather);
        startPointIcon = findViewById(R.id.aer_favorite_track);
        warningIcon = findViewById(R.id.aer_warning_level);
        ratingIcon = findViewById(R.id.aer_rate);
        endPointIcon = findViewById(R.id.aer_dashboard);
        extraIcon = findViewById(R.id.aer_extra);
        // Local handle on the progress view, used only to hide it when the platform status is 2.
        GeometricProgressView geometricProgressView = findViewById(R.id.aer_progress_form);

        platformIcon.setImageResource(R.drawable.ic_train_);

        // Defaults before the database answers: warning and weather both show inactive, and the
        // end-point icon is invisible but still takes layout space.
        warningIcon.setImageResource(R.drawable.ic_warning_inactive);
        weatherIcon.setImageResource(R.drawable.ic_weather_inactive);
        endPointIcon.setVisibility(View.INVISIBLE);

        try {
            dbConnection = openConnection();

            if (dbConnection != null) {

                ResultSet resultSet;
                Statement statement = dbConnection.createStatement();

                // Reads every column of the rows for this platform. Each row is applied in turn,
                // so with several rows the last one's Status and Warning decide the icons.
                String readUserDetails = "select * from cc_platform_data where Platform= 'Mons Alba'";
                resultSet = statement.executeQuery(readUserDetails);

                while (resultSet.next()) {
                    int Status = resultSet.getInt("Status");
                    int Warning = resultSet.getInt("Warning");

                    // Status 0 shows the weather level from Warning, Status 1 and 2 set other icon
                    // sets further down, and any other status leaves the defaults.
                    if(Status == 0)
                    {
                        if (androidSdk >= 11) {

                            // Warning 0 or 11 and above shows an empty weather icon. Values 1 to 4
                            // each have their own weather icon and switch on the warning icon.
                            // Values 5 to 10 and negatives match nothing and leave the inactive
                            // defaults.
                            if(Warning == 0 || Warning >= 11){ weatherIcon.setImageResource(R.drawable.ic_weather_empty); }

                            else if(Warning == 1) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_balance);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 2) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_3);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 3) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_8);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 4) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_18);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                        }

                        else if (androidSdk == 1) {

                            // Same Warning mapping as the branch above, except that the last line
                            // of this branch sets ic_warning_off unconditionally. For this value
                            // the warning icon therefore ends as off, whatever Warning was.
                            if(Warning == 0 || Warning >= 11) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_empty);
                            }
                            else if(Warning == 1) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_balance);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 2) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_3);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 3) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_8);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 4) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_18);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }

                            warningIcon.setImageResource(R.drawable.ic_warning_off);
                        }

                        else if (androidSdk <= 2) {

                            // Same mapping as the first branch, applied for the values 2, 0 and
                            // below.
                            if(Warning == 0 || Warning >= 11) { weatherIcon.setImageResource(R.drawable.ic_weather_empty); }

                            else if(Warning == 1) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_balance);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 2) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_3);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 3) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_8);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                            else if(Warning == 4) {
                                weatherIcon.setImageResource(R.drawable.ic_weather_18);
                                warningIcon.setImageResource(R.drawable.ic_warning);
                            }
                        }

                        else if(Warning == 0 || Warning >= 11) { weatherIcon.setImageResource(R.drawable.ic_weather_default); }

                        else
                        if(Warning == 1) {
                            // This last branch is reached for values 3 to 10. Here Warning 0 or 11
                            // and above shows ic_weather_default instead of ic_weather_empty,
                            // while 1 to 4 map as in the other branches.
                            weatherIcon.setImageResource(R.drawable.ic_weather_balance);
                            warningIcon.setImageResource(R.drawable.ic_warning);
                        }
                        else if(Warning == 2) {
                            weatherIcon.setImageResource(R.drawable.ic_weather_3);
                            warningIcon.setImageResource(R.drawable.ic_warning);
                        }
                        else if(Warning == 3) {
                            weatherIcon.setImageResource(R.drawable.ic_weather_8);
                            warningIcon.setImageResource(R.drawable.ic_warning);
                        }
                        else if(Warning == 4) {
                            weatherIcon.setImageResource(R.drawable.ic_weather_18);
                            warningIcon.setImageResource(R.drawable.ic_warning);
                        }
                    }

                    else if(Status == 1) {
                        // Status 1 shows the coloured connection icon and keeps the train icon.
                        statusIcon.setImageResource(R.drawable.ic_connection_colored);
                        platformIcon.setImageResource(R.drawable.ic_train_);
                    }

                    else if(Status == 2) {
                        // Status 2 switches to the monument and fire icons and greys out weather
                        // and warning. It also removes the rate, dashboard, extra and progress
                        // views from the layout with GONE.
                        statusIcon.setImageResource(R.drawable.ic_no_connection);
                        platformIcon.setImageResource(R.drawable.ic_monument);
                        startPointIcon.setImageResource(R.drawable.ic_fire);
                        weatherIcon.setImageResource(R.drawable.ic_weather_inactive);
                        warningIcon.setImageResource(R.drawable.ic_warning_inactive);
                        ratingIcon.setVisibility(View.GONE);
                        endPointIcon.setVisibility(View.GONE);
                        extraIcon.setVisibility(View.GONE);
                        geometricProgressView.setVisibility(View.GONE);
                    }
                }
            }
        }

        catch (Exception __) { }

        // The action bar shows an up arrow. Tapping it arrives in onOptionsItemSelected as
        // android.R.id.home, which ends tracking.
        getSupportActionBar();
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mons Alba");

        // Spinner styling: a six-angled triangle figure, a purple colour, a one-second cycle, and
        // padding taken in pixels from the progressViewWidth dimension.
        progressView = findViewById(R.id.aer_progress_form);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000); int ex = getResources().getDimensionPixelOffset(R.dimen.progressViewWidth);
        progressView.setFigurePadding(ex);

        // All three tabs share one TabSelectListener built with this activity.
        tabLayout = findViewById(R.id.akg_drawer_tabs);
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_train);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_weather);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_fire_);

        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 23));

        // REGION chooses the language of the background-location prompt. Only DE, EN, NL and PL
        // have a dialog, so any other value, including the empty default, shows none.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String region = sharedPreferences.getString ("REGION","");

        // The prompt appears only on API level R or later, when fine location is already granted
        // (0 is PERMISSION_GRANTED) but background location is not.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0 &&
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != 0) {

                if(region.equals("DE")) {

                    // German dialog with a positive button to settings, a negative cancel button
                    // and a neutral terms button; cancelable is set to false.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Standort im Hintergrund";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.krc_alert24_);

                    dialogBuilder.showIcon = Boolean.TRUE;
                    DialogActionListener settingsListener = new DialogActionListener(this, 0);
                    dialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                    dialogBuilder.positiveListener = settingsListener;
                    CancelClickListener dialogClickListener = new CancelClickListener(8);
                    dialogBuilder.negativeText = "ANNULLIEREN";
                    dialogBuilder.negativeListener = dialogClickListener;
                    DialogActionListener termsListener = new DialogActionListener(this, 8);
                    dialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                    dialogBuilder.neutralListener = termsListener;
                    dialogBuilder.cancelable = Boolean.FALSE; dialogBuilder.show();
                }

                // English version of the same dialog; only the texts and the listener codes
                // differ.
                if(region.equals("EN")) {

                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Background location";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.krc_alert24_);

                    dialogBuilder.showIcon = Boolean.TRUE;
                    DialogActionListener settingsListener = new DialogActionListener(this, 2);
                    dialogBuilder.positiveText = "GO TO SETTINGS";
                    dialogBuilder.positiveListener = settingsListener;
                    CancelClickListener dialogClickListener = new CancelClickListener(6);
                    dialogBuilder.negativeText = "CANCEL";
                    dialogBuilder.negativeListener = dialogClickListener;
                    DialogActionListener termsListener = new DialogActionListener(this, 1);
                    dialogBuilder.neutralText = "TERMS AND CONDITIONS";
                    dialogBuilder.neutralListener = termsListener;
                    dialogBuilder.cancelable = Boolean.FALSE; dialogBuilder.show();
                }

                // Dutch version of the same dialog, with its own listener codes.
                if(region.equals("NL")) {

                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Achtergrond locatie";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.krc_alert24_);

                    dialogBuilder.showIcon = Boolean.TRUE;
                    DialogActionListener settingsListener = new DialogActionListener(this, 4);
                    dialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                    dialogBuilder.positiveListener = settingsListener;
                    CancelClickListener dialogClickListener = new CancelClickListener(6);
                    dialogBuilder.negativeText = "ANNULEREN";
                    dialogBuilder.negativeListener = dialogClickListener;
                    DialogActionListener termsListener = new DialogActionListener(this, 3);
                    dialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                    dialogBuilder.neutralListener = termsListener;
                    dialogBuilder.cancelable = Boolean.FALSE; dialogBuilder.show();
                }

                // Polish version of the same dialog, with its own listener codes.
                if(region.equals("PL")) {

                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.title = "Lokalizacja w tle";
                    dialogBuilder.applyStyle();
                    dialogBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję \'Zawsze zezwalaj\' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(dialogBuilder, R.drawable.krc_alert24_);

                    dialogBuilder.showIcon = Boolean.TRUE;
                    DialogActionListener settingsListener = new DialogActionListener(this, 6);
                    dialogBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    dialogBuilder.positiveListener = settingsListener;
                    CancelClickListener dialogClickListener = new CancelClickListener(7);
                    dialogBuilder.negativeText = "ANULUJ";
                    dialogBuilder.negativeListener = dialogClickListener;
                    DialogActionListener termsListener = new DialogActionListener(this, 5);
                    dialogBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                    dialogBuilder.neutralListener = termsListener;
                    dialogBuilder.cancelable = Boolean.FALSE; dialogBuilder.show();
                }
            }
        }

        // From API level O, a service started from the background must be started as a foreground
        // service. startForegroundService is used there, and plain startService on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent intentService = new Intent(this, cc_aer_location_service.class);
            ContextCompat.startForegroundService(this, intentService);
        }

        else {

            startService(new Intent(this, cc_aer_location_service.class));
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active or connected network, the error screen is opened on top, but onCreate
        // carries on and finishes the rest of setup.
        if (networkInfo == null || !networkInfo.isConnected())
        {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Both providers report with no minimum time or distance, so every fix from either one
        // reaches onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,this);
        // Passing false lets getBestProvider also consider providers that are currently disabled.
        Criteria criteria = new Criteria(); String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        songListView = findViewById(R.id.song_list);
        songList = new ArrayList<>();

        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries all columns of external audio media with no filter or sort order; sorting
        // happens afterwards with SongComparator.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // A null cursor or an empty library skips the loop, leaving an empty list that is still
        // sorted and shown.
        if(musicCursor!=null && musicCursor.moveToFirst()){

            // Column indexes are looked up once, before the loop, and reused for every row.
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

        // The header view is added before setAdapter, which ListView requires on older Android
        // versions.
        Collections.sort(songList, new SongComparator(20));
        ViewGroup footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.aer_list_footer, songListView, false);
        songListView.addHeaderView(footerView); SongAdapter songAdt = new SongAdapter(this, songList);
        songListView.setAdapter(songAdt); setupMediaController();
    }

    /**
     * Inflates the tracking menu, keeps the Menu for onBackPressed and forces the rate item
     * visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aer_tracking_menu, menu);

        optionsMenu = menu;

        MenuItem rateItem = menu.findItem(R.id.action_rate);
        rateItem.setVisible(true);

        return true;
    }

    /**
     * Teardown: marks the user's contact row with InterconnectStatus 1, unregisters the receiver,
     * dismisses any progress dialog and stops both services. It then frees the clip player, stops
     * sensor and location callbacks, unbinds music, saves daily stats and finishes. saveDailyStats
     * returns early if the home action already ran it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user_id = sharedPreferences.getString ("USER_ID","");
        String email = sharedPreferences.getString ("EMAIL","");

        // The contact row is matched by the EMAIL preference; USER_ID only decides whether the
        // write is attempted.
        if(user_id != "") {

            try {

                dbConnection = openConnection();

                String updateData = "UPDATE cc_interconnect_contact_data " +
                                    "SET InterconnectStatus=?" +
                                    " WHERE InterconnectEmailContact=?";

                PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);

                preparedStatement.setInt(1, 1);
                preparedStatement.setString(2, email);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            catch (SQLException __) {

                statusIcon.setImageResource(R.drawable.ic_connection);
            }

            catch (RuntimeException ___) {

                statusIcon.setImageResource(R.drawable.ic_no_connection);
            }
        }

        if (screenReceiver != null) {

            try {

                // A failure to unregister opens the error screen instead of ending the teardown
                // with an exception.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(screenReceiver);
            }

            catch (Exception ____) {

                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        // Dismissing here keeps a dialog still shown by the home action from outliving its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));

        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        // Unbinding pairs with the bindService call made in onStart.
        unbindService(musicConnection);
        saveDailyStats();
        finish();
    }

    /**
     * Runs for every fix from the GPS and network providers. It derives distance and calories from
     * the step count, then tests points 1 to 28 in order, so several points can fire in one call
     * and each later clip replaces the earlier one. An exception inside one point's check is
     * swallowed and skips only that point, which stays armed. The call ends by showing the
     * assessment dialog if any point asked for it.
     */
    @Override
    public final void onLocationChanged(Location location) {

        // Profile values come from default shared preferences. KG and HEIGHT default to 0, which
        // makes distance and calories 0.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String ID = sharedPreferences.getString("USER_ID", "");
        int id_kg = sharedPreferences.getInt("KG", 0);
        int height = sharedPreferences.getInt("HEIGHT", 0);

        // Speed remembered from an earlier fix. The database writes below send this stored value,
        // while this fix's speed can only replace it for later calls.
        float user_speed = sharedPreferences.getFloat("SPEED", (float) 0.0);

        double user_latitude = location.getLatitude(),
               user_longitude = location.getLongitude();

        // Date and time strings for the database columns, formatted from the current clock.
        String CurrentDate = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));

        String CurrentTime = AppUtils.formatNow(new SimpleDateFormat("HH:mm:ss"));

        // Current speed from AppUtils.speedOf; the 7.5 and 17 thresholds below are compared
        // against this value.
        float user_speed_kph = AppUtils.speedOf(location, 3600, 1000);

        // Step length is height times 0.415, and distance is steps times step length divided by
        // 100000. Example: HEIGHT 180 and 1000 steps give 180 * 0.415 = 74.7, then 74700, then
        // 0.747.
        double kWalk = height * 0.415; float DISTANCE = (float) (stepCount * kWalk);
        DISTANCE = DISTANCE / 100000;

        double calories;

        // The calorie factor follows this fix's speed: 0.8 at or below 7.5 and 1.02 above,
        // multiplied by KG and DISTANCE. Example: 70 kg and 0.747 give 41.832 at low speed and
        // 53.3358 at high speed.
        if (user_speed_kph <= 7.5) {

            calories = id_kg * 0.8 * DISTANCE;
            lowSpeed = true;
        }

        else {

            // For speeds above 7.5, the next block replaces this value with the 1.02 factor
            // result.
            calories = id_kg * 0 * DISTANCE;
        }

        if (user_speed_kph > 7.5)
        {
            highSpeed = true;
            calories = id_kg * 1.02 * DISTANCE;
        }

        // Each zone fires once, when the user comes within range of its coordinates.
        if (zone1Armed) {

            // Point 1 starts the run. Like points 14, 26, 27 and 28, it pauses location updates,
            // writes to the user's row and re-requests updates in a finally block, so the listener
            // is registered again even when the database write fails.
            try {

                Location.distanceBetween(
                        zone1Latitude, zone1Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                // The distance is in metres; strictly under 20 counts as arriving.
                if (zoneDistances[0] < 20) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    // MediaPlayer.create prepares the bundled clip. Muting only skips start, so
                    // the created player is still freed by the next releaseMediaPlayer.
                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_airplane);

                    try {

                        if (ID != "") {

                            try {

                                dbConnection = openConnection();

                                if (dbConnection == null) {

                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {

                                    // Point 1 stamps UserActivity with today's date and StartTime
                                    // with the current time, sets LastPlatform, and adds one to
                                    // both Platforms and ActiveAirPoints, all on the row keyed by
                                    // USER_ID.
                                    String updateData = "UPDATE cc_user_data SET " +
                                                        "UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=?" +
                                                        " WHERE UserID=?";

                                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                                    preparedStatement.setString(1, CurrentDate);
                                    preparedStatement.setInt(2, 7);
                                    preparedStatement.setInt(3, 1);
                                    preparedStatement.setInt(4, 1);
                                    preparedStatement.setString(5, CurrentTime);
                                    preparedStatement.setString(6, ID);
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                }
                            }

                            catch (SQLException __) {

                                // Errors here only change statusIcon; the finally block still runs
                                // the follow-up steps.
                                statusIcon.setImageResource(R.drawable.ic_connection);
                            }

                            catch (RuntimeException ___) {

                                statusIcon.setImageResource(R.drawable.ic_no_connection);
                            }

                            finally {

                                // If point 25 or 26 was already reached, arriving at point 1
                                // requests the assessment dialog at the end of this call.
                                if (zone28Check) {

                                    statusIcon.setImageURI(null);
                                    statusIcon.setImageResource(R.drawable.ic_airplane);
                                    conditionCheckPending = true;
                                }

                                // Re-registers location updates, which also updates the contact
                                // row, then marks the session as saved and disarms point 1.
                                restartLocationUpdates(); sessionSaved = true; zone1Armed = false;
                            }
                        }

                        else {

                            // In the other branch of the ID check no row is written, but the same
                            // follow-up steps run, so the point still disarms.
                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                                conditionCheckPending = true;
                            }

                            restartLocationUpdates(); sessionSaved = true; zone1Armed = false;
                        }
                    }

                    catch (Exception _____) { }
                }
            }

            catch (Exception ______) { }
        }

        // Point 2 plays a clip and sets the airplane icon. Its finally block disarms it and raises
        // sessionSaved, so reaching either point 1 or point 2 lets point 26 request the
        // assessment.
        if (zone2Armed) {

            try {

                Location.distanceBetween(
                        zone2Latitude, zone2Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    // A failure while setting icons falls to the catch that shows ic_connection,
                    // and the finally still disarms the point.
                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone2Armed = false; sessionSaved = true; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        // Points 3 to 5, 9 to 13 and 15 to 24 follow point 2's pattern with their own clip, but
        // their finally block only disarms the point.
        if (zone3Armed) {

            try {

                Location.distanceBetween(
                        zone3Latitude, zone3Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_2);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone3Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone4Armed) {

            try {

                Location.distanceBetween(
                        zone4Latitude, zone4Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 4 plays reverse_2_effect, the same clip as point 22.
                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_2_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone4Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone5Armed) {

            try {

                Location.distanceBetween(
                        zone5Latitude, zone5Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 5 plays pilot_ford, the clip shared with points 9, 12 and 19.
                    mediaPlayer = MediaPlayer.create(this, R.raw.pilot_ford);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone5Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone6Armed) {

            try {

                Location.distanceBetween(
                        zone6Latitude, zone6Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 6 is the only point that shows the warning icon.
                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_barrel);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_warning);

                            // Point 6 vibrates for 100 ms, and once more when zone28Check is set.
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            v.vibrate(100);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_warning);

                                Vibrator x = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                x.vibrate(100);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone6Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone7Armed) {

            try {

                Location.distanceBetween(
                        zone7Latitude, zone7Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.so_good);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            // Point 7 shows the airport icon and vibrates; with zone28Check set,
                            // the icon is replaced by the airplane icon.
                            statusIcon.setImageResource(R.drawable.ic_airport);

                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            v.vibrate(100);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone7Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone8Armed) {

            try {

                Location.distanceBetween(
                        zone8Latitude, zone8Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.ice);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                // Only point 8 switches to the ice icon, and only when zone28Check
                                // is set; it also vibrates then.
                                statusIcon.setImageResource(R.drawable.ic_ice_);

                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(100);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone8Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone9Armed) {

            try {

                Location.distanceBetween(
                        zone9Latitude, zone9Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.pilot_ford);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone9Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone10Armed) {

            try {

                Location.distanceBetween(
                        zone10Latitude, zone10Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 10 shares reverse_1_effect with points 2, 18, 21 and 25.
                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone10Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone11Armed) {

            try {

                Location.distanceBetween(
                        zone11Latitude, zone11Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 11 and point 24 both play reverse_3.
                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_3);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone11Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone12Armed) {

            try {

                Location.distanceBetween(
                        zone12Latitude, zone12Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.pilot_ford);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone12Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone13Armed) {

            try {

                Location.distanceBetween(
                        zone13Latitude, zone13Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // so_good plays here and at points 7 and 17.
                    mediaPlayer = MediaPlayer.create(this, R.raw.so_good);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone13Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        // Point 14 is a checkpoint. Besides the clip and icon, it writes speed, distance and
        // calories to the user's row and may store the current speed.
        if (zone14Armed) {

            try {

                Location.distanceBetween(
                        zone14Latitude, zone14Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_3_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_airplane);

                    if (zone28Check) {

                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_airplane);
                    }

                    // This try has no catch of its own, only the finally below. The speed update,
                    // re-registration and disarming therefore run even when the write fails, and
                    // any remaining exception is swallowed by the outer catch.
                    try {

                        if (ID != "") {

                            try {

                                dbConnection = openConnection();

                                if (dbConnection == null) {

                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }

                                else {

                                    // Speed is the previously stored SPEED preference, while Km
                                    // and Kcal are this call's DISTANCE and calories figures;
                                    // ActiveAirPoints grows by one.
                                    String updateData = "UPDATE cc_user_data SET " +
                                                        "UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=?" +
                                                        " WHERE UserID=?";

                                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                                    preparedStatement.setString(1, CurrentDate);
                                    preparedStatement.setInt(2, 7);
                                    preparedStatement.setInt(3, 1);
                                    preparedStatement.setFloat(4, user_speed);
                                    preparedStatement.setFloat(5, DISTANCE);
                                    preparedStatement.setDouble(6, calories);
                                    preparedStatement.setString(7, ID);
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                }
                            }
                            catch (SQLException __) {
                                statusIcon.setImageResource(R.drawable.ic_connection);
                            }
                            catch (RuntimeException ___) {
                                statusIcon.setImageResource(R.drawable.ic_no_connection);
                            }
                        }
                    }

                    finally {

                        // Only speeds strictly between 0 and 17 are remembered. A zero reading or
                        // anything from 17 up keeps the previous value; for example 12.4 is stored
                        // but 17 is not.
                        if (user_speed_kph > 0 && user_speed_kph < 17) {

                            SharedPreferences.Editor speedEditor = sharedPreferences.edit();
                            speedEditor.putFloat("SPEED", user_speed_kph);
                            speedEditor.apply();
                        }

                        restartLocationUpdates();

                        zone14Armed = false;
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone15Armed) {

            try {

                Location.distanceBetween(
                        zone15Latitude, zone15Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // Point 15 plays the ice clip that point 8 also uses, but its icon stays the
                    // airplane.
                    mediaPlayer = MediaPlayer.create(this, R.raw.ice);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone15Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone16Armed) {

            try {

                Location.distanceBetween(
                        zone16Latitude, zone16Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // cool_copyright plays here and at point 23.
                    mediaPlayer = MediaPlayer.create(this, R.raw.cool_copyright);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone16Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone17Armed) {

            try {

                Location.distanceBetween(
                        zone17Latitude, zone17Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.so_good);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone17Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone18Armed) {

            try {

                Location.distanceBetween(
                        zone18Latitude, zone18Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone18Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone19Armed) {

            try {

                Location.distanceBetween(
                        zone19Latitude, zone19Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.pilot_ford);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone19Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone20Armed) {

            try {

                Location.distanceBetween(
                        zone20Latitude, zone20Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    // pilot_dolphin is played by point 20 only.
                    mediaPlayer = MediaPlayer.create(this, R.raw.pilot_dolphin);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone20Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone21Armed) {

            try {

                Location.distanceBetween(
                        zone21Latitude, zone21Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone21Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone22Armed) {

            try {

                Location.distanceBetween(
                        zone22Latitude, zone22Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_2_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone22Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone23Armed) {

            try {

                Location.distanceBetween(
                        zone23Latitude, zone23Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.cool_copyright);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone23Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone24Armed) {

            try {

                Location.distanceBetween(
                        zone24Latitude, zone24Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_3);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone24Armed = false; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone25Armed) {

            try {

                Location.distanceBetween(
                        zone25Latitude, zone25Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.reverse_1_effect);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    // Besides disarming, point 25's finally block raises zone28Check. Later fixes
                    // then run the zone28Check branches of the other points, and a later arrival
                    // at point 1 requests the assessment.
                    if (zoneDistances[0] <= 20) {

                        try {

                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_airplane);

                            if (zone28Check) {

                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_airplane);
                            }
                        }

                        catch (Exception _____) {

                            statusIcon.setImageResource(R.drawable.ic_connection);
                        }

                        finally { zone25Armed = false; zone28Check = true; }
                    }
                }
            }

            catch (Exception ______) { }
        }

        // Point 26 records EndTime, then disarms and raises zone28Check in its finally block.
        if (zone26Armed) {

            try {

                Location.distanceBetween(
                        zone26Latitude, zone26Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                if (zoneDistances[0] < 20) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.stop_engine);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_airplane);

                    try {

                        if (ID != "") {

                            try {

                                dbConnection = openConnection();

                                if (dbConnection == null) {

                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }

                                else {

                                    // Writes the end of the run: the UserActivity date,
                                    // LastPlatform, ActiveAirPoints plus one, and EndTime as the
                                    // current time.
                                    String updateData = "UPDATE cc_user_data SET " +
                                                        "UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=?" +
                                                        " WHERE UserID=?";

                                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                                    preparedStatement.setString(1, CurrentDate);
                                    preparedStatement.setInt(2, 7);
                                    preparedStatement.setInt(3, 1);
                                    preparedStatement.setString(4, CurrentTime);
                                    preparedStatement.setString(5, ID);
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                }
                            }

                            catch (SQLException __) {

                                statusIcon.setImageResource(R.drawable.ic_connection);
                            }

                            catch (RuntimeException ___) {

                                statusIcon.setImageResource(R.drawable.ic_no_connection);
                            }
                        }
                    }

                    finally {

                        // If point 1 or 2 was already passed, the assessment dialog is shown at
                        // the end of this same call.
                        if (sessionSaved) {

                            conditionCheckPending = true;
                        }

                        restartLocationUpdates();
                        zone28Check = true; zone26Armed = false;
                    }
                }
            }

            catch (Exception ______) { }
        }

        // Points 27 and 28 differ only in their centres. Each uses a 50 m radius, plays
        // breathe_out, updates the row with speed, distance and calories, and resets Rating to 0.
        // They then remember speed and re-register like point 14, and leave statusIcon unchanged
        // unless a database step fails.
        if (zone27Armed) {

            try {

                Location.distanceBetween(
                        zone27Latitude, zone27Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                // Example: a fix 35 m away triggers here, although it would not trigger a 20 m
                // point.
                if (zoneDistances[0] < 50) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.breathe_out);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    try {

                        if(ID != "") {
                            try {

                                dbConnection = openConnection();

                                if (dbConnection == null) {

                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    String updateData = "UPDATE cc_user_data SET " +
                                            "UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=?" +
                                            " WHERE UserID=?";

                                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                                    preparedStatement.setString(1, CurrentDate);
                                    preparedStatement.setInt(2, 7);
                                    preparedStatement.setFloat(3, user_speed);
                                    preparedStatement.setFloat(4, DISTANCE);
                                    preparedStatement.setDouble(5, calories);
                                    // Rating is reset to 0 for this user's row.
                                    preparedStatement.setInt(6, 0);
                                    preparedStatement.setString(7, ID);
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                }
                            }
                            catch (SQLException __) {
                                statusIcon.setImageResource(R.drawable.ic_connection);
                            }
                            catch (RuntimeException ___) {
                                statusIcon.setImageResource(R.drawable.ic_no_connection);
                            }
                        }
                    }

                    finally {

                        if (user_speed_kph > 0 && user_speed_kph < 17) {

                            SharedPreferences.Editor speedEditor = sharedPreferences.edit();
                            speedEditor.putFloat("SPEED", user_speed_kph);
                            speedEditor.apply();
                        }

                        restartLocationUpdates();

                        zone27Armed = false;
                    }
                }
            }

            catch (Exception ______) { }
        }

        if (zone28Armed) {

            try {

                Location.distanceBetween(
                        zone28Latitude, zone28Longitude,
                        user_latitude, user_longitude, zoneDistances
                );

                // Same 50 m radius and steps as point 27, measured from this point's own centre.
                if (zoneDistances[0] < 50) {

                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();

                    mediaPlayer = MediaPlayer.create(this, R.raw.breathe_out);
                    if(!interactionsOff) { mediaPlayer.start(); }

                    try {

                        if(ID != "") {
                            try {

                                dbConnection = openConnection();

                                if (dbConnection == null) {

                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    String updateData = "UPDATE cc_user_data SET " +
                                            "UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=?" +
                                            " WHERE UserID=?";

                                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                                    preparedStatement.setString(1, CurrentDate);
                                    preparedStatement.setInt(2, 7);
                                    preparedStatement.setFloat(3, user_speed);
                                    preparedStatement.setFloat(4, DISTANCE);
                                    preparedStatement.setDouble(5, calories);
                                    preparedStatement.setInt(6, 0);
                                    preparedStatement.setString(7, ID);
                                    preparedStatement.executeUpdate();
                                    preparedStatement.close();
                                }
                            }
                            catch (SQLException __) {
                                statusIcon.setImageResource(R.drawable.ic_connection);
                            }
                            catch (RuntimeException ___) {
                                statusIcon.setImageResource(R.drawable.ic_no_connection);
                            }
                        }
                    }

                    finally {

                        if (user_speed_kph > 0 && user_speed_kph < 17) {

                            SharedPreferences.Editor speedEditor = sharedPreferences.edit();
                            speedEditor.putFloat("SPEED", user_speed_kph);
                            speedEditor.apply();
                        }

                        restartLocationUpdates();

                        zone28Armed = false;
                    }
                }
            }

            catch (Exception ______) { }
        }

        // Runs after all point checks, so one fix shows at most one dialog even if several points
        // requested it. The flag is cleared in finally, so a dialog that failed to show is not
        // retried.
        if (conditionCheckPending) {

            try {

                // The assessment builder is set to this platform, given defaults and styling, and
                // receives this activity as its listener before being shown.
                AssessmentBuilder assessor = new AssessmentBuilder(this);
                assessor.setPlatform("Mons Alba");
                assessor.applyDefaults();
                assessor.applyStyle();
                assessor.setListener(this);
                assessor.show();
            }

            catch (Exception ________) {

                // Only a toast reports the failure; tracking state is left as it was.
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            }

            finally { conditionCheckPending = false; }
        }
    }

    /**
     * Handles the four menu actions. Every path returns true, so the event counts as consumed.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opening the rating screen passes the platform name as FROM_ACTIVITY and finishes
            // this activity, which leads to onDestroy and its final save.
            case R.id.action_rate:

                Intent ratePlatform = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                ratePlatform.putExtra("FROM_ACTIVITY", "Mons Alba");
                startActivity(ratePlatform); finish();

                break;

            case R.id.action_screen_lock:

                if (item.getItemId() == R.id.action_screen_lock) {

                    Drawable lockedIcon = getResources().getDrawable(R.drawable.ic_screen_locked);
                    item.setIcon(lockedIcon);

                    // FLAG_NOT_TOUCHABLE stops the window from receiving touches. Key events still
                    // arrive, so onBackPressed is the way to clear it.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                         WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.action_interactions:

                if (item.getItemId() == R.id.action_interactions) {

                    Drawable muteIcon = getResources().getDrawable(R.drawable.ic_media_on);
                    item.setIcon(muteIcon);

                    // Only mutes point clips; the music service keeps playing.
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }

                break;

            // Up arrow: shows a non-cancelable spinner, saves the daily stats and stops tracking,
            // then runs DelayedRunnable with code 0 after 5000 ms.
            case android.R.id.home:

                progressDialog = new ProgressDialog(this);

                progressDialog.setIcon(R.drawable.krc_alert24_);
                progressDialog.setMessage("Sending data to data.example ...");

                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                progressDialog.show();
                progressDialog.setCancelable(false);

                // Because sessionRecorded is set here, the later saveDailyStats call from
                // onDestroy returns at once.
                saveDailyStats(); stopTracking();

                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                break;
        }

        return true;
    }

    /**
     * Re-registers the accelerometer listener on pause. Nothing here unregisters it on pause, so
     * steps keep counting until stopTracking or onDestroy, and the flag makes onResume rebuild the
     * controller.
     */
    @Override
    public final void onPause() {
        super.onPause();
        resumedFromPause = true;

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Shown whenever either location provider is turned off. It is a non-cancelable dialog
     * offering settings or cancel, with the positive button coloured purple and near-black text on
     * the value AppUtils.colorButtons returns.
     */
    @Override
    public final void onProviderDisabled(String provider) {

        android.app.AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Location");

        dialogBuilder.setMessage("Access to the location is turned off." +
                                 "\nPlease enable access to the location.");
        dialogBuilder.setIcon(R.drawable.krc_alert24_);

        DialogInterface.OnClickListener dialogClickListener = new SettingsClickListener(this, 21);
        dialogBuilder.setPositiveButton("GO TO SETTINGS", dialogClickListener);
        dialogBuilder.setNegativeButton("CANCEL", new CancelClickListener(3));

        AlertDialog dialogAlert = dialogBuilder.create();

        dialogAlert.setCancelable(false);
        dialogAlert.show();

        AppUtils.colorButtons(
                "#6600cc",
                dialogAlert.getButton(DialogInterface.BUTTON_POSITIVE), dialogAlert, DialogInterface.BUTTON_NEGATIVE
        ).setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-registers the step sensor and, only after a pause, rebuilds the media controller.
     */
    @Override
    public final void onResume() {
        super.onResume();

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        if (resumedFromPause) { setupMediaController(); resumedFromPause = false; }
    }

    /**
     * Only accelerometer events are forwarded; the event timestamp and the x, y and z values go to
     * StepDetector.update.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetector.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    /**
     * Binds and starts the music service once. stopTracking clears serviceIntent, so a later
     * onStart binds again. BIND_AUTO_CREATE creates the service for the binding, and startService
     * keeps it started apart from the binding.
     */
    @Override
    public final void onStart() {
        super.onStart();

        if (serviceIntent == null) {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    @Override
    public final void onStop() {
        mediaController.getClass();
        super.onStop();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * pause, seekTo and start call musicService directly, so they need the service connected;
     * stopTracking sets musicService to null.
     */
    @Override
    public final void pause() {
        mediaPaused = true; musicService.pausePlayer();
    }

    @Override
    public final void seekTo(int position) {
        musicService.seek(position);
    }

    /**
     * Click handler for a song row. The row's position comes from AppUtils.songIndex and the
     * service plays it. If playback had been paused, the controller is rebuilt first, and it is
     * then shown with a 0 argument.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if(mediaPaused){setupMediaController(); mediaPaused=false;}
        mediaController.show(0);
    }

    /**
     * Pause and both seek directions are always allowed, and the audio session and buffer
     * percentage are reported as 0.
     */
    @Override
    public final boolean canPause(){ return true; }

    @Override
    public final boolean canSeekBackward(){ return true; }

    @Override
    public final boolean canSeekForward(){ return true; }

    @Override
    public final int getAudioSessionId(){ return 0; }

    @Override
    public final int getBufferPercentage(){ return 0; }

    /**
     * Reports 0 unless the service is connected and actively playing, so a paused track shows
     * position 0 and duration 0 to the controller.
     */
    @Override
    public final int getCurrentPosition() {

        if (musicService != null && serviceBound && musicService.player.isPlaying()) {
            return musicService.player.getCurrentPosition();
        }

        else return 0;
    }

    @Override
    public final int getDuration() {

        if (musicService != null && serviceBound && musicService.player.isPlaying()) {
            return musicService.player.getDuration();
        }

        else return 0;
    }

    /**
     * Reads the service player's state only when the service is connected; otherwise it reports
     * not playing.
     */
    @Override
    public final boolean isPlaying() {

        if (musicService != null && serviceBound) {
            return musicService.player.isPlaying();
        }

        return false;
    }

    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Saves the session once. It computes this session's distance and calories as
     * onLocationChanged does, adds them to today's totals in preferences or restarts the totals on
     * a new day, then uploads. Km and Kcal are uploaded only if point 27 or 28 has fired, the
     * session insert is attempted every time, and the platform flag is set only once points 1, 13,
     * 26 and 27 have all fired.
     */
    public final void saveDailyStats() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;

        // The same profile inputs as onLocationChanged, read again here because this method can
        // run without any fix.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String ID = sharedPreferences.getString("USER_ID", "");
        String email = sharedPreferences.getString("EMAIL", "");
        int id_kg = sharedPreferences.getInt("KG", 0);
        int height = sharedPreferences.getInt("HEIGHT", 0);

        float user_speed = sharedPreferences.getFloat("SPEED", (float) 0.0);

        String CurrentDate = AppUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));

        // Same formula as onLocationChanged: HEIGHT 180 and 1000 steps give 0.747.
        float dayDistance = (float) (stepCount * (height * 0.415)) / 100000;
        double speedFactor;

        // The factor covers the whole session, not one fix: any fix above 7.5 makes it 1.02,
        // otherwise any fix at or below 7.5 makes it 0.8, and with no fixes it is 0. Example: 70
        // kg, 0.747 and a high-speed fix give about 53.34.
        if (lowSpeed) {

            speedFactor = 0.8;
        }
        else {
            speedFactor = 0.0;
        }

        if (highSpeed) {

            speedFactor = 1.02;
        }

        float walkCalories = (float) (speedFactor * id_kg * dayDistance);

        // DATE names the day the stored totals belong to. It is parsed with the same DateFormats
        // formatter as CurrentDate, so both strings must match that formatter's pattern.
        String storedDate = sharedPreferences.getString("DATE", "");

        if (!TextUtils.isEmpty(storedDate)) {

            DateTimeFormatter formatter = DateFormats.dateFormatter();
            LocalDate today = LocalDate.parse(storedDate, formatter);
            LocalDate current = LocalDate.parse(CurrentDate, formatter);

            // Only a difference of exactly 0 days adds to the totals; any other value, including a
            // negative one from a stored date later than today, restarts them. Example: same-day
            // totals of 0.5 km and 30 kcal plus 0.747 km and 53.34 kcal give 1.247 km and 83.34
            // kcal.
            long daysBetween = ChronoUnit.DAYS.between(today, current);

            if (daysBetween == 0) {

                float newTotalDistance = sharedPreferences.getFloat("DISTANCE", 0) + dayDistance;
                float newTotalCalories = sharedPreferences.getFloat("CALORIES", 0) + walkCalories;

                AppUtils.putFloats(sharedPreferences, "DISTANCE", newTotalDistance, "CALORIES", newTotalCalories);
            }

            else { AppUtils.putStringAndApply(CurrentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", dayDistance, "CALORIES", walkCalories), "DATE"); }
        }

        else { AppUtils.putStringAndApply(CurrentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", dayDistance, "CALORIES", walkCalories), "DATE"); }

        // The uploaded values are re-read from preferences, so they are the day totals, not just
        // this session's figures.
        float storedDistance = sharedPreferences.getFloat("DISTANCE", 0F);
        double storedCalories = sharedPreferences.getFloat("CALORIES", (float) 0.0);

        // Vitality is distance times 100, divided by 6 and rounded. Example: 0.747 gives 74.7,
        // then 12.45, then 12.
        double totalConsumption = storedDistance * 100.0;

        int vitalityScore = (int) Math.round(totalConsumption / 6.0);

        // Km and Kcal in the user's row are overwritten only once point 27 or point 28 has fired.
        if (!zone27Armed || !zone28Armed) {

            try {

                dbConnection = openConnection();

                if (dbConnection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }

                else {

                    String updateData = "UPDATE cc_user_data SET Km=?, Kcal=?" + " WHERE UserID=?";

                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                    preparedStatement.setFloat(1, storedDistance);
                    preparedStatement.setDouble(2, storedCalories);
                    preparedStatement.setString(3, ID);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            }
            catch (SQLException __) {
                statusIcon.setImageResource(R.drawable.ic_connection);
            }
            catch (RuntimeException ___) {
                statusIcon.setImageResource(R.drawable.ic_no_connection);
            }
        }

        try {

            dbConnection = openConnection();

            if(dbConnection == null) {

                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }

            else {

                // One history row per saved session, keyed by EMAIL. It holds the date, the
                // platform code, the day-total distance and calories, the stored SPEED and the
                // vitality score.
                String updateData = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) " +
                                    "VALUES(?,?,?,?,?,?,?)";

                PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                preparedStatement.setString(1, email);
                preparedStatement.setString(2, CurrentDate);
                preparedStatement.setInt(3, 7);
                preparedStatement.setFloat(4, storedDistance);
                preparedStatement.setFloat(5, user_speed);
                preparedStatement.setDouble(6, storedCalories);
                preparedStatement.setInt(7, vitalityScore);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        }
        catch (SQLException __) {
            statusIcon.setImageResource(R.drawable.ic_connection);
        }
        catch (RuntimeException ___) {
            statusIcon.setImageResource(R.drawable.ic_no_connection);
        }

        // The platform row gets PlatformATS 1 only when points 27, 1, 13 and 26 have all fired in
        // this activity instance.
        if (!zone27Armed && !zone1Armed && !zone13Armed && !zone26Armed) {

            try {

                dbConnection = openConnection();

                if (dbConnection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }

                else {

                    String updateData = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Mons Alba'";
                    PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);
                    preparedStatement.setInt(1, 1);

                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            }

            catch (SQLException __) {
                statusIcon.setImageResource(R.drawable.ic_connection);
            }

            catch (RuntimeException ___) {
                statusIcon.setImageResource(R.drawable.ic_no_connection);
            }
        }
    }

    /**
     * Stops a playing clip, then resets, releases and drops the player so the next point can
     * create a fresh one. With no player it does nothing, so repeated calls have no effect.
     */
    public final void releaseMediaPlayer() {

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
            mediaPlayer.reset(); mediaPlayer.release(); mediaPlayer = null;
        }
    }

    // Opens a jTDS connection to the SQL Server database; returns null on failure.
    public final Connection openConnection() {

        AppUtils.prepareConnection();

        try {
            // Closing the previous connection first keeps at most one connection in dbConnection.
            // If the close itself throws, the catch returns null without opening a new one.
            if (dbConnection != null) {
                dbConnection.close();
            }

            int driverState = net.sourceforge.jtds.jdbc.Driver.SQLSERVER;
            // Instantiating the driver class makes sure it is loaded and registered with
            // DriverManager before the jtds URL is resolved.
            net.sourceforge.jtds.jdbc.Driver.class.newInstance();

            // Each call opens a new connection, which the caller stores in dbConnection.
            Connection dbCon = DriverManager.getConnection("jdbc:jtds:sqlserver://sql.example;database=DB_NAME;user=DB_USER;password=DB_PASSWORD");
            return dbCon;
        }

        catch (SQLException __) {
            // SQL errors show ic_connection, and any other failure, such as a missing driver,
            // shows ic_no_connection.
            statusIcon.setImageResource(R.drawable.ic_connection);
        }

        catch (Exception ____) {
            statusIcon.setImageResource(R.drawable.ic_no_connection);
        }

        // Null means no connection. Callers that do not check for it hit a NullPointerException,
        // which their RuntimeException catch turns into ic_no_connection.
        return null;
    }

    /**
     * Re-requests updates from both providers as onCreate does. It then records the user's
     * activity in the contact table: the current timestamp and a status of PLATFORM plus 1000,
     * keyed by EMAIL. Points call it after their database write, so each such point also updates
     * the contact row.
     */
    public final void restartLocationUpdates() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String ID = sharedPreferences.getString("USER_ID", "");
        String email = sharedPreferences.getString("EMAIL", "");
        int platform = sharedPreferences.getInt("PLATFORM", 0);

        // The LocationManager field is fetched again and replaced on each call.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,this);
        Criteria criteria = new Criteria(); String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        if(ID != "") {

            try {

                dbConnection = openConnection();

                String updateData = "UPDATE cc_interconnect_contact_data " +
                                    "SET InterconnectActivity=?, InterconnectStatus=?" +
                                    " WHERE InterconnectEmailContact=?";

                // The timestamp uses the yyyy-MM-dd HH:mm:ss pattern in the default locale, unlike
                // the MM-dd-yyyy date used elsewhere in this class.
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String dateTime = dateFormat.format(currentDate);

                // Example: PLATFORM 7 gives 1007; with no stored PLATFORM, the default 0 gives
                // 1000.
                int TransitType = platform + 1000;

                PreparedStatement preparedStatement = dbConnection.prepareStatement(updateData);

                preparedStatement.setString(1, dateTime);
                preparedStatement.setInt(2, TransitType);
                preparedStatement.setString(3, email);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            catch (SQLException __) {

                statusIcon.setImageResource(R.drawable.ic_connection);
            }

            catch (RuntimeException ___) {

                statusIcon.setImageResource(R.drawable.ic_no_connection);
            }
        }
    }

    /**
     * Ends tracking without closing the screen. It drops any held wake lock, stops the location
     * and music services, frees the clip player, stops sensor and location callbacks and forgets
     * the music service. Afterwards pause, seekTo and start fail because musicService is null,
     * while the guarded position and state methods report 0 or false.
     */
    public final void stopTracking() {

        // A held lock is released and the field cleared.
        if (wakeLock != null) { if (wakeLock.isHeld()) { wakeLock.release(); wakeLock = null; }}

        if (wakeLock == null) {

            PowerManager powerManager = (PowerManager)
                    getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "solretor.com.aer::cc_wake_lock");

            wakeLock.acquire(); wakeLock.release(); wakeLock = null;
        }

        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));

        releaseMediaPlayer();
        // serviceIntent names the same music service stopped above; it is null if stopTracking has
        // already run.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }

        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        musicService = null;
        serviceIntent = null;
    }

    /**
     * Creates a new controller on each call: previous and next listeners built with codes 0 and 1,
     * this activity as its MediaPlayerControl, the song list as its anchor, and enabled.
     */
    public final void setupMediaController() {

        mediaController = new MediaControllerView(this);

        mediaController.setPrevNextListeners(
                new PrevNextListener(this, 0),
                new PrevNextListener(this, 1)
        );

        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }

    /**
     * The superclass handler is not called, so back does not finish the screen here. It unlocks
     * touch input, resets the lock and mute icons, re-enables point clips, and shows a dialog
     * whose positive button is CANCEL and negative button is CLOSE. optionsMenu must already
     * exist, so the options menu has to have been created first.
     */
    @Override
    public final void onBackPressed()
    {
        optionsMenu = optionsMenu;
        Drawable unLockedIcon = getResources().getDrawable(R.drawable.ic_screen_unlocked);
        optionsMenu.findItem(R.id.action_screen_lock).setIcon(unLockedIcon);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Drawable unMuteIcon = getResources().getDrawable(R.drawable.ic_media_off);
        optionsMenu.findItem(R.id.action_interactions).setIcon(unMuteIcon);

        interactionsOff = false;

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.title = "Unlock / Close";
        dialogBuilder.applyStyle();
        dialogBuilder.message = "Screen & interactions unlocked. Click CLOSE to exit." +
                "\nExiting the player on the platform may result in the loss of sports scores.";

        AppUtils.setDialogIcon(dialogBuilder, R.drawable.krc_alert24_);
        dialogBuilder.showIcon = Boolean.TRUE;

        CancelClickListener dialogClickListener = new CancelClickListener(7);
        dialogBuilder.positiveText = "CANCEL";
        dialogBuilder.positiveListener = dialogClickListener;
        DialogActionListener closeListener = new DialogActionListener(this, 7);
        dialogBuilder.negativeText = "CLOSE";
        dialogBuilder.negativeListener = closeListener;
        dialogBuilder.cancelable = Boolean.FALSE;

        // Schedules DelayedRunnable with code 1 after 2000 ms on the object that
        // AppUtils.showDialog returns.
        AppUtils.showDialog(dialogBuilder).postDelayed(new DelayedRunnable(this, 1), 2000);
    }
}
