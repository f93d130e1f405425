/*
 * Shows one centred text view with the no-connection image above the message, built in code
 * without a layout.
 */
package solretor.com.aer;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens when the device has no connection.
 */
public class cc_aer_error extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        // The drawable fills the top slot, the second argument, so it sits above the text.
        message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_connection, 0, 0);
        message.setText(R.string.no_connection);
        setContentView(message);
    }
}
