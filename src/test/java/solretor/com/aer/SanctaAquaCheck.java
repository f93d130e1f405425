package solretor.com.aer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Sancta Aqua's own background location prompt: its settings button opens the application
 * settings (Settings.ACTION_APPLICATION_SETTINGS), and its terms button slides the terms screen in
 * while the player stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class SanctaAquaCheck {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare("EN");
        AppHost.startDatabase(0, 0);
    }

    private Activity open() {
        int row = Arrays.asList(cc_aer_jungle_hero.PLATFORMS).indexOf("Sancta Aqua");
        Activity player = Robolectric.buildActivity(cc_aer_sancta_aqua.class, AppHost.pickPlatform(row)).setup().get();
        AppHost.idle();
        return player;
    }

    @Test
    public void backgroundLocationPromptSpeaksTheRegionsLanguageAndItsButtonsAct() {
        String[][] titles = {{"EN", "Background location"}, {"NL", "Achtergrond locatie"}, {"PL", "Lokalizacja w tle"}, {"DE", "Standort im Hintergrund"}};
        for (String[] region : titles) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("REGION", region[0]).commit();
            open();
            assertEquals(region[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZU EINSTELLUNGEN", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        PlayerTest.press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, settings.getAction());

        Activity player = open();
        PlayerTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(cc_aer_terms_conditions.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.anim_slideright_in, shadowOf(player).getPendingTransitionEnterAnimationResourceId());
        assertFalse(player.isFinishing());

        player = open();
        PlayerTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(player.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
