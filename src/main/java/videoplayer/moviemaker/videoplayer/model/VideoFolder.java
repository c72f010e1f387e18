/*
 * Serializable folder record holding display name, path, name, thumbnail, an index, its videos and
 * a total size string. The scan service's folder comparators sort these records by name, display
 * name or total size.
 */
package videoplayer.moviemaker.videoplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoFolder implements Serializable {
    public String displayName;
    public String path;
    public String name;
    public String thumbnail;
    /**
     * Starts at 0 until setIndex is called.
     */
    public int index = 0;
    public ArrayList<VideoItem> videos;

    /**
     * Must hold a decimal long whenever folders are sorted with totalSizeComparator, because that
     * comparator parses it with Long.parseLong and throws on null or non-numeric text.
     */
    public String totalSize;

    public String getTotalSize() {
        return totalSize;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
