/*
 * Minimal handle contract: open a connection, read or set the selected driver location, and read
 * the name.
 */
package com.valsalia.data.export.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface DriverHandle {

  Connection connect(String url, Properties info) throws SQLException;

  DriverLocation getEntry();

  String getName();

  void setEntry(DriverLocation location);

}
