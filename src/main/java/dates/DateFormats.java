package dates;

import java.time.format.DateTimeFormatter;

/**
 * The date format the players keep their day under ("DATE" in the preferences).
 */
public final class DateFormats {

    private DateFormats() {
    }

    public static DateTimeFormatter dateFormatter() {
        return DateTimeFormatter.ofPattern("MM-dd-yyyy");
    }
}
