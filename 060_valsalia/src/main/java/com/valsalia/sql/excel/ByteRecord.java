/*
 * A continuable record whose body is a byte array fixed at construction; serialize returns that
 * array whatever the context.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class ByteRecord
extends ContinuableRecord
{
  private byte[] data;

  protected byte[] serialize(BiffContext context)
  {
    return this.data;
  }

  protected ByteRecord(int rid, byte[] data)
  {
    super(rid);
    this.data = data;
  }

  protected ByteRecord(int rid, ByteArrayBuilder ba)
  {
    this(rid, ba.toByteArray());
  }
}
