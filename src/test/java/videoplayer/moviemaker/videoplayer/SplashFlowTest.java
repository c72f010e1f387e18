/*
 * Tests the launch flow against a local promo server started on a temporary folder. Before each
 * test, JSON lists for the splash grid, the exit list and the ads are written there, together with
 * a small PNG. The static lists in AppConfig and AdManager are emptied as well, because static
 * fields keep their values between tests in the same JVM. Each test builds SplashActivity and
 * sends a connectivity broadcast. It then waits with Host.pump, limited to 5000, for the grid, the
 * token or the ads to appear, and afterwards checks the requests the server recorded or the
 * screens that were started.
 */
package videoplayer.moviemaker.videoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PromoServer;
import videoplayer.moviemaker.videoplayer.aaaaaa.activities.SplashActivity;
import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.promo.ads.AdItem;
import videoplayer.moviemaker.videoplayer.promo.ads.AdManager;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;
import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;

/** The splash with its promo grid, token and ads list, then the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * A new folder is made for each test and removed after it; its root is what the promo server
     * serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private PromoServer server;

    @Before
    public void promo() throws Exception {
        AppConfig.appList = new ArrayList<AppEntry>();
        AppConfig.exitAppList = new ArrayList<AppEntry>();
        AdManager.ads = new ArrayList<AdItem>();
        write("video_player_movie_maker_splash", "{privacy_link:'p',ac_link:'a',data:[" + entry("Photo Frames") + "," + entry("Music Player") + "]}");
        write("video_player_movie_maker_exit", "{privacy_link:'p',ac_link:'a',data:[" + entry("Video Cutter") + "]}");
        write("ads", "{data:[{application_name:'Ad',application_link:'https://example.org/ad',icon_link:'i',"
                + "interstitial:'i.png',native:'ad.png',banner:'b.png',desc:'d'}]}");
        // ad.png matches the native field of the single ad entry; the ads test later expects
        // setImage to put a drawable from it into the view.
        tmp.newFolder("images");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "images/ad.png"));
        // The server is kept so @After can stop it and the token test can read the requests it
        // recorded.
        server = Host.promo(tmp.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void launchShowsPromoGridOnlineThenStoredListOfflineAndStartOpensStartScreenWhoseBackLeaves() throws Exception {
        ActivityController<SplashActivity> online = Robolectric.buildActivity(SplashActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(asList("Photo Frames", "Music Player"), names(online.get()));
        // The online activity is taken through its lifecycle and destroyed before the offline run
        // starts, so only one splash is alive at a time.
        online.pause().stop().destroy();

        // Offline the grid comes from what the online answer stored, not from the server.
        write("video_player_movie_maker_splash", "{privacy_link:'p',ac_link:'a',data:[" + entry("Other") + "]}");
        AppConfig.appList = new ArrayList<AppEntry>();
        // With no active network info, the connectivity shadow reports the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(asList("Photo Frames", "Music Player"), names(splash));

        splash.findViewById(R.id.ll_start).performClick();
        // This gives the intent and request code of the startActivityForResult call; 1010 is the
        // code the result must come back with.
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1010, next.requestCode);

        // Back on the start screen answers the splash, which then closes too: the app is left.
        MainActivity start = Robolectric.buildActivity(MainActivity.class, next.intent).setup().get();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        // This hands the start screen's result code and data to the splash, as the framework does
        // after the start screen finishes.
        shadowOf(splash).receiveResult(next.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tokenRequestPostsAppIdAndDeviceTokenAndStoresToken() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The test fails unless the wait ends with a "token" key stored by AppConfig.
        assertTrue(Host.pump(() -> AppConfig.hasKey(app, "token"), 5000));
        // This is the first token request the server received, as a map of form field names to
        // values.
        Map<String, String> form = server.tokenRequests.get(0);
        assertEquals(AppConfig.appId, form.get("app_id"));
        // The device_token field is expected to carry the app_name string resource.
        assertEquals(splash.getString(R.string.app_name), form.get("device_token"));
    }

    @Test
    public void adsListFillsAdManagerAndShow2LoadsTheFirstAdsImage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // ads.json holds one entry, so a size of 1 shows that the list was fetched and parsed into
        // the static field.
        assertTrue(Host.pump(() -> AdManager.ads.size() == 1, 5000));

        AdManager manager = new AdManager(splash);
        // Host.adEvents records the manager's listener callbacks as strings, in the order they
        // arrive.
        final List<String> events = Host.adEvents(manager);
        manager.loadRandomAd();
        Host.pump(() -> !events.isEmpty(), 5000);
        assertEquals(asList("ready"), events);
        ImageView image = new ImageView(splash);
        manager.setImage(image);
        assertNotNull(image.getDrawable());

        AdManager.ads = new ArrayList<AdItem>();
        manager.loadRandomAd();
        // Once the static list is empty, a load reports "No Ads Found" before this line runs, with
        // no wait needed.
        assertEquals(asList("ready", "No Ads Found"), events);
    }

    @Test
    public void startScreenAsksForStorageAndOpensAlbumsAndADenialCloses() {
        // Both permissions are denied, so creating the start screen must request them with code
        // 112.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(112, asked.requestCode);
        assertEquals(asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                asList(asked.requestedPermissions));

        // The start button opens the albums screen even while the permission request is still
        // unanswered.
        start.findViewById(R.id.tvstart).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // One denied permission out of two is enough for the toast and the finish.
        start.onRequestPermissionsResult(112, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(start.isFinishing());
    }

    /** The app names the splash grid shows, once it shows any. */
    private static List<String> names(SplashActivity splash) throws InterruptedException {
        // Only child views the grid has created are read, in display order, once it has at least
        // one or the 5000 limit passes.
        final RecyclerView grid = splash.findViewById(R.id.recycler_all_apps);
        assertTrue(Host.pump(() -> grid.getChildCount() > 0, 5000));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private static String entry(String name) {
        return "{application_name:'" + name + "',application_link:'https://example.org/" + name.length() + "',icon_link:'i'}";
    }

    private void write(String list, String json) throws Exception {
        // Every single quote becomes a double quote, and Files.write with no options replaces an
        // existing file, which the offline step relies on.
        Files.write(new File(tmp.getRoot(), list + ".json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
