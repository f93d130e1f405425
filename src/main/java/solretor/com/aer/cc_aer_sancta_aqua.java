/*
 * Tracks a user moving around a fixed course of 22 geographic points, plays a cue sound when each
 * point is reached, estimates distance and calories from accelerometer steps, and writes session
 * progress to a remote SQL database over JDBC. It also hosts a song list and player controls.
 * onCreate shows platform warnings read from the database, may ask for background location in one
 * of four languages, starts the location and music services, and registers for GPS, network and
 * accelerometer updates. Each location fix goes to onLocationChanged, which checks every
 * still-active zone in a fixed order; the start, clock-out, end and exit zones pause location
 * updates, send an update over a fresh connection and then call resumeTracking to request updates
 * again. State passes between callbacks through fields: the step count, one flag per zone, the
 * session flags that decide when the rating dialog appears, and the shared connection.
 */
package solretor.com.aer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import android.preference.PreferenceManager;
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

import com.google.android.material.tabs.TabLayout;

import components.ActionReceiver;
import components.DialogActionListener;
import components.CancelClickListener;
import components.StepListener;
import components.MusicServiceConnection;
import components.DelayedRunnable;
import components.MediaControllerView;
import components.PrevNextListener;
import components.SongAdapter;
import components.StepDetector;
import components.TabSelectListener;
import components.SongComparator;

import dates.DateFormats;

import dialogs.AlertDialogBuilder;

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

import rating.AppUiHelper;
import rating.AssessmentBuilder;

import util.AppUtils;

/**
 * Serves as media controller host, location listener, accelerometer listener, step listener and
 * rating callback at once, so every one of these callbacks lands on this single instance and reads
 * and writes the same fields.
 */
public class cc_aer_sancta_aqua<Rate> extends AppCompatActivity implements MediaController.MediaPlayerControl,
		LocationListener, SensorEventListener, StepListener, AppUiHelper {

	/**
	 * Registered for the accelerometer in onCreate and again in onPause and onResume, and
	 * unregistered in onDestroy and stopTracking.
	 */
	public SensorManager sensorManager;
	public Sensor accelerometer;

	/**
	 * Receives raw accelerometer samples from onSensorChanged and reports each detected step back
	 * through onStep, because onCreate sets this activity as its listener.
	 */
	public StepDetector pedometer;

	/**
	 * Only ever incremented, so distance in onLocationChanged and saveSession always comes from
	 * all steps since the activity was created, not from steps since the last zone.
	 */
	public int stepCount;
	/**
	 * Kept so onBackPressed can reset the lock and mute icons; it stays null until
	 * onCreateOptionsMenu has run.
	 */
	public Menu optionsMenu;

	public LocationManager locationManager;
	public PowerManager.WakeLock wakeLock = null;

	/**
	 * Holds the cue sound of the most recently triggered zone; releaseMediaPlayer frees it before
	 * each new one is created, so at most one cue player exists at a time.
	 */
	public MediaPlayer mediaPlayer;
	public ImageView statusImage;
	/**
	 * Created by the home action and dismissed either by the delayed runnable there or by
	 * onDestroy.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set by the first saveSession call; later calls return at once, so the home action followed
	 * by onDestroy writes the session only once.
	 */
	public boolean sessionRecorded;
	public GeometricProgressView progressView;

	public ImageView topIcon;
	public ImageView warningIcon, alertIcon, levelIcon, infoIcon, pointIcon, extraIcon;

	public TabLayout tabLayout;

	/**
	 * Always refers to the most recently opened connection, because openConnection closes the
	 * previous one before creating another.
	 */
	public Connection connection;

	/**
	 * A true flag means that zone has not fired yet; each zone clears its flag when it triggers,
	 * and saveSession reads zones 1, 10, 20, 21 and 22 to decide which database writes to make.
	 */
	public boolean
		zone21Active = true,
		zone22Active = true,
		zone1Active = true,
		zone2Active = true,
		zone3Active = true,
		zone4Active = true,
		zone5Active = true,
		zone6Active = true,
		zone7Active = true,
		zone8Active = true,
		zone9Active = true,
		zone10Active = true,
		zone11Active = true,
		zone12Active = true,
		zone13Active = true,
		zone14Active = true,
		zone15Active = true,
		zone16Active = true,
		zone17Active = true,
		zone18Active = true,
		zone19Active = true,
		zone20Active = true;

	/**
	 * walkingSpeed and runningSpeed are set by speed checks and never cleared; sessionDirty is set
	 * by zones 1 and 2 and read by zone 20; dataSent is set by zones 19 and 20; pendingNotify
	 * makes the rating dialog show at the end of the current location update; interactionsMuted
	 * suppresses every cue sound.
	 */
	public boolean
		walkingSpeed,
		runningSpeed,
		sessionDirty,
		dataSent,
		pendingNotify,
		interactionsMuted;

	/**
	 * Reused output buffer for Location.distanceBetween; only index 0, the distance in metres, is
	 * read here, and each zone check overwrites it.
	 */
	public final float[] distanceResults = new float[22];

	// ===============================RUNWAYS LATITUDE===============================

	public final double
		zone1Lat = 50.025100,
		zone2Lat = 50.024830,
		zone3Lat = 50.024600,
		zone4Lat = 50.024520,
		zone5Lat = 50.024890,
		zone6Lat = 50.025050,

		zone7Lat = 50.024980,
		zone8Lat = 50.024610,
		zone9Lat = 50.024890,

		zone10Lat = 50.025280,
		zone11Lat = 50.024930,
		zone12Lat = 50.025050,

		zone13Lat = 50.025390,
		zone14Lat = 50.025670,
		zone15Lat = 50.025960,
		zone16Lat = 50.026470,
		zone17Lat = 50.026660,
		zone18Lat = 50.027540,
		zone19Lat = 50.027960,

		zone20Lat = 50.028280,

		zone21Lat = 50.027110;

	// ===============================RUNWAYS LONGITUDE===============================

	public final double
		zone1Lng = 12.669270,
		zone2Lng = 12.670130,
		zone3Lng = 12.671420,
		zone4Lng = 12.672070,
		zone5Lng = 12.673700,
		zone6Lng = 12.673880,

		zone7Lng = 12.674990,
		zone8Lng = 12.675440,
		zone9Lng = 12.676030,

		zone10Lng = 12.677270,
		zone11Lng = 12.678640,
		zone12Lng = 12.679000,

		zone13Lng = 12.679000,
		zone14Lng = 12.679080,
		zone15Lng = 12.678480,
		zone16Lng = 12.678330,
		zone17Lng = 12.678200,
		zone18Lng = 12.677750,
		zone19Lng = 12.677610,

		zone20Lng = 12.676770,

		zone21Lng = 12.677980,

		zone22Lat = 50.027420,
		zone22Lng = 12.672850;

	/**
	 * Filled in onCreate with one entry per audio item found by AppUtils.addSong, then sorted and
	 * handed to the list adapter.
	 */
	public ListView songListView;
	public ArrayList songList;
	/**
	 * getDuration, getCurrentPosition and isPlaying check it for null, while seekTo, pause, start
	 * and songPicked call it directly; stopTracking sets it back to null.
	 */
	public cc_aer_music_service musicService;
	/**
	 * Non-null means onStart has already bound and started the music service; stopTracking nulls
	 * it so a later onStart binds again.
	 */
	public Intent serviceIntent;
	/**
	 * Registered for the local broadcast action in onCreate and unregistered in onDestroy.
	 */
	public final ActionReceiver actionReceiver = new ActionReceiver(5);
	/**
	 * Must be true, together with a non-null musicService, for the controller getters to return
	 * real player values instead of 0 or false.
	 */
	public boolean musicBound = false;
	public MediaControllerView mediaController;
	/**
	 * paused records that onPause ran so onResume rebuilds the controller; resumeNeeded records a
	 * pause from the controller so the next songPicked rebuilds it.
	 */
	public boolean paused = false, resumeNeeded = false;

	/**
	 * Rating callback from the assessment dialog; it stores the chosen value in the Rating column
	 * of the cc_user_data rows whose Platform is this platform, whichever user they belong to.
	 */
	@Override
	public final void saveRating(int rate) {
		try {
			connection = openConnection();

			// openConnection returns null on any failure after it has already set the status icon,
			// so a short toast is the only other feedback.
			if (connection == null) {
				Toast.makeText(getBaseContext(), "Please check your internet connection!",
						Toast.LENGTH_SHORT).show();
			}
			else {
				PreparedStatement sql_ = connection.prepareStatement("UPDATE cc_user_data SET Rating=?" +
						" WHERE Platform='Sancta Aqua'");
				sql_.setInt(1, rate);

				sql_.executeUpdate();
				sql_.close();
			}
		} catch (SQLException e1) {
			statusImage.setImageResource(R.mipmap.ic_sql_error);
		} catch (RuntimeException e2) {
			statusImage.setImageResource(R.mipmap.ic_connection);
		}
	}

	/**
	 * Called by the step detector for each detected step; the count feeds the distance estimate.
	 */
	@Override
	public final void onStep() {
		stepCount++;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_aer_lylrosa_activity);

		// The receiver listens only for local broadcasts with this action string inside the app,
		// and onDestroy unregisters it again.
		if (actionReceiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));
		}

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");

		wakeLock.acquire();

		wakeLock.release();
		wakeLock = null;

		// SENSOR_DELAY_NORMAL is enough for step detection; each sample reaches onSensorChanged,
		// which passes it on to the pedometer.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		// The listener must be set before samples arrive, otherwise steps would not be counted.
		pedometer = new StepDetector();
		pedometer.listener = this;

		// This value selects which warning branch applies below together with the Status and
		// Warning columns; its meaning is set by AppUtils.
		int WEATHER_STATUS = AppUtils.calendarValue(2, 1);

		statusImage = (ImageView) findViewById(R.id.image_sql_status);
		topIcon = (ImageView) findViewById(R.id.image_top);
		warningIcon = (ImageView) findViewById(R.id.image_warning);
		alertIcon = (ImageView) findViewById(R.id.image_alert);
		levelIcon = (ImageView) findViewById(R.id.image_level);

		infoIcon = (ImageView) findViewById(R.id.image_info);
		pointIcon = (ImageView) findViewById(R.id.image_status);
		extraIcon = (ImageView) findViewById(R.id.image_extra);

		progressView = (GeometricProgressView) findViewById(R.id.progress_view);

		// Defaults applied first: if the query fails, returns no row, or hits a status value that
		// is not handled, these icons stay as set here.
		topIcon.setImageResource(R.mipmap.ic_sancta);
		levelIcon.setImageResource(R.mipmap.ic_platform_ok);

		warningIcon.setImageResource(R.mipmap.ic_warning_non_usage);
		pointIcon.setVisibility(View.INVISIBLE);

		//============================================================================================================================
		//===================================================PLATFORM__WARNINGS=======================================================
		//============================================================================================================================
		try {
			// Reads this platform's row from cc_platform_data; any exception, including a null
			// connection, is swallowed by the catch below.
			connection = openConnection();

			if (connection != null) {
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("select * from cc_platform_data"
						+ " where Platform= 'Sancta Aqua'");

				// Each matching row is applied in turn, so with several rows the last one decides
				// every icon it sets.
				while (resultSet.next()) {
					int STATUS = resultSet.getInt("Status");
					int WARNING = resultSet.getInt("Warning");

					// Status 0 means the platform is open: Warning 1 to 4 picks the temperature,
					// wind, rain or thunder icon and marks the level as not OK, Warning 0 or 11
					// and above shows the no-warning icon, and 5 to 10 leaves the defaults.
					if (STATUS == 0) {
						// The weather value picks one of four branches: 11 and above, exactly 1, 2
						// or less (which also takes 0 and negatives), and 3 to 10. They all map
						// warnings the same way except for the extra step in the second branch.
						if (WEATHER_STATUS >= 11) {
							if (WARNING == 0) {
								warningIcon.setImageResource(R.mipmap.ic_warning_none);

							} else if (WARNING >= 11) {
								warningIcon.setImageResource(R.mipmap.ic_warning_none);

							} else {
								if (WARNING == 1) {
									warningIcon.setImageResource(R.mipmap.ic_warning_temp);
									levelIcon.setImageResource(R.mipmap.ic_platform_nok);

								} else {
									if (WARNING == 2) {
										warningIcon.setImageResource(R.mipmap
												.ic_warning_wind);
										levelIcon.setImageResource(R.mipmap.ic_platform_nok);

									} else {
										if (WARNING == 3) {
											warningIcon.setImageResource(R.mipmap
													.ic_warning_rain);
											levelIcon.setImageResource(R.mipmap.ic_platform_nok);

										} else {
											if (WARNING == 4) {
												warningIcon.setImageResource(R.mipmap
														.ic_warning_thunders);
												levelIcon.setImageResource(R.mipmap.ic_platform_nok);
											}
										}
									}
								}
							}
						}
						else {
							// Same warning mapping as above, but the level icon is overwritten
							// afterwards.
							if (WEATHER_STATUS == 1) {
								if (WARNING == 0) {
									warningIcon.setImageResource(R.mipmap.ic_warning_none);

								} else if (WARNING >= 11) {
									warningIcon.setImageResource(R.mipmap.ic_warning_none);

								} else {
									if (WARNING == 1) {
										warningIcon.setImageResource(R.mipmap
												.ic_warning_temp);
										levelIcon.setImageResource(R.mipmap.ic_platform_nok);

									} else {
										if (WARNING == 2) {
											warningIcon
													.setImageResource(R.mipmap.ic_warning_wind);
											levelIcon.setImageResource(R.mipmap.ic_platform_nok);

										} else {
											if (WARNING == 3) {
												warningIcon
														.setImageResource(R.mipmap.ic_warning_rain);
												levelIcon.setImageResource(R.mipmap.ic_platform_nok);

											} else {
												if (WARNING == 4) {
													warningIcon
															.setImageResource(R.mipmap.ic_warning_thunders);
													levelIcon.setImageResource(R.mipmap.ic_platform_nok);
												}
											}
										}
									}
								}

								// Runs after the warning mapping, so when the weather value is 1
								// the level icon always ends as the limitation icon, even if a
								// warning had just set it to not OK.
								levelIcon.setImageResource(R.mipmap.ic_platform_limitation);
							} else {
								// Reached only when the weather value is below 11 and not 1, so
								// this branch takes 2, 0 and negative values.
								if (WEATHER_STATUS <= 2) {
									if (WARNING == 0) {
										warningIcon.setImageResource(R.mipmap.ic_warning_none);

									} else if (WARNING >= 11) {
										warningIcon.setImageResource(R.mipmap.ic_warning_none);

									} else {
										if (WARNING == 1) {
											warningIcon.setImageResource(R.mipmap
													.ic_warning_temp);
											levelIcon.setImageResource(R.mipmap.ic_platform_nok);

										} else {
											if (WARNING == 2) {
												warningIcon
														.setImageResource(R.mipmap.ic_warning_wind);
												levelIcon.setImageResource(R.mipmap.ic_platform_nok);

											} else {
												if (WARNING == 3) {
													warningIcon
															.setImageResource(R.mipmap.ic_warning_rain);
													levelIcon.setImageResource(R.mipmap.ic_platform_nok);

												} else {
													if (WARNING == 4) {
														warningIcon
																.setImageResource(R.mipmap.ic_warning_thunders);
														levelIcon.setImageResource(R.mipmap.ic_platform_nok);
													}
												}
											}
										}
									}

								} else {
									// Weather values 3 to 10 end here; with no warning, the icon
									// is set from a raw resource id instead of a named mipmap.
									if (WARNING == 0) {
										warningIcon.setImageResource(2131624058);

									} else if (WARNING >= 11) {
										warningIcon.setImageResource(2131624058);


									} else {
										if (WARNING == 1) {
											warningIcon.setImageResource(R.mipmap
													.ic_warning_temp);
											levelIcon.setImageResource(R.mipmap.ic_platform_nok);

										} else {
											if (WARNING == 2) {
												warningIcon
														.setImageResource(R.mipmap.ic_warning_wind);
												levelIcon.setImageResource(R.mipmap.ic_platform_nok);

											} else {
												if (WARNING == 3) {
													warningIcon
															.setImageResource(R.mipmap.ic_warning_rain);
													levelIcon.setImageResource(R.mipmap.ic_platform_nok);

												} else {
													if (WARNING == 4) {
														warningIcon
																.setImageResource(R.mipmap.ic_warning_thunders);
														levelIcon.setImageResource(R.mipmap.ic_platform_nok);
													}
												}
											}
										}
									}
								}
							}
						}
					} else if (STATUS == 1)
					{
						// Status 1 keeps the normal header and shows the no-connection status
						// image.
						topIcon.setImageResource(R.mipmap.ic_sancta);

						statusImage.setImageResource(R.mipmap.ic_non_connection);

					} else if (STATUS == 2)
					{
						// Status 2 shows the closed state: a different header, the close alert,
						// the non-usage warning and the OK level.
						topIcon.setImageResource(2131624066);

						alertIcon.setImageResource(R.mipmap.ic_close);
						warningIcon.setImageResource(R.mipmap.ic_warning_non_usage);
						levelIcon.setImageResource(R.mipmap.ic_platform_ok);

						statusImage.setImageResource(R.mipmap.ic_connection);

						// GONE removes these views from the layout entirely rather than leaving
						// blank space.
						infoIcon.setVisibility(View.GONE);
						pointIcon.setVisibility(View.GONE);
						extraIcon.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					}
				}
			}
		}
		catch (Exception sql_ex)
		{
			// without platform data the default icons stay
		}

		// Up navigation goes through onOptionsItemSelected with android.R.id.home, which saves the
		// session and stops tracking before leaving.
		getSupportActionBar().show();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle("Sancta Aqua");

		// Looked up again and styled: a six-angled triangle figure in purple with a one-second
		// cycle.
		progressView = (GeometricProgressView) findViewById(R.id.progress_view);
		progressView.setType(TYPE.TRIANGLE);
		progressView.setNumberOfAngles(6);
		progressView.setColor(Color.parseColor("#6600cc"));
		progressView.setDuration(1000);
		progressView.setFigurePadding(getResources()
				.getDimensionPixelOffset(R.dimen.dimen_10dp));

		// Three tabs are added; selection is handled by a TabSelectListener created with this
		// activity.
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		AppUtils.addTab(tabLayout, "PLATFORM", R.mipmap.ic_dark_platform);
		AppUtils.addTab(tabLayout, "WEATHER", R.mipmap.ic_dark_umbrella);
		AppUtils.addTab(tabLayout, "START POINT", R.mipmap.ic_start_gun_one);

		tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 8));

		// REGION picks the language of the background-location prompt; an empty or unknown value
		// shows no prompt.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cc_aer_sancta_aqua.this);

		String Region = prefs.getString("REGION", "");

		// The prompt appears only when fine location is granted, the device runs Android 11 or
		// later, and background location is still denied.
		if (ContextCompat.checkSelfPermission(cc_aer_sancta_aqua.this, Manifest.permission
				.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// From Android 11 background location cannot be granted in the normal request dialog,
			// so the user is sent to settings instead.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (ContextCompat.checkSelfPermission(cc_aer_sancta_aqua.this, android.Manifest
						.permission
						.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// German prompt. All four regional prompts have the same layout: settings
					// button, cancel button, terms button, and no dismissing by tapping outside.
					if (Region.equals("DE")) {
						AlertDialogBuilder builder = new AlertDialogBuilder(
								cc_aer_sancta_aqua.this);

						builder.title = "Standort im Hintergrund";

						builder.applyStyle();

						builder.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren " +
								"und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, " +
								"stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";

						AppUtils.setDialogIcon(builder, R.mipmap.ic_information);

						builder.showIcon = true;

						// Opens the general application settings list, not this app's own detail
						// page.
						DialogInterface.OnClickListener okListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										startActivity(new Intent(Settings
												.ACTION_APPLICATION_SETTINGS));
									}
								};

						builder.positiveText = "ZU EINSTELLUNGEN";
						builder.positiveListener = okListener;

						builder.negativeText = "ANNULLIEREN";
						// The number passed to CancelClickListener varies between regions; its
						// meaning is defined in that class.
						builder.negativeListener = new CancelClickListener(20);

						// The neutral button opens the terms screen with a slide-right transition.
						DialogInterface.OnClickListener webDialDialogListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										cc_aer_sancta_aqua.this.startActivity
												(new Intent(cc_aer_sancta_aqua.this,
														cc_aer_terms_conditions.class));

										overridePendingTransition(R.anim.anim_slideright_in,
												R.anim.anim_slideright_out);
									}
								};

						builder.neutralText = "EINSATZBEDINGUNGEN";
						builder.neutralListener = webDialDialogListener;

						// With cancelable false, back press and outside taps do not close the
						// dialog, so one of the three buttons must be chosen.
						builder.cancelable = false;

						builder.show();
					}

					// English prompt, same layout as the German one.
					if (Region.equals("EN")) {
						AlertDialogBuilder builder = new AlertDialogBuilder(
								cc_aer_sancta_aqua.this);

						builder.title = "Background location";

						builder.applyStyle();

						builder.message = "To allow Butterfly to generate interactions and collect sports data in the background, " +
								"e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";

						AppUtils.setDialogIcon(builder, R.mipmap.ic_information);

						builder.showIcon = true;

						DialogInterface.OnClickListener okListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										startActivity(new Intent(Settings
												.ACTION_APPLICATION_SETTINGS));
									}
								};

						builder.positiveText = "GO TO SETTINGS";
						builder.positiveListener = okListener;

						builder.negativeText = "CANCEL";
						builder.negativeListener = new CancelClickListener(18);

						DialogInterface.OnClickListener webDialDialogListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										cc_aer_sancta_aqua.this.startActivity
												(new Intent(cc_aer_sancta_aqua.this,
														cc_aer_terms_conditions.class));

										overridePendingTransition(R.anim.anim_slideright_in,
												R.anim.anim_slideright_out);
									}
								};

						builder.neutralText = "TERMS AND CONDITIONS";
						builder.neutralListener = webDialDialogListener;

						builder.cancelable = false;

						builder.show();
					}

					// Dutch prompt, same layout.
					if (Region.equals("NL")) {
						AlertDialogBuilder builder = new AlertDialogBuilder(
								cc_aer_sancta_aqua.this);

						builder.title = "Achtergrond locatie";

						builder.applyStyle();

						builder.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en " +
								"sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie " +
								"'Altijd toestaan' in bij de locatie-instellingen.";

						AppUtils.setDialogIcon(builder, R.mipmap.ic_information);

						builder.showIcon = true;

						DialogInterface.OnClickListener okListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										startActivity(new Intent(Settings
												.ACTION_APPLICATION_SETTINGS));
									}
								};

						builder.positiveText = "GA NAAR INSTELLINGEN";
						builder.positiveListener = okListener;

						builder.negativeText = "ANNULEREN";
						builder.negativeListener = new CancelClickListener(18);

						DialogInterface.OnClickListener webDialDialogListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										cc_aer_sancta_aqua.this.startActivity
												(new Intent(cc_aer_sancta_aqua.this,
														cc_aer_terms_conditions.class));

										overridePendingTransition(R.anim.anim_slideright_in,
												R.anim.anim_slideright_out);
									}
								};

						builder.neutralText = "ALGEMENE VOORWAARDEN";
						builder.neutralListener = webDialDialogListener;

						builder.cancelable = false;

						builder.show();
					}

					// Polish prompt, same layout.
					if (Region.equals("PL")) {
						AlertDialogBuilder builder = new AlertDialogBuilder(
								cc_aer_sancta_aqua.this);

						builder.title = "Lokalizacja w tle";

						builder.applyStyle();

						builder.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych " +
								"sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w " +
								"ustawieniach lokalizacji.";

						AppUtils.setDialogIcon(builder, R.mipmap.ic_information);

						builder.showIcon = true;

						DialogInterface.OnClickListener okListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										startActivity(new Intent(Settings
												.ACTION_APPLICATION_SETTINGS));
									}
								};

						builder.positiveText = "PRZEJDŹ DO USTAWIEŃ";
						builder.positiveListener = okListener;

						builder.negativeText = "ANULUJ";
						builder.negativeListener = new CancelClickListener(19);

						DialogInterface.OnClickListener webDialDialogListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										cc_aer_sancta_aqua.this.startActivity
												(new Intent(cc_aer_sancta_aqua.this,
														cc_aer_terms_conditions.class));

										overridePendingTransition(R.anim.anim_slideright_in,
												R.anim.anim_slideright_out);
									}
								};

						builder.neutralText = "WARUNKI UŻYTKOWANIA";
						builder.neutralListener = webDialDialogListener;

						builder.cancelable = false;

						builder.show();
					}
				}
			}
		}

		// From Android 8 a service started while the app may go to the background must be started
		// as a foreground service, and the platform then expects it to call startForeground
		// promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			ContextCompat.startForegroundService(cc_aer_sancta_aqua.this,
					new Intent(cc_aer_sancta_aqua.this, cc_aer_location_service.class));
		else
			startService(new Intent(cc_aer_sancta_aqua.this, cc_aer_location_service.class));

		// With no active or no connected network, the error screen is opened on top; this activity
		// keeps going and finishes its setup.
		NetworkInfo activeNetInfo = ((ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			startActivity(new Intent(getBaseContext(), cc_aer_error.class));
			overridePendingTransition(2131427393, 2131427394);
		}

		locationManager = (LocationManager) getSystemService((Context.LOCATION_SERVICE));

		// minTime 0 and minDistance 0 ask both providers for every fix they produce, so zones are
		// checked as often as possible.
		locationManager.requestLocationUpdates("gps", 0,
				0, cc_aer_sancta_aqua.this);

		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, cc_aer_sancta_aqua.this);

		// An empty Criteria with enabledOnly false lets the manager return any provider; the last
		// known location it returns is not used.
		Criteria criteria = new Criteria();

		String provider = locationManager.getBestProvider(criteria, false);

		locationManager.getLastKnownLocation(provider);

		// Builds the song list from the device's external audio store.
		songListView = (ListView) findViewById(R.id.songList);
		songList = new ArrayList();

		ContentResolver musicResolver = getContentResolver();

		Cursor musicCursor = musicResolver.query(android.provider.MediaStore.Audio
				.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

		// A null cursor or an empty result leaves the list empty, and the header and adapter are
		// still set up.
		if (musicCursor != null && musicCursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop, and reused for every row.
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

		// The comparator's ordering is decided by SongComparator; sorting happens before the
		// adapter is created so the list appears in that order.
		Collections.sort(songList, new SongComparator(5));

		ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.cc_aer_lylrosa_list_header,
				songListView, false);

		// The header is added before setAdapter, which older ListView versions require.
		songListView.addHeaderView(header);

		SongAdapter songAdt = new SongAdapter(this, songList);
		songListView.setAdapter(songAdt);

		// Builds the media controller anchored to the song list; onResume and songPicked rebuild
		// it later when needed.
		setupMediaController();
	}

	/**
	 * Inflates the shared menu and makes the rate-platform item visible, since it may be hidden in
	 * that menu by default.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		optionsMenu = menu;

		optionsMenu.findItem(R.id.action_rate_platform).setVisible(true);

		return true;
	}

	/**
	 * Tear-down path: marks the contact status, unregisters the receiver, stops both services,
	 * releases audio, sensor and location listeners, unbinds the music service and saves the
	 * session.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();

		SharedPreferences appPrefs = PreferenceManager
				.getDefaultSharedPreferences(cc_aer_sancta_aqua.this);

		String userID = appPrefs.getString("USER_ID", "");

		String email = appPrefs.getString("EMAIL", "");

		if (userID != "") {
			try {
				// Sets InterconnectStatus to 1 for this user's email; a null connection here ends
				// as a NullPointerException, caught below as a runtime error with the connection
				// icon.
				connection = openConnection();

				String cursoroor = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? " +
						"WHERE InterconnectEmailContact=?";

				PreparedStatement sql_ = connection.prepareStatement(cursoroor);
				sql_.setInt(1, 1);
				sql_.setString(2, email);

				sql_.executeUpdate();
				sql_.close();
			} catch (SQLException e1) {
				statusImage.setImageResource(R.mipmap.ic_sql_error);
			} catch (RuntimeException e2) {
				statusImage.setImageResource(R.mipmap.ic_connection);
			}
		}

		// If unregistering throws, the error screen is shown instead of crashing during destroy.
		if (actionReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
			} catch (Exception ex) {
				startActivity(new Intent(getBaseContext(), cc_aer_error.class));
				overridePendingTransition(2131427393, 2131427394);
			}
		}

		// Dismissing here keeps a dialog opened by the home action from outliving its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Both services are stopped by explicit intent; stopService on a service that is not
		// running has no effect.
		stopService(new Intent(cc_aer_sancta_aqua.this, cc_aer_location_service.class));

		stopService(new Intent(this, cc_aer_music_service.class));

		releaseMediaPlayer();
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
		unbindService(serviceConnection);

		// Guarded by sessionRecorded, so it does nothing if the home action already saved the
		// session.
		saveSession();

		finish();
	}

	/**
	 * Runs for every location fix: derives speed, distance and calories, tests each active zone in
	 * order and finally shows the rating dialog if a zone asked for it.
	 */
	@Override
	public final void onLocationChanged(Location location) {
		SharedPreferences appPrefs = PreferenceManager.
				getDefaultSharedPreferences(cc_aer_sancta_aqua.this);

		String userID = appPrefs.getString("USER_ID", "");

		// Missing KG or HEIGHT default to 0, which makes distance and calories 0 for this fix.
		int Kg = appPrefs.getInt("KG", 0);
		int Height = appPrefs.getInt("HEIGHT", 0);

		// The speed saved by an earlier clock-out or exit zone; it is what the database receives,
		// while this fix's speed is stored only after the update.
		float fSpeed = appPrefs.getFloat("SPEED", 0);

		double Latitude = location.getLatitude();
		double Longitude = location.getLongitude();

		// Date and time are taken once per fix, so every zone in this call writes the same
		// timestamp.
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy");
		String strDate = AppUtils.formatNow(sdfDate);

		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

		String strTime = AppUtils.formatNow(sdfTime);

		// Speed of this fix as computed by AppUtils from the location; it chooses the calorie
		// coefficient and may be stored as SPEED.
		float fINTSpeedKmh = AppUtils.speedOf(location, 3600, 1000);

		// Example: HEIGHT 180 gives a step length of 180 × 0.415 = 74.7; with 2000 steps, 2000 ×
		// 74.7 / 100000 = 1.494 for fKilometer.
		double step_Length = Height * 0.415;
		float fKilometer = (float) (stepCount * step_Length) / 100000;

		double Coefficient = 0;

		double Calories = 0;

		// Up to 7.5 uses the walking coefficient 0.8, above it the running coefficient 1.02; the
		// matching flag is set and never cleared.
		if (fINTSpeedKmh <= 7.5) {
			walkingSpeed = true;
			Coefficient = 0.8;
		}

		if (fINTSpeedKmh > 7.5) {
			runningSpeed = true;
			Coefficient = 1.02;
		}

		// Example: walking at KG 70 over 1.494 gives 0.8 × 70 × 1.494 = 83.664.
		Calories = Coefficient * Kg * fKilometer;

		// Each zone reacts once, when the user comes within range of its coordinates;
		// errors while checking a zone leave it active for the next location update.

		//=======================================START SESSION==============================================

		if (zone1Active)
			try {
				// Start zone: triggers within 20 metres of its point, writes the start of the
				// session and re-arms location updates.
				Location.distanceBetween(zone1Lat, zone1Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					// Location updates are removed before the database work and requested again by
					// resumeTracking, so no further fix arrives while this update is being sent.
					locationManager.removeUpdates(cc_aer_sancta_aqua.this);

					// The previous cue is freed first; the new one is created even when muted, but
					// only started if interactions are on.
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755062);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					statusImage.setImageURI(null);
					statusImage.setImageResource(R.mipmap.ic_start);

					if (userID != "") {
						try {
							connection = openConnection();

							if (connection == null) {
								Toast.makeText(getBaseContext(), "Please check your internet connection!",
										Toast.LENGTH_SHORT).show();
							} else {
								// Sets today's date as activity, platform 10 as last platform,
								// increments Platforms and ActiveAirPoints by 1 and stores the
								// start time for this user.
								String CLOCK = "UPDATE cc_user_data SET UserActivity=?, " +
										"LastPlatform=?, Platforms=Platforms+?, " +
										"ActiveAirPoints=ActiveAirPoints+?, StartTime=?" +
										" WHERE UserID=?";

								PreparedStatement sql_ = connection.prepareStatement(CLOCK);
								sql_.setString(1, strDate);
								sql_.setInt(2, 10);
								sql_.setInt(3, 1);
								sql_.setInt(4, 1);
								sql_.setString(5, strTime);
								sql_.setString(6, userID);

								sql_.executeUpdate();
								sql_.close();
							}
						} catch (SQLException e1) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} catch (RuntimeException e2) {
							statusImage.setImageResource(R.mipmap.ic_connection);
						} finally {
							// dataSent is set by zones 19 and 20, so reaching the start again
							// after a completed lap asks for the rating dialog at the end of this
							// call.
							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);

								pendingNotify = true;
							}

							resumeTracking();

							sessionDirty = true;

							zone1Active = false;
						}
					} else {
						if (dataSent) {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							pendingNotify = true;
						}

						// Without a user ID no database write happens, but the same follow-up
						// steps run so tracking continues.
						resumeTracking();

						sessionDirty = true;
					}

					// Cleared on both paths, so the start zone fires once per activity instance
					// unless an exception escapes first.
					zone1Active = false;
				}
			} catch (Exception e) {
			}

		//================================================LAP ZONES=======================================================

		if (zone2Active)
			try {
				// Lap zones 2 to 19 share one shape: cue sound, start icon, flag cleared; zone 2
				// additionally marks the session as dirty.
				Location.distanceBetween(zone2Lat, zone2Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755034);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone2Active = false;
							// sessionDirty is what zone 20 checks before it asks for the rating
							// dialog, so the end zone only prompts once the lap has started.
							sessionDirty = true;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; it uses the same cue sound as zones 7 and 12.
		if (zone3Active)
			try {
				Location.distanceBetween(zone3Lat, zone3Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755055);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone3Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone with its own cue sound.
		if (zone4Active)
			try {
				Location.distanceBetween(zone4Lat, zone4Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755046);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone4Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; it shares its cue sound with zones 16 and 18.
		if (zone5Active)
			try {
				Location.distanceBetween(zone5Lat, zone5Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755054);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone5Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; it shares its cue sound with zone 13.
		if (zone6Active)
			try {
				Location.distanceBetween(zone6Lat, zone6Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755040);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone6Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone, same pattern as zone 3.
		if (zone7Active)
			try {
				Location.distanceBetween(zone7Lat, zone7Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755055);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone7Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; it shares its cue sound with zone 19.
		if (zone8Active)
			try {
				Location.distanceBetween(zone8Lat, zone8Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755050);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone8Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; it shares its cue sound with zone 2.
		if (zone9Active)
			try {
				Location.distanceBetween(zone9Lat, zone9Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755034);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone9Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone; saveSession also checks its flag before writing the platform update.
		if (zone10Active)
			try {
				Location.distanceBetween(zone10Lat, zone10Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755032);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone10Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		if (zone11Active)
			try {
				// Clock-out zone: like the start zone it pauses location updates, but it writes
				// the speed, distance and calories estimated so far.
				Location.distanceBetween(zone11Lat, zone11Lng, Latitude, Longitude, distanceResults);

				if (distanceResults[0] < 20) {
					locationManager.removeUpdates(cc_aer_sancta_aqua.this);

					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755052);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					statusImage.setImageURI(null);
					statusImage.setImageResource(R.mipmap.ic_start);

					if (dataSent) {
						statusImage.setImageURI(null);
						statusImage.setImageResource(R.mipmap.ic_start);
					}

					if (userID != "") {
						try {
							connection = openConnection();

							if (connection == null) {
								Toast.makeText(getBaseContext(), "Please check your internet connection!",
										Toast.LENGTH_SHORT).show();
							} else {
								// ActiveAirPoints goes up by 1 again; Speed, Km and Kcal are
								// overwritten, not added.
								String CLOCKOUT = "UPDATE cc_user_data SET UserActivity=?, " +
										"LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, " +
										"Speed=?, Km=?, Kcal=? " +
										"WHERE UserID=?";

								PreparedStatement sql_ = connection.prepareStatement(CLOCKOUT);
								sql_.setString(1, strDate);
								sql_.setInt(2, 10);
								sql_.setInt(3, 1);
								// Sends the stored speed from a previous fix, not fINTSpeedKmh.
								sql_.setFloat(4, fSpeed);
								sql_.setFloat(5, fKilometer);
								sql_.setDouble(6, Calories);
								sql_.setString(7, userID);

								sql_.executeUpdate();
								sql_.close();
							}
						} catch (SQLException e1) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} catch (RuntimeException e2) {
							statusImage.setImageResource(R.mipmap.ic_connection);
						} finally {
							// Only speeds strictly between 0 and 17 are stored, so a standing fix
							// at 0 or a jump above 17 leaves the previous value in place.
							if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
								SharedPreferences.Editor myEditor =
										appPrefs.edit();
								myEditor.putFloat("SPEED",
										fINTSpeedKmh);
								myEditor.apply();
							}

							resumeTracking();

							zone11Active = false;
						}
					} else {
						if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
							SharedPreferences.Editor myEditor =
									appPrefs.edit();
							myEditor.putFloat("SPEED",
									fINTSpeedKmh);
							myEditor.apply();
						}

						resumeTracking();
					}

					zone11Active = false;
				}
			} catch (Exception e) {
			}

		// Lap zone, same pattern as zone 3.
		if (zone12Active)
			try {
				Location.distanceBetween(zone12Lat, zone12Lng, Latitude, Longitude, distanceResults);

				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755055);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone12Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone, same pattern as zone 6.
		if (zone13Active)
			try {
				Location.distanceBetween(zone13Lat, this.zone13Lng, Latitude,
						Longitude, this.distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755040);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone13Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone with its own cue sound.
		if (zone14Active)
			try {
				Location.distanceBetween(zone14Lat, zone14Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755071);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone14Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone with its own cue sound.
		if (zone15Active)
			try {
				Location.distanceBetween(zone15Lat, zone15Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755035);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone15Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone, same pattern as zone 5.
		if (zone16Active)
			try {
				Location.distanceBetween(this.zone16Lat, zone16Lng, Latitude, Longitude, this.distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755054);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone16Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone with its own cue sound.
		if (zone17Active)
			try {
				Location.distanceBetween(this.zone17Lat, zone17Lng, Latitude, Longitude, this.distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755043);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone17Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		// Lap zone, same pattern as zone 5.
		if (zone18Active)
			try {
				Location.distanceBetween(zone18Lat, zone18Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755054);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone18Active = false;
						}
					}
				}
			} catch (Exception e) {
			}

		if (zone19Active)
			try {
				// Last lap zone; besides closing itself it marks the lap data as sent.
				Location.distanceBetween(this.zone19Lat, this.zone19Lng, Latitude, Longitude, this.distanceResults);
				if (distanceResults[0] < 20) {
					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755050);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (distanceResults[0] <= 20) {
						try {
							statusImage.setImageURI(null);
							statusImage.setImageResource(R.mipmap.ic_start);

							if (dataSent) {
								statusImage.setImageURI(null);
								statusImage.setImageResource(R.mipmap.ic_start);
							}
						} catch (Exception e) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} finally {
							zone19Active = false;

							// Setting dataSent here means a later return to the start zone will
							// ask for the rating dialog.
							dataSent = true;
						}
					}
				}
			} catch (Exception e) {
			}

		//=================================================END SESSION=================================================

		if (zone20Active)
			try {
				// End zone: pauses updates, writes the end time and, if the lap was started, asks
				// for the rating dialog.
				Location.distanceBetween(zone20Lat, zone20Lng, Latitude, Longitude, this.distanceResults);
				if (distanceResults[0] < 20) {
					locationManager.removeUpdates(cc_aer_sancta_aqua.this);

					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755063);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					statusImage.setImageURI(null);
					statusImage.setImageResource(R.mipmap.ic_start);

					if (userID != "") {
						try {
							connection = openConnection();

							if (connection == null) {
								Toast.makeText(getBaseContext(), "Please check your internet connection!",
										Toast.LENGTH_SHORT).show();
							} else {
								String CLOCKOUT = "UPDATE cc_user_data SET UserActivity=?, " +
										"LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, " +
										"EndTime=? WHERE UserID=?";

								PreparedStatement sql_ = connection.prepareStatement(CLOCKOUT);
								sql_.setString(1, strDate);
								sql_.setInt(2, 10);
								sql_.setInt(3, 1);
								sql_.setString(4, strTime);
								sql_.setString(5, userID);

								sql_.executeUpdate();
								sql_.close();
							}
						} catch (SQLException e1) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} catch (RuntimeException e2) {
							statusImage.setImageResource(R.mipmap.ic_connection);
						} finally {
							// pendingNotify is read at the end of this same call, so the dialog
							// appears right after the end zone fires.
							if (sessionDirty)
								pendingNotify = true;

							resumeTracking();

							dataSent = true;

							zone20Active = false;
						}
					} else {
						if (sessionDirty)
							pendingNotify = true;

						resumeTracking();

						dataSent = true;
					}

					zone20Active = false;
				}
			} catch (Exception e) {
			}

		//=================================================PLATFORM EXIT ZONES=================================================

		if (zone21Active)
			try {
				// Exit zones use a wider 50-metre radius than the 20 metres of the course points.
				Location.distanceBetween(zone21Lat, zone21Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 50) {
					locationManager.removeUpdates(cc_aer_sancta_aqua.this);

					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755061);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (userID != "") {
						try {
							connection = openConnection();

							if (connection == null) {
								Toast.makeText(getBaseContext(), "Please check your internet connection!",
										Toast.LENGTH_SHORT).show();
							} else {
								// Final update for this platform; Rating is reset to 0, and Speed,
								// Km and Kcal are overwritten with the current estimates.
								String ID = "UPDATE cc_user_data SET UserActivity=?, " +
										"LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=?" +
										" WHERE UserID=?";

								PreparedStatement sql_ = connection.prepareStatement(ID);
								sql_.setString(1, strDate);
								sql_.setInt(2, 10);
								sql_.setFloat(3, fSpeed);
								sql_.setFloat(4, fKilometer);
								sql_.setDouble(5, Calories);
								sql_.setInt(6, 0);
								sql_.setString(7, userID);

								sql_.executeUpdate();
								sql_.close();
							}
						} catch (SQLException e1) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} catch (RuntimeException e2) {
							statusImage.setImageResource(R.mipmap.ic_connection);
						} finally {
							if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
								SharedPreferences.Editor myEditor =
										appPrefs.edit();
								myEditor.putFloat("SPEED",
										fINTSpeedKmh);
								myEditor.apply();
							}

							resumeTracking();

							zone21Active = false;
						}
					} else {
						if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
							SharedPreferences.Editor myEditor =
									appPrefs.edit();
							myEditor.putFloat("SPEED",
									fINTSpeedKmh);
							myEditor.apply();
						}

						resumeTracking();
					}

					zone21Active = false;
				}
			} catch (Exception e) {
			}

		if (zone22Active)
			try {
				// Second exit point, same behaviour as zone 21; saveSession writes totals once
				// either exit has fired.
				Location.distanceBetween(zone22Lat, zone22Lng, Latitude, Longitude, distanceResults);
				if (distanceResults[0] < 50) {
					locationManager.removeUpdates(cc_aer_sancta_aqua.this);

					releaseMediaPlayer();

					mediaPlayer = MediaPlayer.create(cc_aer_sancta_aqua.this, 2131755061);

					if (!interactionsMuted) {
						mediaPlayer.start();
					}

					if (userID != "") {
						try {
							connection = openConnection();

							if (connection == null) {
								Toast.makeText(getBaseContext(), "Please check your internet connection!",
										Toast.LENGTH_SHORT).show();
							} else {
								String ID = "UPDATE cc_user_data SET UserActivity=?, " +
										"LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=?" +
										" WHERE UserID=?";

								PreparedStatement sql_ = connection.prepareStatement(ID);
								sql_.setString(1, strDate);
								sql_.setInt(2, 10);
								sql_.setFloat(3, fSpeed);
								sql_.setFloat(4, fKilometer);
								sql_.setDouble(5, Calories);
								sql_.setInt(6, 0);
								sql_.setString(7, userID);

								sql_.executeUpdate();
								sql_.close();
							}
						} catch (SQLException e1) {
							statusImage.setImageResource(R.mipmap.ic_sql_error);
						} catch (RuntimeException e2) {
							statusImage.setImageResource(R.mipmap.ic_connection);
						} finally {
							if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
								SharedPreferences.Editor myEditor =
										appPrefs.edit();
								myEditor.putFloat("SPEED",
										fINTSpeedKmh);
								myEditor.apply();
							}

							resumeTracking();

							zone22Active = false;
						}
					} else {
						if (fINTSpeedKmh > 0 && fINTSpeedKmh < 17) {
							SharedPreferences.Editor myEditor =
									appPrefs.edit();
							myEditor.putFloat("SPEED",
									fINTSpeedKmh);
							myEditor.apply();
						}

						resumeTracking();
					}

					zone22Active = false;
				}
			} catch (Exception e) {
			}

		//==========================================ANALYZE_PLATFORM_STATUS=======================================================

		if (pendingNotify)
			try {
				AssessmentBuilder AssessmentBuilder = new AssessmentBuilder(
						this);
				AssessmentBuilder.setPlatform("Sancta Aqua");
				AssessmentBuilder.applyDefaults();
				AssessmentBuilder.applyStyle();
				// This activity receives the chosen rating through saveRating.
				AssessmentBuilder.setListener(cc_aer_sancta_aqua.this);
				AssessmentBuilder.show();
			} catch (Exception D) {
				Toast.makeText(this,
						"An error occurred while assessing the platform condition. Please try again later.",
						Toast.LENGTH_SHORT).show();

			} finally {
				pendingNotify = false;
			}
	}

	/**
	 * Menu handling; every path returns true, so no item is passed on to the superclass.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_rate_platform:

				// Opens the rating screen with this platform's name as the origin and finishes
				// this activity, which runs onDestroy and saves the session.
				Intent Intent = new Intent(getBaseContext(),
						cc_aer_rate_platform.class);

				Intent.putExtra("FROM_ACTIVITY", "Sancta Aqua");

				startActivity(Intent);

				finish();

				break;
			case R.id.action_lock:

				// Redundant with the case label but harmless; lock and mute only switch on here,
				// and onBackPressed switches them off.
				if (item.getItemId() == R.id.action_lock) {
					item.setIcon(getResources().getDrawable(R.mipmap.ic_lock));
					// FLAG_NOT_TOUCHABLE makes the window ignore touches while key events such as
					// back still arrive, which is how onBackPressed unlocks it.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.action_interactions:

				if (item.getItemId() == R.id.action_interactions) {
					item.setIcon(getResources().getDrawable(R.mipmap.ic_mute));

					// Checked before every cue start in onLocationChanged; players are still
					// created while muted.
					interactionsMuted = true;

					Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
				}

				break;
			case android.R.id.home:
				// Up navigation shows a non-cancelable spinner, saves and stops tracking, and
				// after 5 seconds opens the next screen and dismisses the spinner.
				progressDialog = new ProgressDialog(cc_aer_sancta_aqua.this);

				progressDialog.setIcon(R.mipmap.ic_information);

				progressDialog.setMessage("Sending data to app-server.example ...");
				progressDialog.setTitle(getString(R.string.title_progress));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();

				progressDialog.setCancelable(false);

				// saveSession runs before stopTracking so that the stored settings and zone flags
				// it reads are still those of this session.
				saveSession();

				stopTracking();

				// The Handler is created on the main thread, so the delayed start and dismiss run
				// there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(cc_aer_sancta_aqua.this,
								cc_aer_jungle_hero.class));

						overridePendingTransition(2131427393, 2131427394);
						progressDialog.dismiss();
					}
				}, 5000);

				return true;
		}

		return true;
	}

	/**
	 * Back does not close the screen: it undoes lock and mute, restores their icons, and shows a
	 * dialog whose CLOSE button decides whether to leave.
	 */
	@Override
	public final void onBackPressed() {
		optionsMenu = optionsMenu;

		Drawable drawable = getResources().getDrawable(R.mipmap.ic_unlock);
		optionsMenu.findItem(R.id.action_lock).setIcon(drawable);

		// Clearing the flag gives touch input back to the window after a lock from the menu.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		drawable = getResources().getDrawable(R.mipmap.ic_earmuff);
		optionsMenu.findItem(R.id.action_interactions).setIcon(drawable);

		interactionsMuted = false;

		AlertDialogBuilder builder = new AlertDialogBuilder(this);

		builder.title = "Unlock / Close";

		builder.applyStyle();

		builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\n" +
				"Exiting the player on the platform may result in the loss of sports scores.";

		AppUtils.setDialogIcon(builder, R.mipmap.ic_information);

		builder.showIcon = true;

		builder.positiveText = "CANCEL";
		builder.positiveListener = new CancelClickListener(19);

		builder.negativeText = "CLOSE";
		// CLOSE is the negative button and CANCEL the positive one; what CLOSE does is defined by
		// DialogActionListener.
		builder.negativeListener = new DialogActionListener(this, 7);

		builder.cancelable = false;

		// AppUtils.showDialog shows the dialog and returns an object that runs DelayedRunnable
		// with this activity 2 seconds later.
		AppUtils.showDialog(builder).postDelayed(new DelayedRunnable(this, 1), 2000L);
	}

	/**
	 * Called when a location provider is switched off; offers the location source settings and
	 * cannot be dismissed except by its buttons.
	 */
	@Override
	public final void onProviderDisabled(String provider) {
		AlertDialog.Builder builderLocation = new AlertDialog.Builder(this);
		builderLocation.setTitle("Location");
		builderLocation.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
		builderLocation.setIcon(R.mipmap.ic_information);
		builderLocation.setPositiveButton("GO TO SETTINGS",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings
								.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});

		builderLocation.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = builderLocation.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		// The button exists only after show(), so it is looked up afterwards for recoloring.
		Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

		AppUtils.colorButtons("#6600cc",
				buttonPositive, alertDialog, -2).setTextColor(Color.parseColor("#111111"));
	}

	/**
	 * Only a toast; updates from the re-enabled provider resume on their own because the request
	 * is still registered.
	 */
	@Override
	public final void onProviderEnabled(String provider) {
		Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onStatusChanged(String provider, int status,
								Bundle extras) {
	}

	/**
	 * paused makes the next onResume rebuild the media controller.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		paused = true;

		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The controller is rebuilt only after a pause, not on the first resume after onCreate, which
	 * already built one.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		if (paused) {
			setupMediaController();
			paused = false;
		}
	}

	/**
	 * Only accelerometer events are passed on; timestamp and the x, y, z values go to the step
	 * detector.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			pedometer.update(event.timestamp, event.values[0],
					event.values[1], event.values[2]);
		}
	}

	/**
	 * Binds and starts the music service only when serviceIntent is null: the first start, or
	 * after stopTracking has cleared it.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		if (serviceIntent == null) {
			serviceIntent = new Intent(this, cc_aer_music_service.class);
			bindService(serviceIntent, serviceConnection, Context.
					BIND_AUTO_CREATE);

			startService(serviceIntent);
		}
	}

	/**
	 * Field initializer runs during construction, so the connection object exists before onStart
	 * uses it.
	 */
	public final MusicServiceConnection serviceConnection = new MusicServiceConnection(this, 5);

	@Override
	public final void onStop() {
		mediaController.getClass();
		super.onStop();
	}

	/**
	 * Song item click handler: plays the picked entry, rebuilds the controller if a pause happened
	 * since, and shows it.
	 */
	public void songPicked(View view) {
		// The position comes from the clicked view through AppUtils; the header view in the list
		// must not shift this index, or the wrong song plays.
		musicService.songPosition = AppUtils.songIndex(view);

		musicService.playSong();

		if (resumeNeeded) {
			setupMediaController();
			resumeNeeded = false;
		}

		mediaController.show(0);
	}

	/**
	 * Returns 0 unless the service exists, is bound and is playing, so a paused track reports a
	 * duration of 0.
	 */
	@Override
	public final int getDuration() {
		return musicService != null && musicBound && musicService.player
				.isPlaying() ?
				musicService.player.getDuration() : 0;
	}

	/**
	 * Same guard as getDuration: a paused track reports position 0.
	 */
	@Override
	public final int getCurrentPosition() {
		return musicService != null && musicBound && musicService.player.isPlaying() ?
				musicService.player.getCurrentPosition() : 0;
	}

	/**
	 * Delegates straight to the service without the null check used by the getters.
	 */
	@Override
	public final void seekTo(int pos) {
		musicService.seek(pos);
	}

	/**
	 * Marks that the controller must be rebuilt on the next song pick, then pauses the service
	 * player.
	 */
	@Override
	public final void pause() {
		resumeNeeded = true;

		musicService.pausePlayer();
	}

	@Override
	public final boolean isPlaying() {
		return musicService != null && musicBound ? musicService.player.isPlaying() :
				false;
	}

	/**
	 * Local playback has no buffering, so 0 is reported.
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
	 * 0 means no audio session id is exposed to the controller.
	 */
	@Override
	public final int getAudioSessionId() {
		return 0;
	}

	/**
	 * Resumes playback through the service.
	 */
	@Override
	public final void start() {
		musicService.startPlayer();
	}

	/**
	 * Adds this session's distance and calories to the daily totals in shared preferences, then
	 * writes those totals and a session row to the database.
	 */
	public final void saveSession() {
		if (sessionRecorded) {
			return;
		}
		sessionRecorded = true;
		SharedPreferences appPrefs = PreferenceManager
				.getDefaultSharedPreferences(cc_aer_sancta_aqua.this);

		String userID = appPrefs.getString("USER_ID", "");
		String email = appPrefs.getString("EMAIL", "");

		int Kg = appPrefs.getInt("KG", 0);
		int Height = appPrefs.getInt("HEIGHT", 0);

		float fSpeed = appPrefs.getFloat("SPEED", 0);

		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy");
		String strDate = AppUtils.formatNow(sdfDate);

		// Same step-based estimate as onLocationChanged, using the full step count.
		double step_Length = Height * 0.415;
		float fKilometer = (float) (stepCount * step_Length) / 100000;

		//KM
		double Coefficient = 0;

		// If neither speed flag was ever set, the coefficient stays 0 and calories are 0; if both
		// were set, running wins because it is checked last.
		if (walkingSpeed) {
			Coefficient = 0.8;
		}

		if (runningSpeed) {
			Coefficient = 1.02;
		}

		float Calories = (float) (Coefficient * Kg * fKilometer);
		//KCAL

		// daily totals are kept in the shared preferences
		String sessionSavedDate = appPrefs.getString("DATE", "");

		// DATE holds the day of the stored totals; an empty value means no totals have been saved
		// yet.
		if (!TextUtils.isEmpty(sessionSavedDate)) {
			DateTimeFormatter Format = DateFormats.dateFormatter();

			// Both strings use the MM-dd-yyyy layout written by this method, so
			// DateFormats.dateFormatter must parse that layout or parse throws.
			LocalDate sessionSavedDateDate = LocalDate.parse(sessionSavedDate, Format);
			LocalDate SavedDate = LocalDate.parse(strDate, Format);

			long DaysBetween = ChronoUnit.DAYS.between(sessionSavedDateDate, SavedDate);

			// Same day: totals grow, e.g. 1.2 saved plus 1.494 now gives 2.694.
			if (DaysBetween == 0) {
				float totalDistance = appPrefs.getFloat("DISTANCE", 0);
				float totalCalories = appPrefs.getFloat("CALORIES", 0);

				totalDistance += fKilometer;
				totalCalories += Calories;

				AppUtils.putFloats(appPrefs, "DISTANCE", totalDistance, "CALORIES", totalCalories);
			} else {
				// Any other day difference, earlier or later, replaces the totals with this
				// session's values and stores today as DATE.
				AppUtils.putStringAndApply(strDate, AppUtils.editFloats(appPrefs, "DISTANCE",
						fKilometer, "CALORIES", Calories), "DATE");
			}
		} else {
			AppUtils.putStringAndApply(strDate, AppUtils.editFloats(appPrefs, "DISTANCE",
					fKilometer, "CALORIES", Calories), "DATE");
		}

		// Read back after the write, so the remote values are the daily totals, not only this
		// session.
		float sharedPrefsTotalDistance = appPrefs.getFloat("DISTANCE", 0);
		double sharedPrefsTotalCalories = appPrefs.getFloat("CALORIES", 0);

		// Example: a distance total of 1.494 gives 1.494 × 100 / 6 = 24.9, rounded to Vitality 25.
		double ACTIVE_MINUTES = (sharedPrefsTotalDistance * 100.0) / 6;
		int Vitality = (int) Math.round(ACTIVE_MINUTES);

		// Km and Kcal are written only once at least one exit zone has fired.
		if (!zone21Active || !zone22Active)
			try {
				connection = openConnection();

				if (connection == null) {
					Toast.makeText(getBaseContext(), "Please check your internet connection!",
							Toast.LENGTH_SHORT).show();
				} else {
					String ID = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID=?";

					PreparedStatement sql_ = connection.prepareStatement(ID);

					sql_.setFloat(1, sharedPrefsTotalDistance);
					sql_.setDouble(2, sharedPrefsTotalCalories);
					sql_.setString(3, userID);

					sql_.executeUpdate();
					sql_.close();
				}
			} catch (SQLException e1) {
				statusImage.setImageResource(R.mipmap.ic_sql_error);
			} catch (RuntimeException e2) {
				statusImage.setImageResource(R.mipmap.ic_connection);
			}

		try {
			connection = openConnection();

			if (connection == null) {
				Toast.makeText(getBaseContext(), "Please check your internet connection!",
						Toast.LENGTH_SHORT).show();
			} else {
				// One session row is inserted on every first call, whether or not any zone fired,
				// with 10 as platform.
				String SESSION = "INSERT INTO cc_activity_session_data"
						+ " (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality)"
						+ " VALUES(?,?,?,?,?,?,?)";

				PreparedStatement sql_ = connection.prepareStatement(SESSION);

				sql_.setString(1, email);
				sql_.setString(2, strDate);
				sql_.setInt(3, 10);
				sql_.setFloat(4, sharedPrefsTotalDistance);
				sql_.setFloat(5, fSpeed);
				sql_.setDouble(6, sharedPrefsTotalCalories);
				sql_.setInt(7, Vitality);

				sql_.executeUpdate();
				sql_.close();
			}
		} catch (SQLException e1) {
			statusImage.setImageResource(R.mipmap.ic_sql_error);
		} catch (RuntimeException e2) {
			statusImage.setImageResource(R.mipmap.ic_connection);
		}

		// The platform row is updated only when the exit, start, mid-lap and end zones 21, 1, 10
		// and 20 have all fired.
		if (!zone21Active && !zone1Active && !zone10Active && !zone20Active)
			try {
				connection = openConnection();

				if (connection == null) {
					Toast.makeText(getBaseContext(), "Please check your internet connection!",
							Toast.LENGTH_SHORT).show();
				} else {
					String POINTS = "UPDATE cc_platform_data SET PlatformATS=?" +
							" WHERE Platform='Sancta Aqua'";

					PreparedStatement sql_ = connection.prepareStatement(POINTS);

					sql_.setInt(1, 1);

					sql_.executeUpdate();
					sql_.close();
				}
			} catch (SQLException e1) {
				statusImage.setImageResource(R.mipmap.ic_sql_error);
			} catch (RuntimeException e2) {
				statusImage.setImageResource(R.mipmap.ic_connection);
			}
	}

	/**
	 * Stops playback if running, then reset and release free native resources; nulling the field
	 * keeps a released player from being used again.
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
	 * Returns a fresh JDBC connection or null; every failure sets the status icon here, so callers
	 * only need to handle the null.
	 */
	public final Connection openConnection() {
		// Runs the setup in AppUtils before any connection work.
		AppUtils.prepareConnection();

		try {
			// Closing the old connection first means every caller owns only the newest one;
			// anything still using the old one fails.
			if (connection != null) {
				connection.close();
			}
			// loads and registers the jTDS driver
			Class.forName(net.sourceforge.jtds.jdbc.Driver.class.getName()).newInstance();

			return DriverManager.getConnection("jdbc:jtds:sqlserver://sql-server.example;"
					+ "database=DATABASE_NAME;user=DATABASE_USER;password=DATABASE_PASSWORD");
		} catch (SQLException e) {
			statusImage.setImageResource(R.mipmap.ic_sql_error);
		} catch (ClassNotFoundException e) {
			statusImage.setImageResource(R.mipmap.ic_connection);
		} catch (Exception e) {
			statusImage.setImageResource(R.mipmap.ic_connection);
		}

		return null;
	}

	/**
	 * Requests location updates again after a zone paused them, then records the active route for
	 * this user's email.
	 */
	public final void resumeTracking() {
		SharedPreferences appPrefs = PreferenceManager
				.getDefaultSharedPreferences(cc_aer_sancta_aqua.this);

		String userID = appPrefs.getString("USER_ID", "");
		String email = appPrefs.getString("EMAIL", "");
		int userPlatform = appPrefs.getInt("PLATFORM", 0);

		// Requests the same updates as onCreate, so a zone that removed updates is matched by this
		// call.
		locationManager = (LocationManager) getSystemService((Context.LOCATION_SERVICE));

		locationManager.requestLocationUpdates("gps", 0,
				0, cc_aer_sancta_aqua.this);

		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, cc_aer_sancta_aqua.this);

		Criteria criteria = new Criteria();

		String provider = locationManager.getBestProvider(criteria, false);

		locationManager.getLastKnownLocation(provider);

		if (userID != "") {
			try {
				connection = openConnection();

				String cursoroor = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?," +
						" InterconnectStatus=? WHERE InterconnectEmailContact=?";

				Date currentDate = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				String dateToStr = dateFormat.format(currentDate);

				// The status written is 1000 plus the stored PLATFORM value, e.g. PLATFORM 10
				// gives 1010; onDestroy later writes 1 for the same email.
				int RouteActive = 1000 + userPlatform;

				// A null connection reaches here as a NullPointerException and is reported by the
				// runtime catch below.
				PreparedStatement sql_ = connection.prepareStatement(cursoroor);
				sql_.setString(1, dateToStr);
				sql_.setInt(2, RouteActive);
				sql_.setString(3, email);

				sql_.executeUpdate();
				sql_.close();
			} catch (SQLException e1) {
				statusImage.setImageResource(R.mipmap.ic_sql_error);
			} catch (RuntimeException e2) {
				statusImage.setImageResource(R.mipmap.ic_connection);
			}
		}
	}

	/**
	 * Shuts tracking down before leaving through the home action: services, cue audio, sensor and
	 * location listeners, and the music service references.
	 */
	public final void stopTracking() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"solretor.com.aer::cc_wake_lock");
			wakeLock.acquire();

			wakeLock.release();
			wakeLock = null;
		}

		// Both the location and music services are stopped; the music service is stopped again
		// through serviceIntent when that is set.
		stopService(new Intent(cc_aer_sancta_aqua.this, cc_aer_location_service.class));
		stopService(new Intent(this, cc_aer_music_service.class));

		releaseMediaPlayer();

		if (serviceIntent != null) {
			stopService(serviceIntent);
		}

		sensorManager.unregisterListener(this);

		locationManager.removeUpdates(this);

		// Clearing both lets onStart bind and start the music service anew if the activity comes
		// back.
		musicService = null;
		serviceIntent = null;
	}

	/**
	 * Builds a new controller each time; previous and next buttons use PrevNextListener with this
	 * activity and 0 or 1, and the controller is anchored to the song list.
	 */
	public final void setupMediaController() {
		mediaController = new MediaControllerView(this);
		mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));

		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(findViewById(R.id.songList));
		mediaController.setEnabled(true);
	}
}
