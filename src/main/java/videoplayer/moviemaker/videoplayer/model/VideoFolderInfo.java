/*
 * Serializable folder summary whose equality, like VideoAlbum's, compares titles only, so a null
 * title on the receiver makes equals throw NullPointerException.
 */
package videoplayer.moviemaker.videoplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoFolderInfo implements Serializable {
    public String title;
    public String path;
    public String size;
    /**
     * Starts at zero, because no code here sets it.
     */
    public int videoCount=0;
    ArrayList<VideoItem>videos;

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o != null && o instanceof VideoFolderInfo)
            return getTitle().equals(((VideoFolderInfo)o).getTitle());
        else
            return false;
    }
    @Override
    public String toString() {
        return "Video_Folder_Data1{" +
                "title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", Videos=" + videos +
                '}';
    }
}
