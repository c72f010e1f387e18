package videoplayer.moviemaker.videoplayer.aaaaaa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import videoplayer.moviemaker.videoplayer.aaaaaa.activities.SplashActivity;

/**
 * Registered by SplashActivity for connectivity changes; each one makes the splash check again
 * whether to fetch the promo lists online or show the stored ones.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SplashActivity activity;

    public NetworkChangeReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.checkLaunchState();
    }
}
