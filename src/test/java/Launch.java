
/*
 * Boots the app as its launcher would, inside Robolectric, and walks the splash, start and albums
 * screens. It uses a local promo server built from stubs/promo-data and seeded clips. launch()
 * seeds the data, resolves and starts the launcher activity, waits on each screen with Host.pump
 * and hands it to show(). show() prints the screen's texts through texts() and draws the window
 * into a PNG. The promo server is started first and stopped in finally, so it ends even when a
 * step throws.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.MediaStoreProvider;
import standin.PromoServer;
import videoplayer.moviemaker.videoplayer.Host;
import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;

/**
 * The start: the host's part only (Robolectric stands for the device). Runs the app from its
 * launcher as a person would and prints what each screen shows; no assertions. Run only when named:
 * mvn -q test -Dtest=Launch [-Dvideos=/path/to/folder]  -> target/launch-{splash,start,albums}.png
 * Without -Dvideos it shows three placeholder clips in two folders under external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    /**
     * Maven's basedir when set, else the working directory. Stubs are read and PNGs written
     * relative to it.
     */
    private final File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));

    @Test
    public void launch() throws Exception {
        PromoServer promo = Host.promo(new File(base, "stubs/promo-data"));
        try {
            String given = System.getProperty("videos");
            // Columns are path, duration in ms, width, height and size in bytes. Clips are seeded
            // even when -Dvideos is given; the property then only moves MediaStoreProvider.root to
            // that folder.
            Host.media(new String[][]{{"Holiday/beach.mp4", "95000", "1280", "720", "1045000"},
                    {"Holiday/harbour.mp4", "31000", "1920", "1080", "341000"}, {"Camera/clip1.mp4", "12000", "640", "480", "132000"}});
            if (given != null && !given.isEmpty()) MediaStoreProvider.root = new File(given).getAbsoluteFile();
            System.out.println("promo server: " + promo.getBaseUrl() + "\nvideos: " + MediaStoreProvider.root);
            Application app = RuntimeEnvironment.getApplication();
            // Queries the package for MAIN/LAUNCHER activities and takes the first, so the start
            // screen comes from the manifest rather than a class named here.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            String name = found.get(0).activityInfo.name;
            Activity splash = Host.start(name, main.setClassName(app, name));
            // The splash registers NetworkChangeReceiver for this action, and each delivery makes
            // it check again whether to fetch the promo lists.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the platform does
            final RecyclerView grid = splash.findViewById(R.id.recycler_all_apps);
            // Waits up to 10000 until the promo grid has an adapter and at least one cell, then up
            // to 3000 for a token key in the promo prefs.
            Host.pump(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 10000);
            Host.pump(() -> AppConfig.hasKey(app, "token"), 3000);
            show(splash, "launch-splash.png");
            // tokenRequests counts the token posts the server received, and AdManager.ads is the
            // ads list that was loaded.
            System.out.println("token stored: " + AppConfig.hasKey(app, "token") + ", token posts: " + promo.tokenRequests
                    + "\nads list: " + videoplayer.moviemaker.videoplayer.promo.ads.AdManager.ads.size() + " ads");

            // Clicking the splash's start view and then calling Host.next moves to whatever
            // activity it started; tvstart on the start screen leads to the albums the same way.
            splash.findViewById(R.id.ll_start).performClick();
            Activity start = Host.next(splash);
            show(start, "launch-start.png");
            start.findViewById(R.id.tvstart).performClick();
            Activity albums = Host.next(start);
            final RecyclerView folders = albums.findViewById(R.id.album_recyclerview);
            // The condition checks folders for null first, in case the albums layout lacks that
            // id.
            Host.pump(() -> folders != null && folders.getChildCount() > 0, 10000);
            show(albums, "launch-albums.png");
        } finally {
            // Stops the server whether or not a step threw.
            promo.stop();
        }
    }

    /** Prints every visible text on the screen and saves the screen as target/<png>. */
    private void show(Activity a, String png) throws Exception {
        View decor = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        texts(decor);
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(base, "target/" + png);
        // Creates target/ when it is missing, so the PNG can be written.
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   saved " + out);
    }

    private static void texts(View v) {
        // A hidden view hides everything it holds, so the walk stops there. Empty texts are
        // skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        // Children are visited in order, depth first, so texts print in tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
