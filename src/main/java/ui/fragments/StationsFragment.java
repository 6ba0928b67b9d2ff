/*
 * Shows radio stations from a Firestore collection in a RecyclerView, with search and
 * pull-to-refresh. The first load and each swipe query up to pageSize documents ordered by
 * position. handleStationsResult turns documents into Station objects, keeps active ones with a
 * stream URL, saves them in the StationViewModel and, for appended loads, inserts ad placeholder
 * rows before handing them to StationAdapter2. Reaching the list end after a drag, or an empty
 * first page, runs fetchAllStations, which appends the whole collection. Typing shows view-model
 * search results until the field is cleared.
 */
package ui.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellelor.radiokenya.StationViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nodemtech.radioperu.R;

import listener.StationListener;
import model.Station;
import app.radio.StationAdapter2;
import app.radio2.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class StationsFragment extends Fragment {
    EditText searchField;
    TextView resultsText;
    SwipeRefreshLayout swipeRefresh;

    private StationAdapter2 stationAdapter;
    FirebaseAnalytics analytics;
    FirebaseFirestore firestore;
    String TAG = "Firestore";
    private StationListener callback;
    private StationViewModel viewModel;

    /**
     * Upper bound for the first-page query; reaching the end of those rows after a drag triggers
     * the full fetch.
     */
    final int pageSize = 300;
    /**
     * Set when the user starts a drag, so layout passes or other scrolls that reach the end do not
     * start a fetch; cleared when a fetch starts.
     */
    boolean scrolled;
    /**
     * True once a full fetch has completed; it blocks further end-of-list fetches until a swipe or
     * a new view sets it back to false.
     */
    boolean loadingMore;

    /**
     * Last list built by handleStationsResult, ad rows included, and shown again when the search
     * field is cleared; null until the first successful result.
     */
    private ArrayList displayedStations;

    /**
     * Loads the complete station list and appends it to the adapter. Because refresh is false, ad
     * rows are inserted. Does nothing until onCreate has created firestore.
     */
    private void fetchAllStations() {


        if(this.firestore != null) {
            // Firestore's not-equal filter also drops documents that lack img_url, and with no
            // limit or orderBy the rows come back in document-ID order.
            firestore
                    .collection(AlarmScheduler.getStationsCollection())
                    .whereNotEqualTo("img_url", "")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if(swipeRefresh != null) {
                                swipeRefresh.setRefreshing(false);
                            }

                            handleStationsResult(task, false);

                            // Set only after the result is applied; the scroll listener then stops
                            // fetching until a swipe resets it.
                            loadingMore = true;


                        }
                    });
        }
    }


    /**
     * Check if internet is available
     */
    private boolean isNetworkAvailable() {
        // With no getActivity() there is nothing to check, so report connected and show no offline message.
        if (getActivity() == null) {
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // API 23 and later use NetworkCapabilities; older versions fall back to the deprecated
        // NetworkInfo.
        if (cm != null) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? isNetworkAvailableApi23(cm)
                    : isNetworkAvailableLegacy(cm);
        }

        // With no ConnectivityManager the device is reported offline.
        return false;
    }

    private boolean isNetworkAvailableApi23(ConnectivityManager cm) {
        try {
            // The repeated version check keeps the API 23 calls guarded inside this method too;
            // any exception thrown while querying counts as offline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                // Connected means an active network that reports the internet capability; no
                // capabilities means offline.
                return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    private boolean isNetworkAvailableLegacy(ConnectivityManager cm) {
        @SuppressWarnings("deprecation") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        //noinspection deprecation
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The callback lives only in a field, not in the arguments Bundle. An instance recreated
     * through the no-argument constructor therefore takes the activity in onAttach.
     */
    public static StationsFragment newInstance(StationListener callback) {
        StationsFragment fragment = new StationsFragment();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Only a successful task changes anything; a failed one is only logged. refresh true replaces
     * the adapter contents without ad rows, refresh false appends with ad rows.
     */
    private void handleStationsResult(Task task, boolean refresh) {


        ArrayList<Station> tmpStations = new ArrayList<>();


        if (task.isSuccessful()) {

            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                Log.d(TAG, document.getId() + " => " + document.getData());


                Station station = new Station();
                station.id = document.getId();
                // Each field is read by name and cast directly, so a missing key leaves null for
                // these strings.
                station.name = (String) document.getData().get("station_name");
                station.streamUrl = (String) document.getData().get("stream_url");
                station.imageUrl = (String) document.getData().get("img_url");
                station.genre = (String) document.getData().get("genre");
                station.bitrate = (String) document.getData().get("bitrate");

                if(document.getData().containsKey("streams")) {
                    // streams is set only when the key exists, leaving the value a new Station has
                    // otherwise.
                    station.streams = (ArrayList) document.getData().get("streams");
                }

                if(document.getData().containsKey("position")) {
                    station.position = ((Long) document.getData().get("position"));
                    Log.v("Stations 001:", station.name + " pos ==" + station.position);
                }



                if(document.getData().containsKey("active")) {
                    // Converting to text first lets active be parsed whether it was stored as a
                    // number or a string, e.g. a Long 1 becomes "1" and then 1.
                    station.active = Integer.parseInt("" + document.getData().get("active"));
                }

                // Documents without an active key keep the active value a new Station starts with.
                if(station.active == 1 && station.streamUrl != null) {
                    tmpStations.add(station);
                }


            }

            // The view model receives the filtered stations before any ad rows are added.
            viewModel.saveStations(tmpStations);


        //add banner ad to station list
        displayedStations = new ArrayList<>();
        // An ad goes in only when appending, before index i when i is a positive multiple of
        // nextInsertPos and at least ten stations remain from i on. nextInsertPos then grows by
        // i+1: 10 becomes 21, then 43, then 87. With 60 stations ads precede indexes 10, 21 and
        // 43; with 25 only index 10, since 21+10 exceeds 25.
        int nextInsertPos = 10;

        for( int i=0; i<tmpStations.size(); i++ ) {


            if(i != 0 && !refresh && i%nextInsertPos == 0 && i+10 <= tmpStations.size()) {
                Station station = new Station();
                // The placeholder gets a random numeric id and the name AD, with no stream URL.
                station.id = ""+new Random().nextInt();
                station.name = "AD";
                station.genre = "";
                displayedStations.add(station);
                nextInsertPos +=  i+1;


                Log.v("Stations ", "AD_PLACEM");


            }

            displayedStations.add(tmpStations.get(i));
            Log.v("Stations ", tmpStations.get(i).name +" pos "+tmpStations.get(i).position);
        }







        // Before onCreateView the adapter is null, and the result is kept only in
        // displayedStations and the view model.
        if (stationAdapter != null) {

            if (refresh) {
                stationAdapter.setStations(displayedStations);
            } else {
                // Search results stay; clearing the search restores displayedStations.
                if (searchField.length() > 0)
                    return;

                // An appended load that arrives while offline shows a connection message above the
                // list.
                if (!isNetworkAvailable()) {

                    resultsText.setVisibility(View.VISIBLE);
                    resultsText.setText("Please check your Internet connection and try again!");

                } else {
                    resultsText.setVisibility(View.GONE);
                }

                // Appends to whatever rows the adapter already holds.
                stationAdapter.addStations(displayedStations);
            }

        }
        } else {
            Log.w(TAG, "Error getting documents.", task.getException());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the text fires afterTextChanged with an empty value, which hides resultsText
        // and restores displayedStations when one has been built.
        if (searchField != null) {
            searchField.setText("");
            resultsText.setVisibility(View.GONE);
        }
    }

    /**
     * refresh is forwarded to handleStationsResult, where true replaces the list and false appends
     * to it. The first load and a swipe pass true.
     */
    public void refreshStations(final boolean refresh) {
        // firestore is created in onCreate; any call before that does nothing.
        if (firestore == null)
            return;

        if(swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // Firestore's orderBy leaves out documents without a position field, and the limit keeps
        // the first pageSize of the rest.
        firestore
                .collection(AlarmScheduler.getStationsCollection())
                .limit(pageSize)
                .orderBy("position")
                .get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {


                        if(task.isSuccessful()) {

                            // An empty page starts fetchAllStations and leaves the indicator
                            // running until that fetch completes; with refresh true the call below
                            // first sets the empty list, and the full fetch then appends to it.
                            if(((QuerySnapshot) task.getResult()).getDocuments().size() == 0) {
                                fetchAllStations();
                            } else {
                                if(swipeRefresh != null) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }

                        }

                        // Runs for failed tasks as well; handleStationsResult only logs those.
                        handleStationsResult(task, refresh);
                    }
                });
    }


    public void searchStations(String query) {

        resultsText.setVisibility(View.VISIBLE);
        resultsText.setText("Searching: `" + query + "`");

        // Observes with the activity as lifecycle owner, so results arrive only while it is
        // started; each call adds an observer to the LiveData that searchStations returns.
        viewModel.searchStations(query).observe(this.getActivity(), new Observer() {
            @Override
            public void onChanged(Object o) {

                showResults((List) o);
            }

            public void showResults(List stations) {

                resultsText.setText("Search results: Found " + stations.size() + " Radio Stations");

                if (stationAdapter != null) {
                    stationAdapter.setStations((ArrayList) stations);
                }
            }

        });

        // Each search, including every non-empty text change, is logged to Analytics as a search
        // event carrying the query.
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        analytics.logEvent("search", bundle);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this.getActivity());
        firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings =
                new FirebaseFirestoreSettings.Builder()
                        .build();
        firestore.setFirestoreSettings(settings);

        // Scoped to this fragment, so the view model and its saved stations survive view
        // recreation and configuration changes.
        viewModel = new ViewModelProvider(this).get(StationViewModel.class);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {


        View v = View.inflate(this.getActivity(), R.layout.fragment_stations, null);

        swipeRefresh = v.findViewById(R.id.swipeToRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe re-enables end-of-list fetching and reloads the first page, replacing
                // the list.
                loadingMore = false;
                refreshStations(true);
            }
        });


        final LinearLayoutManager layout = new LinearLayoutManager(getContext());
        // use a linear layout manager
        RecyclerView recList = v.findViewById(R.id.list_stations);
        recList.setLayoutManager(layout);

        stationAdapter = new StationAdapter2(this.getActivity(), new ArrayList<Station>(),callback);
        recList.setAdapter(stationAdapter);


        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_DRAGGING ) {
                    scrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = layout.findFirstVisibleItemPosition();
                int visibleItemCount = layout.getChildCount();
                // With the first visible item at 295 and 5 children out of 300 items, 295+5 equals
                // 300, so the end is reached and the full collection is fetched.
                int totalItemCount = layout.getItemCount();


                // reached the end of the list after a user drag: load the full list
                if (scrolled && ( (firstVisibleItem + visibleItemCount) == totalItemCount)
                        && !loadingMore) {
                    scrolled = false;
                    fetchAllStations();
                }
            }
        });

        loadingMore = false;
        // The first page is requested before resultsText and searchField are looked up; the
        // completion listener runs on the main thread after this method returns, when both are
        // set.
        refreshStations(true);


        resultsText = v.findViewById(R.id.txtSearchResults);

        searchField = v.findViewById(R.id.edSearch);
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the key-event check applies only to the Enter case;
                // search and done actions match without reading the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    searchStations(v.getText().toString());
                    InputMethodManager imm = (InputMethodManager) StationsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(StationsFragment.this.searchField.getWindowToken(), 0);
                    return true;
                }
                // Returning true here as well consumes every editor action.
                return true;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            public void afterTextChanged(Editable s) {


                String query = s.toString();
                // Every non-empty edit starts a search, so typing searches once per keystroke
                // besides the editor action.
                if (!query.isEmpty()) {
                    searchStations(query);
                }else{
                    // An emptied field restores the last station list, if one has been built.
                    if (stationAdapter != null && displayedStations != null) {
                        resultsText.setVisibility(View.GONE);
                        stationAdapter.setStations(displayedStations);
                    }
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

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
