/*
 * Holds a delegate JDBC Driver that subclasses create through loadDriver, and forwards connection
 * requests to it. The first connect runs loadDriver(true); a non-null result is an error message
 * thrown as SQLException, otherwise the initialized flag stops later reloads. The selected
 * DriverLocation and display name are kept here for subclasses and toString.
 */
package com.valsalia.data.export.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * The driver.
 */
abstract class AbstractDriver implements JdbcDriver {
  protected boolean initialized = false;
  protected Driver driver = null;
  private String name = null;
  DriverLocation entry = null;

  /**
   * Contract used by connect: fill driver and return null on success, or return an error message.
   */
  protected abstract String loadDriver(boolean regDriver);

  public Connection connect(String url, Properties info) throws SQLException {
    String message = null;
    if (!this.initialized) {
      if ((message = this.loadDriver(true)) != null) {
        throw new SQLException(message);
      }
      this.initialized = true;
    }

    // A URL the delegate rejects is reported here rather than passed to Driver.connect.
    if (!this.driver.acceptsURL(url)) {
      throw new SQLException("this driver cannot build connection for \""
          + url + "\" ");
    }
    return this.driver.connect(url, info);
  }

  public abstract List getEntries();

  public DriverLocation getEntry() {
    return this.entry;
  }

  public String getName() {
    return name;
  }

  public abstract String[] getPackages();

  public abstract boolean usesSystemLoader();

  public void setEntry(final DriverLocation location) {
    this.entry = location;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String toString() {
    return this.getName();
  }
}
