package solretor.com.aer;

import B.i_2;

import N0.b_2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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

import components.ActionReceiver;
import components.CancelClickListener;
import components.CloseClickListener;
import components.ConnectionListener;
import components.DismissListener2;
import components.ServiceStarter2;
import components.SongAdapter;
import components.StepDetector;
import components.TabSelectedListener;
import components.TrackComparator;

import f.h_2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import net.bohush.geometricprogressview.GeometricProgressView;

import p2.d;

import ui.AppUiHelper;

import util.AppUtils;

/**
 * This is the screen for a single platform. It shows status icons read from cc_platform_data,
 * three tabs, a background-location prompt, and the device's audio tracks. It also acts as
 * listener for media control, location, accelerometer and connection events.
 */
public class cc_aer_sancta_silva<Rate> extends h_2
        implements  MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper {

    public StepDetector controller;
    public SensorManager sensorManager;

    public Menu optionsMenu;

    public Sensor accelerometer;

    public Connection connection;

    public boolean active = false;

    public final float[] sensorValues = new float[59];

    public LocationManager locationManager;

    public final double latitude;
    public final double longitude;

    public ImageView statusIcon, leftIcon, centerIcon, extraIcon, topIcon, secondaryExtraIcon, bottomIcon, rightIcon;

    public ProgressDialog progressDialog;

    public GeometricProgressView progressView;

    public TabLayout tabLayout;

    public ListView listView;
    public ArrayList itemList;
    public final ActionReceiver actionReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_aer_content_platform);

        if (actionReceiver == null)
            d0.b_2.a(this).b(actionReceiver, new IntentFilter("solretor.com.aer.ACTION"));

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "solretor.com.aer::cc_wake_lock"
        );

        wakeLock.acquire();

        wakeLock.release();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer events are delivered to this activity at the normal sensor rate.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        controller = new StepDetector();
        // The step detector reports back to this activity through its listener field.
        controller.listener = this;


        // mode selects which icon branch is used below when Status is 0.
        final int mode = AppUtils.displayMode(2, 1);

        // Find views
        statusIcon = (ImageView) findViewById(R.id.cc_content_status_icon);
        leftIcon = (ImageView) findViewById(R.id.cc_platform_left_icon);
        centerIcon = (ImageView) findViewById(R.id.cc_platform_center_icon);
        extraIcon = (ImageView) findViewById(R.id.cc_platform_extra_icon_a);
        topIcon = (ImageView) findViewById(R.id.cc_platform_top_icon);
        bottomIcon = (ImageView) findViewById(R.id.cc_platform_bottom_icon);
        secondaryExtraIcon = (ImageView) findViewById(R.id.cc_platform_extra_icon_q);
        rightIcon = (ImageView) findViewById(R.id.cc_platform_right_icon);
        View progress = (GeometricProgressView) findViewById(R.id.progressView);

        // These defaults remain whenever the query returns no row, fails, or the row's values
        // match no case.
        leftIcon.setImageResource(R.drawable.ic_anchor);
        topIcon.setImageResource(R.drawable.ic_middle_point);
        centerIcon.setImageResource(R.drawable.ic_ripple);

        // INVISIBLE keeps the icon's layout space. Only Status 2 below switches it to GONE, which
        // frees that space.
        secondaryExtraIcon.setVisibility(View.INVISIBLE);

        try {
            connection = openConnection();
            // When openConnection returns null, the query is skipped and the default icons stay.
            if (connection != null) {
                Statement sPointStatement = connection.createStatement();
                ResultSet rSE
                        = sPointStatement.executeQuery("select * from cc_platform_data where Platform= 'Sancta Silva'");
                while (rSE.next()){
                    int breathLeft = rSE.getInt("Status");
                    int breathRight = rSE.getInt("Warning");
                    // Every matching row is applied in turn, so when several rows match, the last
                    // row's Status and Warning decide the icons that remain.
                    if (breathLeft == 0) {
                        // Branch order matters: 11 and above is tested first, then exactly 1, then
                        // 2 or less (which catches 2, 0 and negatives), and everything else is 3
                        // to 10. Only that last branch falls back to the idle icon instead of the
                        // never-visited icon.
                        if (mode>= 11 ) {
                            // Warning 0, or 11 and above, takes the fallback icon. Values 1 to 4
                            // pick their own icon pair. Any other value (5 to 10, or negative)
                            // passes this test but matches no case, so the icons set earlier stay
                            // as they are.
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }
                        }else if (mode == 1) {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }
                            // In mode 1 this runs after the Warning cases, so the top icon always
                            // ends up as the distance icon and the paper-plane icon never
                            // survives.
                            topIcon.setImageResource(R.drawable.ic_distance_icon);

                        }else if (mode <=2) {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_never_visited);
                            }

                        }else {
                            if (breathRight != 0 && breathRight < 11) {
                                if (breathRight == 1) {
                                    centerIcon.setImageResource(R.drawable.ic_right_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 2) {
                                    centerIcon.setImageResource(R.drawable.ic_left_lung);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 3) {
                                    centerIcon.setImageResource(R.drawable.ic_no_event);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                } else if (breathRight == 4) {
                                    centerIcon.setImageResource(R.drawable.ic_synchronised);
                                    topIcon.setImageResource(R.drawable.ic_papper_plane);
                                }
                            } else {
                                centerIcon.setImageResource(R.drawable.ic_platform_idle);
                            }

                        }

                    } else if (breathLeft == 1){
                        statusIcon.setImageResource(R.drawable.ic_gear_icon);
                        leftIcon.setImageResource(R.drawable.ic_anchor);
                    } else if (breathLeft == 2){
                        statusIcon.setImageResource(R.drawable.ic_cancelled);
                        leftIcon.setImageResource(R.drawable.ic_times_circle);
                        extraIcon.setImageResource(R.drawable.ic_exclamation_circle);
                        centerIcon.setImageResource(R.drawable.ic_ripple);
                        topIcon.setImageResource(R.drawable.ic_middle_point);
                        bottomIcon.setVisibility(View.GONE);
                        secondaryExtraIcon.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.GONE);
                        // This is the same view that progressView is set to below. Its visibility
                        // is only changed here, so it stays shown for every Status except 2.
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Keep the default platform icons when the status query fails
        }


    m().q0();
    m().p0(true);

    m().s0("Sancta Silva");
        // This is the same view as progress above; it is configured here after the status icons
        // are set.
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setType(d.TRIANGLE);
        progressView.setNumberOfAngles(6);
        progressView.setColor(Color.parseColor("#6600cc"));
        progressView.setDuration(1000);
        progressView.setFigurePadding(getResources().getDimensionPixelOffset(R.dimen.padding_animation));

        tabLayout = (TabLayout) findViewById(R.id.cc_platform_tabs);
        AppUtils.addTab(tabLayout, "PLATFORM", R.drawable.ic_earth);
        AppUtils.addTab(tabLayout, "WEATHER", R.drawable.ic_sunny);
        AppUtils.addTab(tabLayout, "START POINT", R.drawable.ic_start_point);

        tabLayout.a(new TabSelectedListener(this, 9));


        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = sharedPreferences.getString("REGION", "");
       // The background-location prompt appears only on Android R and later, and only when fine
       // location is granted but background location is not. The language comes from the REGION
       // preference; an unset or unlisted region shows no dialog at all.
       if (i_2.a(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (i_2.a(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (language.equals("DE")) {
                    // The four language blocks build the same dialog, each with its own button
                    // texts and listener arguments. An edit to one block does not carry over to
                    // the others.
                    b_2 appUtilsBuilder = new b_2(this);
                    appUtilsBuilder.n = "Standort im Hintergrund";
                    appUtilsBuilder.a();
                    appUtilsBuilder.o = "Wenn Sie Butterfly erlauben möchten, Interaktionen zu generieren und Sportdaten im Hintergrund zu sammeln, z. B. wenn der Bildschirm ausgeschaltet ist, stellen Sie in den Standorteinstellungen die Option 'Immer zulassen' ein.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.i = true;
                    CloseClickListener positiveListener = new CloseClickListener(this, 0);
                    appUtilsBuilder.p = "ZU EINSTELLUNGEN";
                    appUtilsBuilder.s_3 = positiveListener;
                    DismissListener2 negativeListener = new DismissListener2(22);
                    appUtilsBuilder.q = "ANNULLIEREN";
                    appUtilsBuilder.t = negativeListener;
                    CloseClickListener neutralListener = new CloseClickListener(this, 8);
                    appUtilsBuilder.r = "EINSATZBEDINGUNGEN";
                    appUtilsBuilder.u = neutralListener;
                    appUtilsBuilder.h = false;
                    appUtilsBuilder.d();
                }
                if (language.equals("EN")) {
                    b_2 appUtilsBuilder = new b_2(this);
                    appUtilsBuilder.n = "Background location";
                    appUtilsBuilder.a();
                    appUtilsBuilder.o = "To allow Butterfly to generate interactions and collect sports data in the background, e.g. when the screen is off, set the 'Allow all the time' option in the location settings.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.i = true;
                    CloseClickListener positiveListener = new CloseClickListener(this, 2);
                    appUtilsBuilder.p = "GO TO SETTINGS";
                    appUtilsBuilder.s_3 = positiveListener;
                    DismissListener2 negativeListener = new DismissListener2(20);
                    appUtilsBuilder.q = "CANCEL";
                    appUtilsBuilder.t = negativeListener;
                    CloseClickListener neutralListener = new CloseClickListener(this, 1);
                    appUtilsBuilder.r = "TERMS AND CONDITIONS";
                    appUtilsBuilder.u = neutralListener;
                    appUtilsBuilder.h = false;
                    appUtilsBuilder.d();
                }
                if (language.equals("NL")) {
                    b_2 appUtilsBuilder = new b_2(this);
                    appUtilsBuilder.n = "Achtergrond locatie";
                    appUtilsBuilder.a();
                    appUtilsBuilder.o = "Om toe te staan dat Butterfly op de achtergrond interacties genereert en sportgegevens verzamelt, bijvoorbeeld wanneer het scherm uit staat, stelt u de optie 'Altijd toestaan' in bij de locatie-instellingen.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.i = true;
                    CloseClickListener positiveListener = new CloseClickListener(this, 4);
                    appUtilsBuilder.p = "GA NAAR INSTELLINGEN";
                    appUtilsBuilder.s_3 = positiveListener;
                    CancelClickListener negativeListener = new CancelClickListener(21);
                    appUtilsBuilder.q = "ANNULEREN";
                    appUtilsBuilder.t = negativeListener;
                    CloseClickListener neutralListener = new CloseClickListener(this, 3);
                    appUtilsBuilder.r = "ALGEMENE VOORWAARDEN";
                    appUtilsBuilder.u = neutralListener;
                    appUtilsBuilder.h = false;
                    appUtilsBuilder.d();
                }
                if (language.equals("PL")) {
                    b_2 appUtilsBuilder = new b_2(this);
                    appUtilsBuilder.n = "Lokalizacja w tle";
                    appUtilsBuilder.a();
                    appUtilsBuilder.o = "Aby umożliwić aplikacji Butterfly generowanie interakcji i zbieranie danych sportowych w tle np. gdy ekran jest wyłączony, ustaw opcję 'Zawsze zezwalaj' w ustawieniach lokalizacji.";
                    AppUtils.setDialogIcon(appUtilsBuilder, R.drawable.ic_explorer_fav);
                    appUtilsBuilder.i = true;
                    CloseClickListener positiveListener = new CloseClickListener(this, 6);
                    appUtilsBuilder.p = "PRZEJDŹ DO USTAWIEŃ";
                    appUtilsBuilder.s_3 = positiveListener;
                    DismissListener2 negativeListener = new DismissListener2(21);
                    appUtilsBuilder.q = "ANULUJ";
                    appUtilsBuilder.t = negativeListener;
                    CloseClickListener neutralListener = new CloseClickListener(this, 5);
                    appUtilsBuilder.r = "WARUNKI UŻYTKOWANIA";
                    appUtilsBuilder.u = neutralListener;
                    appUtilsBuilder.h = false;
                    appUtilsBuilder.d();
                }
            }
        }
        // From Android O, starting a service with plain startService from the background is
        // restricted, so that path goes through ServiceStarter2 instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            ServiceStarter2.start(this, new Intent(this, cc_aer_location_service.class));
        }else{
            startService(new Intent(this, cc_aer_location_service.class));
        }
        //Если нет подключения
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the error screen is opened on top, but onCreate carries on. This
        // activity is not finished, and the steps below still run.
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivity(new Intent(getBaseContext(), cc_aer_error.class));
            overridePendingTransition(2131427393, 2131427394);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Both the GPS and network providers report to this activity, with zero minimum time and
        // distance, so updates arrive as often as each provider delivers them. Without a granted
        // location permission these calls throw SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);

        Criteria criteria = new Criteria();
        // With enabledOnly set to false, the provider returned may be one that is currently
        // disabled.
        String provider = locationManager.getBestProvider( criteria, false );
        locationManager.getLastKnownLocation( provider );

        listView = (ListView) findViewById(R.id.song_list);
        itemList = new ArrayList<>();
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // A null cursor or an empty result leaves itemList empty. The header and adapter are still
        // set, so the list shows only the header.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                AppUtils.addSong(thisId, thisTitle, thisArtist, itemList);
            }
            while (musicCursor.moveToNext());
        }

        // The list is sorted once, before the adapter is built. Items added to itemList later are
        // not re-sorted.
        Collections.sort(itemList, new TrackComparator(6));
        //Inflate your header layout
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.cc_aer_music_player_list_head, listView, false);
        //Add the header view to the list
        listView.addHeaderView(headerView);

        SongAdapter songAdt = new SongAdapter(this, itemList);
        listView.setAdapter(songAdt);

        setupMediaController();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cc_aer_action, menu);

        // The inflated menu is kept so it can be used after creation.
        this.optionsMenu = menu;

        menu.findItem(R.id.cc_experience).setVisible(true);

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public final void onDestroy() {
        // super.onDestroy runs before any cleanup below.
        super.onDestroy();
		
		//Обновляем статус Interconnect
        String KEY = "";
        String sUser = "USER_ID";
        String sUserID = "";
        String skey = "EMAIL";
        String skeyID = "";
        final SharedPreferences sharedKey = PreferenceManager.getDefaultSharedPreferences(cc_aer_sancta_silva.this);
        sUserID = sharedKey.getString(sUser, "");
        skeyID = sharedKey.getString(skey, "");

        // The status update runs only when a USER_ID is stored. The row is matched by the stored
        // EMAIL, not by the user id.
        if (!sUserID.equals(KEY)) {
            try {
                connection = openConnection();
                // This sets InterconnectStatus to 1 on every contact row whose email matches.
                String deleteExpedition = "UPDATE cc_interconnect_contact_data SET InterconnectStatus=? WHERE InterconnectEmailContact=?";
                PreparedStatement preparedStatement2 = connection.prepareStatement(deleteExpedition);
                preparedStatement2.setInt(1, 1);
                preparedStatement2.setString(2, skeyID);
                preparedStatement2.executeUpdate();
                preparedStatement2.close();
            } catch (SQLException e) {
                statusIcon.setImageResource(R.drawable.ic_disconnect);
            } catch (RuntimeException e) {
                statusIcon.setImageResource(R.drawable.ic_cancelled);
            }
        }

        if (actionReceiver.isOrderedBroadcast()) {
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                startActivity(new Intent(getBaseContext(), cc_aer_error.class));
                overridePendingTransition(2131427393, 2131427394);
            }
        }

        // The dialog is dismissed only if one was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Both services are stopped here, so the location and music services do not outlive this
        // screen.
        stopService(new Intent(this, cc_aer_location_service.class));
        stopService(new Intent(this, cc_aer_music_service.class));
        releaseMediaPlayer();

        sendSessionData();

        finish();
    }


}
