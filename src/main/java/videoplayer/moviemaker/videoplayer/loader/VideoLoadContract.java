/*
 * Declares the callback interface through which a finished video load hands its filled data store
 * to a listener.
 */
package videoplayer.moviemaker.videoplayer.loader;

import videoplayer.moviemaker.videoplayer.model.VideoDataStore;

public interface VideoLoadContract {

    interface VideosLoadedListener {
        void onVideosLoaded(VideoDataStore videoDataStore);
    }
}
