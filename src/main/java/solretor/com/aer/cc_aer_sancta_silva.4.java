package solretor.com.aer;

import A0.DateFormats;

import C.AppUtils;

import J0.AppUiHelper;

import N1.DialogCancelListener3;
import N1.DelayedAction2;
import N1.MediaNavListener;
import N1.StepDetector;
import N1.ConnectionListener;
import N1.DialogActionListener;
import N1.DelayedCallback;
import N1.MediaControllerView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import f.h_2;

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

import q2.i_2;

public class cc_aer_sancta_silva<Rate> extends h_2 implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper {

    public cc_aer_music_service musicService;
    public Intent launchIntent;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public MediaControllerView dataHelper;
    public StepDetector controller;
    public int counter;
    public LocationManager locationManager;
    public ImageView statusIcon;

    public ProgressDialog progressDialog;
    public Connection connection;
    public MediaPlayer mediaPlayer;

    public PowerManager.WakeLock wakeLock = null;

    public boolean distanceSent = true;
    public boolean caloriesSent = true;

    public boolean firstTargetPending = true;
    public boolean secondTargetPending = true;
    public boolean thirdTargetPending = true;
    public boolean lowBurnRate = false;
    public boolean highBurnRate = false;

    public boolean interactionsOff = false;
    public boolean needsControllerReset;
    public boolean mediaPaused;
    public final DelayedCallback callback;
    public final double trackPoint5Longitude;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.mipmap.icon);
                progressDialog.setMessage("Sending data to trailhub.example ...");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                sendSessionData();
                this.stopAllServices();

                new Handler().postDelayed(new DelayedAction2(this, 0), 5000);

                return true;

            case R.id.action_lock:

                if (item.getItemId() == R.id.action_lock) {
                    item.setIcon(getResources().getDrawable(R.mipmap.un_lock56));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getApplicationContext(), "Screen locked.",
                            Toast.LENGTH_LONG).show();

                }

                break;

            case R.id.action_rate:

                Intent intent = new Intent(getBaseContext(), cc_aer_rate_platform.class);
                intent.putExtra("FROM_ACTIVITY", "Sancta Silva");
                startActivity(intent);
                finish();

                break;

            case R.id.action_grounded:

                if (item.getItemId() == R.id.action_grounded) {

                    item.setIcon(getResources().getDrawable(R.mipmap.ground_off56));
                    interactionsOff = true;
                    Toast.makeText(getApplicationContext(), "Interactions off.",
                            Toast.LENGTH_LONG).show();

                }

                break;

        }

        return true;
    }

    @Override
    public final void onPause() {

        super.onPause();

        needsControllerReset = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public final void onProviderDisabled(String provider) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Location");
        alertDialog.setMessage("Access to the location is turned off.\nPlease enable access to the location.");
        alertDialog.setIcon(R.mipmap.icon);

        alertDialog.setPositiveButton("GO TO SETTINGS", new DialogActionListener(this, 7));

        alertDialog.setNegativeButton("CANCEL", new DialogCancelListener3(27));

        final AlertDialog gpsDialog = alertDialog.create();
        gpsDialog.setCancelable(false);
        gpsDialog.show();
        Button buttonOne = gpsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOne.setTextColor(Color.parseColor("#6600cc"));
        Button buttonTwo = gpsDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonTwo.setTextColor(Color.parseColor("#111111"));

    }

    @Override
    public final void onProviderEnabled(String provider) {

        Toast.makeText(getBaseContext(), "Access to the location has been enabled.",
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public final void onResume() {

        super.onResume();

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        if (needsControllerReset) {

            this.setupMediaController();
            needsControllerReset = false;

        }

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            controller.a(event.timestamp, event.values[0], event.values[1], event.values[2]);

    }

    @Override
    public final void onStart() {

        super.onStart();

        if (launchIntent == null) {

            launchIntent = new Intent(this, cc_aer_music_service.class);
            bindService(launchIntent, callback, Context.BIND_AUTO_CREATE);
            startService(launchIntent);

        }

    }

    @Override
    public final void onStop() {

        dataHelper.getClass();
        super.onStop();

    }

    @Override
    public final void pause() {

        mediaPaused = true;
        musicService.a();

    }

    @Override
    public final void seekTo(int position) {

        musicService.e(position);

    }

    public void songPicked(View view) {

        musicService.g = AppUtils.g(view);
        musicService.d();

        if (mediaPaused) {

            this.setupMediaController();
            mediaPaused = false;

        }

        dataHelper.show(0);

    }

    @Override
    public final void start() {

        musicService.f();

    }

    public final void sendSessionData() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        String userEmail = preferences.getString("EMAIL", "");
        int userWeight = preferences.getInt("KG", 0);
        int userHeight = preferences.getInt("HEIGHT", 0);
        float userSpeed = preferences.getFloat("SPEED", 0.0f);

        String strDate = AppUtils.r(new SimpleDateFormat("MM-dd-yyyy"));

        // Steps times stride length (41.5% of the height in cm), converted to km
        float km = (float) (counter * (userHeight * 0.415));
        km /= 100000.0f;
        double derivedWeight = 0.0;

        if (lowBurnRate)
            derivedWeight = 0.8;

        if (highBurnRate)
            derivedWeight = 1.02;

        float userKcal = (float) (derivedWeight * userWeight * km);

        final String idKey = "DATE";
        final String strPref = preferences.getString(idKey, "");

        if (!TextUtils.isEmpty(strPref)) {

            DateTimeFormatter formatter = DateFormats.d();
            LocalDate firstDate = LocalDate.parse(strPref, formatter);
            LocalDate secondDate = LocalDate.parse(strDate, formatter);

            long diffInDays = ChronoUnit.DAYS.between(firstDate, secondDate);

            // Same day: add to the stored totals, otherwise start new ones
            if (diffInDays == 0) {

                float userKm = preferences.getFloat("DISTANCE", 0.0f);
                float userCalories = preferences.getFloat("CALORIES", 0.0f);

                AppUtils.y(preferences,
                        "DISTANCE", userKm + km,
                        "CALORIES", userCalories + userKcal);

            } else {
                AppUtils.B(strDate, AppUtils.i(preferences, "DISTANCE", km, "CALORIES", userKcal), idKey);
            }

        } else {
            AppUtils.B(strDate, AppUtils.i(preferences, "DISTANCE", km, "CALORIES", userKcal), idKey);

        }

        float platformKm = preferences.getFloat("DISTANCE", 0.0f);
        float platformKcal = preferences.getFloat("CALORIES", 0.0f);
        int roundPlatform6YVitality = (int) Math.round(platformKm * 100.0 / 6.0);
        int platformID = 87;

        if (!distanceSent || !caloriesSent) {

            try {

                connection = this.openConnection();

                if (connection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!",
                            Toast.LENGTH_SHORT).show();

                } else {

                    String sqlUpdate = "UPDATE cc_user_data SET Km=?, Kcal=? WHERE UserID= ?";
                    PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                    preparedStatement.setFloat(1, platformKm);
                    preparedStatement.setDouble(2, platformKcal);
                    preparedStatement.setString(3, userID.toString());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();

                }

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

        try {

            connection = this.openConnection();

            if (connection == null) {

                Toast.makeText(getBaseContext(), "Please check your internet connection!",
                        Toast.LENGTH_SHORT).show();

            } else {

                String sqlUpdate = "INSERT INTO cc_activity_session_data (ActivityEmail, ActivityTime, ActivityPlatform, Km, Speed, Kcal, Vitality) VALUES(?,?,?,?,?,?,?)";
                PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);

                preparedStatement.setString(1, userEmail);
                preparedStatement.setString(2, strDate);
                preparedStatement.setInt(3, platformID);
                preparedStatement.setFloat(4, platformKm);
                preparedStatement.setFloat(5, userSpeed);
                preparedStatement.setDouble(6, platformKcal);
                preparedStatement.setInt(7, roundPlatform6YVitality);
                preparedStatement.executeUpdate();
                preparedStatement.close();

            }

        } catch (SQLException ignored) {

            statusIcon.setImageResource(R.mipmap.wifi_alert56);

        } catch (RuntimeException ignored) {

            statusIcon.setImageResource(R.mipmap.keyboard_off56);

        }

        if (!distanceSent && (!firstTargetPending && !secondTargetPending && !thirdTargetPending)) {

            try {

                connection = this.openConnection();

                if (connection == null) {

                    Toast.makeText(getBaseContext(), "Please check your internet connection!",
                            Toast.LENGTH_SHORT).show();

                } else {

                    String sqlUpdate = "UPDATE cc_platform_data SET PlatformATS=? WHERE Platform='Sancta Silva'";
                    PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                    preparedStatement.setInt(1, 1);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();

                }

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

    }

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

    public final Connection openConnection() {

        AppUtils.t();

        String url = "jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD";

        try {

            // Registers the jTDS driver
            i_2.class.newInstance();
            return DriverManager.getConnection(url);

        } catch (SQLException ignored) {

            statusIcon.setImageResource(R.mipmap.wifi_alert56);

        } catch (Exception ignored) {

            statusIcon.setImageResource(R.mipmap.keyboard_off56);

        }

        return null;

    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void startLocationTracking() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        String userEmail = preferences.getString("EMAIL", "");
        int userPlatform = preferences.getInt("PLATFORM", 0);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(bestProvider);

        if (userID != "") {

            try {

                connection = this.openConnection();

                String sqlUpdate = "UPDATE cc_interconnect_contact_data SET InterconnectActivity=?, InterconnectStatus=? WHERE InterconnectEmailContact=?";

                Date date = new Date();
                SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String onlineStatus = formats.format(date);
                int platform = userPlatform + 1000;

                PreparedStatement preparedStatement = connection.prepareStatement(sqlUpdate);
                preparedStatement.setString(1, onlineStatus);
                preparedStatement.setInt(2, platform);
                preparedStatement.setString(3, userEmail);
                preparedStatement.executeUpdate();
                preparedStatement.close();

            } catch (SQLException ignored) {

                statusIcon.setImageResource(R.mipmap.wifi_alert56);

            } catch (RuntimeException ignored) {

                statusIcon.setImageResource(R.mipmap.keyboard_off56);

            }

        }

    }

    public final void stopAllServices() {

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "solretor.com.aer::cc_wake_lock");
            wakeLock.acquire();
            wakeLock.release();

            wakeLock = null;

        }

        Intent intent = new Intent(this, cc_aer_location_service.class);
        stopService(intent);

        stopService(new Intent(this, cc_aer_music_service.class));
        this.releaseMediaPlayer();

        stopService(launchIntent);

        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        musicService = null;
        launchIntent = null;

    }

    public final void setupMediaController() {

        dataHelper = new MediaControllerView(this);

        dataHelper.setPrevNextListeners(new MediaNavListener(this, 0), new MediaNavListener(this, 1));
        dataHelper.setMediaPlayer(this);
        dataHelper.setAnchorView(findViewById(R.id.home));
        dataHelper.setEnabled(true);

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
    public final int getBufferPercentage() {

        return 0;

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
