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
    /**
     * Returns the list of the first key ending in "/VSMP". HashMap order is unspecified, so with
     * several such folders any one may come back. Returns null when there is none.
     */
    public static List<VideoItem> findVsmpFolder(HashMap<String, List<VideoItem>> hashMap) {
        Set<String> keys = hashMap.keySet();
        for (String key : keys) {
            if (key.endsWith("/VSMP")) {
                return hashMap.get(key);
            }
        }
        return null;
    }
    public static void groupByFolder(ArrayList<VideoItem> list,
                                     HashMap<String, List<VideoItem>> hashMap) {
        int i = 0;
        while (i < list.size()) {
            final VideoItem folderVideos = list.get(i);
            Log.e("TAG", "generateFolderHashMap:>>> " + folderVideos.bucketId);
            // The key is the path up to its last '/', so "/sdcard/Movies/a.mp4" gives
            // "/sdcard/Movies". A path with no '/', or only a leading one, falls under "".
            String r = folderVideos.path.lastIndexOf('/') > 0 ? folderVideos.path.substring(0, folderVideos.path.lastIndexOf('/')) : "";
            // The first video of a folder creates its list; later ones are appended in input
            // order.
            if (hashMap.get(r) == null) {
                ArrayList<VideoItem> arrayList = new ArrayList<>();
                arrayList.add(folderVideos);
                hashMap.put(r, arrayList);
            } else {
                hashMap.get(r).add(folderVideos);
            }
            i++;
        }
    }
}
