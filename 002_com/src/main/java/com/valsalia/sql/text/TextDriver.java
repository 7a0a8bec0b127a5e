/*
 * Text-table JDBC driver that registers an instance with HxttDriver when the class loads, using
 * driver mode 3; subclasses pass their own mode, releaseAll clears the shared table resource cache
 * and main prints the banner.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends HxttDriver {
  static {
    com.valsalia.sql.HxttDriver.register(new TextDriver());
  }

  public TextDriver() {
    this(3);
  }

  protected TextDriver(int driverMode) {
    super(driverMode);
  }

  public final static void releaseAll() {
    FixedWidthTextTable.clearResourceCache();
  }

   /**
    * Returns the driver banner.
    *
    * @return String
    */
   private static final String getBanner() {
     return "Veltrax Text (CSV) JDBC3.0 Driver (Version 5.2.177) For Evaluation Purpose. Compiled: February 10, 2017";
   }

   /**
    * @param args String[]
    */
   public static void main(String[] args) {
     System.out.println(getBanner());
   }
}
