/*
 * Builds a full-text (FTS3) index of stations in an SQLite database managed by Room, and answers
 * prefix searches on station names. saveStations deletes the "radio-global" file and builds a new
 * database whose create callback fills fts_table from the given list. searchStations then queries
 * the public database field and wraps the matching rows in LiveData. saveStations must run before
 * searchStations, because database stays null until it does.
 */
package com.bellelor.radiokenya;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import model.Station;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class StationViewModel extends AndroidViewModel {

    public AppDatabase database;
    private final Application application;

    public StationViewModel(Application application) {
        super(application);
        this.application = application;
    }

    public void saveStations(List<Station> stations) {
        Log.v("RDatabase","Saving stations "+stations.size());
        // Deleting the file first forces Room to create the database again, so onCreate fires and
        // the index holds only this list; if the file still existed, onCreate would be skipped and
        // the old rows kept.
        application.deleteDatabase("radio-global");
        RoomDatabase.Builder<AppDatabase> databaseBuilder = Room
                .databaseBuilder(application.getApplicationContext(), AppDatabase.class, "radio-global");
        databaseBuilder.addCallback(new RoomDatabase.Callback() {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
                // The FTS3 columns hold text, which is why the id and bitrate are turned into
                // strings with String.valueOf before they are inserted.
                db.execSQL("CREATE VIRTUAL TABLE fts_table USING fts3(auto_id,station_name,stream_url,img_url,bitrate)");
                for (Station station : stations) {
                    // Each value is quoted by sqlEscapeString, which doubles embedded single
                    // quotes, so a name like O'Neil becomes 'O''Neil' and cannot end the literal
                    // early.
                    db.execSQL("INSERT INTO fts_table(auto_id,station_name,stream_url,img_url,bitrate) " +
                            "VALUES (" + DatabaseUtils.sqlEscapeString(String.valueOf(station.id)) +
                            "," + DatabaseUtils.sqlEscapeString(station.name) +
                            "," + DatabaseUtils.sqlEscapeString(station.streamUrl) +
                            "," + DatabaseUtils.sqlEscapeString(station.imageUrl) +
                            "," + DatabaseUtils.sqlEscapeString(String.valueOf(station.bitrate)) + ")");
                }
            }
        });

        // build() does not open the file; the onCreate callback, and so every insert, runs on the
        // first access, which here is the first searchStations call.
        database = databaseBuilder.build();
    }

    public LiveData<List<Station>> searchStations(String query) {

        String matchQuery = "SELECT * FROM fts_table WHERE station_name MATCH ?";
        // Appending "*" makes MATCH a prefix search: the query "cap" becomes "cap*" and matches
        // any name with a word starting with cap, such as "Capital FM".
        Cursor cursor = database.query(matchQuery, new Object[]{query + "*"});

        List<Station> matchedStations = new ArrayList<>();
        MutableLiveData<List<Station>> liveResults = new MutableLiveData<>();

        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Station station = new Station();
            // Each column is read back by name as a string, matching the text that saveStations
            // stored.
            station.id =  cursor.getString(cursor.getColumnIndex("auto_id"));
            station.name =  cursor.getString(cursor.getColumnIndex("station_name"));
            station.streamUrl =  cursor.getString(cursor.getColumnIndex("stream_url"));
            station.imageUrl =  cursor.getString(cursor.getColumnIndex("img_url"));
            station.bitrate =  cursor.getString(cursor.getColumnIndex("bitrate"));
            matchedStations.add(station);
            cursor.moveToNext();
        }

        cursor.close();

        // setValue is the synchronous setter, so the returned LiveData already holds the list when
        // the method returns.
        liveResults.setValue(matchedStations);

        return liveResults;
    }

}
