package com.valsalia.data.export.driver;

/**
 * Matches (compareTo gives 0) a driver class name, or a driver whose entry names a class, that is
 * one of the given driver classes; anything else, null included, gives 1.
 */
class DriverClassFilter implements Comparable {
  private final String[] driverClasses;

  DriverClassFilter(String[] driverClasses) {
    this.driverClasses = driverClasses;
  }

  public int compareTo(Object o) {
    String className = null;
    if (o instanceof String) {
      className = (String) o;
    } else if (o instanceof JdbcDriver && ((JdbcDriver) o).getEntry() != null) {
      className = ((JdbcDriver) o).getEntry().getClassName();
    }
    for (int i = 0; className != null && i < driverClasses.length; i++) {
      if (className.equals(driverClasses[i])) {
        return 0;
      }
    }
    return 1;
  }
}
