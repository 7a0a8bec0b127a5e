package com.valsalia.sql.common;

import java.sql.Driver;

/**
 * The driver that opened a connection, and its type.
 */
public class DriverContext {
  private final Driver driver;
  private final int driverType;

  public DriverContext(Driver driver, int driverType) {
    this.driver = driver;
    this.driverType = driverType;
  }

  public Driver getDriver() {
    return driver;
  }

  public int getDriverType() {
    return driverType;
  }
}
