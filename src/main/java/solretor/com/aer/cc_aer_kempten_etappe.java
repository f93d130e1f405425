/*
 * Runs one guided route session as an Android activity. It reads a platform status row over JDBC
 * to set the status icons, starts a location service, and listens to GPS and network fixes. It
 * counts steps from the accelerometer and lists device audio for a bound music service. Each fix
 * is checked against thirty zone points and two finish points, and each point fires at most once:
 * it plays a sound, disarms itself and, for some points, writes progress to the user table.
 * saveSession turns the step count into distance and energy and writes the session once, from
 * onDestroy or from the home action.
 */
package solretor.com.aer;

import dates.DateFormats;

import util.AppUtils;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import dialogs.AlertDialogBuilder;

import components.StepDetector;
import components.StepListener;
import components.CancelClickListener;
import components.SongAdapter;
import components.SettingsClickListener;
import components.ActionReceiver;
import components.TabSelectListener;
import components.SongComparator;
import components.MusicServiceConnection;
import components.MediaControllerView;
import components.DialogActionListener;
import components.DelayedRunnable;
import components.PrevNextListener;

import android.annotation.SuppressLint;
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
import java.text.DateFormat;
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
 * Acts as its own listener for location fixes, accelerometer readings, detected steps and media
 * controller queries, and as the AppUiHelper handed to the assessment dialog. Because of this,
 * every piece of session state lives in the public fields below and is shared by all of those
 * callbacks.
 */
public class cc_aer_kempten_etappe<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper
{
    //-----------------------------------------------------------------------------
    // VARIABLES SECTION
    //-----------------------------------------------------------------------------
	public PowerManager.WakeLock wakeLock = null;
    /**
     * Registered for accelerometer events in onCreate, onResume and onPause, and unregistered only
     * in onDestroy and resetSession.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Receives each accelerometer reading in onSensorChanged and reports detected steps back
     * through onStep.
     */
    public StepDetector motionDetector;
    /**
     * Counts detected steps for the whole life of the activity. Nothing in this class resets it,
     * so the distance in onLocationChanged and saveSession is the total since creation.
     */
    public int stepCount;
    public  TabLayout tabLayout;
    /**
     * At most one alert sound exists at a time. Every zone hit calls releaseAlertPlayer before
     * creating a new player, so a new hit cuts off the sound of the previous one.
     */
    public MediaPlayer alertPlayer;
    /**
     * Replaced by every openConnection call, which first closes the connection held here. It may
     * be null after a failed open.
     */
    public Connection dbConnection;
    /**
     * Each armed flag starts true and is set false once its point has fired. No code here sets one
     * back to true, so each point fires at most once per activity instance. saveSession reads
     * several of these flags to decide which extra updates to write.
     */
    public boolean finish1Armed = true;
    public boolean finish2Armed = true;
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
    public boolean zone23Armed = true;
    public boolean zone24Armed = true;
    public boolean zone25Armed = true;
    public boolean zone26Armed = true;
    public boolean zone27Armed = true;
    public boolean zone28Armed = true;
    public boolean zone29Armed = true;
    public boolean zone30Armed = true;
    /**
     * Latched by onLocationChanged from the speed of each fix and never cleared. saveSession picks
     * its energy coefficient from them.
     */
    public boolean slowPace = false;
    public boolean fastPace = false;
    /**
     * Set when zone 1 or zone 2 fires, and read only at zone 30, where a true value sets
     * warningShown.
     */
    public boolean locationFailed = false;
    /**
     * Set when zone 29 or zone 30 fires. If zone 1 fires after that, warningShown is set as well.
     */
    public boolean finishedFlag = false;
    /**
     * When true at the end of onLocationChanged, the platform assessment dialog is shown and the
     * flag is cleared again.
     */
    public boolean warningShown = false;
    /**
     * Set by the second lock menu item and cleared on back press. While it is true, zone sounds
     * are still created but not started, and zones still fire and disarm.
     */
    public boolean interactionsOff = false;
    public LocationManager locationManager;
    /**
     * Scratch output for Location.distanceBetween, which writes the distance in metres to index 0.
     * Every check reads index 0 right after its own call, because the next call overwrites the
     * array.
     */
    public final float[] distanceResults = new float[32];
    public Menu menu;
    /**
     * All looked up in onCreate. statusIcon also serves as the error display for every database
     * call in this class.
     */
    public ImageView statusIcon, signalIcon, warningIcon, accentIcon, levelIcon, pointIcon, startIcon, endIcon;
    /**
     * Created by the home menu action and dismissed in onDestroy if it exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Guards saveSession, so the home action followed by onDestroy writes the session only once.
     */
    public boolean sessionRecorded;
    public GeometricProgressView progressView;
    /**
     * Route points in decimal degrees. Latitudes fall strictly from zone 1 to zone 30. Each point
     * fires when a fix comes within 20 metres of it.
     */
    public final double zone1Latitude = 47.72469;
    public final double zone1Longitude = 10.32271;
    public final double zone2Latitude = 47.72398;
    public final double zone2Longitude = 10.32335;
    public final double zone3Latitude = 47.72309;
    public final double zone3Longitude = 10.32363;
    public final double zone4Latitude = 47.72257;
    public final double zone4Longitude = 10.32343;
    public final double zone5Latitude = 47.72171;
    public final double zone5Longitude = 10.32341;
    public final double zone6Latitude = 47.72097;
    public final double zone6Longitude = 10.32326;
    public final double zone7Latitude = 47.72011;
    public final double zone7Longitude = 10.32309;
    public final double zone8Latitude = 47.71922;
    public final double zone8Longitude = 10.32289;
    public final double zone9Latitude = 47.71841;
    public final double zone9Longitude = 10.32239;
    public final double zone10Latitude = 47.71733;
    public final double zone10Longitude = 10.32203;
    public final double zone11Latitude = 47.71651;
    public final double zone11Longitude = 10.32169;
    public final double zone12Latitude = 47.71506;
    public final double zone12Longitude = 10.32137;
    public final double zone13Latitude = 47.71453;
    public final double zone13Longitude = 10.3217;
    public final double zone14Latitude = 47.71366;
    public final double zone14Longitude = 10.32179;
    public final double zone15Latitude = 47.71295;
    public final double zone15Longitude = 10.32187;
    public final double zone16Latitude = 47.71222;
    public final double zone16Longitude = 10.32179;
    public final double zone17Latitude = 47.71117;
    public final double zone17Longitude = 10.32113;
    public final double zone18Latitude = 47.71053;
    public final double zone18Longitude = 10.32129;
    public final double zone19Latitude = 47.70982;
    public final double zone19Longitude = 10.32167;
    public final double zone20Latitude = 47.70899;
    public final double zone20Longitude = 10.32179;
    public final double zone21Latitude = 47.7085;
    public final double zone21Longitude = 10.32167;
    public final double zone22Latitude = 47.70711;
    public final double zone22Longitude = 10.32072;
    public final double zone23Latitude = 47.70641;
    public final double zone23Longitude = 10.32054;
    public final double zone24Latitude = 47.70558;
    public final double zone24Longitude = 10.32031;
    public final double zone25Latitude = 47.70476;
    public final double zone25Longitude = 10.32013;
    public final double zone26Latitude = 47.70383;
    public final double zone26Longitude = 10.31996;
    public final double zone27Latitude = 47.70305;
    public final double zone27Longitude = 10.32005;
    public final double zone28Latitude = 47.70204;
    public final double zone28Longitude = 10.32;
    public final double zone29Latitude = 47.70121;
    public final double zone29Longitude = 10.31989;
    public final double zone30Latitude = 47.70026;
    public final double zone30Longitude = 10.31913;
    /**
     * Finish 1 lies between the latitudes of zones 11 and 12, and finish 2 between zones 21 and
     * 22. Both are matched with a 50 metre radius instead of the zones' 20 metres.
     */
    public final double finish1Latitude = 47.7159;
    public final double finish1Longitude = 10.32145;
    public final double finish2Latitude = 47.7078;
    public final double finish2Longitude = 10.32124;

    /**
     * Shows trackList with a header row added in onCreate. Clicks on its rows end up in
     * songPicked.
     */
    public ListView songListView;
    /**
     * Used by the playback control methods without a null check, so those methods require it to be
     * set. resetSession clears it.
     */
    public cc_aer_music_service musicService;
    /**
     * Null until the first onStart and again after resetSession. That null state is what lets
     * onStart bind and start the music service once per session.
     */
    public Intent serviceIntent;
    /**
     * Replaced by every setupMediaController call and hidden in onStop.
     */
    public MediaControllerView mediaController;
    /**
     * Registered for the local action string in onCreate and unregistered in onDestroy.
     */
    public final ActionReceiver musicReceiver = new ActionReceiver(16);
    /**
     * Filled once in onCreate from the device audio store, then sorted before SongAdapter receives
     * it.
     */
    public ArrayList trackList;
    /**
     * Not assigned in this class. While it is false, the playback queries below report idle
     * values.
     */
    public boolean musicBound = false;
    /**
     * Set in onPause so that the next onResume rebuilds the media controller.
     */
    public boolean wasPaused = false;
    /**
     * Set by pause so that the next songPicked rebuilds the media controller before showing it.
     */
    public boolean pendingRefresh = false;

    /**
     * Passed to bindService in onStart and to unbindService in onDestroy.
     */
    public final MusicServiceConnection musicConnection = new MusicServiceConnection(this, 16);

    @SuppressLint("WakelockTimeout")
	@Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.cc_activity_kempten_etappe);

        if (musicReceiver != null)
		{
			// Broadcasts with this local action reach musicReceiver until onDestroy unregisters
			// it.
			LocalBroadcastManager.getInstance(this).registerReceiver(musicReceiver, new IntentFilter("solretor.com.aer.ACTION"));
		}

		PowerManager wakelock = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock startupLock = wakelock.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
		// The lock is released straight after it is acquired, so no wake lock is held once
		// onCreate finishes.
		startupLock.acquire();
		startupLock.release();

        // Get an instance of the SensorManager.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Get an instance of the defined Android accelerometer sensor.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Register this class with the defined accelerometer sensor to get called back
        // on the speed and direction of movement.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // Create the step detector and register this activity as its listener.
        motionDetector = new StepDetector();
        // onStep is reached through this field, so step counting depends on it being set here.
        motionDetector.listener = this;

		// The value chooses an icon branch below: 11 or more, exactly 1, 2 or less, or 3 to 10.
		int scanLimitDisplayMode = AppUtils.calendarValue(2, 1);

        statusIcon = findViewById(R.id.icon_connection);
        signalIcon = findViewById(R.id.icon_signal);
        warningIcon = findViewById(R.id.icon_warning);
        accentIcon = findViewById(R.id.icon_accent);
        levelIcon = findViewById(R.id.icon_center);
        pointIcon = findViewById(R.id.icon_point);
        startIcon = findViewById(R.id.icon_start);
        endIcon = findViewById(R.id.icon_finish);
        // Refers to the same view as progressView below. A status 2 row hides it before it is
        // styled, and the later styling does not make it visible again.
        GeometricProgressView progressOverlay = findViewById(R.id.progressGeometricDetermined);
        
        signalIcon.setImageResource(R.drawable.white_logo_cc_signal_green);
		levelIcon.setImageResource(R.drawable.white_logo_cc_athlete_level);
    	warningIcon.setImageResource(R.drawable.white_logo_cc_warning);
    	// The start icon stays hidden unless other code shows it.
    	startIcon.setVisibility(View.INVISIBLE);
		
    	try
        {
    		// A null connection skips the query. Any exception inside this block, including a
    		// failed query, leaves the default icons set just above.
    		dbConnection = openConnection();
            if (dbConnection != null)
			{
                Statement stmt = dbConnection.createStatement();
                // Every matching row is applied in turn, so with several rows the last one decides
                // each icon it touches.
                ResultSet rs = stmt.executeQuery("select * from cc_platform_data where Platform= 'Kempten Etappe'");

                while (rs.next())
                {
					// Warning values 1 to 4 each pick a numbered yellow warning icon and the
					// yellow level icon. 0, or 11 and up, means no warning. Values 5 to 10 and
					// negative values change nothing in these branches.
					int yellowLimit = 11;
					int platformStatus = rs.getInt("Status");
					int platformWarning = rs.getInt("Warning");
					
					if (platformStatus == 0)
					{
						// Example: with mode 12 and Warning 3, this branch shows the third yellow
						// warning icon and the yellow level icon.
						if (scanLimitDisplayMode >= yellowLimit)
						{
							if ((platformWarning == 0) || (platformWarning >= yellowLimit))
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_warning_green);
							}
							else if (platformWarning == 1)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_1);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 2)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_2);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 3)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_3);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 4)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_4);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
						}
						else if (scanLimitDisplayMode == 1)
						{
							if ((platformWarning == 0) || (platformWarning >= yellowLimit))
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_warning_green);
							}
							else if (platformWarning == 1)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_1);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 2)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_2);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 3)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_3);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 4)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_4);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							levelIcon.setImageResource(R.drawable.white_logo_cc_green);
						}
						else if (scanLimitDisplayMode <= 2)
						{
							if ((platformWarning == 0) || (platformWarning >= yellowLimit))
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_warning_green);
							}
							else if (platformWarning == 1)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_1);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 2)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_2);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 3)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_3);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 4)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_4);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
						}
						else
						{
							if ((platformWarning == 0) || (platformWarning >= yellowLimit))
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_warning_red);
							}
							else if (platformWarning == 1)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_1);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 2)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_2);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 3)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_3);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
							else if (platformWarning == 4)
							{
								warningIcon.setImageResource(R.drawable.white_logo_cc_yellow_4);
								levelIcon.setImageResource(R.drawable.white_logo_cc_yellow);
							}
						}
					}
	    			else if (platformStatus == 1) 
	    			{
	    				// Status 1 only switches the signal and connection icons and leaves the
	    				// warning and level icons at their defaults.
	    				signalIcon.setImageResource(R.drawable.white_logo_cc_signal_green);
	    				statusIcon.setImageResource(R.drawable.white_logo_cc_about);
	    			}
	    			else if (platformStatus == 2) 
	    			{
	    				// Status 2 shows the red signal and offline icons, resets warning and
	    				// level, hides the point, start and finish icons and the progress overlay,
	    				// and shows the locked image.
	    				signalIcon.setImageResource(R.drawable.white_logo_cc_signal_red);
	    				statusIcon.setImageResource(R.drawable.cc_connection_off);
	    				warningIcon.setImageResource(R.drawable.white_logo_cc_warning);
	    				levelIcon.setImageResource(R.drawable.white_logo_cc_athlete_level);
	    				pointIcon.setVisibility(View.GONE);
	    				startIcon.setVisibility(View.GONE);
	    				endIcon.setVisibility(View.GONE);
	    				progressOverlay.setVisibility(View.GONE);
                        accentIcon.setImageResource(R.drawable.white_logo_cc_locked);
	    			}
                }
            }
        }
    	catch (Exception e)
        {
        }

    	// These chained calls assume the theme provides an action bar. Without one,
    	// getSupportActionBar returns null and the calls throw.
    	getSupportActionBar();
    	getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kempten Etappe");

        progressView = findViewById(R.id.progressGeometricDetermined);
        // Styles the spinner shown in the layout: six triangles in the accent colour, with
        // one-second cycles.
        progressView.setType(TYPE.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.dp4));

        tabLayout = findViewById(R.id.tabs);
        // Three tabs are added in this order, and the listener receives their positions in the
        // same order.
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_platform);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_weather);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_lock_icon);

		tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 15));
		SharedPreferences regionPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String region = regionPrefs.getString("REGION", "");

    	// The dialog is shown only on Android 11 and later, and only when fine location is already
    	// granted but background location is not.
    	if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
    		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {                             			
    			// The stored REGION picks the dialog language. Any other value, including the
    			// empty default, shows no dialog. The four checks are exclusive because REGION
    			// holds a single string.
    			if (region.equals("DE"))
                {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.title = "Standort im Hintergrund";
					builder.applyStyle();
					builder.message = "Wenn Sie Butterfly erlauben m\u00f6chten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
					AppUtils.setDialogIcon(builder, R.drawable.cc_icon);
					builder.showIcon = true;
					builder.positiveText = "ZU EINSTELLUNGEN";
					builder.positiveListener = new DialogActionListener(this, 0);
					builder.negativeText = "ANNULLIEREN";
					builder.negativeListener = new CancelClickListener(21);
					builder.neutralText = "EINSATZBEDINGUNGEN";
					builder.neutralListener = new DialogActionListener(this, 8);
					// The dialog cannot be dismissed by tapping outside it and must be answered
					// with one of its three buttons.
					builder.cancelable = false;
					builder.show();
                }
    			if (region.equals("EN"))
                {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.title = "Background location";
					builder.applyStyle();
					builder.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
					AppUtils.setDialogIcon(builder, R.drawable.cc_icon);
					builder.showIcon = true;
					builder.positiveText = "GO TO SETTINGS";
					builder.positiveListener = new DialogActionListener(this, 2);
					builder.negativeText = "CANCEL";
					builder.negativeListener = new CancelClickListener(19);
					builder.neutralText = "TERMS AND CONDITIONS";
					builder.neutralListener = new DialogActionListener(this, 1);
					builder.cancelable = false;
					builder.show();
                }
    			if (region.equals("NL"))
                {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.title = "Achtergrond locatie";
					builder.applyStyle();
					builder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
					AppUtils.setDialogIcon(builder, R.drawable.cc_icon);
					builder.showIcon = true;
					builder.positiveText = "GA NAAR INSTELLINGEN";
					builder.positiveListener = new DialogActionListener(this, 4);
					builder.negativeText = "ANNULEREN";
					builder.negativeListener = new CancelClickListener(19);
					builder.neutralText = "ALGEMENE VOORWAARDEN";
					builder.neutralListener = new DialogActionListener(this, 3);
					builder.cancelable = false;
					builder.show();
                }
    			if (region.equals("PL"))
                {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.title = "Lokalizacja w tle";
					builder.applyStyle();
					builder.message = "Aby umo\u017cliwi\u0107 aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wy\u0142\u0105czony, ustaw opcj\u0119 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
					AppUtils.setDialogIcon(builder, R.drawable.cc_icon);
					builder.showIcon = true;
					builder.positiveText = "PRZEJD\u0179 DO USTAWIE\u0143";
					builder.positiveListener = new DialogActionListener(this, 6);
					builder.negativeText = "ANULUJ";
					builder.negativeListener = new CancelClickListener(20);
					builder.neutralText = "WARUNKI U\u017bYTKOWANIA";
					builder.neutralListener = new DialogActionListener(this, 5);
					builder.cancelable = false;
					builder.show();
                }
            }
        }

		// On Android 8 and later the service is started with startForegroundService; earlier
		// versions use a plain startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
		} 
		else
		{
			startService(new Intent(this, cc_aer_location_service.class));
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active, connected network, the error screen opens on top, but onCreate carries
		// on with the remaining setup.
		if (networkInfo == null || !networkInfo.isConnected())
		{
			startActivity(new Intent(getBaseContext(), cc_aer_error.class));
			overridePendingTransition(R.anim.anim_in1, R.anim.anim_right);
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // A minimum time and distance of zero request every fix from both providers.
	    // onLocationChanged may therefore run often, and once per provider for nearly the same
	    // position.
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	    Criteria criteria = new Criteria();
	    String provider = locationManager.getBestProvider(criteria, false);
	    locationManager.getLastKnownLocation(provider);

        songListView = findViewById(R.id.song_list);
		trackList = new ArrayList<>();
		ContentResolver musicResolver = getContentResolver();

		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		// A null projection returns all columns, so the three needed columns are then looked up by
		// name.
		Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

		// A null cursor or an empty result leaves trackList empty, and the list then shows only
		// its header.
		if (musicCursor != null && musicCursor.moveToFirst())
		{
			int titleColumn = musicCursor.getColumnIndex("title");
			int idColumn = musicCursor.getColumnIndex("_id");
			int artistColumn = musicCursor.getColumnIndex("artist");

			do
			{
				long thisId = musicCursor.getLong(idColumn);
				String thisTitle = musicCursor.getString(titleColumn);
				String thisArtist = musicCursor.getString(artistColumn);

				AppUtils.addSong(thisId, thisTitle, thisArtist, trackList);
			}
			while (musicCursor.moveToNext());
		}

		// Sorting happens before the adapter is created, so the adapter's positions follow the
		// sorted order.
		Collections.sort(trackList, new SongComparator(16));

        ViewGroup itemHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_music_header_list_view, songListView, false);
        // The header is added before setAdapter, which older ListView versions require.
        songListView.addHeaderView(itemHeader);

        SongAdapter songAdapter = new SongAdapter(this, trackList);
		songListView.setAdapter(songAdapter);
		// Creates the first media controller; onResume and songPicked may replace it later.
		setupMediaController();
	}

	@Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.menu_kempten_etappe, menu);
        // Kept so that onBackPressed can reset the lock icons. It stays null until this method has
        // run.
        this.menu = menu;
        // The rate item is made visible each time the menu is created.
        menu.findItem(R.id.action_rate).setVisible(true);
        return true;
    }

	@Override
    public final void onDestroy()
    {
		super.onDestroy();
		// When a user id is stored, the contact record gets status 1. startTracking sets the same
		// column to 1000 or more while a session runs.
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(cc_aer_kempten_etappe.this);
		String user_id = userPrefs.getString("USER_ID", "");
	    String email = userPrefs.getString("EMAIL", "");

		if (user_id != "")
		{
			try
			{
				// If the connection is null, prepareStatement throws a NullPointerException. The
				// RuntimeException handler below catches it and shows the offline icon.
				dbConnection = openConnection();
				String updateString = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
				PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
				userTableUpdate.setInt(1, 1);
				userTableUpdate.setString(2, email);
				userTableUpdate.executeUpdate();
				userTableUpdate.close();				
			}
			catch (SQLException se)
			{
				statusIcon.setImageResource(R.drawable.cc_sql_error);
			}
			catch (RuntimeException rte)
			{
				statusIcon.setImageResource(R.drawable.cc_connection_off);
			}
		}

		if (musicReceiver != null)
		{
			try
			{
				// Undoes the registration made in onCreate. If unregistering throws, the error
				// screen is opened instead.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(musicReceiver);
			}
			catch (Exception f)
			{
				startActivity(new Intent(getBaseContext(), cc_aer_error.class));
				overridePendingTransition(R.anim.anim_in1, R.anim.anim_right);
			}
		}

		if (progressDialog != null) progressDialog.dismiss();
		Intent stopServiceIntent = new Intent(this, cc_aer_location_service.class);
		// Stops both services that onCreate and onStart started, then releases the sound player,
		// the sensor listener and the location listener.
		stopService(stopServiceIntent);
		Intent stopMusicServiceIntent = new Intent(this, cc_aer_music_service.class);
		stopService(stopMusicServiceIntent);
		releaseAlertPlayer();
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
		// Undoes the binding made in onStart.
		unbindService(musicConnection);
		// saveSession returns at once if the home action already saved, so the session row is
		// written only once.
		saveSession();
		finish();
    }

	// Each zone fires once, when the user comes within range of its coordinates.
	@Override
	public final void onLocationChanged(Location locationIn)
    {
			// Body data comes from preferences. KG and HEIGHT default to 0, which makes distance
			// and energy 0. SPEED is the value saved by an earlier fix, not the speed of this one.
			SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(cc_aer_kempten_etappe.this);
		    String user_id = userPrefs.getString("USER_ID", "");
		    int userWeight = userPrefs.getInt("KG", 0);
		    int userHeight = userPrefs.getInt("HEIGHT", 0);
		    float avg_speed = userPrefs.getFloat("SPEED", 0);
		
			double latitude = locationIn.getLatitude();
			double longitude = locationIn.getLongitude();      
		    
		    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
		    // Date and time are formatted from the current clock, not from the fix time, and are
		    // written with the start and end updates.
		    String formattedDate = AppUtils.formatNow(sdf1);
		
		    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		    String formattedTime = AppUtils.formatNow(sdf2);
			// Computed by AppUtils.speedOf from this fix. The result chooses the pace coefficient
			// below and, at zone 16 and the finish points, may be saved as SPEED.
			float beeSpeed = AppUtils.speedOf(locationIn, 3600.0f, 1000.0f);
		    
		    float beeDistance = 0;
		    // Distance is steps times HEIGHT times 0.415, divided by 100000. Example: 2000 steps
		    // at height 180 give 2000 × 74.7 = 149400, and 149400 / 100000 = 1.494. This value is
		    // written to the Km column.
		    double footprintDistance = (float) (stepCount * (userHeight * 0.415d)) / 100000;
		    beeDistance = (float) footprintDistance;
		    
		    double vibrationCoefficient = 0;
		
			// Speeds up to and including 7.5 give coefficient 0.8, and higher speeds give 1.02.
			// The pace flags stay set once latched, and saveSession reads them later.
			if (beeSpeed <= 7.5)
		    {
		      slowPace = true;
		      vibrationCoefficient = 0.8d;
		    }
		    if (beeSpeed > 7.5)
		    {
		      fastPace = true;
		      vibrationCoefficient = 1.02d;
		    }

		    // Example: distance 1.494 with coefficient 0.8 and weight 70 gives 1.494 × 56 =
		    // 83.664. Zone 16 and the finish points write this value as Kcal.
		    double userPower = beeDistance * (vibrationCoefficient * userWeight);

			// Zone 1 pauses location updates, plays its sound and writes the start date, start
			// time and counters for the user. Its finally block resumes updates through
			// startTracking and disarms the zone even when the write fails. Exceptions raised
			// before finally runs are swallowed by the outer catch, and the zone stays armed for
			// the next fix.
			if (!zone1Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone1Latitude, zone1Longitude, latitude, longitude, distanceResults);

					if (distanceResults[0] < 20)
					{
						// Updates are removed before the database write, and startTracking in
						// finally requests them again.
						locationManager.removeUpdates(this);
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_horn);
						if (interactionsOff) {} else {alertPlayer.start();}
						statusIcon.setImageURI(null);
				    	statusIcon.setImageResource(R.drawable.cc_about);
				    	
						try
						{
							final String tableName = "cc_user_data";

					    	// Without a stored user id, no row is written, but the zone still
					    	// disarms in finally.
					    	if (user_id != "")
					    	{
					    		dbConnection = openConnection();
					    		
					    		// A failed open shows a toast instead of writing. The zone still
					    		// disarms, so this visit is not recorded later.
					    		if (dbConnection == null)
					    		{
									int duration = Toast.LENGTH_SHORT;
								    Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
							        toast.show();
					    		}
					    		else
					    		{
					    			// Platforms and ActiveAirPoints each grow by 1 in the same
					    			// statement, and LastPlatform is set to the fixed value 147.
					    			final String updateString = "UPDATE " + tableName + " SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID=?";
									PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
									userTableUpdate.setString(1,formattedDate);
									userTableUpdate.setInt(2, 147);
									userTableUpdate.setInt(3, 1);
									userTableUpdate.setInt(4, 1);
									userTableUpdate.setString(5, formattedTime);
									userTableUpdate.setString(6, user_id.toString());
									userTableUpdate.executeUpdate();
									userTableUpdate.close();
								}
					    	}	
						}
						catch (SQLException se)
						{
							statusIcon.setImageResource(R.drawable.cc_sql_error);
						}
						catch (RuntimeException rte)
						{
							statusIcon.setImageResource(R.drawable.cc_connection_off);
						}
						finally
						{
							// If zone 29 or zone 30 fired earlier, arriving here raises the
							// assessment dialog at the end of this call.
							if (finishedFlag)
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
								warningShown = true;
							}
							startTracking();
							locationFailed = true;				
							zone1Armed = false;
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}     
		
			// Zone 2 and the plain zones that follow only play their own sound and set the status
			// icon. Their finally blocks disarm them even if the icon update throws.
			if (!zone2Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone2Latitude, zone2Longitude, latitude, longitude, distanceResults);

					// A fix within 20 metres of several zones fires all of them in one call. Each
					// new sound stops the one before, so only the sound of the last zone is heard.
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_alert);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone2Armed = false;
								// Zone 2 also sets locationFailed, the flag that zone 30 reads.
								locationFailed = true;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
		
			if (!zone3Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone3Latitude, zone3Longitude, latitude, longitude, distanceResults);

					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								// Zone 3 disarms itself without touching locationFailed; zones 3
								// to 15 follow this same pattern with different sounds.
								zone3Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone4Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone4Latitude, zone4Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_pair);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone4Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone5Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone5Latitude, zone5Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_twin);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone5Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone6Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone6Latitude, zone6Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_metronome);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone6Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone7Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone7Latitude, zone7Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_bike);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone7Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone8Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone8Latitude, zone8Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_rotate);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone8Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone9Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone9Latitude, zone9Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_bicycle);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone9Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone10Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone10Latitude, zone10Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_pair);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone10Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone11Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone11Latitude, zone11Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone11Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone12Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone12Latitude, zone12Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_beep);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone12Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone13Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone13Latitude, zone13Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_bass);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone13Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone14Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone14Latitude, zone14Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_chime);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
								
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone14Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone15Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone15Latitude, zone15Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone15Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			// Zone 16 works like zone 1, but it writes the running speed, distance and energy
			// instead of a start time, and adds one point without counting a platform.
			if (!zone16Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone16Latitude, zone16Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						locationManager.removeUpdates(this);
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_trainstart);
						if (interactionsOff) {} else {alertPlayer.start();}
						statusIcon.setImageURI(null);
				    	statusIcon.setImageResource(R.drawable.cc_about);
				    	
				    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
				    	
						try
						{
							final String tableName = "cc_user_data";

					    	if (user_id != "")
					    	{
					    		dbConnection = openConnection();
					    		
					    		if (dbConnection == null)
					    		{
									int duration = Toast.LENGTH_SHORT;
								    Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
							        toast.show();
					    		}
					    		else
					    		{
					    			final String updateString = "UPDATE "+ tableName + " SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID=?";
									PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
									userTableUpdate.setString(1,formattedDate);
									userTableUpdate.setInt(2, 147);
									userTableUpdate.setInt(3, 1);
									// avg_speed is the SPEED read at the top of this call, so a
									// speed saved in the finally block below reaches the database
									// only at a later write.
									userTableUpdate.setFloat(4, avg_speed);
									userTableUpdate.setFloat(5, beeDistance);
									userTableUpdate.setDouble(6, userPower);
									userTableUpdate.setString(7, user_id.toString());
									userTableUpdate.executeUpdate();
									userTableUpdate.close();
								}
					    	}	
						}
						catch (SQLException se)
						{
							statusIcon.setImageResource(R.drawable.cc_sql_error);
						}
						catch (RuntimeException rte)
						{
							statusIcon.setImageResource(R.drawable.cc_connection_off);
						}
						finally
						{
							// Only speeds strictly between 0 and 17 are saved. For example, 12.3
							// is saved, while 0 and 17.0 are not.
							if (beeSpeed > 0 && beeSpeed < 17)
							{
								SharedPreferences.Editor preferencesEditor = userPrefs.edit();
								preferencesEditor.putFloat("SPEED", beeSpeed);
								preferencesEditor.apply();
							}
							
							// Requests location updates again, since they were removed on entry,
							// and updates the contact record.
							startTracking();
							
							zone16Armed = false;	
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			// Zones 17 to 28 repeat the plain pattern of zone 3 with their own sounds.
			if (!zone17Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone17Latitude, zone17Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_beep);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone17Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone18Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone18Latitude, zone18Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_metronome);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone18Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone19Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone19Latitude, zone19Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_twin);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone19Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone20Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone20Latitude, zone20Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_tick);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone20Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone21Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone21Latitude, zone21Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone21Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone22Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone22Latitude, zone22Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_beep);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone22Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone23Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone23Latitude, zone23Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_bike);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone23Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone24Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone24Latitude, zone24Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_metronome);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone24Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone25Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone25Latitude, zone25Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_ride);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone25Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone26Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone26Latitude, zone26Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_twin);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone26Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone27Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone27Latitude, zone27Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone_bicycle);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone27Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone28Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone28Latitude, zone28Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_zone);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone28Armed = false;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			if (!zone29Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone29Latitude, zone29Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_spin);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						if (distanceResults[0] <= 20)
						{
							try
							{
								statusIcon.setImageURI(null);
						    	statusIcon.setImageResource(R.drawable.cc_about);
						    	
						    	if (finishedFlag) {statusIcon.setImageURI(null); statusIcon.setImageResource(R.drawable.cc_about);}
							}
							catch (Exception g)
							{
								statusIcon.setImageResource(R.drawable.cc_sql_error);
							}
							finally
							{
								zone29Armed = false;
								// Zone 29 marks the route as finished, which lets a later arrival
								// at zone 1 raise the assessment dialog.
								finishedFlag = true;
							}
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
			
			// Zone 30 records the end time. If zone 1 or zone 2 fired earlier, it also raises the
			// assessment dialog at the end of this call.
			if (!zone30Armed) {} else
			{
				try
				{
					Location.distanceBetween(zone30Latitude, zone30Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 20)
					{
						locationManager.removeUpdates(this);
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_workout);
						if (interactionsOff) {} else {alertPlayer.start();}
						statusIcon.setImageURI(null);
				    	statusIcon.setImageResource(R.drawable.cc_about);
				    	
						try
						{
							final String tableName = "cc_user_data";

					    	if (user_id != "")
					    	{
					    		dbConnection = openConnection();
					    		
					    		if (dbConnection == null)
					    		{
									int duration = Toast.LENGTH_SHORT;
								    Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
							        toast.show();
					    		}
					    		else
					    		{
					    			final String updateString = "UPDATE "+ tableName + " SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID=?";
									PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
									userTableUpdate.setString(1,formattedDate);
									userTableUpdate.setInt(2, 147);
									userTableUpdate.setInt(3, 1);
									userTableUpdate.setString(4, formattedTime);
									userTableUpdate.setString(5, user_id.toString());
									userTableUpdate.executeUpdate();
									userTableUpdate.close();
								}
					    	}	
						}
						catch (SQLException se)
						{
							statusIcon.setImageResource(R.drawable.cc_sql_error);
						}
						catch (RuntimeException rte)
						{
							statusIcon.setImageResource(R.drawable.cc_connection_off);
						}
						finally
						{
							// Reads the flag set by zone 1 or zone 2.
							if (locationFailed) {warningShown = true;}
							startTracking();
							
							// finishedFlag is also set here, so zone 1 reached afterwards raises
							// the dialog.
							finishedFlag = true;
							zone30Armed = false;	
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
				
			// Finish points use a 50 metre radius and write speed, distance, energy and a Rating
			// of 0. saveSession treats either fired finish point as the signal to write the day's
			// totals.
			if (!finish1Armed) {} else
			{
				try
				{
					Location.distanceBetween(finish1Latitude, finish1Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 50)
					{
						locationManager.removeUpdates(this);
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_platform);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						try
						{
							final String tableName = "cc_user_data";

					    	if (user_id != "")
					    	{
					    		dbConnection = openConnection();
					    		
					    		if (dbConnection == null)
					    		{
									int duration = Toast.LENGTH_SHORT;
								    Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
							        toast.show();
					    		}
					    		else
					    		{
					    			final String updateString = "UPDATE " + tableName + " SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
									PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
									userTableUpdate.setString(1, formattedDate);
									userTableUpdate.setInt(2, 147);
									userTableUpdate.setFloat(3, avg_speed);
									userTableUpdate.setFloat(4, beeDistance);
									userTableUpdate.setDouble(5, userPower);
									// Rating is reset to 0 here. saveRating writes a new value for
									// the platform when it is called.
									userTableUpdate.setInt(6, 0);
									userTableUpdate.setString(7, user_id.toString());
									userTableUpdate.executeUpdate();
									userTableUpdate.close();								
								}
					    	}
						}
						catch (SQLException se)
						{
							statusIcon.setImageResource(R.drawable.cc_sql_error);
						}
						catch (RuntimeException rte)
						{
							statusIcon.setImageResource(R.drawable.cc_connection_off);
						}
						finally
						{
							if (beeSpeed > 0 && beeSpeed < 17)
							{
								SharedPreferences.Editor preferencesEditor = userPrefs.edit();
								preferencesEditor.putFloat("SPEED", beeSpeed);
								preferencesEditor.apply();
							}
													
							startTracking();
							
							finish1Armed = false;
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}
		
			// Works like finish 1 for the second finish point. The two are checked independently,
			// so passing both writes the user row twice.
			if (!finish2Armed) {} else
			{
				try
				{
					Location.distanceBetween(finish2Latitude, finish2Longitude, latitude, longitude, distanceResults);
					
					if (distanceResults[0] < 50)
					{
						locationManager.removeUpdates(this);
						releaseAlertPlayer();
						alertPlayer = MediaPlayer.create(this, R.raw.cc_platform);
						if (interactionsOff) {} else {alertPlayer.start();}
						
						try
						{
							final String tableName = "cc_user_data";

					    	if (user_id != "")
					    	{
					    		dbConnection = openConnection();
					    		
					    		if (dbConnection == null)
					    		{
									int duration = Toast.LENGTH_SHORT;
								    Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
							        toast.show();
					    		}
					    		else
					    		{
					    			final String updateString = "UPDATE " + tableName + " SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID=?";
									PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
									userTableUpdate.setString(1, formattedDate);
									userTableUpdate.setInt(2, 147);
									userTableUpdate.setFloat(3, avg_speed);
									userTableUpdate.setFloat(4, beeDistance);
									userTableUpdate.setDouble(5, userPower);
									userTableUpdate.setInt(6, 0);
									userTableUpdate.setString(7, user_id.toString());
									userTableUpdate.executeUpdate();
									userTableUpdate.close();								
								}
					    	}
						}
						catch (SQLException se)
						{
							statusIcon.setImageResource(R.drawable.cc_sql_error);
						}
						catch (RuntimeException rte)
						{
							statusIcon.setImageResource(R.drawable.cc_connection_off);
						}
						finally
						{
							if (beeSpeed > 0 && beeSpeed < 17)
							{
								SharedPreferences.Editor preferencesEditor = userPrefs.edit();
								preferencesEditor.putFloat("SPEED", beeSpeed);
								preferencesEditor.apply();
							}
														
							startTracking();
							
							finish2Armed = false;
						}
					} else {}
				}
				catch (Exception d)
				{
				}
			}		
			
			// The dialog gets this activity as its listener. Any failure while building or showing
			// it becomes a toast, and the flag is cleared either way, so each trigger shows the
			// dialog at most once.
			if (warningShown)
			{
				try
				{
					AssessmentBuilder assessment2 = new AssessmentBuilder(cc_aer_kempten_etappe.this);
					assessment2.setPlatform("Kempten Etappe");
					assessment2.applyDefaults();
					assessment2.applyStyle();
					assessment2.setListener(cc_aer_kempten_etappe.this);
					assessment2.show();
				}
				catch (Exception d)
				{
					Context context = cc_aer_kempten_etappe.this;
					int duration = Toast.LENGTH_SHORT;
				    Toast toast = Toast.makeText(context, "An error occurred while assessing the platform condition. Please try again later.", duration);
			        toast.show();
				}
				finally {warningShown = false;}
			}
			else {}
	}
	
	@Override
	public final void onProviderDisabled(String providere)
	{
		// Runs for each provider that is turned off. Both GPS and network updates are requested,
		// so turning off both shows two dialogs.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(cc_aer_kempten_etappe.this);
        builder1.setTitle("Location");
        builder1.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        builder1.setIcon(R.drawable.cc_icon);
        builder1.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 16));  
        builder1.setNegativeButton("CANCEL", new CancelClickListener(28));
    
        AlertDialog alert1 = builder1.create();
        alert1.setCancelable(false);
        // The dialog is shown before its buttons are styled, because AlertDialog.getButton returns
        // null until the dialog is shown.
        alert1.show(); 
  
        AppUtils.colorButtons("#6600cc", alert1.getButton(DialogInterface.BUTTON_POSITIVE), alert1, DialogInterface.BUTTON_NEGATIVE)
	    .setTextColor(Color.parseColor("#111111"));
	}
    
	@Override
	public final void onProviderEnabled(String arg0)
	{
		// Only shows a toast; nothing is re-registered here.
		int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(getBaseContext(), "Access to the location has been enabled.", duration);
        toast.show();
	}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2)
	{
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// onPause leaves the accelerometer listener registered as well, so steps keep being
		// counted while the activity is in the background.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		// A pause discards nothing from the controller, but it is rebuilt here once and the flag
		// is cleared.
		if (wasPaused)
		{
			setupMediaController();
			wasPaused = false;
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Read by onResume, which rebuilds the media controller.
		wasPaused = true;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
    {        
        switch (item.getItemId())
        {
	        case android.R.id.home:
	        {
	    		// Shows a non-cancelable spinner, saves and tears down the session, then hands
	    		// over to DelayedRunnable after 5 seconds.
	    		progressDialog = new ProgressDialog(this);
	    		progressDialog.setIcon(R.drawable.cc_icon);
	    		progressDialog.setMessage("Sending data to activityhub.example ...");
	    		progressDialog.setTitle(getString(R.string.log_out));
	    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		progressDialog.show();
	    		progressDialog.setCancelable(false);
	    		// saveSession sets sessionRecorded, so the later onDestroy call does not write the
	    		// session again.
	    		saveSession();
	    		resetSession();		

	    		new Handler().postDelayed(new DelayedRunnable(this, 0), 5000L);
	    		return true;
	        }
	        case R.id.action_lock:
	        	if (item.getItemId() == R.id.action_lock)
	        	{
	        		item.setIcon(getResources().getDrawable(R.drawable.ic_lock_closed_24dp));
	        		// FLAG_NOT_TOUCHABLE makes the window ignore all touches, including this menu.
	        		// onBackPressed is the path that clears it.
	        		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	        		int toastDuration = Toast.LENGTH_LONG;
	        		Toast lockToast = Toast.makeText(getApplicationContext(), "Screen locked.", toastDuration);
	        		lockToast.show();
	        	}
	        	break;
	        case R.id.action_lock2:
	        	if (item.getItemId() == R.id.action_lock2)
	        	{
	        		item.setIcon(getResources().getDrawable(R.drawable.ic_lock_red_icon_24dp));
	        		// From now on, zone sounds are not started, but zones still fire, write and
	        		// disarm.
	        		interactionsOff = true;
	        		int toastDuration = Toast.LENGTH_LONG;
	        		Toast offToast = Toast.makeText(getApplicationContext(), "Interactions off.", toastDuration);
	        		offToast.show();
	        	}
	        	break;
	        case R.id.action_rate:
				Intent kemptenIntent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
				kemptenIntent.putExtra("FROM_ACTIVITY", "Kempten Etappe");
				startActivity(kemptenIntent);
				// Closing this activity runs onDestroy, which saves the session.
				this.finish();
	        	break;
        }
        // Ids without a case also return true, so no item is passed on to the base class.
        return true;
    }

	@Override
	public final void pause()
	{
		// Marks that the controller must be rebuilt at the next songPicked.
		pendingRefresh = true;
		musicService.pausePlayer();
	}

	@Override
	public final void onBackPressed()
	{
		// Requires the options menu to exist, because menu is null until onCreateOptionsMenu has
		// run.
		Menu menu2 = menu;
		Drawable drawable2 = getResources().getDrawable(R.drawable.ic_lock_24dp);
		menu2.findItem(R.id.action_lock).setIcon(drawable2);
		// Undoes both menu locks: touches reach the window again, and zone sounds play again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);							
		Drawable drawable3 = getResources().getDrawable(R.drawable.ic_lock_open_24dp);
		menu2.findItem(R.id.action_lock2).setIcon(drawable3);
		interactionsOff = false;

		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.title = "Unlock / Close";
		builder.applyStyle();
		builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\n" + "Exiting the player on the platform may result in the loss of sports scores.";
		AppUtils.setDialogIcon(builder, R.drawable.cc_icon);
		builder.showIcon = true;
		builder.positiveText = "CANCEL";
		builder.positiveListener = new CancelClickListener(20);
		builder.negativeText = "CLOSE";
		builder.negativeListener = new DialogActionListener(this, 7);
		builder.cancelable = false;
		// DelayedRunnable with code 1 is posted on the handler that showDialog returns and runs
		// two seconds later.
		Handler unlockDefaultButton = AppUtils.showDialog(builder);
		unlockDefaultButton.postDelayed(new DelayedRunnable(this, 1), 2000L);
	}

	@Override
	public final void seekTo(int position)
	{
		// The playback controls call musicService directly, so they require the service to be set.
		musicService.seek(position);
	}

	@Override
	public final void start()
	{
		musicService.startPlayer();
	}

	@Override
	public final boolean canPause()
	{
		return true;
	}

	@Override
	public final boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public final boolean canSeekForward()
	{
		return true;
	}

	@Override
	public final int getAudioSessionId()
	{
		// Reports session id 0, so no audio session is exposed to the controller.
		return 0;
	}

	@Override
	public final int getBufferPercentage()
	{
		return 0;
	}

	@Override
	public final int getCurrentPosition()
	{
		// Position and duration read 0 unless the service is bound and playing, so a paused track
		// shows 0.
		if (musicService != null && musicBound && musicService.player.isPlaying())
			return musicService.player.getCurrentPosition();
		return 0;
	}

	@Override
	public final int getDuration()
	{
		if (musicService != null && musicBound && musicService.player.isPlaying())
			return musicService.player.getDuration();
		return 0;
	}

	@Override
	public final boolean isPlaying()
	{
		// Reports false whenever the service is missing or not bound.
		if (musicService != null && musicBound)
			return musicService.player.isPlaying();
		return false;
	}

	public void songPicked(View view)
	{
		// The clicked view's tag must hold the track index as a decimal string; otherwise parseInt
		// throws.
		musicService.songPosition = Integer.parseInt(view.getTag().toString());
		musicService.playSong();
		
		if (pendingRefresh)
		{
			setupMediaController();
			pendingRefresh = false;
		}
		
		// A timeout of 0 keeps the controller visible until hide is called, which onStop does.
		mediaController.show(0);
	}
	
	/**
	 * event.timestamp is in nanoseconds and is passed on unchanged with the x, y and z values.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// Check the sensor type.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{						
			// Feed the accelerometer reading to the step detector.
			motionDetector.update(event.timestamp, event.values[0] , event.values[1], event.values[2]);
		}
	}

	@Override
	public final void onStep()
	{
		// Called by the step detector for every detected step.
		stepCount++;		
	}

	/**
	 * The WHERE clause matches on Platform only, so every cc_user_data row with this platform gets
	 * the rating, not just the current user's row.
	 */
	@Override
	public final void saveRating(int rating)
	{
		try
		{
			dbConnection = openConnection();

			if (dbConnection == null)
			{
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
				toast.show();
			}
			else
			{
				PreparedStatement platformTableUpdate = dbConnection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Kempten Etappe'");
				platformTableUpdate.setInt(1, rating);
				platformTableUpdate.executeUpdate();
				platformTableUpdate.close();
			}
		}
		catch (SQLException se)
		{
			statusIcon.setImageResource(R.drawable.cc_sql_error);
		}
		catch (RuntimeException rte)
		{
			statusIcon.setImageResource(R.drawable.cc_connection_off);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@SuppressLint("InlinedApi")
	@Override
	public final void onStart()
	{
		super.onStart();

		// Binds and starts the music service once per session rather than on every onStart.
		if (serviceIntent == null)
		{
			serviceIntent = new Intent(this, cc_aer_music_service.class);
			bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(serviceIntent);
		}
	}

	@Override
	public final void onStop()
	{
		// mediaController is created in onCreate, so it exists whenever onStop runs.
		mediaController.hide();
		super.onStop();
	}

	public final void saveSession()
	{
		// Later calls return at once. The first call records the session even if no point has
		// fired.
		if (sessionRecorded) {
			return;
		}
		sessionRecorded = true;
		final String tableName1 = "cc_activity_session_data";
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String user_id = userPrefs.getString("USER_ID", "");
		String email = userPrefs.getString("EMAIL", "");
		int userWeight = userPrefs.getInt("KG", 0);
		int userHeight = userPrefs.getInt("HEIGHT", 0);
		float avg_speed = userPrefs.getFloat("SPEED", 0);
	    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
		String formattedDate = AppUtils.formatNow(sdf1);
		float beeDistance = 0;
	    // Same formula as in onLocationChanged. Example: 2000 steps at height 180 give 1.494.
	    double footprintDistance = (float) (stepCount * (userHeight * 0.415)) / 100000;
	    beeDistance = (float) footprintDistance;
	    double vibrationCoefficient = 0;

		// If both pace flags were set during the session, the fast coefficient wins because it is
		// assigned last. With neither flag set, the coefficient is 0 and energy is 0.
		if (slowPace)
		{
			vibrationCoefficient = 0.8d;
		}

		if (fastPace)
		{
			vibrationCoefficient = 1.02d;
		}

		float beePower = (float) (beeDistance * (vibrationCoefficient * userWeight));
		String tempDate = userPrefs.getString("DATE", "");

		if (!TextUtils.isEmpty(tempDate))
		{
			// Today's date is built with the MM-dd-yyyy pattern, so DateFormats.dateFormatter must
			// accept that form, and DATE must be stored in it, as this method does. A string the
			// formatter cannot parse throws out of saveSession.
			DateTimeFormatter dtf = DateFormats.dateFormatter();
			LocalDate date1 = LocalDate.parse(tempDate, dtf);
			LocalDate date2 = LocalDate.parse(formattedDate, dtf);
			long datesBetween = ChronoUnit.DAYS.between(date1, date2);

			// On the same day, this session is added to the stored totals; for example, stored 2.0
			// plus 1.494 gives 3.494. Any other gap, including a negative one, restarts the totals
			// with this session and stores today as DATE.
			if (datesBetween == 0)
			{
				float i = userPrefs.getFloat("DISTANCE", 0);
				float j = userPrefs.getFloat("CALORIES", 0);
				i += beeDistance;
				j += beePower;
				AppUtils.putFloats(userPrefs, "DISTANCE", i, "CALORIES", j);
			}
			else
			{
				SharedPreferences.Editor saved;
				saved = AppUtils.editFloats(userPrefs, "DISTANCE", beeDistance, "CALORIES", beePower);
				AppUtils.putStringAndApply(formattedDate, saved, "DATE");
			}
		}
		else
		{
			SharedPreferences.Editor saved;
			saved = AppUtils.editFloats(userPrefs, "DISTANCE", beeDistance, "CALORIES", beePower);
			AppUtils.putStringAndApply(formattedDate, saved, "DATE");
		}

		float avg_distance = userPrefs.getFloat("DISTANCE", 0);
		double avg_calories = userPrefs.getFloat("CALORIES", 0);
		// Day distance scaled so that 6 maps to 100, then rounded. Example: 1.494 × 100 / 6 =
		// 24.9, which rounds to 25.
		int vitality_level = (int) Math.round((avg_distance * 100.0) / 6.0);

		// Day totals are written to the user row only after a finish point has fired.
		if (!finish1Armed || !finish2Armed)
		{
			try
			{
				dbConnection = openConnection();

				if (dbConnection == null)
				{
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
					toast.show();
				}
				else
				{
					final String updateString = "UPDATE " + "cc_user_data SET Km=?, Kcal=? WHERE UserID=?";
					PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
					userTableUpdate.setFloat(1, avg_distance);
					userTableUpdate.setDouble(2, avg_calories);
					userTableUpdate.setString(3, user_id.toString());
					userTableUpdate.executeUpdate();
					userTableUpdate.close();
				}
			}
			catch (SQLException se)
			{
				statusIcon.setImageResource(R.drawable.cc_sql_error);
			}
			catch (RuntimeException rte)
			{
				statusIcon.setImageResource(R.drawable.cc_connection_off);
			}
		}

    	// The session row is inserted on the first call whatever was reached. It stores day totals
    	// rather than this session alone, together with the last saved SPEED.
    	try
        {
        	dbConnection = openConnection();
            
            if (dbConnection == null)
            {
    			int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
                toast.show();
            }
            else
            {
            	final String insertString = "INSERT INTO " + tableName1 + " (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES"+"(?,?,?,?,?,?,?)";
                PreparedStatement userTableInsert = dbConnection.prepareStatement(insertString);
	            userTableInsert.setString(1, email);
	            userTableInsert.setString(2, formattedDate);
	            // Uses the same fixed platform value that is written as LastPlatform elsewhere in
	            // this class.
	            userTableInsert.setInt(3 , 147);
				userTableInsert.setFloat(4, avg_distance);
				userTableInsert.setFloat(5, avg_speed);
				userTableInsert.setDouble(6, avg_calories);
				userTableInsert.setInt(7, vitality_level);
	            userTableInsert.executeUpdate();
	            userTableInsert.close();
			}  
        }
        catch (SQLException se)
    	{
    		statusIcon.setImageResource(R.drawable.cc_sql_error);
    	}
    	catch (RuntimeException rte)
    	{
    		statusIcon.setImageResource(R.drawable.cc_connection_off);
    	}

		// PlatformATS is set only when zone 1, zone 15, zone 30 and finish 1 have all fired.
		if (!finish1Armed && !zone1Armed && !zone15Armed && !zone30Armed)
		{
			try
			{
				dbConnection = openConnection();

				if (dbConnection == null)
				{
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", duration);
					toast.show();
				}
				else
				{
					final String updateString2 = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Kempten Etappe'";
					PreparedStatement platformTableUpdate2 = dbConnection.prepareStatement(updateString2);
					platformTableUpdate2.setInt(1,1);
					platformTableUpdate2.executeUpdate();
					platformTableUpdate2.close();
				}
			}
			catch (SQLException se)
			{
				statusIcon.setImageResource(R.drawable.cc_sql_error);
			}
			catch (RuntimeException rte)
			{
				statusIcon.setImageResource(R.drawable.cc_connection_off);
			}
		}
    }
	
	/**
	 * Does nothing when no player exists. Otherwise it stops, resets and releases the player and
	 * drops the reference, so the next MediaPlayer.create starts fresh.
	 */
	public final void releaseAlertPlayer()
	{
		if (alertPlayer != null)
		{
			if (alertPlayer.isPlaying())
			{
				alertPlayer.stop();
			}
			
			alertPlayer.reset();
			alertPlayer.release();
			alertPlayer = null;
		}		
	}
    
  	/**
  	 * Closes the connection held in dbConnection before opening a new one. Callers must therefore
  	 * assign the result back to dbConnection, as every caller here does.
  	 */
  	public final Connection openConnection()
  	{
  		Connection dbConn = null;
  		
  		AppUtils.prepareConnection();
  		try
  		{
  			if (dbConnection != null) {
  				dbConnection.close();
  			}
  			// Loading the jTDS driver class registers it with DriverManager before the URL is
  			// resolved.
  			Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();
  			dbConn = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD");
  		}
  		catch (SQLException se)
		{
			// Each failure sets an error icon and returns null. Callers either check for null or
			// let the resulting NullPointerException reach their RuntimeException handler.
			statusIcon.setImageResource(R.drawable.cc_sql_error);
		}
  		catch (ClassNotFoundException cne)
  		{
			statusIcon.setImageResource(R.drawable.cc_connection_off);
  		}
  		catch (Exception gpe)
  		{
			statusIcon.setImageResource(R.drawable.cc_connection_off);			
  		}
  		return dbConn;
  	}
  	
  	/**
  	 * Requests every fix from both providers again after the points that paused updates. It then
  	 * records the activity time and a status of PLATFORM plus 1000 for the stored email.
  	 */
  	public final void startTracking()
  	{
  		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(cc_aer_kempten_etappe.this);
		String user_id = userPrefs.getString("USER_ID", "");
	    String email = userPrefs.getString("EMAIL", "");
	    int platform_id = userPrefs.getInt("PLATFORM", 0);
    
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);	
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	    Criteria criteria = new Criteria();
	    String provider = locationManager.getBestProvider(criteria, false);
	    locationManager.getLastKnownLocation(provider);
	    
	    if (user_id != "")
    	{
    		try
    		{
    			dbConnection = openConnection();

    			String updateString = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
    		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    		    Date date = new Date();
    		    String formattedDate = dateFormat.format(date);  
    		    // Example: PLATFORM 5 gives status 1005, and the default 0 gives 1000. Both stay
    		    // apart from the status 1 that onDestroy writes.
    		    int platform_id2 = platform_id + 1000;
    			PreparedStatement userTableUpdate = dbConnection.prepareStatement(updateString);
    			userTableUpdate.setString(1, formattedDate);
    			userTableUpdate.setInt(2, platform_id2);
    			userTableUpdate.setString(3, email);
    			userTableUpdate.executeUpdate();
    			userTableUpdate.close();
    		}
    		catch (SQLException se)
    		{
    			statusIcon.setImageResource(R.drawable.cc_sql_error);
    		}
    		catch (RuntimeException rte)
    		{
    			statusIcon.setImageResource(R.drawable.cc_connection_off);
    		}
    	}
  	}
  	
  	public final void resetSession()
  	{
  		// A held lock is released first, and a fresh lock is then acquired and released at once.
  		if (wakeLock != null && wakeLock.isHeld())
		{
  			wakeLock.release();
  			
  			wakeLock = null;
		}
		
		if (wakeLock == null)
		{
			PowerManager wakelock = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = wakelock.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
			wakeLock.acquire();
			wakeLock.release();
			
			wakeLock = null;
		}
		
		// Stops both services, the alert sound, the sensors and the location updates.
		Intent stopServiceIntent = new Intent(this, cc_aer_location_service.class);
		stopService(stopServiceIntent);
		Intent stopMusicServiceIntent = new Intent(this, cc_aer_music_service.class);
		stopService(stopMusicServiceIntent);
		releaseAlertPlayer();
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
		// Clearing these lets a later onStart bind and start the music service again.
		musicService = null;
		serviceIntent = null;
  	}
	
	public final void setupMediaController()
	{
		// Each call builds a new controller instead of reusing the old one. It is anchored to the
		// song list, with its own previous and next handlers.
		mediaController = new MediaControllerView(this);
		mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
		// The MediaPlayerControl methods of this activity report playback state to the controller.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(findViewById(R.id.song_list));
		mediaController.setEnabled(true);
	}
}
