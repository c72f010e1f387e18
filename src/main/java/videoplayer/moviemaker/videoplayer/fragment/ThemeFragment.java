/*
 * Shows the selectable color themes as swatches in a three-column grid and applies a choice.
 * onCreateView builds the swatch list, attaches a ThemeAdapter with this fragment as its click
 * listener, and passes the adapter the saved "AppliedTheme" position. A click stores the chosen
 * position under that key and has ThemeUtils recreate the activity.
 */
package videoplayer.moviemaker.videoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.adapter.ThemeAdapter;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;
import videoplayer.moviemaker.videoplayer.model.Dimensions;

public class ThemeFragment extends Fragment implements ThemeAdapter.ThemeClickListener {
    private List<Dimensions> themes = new ArrayList<>();
    private View rootView;
    private ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_theme, container, false);
        recyclerView = rootView.findViewById(R.id.rvTheme);
        initThemes();
        themeAdapter = new ThemeAdapter(getActivity(), themes, this);
        // A span count of 3 puts three swatches on each row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(themeAdapter);
        // Hands the adapter the same position that onThemeSelected stores under "AppliedTheme".
        themeAdapter.removeTheme(ThemeUtils.getIntPref(getActivity(), "AppliedTheme"));
        return rootView;
    }
    /**
     * Each entry pairs a swatch color with a style, and list order is display order. The applied
     * style follows the position (ThemeUtils.setThemeFromPrefs), not the entry's style.
     */
    private void initThemes() {
        themes = new ArrayList<>();
        themes.add(new Dimensions(getResources().getColor(R.color.red), R.style.AppTheme_red));
        themes.add(new Dimensions(getResources().getColor(R.color.purple), R.style.AppTheme_Purple));
        themes.add(new Dimensions(getResources().getColor(R.color.orange), R.style.AppTheme_orange));
        themes.add(new Dimensions(getResources().getColor(R.color.vine), R.style.AppTheme_vine));
        themes.add(new Dimensions(getResources().getColor(R.color.green), R.style.AppTheme_Green));
        themes.add(new Dimensions(getResources().getColor(R.color.primary_pink), R.style.AppTheme_Green));
    }

    /**
     * The position is stored before recreateWithTheme runs, so the value is already saved when the
     * activity is rebuilt.
     */
    @Override
    public void onThemeSelected(int themePosition) {
        ThemeUtils.setIntPref(getActivity(), "AppliedTheme", themePosition);
        ThemeUtils.recreateWithTheme(getActivity());
    }
}
