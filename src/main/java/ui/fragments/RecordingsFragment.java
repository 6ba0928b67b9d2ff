/*
 * Lists the files in the app's external cache directory, newest first, through a RecordingAdapter
 * inside a pull-to-refresh layout. loadRecordings is the single loading path: onCreateView calls
 * it once the views exist, a swipe calls it, and becoming the visible page calls it again. Each
 * run reads the directory, shows or hides the empty-state layout, sorts by modification time,
 * hands the list to the adapter and stops the refresh indicator.
 */
package ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nodemtech.radioperu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import listener.StationListener;
import app.radio.RecordingAdapter;
import utils.FileUtils;

public class RecordingsFragment extends Fragment {

    private ListView listView;
    private LinearLayout emptyLayout;
    private RecordingAdapter recordingsAdapter;

    private StationListener callback;
    private SwipeRefreshLayout swipeRefresh;

    public static RecordingsFragment newInstance(StationListener callback) {
        RecordingsFragment fragment = new RecordingsFragment();
        fragment.callback = callback;

        return fragment;
    }

    /**
     * Reloads every time the page is shown, so recordings made since the last visit appear.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            loadRecordings();
        }

    }

    /**
     * Returns early until onCreateView has assigned emptyLayout, because the adapter and swipe
     * layout used below do not exist before then.
     */
    public void loadRecordings() {

        if(emptyLayout == null)
            return;

        // getExternalCacheDir returns null when shared storage is unavailable; the indicator is
        // stopped so a swipe does not keep spinning.
        File root = getContext().getExternalCacheDir();
        if (root == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        if (!root.exists()) {
            // Creates the directory when it is missing so that listFiles below has a directory to
            // read.
            root.mkdirs();
        }

        final File[] files = root.listFiles();
        // listFiles returns null on an I/O error or when root is not a directory. In that case the
        // refresh indicator is stopped and the list is left as it is.
        if(files == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        // The empty layout shows only for an empty listing.
        if(files.length > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        ArrayList<File> fileList = FileUtils.toList(files);

        // The long difference is reduced to its sign rather than cast to int, which could overflow
        // for timestamps far apart. For files modified at 1000 and 3000 ms the difference is
        // -2000, giving -1, so the older file sorts first until the reverse below.
        Collections.sort(fileList, new Comparator<File>() {
            public int compareByModified(File object1, File object2) {
                // ascending by last-modified time
                long diff = object1.lastModified() - object2.lastModified();

                if(diff > 0) {
                    return 1;
                } else if(diff == 0) {
                    return 0;
                }  else {
                    return -1;
                }
            }

            @Override
            public int compare(File object1, File object2) {
                return compareByModified(object1, object2);
            }
        });

        // newest first
        Collections.reverse(fileList);

        recordingsAdapter.setRecordings(fileList);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View v = View.inflate(this.getActivity(), R.layout.fragment_recordings, null);
        emptyLayout = v.findViewById(R.id.lyEmpty);
        listView = v.findViewById(R.id.list_stations);
        // The adapter starts empty; loadRecordings fills it once the swipe layout is also set up.
        recordingsAdapter = new RecordingAdapter(this.getActivity(), new ArrayList<File>(), callback);

        listView.setAdapter(recordingsAdapter);


        swipeRefresh = v.findViewById(R.id.swipeToRefresh);

        // A swipe runs the same load, which stops the indicator at its end or on its early returns
        // after the views exist.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecordings();
            }
        });

        loadRecordings();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the host activity, which must then implement StationListener.
        if (callback == null)
            callback = (StationListener) context;
    }
}
