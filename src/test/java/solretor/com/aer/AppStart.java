/*
 * Runs the app's start path under Robolectric as a single test that prints rather than asserts. It
 * prepares the host and database, lists the start screen's rows, picks the row named by the player
 * system property, opens the player from the intent that pick produces, and prints its view tree,
 * any dialog still showing and any activity it started.
 */
package solretor.com.aer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here (the README's start command; not one of the
 * tests): the SQL Server stand-in with one user's rows, the start screen, then the player of the
 * platform named by -Dplayer, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // -Dplayer and -Dregion choose the platform and the REGION preference; when unset, they
        // default to Terra Nigra and EN.
        String platform = System.getProperty("player", "Terra Nigra");
        AppHost.prepare(System.getProperty("region", "EN"));
        AppHost.startDatabase(0, 0);

        cc_aer_jungle_hero start = Robolectric.buildActivity(cc_aer_jungle_hero.class).setup().get();
        ListView platforms = AppHost.platformList(start);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < platforms.getCount(); i++) {
            names.add(platforms.getItemAtPosition(i).toString());
        }
        System.out.println("Start screen: " + names);
        // Names come from the list's own items, so a name missing from the start screen fails
        // here, after the printed list of rows.
        int row = names.indexOf(platform);
        if (row < 0) {
            throw new IllegalArgumentException("No platform named " + platform + " on the start screen");
        }

        Intent picked = AppHost.pickPlatform(row);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> playerClass = (Class<? extends Activity>) Class.forName(picked.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(playerClass, picked).setup().get();
        AppHost.idle();
        System.out.println("Player: " + player.getClass().getSimpleName() + ", title " + player.getActionBar().getTitle());
        print(player.findViewById(android.R.id.content), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns the last dialog created, so it is printed only if it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        // peek leaves the intent queued, so it can be read a second time to print its name.
        if (shadowOf(player).peekNextStartedActivity() != null) {
            System.out.println("Started: " + shadowOf(player).peekNextStartedActivity().getComponent().getShortClassName());
        }
    }

    private static void print(View view, String indent) {
        // A view with no positive id prints without a #name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shows = "";
        if (view instanceof ImageView) {
            shows = " image=" + AppHost.image((ImageView) view);
        } else if (view instanceof TextView) {
            shows = " text=\"" + ((TextView) view).getText() + "\"";
        }
        // Prints nothing for visible, and marks gone and invisible apart.
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + shows + visibility);
        // A ListView prints its adapter items instead of its child views, and only items that are
        // Songs; its children are not walked.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Song) {
                    System.out.println(indent + "  song: " + ((Song) item).getTitle() + " - " + ((Song) item).getArtist());
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
