package videoplayer.moviemaker.videoplayer.folders;

import android.content.Context;

/**
 * Media helper that VideoAdapter keeps for its context. Durations are formatted by
 * VideoAdapter.formatDuration.
 */
public class MediaHelper {
    private final Context context;

    public MediaHelper(Context context) {
        this.context = context;
    }
}
