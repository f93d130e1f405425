/*
 * Runs a location-triggered audio route on a single activity. Each GPS or network fix reaches
 * onLocationChanged, which compares it with 22 fixed coordinate points; the first fix in range of
 * a point plays that point's sound, changes the status image and clears the point's armed flag so
 * it fires only once. The start, midpoint, end and finish points also write progress rows to a
 * remote database through openConnection. updateInterconnectActivity then requests location
 * updates again, because those blocks removed them. Accelerometer samples feed a StepDetector
 * whose step count drives the distance and calorie figures that saveSessionData stores once per
 * activity instance, and a bound music service backs the MediaController interface for local
 * songs.
 */
package solretor.com.aer;

import components.ActionReceiver;
import components.MediaControllerView;
import components.MusicServiceConnection;
import components.PrevNextListener;
import components.SongAdapter;
import components.SongComparator;
import components.StepDetector;
import components.StepListener;
import components.TabSelectListener;

import dates.DateFormats;

import dialogs.AlertDialogBuilder;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import util.AppUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;
import net.bohush.geometricprogressview.TYPE;

/**
 * Implements the location, media-control, sensor, step and rating-helper interfaces, so fixes,
 * controller calls, accelerometer samples, detected steps and rating results all arrive as
 * callbacks on this one activity and share its fields.
 */
public class cc_aer_terra_nigra<Rate> extends AppCompatActivity implements LocationListener, MediaController.MediaPlayerControl, SensorEventListener, StepListener, AppUiHelper {

    /**
     * Assigned and cleared only inside releaseResources, so it is null outside that method.
     */
    public PowerManager.WakeLock wakeLock = null;

    public LocationManager locationManager;
    public MediaPlayer mediaPlayer;
    public Menu menu;
    /**
     * Shared by every database write. Each openConnection call closes the previous value before it
     * returns a new one, so a reference kept across another openConnection call may already be
     * closed.
     */
    public Connection connection;

    /**
     * Filled once in onCreate from the device's external audio store and sorted before it is
     * handed to SongAdapter.
     */
    public ArrayList<Song> songList;
    public ListView songListView;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    public StepDetector stepCounter;
    /**
     * Incremented by onStep for each step the detector reports and never reset in this class. Both
     * onLocationChanged and saveSessionData turn it into kilometres using the stored height.
     */
    public int steps;
    public GeometricProgressView progressView;


    /**
     * One-shot flags, each cleared the first time its block in onLocationChanged fires. The flag
     * numbers are offset from the coordinate numbers: zone3Armed guards the zone1 point,
     * zone4Armed to zone22Armed guard zone2 to zone20 in order, and zone1Armed and zone2Armed
     * guard the zone21 and zone22 finish points.
     */
    public boolean zone1Armed = true;
    public boolean zone2Armed = true;
    public boolean zone3Armed = true;
    public boolean zone4Armed = true;
    public boolean zone5Armed = true;
    public boolean zone6Armed = true;
    public boolean zone7Armed = true;
    public boolean zone8Armed = true;
    public boolean zone9Armed = true;
    public boolean zone10Armed = true;
    public boolean zone11Armed = true;
    public boolean zone12Armed = true;
    public boolean zone13Armed = true;
    public boolean zone14Armed = true;
    public boolean zone15Armed = true;
    public boolean zone16Armed = true;
    public boolean zone17Armed = true;
    public boolean zone18Armed = true;
    public boolean zone19Armed = true;
    public boolean zone20Armed = true;
    public boolean zone21Armed = true;
    public boolean zone22Armed = true;

    /**
     * Sticky flags set by onLocationChanged when a fix's speed is at most 7.5 or above it. Neither
     * is ever reset, so once highSpeed is true saveSessionData uses the higher calorie factor for
     * the whole session.
     */
    public boolean lowSpeed = false;
    public boolean highSpeed = false;
    /**
     * Set when the zone1 or zone2 point fires. At the zone20 point it decides whether the
     * assessment dialog is requested.
     */
    public boolean sessionActive = false;
    /**
     * Set by the zone19 and zone20 points. After that, the start point requests the assessment and
     * the zone11 point shows a different image.
     */
    public boolean alertShown = false;
    /**
     * Request flag consumed at the end of onLocationChanged, which shows the assessment dialog and
     * clears the flag.
     */
    public boolean errorPending = false;
    /**
     * When true, point sounds are still created but not started. The menu turns it on and
     * onBackPressed turns it off.
     */
    public boolean interactionsOff = false;


    public ImageView statusImage;
    public ImageView leftIcon;
    public ImageView warningIcon;
    public ImageView activityIcon;
    public ImageView levelIcon;
    public ImageView startIcon;
    public ImageView extraIconP;
    public ImageView extraIconR;
    public ProgressDialog progressDialog;
    /**
     * Guard that lets saveSessionData run its body at most once per activity instance, since both
     * the home button and onDestroy call it.
     */
    public boolean sessionRecorded;


    /**
     * Output buffer reused by every Location.distanceBetween call. Only index 0, the distance in
     * metres, is read, and each call overwrites it, so a value is valid only right after the call
     * that filled it.
     */
    public final float[] distanceBetweenResults = new float[22];
    /**
     * Fixed route points in decimal degrees. One block in onLocationChanged matches each point
     * against a fix, with a 20 m radius for zone1 to zone20 and a 50 m radius for zone21 and
     * zone22.
     */
    public final double zone1Latitude = 50.40850, zone1Longitude = 12.92177;
    public final double zone2Latitude = 50.40869, zone2Longitude = 12.92085;
    public final double zone3Latitude = 50.40861, zone3Longitude = 12.91950;
    public final double zone4Latitude = 50.40812, zone4Longitude = 12.91789;
    public final double zone5Latitude = 50.40765, zone5Longitude = 12.91635;
    public final double zone6Latitude = 50.40724, zone6Longitude = 12.91507;
    public final double zone7Latitude = 50.40681, zone7Longitude = 12.91386;
    public final double zone8Latitude = 50.40633, zone8Longitude = 12.91297;
    public final double zone9Latitude = 50.40608, zone9Longitude = 12.91217;
    public final double zone10Latitude = 50.40554, zone10Longitude = 12.91102;
    public final double zone11Latitude = 50.40628, zone11Longitude = 12.91061;
    public final double zone12Latitude = 50.40664, zone12Longitude = 12.90951;
    public final double zone13Latitude = 50.40712, zone13Longitude = 12.90867;
    public final double zone14Latitude = 50.40787, zone14Longitude = 12.90839;
    public final double zone15Latitude = 50.40813, zone15Longitude = 12.90701;
    public final double zone16Latitude = 50.40837, zone16Longitude = 12.90621;
    public final double zone17Latitude = 50.40914, zone17Longitude = 12.90619;
    public final double zone18Latitude = 50.40982, zone18Longitude = 12.90643;
    public final double zone19Latitude = 50.41059, zone19Longitude = 12.90707;
    public final double zone20Latitude = 50.41054, zone20Longitude = 12.90798;
    public final double zone21Latitude = 50.40580, zone21Longitude = 12.91166;
    public final double zone22Latitude = 50.40922, zone22Longitude = 12.91311;

    public MediaControllerView mediaController;
    public Intent serviceIntent;
    public TabLayout tabLayout;
    /**
     * Set in onPause so that onResume rebuilds the media controller when the activity comes back.
     */
    public boolean pausedForResume = false;
    /**
     * Together with a non-null musicService, decides whether the MediaPlayerControl getters query
     * the service's player or return 0 and false.
     */
    public boolean musicBound = false;
    public cc_aer_music_service musicService;
    /**
     * Set by pause(). The next songPicked rebuilds the media controller before showing it.
     */
    public boolean pendingMenuRestore = false;


    /**
     * Registered for the local broadcast action in onCreate and unregistered in onDestroy.
     */
    public final ActionReceiver stateReceiver = new ActionReceiver(0);


    /**
     * Builds the screen in a fixed order: receiver and accelerometer registration, default icons,
     * a platform-status query that may replace them, action bar, progress animation, tabs, an
     * optional background-location dialog, the location service, a connectivity check, location
     * updates, the song list and finally the media controller. The status query runs before the
     * progress view is styled, so status 2 hides the view and the styling is still applied to it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Register receiver for connectivity state change of the device
        if (stateReceiver != null) {
            // Only broadcasts sent through LocalBroadcastManager with this exact action string
            // reach the receiver; system-wide broadcasts do not.
            LocalBroadcastManager.getInstance(cc_aer_terra_nigra.this).registerReceiver(stateReceiver, new IntentFilter("solretor.com.aer.ACTION"));
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        lock.acquire();
        lock.release();

        // Register SensorEventListener
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // The detector reports steps back through its listener field. This activity is set as that
        // listener before any samples are delivered to onSensorChanged, so each detected step
        // reaches onStep.
        stepCounter = new StepDetector();
        stepCounter.listener = this;

        // The icon branches below split this value into four ranges: 11 and up, exactly 1, 2 or
        // below (excluding 1), and 3 to 10.
        int level = AppUtils.calendarValue(2, 1);

        statusImage = findViewById(R.id.status);
        leftIcon = findViewById(R.id.leftIcon);
        warningIcon = findViewById(R.id.warningIcon);
        activityIcon = findViewById(R.id.activityIcon);
        levelIcon = findViewById(R.id.levelIcon);
        extraIconP = findViewById(R.id.extraIconP);
        startIcon = findViewById(R.id.startIcon);
        extraIconR = findViewById(R.id.extraIconR);
        progressView = findViewById(R.id.progress_view);

        // These defaults stay visible if the status query fails or returns no row, because every
        // exception in that block is swallowed.
        leftIcon.setImageResource(R.drawable.clock_temp);
        levelIcon.setImageResource(R.drawable.level10);
        warningIcon.setImageResource(R.drawable.warning10);

        // Hidden by default but still takes up layout space. Status 2 later sets it to GONE, which
        // also removes that space.
        startIcon.setVisibility(View.INVISIBLE);

        try {
            connection = openConnection();                                                           // Call to the connection
            // Reads every row for this platform. If there are several rows, the last one decides
            // the icons, because each pass overwrites them.
            String query = "select * from cc_platform_data where Platform= 'Terra Nigra'";           // SQL statement
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(query);
            while (resultSet.next()) {
                int resultStatus = resultSet.getInt("Status");
                int resultWarning = resultSet.getInt("Warning");
                // Status 0 lets the warning code pick the icons. Codes 1 to 4 show their own
                // warning image plus the level5 image, code 0 or 11 and above shows a plain image,
                // and codes 5 to 10 leave the warning10 default. Example: level 12 with warning 2
                // shows warning110 and level5, while level 12 with warning 7 keeps warning10 and
                // level10.
                if (resultStatus == 0) {
                    if (level >= 11) {
                        if ((resultWarning == 0) || (resultWarning >= 11)) warningIcon.setImageResource(R.drawable.normal);
                        else if (resultWarning == 1) {
                            warningIcon.setImageResource(R.drawable.warning111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 2) {
                            warningIcon.setImageResource(R.drawable.warning110);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 3) {
                            warningIcon.setImageResource(R.drawable.warning1111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 4) {
                            warningIcon.setImageResource(R.drawable.warning1112);
                            levelIcon.setImageResource(R.drawable.level5);
                        }
                    } else if (level == 1) {
                        // Same warning mapping as the level 11 branch, for a level value of
                        // exactly 1.
                        if ((resultWarning == 0) || (resultWarning >= 11)) {
                            warningIcon.setImageResource(R.drawable.normal);
                        } else {
                            if (resultWarning == 1) {
                                warningIcon.setImageResource(R.drawable.warning111);
                                levelIcon.setImageResource(R.drawable.level5);
                            } else if (resultWarning == 2) {
                                warningIcon.setImageResource(R.drawable.warning110);
                                levelIcon.setImageResource(R.drawable.level5);
                            } else if (resultWarning == 3) {
                                warningIcon.setImageResource(R.drawable.warning1111);
                                levelIcon.setImageResource(R.drawable.level5);
                            } else if (resultWarning == 4) {
                                warningIcon.setImageResource(R.drawable.warning1112);
                                levelIcon.setImageResource(R.drawable.level5);
                            }
                        }
                            // Runs after the warning switch whatever the code, so for level 1 the
                            // level icon always ends as level1, even when codes 1 to 4 have just
                            // set level5.
                            levelIcon.setImageResource(R.drawable.level1);
                    } else if (level <= 2) {
                        if ((resultWarning == 0) || (resultWarning >= 11)) warningIcon.setImageResource(R.drawable.normal);
                        else if (resultWarning == 1) {
                            warningIcon.setImageResource(R.drawable.warning111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 2) {
                            warningIcon.setImageResource(R.drawable.warning110);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 3) {
                            warningIcon.setImageResource(R.drawable.warning1111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 4) {
                            warningIcon.setImageResource(R.drawable.warning1112);
                            levelIcon.setImageResource(R.drawable.level5);
                        }
                    } else {
                        // Only this range, 3 to 10, shows the no image for warning 0 or 11 and
                        // above; the other ranges show normal instead.
                        if ((resultWarning == 0) || (resultWarning >= 11)) warningIcon.setImageResource(R.drawable.no);
                        else if (resultWarning == 1) {
                            warningIcon.setImageResource(R.drawable.warning111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 2) {
                            warningIcon.setImageResource(R.drawable.warning110);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 3) {
                            warningIcon.setImageResource(R.drawable.warning1111);
                            levelIcon.setImageResource(R.drawable.level5);
                        } else if (resultWarning == 4) {
                            warningIcon.setImageResource(R.drawable.warning1112);
                            levelIcon.setImageResource(R.drawable.level5);
                        }
                    }
                } else if (resultStatus == 1) {
                    // Status 1 replaces only the main status image and keeps the clock default on
                    // the left.
                    statusImage.setImageResource(R.drawable.maintenance);
                    leftIcon.setImageResource(R.drawable.clock_temp);
                } else if (resultStatus == 2) {
                    // Status 2 resets each icon to its unavailable variant and hides the extra
                    // icons, the start icon and the progress animation.
                    statusImage.setImageResource(R.drawable.isno);
                    leftIcon.setImageResource(R.drawable.no_connection);
                    activityIcon.setImageResource(R.drawable.no_connection2);
                    warningIcon.setImageResource(R.drawable.warning10);
                    levelIcon.setImageResource(R.drawable.level10);
                    extraIconP.setVisibility(View.GONE);
                    startIcon.setVisibility(View.GONE);
                    extraIconR.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }

        // Requires a theme that provides an action bar, because getSupportActionBar returns null
        // without one and these calls would then throw.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Terra Nigra");

        progressView = findViewById(R.id.progress_view);
        // Configures the animated figure: six-angled triangles in the fixed purple, one cycle per
        // 1000 ms, padded by the stroke dimension resource.
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding_stroke));

        // Set up the tab layout
        tabLayout = findViewById(R.id.tabLayout);
        // Three tabs in a fixed order. Selection handling is delegated to TabSelectListener,
        // constructed with this activity and the value 3.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.airflow);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.condiciones);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.meteors);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 3));

        // Empty when no region was stored. An empty value matches none of the four codes below, so
        // no dialog is shown.
        String regionState = PreferenceManager.getDefaultSharedPreferences(this).getString("REGION", "");

        // The background-location explanation is offered only on API 30 (R) and above, and only
        // when fine location is granted but background location is not.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                // The four region blocks differ only in their text. Each offers settings, cancel
                // or the terms screen, and the terms choice also finishes this activity. Setting
                // cancelable to FALSE keeps the dialog from closing on an outside tap.
                if (regionState.equals("DE")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Standort im Hintergrund";
                    builder.applyStyle();
                    builder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(builder, R.drawable.bfysfair);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "ZU EINSTELLUNGEN";
                    // Opens this app's detail page in system settings, using a package: URI built
                    // from the running package name.
                    builder.positiveListener = (dialog, which) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName())));
                    builder.negativeText = "ANNULLIEREN";
                    builder.negativeListener = (dialog, which) -> {
                    };
                    builder.neutralText = "EINSATZBEDINGUNGEN";
                    builder.neutralListener = (dialog, which) -> {
                        Intent intent = new Intent(getBaseContext(), cc_aer_terms_conditions.class);
                        startActivity(intent);
                        finish();
                    };
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (regionState.equals("EN")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Background location";
                    builder.applyStyle();
                    builder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(builder, R.drawable.bfysfair);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "GO TO SETTINGS";
                    builder.positiveListener = (dialog, which) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName())));
                    builder.negativeText = "CANCEL";
                    builder.negativeListener = (dialog, which) -> {
                    };
                    builder.neutralText = "TERMS AND CONDITIONS";
                    builder.neutralListener = (dialog, which) -> {
                        final Intent intent = new Intent(getBaseContext(), cc_aer_terms_conditions.class);
                        startActivity(intent);
                        finish();
                    };
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (regionState.equals("NL")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Achtergrond locatie";
                    builder.applyStyle();
                    builder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(builder, R.drawable.bfysfair);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "GA NAAR INSTELLINGEN";
                    builder.positiveListener = (dialog, which) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName())));
                    builder.negativeText = "ANNULEREN";
                    builder.negativeListener = (dialog, which) -> {
                    };
                    builder.neutralText = "ALGEMENE VOORWAARDEN";
                    builder.neutralListener = (dialog, which) -> {
                        final Intent intent = new Intent(getBaseContext(), cc_aer_terms_conditions.class);
                        startActivity(intent);
                        finish();
                    };
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
                if (regionState.equals("PL")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.title = "Lokalizacja w tle";
                    builder.applyStyle();
                    builder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(builder, R.drawable.bfysfair);
                    builder.showIcon = Boolean.TRUE;
                    builder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                    builder.positiveListener = (dialog, which) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName())));
                    builder.negativeText = "ANULUJ";
                    builder.negativeListener = (dialog, which) -> {
                    };
                    builder.neutralText = "WARUNKI UŻYTKOWANIA";
                    builder.neutralListener = (dialog, which) -> {
                        final Intent intent = new Intent(getBaseContext(), cc_aer_terms_conditions.class);
                        startActivity(intent);
                        finish();
                    };
                    builder.cancelable = Boolean.FALSE;
                    builder.show();
                }
            }
        }

        // Start location service as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(cc_aer_terra_nigra.this, cc_aer_location_service.class);
            ContextCompat.startForegroundService(cc_aer_terra_nigra.this, intent);
        } else {
            Intent intent = new Intent(cc_aer_terra_nigra.this, cc_aer_location_service.class);
            startService(intent);
        }

        // Check if there's an active internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so isConnected is false both
        // then and when a network exists but is not connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // The error screen is started on top, but this activity continues its setup and is not
        // finished.
        if (!isConnected) {
            Intent intent = new Intent(getBaseContext(), cc_aer_error.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Minimum time and distance of 0 ask for every fix from both GPS and the network provider,
        // so onLocationChanged can run often and from two sources. These calls require the
        // location permission and throw SecurityException without it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        songListView = findViewById(R.id.song_list);
        songList = new ArrayList<>();

        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns; only the title, id and artist columns are read
        // below.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // A null cursor or an empty media store leaves songList empty, so the adapter shows no
        // songs.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                songList.add(new Song(thisId, thisTitle, thisArtist));
            }
            while (musicCursor.moveToNext());
        }

        // Sorts the list in place before the adapter is created, so the adapter sees the sorted
        // order from the start.
        Collections.sort(songList, new SongComparator(0));

        // The header is added before setAdapter, because older Android versions accept ListView
        // header views only before an adapter is set. The header takes list position 0, so song
        // rows start at position 1.
        ViewGroup listHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.list_header, songListView, false);
        songListView.addHeaderView(listHeader);

        SongAdapter songAdapt = new SongAdapter(this, songList);
        songListView.setAdapter(songAdapt);

        // The controller is created last, once the song list it is anchored to has been found.
        setupMediaController();
    }

    /**
     * Passed to bindService in onStart and to unbindService in onDestroy. It is a field so that
     * the same instance reaches both calls, as unbinding requires.
     */
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(cc_aer_terra_nigra.this, 0);

    /**
     * Keeps the menu in a field because onBackPressed reads it to reset the lock and interaction
     * icons, so back handling relies on the menu having been created.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_platform, menu);
        this.menu = menu;
        menu.findItem(R.id.rate).setVisible(true);
        return true;
    }

    /**
     * Every branch returns true, so no item is passed on to the superclass handler.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Up does not leave the screen. It saves the session, stops the services, sensors and
            // location updates, and shows a non-cancelable spinner. saveSessionData runs before
            // releaseResources, and its sessionRecorded guard stops the later call in onDestroy
            // from writing a second session.
            case android.R.id.home:
                progressDialog = new ProgressDialog(cc_aer_terra_nigra.this);
                progressDialog.setIcon(R.drawable.bfysfair);
                progressDialog.setMessage("Sending data to platform.example ..."); // Setting Message
                progressDialog.setTitle(getString(R.string.app_name)); // Setting Title
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
                progressDialog.show(); // Display Progress Dialog
                progressDialog.setCancelable(false);
                saveSessionData();
                releaseResources();
                // The Handler is created on the main thread and uses its looper, so the spinner is
                // dismissed on the UI thread after 5000 ms while the activity stays open.
                final Handler handler = new Handler();
                handler.postDelayed(() -> progressDialog.dismiss(), 5000); // 5000ms delay
                return true;
            case R.id.lock_reliability:
                if (item.getItemId() == R.id.lock_reliability) {
                    item.setIcon(getResources().getDrawable(R.drawable.lock2));
                    // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, including the
                    // action bar drawn in it. onBackPressed clears the flag again, so the back
                    // button is the way to unlock.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_item:
                if (item.getItemId() == R.id.menu_item) {
                    item.setIcon(getResources().getDrawable(R.drawable.emoji2));
                    // Only mutes later point sounds; a sound that is already playing continues.
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rate:
                // Opens the rating screen with the platform name as an extra and finishes this
                // activity, which leads to onDestroy and its session save.
                Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent.putExtra("FROM_ACTIVITY", "Terra Nigra");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * AppUiHelper callback that stores the chosen rating. The WHERE clause filters only on
     * Platform, so every cc_user_data row with this platform name receives the value. A null
     * connection shows a toast, SQL errors show the results_error image and other runtime errors
     * show isno.
     */
    @Override
    public final void saveRating(int rating) {
        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(
                        getBaseContext(), "Please check your internet connection!",
                        Toast.LENGTH_SHORT).show();
            } else {
                String updateQuery = "UPDATE cc_user_data SET Rating=? WHERE Platform='Terra Nigra'";

                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                preparedStatement.setInt(1, rating);

                preparedStatement.executeUpdate();

                preparedStatement.close();
            }
        } catch (SQLException e) {
            statusImage.setImageResource(R.drawable.results_error);
        } catch (RuntimeException ignored) {
            statusImage.setImageResource(R.drawable.isno);
        }
    }

    /**
     * Handles each fix in three phases. It first derives distance, calories and the speed class
     * from stored profile values and the step count, then runs one block per armed route point in
     * a fixed order, and finally shows the assessment dialog if a block asked for it. The blocks
     * are independent checks on the same fix, so two points in range at once both fire in one
     * call, and the later block's sound replaces the earlier one through releaseMediaPlayer.
     */
    @Override
    public final void onLocationChanged(@NonNull Location location) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = sharedPreferences.getString("USER_ID", "");
        // A missing KG or HEIGHT value defaults to 0, which makes both distance and calories 0.
        int weightInKg = sharedPreferences.getInt("KG", 0);
        int heightInCm = sharedPreferences.getInt("HEIGHT", 0);
        // Speed stored by an earlier fix. The database writes below send this value, not the speed
        // of the current fix.
        float speed = sharedPreferences.getFloat("SPEED", 0);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The date is formatted as MM-dd-yyyy and the time as HH:mm:ss in the default locale, for
        // the UserActivity, StartTime and EndTime columns.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = dateFormat.format(Calendar.getInstance().getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String currentTime = timeFormat.format(Calendar.getInstance().getTime());

        // This value is compared with the 7.5 and 17 thresholds below; how it is computed is up to
        // AppUtils.speedOf.
        float speedInKmPerHour = AppUtils.speedOf(location, 3600, 1000);
        // Stride is taken as 0.415 of height. With 180 cm, 1000 steps give 1000 × 74.7 cm = 74 700
        // cm, which divided by 100 000 is 0.747 km.
        float currentDistanceInKm = (float) (steps * (heightInCm * 0.415)) / 100000;

        double caloriesBurned = 0;
        // A fix at exactly 7.5 counts as low speed. The two tests are exclusive, so one fix sets
        // only one of the sticky flags.
        if (speedInKmPerHour <= 7.5) {
            lowSpeed = true;
            caloriesBurned = 0.8;
        }
        if (speedInKmPerHour > 7.5) {
            highSpeed = true;
            caloriesBurned = 1.02;
        }
        // Calories are km × factor × weight. For example, 0.747 km at factor 0.8 and 70 kg gives
        // 0.747 × 56 = 41.83.
        double currentCalories = currentDistanceInKm * (caloriesBurned * weightInKg);

        // Start point, guarded by zone3Armed. It plays z1 and, for a known user, writes the start
        // row: the date, the fixed platform code 34, one more platform and point, and the start
        // time. The finally block then requests the assessment if alertShown is already set,
        // restores location updates, marks the session active and disarms the point.
        if (zone3Armed) {
            try {
                Location.distanceBetween(zone1Latitude, zone1Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    // removeUpdates stops further callbacks to this listener;
                    // updateInterconnectActivity requests them again in each path below.
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z1);
                    // With interactions off the player is still created, so releaseMediaPlayer at
                    // the next point still has a player to free.
                    if (!interactionsOff) mediaPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.startzone);


                    // An empty USER_ID means no known user. The database write is skipped, but the
                    // else branches apply the same local state changes.
                    if (!userId.equals("")) {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(
                                        getBaseContext(), "Please check your internet connection!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String updateQuery = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
                                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 34);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setInt(4, 1);
                                preparedStatement.setString(5, currentTime);
                                preparedStatement.setString(6, userId);

                                preparedStatement.executeUpdate();

                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.isno);
                        } finally {
                            // The finally runs after success or any caught failure, so once the
                            // write has been attempted the point is disarmed and updates are
                            // requested again.
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                                errorPending = true;
                            }
                            updateInterconnectActivity();
                            sessionActive = true;
                            zone3Armed = false;
                        }
                    } else if (alertShown) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.startzone);
                        errorPending = true;
                        updateInterconnectActivity();
                        sessionActive = true;
                        zone3Armed = false;
                    } else {
                        updateInterconnectActivity();
                        sessionActive = true;
                        zone3Armed = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Second point, guarded by zone4Armed. It plays z2, shows startzone and, like the start
        // point, marks the session active, but writes nothing to the database.
        if (zone4Armed) {
            try {
                Location.distanceBetween(zone2Latitude, zone2Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z2);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone4Armed = false;
                            sessionActive = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The zone3 to zone9 points, guarded by zone5Armed to zone11Armed, all follow one pattern:
        // release the previous sound, play this point's clip unless interactions are off, show
        // startzone and disarm in finally. Only the clip differs, and clips repeat across points
        // (z5 here, then z3, z6, z2, z5, z7, z3).
        if (zone5Armed) {
            try {
                Location.distanceBetween(zone3Latitude, zone3Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z5);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone5Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone4 point, with clip z3.
        if (zone6Armed) {
            try {
                Location.distanceBetween(zone4Latitude, zone4Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z3);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone6Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone5 point, with clip z6.
        if (zone7Armed) {
            try {
                Location.distanceBetween(zone5Latitude, zone5Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z6);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone7Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone6 point, with clip z2.
        if (zone8Armed) {
            try {
                Location.distanceBetween(zone6Latitude, zone6Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z2);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone8Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone7 point, with clip z5.
        if (zone9Armed) {
            try {
                Location.distanceBetween(zone7Latitude, zone7Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z5);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone9Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone8 point, with clip z7.
        if (zone10Armed) {
            try {
                Location.distanceBetween(zone8Latitude, zone8Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z7);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone10Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone9 point, with clip z3.
        if (zone11Armed) {
            try {
                Location.distanceBetween(zone9Latitude, zone9Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z3);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone11Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // The zone10 point shows platforms14 and vibrates for 100 ms instead of showing startzone.
        // Once alertShown is set the image returns to startzone, but the vibration still happens.
        // zone12Armed is one of the four flags saveSessionData checks before it marks the
        // platform.
        if (zone12Armed) {
            try {
                Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z2);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.platforms14);
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(100);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone12Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // At the zone11 point the image normally becomes startzone. After alertShown it becomes
        // platforms2 with a 100 ms vibration instead.
        if (zone13Armed) {
            try {
                Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z8);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.platforms2);
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone13Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern as the plain points, for zone12 with clip z14.
        if (zone14Armed) {
            try {
                Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z14);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone14Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone13 point, with clip z10.
        if (zone15Armed) {
            try {
                Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z10);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone15Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Midpoint at zone14, guarded by zone16Armed. Besides playing z4, it writes speed,
        // distance and calories for a known user and adds one point. It then stores the current
        // speed and calls updateInterconnectActivity to restore the location updates removed at
        // the start of the block.
        if (zone16Armed) {
            try {
                Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z4);
                    if (!interactionsOff) mediaPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.startzone);
                    if (alertShown) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.startzone);
                    }


                    if (!userId.equals("")) {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(
                                        getBaseContext(), "Please check your internet connection!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Km and Kcal here are the figures for the steps counted so far in
                                // this activity, not the day totals that saveSessionData writes
                                // later.
                                String updateQuery = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
                                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 34);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, currentDistanceInKm);
                                preparedStatement.setDouble(6, currentCalories);
                                preparedStatement.setString(7, userId);

                                preparedStatement.executeUpdate();

                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.isno);
                        } finally {
                            // Only a speed strictly between 0 and 17 replaces SPEED: 9.3 is
                            // stored, while 0 or 18.2 leave the previous value.
                            if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", speedInKmPerHour);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone16Armed = false;
                        }
                    } else if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("SPEED", speedInKmPerHour);
                        editor.apply();
                        updateInterconnectActivity();
                        zone16Armed = false;
                    } else {
                        updateInterconnectActivity();
                        zone16Armed = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern as the plain points, for zone15 with clip z14.
        if (zone17Armed) {
            try {
                Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z14);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone17Armed = false;
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }
        // Same pattern for the zone16 point, with clip z8.
        if (zone18Armed) {
            try {
                Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z8);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone18Armed = false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone17 point, with clip z7.
        if (zone19Armed) {
            try {
                Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z7);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone19Armed = false;
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        // Same pattern for the zone18 point, with clip z9.
        if (zone20Armed) {
            try {
                Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z9);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.startzone);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone20Armed = false;
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        // At the zone19 point, the platforms11 image and a 100 ms vibration mark the alert.
        // alertShown is set in finally, which changes later blocks: the start point then requests
        // the assessment and the zone11 point shows platforms2. Within this same call, the image
        // returns to startzone only if alertShown was already true.
        if (zone21Armed) {
            try {
                Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z2);
                    if (!interactionsOff) mediaPlayer.start();
                    if (distanceBetweenResults[0] <= 20) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(R.drawable.platforms11);
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(100);
                            if (alertShown) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(R.drawable.startzone);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } finally {
                            zone21Armed = false;
                            alertShown = true;
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        // End point at zone20. It removes updates, plays z11, shows goals8 and vibrates. If the
        // session is active, the image goes back to startzone and errorPending is set, so the
        // assessment dialog opens at the end of this same call. For a known user it writes the end
        // time and one more point, and in every path it sets alertShown and requests updates
        // again.
        if (zone22Armed) {
            try {
                Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.z11);
                    if (!interactionsOff) mediaPlayer.start();
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(R.drawable.goals8);
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);
                    if (sessionActive) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(R.drawable.startzone);
                    }

                    if (!userId.equals("")) {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(
                                        getBaseContext(), "Please check your internet connection!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String updateQuery = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
                                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 34);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setString(4, currentTime);
                                preparedStatement.setString(5, userId);

                                preparedStatement.executeUpdate();

                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.isno);
                        } finally {
                            // errorPending set here is acted on further down in this same
                            // onLocationChanged call.
                            if (sessionActive) {
                                errorPending = true;
                            }
                            updateInterconnectActivity();
                            alertShown = true;
                            zone22Armed = false;
                        }
                    } else if (sessionActive) {
                        errorPending = true;
                        updateInterconnectActivity();
                        alertShown = true;
                        zone22Armed = false;
                    } else {
                        updateInterconnectActivity();
                        alertShown = true;
                        zone22Armed = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Finish point zone21, with a wider 50 m radius and guarded by zone1Armed. It plays f1,
        // writes the final speed, distance and calories, sets Rating to 0 for the user, and
        // applies the same 0 to 17 speed rule as the midpoint. Clearing this flag or zone2Armed
        // also makes saveSessionData update the user's Km and Kcal totals.
        if (zone1Armed) {
            try {
                Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.f1);
                    if (!interactionsOff) mediaPlayer.start();

                    if (!userId.equals("")) {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(
                                        getBaseContext(), "Please check your internet connection!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String updateQuery = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 34);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, currentDistanceInKm);
                                preparedStatement.setDouble(5, currentCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, userId);

                                preparedStatement.executeUpdate();

                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.isno);
                        } finally {
                            if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", speedInKmPerHour);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone1Armed = false;
                        }
                    } else if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("SPEED", speedInKmPerHour);
                        editor.apply();
                        updateInterconnectActivity();
                        zone1Armed = false;
                    } else {
                        updateInterconnectActivity();
                        zone1Armed = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Second finish at zone22, with the same 50 m radius and the same write as the zone21
        // finish. Each of the two finishes fires on its own, whether or not the other has.
        if (zone2Armed) {
            try {
                Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, distanceBetweenResults);
                if (distanceBetweenResults[0] < 50) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.f1);
                    if (!interactionsOff) mediaPlayer.start();

                    if (!userId.equals("")) {
                        try {
                            connection = openConnection();
                            if (connection == null) {
                                Toast.makeText(
                                        getBaseContext(), "Please check your internet connection!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String updateQuery = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
                                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 34);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, currentDistanceInKm);
                                preparedStatement.setDouble(5, currentCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, userId);

                                preparedStatement.executeUpdate();

                                preparedStatement.close();
                            }
                        } catch (SQLException e) {
                            statusImage.setImageResource(R.drawable.results_error);
                        } catch (RuntimeException ignored) {
                            statusImage.setImageResource(R.drawable.isno);
                        } finally {
                            if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("SPEED", speedInKmPerHour);
                                editor.apply();
                            }
                            updateInterconnectActivity();
                            zone2Armed = false;
                        }
                    } else if ((speedInKmPerHour > 0) && (speedInKmPerHour < 17)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("SPEED", speedInKmPerHour);
                        editor.apply();
                        updateInterconnectActivity();
                        zone2Armed = false;
                    } else {
                        updateInterconnectActivity();
                        zone2Armed = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Runs after all point blocks, so requests from any of them in this fix lead to one
        // dialog. The flag is cleared in finally even if showing fails, so a failed dialog is not
        // retried. This activity is passed as the listener, and its AppUiHelper method is
        // saveRating.
        if (errorPending) {
            try {
                AssessmentBuilder assessment = new AssessmentBuilder(this);
                assessment.setPlatform("Terra Nigra");
                assessment.applyDefaults();
                assessment.applyStyle();
                assessment.setListener(this);
                assessment.show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                errorPending = false;
            }
        }
    }

    /**
     * Plays the song for the tapped row, with the index taken from AppUtils.songIndex. If pause()
     * marked the controller, it is rebuilt before it is shown. musicService must be non-null here;
     * releaseResources sets it to null.
     */
    public void songPicked(View view) {
        musicService.songPosition = AppUtils.songIndex(view);
        musicService.playSong();
        if (pendingMenuRestore) {
            setupMediaController();
            pendingMenuRestore = false;
        }
        mediaController.show(0);
    }

    /**
     * Creates a fresh controller on each call, so the previous and next listeners, the player link
     * and the anchor are all applied again. The two PrevNextListener instances differ only in
     * their second argument, 0 and 1.
     */
    public final void setupMediaController() {
        mediaController = new MediaControllerView(cc_aer_terra_nigra.this);
        mediaController.setPrevNextListeners(new PrevNextListener(cc_aer_terra_nigra.this, 0), new PrevNextListener(cc_aer_terra_nigra.this, 1));
        mediaController.setMediaPlayer(cc_aer_terra_nigra.this);
        mediaController.setAnchorView(findViewById(R.id.song_list));
        mediaController.setEnabled(true);
    }

    /**
     * Binds and starts the music service only while serviceIntent is null. The intent is kept
     * afterwards, so later onStart calls do nothing until releaseResources clears it. Calling
     * startService as well as binding keeps the service running after unbinding, until stopService
     * is called.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serviceIntent == null) {
            serviceIntent = new Intent(cc_aer_terra_nigra.this, cc_aer_music_service.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    /**
     * Marks the controller for rebuilding, which onResume acts on.
     */
    @Override
    public final void onPause() {
        super.onPause();
        pausedForResume = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Rebuilds the media controller only after a pause recorded by onPause, then clears the mark.
     */
    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (pausedForResume) {
            setupMediaController();
            pausedForResume = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Tears down in this order: sets the contact status to 1 in the remote table, unregisters the
     * receiver, dismisses the progress dialog so its window is not leaked, stops both services,
     * releases the sound, the sensor and the location updates, unbinds and saves the session.
     * saveSessionData does nothing if the home button has already run it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = sharedPreferences.getString("USER_ID", "");
        String mail = sharedPreferences.getString("EMAIL", "");

        // openConnection returns null on failure. Here that null then fails in prepareStatement as
        // a runtime error and shows the isno image.
        if (!userId.equals("")) {
            try {
                connection = openConnection();
                String updateQuery = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                preparedStatement.setInt(1, 1);
                preparedStatement.setString(2, mail);

                preparedStatement.executeUpdate();

                preparedStatement.close();
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.results_error);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.isno);
            }
        }

        // Unregister Receiver
        if (stateReceiver != null) {
            // If unregistering throws, the error screen is started instead of letting the
            // exception end the teardown.
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Intent intent = new Intent(getBaseContext(), cc_aer_error.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        stopService(new Intent(cc_aer_terra_nigra.this, cc_aer_location_service.class));
        stopService(new Intent(cc_aer_terra_nigra.this, cc_aer_music_service.class));
        releaseMediaPlayer();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        unbindService(serviceConnection);
        saveSessionData();
        finish();
    }

    /**
     * Stores the session's distance and calories once. It adds them to today's running totals in
     * shared preferences, or starts new totals on a new day, then sends those totals to the
     * database. The guard is set before any work, so a failure partway through still prevents a
     * second attempt.
     */
    public final void saveSessionData() {
        if (sessionRecorded) {
            return;
        }
        sessionRecorded = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = sharedPreferences.getString("USER_ID", "");
        String email = sharedPreferences.getString("EMAIL", "");
        int weightInKg = sharedPreferences.getInt("KG", 0);
        int heightInCm = sharedPreferences.getInt("HEIGHT", 0);
        final float speed = sharedPreferences.getFloat("SPEED", 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = dateFormat.format(Calendar.getInstance().getTime());

        // Same stride formula as in onLocationChanged, applied to the final step count.
        float currentDistanceInKm = (float) (steps * (heightInCm * 0.415)) / 100000;
        double caloriesBurned = 0;
        // The factor stays 0 if no fix set either flag, which gives 0 calories. highSpeed is
        // checked second, so it wins when both were set during the session.
        if (lowSpeed) {
            caloriesBurned = 0.8;
        }
        if (highSpeed) {
            caloriesBurned = 1.02;
        }
        // Same product as in onLocationChanged, but using the sticky session flags instead of a
        // single fix.
        float currentCalories = (float) (caloriesBurned * weightInKg * currentDistanceInKm);

        // DATE holds the day of the last stored totals in MM-dd-yyyy form.
        String lastDateString = sharedPreferences.getString("DATE", "");

        if (!TextUtils.isEmpty(lastDateString)) {
            // Both strings are parsed with DateFormats.dateFormatter, so that formatter must
            // accept the MM-dd-yyyy text written here; a parse failure is not caught in this
            // method.
            DateTimeFormatter formatter = DateFormats.dateFormatter();
            LocalDate lastDate = LocalDate.parse(lastDateString, formatter);
            LocalDate currentDateParsed = LocalDate.parse(currentDate, formatter);

            // A difference of 0 means the same calendar day, so this session is added to the
            // running totals; any other value, including a negative one, replaces the totals and
            // the date. Example: a stored 1.2 km plus a 0.747 km session gives 1.947 km.
            long daysDifference = ChronoUnit.DAYS.between(lastDate, currentDateParsed);

            if (daysDifference == 0) {
                float existingDistance = sharedPreferences.getFloat("DISTANCE", 0);
                float existingCalories = sharedPreferences.getFloat("CALORIES", 0);
                existingDistance += currentDistanceInKm;
                existingCalories += currentCalories;
                AppUtils.putFloats(sharedPreferences, "DISTANCE", existingDistance, "CALORIES", existingCalories);
            } else {
                AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", currentDistanceInKm, "CALORIES", currentCalories), "DATE");
            }
        } else {
            AppUtils.putStringAndApply(currentDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", currentDistanceInKm, "CALORIES", currentCalories), "DATE");
        }

        // Read back so that the database receives the day's totals rather than just this session's
        // figures.
        float totalDistance = sharedPreferences.getFloat("DISTANCE", 0);
        double totalCalories = sharedPreferences.getFloat("CALORIES", 0);

        // Vitality points are total km × 100 / 6, rounded. 1.947 km gives 194.7 / 6 = 32.45,
        // stored as 32.
        int vitalityPoints = (int) Math.round(totalDistance * 100.0 / 6.0);

        // Totals go to the user row only when at least one finish point has fired.
        if (!zone1Armed || !zone2Armed) {
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateQuery = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
                    PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                    preparedStatement.setFloat(1, totalDistance);
                    preparedStatement.setDouble(2, totalCalories);
                    preparedStatement.setString(3, userId);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.results_error);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.isno);
            }
        }

        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                // A session row is inserted on every save, finish or not, with the day's totals,
                // the stored SPEED and the fixed platform code 34.
                String insertSessionQuery = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement sessionStatement = connection.prepareStatement(insertSessionQuery);
                sessionStatement.setString(1, email);
                sessionStatement.setString(2, currentDate);
                sessionStatement.setInt(3, 34);
                sessionStatement.setFloat(4, totalDistance);
                sessionStatement.setFloat(5, speed);
                sessionStatement.setDouble(6, totalCalories);
                sessionStatement.setInt(7, vitalityPoints);
                sessionStatement.executeUpdate();
                sessionStatement.close();
            }
        } catch (SQLException e) {
            statusImage.setImageResource(R.drawable.results_error);
        } catch (RuntimeException ignored) {
            statusImage.setImageResource(R.drawable.isno);
        }

        // PlatformATS is set only when the zone21 finish, the zone1 start, the zone10 point and
        // the zone20 end have all fired; reaching only the zone22 finish does not count.
        if (!zone1Armed && !zone3Armed && !zone12Armed && !zone22Armed) {
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String updateQuery = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Terra Nigra'";
                    PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                    preparedStatement.setInt(1, 1);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.results_error);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.isno);
            }
        }
    }

    /**
     * Does nothing when no player exists, and nulls the field afterwards, so repeated calls and
     * the create call in each point block start from a clean state. stop is called only while a
     * sound is playing; reset and release run whenever a player exists.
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
     * Stops what the activity started, except the service binding: both services, the sound, the
     * accelerometer and location updates. Clearing serviceIntent lets a later onStart bind again,
     * and clearing musicService makes the MediaPlayerControl getters report 0 and not playing.
     */
    public final void releaseResources() {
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
        stopService(new Intent(cc_aer_terra_nigra.this, cc_aer_location_service.class));
        stopService(new Intent(cc_aer_terra_nigra.this, cc_aer_music_service.class));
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
     * Back never leaves the screen directly. It unlocks touches, restores both menu icons and
     * turns sounds back on, then shows a non-cancelable dialog. The positive button, labelled
     * CANCEL, does nothing; the negative CLOSE opens the rating screen and finishes. The menu
     * field must already be set by onCreateOptionsMenu.
     */
    @Override
    public final void onBackPressed() {
        menu = this.menu;
        Drawable unlock = getResources().getDrawable(R.drawable.lock1);
        menu.findItem(R.id.lock_reliability).setIcon(unlock);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable reliable = getResources().getDrawable(R.drawable.reliabilityunlock);
        menu.findItem(R.id.menu_item).setIcon(reliable);
        interactionsOff = false;

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyStyle();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, R.drawable.bfysfair);
        builder.showIcon = Boolean.TRUE;
        builder.positiveText = "CANCEL";
        builder.positiveListener = (dialog, which) -> {
        };
        builder.negativeText = "CLOSE";
        builder.negativeListener = (dialog, which) -> {
            final Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
            intent.putExtra("FROM_ACTIVITY", "Terra Nigra");
            startActivity(intent);
            finish();
        };
        builder.cancelable = Boolean.FALSE;
        // The options menu is closed 2000 ms later, through the postDelayed of the object
        // AppUtils.showDialog returns.
        AppUtils.showDialog(builder).postDelayed(() -> closeOptionsMenu(), 2000);
    }


    /**
     * Called by the StepDetector for each detected step; nothing else in this class changes steps.
     */
    @Override
    public final void onStep() {
        steps++;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Passes the sample's timestamp in nanoseconds and its x, y and z acceleration to the step
     * detector; events from other sensor types are ignored.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepCounter.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    /**
     * Controller calls are forwarded to the music service, so start, pause and seekTo need
     * musicService to be non-null.
     */
    @Override
    public final void start() {
        musicService.startPlayer();
    }

    /**
     * Marks the controller for rebuilding on the next songPicked, then pauses.
     */
    @Override
    public final void pause() {
        pendingMenuRestore = true;
        musicService.pausePlayer();
    }

    /**
     * Shows a non-cancelable dialog each time a provider is disabled. Because both GPS and network
     * are requested, turning location off can show it once for each provider.
     */
    @Override
    public final void onProviderDisabled(@NonNull String provider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cc_aer_terra_nigra.this);
        builder.setTitle("Location");
        builder.setMessage("Access to the location is turned off.\n" +
                "Please enable access to the location.");
        builder.setIcon(R.drawable.bfysfair);
        builder.setPositiveButton("GO TO SETTINGS", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button setPositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Colours the positive button in the fixed purple through AppUtils.colorButtons, and gives
        // the value it returns near-black #111111 text.
        AppUtils.colorButtons("#6600cc", setPositiveButton, alertDialog, AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#111111"));
    }

    @Override
    public final void onProviderEnabled(@NonNull String provider) {
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deprecated callback in the platform's LocationListener, kept empty.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void seekTo(int position) {
        musicService.seek(position);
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
     * Returns 0 unless the service is bound and a song is playing, so a paused song reports a
     * duration of 0.
     */
    @Override
    public final int getDuration() {
        if (musicService != null && musicBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    /**
     * Same condition as getDuration, so a paused song reports position 0.
     */
    @Override
    public final int getCurrentPosition() {
        if (musicService != null && musicBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        else return 0;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    /**
     * Unlike the getters above, this needs only a bound service and no active song, and returns
     * the player's own state.
     */
    @Override
    public final boolean isPlaying() {
        if (musicService != null && musicBound)
            return musicService.player.isPlaying();
        return false;
    }

    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    /**
     * Closes the previously held connection, loads the jTDS driver by name and opens a new JDBC
     * connection on each call. On failure it sets an error image (results_error for SQLException,
     * isno for anything else) and returns null, which most callers test before preparing a
     * statement.
     */
    public final Connection openConnection() {
        String url;
        AppUtils.prepareConnection();
        try {
            if (connection != null) {
                connection.close();
            }
            url = "jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD";
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            return DriverManager.getConnection(url);
        } catch (SQLException e) {
            statusImage.setImageResource(R.drawable.results_error);
        } catch (ClassNotFoundException ignored) {
            statusImage.setImageResource(R.drawable.isno);
        } catch (Exception ignored) {
            statusImage.setImageResource(R.drawable.isno);
        }

        return null;
    }

    /**
     * Requests GPS and network updates for every fix again, which undoes the removeUpdates done by
     * the start, midpoint, end and finish blocks, then records a timestamp and a status value in
     * the user's contact row. Unlike most writers, it does not test for a null connection, so a
     * failed open shows up as the isno image.
     */
    public final void updateInterconnectActivity() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = sharedPreferences.getString("USER_ID", "");
        String mail = sharedPreferences.getString("EMAIL", "");
        int platform = sharedPreferences.getInt("PLATFORM", 0);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        if (!userId.equals("")) {
            try {
                connection = openConnection();
                String updateQuery = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date currentDate = new Date();
                // Uses yyyy-MM-dd HH:mm:ss in the device locale, unlike the MM-dd-yyyy dates
                // written to cc_user_data.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formattedDate = dateFormat.format(currentDate);
                // The status is PLATFORM plus 1000: a stored PLATFORM of 7 gives 1007, and a
                // missing one gives 1000.
                platform = platform + 1000;
                PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
                preparedStatement.setString(1, formattedDate);
                preparedStatement.setInt(2, platform);
                preparedStatement.setString(3, mail);

                preparedStatement.executeUpdate();

                preparedStatement.close();
            } catch (SQLException e) {
                statusImage.setImageResource(R.drawable.results_error);
            } catch (RuntimeException ignored) {
                statusImage.setImageResource(R.drawable.isno);
            }
        }
    }

}
