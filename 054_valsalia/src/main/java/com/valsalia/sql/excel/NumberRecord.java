/*
 * Holds a cell's numeric value as a Double or a Date, chosen by whether the cell's extended format
 * is a date format. It writes the value back as an 8-byte double after the common cell fields.
 */
package com.valsalia.sql.excel;

import java.util.Date;

class NumberRecord
    extends CountedRecord {
  private Object value;

  public Object getValue() {
    return value;
  }

  public int getType() {
    return com.valsalia.sql.common.SqlTypes.typeOf(value);
  }

  protected NumberRecord(int type, com.valsalia.global.ByteArrayBuffer bodyBuff,
                         BiffWorkbook context) {
    super(type, bodyBuff);
// read the double value
    double d = Double.longBitsToDouble(bodyBuff.getLong(6, 8));

    // extraValue from the base is passed as the extended-format index.
    value = decodeNumber(d, extraValue, context);
  }

  protected NumberRecord(IndexedValue bse, int xfindex) {
    super(0x203, bse.getSize(), bse.getCapacity(), xfindex);
    value = bse.getValue();
  }

  protected static Object decodeNumber(double d, int xfindex,
                                       BiffWorkbook cnxt) {
    Object ret = null;
    ExtendedFormatRecord xfr = cnxt.getExtendedFormat(xfindex);
    // A missing format record falls back to a Double.
    if (xfr != null && xfr.isDateFormat()) {
      ret = BiffWorkbook.toDate(d, cnxt);
    }
    else {
      ret = Double.valueOf(d);
    }
    return ret;
  }

  protected static long toDoubleBits(Object value, BiffWorkbook cnxt) {
    double d = 0;
    if (value instanceof Number) {
      d = ( (Number) value).doubleValue();
    }
    else {
      // Any value that is not a Number is cast to Date, so other types raise ClassCastException.
      d = BiffWorkbook.toSerial( (Date) value, cnxt);
    }
    return Double.doubleToLongBits(d);
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(60);
    writeFields(wb);
    wb.writeLong(toDoubleBits(value, context));
    return wb.toBytes();
  }
}
