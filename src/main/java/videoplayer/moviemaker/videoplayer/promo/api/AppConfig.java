package videoplayer.moviemaker.videoplayer.promo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;

/**
 * Promo settings and store. baseUrl is the one setting for the promo server: every promo call
 * (app lists, ads list, token) is built from it. imageBaseUrl is derived from it once, when the
 * class loads, so whoever points baseUrl elsewhere sets imageBaseUrl too.
 */
public class AppConfig {
    public static String baseUrl = "http://api.example";
    public static String imageBaseUrl = baseUrl + "/images/";
    public static String appId = "videoplayer.moviemaker.videoplayer";
    public static String acLink = "";
    public static String privacyLink = "";
    public static ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
    public static ArrayList<AppEntry> exitAppList = new ArrayList<AppEntry>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("promo", Context.MODE_PRIVATE);
    }

    /**
     * True while the device is online, so the promo lists are fetched; offline the stored
     * splash_json is used instead.
     */
    public static boolean isAllowed(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
