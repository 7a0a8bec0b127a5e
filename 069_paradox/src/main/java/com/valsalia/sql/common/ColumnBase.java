package com.valsalia.sql.common;

/**
 * Base of a table's column definition: what every column kind shares.
 */
public class ColumnBase {

  /** Charset of the column's text, null for the platform's. */
  private String encoding;

  public String getEncoding() {
    return encoding;
  }

  /** Takes over the shared definition of another column. */
  protected void assign(ColumnBase other) {
    this.encoding = other.encoding;
  }
}
