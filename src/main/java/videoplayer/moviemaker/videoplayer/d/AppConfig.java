package videoplayer.moviemaker.videoplayer.d;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Storage, scan and ad state that the screens ask for.
 */
public class AppConfig {
    private final Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    /**
     * True once VideoScanService has stored its video list.
     */
    public boolean isScanned() {
        return !PreferenceManager.getDefaultSharedPreferences(context).getString("ALL_VIDEO1", "").equals("");
    }

    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True while external storage can at least be read.
     */
    public boolean hasMedia() {
        return isStorageAvailable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Ads need the network.
     */
    public boolean isAdsEnabled() {
        return videoplayer.moviemaker.videoplayer.promo.api.AppConfig.isAllowed(context);
    }
}
