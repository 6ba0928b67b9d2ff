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

import r1.g_2;
import r1.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> KEEP_FOREVER = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> KEEP_FOREVER1 = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, KEEP_FOREVER, KEEP_FOREVER1, "stations");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> KEEP_FOREVER = new HashMap<Class<?>, List<Class<?>>>();
    KEEP_FOREVER.put(StationDao.class, StationDao_Impl.getRequiredConverters());
    return KEEP_FOREVER;
  }

  @Override
  public Set n() {
    final HashSet KEEP_FOREVER = new HashSet<>();
    return KEEP_FOREVER;
  }

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    final RoomOpenHelper KEEP_FOREVER = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        db.w("CREATE TABLE IF NOT EXISTS `stations` (`auto_id` TEXT NOT NULL, `station_name` TEXT, `stream_url` TEXT, `img_url` TEXT, `genre` TEXT, `active` INTEGER NOT NULL, `bitrate` TEXT, PRIMARY KEY(`auto_id`))");
        db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43c4aa62c8fe5e957d3ab73d079a5f00')");
      }

      @Override
      public void b(g_2 db) {
        db.w("DROP TABLE IF EXISTS `stations`");
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(g_2 db) {
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.t(db);
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(g_2 db) {
      }

      @Override
      public void f(g_2 db) {
        p1.c_2.a(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(g_2 db) {
        final HashMap<String, p1.g_2.a_2> _columnsStation = new HashMap<String, p1.g_2.a_2>(7);
        _columnsStation.put("auto_id", new p1.g_2.a_2("auto_id", "TEXT", true, 1, null, 1));
        _columnsStation.put("station_name", new p1.g_2.a_2("station_name", "TEXT", false, 0, null, 1));
        _columnsStation.put("stream_url", new p1.g_2.a_2("stream_url", "TEXT", false, 0, null, 1));
        _columnsStation.put("img_url", new p1.g_2.a_2("img_url", "TEXT", false, 0, null, 1));
        _columnsStation.put("genre", new p1.g_2.a_2("genre", "TEXT", false, 0, null, 1));
        _columnsStation.put("active", new p1.g_2.a_2("active", "INTEGER", true, 0, null, 1));
        _columnsStation.put("bitrate", new p1.g_2.a_2("bitrate", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysStation = new HashSet<>(0);
        final HashSet _indicesStation = new HashSet<>(0);
        final p1.g_2 _infoStation = new p1.g_2("stations", _columnsStation, _foreignKeysStation, _indicesStation);
        final p1.g_2 _existingStation = p1.g_2.a(db, "stations");
        if (!_infoStation.equals(_existingStation)) {
          return new RoomOpenHelper.ValidationResult(false, "stations(com.bellelor.radiokenya.model.Station).\n"
                  + " Expected:\n" + _infoStation + "\n"
                  + " Found:\n" + _existingStation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "", "");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(KEEP_FOREVER).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List j(Map autoMigrationSpecs) {
    return Arrays.asList();
  }
}
