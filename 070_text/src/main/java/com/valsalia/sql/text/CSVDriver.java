package com.valsalia.sql.text;

/**
 * Differs from TextDriver only in the type code it passes to the base driver.
 */
public class CSVDriver extends TextDriver {

  public CSVDriver() {
    super(5);
  }

  static {
    // As TextDriver does, so that loading the class registers the driver for jdbc:csv: URLs.
    register(new CSVDriver());
  }
}
