/*
 * Shows the rating dialog titled with the platform from the FROM_ACTIVITY extra, and closes once
 * that dialog is dismissed, whether the user rated or cancelled. When RATE is pressed, saveRating
 * writes the stars to the Rating column of every cc_user_data row whose Platform matches, over a
 * JDBC connection opened on the main thread.
 */
package solretor.com.aer;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import rating.AppUiHelper;
import rating.AssessmentBuilder;
import util.AppUtils;

/**
 * Rates the platform named in the extra FROM_ACTIVITY and stores the rating as the players do.
 */
public class cc_aer_rate_platform extends AppCompatActivity implements AppUiHelper {

    public String platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platform = getIntent().getStringExtra("FROM_ACTIVITY");
        setTitle(platform);
        AssessmentBuilder assessment = new AssessmentBuilder(this);
        assessment.setPlatform(platform);
        assessment.applyDefaults();
        assessment.applyStyle();
        assessment.setListener(this);
        // The dismiss listener finishes the activity, so it lasts only as long as the dialog.
        assessment.show().setOnDismissListener(dialog -> finish());
    }

    @Override
    public void saveRating(int rating) {
        // Must come before connecting, because it lifts the main thread's ban on network access.
        AppUtils.prepareConnection();
        try {
            // Loading the jTDS class lets DriverManager find a driver for the jdbc:jtds URL; if it
            // is absent, the catch below handles it.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            try (Connection connection = DriverManager.getConnection("jdbc:jtds:sqlserver://SQL5003.site4now.net;database=YOUR_DATABASE;user=YOUR_DB_USER;password=YOUR_DB_PASSWORD");
                 PreparedStatement statement = connection.prepareStatement("UPDATE cc_user_data SET Rating=? WHERE Platform=?")) {
                statement.setInt(1, rating);
                statement.setString(2, platform);
                statement.executeUpdate();
            }
        } catch (ClassNotFoundException | SQLException e) {
            // Any driver or SQL failure shows the same connection message, and the rating is not
            // retried.
            Toast.makeText(getBaseContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }
    }
}
