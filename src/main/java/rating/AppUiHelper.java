package rating;

/**
 * Takes the rating given in the assessment dialog.
 */
public interface AppUiHelper {

    void saveRating(int rating);
}
