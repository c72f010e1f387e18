/*
 * Runs a launch screen that fills a three-column grid with promoted app entries, shows one native
 * ad and keeps an interstitial ad loaded for when the user taps the start area. The app list
 * reaches showAppList by one of two paths. One is AppListLoader callbacks into onAppsLoaded, which
 * caches the list in the static AppConfig.appList. The other, used when AppConfig.isAllowed is
 * false, is a JSON string stored under "splash_json". onResume rebuilds the interstitial and
 * registers a connectivity receiver that onPause unregisters. A tap launches MainActivity with
 * request code 1010, and an OK result from it finishes this screen.
 */
package videoplayer.moviemaker.videoplayer.aaaaaa.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import videoplayer.moviemaker.videoplayer.MainActivity;
import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.aaaaaa.adapter.AppListAdapter;
import videoplayer.moviemaker.videoplayer.aaaaaa.receiver.NetworkChangeReceiver;
import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;
import videoplayer.moviemaker.videoplayer.promo.api.TokenRequest;
import videoplayer.moviemaker.videoplayer.promo.loader.AdListLoader;
import videoplayer.moviemaker.videoplayer.promo.loader.AppListLoader;
import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;
import videoplayer.moviemaker.videoplayer.promo.ads.AdItem;
import videoplayer.moviemaker.videoplayer.promo.ads.AdManager;

/**
 * Launch screen that shows a promoted app grid and a native ad, and an interstitial when it starts
 * MainActivity.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AppListLoader.AppListCallback, AdListLoader.AdListCallback {

    /**
     * startLayout is the tap target that opens the main screen; responseLayout is hidden when the
     * splash list arrives non-null but empty.
     */
    private LinearLayout startLayout,responseLayout;
    /**
     * A new receiver is made on each onResume and unregistered in onPause, so this field must hold
     * the instance that was registered.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Built at the end of onCreate; showAppList attaches it on its first call, so it must exist
     * before any list is shown.
     */
    private GridLayoutManager gridManager;
    private RecyclerView appsRecycler;
    /**
     * Stays null until the first showAppList call; later calls reuse it through setItems instead
     * of rebuilding the grid.
     */
    private AppListAdapter appsAdapter;
    /**
     * Replaced by a fresh instance on every onResume, so any loaded ad from an earlier instance is
     * dropped.
     */
    private InterstitialAd interstitialAd;

    /**
     * Created in onCreate before any load is started; linkLoader serves both the network list
     * requests and the parsing of stored JSON.
     */
    private AppListLoader linkLoader;
    private AdListLoader dataLoader;

    private LinearLayout nativeAdContainer;

    /**
     * Builds the interstitial with its unit id from resources; the only listener callback that
     * does more than its base method is onAdClosed.
     */
    private void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial has to be loaded again before isLoaded is true, so
                // reloading here lets a later tap show another ad.
                requestInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Builds a loader for the native ad unit; when an ad arrives it inflates the ad layout, fills
     * it through populateNativeAd and puts it in the given container.
     */
    private void loadNativeAd(final LinearLayout mNativeAdContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // show the ad
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_med, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing first keeps at most one ad view in the container if the callback runs
                // more than once.
                mNativeAdContainer.removeAllViews();
                mNativeAdContainer.addView(adView);
            }
        });

        // Default video options, passed on so video ads in the native format use the SDK defaults.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // A failed load is ignored, so the container keeps whatever it already showed.
            @Override
            public void onAdFailedToLoad(int i) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with adView, copies the ad's text and images into them and hides
     * optional assets that are null; setNativeAd comes last so all views are registered before the
     * ad is bound.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // When vc.hasVideoContent() is true the MediaView is registered and the image hidden; otherwise the
        // ImageView gets the first entry of the image list and the MediaView is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon uses GONE, which frees its space, while price, store, rating and advertiser use
        // INVISIBLE, which keeps their place in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * When allowed, requests a token if none is stored, the splash list and the ad list. A cached
     * AppConfig.appList is drawn at once and refreshed later through onAppsLoaded, and the exit
     * list is requested only while its cache is empty. When not allowed, no request is made and
     * the list comes from stored JSON.
     */
    public void checkLaunchState() {
        if (AppConfig.isAllowed(this)) {
            fetchToken();
            loadAppLink(false);
            fetchAdList();

            if (AppConfig.appList.size() > 0) {
                showAppList(AppConfig.appList);
            } else {
                loadAppLink(false);
            }

            if (AppConfig.exitAppList.size() <= 0)
                loadAppLink(true);

        } else {
            loadSplashJson();
        }
    }

    /**
     * The flag picks the exit or splash endpoint and is passed through so onAppsLoaded knows which
     * cache to fill.
     */
    private void loadAppLink(boolean showOnExit) {
        if (showOnExit) {
            linkLoader.loadApps(this, "/app_link/video_player_movie_maker_exit/", showOnExit);
        } else {
            linkLoader.loadApps(this, "/app_link/video_player_movie_maker_splash/", showOnExit);
        }
    }

    /**
     * Makes the grid visible; the first call creates the adapter and attaches gridManager, later
     * calls only swap the items.
     */
    private void showAppList(ArrayList<AppEntry> appList) {
        appsRecycler.setVisibility(View.VISIBLE);
        if (appsAdapter == null) {
            appsAdapter = new AppListAdapter(this, appList);
            appsRecycler.setLayoutManager(gridManager);
            appsRecycler.setAdapter(appsAdapter);
        } else {
            appsAdapter.setItems(appList);
        }
    }

    /**
     * Exit lists are only cached; splash lists are cached and shown. Null becomes an empty list,
     * yet responseLayout is hidden only for a non-null empty list: null gives VISIBLE, size 0
     * gives GONE, size 5 gives VISIBLE.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppEntry> appList, boolean showOnExit) {
        if (showOnExit) {
            AppConfig.exitAppList = appList == null ? new ArrayList<AppEntry>() : appList;
        } else {
            AppConfig.appList = appList != null ? appList : new ArrayList<AppEntry>();
            showAppList(AppConfig.appList);
            responseLayout.setVisibility(appList != null && appList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AdItem> adList) {
        // AdManager.ads is never left null here: a null or empty result gives a fresh empty list.
        AdManager.ads = adList != null && adList.size() > 0 ? adList : new ArrayList<AdItem>();
    }

    /**
     * The null check covers calls made before setupInterstitialAd has run.
     */
    private void requestInterstitialAd() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * If the ad is not loaded yet, the tap still opens MainActivity, just without an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void bindViews() {
        appsRecycler = findViewById(R.id.recycler_all_apps);
        appsRecycler.setFocusable(false);

        startLayout = findViewById(R.id.ll_start);
        startLayout.setOnClickListener(this);

        responseLayout = findViewById(R.id.ll_response);

        // The same view is also looked up in onCreate before bindViews, so both lookups set this
        // field to the same container.
        nativeAdContainer = findViewById(R.id.native_ad_container);
    }

    private void fetchAdList() {
        dataLoader.loadAds(this, AppConfig.baseUrl);
    }

    private void fetchToken() {
        // The token request runs only while no "token" key is stored, and it is given the app
        // name.
        if (!AppConfig.hasKey(this, "token")) {
            new TokenRequest(this).execute(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Reads the stored JSON offline. ac_link and privacy_link overwrite AppConfig only when
     * non-empty, and the "data" array goes through linkLoader. With {"privacy_link":"","data":[]},
     * privacyLink is left unchanged and appList becomes empty. A missing "data" array throws, is
     * caught and leaves appList unchanged, though any links set before the throw remain.
     */
    private void loadSplashJson() {
        String json = AppConfig.getString(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                // optString gives an empty string for a missing key, so the isEmpty test is what
                // filters.
                if(jObj.optString("ac_link")!=null && !TextUtils.isEmpty(jObj.optString("ac_link"))){
                    AppConfig.acLink=jObj.optString("ac_link");
                }
                if(jObj.optString("privacy_link")!=null && !TextUtils.isEmpty(jObj.optString("privacy_link"))){
                    AppConfig.privacyLink=jObj.optString("privacy_link");
                }
                JSONArray jArr = jObj.getJSONArray("data");
                AppConfig.appList = jArr.length()!=0 ? linkLoader.parseApps(jArr) : new ArrayList<AppEntry>();
                showAppList(AppConfig.appList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupInterstitialAd(this);
        requestInterstitialAd();
        // Registered here and unregistered in onPause; both calls must stay paired or the receiver
        // leaks or unregistering throws.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code used in onClick; any other code or a non-OK result leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1010) {
                if (data != null) {
                    // The exit flag only decides whether RESULT_OK is passed on to this activity's
                    // caller; the screen finishes either way.
                    if (data.getBooleanExtra("isExit", false)) {
                        setResult(Activity.RESULT_OK);
                    }
                }
                finish();
            }
        }
    }

    /**
     * The empty body consumes the back press so it does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start:
                // MainActivity is started first, then the interstitial is shown only if one is
                // already loaded.
                startActivityForResult(new Intent(this, MainActivity.class), 1010);
                showInterstitialAd();
                break;
        }
    }

    /**
     * The loaders are made before any request can call back, the native ad load starts right after
     * layout inflation, and gridManager is built after bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_splash);
        linkLoader = new AppListLoader();
        dataLoader = new AdListLoader();

        nativeAdContainer = findViewById(R.id.native_ad_container);
        loadNativeAd(nativeAdContainer);

        bindViews();
        gridManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }
}
