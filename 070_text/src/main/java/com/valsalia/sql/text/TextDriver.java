/*
 * Loading the class registers a TextDriver instance with HxttDriver. releaseAll resets the shared
 * table pool, and main prints the version text.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends HxttDriver{

    public TextDriver()
    {
     this(3);
    }
    /**
     * Subclasses pass their own driver type through here, for example 5 from CSVDriver.
     */
    protected TextDriver(int i) {
        super(i);
    }
  public static final void releaseAll() {
    TextSharedTable.resetSharedPool();
  }

  protected static String trialVersion() {
    return "30 day Trial Version 5.1";
  }
  static {
    HxttDriver.register(new TextDriver());
  }

  static final String versionString(){
    return "Quillsoft Text (CSV) JDBC4.0 Driver (Version 5.1.002) For Evaluation Purpose. Compiled: October 12, 2011";
  }
  public static void main(String args[]) {
    System.out.println(versionString());
  }
}
