import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.MediaStoreProvider;
import standin.PromoServer;
import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;

/**
 * The start: the host's part only (Robolectric stands for the device). Runs the app from its
 * launcher as a person would and prints what each screen shows; no assertions. Run only when named:
 * mvn -q test -Dtest=Launch [-Dvideos=/path/to/folder]  -> target/launch-{splash,start,albums}.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private final File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));

    @Test
    public void launch() throws Exception {
        PromoServer promo = PromoServer.start(new File(base, "stubs/promo-data"));
        try {
            AppConfig.baseUrl = promo.getBaseUrl();
            AppConfig.imageBaseUrl = AppConfig.baseUrl + "/images/";
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            MediaStoreProvider.root = videosFolder();
            System.out.println("promo server: " + promo.getBaseUrl() + "\nvideos: " + MediaStoreProvider.root);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            String name = found.get(0).activityInfo.name;
            Activity splash = start(name, main.setClassName(app, name));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the platform does
            final RecyclerView grid = splash.findViewById(R.id.recycler_all_apps);
            pump(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 10000);
            pump(() -> AppConfig.hasKey(app, "token"), 3000);
            show(splash, "launch-splash.png");
            System.out.println("token stored: " + AppConfig.hasKey(app, "token") + ", token posts: " + promo.tokenRequests
                    + "\nads list: " + videoplayer.moviemaker.videoplayer.promo.ads.AdManager.ads.size() + " ads");

            splash.findViewById(R.id.ll_start).performClick();
            Activity start = next(splash);
            show(start, "launch-start.png");
            start.findViewById(R.id.tvstart).performClick();
            Activity albums = next(start);
            final RecyclerView folders = albums.findViewById(R.id.album_recyclerview);
            pump(() -> folders != null && folders.getChildCount() > 0, 10000);
            show(albums, "launch-albums.png");
        } finally {
            promo.stop();
        }
    }

    /** The -Dvideos folder, or a few placeholder clips under external storage in two folders. */
    private File videosFolder() throws Exception {
        String given = System.getProperty("videos");
        if (given != null && !given.isEmpty()) return new File(given).getAbsoluteFile();
        File root = new File(Environment.getExternalStorageDirectory(), "Movies");
        String[][] clips = {{"Holiday/beach.mp4", "95000", "1280", "720"}, {"Holiday/harbour.mp4", "31000", "1920", "1080"},
                {"Camera/clip1.mp4", "12000", "640", "480"}};
        for (String[] c : clips) {
            File f = new File(root, c[0]);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[Integer.parseInt(c[1]) * 11]); // some bytes, so sizes differ
            }
            // What the platform's retriever would read from a real clip of this kind.
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, c[1]);
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, c[2]);
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, c[3]);
        }
        return root;
    }

    /** Runs the main looper (and lets background threads answer) until done (null: never) or time is up. */
    private static boolean pump(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done != null && done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        if (done != null) System.out.println("   (still waiting after " + millis + " ms)");
        return false;
    }

    /** Starts the activity the given one just asked for, as the platform would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + intent.getComponent().getClassName());
        Activity a = start(intent.getComponent().getClassName(), intent);
        pump(null, 500);
        return a;
    }

    private static Activity start(String name, Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }
    /** Prints every visible text on the screen and saves the screen as target/<png>. */
    private void show(Activity a, String png) throws Exception {
        View decor = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        texts(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(base, "target/" + png);
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   saved " + out);
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
