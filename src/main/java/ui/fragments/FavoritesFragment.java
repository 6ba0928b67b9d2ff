/*
 * Shows the favourite stations kept by PrefsStore in a ListView through a StationAdapter, with an
 * empty-state layout when there are none. onAttach creates the store and loads the list, and
 * onCreateView builds the adapter on that list. refreshFavorites reloads from the store whenever
 * the page becomes visible, so favourites changed on other pages appear when the user returns.
 * Station events go to the StationListener given to newInstance or, without one, to the host
 * activity.
 */
package ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nodemtech.radioperu.R;

import java.util.ArrayList;

import listener.StationListener;
import app.radio.StationAdapter;
import app.radio2.PrefsStore;

public class FavoritesFragment extends Fragment {

    private final String TAG = "FireStore";

    private StationAdapter favoritesAdapter;
    private final ArrayList emptyFavorites = new ArrayList<>();
    private ArrayList favorites = new ArrayList<>();
    private ListView listView;

    private StationListener callback;

    /**
     * The callback is kept only in a field, so a fragment rebuilt by the system through the
     * no-argument constructor starts with null here and takes the activity in onAttach instead.
     */
    public static FavoritesFragment newInstance(StationListener callback) {
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.callback = callback;

        return fragment;
    }

    private PrefsStore favoritesStore;
    private LinearLayout emptyLayout;
    private TextView messageText;

    /**
     * Does nothing until onCreateView has built the views; the pager may make a page visible
     * before the fragment is attached, and onCreateView refreshes once the views exist.
     */
    private void refreshFavorites() {
        if(emptyLayout == null)
            return;

        // Replaces the field with a fresh read, so the adapter sees favourites added or removed
        // since the page was last shown.
        favorites = favoritesStore.getFavourites();
        Log.v("FavsFrag", "Refresh");


        emptyLayout.setVisibility(favorites.size() > 0 ? View.GONE : View.VISIBLE);

        favoritesAdapter.setStations(favorites);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            refreshFavorites();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        favoritesStore = new PrefsStore(context);
        // Without a callback from newInstance the host activity must implement StationListener, or
        // this cast throws ClassCastException.
        if (callback == null)
            callback = (StationListener) context;
        favorites = favoritesStore.getFavourites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View v = View.inflate(this.getActivity(), R.layout.fragment_favs, null);

        listView = v.findViewById(R.id.list_stations);
        messageText = v.findViewById(R.id.txtMessage);
        emptyLayout = v.findViewById(R.id.lyEmpty);

        // Uses the list loaded in onAttach; refreshFavorites below reads the store again and sets
        // the visibility once more.
        emptyLayout.setVisibility(favorites.size() > 0 ? View.GONE : View.VISIBLE);

        favoritesAdapter = new StationAdapter(this.getActivity(), favorites, callback);

        listView.setAdapter(favoritesAdapter);

        refreshFavorites();

        return v;
    }
}
