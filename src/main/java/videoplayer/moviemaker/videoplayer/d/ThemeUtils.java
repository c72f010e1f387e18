/*
 * Applies a stored color theme to activities and can extract a single video frame with an ffmpeg
 * binary. The theme index lives under AppliedTheme in a private preferences file named after the
 * package, separate from PrefUtils' stores. setThemeFromPrefs maps that index to a style, and
 * recreateWithTheme replaces the activity with a new instance. extractFrame runs an external
 * process and blocks until its output ends.
 */
package videoplayer.moviemaker.videoplayer.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import videoplayer.moviemaker.videoplayer.R;

public class ThemeUtils {
    private static int appliedTheme;

    public static void setThemeFromPrefs (Activity act) {
        Log.i("jj", "onActivityCreateSetTheme: " + act.getClass());
        appliedTheme = getIntPref(act, "AppliedTheme");
        // 0 (also the value for an unset key), or any number above 5, falls to default and gets
        // the red theme; setTheme only takes effect if it is called before the activity inflates
        // its views.
        switch (appliedTheme) {
            default:
                act.setTheme(R.style.AppTheme_red);
                break;
            case 1:
                act.setTheme(R.style.AppTheme_Purple);
                break;
            case 2:
                act.setTheme(R.style.AppTheme_orange);
                break;
            case 3:
                act.setTheme(R.style.AppTheme_vine);
                break;
case 4:
                act.setTheme(R.style.AppTheme_Green);
                break;
            case 5:
                act.setTheme(R.style.AppTheme_pink);
                break;

        }
    }

    public static void setIntPref(Context ctx, String key, int value){
        final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply writes to disk asynchronously, unlike the commit used in PrefUtils, but a
        // getIntPref right after it already sees the new value in memory.
        editor.apply();
    }
    public static int getIntPref (Context ctx, String key) {
        final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void recreateWithTheme(Activity act) {
        appliedTheme = getIntPref(act, "AppliedTheme");
        // Finishing and then starting the same activity class swaps the current instance for a
        // freshly created one.
        act.finish();
        act.startActivity(new Intent(act, act.getClass()));

    }

    public static void extractFrame( String input, String outpath, String seekTime) {
        Process process = null;

        try {
            List<String> arguments = new ArrayList<String>();
            arguments.add("/data/data/videoplayer.moviemaker.videoplayer/ffmpeg");
            arguments.add("-y");
            // With -ss before -i the input is seeked before decoding; -vframes 1 writes a single
            // frame, -q:v 2 asks for high output quality and -y overwrites outpath.
            arguments.add("-ss");
            arguments.add(seekTime);
            arguments.add("-i");
            arguments.add(input);
            arguments.add("-vframes");
            arguments.add("1");
            arguments.add("-q:v");
            arguments.add("2");
            arguments.add(outpath);

            process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            OutputStream out = process.getOutputStream();
            InputStream sos = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(sos);
            BufferedReader br = new BufferedReader(isr);
            String str = "";
            // Draining the merged stdout and stderr until end of stream keeps the process from
            // stalling on a full pipe and waits for it to finish; an IOException is only printed,
            // and the process is destroyed either way.
            while ((str = br.readLine()) != null)
                System.out.println("jj" + str);
            Log.v("", "***Ending FFMPEG***");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null) process.destroy();
    }


}
