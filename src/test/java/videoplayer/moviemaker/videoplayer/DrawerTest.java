/*
 * Drives the album screen's navigation drawer under Robolectric. setUp resets the static
 * navigation state, puts one clip, a text file and a hidden folder under external storage's
 * Movies, builds Main2Activity and waits for the home fragment. Each test picks a drawer item
 * through pick, which runs the menu action and pumps the main looper so the posted fragment change
 * lands, then reads the views it produced. The directory tests walk the list through listed and
 * tap. The theme tests check the stored pref and a rebuilt screen's colour and header, and the
 * last test checks share and the store fallback toast.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.activity.VideoPlayActivity;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;
import videoplayer.moviemaker.videoplayer.fragment.DirectoryFragment;
import videoplayer.moviemaker.videoplayer.fragment.HomeFragment;

/** The album screen's drawer (Directory, Themes, Share, More). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Kept so a test can recreate the same activity rather than build a new one.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity albums;
    /**
     * External storage root, where the directory view is expected to start.
     */
    private File top;

    @Before
    public void setUp() throws Exception {
        // These are static, so they outlive one test; resetting them starts each test on the home
        // item with no remembered folder.
        Main2Activity.selectedIndex = 0;
        Main2Activity.currentTag = "home";
        DirectoryFragment.currentDir = null;
        AppState.videoFolders.clear();
        // One clip {path, 95000 ms, 1280x720, 1000 bytes}; the returned folder is external
        // storage's Movies.
        File movies = Host.media(new String[]{"Holiday/beach.mp4", "95000", "1280", "720", "1000"});
        new File(movies, "Holiday/notes.txt").createNewFile(); // neither a folder nor a video
        new File(movies, "Holiday/.thumbs").mkdir(); // hidden
        top = Environment.getExternalStorageDirectory();
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        albums = controller.get();
        // Waits up to 3 s, since setup can leave the home fragment's transaction still pending on
        // the looper.
        Host.pump(() -> albums.getSupportFragmentManager().findFragmentByTag("home") != null, 3000);
    }

    /** Picks a drawer item as a tap on it does, and lets the posted fragment change run. */
    private void pick(int item) throws InterruptedException {
        ((NavigationView) albums.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // A null condition makes pump run the looper for the full 100 ms.
        Host.pump(null, 100);
    }

    /**
     * The label showing the absolute path of the folder being listed.
     */
    private String dir() {
        return ((TextView) albums.findViewById(R.id.tv_current_dir)).getText().toString();
    }

    /**
     * Copies the adapter's items so tests can compare them with plain strings such as "Movies/".
     */
    private List<Object> listed() {
        ListAdapter adapter = ((ListView) albums.findViewById(R.id.lv_directory)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i));
        return names;
    }

    private void tap(String name) {
        // Lookup uses equals on the adapter items; the failure message names the current folder to
        // show where the walk went wrong.
        int row = listed().indexOf(name);
        assertTrue(name + " not in " + dir(), row >= 0);
        ((ListView) albums.findViewById(R.id.lv_directory)).performItemClick(null, row, row);
    }

    @Test
    public void directoryBrowsesWalksBackAndPlaysAVideo() throws Exception {
        pick(R.id.nav_directory);
        // The directory item opens at the storage root, not at Movies.
        assertEquals(top.getAbsolutePath(), dir());
        // Folders are listed with a trailing slash, files without.
        tap("Movies/");
        tap("Holiday/");
        // Only the clip shows: the text file and the dot-named folder made in setUp are left out.
        assertEquals(Arrays.asList("beach.mp4"), listed());
        tap("beach.mp4");
        Intent play = shadowOf(albums).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("onefile", play.getStringExtra("type"));
        // The player gets the file's absolute path, built here from the same root.
        assertEquals(new File(top, "Movies/Holiday/beach.mp4").getAbsolutePath(), play.getStringExtra("filename"));

        // Back climbs one folder instead of leaving the screen.
        albums.onBackPressed();
        assertEquals(new File(top, "Movies").getAbsolutePath(), dir());
        albums.onBackPressed();
        assertEquals(top.getAbsolutePath(), dir());
        // Presses back while selectedIndex stays 1, capped at 20 so the test cannot spin if back
        // never leaves it.
        for (int presses = 0; Main2Activity.selectedIndex == 1 && presses < 20; presses++) albums.onBackPressed();
        Host.pump(null, 100);
        assertTrue(albums.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
    }

    @Test
    public void directoryBackStillWalksUpAfterTheScreenIsRecreated() throws Exception {
        pick(R.id.nav_directory);
        // The folder history has to survive recreation for the back press below to climb from
        // Holiday to Movies.
        albums = controller.recreate().get();
        Host.pump(null, 100);
        tap("Movies/");
        tap("Holiday/");
        albums.onBackPressed();
        assertEquals(new File(top, "Movies").getAbsolutePath(), dir());
    }

    @Test
    public void themePickedIsStoredAndTheScreenComesBackInIt() throws Exception {
        pick(R.id.nav_theme);
        RecyclerView swatches = albums.findViewById(R.id.rvTheme);
        // Waits until all six swatches are laid out as children before clicking one.
        Host.pump(() -> swatches.getChildCount() == 6, 2000);
        // Third swatch, so the stored theme must be 2.
        swatches.getChildAt(2).findViewById(R.id.ivColor).performClick();
        assertEquals(2, ThemeUtils.getIntPref(albums, "AppliedTheme"));
        // Picking a theme finishes this screen; Host.next builds the activity it started, as the
        // platform would.
        assertTrue(albums.isFinishing());
        Main2Activity again = (Main2Activity) Host.next(albums);
        assertEquals(albums.getResources().getColor(R.color.orange), Host.themeColor(again, R.attr.colorPrimary));
        assertEquals(R.drawable.theme_2, header(again));
    }

    @Test
    public void eachSwatchGivesItsColourAndHeaderAndTheAppliedOneIsFramed() throws Exception {
        // Stored before the theme page opens so the frame should sit on the fifth swatch.
        ThemeUtils.setIntPref(albums, "AppliedTheme", 4);
        pick(R.id.nav_theme);
        RecyclerView swatches = albums.findViewById(R.id.rvTheme);
        Host.pump(() -> swatches.getChildCount() == 6, 2000);
        int[] headers = {R.drawable.theme_0, R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3,
                R.drawable.theme_4, R.drawable.theme_5};
        for (int i = 0; i < 6; i++) {
            View swatch = swatches.getChildAt(i);
            // Only the applied swatch shows its frame.
            assertEquals("swatch " + i, i == 4 ? View.VISIBLE : View.GONE, swatch.findViewById(R.id.frmselect).getVisibility());
            ThemeUtils.setIntPref(albums, "AppliedTheme", i);
            // A fresh screen per stored value, so its theme reflects pref i from the start.
            Main2Activity styled = Robolectric.buildActivity(Main2Activity.class).setup().get();
            // The swatch's background colour must equal the colorPrimary the rebuilt screen
            // resolves.
            assertEquals("theme " + i, ((ColorDrawable) swatch.findViewById(R.id.ivColor).getBackground()).getColor(), Host.themeColor(styled, R.attr.colorPrimary));
            assertEquals("theme " + i, headers[i], header(styled));
        }
    }

    /**
     * Returns the resource id the drawer header image was inflated from, to compare with
     * R.drawable ids.
     */
    private static int header(Main2Activity screen) {
        ImageView image = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.img_header_bg);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareSendsTheBannerAndMoreToastsWithoutAStore() throws Exception {
        pick(R.id.nav_share);
        Uri stream = Host.sharedStream(albums, "image/*");
        assertEquals("image.png", stream.getLastPathSegment());
        byte[] head = new byte[4];
        // The shared file is written to the external cache dir under the same name as the uri's
        // last segment.
        try (FileInputStream in = new FileInputStream(new File(albums.getExternalCacheDir(), "image.png"))) {
            assertEquals(4, in.read(head));
        }
        // ISO-8859-1 maps each byte to one char, so this compares the four bytes against the PNG
        // file signature's start.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        // With the check on, starting an intent nothing resolves throws, so More must catch that
        // and show the toast.
        shadowOf(albums.getApplication()).checkActivities(true); // nothing handles a store link here
        pick(R.id.nav_more);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
