/*
 * Static holders for app-wide state: the video folder list, a scan-finished flag and the selected
 * folder name.
 */
package videoplayer.moviemaker.videoplayer.d;

import java.util.ArrayList;

import videoplayer.moviemaker.videoplayer.model.VideoFolder;

public class AppState {
    public static ArrayList<VideoFolder> videoFolders = new ArrayList<>();
    public static boolean scanDone = false;
    public static String selectedFolder = "";
}
