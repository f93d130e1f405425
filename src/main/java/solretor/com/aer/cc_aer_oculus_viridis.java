package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.CancelClickListener;
import components.DialogActionListener;
import components.DelayedRunnable;
import components.PrevNextListener;
import components.StepDetector;
import components.StepListener;
import components.SongAdapter;
import components.SettingsClickListener;
import components.ActionReceiver;
import components.TabSelectListener;
import components.SongComparator;
import components.MusicServiceConnection;
import components.MediaControllerView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.preference.PreferenceManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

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

/**
 * The activity serves as the MediaPlayerControl for its own MediaControllerView, so the
 * controller's play, pause and seek calls are routed through the methods below to the bound music
 * service. It is also the location listener, the accelerometer listener, the StepDetector's
 * StepListener and the AppUiHelper passed to AssessmentBuilder, so all these callbacks land on the
 * main activity instance and share its fields without locking.
 */
public class cc_aer_oculus_viridis <Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, android.location.LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Each database path uses statusIcon as its error indicator: SQL failures set the
     * database-error image and runtime failures set the button-error image. A later success in
     * another path can overwrite it, so it shows the outcome of the most recent write, not a
     * history.
     */
    public ImageView statusIcon, platformIcon, warningIcon, weatherIcon, interactionIcon, speedIcon, progressIcon, startPointIcon;

    public TabLayout tabLayout;

    /**
     * Only one connection is kept. openConnection closes the connection held here before it opens
     * a new one, and each caller stores the result back here, so a statement must be finished
     * before the next openConnection call. The field is null after a failed open.
     */
    public Connection dbConnection;

    public Menu optionsMenu;

    /**
     * Incremented once per detected step by onStep and never reset. onLocationChanged and
     * saveSession multiply it by the step length to get the distance walked since the activity was
     * created.
     */
    public int stepCount;

    /**
     * Only stopAllServices touches this lock. Nothing acquires it elsewhere, so it is normally
     * null when that method runs.
     */
    public PowerManager.WakeLock wakeLock = null;

    public GeometricProgressView progressView;

    public ProgressDialog progressDialog;
    /**
     * Set on the first saveSession call, so the second caller (onDestroy after the home action, or
     * the reverse) returns at once and the session row is inserted only once.
     */
    public boolean sessionRecorded;

    /**
     * Each zoneNPending flag starts true and becomes false the first time its zone is reached, so
     * each cue and database write happens at most once per activity instance. walkingPace and
     * runningPace are set by speed and never cleared, so both can end up true. sessionActive is
     * set by zones 1 and 2, and activityStarted by zone 23. Either zone 1 or zone 23 can set
     * assessmentPending, depending on which was reached first. interactionsOff only stops cues
     * from starting.
     */
    public boolean zone24Pending = true, zone25Pending = true, zone1Pending = true, zone2Pending = true, zone3Pending = true, zone4Pending = true, zone5Pending = true,
            zone6Pending = true, zone7Pending = true, zone8Pending = true, zone9Pending = true, zone10Pending = true, zone11Pending = true, zone12Pending = true,
            zone13Pending = true, zone14Pending = true, zone15Pending = true, zone16Pending = true, zone17Pending = true, zone18Pending = true, zone19Pending = true,
            zone20Pending = true, zone21Pending = true, zone22Pending = true, zone23Pending = true, walkingPace = false, runningPace = false, sessionActive = false,
            activityStarted = false, assessmentPending = false, interactionsOff = false;

    /**
     * Holds the most recent zone cue. Every zone block calls releaseMediaPlayer before creating
     * the next one, so at most one cue player exists at a time.
     */
    public MediaPlayer mediaPlayer;

    public SensorManager sensorManager;

    public Sensor accelerometer;

    public StepDetector motionTracker;

    /**
     * Output buffer for Location.distanceBetween, which writes the distance in metres to index 0
     * and the bearings to indexes 1 and 2. All zone checks share it, so every call overwrites the
     * earlier result. Each check reads index 0 straight after its own call.
     */
    public final float[] locationResults = new float[25];

    /**
     * Zone centres in decimal degrees. Zones 1 to 23 trigger within 20 m of these points, and
     * zones 24 and 25 within 50 m. Changing a pair moves where its cue and its database write
     * happen.
     */
    public final double
            zone1Lat = 49.200840, zone1Lng = 20.072090,
            zone2Lat = 49.200790, zone2Lng = 20.072990,
            zone3Lat = 49.200250, zone3Lng = 20.073320,
            zone4Lat = 49.199010, zone4Lng = 20.073840,
            zone5Lat = 49.198140, zone5Lng = 20.073810,
            zone6Lat = 49.197600, zone6Lng = 20.074050,
            zone7Lat = 49.196470, zone7Lng = 20.073270,
            zone8Lat = 49.195910, zone8Lng = 20.073260,
            zone9Lat = 49.195350, zone9Lng = 20.072970,
            zone10Lat = 49.194150, zone10Lng = 20.071700,
            zone11Lat = 49.193620, zone11Lng = 20.070870,
            zone12Lat = 49.193640, zone12Lng = 20.070010,
            zone13Lat = 49.193700, zone13Lng = 20.068520,
            zone14Lat = 49.194140, zone14Lng = 20.067010,
            zone15Lat = 49.194690, zone15Lng = 20.065470,
            zone16Lat = 49.195350, zone16Lng = 20.065290,
            zone17Lat = 49.195780, zone17Lng = 20.065450,
            zone18Lat = 49.196460, zone18Lng = 20.066020,
            zone19Lat = 49.197300, zone19Lng = 20.066950,
            zone20Lat = 49.198130, zone20Lng = 20.067460,
            zone21Lat = 49.199200, zone21Lng = 20.067930,
            zone22Lat = 49.200220, zone22Lng = 20.068720,
            zone23Lat = 49.201130, zone23Lng = 20.070250,
            zone24Lat = 49.197070, zone24Lng = 20.073530,
            zone25Lat = 49.194320, zone25Lng = 20.066220;

    /**
     * Bound in onStart and unbound in onDestroy. musicService is what the MediaPlayerControl
     * methods dereference.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 25);
    public ListView songListView;
    public ArrayList songList;
    public cc_aer_music_service musicService;
    public Intent musicIntent;
    /**
     * musicPrepared is required, along with a bound service, before the duration, position and
     * playing state are read. onPause sets resumedFromPause so that onResume rebuilds the media
     * controller. pause() sets pausedByPlayer so that the next songPicked rebuilds the controller
     * before showing it.
     */
    public boolean musicPrepared = false, resumedFromPause = false, pausedByPlayer = false;
    public MediaControllerView mediaControls;
    public LocationManager locationManager;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * receives broadcasts sent inside this app's process.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver(25);



    @Override
    public final void onCreate(Bundle savedInstanceState){
        // The layout must be set before any findViewById call below, otherwise every icon lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_oculus_viridis);

        /* ACTION */

        if(actionReceiver != null) {
            // Only local broadcasts whose action equals this string reach the receiver.
            IntentFilter songFilter = new IntentFilter("solretor.com.aer.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, songFilter);
        }

        /* SCREEN */

        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        screenLock.acquire();
        screenLock.release();

        /* MOTION */

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Readings from this sensor go to onSensorChanged, which feeds them to motionTracker.
        // Registering here means step counting starts as soon as the activity is created, before
        // any zone is reached.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer,sensorManager.SENSOR_DELAY_NORMAL);

        // Setting the listener to this routes each detected step to onStep, which increments
        // stepCount.
        motionTracker = new StepDetector();
        motionTracker.listener = this;

        // mode selects which of the four warning-icon branches runs when the platform Status is 0.
        int mode = AppUtils.calendarValue(2, 1);

        /* GUI & GRAPHICS */

        this.statusIcon = (ImageView) findViewById(R.id.statusIcon);
        this.platformIcon = (ImageView) findViewById(R.id.platformIcon);
        this.warningIcon = (ImageView) findViewById(R.id.warningIcon);
        this.weatherIcon = (ImageView) findViewById(R.id.weatherIcon);
        this.interactionIcon = (ImageView) findViewById(R.id.interactionIcon);
        this.speedIcon = (ImageView) findViewById(R.id.speedIcon);
        this.progressIcon = (ImageView) findViewById(R.id.progressIcon);
        this.startPointIcon = (ImageView) findViewById(R.id.startPointIcon);
        final GeometricProgressView geometricProgressView = (GeometricProgressView) findViewById(R.id.gpv);
        // Default icons are set before the query so they stay in place when the connection fails,
        // the query throws, or no row matches.
        this.platformIcon.setImageResource(R.drawable.cc_pegasos_on);
        this.interactionIcon.setImageResource(R.drawable.cc_interaction_on_w);
        this.warningIcon.setImageResource(R.drawable.cc_ats_warning_w);
        this.progressIcon.setVisibility(View.INVISIBLE);

        // Every exception in the query path is swallowed here, so a database failure during
        // creation leaves the default icons and setup continues.
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                String tempPlatform = "'Oculus Viridis'";
                // Every row for the platform is read in turn. If more than one row matches, the
                // last row's Status and Warning decide the icons.
                ResultSet queryResults = dbConnection.createStatement().executeQuery("select * from cc_platform_data where Platform= "+tempPlatform+"");
                while (queryResults.next()) {
                    int tempPlatformCondition = queryResults.getInt("Status");
                    int tempPlatformWarning = queryResults.getInt("Warning");
                    // Status 0 picks the warning and interaction icons from Warning and mode.
                    // Status 1 shows the pending server icon. Status 2 shows error and unavailable
                    // icons and hides the speed, progress and start-point icons and the progress
                    // view. Any other Status keeps the defaults.
                    switch (tempPlatformCondition) {
                        case 0:
                            // The branches are tested in this order: mode 11 or above, then
                            // exactly 1, then 2 or below (0, 2 and negatives), then the rest (3 to
                            // 10). In each branch, Warning 0 or any value above 10 shows the go
                            // icon, and 1 to 4 show the matching warning icon and the close
                            // interaction icon. Warning 5 to 10 and negative values keep the
                            // default warning icon.
                            if (mode >= 11) {
                                if (tempPlatformWarning == 0 || tempPlatformWarning > 10) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_go_w);
                                } else if (tempPlatformWarning == 1) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_1_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 2) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_2_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 3) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_3_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 4) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_4_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                }
                            } else if (mode == 1) {
                                if (tempPlatformWarning == 0 || tempPlatformWarning > 10) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_go_w);
                                } else if (tempPlatformWarning == 1) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_1_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 2) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_2_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 3) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_3_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 4) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_4_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                }
                                // This runs after the warning chain in the mode 1 branch, so in
                                // that mode the interaction icon always ends up as the off icon,
                                // replacing any close icon set just above.
                                this.interactionIcon.setImageResource(R.drawable.cc_interaction_off_w);
                            } else if (mode <= 2) {
                                if (tempPlatformWarning == 0 || tempPlatformWarning > 10) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_go_w);
                                } else if (tempPlatformWarning == 1) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_1_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 2) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_2_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 3) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_3_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 4) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_4_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                }
                            } else {
                                // Reached only for mode values 3 to 10. Apart from the icon chosen
                                // for the go case, the Warning handling matches the other
                                // branches.
                                if (tempPlatformWarning == 0 || tempPlatformWarning > 10) {
                                    this.warningIcon.setImageResource(2131624058);
                                } else if (tempPlatformWarning == 1) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_1_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 2) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_2_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 3) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_3_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                } else if (tempPlatformWarning == 4) {
                                    this.warningIcon.setImageResource(R.drawable.cc_ats_warning_4_w);
                                    this.interactionIcon.setImageResource(R.drawable.cc_interaction_close_w);
                                }
                            }
                            break;
                        case 1:
                            this.statusIcon.setImageResource(R.drawable.cc_server_pending_w);
                            this.platformIcon.setImageResource(R.drawable.cc_pegasos_on);
                            break;
                        // Hiding with GONE instead of INVISIBLE also removes the views from the
                        // layout, so the remaining icons move to fill the space.
                        case 2:
                            this.statusIcon.setImageResource(R.drawable.cc_button_error_w);
                            this.platformIcon.setImageResource(R.drawable.cc_pegasos_off);
                            this.weatherIcon.setImageResource(R.drawable.cc_weather_na_w);
                            this.warningIcon.setImageResource(R.drawable.cc_ats_warning_w);
                            this.interactionIcon.setImageResource(R.drawable.cc_interaction_on_w);
                            this.speedIcon.setVisibility(View.GONE);
                            this.progressIcon.setVisibility(View.GONE);
                            this.startPointIcon.setVisibility(View.GONE);
                            geometricProgressView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e){
        }

        getSupportActionBar();
        getSupportActionBar().show();
        // Enabling the up button makes the action bar send android.R.id.home to
        // onOptionsItemSelected, where the session is saved and services are stopped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Oculus Viridis");
        // This is the same view found above as geometricProgressView. The styling here applies
        // whatever visibility the Status 2 case set.
        this.progressView = (GeometricProgressView) findViewById(R.id.gpv);
        this.progressView.setType(TYPE.TRIANGLE);
        this.progressView.setNumberOfAngles(6);
        this.progressView.setColor(Color.parseColor("#6600cc"));
        this.progressView.setDuration(1000);
        this.progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.figure_padding));

        // Tabs are added in this order: platform, weather, start point. TabSelectListener receives
        // the selection and likely depends on that order, so adding or reordering tabs may need
        // matching changes there.
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        AppUtils.addTab(this.tabLayout, "PLATFORM", R.drawable.cc_tab_platform_w);
        AppUtils.addTab(this.tabLayout, "WEATHER", R.drawable.cc_tab_weather_w);
        AppUtils.addTab(this.tabLayout, "START POINT", R.drawable.cc_tab_start_w);
        this.tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 28));

        // The stored region chooses the language of the background-location dialog below. The
        // empty default, or any region other than DE, EN, NL and PL, shows no dialog.
        String regionStr = PreferenceManager.getDefaultSharedPreferences(this).getString("REGION", "");

        /* PERMISSION & PROMINENT DISCLOSURE */

        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            if(Build.VERSION.SDK_INT >= 30) { // android 11 or higher
                if(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") != getPackageManager().PERMISSION_GRANTED) {

                    // The four regional dialogs have the same layout but pass different codes to
                    // DialogActionListener and CancelClickListener. Keep these codes in step with
                    // those classes when adding a language.
                    if(regionStr.equals("DE")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Standort im Hintergrund";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.cc_logo);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        DialogActionListener settingsListener = new DialogActionListener(this, 0);
                        alertDialogBuilder.positiveText = "ZU EINSTELLUNGEN";
                        alertDialogBuilder.positiveListener = settingsListener;
                        CancelClickListener cancelListener = new CancelClickListener(21);
                        alertDialogBuilder.negativeText = "ANNULLIEREN";
                        alertDialogBuilder.negativeListener = cancelListener;
                        DialogActionListener termsListener = new DialogActionListener(this, 8);
                        alertDialogBuilder.neutralText = "EINSATZBEDINGUNGEN";
                        alertDialogBuilder.neutralListener = termsListener;
                        // Because the dialog cannot be cancelled, the user has to choose settings,
                        // cancel or terms to dismiss it.
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }

                    if(regionStr.equals("EN")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Background location";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.cc_logo);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        DialogActionListener settingsListener = new DialogActionListener(this, 2);
                        alertDialogBuilder.positiveText = "GO TO SETTINGS";
                        alertDialogBuilder.positiveListener = settingsListener;
                        CancelClickListener cancelListener = new CancelClickListener(19);
                        alertDialogBuilder.negativeText = "CANCEL";
                        alertDialogBuilder.negativeListener = cancelListener;
                        DialogActionListener termsListener = new DialogActionListener(this, 1);
                        alertDialogBuilder.neutralText = "TERMS AND CONDITIONS";
                        alertDialogBuilder.neutralListener = termsListener;
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }

                    if(regionStr.equals("NL")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Achtergrond locatie";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.cc_logo);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        DialogActionListener settingsListener = new DialogActionListener(this, 4);
                        alertDialogBuilder.positiveText = "GA NAAR INSTELLINGEN";
                        alertDialogBuilder.positiveListener = settingsListener;
                        CancelClickListener cancelListener = new CancelClickListener(19);
                        alertDialogBuilder.negativeText = "ANNULEREN";
                        alertDialogBuilder.negativeListener = cancelListener;
                        DialogActionListener termsListener = new DialogActionListener(this, 3);
                        alertDialogBuilder.neutralText = "ALGEMENE VOORWAARDEN";
                        alertDialogBuilder.neutralListener = termsListener;
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }

                    if(regionStr.equals("PL")) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                        alertDialogBuilder.title = "Lokalizacja w tle";
                        alertDialogBuilder.applyStyle();
                        alertDialogBuilder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.cc_logo);
                        alertDialogBuilder.showIcon = Boolean.TRUE;
                        DialogActionListener settingsListener = new DialogActionListener(this, 6);
                        alertDialogBuilder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                        alertDialogBuilder.positiveListener = settingsListener;
                        CancelClickListener cancelListener = new CancelClickListener(20);
                        alertDialogBuilder.negativeText = "ANULUJ";
                        alertDialogBuilder.negativeListener = cancelListener;
                        DialogActionListener termsListener = new DialogActionListener(this, 5);
                        alertDialogBuilder.neutralText = "WARUNKI UŻYTKOWANIA";
                        alertDialogBuilder.neutralListener = termsListener;
                        alertDialogBuilder.cancelable = Boolean.FALSE;
                        alertDialogBuilder.show();
                    }

                }
            }
        }

        /* LOCATION SERVICE */

        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a background-started service must be started as a foreground service.
            // The older path uses a plain startService.
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        }else{
            startService(new Intent(this, cc_aer_location_service.class));
        }

        /* NETWORK CONNECTION CHECK */

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active connection, the error activity opens on top, but onCreate keeps
        // going and still requests location updates and builds the song list.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(errorIntent);
            overridePendingTransition(R.anim.cc_fade_in_, R.anim.cc_fade_out_);
        }

        /* LOCATION MANAGER */

        this.locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // With a minimum time and distance of 0, every fix from either provider calls
        // onLocationChanged, so the zone checks can run several times per second.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, (LocationListener) this);
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (LocationListener) this);
        Criteria criteria = new Criteria();
        String lpProvider = this.locationManager.getBestProvider(criteria, false);
        this.locationManager.getLastKnownLocation(lpProvider);

        /* SONGS */

        this.songListView = (ListView) findViewById(R.id.songListView);
        this.songList = new ArrayList();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null,
                null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ARTIST);
            do {
                long songId = musicCursor.getLong(idColumn);
                String songTitle = musicCursor.getString(titleColumn);
                String songArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(songId, songTitle, songArtist, songList);
            }
            while (musicCursor.moveToNext());
        }

        // The list is sorted before it is handed to the adapter, so the order shown is the
        // comparator's order, not the MediaStore order.
        Collections.sort(songList, new SongComparator(25));

        int headerId = R.layout.cc_interval_layout;
        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated against the list for its layout parameters but not attached
        // there, because addHeaderView attaches it. Because a header is present, list positions
        // are offset by one from songList indexes; songPicked works from the clicked view instead
        // of a list position.
        ViewGroup header = (ViewGroup)inflater.inflate(headerId, songListView, false);
        songListView.addHeaderView(header);

        SongAdapter songAdt = new SongAdapter(this, songList);
        songListView.setAdapter(songAdt);

        /* MEDIA CONTROLLER */

        setupMediaController();
    }

    @Override
    public final void saveRating(int rating) {
        try {
            this.dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String updateString = "UPDATE cc_user_data SET Rating=? WHERE Platform='Oculus Viridis'";
                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                updateStatement.setInt(1, rating);
                updateStatement.executeUpdate();
                updateStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_database_error_w);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(R.drawable.cc_button_error_w);
        }
    }

    @Override
    public final void onStep() {
        stepCount++;
    }

    @Override
    public final void onLocationChanged(Location location) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPref.getString("USER_ID", "");
        int kg = sharedPref.getInt("KG", 0);
        int cm = sharedPref.getInt("HEIGHT", 0);
        // mps is the speed stored by an earlier fix, not this one. Zones 13, 24 and 25 upload this
        // value and store the current speed afterwards.
        final float mps = sharedPref.getFloat("SPEED", 0);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The date uses month-day-year. saveSession formats the date it stores under DATE the same
        // way and parses it again later.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String userDate = AppUtils.formatNow(dateFormat);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String userTime = AppUtils.formatNow(timeFormat);

        // The current speed comes from AppUtils.speedOf. The 7.5 threshold below picks the calorie
        // factor, and the 0 to 17 range decides whether it is stored as SPEED.
        final float speed = AppUtils.speedOf(location, 3600, 1000);

        /* DISTANCE */

        double stepLength = cm * 0.415; // cm
        // The step length is 0.415 times the height in cm, and dividing by 100000 turns cm into
        // km. Example: a 180 cm user has a step of 74.7 cm, and 2000 steps gives 149400 cm, or
        // 1.494 km. With height 0 or no steps the distance is 0.
        float distance = (float) (stepCount * stepLength) / 100000;

        /* CALORIES */

        double kcal = 0;
        if (speed <= 7.5) {walkingPace = true; kcal = 0.80; }
        if (speed > 7.5) {runningPace = true; kcal = 1.02;}
        // Calories are distance times factor times weight, with a factor of 0.80 at speed 7.5 or
        // below and 1.02 above. Example: 1.494 km at walking pace for 70 kg gives 1.494 × 0.80 ×
        // 70 ≈ 83.66. With weight 0 the result is 0.
        double burnedCal = (double) distance * ( kcal * kg );

        // Zone 1 is the starting zone. It plays its own cue, writes StartTime, adds 1 to Platforms
        // and ActiveAirPoints, and sets LastPlatform to 28. The finally block clears the flag and
        // calls startTracking even when the write fails. An exception thrown before that point,
        // such as from the cue player, is swallowed by the outer catch, so the zone stays pending
        // and is tried again on the next fix.
        if (zone1Pending == true) {
            try {
                android.location.Location.distanceBetween(zone1Lat, zone1Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    // Updates are removed while the zone is handled, and startTracking requests
                    // them again. If the block throws before startTracking runs, no further fixes
                    // arrive until something else requests updates.
                    this.locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_zone1);
                    // With interactions off the cue player is still created but never started, so
                    // the next releaseMediaPlayer only frees it.
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_server_on_w);
                    // An empty user id skips the database write, but the same follow-up steps run
                    // in the else branch, so the session still starts for anonymous use.
                    if (userName != "") {
                        try {
                            this.dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateString = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
                                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                                updateStatement.setString(1, userDate);
                                updateStatement.setInt(2, 28);
                                updateStatement.setInt(3, 1);
                                updateStatement.setInt(4, 1);
                                updateStatement.setString(5, userTime);
                                updateStatement.setString(6, userName);
                                updateStatement.executeUpdate();
                                updateStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } catch (final RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_button_error_w);
                        } finally {
                            // activityStarted is set only by zone 23. If zone 23 was reached
                            // before zone 1, arriving at zone 1 asks for the assessment at the end
                            // of this call.
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                                assessmentPending = true;
                            }
                            startTracking();
                            sessionActive = true;
                            zone1Pending = false;
                        }
                    } else {
                        if (activityStarted == true) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            assessmentPending = true;
                        }
                        startTracking();
                        sessionActive = true;
                        zone1Pending = false;
                    }
                }
            } catch (Exception e) {}
        }
        // Zone 2 plays its cue, sets sessionActive and clears its flag, with no database write.
        // The inner check at 20 m or less always passes once the outer check at less than 20 m has
        // passed.
        if (zone2Pending == true) {
            try {
                android.location.Location.distanceBetween(zone2Lat, zone2Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_gather);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone2Pending = false;
                            sessionActive = true;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Zones 3 to 12 and 14 to 22 follow this pattern: within 20 m, play the zone's cue unless
        // interactions are off, show the server-on icon and clear the flag. None of them writes to
        // the database or changes updates, tracking or session flags.
        if (zone3Pending == true) {
            try {
                android.location.Location.distanceBetween(zone3Lat, zone3Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_chill);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Same pattern as zone 3 with a different cue. Reaching the zone only affects this flag
        // and the icon.
        if (zone4Pending == true) {
            try {
                android.location.Location.distanceBetween(zone4Lat, zone4Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_dance);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone5Pending == true) {
            try {
                android.location.Location.distanceBetween(zone5Lat, zone5Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_meditation_strings);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone5Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone6Pending == true) {
            try {
                android.location.Location.distanceBetween(zone6Lat, zone6Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_hope);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Same pattern. Zones 7 and 21 share a cue, as do zones 4 and 20, 3 and 22, 6 and 17, 5
        // and 18, 11 and 16, and 2 and 14.
        if (zone7Pending == true) {
            try {
                android.location.Location.distanceBetween(zone7Lat, zone7Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_melody);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone7Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone8Pending == true) {
            try {
                android.location.Location.distanceBetween(zone8Lat, zone8Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_history);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone8Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone9Pending == true) {
            try {
                android.location.Location.distanceBetween(zone9Lat, zone9Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_harmonious);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone9Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone10Pending == true) {
            try {
                android.location.Location.distanceBetween(zone10Lat, zone10Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_dark);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone10Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // The zone 11 flag is also one of the four that saveSession requires to be cleared before
        // it sets PlatformATS.
        if (zone11Pending == true) {
            try {
                android.location.Location.distanceBetween(zone11Lat, zone11Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_nature);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone11Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Same pattern as the other intermediate zones, with the cue given as a numeric resource
        // ID; zone 15 uses the same ID.
        if (zone12Pending == true) {
            try {
                android.location.Location.distanceBetween(zone12Lat, zone12Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, 2131755045);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Zone 13 is the middle checkpoint. It uploads the stored speed, the distance from
        // stepCount and the calories, adds 1 to ActiveAirPoints, and stores the current speed when
        // it is above 0 and below 17. Like zone 1, it removes location updates and relies on
        // startTracking to request them again.
        if (zone13Pending == true) {
            try {
                android.location.Location.distanceBetween(zone13Lat, zone13Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    this.locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_zone13);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_server_on_w);
                    if (activityStarted == true) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.cc_server_on_w);
                    }
                    if (userName != "") {
                        try {
                            this.dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateString = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
                                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                                updateStatement.setString(1, userDate);
                                updateStatement.setInt(2, 28);
                                updateStatement.setInt(3, 1);
                                // This is mps, the speed stored at the previous save, not the
                                // speed of the current fix. The current speed is stored only in
                                // the finally block below.
                                updateStatement.setFloat(4, mps);
                                updateStatement.setFloat(5, distance);
                                updateStatement.setDouble(6, burnedCal);
                                updateStatement.setString(7, userName);
                                updateStatement.executeUpdate();
                                updateStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_button_error_w);
                        } finally {
                            // Only speeds above 0 and below 17 are kept, so a standing fix (0) or
                            // a value of 17 or more leaves the previous SPEED in place. Example:
                            // 5.2 is stored, 0 and 25 are not.
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editSysEdit = sharedPref.edit();
                                editSysEdit.putFloat("SPEED", speed);
                                editSysEdit.apply();
                            }
                            startTracking();
                            zone13Pending = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editSysEdit = sharedPref.edit();
                            editSysEdit.putFloat("SPEED", speed);
                            editSysEdit.apply();
                        }
                        startTracking();
                        zone13Pending = false;
                    }
                }
            } catch (Exception e) {}
        }
        // Zone 14 uses the same cue as zone 2 but, unlike zone 2, it does not set sessionActive.
        if (zone14Pending == true) {
            try {
                android.location.Location.distanceBetween(zone14Lat, zone14Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_gather);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone15Pending == true) {
            try {
                android.location.Location.distanceBetween(zone15Lat, zone15Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, 2131755045);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone15Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone16Pending == true) {
            try {
                android.location.Location.distanceBetween(zone16Lat, zone16Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_nature);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone16Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone17Pending == true) {
            try {
                android.location.Location.distanceBetween(zone17Lat, zone17Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_hope);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone18Pending == true) {
            try {
                android.location.Location.distanceBetween(zone18Lat, zone18Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_meditation_strings);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Same intermediate pattern, with the cue given as a numeric resource ID.
        if (zone19Pending == true) {
            try {
                android.location.Location.distanceBetween(zone19Lat, zone19Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, 2131755025);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone19Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone20Pending == true) {
            try {
                android.location.Location.distanceBetween(zone20Lat, zone20Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_dance);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone21Pending == true) {
            try {
                android.location.Location.distanceBetween(zone21Lat, zone21Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_melody);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (zone22Pending == true) {
            try {
                android.location.Location.distanceBetween(zone22Lat, zone22Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_chill);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (locationResults[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            if (activityStarted == true) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.cc_server_on_w);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } finally {
                            zone22Pending = false;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Zone 23 is the end point. It writes EndTime and adds 1 to ActiveAirPoints, then sets
        // activityStarted. If zone 1 or 2 already set sessionActive, the assessment dialog opens
        // at the end of this call. Reaching zone 23 first instead means zone 1 triggers the
        // assessment later.
        if (zone23Pending == true) {
            try {
                android.location.Location.distanceBetween(zone23Lat, zone23Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 20) {
                    this.locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_break);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.cc_server_on_w);
                    if (userName != "") {
                        try {
                            this.dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateString = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
                                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                                updateStatement.setString(1, userDate);
                                updateStatement.setInt(2, 28);
                                updateStatement.setInt(3, 1);
                                updateStatement.setString(4, userTime);
                                updateStatement.setString(5, userName);
                                updateStatement.executeUpdate();
                                updateStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } catch (final RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_button_error_w);
                        } finally {
                            if (sessionActive == true) {
                                assessmentPending = true;
                            }
                            startTracking();
                            activityStarted = true;
                            zone23Pending = false;
                        }
                    } else {
                        if (sessionActive == true) {
                            assessmentPending = true;
                        }
                        startTracking();
                        activityStarted = true;
                        zone23Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 24 triggers within 50 m, a wider radius than the other zones. It overwrites Speed,
        // Km and Kcal with this fix's figures and sets Rating to 0, which is later replaced by
        // saveRating. Clearing its flag lets saveSession upload the day's totals and counts
        // towards the PlatformATS update.
        if (zone24Pending == true) {
            try {
                android.location.Location.distanceBetween(zone24Lat, zone24Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 50) {
                    this.locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_zone12);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (userName != "") {
                        try {
                            this.dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateString = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                                updateStatement.setString(1, userDate);
                                updateStatement.setInt(2, 28);
                                updateStatement.setFloat(3, mps);
                                updateStatement.setFloat(4, distance);
                                updateStatement.setDouble(5, burnedCal);
                                updateStatement.setInt(6, 0);
                                updateStatement.setString(7, userName);
                                updateStatement.executeUpdate();
                                updateStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_button_error_w);
                        } finally {
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editSysEdit = sharedPref.edit();
                                editSysEdit.putFloat("SPEED", speed);
                                editSysEdit.apply();
                            }
                            startTracking();
                            zone24Pending = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editSysEdit = sharedPref.edit();
                            editSysEdit.putFloat("SPEED", speed);
                            editSysEdit.apply();
                        }
                        startTracking();
                        zone24Pending = false;
                    }
                }
            } catch (Exception e) {}
        }
        // Same as zone 24 at a different point. Either finish zone is enough for saveSession to
        // write the totals to cc_user_data, but only zone 24 counts towards PlatformATS.
        if (zone25Pending == true) {
            try {
                android.location.Location.distanceBetween(zone25Lat, zone25Lng, latitude, longitude, locationResults);
                if (locationResults[0] < 50) {
                    this.locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.cc_sound_zone12);
                    if (interactionsOff == false) {
                        mediaPlayer.start();
                    }
                    if (userName != "") {
                        try {
                            this.dbConnection = openConnection();
                            if (dbConnection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                String updateString = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                                updateStatement.setString(1, userDate);
                                updateStatement.setInt(2, 28);
                                updateStatement.setFloat(3, mps);
                                updateStatement.setFloat(4, distance);
                                updateStatement.setDouble(5, burnedCal);
                                updateStatement.setInt(6, 0);
                                updateStatement.setString(7, userName);
                                updateStatement.executeUpdate();
                                updateStatement.close();
                            }
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.cc_database_error_w);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.cc_button_error_w);
                        } finally {
                            if (speed > 0 && speed < 17) {
                                SharedPreferences.Editor editSysEdit = sharedPref.edit();
                                editSysEdit.putFloat("SPEED", speed);
                                editSysEdit.apply();
                            }
                            startTracking();
                            zone25Pending = false;
                        }
                    } else {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editSysEdit = sharedPref.edit();
                            editSysEdit.putFloat("SPEED", speed);
                            editSysEdit.apply();
                        }
                        startTracking();
                        zone25Pending = false;
                    }
                }
            } catch (Exception e) {}
        }
        // The check runs after all the zone checks, so a zone that sets the flag on this fix opens
        // the dialog on the same fix. Clearing the flag in finally opens the dialog at most once
        // per trigger, even if building it throws.
        if (assessmentPending == true) {
            try {
                AssessmentBuilder assessmentBuilder = new AssessmentBuilder(this);
                assessmentBuilder.setPlatform("Oculus Viridis");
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
    @Override
    public final void onResume(){
        super.onResume();
        // The listener is registered again on each resume. Registering the same listener and
        // sensor again does not create a second stream.
        sensorManager.registerListener(this, accelerometer,sensorManager.SENSOR_DELAY_NORMAL);
        // The controller is built again after a pause so it is attached to the current window.
        if(resumedFromPause){
            this.setupMediaController();
            resumedFromPause = false;
        }
    }
    @Override
    public final void onPause(){
        super.onPause();
        this.resumedFromPause = true;
        // The sensor listener is registered rather than removed here, so steps keep being counted
        // while the activity is in the background.
        sensorManager.registerListener(this, accelerometer,sensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    public final void onStart() {
        super.onStart();
        // Binding and starting happen only while musicIntent is null. stopAllServices sets it back
        // to null, so the next onStart binds and starts the music service again.
        if(this.musicIntent == null){
            this.musicIntent = new Intent(this, cc_aer_music_service.class);
            bindService(this.musicIntent, this.musicConnection, BIND_AUTO_CREATE);
            startService(this.musicIntent);
        }
    }
    @Override
    public final void onStop(){
        super.onStop();
    }
    @Override
    public final int getDuration() {
        int result = 0;
        if(this.musicService != null && this.musicPrepared && this.musicService.player.isPlaying()){
            result = this.musicService.player.getDuration();
        }
        return result;
    }
    @Override
    public final int getCurrentPosition() {
        int result = 0;
        if(this.musicService != null && this.musicPrepared && musicService.player.isPlaying()){
            result = this.musicService.player.getCurrentPosition();
        }
        return result;
    }
    @Override
    public final void seekTo(final int i) {
        this.musicService.seek(i);
    }
    @Override
    public final boolean isPlaying() {
        boolean result = false;
        if(this.musicService != null && this.musicPrepared){
            result = this.musicService.player.isPlaying();
        }
        return result;
    }
    @Override
    public final void pause() {
        // The flag tells songPicked to rebuild the controller when the next song is chosen after a
        // pause from the controller.
        this.pausedByPlayer = true;
        this.musicService.pausePlayer();
    }
    @Override
    public final int getAudioSessionId() {
        // Returning 0 means no audio session ID is reported to the controller.
        return 0;
    }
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
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPref.getString("USER_ID", "");
        String currentEmail = sharedPref.getString("EMAIL", "");

        if (userName != "") {
            try {
                // If openConnection returns null, prepareStatement throws a NullPointerException,
                // which is caught as a RuntimeException and shows the button-error icon.
                this.dbConnection = openConnection();
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement = dbConnection.prepareStatement(query);
                preparedStatement.setInt(1, 1);
                preparedStatement.setString(2, currentEmail);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_database_error_w);
            } catch (final RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_button_error_w);
            }
        }

        if( this.actionReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
            } catch(Exception e){
                Intent errorIntent = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(errorIntent);
                overridePendingTransition(R.anim.cc_fade_in_, R.anim.cc_fade_out_);
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent serviceStop = new Intent(this, cc_aer_location_service.class);
        stopService(serviceStop);
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(this.musicConnection);
        this.saveSession();
        finish();
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_menu, menu);
        // The menu is stored for onBackPressed, which changes two of its item icons. That field
        // stays null until the menu has been created.
        this.optionsMenu = menu;
        this.optionsMenu.findItem(R.id.action_rating).setVisible(true);
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home action shows a spinner that cannot be cancelled, saves the session,
                // stops all services, and after 5000 ms runs DelayedRunnable with code 0, which is
                // expected to close the spinner and leave the activity.
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setIcon(R.drawable.cc_logo);
                this.progressDialog.setMessage("Sending data to datahub.example ...");
                this.progressDialog.setTitle(getString(R.string.app_name));
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.show();
                this.progressDialog.setCancelable(false);
                this.saveSession();
                this.stopAllServices();
                Handler stopAll = new Handler();
                stopAll.postDelayed(new DelayedRunnable(this,0), 5000);
                break;
            case R.id.action_rating:
                // The rating screen gets this platform's name as FROM_ACTIVITY, and this activity
                // finishes, which leads to onDestroy and saveSession.
                Intent ratingIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                ratingIntent.putExtra("FROM_ACTIVITY", "Oculus Viridis");
                startActivity(ratingIntent);
                finish();
                break;
            case R.id.action_screen_lock:
                if (item.getItemId() == R.id.action_screen_lock) {
                    Drawable lockOn = getResources().getDrawable(R.drawable.cc_screen_lock_off);
                    item.setIcon(lockOn);
                    // FLAG_NOT_TOUCHABLE makes the window ignore all touches. Key events still
                    // arrive, so the back key reaches onBackPressed, which clears the flag.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_interaction_lock:
                if (item.getItemId() == R.id.action_interaction_lock) {
                    Drawable interactionOff = getResources().getDrawable(R.drawable.cc_interaction_off);
                    item.setIcon(interactionOff);
                    // Only future cues are muted. A cue that is already playing keeps playing.
                    // onBackPressed sets interactions back on.
                    this.interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Every item is reported as handled, including unknown IDs, so nothing is passed on to the
        // default handling.
        return true;
    }
    //accuracy
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override
    public final void onProviderEnabled(String provider) {
        // Only a toast is shown. Location updates stay registered through a provider switch, so
        // fixes resume when the provider comes back.
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }
    @Override
    public final void onProviderDisabled(String provider) {
        // The dialog cannot be cancelled, so the user has to choose settings or cancel. The
        // colours are applied after show, because the dialog buttons exist only once the dialog is
        // shown.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Location");
        alertDialog.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertDialog.setIcon(R.drawable.cc_logo);
        alertDialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 26));
        alertDialog.setNegativeButton("CANCEL", new CancelClickListener(12));
        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
        AppUtils.colorButtons("#6600cc", dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog, AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#111111"));
    }
    @Override
    public final void onSensorChanged(SensorEvent event) {
    // Each accelerometer event passes its nanosecond timestamp and its x, y and z values to the
    // StepDetector, which calls onStep when it detects a step.
    if (event.sensor.getType() == (Sensor.TYPE_ACCELEROMETER)) {
        motionTracker.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }
    @Override
    public final void onBackPressed() {
        //disable Exit
        this.optionsMenu = this.optionsMenu;
        Drawable lockOn = getResources().getDrawable((R.drawable.cc_screen_lock_on));
        this.optionsMenu.findItem(R.id.action_screen_lock).setIcon(lockOn);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable interactionOff = getResources().getDrawable((R.drawable.cc_interaction_on));
        this.optionsMenu.findItem(R.id.action_interaction_lock).setIcon(interactionOff);
        this.interactionsOff = false;
        /* Notification Dialog */
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.title = "Unlock / Close";
        alertDialogBuilder.applyStyle();
        alertDialogBuilder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(alertDialogBuilder, R.drawable.cc_logo);
        alertDialogBuilder.showIcon = Boolean.TRUE;
        CancelClickListener cancelListener = new CancelClickListener(20);
        alertDialogBuilder.positiveText = "CANCEL";
        alertDialogBuilder.positiveListener = cancelListener;
        DialogActionListener closeListener = new DialogActionListener(this, 7);
        alertDialogBuilder.negativeText = "CLOSE";
        alertDialogBuilder.negativeListener = closeListener;
        alertDialogBuilder.cancelable = Boolean.FALSE;
        // DelayedRunnable code 1 is posted 2000 ms after the dialog is shown, on the handler
        // returned by AppUtils.showDialog.
        AppUtils.showDialog(alertDialogBuilder).postDelayed(new DelayedRunnable(this,1), 2000);
    }
    public void songPicked(View view){
        // The song index is read from the clicked row view. The service must be bound, or these
        // calls throw.
        this.musicService.songPosition=AppUtils.songIndex(view);
        this.musicService.playSong();
        // After a pause from the controller, a new controller is built before it is shown, so the
        // controller shows the new song's state.
        if(this.pausedByPlayer){
            this.setupMediaController();
            this.pausedByPlayer = false;
        }
        this.mediaControls.show(0);
    }
    @Override
    public final void start() {
       this.musicService.startPlayer();
    }

    public final void setupMediaController(){
        // Each call builds a new controller, anchors it to the song list and uses this activity as
        // its player. The previous instance is simply replaced in the field.
        this.mediaControls = new MediaControllerView(this);
        this.mediaControls.setPrevNextListeners(
                new PrevNextListener(this,0),
                new PrevNextListener(this,1));
        this.mediaControls.setMediaPlayer(this);
        this.mediaControls.setAnchorView(this.findViewById(R.id.songListView));
        this.mediaControls.setEnabled(true);
    }

    /**
     * Distance and calories for the session are computed from stepCount and the pace flags, then
     * added to the day's running totals in preferences when DATE is today; otherwise the totals
     * start again from this session. The totals are then uploaded, and the return comes before any
     * work if the session was already saved.
     */
    public final void saveSession() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPref.getString("USER_ID", "");
        String currentEmail = sharedPref.getString("EMAIL", "");
        int kg = sharedPref.getInt("KG", 0);
        int cm = sharedPref.getInt("HEIGHT", 0);
        final float mps = sharedPref.getFloat("SPEED", 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String userDate = AppUtils.formatNow(dateFormat);

        /* DISTANCE */
        double stepLength = cm * 0.415; // cm
        float distance = (float) (this.stepCount * stepLength) / 100000;

        /* CALORIES */
        double kcal = 0;
        if (this.walkingPace == true) {
            kcal = 0.80;
        }
        // This check comes after the walking one, so if both pace flags were set during the
        // session the factor is 1.02.
        if (this.runningPace == true) {
            kcal = 1.02;
        }
        float burnedCal = (float) (distance * (kcal * kg));

        String storedDate = sharedPref.getString("DATE", "");
        // A stored date from the same day adds this session to DISTANCE and CALORIES. A different
        // day, or no stored date, replaces both with this session's figures and stores today's
        // date. Example: a stored 2.0 km plus 1.5 km today gives 3.5 km, while the same 1.5 km on
        // a new day stores 1.5 km.
        if (!TextUtils.isEmpty(storedDate)) { // Stored date is not empty
            String daysCurrent = userDate;
            DateTimeFormatter dtf = DateFormats.dateFormatter();
            // Both dates are parsed with DateFormats.dateFormatter, which has to match the
            // month-day-year pattern used to write DATE.
            LocalDate daysPrevious = LocalDate.parse(storedDate, dtf);
            LocalDate daysFurther = LocalDate.parse(daysCurrent, dtf);
            long diffInDays = ChronoUnit.DAYS.between(daysPrevious, daysFurther);
            if (diffInDays == 0) { // Day did not change
                float accumulatedDistance = sharedPref.getFloat("DISTANCE", 0);
                float accumulatedCalories = sharedPref.getFloat("CALORIES", 0);
                AppUtils.putFloats(sharedPref, "DISTANCE", accumulatedDistance + distance, "CALORIES", accumulatedCalories + burnedCal);
            } else { // Day has changed
                AppUtils.putStringAndApply(userDate, AppUtils.editFloats(sharedPref, "DISTANCE", distance, "CALORIES", burnedCal), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(userDate, AppUtils.editFloats(sharedPref, "DISTANCE", distance, "CALORIES", burnedCal), "DATE");
        }

        // The totals are read back from preferences after the write. This relies on the edits
        // above being visible straight away, which apply() gives for in-memory reads.
        float totalDistance = sharedPref.getFloat("DISTANCE", 0);
        double totalCal = sharedPref.getFloat("CALORIES", 0);

        // Vitality is the day's distance times 100 divided by 6, rounded. Example: 3.0 km gives
        // 300 / 6 = 50, and 0.1 km gives 1.67, rounded to 2.
        int avgVital = (int) Math.round((totalDistance * 100.0) / 6.0);

        // The day's totals go to cc_user_data only after zone 24 or zone 25 has been reached.
        if (zone24Pending == false || zone25Pending == false) {
            try {
                this.dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateString = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                    updateStatement.setFloat(1, totalDistance);
                    updateStatement.setDouble(2, totalCal);
                    updateStatement.setString(3, userName);
                    updateStatement.executeUpdate();
                    updateStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_database_error_w);
            } catch (final RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_button_error_w);
            }
        }
        // The session row is always inserted, whichever zones were reached, using the day's
        // totals, the stored speed and the vitality score.
        try {
            this.dbConnection = openConnection();
            if (dbConnection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String updateString = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                updateStatement.setString(1, currentEmail);
                updateStatement.setString(2, userDate);
                updateStatement.setInt(3, 28);
                updateStatement.setFloat(4, totalDistance);
                updateStatement.setFloat(5, mps);
                updateStatement.setDouble(6, totalCal);
                updateStatement.setInt(7, avgVital);
                updateStatement.executeUpdate();
                updateStatement.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_database_error_w);
        } catch (final RuntimeException e) {
            statusIcon.setImageResource(R.drawable.cc_button_error_w);
        }
        // PlatformATS is set to 1 only once zones 24, 1, 11 and 23 have all been reached in this
        // instance.
        if (zone24Pending == false && zone1Pending == false && zone11Pending == false && zone23Pending == false) {
            try {
                this.dbConnection = openConnection();
                if (dbConnection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateString = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Oculus Viridis'";
                    PreparedStatement updateStatement = dbConnection.prepareStatement(updateString);
                    updateStatement.setInt(1, 1);
                    updateStatement.executeUpdate();
                    updateStatement.close();
                }
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_database_error_w);
            } catch (final RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_button_error_w);
            }
        }
    }
    public final void releaseMediaPlayer() {
        // stop is called only while the player is playing, then reset and release free it, and the
        // field is set to null so a second call does nothing.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
    /**
     * Returns a new connection or null. Before opening, it closes whatever connection the field
     * holds, so callers store the result back in dbConnection and must not keep using a statement
     * from an earlier connection. Failures show an error icon and return null, and the caller then
     * shows its connection toast.
     */
    public final Connection openConnection() {
        Connection dbConnection = null;
        AppUtils.prepareConnection();
        try {
            if (this.dbConnection != null) {
                this.dbConnection.close();
            }
            String ip = "sql.example";
            String classs = "net.sourceforge.jtds.jdbc.Driver";
            String database = "DATABASE_NAME";
            String username = "DATABASE_USER";
            String password = "DATABASE_PASSWORD";
            String url = "jdbc:jtds:sqlserver://" + ip + ";database=" + database + ";user=" + username + ";password=" + password + "";
            // Loading the driver class registers the jTDS driver with DriverManager, which lets
            // getConnection handle the jdbc:jtds URL.
            Class.forName(classs).newInstance();
            dbConnection = DriverManager.getConnection(url);
        } catch (SQLException e) {
            statusIcon.setImageResource(R.drawable.cc_database_error_w);
        } catch (ClassNotFoundException e) {
            statusIcon.setImageResource(R.drawable.cc_button_error_w);
        } catch (Exception e) {
            statusIcon.setImageResource(R.drawable.cc_button_error_w);
        }
        return dbConnection;
    }
    /**
     * Requests location updates again, which is needed after a zone block has removed them. With a
     * user id, it also writes the current time and a status to the user's contact row. The status
     * is the PLATFORM preference plus 1000, for example 28 gives 1028 and the default 0 gives
     * 1000.
     */
    public final void startTracking() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPref.getString("USER_ID", "");
        String currentEmail = sharedPref.getString("EMAIL", "");
        int connStatus = sharedPref.getInt("PLATFORM", 0);

        this.locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, (LocationListener) this);
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (LocationListener) this);
        Criteria criteria = new Criteria();
        String lpProvider = this.locationManager.getBestProvider(criteria, false);
        this.locationManager.getLastKnownLocation(lpProvider);

        // If openConnection fails, the null connection makes prepareStatement throw, which lands
        // in the RuntimeException branch and shows the button-error icon. Location updates have
        // already been requested by then.
        if (userName != "") {
            try {
                this.dbConnection = openConnection();
                String query = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date date = new Date();
                String modifiedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
                int status = connStatus + 1000;
                PreparedStatement preparedStatement = dbConnection.prepareStatement(query);
                preparedStatement.setString(1, modifiedDate);
                preparedStatement.setInt(2, status);
                preparedStatement.setString(3, currentEmail);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.cc_database_error_w);
            } catch (final RuntimeException e) {
                statusIcon.setImageResource(R.drawable.cc_button_error_w);
            }
        }
    }
    /**
     * Releases any held wake lock, stops the location and music services, frees the cue player,
     * and removes the sensor and location listeners. Setting musicService and musicIntent to null
     * makes the MediaPlayerControl getters return their defaults and lets onStart bind again
     * later.
     */
    public final void stopAllServices(){
        if(wakeLock!=null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        if(wakeLock == null){
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
        Intent serviceStop = new Intent(this, cc_aer_location_service.class);
        stopService(serviceStop);
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();
        // musicIntent is the same intent used in onStart, so it stops the same service again. It
        // is skipped when no service was started.
        if (musicIntent != null) {
            stopService(musicIntent);
        }
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        this.musicService=null;
        this.musicIntent=null;
    }
}
