/*
 * Static entry points for building a driver-class filter, probing class names on the class path
 * and reaching the shared preferences-backed store.
 */
package com.valsalia.data.export.driver;

import com.valsalia.data.export.jdbc.util.DbType;

import java.util.ArrayList;
import java.util.List;

public final class DriverFactory {

  private DriverFactory() {
  }

  public static Comparable createFilter(String[] driverClasses) {
    return new DriverClassFilter(driverClasses);
  }

  public static JdbcDriver findDriver(DbType dbType, String[] driverClasses) {
    List driverEntries = new ArrayList();
    boolean found = false;
    // Each name is probed with Class.forName and names that throw an exception are skipped, so for
    // {A, B} with only B loadable the result wraps one entry for B.
    for (int i = 0; i < driverClasses.length; i++) {
      String className = driverClasses[i];
      try {
        Class.forName(className);
        DriverEntry e = new DriverEntry(null, className);
        driverEntries.add(e);
        found = true;
      } catch (Exception e) {
      }
    }

    if (found) {// found some available drivers
      return new ClassNameDriver(dbType, driverEntries);
    }
    return null;// return null if can't found any available driver on System CLasspath
  }

  public static DriverStore getDriverStore() {
    return PreferencesDriverStore.getInstance();
  }

}
