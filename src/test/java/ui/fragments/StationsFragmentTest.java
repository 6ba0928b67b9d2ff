/*
 * Drives the station list in MainActivity through the host rule, with station data planted by
 * AppHost.stations. It checks where ad rows are inserted, with or without ads, and when the
 * search-results text shows the offline message. It also checks that a swipe refresh replaces the
 * list, that a search narrows it, and that after the activity is recreated a row tap still loads
 * the station into the player. The static helpers start and row are package-visible.
 */
package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellelor.radiokenya.AppHost;
import com.bellelor.radiokenya.MainActivity;
import com.bellelor.radiokenya.StationJobsTest;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Ad rows and the offline message on the appending path (a first query without rows loads the full list). */
@RunWith(RobolectricTestRunner.class)
public class StationsFragmentTest {
    @Rule
    public AppHost host = new AppHost();

    /** 60 stations without a position, so the first query is empty and the full list is appended. */
    static RecyclerView start(AppHost host) throws Exception {
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // Ids run s10 to s69 and names "St 0" to "St 59"; only the first entry has no leading
            // comma.
            many.append(i == 0 ? "" : ",").append(StationJobsTest.doc("s" + (10 + i), "St " + i, "http://localhost/" + i, null, "1"));
        }
        // The documents are joined into one JSON object, which must be planted before host.start.
        AppHost.stations("{" + many + "}");
        MainActivity main = host.start();
        return main.findViewById(R.id.list_stations);
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the screen, so this scrolls and idles up to 20 times
        // until the row at that position has a holder.
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollToPosition(position);
            AppHost.idleFor(100);
        }
        // If the row is still unbound after 20 tries, this throws and the test fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void adRowsGoBefore10And21And43AndShowABannerWhileOffline() throws Exception {
        RecyclerView list = start(host);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 0 marks an ad row.
            if (list.getAdapter().getItemViewType(i) == 0) {
                ads.add(i);
            }
        }

        // 60 stations plus 3 ad rows gives 63.
        assertEquals(63, list.getAdapter().getItemCount());
        // Each ad shifts later stations down by one: stations 10, 21 and 43 sit at 10, 21+1=22 and
        // 43+2=45, and the ads go just before them.
        assertEquals("[10, 22, 45]", ads.toString());
        // The ad at position 10 pushes station "St 10" to position 11.
        assertEquals("St 10", ((TextView) row(list, 11).findViewById(R.id.txtStationName)).getText().toString());
        ViewGroup banner = row(list, 22).findViewById(R.id.adFrameLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child's first child shows the text "Ad".
        assertEquals("Ad", ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString());
        // The message view is two parents above the list.
        TextView message = ((View) list.getParent().getParent()).findViewById(R.id.txtSearchResults);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The offline message shows because this test never marks the network online.
        assertEquals("Please check your Internet connection and try again!", message.getText().toString());
    }

    /** One, Two and Three FM on the first page; Three FM goes before the swipe. */
    @Test
    public void swipeReplacesTheListAndTheFullListStaysOutOfSearchResultsAndRowsPlayAfterARecreate() throws Exception {
        // Positions 1 to 3 give the first query rows, so this test avoids the appending path.
        String two = StationJobsTest.doc("a", "One FM", "http://h/1", 1, "1") + "," + StationJobsTest.doc("b", "Two FM", "http://h/2", 2, "1");
        AppHost.stations("{" + two + "," + StationJobsTest.doc("c", "Three FM", "http://h/3", 3, "1") + "}");
        MainActivity main = host.start();
        RecyclerView list = main.findViewById(R.id.list_stations);
        // The planted data now lacks Three FM, so the refresh must drop it.
        AppHost.stations("{" + two + "}");
        // The private listener field is read by reflection and called directly, so no swipe
        // gesture is needed.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swipeToRefresh))).onRefresh();
        AppHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // a drag that stops short, then a search
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 300, then move and up at y 200: an upward drag of 100 pixels at the same
            // x.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 300 : 200, 0));
        }
        ((EditText) main.findViewById(R.id.edSearch)).setText("One");
        // Idling 500 ms lets the search apply before the count is checked.
        AppHost.idleFor(500);
        assertEquals(1, list.getAdapter().getItemCount());

        // The second controller the host recorded is the one for MainActivity.
        ActivityController<?> controller = host.activities.get(1);
        controller.recreate();
        AppHost.idle();
        // recreate builds a new activity, so the view lookups must use the new instance.
        main = (MainActivity) controller.get();
        row(main.findViewById(R.id.list_stations), 0).findViewById(R.id.card_container).performClick();
        // The player's station name shows the tapped row's name after the recreate.
        assertEquals("One FM", ((TextView) main.findViewById(R.id.player).findViewById(R.id.txtStationName)).getText().toString());
    }

    @Test
    public void adRowsAreHiddenWithAdsOffAndNoOfflineMessageOnline() throws Exception {
        // Turns ads off for this test; the finally block clears the property so later tests see
        // the default.
        System.setProperty("consent.canRequestAds", "false");
        try {
            // Marks the network online before start, so no offline message should appear.
            StationJobsTest.online(host.app);
            RecyclerView list = start(host);
            // The row at position 10, which held an ad in the first test, has its ad frame gone.
            assertEquals(View.GONE, row(list, 10).findViewById(R.id.adFrameLayout).getVisibility());
            assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.txtSearchResults).getVisibility());
        } finally {
            System.clearProperty("consent.canRequestAds");
        }
    }
}
