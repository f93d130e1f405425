package solretor.com.aer;

import J0.c_2;

import N1.O3;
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

import f.h_2;

import helpers.TrackingUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class cc_aer_via_alpina_3<Rate> extends h_2 implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, O3, c_2 {

    public LocationManager locationManager;
    public ImageView statusImage;
    public MediaPlayer mediaPlayer;
    public Connection connection;
    public int stepCount;
    public boolean bonus1Pending = true;
    public boolean bonus2Pending = true;
    public boolean bonus3Pending = true;
    public boolean bonus4Pending = true;
    public boolean bonus5Pending = true;
    public boolean bonus6Pending = true;
    public boolean platform1Pending = true;
    public boolean platform2Pending = true;
    public boolean platform3Pending = true;
    public boolean platform4Pending = true;
    public boolean platform5Pending = true;
    public boolean platform6Pending = true;
    public boolean platform7Pending = true;
    public boolean platform8Pending = true;
    public boolean platform9Pending = true;
    public boolean platform10Pending = true;
    public boolean platform11Pending = true;
    public boolean platform12Pending = true;
    public boolean platform13Pending = true;
    public boolean platform14Pending = true;
    public boolean platform15Pending = true;
    public boolean platform16Pending = true;
    public boolean platform17Pending = true;
    public boolean platform18Pending = true;
    public boolean platform19Pending = true;
    public boolean platform20Pending = true;
    public boolean platform21Pending = true;
    public boolean platform22Pending = true;
    public boolean platform23Pending = true;
    public boolean platform24Pending = true;
    public boolean platform25Pending = true;
    public boolean platform26Pending = true;
    public boolean platform27Pending = true;
    public boolean platform28Pending = true;
    public boolean platform29Pending = true;
    public boolean platform30Pending = true;
    public boolean platform31Pending = true;
    public boolean platform32Pending = true;
    public boolean platform33Pending = true;
    public boolean platform34Pending = true;
    public boolean platform35Pending = true;
    public boolean platform36Pending = true;
    public boolean platform37Pending = true;
    public boolean platform38Pending = true;
    public boolean platform39Pending = true;
    public boolean platform40Pending = true;
    public boolean platform41Pending = true;
    public boolean platform42Pending = true;
    public boolean platform43Pending = true;
    public boolean platform44Pending = true;
    public boolean platform45Pending = true;
    public boolean platform46Pending = true;
    public boolean platform47Pending = true;
    public boolean platform48Pending = true;
    public boolean platform49Pending = true;
    public boolean platform50Pending = true;
    public boolean platform51Pending = true;
    public boolean platform52Pending = true;
    public boolean platform53Pending = true;
    public boolean platform54Pending = true;
    public boolean platform55Pending = true;
    public boolean platform56Pending = true;
    public boolean platform57Pending = true;
    public boolean platform58Pending = true;
    public boolean platform59Pending = true;
    public boolean platform60Pending = true;
    public boolean platform61Pending = true;
    public boolean slowPaceSeen = false;
    public boolean fastPaceSeen = false;
    public boolean routeStarted = false;
    public boolean finishReached = false;
    public boolean ratingDue = false;
    public boolean soundMuted = false;
    public final float[] distanceResults = new float[67];
    public final double platform1Latitude;
    public final double platform1Longitude;
    public final double platform2Latitude;
    public final double platform2Longitude;
    public final double platform3Latitude;
    public final double platform3Longitude;
    public final double platform4Latitude;
    public final double platform4Longitude;
    public final double platform5Latitude;
    public final double platform5Longitude;
    public final double platform6Latitude;
    public final double platform6Longitude;
    public final double platform7Latitude;
    public final double platform7Longitude;
    public final double platform8Latitude;
    public final double platform8Longitude;
    public final double platform9Latitude;
    public final double platform9Longitude;
    public final double platform10Latitude;
    public final double platform10Longitude;
    public final double platform11Latitude;
    public final double platform11Longitude;
    public final double platform12Latitude;
    public final double platform12Longitude;
    public final double platform13Latitude;
    public final double platform13Longitude;
    public final double platform14Latitude;
    public final double platform14Longitude;
    public final double platform15Latitude;
    public final double platform15Longitude;
    public final double platform16Latitude;
    public final double platform16Longitude;
    public final double platform17Latitude;
    public final double platform17Longitude;
    public final double platform18Latitude;
    public final double platform18Longitude;
    public final double platform19Latitude;
    public final double platform19Longitude;
    public final double platform20Latitude;
    public final double platform20Longitude;
    public final double platform21Latitude;
    public final double platform21Longitude;
    public final double platform22Latitude;
    public final double platform22Longitude;
    public final double platform23Latitude;
    public final double platform23Longitude;
    public final double platform24Latitude;
    public final double platform24Longitude;
    public final double platform25Latitude;
    public final double platform25Longitude;
    public final double platform26Latitude;
    public final double platform26Longitude;
    public final double platform27Latitude;
    public final double platform27Longitude;
    public final double platform28Latitude;
    public final double platform28Longitude;
    public final double platform29Latitude;
    public final double platform29Longitude;
    public final double platform30Latitude;
    public final double platform30Longitude;
    public final double platform31Latitude;
    public final double platform31Longitude;
    public final double platform32Latitude;
    public final double platform32Longitude;
    public final double platform33Latitude;
    public final double platform33Longitude;
    public final double platform34Latitude;
    public final double platform34Longitude;
    public final double platform35Latitude;
    public final double platform35Longitude;
    public final double platform36Latitude;
    public final double platform36Longitude;
    public final double platform37Latitude;
    public final double platform37Longitude;
    public final double platform38Latitude;
    public final double platform38Longitude;
    public final double platform39Latitude;
    public final double platform39Longitude;
    public final double platform40Latitude;
    public final double platform40Longitude;
    public final double platform41Latitude;
    public final double platform41Longitude;
    public final double platform42Latitude;
    public final double platform42Longitude;
    public final double platform43Latitude;
    public final double platform43Longitude;
    public final double platform44Latitude;
    public final double platform44Longitude;
    public final double platform45Latitude;
    public final double platform45Longitude;
    public final double platform46Latitude;
    public final double platform46Longitude;
    public final double platform47Latitude;
    public final double platform47Longitude;
    public final double platform48Latitude;
    public final double platform48Longitude;
    public final double platform49Latitude;
    public final double platform49Longitude;
    public final double platform50Latitude;
    public final double platform50Longitude;
    public final double platform51Latitude;
    public final double platform51Longitude;
    public final double platform52Latitude;
    public final double platform52Longitude;
    public final double platform53Latitude;
    public final double platform53Longitude;
    public final double platform54Latitude;
    public final double platform54Longitude;
    public final double platform55Latitude;
    public final double platform55Longitude;
    public final double platform56Latitude;
    public final double platform56Longitude;
    public final double platform57Latitude;
    public final double platform57Longitude;
    public final double platform58Latitude;
    public final double platform58Longitude;
    public final double platform59Latitude;
    public final double platform59Longitude;
    public final double platform60Latitude;
    public final double platform60Longitude;
    public final double platform61Latitude;
    public final double platform61Longitude;
    public final double bonus1Latitude;
    public final double bonus1Longitude;
    public final double bonus2Latitude;
    public final double bonus2Longitude;
    public final double bonus3Latitude;
    public final double bonus3Longitude;
    public final double bonus4Latitude;
    public final double bonus4Longitude;

    @Override
    public final void onLocationChanged(Location location) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = preferences.getString("USER_ID", "");
        int int_KG = preferences.getInt("KG", 0);
        int int_HEIGHT = preferences.getInt("HEIGHT", 0);
        float float_SPEED = preferences.getFloat("SPEED", 0.0F);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        final String date = TrackingUtils.formatNow(new SimpleDateFormat("MM-dd-yyyy"));
        String time = TrackingUtils.formatNow(new SimpleDateFormat("HH:mm:ss"));

        //Geschwindigkeit auslesen
        float speed = TrackingUtils.speedOf(location, 3600.0F, 1000.0F);
        // distance in km from the step count and a step length derived from the body height
        float kmWheel = (float) (stepCount * (int_HEIGHT * 0.415)) / 100000.0F;

        double balancefactor = 0;

        if (speed <= 7.5) {
            slowPaceSeen = true;
            balancefactor = 0.8;
        }
        if (speed > 7.5) {
            fastPaceSeen = true;
            balancefactor = 1.02;
        }
        double kcal = kmWheel * (balancefactor * int_KG);

        float minDistance = 20;
        float bonusDistance = 50;

        // Start platform
        if (platform1Pending == true) {
            try {
                Location.distanceBetween(platform1Latitude, platform1Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755062);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Platforms=Platforms+?, ActiveAirPoints=ActiveAirPoints+?, StartTime=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setInt(4, 1);
                                preparedStatementUpdateKAER.setString(5, time);
                                preparedStatementUpdateKAER.setString(6, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (finishReached) {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            ratingDue = true;
                        }
                        onPlatformDone();
                        routeStarted = true;
                        platform1Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform2Pending == true) {
            try {
                Location.distanceBetween(platform2Latitude, platform2Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform2Pending = false;
                            routeStarted = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform3Pending == true) {
            try {
                Location.distanceBetween(platform3Latitude, platform3Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755025);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform3Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform4Pending == true) {
            try {
                Location.distanceBetween(platform4Latitude, platform4Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform4Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform5Pending == true) {
            try {
                Location.distanceBetween(platform5Latitude, platform5Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform5Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform6Pending == true) {
            try {
                Location.distanceBetween(platform6Latitude, platform6Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform6Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform7Pending == true) {
            try {
                Location.distanceBetween(platform7Latitude, platform7Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform7Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform8Pending == true) {
            try {
                Location.distanceBetween(platform8Latitude, platform8Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform8Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform9Pending == true) {
            try {
                Location.distanceBetween(platform9Latitude, platform9Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform9Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform10Pending == true) {
            try {
                Location.distanceBetween(platform10Latitude, platform10Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform10Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform11Pending == true) {
            try {
                Location.distanceBetween(platform11Latitude, platform11Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform11Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform12Pending == true) {
            try {
                Location.distanceBetween(platform12Latitude, platform12Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755030);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform12Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform13Pending == true) {
            try {
                Location.distanceBetween(platform13Latitude, platform13Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755046);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform13Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform14Pending == true) {
            try {
                Location.distanceBetween(platform14Latitude, platform14Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform14Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform15Pending == true) {
            try {
                Location.distanceBetween(platform15Latitude, platform15Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755050);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform15Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform16Pending == true) {
            try {
                Location.distanceBetween(platform16Latitude, platform16Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755025);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform16Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform17Pending == true) {
            try {
                Location.distanceBetween(platform17Latitude, platform17Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623987);
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform17Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform18Pending == true) {
            try {
                Location.distanceBetween(platform18Latitude, platform18Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform18Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform19Pending == true) {
            try {
                Location.distanceBetween(platform19Latitude, platform19Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform19Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform20Pending == true) {
            try {
                Location.distanceBetween(platform20Latitude, platform20Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform20Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform21Pending == true) {
            try {
                Location.distanceBetween(platform21Latitude, platform21Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform21Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform22Pending == true) {
            try {
                Location.distanceBetween(platform22Latitude, platform22Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform22Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform23Pending == true) {
            try {
                Location.distanceBetween(platform23Latitude, platform23Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755043);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform23Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform24Pending == true) {
            try {
                Location.distanceBetween(platform24Latitude, platform24Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform24Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform25Pending == true) {
            try {
                Location.distanceBetween(platform25Latitude, platform25Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755048);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform25Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform26Pending == true) {
            try {
                Location.distanceBetween(platform26Latitude, platform26Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623984);
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform26Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform27Pending == true) {
            try {
                Location.distanceBetween(platform27Latitude, platform27Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623986);
                                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibe.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform27Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform28Pending == true) {
            try {
                Location.distanceBetween(platform28Latitude, platform28Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform28Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform29Pending == true) {
            try {
                Location.distanceBetween(platform29Latitude, platform29Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform29Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform30Pending == true) {
            try {
                Location.distanceBetween(platform30Latitude, platform30Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755038);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform30Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform31Pending == true) {
            try {
                Location.distanceBetween(platform31Latitude, platform31Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform31Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform32Pending == true) {
            try {
                Location.distanceBetween(platform32Latitude, platform32Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform32Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform33Pending == true) {
            try {
                Location.distanceBetween(platform33Latitude, platform33Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform33Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform34Pending == true) {
            try {
                Location.distanceBetween(platform34Latitude, platform34Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform34Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform35Pending == true) {
            try {
                Location.distanceBetween(platform35Latitude, platform35Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755030);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform35Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform36Pending == true) {
            try {
                Location.distanceBetween(platform36Latitude, platform36Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform36Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform37Pending == true) {
            try {
                Location.distanceBetween(platform37Latitude, platform37Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755029);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform37Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform38Pending == true) {
            try {
                Location.distanceBetween(platform38Latitude, platform38Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755046);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform38Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform39Pending == true) {
            try {
                Location.distanceBetween(platform39Latitude, platform39Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform39Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform40Pending == true) {
            try {
                Location.distanceBetween(platform40Latitude, platform40Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform40Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform41Pending == true) {
            try {
                Location.distanceBetween(platform41Latitude, platform41Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755040);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform41Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform42Pending == true) {
            try {
                Location.distanceBetween(platform42Latitude, platform42Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755032);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform42Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform43Pending == true) {
            try {
                Location.distanceBetween(platform43Latitude, platform43Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755056);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform43Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform44Pending == true) {
            try {
                Location.distanceBetween(platform44Latitude, platform44Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform44Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform45Pending == true) {
            try {
                Location.distanceBetween(platform45Latitude, platform45Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform45Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform46Pending == true) {
            try {
                Location.distanceBetween(platform46Latitude, platform46Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755054);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform46Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform47Pending == true) {
            try {
                Location.distanceBetween(platform47Latitude, platform47Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform47Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform48Pending == true) {
            try {
                Location.distanceBetween(platform48Latitude, platform48Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623987);
                            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(100);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform48Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform49Pending == true) {
            try {
                Location.distanceBetween(platform49Latitude, platform49Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform49Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Platform with a stats update
        if (platform50Pending == true) {
            try {
                Location.distanceBetween(platform50Latitude, platform50Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755052);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);
                    if (finishReached) {
                        statusImage.setImageURI(null);
                        statusImage.setImageResource(2131623992);
                    }

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, Speed=?, Km=?, Kcal=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setFloat(4, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(5, kmWheel);
                                preparedStatementUpdateKAER.setDouble(6, kcal);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        platform50Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform51Pending == true) {
            try {
                Location.distanceBetween(platform51Latitude, platform51Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform51Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform52Pending == true) {
            try {
                Location.distanceBetween(platform52Latitude, platform52Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755071);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform52Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform53Pending == true) {
            try {
                Location.distanceBetween(platform53Latitude, platform53Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755034);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform53Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform54Pending == true) {
            try {
                Location.distanceBetween(platform54Latitude, platform54Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755054);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform54Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform55Pending == true) {
            try {
                Location.distanceBetween(platform55Latitude, platform55Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform55Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform56Pending == true) {
            try {
                Location.distanceBetween(platform56Latitude, platform56Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755057);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform56Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform57Pending == true) {
            try {
                Location.distanceBetween(platform57Latitude, platform57Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755035);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform57Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform58Pending == true) {
            try {
                Location.distanceBetween(platform58Latitude, platform58Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755071);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform58Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform59Pending == true) {
            try {
                Location.distanceBetween(platform59Latitude, platform59Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755036);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623985);
                                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibe.vibrate(100);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform59Pending = false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (platform60Pending == true) {
            try {
                Location.distanceBetween(platform60Latitude, platform60Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755055);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    if (distanceResults[0] <= minDistance) {
                        try {
                            statusImage.setImageURI(null);
                            statusImage.setImageResource(2131623992);
                            if (finishReached) {
                                statusImage.setImageURI(null);
                                statusImage.setImageResource(2131623992);
                            }
                        } catch (Exception e) {
                            statusImage.setImageResource(2131624075);
                        } finally {
                            platform60Pending = false;
                            finishReached = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Finish platform
        if (platform61Pending == true) {
            try {
                Location.distanceBetween(platform61Latitude, platform61Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < minDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755063);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    statusImage.setImageURI(null);
                    statusImage.setImageResource(2131623992);

                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, ActiveAirPoints=ActiveAirPoints+?, EndTime=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setInt(3, 1);
                                preparedStatementUpdateKAER.setString(4, time);
                                preparedStatementUpdateKAER.setString(5, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (routeStarted) {
                            ratingDue = true;
                        }
                        onPlatformDone();
                        finishReached = true;
                        platform61Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Bonus platforms (50 m radius)
        if (bonus1Pending == true) {
            try {
                Location.distanceBetween(bonus1Latitude, bonus1Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus1Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (bonus2Pending == true) {
            try {
                Location.distanceBetween(bonus2Latitude, bonus2Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus2Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (bonus3Pending == true) {
            try {
                Location.distanceBetween(bonus3Latitude, bonus3Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus3Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (bonus4Pending == true) {
            try {
                Location.distanceBetween(bonus4Latitude, bonus4Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus4Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (bonus5Pending == true) {
            try {
                Location.distanceBetween(bonus5Latitude, bonus5Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus5Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (bonus6Pending == true) {
            try {
                Location.distanceBetween(bonus6Latitude, bonus6Longitude, latitude, longitude, distanceResults);
                if (distanceResults[0] < bonusDistance) {
                    locationManager.removeUpdates(this);
                    stopPlayback();
                    mediaPlayer = MediaPlayer.create(cc_aer_via_alpina_3.this, 2131755061);
                    if (soundMuted) {
                    } else {
                        mediaPlayer.start();
                    }
                    try {
                        if (!"".equals(userID)) {
                            this.connection = openConnection();
                            if (this.connection == null) {
                                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            } else {
                                PreparedStatement preparedStatementUpdateKAER = connection.prepareStatement("UPDATE cc_user_data SET UserActivity=?, LastPlatform=?, Speed=?, Km=?, Kcal=?, Rating=? WHERE UserID= ?");
                                preparedStatementUpdateKAER.setString(1, date);
                                preparedStatementUpdateKAER.setInt(2, 129);
                                preparedStatementUpdateKAER.setFloat(3, float_SPEED);
                                preparedStatementUpdateKAER.setFloat(4, kmWheel);
                                preparedStatementUpdateKAER.setDouble(5, kcal);
                                preparedStatementUpdateKAER.setInt(6, 0);
                                preparedStatementUpdateKAER.setString(7, userID);
                                preparedStatementUpdateKAER.executeUpdate();
                                preparedStatementUpdateKAER.close();
                            }
                        }
                    } catch (SQLException e) {
                        statusImage.setImageResource(2131624075);
                    } catch (RuntimeException e) {
                        statusImage.setImageResource(2131624090);
                    } finally {
                        if (speed > 0 && speed < 17) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("SPEED", speed);
                            editor.apply();
                        }
                        onPlatformDone();
                        bonus6Pending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Ask for a rating once the route is done
        if (ratingDue) {
            try {
                J0.b_2 ratingDialog = new J0.b_2(this);
                ratingDialog.b("Via Alpina III");
                ratingDialog.d();
                ratingDialog.e();
                ratingDialog.c(this);
                ratingDialog.f();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while assessing the platform condition. Please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                ratingDue = false;
            }
        }
    }
}
