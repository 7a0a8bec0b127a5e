/*
 * Registers a driver instance when the class loads and reports version 2.2. releaseAll drops the
 * table and workbook caches, then asks the JVM to run finalization and garbage collection. main
 * prints a banner line.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for Excel files.
 */
public class ExcelDriver extends HxttDriver
{   

  static
  {   HxttDriver.register(new ExcelDriver());
  }
  
  /** 
   *  Creates an JDBC Driver instance
   */
  public ExcelDriver()
  { 
    // Passes driver type 11, where EmbeddedDriver passes 12.
    super(11);
  }

  /** 
   *  Clears all internal caches
   *
   */
  public static final void releaseAll()
  {  
    ExcelTable.resetTableCache();
    Workbook.clearCache();

    System.runFinalization();
    System.gc();
  }

  protected final static int majorVersion = 2;

  protected final static int minorVersion = 2;
  
  public int getMajorVersion()
  { return majorVersion;
  }

  public int getMinorVersion()
  { return minorVersion;
  }
  /**
   * Gives "Version 2.2" from the two constants.
   */
  protected static String getVersion()
  {   return new StringBuffer().append("Version ").append(majorVersion).append('.').append(minorVersion).toString();
  }

  private final static String getBanner()
  {  
    return new StringBuffer().append("Acme Excel JDBC3.0 Driver (Version ").append(majorVersion).append('.').append(minorVersion).append(".").append("065").append(") Compiled: ").append("June 10, 2009").toString();    
  }

  public static void main(String[] args)
  {   System.out.println(getBanner());
  }
}
