/*
 * Contract for a named JDBC driver wrapper: connecting, the selected class location, candidate
 * entries and packages, and whether the system class loader is used.
 */
package com.valsalia.data.export.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public interface JdbcDriver {

  public Connection connect(String url, Properties info) throws SQLException;

  public List getEntries();

  public DriverLocation getEntry();

  public String getName();

  public String[] getPackages();

  public boolean usesSystemLoader();

  void setEntry(DriverLocation driverEntry);

}
