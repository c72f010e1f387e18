/*
 * Shows video folders as RecyclerView cells with the first video's frame, the folder name and its
 * video count. A normal tap starts VideoListActivity with the folder's videos and details in the
 * extras, then shows an interstitial ad if one has loaded. A long press, or any tap while
 * selection mode is on, toggles that position in a SparseBooleanArray. The ad is built and loaded
 * in the two-argument constructor and reloaded whenever it closes. setAlbums swaps in a copy of
 * new data and clears the selection.
 */
package videoplayer.moviemaker.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.activity.VideoListActivity;
import videoplayer.moviemaker.videoplayer.model.VideoFolder;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Nothing in this class changes it, so every tap sets index 0 on the album at position 0.
     */
    int lastSelected = 0;
    Main2Activity activity;
    Context context;
    ArrayList<VideoFolder> albums;
    public boolean selectionMode = false;
    private SparseBooleanArray selectedItems;
    private InterstitialAd interstitialAd;

    /**
     * This constructor builds no selection array and no ad. setAlbums, which creates the array,
     * must run before any selection call.
     */
    public AlbumAdapter(Activity activity) {
        this.albums = new ArrayList<>();
        context = activity;
    }

    public AlbumAdapter(Context applicationContext, ArrayList<VideoFolder> albums) {
        this.albums = albums;
        context = applicationContext;
        selectedItems = new SparseBooleanArray();
        // The ad is stored before loadInterstitialAd runs, since that method loads through this
        // field.
        this.interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    private InterstitialAd createInterstitialAd() {

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Loading again after each close keeps an ad ready for the next folder tap.
                loadInterstitialAd();

            }
        });

        return interstitialAd;
    }

    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {

        // If no ad has finished loading, the tap simply opens the folder without one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    /**
     * True values are stored and false ones deleted, so size() counts only selected positions. The
     * mode switches on with any change and back off once the count drops to zero, for example
     * after deselecting the only selected cell.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            selectedItems.put(position, isSelected);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
        if (!selectionMode) {
            selectionMode = true;
        }
        if (getSelectedCount() <= 0)
            selectionMode = false;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        try {

            // A folder whose display name is "0" is shown as Internal Memory.
            if (albums.get(position).getDisplayName().equalsIgnoreCase("0")) {
                albumHolder.folderName.setText("Internal Memory");
            } else {
                albumHolder.folderName.setText(albums.get(position).getDisplayName());
            }
            ArrayList<VideoItem> videoItems = albums.get(position).getVideos();
            // An empty folder makes get(0) throw. The empty catch below then leaves the thumbnail,
            // count and colors as the recycled holder last had them.
            VideoItem firstVideo = videoItems.get(0);
            // Disk and memory caching are both turned off, so each bind decodes the thumbnail
            // again.
            Glide.with(context)
                    .load(firstVideo.path)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(albumHolder.folderImage);
            albumHolder.videoCountText.setText(videoItems.size() + " Video");

            // Colors are reset to black and gray unless last_played is "1" and this folder's name
            // equals last_bucket. That one folder keeps whatever colors its view already has.
            if (!PrefUtils.getStringPref(context, "last_played").equals("1")) {
                albumHolder.folderName.setTextColor(ContextCompat.getColor(context, R.color.black));
                albumHolder.videoCountText.setTextColor(ContextCompat.getColor(context, R.color.gray));
            } else {

                if (!PrefUtils.getStringPref(context, "last_bucket").equals(albums.get(position).getDisplayName())) {
                    albumHolder.folderName.setTextColor(ContextCompat.getColor(context, R.color.black));
                    albumHolder.videoCountText.setTextColor(ContextCompat.getColor(context, R.color.gray));
                }
            }


        } catch (Exception e) {
        }


        albumHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggleSelection(position);
                } else {
                    selectionMode = false;
                    Log.e("TAG", "onClick:-- " + position + " >>> " + lastSelected);
                    // The tapped album gets index 1 and the album at lastSelected gets 0 before
                    // the list screen opens.
                    albums.get(position).setIndex(1);
                    albums.get(lastSelected).setIndex(0);

                    Bundle args = new Bundle();
                    // Extras for VideoListActivity are the video list as a Serializable, the
                    // position as a string, the shown name and the folder path under bucket_id.
                    // The shown name is Internal Memory for a folder named "0".
                    args.putSerializable("FilesList", albums.get(position).getVideos());
                    args.putString("group_pos", String.valueOf(position));
                    args.putString("albumname", String.valueOf(albumHolder.folderName.getText()));

                    args.putString("bucket_id", albums.get(position).getPath());


                    Intent intent = new Intent(context, VideoListActivity.class);
                    intent.putExtras(args);

                    context.startActivity(intent);
                    showInterstitialAd();
                }
            }
        });
        albumHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click fires after it.
                toggleSelection(position);
                return true;
            }
        });
    }

    /**
     * Copies into a fresh list and resets the selection. The caller's list, even the one this
     * adapter already holds, is left as it is.
     */
    public void setAlbums(ArrayList<VideoFolder> albums) {
        this.albums = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        this.albums.addAll(albums);
        Log.e("TAG", "AddAll: " + albums.size() + " >>> " + this.albums.size());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout parameters set on the item's root view.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, null);
        return new AlbumViewHolder(rootView);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionMode = false;
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for absent keys, so an unselected position toggles
        // to selected.
        setItemSelected(position, !selectedItems.get(position));
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView folderImage;
        FrameLayout rootView;
        TextView folderName;
        TextView videoCountText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootview);
            folderName = itemView.findViewById(R.id.folder_name);
            videoCountText = itemView.findViewById(R.id.no_video);
            folderImage = itemView.findViewById(R.id.folder_img);
        }
    }
}
