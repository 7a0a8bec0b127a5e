/*
 * When the class loads, it creates one instance and registers it with the driver base class. It
 * also gives a static way to clear the shared table cache, a name-and-version string, and a main
 * that prints a banner.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends HxttDriver {
  private static final String VERSION= "7.1.252";
  /**
   * The public constructor passes 3. Subclasses pass their own value through the protected
   * constructor, and EmbeddedDriver passes 4.
   */
  public TextDriver() { this(3); }

  protected TextDriver(int majorVersion){ super(majorVersion);}

  static {
    HxttDriver.register(new TextDriver());
  }

  /**
   * Releases the shared cache of text tables.
   */
  public static final void releaseAll()
  {
     IndexedTextTable.clearSharedCache();
  }

  public String toString() {
 return "HXTT Text (CSV) "+VERSION;
  }
 private final static String banner()
  {
    return "HXTT Text (CSV) JDBC3.0 Driver (Version "+VERSION+") For Evaluation Purpose. Compiled: April 21, 2024\r\n"+
"Copyright: Robin Example";
  }
  public static void main(String [] args)
  {
    System.out.println(banner());
  }
}
