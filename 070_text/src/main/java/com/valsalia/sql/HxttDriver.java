package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.DriverContext;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers. A driver's type is its row in SQLState.Driver_Infos; it accepts the URL
 * prefixes of the rows that name its class. A driver that a user registers hands its connections
 * on to the embedded driver of the next row, which opens the files.
 */
public class HxttDriver implements Driver {
  private static final Map<Integer, HxttDriver> REGISTERED = new HashMap<>();

  /** This release of the drivers: 5.1. */
  private static final int MAJOR_VERSION = 5;
  private static final int MINOR_VERSION = 1;

  protected final int driverType;

  protected HxttDriver(int driverType) {
    this.driverType = driverType;
  }

  /** Registers the driver with DriverManager, once for each type. */
  protected static synchronized void register(HxttDriver driver) {
    if (REGISTERED.containsKey(driver.driverType)) {
      return;
    }
    try {
      DriverManager.registerDriver(driver);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    REGISTERED.put(driver.driverType, driver);
  }

  protected DriverContext getDriverContext() {
    return new DriverContext(this);
  }

  /** The Driver_Infos row whose prefix the URL has among this driver's rows, or -1. */
  int rowOf(String url) {
    if (url == null) {
      return -1;
    }
    for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
      String[] row = SQLState.Driver_Infos[i];
      String prefix = row[SQLState.URL_Offset];
      if (row[SQLState.Class_Offset].equals(getClass().getName())
          && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    return rowOf(url) >= 0;
  }

  /** Hands the connection on to the embedded driver, its URL's prefix replaced by that driver's. */
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    int row = rowOf(url);
    if (row < 0) {
      return null;
    }
    String[] embedded = SQLState.Driver_Infos[row + 1];
    Driver driver;
    try {
      driver = (Driver) Class.forName(embedded[SQLState.Class_Offset]).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw SQLState.SQLException("No driver for " + embedded[SQLState.URL_Offset] + ": " + e, 0x8000);
    }
    String rest = url.substring(SQLState.Driver_Infos[row][SQLState.URL_Offset].length());
    return driver.connect(embedded[SQLState.URL_Offset] + rest, info);
  }

  /** The drivers read their options from the properties as they open, and require none. */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return MAJOR_VERSION;
  }

  @Override
  public int getMinorVersion() {
    return MINOR_VERSION;
  }

  /** The drivers don't pass the JDBC compliance tests: they speak SQL over plain files. */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
  }
}
