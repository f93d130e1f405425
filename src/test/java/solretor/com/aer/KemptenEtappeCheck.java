package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Kempten Etappe's own rules that the shared player test does not reach: its stage finish point
 * (sound, rating reset) and, on leaving after the start, checkpoint 15, the finish and the end,
 * the platform's ATS flag.
 */
@RunWith(RobolectricTestRunner.class)
public class KemptenEtappeCheck {

    static final double[] START = {47.72469, 10.32271};
    static final double[] CHECKPOINT_15 = {47.71295, 10.32187};
    static final double[] FINISH_1 = {47.7159, 10.32145};
    static final double[] END = {47.70026, 10.31913};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    @Test
    public void theFinishPointAndLeavingAfterTheWholeRouteSetThePlatformsAts() throws Exception {
        int row = Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf("Kempten Etappe");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cc_aer_kempten_etappe.class, AppHost.pickPlatform(row)).setup();
        AppHost.idle();
        Resources resources = app.getResources();

        PlayerTest.walkTo(START);
        PlayerTest.walkTo(CHECKPOINT_15);
        AppHost.sql("UPDATE cc_user_data SET Rating = 3");
        PlayerTest.walkTo(FINISH_1);
        assertEquals(resources.getIdentifier("cc_platform", "raw", app.getPackageName()), shadowOf(AppHost.lastMediaPlayer).getSourceResId());
        assertEquals(0, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Kempten Etappe'"));
        assertEquals(0, AppHost.value("SELECT PlatformATS FROM cc_platform_data WHERE Platform = 'Kempten Etappe'"));

        PlayerTest.walkTo(END);
        controller.pause().stop().destroy();
        assertEquals(1, AppHost.value("SELECT PlatformATS FROM cc_platform_data WHERE Platform = 'Kempten Etappe'"));
    }
}
