/*
 * Checks helpers and shared rules under Robolectric. These are the search adapter's title filter
 * and the clear icon of the clearable text box, and the album screen's folder list shared through
 * AppState. They also cover grouping videos by parent folder, the two preference stores behind
 * PrefUtils, and the theme a new screen takes from the "AppliedTheme" int. reset() returns
 * Main2Activity's static selection to its start and empties AppState.videoFolders before each
 * test, since those statics carry over between tests. Media rows and waits come from Host.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.activity.SettingActivity;
import videoplayer.moviemaker.videoplayer.activity.VideoListActivity;
import videoplayer.moviemaker.videoplayer.adapter.SearchAdapter;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;
import videoplayer.moviemaker.videoplayer.folders.VideoFolders;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.views.ClearableAutoCompleteTextView;

/** Helpers other code calls, and shared rules: the pref stores, the theme fallback, folder grouping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Static screen state; an earlier test's selection would otherwise change what the album
        // screen shows.
        Main2Activity.selectedIndex = 0;
        Main2Activity.currentTag = "home";
        AppState.videoFolders.clear();
    }

    /**
     * The title is the text after the last '/', e.g. "/m/Cat Video.mp4" gives "Cat Video.mp4".
     * With no slash, lastIndexOf is -1 and the whole path is kept.
     */
    private static VideoItem video(String path) {
        VideoItem v = new VideoItem();
        v.path = path;
        v.title = path.substring(path.lastIndexOf('/') + 1);
        return v;
    }

    @Test
    public void searchFilterMatchesTitlesAndClearIconClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchAdapter adapter = new SearchAdapter(activity, new ArrayList<>(Arrays.asList(
                video("/m/Cat Video.mp4"), video("/m/dog.mp4"), video("/m/concat.mp4"))));
        // Each case is the query, then the titles expected in order. "cat" also matches
        // "concat.mp4", so the match is on any part of the title, case ignored. The empty query
        // keeps all three in their given order.
        String[][] cases = {{"cat", "Cat Video.mp4", "concat.mp4"}, {"Cat", "Cat Video.mp4", "concat.mp4"}, {"dog", "dog.mp4"}, {"", "Cat Video.mp4", "dog.mp4", "concat.mp4"}};
        for (String[] c : cases) {
            final boolean[] done = {false};
            // Filtering finishes off the calling thread; the listener sets the flag that pump
            // waits on.
            adapter.getFilter().filter(c[0], count -> done[0] = true);
            assertTrue(Host.pump(() -> done[0], 5000));
            assertEquals(c.length - 1, adapter.getCount());
            for (int i = 1; i < c.length; i++) {
                View row = adapter.getView(i - 1, null, null);
                assertEquals(c[i], ((TextView) row.findViewById(R.id.search_title)).getText().toString());
            }
        }

        ClearableAutoCompleteTextView box = new ClearableAutoCompleteTextView(activity);
        activity.setContentView(box);
        box.setText("cat");
        // An exact 500x100 size fixes where the right-hand clear icon sits, so the touches below
        // land on known sides.
        box.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 500, 100);
        // An up event at x=10 is outside the icon and leaves the text; at x=495, inside the right
        // edge, it clears it.
        touchUp(box, 10);
        assertEquals("cat", box.getText().toString());
        touchUp(box, 495);
        assertEquals("", box.getText().toString());
        final int[] cleared = {0};
        box.setText("dog");
        // Once a clear listener is set, a touch on the icon calls the listener instead of
        // clearing, so "dog" stays.
        box.setOnClearListener(() -> cleared[0]++);
        touchUp(box, 495);
        assertEquals(1, cleared[0]);
        assertEquals("dog", box.getText().toString());
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(60, 40);
        // The drawable passed in becomes the right compound drawable, so its 60-pixel width sets
        // where touches count as clears.
        box.setImgClearButton(icon);
        assertSame(icon, box.getCompoundDrawables()[2]); // the icon shown is the one whose width is the hit zone
    }

    private static void touchUp(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP, with no DOWN first, at height 50, the middle of the 100-pixel box.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void albumScreenSharesItsFoldersThroughAppState() throws Exception {
        // Three clips in two folders, Trips and Cam, so the album list should end with two rows.
        Host.media(new String[]{"Trips/a.mp4", "5000", "640", "480", "300"},
                new String[]{"Trips/b.mp4", "5000", "640", "480", "300"},
                new String[]{"Cam/c.mp4", "1000", "320", "240", "900"});
        ArrayList<VideoFolder> shared = AppState.videoFolders;
        Main2Activity albums = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView rows = albums.findViewById(R.id.album_recyclerview);
        assertTrue(Host.pump(() -> rows.getChildCount() == 2, 10000));
        // Still the same object after loading: the screen fills AppState.videoFolders in place
        // instead of replacing it.
        assertSame(shared, AppState.videoFolders);
        assertEquals(2, shared.size());
        for (int i = 0; i < 2; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent open = shadowOf(albums).getNextStartedActivity();
            assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());
            // Other screens reach the folder's videos by this position in AppState.videoFolders.
            assertEquals(String.valueOf(i), open.getStringExtra("group_pos"));
            // The intent carries the folder's own video list under "FilesList".
            assertEquals(shared.get(i).getVideos(), open.getSerializableExtra("FilesList"));
        }
    }

    @Test
    public void groupByFolderKeysByParentPathAndFindsVsmp() {
        // d has no slash and e sits at the root, so both group under the empty key; a and c share
        // "/s/M" in the order given.
        VideoItem a = video("/s/M/a.mp4"), b = video("/s/C/b.mp4"), c = video("/s/M/c.mp4"),
                d = video("d.mp4"), e = video("/e.mp4"), f = video("/s/VSMP/f.mp4");
        HashMap<String, List<VideoItem>> map = new HashMap<>();
        VideoFolders.groupByFolder(new ArrayList<>(Arrays.asList(a, b, c, d, e)), map);
        assertEquals(3, map.size());
        assertEquals(Arrays.asList(a, c), map.get("/s/M"));
        assertEquals(Arrays.asList(b), map.get("/s/C"));
        assertEquals(Arrays.asList(d, e), map.get(""));
        assertNull(VideoFolders.findVsmpFolder(map));
        // Neither "/s/VSMPx" nor the bare key "VSMP" is found. The second groupByFolder call adds
        // to the same map without clearing it, and only the new "/s/VSMP" list is returned.
        map.put("/s/VSMPx", new ArrayList<>(Arrays.asList(b)));
        map.put("VSMP", new ArrayList<>(Arrays.asList(b)));
        VideoFolders.groupByFolder(new ArrayList<>(Arrays.asList(f)), map);
        assertEquals(Arrays.asList(f), VideoFolders.findVsmpFolder(map));
    }

    @Test
    public void prefUtilsKeepsTwoSeparateStoresWithTheirDefaults() {
        // Defaults: "" for paths and extensions, "0" for string prefs, 0 for int prefs, and 30
        // from getIntPrefDefault30.
        assertEquals("", PrefUtils.getPathsPref(app));
        assertEquals("", PrefUtils.getExtensionsPref(app));
        assertEquals("0", PrefUtils.getStringPref(app, "SHOW_RESUME1"));
        assertEquals("0", PrefUtils.getStringPrefLogged(app, "/any/path"));
        assertEquals(0, PrefUtils.getIntPref(app, "selected_index"));
        assertEquals(30, PrefUtils.getIntPrefDefault30(app, "k"));

        PrefUtils.setPathsPref(app, "[\"/p\"]");
        PrefUtils.setExtensionsPref(app, "[\"mp4\"]");
        PrefUtils.setAllVideosPref(app, "[1]");
        PrefUtils.setAllAlbumsPref(app, "[2]");
        // The four list setters write to the default SharedPreferences. getStringPref on the same
        // keys still gives "0", so it reads another store.
        for (String key : new String[]{"PREF_PATHS1", "PREF_EXTENTION1", "ALL_VIDEO1", "ALL_AL1"}) {
            assertTrue(key, PreferenceManager.getDefaultSharedPreferences(app).contains(key));
            assertEquals(key, "0", PrefUtils.getStringPref(app, key));
        }
        assertEquals("[\"/p\"]", PrefUtils.getPathsPref(app));
        assertEquals("[\"mp4\"]", PrefUtils.getExtensionsPref(app));

        // The remaining setters go to the second store. "/p" is set through the logged setter and
        // read with getStringPref, "All" the other way round, so both pairs share that store.
        PrefUtils.setStringPref(app, "last_played", "1");
        PrefUtils.setStringPrefLogged(app, "/p", "1");
        PrefUtils.setStringPref(app, "All", "1");
        PrefUtils.setIntPref(app, "selected_index", 4);
        PrefUtils.setIntPref(app, "pos", 7);
        // Writing "PREF_EXTENTION1" through setStringPref lands in the second store, so
        // getExtensionsPref keeps returning "[\"mp4\"]".
        PrefUtils.setStringPref(app, "PREF_EXTENTION1", "x");
        assertEquals("1", PrefUtils.getStringPref(app, "last_played"));
        assertEquals("1", PrefUtils.getStringPref(app, "/p"));
        assertEquals("1", PrefUtils.getStringPrefLogged(app, "All"));
        assertEquals(4, PrefUtils.getIntPref(app, "selected_index"));
        assertEquals(7, PrefUtils.getIntPrefDefault30(app, "pos"));
        assertEquals("[\"mp4\"]", PrefUtils.getExtensionsPref(app));
        for (String key : new String[]{"last_played", "/p", "All", "selected_index", "pos"}) {
            assertFalse(key, PreferenceManager.getDefaultSharedPreferences(app).contains(key));
        }
    }

    @Test
    public void appliedThemePicksTheStyleAndFallsBackToRed() {
        // Each pair is the stored index and the style expected. Indexes 0 to 5 map one by one; 6,
        // -1 and no stored value all give the red theme.
        int[][] cases = {{0, R.style.AppTheme_red}, {1, R.style.AppTheme_Purple}, {2, R.style.AppTheme_orange},
                {3, R.style.AppTheme_vine}, {4, R.style.AppTheme_Green}, {5, R.style.AppTheme_pink},
                {6, R.style.AppTheme_red}, {-1, R.style.AppTheme_red}};
        assertEquals(R.style.AppTheme_red, themeOfNewScreen());
        for (int[] c : cases) {
            ThemeUtils.setIntPref(app, "AppliedTheme", c[0]);
            assertEquals("AppliedTheme " + c[0], c[1], themeOfNewScreen());
        }
    }

    private static int themeOfNewScreen() {
        // Only create() is run, and the theme id the screen has by then is read back.
        return shadowOf(Robolectric.buildActivity(SettingActivity.class).create().get()).callGetThemeResId();
    }
}
