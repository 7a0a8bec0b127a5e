/*
 * Decodes a formula cell's cached result into a value and a type code, and writes it back into the
 * same 8-byte slot at offset 6. The option flags at offset 14 and any bytes past offset 20 are
 * kept and emitted again after the slot.
 */
package com.valsalia.sql.excel;

import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.ObjectSize;

class FormulaCellRecord extends NumberRecordBase
{
  private Object              value;

  public Object getValue() {
    return value;
  }

  protected void setValue(Object value1) {
    value = value1;
  }

  /**
   * Set by the constructor: 12 for a string result, Types.BIT for a boolean, Types.OTHER for an
   * error and 0 for the fourth marker. A number gets whatever ObjectSize.sizeOf returns for it.
   * serialize branches on this value.
   */
  private int                 type;

  public int getRecordType()
  {
    return type;
  }

  protected boolean isShared() { return (optionFlags & 0x8) != 0; }
  private int  optionFlags;
  private byte[] extraData;

  protected FormulaCellRecord(int recordType, SerialBuffer buf, WriteContext wctx) throws SQLException
  {
    super(recordType, buf);
    optionFlags = buf.getUnsignedLittleEndian(14, 2);
    // The 8 bytes from offset 6 hold the result. When bytes 12 and 13 are both 0xFF they are not a
    // double: byte 6 names the kind, and byte 8 carries the boolean or error code.
    if (buf.byteAt(6) == 0 && buf.byteAt(12) == (byte) 0xFF && buf.byteAt(13) == (byte) 0xFF) { // string:
      type =  12;
      value = null;
    }
    else if (buf.byteAt(6) == 1 && buf.byteAt(12) == (byte) 0xFF && buf.byteAt(13) == (byte) 0xFF) { // Boolean:
      type = Types.BIT;
      value = buf.byteAt(8) == 1 ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (buf.byteAt(6) == 2 && buf.byteAt(12) == (byte) 0xFF && buf.byteAt(13) == (byte) 0xFF) { // Error:
      type = Types.OTHER;
      value = new CellError(buf.byteAt(8));
    }
    else if (buf.byteAt(6) == 3 && buf.byteAt(12) == (byte) 0xFF && buf.byteAt(13) == (byte) 0xFF) {
      type = 0;
      value = null;
    }
    else {
      // Otherwise all 8 bytes are the bits of a double, which is passed with the inherited flags
      // and the context to StringUtil.resolveContextNumber.
      double dverb = Double.longBitsToDouble(buf.readUnsignedLong(6, 8));
      value = StringUtil.resolveContextNumber(new Double(dverb), flags, wctx);
      type = ObjectSize.sizeOf(value);
    }
    if (buf.size() > 20) extraData = ArrayUtil.sliceArray(buf.getBuffer(), 20, buf.size() - 20);
  }

  protected byte[] serialize(WriteContext wctx)
  {
    SerialBuffer buf = new SerialBuffer(60);
    writeFields(buf);
    if (type == 12) { // string
      buf.writeRawByte((byte) 0);
      buf.write(new byte[5]);
      buf.appendShortLittleEndian(0xffff);
    }
    else if (type == Types.BIT) {
      buf.writeRawByte((byte) 1);
      buf.writeRawByte((byte) 0);
      buf.writeRawByte(value == Boolean.TRUE ? (byte) 0x1 : (byte) 0x0);
      buf.write(new byte[3]);
      buf.appendShortLittleEndian(0xffff);
    }
    else if (type == Types.OTHER) { // error
      buf.writeRawByte((byte) 2);
      buf.writeRawByte((byte) 0);
      buf.writeRawByte(((CellError) value).errorCode);
      buf.write(new byte[3]);
      buf.appendShortLittleEndian(0xffff);
    }
    else if (type == 0) {
      buf.writeRawByte((byte) 3);
      buf.write(new byte[5]);
      buf.appendShortLittleEndian(0xffff);
    }
    else {
      // A number fills the whole 8-byte slot, so no 0xFFFF marker follows it.
      buf.appendLong(NumberCell.toLongBits(value, wctx));
    }
    // optionFlags goes back at offset 14, followed by 4 zero bytes.
    buf.appendShortLittleEndian(optionFlags);
    buf.write(new byte[4]);
    buf.write(extraData);
    return buf.toByteArray();
  }

}
