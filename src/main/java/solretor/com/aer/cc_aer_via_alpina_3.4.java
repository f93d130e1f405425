package solretor.com.aer;

import dates.DateFormats;

import callbacks.AppUiHelper;

import components.ConnectionListener;
import components.DelayedAction4;
import components.DismissListener;
import components.MediaControllerView;
import components.PrevNextListener;
import components.ProgressTracker;
import components.SettingsListener;
import components.StepDetector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import base.BaseActivity;

import helpers.CommonHelpers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

public class cc_aer_via_alpina_3<Rate> extends BaseActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper {

    public cc_aer_music_service musicService;
    public MediaPlayer mediaPlayer;
    public MediaControllerView mediaController;
    public PowerManager.WakeLock wakeLock = null;
    public Connection connection;
    public int steps;
    public boolean alertFlag01 = true;
    public boolean alertFlag02 = true;
    public boolean alertFlag07 = true;
    public boolean alertFlag36 = true;
    public boolean alertFlag67 = true;
    public LocationManager locationManager;
    public ImageView serverIcon;
    public final double trackPoint002;
    public final double trackPoint127;
    public final double trackPoint128;
    public Intent serviceIntent;
    public ProgressDialog progressDialog;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public StepDetector listenerHolder;
    public boolean slowPace = false;
    public boolean fastPace = false;
    public boolean muted = false;
    public boolean musicPaused;
    public boolean wasPaused;
    public final ProgressTracker serviceConnection;

    @Override
    public final void onStart() {
        super.onStart();
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, cc_aer_music_service.class);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    @Override
    public final void onStop() {
        mediaController.hide();
        super.onStop();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.alert);
                progressDialog.setMessage("Sending data to TRAILSYNC.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Update session and platform data
                saveSession();
                // Release sensors, location updates and services
                releaseResources();
                new Handler().postDelayed(new DelayedAction4(this, 0), 5000);

                return true;

            // Switch screen lock
            case R.id.action_clearscreen:
                // Screen lock
                if (item.getItemId() == R.id.action_clearscreen) {
                    item.setIcon(getResources().getDrawable(R.drawable.iconlocked));
                    // Block touch input
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.", Toast.LENGTH_LONG).show();
                }
                break;

            // Exit
            case R.id.action_exit:
                // Switch task
                Intent alpina_main = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                alpina_main.putExtra("FROM_ACTIVITY", "Via Alpina III");
                startActivity(alpina_main);
                finish();
                break;

            // Music interaction
            case R.id.action_music_interaction:
                // Mute sounds
                if (item.getItemId() == R.id.action_music_interaction) {
                    item.setIcon(getResources().getDrawable(R.drawable.iconmute));
                    muted = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    public final void updateInterconnect() {

        // User data preferences
        SharedPreferences settings01 = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = settings01.getString("USER_ID", "");
        String userEmail = settings01.getString("EMAIL","");
        int setPlatform = settings01.getInt("PLATFORM", 0);

        // Get location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        //Set criteria
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);

        //Set Location
        locationManager.getLastKnownLocation(provider);

        // Update network
        if (!(userID.equals(""))) {
            try {
                connection = openConnection();
                String queryMobile = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentTime = sdf.format(dt);
                int interconnectStatus = setPlatform + 1000;
                PreparedStatement pst = connection.prepareStatement(queryMobile);
                pst.setString(1, currentTime);
                pst.setInt(2, interconnectStatus);
                pst.setString(3, userEmail);
                pst.executeUpdate();
                pst.close();
            } catch (SQLException e) {
                serverIcon.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                serverIcon.setImageResource(R.drawable.warning);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (wasPaused) {
            showMediaController();
            wasPaused = false;
        }

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Enable location access
        Toast.makeText(getBaseContext(), "Access to the location has been enabled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Configure location access
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Location");
        alertBuilder.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertBuilder.setIcon(R.drawable.alert);
        alertBuilder.setPositiveButton("GO TO SETTINGS", new SettingsListener(this, 18));
        alertBuilder.setNegativeButton("CANCEL", new DismissListener(4));
        AlertDialog enable_network = alertBuilder.create();
        enable_network.setCancelable(false);
        enable_network.show();

        // Change color alert buttons
        Button cc_color_go = enable_network.getButton(AlertDialog.BUTTON_POSITIVE);
        CommonHelpers.styleButton("#6600cc",cc_color_go, enable_network, AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#111111"));
    }

    public void songPicked(View view) {
        musicService.track = CommonHelpers.trackIndex(view);
        musicService.playSelected();
        if(musicPaused){
            showMediaController();
            musicPaused=false;
        }
        mediaController.show(0);
    }

    @Override
    public final void start() {
        musicService.resumePlayback();
    }

    @Override
    public final void pause() {
        musicPaused=true;
        musicService.pausePlayback();
    }

    @Override
    public final void seekTo(int pos) {
        musicService.seek(pos);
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
    public final int getAudioSessionId() {
        return 0;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            listenerHolder.update(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final Connection openConnection() {
        Connection cc_connection = null;
        CommonHelpers.prepareNetwork();
        try {
            // Load the JDBC driver
            Class.forName(q2.i_2.class.getName()).newInstance();
            cc_connection = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=DATABASE_NAME;user=DATABASE_USER;password=DATABASE_PASSWORD");
        } catch (SQLException e) {
            serverIcon.setImageResource(R.drawable.block);
        } catch (ClassNotFoundException e) {
            serverIcon.setImageResource(R.drawable.warning);
        } catch (Exception cc_ex) {
            serverIcon.setImageResource(R.drawable.warning);
        }
        return cc_connection;
    }

    public final void saveSession(){
        // Connection status
        SharedPreferences settings01 = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = settings01.getString("USER_ID", "");
        String userEmail = settings01.getString("EMAIL","");
        int setKG = settings01.getInt("KG", 0);
        int setHeight = settings01.getInt("HEIGHT", 0);
        float setSpeed = settings01.getFloat("SPEED", 0);

        // Get current date and update session data
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String todayDate = CommonHelpers.formatToday(sdf);

        // Save last session data
        float distance = (float) (steps * (setHeight * 0.415)) / 100000.0f;

        // Pace factor; a fast pace replaces the slow one
        double mets = 0;
        if (slowPace == true) {
            mets += 0.8;
        }
        if (fastPace == true) {
            mets = 1.02;
        }

        float energySpent = (float) (mets * setKG * distance);

        String stats_date = settings01.getString("DATE", "");
        if(!TextUtils.isEmpty(stats_date)) {
            // Get and compare the two dates
            DateTimeFormatter date_format = DateFormats.formatter();
            LocalDate date1 = LocalDate.parse(stats_date, date_format);
            LocalDate date2 = LocalDate.parse(todayDate, date_format);
            long firstDate = ChronoUnit.DAYS.between(date1, date2);
            if (firstDate == 0) {
                // Save stats
                CommonHelpers.saveStats(settings01, "DISTANCE", settings01.getFloat("DISTANCE", 0)+(float) distance, "CALORIES", settings01.getFloat("CALORIES", 0)+(float) energySpent);
            } else {
                // Save session data
                CommonHelpers.saveDay(todayDate, CommonHelpers.addToStats(settings01, "DISTANCE", (float) distance, "CALORIES", (float) energySpent),"DATE");
            }
        } else {
            // Save session data
            CommonHelpers.saveDay(todayDate, CommonHelpers.addToStats(settings01, "DISTANCE", (float) distance, "CALORIES", (float) energySpent),"DATE");
        }

        distance = settings01.getFloat("DISTANCE", 0);
        energySpent = settings01.getFloat("CALORIES", 0);

        // Calculate activity value
        int activityScore = (int) Math.round((distance*100.0)/6.0);

        if (!alertFlag01 | !alertFlag02) {
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement pst = connection.prepareStatement(query);
                    pst.setFloat(1,distance);
                    pst.setDouble(2,energySpent);
                    pst.setString(3, userID.toString());
                    pst.executeUpdate();
                    pst.close();
                }
            } catch (SQLException e) {
                serverIcon.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                serverIcon.setImageResource(R.drawable.warning);
            }
        }
        // Update session data
        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                String query = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement pst = connection.prepareStatement(query);
                pst.setString(1, userEmail);
                pst.setString(2, todayDate);
                pst.setInt(3, 129);
                pst.setFloat(4, distance);
                pst.setFloat(5, setSpeed);
                pst.setDouble(6, energySpent);
                pst.setInt(7, activityScore);
                pst.executeUpdate();
                pst.close();
            }
        } catch (SQLException e) {
            serverIcon.setImageResource(R.drawable.block);
        } catch (RuntimeException e) {
            serverIcon.setImageResource(R.drawable.warning);
        }

        // Update platform status
        if (!alertFlag01 & !alertFlag07 & !alertFlag36 & !alertFlag67) {
            try {
                connection = openConnection();
                if (connection == null) {
                    Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    String query = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Via Alpina III'";
                    PreparedStatement pst = connection.prepareStatement(query);
                    pst.setInt(1, 1);
                    pst.executeUpdate();
                    pst.close();
                }
            } catch (SQLException e) {
                serverIcon.setImageResource(R.drawable.block);
            } catch (RuntimeException e) {
                serverIcon.setImageResource(R.drawable.warning);
            }
        }

    }

    public final void showMediaController(){
        mediaController = new MediaControllerView(this);
        mediaController.setPrevNextListeners(new PrevNextListener(this, 0), new PrevNextListener(this, 1));
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.cc_music_player_container));
        mediaController.setEnabled(true);
    }

    public final void releaseResources() {
        // If wake lock is held release it
        if(wakeLock!=null){
            if(wakeLock.isHeld()){
                wakeLock.release();
                wakeLock=null;
            }
        }

        if(wakeLock==null){
            PowerManager asp_powermanager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = asp_powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();

            wakeLock.release();
            wakeLock = null;
        }

        // Stop cc_aer_location_service.class
        stopService(new Intent(this, cc_aer_location_service.class));

        // Stop cc_aer_music_service.class
        stopService(new Intent(this, cc_aer_music_service.class));

        // Release media player resources
        releaseMediaPlayer();

        // Stop the bound music service
        stopService(serviceIntent);
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        musicService =null;
        serviceIntent =null;
    }
}
