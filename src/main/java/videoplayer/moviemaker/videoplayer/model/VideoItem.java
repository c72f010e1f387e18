/*
 * Serializable record for one video, with public fields set directly by the loaders. The scan
 * service's comparators sort these records, and the service groups them into albums by bucket
 * name.
 */
package videoplayer.moviemaker.videoplayer.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public String title;
    public String path;
    public int duration;
    public int videoCount;
    public String bucketName;
    public String bucketId;
    public String  thumbnail;
    public String videoId;
    /**
     * Kept as text; album totals and the size comparator parse it with Long.parseLong, so it must
     * hold a decimal number.
     */
    public String size;
    public String mimeType;
    public int width;
    public int height;
    public String frameAtTime;
    public String folderPath;
    /**
     * Milliseconds since the epoch, from which loaders derive dateLabel.
     */
    public long dateTaken;
    public String dateLabel;
    /**
     * Defaults to 1 for every new item.
     */
    public int selectionState = 1;
    public int getSelectionState() {
        return selectionState;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their paths match; a null path on the receiver throws
        // NullPointerException.
        return o != null && o instanceof VideoItem && this.path.equals(((VideoItem) o).path);
    }


    @Override
    public String toString() {
        return "Video{" +
                "path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", bucket_name='" + bucketName + '\'' +
                ", bucket_id='" + bucketId + '\'' +
                ", No_of_Video=" + videoCount +
                ", video_thumnail='" + thumbnail + '\'' +
                ", video_id='" + videoId + '\'' +
                ", size='" + size + '\'' +
                ", date='" + dateLabel + '\'' +
                ", date1=" + dateTaken +
                ", height=" + height +
                ", width=" + width +
                ", mime_type='" + mimeType + '\'' +
                ", folderpath='" + folderPath + '\'' +
                ", frameatTime='" + frameAtTime + '\'' +
                '}';
    }
}
