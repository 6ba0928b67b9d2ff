package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelor.radiokenya.AppHost;
import com.bellelor.radiokenya.MainActivity;
import com.bellelor.radiokenya.StationJobsTest;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            many.append(i == 0 ? "" : ",").append(StationJobsTest.doc("s" + (10 + i), "St " + i, "http://localhost/" + i, null, "1"));
        }
        AppHost.stations("{" + many + "}");
        MainActivity main = host.start();
        return main.findViewById(R.id.list_stations);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void adRowsGoBefore10And21And43AndShowABannerWhileOffline() throws Exception {
        RecyclerView list = start(host);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                ads.add(i);
            }
        }

        assertEquals(63, list.getAdapter().getItemCount());
        assertEquals("[10, 22, 45]", ads.toString());
        assertEquals("St 10", ((TextView) row(list, 11).findViewById(R.id.txtStationName)).getText().toString());
        ViewGroup banner = row(list, 22).findViewById(R.id.adFrameLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString());
        TextView message = ((View) list.getParent().getParent()).findViewById(R.id.txtSearchResults);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Please check your Internet connection and try again!", message.getText().toString());
    }

    @Test
    public void adRowsAreHiddenWithAdsOffAndNoOfflineMessageOnline() throws Exception {
        System.setProperty("consent.canRequestAds", "false");
        try {
            StationJobsTest.online(host.app);
            RecyclerView list = start(host);
            assertEquals(View.GONE, row(list, 10).findViewById(R.id.adFrameLayout).getVisibility());
            assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.txtSearchResults).getVisibility());
        } finally {
            System.clearProperty("consent.canRequestAds");
        }
    }
}
