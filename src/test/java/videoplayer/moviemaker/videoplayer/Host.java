package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.MediaStoreProvider;
import standin.PromoServer;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.promo.ads.AdManager;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;

/**
 * What the device gives the app under Robolectric: the media provider over a folder of clips,
 * the storage grants, the promo server, and a main looper that runs while background threads
 * answer.
 */
public final class Host {
    private Host() {
    }

    /**
     * Creates each clip {"Folder/name.mp4", durationMs, width, height, sizeBytes} under external
     * storage/Movies, registers its metadata as the platform retriever would read it, and serves
     * the folder through the media provider stand-in. Storage permissions are granted.
     */
    public static File media(String[]... clips) throws Exception {
        // FileProvider keeps its roots per authority in a static map; each test has a new external dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File root = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String[] clip : clips) {
            File file = new File(root, clip[0]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[Integer.parseInt(clip[4])]);
            }
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, clip[1]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, clip[2]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, clip[3]);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.root = root;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return root;
    }

    /** Starts the promo stand-in on the given data folder and points the app's promo setting at it. */
    public static PromoServer promo(File dataDir) throws IOException {
        PromoServer server = PromoServer.start(dataDir);
        AppConfig.baseUrl = server.getBaseUrl();
        AppConfig.imageBaseUrl = AppConfig.baseUrl + "/images/";
        return server;
    }

    /** Runs the main looper until done holds (null: for the whole time) or the time is up. */
    public static boolean pump(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done != null && done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return done == null;
    }

    /** Starts the activity that the given one just asked for, as the platform would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent.getComponent().getClassName(), intent);
    }

    public static Activity start(String className, Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the ad manager reports: "ready" or the failure reason. */
    public static List<String> adEvents(AdManager manager) {
        final List<String> events = new ArrayList<String>();
        manager.setListener(new AdManager.AdListener() {
            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdFailed(String reason) {
                events.add(reason);
            }
        });
        return events;
    }

    /** The colour the activity's theme gives the attribute. */
    public static int themeColor(Activity activity, int attr) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** A video as the loaders build it, with the fields the sorts read. */
    public static VideoItem video(String title, String bucket, int duration, String size, String mime, int width, int height, long taken) {
        VideoItem v = new VideoItem();
        v.title = title;
        v.path = "/Movies/" + title;
        v.bucketName = bucket;
        v.duration = duration;
        v.size = size;
        v.mimeType = mime;
        v.width = width;
        v.height = height;
        v.dateTaken = taken;
        return v;
    }

    /**
     * The stream of the share the activity just started: a chooser over ACTION_SEND of the given
     * type, whose stream is a uri of the app's FileProvider.
     */
    public static Uri sharedStream(Activity activity, String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("videoplayer.moviemaker.videoplayer.provider", stream.getAuthority());
        return stream;
    }
}
