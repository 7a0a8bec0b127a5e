package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for DBF files. An instance registers itself when the class is loaded.
 */
public class DBFDriver extends HxttDriver {

  static {
    // Registering in the static initializer makes loading this class enough to make the driver
    // available to HxttDriver.
    HxttDriver.registerDriver(new DBFDriver());
  }
  public DBFDriver() {
    super(1);
  }

  /*
   * Clears the table cache, then runs finalization and garbage collection.
   */
  public static final void releaseAll() {
    // The cache is cleared first so the cached tables are no longer held when finalization and
    // collection run.
    DbfTableFile.clearTableCache();
    System.runFinalization();
    System.gc();
  }

  protected static String getVersion() {
    return "Version 3.0";
  }

  private final static String getDriverInfo() {
    return "Acme DBF JDBC3.0 Driver (Version 3.0.020) Compiled: September 19, 2006";
  }
  
  public static void main(String cmds[]) {
    System.out.println(getDriverInfo());
  }

}
