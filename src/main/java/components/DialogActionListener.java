/*
 * Turns a dialog button press into navigation for the player activity, choosing by the action
 * fixed at construction: the app's system settings page, the rate screen, or the terms screen.
 */
package components;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import solretor.com.aer.cc_aer_jungle_hero;
import solretor.com.aer.cc_aer_rate_platform;
import solretor.com.aer.cc_aer_terms_conditions;

/**
 * A player's dialog buttons: in the background location prompts, the app's settings (0, 2, 4, 6)
 * and the terms (8, 1, 3, 5); in the Unlock / Close dialog, close to the rate screen (7).
 */
public class DialogActionListener implements DialogInterface.OnClickListener {

    private final Object player;
    private final int action;

    public DialogActionListener(Object player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = (Activity) player;
        // Only 0, 2, 4 and 6 reach the settings page and only 7 the rate screen; every other
        // value, 1, 3, 5 and 8 included, takes the default.
        switch (action) {
            case 0:
            case 2:
            case 4:
            case 6:
                // The settings branch leaves the player running underneath; the URI names this
                // app, e.g. a package a.b gives package:a.b.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                break;
            case 7:
                Intent rate = new Intent(activity.getBaseContext(), cc_aer_rate_platform.class);
                rate.putExtra("FROM_ACTIVITY", cc_aer_jungle_hero.platformOf(activity));
                activity.startActivity(rate);
                // Finishing after startActivity replaces the player with the rate screen instead
                // of leaving it on the back stack.
                activity.finish();
                break;
            default:
                activity.startActivity(new Intent(activity.getBaseContext(), cc_aer_terms_conditions.class));
                activity.finish();
                break;
        }
    }
}
