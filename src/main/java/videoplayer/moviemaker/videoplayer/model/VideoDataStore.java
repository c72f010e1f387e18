/*
 * Collects the results of one media load: path-keyed maps, a path list and lists of video items.
 * Each getter returns the live collection, so callers fill and read the store directly through
 * them. clear empties every collection in place, so references taken earlier see the store emptied
 * and later refilled.
 */
package videoplayer.moviemaker.videoplayer.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDataStore {

    /**
     * Assigned only through setVideoList, and clear leaves it untouched.
     */
    private List<VideoItem> videoList;
    private HashMap<String, List<VideoItem>> videosByFolder = new HashMap();
    private HashMap<String, List<VideoItem>> videosByAlbum = new HashMap();
    private ArrayList<VideoItem> allVideos = new ArrayList();
    private ArrayList<VideoItem> selectedVideos = new ArrayList();
    /**
     * These maps are keyed by file path; putting the same path again replaces the earlier value.
     */
    private HashMap<String, Integer> durations = new HashMap();
    private HashMap<String, Integer> heights = new HashMap();
    private HashMap<String, Integer> ids = new HashMap();
    private ArrayList<String> names = new ArrayList();
    /**
     * Unlike the maps, this list keeps one entry per added row, duplicates included.
     */
    private ArrayList<String> paths = new ArrayList();
    private HashMap<String, Integer> sizes = new HashMap();
    private HashMap<String, String> displayNames = new HashMap();
    private HashMap<String, Integer> widths = new HashMap();

    /**
     * Each collection is emptied rather than replaced, so the list and map references that callers
     * already hold remain attached to this store.
     */
    public void clear() {
        this.paths.clear();
        this.names.clear();
        this.allVideos.clear();
        this.selectedVideos.clear();
        this.ids.clear();
        this.sizes.clear();
        this.widths.clear();
        this.heights.clear();
        this.durations.clear();
        this.displayNames.clear();
        this.videosByAlbum.clear();
        this.videosByFolder.clear();
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }

    public ArrayList<VideoItem> getAllVideos() {
        return this.allVideos;
    }

    public ArrayList<VideoItem> getSelectedVideos() {
        return this.selectedVideos;
    }

    public ArrayList<String> getNames() {
        return this.names;
    }

    public HashMap<String, Integer> getIds() {
        return this.ids;
    }

    public HashMap<String, String> getDisplayNames() {
        return this.displayNames;
    }

    public HashMap<String, Integer> getSizes() {
        return this.sizes;
    }

    public HashMap<String, Integer> getDurations() {
        return this.durations;
    }

    public HashMap<String, Integer> getHeights() {
        return this.heights;
    }

    public HashMap<String, Integer> getWidths() {
        return this.widths;
    }

    public ArrayList<String> getPaths() {
        return this.paths;
    }

    public HashMap<String, List<VideoItem>> getVideosByAlbum() {
        return this.videosByAlbum;
    }

    public HashMap<String, List<VideoItem>> getVideosByFolder() {
        return this.videosByFolder;
    }
}
