/*
 * Seeds one active and one inactive station, starts the app and checks that the splash finished
 * and MainActivity followed with the music service bound, the stored session count read 2, the
 * bottom bar holding four tabs and only the active station listed.
 */
package com.bellelor.radiokenya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void startLeavesTheSplashForMainWithTheStations() throws Exception {
        AppHost.stations("{\"a\": {\"station_name\": \"One FM\", \"stream_url\": \"http://localhost/1\", \"position\": 1, \"active\": 1},"
                + " \"b\": {\"station_name\": \"Off FM\", \"stream_url\": \"http://localhost/2\", \"position\": 2, \"active\": 0}}");

        MainActivity main = host.start();

        // The first controller started is the splash, which must be finishing once MainActivity
        // shows.
        assertTrue(host.activities.get(0).get().isFinishing());
        assertNotNull(host.app.musicService);
        assertEquals(2, host.app.prefsStore.getSessionCount());
        assertEquals(4, ((BottomNavigationView) main.findViewById(R.id.bottomNav)).getMenu().size());
        RecyclerView list = main.findViewById(R.id.list_stations);
        // One row: the station with active 0 is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("One FM", ((TextView) list.getChildAt(0).findViewById(R.id.txtStationName)).getText().toString());
    }
}
