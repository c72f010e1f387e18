/*
 * Thin wrappers that read and write SharedPreferences in two stores. Folder paths, extensions and
 * the video and album values go to the default preferences under fixed keys, while the generic int
 * and string helpers use a private file named ConnectPreferences with keys supplied by the caller.
 * Every setter uses commit, which writes synchronously, so the value is on disk when the call
 * returns.
 */
package videoplayer.moviemaker.videoplayer.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefUtils {


    /**
     * Returns the saved JSON list of folder paths, or an empty string when none was stored;
     * VideoLoader.loadSelectedPaths treats the empty string as no list.
     */
    public static String getPathsPref(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREF_PATHS1", "");
    }

    public static void setPathsPref(Context ctx, String value){
         PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREF_PATHS1", value).commit();
    }

    /**
     * Only written here; nothing in these files reads ALL_VIDEO1 or ALL_AL1 back.
     */
    public static void setAllVideosPref(Context ctx, String value){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ALL_VIDEO1", value).commit();
    }

    public static void setAllAlbumsPref(Context ctx, String value){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ALL_AL1", value).commit();
    }

    public static String getExtensionsPref(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREF_EXTENTION1", "");
    }

    public static void setExtensionsPref(Context ctx, String value){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREF_EXTENTION1", value).commit();
    }

    /**
     * Logs each key at error level, then returns 0 for a key that was never set.
     */
    public static int getIntPref(Context ctx, String key) {
        Log.e("Utils1", "Get:"+key);
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static void setIntPref (Context ctx, String key, int value) {
        Log.e("Utils1", "Saving:"+key+":"+value);
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getStringPref(Context ctx, String key) {
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        // An unset key yields the string "0"; VideoLoader reads folder-path keys through
        // getStringPrefLogged and keeps videos whose folder maps to "0", so a folder that was
        // never written counts as shown.
        return sharedPreferences.getString(key, "0");
    }

    /**
     * Same lookup and default as getStringPref, plus a log line for each read.
     */
    public static String getStringPrefLogged(Context ctx, String key) {
        Log.e("Utils1", "Get:"+key);
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "0");
    }
    public static void setStringPrefLogged (Context ctx, String key, String value) {
        Log.e("Utils1", "Saving:"+key+":"+value);
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Same as getIntPref, except an unset key yields 30.
     */
    public static int getIntPrefDefault30(Context ctx, String key) {
        Log.e("Utils1", "Get:"+key);
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 30);
    }

    public static void setStringPref (Context ctx, String key, String value) {
        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
