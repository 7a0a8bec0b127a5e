package com.valsalia.sql;

/**
 * The record that a table's expressions, such as column defaults or index keys, are evaluated
 * on.
 */
public class RecordContext {
  private final TableBase table;
  private int recordNumber;
  private byte[] data;
  private int offset;
  private int length;

  public RecordContext(TableBase table) {
    this.table = table;
  }

  public void setRecord(int recordNumber, byte[] data, int offset, int length) {
    this.recordNumber = recordNumber;
    this.data = data;
    this.offset = offset;
    this.length = length;
  }
}
