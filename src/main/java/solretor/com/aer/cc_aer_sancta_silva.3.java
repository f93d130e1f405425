package solretor.com.aer;

import J0.b_2;
import J0.c_2;

import N1.O3;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import common.TrackingUtils;

import f.h_2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class cc_aer_sancta_silva<Rate> extends h_2 implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, O3, c_2 {
    public int counter;
    public LocationManager locationManager;
    public ImageView statusIcon;
    public Connection connection;
    public MediaPlayer mediaPlayer;

    public boolean distanceSent = true;
    public boolean caloriesSent = true;

    public boolean trackPoint1Pending = true;
    public boolean trackPoint2Pending = true;
    public boolean trackPoint3Pending = true;
    public boolean trackPoint4Pending = true;
    public boolean trackPoint5Pending = true;
    public boolean trackPoint6Pending = true;
    public boolean trackPoint7Pending = true;
    public boolean trackPoint8Pending = true;
    public boolean trackPoint9Pending = true;
    public boolean trackPoint10Pending = true;
    public boolean trackPoint11Pending = true;
    public boolean trackPoint12Pending = true;
    public boolean trackPoint13Pending = true;
    public boolean trackPoint14Pending = true;
    public boolean trackPoint15Pending = true;
    public boolean trackPoint16Pending = true;
    public boolean trackPoint17Pending = true;
    public boolean trackPoint18Pending = true;
    public boolean trackPoint19Pending = true;
    public boolean trackPoint20Pending = true;
    public boolean trackPoint21Pending = true;
    public boolean trackPoint22Pending = true;
    public boolean trackPoint23Pending = true;
    public boolean trackPoint24Pending = true;
    public boolean trackPoint25Pending = true;
    public boolean trackPoint26Pending = true;
    public boolean trackPoint27Pending = true;
    public boolean trackPoint28Pending = true;
    public boolean trackPoint29Pending = true;
    public boolean trackPoint30Pending = true;
    public boolean trackPoint31Pending = true;
    public boolean trackPoint32Pending = true;
    public boolean trackPoint33Pending = true;
    public boolean trackPoint34Pending = true;
    public boolean trackPoint35Pending = true;
    public boolean trackPoint36Pending = true;
    public boolean trackPoint37Pending = true;
    public boolean trackPoint38Pending = true;
    public boolean trackPoint39Pending = true;
    public boolean trackPoint40Pending = true;
    public boolean trackPoint41Pending = true;
    public boolean trackPoint42Pending = true;
    public boolean trackPoint43Pending = true;
    public boolean trackPoint44Pending = true;
    public boolean trackPoint45Pending = true;
    public boolean trackPoint46Pending = true;
    public boolean trackPoint47Pending = true;
    public boolean trackPoint48Pending = true;
    public boolean trackPoint49Pending = true;
    public boolean trackPoint50Pending = true;
    public boolean trackPoint51Pending = true;
    public boolean trackPoint52Pending = true;
    public boolean trackPoint53Pending = true;
    public boolean trackPoint54Pending = true;
    public boolean trackPoint55Pending = true;
    public boolean trackPoint56Pending = true;
    public boolean trackPoint57Pending = true;
    public boolean walkingPace = false;
    public boolean runningPace = false;

    public boolean routeStarted = false;
    public boolean active = false;
    public boolean assessmentPending = false;
    public boolean interactionsOff = false;

    // results of Location.distanceBetween; only index 0 is read
    public final float[] sensorValues = new float[59];

    public final double trackPoint1Latitude;
    public final double trackPoint1Longitude;
    public final double trackPoint2Latitude;
    public final double trackPoint2Longitude;
    public final double trackPoint3Latitude;
    public final double trackPoint3Longitude;
    public final double trackPoint4Latitude;
    public final double trackPoint4Longitude;
    public final double trackPoint5Latitude;
    public final double trackPoint5Longitude;
    public final double trackPoint6Latitude;
    public final double trackPoint6Longitude;
    public final double trackPoint7Latitude;
    public final double trackPoint7Longitude;
    public final double trackPoint8Latitude;
    public final double trackPoint8Longitude;
    public final double trackPoint9Latitude;
    public final double trackPoint9Longitude;
    public final double trackPoint10Latitude;
    public final double trackPoint10Longitude;
    public final double trackPoint11Latitude;
    public final double trackPoint11Longitude;
    public final double trackPoint12Latitude;
    public final double trackPoint12Longitude;
    public final double trackPoint13Latitude;
    public final double trackPoint13Longitude;
    public final double trackPoint14Latitude;
    public final double trackPoint14Longitude;
    public final double trackPoint15Latitude;
    public final double trackPoint15Longitude;
    public final double trackPoint16Latitude;
    public final double trackPoint16Longitude;
    public final double trackPoint17Latitude;
    public final double trackPoint17Longitude;
    public final double trackPoint18Latitude;
    public final double trackPoint18Longitude;
    public final double trackPoint19Latitude;
    public final double trackPoint19Longitude;
    public final double trackPoint20Latitude;
    public final double trackPoint20Longitude;
    public final double trackPoint21Latitude;
    public final double trackPoint21Longitude;
    public final double trackPoint22Latitude;
    public final double trackPoint22Longitude;
    public final double trackPoint23Latitude;
    public final double trackPoint23Longitude;
    public final double trackPoint24Latitude;
    public final double trackPoint24Longitude;
    public final double trackPoint25Latitude;
    public final double trackPoint25Longitude;
    public final double trackPoint26Latitude;
    public final double trackPoint26Longitude;
    public final double trackPoint27Latitude;
    public final double trackPoint27Longitude;
    public final double trackPoint28Latitude;
    public final double trackPoint28Longitude;
    public final double trackPoint29Latitude;
    public final double trackPoint29Longitude;
    public final double trackPoint30Latitude;
    public final double trackPoint30Longitude;
    public final double trackPoint31Latitude;
    public final double trackPoint31Longitude;
    public final double trackPoint32Latitude;
    public final double trackPoint32Longitude;
    public final double trackPoint33Latitude;
    public final double trackPoint33Longitude;
    public final double trackPoint34Latitude;
    public final double trackPoint34Longitude;
    public final double trackPoint35Latitude;
    public final double trackPoint35Longitude;
    public final double trackPoint36Latitude;
    public final double trackPoint36Longitude;
    public final double trackPoint37Latitude;
    public final double trackPoint37Longitude;
    public final double trackPoint38Latitude;
    public final double trackPoint38Longitude;
    public final double trackPoint39Latitude;
    public final double trackPoint39Longitude;
    public final double trackPoint40Latitude;
    public final double trackPoint40Longitude;
    public final double trackPoint41Latitude;
    public final double trackPoint41Longitude;
    public final double trackPoint42Latitude;
    public final double trackPoint42Longitude;
    public final double trackPoint43Latitude;
    public final double trackPoint43Longitude;
    public final double trackPoint44Latitude;
    public final double trackPoint44Longitude;
    public final double trackPoint45Latitude;
    public final double trackPoint45Longitude;
    public final double trackPoint46Latitude;
    public final double trackPoint46Longitude;
    public final double trackPoint47Latitude;
    public final double trackPoint47Longitude;
    public final double trackPoint48Latitude;
    public final double trackPoint48Longitude;
    public final double trackPoint49Latitude;
    public final double trackPoint49Longitude;
    public final double trackPoint50Latitude;
    public final double trackPoint50Longitude;
    public final double trackPoint51Latitude;
    public final double trackPoint51Longitude;
    public final double trackPoint52Latitude;
    public final double trackPoint52Longitude;
    public final double trackPoint53Latitude;
    public final double trackPoint53Longitude;
    public final double trackPoint54Latitude;
    public final double trackPoint54Longitude;
    public final double trackPoint55Latitude;
    public final double trackPoint55Longitude;
    public final double trackPoint56Latitude;
    public final double trackPoint56Longitude;
    public final double trackPoint57Latitude;
    public final double trackPoint57Longitude;
    public final double trackPoint58Latitude;
    public final double trackPoint58Longitude;
    public final double trackPoint59Latitude;
    public final double trackPoint59Longitude;

    @Override
    public final void onLocationChanged(Location location) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user = preferences.getString("USER_ID", "");
        int weight = preferences.getInt("KG", 0);
        int height = preferences.getInt("HEIGHT", 0);

        // speed saved by an earlier update; this is the value written to the Speed column
        float speed = preferences.getFloat("SPEED", 0.0F);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");

        String currentDate = TrackingUtils.format(simpleDateFormat);
        String currentTime = TrackingUtils.format(simpleTimeFormat);

        float hour = 3600.0F;
        float kilometer = 1000.0F;

        float currentSpeed = TrackingUtils.convertSpeed(location, hour, kilometer);

        float distance = (float) (counter * (height * 0.415)) / 100000;

        double burnedCalories;

        if (currentSpeed <= 7.5) {
            walkingPace = true;
            burnedCalories = distance * (0.8 * weight);
        } else
            burnedCalories = 0;

        if (currentSpeed > 7.5) {
            runningPace = true;
            burnedCalories = distance * (1.02 * weight);
        }

        if (trackPoint1Pending) {
            try {

                Location.distanceBetween(trackPoint1Latitude, trackPoint1Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {

                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_d7h30min_estao_novas_direo_do_tunnel_e_ai_inteligente);
                    if (!interactionsOff)
                        mediaPlayer.start();


                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);

                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setInt(4, 1);
                                preparedStatement.setString(5, currentTime);
                                preparedStatement.setString(6, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                                assessmentPending = true;
                            }
                            startLocationTracking();
                            routeStarted = true;
                        }
                    } else {
                        if (active) {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            assessmentPending = true;
                        }
                        startLocationTracking();
                        routeStarted = true;
                    }

                    trackPoint1Pending = false;
                }

            } catch (Exception e) {
            }
        }

        if (trackPoint2Pending) {
            try {
                Location.distanceBetween(trackPoint2Latitude, trackPoint2Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint2Pending = false;
                            routeStarted = true;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (trackPoint3Pending) {
            try {
                Location.distanceBetween(trackPoint3Latitude, trackPoint3Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint4Pending) {
            try {
                Location.distanceBetween(trackPoint4Latitude, trackPoint4Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_c7h38min_estao_seguir_atravesse_a_estao_novo_trem_line_17_turning);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {

                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint5Pending) {
            try {
                Location.distanceBetween(trackPoint5Latitude, trackPoint5Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint5Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (trackPoint6Pending) {
            try {
                Location.distanceBetween(trackPoint6Latitude, trackPoint6Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint7Pending) {
            try {
                Location.distanceBetween(trackPoint7Latitude, trackPoint7Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }

                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    trackPoint7Pending = false;
                }
            } catch (Exception e) {
            }
        }


        if (trackPoint8Pending) {
            try {
                Location.distanceBetween(trackPoint8Latitude, trackPoint8Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint8Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (trackPoint9Pending) {
            try {
                Location.distanceBetween(trackPoint9Latitude, trackPoint9Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_7_skadi_line_d7h43min_atravesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint9Pending = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        if (trackPoint10Pending) {
            try {
                Location.distanceBetween(trackPoint10Latitude, trackPoint10Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_d7h22min_fim_do_tnel_siga_direto_fim_da_travsia_rua_afonso_de_ambuelo);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint10Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint11Pending) {
            try {
                Location.distanceBetween(trackPoint11Latitude, trackPoint11Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint11Pending = false;
                        }
                    }
                }


            } catch (Exception e) {
            }
        }

        if (trackPoint12Pending) {
            try {
                Location.distanceBetween(trackPoint12Latitude, trackPoint12Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint13Pending) {
            try {
                Location.distanceBetween(trackPoint13Latitude, trackPoint13Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_d7h38min_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_63_cherry_red);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100L);

                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }

                        } catch (Exception e) {

                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint13Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint14Pending) {
            try {
                Location.distanceBetween(trackPoint14Latitude, trackPoint14Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_7_sky_blue);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100L);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint15Pending) {
            try {
                Location.distanceBetween(trackPoint15Latitude, trackPoint15Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_7_sky_blue);

                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);

                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }

                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }
                    trackPoint15Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint16Pending) {
            try {
                Location.distanceBetween(trackPoint16Latitude, trackPoint16Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_63_cherry_red);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100L);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint16Pending = false;
                        }
                    }
                }


            } catch (Exception e) {
            }
        }

        if (trackPoint17Pending) {
            try {
                Location.distanceBetween(trackPoint17Latitude, trackPoint17Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint18Pending) {
            try {
                Location.distanceBetween(trackPoint18Latitude, trackPoint18Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint19Pending) {
            try {
                Location.distanceBetween(trackPoint19Latitude, trackPoint19Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint19Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint20Pending) {
            try {
                Location.distanceBetween(trackPoint20Latitude, trackPoint20Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint21Pending) {
            try {
                Location.distanceBetween(trackPoint21Latitude, trackPoint21Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint22Pending) {
            try {
                Location.distanceBetween(trackPoint22Latitude, trackPoint22Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }
                    trackPoint22Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint23Pending) {
            try {
                Location.distanceBetween(trackPoint23Latitude, trackPoint23Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_62_spring_green);

                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100L);

                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }

                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint23Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint24Pending) {
            try {
                Location.distanceBetween(trackPoint24Latitude, trackPoint24Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint24Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint25Pending) {
            try {
                Location.distanceBetween(trackPoint25Latitude, trackPoint25Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint25Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }


        if (trackPoint26Pending) {
            try {
                Location.distanceBetween(trackPoint26Latitude, trackPoint26Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint26Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint27Pending) {
            try {
                Location.distanceBetween(trackPoint27Latitude, trackPoint27Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_8_nova_line_d5h00min_atravessar_a_estao_novo_trem_line_14_av_gregory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint27Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint28Pending) {
            try {
                Location.distanceBetween(trackPoint28Latitude, trackPoint28Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_12_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint28Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint29Pending) {
            try {
                Location.distanceBetween(trackPoint29Latitude, trackPoint29Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_c7h38min_estao_seguir_atravesse_a_estao_novo_trem_line_17_turning);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint29Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint30Pending) {
            try {
                Location.distanceBetween(trackPoint30Latitude, trackPoint30Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint30Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint31Pending) {
            try {
                Location.distanceBetween(trackPoint31Latitude, trackPoint31Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    trackPoint31Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint32Pending) {
            try {
                Location.distanceBetween(trackPoint32Latitude, trackPoint32Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_8_nova_line_d7h47min_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint32Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint33Pending) {
            try {
                Location.distanceBetween(trackPoint33Latitude, trackPoint33Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint33Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint34Pending) {
            try {
                Location.distanceBetween(trackPoint34Latitude, trackPoint34Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint34Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint35Pending) {
            try {
                Location.distanceBetween(trackPoint35Latitude, trackPoint35Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_d6h58min_siga_direto_bus_stop_chinese_market);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint35Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint36Pending) {
            try {
                Location.distanceBetween(trackPoint36Latitude, trackPoint36Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_62_line_dest_avenida_greegory_wayne_atravesse_a_estao_novo_trem_line_15_city_center);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint36Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint37Pending) {
            try {
                Location.distanceBetween(trackPoint37Latitude, trackPoint37Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint37Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint38Pending) {
            try {
                Location.distanceBetween(trackPoint38Latitude, trackPoint38Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint38Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint39Pending) {
            try {
                Location.distanceBetween(trackPoint39Latitude, trackPoint39Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    trackPoint39Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint40Pending) {
            try {
                Location.distanceBetween(trackPoint40Latitude, trackPoint40Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint40Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint41Pending) {
            try {
                Location.distanceBetween(trackPoint41Latitude, trackPoint41Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_60_line_d7h25min_atravesse_a_estao_novo_trem_line_10_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint41Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint42Pending) {
            try {
                Location.distanceBetween(trackPoint42Latitude, trackPoint42Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint42Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint43Pending) {
            try {
                Location.distanceBetween(trackPoint43Latitude, trackPoint43Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_vire_a_esquerda_afonso_de_ambuelo_av_gregory_wayne_vre_esquesasses_e_vre_ai_intelignte_quattrocentro_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint43Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint44Pending) {
            try {
                Location.distanceBetween(trackPoint44Latitude, trackPoint44Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint44Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint45Pending) {
            try {
                Location.distanceBetween(trackPoint45Latitude, trackPoint45Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_7_skadi_line_d7h43min_atravesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint45Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint46Pending) {
            try {
                Location.distanceBetween(trackPoint46Latitude, trackPoint46Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint46Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint47Pending) {
            try {
                Location.distanceBetween(trackPoint47Latitude, trackPoint47Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    trackPoint47Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint48Pending) {
            try {
                Location.distanceBetween(trackPoint48Latitude, trackPoint48Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_63_line_attention_siga_em_frente);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint48Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint49Pending) {
            try {
                Location.distanceBetween(trackPoint49Latitude, trackPoint49Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint49Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint50Pending) {
            try {
                Location.distanceBetween(trackPoint50Latitude, trackPoint50Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint50Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint51Pending) {
            try {
                Location.distanceBetween(trackPoint51Latitude, trackPoint51Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_siga_direto);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint51Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint52Pending) {
            try {
                Location.distanceBetween(trackPoint52Latitude, trackPoint52Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_16_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint52Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint53Pending) {
            try {
                Location.distanceBetween(trackPoint53Latitude, trackPoint53Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_area_de_descanso_siga_direto_attuacesse_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint53Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint54Pending) {
            try {
                Location.distanceBetween(trackPoint54Latitude, trackPoint54Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint54Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint55Pending) {
            try {
                Location.distanceBetween(trackPoint55Latitude, trackPoint55Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_6_telepathy_line_att_atravessar_novo_trem_line_14_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    if (active) {
                        statusIcon.setImageURI(null);
                        statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                    }
                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setFloat(4, speed);
                                preparedStatement.setFloat(5, distance);
                                preparedStatement.setDouble(6, burnedCalories);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    trackPoint55Pending = false;
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint56Pending) {
            try {
                Location.distanceBetween(trackPoint56Latitude, trackPoint56Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_la_line_61_line_att_atravessar_a_estao_novo_trem_line_14_av_greegory_wayne);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (sensorValues[0] <= 20) {
                        try {
                            statusIcon.setImageURI(null);
                            statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            if (active) {
                                statusIcon.setImageURI(null);
                                statusIcon.setImageResource(R.drawable.ic_line_61_blue);
                            }
                        } catch (Exception e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } finally {
                            trackPoint56Pending = false;
                            active = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (trackPoint57Pending) {
            try {
                Location.distanceBetween(trackPoint57Latitude, trackPoint57Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 20) {
                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    statusIcon.setImageURI(null);
                    statusIcon.setImageResource(R.drawable.ic_line_61_blue);

                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setInt(3, 1);
                                preparedStatement.setString(4, currentTime);
                                preparedStatement.setString(5, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (routeStarted)
                                assessmentPending = true;

                            startLocationTracking();
                            active = true;
                            trackPoint57Pending = false;
                        }
                    } else {
                        if (routeStarted)
                            assessmentPending = true;

                        startLocationTracking();
                        active = true;
                        trackPoint57Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }


        if (distanceSent) {
            try {
                Location.distanceBetween(trackPoint58Latitude, trackPoint58Longitude, latitude, longitude, sensorValues);
                if (sensorValues[0] < 50) {

                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar_line_b2);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (user != "") {

                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";

                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, distance);
                                preparedStatement.setDouble(5, burnedCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    distanceSent = false;
                }
            } catch (Exception e) {
            }
        }

        if (caloriesSent) {
            try {
                Location.distanceBetween(trackPoint59Latitude, trackPoint59Longitude, latitude, longitude, sensorValues);

                if (sensorValues[0] < 50) {

                    locationManager.removeUpdates(this);

                    releaseMediaPlayer();
                    mediaPlayer = MediaPlayer.create(this, R.raw.audio_a_operar_line_b2);
                    if (!interactionsOff)
                        mediaPlayer.start();

                    if (user != "") {
                        try {
                            connection = openConnection();

                            if (connection != null) {

                                String query = "UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?";
                                PreparedStatement preparedStatement = connection.prepareStatement(query);

                                preparedStatement.setString(1, currentDate);
                                preparedStatement.setInt(2, 87);
                                preparedStatement.setFloat(3, speed);
                                preparedStatement.setFloat(4, distance);
                                preparedStatement.setDouble(5, burnedCalories);
                                preparedStatement.setInt(6, 0);
                                preparedStatement.setString(7, user);
                                preparedStatement.executeUpdate();
                                preparedStatement.close();
                            } else
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            statusIcon.setImageResource(R.drawable.ic_error);
                        } catch (RuntimeException e) {
                            statusIcon.setImageResource(R.drawable.ic_server_busy);
                        } finally {
                            if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putFloat("SPEED", currentSpeed);
                                editor.apply();
                            }
                            startLocationTracking();
                        }
                    } else {
                        if (currentSpeed > 0.0F && currentSpeed < 17.0F) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", currentSpeed);
                            editor.apply();
                        }
                        startLocationTracking();
                    }

                    caloriesSent = false;
                }
            } catch (Exception e) {
            }
        }

        if (assessmentPending){
            try{
                b_2 dialog = new b_2(this);
                dialog.b("Sancta Silva");
                dialog.d();
                dialog.e();
                dialog.c(this);
                dialog.f();
            } catch (Exception e){
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                assessmentPending = false;
            }
        }
    }

}
