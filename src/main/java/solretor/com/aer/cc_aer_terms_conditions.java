/*
 * Shows the terms text inside a scroll view so long text can scroll, padded on every side by eight
 * times the padding_stroke dimension.
 */
package solretor.com.aer;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The terms and conditions the location prompts point to.
 */
public class cc_aer_terms_conditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView terms = new TextView(this);
        // getDimensionPixelOffset truncates to whole pixels before the multiplication by 8.
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_stroke) * 8;
        terms.setPadding(padding, padding, padding, padding);
        terms.setText(R.string.terms_conditions);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(terms);
        setContentView(scroll);
    }
}
