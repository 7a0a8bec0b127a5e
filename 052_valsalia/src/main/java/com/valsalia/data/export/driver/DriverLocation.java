/*
 * Pairs a package path with the fully qualified driver class name.
 */
package com.valsalia.data.export.driver;

public interface DriverLocation {

  public String getPackagePath();

  public String getClassName();
}
