/*
 * Wraps one RatingBar, made in the constructor, in a dialog titled with the platform name. Callers
 * set the platform, defaults, style and listener before show(). Pressing RATE passes the rating on
 * as a whole number; CANCEL only closes the dialog.
 */
package rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * The end-of-route dialog that asks for a rating of the platform, from one to five stars, and
 * hands it to its listener.
 */
public class AssessmentBuilder {

    private final Context context;
    private final RatingBar ratingBar;
    private String platform;
    private AppUiHelper listener;

    public AssessmentBuilder(Context context) {
        this.context = context;
        ratingBar = new RatingBar(context);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Five whole stars, none given yet. */
    public void applyDefaults() {
        ratingBar.setNumStars(5);
        // A step size of 1 keeps ratings whole, so zero to five stars can be given, and zero is
        // what is sent if the user taps no star.
        ratingBar.setStepSize(1);
        ratingBar.setRating(0);
    }

    /** Stars in the app's colour. */
    public void applyStyle() {
        ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#6600cc")));
    }

    public void setListener(AppUiHelper listener) {
        this.listener = listener;
    }

    public AlertDialog show() {
        FrameLayout frame = new FrameLayout(context);
        // The frame centres the bar at its natural size instead of stretching it across the
        // dialog.
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // RATE rounds the bar's float rating, e.g. 4.0 gives 4, and calls the listener with no
        // null check, so setListener must have been called first.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(platform)
                .setMessage("How did you like the platform?")
                .setView(frame)
                .setPositiveButton("RATE", (d, which) -> listener.saveRating(Math.round(ratingBar.getRating())))
                .setNegativeButton("CANCEL", null)
                .create();
        dialog.show();
        return dialog;
    }
}
