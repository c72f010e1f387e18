/*
 * Shows the videos of one folder, which arrive as a serialized list in the launching intent's
 * extras, and lets the user play, inspect, delete or share each one from a per-row popup menu.
 * Before a video plays, a preloaded interstitial is shown if ready, and closing it launches the
 * player; a native ad fills a banner container. showPopupMenu and onItemClick record the row,
 * group and extras that the menu handlers and playVideo read later. Deletes update both the local
 * list and the folder entry in AppState.videoFolders at groupPos. onCreate must run setupToolbar
 * before loadVideos, and loadVideos before refreshVideoList, because each uses state the previous
 * one sets.
 */
package videoplayer.moviemaker.videoplayer.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import videoplayer.moviemaker.videoplayer.AppController;
import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.adapter.VideoAdapter;
import videoplayer.moviemaker.videoplayer.d.AppConfig;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.service.VideoScanService;
import videoplayer.moviemaker.videoplayer.views.ClearableAutoCompleteTextView;

public class VideoListActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so it is reachable without this instance; loadVideos replaces it each time an
     * instance loads its list.
     */
    public static VideoAdapter adapter;
    public static int defaultMode = 1;
    public TextView titleView;
    public ImageView searchIcon;
    public ClearableAutoCompleteTextView searchBox;
    AppConfig storageHelper;
    String durationText;
    int videoWidth, videoHeight;
    Context context;
    /**
     * Starts empty but is replaced by the list from the intent extras in loadVideos; the delete
     * and sort paths change this same list in place.
     */
    ArrayList<VideoItem> files = new ArrayList<VideoItem>();
    String bucketId = "";
    /**
     * Index of this folder in AppState.videoFolders, kept as a string because it arrives as a
     * string extra; every use parses it with Integer.parseInt.
     */
    String groupPos = "0";
    Boolean hasMedia = false;
    boolean searchVisible = false;
    private Toolbar toolbar;
    private Bundle extras;
    private int selectedIndex;
    private int selectedPosition;
    private int groupPosition;
    private VideoItem selectedItem;
    private ProgressBar loader;
    private RecyclerView recyclerView;
    private LinearLayout noMediaLayout;
    private InterstitialAd interstitialAd;
    private boolean pendingRefresh = false;
    private String albumName;

    /**
     * Builds a native ad request; each time an ad loads, a freshly inflated small ad view replaces
     * whatever the container held. The failure callback does nothing, so on failure the container
     * keeps its previous content.
     */
    private void loadNativeAd(final LinearLayout adcontainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing first keeps only the newest ad in the container when the loader
                // delivers more than once.
                adcontainer.removeAllViews();
                adcontainer.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override public void onAdFailedToLoad(int errorCode) {

            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds every asset of the loaded ad to its view in the inflated layout and hides optional
     * assets that are null. setNativeAd is called last, after all asset views are registered and
     * filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // When vc.hasVideoContent() is true, the media view is registered and the image is hidden. Otherwise the
        // first image is shown, which needs getImages() to hold at least one entry.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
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

        // The icon is removed from layout (GONE) when absent, while price, store, rating and
        // advertiser below use INVISIBLE and keep their space.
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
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
     * Splits milliseconds into zero-padded hours, minutes and seconds. For 3,725,000 ms: 3,725,000
     * / 3,600,000 = 1 hour, the 125,000 ms remainder / 60,000 = 2 minutes, and 5,000 ms / 1,000 =
     * 5 seconds, giving "01:02:05". Hours above 99 print with more digits.
     */
    private String formatDuration(int duration) {

        StringBuffer buf = new StringBuffer();
        int hours = duration / (1000 * 60 * 60);
        int minutes = (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        return buf.toString();
    }

    /**
     * Converts bytes to megabytes (1024 × 1024) and rounds to two decimals. For 1,572,864 bytes:
     * 1.5 MB, times 100 is 150, rounded back to 1.5, giving "1.5 MB". A whole number prints as,
     * for example, "2.0 MB", because a double is concatenated.
     */
    private String formatFileSize(File f) {
        double fileSizeInMB = f.length() / 1024.0 / 1024.0;
        double fileSizeInMBwithDecimal = (double) Math.round(fileSizeInMB * 100) / 100;
        return fileSizeInMBwithDecimal + " MB";
    }

    /**
     * Creates the interstitial whose close callback is what starts the player when playVideo has
     * shown the ad. The callback reads selectedPosition, groupPosition and extras at close time,
     * so it uses whatever row was recorded last.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            // Loads the next ad before launching, so a later playVideo can show one again; the
            // intent built here matches the one in playVideo's no-ad branch.
            @Override
            public void onAdClosed() {
                // Reload the ad and open the player
                loadInterstitialAd();
                Intent i = new Intent(VideoListActivity.this, VideoPlayActivity.class);
                i.putExtra("position", selectedPosition);
                i.putExtra("group", String.valueOf(groupPosition));
                i.putExtra("type", "folder");
                i.putExtras(extras);
                startActivityForResult(i, 200);
            }
        });

        return interstitialAd;
    }

    /**
     * Reads the interstitialAd field, so createInterstitialAd must have assigned it first, as
     * onCreate does.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reads the folder's list, name and indices from the intent extras and binds them to a
     * vertical RecyclerView through a new VideoAdapter. Any exception while reading extras is
     * swallowed, and the field defaults stay in place.
     */
    private void loadVideos() {
        loader = findViewById(R.id.images_loader);
        noMediaLayout = findViewById(R.id.noMediaLayout);
        recyclerView = findViewById(R.id.Image_recyclerview2);
        recyclerView.setVisibility(View.GONE);

        storageHelper = new AppConfig(this.getApplicationContext());
        hasMedia = storageHelper.hasMedia();

        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // The extras must carry a "FilesList" entry: getSerializable returns null when the
                // key is absent, and files.size() below would then throw.
                files = (ArrayList<VideoItem>) b.getSerializable("FilesList");
                albumName = b.getString("albumname");
                // titleView is assigned in setupToolbar, which is why onCreate calls setupToolbar
                // before this method.
                titleView.setText(albumName);
                // When extras exist but lack "group_pos", getString returns null and overwrites
                // the "0" default, and Integer.parseInt in the adapter creation then throws.
                groupPos = b.getString("group_pos");
                bucketId = b.getString("bucket_id");
            }
        } catch (Exception e) {

        }
        Log.e("TAG", "lin_video_cutter: " + files.size() + " ?? " + groupPos);

        if (videos.size() <= 0 && videos == null) {
            Toast.makeText(getApplicationContext(), "No any data", Toast.LENGTH_SHORT).show();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            adapter = new VideoAdapter(this, context, files, Integer.parseInt(groupPos));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }

        Log.e("TAG", "run: " + new Random().nextInt(3));
    }

    /**
     * Syncs the shared folder list with files. An empty list removes this folder's entry and
     * closes the activity; otherwise that entry gets the current list and the adapter redraws.
     * onCreate calls it right after loading, so a folder that arrives empty closes at once.
     */
    private void refreshVideoList() {
        if (files.size() == 0) {
            // Integer.parseInt yields an int, so this is ArrayList.remove(int index), dropping the
            // entry at that position rather than matching an object.
            AppState.videoFolders.remove(Integer.parseInt(groupPos));
            finish();
            return;
        }
        Log.e("jj", "RefreshData: ");
        AppState.videoFolders.get(Integer.parseInt(groupPos)).setVideos(files);
        adapter.notifyDataSetChanged();
    }

    //To show information of video
    private void showVideoInfoDialog() {
        // Reads duration and resolution for selectedItem, which showPopupMenu sets, and shows them
        // in a custom dialog with name, size, extension and path.
        final File file = new File(selectedItem.path);

        try {
            // If MediaPlayer.create returns null or any later step throws, the rest of the try is
            // skipped; durationText, videoWidth and videoHeight then keep the values from an
            // earlier call, or their defaults of null and 0.
            final MediaPlayer mp = MediaPlayer.create(VideoListActivity.this, Uri.parse(file.getAbsolutePath()));
            int millSeconds = mp.getDuration();
            mp.release();
            durationText = formatDuration(millSeconds);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            // extractMetadata returns a string. If it is null, Integer.parseInt throws, and the
            // exception is caught below.
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();

        } catch (Exception e) {

        }


        final Dialog videoPropertyDialog = new Dialog(this);
        videoPropertyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoPropertyDialog.setContentView(R.layout.video_info_dialog);
        videoPropertyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvName = videoPropertyDialog.findViewById(R.id.txtname);
        TextView tvSize = videoPropertyDialog.findViewById(R.id.txtsize);
        TextView tvFormat= videoPropertyDialog.findViewById(R.id.txtformat);
        TextView tvResolution = videoPropertyDialog.findViewById(R.id.txtresolution);
        TextView tvDuration = videoPropertyDialog.findViewById(R.id.txtduration);
        TextView tvPath= videoPropertyDialog.findViewById(R.id.txtpath);

        TextView tvOk = videoPropertyDialog.findViewById(R.id.tvOk);
        tvName.setText(file.getName());
        tvSize.setText(formatFileSize(file.getAbsoluteFile()));
        tvFormat.setText(getFileExtension(file.getAbsolutePath()));
        tvPath.setText(file.getAbsolutePath());
        // For example, 1920 and 1080 show as "1920x1080"; after a failed read with no earlier
        // values, this shows "0x0".
        tvResolution.setText(videoWidth + "x" + videoHeight);
        tvDuration.setText(durationText);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPropertyDialog.dismiss();
            }
        });
        videoPropertyDialog.show();
    }

    /**
     * Called from the list for a plain tap; it stores the row, group and extras in fields before
     * playVideo, which reads them, including from the interstitial close callback.
     */
    public void onItemClick(int position, int group_pos, Bundle bundle) {
        selectedPosition = position;
        groupPosition = group_pos;
        extras = bundle;
        playVideo();
    }

    /**
     * The menu listener fires only after a later user tap, so the fields set after show() are
     * filled before onMenuItemClick reads them. selectedIndex and selectedPosition both take the
     * same row position.
     */
    public void showPopupMenu(View view, int position, int group_position, Bundle bundle) {

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
        selectedItem = files.get(position);
        selectedIndex = position;
        selectedPosition = position;
        groupPosition = group_position;
        extras = bundle;
    }

    /**
     * Deletes the MediaStore Files row whose _data column equals the file's path, working on the
     * media index only. It tries the canonical path first, and only if that removes nothing and
     * the absolute path differs does it retry with the absolute path, so symlinked paths match
     * either form.
     */
    public void deleteFromMediaStore(File f) {

        ContentResolver resolver = AppController.getInstance().getApplicationContext().getContentResolver();
        String canonicalPath;

        try {
            // getCanonicalPath can throw IOException; falling back to the absolute path makes the
            // retry condition below false, so only one delete runs.
            canonicalPath = f.getCanonicalPath();

        } catch (Exception e) {
            canonicalPath = f.getAbsolutePath();
        }

        Uri filesUri = MediaStore.Files.getContentUri("external");

        if (resolver.delete(filesUri, "_data=?", new String[]{canonicalPath}) == 0 && !f.getAbsolutePath().equals(canonicalPath)) {

            resolver.delete(filesUri, "_data=?", new String[]{f.getAbsolutePath()});
        }
    }

    public void deleteVideo(String path) {
        deleteFromMediaStore(new File(path));
    }

    /**
     * Picks a comparator from VideoScanService by the stored "selected_index" preference (0 title,
     * 1 longest first, 2 size, 3 date, 4 resolution, 5 MIME type, 6 bucket name) and sorts the
     * given list in place.
     */
    public void sortVideos(ArrayList<VideoItem> files) {
        Comparator comparator=null;
        if (PrefUtils.getIntPref(context, "selected_index") == 0) {
            comparator = VideoScanService.titleComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 1) {
            comparator = VideoScanService.longestFirstComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 2) {
            comparator = VideoScanService.sizeComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 3) {
            comparator = VideoScanService.dateComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 4) {
            comparator = VideoScanService.resolutionComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 5) {
            comparator = VideoScanService.mimeTypeComparator;
        } else if (PrefUtils.getIntPref(context, "selected_index") == 6) {
            comparator = VideoScanService.bucketNameComparator;
        } else {
            // Any other stored value, including one outside 0–6, leaves the list in its current
            // order.
            return;
        }
        Collections.sort(files, comparator);
    }

    /**
     * Installs the toolbar as the action bar and fills titleView, searchIcon and searchBox; the
     * search widgets are always hidden on this screen. Title display is turned off, so the folder
     * name appears only through titleView.
     */
    public void setupToolbar(boolean showBackButton) {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tv_tital);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow));

        searchIcon = toolbar.findViewById(R.id.search_icon);
        searchBox = toolbar.findViewById(R.id.search_box);
        searchIcon.setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);

        /*Setting Back Button to actionbar*/
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        if (showBackButton) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /*This function is used for Share ,Delete ,play ,info popup menu*/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each case acts on the row that showPopupMenu recorded in selectedIndex,
        // selectedPosition, selectedItem, groupPosition and extras.
        switch (item.getItemId()) {
            //play video
            case R.id.play:
                onItemClick(selectedPosition, groupPosition, extras);
                return true;
            //show video info
            case R.id.details:
                showVideoInfoDialog();
                return true;
            //delete video
            case R.id.delete:
                // Marks the tapped row as selected so that it joins any rows already selected in
                // the adapter; the confirm handler deletes every selected row.
                adapter.setItemSelected(selectedIndex, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(" Delete ");
                builder.setMessage("Are you sure?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Collects the adapter positions whose selection flag is true, logs each
                        // path, and then deletes through the copy described below.
                        SparseBooleanArray selected = adapter.getSelectedItems();
                        int[] selectedItemPositions = new int[selected.size()];
                        int i = 0;
                        int index = 0;
                        while (index < selected.size()) {
                            if (selected.valueAt(index)) {
                                selectedItemPositions[index] = selected.keyAt(index);
                                Log.e("selecteditem", String.valueOf(files.get(selectedItemPositions[index]).path));
                            }
                            index++;

                        }

                        // When every entry is selected, files ends up empty, and refreshVideoList
                        // then drops the scanner entry at groupPos and finishes the activity.
                        // Work from a copy so the stored positions keep pointing at the original
                        // order while entries are removed from files by object rather than by
                        // index.
                        ArrayList<VideoItem> filesBeforeDelete = new ArrayList<>();
                        filesBeforeDelete.addAll(files);
                        while (i < selectedItemPositions.length) {
                            VideoItem video = filesBeforeDelete.get(selectedItemPositions[i]);
                            try {
                                File file = new File(filesBeforeDelete.get(selectedItemPositions[i]).path);
                                if (file.exists() && file.isFile()) {
                                    deleteVideo(filesBeforeDelete.get(selectedItemPositions[i]).path);
                                }
                            } catch (Exception e) {
                            }
                            files.remove(video);
                            i++;
                        }
                        // Runs after all removals, so the shared folder entry receives the final
                        // list, or the folder entry is dropped and the activity finishes when
                        // nothing is left.
                        refreshVideoList();
                        if (files.size() > 0) {
                            adapter.clearSelection();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (files.size() > 0) {
                            adapter.clearSelection();
                        }
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return true;
            //share
            case R.id.share:

                Intent shareIntent;
                // Marks the tapped row as selected, as delete does, and gathers the selected
                // positions, but the intent below streams only selectedItem's file.
                adapter.setItemSelected(selectedIndex, true);
                SparseBooleanArray selected = adapter.getSelectedItems();

                int[] selectedItemPositions;
                int i = 0;

                selectedItemPositions = new int[selected.size()];
                ArrayList<VideoItem> selectedItems = new ArrayList<>();

                StringBuilder encoded = new StringBuilder();
                while (i < selected.size()) {
                    if (selected.valueAt(i)) {
                        selectedItemPositions[i] = selected.keyAt(i);
                        encoded.append(selected.keyAt(i)).append(":");
                        selectedItems.add(files.get(i));
                    }
                    i++;
                }


                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // On API 23 and above the file is exposed through a FileProvider whose authority
                // is the package name plus ".provider", which must match a provider declared in
                // the manifest; older versions pass a plain file Uri.
                Uri videoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName()
                                + ".provider", new File(selectedItem.path)) : Uri.fromFile(new File(selectedItem.path));
                // The text extra carries the app's store page address, built from the package
                // name, alongside the video stream.
                String playStoreAppURL = "https://play.google.com/store/apps/details?id=" + getPackageName();

                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreAppURL);

                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);

                startActivity(Intent.createChooser(shareIntent, "share Video!"));

                // Selection is cleared right after the chooser starts, so no rows stay marked once
                // sharing begins.
                if (files.size() > 0) {
                    adapter.clearSelection();
                }
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Returns the lowercase extension of a path via MimeTypeMap. URL-encoding first lets names
     * with spaces or other symbols pass its character check. For example, "/sdcard/My Clip.mp4"
     * becomes "%2Fsdcard%2FMy%20Clip.mp4", and the result is "mp4".
     */
    public String getFileExtension(String file) {
        try {
            // URLEncoder turns spaces into "+", which is rewritten to "%20"; slashes become "%2F",
            // so the whole encoded path is treated as one file name.
            file = URLEncoder.encode(file, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        return MimeTypeMap.getFileExtensionFromUrl(file).toLowerCase();
    }

    /**
     * With a loaded interstitial, only the ad is shown here and the player starts from its close
     * callback; otherwise the player starts at once with request code 200. Both paths pass
     * position, group as a string, type "folder" and the stored extras.
     */
    public void playVideo() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Intent i = new Intent(this, VideoPlayActivity.class);
            i.putExtra("position", selectedPosition);
            i.putExtra("group", String.valueOf(groupPosition));
            i.putExtra("type", "folder");
            i.putExtras(extras);
            startActivityForResult(i, 200);
        }
    }

    /**
     * Results from the player, request code 200, are not examined beyond the superclass handling.
     */
    @Override protected void onActivityResult( int requestCode,  int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onBackPressed() {
        // In selection mode, back clears the selection and stays on this screen; it does nothing
        // more when files is empty. Outside selection mode it leaves normally.
        if (!adapter.isSelectionMode()) {
            // On the first exit with a launch count of zero, this records isFirstLaunch and sets
            // the count to 1, so later exits skip it.
            if (AppController.launchCount == 0) {
                AppController.isFirstLaunch = true;
                AppController.launchCount = 1;
            }
            super.onBackPressed();
        } else if (files.size() > 0) {
            adapter.clearSelection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the theme from preferences applies when the layout
        // inflates.
        ThemeUtils.setThemeFromPrefs(this);
        setContentView(R.layout.activity_video_list);

        // The ad must exist before loadInterstitialAd, which dereferences the field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        LinearLayout adcontainer = findViewById(R.id.llAd);
        loadNativeAd(adcontainer);

        // context is set before loadVideos and sortVideos use it, for the layout manager, the
        // adapter and the preference reads.
        context = getApplicationContext();
        setupToolbar(true);
        loadVideos();
        refreshVideoList();
    }

    /**
     * Clears the menu before inflating, so repeated calls do not duplicate entries, and makes the
     * my_move group visible.
     */
    @Override public boolean onCreateOptionsMenu( Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_filie_list_settings, menu);
        menu.setGroupVisible(R.id.my_move, true);
        return super.onCreateOptionsMenu(menu);
    }


    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected( final MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow goes through onBackPressed, so it follows the same
            // selection-clearing rules as the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.sort_by:
                new MaterialDialog.Builder(this)
                        .title("Sort by")
                        .items(R.array.sort_by)
                        .itemsCallbackSingleChoice(PrefUtils.getIntPref(context, "selected_index"),
                                new MaterialDialog.ListCallbackSingleChoice() {

                                    @Override
                                    public boolean onSelection( MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // Stores the new choice before sortVideos, which reads the
                                        // preference back to pick the comparator.
                                        PrefUtils.setIntPref(context, "selected_index", which);
                                        sortVideos(files);
                                        // Rebinds the existing adapter after the in-place sort so
                                        // the list redraws from the top in the new order.
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        return true;
                                    }
                                })
                        .show();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override public boolean onPrepareOptionsMenu( Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
