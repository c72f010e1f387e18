/*
 * Picks a random ad from the static ads list, loads its native image with Glide, and tells an
 * AdListener once both the image and the click link are in place. loadRandomAd shuffles the list
 * and hands its first item to loadAd, which starts the image load and records the link.
 * showIfReady runs from both sides and fires onAdReady only when both halves exist; after that the
 * caller uses setImage and openStoreOnClick to show the bitmap and open the link. All ad state
 * lives in static fields, so every instance shares it, and a new instance or any failure clears
 * it.
 */
package videoplayer.moviemaker.videoplayer.promo.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;

public class AdManager {
    /**
     * Shared public list that loadRandomAd shuffles in place, so its order changes on every load;
     * it must be filled before a load or the listener gets "No Ads Found".
     */
    public static ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private static String clickUrl = "";
    private static Bitmap adBitmap = null;
    /**
     * loading turns true once both halves are present and stays so until reset, which keeps a
     * second showIfReady call from firing onAdReady twice.
     */
    private static boolean showing, loading;
    private Context context;
    private AdListener listener;

    public AdManager(Context context) {
        this.context = context;
        // Clears the static state, so constructing a second manager discards any ad the first one
        // had loaded.
        reset();
    }

    /**
     * Glide loads asynchronously, so this returns before the bitmap exists; the target either
     * stores the bitmap and rechecks readiness, or routes the failure through onLoadFailed, which
     * wipes the shared state.
     */
    private void loadImage(final String imageUrl) {
        if (context != null) {
            Glide.with(context).asBitmap().load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (bitmap != null && !bitmap.equals("")) {
                                adBitmap = bitmap;
                                showIfReady();
                            } else
                                AdManager.this.onLoadFailed("Can't load ad1 try again");
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            AdManager.this.onLoadFailed("Can't load ad1 try again");
                        }
                    });
        }
    }

    private void loadAd(final AdItem ad) {
        try {
            loadImage(ad.getNativeLink());
            // The link is set after the image request starts; if Glide delivers at once from its
            // cache, showIfReady in the target sees an empty link and stays quiet, and the call
            // below then completes the pair.
            clickUrl = ad.getLink();
            showIfReady();
        } catch (final Exception e) {
            onLoadFailed("" + e.getMessage());
        }
    }

    private void onLoadFailed(final String errorMsg) {
        // Resets before notifying so the listener can start a fresh loadRandomAd from onAdFailed.
        reset();
        if (listener != null)
            listener.onAdFailed(errorMsg);
    }

    private static void reset() {
        clickUrl = "";
        adBitmap = null;
        showing = loading = false;
    }

    private void showIfReady() {
        if (!loading) {
            // Both halves must be present: an empty click link or a null bitmap leaves the
            // listener silent.
            if (!clickUrl.equalsIgnoreCase("") && adBitmap != null) {
                loading = true;
                if (listener != null)
                    listener.onAdReady();
            } else loading = false;
        }
    }

    public Boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, so both a missing network
        // and one not yet connected count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void loadRandomAd() {
        String error="";
        if (isNetworkAvailable(context)) {
            if (listener != null) {
                if (!showing) {
                    if (ads != null && ads.size() > 0) {
                        // With three ads, any of the six orderings can come out, so each ad has
                        // the same chance of landing at index 0.
                        Collections.shuffle(ads);
                        try {
                            if (ads.get(0) != null) {
                                loadAd(ads.get(0));
                            } else {
                                error="No Ads Found";
                                onLoadFailed(error);
                            }
                        } catch (Exception e) {
                            error=""+e.getMessage();
                            onLoadFailed(error);
                        }
                    } else {
                        error="No Ads Found";
                        onLoadFailed(error);
                    }
                    // Returns here so the log below records only the reasons no load was tried.
                    return;
                } else {
                    error = "Can't load while showing ad.";
                    loading = false;
                }
            } else {
                error = "First you have to set PubAdListener.";
                loading = false;
            }
        } else {
            loading = false;
            // Offline: still try to load from the cached list, then report the connection state
            if (listener != null) {
                if (!showing) {
                    if (ads != null && ads.size() > 0) {
                        Collections.shuffle(ads);
                        try {
                            if (ads.get(0) != null) {
                                loadAd(ads.get(0));
                            } else {
                                error="No Ads Found";
                                onLoadFailed(error);
                            }
                        } catch (Exception e) {
                            error=""+e.getMessage();
                            onLoadFailed(error);
                        }
                    } else {
                        error="No Ads Found";
                        onLoadFailed(error);
                    }
                } else {
                    error = "Can't load while showing ad.";
                    loading = false;
                    Log.v("PubAdInterstitial", error);
                }
            } else {
                error = "First you have to set PubAdListener.";
                loading = false;
                Log.v("PubAdInterstitial", error);
            }
            // Overwrites any earlier reason, so when offline the log always reports the
            // connection, even when a load was started from the list.
            error = "Check your internet connection.";
        }
        Log.v("PubAdInterstitial", error);
    }

    /**
     * The URL is read at click time, not when the listener is attached, so a reset after this call
     * leaves the click parsing an empty link.
     */
    public void openStoreOnClick(final View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse(clickUrl)));
                } catch (final ActivityNotFoundException exp) {
                    if (context != null)
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setImage(final ImageView view){
        // Uses whatever bitmap is current, which is null before onAdReady or after a failure; call
        // it from onAdReady.
        view.setImageBitmap(adBitmap);
    }

    public void setListener(AdListener listener){
        this.listener=listener;
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the callback
     * they need.
     */
    public static class AdListener{
        public void onAdReady(){}
        public void onAdFailed(String errorReason){}
    }
}
