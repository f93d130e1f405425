/*
 * Runs a guided outdoor route screen. It shows a platform's status read from a remote SQL Server
 * table and compares every GPS and network fix against 36 fixed coordinates. When the user comes
 * within range of an armed coordinate, it plays a clip, updates the status image and, at some
 * points, writes progress rows to the database. Steps flow from the accelerometer through
 * StepDetector into stepCount, which onLocationChanged and saveSessionData turn into distance and
 * calorie figures, while device audio files are listed for a bound music service that the activity
 * drives through the MediaPlayerControl methods. Shared state lives in public fields: armed flags
 * disarm each point after it fires, and alert flags chain checkpoints so later ones can queue the
 * assessment dialog. Leaving through the home action or destruction calls saveSessionData, which
 * runs once per instance and folds the session into per-day preference totals and database rows.
 */
package solretor.com.aer;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dates.DateFormats;

import dialogs.AlertDialogBuilder;

import net.sourceforge.jtds.jdbc.Driver;

import androidx.core.content.ContextCompat;

import net.bohush.geometricprogressview.TYPE;

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import components.ActionReceiver;
import components.DialogActionListener;
import components.CancelClickListener;
import components.StepListener;
import components.MusicServiceConnection;
import components.DelayedRunnable;
import components.MediaControllerView;
import components.SettingsClickListener;
import components.PrevNextListener;
import components.SongAdapter;
import components.StepDetector;
import components.TabSelectListener;
import components.SongComparator;

import util.AppUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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

// Class
public class cc_aer_spatium_aeris_2<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, StepListener, AppUiHelper {
	
	// Connection
	public Connection connection; 

    // Checkpoints
public final double checkpoint0Latitude = 50.56753;
/**
 * Route coordinates in decimal degrees, one latitude/longitude pair per checkpoint index from 0 to
 * 35. onLocationChanged passes each pair to Location.distanceBetween, so changing a value moves
 * the place where that checkpoint fires; the firing radius itself lives in the checkpoint blocks,
 * not here.
 */
public final double checkpoint0Longitude = 6.18021;
public final double checkpoint1Latitude = 50.56726;
public final double checkpoint1Longitude = 6.17926;
public final double checkpoint2Latitude = 50.56708;
public final double checkpoint2Longitude = 6.17867;
public final double checkpoint3Latitude = 50.56757;
public final double checkpoint3Longitude = 6.1776;
public final double checkpoint4Latitude = 50.56806;
public final double checkpoint4Longitude = 6.17662;
public final double checkpoint5Latitude = 50.56835;
public final double checkpoint5Longitude = 6.17507;
public final double checkpoint6Latitude = 50.56858;
public final double checkpoint6Longitude = 6.17272;
public final double checkpoint7Latitude = 50.56897;
public final double checkpoint7Longitude = 6.17175;
public final double checkpoint8Latitude = 50.56908;
public final double checkpoint8Longitude = 6.17045;
public final double checkpoint9Latitude = 50.56923;
public final double checkpoint9Longitude = 6.16958;
public final double checkpoint10Latitude = 50.5696;
public final double checkpoint10Longitude = 6.1679;
public final double checkpoint11Latitude = 50.56957;
public final double checkpoint11Longitude = 6.16611;
public final double checkpoint12Latitude = 50.56918;
public final double checkpoint12Longitude = 6.1656;
public final double checkpoint13Latitude = 50.56791;
public final double checkpoint13Longitude = 6.16552;
public final double checkpoint14Latitude = 50.56703;
public final double checkpoint14Longitude = 6.16547;
public final double checkpoint15Latitude = 50.56622;
public final double checkpoint15Longitude = 6.16543;
public final double checkpoint16Latitude = 50.56565;
public final double checkpoint16Longitude = 6.16542;
public final double checkpoint17Latitude = 50.56534;
public final double checkpoint17Longitude = 6.16609;
public final double checkpoint18Latitude = 50.56564;
public final double checkpoint18Longitude = 6.16799;
public final double checkpoint19Latitude = 50.56526;
public final double checkpoint19Longitude = 6.16894;
public final double checkpoint20Latitude = 50.56447;
public final double checkpoint20Longitude = 6.16909;
public final double checkpoint21Latitude = 50.56415;
public final double checkpoint21Longitude = 6.16964;
public final double checkpoint22Latitude = 50.56436;
public final double checkpoint22Longitude = 6.17056;
public final double checkpoint23Latitude = 50.5644;
public final double checkpoint23Longitude = 6.17136;
public final double checkpoint24Latitude = 50.56406;
public final double checkpoint24Longitude = 6.17217;
public final double checkpoint25Latitude = 50.5637;
public final double checkpoint25Longitude = 6.17289;
public final double checkpoint26Latitude = 50.56323;
public final double checkpoint26Longitude = 6.17414;
public final double checkpoint27Latitude = 50.56358;
public final double checkpoint27Longitude = 6.17552;
public final double checkpoint28Latitude = 50.56405;
public final double checkpoint28Longitude = 6.17672;
public final double checkpoint29Latitude = 50.56451;
public final double checkpoint29Longitude = 6.17803;
public final double checkpoint30Latitude = 50.565;
public final double checkpoint30Longitude = 6.17897;
public final double checkpoint31Latitude = 50.5658;
public final double checkpoint31Longitude = 6.17935;
public final double checkpoint32Latitude = 50.56643;
public final double checkpoint32Longitude = 6.17961;
public final double checkpoint33Latitude = 50.56677;
public final double checkpoint33Longitude = 6.17912;
public final double checkpoint34Latitude = 50.56859;
public final double checkpoint34Longitude = 6.17390;
public final double checkpoint35Latitude = 50.56557;
public final double checkpoint35Longitude = 6.16700;

	// Checkpoint triggering
	public boolean checkpoint0Armed = true;
	/**
	 * Each flag starts true and is cleared in the finally block of its checkpoint in
	 * onLocationChanged, after which that block is skipped on every later fix, so a checkpoint
	 * fires fully at most once per activity instance. Nothing sets a flag back to true.
	 * saveSessionData also reads flags 0, 16, 33, 34 and 35 to choose which database writes to
	 * make at the end of the session.
	 */
	public boolean checkpoint1Armed = true;
	public boolean checkpoint2Armed = true;
	public boolean checkpoint3Armed = true;
	public boolean checkpoint4Armed = true;
	public boolean checkpoint5Armed = true;
	public boolean checkpoint6Armed = true;
	public boolean checkpoint7Armed = true;
	public boolean checkpoint8Armed = true;
	public boolean checkpoint9Armed = true;
	public boolean checkpoint10Armed = true;
	public boolean checkpoint11Armed = true;
	public boolean checkpoint12Armed = true;
	public boolean checkpoint13Armed = true;
	public boolean checkpoint14Armed = true;
	public boolean checkpoint15Armed = true;
	public boolean checkpoint16Armed = true;
	public boolean checkpoint17Armed = true;
	public boolean checkpoint18Armed = true;
	public boolean checkpoint19Armed = true;
	public boolean checkpoint20Armed = true;
	public boolean checkpoint21Armed = true;
	public boolean checkpoint22Armed = true;
	public boolean checkpoint23Armed = true;
	public boolean checkpoint24Armed = true;
	public boolean checkpoint25Armed = true;
	public boolean checkpoint26Armed = true;
	public boolean checkpoint27Armed = true;
	public boolean checkpoint28Armed = true;
	public boolean checkpoint29Armed = true;
	public boolean checkpoint30Armed = true;
	public boolean checkpoint31Armed = true;
	public boolean checkpoint32Armed = true;
	public boolean checkpoint33Armed = true;
	public boolean checkpoint34Armed = true;
	public boolean checkpoint35Armed = true;

	// Speed
	public boolean slowSpeedReached = false;
	/**
	 * slowSpeedReached is set by any checkpoint-evaluating fix with speed at most 7.5, and
	 * fastSpeedReached by one above 7.5. They are set on every fix, not only at checkpoints, and
	 * only saveSessionData reads them. When both were set during the session, the fast factor wins
	 * there because it is tested last.
	 */
	public boolean fastSpeedReached = false;

	// Alerts
	public boolean regionAlertShown = false;
	/**
	 * startAlertShown becomes true when checkpoint 32 or 33 fires. From then on, most intermediate
	 * checkpoints end with the gate image, and reaching checkpoint 0 queues the assessment dialog.
	 * regionAlertShown, declared above, is set only by checkpoints 2 and 3.
	 */
	public boolean startAlertShown = false;
	/**
	 * Queues the assessment dialog. It is set by checkpoint 0 when startAlertShown is already
	 * true, or by checkpoint 33 when regionAlertShown is true, and it is consumed and cleared at
	 * the end of the same onLocationChanged call.
	 */
	public boolean errorAlertPending = false;
	/**
	 * When true, checkpoint clips are still created but not started. The menu's action_off item
	 * sets it and onBackPressed clears it.
	 */
	public boolean interactionsOff = false;

    // Locations
	public final float[] checkpointResults = new float[36];
	
    // Media player
    public MediaPlayer mediaPlayer;	

    // Background play
	public boolean paused = false;
	/**
	 * Set by pause() when the media controller pauses playback. songPicked rebuilds the controller
	 * when it is true and then clears it. The paused flag above is the separate onPause marker
	 * that makes onResume rebuild the controller.
	 */
	public boolean pausedForPicker = false;
	
	// GUI components
	public Menu optionsMenu;
	/**
	 * statusImage doubles as the error indicator. openConnection and every database block set it
	 * to a network or conflict image on failure, so a later checkpoint image can overwrite an
	 * error image, and an error can overwrite a checkpoint image.
	 */
	public ImageView statusImage;
	public ImageView platformIcon;
	public ImageView weatherIcon;
	public ImageView platformStatusIcon;
	public ImageView startPointIcon;
    public ImageView footerIconOne;
    public ImageView footerIconTwo;
    public ImageView footerIconThree;
	public TabLayout tabLayout;
	public GeometricProgressView progressView;

    // Broadcast receiver
    public final ActionReceiver playbackReceiver = new ActionReceiver(16);
	
    // Progress dialog
	public ProgressDialog progressDialog;
	/**
	 * Guards saveSessionData so the session is saved once, even though both the home action and
	 * onDestroy call it.
	 */
	public boolean sessionRecorded;
	
	// Wake lock
	public PowerManager.WakeLock wakeLock = null;

	// Sensors
	public SensorManager sensorManager;
	/**
	 * Registered in onCreate, onResume and onPause and unregistered only in releaseResources and
	 * onDestroy, so steps keep being counted while the activity is paused or in the background.
	 */
	public Sensor accelerometer;
	/**
	 * Receives raw accelerometer samples from onSensorChanged and reports steps back through its
	 * listener field, which onCreate sets to this activity so that onStep increments stepCount.
	 */
	public StepDetector motionDetector;
	
	// Location
	public LocationManager locationManager;
	
    // Step counter
	public int stepCount;
    
    // Binding
    public boolean serviceBound = false;
	
	// Service	
	public cc_aer_music_service musicService;
	/**
	 * Also serves as onStart's "already bound" marker. While it is non-null, onStart does not bind
	 * again. releaseResources nulls it, so a later onStart binds and starts the music service
	 * afresh.
	 */
	public Intent serviceIntent;
	
	// Media controller
	public MediaControllerView mediaController;
	
	    // Lists
	public ArrayList songList;
	
	// ListView
	public ListView songListView;
	
    // Service connection
    public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 16);
        
	// On create state
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		
	// Super state
		super.onCreate(savedInstanceState);
		
	// Set content view
		setContentView(R.layout.cc_aer_spatium_aeris_2); 
		
	// Check receivers	
		if (playbackReceiver != null) 
		{
	
	// Register broadcast receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, new IntentFilter("solretor.com.aer.ACTION"));
			
		} 
            
	// Power manager
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

	// Wake lock
		PowerManager.WakeLock startLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "platform::cc_wake_lock");
		
	// Acquire wake lock
		startLock.acquire();
		
	// Release wake lock
		startLock.release();

	// Assign sensor manager(s)
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The same accelerometer object is reused by onResume and onPause when they register the
		// listener again.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
	// Register listener(s)	
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		
	// Initialize motion detector 
		motionDetector = new StepDetector(); 

	// Set listener
		motionDetector.listener = this; 	
		
    // Preferences
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
	// Get shared data
		String region = sharedPreferences.getString("REGION", "");
		// regionMixer picks one of four branches below that choose the status icons: 11 and above,
		// exactly 1, 2 or less apart from 1, and anything from 3 to 10. REGION only selects the
		// language of the background-location dialog further down.
		int regionMixer = AppUtils.calendarValue(2, 1);
	
	// Assignments
		statusImage = (ImageView) findViewById(R.id.status);
		// Views must be looked up after setContentView. The database branch below writes to these
		// fields, so the lookups come before the query.
		platformIcon = (ImageView) findViewById(R.id.platform_icon);
		weatherIcon = (ImageView) findViewById(R.id.weather_icon);
		platformStatusIcon = (ImageView) findViewById(R.id.status_icon);
		footerIconOne = (ImageView) findViewById(R.id.footer_icon_one);
	    footerIconTwo = (ImageView) findViewById(R.id.footer_icon_two);
	    footerIconThree = (ImageView) findViewById(R.id.footer_icon_three);
		startPointIcon = (ImageView) findViewById(R.id.start_point_icon);	
		GeometricProgressView statusProgressView = (GeometricProgressView) findViewById(R.id.progress_view);

	// Set images
		platformIcon.setImageResource(R.drawable.cc_urban_spec1_platform);
		startPointIcon.setImageResource(R.drawable.cc_platform_unavailable);
		weatherIcon.setImageResource(R.drawable.cc_weather_none);

// footerIconTwo is hidden from the start with INVISIBLE, which keeps its layout space. The locked
// status later removes all three footers with GONE, which also frees their space.
footerIconTwo.setVisibility(View.INVISIBLE);
	
	// Select platform status	
		try {

    // Set connection
        connection = openConnection();
	
	// Check connection
		if (connection != null) {

	// Select statement
        Statement statement = connection.createStatement();
        // Reads every row for this platform name. Each row's Status and Warning columns set the
        // icons, so if several rows match, the last one processed decides what is shown.
        ResultSet resultSet = statement.executeQuery("select * from cc_platform_data where Platform= 'Spatium Aeris II'");

		// Loop through result set 
		while (resultSet.next()) {
		
				// Get data
				int platformStatus = resultSet.getInt("Status");
				// Status 0 goes to the weather branches, 1 sets the maintenance images and 2
				// switches to the locked layout; any other value changes nothing. Warning chooses
				// the weather icon, and Warning values 1 to 4 also switch the start point to its
				// activated image.
				int nextTrigger = resultSet.getInt("Warning");
		
	// Available
				if (platformStatus == 0) {
					
	// Mixer test
		if (regionMixer >= 11) {
			
				// Warning	
					if (nextTrigger == 0 || nextTrigger >= 11) {
						// Warning 0 or 11 and above shows the default weather icon and leaves the
						// start point as unavailable. Values 5 to 10 match no branch and leave the
						// icons from before the query. Example: Warning 3 shows the rain icon and
						// the activated start point.
						weatherIcon.setImageResource(R.drawable.cc_weather_default);

	// Clear
					} else if (nextTrigger == 1) {
						weatherIcon.setImageResource(R.drawable.cc_weather_clear);
						startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
							
	// Cloudy
					} else if (nextTrigger == 2) {
						weatherIcon.setImageResource(R.drawable.cc_weather_cloudy);
						startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);	
							
	// Rain
					} else if (nextTrigger == 3) {
						weatherIcon.setImageResource(R.drawable.cc_weather_rain);
						startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
							
	// Storm
					} else if (nextTrigger == 4) {
						weatherIcon.setImageResource(R.drawable.cc_weather_storm);
						startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
					}

	// Mixer test
		} else if (regionMixer == 1) {
			
                // Warning	
                if (nextTrigger == 0 || nextTrigger >= 11) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_default);
                } else if (nextTrigger == 1) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_clear);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 2) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_cloudy);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 3) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_rain);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 4) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_storm);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                }
                
                startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point);
		
	// Mixer test	
		} else if (regionMixer <= 2) {
			
                 // Warning	
                if (nextTrigger == 0 || nextTrigger >= 11) {
                    // Only values 2 and below other than 1 reach this branch, because 1 is caught
                    // by the branch before. The Warning mapping is the same as for 11 and above.
                    weatherIcon.setImageResource(R.drawable.cc_weather_default);
                } else if (nextTrigger == 1) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_clear);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 2) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_cloudy);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 3) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_rain);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 4) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_storm);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                }
            
        	// Default
		} else {
            
                // Warning	
                if (nextTrigger == 0 || nextTrigger >= 11) {
                    // For regionMixer 3 to 10, the fallback for Warning 0 or 11 and above puts the
                    // available-platform image into the weather slot instead of the default
                    // weather icon. Warnings 1 to 4 map as in the other branches.
                    weatherIcon.setImageResource(R.drawable.cc_platform_available);
                } else if (nextTrigger == 1) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_clear);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 2) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_cloudy);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 3) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_rain);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                } else if (nextTrigger == 4) {
                    weatherIcon.setImageResource(R.drawable.cc_weather_storm);
                    startPointIcon.setImageResource(R.drawable.cc_urban_spec1_point_activated);
                }
		}

	// Inactivated
			} else if (platformStatus == 1) {
				// Only the status and platform images change here; the weather and start-point
				// icons keep their initial values.
				statusImage.setImageResource(R.drawable.cc_platform_maintenance);
				platformIcon.setImageResource(R.drawable.cc_urban_spec1_platform);
		
	// Locked
			} else if (platformStatus == 2) {
				// The locked layout replaces every icon, removes all three footers and hides the
				// progress view looked up at the top of onCreate. That view is the same one
				// configured further down through progressView.
				statusImage.setImageResource(R.drawable.cc_platform_conflict);
				platformIcon.setImageResource(R.drawable.cc_platform_denied);
				platformStatusIcon.setImageResource(R.drawable.cc_platform_locked);
				weatherIcon.setImageResource(R.drawable.cc_weather_none);
				startPointIcon.setImageResource(R.drawable.cc_platform_unavailable);
				footerIconOne.setVisibility(View.GONE);
				footerIconTwo.setVisibility(View.GONE);
                footerIconThree.setVisibility(View.GONE);

	// Hide progress	
				statusProgressView.setVisibility(View.GONE);
			}
		}
	}
} catch (Exception e) {}
		
	// Action bar
		getSupportActionBar();
		getSupportActionBar().show();
		
	// Display
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The title is the same platform name that keys the status query, the rating update,
			// the rating screen extra and the assessment dialog.
			getSupportActionBar().setTitle("Spatium Aeris II");
		
	// Initialize progress view
		progressView = (GeometricProgressView) findViewById(R.id.progress_view);
		
	// Configure progress view attributes
		progressView.setType(TYPE.TRIANGLE);
		// Configures the library's spinner: a triangle figure with six angles, duration 1000, a
		// fixed color and padding taken from the dimension resources.
		progressView.setNumberOfAngles(6);
		progressView.setColor(Color.parseColor("#6600cc"));
		progressView.setDuration(1000);
		progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding));
		
	// Select tab layout
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		
	// Add tabs
		AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.cc_tab_platform);
		// The three tabs are added in a fixed order. TabSelectListener receives this activity and
		// code 19 and handles tab selection.
		AppUtils.addTab(tabLayout, "WEATHER", R.drawable.cc_tab_weather_cloudy);
		AppUtils.addTab(tabLayout, "START POINT", R.drawable.cc_start_point);
 
	// Add listener
		tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 19));
        
    // Check permissions	
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// The background-location dialog appears only on API level R and later, when fine
			// location is already granted but background location is not. On older versions, or
			// without fine location, nothing is shown and onCreate continues.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				
	// German dialog	
				if (region.equals("DE")) {

	// Initialize dialog
				AlertDialogBuilder dialog = new AlertDialogBuilder(cc_aer_spatium_aeris_2.this);
					
	// Set title	
				dialog.title = "Standort im Hintergrund";
				dialog.applyStyle();
				dialog.message = "Wenn Sie Butterfly erlauben m\u00f6chten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
				AppUtils.setDialogIcon(dialog, R.drawable.cc_dialog_icon);
				// Each language block builds the same three-button dialog. Only the texts and the
				// listener codes passed to DialogActionListener and CancelClickListener differ
				// between the four blocks.
				dialog.showIcon = true;
			
	// Add intent to permissions button
	dialog.positiveText = "ZU EINSTELLUNGEN";
	dialog.positiveListener = new DialogActionListener(this, 0);
				
	// On cancel
	dialog.negativeText = "ANNULLIEREN";
	dialog.negativeListener = new CancelClickListener(17);
					
	// Add terms button
	dialog.neutralText = "EINSATZBEDINGUNGEN";
	dialog.neutralListener = new DialogActionListener(this, 8);
			
	// Show dialog
				dialog.cancelable = false;
				dialog.show();
			} 
			
	// English dialog
				if (region.equals("EN")) {

	// Initialize dialog
				AlertDialogBuilder dialog = new AlertDialogBuilder(cc_aer_spatium_aeris_2.this);
					
	// Set title	
				dialog.title = "Background location";
				// The message in each language tells the user to pick the all-the-time option in
				// location settings. The dialog is built only when onCreate runs, so it reappears
				// on each launch until background location is granted.
				dialog.applyStyle();
				dialog.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
				AppUtils.setDialogIcon(dialog, R.drawable.cc_dialog_icon);
				dialog.showIcon = true;
	
	// Add intent to permissions button
	dialog.positiveText = "GO TO SETTINGS";
	dialog.positiveListener = new DialogActionListener(this, 2);
				
	// On cancel
	dialog.negativeText = "CANCEL";
	dialog.negativeListener = new CancelClickListener(15);
					
	// Add terms button
	dialog.neutralText = "TERMS AND CONDITIONS";
	dialog.neutralListener = new DialogActionListener(this, 1);
		
	 // Show dialog
				dialog.cancelable = false;
				dialog.show();
			} 

	// Dutch dialog
				if (region.equals("NL")) {

	// Initialize dialog
				AlertDialogBuilder dialog = new AlertDialogBuilder(cc_aer_spatium_aeris_2.this);
					
	// Set title	
				dialog.title = "Achtergrond locatie";
				dialog.applyStyle();
				dialog.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
				AppUtils.setDialogIcon(dialog, R.drawable.cc_dialog_icon);
				dialog.showIcon = true;
	
	// Add intent to permissions button
	dialog.positiveText = "GA NAAR INSTELLINGEN";
	dialog.positiveListener = new DialogActionListener(this, 4);
				
	// On cancel
	dialog.negativeText = "ANNULEREN";
	dialog.negativeListener = new CancelClickListener(16);
			
	// Add terms button
	dialog.neutralText = "ALGEMENE VOORWAARDEN";
	dialog.neutralListener = new DialogActionListener(this, 3);
			
	// Show dialog
				dialog.cancelable = false;
				dialog.show();
			} 

	// Polish dialog
				if (region.equals("PL")) {

	// Initialize dialog
				AlertDialogBuilder dialog = new AlertDialogBuilder(cc_aer_spatium_aeris_2.this);
					
	// Set title	
				dialog.title = "Lokalizacja w tle";
				dialog.applyStyle();
				dialog.message = "Aby umo\u017cliwi\u0107 aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wy\u0142\u0105czony, ustaw opcj\u0119 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
				AppUtils.setDialogIcon(dialog, R.drawable.cc_dialog_icon);
				dialog.showIcon = true;
	
	// Add intent to permissions button
	dialog.positiveText = "PRZEJD\u0179 DO USTAWIE\u0143";
	dialog.positiveListener = new DialogActionListener(this, 6);
				
	// On cancel
	dialog.negativeText = "ANULUJ";
	dialog.negativeListener = new CancelClickListener(16);
						
	// Add terms button
	dialog.neutralText = "WARUNKI U\u017bYTKOWANIA";
	dialog.neutralListener = new DialogActionListener(this, 5);
			
	// Show dialog
				dialog.cancelable = false;
				dialog.show();
			}

			}
		}

	// Start location service for API >= Oreo	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API level O, startForegroundService is used, which requires the started service
			// to promote itself to the foreground shortly after starting. Earlier versions use a
			// plain startService. The location service is stopped again in releaseResources and
			// onDestroy.
			ContextCompat.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
			} else {
				startService(new Intent(this, cc_aer_location_service.class));
			}
		
	// Initialize connectivity manager
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing or disconnected active network opens the error screen with a slide animation.
        // onCreate still carries on afterwards, so location, music and controller setup run behind
        // that screen.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			
	// Check connection
			if (!isConnected) 
				{
	
	// Start error activity
		Intent intent = new Intent(getBaseContext(), cc_aer_error.class);
		startActivity(intent);
	
	// Add animation
		this.overridePendingTransition(R.anim.cc_right_to_left, R.anim.cc_left_to_right);
		}
		
	// Initialize location manager
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
       
	// Location update parameters
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // Both the GPS and network providers deliver fixes with a minimum time and distance of 0,
        // so onLocationChanged runs for every fix from either provider. Each checkpoint test
        // therefore runs once per fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

    // Initialize criteria
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);
 
    // List view
	songListView = (ListView) findViewById(R.id.song_list);
		
	// Instantiate song ArrayList
        songList = new ArrayList();

	// Content resolver
        ContentResolver musicResolver = getContentResolver();

	// Query
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries all columns of external audio with no selection and no sort order; the rows are
        // sorted afterwards with SongComparator. A null cursor or an empty result leaves songList
        // empty, and the list then shows only its header.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

	// Get data
        if(musicCursor != null && musicCursor.moveToFirst()){
            
	// Get columns
		int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

    // Add songs to the list
	do {
		// Each cursor row becomes one list entry through AppUtils.addSong, built from the media
		// ID, title and artist columns looked up once before the loop.
		AppUtils.addSong(musicCursor.getLong(idColumn), musicCursor.getString(titleColumn), musicCursor.getString(artistColumn), songList);
            
    } while (musicCursor.moveToNext());
}

	// Sort based on title
        Collections.sort(songList, new SongComparator(16));

    // Header
    ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, songListView, false);
    // The header is added before the adapter is set. Older platform versions reject ListView
    // headers added after setAdapter.
    songListView.addHeaderView(header);

	// Create adapter
	SongAdapter songAdapter = new SongAdapter(this, songList);

    // Set list
    songListView.setAdapter(songAdapter);

	// Setup controller
        setupMediaController();
        
	}	

	// Create menu
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

	// Get menu inflater
		MenuInflater menuInflater = getMenuInflater();

	// Add menu items
		menuInflater.inflate(R.menu.menu_main, menu); 
		
	// Set variable
		optionsMenu = menu;
		
	// Set attributes
		optionsMenu.findItem(R.id.action_rating).setVisible(true);   
            
	// Return	
		return true;
	}    

    // On options item selected
    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	
		// Use switch 
			switch(item.getItemId()) {
			// FLAG_NOT_TOUCHABLE makes the whole window ignore touches, including the toolbar and
			// this menu. The back key still reaches the activity, and onBackPressed clears the
			// flag and restores the open-lock icon.
			case R.id.action_lock:
				
	// Get item ID	
		int id = item.getItemId();
			
	// Check item ID
		if (id == R.id.action_lock) {

	// Set icon
		item.setIcon(getResources().getDrawable(R.drawable.cc_lock_closed));
			
	// Block touches
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			
	// Display message
		Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
	}
	break;
				  

	// Only mutes future checkpoint clips through interactionsOff; a clip that is already playing
	// keeps playing. onBackPressed switches interactions back on.
	case R.id.action_off:

	// Get item ID
	id = item.getItemId();
			
	// Check item ID		
		if (id == R.id.action_off) {

	// Set icon
		item.setIcon(getResources().getDrawable(R.drawable.cc_sound_off));
			
	// Set variable
		interactionsOff = true;
			
	// Display message
		Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
	}
	break;

// The home action shows a non-cancelable spinner, saves the session, stops services, sensors and
// location updates, and then after 5000 ms runs DelayedRunnable with code 0. It returns true from
// inside the case, so the return after the switch is not reached on this path.
case android.R.id.home: {

		// Create progress dialog
			progressDialog = new ProgressDialog(cc_aer_spatium_aeris_2.this);
							
	// Set attributes
		progressDialog.setIcon(R.drawable.cc_dialog_icon);
		progressDialog.setMessage("Sending data to platform.example ...");
		progressDialog.setTitle(getString(R.string.app_name));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							
	// Display & cancel
		progressDialog.show();
		progressDialog.setCancelable(false);
			
		// saveSessionData reads stepCount and the speed flags, so it runs before releaseResources
		// removes the sensor and location listeners. Its sessionRecorded guard makes the later
		// call from onDestroy do nothing.
		saveSessionData();
							
	// Release resources
		releaseResources();

    // Delay runnable	
		new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
							
	// Return
		return true;
				}
						  
	// Opens the rating screen, tagged with this platform's name, and then finishes this activity,
	// which goes through onDestroy and its session save.
	case R.id.action_rating:
		Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
		intent.putExtra("FROM_ACTIVITY", "Spatium Aeris II");
	
	startActivity(intent);
   
	finish();
	break;
							
	default: ;
}
	
	// Return
			return true;
		}
	
	/**
	 * Does not call the superclass, so back does not close the screen directly. Instead it unlocks
	 * touches, restores the sound icon, clears interactionsOff and shows a non-cancelable dialog
	 * whose CLOSE button uses DialogActionListener code 7. It uses optionsMenu, which
	 * onCreateOptionsMenu assigns.
	 */
	@Override
		public final void onBackPressed() {
		
	// Change menu icon
		optionsMenu = optionsMenu;
		Drawable newIcon = getResources().getDrawable(R.drawable.cc_lock_open);
		optionsMenu.findItem(R.id.action_lock).setIcon(newIcon);

	// Clear flags
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

	// Change menu icon
		Drawable newIcon2 = getResources().getDrawable(R.drawable.cc_sound);
		optionsMenu.findItem(R.id.action_off).setIcon(newIcon2);

	// Set boolean
		interactionsOff = false;

	// Build dialog
		AlertDialogBuilder dialog = new AlertDialogBuilder(cc_aer_spatium_aeris_2.this);

	// Set title
		dialog.title = "Unlock / Close";

	// Title color
		dialog.applyStyle();

	// Set message		
		dialog.message = "Screen & interactions unlocked. Click CLOSE to exit." + "\n" +
			  "Exiting the player on the platform may result in the loss of sports scores.";

	// Icon
		AppUtils.setDialogIcon(dialog, R.drawable.cc_dialog_icon);

	// Cancelable
		dialog.showIcon = true;

	// On cancel
		dialog.positiveText = "CANCEL";		
	
	// On cancel
		dialog.positiveListener = new CancelClickListener(17);
						
	// On close
		dialog.negativeText = "CLOSE";		
	
	// On close
		dialog.negativeListener = new DialogActionListener(this, 7);
		dialog.cancelable = false;
		// The value returned by AppUtils.showDialog is used to post DelayedRunnable with code 1
		// after 2000.
		AppUtils.showDialog(dialog).postDelayed(new DelayedRunnable(this, 1), 2000);
	}

	// Rating listener
	@Override
	public final void saveRating(int rating) {

	// Store rating
		try {

	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		// openConnection returns null on failure and has already set the status image; the toast
		// is the extra signal, and nothing is written.
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

	// UPDATE
	PreparedStatement updateRating = connection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Spatium Aeris II'");
	// This is the AppUiHelper callback; onLocationChanged registers this activity as the
	// assessment builder's listener. The UPDATE filters only on the Platform column, so it applies
	// the rating to every cc_user_data row whose Platform matches, regardless of user.
	updateRating.setInt(1, rating);

	// Update rating
		updateRating.executeUpdate();
		updateRating.close();
	}

} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
		}
	}

	// Step listener
	@Override
	public final void onStep() {

		// Each step reported by StepDetector adds one. The count is never reset, so every distance
		// figure covers the whole life of this activity instance.
		stepCount++;
	}

	// Sensor listener
	@Override
	public final void onSensorChanged(SensorEvent event) {

	// Get measurements
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        // event.timestamp is in nanoseconds, and values 0 to 2 are the x, y and z accelerations in
        // m/s², which is what StepDetector receives.
        motionDetector.update(event.timestamp, event.values[0], event.values[1],
                event.values[2]);
		}              
	}

    /**
     * Accuracy changes are ignored; SensorEventListener requires this method.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}	
	
	// Location listener
	@Override
	public final void onLocationChanged(Location location) {
	
	// Instantiate shared preferences 
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
	// Get shared data
		String userID = sharedPreferences.getString("USER_ID", "");
		// KG and HEIGHT default to 0, so without a saved profile the distance and calories
		// computed below are 0.
		int mass = sharedPreferences.getInt("KG", 0);
		int stature = sharedPreferences.getInt("HEIGHT", 0);
		// SPEED is the value stored by checkpoints 13, 34 or 35 on an earlier fix or session, and
		// it is what gets written to the Speed column. The current fix's speed replaces it only
		// when it lies strictly between 0 and 17.
		float maxSpeed = sharedPreferences.getFloat("SPEED", 0);
		
	// Get coordinates	
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		
	// Get time
	SimpleDateFormat date = new SimpleDateFormat("MM-dd-yyyy");
	// dataDate uses month-day-year. saveSessionData parses the same pattern with
	// DateFormats.dateFormatter, so that formatter must accept it, or LocalDate.parse throws.
	String dataDate = AppUtils.formatNow(date);
	SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
	// systemTime is a 24-hour clock string, written as StartTime by checkpoint 0 and as EndTime by
	// checkpoint 33.
	String systemTime = AppUtils.formatNow(time);
			
	// Get values
	float cc_aer_speed = AppUtils.speedOf(location, 3600, 1000);
	// Stride is taken as 0.415 × HEIGHT per step, divided by 100000, and the result is written to
	// the Km columns. Example: 2000 steps at HEIGHT 180 give 2000 × 74.7 / 100000 = 1.494.
	float cc_aer_distance_activity = (float) (stepCount * (stature * 0.415)) / 100000;
		
	// Speed
	double cc_aer_caloriesBurned = 0;

	// Calories estimation
	if (cc_aer_speed <= 7.5) {
		// A fix speed at or below 7.5 uses a factor of 0.8 × mass, and above 7.5 uses 1.02 × mass;
		// exactly one branch runs per fix. Example: KG 70, distance 1.494 and speed 5 give 56 ×
		// 1.494 ≈ 83.66 for cc_aer_calories.
		cc_aer_caloriesBurned = 0.8 * mass;
		slowSpeedReached = true;
	}
		if (cc_aer_speed > 7.5) {
		cc_aer_caloriesBurned = 1.02 * mass;
		fastSpeedReached = true;
	}

	// Calories
	double cc_aer_calories = cc_aer_caloriesBurned * cc_aer_distance_activity;

	// Check checkpoint
		if (checkpoint0Armed) { 
		// The start checkpoint. Within 20 m it stops location updates, swaps in a new clip, shows
		// the gate image and writes the start row. updateContactActivity in the finally block
		// requests updates again, so tracking resumes after the database step whether or not it
		// succeeded.
		try {
		double start_lat2 = checkpoint0Latitude;
		double start_lon2 = checkpoint0Longitude;
		// distanceBetween writes the distance in metres to index 0 and bearings to indices 1 and
		// 2. Only index 0 is read, and the shared array is overwritten by each later checkpoint in
		// the same call.
		Location.distanceBetween(start_lat2, start_lon2, latitude, longitude, checkpointResults);
	
	// Check radius
		if (checkpointResults[0] < 20.0) {

	// Halt updates	
		locationManager.removeUpdates(this);
		
	// Release player
		releasePlayer();
			
	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal10);
		
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}

	// User interactions
	statusImage.setImageURI(null);
		// setImageURI(null) clears any URI-based image before the resource is set.
		statusImage.setImageResource(R.drawable.cc_platform_gate);
	
		try {

	// User ID	
		if (userID != "") {
			
	// Update user
				try {
			
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		// Without a connection the toast appears and the update is skipped, but the finally block
		// still disarms the checkpoint, so the start row is not retried on a later fix.
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {
	
				// Increments Platforms and ActiveAirPoints by 1 and stamps UserActivity with
				// dataDate and StartTime with systemTime on the row matching USER_ID. LastPlatform
				// gets the fixed ID 57 that every write from this screen uses.
				String UPDATE = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";
				PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
                updatePlatform.setString(1, dataDate);
                int platformID = 57;
				updatePlatform.setInt(2, platformID);
				updatePlatform.setInt(3, 1);
                updatePlatform.setInt(4, 1);
				updatePlatform.setString(5, systemTime);
				updatePlatform.setString(6, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 
	
} catch (final SQLException e) {
		// Database failures do not stop the checkpoint: the SQLException and RuntimeException
		// handlers only change statusImage, and the finally block still runs.
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
		}
			
				} finally {
				    // When checkpoint 32 or 33 has already set startAlertShown, reaching the start
				    // queues the assessment dialog for the end of this same call.
				    if (startAlertShown == true) {
					statusImage.setImageURI(null);
					statusImage.setImageResource(R.drawable.cc_platform_gate);
					errorAlertPending = true;
					}
					
	// Update contact
				updateContactActivity(); 
				
	// Set flag
				checkpoint0Armed = false;
			} 
		}
			
	// Catch errors	
		} catch (Exception e) {}
		}
		// Intermediate checkpoints 1 to 12 and 14 to 32 share one pattern. Within 20 m they
		// release the previous clip, create this point's clip, start it unless interactionsOff is
		// set, set the status image and disarm in the finally block, and they write nothing to the
		// database. If anything throws before the inner try, for example while creating or
		// starting the clip, the outer catch swallows it and the flag stays armed, so the next fix
		// tries again.
		if (checkpoint1Armed) {
		try {
		Location.distanceBetween(checkpoint1Latitude, checkpoint1Longitude, latitude, longitude, checkpointResults);
		if (checkpointResults[0] < 20.0) {
		
	// Release player
		releasePlayer();

	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal5);
		
	// Check interactions
		if (interactionsOff == false) {
			
	// Start player
		mediaPlayer.start();
	}
				
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_wind_activated);
	
// Instantiate a Vibrator 
Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
// Vibrates for 100 ms. Checkpoints 1, 11 and 20 vibrate every time they fire, while 12 and 21
// vibrate only after startAlertShown is set.
vibrator.vibrate(100);
	
// Check if error alert was shown
	if (startAlertShown == true) {
	// Once startAlertShown is set, the gate image replaces this point's wind image before the
	// method moves on.
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint1Armed = false;
	}
}
}
}
catch (Exception e) {}
	
	}
		
	// Check each checkpoint...	
		if (checkpoint2Armed) {
		try {
		Location.distanceBetween(checkpoint2Latitude, checkpoint2Longitude, latitude, longitude, checkpointResults);
		if (checkpointResults[0] < 20.0) {
				
	// Release player
		releasePlayer();
			
	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal4);
			
	// Check interactions
		if (interactionsOff == false) {

	// Start player
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {
	
	// Set icon
		statusImage.setImageURI(null);
		statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
		
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint2Armed = false;
		// Checkpoints 2 and 3 also set regionAlertShown, which checkpoint 33 later turns into a
		// queued assessment dialog.
		regionAlertShown = true;
	}
}
}
} catch (Exception e) {}
}
	if (checkpoint3Armed) {
		try {
Location.distanceBetween(checkpoint3Latitude, checkpoint3Longitude, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();
	
	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_heart);
		
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
		
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint3Armed = false;
		regionAlertShown = true;
	}
}
}
} catch (Exception e) {}
}
	if (checkpoint4Armed) {
		try {
	Location.distanceBetween(checkpoint4Latitude, checkpoint4Longitude, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();
	
	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal7);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {
	
	// Threshold reached
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
			
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint4Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
		if (checkpoint5Armed) {
			try {
	Location.distanceBetween(checkpoint5Latitude, checkpoint5Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint5Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
if (checkpoint6Armed) {
try {
Location.distanceBetween(checkpoint6Latitude, checkpoint6Longitude, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal6);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint6Armed = false;
	} 
}
}
} catch (Exception e) {}

}
if (checkpoint7Armed) {
			try {
	Location.distanceBetween(checkpoint7Latitude, checkpoint7Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal2);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint7Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
if (checkpoint8Armed) {
			try {
	Location.distanceBetween(checkpoint8Latitude, checkpoint8Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint8Armed = false;
	} 
}
}
} catch (Exception e) {}

}
if (checkpoint9Armed) {
			try {
	Location.distanceBetween(checkpoint9Latitude, checkpoint9Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint9Armed = false;
	} 
}
}
} catch (Exception e) {}

				
	}
		if (checkpoint10Armed) {
			try {
	Location.distanceBetween(checkpoint10Latitude, checkpoint10Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal4);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint10Armed = false;
	} 
}
}
} catch (Exception e) {}

		}
if (checkpoint11Armed) {
	try {
Location.distanceBetween(checkpoint11Latitude, checkpoint11Longitude, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {
					
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal9);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
// Checkpoints 11 and 20 show the completion image and vibrate, unless startAlertShown makes the
// gate image replace it.
statusImage.setImageResource(R.drawable.cc_philanthropy_platform_complete);
	
// Instantiate a Vibrator 
Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
vibrator.vibrate(100);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint11Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
	if (checkpoint12Armed) {
			try {
	Location.distanceBetween(checkpoint12Latitude, checkpoint12Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	// Here the order is reversed from checkpoints 1, 11 and 20: the gate image is the default, and
	// the wind image plus vibration appear only when startAlertShown is true.
	statusImage.setImageResource(R.drawable.cc_wind_activated);
	
// Instantiate a Vibrator 
Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
vibrator.vibrate(100);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint12Armed = false;
	} 
}
}
	} catch (Exception e) {}

	}
	if (checkpoint13Armed) {
	try {
Location.distanceBetween(checkpoint13Latitude, checkpoint13Longitude, latitude, longitude, checkpointResults);
// Checkpoint 13 writes a mid-route row: ActiveAirPoints plus 1, together with the stored SPEED,
// the step-based distance and the calorie estimate computed at the top of this call. Like
// checkpoint 0, it stops location updates first and requests them again through
// updateContactActivity in its finally block.
if (checkpointResults[0] < 20.0) {
	
	// Halt updates	
		locationManager.removeUpdates(this);
			
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal12);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
	
	// User interactions	
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	try {

	// User ID	
		if (userID != "") {
			
	// Update sport data
				try {
			
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

				// Km and Kcal are overwritten with this session's values rather than added to the
				// stored ones. saveSessionData later overwrites them again with the day's totals,
				// but only once checkpoint 34 or 35 has fired.
				String UPDATE = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";
				PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
                updatePlatform.setString(1, dataDate);
                int platformID = 57;
				updatePlatform.setInt(2, platformID);
                updatePlatform.setInt(3, 1);
				updatePlatform.setFloat(4, maxSpeed);
                updatePlatform.setFloat(5, cc_aer_distance_activity);
				updatePlatform.setDouble(6, cc_aer_calories);
				updatePlatform.setString(7, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 	
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
		}

	} finally {

		// Check speed
			if (cc_aer_speed > 00 && cc_aer_speed < 17) {
	
	// Update user preferences
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putFloat("SPEED",cc_aer_speed);
	editor.apply();	
		}
	
	// Update contact
				updateContactActivity(); 
				
	// Set Boolean
				checkpoint13Armed = false;
	}
}
	} catch (Exception e) {}

}
if (checkpoint14Armed) {
		try {
double start_lat71 = checkpoint14Latitude;
double start_lon71 = checkpoint14Longitude;
Location.distanceBetween(start_lat71, start_lon71, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {
				
	// Release player
		releasePlayer();
			
	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal5);
			
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
	
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {

// User interactions
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
		
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	  
	// Set Boolean
		checkpoint14Armed = false;
	}
}
}
} catch (Exception e) {}

}
if (checkpoint15Armed) {
			try {
	Location.distanceBetween(checkpoint15Latitude, checkpoint15Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal8);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
							
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint15Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
if (checkpoint16Armed) {
			try {
	Location.distanceBetween(checkpoint16Latitude, checkpoint16Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {

	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal7);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint16Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
if (checkpoint17Armed) {
			try {
	Location.distanceBetween(checkpoint17Latitude, checkpoint17Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint17Armed = false;
	} 
}
}
} catch (Exception e) {}

	}
if (checkpoint18Armed) {
		try {
	Location.distanceBetween(checkpoint18Latitude, checkpoint18Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
		
	// Release player
		releasePlayer();
			
	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal4);
		
		// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint18Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
		if (checkpoint19Armed) {
			try {
	Location.distanceBetween(checkpoint19Latitude, checkpoint19Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal2);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint19Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
		if (checkpoint20Armed) {
			try {
	Location.distanceBetween(checkpoint20Latitude, checkpoint20Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();
			
	// Initialize media player
		mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal5);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
	
// Check results
		if (checkpointResults[0] <= 20.0) {
		try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_philanthropy_platform_complete);
	
// Instantiate a Vibrator 
Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
vibrator.vibrate(100);
	
// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint20Armed = false;
	}
}
}
} catch (Exception e) {}
			
	}
		if (checkpoint21Armed) {
			try {
	Location.distanceBetween(checkpoint21Latitude, checkpoint21Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal7);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	// Same reversed order as checkpoint 12: the wind image and vibration appear only after
	// startAlertShown is set.
	statusImage.setImageResource(R.drawable.cc_wind_activated);
	
// Instantiate a Vibrator 
Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
vibrator.vibrate(100);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint21Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint22Armed) {
	try {
	Location.distanceBetween(checkpoint22Latitude, checkpoint22Longitude, latitude, longitude, checkpointResults);
if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal8);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// User interactions
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
		
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	  
	// Set Boolean
		checkpoint22Armed = false;
	}
}
}
} catch (Exception e) {}

	}
	if (checkpoint23Armed) {
	try {
	Location.distanceBetween(checkpoint23Latitude, checkpoint23Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal5);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint23Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint24Armed) {
	try {
	Location.distanceBetween(checkpoint24Latitude, checkpoint24Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint24Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint25Armed) {
	try {
	Location.distanceBetween(checkpoint25Latitude, checkpoint25Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_heart);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint25Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint26Armed) {
	try {
	Location.distanceBetween(checkpoint26Latitude, checkpoint26Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal9);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint26Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint27Armed) {
	try {
	Location.distanceBetween(checkpoint27Latitude, checkpoint27Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal5);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint27Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint28Armed) {
	try {
	Location.distanceBetween(checkpoint28Latitude, checkpoint28Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal4);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint28Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint29Armed) {
	try {
	Location.distanceBetween(checkpoint29Latitude, checkpoint29Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint29Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint30Armed) {
	try {
	Location.distanceBetween(checkpoint30Latitude, checkpoint30Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal7);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint30Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint31Armed) {
	try {
	Location.distanceBetween(checkpoint31Latitude, checkpoint31Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal9);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
	try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint31Armed = false;
	} 
}
}
} catch (Exception e) {}
			
	}
	if (checkpoint32Armed) {
	try {
	Location.distanceBetween(checkpoint32Latitude, checkpoint32Longitude, latitude, longitude, checkpointResults);
	if (checkpointResults[0] < 20.0) {
	
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_aer_universal3);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
		
// Check results
		if (checkpointResults[0] <= 20.0) {
			try {

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);
	
	// Check if error alert was shown
	if (startAlertShown == true) {
	statusImage.setImageURI(null);
	statusImage.setImageResource(R.drawable.cc_platform_gate);
	}
	
	// Error	
		} catch (final Exception e) {
	statusImage.setImageResource(R.drawable.cc_network_not_connected);
			
	// Finally
		} finally {
	
	// Set Boolean
		checkpoint32Armed = false;
		// Checkpoint 32 sets startAlertShown. From then on, intermediate checkpoints end on the
		// gate image, and a later visit to checkpoint 0 queues the assessment dialog.
		startAlertShown = true;
	} 
}
}
} catch (Exception e) {}

	}
	if (checkpoint33Armed) {
			try {
double start_lat81 = checkpoint33Latitude;
double start_lon81 = checkpoint33Longitude;
Location.distanceBetween(start_lat81, start_lon81, latitude, longitude, checkpointResults);
// The finish checkpoint. It stops updates, plays the finish clip, shows the gate image and writes
// ActiveAirPoints plus 1 and EndTime. In its finally block it queues the assessment if checkpoint
// 2 or 3 fired earlier, requests location updates again and sets startAlertShown.
if (checkpointResults[0] < 20.0) {
			
	// Halt updates	
		locationManager.removeUpdates(this);
			
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_finish);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}

// Threshold reached
statusImage.setImageURI(null);
statusImage.setImageResource(R.drawable.cc_platform_gate);

	try {
			
// User ID	
		if (userID != "") {
			
	// Update user
				try {
			
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

				String UPDATE = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";
				PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
                updatePlatform.setString(1, dataDate);
                int platformID = 57;
				updatePlatform.setInt(2, platformID);
                updatePlatform.setInt(3, 1);
                updatePlatform.setString(4, systemTime);
                updatePlatform.setString(5, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 
	
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
			} 
	
    } finally {
	// regionAlertShown is set only by checkpoints 2 and 3, so the dialog after the finish appears
	// only when the user passed one of them earlier in the session.
	if (regionAlertShown == true) {
		errorAlertPending = true;
	}
					
	// Update contact
				updateContactActivity();
	
	// Set Boolean
		startAlertShown = true;
		checkpoint33Armed = false;
	} 
}
} catch (Exception e) {}

	}  
		if (checkpoint34Armed) {
		try {
double start_lat82 = checkpoint34Latitude;
double start_lon82 = checkpoint34Longitude;
Location.distanceBetween(start_lat82, start_lon82, latitude, longitude, checkpointResults);
// Checkpoints 34 and 35 use a 50 m radius instead of 20 m. Each writes Speed, Km and Kcal, resets
// Rating to 0, stores the fix speed when it is in range and requests location updates again.
// Unlike checkpoint 13, they add nothing to ActiveAirPoints, and they leave the status image alone
// unless a database step fails.
if (checkpointResults[0] < 50.0) {

	// Halt updates	
		locationManager.removeUpdates(this);
			
	// Release player
		releasePlayer();
			
	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_start);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
	
	try {

	// User ID	
		if (userID != "") {
			
	// Update user
				try {
			
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

				String UPDATE = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
				PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
                updatePlatform.setString(1, dataDate);
                int platformID = 57;
				updatePlatform.setInt(2, platformID);
				updatePlatform.setFloat(3, maxSpeed);
                updatePlatform.setFloat(4, cc_aer_distance_activity);
                updatePlatform.setDouble(5, cc_aer_calories);
                updatePlatform.setInt(6, 0);
                updatePlatform.setString(7, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 
	
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
		}

	} finally {

		// Check speed
			if (cc_aer_speed > 00 && cc_aer_speed < 17) {
	
	// Update user preferences
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putFloat("SPEED",cc_aer_speed);
	editor.apply();	
		}
					
	// Update contact
				updateContactActivity();

	// Set Boolean
		checkpoint34Armed = false;
	} 
}
} catch (Exception e) {}

	}
	if (checkpoint35Armed) {
		try {
double start_lat83 = checkpoint35Latitude;
double start_lon83 = checkpoint35Longitude;
Location.distanceBetween(start_lat83, start_lon83, latitude, longitude, checkpointResults);
// Same handling as checkpoint 34 at a second location. saveSessionData treats either of these two
// firing as reason enough to write Km and Kcal.
if (checkpointResults[0] < 50.0) {

	// Halt updates	
		locationManager.removeUpdates(this);
			
	// Release player
		releasePlayer();

	// Initialize media player
    mediaPlayer = MediaPlayer.create(cc_aer_spatium_aeris_2.this, R.raw.cc_start);
	
	// Check interactions	
		if (interactionsOff == false) {

	// Start player	
		mediaPlayer.start();
	}
	
	try {

	// User ID	
		if (userID != "") {
			
	// Update user
				try {
			
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

				String UPDATE = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
				PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
                updatePlatform.setString(1, dataDate);
                int platformID = 57;
				updatePlatform.setInt(2, platformID);
				updatePlatform.setFloat(3, maxSpeed);
                updatePlatform.setFloat(4, cc_aer_distance_activity);
                updatePlatform.setDouble(5, cc_aer_calories);
                updatePlatform.setInt(6, 0);
                updatePlatform.setString(7, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 
	
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
		}

	} finally {

		// Check speed
			if (cc_aer_speed > 00 && cc_aer_speed < 17) {
	
	// Update user preferences
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putFloat("SPEED",cc_aer_speed);
	editor.apply();	
		}
					
	// Update contact
				updateContactActivity();

	// Set Boolean
		checkpoint35Armed = false;
	} 
}
} catch (Exception e) {}

	} 

// Assess platform
		if (errorAlertPending == true) {
			// Runs after all checkpoint blocks, so a flag set by checkpoint 0 or 33 in this same
			// call shows the dialog straight away. The finally block clears errorAlertPending even
			// when building the dialog fails, so each queued request gets a single attempt.
			try {
				AssessmentBuilder assessmentBuilder = new AssessmentBuilder(this);
				assessmentBuilder.setPlatform("Spatium Aeris II");
				assessmentBuilder.applyDefaults();
				assessmentBuilder.applyStyle();
				// The listener is this activity through AppUiHelper, whose saveRating method
				// stores the value the user picks.
				assessmentBuilder.setListener(this);
				assessmentBuilder.show(); 
			} catch (Exception e) {
			Toast.makeText(cc_aer_spatium_aeris_2.this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
			} finally {
			errorAlertPending = false;	
			}
		}
	}	
	
	// On provider disabled
	    @Override
	    public final void onProviderDisabled(String provider) {
	   
	// Instantiate alert dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cc_aer_spatium_aeris_2.this);
	   
	// Title
		alertDialog.setTitle("Location");
	
	// Message
		alertDialog.setMessage("Access to the location is turned off." + "\n" + "Please enable access to the location.");
		
	// Set icon
		alertDialog.setIcon(R.drawable.cc_dialog_icon);
	   
	// Button listener
		alertDialog.setPositiveButton("GO TO SETTINGS", new SettingsClickListener(this, 21));
	
	// Cancel
		alertDialog.setNegativeButton("CANCEL", new CancelClickListener(7));
	   
	// Show dialog
	AlertDialog dialog = alertDialog.create();
		// Shown once per disabled provider. With both GPS and network registered, turning location
		// off can stack two of these dialogs.
		dialog.setCancelable(false);
		dialog.show();
		
	// Set button text color
	Button button = AppUtils.colorButtons("#6600cc", dialog.getButton(Dialog.BUTTON_POSITIVE), dialog, AlertDialog.BUTTON_NEGATIVE);
		button.setTextColor(Color.parseColor("#111111"));
	}
		
	// On provider enabled
	@Override
	public final void onProviderEnabled(String provider){
	
	// Display toast	
		Toast toast = Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT);
		// Only informs the user. Updates registered earlier continue from the re-enabled provider
		// without a new request.
		toast.show();
	}
	
    // On status changed
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras){}
    
    // On resume switch	
	@Override
	public final void onResume() {
		super.onResume();
		// Registers the accelerometer again; it is also registered in onCreate and onPause. After
		// a pause, the media controller is rebuilt and paused is cleared.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	
	// Check Boolean
		if(paused) {

	// Setup controller	
		setupMediaController();
		paused=false;
		}
	}

	// Pause state	
	@Override
	public final void onPause() {
		// Sensors stay registered while paused, so steps keep counting in the background; only the
		// paused flag is recorded for onResume.
		super.onPause();
			
	// Set flag
		paused=true;

    // Register listener	
	sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	// On stop	
	@Override
	public final void onStop() {
	
	// Check controller
	mediaController.getClass();
	super.onStop();
	}

	// On start	
	@Override
	public final void onStart() {
	super.onStart();
	// Binds with BIND_AUTO_CREATE and also starts the service. A service that is both started and
	// bound keeps running after unbinding until stopService is called, which happens in
	// releaseResources and onDestroy.
	if(serviceIntent == null){
         serviceIntent = new Intent(this, cc_aer_music_service.class);
         bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
         startService(serviceIntent);
	}
	}

	// On destroy	
	@Override
	public final void onDestroy() {
	// Runs the full teardown even if releaseResources already ran from the home action, so
	// services, the player and the listeners are stopped or removed a second time.
	super.onDestroy();

    // Connection
	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Get shared data
	String userID = sharedPreferences.getString("USER_ID", "");
	// For a logged-in user, InterconnectStatus 1 is written to the contact row keyed by EMAIL.
	// This is the counterpart of updateContactActivity, which writes PLATFORM plus 1000 into the
	// same column.
	String contactMail = sharedPreferences.getString("EMAIL", "");

	// Check if logged in
	if (userID != "") {
	try {

	// Select connection
		connection = openConnection();

	// UPDATE
	String UPDATE = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
	PreparedStatement updateStatus = connection.prepareStatement(UPDATE);
	updateStatus.setInt(1, 1);
	updateStatus.setString(2, contactMail);

	// Update status
	updateStatus.executeUpdate();
	updateStatus.close();

	} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	} catch (final RuntimeException e) {
		statusImage.setImageResource(R.drawable.cc_platform_conflict);
			}
		}

	// Unregister receiver
	BroadcastReceiver receiver = playbackReceiver; if (receiver != null) {
	
	// Unregister	
	try {
    // A failure to unregister the local receiver opens the error screen instead of stopping the
    // rest of the teardown.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    } catch (Exception e) {
	Intent intent = new Intent(getBaseContext(), cc_aer_error.class);
	startActivity(intent);
	this.overridePendingTransition(R.anim.cc_right_to_left, R.anim.cc_left_to_right);
	}
	}
	
	// Check dialog
	if (progressDialog != null) {
	
    // Dismiss dialog
	progressDialog.dismiss();
    }

	// Stop services
	stopService(new Intent(this, cc_aer_location_service.class));
	stopService(new Intent(this, cc_aer_music_service.class));

	// Release player
	releasePlayer();
	sensorManager.unregisterListener(this);
	locationManager.removeUpdates(this);
	// Unbinding pairs with onStart's bindService. The saveSessionData call after it does nothing
	// when the home action already saved, because sessionRecorded is set.
	unbindService(serviceConnection);

	// Save session data
	saveSessionData();

	// Finish activity
	this.finish();
}
			
	// Bound to service	
	public void songPicked(View view){
    // Takes the tapped view; AppUtils.songIndex derives the list position from it, and the service
    // plays that song. When pause() paused the controller, a fresh controller is built before show
    // is called.
    musicService.songPosition = AppUtils.songIndex(view);
    musicService.playSong();
     if(pausedForPicker) {
			setupMediaController();
			pausedForPicker=false;
	}
      mediaController.show(0);
    }

	// Current position
	@Override
	public final int getCurrentPosition() {
		cc_aer_music_service service = musicService;
		// Reports 0 unless the service is set, bound and actually playing, so a paused track
		// reports position 0 rather than where it stopped.
		if (service != null && serviceBound && service.player.isPlaying()) {
			return musicService.player.getCurrentPosition();
		}
		return 0;
	}

	// Duration
	@Override
	public final int getDuration() {
		cc_aer_music_service service = musicService;
		// Uses the same guard as getCurrentPosition: a paused or unbound player reports a duration
		// of 0.
		if (service != null && serviceBound && service.player.isPlaying()) {
			return musicService.player.getDuration();
		}
		return 0;
	}

	// Playing state
	@Override
	public final boolean isPlaying() {
		cc_aer_music_service service = musicService;
		// Returns false until musicService is non-null and serviceBound is true; after that it
		// reflects the service player's state.
		if (service != null && serviceBound) {
			return service.player.isPlaying();
		}
		return false;
	}

	// Pause playback
	@Override
	public final void pause() {
		// pausedForPicker tells songPicked to rebuild the controller the next time a song is
		// chosen.
		pausedForPicker = true;
		musicService.pausePlayer();
	}

	// Seek
	@Override
	public final void seekTo(int position) {
		musicService.seek(position);
	}

	// Start playback
	@Override
	public final void start() {
		musicService.startPlayer();
	}

	@Override
	public final boolean canPause() {
		// The controller may pause and seek in both directions at any time. Buffering and the
		// audio session are not reported, and both return 0.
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

	// Save session data
	public final void saveSessionData() {
		// The first call wins. sessionRecorded is set before any work, so even if something fails
		// later in this method, the call from onDestroy does not try again.
		if (sessionRecorded) {
			return;
		}
		sessionRecorded = true;

	// Instantiate shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		    
	// Get shared data
		String userID = sharedPreferences.getString("USER_ID", "");
		String contactMail = sharedPreferences.getString("EMAIL", "");
		int mass = sharedPreferences.getInt("KG", 0);
		int stature = sharedPreferences.getInt("HEIGHT", 0);
		// This is the last stored speed, not a maximum computed here; it goes into the Speed
		// column of the inserted activity row.
		float cc_aer_maxSpeed = sharedPreferences.getFloat("SPEED", 0);
			   
	// Get date
	SimpleDateFormat date = new SimpleDateFormat("MM-dd-yyyy");
	// The same month-day-year pattern as onLocationChanged, which makes it comparable with the
	// DATE stored by an earlier save.
	String dataDate = AppUtils.formatNow(date);

	// Get value
	float cc_aer_distance_activity = (float) (stepCount * (stature * 0.415)) / 100000;

	// Calories estimation
		double cc_aer_caloriesBurned = 0;

	// Calories calculation
		if (slowSpeedReached == true) {
	// Unlike onLocationChanged, which uses each fix's own speed, this uses the flags gathered over
	// the whole session. Fast beats slow, and with no location fix at all both flags stay false
	// and calories are 0.
	cc_aer_caloriesBurned = 0.8 * mass;
	}
	if (fastSpeedReached == true) {
	cc_aer_caloriesBurned = 1.02 * mass;
	}

	// Set value
	float cc_aer_calories = (float) (cc_aer_caloriesBurned * cc_aer_distance_activity);

	// Save to SharedPrefs
	String lastSavedDate = sharedPreferences.getString("DATE", "");

	// Check if empty
	if (!TextUtils.isEmpty(lastSavedDate)) {

	// New formatter	
	DateTimeFormatter lastFormatter = DateFormats.dateFormatter();

	// Parse dates
		LocalDate date1 = LocalDate.parse(lastSavedDate, lastFormatter);
		// daysBetween is 0 on the same calendar day, so this session's distance and calories are
		// added to the stored totals. Any other difference, including a negative one when DATE
		// lies in the future, replaces the totals with this session's values and records dataDate
		// as the new DATE. An empty DATE takes that replacing path too.
		LocalDate date2 = LocalDate.parse(dataDate, lastFormatter);

	// Get difference
     long daysBetween = ChronoUnit.DAYS.between(date1, date2);

	// Check difference
	if (daysBetween == 0) {

	// Get preferences
	float distanceActivity = sharedPreferences.getFloat("DISTANCE", 0);
	// Example: a stored DISTANCE of 2.0 plus a session of 1.494 gives 3.494, and calories add the
	// same way.
	float caloriesActivity = sharedPreferences.getFloat("CALORIES", 0);

	// Set values
	distanceActivity = distanceActivity + cc_aer_distance_activity;
	caloriesActivity = caloriesActivity + cc_aer_calories;

	// Save to shared preferences
	AppUtils.putFloats(sharedPreferences, "DISTANCE", distanceActivity, "CALORIES", caloriesActivity);
	
    } else {

	// Save to shared preferences
	AppUtils.putStringAndApply(dataDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", cc_aer_distance_activity, "CALORIES", cc_aer_calories), "DATE");
	}
    
} else {

	// Set values
	AppUtils.putStringAndApply(dataDate, AppUtils.editFloats(sharedPreferences, "DISTANCE", cc_aer_distance_activity, "CALORIES", cc_aer_calories), "DATE");
}

	// Distance
	float distanceActivity = sharedPreferences.getFloat("DISTANCE", 0);

	// Calories
	float caloriesActivity = sharedPreferences.getFloat("CALORIES", 0);
	// The totals are read back from preferences after the write, so everything below uses the
	// day's totals rather than only this session's figures.
	double calories = (double) caloriesActivity;

	// Vitality points
	double vitalityPoints = distanceActivity * 100.0;
	// Vitality is distance × 100 / 6, rounded to the nearest whole number. Example: DISTANCE 3.494
	// gives 349.4 / 6 ≈ 58.23, stored as 58.
	int vitality = (int) Math.round(vitalityPoints / 6);

	// The Km and Kcal overwrite happens only when checkpoint 34 or 35 has fired. The values
	// written are the day's totals from preferences.
	if (!checkpoint34Armed || !checkpoint35Armed) {
	// Update database
		try {
		
	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

	// UPDATE
	String UPDATE = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
	PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
	updatePlatform.setFloat(1, distanceActivity);
	updatePlatform.setDouble(2, calories);
	updatePlatform.setString(3, userID.toString());

	// Update activity
		updatePlatform.executeUpdate();
		updatePlatform.close();
			}
				
	} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
				}
	}
	
	// Check connection
		try {

	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

			// An activity row is inserted on every save, whatever the checkpoints did, as long as
			// a connection opens. It is keyed by EMAIL and carries the day's totals, the stored
			// SPEED, the vitality score and the fixed platform ID 57.
			String INSERT = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
			PreparedStatement storeActivity = connection.prepareStatement(INSERT);
			storeActivity.setString(1, contactMail);
			storeActivity.setString(2, dataDate);
            int platformID = 57;
            storeActivity.setInt(3, platformID);
			storeActivity.setFloat(4, distanceActivity);
			storeActivity.setFloat(5, cc_aer_maxSpeed);
            storeActivity.setDouble(6, calories);
			storeActivity.setInt(7, vitality);

// Execute insert operation
        storeActivity.executeUpdate();
        storeActivity.close();
    }
	
	} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
		}

	// PlatformATS is set to 1 only when checkpoints 0, 16, 33 and 34 have all fired in this
	// session; checkpoint 35 does not count toward this test.
	if (checkpoint34Armed == false && checkpoint0Armed == false && checkpoint16Armed == false && checkpoint33Armed == false) {
	
	// Set platform available
		try {

	// Select connection
        connection = openConnection();

	// Check connection
	if (connection == null) {
		Toast toast = Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT);
		toast.show();

    } else {

	// UPDATE
	String UPDATE = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Spatium Aeris II'";
	PreparedStatement updatePlatform = connection.prepareStatement(UPDATE);
	updatePlatform.setInt(1, 1);

	// Update status
		updatePlatform.executeUpdate();
		updatePlatform.close();
	} 
		
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
		}
	}
}
		
	// Release resources
	public final void releaseResources() {

	// Check wake lock
	if (wakeLock != null && wakeLock.isHeld()) 
	{

	// Release
		wakeLock.release();
		wakeLock = null;
	}

    // Acquire and release a new wake lock
	if (wakeLock == null) {

	// Instantiate Power Manager
	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

	// Set flags
	wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "platform::cc_wake_lock");

	// Acquire wake lock
		wakeLock.acquire();
		wakeLock.release();
		wakeLock = null;		
		}

	// Stop services
	stopService(new Intent(this, cc_aer_location_service.class));
	// Stops both services by class, and also through the stored bind intent if one exists.
	// Afterwards musicService and serviceIntent are null, so onStart binds again if the activity
	// returns to the foreground.
	stopService(new Intent(this, cc_aer_music_service.class));

	// Release player
	releasePlayer();

	// Stop service
    if (serviceIntent != null) {
        stopService(serviceIntent);
    }

    // Unregister	
	sensorManager.unregisterListener(this);
	locationManager.removeUpdates(this);
	musicService=null;
    serviceIntent=null;
	}

	// Set up controller
	public final void setupMediaController(){
	 
	// Instantiate controller
	mediaController = new MediaControllerView(this);

	// Set listener
	mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
	// A new controller is created on each call. PrevNextListener codes 0 and 1 are handed to the
	// controller's two navigation listeners, this activity supplies playback state through
	// MediaPlayerControl, and the song list is the anchor view.
	mediaController.setMediaPlayer(this);
	mediaController.setAnchorView(findViewById(R.id.song_list));
	mediaController.setEnabled(true);
	}

	// Release player 
	public final void releasePlayer() {
		// Stops the clip only if it is playing, then resets and releases it. Nulling the field
		// makes repeated calls do nothing and lets the next checkpoint create a fresh MediaPlayer.
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) mediaPlayer.stop(); 
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
 
	// Open connection
	public final Connection openConnection() {
		AppUtils.prepareConnection();

	try {
		// Any connection held in the field is closed first, so each call replaces the previous
		// one. Callers assign the result back to connection, and a null return means the failure
		// has already been shown on statusImage.
		if (this.connection != null) {
			this.connection.close();
		}
       // Loading the jTDS class registers its driver with DriverManager before getConnection
       // resolves the URL.
       Class.forName(Driver.class.getName()).newInstance();
       Connection connection = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD");
       return connection;

	// SQL error
	} catch (final SQLException e) {
		// An SQLException shows the not-connected image, while a missing driver class or any other
		// failure shows the conflict image. All three cases fall through to return null.
		statusImage.setImageResource(R.drawable.cc_network_not_connected);	
			
	// JDBC error
	} catch (final ClassNotFoundException e) {
		statusImage.setImageResource(R.drawable.cc_platform_conflict);

	// Exception error
	} catch (final Exception e) {
		statusImage.setImageResource(R.drawable.cc_platform_conflict);
			}
		return null;
		}
	

	/**
	 * Called from the finally blocks of checkpoints 0, 13, 33, 34 and 35, which first removed
	 * location updates. It requests GPS and network updates again with a minimum time and distance
	 * of 0, then stamps the contact row of a logged-in user.
	 */
	public final void updateContactActivity() {

	// Instantiate shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

	// Get shared data
	String userID = sharedPreferences.getString("USER_ID", "");
	String contactMail = sharedPreferences.getString("EMAIL", "");
	// PLATFORM defaults to 0 when it was never stored, which leads to a status of 1000 below.
	int platformNumber = sharedPreferences.getInt("PLATFORM", 0);
			
	// Initialize manager again
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
       
	// Location update parameters
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

    // Initialize criteria
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);
 
	// User ID	
		if (userID != "") {
			
	// Update user
				try {
			
	// Select connection
        connection = openConnection();

	// UPDATE
	String UPDATE = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

	// Get date
	Date date = new Date();

	// SimpleDateFormat
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	// Setup date
	String contactDate = dateFormat.format(date);

	// Set platform number BASE
	int basePlatformNumber = platformNumber + 1000;

	// Update data
	PreparedStatement updateActivity = connection.prepareStatement(UPDATE);
		updateActivity.setString(1, contactDate);
		// InterconnectActivity gets the current local time as year-month-day with a 24-hour clock,
		// and InterconnectStatus gets PLATFORM plus 1000. Example: a stored PLATFORM of 12 gives
		// 1012. onDestroy later sets the same column to 1.
		updateActivity.setInt(2, basePlatformNumber);
		updateActivity.setString(3, contactMail);

	// Update activity
		updateActivity.executeUpdate();
		updateActivity.close();
			
} catch (final SQLException e) {
		statusImage.setImageResource(R.drawable.cc_network_not_connected);

	// RuntimeException
		} catch (final RuntimeException e) {
			statusImage.setImageResource(R.drawable.cc_platform_conflict);
		} 
	} 
} 
}
