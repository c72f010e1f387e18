/*
 * Serializable album grouping videos under a title, with a path and a total size string. Equality
 * compares titles only, which lets the scan service find an existing album with contains and
 * indexOf.
 */
package videoplayer.moviemaker.videoplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoAlbum implements Serializable {
    public String title;
    public String path;
    /**
     * Holds a byte total as a decimal string, written by the scan service after it sums the sizes
     * of its videos.
     */
    public String size;
    public int count=0;
    /**
     * Stays null until setVideos is called.
     */
    ArrayList<VideoItem>videos;

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }


    @Override
    public boolean equals(Object o)
    {
        // Only the title is compared, so the receiver must have a non-null title or
        // getTitle().equals throws NullPointerException.
        if(o != null && o instanceof VideoAlbum)
            return getTitle().equals(((VideoAlbum)o).getTitle());
        else
            return false;
    }
    @Override
    public String toString() {
        return "VideoFolderData{" +
                "title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", video_data1s=" + videos +
                '}';
    }
}
