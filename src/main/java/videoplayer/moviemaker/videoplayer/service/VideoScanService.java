/*
 * Runs in the background as an IntentService and reports progress through a ResultReceiver that
 * arrives in the intent. It always sends code 10 first. For the "Album" action it then probes
 * mounted volumes for an SD card path, seeds or reads the extension and folder preferences,
 * fetches videos from a repository, sorts them by a stored choice, groups them into albums by
 * bucket name with byte totals, and saves both lists as JSON preferences. Code 11 follows with the
 * video list, even when the action differs or a step inside the try throws. The comparators and
 * sdCardPath are static, so they are shared across the class.
 */
package videoplayer.moviemaker.videoplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.VideoLoader;
import videoplayer.moviemaker.videoplayer.model.VideoAlbum;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

public class VideoScanService extends IntentService {
    /**
     * Seeded into the extensions preference on first run, when no stored list exists yet.
     */
    String[] defaultExtensions = {"mp4", "3gp", "mkv", "avi", "flv", "webm", "mov", "wmv", "m4v"};
    VideoLoader repository;
    ArrayList<String> extensions;

    ArrayList<String> selectedFolders;
    private String action;
    ArrayList<VideoItem> videos;
    ArrayList<VideoAlbum> albums;
    /**
     * Lets Gson rebuild the stored JSON arrays as lists of strings, both for extensions and for
     * folders.
     */
    Type listType = new TypeToken<List<String>>() {}.getType();
    Gson gson = new Gson();

    /**
     * Stays null until getMountedVolumes finds a matching mount line, and loadStoragePreferences
     * reads it, so the probe has to run first.
     */
    private static String sdCardPath;

    public static Comparator<VideoFolder> albumNameComparator = new Comparator<VideoFolder>() {
        public int compare(VideoFolder videoAlbum, VideoFolder x1) {
            return videoAlbum.getName().compareToIgnoreCase(x1.getName());
        }
    };

    public static Comparator<VideoItem> bucketNameComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            return videoItem.bucketName.compareToIgnoreCase(x1.bucketName);
        }
    };

    /**
     * Orders longer videos first: compare(3000, 5000) returns 5000 - 3000 = 2000, which is
     * positive, so the 5000 ms item sorts ahead.
     */
    public static Comparator<VideoItem> longestFirstComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            return x1.duration - videoItem.duration;
        }
    };

    // Parses the output of `mount` for writable vold volumes; the last one found is kept as the SD card path.
    public static HashSet<String> getMountedVolumes() {
        HashSet<String> hashSet = new HashSet<>();
        InputStream inputStream;
        String output = "";
        try {
            // Error output is merged into standard output, so both are parsed together.
            Process process = new ProcessBuilder("mount").redirectErrorStream(true).start();
            process.waitFor();
            inputStream = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output = output + new String(buffer, 0, read);
            }
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (String line : output.split("\n")) {
            // A line qualifies when it does not mention asec and, ignoring case, contains vold,
            // then one of the listed filesystem types, then rw.
            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                for (String string : line.split(" ")) {
                    if (string.startsWith("/") && !string.toLowerCase(Locale.US).contains("vold")) {
                        Log.e("sdcarddata", string);
                        String[] path = string.split("/");
                        // Keeps only the last path segment; for a line with the token
                        // /mnt/media_rw/ABCD this yields /storage/ABCD. A later matching token
                        // overwrites an earlier one.
                        sdCardPath = "/storage/" + path[path.length - 1];
                    }
                    // Every token of a matching line is added, including device names and option
                    // strings, not only mount paths.
                    hashSet.add(string);
                }
            }
        }
        return hashSet;
    }

    /**
     * Larger totals sort first; either value failing Long.parseLong throws NumberFormatException
     * out of the sort.
     */
    public static Comparator<VideoFolder> totalSizeComparator = new Comparator<VideoFolder>() {
        public int compare(VideoFolder videoFolder, VideoFolder x1) {
            return Long.compare(Long.parseLong(x1.getTotalSize()), Long.parseLong(videoFolder.getTotalSize()));
        }
    };

    public static Comparator<VideoFolder> displayNameComparator = new Comparator<VideoFolder>() {
        public int compare(VideoFolder videoAlbum, VideoFolder x1) {
            return videoAlbum.getDisplayName().compareToIgnoreCase(x1.getDisplayName());
        }
    };

    /**
     * Largest file first, parsing both size strings as longs.
     */
    public static Comparator<VideoItem> sizeComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            return Long.compare(Long.parseLong(x1.size), Long.parseLong(videoItem.size));
        }
    };

    public static Comparator<VideoItem> titleComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            return videoItem.title.compareToIgnoreCase(x1.title);
        }
    };

    /**
     * Arguments are swapped, so MIME types sort in reverse alphabetical order, ignoring case.
     */
    public static Comparator<VideoItem> mimeTypeComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            return x1.mimeType.compareToIgnoreCase(videoItem.mimeType);
        }
    };

    /**
     * Newest dateTaken first; explicit comparisons are used because a long difference cannot
     * simply be returned as an int.
     */
    public static Comparator<VideoItem> dateComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            if (videoItem.dateTaken > x1.dateTaken) {
                return -1;
            }
            return videoItem.dateTaken < x1.dateTaken ? 1 : 0;
        }
    };

    /**
     * Larger pixel area first: comparing 1280x720 (921600) with 1920x1080 (2073600) returns
     * 1152000, so the 1080p item sorts ahead. Every comparison is logged.
     */
    public static Comparator<VideoItem> resolutionComparator = new Comparator<VideoItem>() {
        public int compare(VideoItem videoItem, VideoItem x1) {
            Log.e("sortingresolution", String.valueOf((x1.width * x1.height) - (videoItem.width * videoItem.height)));
            return (x1.width * x1.height) - (videoItem.width * videoItem.height);
        }
    };

    /**
     * Maps the stored selected_index to a comparator: 0 title, 1 longest, 2 largest, 3 newest, 4
     * highest resolution, 5 reverse MIME type, 6 bucket name. Any other value returns early and
     * keeps the repository order.
     */
    public void sortVideos(ArrayList<VideoItem> files) {
        Comparator comparator = null;
        if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 0) {
            comparator = titleComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 1) {
            comparator = longestFirstComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 2) {
            comparator = sizeComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 3) {
            comparator = dateComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 4) {
            comparator = resolutionComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 5) {
            comparator = mimeTypeComparator;
        } else if (PrefUtils.getIntPref(getApplicationContext(), "selected_index") == 6) {
            comparator = bucketNameComparator;
        } else {
            return;
        }
        // Sorts the caller's list in place.
        Collections.sort(files, comparator);
    }

    /**
     * On first run the pref is empty, so the stored list is seeded from defaultExtensions and saved. On
     * later runs it is read back with listType. Selected folders follow the same pattern.
     */
    public void loadStoragePreferences() {
        if (PrefUtils.getExtensionsPref(getApplicationContext()).equals("")) {
            this.extensions = new ArrayList<>();
            for (String extension : this.defaultExtensions) {
                this.extensions.add(extension);
            }
            PrefUtils.setExtensionsPref(getApplicationContext(), this.gson.toJson(this.extensions));
        } else {
            this.extensions = this.gson.fromJson(PrefUtils.getExtensionsPref(getApplicationContext()), this.listType);
        }
        if (PrefUtils.getPathsPref(getApplicationContext()).equals("")) {
            this.selectedFolders = new ArrayList<>();
            // The primary external storage root is always the first default folder.
            this.selectedFolders.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The SD card path is added only when it is non-null and not already in the list.
            if (!(this.selectedFolders.contains(sdCardPath) || sdCardPath == null)) {
                this.selectedFolders.add(sdCardPath);
            }
            if (sdCardPath != null) {
                PrefUtils.setStringPrefLogged(getApplicationContext(), sdCardPath, "0");
            }
            PrefUtils.setStringPrefLogged(getApplicationContext(), Environment.getExternalStorageDirectory().toString(), "0");
            PrefUtils.setPathsPref(getApplicationContext(), this.gson.toJson(this.selectedFolders));
        } else {
            this.selectedFolders = this.gson.fromJson(PrefUtils.getPathsPref(getApplicationContext()), this.listType);
            if (sdCardPath == null) {
                this.selectedFolders.remove(sdCardPath);
            }
        }
        // When the flag reads "0", both it and "All" are set to "1", so this block runs only until
        // the flag is reset to "0" again.
        if (PrefUtils.getStringPref(getApplicationContext(), "extention").equals("0")) {
            PrefUtils.setStringPref(getApplicationContext(), "extention", "1");
            PrefUtils.setStringPref(getApplicationContext(), "All", "1");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry a receiver; without one the next call throws before any work or
        // reply.
        ResultReceiver receiver=intent.getParcelableExtra("receiver");
        // Code 10 tells the receiver that the scan has started.
        receiver.send(10, Bundle.EMPTY);

        // Starts empty, so a non-Album action or an early failure replies with an empty list.
        videos =new ArrayList<VideoItem>();
        repository =new VideoLoader(getApplicationContext());

        try {
            action=intent.getStringExtra("action");
            // Only this action does work, and the match ignores case; a missing action throws
            // NullPointerException, which the catch below absorbs.
            if (action.equalsIgnoreCase("Album")) {


                // Runs before loadStoragePreferences so that sdCardPath is known when the default
                // folders are seeded; the returned set is not used.
                getMountedVolumes();
                loadStoragePreferences();
                videos=repository.getAllVideos();
                Log.d("TAG", "getData: mediadata"+ videos.size());

                // Sorting before grouping makes albums appear in order of each bucket's first
                // video, and keeps that same order inside each album.
                sortVideos(videos);

                // Group videos into albums by bucket name
                albums=new ArrayList<VideoAlbum>();
                for(int i=0;i<videos.size();i++)
                {
                    // This album serves as a probe: because equality compares titles, contains and
                    // indexOf find an existing album with the same bucket name, and the probe is
                    // dropped in that case.
                    VideoAlbum  videoAlbum=new VideoAlbum();
                    ArrayList<VideoItem>videoList=new ArrayList<VideoItem>();
                    videoAlbum.setTitle(videos.get(i).bucketName);
                    if(!albums.contains(videoAlbum))
                    {

                        // The path comes from the first video seen for the bucket.
                        videoAlbum.setPath(videos.get(i).folderPath);
                        videoList.add(videos.get(i));
                        videoAlbum.setVideos(videoList);
                        // The count stays 0 rather than tracking the number of videos.
                        videoAlbum.setCount(0);
                        albums.add(videoAlbum);
                    }
                    else
                    {
                        if(albums.indexOf(videoAlbum)!=-1) {
                            ArrayList<VideoItem> videoItems=albums.get(albums.indexOf(videoAlbum)).getVideos();
                            videoItems.add(videos.get(i));

                        }
                    }


                }
                // Sums each album's file sizes, so videos sized "1000" and "2500" give "3500". A
                // size that is not numeric throws, which skips saving the preferences below.
                for(int i=0;i<albums.size();i++)
                {
                    long size=0;
                    for(int j=0;j<albums.get(i).getVideos().size();j++)
                    {
                        size=size+ Long.parseLong(albums.get(i).getVideos().get(j).size);
                    }

                    albums.get(i).setSize(String.valueOf(size));
                }
                // Both lists are stored only when the whole Album branch finishes without
                // throwing.
                PrefUtils.setAllVideosPref(getApplicationContext(),gson.toJson(videos));
                PrefUtils.setAllAlbumsPref(getApplicationContext(),gson.toJson(albums));
            }

        }
        catch (Exception e) {

        }

        // Reached both after success and after a caught exception, so the receiver always gets
        // code 11 once code 10 has been sent.
        Bundle bundle=new Bundle();
        // ArrayList and VideoItem are both Serializable, so the list can travel in the bundle.
        bundle.putSerializable("FilesList",videos);
        receiver.send(11, bundle);
    }

    public VideoScanService() {
        super(null);
    }



}
