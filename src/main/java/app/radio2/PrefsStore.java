/*
 * Keeps the app's settings in shared preferences: the current station, a favourites list, a
 * reminder list and a few counters and flags. Objects are stored as letter strings from
 * SerialUtils and read back by deserializing. A missing key deserializes the serialized default,
 * and a read failure returns a fresh object or an empty list. List updates read the whole list,
 * change a copy and write it back. Reminders are matched by stationName, and saveReminder keeps
 * one reminder per station name.
 */
package app.radio2;

import android.content.Context;

import model.Reminder;
import model.Station;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every value lives in the "PREFS" file opened with MODE_PRIVATE. commit() writes
 * synchronously.
 */
public class PrefsStore {
    /**
     * Used only to open the preferences file on each call; nothing read from it is cached.
     */
    private final Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    public Station getStation() {
        try {
            // With no stored value, the default is a serialized new Station, so the round trip
            // returns a fresh Station rather than null.
            return (Station) SerialUtils.deserialize(context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("station", SerialUtils.serialize(new Station())));
        } catch (IOException |ClassNotFoundException e) {
            e.printStackTrace();
            return new Station();
        }
    }

    public void setStation(Station station) {
        try {
            context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("station", SerialUtils.serialize(station)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addFavourite(Station station) {
        // Nothing checks for an existing entry, so adding the same station twice stores it twice.
        // removeFavourite then drops every entry with that name.
        ArrayList<Station> favourites = getFavourites();
        favourites.add(station);
        try {
            context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("favourites", SerialUtils.serialize(favourites)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Station> getFavourites() {
        try {
            return (ArrayList<Station>) SerialUtils.deserialize(context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("favourites", SerialUtils.serialize(new ArrayList<Station>())));
        } catch (IOException |ClassNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public int getSessionCount() {
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("session_count", 0);
    }

    /**
     * Reads the count and writes it plus one. With no key present, the first call stores 1.
     */
    public void incrementSessionCount() {
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .edit().putInt("session_count", getSessionCount() + 1).commit();
    }

    public boolean isAdsEnabled() {
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("ENABLE_ADS", false);
    }

    public void setAdsEnabled(boolean enabled) {
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("ENABLE_ADS", enabled).commit();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reads as a first run until setFirstRun(false) is
        // called.
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("isFirstRun", true);
    }

    public void setFirstRun(boolean isFirstRun) {
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", isFirstRun).commit();
    }

    public boolean hasRated() {
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getBoolean("hasRated", false);
    }

    public void setRated() {
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("hasRated", true).commit();
    }

    /**
     * Matches by name and removes every favourite whose name equals it. A name with no match
     * rewrites the list unchanged.
     */
    public void removeFavourite(String name) {
        ArrayList<Station> favourites = getFavourites();
        ArrayList<Station> toKeep = new ArrayList<Station>();
        for (Station station : favourites) {
            if (!station.name.equals(name)) {
                toKeep.add(station);
            }
        }
        try {
            context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("favourites", SerialUtils.serialize(toKeep)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Reminder> getReminders() {
        try {
            // Catches Exception rather than just the two checked types, so a bad cast or a corrupt
            // string also gives an empty list.
            return (ArrayList<Reminder>) SerialUtils.deserialize(context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("reminder", SerialUtils.serialize(new ArrayList<Reminder>())));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public boolean hasReminderFor(Station station) {
        ArrayList<Reminder> reminders = getReminders();
        for (Reminder reminder : reminders) {
            if (reminder.stationName.equals(station.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every stored reminder with the same stationName and appends the new one: [A, B] plus a
     * new B gives [A, B'].
     */
    public void saveReminder(Reminder reminder) {
        ArrayList<Reminder> reminders = getReminders();
        ArrayList<Reminder> toKeep = new ArrayList<>();
        for (Reminder r : reminders) {
            if (r.stationName.equals(reminder.stationName)) {
                continue;
            }
            toKeep.add(r);
        }
        toKeep.add(reminder);
        try {
            context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("reminder", SerialUtils.serialize(toKeep)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes by stationName, not by identity, so any reminder for the same station is removed.
     */
    public void removeReminder(Reminder reminder) {
        ArrayList<Reminder> reminders = getReminders();
        ArrayList<Reminder> toKeep = new ArrayList<>();
        for (Reminder r : reminders) {
            if (r.stationName.equals(reminder.stationName)) {
                continue;
            }
            toKeep.add(r);
        }
        try {
            context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("reminder", SerialUtils.serialize(toKeep)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty Reminder, never null, when no station matches. hasReminderFor is how
     * callers tell that case apart.
     */
    public Reminder getReminderFor(Station stationKey) {
        ArrayList<Reminder> reminders = getReminders();
        for (Reminder reminder : reminders) {
            if (reminder.stationName.equals(stationKey.name)) {
                return reminder;
            }
        }
        return new Reminder();
    }
}
