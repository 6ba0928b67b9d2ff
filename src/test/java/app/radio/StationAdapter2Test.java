/*
 * Checks how StationAdapter2 merges added stations and how it decides that a station is a
 * favourite, using the Robolectric app that AppHost provides.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellelor.radiokenya.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.radio2.PrefsStore;
import model.Station;

import static app.radio2.PrefsStoreTest.station;

@RunWith(RobolectricTestRunner.class)
public class StationAdapter2Test {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void addStationsSkipsSameIdOrSameNameButNotRepeatsWithinTheBatch() {
        StationAdapter2 adapter = new StationAdapter2(host.app, new ArrayList<>(Arrays.asList(station("a", "One FM"))), null);
        // Of the four added, id a is dropped as a repeated id and ONE fm as the same name in other
        // case, while both New FM entries are kept, so 1 + 2 = 3 items.
        adapter.addStations(new ArrayList<>(Arrays.asList(station("a", "Renamed FM"), station("z", "ONE fm"),
                station("n", "New FM"), station("n", "New FM"))));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void stationsFavouriteCheckMatchesTheId() {
        StationAdapter2 adapter = new StationAdapter2(host.app, new ArrayList<>(), null);
        PrefsStore store = new PrefsStore(host.app);
        store.addFavourite(station("a", "One FM"));
        // The favourite is saved through PrefsStore and matched by id, so a renamed station still
        // counts and a same-named one with another id does not.
        assertTrue(adapter.isFavourite(station("a", "Renamed FM")));
        assertFalse(adapter.isFavourite(station("b", "One FM")));
    }
}
