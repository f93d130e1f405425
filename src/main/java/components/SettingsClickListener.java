package components;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "GO TO SETTINGS" button of a player's dialog for a disabled location provider.
 */
public class SettingsClickListener implements DialogInterface.OnClickListener {

    private final Object player;

    public SettingsClickListener(Object player, int action) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity) player).startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
