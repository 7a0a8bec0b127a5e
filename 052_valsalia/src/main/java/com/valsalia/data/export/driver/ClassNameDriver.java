/*
 * Driver handle for classes reachable on the application class path, named from a database type or
 * string. The first entry of the given list becomes the selected location, and loadDriver
 * instantiates that class name through Class.forName, returning the exception message on failure.
 */
package com.valsalia.data.export.driver;

import com.valsalia.data.export.jdbc.util.DbType;

import java.sql.Driver;
import java.util.List;

final class ClassNameDriver extends AbstractDriver {
  List entries;

  ClassNameDriver(final DbType t, final List entries) {
    this(t.toString(), entries);
  }

  ClassNameDriver(final String t, final List entries) {
    // For a type whose text is X the name becomes "X JDBC @System.ClassPath".
    this.setName(t + " JDBC @System.ClassPath");
    this.entries = entries;
    // entries must be non-empty, because get(0) throws on an empty list.
    this.setEntry((DriverLocation) entries.get(0));
  }

  protected String loadDriver(boolean regDriver) {
    if (regDriver) {
      final String className = this.getEntry().getClassName();
      try {
        this.driver = (Driver) Class.forName(className).newInstance();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        return e.getMessage();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return e.getMessage();
      } catch (InstantiationException e) {
        e.printStackTrace();
        return e.getMessage();
      }
      this.initialized = true;
    }
    return null;
  }

  public List getEntries() {
    return this.entries;
  }

  public String[] getPackages() {
    return new String[0];
  }

  public boolean usesSystemLoader() {
    return true;
  }
}
