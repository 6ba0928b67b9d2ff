/*
 * Declares the Room database type for stations. Both of its hooks return null here, and
 * AppDatabase_Impl overrides both with working versions.
 */
package com.bellelor.radiokenya;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Database of stations.
 */
public abstract class AppDatabase extends RoomDatabase {

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return null;
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    return null;
  }
}
