package com.valsalia.sql.common;

import java.sql.Driver;

/**
 * The driver that opened a connection.
 */
public class DriverContext {
  private final Driver driver;

  public DriverContext(Driver driver) {
    this.driver = driver;
  }

  public Driver getDriver() {
    return driver;
  }
}
