/*
 * Persistence contract for configurable drivers, plus the preference keys and separators a stored
 * implementation uses. In the preferences store, removeDriver and saveDriver return null on
 * success or an error message.
 */
package com.valsalia.data.export.driver;

public interface DriverStore {

  static final String classNameKey = "DriverClassName";
  static final String classPackagePathKey = "DriverClassPackagePath";
  static final String packageListKey = "DriverPackageList";
  static final String classesKey = "DriverClasses";
  /**
   * listSeparator joins package paths in the packageListKey value, for example "a.jar,b.jar".
   */
  static final String listSeparator = ",";
  static final String itemSeparator = ";";

  public ConfigurableDriver createDriver(String name);

  public DriverLocation createEntry(String packagePath, String className);

  public String removeDriver(ConfigurableDriver driver);

  public ConfigurableDriver readDriver(String name);

  public String[] listDrivers(Comparable filter);

  public String saveDriver(ConfigurableDriver driver);
}
