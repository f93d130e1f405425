/*
 * Drives the Sancta Aqua player activity under Robolectric: it is built from the intent
 * AppHost.pickPlatform gives for that name's row in cc_aer_jungle_hero.PLATFORMS, and then its
 * home menu item is clicked. The test then checks which activity starts next, with which enter
 * animation, and that the dialog shown by then is closed.
 */
package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Sancta Aqua's own home action: once the session is sent, the start screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SanctaAquaTest {

    @Test
    public void homeSendsTheSessionThenOpensTheStartScreen() throws Exception {
        AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
        // indexOf gives -1 when the name is not in PLATFORMS, and that value would then be passed
        // to pickPlatform.
        int row = Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf("Sancta Aqua");
        cc_aer_sancta_aqua<?> player = Robolectric.buildActivity(cc_aer_sancta_aqua.class, AppHost.pickPlatform(row)).setup().get();
        AppHost.idle();

        shadowOf(player).clickMenuItem(android.R.id.home);
        // The dialog is taken before the looper runs, so the final check looks at the latest
        // dialog shown at that moment once the queued work has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs the main-looper tasks that fall due within five seconds of simulated time, so
        // delayed work of the home action completes before the assertions.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(cc_aer_jungle_hero.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.numeric_in, shadowOf(player).getPendingTransitionEnterAnimationResourceId());
        assertFalse(progress.isShowing());
    }
}
