package app.radio2;

import static org.junit.Assert.assertEquals;

import com.bellelor.radiokenya.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.Station;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    @Rule
    public AppHost host = new AppHost();

    public static Station station(String id, String name) {
        Station station = new Station();
        station.id = id;
        station.name = name;
        return station;
    }

    @Test
    public void favouritesKeepDuplicatesAndRemovalByNameDropsThemTogether() {
        PrefsStore store = new PrefsStore(host.app);
        store.addFavourite(station("a", "One FM"));
        store.addFavourite(station("a", "One FM"));
        store.addFavourite(station("b", "Two FM"));
        assertEquals(3, store.getFavourites().size());

        store.removeFavourite("One FM");
        assertEquals(1, store.getFavourites().size());
        assertEquals("Two FM", store.getFavourites().get(0).name);
        store.removeFavourite("a");
        assertEquals(1, store.getFavourites().size());
    }
}
