package components;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: the dialog closes and nothing else happens.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(int action) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
