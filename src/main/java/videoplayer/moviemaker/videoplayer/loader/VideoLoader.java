/*
 * Queries the device's external video MediaStore through a CursorLoader that the constructor
 * starts, with the row order set by a sort code chosen at construction. When the loader delivers
 * its cursor, each row is copied into one VideoDataStore, both as path-keyed maps of id, name,
 * size, dimensions and duration and as a list of VideoItem objects. VideoFolders.groupByFolder
 * then fills the store's album map, and the listener, if one is set, receives the store. The same
 * store instance is cleared and refilled on every load, so a consumer keeps a live object rather
 * than a snapshot. The listener field is static, so setting it through any instance replaces it
 * for all of them.
 */
package videoplayer.moviemaker.videoplayer.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;

import java.util.Date;

import videoplayer.moviemaker.videoplayer.model.VideoDataStore;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.folders.VideoFolders;

public class VideoLoader implements LoaderManager.LoaderCallbacks, VideoLoadContract {

    public static VideosLoadedListener listener;
    /**
     * loadVideos looks up these columns by name, and the getColumnIndexOrThrow lookups throw if
     * one of their columns is removed from this list.
     */
    private static final String[] projection = new String[]{VideoColumns.DATA, VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.BUCKET_ID, VideoColumns._ID, VideoColumns.SIZE, VideoColumns.DATE_TAKEN, "resolution", VideoColumns.HEIGHT, VideoColumns.WIDTH, VideoColumns.DATE_ADDED, VideoColumns.TITLE, VideoColumns.DURATION, VideoColumns.TITLE, VideoColumns.MIME_TYPE,VideoColumns.DISPLAY_NAME};
    /**
     * Created once per loader and reused, so a reload empties and refills the object a listener
     * already holds.
     */
    private VideoDataStore videoDataStore;
    private Context context;
    private AppCompatActivity activity;
    /**
     * Values 0 to 5 pick an ORDER BY clause in onCreateLoader; any other value falls back to
     * newest date_added first.
     */
    private int sortOrder;

    /**
     * The context must be an instance of AppCompatActivity because it is cast. Any other context throws
     * ClassCastException. The loader starts here with id 0.
     */
    public VideoLoader(Context activity, int sortOrder) {
        this.videoDataStore = new VideoDataStore();
        this.context = activity;
        this.sortOrder = sortOrder;
        this.activity = (AppCompatActivity) activity;
        // If the listener is still null when the cursor arrives, the store is filled but nobody is
        // notified.
        this.activity.getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Clears the store first so that a reload does not append to the previous results, then copies
     * every row in cursor order.
     */
    private void loadVideos(Cursor cursor) {
        videoDataStore.clear();
        // On an empty cursor getCount is 0, so the loop body never runs and the store stays empty.
        cursor.moveToFirst();
        int dataColumn = cursor.getColumnIndexOrThrow(VideoColumns.DATA);
        // The loop is bounded by getCount and advances with moveToNext at the end of each pass, so
        // every row is read exactly once.
        for (int i = 0; i < cursor.getCount(); i++) {
            // The path list keeps every row, but the maps below are keyed by path, so a second row
            // with the same path overwrites the first row's values.
            this.videoDataStore.getPaths().add(cursor.getString(dataColumn));
            this.videoDataStore.getIds().put(cursor.getString(dataColumn), cursor.getInt(cursor.getColumnIndexOrThrow(VideoColumns._ID)));
            this.videoDataStore.getDisplayNames().put(cursor.getString(dataColumn), cursor.getString(cursor.getColumnIndexOrThrow(VideoColumns.DISPLAY_NAME)));
            this.videoDataStore.getHeights().put(cursor.getString(dataColumn), cursor.getInt(cursor.getColumnIndexOrThrow(VideoColumns.HEIGHT)));
            this.videoDataStore.getWidths().put(cursor.getString(dataColumn), cursor.getInt(cursor.getColumnIndexOrThrow(VideoColumns.WIDTH)));
            this.videoDataStore.getDurations().put(cursor.getString(dataColumn), cursor.getInt(cursor.getColumnIndexOrThrow(VideoColumns.DURATION)));
            this.videoDataStore.getSizes().put(cursor.getString(dataColumn), cursor.getInt(cursor.getColumnIndexOrThrow(VideoColumns.SIZE)));
            String path=cursor.getString(cursor.getColumnIndex(VideoColumns.DATA));
            cursor.getString(cursor.getColumnIndex(VideoColumns.TITLE));
            int duration=cursor.getInt(cursor.getColumnIndex(VideoColumns.DURATION));
            String bucket_id=cursor.getString(cursor.getColumnIndex(VideoColumns.BUCKET_ID));
            String bucket_name=cursor.getString(cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME));
            String mime_type=cursor.getString(cursor.getColumnIndex(VideoColumns.MIME_TYPE));
            String displayName=cursor.getString(cursor.getColumnIndex(VideoColumns.DISPLAY_NAME));
            String videoid=cursor.getString(cursor.getColumnIndex(VideoColumns._ID));
            String size=cursor.getString(cursor.getColumnIndex(VideoColumns.SIZE));
            int vid_height=cursor.getInt(cursor.getColumnIndex(VideoColumns.HEIGHT));
            int vid_width=cursor.getInt(cursor.getColumnIndex(VideoColumns.WIDTH));
            long date=cursor.getLong(cursor.getColumnIndex(VideoColumns.DATE_TAKEN));
            cursor.getString(cursor.getColumnIndex("resolution"));


            VideoItem video = new VideoItem();
            video.path=path;
            video.title=displayName;
            video.duration=duration;
            video.bucketId=bucket_id;
           // The thumbnail field holds the MediaStore id string, the same value as videoId.
           video.thumbnail=videoid;
            video.videoId=videoid;
            // Size is kept as text; code that sums or sorts sizes parses it back into a long.
            video.size=size;
            video.mimeType=mime_type;
            video.width=vid_width;
            video.height=vid_height;
            video.bucketName=bucket_name;
            video.dateTaken=date;
            // Treats DATE_TAKEN as milliseconds since the epoch and formats it as an abbreviated
            // month and a two-digit day in the device's time zone.
            video.dateLabel=String.valueOf(DateFormat.format("MMM dd", new Date(date)).toString());
            this.videoDataStore.getSelectedVideos().add(video);
            cursor.moveToNext();
        }
    }

    /**
     * A null cursor is ignored. The order matters: grouping reads the selected videos that
     * loadVideos has just filled, and the listener is called only after both steps.
     */
    public void handleCursor(final Loader<Cursor> loader, final Cursor cursor) {
        if (cursor != null) {
            loadVideos(cursor);

            VideoFolders.groupByFolder(videoDataStore.getSelectedVideos(), videoDataStore.getVideosByAlbum());

            if (listener != null)
                listener.onVideosLoaded(videoDataStore);
        }
    }

    /**
     * Writes the static field, so the listener applies to every VideoLoader instance.
     */
    public void setListener(VideosLoadedListener listener) {
        this.listener = listener;
    }

    // The sort order chosen at construction selects the MediaStore ORDER BY clause.
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (this.sortOrder) {
            case 0:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "_display_name ASC");
            case 1:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "_display_name DESC");
            case 2:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added ASC");
            case 3:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
            case 4:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "_size ASC");
            case 5:
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "_size DESC");
            default:
                // Covers every code outside 0 to 5, for example -1 or 6, giving newest date_added
                // first.
                return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers the data as Object, so it is cast back to the
        // Cursor created in onCreateLoader.
        handleCursor(loader, (Cursor) data);
    }

    /**
     * No action is needed on reset, because loadVideos copies values out of the cursor and keeps
     * no reference to it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
