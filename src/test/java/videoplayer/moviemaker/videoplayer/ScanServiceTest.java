/*
 * Runs VideoScanService, its sort and folder comparators, and VideoLoader's path filter under
 * Robolectric, against media rows from Host.media. scan() starts the service with action "Album"
 * and a ResultReceiver, asserts it got exactly code 10 then code 11, and returns the "FilesList"
 * that came with the last result. The service's sortVideos and the loader's seven comparators are
 * checked against one four-item list, GIVEN, and one table of expected title orders, EXPECTED.
 * Paths are compared from after "/Movies/", so the media root does not matter.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.VideoLoader;
import videoplayer.moviemaker.videoplayer.model.VideoAlbum;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.service.VideoScanService;

/** The scan service and the rules it rests on: its sort and d/VideoLoader's path filter. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Result codes in arrival order, cleared at the start of each scan; last holds the bundle of
     * the latest result.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Bundle last;

    /** Starts the service as the platform does and waits for code 11; returns the "FilesList" sent. */
    @SuppressWarnings("unchecked")
    private List<VideoItem> scan() throws Exception {
        codes.clear();
        // Bound to the main looper, so results arrive only while Host.pump runs it.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                codes.add(code);
                last = data;
            }
        };
        Intent intent = new Intent(app, VideoScanService.class).putExtra("action", "Album").putExtra("receiver", receiver);
        ServiceController<VideoScanService> service = Robolectric.buildService(VideoScanService.class, intent);
        // create() and then one start command with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        assertTrue("no code 11", Host.pump(() -> codes.contains(11), 10000));
        service.destroy();
        // Exactly two results in this order; a repeated or extra code fails the scan.
        assertEquals(Arrays.asList(10, 11), codes);
        return (List<VideoItem>) last.getSerializable("FilesList");
    }

    private static List<String> paths(List<VideoItem> videos) {
        List<String> out = new ArrayList<>();
        // Keeps what follows "/Movies/", skipping its 8 characters, e.g. ".../Movies/Trips/a.mp4"
        // becomes "Trips/a.mp4".
        for (VideoItem v : videos) out.add(v.path.substring(v.path.indexOf("/Movies/") + 8));
        return out;
    }

    @Test
    public void albumScanSendsSortedVideosAndStoresVideosAndAlbums() throws Exception {
        java.io.File root = Host.media(new String[]{"Trips/b.mp4", "5000", "640", "480", "300"},
                new String[]{"Trips/a.mp4", "9000", "1280", "720", "2000"},
                new String[]{"Cam/c.mp4", "1000", "320", "240", "900"});
        // Index 2 sorts by the last column, largest first: a 2000, c 900, b 300.
        PrefUtils.setIntPref(app, "selected_index", 2); // size, largest first
        List<String> bySize = Arrays.asList("Trips/a.mp4", "Cam/c.mp4", "Trips/b.mp4");
        assertEquals(bySize, paths(scan()));
        // The first run seeded the selected paths and extensions; the second reads them back.
        List<String> seeded = new Gson().fromJson(PrefUtils.getPathsPref(app), new TypeToken<List<String>>() {}.getType());
        assertEquals(Collections.singletonList(Environment.getExternalStorageDirectory().getAbsolutePath()), seeded);
        assertTrue(PrefUtils.getExtensionsPref(app).contains("\"mp4\""));
        assertEquals(bySize, paths(scan()));

        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("ALL_VIDEO1", "");
        List<VideoItem> videos = new Gson().fromJson(stored, new TypeToken<List<VideoItem>>() {}.getType());
        assertEquals(bySize, paths(videos));
        List<VideoAlbum> albums = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app).getString("ALL_AL1", ""),
                new TypeToken<List<VideoAlbum>>() {}.getType());
        assertEquals(2, albums.size());
        assertEquals("Trips", albums.get(0).title);
        // The Trips album size is the sum of its clips, 2000 + 300 = 2300, and its videos keep the
        // scan order, a before b.
        assertEquals("2300", albums.get(0).size);
        assertEquals(Arrays.asList("Trips/a.mp4", "Trips/b.mp4"), paths(albums.get(0).getVideos()));
        assertEquals("Cam", albums.get(1).title);
        assertEquals("900", albums.get(1).size);

        // The provider dates each clip by its file's time: newest first is neither title nor size order.
        new java.io.File(root, "Trips/b.mp4").setLastModified(1600000000000L);
        new java.io.File(root, "Cam/c.mp4").setLastModified(1500000000000L);
        new java.io.File(root, "Trips/a.mp4").setLastModified(1400000000000L);
        PrefUtils.setIntPref(app, "selected_index", 3);
        assertEquals(Arrays.asList("Trips/b.mp4", "Cam/c.mp4", "Trips/a.mp4"), paths(scan()));
    }

    /** One list read in this order, and the orders the seven sorts give, by selected_index. */
    private static final List<VideoItem> GIVEN = Arrays.asList(
            Host.video("Delta", "Camera", 1000, "500", "video/mp4", 640, 480, 30L),
            Host.video("alpha", "zoo", 3000, "40", "video/3gpp", 1920, 1080, 10L),
            Host.video("Charlie", "movies", 4000, "3000", "Video/x-matroska", 320, 240, 40L),
            Host.video("bravo", "Downloads", 2000, "2000000000", "video/webm", 1280, 720, 20L));
    /**
     * Worked orders: index 1 sorts by the third argument, 4000 > 3000 > 2000 > 1000. Index 2 sorts
     * sizes as numbers, 2000000000 > 3000 > 500 > 40, where text order would put "500" first.
     * Index 4 sorts by width times height: 1920x1080 > 1280x720 > 640x480 > 320x240. Index 5 sorts
     * MIME types case-blind, reversed: x-matroska > webm > mp4 > 3gpp. Index 6 sorts folders
     * case-blind: Camera, Downloads, movies, zoo.
     */
    private static final String[] EXPECTED = {
            "alpha bravo Charlie Delta", // 0 title, ignoring case
            "Charlie alpha bravo Delta", // 1 longest first
            "bravo Charlie Delta alpha", // 2 largest first, as numbers
            "Charlie Delta bravo alpha", // 3 newest first
            "alpha bravo Delta Charlie", // 4 most pixels first
            "Charlie bravo Delta alpha", // 5 MIME type, reverse, ignoring case
            "Delta bravo Charlie alpha", // 6 folder name, ignoring case
            "Delta alpha Charlie bravo", // 7 out of range: left as read
    };

    private static String titles(List<VideoItem> videos) {
        StringBuilder order = new StringBuilder();
        for (VideoItem v : videos) order.append(order.length() > 0 ? " " : "").append(v.title);
        return order.toString();
    }

    @Test
    public void sortVideosOrdersBySelectedIndexAndLeavesOtherIndexes() {
        // Built without an intent and never started: only sortVideos is called. It reads
        // selected_index again on each call.
        ServiceController<VideoScanService> service = Robolectric.buildService(VideoScanService.class).create();
        for (int index = 0; index < EXPECTED.length; index++) {
            PrefUtils.setIntPref(app, "selected_index", index);
            // A fresh copy each round, since sortVideos reorders the list it is given and GIVEN is
            // a fixed-size list.
            ArrayList<VideoItem> videos = new ArrayList<>(GIVEN);
            service.get().sortVideos(videos);
            assertEquals("selected_index " + index, EXPECTED[index], titles(videos));
        }
        service.destroy();
    }

    @Test
    public void loaderComparatorsGiveTheSameOrders() {
        // In selected_index order 0 to 6, so each comparator is matched with the same EXPECTED
        // row; row 7 is not used here.
        List<Comparator<VideoItem>> sorts = Arrays.asList(VideoLoader.sortByDisplayName, VideoLoader.sortByDuration,
                VideoLoader.sortBySize, VideoLoader.sortByDate, VideoLoader.sortByResolution, VideoLoader.sortByMimeType,
                VideoLoader.sortByFolderName);
        for (int i = 0; i < sorts.size(); i++) {
            ArrayList<VideoItem> videos = new ArrayList<>(GIVEN);
            Collections.sort(videos, sorts.get(i));
            assertEquals(EXPECTED[i], titles(videos));
        }
    }

    private static VideoFolder folder(String name, String displayName, String totalSize) {
        VideoFolder f = new VideoFolder();
        f.setName(name);
        f.setDisplayName(displayName);
        f.setTotalSize(totalSize);
        return f;
    }

    @Test
    public void folderComparatorsOrderByNameDisplayNameAndTotalSize() {
        // "5000000000" is beyond the int range, yet it sorts first under the size comparator.
        List<VideoFolder> given = Arrays.asList(folder("mid", "Beta", "90"), folder("Zed", "alpha", "1000"),
                folder("apple", "gamma", "5000000000"));
        Object[][] cases = {
                {VideoScanService.albumNameComparator, "apple mid Zed"}, // ignoring case
                {VideoScanService.displayNameComparator, "Zed mid apple"}, // alpha Beta gamma, ignoring case
                {VideoScanService.totalSizeComparator, "apple Zed mid"}, // largest first, as numbers
        };
        for (Object[] c : cases) {
            List<VideoFolder> folders = new ArrayList<>(given);
            // The array holds Objects, so the comparator needs this unchecked cast back.
            @SuppressWarnings("unchecked") Comparator<VideoFolder> comparator = (Comparator<VideoFolder>) c[0];
            Collections.sort(folders, comparator);
            StringBuilder names = new StringBuilder();
            for (VideoFolder f : folders) names.append(names.length() > 0 ? " " : "").append(f.getName());
            assertEquals(c[1], names.toString());
        }
    }

    @Test
    public void loaderKeepsOnlyVideosUnderEnabledSelectedPaths() throws Exception {
        java.io.File root = Host.media(new String[]{"Keep/B.mp4", "1000", "640", "480", "10"},
                new String[]{"Keep/a.mp4", "1000", "640", "480", "10"},
                new String[]{"Off/c.mp4", "1000", "640", "480", "10"},
                new String[]{"Elsewhere/d.mp4", "1000", "640", "480", "10"},
                new String[]{"0/e.mp4", "1000", "640", "480", "10"});
        String keep = root + "/Keep", off = root + "/Off", zero = root + "/0";
        // Three selected paths; Elsewhere is not among them.
        PrefUtils.setPathsPref(app, new Gson().toJson(Arrays.asList(keep, off, zero)));
        // A "1" under a path's key, set through the logged setter, turns that path off, so c.mp4
        // is dropped.
        PrefUtils.setStringPrefLogged(app, off, "1");
        List<VideoItem> videos = new VideoLoader(app).getAllVideos();
        // Sorted by display name ignoring case; Off is flagged "1"; Elsewhere is under no selected path.
        assertEquals(Arrays.asList("Keep/a.mp4", "Keep/B.mp4", "0/e.mp4"), paths(videos));
        assertEquals("Keep", videos.get(0).bucketName);
        // Clips in the folder named "0" get the bucket name "Internal Memory" instead of the
        // folder name.
        assertEquals("Internal Memory", videos.get(2).bucketName);
    }
}
