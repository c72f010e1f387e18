/*
 * RecyclerView adapter for a row of theme swatches, each colored from its Dimensions entry's width
 * value. The cell whose position equals the stored AppliedTheme pref shows a selection frame. A
 * tap on a swatch passes its position to the ThemeClickListener.
 */
package videoplayer.moviemaker.videoplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.model.Dimensions;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;

public class ThemeAdapter extends RecyclerView.Adapter {


    private ThemeClickListener listener;
    private List<Dimensions> themes;
    private final Activity activity;

    public ThemeAdapter(Activity activity, List<Dimensions> themes, ThemeClickListener listener) {
        this.activity = activity;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the layout parameters while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindThemeViewHolder((ThemeViewHolder) viewHolder, position);
    }

    public void bindThemeViewHolder(ThemeViewHolder themeViewHolder, final int position) {
        final Dimensions theme = themes.get(position);
        // getWidth holds the color int painted on the swatch.
        themeViewHolder.colorView.setBackgroundColor(theme.getWidth());
        // The frame is hidden first so a recycled cell does not keep it from an earlier theme.
        themeViewHolder.selectionFrame.setVisibility(View.GONE);

        themeViewHolder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThemeSelected(position);
            }
        });
        // The pref stores a list position, so the themes list must keep the same order between
        // runs for the frame to mark the right swatch.
        if (position == ThemeUtils.getIntPref(activity, "AppliedTheme")) {
            themeViewHolder.selectionFrame.setVisibility(View.VISIBLE);

        }
    }

    public void removeTheme(int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;
        FrameLayout selectionFrame;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.ivColor);
            this.selectionFrame = itemView.findViewById(R.id.frmselect);
        }


    }


    /**
     * Receives the adapter position of the tapped swatch, the same index that is compared with
     * AppliedTheme.
     */
    public interface ThemeClickListener {
        void onThemeSelected(int themePosition);

    }
}
