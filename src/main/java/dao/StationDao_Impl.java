/*
 * Implements the empty station access interface and declares that it needs no type converters.
 */
package dao;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StationDao_Impl implements StationDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
