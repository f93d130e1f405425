/*
 * Runs one guided outdoor session as an Android screen. It shows a platform's state read from a
 * SQL Server table, and it plays an audio clip and updates a status icon each time a location fix
 * comes within range of one of 27 fixed points. It also keeps a song list with media controls for
 * a bound music service. Location fixes flow into onLocationChanged, which checks each still-armed
 * zone in order and handles it when in range; zones 1, 11, 25, 26 and 27 also write progress rows
 * through openConnection and then call restartLocationTracking. Accelerometer samples go through a
 * StepDetector whose onStep callback raises stepCount, the basis of every distance and calorie
 * figure. Flags set by the zones decide when the rating dialog appears and, with the zone flags,
 * which final writes saveSessionStats makes.
 */
package solretor.com.aer;

import dates.DateFormats;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import rating.AppUiHelper;

import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.DelayedRunnable;
import components.ActionReceiver;
import components.CancelClickListener;
import components.StepListener;
import components.DialogActionListener;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SettingsClickListener;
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
 * The activity is its own callback target for several sources. MediaControllerView drives playback
 * through the MediaPlayerControl methods, LocationManager delivers fixes to onLocationChanged,
 * SensorManager delivers accelerometer samples to onSensorChanged, StepDetector reports steps to
 * onStep, and AssessmentBuilder hands a chosen rating back through saveRating. All of them share
 * the fields below, so state set by one callback, such as stepCount or the zone flags, is read by
 * the others and by saveSessionStats.
 */
public class cc_aer_vox_umbrae_2<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Twenty-seven fixed points in decimal degrees, one latitude/longitude pair per zone.
     * onLocationChanged compares each fix only against the pairs whose matching zoneNArmed flag is
     * still true. Zones 1 to 25 trigger within 20 metres and zones 26 and 27 within 50 metres, so
     * moving any point or changing a radius changes where the matching clip and database write
     * happen.
     */
    public final double zone1Latitude = 50.480730, zone1Longitude = 16.339870, zone2Latitude = 50.481420, zone2Longitude = 16.339450, zone3Latitude = 50.481790, zone3Longitude = 16.338840, zone4Latitude = 50.482340, zone4Longitude = 16.338350, zone5Latitude = 50.485090, zone5Longitude = 16.340610, zone6Latitude = 50.483130, zone6Longitude = 16.337170, zone7Latitude = 50.483830, zone7Longitude = 16.337790, zone8Latitude = 50.484170, zone8Longitude = 16.338580, zone9Latitude = 50.484550, zone9Longitude = 16.338700, zone10Latitude = 50.484970, zone10Longitude = 16.339090, zone11Latitude = 50.485320, zone11Longitude = 16.339430, zone12Latitude = 50.485360, zone12Longitude = 16.340240, zone13Latitude = 50.484950, zone13Longitude = 16.340640, zone14Latitude = 50.484930, zone14Longitude = 16.340910, zone15Latitude = 50.484890, zone15Longitude = 16.340890, zone16Latitude = 50.484210, zone16Longitude = 16.342360, zone17Latitude = 50.483650, zone17Longitude = 16.342600, zone18Latitude = 50.483410, zone18Longitude = 16.342880, zone19Latitude = 50.482900, zone19Longitude = 16.342920, zone20Latitude = 50.482520, zone20Longitude = 16.344150, zone21Latitude = 50.482310, zone21Longitude = 16.343940, zone22Latitude = 50.482180, zone22Longitude = 16.343580, zone23Latitude = 50.481100, zone23Longitude = 16.343200, zone24Latitude = 50.481610, zone24Longitude = 16.341370, zone25Latitude = 50.481540, zone25Longitude = 16.340340, zone26Latitude = 50.482760, zone26Longitude = 16.337710, zone27Latitude = 50.481560, zone27Longitude = 16.342590;
    /**
     * Output buffer shared by every zone check. Location.distanceBetween writes the distance in
     * metres into index 0, and the initial and final bearings into indexes 1 and 2 when the array
     * has room. Each zone reads index 0 straight after its own distanceBetween call, so the value
     * always belongs to the zone being tested.
     */
    public final float[] distanceResults = new float[27];
    /**
     * Steps counted since the activity was created, raised only by onStep and never reset. Every
     * distance computed in onLocationChanged and saveSessionStats therefore covers the whole
     * session up to that moment, not the stretch since the last zone.
     */
    public int stepCount;
    /**
     * Receives raw accelerometer samples from onSensorChanged and calls onStep back through the
     * listener field that onCreate points at this activity.
     */
    public StepDetector motionFilter;
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Starts null, and stopTracking always leaves it null again after its short acquire and
     * release, so no lock object is kept between calls.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Each zoneNArmed starts true and is set false in the finally step of its zone once that
     * zone's handling runs, so a handled zone is skipped on later fixes. walkingSeen and
     * runningSeen record whether any fix fell into either speed band. interconnectUpdated is set
     * by zones 1 and 2, platformAlertShown by zones 24 and 25, and assessmentPending asks the end
     * of onLocationChanged to show the rating dialog. interactionsMuted stops zone clips from
     * starting.
     */
    public boolean zone1Armed = true, zone2Armed = true, zone3Armed = true, zone4Armed = true, zone5Armed = true, zone6Armed = true, zone7Armed = true, zone8Armed = true, zone9Armed = true, zone10Armed = true, zone11Armed = true, zone12Armed = true, zone13Armed = true, zone14Armed = true, zone15Armed = true, zone16Armed = true, zone17Armed = true, zone18Armed = true, zone19Armed = true, zone20Armed = true, zone21Armed = true, zone22Armed = true, zone23Armed = true, zone24Armed = true, zone25Armed = true, zone26Armed = true, zone27Armed = true, walkingSeen = false, runningSeen = false, interconnectUpdated = false, platformAlertShown = false, assessmentPending = false, interactionsMuted = false;
    /**
     * Kept from onCreateOptionsMenu so onBackPressed can put the lock and mute icons back to their
     * open state.
     */
    public Menu optionsMenu;
    /**
     * The single player for zone clips. Every zone calls releaseMediaPlayer before
     * MediaPlayer.create, so at most one clip player exists at a time.
     */
    public MediaPlayer mediaPlayer;
    public LocationManager locationManager;
    /**
     * One connection reference shared by every database call in the class. openConnection closes
     * whatever is stored here before it opens a new one, so callers must finish with a statement
     * before the next call to openConnection.
     */
    public Connection dbConnection;
    public ListView songListView;
    /**
     * Raw list filled row by row through AppUtils.addSong in onCreate, sorted once, and then
     * handed to SongAdapter.
     */
    public ArrayList songList;
    public cc_aer_music_service musicService;
    /**
     * Null until onStart binds and starts the music service, and nulled again by stopTracking.
     * onStart uses this null check so that it binds only once while the intent is held.
     */
    public Intent serviceIntent;
    public MediaControllerView mediaControls;
    public ImageView statusImage, iconPlatform, iconWeather, iconStart, iconAlert, markerOne, markerTwo, markerThree;
    public GeometricProgressView progressView;
    public ProgressDialog progressDialog;
    /**
     * Set by the first call to saveSessionStats so that the home-button path and onDestroy
     * together write the session at most once.
     */
    public boolean sessionRecorded;
    public TabLayout tabLayout;
    public final ActionReceiver actionReceiver = new ActionReceiver(5);
    /**
     * wasPaused is set in onPause and cleared in onResume after the controls are rebuilt.
     * controlsPendingRebuild is set by pause() and cleared in songPicked after it rebuilds the
     * controls.
     */
    public boolean musicServiceBound = false, wasPaused = false, controlsPendingRebuild = false;
    /**
     * The same connection object is passed to bindService in onStart and to unbindService in
     * onDestroy; unbinding needs that same instance.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 5);

    /**
     * Builds the whole screen in a fixed order. It registers the broadcast receiver and the step
     * pipeline, loads the platform state from the database, sets up the action bar, progress view
     * and tabs, and may show the background-location dialog. It then starts the location service,
     * checks the network, starts location updates, fills the song list from MediaStore and finally
     * builds the media controls. Failures in the database step are swallowed, so the screen still
     * opens with its default icons.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.cc_layout_vox_umbrae_in);
        if (actionReceiver != null) {
            // Local broadcasts only reach receivers in this process that registered for the same
            // action string. onDestroy unregisters this receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }
        PowerManager.WakeLock lock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        lock.acquire();
        lock.release();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // In the Android API, sensor type 1 is Sensor.TYPE_ACCELEROMETER and rate 3 is
        // SENSOR_DELAY_NORMAL. onSensorChanged checks for the same type before feeding the step
        // detector.
        sensor = sensorManager.getDefaultSensor(1);
        sensorManager.registerListener(this, sensor, 3);
        // Sensor events are delivered on the main thread after onCreate returns, so the detector
        // and its listener are in place before the first sample reaches onSensorChanged.
        motionFilter = new StepDetector();
        motionFilter.listener = this;
        // Chooses which icon mapping applies below when the platform's Status is 0; the branches
        // split it into 11 or more, exactly 1, 2 or less, and everything from 3 to 10.
        int platformLevel = AppUtils.calendarValue(2, 1);
        statusImage = (ImageView) findViewById(R.id.statusImage);
        iconPlatform = (ImageView) findViewById(R.id.iconPlatform);
        iconWeather = (ImageView) findViewById(R.id.iconWeather);
        iconStart = (ImageView) findViewById(R.id.iconStart);
        iconAlert = (ImageView) findViewById(R.id.iconAlert);
        markerOne = (ImageView) findViewById(R.id.markerOne);
        markerTwo = (ImageView) findViewById(R.id.markerTwo);
        markerThree = (ImageView) findViewById(R.id.markerThree);
        progressView = findViewById(R.id.rocketProgressView);
        // Default icons and the hidden second marker are set before the query, so if the
        // connection or the query fails, the screen keeps exactly these.
        iconPlatform.setImageResource(R.mipmap.cc_ic_platform_active_black);
        iconAlert.setImageResource(R.mipmap.cc_ic_alert_black);
        iconWeather.setImageResource(R.mipmap.cc_ic_weather_black);
        iconStart.setImageResource(R.mipmap.cc_ic_start_black);
        markerTwo.setVisibility(View.INVISIBLE);
        // Any exception in this block, including a null connection or a missing column, is caught
        // and ignored, and control moves on to the action bar setup.
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                // Each returned row is applied in turn and may overwrite icons set by an earlier
                // row, so with several matching rows the last row's values win wherever it sets an
                // icon.
                ResultSet resultSet = dbConnection.createStatement().executeQuery("select * from cc_platform_data where Platform= 'Vox Umbrae II'");
                while (resultSet.next()) {
                    int platformStatus = resultSet.getInt("Status");
                    int platformWeather = resultSet.getInt("Warning");
                    // Status 0 maps the Warning column to a weather icon and, for warnings 1 to 4,
                    // lights the alert icon. Warning values 5 to 10 match no branch, so both icons
                    // keep their earlier images.
                    if (platformStatus == 0) {
                        // For example, a level of 12 with Warning 0 shows the check icon, while
                        // Warning 3 shows the extreme icon and the active alert icon.
                        if (platformLevel >= 11) {
                            if (platformWeather == 0 || platformWeather >= 11) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_check);
                            } else if (platformWeather == 1) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning_light);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 2) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 3) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_extreme);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 4) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_forecast);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            }
                        } else if (platformLevel == 1) {
                            if (platformWeather == 0 || platformWeather >= 11) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_check);
                            } else if (platformWeather == 1) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning_light);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 2) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 3) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_extreme);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 4) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_forecast);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            }
                            iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black_empty);
                        } else if (platformLevel <= 2) {
                            if (platformWeather == 0 || platformWeather >= 11) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_check);
                            } else if (platformWeather == 1) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning_light);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 2) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 3) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_extreme);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 4) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_forecast);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            }
                        } else {
                            if (platformWeather == 0 || platformWeather >= 11) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_clear);
                            } else if (platformWeather == 1) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning_light);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 2) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_warning);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 3) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_extreme);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            } else if (platformWeather == 4) {
                                iconWeather.setImageResource(R.mipmap.cc_ic_weather_black_forecast);
                                iconAlert.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            }
                        }
                    } else if (platformStatus == 1) {
                        // Status 1 only swaps the status image and keeps the active platform icon.
                        statusImage.setImageResource(R.mipmap.cc_notify16);
                        iconPlatform.setImageResource(R.mipmap.cc_ic_platform_active_black);
                    } else if (platformStatus == 2) {
                        // Status 2 puts flags on the platform and start icons, resets weather and
                        // alert to their plain images, and hides all three markers and the
                        // progress view. GONE also frees their layout space.
                        statusImage.setImageResource(R.mipmap.cc_connection16);
                        iconPlatform.setImageResource(R.mipmap.cc_ic_platform_active_black_flag);
                        iconStart.setImageResource(R.mipmap.cc_ic_start_black_flag);
                        iconWeather.setImageResource(R.mipmap.cc_ic_weather_black);
                        iconAlert.setImageResource(R.mipmap.cc_ic_alert_black);
                        markerOne.setVisibility(View.GONE);
                        markerTwo.setVisibility(View.GONE);
                        markerThree.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
        getSupportActionBar();
        getSupportActionBar().show();
        // Enabling home-as-up makes the toolbar's up arrow arrive in onOptionsItemSelected as
        // android.R.id.home, which runs the end-of-session path.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vox Umbrae II");
        // Looks up the same progress view again and configures it: six-angle triangle figures in a
        // fixed purple, with a 1000 ms animation duration.
        progressView = (GeometricProgressView) findViewById(R.id.rocketProgressView);
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding));
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Three tabs are added in order, so tab positions 0, 1 and 2 are platform, weather and
        // start point for whatever TabSelectListener does with them.
        AppUtils.addTab(tabLayout, "PLATFORM", R.mipmap.cc_ic_platform_black);
        AppUtils.addTab(tabLayout, "WEATHER", R.mipmap.cc_ic_weather_warning_white);
        AppUtils.addTab(tabLayout, "START POINT", R.mipmap.cc_ic_start_white);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 9));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String region = prefs.getString("REGION", "");
        // The dialog is offered only when fine location is granted, the device runs API 30 or
        // later, and background location is still missing. On older devices, or when background
        // access is already granted, nothing is shown.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // REGION picks the language of the dialog. Any other value, including the empty
            // default, shows no dialog. Each dialog is built the same way: title, style, message,
            // icon, then three buttons, and it is made non-cancelable so the user must pick a
            // button. Only the listener codes differ from one language to the next.
            if (region.equals("DE")) {
                AlertDialogBuilder deDialog = new AlertDialogBuilder(this);
                deDialog.title = "Standort im Hintergrund";
                deDialog.applyStyle();
                deDialog.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                AppUtils.setDialogIcon(deDialog, R.mipmap.cc_ic_butterfly_black_dialog);
                deDialog.showIcon = Boolean.TRUE;
                deDialog.positiveText = "ZU EINSTELLUNGEN";
                deDialog.positiveListener = new DialogActionListener(this, 0);
                deDialog.negativeText = "ANNULLIEREN";
                deDialog.negativeListener = new CancelClickListener(20);
                deDialog.neutralText = "EINSATZBEDINGUNGEN";
                deDialog.neutralListener = new DialogActionListener(this, 8);
                deDialog.cancelable = Boolean.FALSE;
                deDialog.show();
            }
            if (region.equals("EN")) {
                AlertDialogBuilder enDialog = new AlertDialogBuilder(this);
                enDialog.title = "Background location";
                enDialog.applyStyle();
                enDialog.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                AppUtils.setDialogIcon(enDialog, R.mipmap.cc_ic_butterfly_black_dialog);
                enDialog.showIcon = Boolean.TRUE;
                enDialog.positiveText = "GO TO SETTINGS";
                enDialog.positiveListener = new DialogActionListener(this, 2);
                enDialog.negativeText = "CANCEL";
                enDialog.negativeListener = new CancelClickListener(18);
                enDialog.neutralText = "TERMS AND CONDITIONS";
                enDialog.neutralListener = new DialogActionListener(this, 1);
                enDialog.cancelable = Boolean.FALSE;
                enDialog.show();
            }
            if (region.equals("NL")) {
                AlertDialogBuilder nlDialog = new AlertDialogBuilder(this);
                nlDialog.title = "Achtergrond locatie";
                nlDialog.applyStyle();
                nlDialog.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                AppUtils.setDialogIcon(nlDialog, R.mipmap.cc_ic_butterfly_black_dialog);
                nlDialog.showIcon = Boolean.TRUE;
                nlDialog.positiveText = "GA NAAR INSTELLINGEN";
                nlDialog.positiveListener = new DialogActionListener(this, 4);
                nlDialog.negativeText = "ANNULEREN";
                nlDialog.negativeListener = new CancelClickListener(19);
                nlDialog.neutralText = "ALGEMENE VOORWAARDEN";
                nlDialog.neutralListener = new DialogActionListener(this, 3);
                nlDialog.cancelable = Boolean.FALSE;
                nlDialog.show();
            }
            if (region.equals("PL")) {
                AlertDialogBuilder plDialog = new AlertDialogBuilder(this);
                plDialog.title = "Lokalizacja w tle";
                plDialog.applyStyle();
                plDialog.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                AppUtils.setDialogIcon(plDialog, R.mipmap.cc_ic_butterfly_black_dialog);
                plDialog.showIcon = Boolean.TRUE;
                plDialog.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                plDialog.positiveListener = new DialogActionListener(this, 6);
                plDialog.negativeText = "ANULUJ";
                plDialog.negativeListener = new CancelClickListener(19);
                plDialog.neutralText = "WARUNKI UŻYTKOWANIA";
                plDialog.neutralListener = new DialogActionListener(this, 5);
                plDialog.cancelable = Boolean.FALSE;
                plDialog.show();
            }
        }
        // From API 26, a service started from the foreground should be started with
        // startForegroundService, and the service must then promote itself with startForeground
        // within a short time. Older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the error screen is opened on top
        // of this one, but onCreate carries on with the rest of its setup.
        if ((networkInfo == null) || (!networkInfo.isConnected())) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Requesting both GPS and network fixes with a zero minimum time and a zero minimum
        // distance sends every fix from either provider to onLocationChanged. Zones can therefore
        // fire from a coarse network fix as well as from GPS.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        // With enabledOnly set to false, getBestProvider may return a provider that is currently
        // switched off.
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);
        songListView = (ListView) findViewById(R.id.songList);
        songList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        // A null projection, selection and sort order returns every column of every external audio
        // row, in the provider's default order.
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // A null cursor or an empty result skips the loop and leaves songList empty, which the
        // adapter shows as a list with only the header.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // getColumnIndex returns -1 for a column that is absent, and reading index -1 throws,
            // so these three columns are assumed to be present.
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
        // Sorting happens before the adapter is created, so the adapter sees the final order from
        // the start.
        Collections.sort(songList, new SongComparator(5));
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_layout_lock, songListView, false);
        // The header occupies list position 0, so item positions reported by the ListView are one
        // higher than the matching index in songList.
        songListView.addHeaderView(headerView);
        SongAdapter songAdapt = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapt);
        // Builds the first set of media controls; onResume and songPicked build new ones later
        // under their own conditions.
        setupMediaControls();
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the music service if needed. The extra startService
     * call keeps it running after an unbind, until one of the stopService calls in stopTracking or
     * onDestroy. The null check on serviceIntent makes this happen once per activity instance
     * unless stopTracking has cleared it.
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

    /**
     * Inflates the menu, keeps a reference for onBackPressed, and makes the rate item visible.
     * Returning true is what lets the menu be displayed.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_menu, menu);
        optionsMenu = menu;
        MenuItem menuItemRate = menu.findItem(R.id.menu_rate);
        menuItemRate.setVisible(true);
        return true;
    }

    /**
     * Handles the four menu actions. The home path saves and stops the session behind a blocking
     * progress dialog, rate opens the rating screen and finishes this one, and the mute and lock
     * items each switch one way only; onBackPressed is the path that undoes both. Every item,
     * known or not, is reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The progress dialog stays up during the synchronous database writes in
                // saveSessionStats, because those calls block the main thread.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.mipmap.cc_ic_butterfly_black_dialog);
                progressDialog.setMessage("Sending data to server.example ...");
                progressDialog.setTitle(getString(R.string.app));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // Set straight after show so that the user cannot dismiss the dialog while the
                // writes and the 5000 ms delay run.
                progressDialog.setCancelable(false);
                // Stats are written while stepCount and the zone flags still describe the session.
                // stopTracking then removes every listener, so nothing can change them afterwards.
                saveSessionStats();
                stopTracking();
                // The runnable is posted on a Handler tied to the main thread and runs 5000 ms
                // later, after both calls above have returned.
                new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
                return true;
            case R.id.menu_rate:
                // The extra names this platform so that the rating screen knows where it was
                // opened from. finish() then runs onDestroy, which performs the full cleanup,
                // including saveSessionStats if it has not run yet.
                Intent intent_rate = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent_rate.putExtra("FROM_ACTIVITY", "Vox Umbrae II");
                startActivity(intent_rate);
                finish();
                break;
            case R.id.menu_mute_off:
                if (id == R.id.menu_mute_off) {
                    // Muting still creates each zone clip but skips start, because every zone
                    // checks interactionsMuted before playing.
                    item.setIcon(getResources().getDrawable(R.mipmap.cc_ic_mute_white));
                    interactionsMuted = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_lock_on:
                if (id == R.id.menu_lock_on) {
                    item.setIcon(getResources().getDrawable(R.mipmap.cc_ic_lock_white));
                    // FLAG_NOT_TOUCHABLE makes the window ignore all touch input. Key events still
                    // arrive, which is why the back key through onBackPressed is the way to clear
                    // it.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    /**
     * Undoes the lock and the mute from the menu and asks whether to close; super is never called,
     * so the back key alone never finishes the activity. optionsMenu must already be set by
     * onCreateOptionsMenu, and both menu items must exist in that menu, or findItem returns null
     * and setIcon throws. The CLOSE button hands control to DialogActionListener code 7.
     */
    @Override
    public final void onBackPressed() {
        optionsMenu = optionsMenu;
        Drawable dr = getResources().getDrawable(R.mipmap.cc_ic_lock_white_open);
        MenuItem item = optionsMenu.findItem(R.id.menu_lock_on);
        item.setIcon(dr);
        // Clearing the flag restores touch input straight away, before the dialog is shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable drMute = getResources().getDrawable(R.mipmap.cc_ic_mute_white_open);
        MenuItem itemMute = optionsMenu.findItem(R.id.menu_mute_off);
        itemMute.setIcon(drMute);
        interactionsMuted = false;
        AlertDialogBuilder assDialog = new AlertDialogBuilder(this);
        assDialog.title = "Unlock / Close";
        assDialog.applyStyle();
        assDialog.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(assDialog, R.mipmap.cc_ic_butterfly_black_dialog);
        assDialog.showIcon = Boolean.TRUE;
        assDialog.positiveText = "CANCEL";
        assDialog.positiveListener = new CancelClickListener(20);
        assDialog.negativeText = "CLOSE";
        assDialog.negativeListener = new DialogActionListener(this, 7);
        assDialog.cancelable = Boolean.FALSE;
        // AppUtils.showDialog returns an object with postDelayed, on which a DelayedRunnable with
        // code 1 is scheduled 2000 ms after the dialog appears.
        AppUtils.showDialog(assDialog).postDelayed(new DelayedRunnable(this, 1), 2000);
    }

    /**
     * Handles every fix from either provider. It first computes the date and time stamps, speed,
     * distance and calories for this fix. It then tests the 27 zones in numeric order, so one fix
     * can handle several zones at once, and it shows the rating dialog at most once at the end.
     * Each zone block swallows its own exceptions, so a failure in one zone never stops later
     * zones from being checked.
     */
    @Override
    public final void onLocationChanged(Location location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent USER_ID, KG or HEIGHT falls back to the empty string or 0; with a height or
        // weight of 0, distance or calories come out as 0.
        String collectionID = prefs.getString("USER_ID", "");
        int weight = prefs.getInt("KG",0);
        int height = prefs.getInt("HEIGHT",0);
        // SPEED holds the last speed saved by zone 11, 26 or 27. The database updates in this
        // method bind this stored value, not the speed of the current fix.
        float speed = prefs.getFloat("SPEED",0);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // The date text in MM-dd-yyyy form goes into UserActivity, and the HH:mm:ss text goes into
        // StartTime or EndTime. Both use the default locale because none is given.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String gpsTime = AppUtils.formatNow(dateFormat);
        SimpleDateFormat dateFormatAct = new SimpleDateFormat("HH:mm:ss");
        String gpsAct = AppUtils.formatNow(dateFormatAct);
        float gpsSpeed = AppUtils.speedOf(location, 3600, 1000);
        // Each step counts as 0.415 times the stored height, and the division by 100000 scales the
        // result. For example, a height of 180 gives 74.7 per step, and 1000 steps give 74700 /
        // 100000 = 0.747.
        float gpsKm = (float)(stepCount*(height * 0.415))/100000;
        double coefficient = 0.0;
        // A gpsSpeed of exactly 7.50 still counts as walking, with a coefficient of 0.80; 7.51
        // counts as running, with 1.02. Over a session both flags can end up true.
        if (gpsSpeed <= 7.50) { walkingSeen = true; coefficient = 0.80; }
        if (gpsSpeed > 7.50) { runningSeen = true; coefficient = 1.02; }
        // For example, 0.747 km walked by someone weighing 70 gives 0.747 × 0.80 × 70 = 41.832.
        double gpsKcal = gpsKm * (coefficient * weight);
        // Each armed zone fires once when the user comes within range of its point.
        if (zone1Armed) {
            try {
                // Location.distanceBetween computes the distance on the WGS84 ellipsoid from the
                // zone point to this fix and stores it in metres in distanceResults[0].
                Location.distanceBetween(zone1Latitude, zone1Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    // Fixes from both providers stop while the clip and the blocking JDBC work
                    // run. The finally step re-requests them through restartLocationTracking
                    // whether or not the write succeeded.
                    locationManager.removeUpdates(this);
                    // The previous clip is stopped and freed before the new one is created, so
                    // clips never overlap.
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_start);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    // Clearing the URI first drops any image set by URI before the resource is
                    // applied.
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.mipmap.cc_notify16_black);
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 100 milliseconds.
                    v.vibrate(100);
                    try {
                        if (collectionID != "") {
                            try {
                                dbConnection = openConnection();
                                if (dbConnection != null) {
                                    // Stamps the session start: UserActivity gets the date,
                                    // LastPlatform gets the class's fixed platform number 23,
                                    // Platforms and ActiveAirPoints each grow by 1, and StartTime
                                    // gets the time of day. Parameters are bound in placeholder
                                    // order, 1 to 6.
                                    String SQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
                                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                                    pst.setString(1, gpsTime);
                                    pst.setInt(2, 23);
                                    pst.setInt(3, 1);
                                    pst.setInt(4, 1);
                                    pst.setString(5, gpsAct);
                                    pst.setString(6, collectionID.toString());
                                    pst.executeUpdate();
                                    pst.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                statusImage.setImageResource(R.mipmap.cc_error16);
                            } catch (RuntimeException e) {
                                statusImage.setImageResource(R.mipmap.cc_connection16);
                            }
                        }
                    } finally {
                        // platformAlertShown is set only by zones 24 and 25. Reaching zone 1 after
                        // either of them shows the warning icon and queues the rating dialog for
                        // the end of this same call.
                        if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); assessmentPending = true; }
                        restartLocationTracking();
                        // Marks that zone 1 has been handled; zone 25 uses this flag to decide
                        // whether to queue the rating dialog.
                        interconnectUpdated = true;
                        zone1Armed = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 2 plays its clip, shows the active alert icon, vibrates, and in its finally step is
        // disarmed and sets interconnectUpdated, so the zone 25 assessment path also opens after
        // this zone. The inner finally disarms the zone even if the icon update throws.
        if (zone2Armed) {
            try {
                Location.distanceBetween(zone2Latitude, zone2Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_lock);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(100);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_ic_alert_active_black); v.vibrate(100); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone2Armed = false;
                            interconnectUpdated = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zones 3 to 10, 12 to 21 and 23 share this shape: play the zone's clip, show the warning
        // icon, then disarm in finally. Only the clip differs, and the platformAlertShown branch
        // applies the same warning icon again. None of them touches location updates or the
        // database.
        if (zone3Armed) {
            try {
                Location.distanceBetween(zone3Latitude, zone3Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_nodata);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone3Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone4Armed) {
            try {
                Location.distanceBetween(zone4Latitude, zone4Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_stop);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone4Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone5Armed) {
            try {
                Location.distanceBetween(zone5Latitude, zone5Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.battery_running_high);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone5Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone6Armed) {
            try {
                Location.distanceBetween(zone6Latitude, zone6Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.battery_running_low);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone6Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone7Armed) {
            try {
                Location.distanceBetween(zone7Latitude, zone7Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.sensor_damaged);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone7Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone8Armed) {
            try {
                Location.distanceBetween(zone8Latitude, zone8Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.engine_limited);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone8Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone9Armed) {
            try {
                Location.distanceBetween(zone9Latitude, zone9Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connection_lost);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone9Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone10Armed) {
            try {
                Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.signal_low);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone10Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 11 is a midpoint write. It removes updates, plays its clip and shows the warning
        // icon, then adds 1 to ActiveAirPoints and stores the stored speed together with this
        // fix's distance and calories. Its finally step saves the fix speed, restarts tracking and
        // disarms the zone.
        if (zone11Armed) {
            try {
                Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.signal_no);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.mipmap.cc_warning16);
                    if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                    try {
                        if (collectionID != "") {
                            try {
                                dbConnection = openConnection();
                                if (dbConnection != null) {
                                    String SQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
                                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                                    pst.setString(1, gpsTime);
                                    pst.setInt(2, 23);
                                    pst.setInt(3, 1);
                                    // For example, with SPEED stored as 5.2 and a fix speed of
                                    // 6.0, the row gets 5.2, and the finally step then stores 6.0
                                    // for the next write.
                                    pst.setFloat(4, speed);
                                    pst.setFloat(5, gpsKm);
                                    pst.setDouble(6, gpsKcal);
                                    pst.setString(7, collectionID.toString());
                                    pst.executeUpdate();
                                    pst.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                statusImage.setImageResource(R.mipmap.cc_error16);
                            } catch (RuntimeException e) {
                                statusImage.setImageResource(R.mipmap.cc_connection16);
                            }
                        }
                    } finally {
                        // Only a speed strictly between 0 and 17 is saved; for example, 0 or 18.3
                        // leaves the stored SPEED unchanged.
                        if (gpsSpeed > 0 && gpsSpeed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED",gpsSpeed);
                            editor.apply();
                        }
                        restartLocationTracking();
                        zone11Armed = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone12Armed) {
            try {
                Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.diag_ready);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone12Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone13Armed) {
            try {
                Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.battery_running_high);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone13Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone14Armed) {
            try {
                Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.memory_full);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone14Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone15Armed) {
            try {
                Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_nodata);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone15Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone16Armed) {
            try {
                Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_stop);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone16Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone17Armed) {
            try {
                Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.battery_running_low);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone17Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone18Armed) {
            try {
                Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.electricity_off);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone18Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone19Armed) {
            try {
                Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connection_lost);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone19Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone20Armed) {
            try {
                Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.battery_running_high);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone20Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone21Armed) {
            try {
                Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.diag_ready);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone21Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 22 repeats zone 2's clip, alert icon and vibration, but unlike zone 2 it does not
        // set interconnectUpdated.
        if (zone22Armed) {
            try {
                Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.connected_lock);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_ic_alert_active_black);
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(100);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_ic_alert_active_black); v.vibrate(100); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone22Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone23Armed) {
            try {
                Location.distanceBetween(zone23Latitude, zone23Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.sensor_damaged);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone23Armed = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 24 is a warning zone like those above, but its finally step also sets
        // platformAlertShown, so reaching zone 1 afterwards queues the rating dialog.
        if (zone24Armed) {
            try {
                Location.distanceBetween(zone24Latitude, zone24Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.safe_mode);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    if (distanceResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.mipmap.cc_warning16);
                            if (platformAlertShown) { statusImage.setImageURI(null); statusImage.setImageResource(R.mipmap.cc_warning16); }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.mipmap.cc_error16);
                        } finally {
                            zone24Armed = false;
                            platformAlertShown = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zone 25 stamps the end of the session. It removes updates, plays its clip, shows the
        // warning icon, adds 1 to ActiveAirPoints and writes EndTime, then restarts tracking in
        // its finally step.
        if (zone25Armed) {
            try {
                Location.distanceBetween(zone25Latitude, zone25Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.signal_strong);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.mipmap.cc_warning16);
                    try {
                        if (collectionID != "") {
                            try {
                                dbConnection = openConnection();
                                if (dbConnection != null) {
                                    String SQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
                                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                                    pst.setString(1, gpsTime);
                                    pst.setInt(2, 23);
                                    pst.setInt(3, 1);
                                    pst.setString(4, gpsAct);
                                    pst.setString(5, collectionID.toString());
                                    pst.executeUpdate();
                                    pst.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                statusImage.setImageResource(R.mipmap.cc_error16);
                            } catch (RuntimeException e) {
                                statusImage.setImageResource(R.mipmap.cc_connection16);
                            }
                        }
                    } finally {
                        // For example, a route that handles zone 1 or zone 2 and later zone 25
                        // finds interconnectUpdated true here, so the rating dialog opens at the
                        // end of this same call.
                        if (interconnectUpdated) { assessmentPending = true; }
                        restartLocationTracking();
                        // Setting this means that a later visit to zone 1 also queues the rating
                        // dialog and switches zone 1's icon to the warning icon.
                        platformAlertShown = true;
                        zone25Armed = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Zones 26 and 27 use a wider 50 metre radius and write the final figures: stored speed,
        // distance and calories for this fix, with Rating reset to 0. They leave the status icon
        // unchanged except on a write failure, and their finally steps save the fix speed with the
        // same 0 to 17 range check.
        if (zone26Armed) {
            try {
                Location.distanceBetween(zone26Latitude, zone26Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.synced);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    try {
                        if (collectionID != "") {
                            try {
                                dbConnection = openConnection();
                                if (dbConnection != null) {
                                    String SQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                                    pst.setString(1, gpsTime);
                                    pst.setInt(2, 23);
                                    pst.setFloat(3, speed);
                                    pst.setFloat(4, gpsKm);
                                    pst.setDouble(5, gpsKcal);
                                    pst.setInt(6, 0);
                                    pst.setString(7, collectionID.toString());
                                    pst.executeUpdate();
                                    pst.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                statusImage.setImageResource(R.mipmap.cc_error16);
                            } catch (RuntimeException e) {
                                statusImage.setImageResource(R.mipmap.cc_connection16);
                            }
                        }
                    } finally {
                        if (gpsSpeed > 0 && gpsSpeed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED",gpsSpeed);
                            editor.apply();
                        }
                        restartLocationTracking();
                        zone26Armed = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (zone27Armed) {
            try {
                Location.distanceBetween(zone27Latitude, zone27Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.synced);
                    if (!interactionsMuted) { mediaPlayer.start(); }
                    try {
                        if (collectionID != "") {
                            try {
                                dbConnection = openConnection();
                                if (dbConnection != null) {
                                    String SQL = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                                    pst.setString(1, gpsTime);
                                    pst.setInt(2, 23);
                                    pst.setFloat(3, speed);
                                    pst.setFloat(4, gpsKm);
                                    pst.setDouble(5, gpsKcal);
                                    pst.setInt(6, 0);
                                    pst.setString(7, collectionID.toString());
                                    pst.executeUpdate();
                                    pst.close();
                                } else {
                                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                statusImage.setImageResource(R.mipmap.cc_error16);
                            } catch (RuntimeException e) {
                                statusImage.setImageResource(R.mipmap.cc_connection16);
                            }
                        }
                    } finally {
                        if (gpsSpeed > 0 && gpsSpeed < 17) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SPEED",gpsSpeed);
                            editor.apply();
                        }
                        restartLocationTracking();
                        zone27Armed = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The dialog is raised after all zone checks, so several zones queuing it in one fix still
        // produce a single dialog. The finally step clears the request even when show throws, so a
        // failed dialog is not retried on the next fix. setListener(this) routes the chosen rating
        // to saveRating.
        if (assessmentPending) {
            try {
                AssessmentBuilder assDialog = new AssessmentBuilder(this);
                assDialog.setPlatform("Vox Umbrae II");
                assDialog.applyDefaults();
                assDialog.applyStyle();
                assDialog.setListener(this);
                assDialog.show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }

    /**
     * Marks the pause so that onResume rebuilds the media controls, and re-registers the same
     * sensor listener at the same rate.
     */
    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
        sensorManager.registerListener(this, sensor, 3);
    }

    /**
     * Registers the accelerometer listener again and, only after a pause, builds a fresh
     * MediaControllerView anchored to the song list.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, 3);
        if (wasPaused) {
            setupMediaControls();
            wasPaused = false;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only shows a short toast; it does not request location updates, because the requests made in
     * onCreate stay registered for a provider that was switched off.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Location");
        dialogBuilder.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        dialogBuilder.setIcon(R.mipmap.cc_ic_butterfly_black_dialog);
        dialogBuilder.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 10));
        dialogBuilder.setNegativeButton("CANCEL", new CancelClickListener(26));
        AlertDialog languageDialog = dialogBuilder.create();
        languageDialog.setCancelable(false);
        languageDialog.show();
        // AppUtils.colorButtons receives the positive button and the dialog with the negative
        // button's id and returns a Button, which is then given a near-black text colour.
        Button buttonCancel = AppUtils.colorButtons("#6600cc", languageDialog.getButton(DialogInterface.BUTTON_POSITIVE), languageDialog, DialogInterface.BUTTON_NEGATIVE);
        buttonCancel.setTextColor(Color.parseColor("#111111"));
    }

    /**
     * Called by the StepDetector for each step it detects; stepCount grows by one and is never
     * lowered.
     */
    @Override
    public final void onStep() {
        stepCount++;
    }

    /**
     * Passes the event timestamp, in nanoseconds, and the x, y and z readings to the step
     * detector. Only events whose sensor type is 1 are forwarded.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == 1) {
            motionFilter.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Called back through AppUiHelper after the rating dialog that onLocationChanged opens. The
     * update is filtered on the Platform column rather than on a user id, so it changes every
     * cc_user_data row whose Platform is this platform's name. A null connection shows a toast; a
     * database error shows the error icon.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            dbConnection = openConnection();
            if (dbConnection != null) {
                String SQL = "UPDATE cc_user_data SET Rating=? WHERE Platform='Vox Umbrae II'";
                PreparedStatement pst = dbConnection.prepareStatement(SQL);
                pst.setInt(1, rating);
                pst.executeUpdate();
                pst.close();
            } else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            statusImage.setImageResource(R.mipmap.cc_error16);
        } catch (RuntimeException e) {
            statusImage.setImageResource(R.mipmap.cc_connection16);
        }
    }

    /**
     * Cleans up in order: it updates the contact row, unregisters the receiver, dismisses the
     * progress dialog, stops both services, frees the clip player, removes the sensor and location
     * listeners, unbinds the music service and saves the session. saveSessionStats does nothing
     * here if the home path has already run it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String collectionID = prefs.getString("USER_ID", "");
        String collectionEM = prefs.getString("EMAIL", "");
        if(collectionID != "") {
            try {
                dbConnection = openConnection();
                // Sets InterconnectStatus to 1 for the contact row matching the stored EMAIL,
                // while restartLocationTracking writes 1000 plus the platform number during
                // tracking. If openConnection returns null, prepareStatement throws a
                // NullPointerException, which the RuntimeException branch turns into the
                // connection icon.
                String SQL = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement pst = dbConnection.prepareStatement(SQL);
                pst.setInt(1, 1);
                pst.setString(2, collectionEM);
                pst.executeUpdate();
                pst.close();
            } catch (SQLException e) {
                statusImage.setImageResource(R.mipmap.cc_error16);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.mipmap.cc_connection16);
            }
        }
        if (actionReceiver != null) {
            try {
                // If unregistering throws, the error screen is opened and the rest of the cleanup
                // below still runs.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        if (progressDialog != null) {
            // Dismissing the progress dialog before the window goes away avoids a leaked-window
            // error when the home path left it showing.
            progressDialog.dismiss();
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

    /**
     * Stops the clip only when it is playing, then resets and frees it. Nulling the field makes
     * repeated calls harmless and lets the next zone create a fresh player.
     */
    public final void releaseMediaPlayer() {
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
     * Builds a new controller each time it is called. The previous and next listeners carry codes
     * 0 and 1, passing this activity makes the controller call the MediaPlayerControl methods
     * below, and the song list serves as the anchor view.
     */
    public final void setupMediaControls() {
        mediaControls = new MediaControllerView(this);
        mediaControls.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaControls.setMediaPlayer(this);
        mediaControls.setAnchorView(findViewById(R.id.songList));
        mediaControls.setEnabled(true);
    }

    /**
     * Takes the tapped row view, sets the service's song position from AppUtils.songIndex, and
     * starts playback. The controls are rebuilt first when pause() has flagged it, and then shown.
     * musicService must be set by this point, otherwise the first line throws.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if (controlsPendingRebuild) {
            setupMediaControls();
            controlsPendingRebuild = false;
        }
        mediaControls.show(0);
    }

    /**
     * Ends tracking without finishing the activity. It leaves no wake lock held, stops the
     * location and music services by class and through serviceIntent, frees the clip player, and
     * removes the sensor and location listeners. Clearing musicService and serviceIntent makes the
     * playback getters report 0 or false, and lets a later onStart bind again.
     */
    public final void stopTracking() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        // Reached on every call, because the block above leaves wakeLock null. A fresh lock is
        // acquired and released at once, and the field ends up null again.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();
            wakeLock = null;
        }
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
     * Flags that the controls should be rebuilt on the next song pick, then pauses through the
     * service.
     */
    @Override
    public final void pause() {
        controlsPendingRebuild = true;
        musicService.pausePlayer();
    }

    @Override
    public final void seekTo(int i) {
        musicService.seek(i);
    }

    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Reads mediaControls before the super call, so mediaControls must be non-null by the time the
     * activity stops; setupMediaControls in onCreate ensures that.
     */
    @Override
    public final void onStop() {
        mediaControls.getClass();
        super.onStop();
    }

    /**
     * All three capability checks return true, so the controller always enables its pause and seek
     * buttons.
     */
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
     * Returns 0 for the audio session id, as this activity holds no player of its own for the
     * songs.
     */
    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    /**
     * Returns a real position only while the service is set, bound and actually playing. A paused
     * track therefore reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        if (musicService != null && musicServiceBound && musicService.player.isPlaying()) {
            return musicService.player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Same gate as getCurrentPosition: a paused track reports a duration of 0.
     */
    @Override
    public final int getDuration() {
        if (musicService != null && musicServiceBound && musicService.player.isPlaying()) {
            return musicService.player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Asks the service's player directly, and reports false whenever the service is missing or
     * unbound.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && musicServiceBound) {
            return musicService.player.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Returns 0, so the controller shows no buffering progress.
     */
    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    /**
     * Called from the finally steps of zones 1, 11, 25, 26 and 27 after they removed updates. It
     * asks both providers for updates again with zero limits, and stamps the contact row matching
     * the stored EMAIL with the current time and a status of 1000 plus the stored PLATFORM number.
     * A null connection shows up as a NullPointerException and is handled by the RuntimeException
     * branch.
     */
    public final void restartLocationTracking() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String collectionID = prefs.getString("USER_ID", "");
        String collectionEM = prefs.getString("EMAIL", "");
        int collectionPL = prefs.getInt("PLATFORM", 0);
        // Fetches the manager again and re-requests both providers; LocationManager keeps a single
        // registration per listener, so registering again does not produce duplicate fixes.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);
        if(collectionID != "") {
            try {
                dbConnection = openConnection();
                String SQL = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date today = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String gpsAct = format.format(today);
                // For example, a stored PLATFORM of 7 writes 1007, and the default of 0 writes
                // 1000.
                int collectionPL2 = collectionPL+1000;
                PreparedStatement pst = dbConnection.prepareStatement(SQL);
                pst.setString(1, gpsAct);
                pst.setInt(2, collectionPL2);
                pst.setString(3, collectionEM);
                pst.executeUpdate();
                pst.close();
            } catch (SQLException e) {
                statusImage.setImageResource(R.mipmap.cc_error16);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.mipmap.cc_connection16);
            }
        }
    }

    /**
     * Writes the session once: it folds this session's distance and calories into the day totals
     * kept in preferences, updates the user row, inserts a session row, and, when zones 1, 12, 25
     * and 26 have all been handled, flags the platform. Each write opens its own connection
     * through openConnection and reports failure only through the status icon or a toast.
     */
    public final void saveSessionStats() {
        if (sessionRecorded) {
            return;
        }
        // The flag is set before any work, so a failed write below is not retried by a later call
        // from onDestroy.
        sessionRecorded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String collectionID = prefs.getString("USER_ID", "");
        String collectionEM = prefs.getString("EMAIL", "");
        int weight = prefs.getInt("KG", 0);
        int height = prefs.getInt("HEIGHT", 0);
        float speed = prefs.getFloat("SPEED",0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String gpsAct = AppUtils.formatNow(dateFormat);
        // Uses the same formula as onLocationChanged, applied to the final stepCount.
        float gpsKm = (float)(stepCount*(height * 0.415))/100000;
        double coefficient = 0.0;
        // Running overrides walking because it is checked second. If no fix ever ran the speed
        // check, the coefficient stays 0 and calories come out as 0.
        if (walkingSeen) { coefficient = 0.80; }
        if (runningSeen) { coefficient = 1.02; }
        float gpsKcal = (float) (coefficient * weight * gpsKm);
        // DATE holds the MM-dd-yyyy text of the day the totals belong to; an empty value means no
        // totals exist yet, and the else branch below starts them.
        String lastDate = prefs.getString("DATE", "");
        if (!TextUtils.isEmpty(lastDate)) {
            DateTimeFormatter dtf = DateFormats.dateFormatter();
            // LocalDate.parse throws DateTimeParseException if DateFormats.dateFormatter() does
            // not accept the MM-dd-yyyy text stored here, and this method does not catch it.
            LocalDate lastDayDate = LocalDate.parse(lastDate, dtf);
            LocalDate currDayDate = LocalDate.parse(gpsAct, dtf);
            long diffInDays = ChronoUnit.DAYS.between(lastDayDate, currDayDate);
            // On the same day, this session adds to the stored totals; for example, a stored
            // DISTANCE of 2.0 plus 0.747 gives 2.747.
            if (diffInDays == 0) {
                float currentDistance = prefs.getFloat("DISTANCE", 0f);
                float newDistance = currentDistance + gpsKm;
                float currentCalories = prefs.getFloat("CALORIES", 0f);
                float newCalories = currentCalories + gpsKcal;
                AppUtils.putFloats(prefs, "DISTANCE", newDistance, "CALORIES", newCalories);
            } else {
                // On a new day, the totals restart from this session's values and DATE moves to
                // today.
                AppUtils.putStringAndApply(gpsAct, AppUtils.editFloats(prefs, "DISTANCE", gpsKm, "CALORIES", gpsKcal), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(gpsAct, AppUtils.editFloats(prefs, "DISTANCE", gpsKm, "CALORIES", gpsKcal), "DATE");
        }
        // Reads the day totals back, so the database receives the running total for the day rather
        // than only this session's share.
        float currentDistance = prefs.getFloat("DISTANCE", 0f);
        double currentCalories = prefs.getFloat("CALORIES", 0f);
        // For example, a day distance of 3.0 gives round(300 / 6) = 50, and 0.747 gives
        // round(12.45) = 12.
        int calculateVitality = (int)Math.round((currentDistance * 100.0) / 6.00);
        // Runs unless both zone 26 and zone 27 are still armed; that is, once either final zone
        // has been handled.
        if(!zone26Armed || !zone27Armed) {
            try {
                dbConnection = openConnection();
                if (dbConnection != null) {
                    String SQL = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                    pst.setFloat(1, currentDistance);
                    pst.setDouble(2, currentCalories);
                    pst.setString(3, collectionID.toString());
                    pst.executeUpdate();
                    pst.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.mipmap.cc_error16);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.mipmap.cc_connection16);
            }
        }
        // The session row is always inserted, whatever zones were handled. It stores the email,
        // the date text, platform number 23, the day distance, the stored speed, the day calories
        // and the vitality score.
        try {
                dbConnection = openConnection();
                if (dbConnection != null) {
                    String SQL = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                    pst.setString(1, collectionEM);
                    pst.setString(2, gpsAct);
                    pst.setInt(3, 23);
                    pst.setFloat(4, currentDistance);
                    pst.setFloat(5, speed);
                    pst.setDouble(6, currentCalories);
                    pst.setInt(7, calculateVitality);
                    pst.executeUpdate();
                    pst.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.mipmap.cc_error16);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.mipmap.cc_connection16);
            }
        // The platform flag is written only when zones 26, 1, 12 and 25 have all been handled
        // during this activity.
        if(!zone26Armed && !zone1Armed && !zone12Armed && !zone25Armed) {
            try {
                dbConnection = openConnection();
                if (dbConnection != null) {
                    String SQL = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Vox Umbrae II'";
                    PreparedStatement pst = dbConnection.prepareStatement(SQL);
                    pst.setInt(1, 1);
                    pst.executeUpdate();
                    pst.close();
                } else {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.mipmap.cc_error16);
            } catch (RuntimeException e) {
                statusImage.setImageResource(R.mipmap.cc_connection16);
            }
        }
    }

    /**
     * Returns a new jTDS connection or null. The previous connection stored in dbConnection is
     * closed first, so any statement still open on it stops working. On a database failure the
     * error icon is shown, and on any other failure the connection icon is shown. Callers check
     * the result for null before use and show a toast in that case.
     */
    public final Connection openConnection() {
        // AppUtils.prepareConnection() runs before the old connection is closed and before the
        // driver is loaded.
        AppUtils.prepareConnection();
        try {
            if (dbConnection != null) {
                dbConnection.close();
            }
            // Creating a Driver instance loads the jTDS class, whose initialisation registers it
            // with DriverManager before getConnection looks up a driver for the jdbc:jtds URL.
            Driver.class.newInstance();
            String URL = "jdbc:jtds:sqlserver://sql.example;database=DB_NAME;user=DB_USER;password=DB_PASSWORD";
            return DriverManager.getConnection(URL);
        } catch (SQLException e) {
            statusImage.setImageResource(R.mipmap.cc_error16);
        } catch (Exception ignored) {
            statusImage.setImageResource(R.mipmap.cc_connection16);
        }
        return null;
    }
}
