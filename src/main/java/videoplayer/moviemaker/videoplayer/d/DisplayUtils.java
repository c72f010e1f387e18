/*
 * Returns the default display's pixel width and height as a pair. getScreenSize picks a route by
 * API level: from Jelly Bean MR1 on it reads the display's real metrics, and before that it
 * reaches the raw size through reflection, falling back to the resource display metrics if
 * reflection fails.
 */
package videoplayer.moviemaker.videoplayer.d;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    //To get the screen size
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        // getRealMetrics exists only from API 17, so older devices take the reflective path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealScreenSize(context);
        } else {
            return getRawScreenSize(context);
        }
    }

    private static Pair<Integer, Integer> getRawScreenSize(Context ctx) {
        try {
            final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Any failure to find or invoke these methods lands in the catch, which returns the
            // resource metrics; those can be smaller than the panel because system bars may be
            // left out.
            final Method getRawWidth = Display.class.getMethod("getRawWidth");
            final Method getRawHeight = Display.class.getMethod("getRawHeight");

            return new Pair<>((Integer) getRawWidth.invoke(display), (Integer) getRawHeight.invoke(display));
        } catch (Exception ex) {
            final DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
            return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Pair<Integer, Integer> getRealScreenSize(Context ctx) {
        final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        return new Pair<>(realMetrics.widthPixels, realMetrics.heightPixels);
    }
}
