/*
 * Concrete station database that builds the open helper for the single `stations` table. The open
 * helper creates, drops, opens and validates that table, and the class also registers it for
 * change tracking and empties it on request. The delegate inside reacts to each create, open and
 * migration event and forwards it to the callbacks registered on the database. The schema version
 * is 1, no auto-migrations are declared, and StationDao is the only DAO whose type converters are
 * reported.
 */
package com.bellelor.radiokenya;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.StationDao;
import dao.StationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the stations table is watched for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "stations");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks these against the converters supplied when the database is built; StationDao is
    // the only DAO listed.
    _typeConvertersMap.put(StationDao.class, StationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version to 1, which Room compares with the stored version to
    // decide whether migrations run.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The columns match onValidateSchema exactly: auto_id is the non-null text primary key,
        // and active is the only other NOT NULL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stations` (`auto_id` TEXT NOT NULL, `station_name` TEXT, `stream_url` TEXT, `img_url` TEXT, `genre` TEXT, `active` INTEGER NOT NULL, `bitrate` TEXT, PRIMARY KEY(`auto_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43c4aa62c8fe5e957d3ab73d079a5f00')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `stations`");
        // Callbacks are told about the destructive migration after the table is already dropped.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database reference and the invalidation tracker are set before user callbacks run,
        // so a callback that queries or observes finds them ready.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers left behind after a migration.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStation = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        // The arguments are name, type, not-null, primary-key position (1 for the first key
        // column, 0 for none), default value and origin.
        _columnsStation.put("auto_id", new androidx.room.util.TableInfo.Column("auto_id", "TEXT", true, 1, null, 1));
        _columnsStation.put("station_name", new androidx.room.util.TableInfo.Column("station_name", "TEXT", false, 0, null, 1));
        _columnsStation.put("stream_url", new androidx.room.util.TableInfo.Column("stream_url", "TEXT", false, 0, null, 1));
        _columnsStation.put("img_url", new androidx.room.util.TableInfo.Column("img_url", "TEXT", false, 0, null, 1));
        _columnsStation.put("genre", new androidx.room.util.TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        _columnsStation.put("active", new androidx.room.util.TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsStation.put("bitrate", new androidx.room.util.TableInfo.Column("bitrate", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysStation = new HashSet<>(0);
        final HashSet _indicesStation = new HashSet<>(0);
        final androidx.room.util.TableInfo _infoStation = new androidx.room.util.TableInfo("stations", _columnsStation, _foreignKeysStation, _indicesStation);
        final androidx.room.util.TableInfo _existingStation = androidx.room.util.TableInfo.read(db, "stations");
        // Any difference in name, type, nullability or key position fails the check. For example,
        // an existing table where active allows NULL returns false with both descriptions in the
        // message.
        if (!_infoStation.equals(_existingStation)) {
          return new RoomOpenHelper.ValidationResult(false, "stations(com.bellelor.radiokenya.model.Station).\n"
                  + " Expected:\n" + _infoStation + "\n"
                  + " Found:\n" + _existingStation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "", "");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete and the VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs in one transaction, so the table is emptied all at once or not at all.
      _db.execSQL("DELETE FROM `stations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages back. VACUUM runs
      // only when no transaction is open, because SQLite rejects it inside one, for example when a
      // caller's transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
