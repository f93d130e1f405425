package solretor.com.aer;

import compat.PermissionHelper;

import util.AppUtils;

import helpers.AppUiHelper;

import dialogs.DialogBuilder;

import components.CancelAction;
import components.ClickAction;
import components.ConnectionListener;
import components.ConnectivityReceiver;
import components.DismissListener4;
import components.ServiceStarter3;
import components.SongAdapter;
import components.StepDetector;
import components.TabSelectListener;
import components.TrackComparator2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;

import com.google.android.material.tabs.TabLayout;

import broadcast.ReceiverRegistry;

import base.BaseActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import net.bohush.geometricprogressview.GeometricProgressView;

import progress.FigureType;

/**
 * Screen for the Via Alpina III platform. It picks its icons from the platform's status rows in
 * the database, listens to the accelerometer and both location providers, starts the location
 * service and lists the audio tracks found in shared storage.
 */
public class cc_aer_via_alpina_3<Rate> extends BaseActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper {

    public StepDetector stepLogger;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public ArrayList tracks;
    public ListView trackList;
    public Connection connection = null;
    public Menu theMenu;
    public ImageView statusIcon;
    public ImageView pointIcon;
    public ImageView startIcon;
    public ImageView leftIcon;
    public ImageView platformIcon;
    public ImageView weatherIcon;
    public ImageView secondaryIcon;
    public ImageView leftFlipIcon;
    public GeometricProgressView progressView;
    public boolean AlertFlag67 = true;
    public LocationManager locationManager;
    public TabLayout tabLayout;
    public ProgressDialog progressDialog;
    public final double trackPoint044;
    public final double trackPoint127;
    public final double trackPoint128;
    public final ConnectivityReceiver broadcastReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_via_alpina_3);

        if (broadcastReceiver == null) {
            IntentFilter filter = new IntentFilter("solretor.com.aer.ACTION");
            ReceiverRegistry.getInstance(this).register(broadcastReceiver, filter);
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "solretor.com.aer::cc_wake_lock");
        wakeLock.acquire();
        wakeLock.release();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer events come to this activity at the normal delay.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        stepLogger = new StepDetector();
        // The step detector reports back to this activity.
        stepLogger.listener = this;

        int deviceSdk = AppUtils.resolveMode(2, 1);
        statusIcon = findViewById(R.id.status_icon);
        leftIcon = findViewById(R.id.left_content_icon);
        weatherIcon = findViewById(R.id.middle_content_icon);
        secondaryIcon = findViewById(R.id.top_content_icon);
        platformIcon = findViewById(R.id.right_content_icon);
        pointIcon = findViewById(R.id.left_flip_icon);
        startIcon = findViewById(R.id.flip_icon);
        leftFlipIcon = findViewById(R.id.left_flip_img);
        View progressIndicator = findViewById(R.id.progressView);
        leftIcon.setImageResource(R.drawable.cc_ic_platform_grey24);
        platformIcon.setImageResource(R.drawable.ic_called_platform);
        weatherIcon.setImageResource(R.drawable.ic_cloud);
        startIcon.setVisibility(View.INVISIBLE);

        try {
            connection = openConnection();
            if (connection != null) {
                // Every matching row is applied in turn, so with several rows the icons from the
                // last one win where they overlap. No rows leaves the defaults set above.
                String query = "select * from cc_platform_data where Platform= 'Via Alpina III'";
                ResultSet rs = connection.createStatement().executeQuery(query);

                while (rs.next()) {
                    int status = rs.getInt("Status");
                    int warning = rs.getInt("Warning");

                    // Status 0 chooses icons from the Warning column, while 1 and 2 set the
                    // connection icons. Any other status leaves the icons as they are.
                    if (status == 0) {
                        // The order of these branches matters. A value of 11 or more is tested
                        // first, then exactly 1, then 2 or less. A value of 1 therefore never
                        // reaches the third branch, and the last branch only ever sees 3 to 10.
                        if (deviceSdk >= 11) {
                            // Warnings 1 to 4 each pick a weather icon and the corner arrow. Any
                            // other nonzero value below 11, negatives included, changes nothing. A
                            // warning of 0, or of 11 and above, shows the sunset icon.
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                        } else if (deviceSdk == 1) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                            // In this branch the platform icon is set again after the warning
                            // choice, so the corner arrow picked above never stays.
                            platformIcon.setImageResource(R.drawable.ic_platform);
                        } else if (deviceSdk <= 2) {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                weatherIcon.setImageResource(R.drawable.ic_sunset);
                            }
                        } else {
                            if (warning != 0 && warning < 11) {
                                if (warning == 1) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_rising);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 2) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 3) {
                                    weatherIcon.setImageResource(R.drawable.ic_cloudy);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                } else if (warning == 4) {
                                    weatherIcon.setImageResource(R.drawable.ic_sun_cloud_rain);
                                    platformIcon.setImageResource(R.drawable.cc_ic_corner_arrow);
                                }
                            } else {
                                // Only a deviceSdk of 3 to 10 reaches here. It is the one case
                                // that shows the pickaxe instead of the sunset when there is no
                                // usable warning.
                                weatherIcon.setImageResource(R.drawable.cc_ic_app_pickaxe);
                            }
                        }
                    } else if (status == 1) {
                        statusIcon.setImageResource(R.drawable.ic_check_circle);
                        leftIcon.setImageResource(R.drawable.cc_ic_platform_grey24);
                    } else if (status == 2) {
                        statusIcon.setImageResource(R.drawable.ic_connected);
                        leftIcon.setImageResource(R.drawable.ic_sound);
                        secondaryIcon.setImageResource(R.drawable.ic_song);
                        weatherIcon.setImageResource(R.drawable.ic_cloud);
                        platformIcon.setImageResource(R.drawable.ic_called_platform);
                        pointIcon.setVisibility(View.GONE);
                        startIcon.setVisibility(View.GONE);
                        leftFlipIcon.setVisibility(View.GONE);
                        progressIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }

        getBar();
        getBar().show();
        getBar().setHomeAsUpEnabled(true);
        getBar().setTitleText("Via Alpina III");

        progressView = findViewById(R.id.progressView);
        progressView.setType(FigureType.TRIANGLE);
        // Six angles with a 1000 ms cycle, so one full animation takes one second.
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        // The padding is converted from the _20sdp dimension to whole pixels for the current
        // screen.
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen._20sdp));

        tabLayout = findViewById(R.id.tabs);
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_platform_tab);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_weather_tab);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_compass);
        tabLayout.a(new TabSelectListener(this, 16));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString("REGION", "");

        // The background-location dialog appears only when fine location is granted, the platform
        // is API 30 or newer, background location is not granted, and REGION is DE, EN, NL or PL.
        // An empty or different REGION shows no dialog.
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 30) {
                int backgroundLoc = PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (backgroundLoc != PackageManager.PERMISSION_GRANTED) {
                    if (language.equals("DE")) {
                        DialogBuilder alert = new DialogBuilder(this);
                        alert.title = "Standort im Hintergrund";
                        alert.applyStyle();
                        alert.message = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        ClickAction aer_logout_interface = new ClickAction(this, 0);
                        alert.positiveText = "ZU EINSTELLUNGEN";
                        alert.positiveAction = aer_logout_interface;
                        DismissListener4 dismissListener = new DismissListener4(25);
                        alert.negativeText = "ANNULLIEREN";
                        alert.negativeAction = dismissListener;
                        ClickAction tncListener = new ClickAction(this, 8);
                        alert.neutralText = "EINSATZBEDINGUNGEN";
                        alert.neutralAction = tncListener;
                        // Not cancelable, so the dialog closes only through one of its three
                        // buttons.
                        alert.cancelable = false;
                        alert.show();
                    }
                    if (language.equals("EN")) {
                        DialogBuilder alert = new DialogBuilder(this);
                        alert.title = "Background location";
                        alert.applyStyle();
                        alert.message = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        ClickAction aer_logout_interface = new ClickAction(this, 2);
                        alert.positiveText = "GO TO SETTINGS";
                        alert.positiveAction = aer_logout_interface;
                        DismissListener4 dismissListener = new DismissListener4(23);
                        alert.negativeText = "CANCEL";
                        alert.negativeAction = dismissListener;
                        ClickAction tncListener = new ClickAction(this, 1);
                        alert.neutralText = "TERMS AND CONDITIONS";
                        alert.neutralAction = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                    if (language.equals("NL")) {
                        DialogBuilder alert = new DialogBuilder(this);
                        alert.title = "Achtergrond locatie";
                        alert.applyStyle();
                        alert.message = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        ClickAction aer_logout_interface = new ClickAction(this, 4);
                        alert.positiveText = "GA NAAR INSTELLINGEN";
                        alert.positiveAction = aer_logout_interface;
                        CancelAction cancelAction = new CancelAction(24);
                        alert.negativeText = "ANNULEREN";
                        alert.negativeAction = cancelAction;
                        ClickAction tncListener = new ClickAction(this, 3);
                        alert.neutralText = "ALGEMENE VOORWAARDEN";
                        alert.neutralAction = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                    if (language.equals("PL")) {
                        DialogBuilder alert = new DialogBuilder(this);
                        alert.title = "Lokalizacja w tle";
                        alert.applyStyle();
                        alert.message = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                        AppUtils.setDialogIcon(alert, R.drawable.bg_corner_shape_transparent);
                        alert.showIcon = true;
                        ClickAction aer_logout_interface = new ClickAction(this, 6);
                        alert.positiveText = "PRZEJDŹ DO USTAWIEŃ";
                        alert.positiveAction = aer_logout_interface;
                        DismissListener4 dismissListener = new DismissListener4(24);
                        alert.negativeText = "ANULUJ";
                        alert.negativeAction = dismissListener;
                        ClickAction tncListener = new ClickAction(this, 5);
                        alert.neutralText = "WARUNKI UŻYTKOWANIA";
                        alert.neutralAction = tncListener;
                        alert.cancelable = false;
                        alert.show();
                    }
                }
            }
        }

        // From Android O (API 26) a service started from the app has to go through
        // startForegroundService. Older releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter3.startForegroundService(this, new Intent(this, cc_aer_location_service.class));
        } else {
            startService(new Intent(this, cc_aer_location_service.class));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the error screen opens. The rest
        // of setup still runs behind it.
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(2131427393, 2131427394);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Both providers are registered with a zero interval and zero distance, so every fix from
        // either is delivered to this activity.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(provider);

        trackList = findViewById(R.id.cc_song_list);
        tracks = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // A null cursor or an empty result leaves the track list empty. The column indexes are
        // looked up once, before the loop, and reused for every row.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addTrack(thisId, thisTitle, thisArtist, tracks);
            } while (musicCursor.moveToNext());
        }

        // Sorting happens before the adapter is built, so the list shows in comparator order from
        // the first draw.
        Collections.sort(tracks, new TrackComparator2(13));
        // The header is inflated against trackList so it gets list layout params, but it is not
        // attached, because addHeaderView attaches it. It is added before setAdapter, which older
        // platform versions require.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_aer_via_alpina_header, trackList, false);
        trackList.addHeaderView(header);
        SongAdapter songAdapt = new SongAdapter(this, tracks);
        trackList.setAdapter(songAdapt);
        completeSetup();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_platform_menu, menu);
        theMenu = menu;
        // The refresh item is made visible every time the menu is built. Returning true lets the
        // menu show.
        theMenu.findItem(R.id.menu_refresh).setVisible(true);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userdata = prefs.getString("USER_ID", "");
        String email = prefs.getString("EMAIL", "");
        int status = 1;

        // The contact row is updated only when a USER_ID is stored. The row is matched by the
        // stored EMAIL, not by USER_ID, and its InterconnectStatus is set to 1.
        if (!userdata.isEmpty()) {
            try {
                connection = openConnection();
                String query1 = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement = connection.prepareStatement(query1);
                preparedStatement.setInt(1, status);
                preparedStatement.setString(2, email);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.ic_connected_red);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.ic_connected);
            }
        }

        // Unregistering is tried only while the receiver is handling an ordered broadcast. If it
        // fails, the error screen opens.
        if (broadcastReceiver.isOrderedBroadcast()) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(2131427393, 2131427394);
            }
        }

        // The dialog is only dismissed if one was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The location and music services are both stopped here, so neither keeps running after
        // this screen is destroyed.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        stopPlayback();
        releaseResources();
        finish();
    }

}
