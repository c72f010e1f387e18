/*
 * Builds the list of videos to show from MediaStore. getAllVideos queries every external video and
 * turns each row into a VideoItem with a thumbnail path and a last-modified label. It keeps only
 * videos under a selected folder still flagged as shown, then sorts them by title. The selected
 * folders come from a JSON list in PrefUtils loaded by loadSelectedPaths, and each folder's flag
 * is a ConnectPreferences string keyed by its path. The static comparators order VideoItem lists
 * by other fields, most of them descending.
 */
package videoplayer.moviemaker.videoplayer.d;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

public class VideoLoader {
    //our root folder for Video_cutter
    public static final String outputDir = Environment.getExternalStorageDirectory().toString() + "/Video_Cutter";
    /**
     * hashOf lowercases before hashing, so case variants give the same string; "ABC" and "abc"
     * both give "96354", and results can be negative.
     */
    public static final String outputDirHash = hashOf(outputDir);
    /**
     * Stays empty unless loadSelectedPaths finds a saved list, and an empty list makes
     * getAllVideos return nothing.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> excludedPaths = new ArrayList<>();
    //Gson parser for the stored path list
    Gson gson = new Gson();
    //type of the stored path list
    Type pathListType = new TypeToken<List<String>>() {}.getType();
    Boolean scanned = false;
    AppConfig appConfig;
    /**
     * Reassigned to a new VideoItem for each cursor row, so items already added are never
     * overwritten.
     */
    VideoItem currentVideo;
    Context context;
//compare the video by folder names
    public static Comparator<VideoItem> sortByFolderName = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            // Ascending by folder name, ignoring case; a null name throws NullPointerException.
            return (b.bucketName).compareToIgnoreCase(p.bucketName);
        }
    };
 //compare the videos by duration
    public static Comparator<VideoItem> sortByDuration = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            // Descending: with b at 1000 and p at 5000 the result is 4000, so p, the longer video,
            // comes first.
            return p.duration-b.duration;
        }
    };
    //compare the videos by size
    public static Comparator<VideoItem> sortBySize = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            // size is a string parsed on every comparison, largest first; a non-numeric size
            // throws NumberFormatException.
            return Long.compare(Long.parseLong(p.size), Long.parseLong(b.size));
        }
    };
    //compare the videos by displaynames
    public static Comparator<VideoItem> sortByDisplayName = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            return (b.title).compareToIgnoreCase(p.title);
        }
    };
    //compare the videos by mimeTypes formats
    public static Comparator<VideoItem> sortByMimeType = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            // Arguments are reversed, so mime types sort in descending order.
            return (p.mimeType).compareToIgnoreCase(b.mimeType);
        }
    };
//compare the videos by date
    public static Comparator<VideoItem> sortByDate = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            // Larger dateTaken comes first, so the newest videos lead.
            if (b.dateTaken>p.dateTaken)
            return -1;
            else if (b.dateTaken<p.dateTaken)
                return 1;
            else
                return 0;
        }
    };

    //compare the videos by resolution
    public static Comparator<VideoItem> sortByResolution = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem b, VideoItem p) {
            Log.e("sortingresolution",String.valueOf((p.height*p.width)-(b.height*b.width)));
            // Pixel count descending: p at 1920x1080 (2073600) against b at 1280x720 (921600)
            // returns 1152000, putting p first; every comparison also writes a log line.
            return (p.height*p.width)-(b.height*b.width);

        }
    };

    public VideoLoader(Context ctx) {
        context = ctx;
    }
//to get hash value of string
    public static String hashOf(String string) {
        return String.valueOf(string.toLowerCase().hashCode());
    }

    /**
     * getThumbnail is called first and its Bitmap discarded because it creates the micro thumbnail
     * when missing; the query then reads the stored thumbnail's _data path for this video id and
     * returns null when no row matches.
     */
    public String getThumbnailPath(long id) {
        String[] projection = {MediaStore.Video.Media.DATA};
        ContentResolver crThumb = context.getContentResolver();
        MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        String filePath = null;
        Cursor cursor = null;
        try {
            String where = MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id;
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, null, null);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            } else {
                cursor.close();
            }
        } finally {
            cursor.close();

        }
        return filePath;
    }


    public void loadSelectedPaths() {
        // An empty string means no list was ever saved, leaving selectedPaths as it was.
        if (!PrefUtils.getPathsPref(context).equals("")) {
            // The stored value is a JSON array of path strings, parsed with the List<String> type
            // token.
            selectedPaths = gson.fromJson(PrefUtils.getPathsPref(context), pathListType);
        }
    }

    public ArrayList<VideoItem> getAllVideos() {
        appConfig = new AppConfig(context);
        scanned = appConfig.isScanned();

        ArrayList<VideoItem> allVideos = new ArrayList<>();
        String videoPath = null;
        String displayName = null;
        int duration = 0;
        int height=0,width=0;
        String bucketId = null;
        String bucketName = null;
        String thumbnailPath = null;
        String size = null;
        String mimeType = null,videoId;
        long dateTaken = 0;
        // Rows arrive ordered by display name, but the list is re-sorted by title at the end.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media._ID, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME}, null, null, "_display_name ASC");
        ArrayList<VideoFolder> videoFolders = new ArrayList<>();
        // Must run before the loop because the filter below reads selectedPaths.
        loadSelectedPaths();


        // A null cursor or an empty result gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Any exception in a row, such as a null bucket name or unparsable id, is
                // swallowed and that row is skipped.
                try {

                    videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    // Replaces the TITLE value read above, so the item's title ends up holding the
                    // display name.
                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    videoId  = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    // Each video costs one more content query here for its thumbnail.
                    thumbnailPath = getThumbnailPath(Long.parseLong(videoId));
                    dateTaken=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    height  = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                    width=cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                //filling the video item from the values of this row
                    currentVideo = new VideoItem();
                    Log.d("TAG", "getAllVideo: " + videoPath);
                    currentVideo.path=( videoPath);
                    currentVideo.title=( displayName);
                    currentVideo.duration=(duration);
                    currentVideo.bucketId=( bucketId);
                    currentVideo.thumbnail=(thumbnailPath);
                    currentVideo.size=(size);
                    currentVideo.mimeType=(mimeType);
                    currentVideo.height=(height);
                    currentVideo.width=(width);
                    currentVideo.dateTaken=(dateTaken);
                    // A bucket named "0" is shown as Internal Memory.
                    if(bucketName.equalsIgnoreCase("0"))
                        bucketName="Internal Memory";
                    currentVideo.bucketName=(bucketName);

                    File file = new File(videoPath);
                    Date lastModified = new Date(file.lastModified());
                    // The label comes from the file's last-modified time, not dateTaken, as a
                    // short month name and two-digit day; a missing file gives lastModified 0 and
                    // so the epoch's label.
                    String dateLabel = DateFormat.format("MMM dd", new Date(file.lastModified())).toString();
                    Log.e("File last modified : ",  DateFormat.format("MMM dd", new Date(file.lastModified())).toString());

                    currentVideo.dateLabel=( String.valueOf(dateLabel));
                    currentVideo.selectionState = 1;
                    //actual filteration where we are using the selected values to show video
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (PrefUtils.getStringPrefLogged(context,selectedPaths.get(i)).equalsIgnoreCase("0") && videoPath.startsWith(selectedPaths.get(i))) {
                                allVideos.add(currentVideo);
                                break;
                            }
                        }

                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
            Log.d("TAG", "getAllVideo: " + allVideos.size());
        }
        if (cursor != null)
            cursor.close();
        // Final order is by title, ascending and case-insensitive, whatever order the query
        // returned.
        Collections.sort(allVideos,sortByDisplayName);
        return allVideos;
    }

}
