package solretor.com.aer;

import util.AppUtils;

import ui.AppUiHelper;

import dialog.AlertDialogBuilder;

import components.ClickAction;
import components.CancelAction;
import components.ConnectionListener;
import components.ConnectivityReceiver;
import components.DelayedAction4;
import components.MediaControllerView;
import components.ProgressTracker;
import components.StepDetector;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import base.BaseActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

/**
 * Plays the platform's music through a bound service and implements the media controller interface
 * by delegating to that service. It also listens for location, sensor and connectivity events.
 */
public class cc_aer_via_alpina_3<Rate> extends BaseActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper {
    public MediaPlayer mediaPlayer;
    public MediaControllerView mediaController;
    public TabLayout tabLayout;
    public Intent playIntent;
    public cc_aer_music_service musicService;
    public ListView trackList;
    public boolean serviceBound = false;
    public boolean resumeAfterStop = false;
    public Menu optionsMenu;
    public Connection connection;
    public GeometricProgressView progressView;
    public boolean sessionActive = false;
    public ArrayList tracks;
    public boolean updatesSaved = false;
    public PowerManager.WakeLock wakeLock = null;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public StepDetector listenerHolder;
    public int steps;
    /**
     * There are 67 flags, the same count as the coordinate pairs, and every one starts as true.
     */
    public boolean alertFlag01 = true;
    public boolean alertFlag02 = true;
    public boolean alertFlag03 = true;
    public boolean alertFlag04 = true;
    public boolean alertFlag05 = true;
    public boolean alertFlag06 = true;
    public boolean alertFlag07 = true;
    public boolean alertFlag08 = true;
    public boolean alertFlag09 = true;
    public boolean alertFlag10 = true;
    public boolean alertFlag11 = true;
    public boolean alertFlag12 = true;
    public boolean alertFlag13 = true;
    public boolean alertFlag14 = true;
    public boolean alertFlag15 = true;
    public boolean alertFlag16 = true;
    public boolean alertFlag17 = true;
    public boolean alertFlag18 = true;
    public boolean alertFlag19 = true;
    public boolean alertFlag20 = true;
    public boolean alertFlag21 = true;
    public boolean alertFlag22 = true;
    public boolean alertFlag23 = true;
    public boolean alertFlag24 = true;
    public boolean alertFlag25 = true;
    public boolean alertFlag26 = true;
    public boolean alertFlag27 = true;
    public boolean alertFlag28 = true;
    public boolean alertFlag29 = true;
    public boolean alertFlag30 = true;
    public boolean alertFlag31 = true;
    public boolean alertFlag32 = true;
    public boolean alertFlag33 = true;
    public boolean alertFlag34 = true;
    public boolean alertFlag35 = true;
    public boolean alertFlag36 = true;
    public boolean alertFlag37 = true;
    public boolean alertFlag38 = true;
    public boolean alertFlag39 = true;
    public boolean alertFlag40 = true;
    public boolean alertFlag41 = true;
    public boolean alertFlag42 = true;
    public boolean alertFlag43 = true;
    public boolean alertFlag44 = true;
    public boolean alertFlag45 = true;
    public boolean alertFlag46 = true;
    public boolean alertFlag47 = true;
    public boolean alertFlag48 = true;
    public boolean alertFlag49 = true;
    public boolean alertFlag50 = true;
    public boolean alertFlag51 = true;
    public boolean alertFlag52 = true;
    public boolean alertFlag53 = true;
    public boolean alertFlag54 = true;
    public boolean alertFlag55 = true;
    public boolean alertFlag56 = true;
    public boolean alertFlag57 = true;
    public boolean alertFlag58 = true;
    public boolean alertFlag59 = true;
    public boolean alertFlag60 = true;
    public boolean alertFlag61 = true;
    public boolean alertFlag62 = true;
    public boolean alertFlag63 = true;
    public boolean alertFlag64 = true;
    public boolean alertFlag65 = true;
    public boolean alertFlag66 = true;
    public boolean alertFlag67 = true;
    public boolean slowPace = false;
    public boolean fastPace = false;
    public ImageView startIcon;
    public ImageView endIcon;
    public ImageView statusIcon;
    public LocationManager locationManager;
    public ImageView leftIcon;
    public ImageView weatherIcon;
    public ImageView secondaryIcon;
    public ImageView platformIcon;
    public ImageView pointIcon;
    public boolean errorShown = false;
    public boolean pendingRetry = false;
    public boolean muted = false;
    public ProgressDialog progressDialog;
    /**
     * Sized 67 because the 134 coordinate values below form 67 latitude/longitude pairs.
     */
    public final float[] distanceResult = new float[67];
    // Latitude / longitude pairs of the route points
    public final double trackPoint001 = 46.86802, trackPoint002 = 8.85397;
    public final double trackPoint003 = 46.86804, trackPoint004 = 8.85242;
    public final double trackPoint005 = 46.86841, trackPoint006 = 8.85071;
    public final double trackPoint007 = 46.86872, trackPoint008 = 8.84905;
    public final double trackPoint009 = 46.86895, trackPoint010 = 8.84737;
    public final double trackPoint011 = 46.86906, trackPoint012 = 8.84540;
    public final double trackPoint013 = 46.86932, trackPoint014 = 8.84412;
    public final double trackPoint015 = 46.86954, trackPoint016 = 8.84304;
    public final double trackPoint017 = 46.87004, trackPoint018 = 8.84040;
    public final double trackPoint019 = 46.87058, trackPoint020 = 8.83827;
    public final double trackPoint021 = 46.87098, trackPoint022 = 8.83689;
    public final double trackPoint023 = 46.87161, trackPoint024 = 8.83580;
    public final double trackPoint025 = 46.87270, trackPoint026 = 8.83466;
    public final double trackPoint027 = 46.87332, trackPoint028 = 8.83326;
    public final double trackPoint029 = 46.87380, trackPoint030 = 8.83194;
    public final double trackPoint031 = 46.87423, trackPoint032 = 8.82773;
    public final double trackPoint033 = 46.87376, trackPoint034 = 8.82549;
    public final double trackPoint035 = 46.87384, trackPoint036 = 8.82430;
    public final double trackPoint037 = 46.87342, trackPoint038 = 8.82118;
    public final double trackPoint039 = 46.87328, trackPoint040 = 8.81977;
    public final double trackPoint041 = 46.87311, trackPoint042 = 8.81841;
    public final double trackPoint043 = 46.87308, trackPoint044 = 8.81665;
    public final double trackPoint045 = 46.87296, trackPoint046 = 8.81477;
    public final double trackPoint047 = 46.87370, trackPoint048 = 8.81332;
    public final double trackPoint049 = 46.87440, trackPoint050 = 8.81153;
    public final double trackPoint051 = 46.87569, trackPoint052 = 8.81113;
    public final double trackPoint053 = 46.87604, trackPoint054 = 8.81053;
    public final double trackPoint055 = 46.87577, trackPoint056 = 8.80862;
    public final double trackPoint057 = 46.87557, trackPoint058 = 8.80664;
    public final double trackPoint059 = 46.87559, trackPoint060 = 8.80570;
    public final double trackPoint061 = 46.87532, trackPoint062 = 8.80356;
    public final double trackPoint063 = 46.87530, trackPoint064 = 8.80232;
    public final double trackPoint065 = 46.87524, trackPoint066 = 8.80051;
    public final double trackPoint067 = 46.87582, trackPoint068 = 8.79880;
    public final double trackPoint069 = 46.87630, trackPoint070 = 8.79791;
    public final double trackPoint071 = 46.87678, trackPoint072 = 8.79607;
    public final double trackPoint073 = 46.87708, trackPoint074 = 8.79557;
    public final double trackPoint075 = 46.87724, trackPoint076 = 8.79490;
    public final double trackPoint077 = 46.87723, trackPoint078 = 8.79359;
    public final double trackPoint079 = 46.87688, trackPoint080 = 8.79311;
    public final double trackPoint081 = 46.87692, trackPoint082 = 8.79257;
    public final double trackPoint083 = 46.87726, trackPoint084 = 8.79162;
    public final double trackPoint085 = 46.87777, trackPoint086 = 8.78998;
    public final double trackPoint087 = 46.87805, trackPoint088 = 8.78890;
    public final double trackPoint089 = 46.87822, trackPoint090 = 8.78714;
    public final double trackPoint091 = 46.87788, trackPoint092 = 8.78545;
    public final double trackPoint093 = 46.87894, trackPoint094 = 8.78373;
    public final double trackPoint095 = 46.87957, trackPoint096 = 8.78248;
    public final double trackPoint097 = 46.87970, trackPoint098 = 8.78137;
    public final double trackPoint099 = 46.87968, trackPoint100 = 8.77854;
    public final double trackPoint101 = 46.87926, trackPoint102 = 8.77704;
    public final double trackPoint103 = 46.88001, trackPoint104 = 8.77606;
    public final double trackPoint105 = 46.88070, trackPoint106 = 8.77508;
    public final double trackPoint107 = 46.88056, trackPoint108 = 8.77372;
    public final double trackPoint109 = 46.88109, trackPoint110 = 8.77285;
    public final double trackPoint111 = 46.88205, trackPoint112 = 8.77193;
    public final double trackPoint113 = 46.88276, trackPoint114 = 8.77133;
    public final double trackPoint115 = 46.88305, trackPoint116 = 8.77121;
    public final double trackPoint117 = 46.88334, trackPoint118 = 8.77094;
    public final double trackPoint119 = 46.88440, trackPoint120 = 8.76980;
    public final double trackPoint121 = 46.88435, trackPoint122 = 8.76856;
    /**
     * The last six pairs (123 to 134) are listed after the route's final point, but their
     * coordinates fall between earlier points. For example, 46.86976 / 8.84160 sits between pairs
     * 015/016 and 017/018. Field order is therefore not route order.
     */
    public final double trackPoint123 = 46.86976, trackPoint124 = 8.84160;
    public final double trackPoint125 = 46.87409, trackPoint126 = 8.82991;
    public final double trackPoint127 = 46.87633, trackPoint128 = 8.79694;
    public final double trackPoint129 = 46.87825, trackPoint130 = 8.78810;
    public final double trackPoint131 = 46.87962, trackPoint132 = 8.78008;
    public final double trackPoint133 = 46.88156, trackPoint134 = 8.77236;
    /**
     * Field initializers run during construction, so this activity is passed to the tracker before
     * any lifecycle callback has run.
     */
    public final ConnectivityReceiver broadcastReceiver = new ConnectivityReceiver(13);
    public final ProgressTracker progressTracker = new ProgressTracker(this, 13);

    /**
     * Opens a new connection on every rating change and keeps it in the connection field. If no
     * connection can be opened, only a toast is shown and nothing is written.
     */
    @Override
    public final void onRatingChanged(int rating) {
        try {
            connection = openConnection();
            if (connection == null) {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                // The filter is on the platform name alone. Every cc_user_data row for this
                // platform therefore receives the same rating.
                PreparedStatement ratingStmt = connection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Via Alpina III'");
                ratingStmt.setInt(1, rating);
                ratingStmt.executeUpdate();
                ratingStmt.close();
            }
        } catch (SQLException e) {
            statusIcon.setImageResource(2131624075);
        } catch (RuntimeException e) {
            statusIcon.setImageResource(2131624090);
        }
    }

    @Override
    public final void onStep() {
        // Runs once per step the detector reports. Nothing in this file resets the count.
        steps++;
    }

    @Override
    public final int getCurrentPosition() {
        // Returns 0 whenever playback is paused, not the last position. A controller reading this
        // therefore shows 0 while paused.
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getCurrentPosition();
        else return 0;
    }

    @Override
    public final int getDuration() {
        // Like the position, the duration reads 0 while paused or unbound, so progress cannot be
        // computed then.
        if (musicService != null && serviceBound && musicService.player.isPlaying())
            return musicService.player.getDuration();
        else return 0;
    }

    @Override
    public final boolean isPlaying() {
        // Unlike the two methods above, this does not check the playing state first. It only needs
        // the service to be bound and non-null.
        if (musicService != null && serviceBound)
            return musicService.player.isPlaying();
        return false;
    }

    /**
     * Back never calls super, so it does not leave the activity. It undoes the lock, resets the
     * lock and music menu icons, and asks for confirmation. Leaving only happens through the CLOSE
     * button.
     */
    @Override
    public final void onBackPressed() {
        optionsMenu = optionsMenu;
        Drawable correcticon0 = getResources().getDrawable(2131624006);
        optionsMenu.findItem(R.id.mn_lock).setIcon(correcticon0);
        // Lets the window accept touches again, so a locked screen becomes usable after Back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable correcticon2 = getResources().getDrawable(2131623944);
        optionsMenu.findItem(R.id.mn_music).setIcon(correcticon2);
        // Only the flag and the menu icon are reset here. The player's volume is not touched in
        // this method.
        muted = false;
        AlertDialogBuilder unlockDialog = new AlertDialogBuilder(this);
        unlockDialog.title = "Unlock / Close";
        unlockDialog.applyDefaults();
        String message01 = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        unlockDialog.message = message01;
        AppUtils.setDialogIcon(unlockDialog, 2131624088);
        unlockDialog.cancelable = true;
        CancelAction diafunclayer01 = new CancelAction(25);
        String buttonText01 = "CANCEL";
        unlockDialog.negativeText = buttonText01;
        unlockDialog.negativeListener = diafunclayer01;
        ClickAction diafunclayer02 = new ClickAction(this, 7);
        String buttonText02 = "CLOSE";
        unlockDialog.positiveText = buttonText02;
        unlockDialog.positiveListener = diafunclayer02;
        unlockDialog.scrollable = false;
        // The delayed action runs 2000 ms after the dialog is shown, whether or not a button has
        // been pressed by then.
        AppUtils.showDialog(unlockDialog).postDelayed(new DelayedAction4(this, 1), 2000L);
    }
}
