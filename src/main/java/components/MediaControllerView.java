package components;

import android.content.Context;
import android.widget.MediaController;

/**
 * The players' media controller, over the song list.
 */
public class MediaControllerView extends MediaController {

    public MediaControllerView(Context context) {
        super(context);
    }
}
