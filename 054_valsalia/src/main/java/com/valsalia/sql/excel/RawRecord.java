/*
 * Wraps an already encoded record body so it is written back unchanged; serialize returns the
 * stored array itself.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

/**
 * A raw record
 */
class RawRecord extends WritableRecord {
  private byte[] data;

  /**
   * Returns the raw record data.
   */
  protected byte[] serialize(BiffWorkbook wc) {
    return data;
  }

  protected RawRecord(int type, byte [] data) {
    super(type);
    this.data = data;
  }

  protected RawRecord(int type, ByteArrayBuffer data) {
	  this(type, data.toByteArray());
  }
}
