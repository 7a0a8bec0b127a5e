/*
 * Registers a TextDriver with HxttDriver when the class loads, lets releaseAll clear the shared
 * TextTable pool, and prints a banner from main.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**
 * The root driver for CSV JDBC driver.
 */

public class TextDriver extends HxttDriver{
 static {
 HxttDriver.register(new TextDriver());
 }
 public TextDriver(){this(3);}
 protected TextDriver(int v){super(v);}

 public static final void releaseAll() {
 TextTable.clearSharedPool();
 }

 private static final String getBanner() {return "Acme Text (CSV) JDBC3.0 Driver (Version 7.0.030) For Evaluation Purpose. Compiled: September 05, 2019";}
 /**
 * Prints the driver banner.
 */
 public static void main(String arg[]){
  System.out.println(getBanner());
 }
}
