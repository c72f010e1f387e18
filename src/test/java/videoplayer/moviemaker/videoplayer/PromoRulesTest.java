/*
 * Drives the splash screen, the promo list and ad loaders, the ad manager, the token request and
 * the start screen under Robolectric, against a promo server built from JSON files in a temporary
 * folder. Before each test the static lists and links in AppConfig and AdManager are reset. After
 * each test the app id is restored and the server stopped. The loaders answer only by replacing a
 * static list, so the helpers plant a fresh empty list, start the load, and wait until that field
 * holds a different object. Test JSON is written with single quotes, which become double quotes on
 * disk.
 */
package videoplayer.moviemaker.videoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import standin.PromoServer;
import videoplayer.moviemaker.videoplayer.aaaaaa.activities.SplashActivity;
import videoplayer.moviemaker.videoplayer.promo.ads.AdItem;
import videoplayer.moviemaker.videoplayer.promo.ads.AdManager;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;
import videoplayer.moviemaker.videoplayer.promo.api.TokenRequest;
import videoplayer.moviemaker.videoplayer.promo.loader.AdListLoader;
import videoplayer.moviemaker.videoplayer.promo.loader.AppListLoader;
import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;

/** The rules under the splash, the promo calls and the start screen: promo answers and their error paths, the stored list, results, permissions. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {
    /**
     * Each list name serves twice: the loader asks for "/app_link/<name>/", and write() puts the
     * answer in "<name>.json" under the served folder.
     */
    private static final String SPLASH = "video_player_movie_maker_splash", EXIT = "video_player_movie_maker_exit";
    private static final String ITEM = "application_name:'A',application_link:'l',icon_link:'i'";
    /**
     * The folder handed to Host.promo, fresh for each test, so no list file written by one test is
     * seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so the token test can blank AppConfig.appId and
     * stop() can put the real value back.
     */
    private final String appId = AppConfig.appId;
    private PromoServer server;

    /**
     * The lists and links are static and outlive a test; without this reset, entries or links from
     * an earlier test would still be in place when the next one asserts.
     */
    @Before
    public void promo() throws Exception {
        AppConfig.appList = new ArrayList<AppEntry>();
        AppConfig.exitAppList = new ArrayList<AppEntry>();
        // Chained assignment: both links start as the empty string.
        AppConfig.acLink = AppConfig.privacyLink = "";
        AdManager.ads = new ArrayList<AdItem>();
        server = Host.promo(tmp.getRoot());
    }

    @After
    public void stop() {
        AppConfig.appId = appId;
        server.stop();
    }

    @Test
    public void appListAnswersStoreTheListOrReportNullAndTheResponseAreaFollows() throws Exception {
        // setup() runs the splash through create, start and resume, so its views exist before any
        // load.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View response = splash.findViewById(R.id.ll_response);
        write(SPLASH, "{privacy_link:'P',ac_link:'A',data:[{" + ITEM + "}]}");
        assertEquals(1, loadApps(splash, false).size());
        assertEquals(asList("P", "A"), asList(AppConfig.privacyLink, AppConfig.acLink));
        // The answer is also kept under "splash_json"; the stored copy has no space between key
        // and value.
        assertTrue(AppConfig.getString(app, "splash_json").contains("\"application_name\":\"A\""));
        // An empty list hides the response area; a null one (item missing a field) shows it again.
        write(SPLASH, "{privacy_link:'P',ac_link:'A',data:[]}");
        assertTrue(loadApps(splash, false).isEmpty());
        assertEquals(View.GONE, response.getVisibility());
        write(SPLASH, "{privacy_link:'P',ac_link:'A',data:[{application_name:'A',application_link:'l'}]}");
        assertTrue(loadApps(splash, false).isEmpty());
        assertEquals(View.VISIBLE, response.getVisibility());
        // Exit list: stored under its own key; status false and a server error (bad JSON) give an empty list.
        write(EXIT, "{privacy_link:'P',ac_link:'A',data:[{" + ITEM + "}]}");
        assertEquals(1, loadApps(splash, true).size());
        assertTrue(AppConfig.getString(app, "exit_json").contains("\"application_name\":\"A\""));
        // With no file behind the exit URL, the load still ends by replacing the list, here with
        // an empty one.
        new File(tmp.getRoot(), EXIT + ".json").delete();
        assertTrue(loadApps(splash, true).isEmpty());
        // Truncated JSON is the server error case; the list is again replaced by an empty one
        // rather than left alone.
        write(EXIT, "{data:[");
        assertTrue(loadApps(splash, true).isEmpty());
    }

    @Test
    public void adsListAnswersFillAdManagerOrLeaveItEmpty() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Every field an ad needs; the image names are relative and the link is absolute.
        String ad = "application_name:'Ad',application_link:'https://example.org/ad',icon_link:'i',interstitial:'i.png',native:'n.png',banner:'b.png'";
        write("ads", "{data:[{" + ad + ",desc:'d'}]}");
        // The native link is the image base URL joined with the given name, e.g.
        // AppConfig.imageBaseUrl + "n.png".
        assertEquals(AppConfig.imageBaseUrl + "n.png", loadAds(splash).get(0).getNativeLink());
        assertTrue(AppConfig.getString(app, "ads_json").contains("n.png"));
        // The second ad lacks desc, and the result is an empty list, not a one-item list: one bad
        // entry drops them all.
        write("ads", "{data:[{" + ad + ",desc:'d'},{" + ad + "}]}");
        assertTrue(loadAds(splash).isEmpty());
        new File(tmp.getRoot(), "ads.json").delete();
        assertTrue(loadAds(splash).isEmpty());
        write("ads", "{data:[");
        assertTrue(loadAds(splash).isEmpty());
    }

    @Test
    public void offlineStoredListOverwritesLinksOnlyWithValuesAndKeepsTheListWithoutData() {
        // Made offline before the splash is built, so checkLaunchState below reads the stored list
        // instead of calling the server.
        offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppConfig.acLink = "A0";
        AppConfig.privacyLink = "P0";
        ArrayList<AppEntry> old = AppConfig.appList;
        // ac_link is empty and privacy_link has a value: only the non-empty link replaces the
        // preset "A0"/"P0" pair. The empty data array still installs a new empty list.
        AppConfig.putString(app, "splash_json", "{\"ac_link\":\"\",\"privacy_link\":\"P1\",\"data\":[]}");
        splash.checkLaunchState();
        assertEquals(asList("A0", "P1"), asList(AppConfig.acLink, AppConfig.privacyLink));
        assertTrue(AppConfig.appList.isEmpty() && AppConfig.appList != old);
        old = AppConfig.appList;
        // No data key and no privacy_link: ac_link becomes "A2", privacy_link stays "P1", and the
        // list object is untouched.
        AppConfig.putString(app, "splash_json", "{\"ac_link\":\"A2\"}");
        splash.checkLaunchState();
        assertEquals(asList("A2", "P1"), asList(AppConfig.acLink, AppConfig.privacyLink));
        assertSame(old, AppConfig.appList);
    }

    @Test
    public void startScreenResultFinishesOnlyOnOkFrom1010AndPassesOnIsExit() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only request code 1010 with RESULT_OK closes the splash; a cancel on 1010 and an OK on
        // code 7 both leave it running.
        shadowOf(splash).callOnActivityResult(1010, Activity.RESULT_CANCELED, null);
        shadowOf(splash).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(splash.isFinishing());
        shadowOf(splash).callOnActivityResult(1010, Activity.RESULT_OK, new Intent());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
        SplashActivity exit = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(exit).callOnActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("isExit", true));
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    @Test
    public void storagePermissionsAskedOnlyWhenMissingAndAnAnswerClosesOnlyOnADenial() {
        // With both storage permissions granted, the start screen makes no request at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
        // Only the missing permission is asked for; READ, still granted, is left out of the
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(asked));
        // Another request code is passed on; a permission left out of the answer counts as granted.
        start.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_DENIED});
        start.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        start.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(start.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A denial on code 112 is the only answer here that closes the start screen.
        start.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(start.isFinishing());
    }

    @Test
    public void loadRandomAdReportsNoAdsForNoListOrANullFirstAdAndStillLoadsOffline() throws Exception {
        // Host.adEvents gathers the manager's callbacks as strings, in order, into the returned
        // list.
        AdManager manager = new AdManager(app);
        final List<String> events = Host.adEvents(manager);
        // Both a null list and a list whose first item is null report "No Ads Found" without
        // starting a load.
        AdManager.ads = null;
        manager.loadRandomAd();
        AdManager.ads = new ArrayList<AdItem>(asList((AdItem) null));
        manager.loadRandomAd();
        assertEquals(asList("No Ads Found", "No Ads Found"), events);
        // Offline the stored list is still tried.
        tmp.newFolder("images");
        // An 8x8 PNG saved as images/n.png under the served folder is the image the native link
        // below points at.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "images/n.png"));
        AdItem ad = new AdItem();
        ad.setLink("https://example.org/ad");
        ad.setNativeLink(AppConfig.imageBaseUrl + "n.png");
        AdManager.ads = new ArrayList<AdItem>(asList(ad));
        offline();
        manager.loadRandomAd();
        // Offline, the ad from the stored list still loads; the third event is "ready".
        assertTrue(Host.pump(() -> events.size() == 3, 5000));
        assertEquals("ready", events.get(2));
    }

    @Test
    public void tokenIsKeptOnlyOnStatusTrueAndAskedOnlyWhileNoneIsStored() throws Exception {
        // A blank app id: the request is still sent with the device token, but the answer does not
        // set the "token" key.
        AppConfig.appId = "";
        final TokenRequest request = new TokenRequest(app);
        request.execute("x");
        assertTrue(Host.pump(() -> request.getStatus() == AsyncTask.Status.FINISHED, 5000));
        assertEquals(1, server.tokenRequests.size());
        assertEquals("x", server.tokenRequests.get(0).get("device_token"));
        assertFalse(AppConfig.hasKey(app, "token"));
        AppConfig.appId = appId;
        // With "token" already stored, a launch check sends nothing; pump with no condition just
        // runs the loopers for 1000 ms.
        AppConfig.putBoolean(app, "token", true);
        Robolectric.buildActivity(SplashActivity.class).setup().get().checkLaunchState();
        Host.pump(null, 1000);
        assertEquals(1, server.tokenRequests.size());
    }

    /**
     * Puts a new empty list in the target field, starts the load, and waits up to 5000 ms for the
     * field to refer to another object. The wait only ends if the loader replaces the list on
     * every outcome, even failure; otherwise the assertion fails after the timeout.
     */
    private ArrayList<AppEntry> loadApps(SplashActivity splash, final boolean exit) throws InterruptedException {
        final ArrayList<AppEntry> before = new ArrayList<AppEntry>();
        if (exit) AppConfig.exitAppList = before;
        else AppConfig.appList = before;
        new AppListLoader().loadApps(splash, "/app_link/" + (exit ? EXIT : SPLASH) + "/", exit);
        assertTrue(Host.pump(() -> (exit ? AppConfig.exitAppList : AppConfig.appList) != before, 5000));
        return exit ? AppConfig.exitAppList : AppConfig.appList;
    }

    /**
     * Same wait as loadApps, on AdManager.ads, with the ads loaded from the base URL.
     */
    private ArrayList<AdItem> loadAds(SplashActivity splash) throws InterruptedException {
        final ArrayList<AdItem> before = new ArrayList<AdItem>();
        AdManager.ads = before;
        new AdListLoader().loadAds(splash, AppConfig.baseUrl);
        assertTrue(Host.pump(() -> AdManager.ads != before, 5000));
        return AdManager.ads;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void offline() {
        // No active network info is how the app sees being offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private void write(String list, String json) throws Exception {
        // Single quotes become double quotes so the JSON in the tests needs no escaping; bytes are
        // written as UTF-8.
        Files.write(new File(tmp.getRoot(), list + ".json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
