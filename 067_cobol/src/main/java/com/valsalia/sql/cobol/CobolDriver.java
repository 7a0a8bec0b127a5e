/*
 * Registers one driver instance with the shared base driver when the class is loaded, reports
 * version 2.0, and offers a static call that empties the shared table cache; main prints the
 * driver description.
 */
package com.valsalia.sql.cobol;

/**
 * <p>Description: This is Cobol JDBC driver class.</p>
 */

public class CobolDriver extends com.valsalia.sql.HxttDriver {
  protected static String getTrialBanner(){
    return "30 day Trial Version 2.0";
  }
  private static final String getDriverInfo(){
    return "HXTT Cobol JDBC4.0 Driver (Version 2.0.002) For Evaluation Purpose. Compiled: October 12, 2011";
  }
  static{
    // Loading the class is enough to register, so callers need not construct the driver
    // themselves.
    com.valsalia.sql.HxttDriver.register(new CobolDriver());
  }

  public CobolDriver(){
    super(15);
  }

  public final static void releaseAll(){
    CobolSharedTable.clearSharedCache();
  }
  protected final static int majorVersion = 2;
  protected final static int minorVersion = 0;

  public int getMajorVersion() {
    return majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  public static void main(String[] args){
    System.out.println(getDriverInfo());
  }
}
