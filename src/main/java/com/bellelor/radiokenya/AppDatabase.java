package com.bellelor.radiokenya;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import r1.h_2;

/**
 * Database of stations.
 */
public abstract class AppDatabase extends RoomDatabase {

  @Override
  protected InvalidationTracker g() {
    return null;
  }

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    return null;
  }
}
