/*
 * RecyclerView adapter for the videos of one folder. The view type comes from each item's
 * selection state, and a full row is built only for type 1. Binding loads the thumbnail through
 * Glide or shows a placeholder, depending on a pref. It reads the duration by opening a
 * MediaPlayer per row, trims the name by pref and shows the resolution. Taps go to
 * VideoListActivity, or toggle a SparseBooleanArray selection once selection mode is on, and the
 * menu button opens the activity's popup. The videos list is shared with the activity through each
 * Bundle it sends.
 */
package videoplayer.moviemaker.videoplayer.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.activity.VideoListActivity;
import videoplayer.moviemaker.videoplayer.folders.MediaHelper;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int columnCount = 2;
    public final int rowCount = 2;
    /**
     * Must equal the case label in onCreateViewHolder and the selection state that marks a video
     * row.
     */
    public final int videoViewType = 1;
    public boolean selectionMode = false;
    VideoListActivity activity;
    int groupPosition = 0;
    private Context context;
    /**
     * Held by reference and put whole into each Bundle the activity receives.
     */
    private final ArrayList<VideoItem> videos;
    private final MediaHelper mediaHelper;
    private SparseBooleanArray selectedItems;

    public VideoAdapter(VideoListActivity activity, Context context, ArrayList<VideoItem> videos, int groupPosition) {
        this.context = context;
        this.videos = videos;
        this.groupPosition = groupPosition;
        this.activity = activity;
        Log.e("TAG", "FilesGridAdapter1: " + videos.size());
        mediaHelper = new MediaHelper(context);
        selectedItems = new SparseBooleanArray();

        // Stable IDs rest on getItemId, which returns the position.
        setHasStableIds(true);
    }

    /**
     * Turns milliseconds into h:mm:ss when there is at least one hour and mm:ss otherwise. For
     * example, 3725000 gives 3725 seconds, which is 1 hour, 2 minutes and 5 seconds, so "1:02:05".
     * 65000 gives "01:05".
     */
    public static String formatDuration(int positionInMilliSeconds) {

        int positionInSeconds = positionInMilliSeconds / 1000;
        int seconds = positionInSeconds % 60;
        int minutes = positionInSeconds / 60 % 60;
        int hours = positionInSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mFormatBuilder.setLength(0);

        String info = "";

        if (hours > 0) {
            info = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else if (seconds == -1) {
            info = mFormatter.format("").toString();
        } else {
            info = mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

        return info;
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (videos == null) {
            return 0;
        } else {
            return videos.size();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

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
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        VideoItem videoItem = videos.get(position);
        // Rows of any other view type are empty placeholders and get no binding.
        if (rawHolder.getItemViewType() != videoViewType) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) rawHolder;

        // Thumbnails load only while the thumbnail pref is 0; otherwise the row shows the
        // placeholder, not a recycled holder's previous image.
        if (PrefUtils.getIntPref(context, "thumbnail") == 0) {
            try {

                Glide.with(context)
                        .load(videoItem.path)
                        .into(holder.thumbnail);
            } catch (Exception e) {

            }
        } else {
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ph_video_thumb);
        }
        holder.durationText.setVisibility(View.VISIBLE);
        try {
            // A new MediaPlayer is opened and released for each bind just to read the length. When
            // create fails it returns null, the call below throws, and the row shows 00:00.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(videos.get(position).path));
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            String time = formatDuration(duration);
            holder.durationText.setText(time);
        } catch (Exception e) {
            holder.durationText.setText("00:00");
        }

        String name;
        // With file_extention at 2 the extension is kept and only a leading dot is removed.
        // replaceFirst treats "." as a regex for any first character, and the name starts with a
        // dot, so ".clip.mp4" becomes "clip.mp4". Otherwise everything from the last dot is cut,
        // so "a.b.mp4" becomes "a.b". ".hidden" stays whole because its only dot is at index 0.
        if (PrefUtils.getIntPrefDefault30(context, "file_extention") == 2) {
            name = videos.get(position).title;
            if (name.startsWith(".")) {
                name = name.replaceFirst(".", "");
            }
        } else {
            name = videos.get(position).title;
            if (name.indexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf("."));
            }
        }
        holder.nameText.setText(name);
        holder.resolutionText.setVisibility(View.VISIBLE);
        // Shows the stored width and height, for example "1920 x 1080".
        holder.resolutionText.setText(videos.get(position).width + " x " + videos.get(position).height);

        Log.i("jj", "onBindViewHolder: " + videos.get(position).folderPath);
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: " + position + " >> " + videos.get(position).getSelectionState());
                // While selection mode is on, a tap only toggles this row.
                if (selectionMode) {
                    toggleSelection(position);
                } else {
                    selectionMode = false;
                    Bundle data = new Bundle();
                    data.putSerializable("Data", videos);

                    // The activity receives the clicked position, the group position and the full
                    // video list.
                    activity.onItemClick(position, groupPosition, data);
                }
            }
        });

        // Long click to enable selection
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the press so no click follows.
                toggleSelection(position);
                return true;
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Bundle data = new Bundle();
                data.putSerializable("Data", videos);
                // The popup gets the same position, group position and full list as a row click.
                activity.showPopupMenu(v, position, groupPosition, data);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // The item's selection state doubles as the view type, so a video row needs state 1 to be
        // drawn.
        return videos.get(position).getSelectionState();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        Log.d("TAG", "onCreateViewHolder: " + viewType);
        // A video row is built only for view type 1; any other type gets an empty row, which
        // onBindViewHolder leaves unbound.
        switch (viewType) {
            case 1:
                View videoLayout = layoutInflater.inflate(R.layout.item_video, parent, false);
                return new VideoViewHolder(videoLayout);
            default:
                // ViewHolder is abstract, hence the empty anonymous subclass around a bare View.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
    }

    public void clearSelection() {
        // A new array replaces the old one, so an array fetched earlier through getSelectedItems
        // keeps its old entries.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
        selectionMode = false;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, which setItemSelected keeps changing until clearSelection swaps
        // it out.
        return selectedItems;
    }

    public void toggleSelection(int position) {
        // get returns false for absent keys, so an unselected position becomes selected.
        setItemSelected(position, !selectedItems.get(position));
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView durationText;
        TextView nameText;
        TextView resolutionText;
        ImageView thumbnail;
        private final FrameLayout mainLayout;
        ImageView menuButton;
        ImageView defaultImage;

        public VideoViewHolder(View view) {
            super(view);
            durationText = view.findViewById(R.id._time);
            mainLayout = view.findViewById(R.id.mainlayout);
            thumbnail = view.findViewById(R.id.video_img);
            menuButton = view.findViewById(R.id.ic_menu);
            defaultImage = view.findViewById(R.id.default_img);
            nameText = view.findViewById(R.id.video_name);
            resolutionText = view.findViewById(R.id.resolution);
        }
    }

}
