package dao;

import androidx.room.Dao;

/**
 * Data access object of the stations table.
 */
@Dao
public interface StationDao {
}
