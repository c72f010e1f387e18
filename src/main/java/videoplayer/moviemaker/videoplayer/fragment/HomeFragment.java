/*
 * Lists the device's video folders in a single-column RecyclerView, with one native ad placed in a
 * container above it. onCreateView inflates the layout, requests the ad, finds the views and
 * creates a VideoLoader with this fragment as its listener, and onResume creates another one. When
 * the loader calls onVideosLoaded, the result goes into the static mediaData and its derived
 * collections are refilled. refreshFolders then turns the folder-to-videos map into VideoFolder
 * entries in the shared AppState.videoFolders and attaches a new AlbumAdapter. The static
 * comparators give sort orders for videos and folder infos.
 */
package videoplayer.moviemaker.videoplayer.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.adapter.AlbumAdapter;
import videoplayer.moviemaker.videoplayer.d.AppConfig;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.loader.VideoLoadContract;
import videoplayer.moviemaker.videoplayer.loader.VideoLoader;
import videoplayer.moviemaker.videoplayer.model.VideoDataStore;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoFolderInfo;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.folders.VideoFolders;

public class HomeFragment extends Fragment implements VideoLoadContract.VideosLoadedListener{
    private View rootView;

    boolean hasStorage=false;
    public static boolean permissionGranted = true;
    ArrayList<VideoItem> videos;
    ArrayList<String> folderNames=new ArrayList<>();
    /**
     * Static, so it outlives a single fragment instance; initViews assigns a first adapter, and
     * refreshFolders replaces it with the one actually set on recyclerView.
     */
    public static AlbumAdapter folderAdapter;
    /**
     * Last result passed to onVideosLoaded. It is static, so all instances share it, and
     * refreshFolders reads its folder map.
     */
    static VideoDataStore mediaData;

    /**
     * Created in initLists and refilled in place by refreshFolders from mediaData.getAllVideos().
     */
    ArrayList<VideoItem> allVideos;
    AppConfig appStatus;
    Context context;

    private RecyclerView recyclerView;

    VideoLoader videoLoader;
    private ProgressBar loader;
    private boolean initialized = false;
    public static boolean enabled;
    private LinearLayout noMediaLayout;

    /**
     * Requests one native ad for the unit id in R.string.admob_native. When the ad arrives,
     * llAdReq is emptied and then receives the filled ad view, so repeated loads never stack ads.
     * If the load fails, the listener does nothing and the container keeps whatever it held.
     */
    private void loadAd(final LinearLayout llAdReq) {
        AdLoader.Builder builder
                = new AdLoader.Builder(getActivity(), getString(R.string.admob_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Inflated with no parent; the container supplies its layout once addView attaches
                // it.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(nativeAd, adView);
                llAdReq.removeAllViews();
                llAdReq.addView(adView);
            }
        });

        // Builder defaults for ad video playback, passed on through the native ad options.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        };

        // build() creates the AdLoader and loadAd sends a single request; results come back
        // through the listeners registered above.
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());


    }

    /**
     * Registers each asset view on adView, fills it from nativeAd and hides the slots for assets
     * the ad does not supply. setNativeAd is called last, after every view is registered and
     * filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        com.google.android.gms.ads.VideoController vc = nativeAd.getVideoController();

        // The end-of-video callback only calls the superclass method.
        vc.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // When vc.hasVideoContent() is true the media view is registered and the static image hidden; otherwise
        // the image view is registered and the media view hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // Shows the first entry of nativeAd.getImages(), so that list must hold at least one element
            // in this branch.
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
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

        // A missing icon uses GONE, which removes its space. The optional price, store, rating and
        // advertiser below use INVISIBLE, which keeps their space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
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


        // The rating arrives as a Double and is converted with floatValue for RatingBar.setRating.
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

        adView.setNativeAd(nativeAd);

    }
    /**
     * Resets both video lists and then builds the views. onCreateView calls it only after rootView
     * and context are set, because initViews reads both.
     */
    private void initLists() {
        videos = new ArrayList<>();
        allVideos = new ArrayList<>();
        //Setting up the library views & dependencies
        initViews();
    }

    private void initViews() {
        //initialize various views

        loader = rootView.findViewById(R.id.images_loader);
        noMediaLayout = rootView.findViewById(R.id.noMediaLayout);

        recyclerView = rootView.findViewById(R.id.album_recyclerview);

        // With an item view cache of 20, up to 20 rows scrolled off screen can come back without
        // being rebound.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // A span count of 1 makes the grid a single column of folders.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        // This adapter is not attached to recyclerView. onCreateView hands it the current
        // AppState.videoFolders, and refreshFolders later replaces it with the adapter it sets on
        // the list.
        folderAdapter = new AlbumAdapter(getActivity());

        // Registers this fragment as the loader's listener for onVideosLoaded.
        startVideoLoader();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        LinearLayout adContainer = rootView.findViewById(R.id.llAd);
        loadAd(adContainer);
        // context must be set before initLists, since initViews passes it to the
        // GridLayoutManager.
        context=getActivity();
        appStatus = new AppConfig(getActivity());
        hasStorage = appStatus.isStorageAvailable();
        initLists();
        // Hands the adapter the folders held in AppState.videoFolders before the new scan
        // delivers onVideosLoaded.
        folderAdapter.setAlbums(AppState.videoFolders);

        return rootView;
    }

    /**
     * On Android M and later, every result, granted or not, shows the write-settings dialog again
     * while Settings.System.canWrite is still false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestcode",String.valueOf(grantResults));

        // A fresh VideoLoader is created only when the first requested permission was granted.
        if (permissions.length >= 1 &&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //resume tasks needing this permission
            videoLoader = new VideoLoader(getActivity(), 3);
            videoLoader.setListener(this);


        }
        // Settings.System.canWrite exists only from API 23, hence the version check; below that
        // level the dialog never shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(getActivity())) {
                showWriteSettingsDialog();
            }

        }
    }

    /**
     * Non-cancelable dialog whose only button opens the system screen for granting this package
     * the write-settings permission.
     */
    private void showWriteSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Important!");
        builder.setCancelable(false);
        builder.setMessage("Need write setting permission to set screen brightnes, screen rotation, sound profile in video plyer & cutter");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The package URI narrows the settings screen to this app; setData repeats the
                // same URI the constructor already set.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);


            }
        });
        builder.show();
    }
    /**
     * Stores the loader's result and rebuilds three collections: the names from the paths, the
     * folder map from the album map, and the all-videos list from the selected videos. It then
     * sets the video list to what VideoFolders.findVsmpFolder returns for the folder map and
     * refreshes the folder list.
     */
    @Override
    public void onVideosLoaded(VideoDataStore result) {
        mediaData=result;

        // Each target is cleared before it is refilled, so it ends up holding exactly the source's
        // entries rather than appending to older ones.
        if( mediaData.getNames()!=null){
            mediaData.getNames().clear();
        }
        mediaData.getNames().addAll(mediaData.getPaths());

        if( mediaData.getVideosByFolder()!=null){
            mediaData.getVideosByFolder().clear();
        }
        mediaData.getVideosByFolder().putAll(mediaData.getVideosByAlbum());

        //show all videos as default

        if(mediaData.getAllVideos()!=null){
            mediaData.getAllVideos().clear();
        }
        mediaData.getAllVideos().addAll(mediaData.getSelectedVideos());
        // Runs after the folder map is refilled, because findVsmpFolder reads that map.
        mediaData.setVideoList(VideoFolders.findVsmpFolder(mediaData.getVideosByFolder()));
        refreshFolders();
    }

    /**
     * Replaces any earlier loader reference with a new one that reports to this fragment, and
     * always returns true.
     */
    public boolean startVideoLoader() {
        videoLoader = new VideoLoader(getActivity(), 3);
        videoLoader.setListener(this);

        Log.i("jj", "isStoragePermissionGranted: 2");
        return true;


    }

    /**
     * Builds one VideoFolder per key of the folder map, copying that key's video list and taking
     * the path, thumbnail and display name from its first video. It then swaps in a new adapter
     * over the refreshed AppState.videoFolders and hides the progress bar. onCreateView must have
     * run first, for loader, recyclerView and allVideos.
     */
    public void refreshFolders() {
        folderNames = new ArrayList<>();
        folderNames.addAll(mediaData.getVideosByFolder().keySet());
        //update folders list
        HashMap<String, List<VideoItem>> videosByFolder = mediaData.getVideosByFolder();
        ArrayList<VideoFolder> folders = new ArrayList<>();

        for (String key : videosByFolder.keySet()) {
            List<VideoItem> album = videosByFolder.get(key);
            ArrayList<VideoItem> videos = new ArrayList<>();
            videos.addAll(album);
            VideoFolder folder = new VideoFolder();
            folder.setName(key);
            folder.setVideos(videos);
            // Each list in the map needs at least one video for get(0); path and thumbnail both
            // take that video's bucketId.
            folder.setPath(album.get(0).bucketId);
            folder.setThumbnail(album.get(0).bucketId);
            // The size stored is a count of videos, not bytes: a folder holding 3 videos gets "3".
            folder.setTotalSize(String.valueOf(album.size()));
            folder.setDisplayName(album.get(0).bucketName);

            folders.add(folder);
        }

        // AppState.videoFolders is cleared and refilled in place, so every holder of that list
        // sees the new folders.
        AppState.videoFolders.clear();
        AppState.videoFolders.addAll(folders);
        loader.setVisibility(View.GONE);
        // A new adapter over the shared list is built and attached on each refresh, replacing the
        // one from initViews.
        folderAdapter=new AlbumAdapter(context,AppState.videoFolders);
        recyclerView.setAdapter(folderAdapter);
        folderAdapter.refresh();
        videos = new ArrayList<>();
        // allVideos is cleared and refilled in place rather than replaced.
        allVideos.clear();
        allVideos.addAll(mediaData.getAllVideos());
        Log.i("jj", "onCreateView: " + folderAdapter.getItemCount());

    }


    /**
     * Each resume creates a new VideoLoader, including the first resume, so one is created right
     * after the one from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        startVideoLoader();
    }


    /**
     * Ascending, case-insensitive order by bucketName: "camera" sorts before "Downloads".
     */
    public static Comparator<VideoItem> bucketNameComparator = new Comparator<VideoItem>() {


        public int compareByName(VideoItem c1, VideoItem c2) {
            return c1.bucketName.compareToIgnoreCase(c2.bucketName);

        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByName(videoItem,t1);
        }
    };

    /**
     * Longest first. With durations 2000 and 5000, comparing the 2000 item to the 5000 item
     * returns 3000, which is positive, so the shorter item sorts after.
     */
    public static Comparator<VideoItem> longestFirstComparator = new Comparator<VideoItem>() {
        public int compareByDuration(VideoItem c1, VideoItem c2) {
            return (c2.duration-c1.duration);
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByDuration(videoItem,t1);
        }
    };

    /**
     * Ascending, case-insensitive order by each folder info's getTitle.
     */
    public static Comparator<VideoFolderInfo> folderNameComparator = new Comparator<VideoFolderInfo>() {

        public int compareFolderNames(VideoFolderInfo d, VideoFolderInfo d1) {
            return d.getTitle().compareToIgnoreCase(d1.getTitle());
        }

        @Override
        public int compare(VideoFolderInfo videoFolderInfo, VideoFolderInfo t1) {
            return compareFolderNames(videoFolderInfo,t1);
        }
    };

    /**
     * Largest first. size is a String parsed with Integer.parseInt on every comparison, so both
     * values must be decimal integer text or a NumberFormatException is thrown. For example, "100"
     * against "300" gives 200, placing "300" first.
     */
    public static Comparator<VideoItem> sizeComparator = new Comparator<VideoItem>() {


        public int compareBySize(VideoItem c1, VideoItem c2) {
            return (Integer.parseInt(c2.size)-Integer.parseInt(c1.size));
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareBySize(videoItem,t1);
        }
    };

    /**
     * Ascending, case-insensitive order by title.
     */
    public static Comparator<VideoItem> titleComparator = new Comparator<VideoItem>() {


        public int compareByTitle(VideoItem c1, VideoItem c2) {
            return c1.title.compareToIgnoreCase(c2.title);
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByTitle(videoItem,t1);
        }
    };

    /**
     * The arguments are swapped, giving reverse alphabetical order of MIME type: "video/webm"
     * comes before "video/mp4".
     */
    public static Comparator<VideoItem> mimeTypeComparator = new Comparator<VideoItem>() {


        public int compareByMimeType(VideoItem c1, VideoItem c2) {
            return (c2.mimeType.compareToIgnoreCase(c1.mimeType));
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByMimeType(videoItem,t1);
        }
    };
    /**
     * Newest first by dateTaken, returning an explicit -1, 1 or 0 rather than a subtraction.
     */
    public static Comparator<VideoItem> dateComparator = new Comparator<VideoItem>() {

        public int compareByDate(VideoItem c1, VideoItem c2) {
            if (c1.dateTaken > c2.dateTaken) {
                return -1;
            } else if (c1.dateTaken < c2.dateTaken) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByDate(videoItem,t1);
        }
    };
    /**
     * Largest pixel count first, logging the difference on each call. For 1280x720 (921600)
     * against 1920x1080 (2073600), the result is 1152000 when the smaller is first, so the larger
     * sorts ahead.
     */
    public static Comparator<VideoItem> resolutionComparator = new Comparator<VideoItem>() {
        public int compareByResolution(VideoItem c1, VideoItem c2) {

            Log.e("sortingresolution",String.valueOf(c2.width*c2.height-(c1.width*c1.height)));

            return (c2.width*c2.height-(c1.width*c1.height));
        }

        @Override
        public int compare(VideoItem videoItem, VideoItem t1) {
            return compareByResolution(videoItem,t1);
        }
    };

}
