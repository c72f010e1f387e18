/*
 * Application subclass that publishes itself through a static field in onCreate, so getInstance
 * returns null until onCreate has run.
 */
package videoplayer.moviemaker.videoplayer;

import android.app.Application;

public class AppController extends Application {
    private static AppController
            mInstance;
    public static boolean isFirstLaunch=false;
    public static int launchCount =0;
    public static synchronized AppController getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

}
