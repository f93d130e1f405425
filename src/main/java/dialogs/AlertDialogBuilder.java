/*
 * Collects a dialog's settings in public fields that callers set directly, and show() turns them
 * into a platform AlertDialog and displays it. applyStyle replaces title with a coloured copy, so
 * it must run after title is set and before show(). Each button is added only when its label is
 * non-null, so buttons left unset are simply absent, while a labelled button may carry a null
 * listener.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds the players' dialogs from its fields: title, message, icon, up to three buttons, and
 * whether the icon shows and the dialog can be cancelled.
 */
public class AlertDialogBuilder {

    public CharSequence title;
    public CharSequence message;
    public int icon;
    public boolean showIcon;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    public boolean cancelable = true;

    private final Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /** Sets the title in the app's colour. */
    public void applyStyle() {
        SpannableString styled = new SpannableString(title);
        // The span runs from 0 to the title's length, so every character takes the colour.
        styled.setSpan(new ForegroundColorSpan(Color.parseColor("#6600cc")), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title = styled;
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // The icon id alone shows nothing; showIcon must also be true.
        if (showIcon) {
            builder.setIcon(icon);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        AlertDialog dialog = builder.create();
        // Cancelability is applied to the created dialog, taken from the field, which starts as
        // true.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
