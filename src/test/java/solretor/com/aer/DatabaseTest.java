/*
 * Checks what the Terra Nigra player and the rate screen write to and read from the database rows
 * through jTDS, under Robolectric. Each test starts from AppHost.prepare("EN") and
 * AppHost.startDatabase(0, 0), drives the activity with simulated location fixes, accelerometer
 * events, dialog buttons or lifecycle calls, then reads single values back with AppHost.value.
 * Rows written by the activity are only queried after walkTo, press or the lifecycle calls have
 * idled the main looper. The after hook calls TdsServer.start() so that a test which stopped the
 * server does not leave the next test without one.
 */
package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static solretor.com.aer.PlayerTest.walkTo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import sqlserver.TdsServer;

/**
 * The rows Terra Nigra's player and the rate screen read and write through jTDS, on the SQL Server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Fix points fed to walkTo, the same start, middle and end points the Terra Nigra route uses
     * in PlayerTest.
     */
    static final double[] START = {50.40850, 12.92177};
    static final double[] CHECKPOINT_14 = {50.40787, 12.90839};
    static final double[] END = {50.41054, 12.90798};

    /**
     * Uses the same "MM-dd-yyyy" form the date columns are compared against, and is built once for
     * each test instance.
     */
    private final String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());

    @Before
    public void setUp() throws Exception {
        AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    @After
    public void restart() throws Exception {
        // Runs after every test because withTheServerStoppedTheOfflinePathRuns stops the server;
        // without this, later tests would open against no server.
        TdsServer.start();
    }

    @Test
    public void openingShowsThePlatformsStatusAndWarningFromItsRow() throws Exception {
        // The player is reopened after each row change because these asserts expect the status and
        // warning to be read when it opens.
        AppHost.sql("UPDATE cc_platform_data SET Warning = 2");
        cc_aer_terra_nigra<?> player = AppHost.openTerraNigra().get();
        assertEquals("warning110", AppHost.image(player.warningIcon));

        AppHost.sql("UPDATE cc_platform_data SET Status = 1");
        player = AppHost.openTerraNigra().get();
        assertEquals("maintenance", AppHost.image(player.statusImage));

        // Status 2 also switches the activity icon to the no-connection image and hides the
        // progress view, which Status 1 is not checked for.
        AppHost.sql("UPDATE cc_platform_data SET Status = 2");
        player = AppHost.openTerraNigra().get();
        assertEquals("isno", AppHost.image(player.statusImage));
        assertEquals("no_connection2", AppHost.image(player.activityIcon));
        assertEquals(View.GONE, player.progressView.getVisibility());
    }

    @Test
    public void startAndCheckpointsUpdateTheUserAndTheContactRows() throws Exception {
        // The player must be open before walkTo, so that a listener is there to receive the
        // simulated fix.
        AppHost.openTerraNigra();
        walkTo(START);
        assertEquals(today, AppHost.value("SELECT UserActivity FROM cc_user_data"));
        assertEquals(34, AppHost.value("SELECT LastPlatform FROM cc_user_data"));
        assertEquals(1, AppHost.value("SELECT Platforms FROM cc_user_data"));
        assertEquals(1, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data"));
        assertNotNull(AppHost.value("SELECT StartTime FROM cc_user_data"));
        assertEquals(1034, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
        assertNotNull(AppHost.value("SELECT InterconnectActivity FROM cc_interconnect_contact_data"));

        // A single 13 m/s² z reading at 1 s counts as one step, so Km becomes 180 × 0.415 / 100000
        // = 0.000747 km when the checkpoint is reached.
        PlayerTest.accelerate(1_000_000_000L, 13f);
        walkTo(CHECKPOINT_14);
        assertEquals(2, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data"));
        assertEquals((180 * 0.415) / 100000, ((Number) AppHost.value("SELECT Km FROM cc_user_data")).doubleValue(), 1e-6);

        walkTo(END);
        assertEquals(3, AppHost.value("SELECT ActiveAirPoints FROM cc_user_data"));
        assertNotNull(AppHost.value("SELECT EndTime FROM cc_user_data"));
    }

    @Test
    public void theRateScreenStoresTheRatingOfTheNamedPlatform() throws Exception {
        // FROM_ACTIVITY carries the platform name, which becomes the dialog title and the Platform
        // value the rating row is matched on.
        Intent intent = new Intent().putExtra("FROM_ACTIVITY", "Terra Nigra");
        cc_aer_rate_platform rate = Robolectric.buildActivity(cc_aer_rate_platform.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terra Nigra", shadowOf(dialog).getTitle().toString());
        PlayerTest.find(dialog.getWindow().getDecorView(), android.widget.RatingBar.class).setRating(5);
        // press idles the looper after the click, so the Rating write has finished before the
        // query.
        PlayerTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, AppHost.value("SELECT Rating FROM cc_user_data WHERE Platform = 'Terra Nigra'"));
        assertEquals(true, rate.isFinishing());
    }

    @Test
    public void leavingInsertsTheSessionAndUpdatesTheTotals() throws Exception {
        // The controller is kept because leaving the player through pause, stop and destroy is
        // what writes the session row.
        ActivityController<cc_aer_terra_nigra> controller = AppHost.openTerraNigra();
        walkTo(START);
        PlayerTest.accelerate(1_000_000_000L, 13f);
        walkTo(new double[]{50.40580, 12.91166});
        controller.pause().stop().destroy();
        // One step of 180 × 0.415 / 100000 = 0.000747 km; Kcal below is then 0.8 × 70 × 0.000747 ≈
        // 0.0418.
        double oneStep = (180 * 0.415) / 100000;
        assertEquals(AppHost.EMAIL, AppHost.value("SELECT ActivityEmail FROM cc_activity_session_data"));
        assertEquals(today, AppHost.value("SELECT ActivityTime FROM cc_activity_session_data"));
        assertEquals(34, AppHost.value("SELECT ActivityPlatform FROM cc_activity_session_data"));
        assertEquals(oneStep, ((Number) AppHost.value("SELECT Km FROM cc_activity_session_data")).doubleValue(), 1e-6);
        assertEquals(0.8 * 70 * oneStep, ((Number) AppHost.value("SELECT Kcal FROM cc_user_data")).doubleValue(), 1e-6);
        // InterconnectStatus reads 1034 after the start point and 1 once the player has been
        // destroyed.
        assertEquals(1, AppHost.value("SELECT InterconnectStatus FROM cc_interconnect_contact_data"));
    }

    @Test
    public void withTheServerStoppedTheOfflinePathRuns() throws Exception {
        cc_aer_terra_nigra<?> player = AppHost.openTerraNigra().get();
        // The server is stopped only after the player has opened, so only saveRating meets the
        // missing server; the toast, the results_error image and the null Rating show the offline
        // branch.
        TdsServer.stop();
        player.saveRating(3);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals("results_error", AppHost.image(player.statusImage));
        assertNull(AppHost.value("SELECT Rating FROM cc_user_data"));
    }
}
