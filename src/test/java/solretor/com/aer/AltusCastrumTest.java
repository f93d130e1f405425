/*
 * Opens the Altus Castrum II player from its start-screen row, drives it through PlayerTest's
 * acceleration and walking helpers, and reads the saved Km back from the database.
 */
package solretor.com.aer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Altus Castrum II's checkpoint 15: its first half plays a sound, its second half saves the walk.
 */
@RunWith(RobolectricTestRunner.class)
public class AltusCastrumTest {

    @Test
    public void checkpoint15SavesTheDistance() throws Exception {
        AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
        // The row is looked up by name, so the test keeps working if PLATFORMS is reordered.
        int row = Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf("Altus Castrum II");
        Robolectric.buildActivity(cc_aer_altus_castrum_2.class, AppHost.pickPlatform(row)).setup();
        // Runs work posted to the main thread during setup before the walk begins.
        AppHost.idle();

        PlayerTest.accelerate(1_000_000_000L, 13f);
        PlayerTest.walkTo(new double[]{50.86079, 15.91169});
        // Reading through Number accepts whatever numeric type the driver returns, and doubles are
        // compared within 1e-7.
        assertEquals(PlayerTest.TERRA_NIGRA_STEP,
                ((Number) AppHost.value("SELECT Km FROM cc_user_data WHERE Platform = 'Altus Castrum II'")).doubleValue(), 1e-7);
    }
}
