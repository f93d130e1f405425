package solretor.com.aer;

import C.AppUtils;
import J0.AppUiHelper;

import N0.AlertDialogBuilder;
import N1.CancelClickListener;
import N1.CloseClickListener;
import N1.ActionReceiver;
import N1.ConnectionListener;
import N1.DelayedAction2;
import N1.DelayedCallback;
import N1.MediaControllerView;
import N1.StepDetector;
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

import f.BaseActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

/**
 * A player screen that combines media controls, location updates and step detection for one route.
 */
public class cc_aer_sancta_silva<Rate> extends BaseActivity implements MediaController.MediaPlayerControl, LocationListener, SensorEventListener, ConnectionListener, AppUiHelper
{
    public cc_aer_music_service musicService;
    public Intent launchIntent;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public MediaControllerView smartController;
    public StepDetector stepDetector;
    public int stepCount;
    public Menu optionsMenu;
    public LocationManager locationManager;
    public ImageView imageStatus;
    public ProgressDialog progressDialogSaving;
    public GeometricProgressView progressViewLoading;
    public ImageView imageLeftView;
    public ImageView imageCenterView;
    public ImageView imageRightView;
    public ImageView imageTopView;
    public ImageView imageBottomView;
    public ImageView imageLeftView2;
    public ImageView imageCenterView2;
    public TabLayout tabLayout;
    public Connection connectSQL;
    public MediaPlayer mediaPlayer;
    public ArrayList list;
    public ListView listView;
    public PowerManager.WakeLock wakeLock = null;
    // flagy jsou ve výchozím stavu nastaveny na TRUE
    public boolean flagPoint1 = true, flagPoint2 = true, flagPoint3 = true, flagPoint4 = true,
            flagPoint5 = true, flagPoint6 = true, flagPoint7 = true, flagPoint8 = true, flagPoint9 = true,
            flagPoint10 = true, flagPoint11 = true, flagPoint12 = true, flagPoint13 = true, flagPoint14 = true,
            flagPoint15 = true, flagPoint16 = true, flagPoint17 = true, flagPoint18 = true, flagPoint19 = true,
            flagPoint20 = true, flagPoint21 = true, flagPoint22 = true, flagPoint23 = true, flagPoint24 = true,
            flagPoint25 = true, flagPoint26 = true, flagPoint27 = true, flagPoint28 = true, flagPoint29 = true,
            flagPoint30 = true, flagPoint31 = true, flagPoint32 = true, flagPoint33 = true, flagPoint34 = true,
            flagPoint35 = true, flagPoint36 = true, flagPoint37 = true, flagPoint38 = true, flagPoint39 = true,
            flagPoint40 = true, flagPoint41 = true, flagPoint42 = true, flagPoint43 = true, flagPoint44 = true,
            flagPoint45 = true, flagPoint46 = true, flagPoint47 = true, flagPoint48 = true, flagPoint49 = true,
            flagPoint50 = true, flagPoint51 = true, flagPoint52 = true, flagPoint53 = true, flagPoint54 = true,
            flagPoint55 = true, flagPoint56 = true, flagPoint57 = true, flagPoint58 = true, flagPoint59 = true,
            playing = false, interactionsLocked = false, trackingStarted = false, trackingPaused = false,
            trackingFinished = false, interactionsDisabled = false;
    /**
     * Holds one slot per numbered point, matching the 59 flagPoint flags and the 59 coordinate
     * pairs below. Adding or removing a point means changing all three together. The coordinates
     * run westward in number order through point 57, except points 58 and 59. Point 58's longitude
     * falls between points 15 and 16, and point 59's between points 49 and 50, so numbering is not
     * route order for those two.
     */
    public final float[] distanceResults = new float[59];
    // nastavení vlastních souřadnic pro křižovatky
    public final double
            latittude1 = 50.76957, longitude1 = 15.72795,
            latittude2 = 50.76955, longitude2 = 15.7269,
            latittude3 = 50.76931, longitude3 = 15.7249,
            latittude4 = 50.76922, longitude4 = 15.72245,
            latittude5 = 50.7692, longitude5 = 15.72099,
            latittude6 = 50.76898, longitude6 = 15.71934,
            latittude7 = 50.76873, longitude7 = 15.71816,
            latittude8 = 50.76868, longitude8 = 15.71655,
            latittude9 = 50.76804, longitude9 = 15.71533,
            latittude10 = 50.76667, longitude10 = 15.71401,
            latittude11 = 50.76667, longitude11 = 15.71249,
            latittude12 = 50.76613, longitude12 = 15.71006,
            latittude13 = 50.76635, longitude13 = 15.70832,
            latittude14 = 50.76632, longitude14 = 15.70741,
            latittude15 = 50.76524, longitude15 = 15.70506,
            latittude16 = 50.76525, longitude16 = 15.70422,
            latittude17 = 50.7662, longitude17 = 15.70366,
            latittude18 = 50.76743, longitude18 = 15.70314,
            latittude19 = 50.7682, longitude19 = 15.70267,
            latittude20 = 50.76827, longitude20 = 15.7006,
            latittude21 = 50.76798, longitude21 = 15.699,
            latittude22 = 50.76767, longitude22 = 15.69722,
            latittude23 = 50.76773, longitude23 = 15.69564,
            latittude24 = 50.7679, longitude24 = 15.69468,
            latittude25 = 50.7686, longitude25 = 15.69391,
            latittude26 = 50.7693, longitude26 = 15.69239,
            latittude27 = 50.76889, longitude27 = 15.69069,
            latittude28 = 50.76828, longitude28 = 15.68955,
            latittude29 = 50.768, longitude29 = 15.68849,
            latittude30 = 50.76792, longitude30 = 15.6873,
            latittude31 = 50.76765, longitude31 = 15.68614,
            latittude32 = 50.76728, longitude32 = 15.68521,
            latittude33 = 50.7671, longitude33 = 15.6837,
            latittude34 = 50.76685, longitude34 = 15.68186,
            latittude35 = 50.7667, longitude35 = 15.68114,
            latittude36 = 50.76623, longitude36 = 15.67938,
            latittude37 = 50.76601, longitude37 = 15.67736,
            latittude38 = 50.7655, longitude38 = 15.67462,
            latittude39 = 50.76496, longitude39 = 15.67362,
            latittude40 = 50.76446, longitude40 = 15.67215,
            latittude41 = 50.76396, longitude41 = 15.67087,
            latittude42 = 50.76429, longitude42 = 15.67006,
            latittude43 = 50.7646, longitude43 = 15.66927,
            latittude44 = 50.76546, longitude44 = 15.66878,
            latittude45 = 50.76654, longitude45 = 15.66823,
            latittude46 = 50.76699, longitude46 = 15.66515,
            latittude47 = 50.76681, longitude47 = 15.66349,
            latittude48 = 50.76625, longitude48 = 15.66115,
            latittude49 = 50.76587, longitude49 = 15.6588,
            latittude50 = 50.76472, longitude50 = 15.65519,
            latittude51 = 50.76392, longitude51 = 15.6536,
            latittude52 = 50.76354, longitude52 = 15.65239,
            latittude53 = 50.76375, longitude53 = 15.64963,
            latittude54 = 50.76424, longitude54 = 15.64796,
            latittude55 = 50.7642, longitude55 = 15.64591,
            latittude56 = 50.76356, longitude56 = 15.64423,
            latittude57 = 50.76283, longitude57 = 15.6426,
            latittude58 = 50.76579, longitude58 = 15.70621,
            latittude59 = 50.76529, longitude59 = 15.65749;

    public final ActionReceiver actionReceiver = new ActionReceiver(6);
    public boolean serviceBound = false, paused = false, playbackPaused = false;
    public final DelayedCallback callback = new DelayedCallback(this, 6);

    /**
     * Stores the rating i for this platform in the remote database.
     */
    @Override
    public final void updateRating(int i) {
        try {
            // A null connection is treated as offline; the user gets a toast and nothing is
            // written.
            connectSQL = openConnection();
            if (connectSQL != null) {
                // The WHERE clause matches every row with Platform 'Sancta Silva', so all such
                // rows get the same rating. The value is written as given, with no range check.
                PreparedStatement p = connectSQL.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform='Sancta Silva'");
                p.setInt(1, i);
                p.executeUpdate();
                p.close(); //uzavírá přístup k DB
            }
            else {
                Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            // Neither catch rethrows, so the caller never learns the update failed; only the
            // status icon changes.
            imageStatus.setImageResource(R.drawable.ic_log_off); // zobrazení ikony offline při chybě SQL připojení
        } catch (RuntimeException e) {
            // Runtime errors get a different icon than SQL errors, which keeps the two failure
            // kinds apart on screen.
            imageStatus.setImageResource(R.drawable.ic_log_null); // zobrazení ikony neplatného připojení při chybě
        }
    }
// ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public final boolean isPlaying()
    {
        // Both checks are needed; a service that exists but is not bound counts as not playing.
        if (musicService != null && serviceBound)
            return musicService.player.isPlaying();
        else return false;
    }

    @Override
    public final int getCurrentPosition()
    {
        // The position is reported only while playing. When paused or unbound this returns 0, not
        // the paused position.
        if (musicService != null && serviceBound)
            if (musicService.player.isPlaying())
                return musicService.player.getCurrentPosition();
            else return 0;
        else return 0;
    }

    @Override
    public final int getDuration()
    {
        // Same rule as getCurrentPosition: the duration is 0 unless the track is actually playing.
        if (musicService != null && serviceBound)
            if (musicService.player.isPlaying())
                return musicService.player.getDuration();
            else return 0;
        else return 0;
    }
    @Override
    public final void advance()
    {
        // Each call counts exactly one step, with no reset or cap here.
        stepCount++;
    }

    // odemkne obrazovku i interakce a nabídne zavření přehrávače
    @Override
    public final void onBackPressed() {
        // This never calls super.onBackPressed(), so Back never closes the activity on its own.
        // Leaving only happens through the dialog's CLOSE button.
        Drawable iconSwitchON = this.getResources().getDrawable(R.drawable.ic_touch_on);
        this.optionsMenu = optionsMenu;
        optionsMenu.findItem(R.id.action_turfLockInteractions).setIcon(iconSwitchON);
        // Clearing FLAG_NOT_TOUCHABLE gives touch input back to the window; it has to happen
        // before the dialog is shown, or its buttons could not be pressed.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Drawable iconWithCheckedItem = this.getResources().getDrawable(R.drawable.ic_lock_check);
        optionsMenu.findItem(R.id.rgC).setIcon(iconWithCheckedItem);
        // This is cleared together with the touch flag so that the field matches the unlocked
        // window state.
        interactionsDisabled = false;
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = "Unlock / Close";
        builder.applyTitleBar();
        builder.message = "Screen & interactions unlocked. Click CLOSE to exit.\nExiting the player on the platform may result in the loss of sports scores.";
        AppUtils.setDialogIcon(builder, 2131624088);
        builder.cancelable = Boolean.TRUE;
        builder.cancelText = "CANCEL";
        builder.cancelListener = new CancelClickListener(22);
        builder.closeText = "CLOSE";
        builder.closeListener = new CloseClickListener(this, 7);
        builder.neutralButtonVisible = Boolean.FALSE;
        // The delayed action runs 2000 ms, i.e. 2 s, after the dialog is shown, whether or not a
        // button has been pressed by then.
        AppUtils.showDialog(builder).postDelayed(new DelayedAction2(this, 1), 2000L);
    }

}
