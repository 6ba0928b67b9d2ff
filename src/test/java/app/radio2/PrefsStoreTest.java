/*
 * Checks how PrefsStore keeps favourites and reminders in the Robolectric application's storage:
 * duplicate favourites, removal by name, and one reminder per station.
 */
package app.radio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.Reminder;
import model.Station;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    private final PrefsStore store = new PrefsStore(RuntimeEnvironment.getApplication());
    private final Station one = new Station();

    /**
     * Public so StationAdapter2Test can build stations the same way.
     */
    public static Station station(String id, String name) {
        Station station = new Station();
        station.id = id;
        station.name = name;
        return station;
    }

    private static Reminder reminder(String stationName, String time) {
        Reminder reminder = new Reminder();
        reminder.stationName = stationName;
        reminder.time = time;
        return reminder;
    }

    @Test
    public void favouritesKeepDuplicatesAndRemovalByNameDropsThemTogether() {
        // The same station added twice is stored twice, so the count reaches 3.
        store.addFavourite(station("a", "One FM"));
        store.addFavourite(station("a", "One FM"));
        store.addFavourite(station("b", "Two FM"));
        assertEquals(3, store.getFavourites().size());

        // Removal matches names, so both One FM entries go; passing the id a matches no name and
        // leaves Two FM in place.
        store.removeFavourite("One FM");
        assertEquals(1, store.getFavourites().size());
        assertEquals("Two FM", store.getFavourites().get(0).name);
        store.removeFavourite("a");
        assertEquals(1, store.getFavourites().size());
    }

    @Test
    public void keepsOneReminderPerStation() {
        one.name = "One FM";
        // With no saved reminder, a blank one with no time and no days comes back.
        Reminder blank = store.getReminderFor(one);
        assertTrue(blank.time == null && blank.days.isEmpty() && !store.hasReminderFor(one));

        store.saveReminder(reminder("One FM", "07:30"));
        store.saveReminder(reminder("Two FM", "08:00"));
        // Saving a second reminder for One FM replaces the first and puts it after Two FM, as the
        // described order shows.
        store.saveReminder(reminder("One FM", "09:15"));
        assertEquals("Two FM 08:00, One FM 09:15", describe());
        assertTrue(store.hasReminderFor(one));
        assertEquals("09:15", store.getReminderFor(one).time);

        // Removal matches on the station name alone, so the time can be null here.
        store.removeReminder(reminder("One FM", null));
        assertEquals("Two FM 08:00", describe());
        assertFalse(store.hasReminderFor(one));
    }

    /**
     * Joins each stored reminder's station name and time, comma separated, in store order.
     */
    private String describe() {
        StringBuilder text = new StringBuilder();
        for (Reminder r : store.getReminders()) text.append(text.length() > 0 ? ", " : "").append(r.stationName).append(' ').append(r.time);
        return text.toString();
    }
}
