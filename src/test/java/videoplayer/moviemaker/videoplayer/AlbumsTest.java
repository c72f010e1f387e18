/*
 * Robolectric tests of the albums screen (Main2Activity) and a folder's list (VideoListActivity),
 * fed by Host.media with the five CLIPS files in two folders. setUp runs before each test: it
 * clears static app state, seeds the files with their modification times and registers each file's
 * duration with ShadowMediaPlayer. Helpers drive the screens as a person would. albums() waits for
 * folder rows, and open() clicks a row and starts the list from the parceled intent. popup() and
 * answer() go through a row's menu and the confirmation dialog. layout() forces rows into being so
 * row() and names() can read them.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.activity.VideoListActivity;
import videoplayer.moviemaker.videoplayer.adapter.AlbumAdapter;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.fragment.HomeFragment;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoFolderInfo;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

/** The albums screen, a folder's list, and its sort, details, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    /** Holiday, oldest first (date_added ascending), so the loader (newest first) lists them reversed. */
    private static final String[][] CLIPS = {
            {"Holiday/beach.mp4", "95000", "1280", "720", "300000"},
            {"Holiday/Canal.3gp", "12000", "1920", "1080", "100000"},
            {"Holiday/dunes.webm", "60000", "640", "480", "400000"},
            {"Holiday/esplanade.mkv", "31000", "320", "240", "200000"},
            {"Camera/clip1.mp4", "12000", "640", "480", "132000"}};
    /**
     * The folder Host.media filled; tests resolve CLIPS paths against it to check files on disk.
     */
    private File root;
    /**
     * Static so that open() can pause and stop the albums screen albums() built, once the list
     * covers it.
     */
    private static ActivityController<Main2Activity> albumsScreen;

    @Before
    public void setUp() throws Exception {
        // These statics are cleared so no test sees folders, a selected tab or a list adapter left
        // by another.
        AppState.videoFolders.clear();
        Main2Activity.selectedIndex = 0;
        Main2Activity.currentTag = "home";
        VideoListActivity.adapter = null;
        root = Host.media(CLIPS);
        // Modification times start one hour back and step 10 s in CLIPS order. beach is then the
        // oldest Holiday clip and esplanade the newest, so the newest-first loader lists
        // esplanade, dunes, Canal, beach.
        long now = System.currentTimeMillis() - 3600_000L;
        for (int i = 0; i < CLIPS.length; i++) {
            File f = new File(root, CLIPS[i][0]);
            assertTrue(f.setLastModified(now + i * 10_000L));
            // CLIPS columns are path, duration in ms, width, height and size in bytes. The
            // duration is what a MediaPlayer prepared on that path reports, with no prepare delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(CLIPS[i][1]), 0));
        }
    }

    @Test
    public void albumsShowOneRowPerFolderWithCountAndThumbnail() throws Exception {
        // These prefs name Holiday as the folder last played, which the screen marks in the accent
        // colour checked below.
        PrefUtils.setStringPref(RuntimeEnvironment.getApplication(), "last_played", "1");
        PrefUtils.setStringPref(RuntimeEnvironment.getApplication(), "last_bucket", "Holiday");
        Main2Activity albums = albums();
        DrawerLayout drawer = albums.findViewById(R.id.drawer_layout);
        NavigationView nav = albums.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        assertEquals("Home", ((Toolbar) albums.findViewById(R.id.toolbar)).getTitle());
        RecyclerView folders = albums.findViewById(R.id.album_recyclerview);
        // Two rows: Holiday with four clips and Camera with one.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("4 Video", text(folderRow(albums, "Holiday"), R.id.no_video));
        assertEquals("1 Video", text(folderRow(albums, "Camera"), R.id.no_video));
        // Thumbnails may arrive after the rows, so this waits up to 5000 for both drawables.
        Host.pump(() -> thumb(albums, "Holiday") != null && thumb(albums, "Camera") != null, 5000);
        assertNotNull(thumb(albums, "Holiday"));
        assertNotNull(thumb(albums, "Camera"));
        // The folder last played stands out in the theme's accent; the others are black.
        int accent = Host.themeColor(albums, R.attr.colorAccent);
        assertEquals(accent, color(folderRow(albums, "Holiday"), R.id.folder_name));
        assertEquals(accent, color(folderRow(albums, "Holiday"), R.id.no_video));
        assertEquals(Color.BLACK, color(folderRow(albums, "Camera"), R.id.folder_name));
    }

    @Test
    public void folderRowOpensItsVideosWithNameDurationResolution() throws Exception {
        VideoListActivity list = open("Holiday");
        assertEquals("Holiday", ((TextView) list.findViewById(R.id.tv_tital)).getText().toString());
        assertEquals(Arrays.asList("esplanade", "dunes", "Canal", "beach"), names(list));
        View beach = row(list, 3);
        // beach's 95000 ms is 1 min 35 s, shown as minutes and seconds; esplanade's 31000 ms gives
        // 00:31.
        assertEquals("01:35", text(beach, R.id._time));
        assertEquals("1280 x 720", text(beach, R.id.resolution));
        assertEquals("00:31", text(row(list, 0), R.id._time));
    }

    @Test
    public void sortDialogStoresChoiceAndReordersList() throws Exception {
        VideoListActivity list = open("Holiday");
        Toolbar bar = list.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.sort_by, 0); // the options menu's "Sort by"
        // The stored index 2 sorts by size: dunes 400000, beach 300000, esplanade 200000, Canal
        // 100000.
        pickSort(2); // Size: largest first
        assertEquals(2, PrefUtils.getIntPref(list, "selected_index"));
        assertEquals(Arrays.asList("dunes", "beach", "esplanade", "Canal"), names(list));
    }

    /**
     * sortVideos: each selected_index 0..6 picks its comparator; an unknown index leaves the order.
     * Date (3) needs dateTaken, which loader/VideoLoader stores from DATE_TAKEN.
     */
    @Test
    public void sortVideos_eachIndexGivesItsOrder() throws Exception {
        VideoListActivity list = open("Holiday");
        @SuppressWarnings("unchecked")
        ArrayList<VideoItem> files = (ArrayList<VideoItem>) list.getIntent().getSerializableExtra("FilesList");
        int[] index = {0, 3, 1, 2, 5, 4, 6, 7}; // date (3) right after title: the loader's own order is newest first
        String[][] expected = {
                {"beach", "Canal", "dunes", "esplanade"},   // 0 title, ignoring case
                {"esplanade", "dunes", "Canal", "beach"},   // 3 date taken, newest first
                {"beach", "dunes", "esplanade", "Canal"},   // 1 duration, longest first
                {"dunes", "beach", "esplanade", "Canal"},   // 2 size, largest first
                {"esplanade", "dunes", "beach", "Canal"},   // 5 MIME type reversed (x-matroska, webm, mp4, 3gpp)
                {"Canal", "beach", "dunes", "esplanade"},   // 4 resolution, largest first
                {"Canal", "beach", "dunes", "esplanade"},   // 6 folder: all Holiday, order kept
                {"Canal", "beach", "dunes", "esplanade"}};  // 7 no such entry: order kept
        // Every step sorts the same list in place. Indexes that keep the order (6 and 7) therefore
        // leave the previous result, here the resolution order.
        for (int k = 0; k < index.length; k++) {
            PrefUtils.setIntPref(list, "selected_index", index[k]);
            list.sortVideos(files);
            List<String> got = new ArrayList<>();
            // Titles are compared without their extension.
            for (VideoItem v : files) got.add(v.title.substring(0, v.title.lastIndexOf('.')));
            assertEquals("selected_index " + index[k], Arrays.asList(expected[k]), got);
        }
    }

    @Test
    public void detailsDialogShowsFileFacts() throws Exception {
        VideoListActivity list = open("Holiday");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created while the details open is recorded, so each can be checked as
        // released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        popup(list, 3, R.id.details);
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState()); // released
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        File beach = new File(root, CLIPS[0][0]);
        assertEquals("beach.mp4", text(d, R.id.txtname));
        // 300000 bytes / 1048576 = 0.286, shown to two decimals as 0.29 MB. 95000 ms shows as
        // 00:01:35.
        assertEquals("0.29 MB", text(d, R.id.txtsize));
        assertEquals("mp4", text(d, R.id.txtformat));
        assertEquals("1280x720", text(d, R.id.txtresolution));
        assertEquals("00:01:35", text(d, R.id.txtduration));
        assertEquals(beach.getAbsolutePath(), text(d, R.id.txtpath));
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndAlbumEntry() throws Exception {
        VideoListActivity list = open("Holiday");
        // The folder's index in AppState.videoFolders, passed as a string. It is used below to
        // check that the album lost the deleted clip.
        int group = Integer.parseInt(list.getIntent().getStringExtra("group_pos"));
        popup(list, 1, R.id.delete); // dunes
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" Delete ", text(ask, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Are you sure?", text(ask, android.R.id.message));
        assertEquals("Yes", ask.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        answer(Dialog.BUTTON_POSITIVE);
        // dunes is CLIPS[2]. After Yes the file is gone, the list and the album's folder hold 3
        // videos, and the screen stays open because rows remain.
        assertFalse(new File(root, CLIPS[2][0]).exists());
        assertEquals(3, videoRows());
        assertEquals(Arrays.asList("esplanade", "Canal", "beach"), names(list));
        assertEquals(3, AppState.videoFolders.get(group).getVideos().size());
        assertFalse(list.isFinishing());
    }

    /** Selected rows go together, the rest stay in order; "No" deletes nothing; deleting every row closes the screen. */
    @Test
    public void delete_selectedRowsOnlyThenNoThenAllClosesScreen() throws Exception {
        VideoListActivity list = open("Holiday");
        row(list, 0).performLongClick();          // esplanade selected
        popup(list, 2, R.id.delete);              // Canal, added to the selection
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("dunes", "beach"), names(list));
        // Only CLIPS[1] (Canal) and CLIPS[3] (esplanade) may be gone; every other file, Camera's
        // included, must still exist.
        for (int i = 0; i < CLIPS.length; i++) assertEquals(CLIPS[i][0], i != 1 && i != 3, new File(root, CLIPS[i][0]).exists());
        assertFalse(VideoListActivity.adapter.isSelectionMode());

        // With nothing selected, delete on dunes answered with No keeps the file and leaves the
        // selection count at zero.
        popup(list, 0, R.id.delete);
        answer(Dialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("dunes", "beach"), names(list));
        assertTrue(new File(root, CLIPS[2][0]).exists());
        assertEquals(0, VideoListActivity.adapter.getSelectedCount());

        // Selecting dunes and deleting beach removes the last two rows. The list then finishes,
        // and the emptied Holiday folder leaves AppState with only Camera.
        row(list, 0).performLongClick();
        popup(list, 1, R.id.delete);
        answer(Dialog.BUTTON_POSITIVE);
        assertFalse(new File(root, CLIPS[0][0]).exists() || new File(root, CLIPS[2][0]).exists());
        assertTrue(list.isFinishing());
        assertEquals(1, AppState.videoFolders.size()); // the emptied folder is dropped from the albums
        assertEquals("Camera", AppState.videoFolders.get(0).getDisplayName());
    }

    /** A row whose state is not a video's stays an empty row; the rows around it show as usual. */
    @Test
    public void listRowThatIsNoVideoStaysEmpty() throws Exception {
        VideoItem other = Host.video("odd.mp4", "Holiday", 1000, "10", "video/mp4", 640, 480, 1L);
        // Setting selectionState to 0 makes this row something other than a video row; the second
        // item is left as Host.video made it.
        other.selectionState = 0;
        ArrayList<VideoItem> files = new ArrayList<>(Arrays.asList(other, Host.video("plain.mp4", "Holiday", 1000, "10", "video/mp4", 640, 480, 1L)));
        // One folder is added so that group_pos "0" names an existing entry in
        // AppState.videoFolders.
        AppState.videoFolders.add(new VideoFolder());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("FilesList", files).putExtra("group_pos", "0");
        // layout gives both rows child views, so the count is 2 even though only the second shows
        // a name.
        RecyclerView rows = layout(Host.start(VideoListActivity.class.getName(), intent));
        assertEquals(2, rows.getChildCount());
        assertNull(rows.getChildAt(0).findViewById(R.id.video_name));
        assertEquals("plain", text(rows.getChildAt(1), R.id.video_name));
    }

    /** setAlbums copies the folders it is given, even the list the adapter was built on. */
    @Test
    public void setAlbumsLeavesTheGivenListWhole() {
        ArrayList<VideoFolder> folders = new ArrayList<>(Arrays.asList(new VideoFolder(), new VideoFolder()));
        AlbumAdapter adapter = new AlbumAdapter(RuntimeEnvironment.getApplication(), folders);
        // If the adapter cleared its own list before adding the given one, this call would empty
        // folders as well, so both sizes must stay 2.
        adapter.setAlbums(folders);
        assertEquals(2, folders.size());
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void shareOpensChooserWithProviderUri() throws Exception {
        VideoListActivity list = open("Holiday");
        popup(list, 3, R.id.share);
        Uri uri = Host.sharedStream(list, "video/*");
        assertEquals("content", uri.getScheme());
        try (Cursor c = list.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("beach.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(300000, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** HomeFragment's comparators on three items, each order a different one where it can be. */
    @Test
    public void homeFragmentComparators_order() {
        VideoItem a = Host.video("A.3gp", "alps", 1000, "300", "video/3gpp", 1920, 1080, 20L);
        VideoItem b = Host.video("C.webm", "Moor", 9000, "2000", "video/webm", 1280, 720, 10L);
        VideoItem c = Host.video("b.mkv", "zoo", 5000, "10", "video/x-matroska", 320, 240, 30L);
        // Each call passes the items in an order other than the expected one. List.sort is stable,
        // so a comparator returning 0 for all would keep the input order and fail.
        assertEquals(Arrays.asList(a, b, c), sorted(HomeFragment.bucketNameComparator, c, b, a));       // folder, ignoring case
        assertEquals(Arrays.asList(a, c, b), sorted(HomeFragment.titleComparator, c, b, a));      // title, ignoring case
        // Sizes are passed as "300", "2000" and "10". Largest first gives b, a, c, which is
        // numeric order; as text "300" would come first.
        assertEquals(Arrays.asList(b, a, c), sorted(HomeFragment.sizeComparator, c, b, a));       // largest first
        assertEquals(Arrays.asList(b, c, a), sorted(HomeFragment.longestFirstComparator, c, a, b));       // duration, longest first
        // Dates 30, 20 and 10 put c, a, b newest first.
        assertEquals(Arrays.asList(c, a, b), sorted(HomeFragment.dateComparator, a, b, c));   // date taken, newest first
        assertEquals(Arrays.asList(c, b, a), sorted(HomeFragment.mimeTypeComparator, a, b, c));       // MIME type reversed
        // Areas run a 1920x1080, b 1280x720, c 320x240.
        assertEquals(Arrays.asList(a, b, c), sorted(HomeFragment.resolutionComparator, c, b, a)); // largest area first
        VideoFolderInfo x = new VideoFolderInfo(), y = new VideoFolderInfo();
        x.title = "beta";
        y.title = "Alpha";
        assertEquals(Arrays.asList(y, x), sorted(HomeFragment.folderNameComparator, x, y));
    }

    // --- helpers ---

    private static Main2Activity albums() throws Exception {
        // setup() takes the activity through create, start and resume. The controller is kept for
        // open().
        albumsScreen = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity albums = albumsScreen.get();
        RecyclerView folders = albums.findViewById(R.id.album_recyclerview);
        // Folder rows may come after setup returns, so this pumps until the list has a child, for
        // at most 10000.
        Host.pump(() -> folders != null && folders.getChildCount() > 0, 10000);
        return albums;
    }

    private static View folderRow(Activity albums, String name) {
        RecyclerView folders = albums.findViewById(R.id.album_recyclerview);
        // Only rows laid out as children are searched; a missing folder fails the test with its
        // name.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if (name.equals(text(row, R.id.folder_name))) return row;
        }
        throw new AssertionError("no folder row " + name);
    }

    private static Object thumb(Activity albums, String name) {
        return ((ImageView) folderRow(albums, name).findViewById(R.id.folder_img)).getDrawable();
    }

    /**
     * Opens the folder's list the way the albums screen does: a click on its row. The intent goes
     * through a Parcel as the platform sends it, so the list gets its own copy of the videos.
     */
    private static VideoListActivity open(String folder) throws Exception {
        Main2Activity albums = albums();
        folderRow(albums, folder).findViewById(R.id.rootview).performClick();
        albumsScreen.pause().stop(); // covered by the list, as on the device
        // The click only records the intent, so the list activity is started here from a Parcel
        // round trip of it.
        Intent sent = shadowOf(albums).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        VideoListActivity list = (VideoListActivity) Host.start(delivered.getComponent().getClassName(), delivered);
        // Pumps for 100 with no condition, so work the list queued at start runs before the screen
        // is read.
        Host.pump(null, 100);
        return list;
    }

    private static RecyclerView layout(Activity list) {
        RecyclerView r = list.findViewById(R.id.Image_recyclerview2);
        // Lays the list out at a fixed 720 by 4000 px, so every row of these short lists gets a
        // child view to inspect.
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 4000);
        return r;
    }

    private static int videoRows() {
        return VideoListActivity.adapter.getItemCount();
    }

    private static View row(Activity list, int i) {
        // Lays the list out again on every call, so the row reflects the adapter after its last
        // change.
        return layout(list).getChildAt(i);
    }

    private static List<String> names(Activity list) {
        RecyclerView r = layout(list);
        List<String> out = new ArrayList<>();
        // Reads every laid-out row's video_name in screen order.
        for (int i = 0; i < r.getChildCount(); i++) out.add(text(r.getChildAt(i), R.id.video_name));
        return out;
    }

    /** Taps the row's menu button, then the popup entry (the support popup can't be clicked here). */
    private static void popup(VideoListActivity list, int position, int itemId) {
        View menuButton = row(list, position).findViewById(R.id.ic_menu);
        // The row's button is clicked first, as a person would. The entry is then built from the
        // same menu resource and passed to onMenuItemClick, which must report it handled.
        menuButton.performClick();
        PopupMenu menu = new PopupMenu(list, menuButton);
        menu.inflate(R.menu.menu_popup);
        assertTrue(list.onMenuItemClick(menu.getMenu().findItem(itemId)));
    }

    private static void answer(int button) throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Pumps for 100 after the click, so the dialog's follow-up work is done before assertions.
        Host.pump(null, 100);
    }

    private static void pickSort(int which) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = d.getRecyclerView();
        // Seven entries, indexes 0 to 6, as in the sortVideos cases; index 7 has no entry.
        assertEquals(7, items.getAdapter().getItemCount());
        // Laid out at 600 by 3000 px so that each entry has a child view to click.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 600, 3000);
        items.getChildAt(which).performClick();
        Host.pump(null, 100);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @SafeVarargs
    private static <T> List<T> sorted(Comparator<T> c, T... items) {
        // Copies the items into a new list and sorts it with c; List.sort is stable.
        List<T> l = new ArrayList<>(Arrays.asList(items));
        l.sort(c);
        return l;
    }
}
