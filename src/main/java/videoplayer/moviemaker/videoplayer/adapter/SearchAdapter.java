/*
 * ListView adapter that filters videos by a case-insensitive title substring. The first filtering
 * pass copies the current items into originalItems, and every later query searches that copy.
 * publishResults swaps items for the matches, so getView and getCount show the filtered list. Rows
 * show only the title, with a highlight color for positions in selectedItems. Nothing in this
 * class adds to that array, so rows stay transparent.
 */
package videoplayer.moviemaker.videoplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

public class SearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Public and replaced by every published filter result, so getItems returns the current
     * filtered list, not the one passed in.
     */
    public ArrayList<VideoItem> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    SearchFilter searchFilter;
    /**
     * Null until the first query, then the fixed snapshot that all queries search.
     */
    ArrayList<VideoItem> originalItems;
    private SparseBooleanArray selectedItems;

    public SearchAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedItems = new SparseBooleanArray();

    }

    public ArrayList<VideoItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // The catch turns a null list into zero rows.
        try {
            return items.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
            notifyDataSetChanged();
        }
        return searchFilter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions in the current list, so the same video gets a new ID after filtering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        if (convertView == null) {
            // Views are inflated only when none is recycled. The holder kept in the tag saves
            // repeated findViewById calls.
            convertView = inflater.inflate(R.layout.item_search, null);

            viewHolder = new SearchViewHolder();

            viewHolder.title = convertView
                    .findViewById(R.id.search_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();

        }
        boolean isChecked = selectedItems.get(position);
        convertView.setBackgroundColor(isChecked ? 0x9934b5e4 : Color.TRANSPARENT);


        viewHolder.title
                .setText(items.get(position).title);

        return convertView;
    }

    public class SearchViewHolder {

        TextView title;

    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<VideoItem> filteredItems;

            Locale locale = Locale.getDefault();
            // The snapshot is taken before any result is published, so it holds the full list.
            // Videos added to the adapter's list later are not searched.
            if (originalItems == null)
                originalItems = new ArrayList<VideoItem>(items);
            // A null or empty query returns the full list. Titles and the query are lowercased with
            // the default locale before the substring test.
            if (constraint != null && constraint.toString().length() > 0) {
                // For example, the query "Cat" matches the title "my cat.mp4" because both sides
                // are lowercased.
                filteredItems = new ArrayList<VideoItem>();
                int count = originalItems.size();
                for (int i = 0; i < count; i++) {
                    VideoItem item = originalItems.get(i);
                    if (item.title
                            .toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
                        filteredItems.add(item);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query hands back the snapshot itself, so items and originalItems
                    // then share one list.
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            Log.e("published", "published");
            Log.i("publish result", "publish result");

            items = (ArrayList<VideoItem>) results.values;

            // A non-empty result redraws the rows, while zero matches invalidates the list
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
