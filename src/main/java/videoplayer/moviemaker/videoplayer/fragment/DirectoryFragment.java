/*
 * Browses the file system one folder at a time in a ListView. onCreateView builds the list and
 * opens external storage. Each openDirectory call refills entries and the adapter's labels in the
 * same order, so a clicked position indexes straight into entries. A folder reopens in place; any
 * other entry starts VideoPlayActivity with the file's absolute path. The static currentDir holds
 * the folder on screen so other classes can read it.
 */
package videoplayer.moviemaker.videoplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.activity.VideoPlayActivity;

/**
 * The drawer's Directory section: lists the folders and video files of currentDir, starting at
 * external storage. A folder opens in place; a video plays on its own in VideoPlayActivity.
 * Main2Activity's back walks currentDir up through openDirectory.
 */
public class DirectoryFragment extends Fragment {
    /**
     * Static, so it is shared with other classes and outlives this fragment's view. It is set
     * before listing, so it changes even when the folder cannot be read.
     */
    public static File currentDir;
    /**
     * The files behind the visible rows, index for index with listAdapter's labels.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private TextView pathView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_directory, container, false);
        pathView = rootView.findViewById(R.id.tv_current_dir);
        ListView listView = rootView.findViewById(R.id.lv_directory);
        listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because entries and the adapter are filled in one order, position here is also
                // the file's index.
                File file = entries.get(position);
                if (file.isDirectory()) {
                    openDirectory(file);
                } else {
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    // The type "onefile" together with "filename" hands the player just this one
                    // path.
                    intent.putExtra("type", "onefile");
                    intent.putExtra("filename", file.getAbsolutePath());
                    startActivity(intent);
                }
            }
        });
        // openDirectory writes to pathView and listAdapter, so it can only run after both are set
        // above.
        openDirectory(Environment.getExternalStorageDirectory());
        return rootView;
    }

    /**
     * Shows the visible folders and video files of dir, sorted by path, and makes it currentDir.
     */
    public void openDirectory(File dir) {
        currentDir = dir;
        entries.clear();
        // listFiles returns null when dir is not a readable folder. The list then stays empty and
        // only the path is shown.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() && (file.isDirectory() || isVideo(file))) {
                    entries.add(file);
                }
            }
        }
        // File's natural order compares abstract paths. With one parent this sorts by name, with
        // folders and files mixed; on Unix uppercase names come before lowercase.
        Collections.sort(entries);
        pathView.setText(dir.getAbsolutePath());
        listAdapter.clear();
        for (File file : entries) {
            // A trailing slash marks folders in the label, since both kinds share one list.
            listAdapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }

    private static boolean isVideo(File file) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased, and asks Android's MIME map for it.
        // "Clip.MP4" gives "mp4", then "video/mp4", so it counts. A name with no dot has
        // lastIndexOf -1, so the whole name is looked up.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null && type.startsWith("video/");
    }
}
