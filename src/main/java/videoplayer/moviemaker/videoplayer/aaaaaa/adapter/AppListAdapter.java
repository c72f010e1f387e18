/*
 * Binds a list of AppEntry objects to cells inflated from item_app_list. onBindViewHolder fills
 * each holder's name and icon from the entry at that position, and gives the cell a click that
 * fires an ACTION_VIEW intent on the entry's link. setItems swaps in a whole new list and redraws
 * every cell. The adapter keeps the caller's list itself, not a copy.
 */
package videoplayer.moviemaker.videoplayer.aaaaaa.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;

/**
 * The splash's grid of promoted apps: each cell shows the app's icon and name, and a tap opens
 * the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private final Context context;
    /**
     * Not final, because setItems replaces it, and it may be null.
     */
    private ArrayList<AppEntry> items;

    public AppListAdapter(Context context, ArrayList<AppEntry> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<AppEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cell is asked for before entries arrive.
        return items == null ? 0 : items.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The entry is final so the listener below captures this row's entry. Each bind sets a new
        // listener, so a recycled cell never opens the link of the entry it showed before.
        final AppEntry entry = items.get(position);
        holder.name.setText(entry.getName());
        // Glide fetches the icon from the entry's icon link in the background and puts it in this
        // cell's ImageView.
        Glide.with(context).load(entry.getIconLink()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no installed app can handle the link, startActivity throws
                    // ActivityNotFoundException, which is caught and dropped, so the tap then does
                    // nothing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getLink())));
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    /**
     * Looks up the icon and name views once per inflated cell, so binding does not search the
     * layout again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
