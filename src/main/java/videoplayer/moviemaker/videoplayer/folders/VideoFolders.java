/*
 * Groups video items into lists keyed by the folder part of each item's path, and finds the list
 * for a folder whose path ends in "/VSMP". groupByFolder fills a map that the caller supplies, and
 * findVsmpFolder can then search that map.
 */
package videoplayer.moviemaker.videoplayer.folders;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

public class VideoFolders {
    public static ArrayList<VideoFolder> allVideos = new ArrayList<>();
    public static List<VideoItem> findVsmpFolder(HashMap<String, List<VideoItem>> hashMap) {
        Set<String> keys = hashMap.keySet();
        for (String key : keys) {
            // Only the suffix is matched, so if several keys match, the result depends on the
            // HashMap's iteration order; returns null when no key matches.
            if (key.endsWith("/VSMP")) {
                return hashMap.get(key);
            }
        }
        return null;
    }
    public static void groupByFolder(ArrayList<VideoItem> videos,
                                     HashMap<String, List<VideoItem>> videosByFolder) {
        int i = 0;
        while (i < videos.size()) {
            final VideoItem video = videos.get(i);
            Log.e("TAG", "generateFolderHashMap:>>> " + video.bucketId);
            // Takes the path up to its last slash, so "/sdcard/Movies/a.mp4" gives
            // "/sdcard/Movies"; a path with no slash, or only a leading one like "/a.mp4", gives
            // the empty string.
            String folderPath = video.path.lastIndexOf('/') > 0 ? video.path.substring(0, video.path.lastIndexOf('/')) : "";
            // The first video of a folder creates that folder's list and later ones append to it,
            // keeping input order within each folder.
            if (videosByFolder.get(folderPath) == null) {
                ArrayList<VideoItem> folderVideos = new ArrayList<>();
                folderVideos.add(video);
                videosByFolder.put(folderPath, folderVideos);
            } else {
                videosByFolder.get(folderPath).add(video);
            }
            i++;
        }
    }
}
