/*
 * Holds a number stored in the compact 32-bit RK form and turns it into an Integer, Double or Date
 * for reading. encodeRk decides whether a value can be stored that way instead of as a full
 * double. The raw RK word is kept alongside the decoded value, so serialize writes it back
 * unchanged after the common cell fields.
 */
package com.valsalia.sql.excel;

import java.util.Date;

class RkRecord
    extends CountedRecord {
  protected int rkValue; /*die encodierte Number, siehe BIFF8-Doku*/
  private Object value;

  public Object getValue() {
    return value;
  }

  public int getType() {
    return com.valsalia.sql.common.SqlTypes.typeOf(value);
  }

  private static final int MAX_RK_INT = (1 << 29) - 1; /* 0x1FFFFFFF */
  private static final int MIN_RK_INT = -1 << 29; /* 0xE0000000 */

  protected RkRecord(int type, com.valsalia.global.ByteArrayBuffer bodyBuff,
                     BiffWorkbook context) {
    super(type, bodyBuff);
    rkValue = bodyBuff.getInt(6, 4);
    value = decodeRkValue(rkValue, extraValue, context);
  }

  protected RkRecord(IndexedValue bse, int xfindex, int rk2) {
    super(0x27E, bse.getSize(), bse.getCapacity(), xfindex);
    rkValue = rk2;
    value = bse.getValue();
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(60);
    writeFields(wb);
    wb.writeInt(rkValue);
    return wb.toBytes();
  }

  /**
   * A date format takes precedence over the flag bits; otherwise bit 0x02 selects a 30-bit integer
   * and bit 0x01 a division by 100, so 502 has only 0x02 set and gives Integer 125.
   */
  protected static Object decodeRkValue(int rk, int xfindex, BiffWorkbook cnxt) {
    Object ret = null;
    ExtendedFormatRecord xfr = cnxt.getExtendedFormat(xfindex);
    if (xfr != null && xfr.isDateFormat()) {
      double dval = rkToDouble(rk);
      ret = BiffWorkbook.toDate(dval, cnxt);
    }
    else if ( (rk & 0x02) != 0) {
// The value is a 30-bit signed integer
      int i = rk >> 2;
      // The right shift above is arithmetic, so negative integers keep their sign; bit 0x01 then
      // turns 1234 into 12.34.
      if ( (rk & 0x01) != 0) {
        ret = Double.valueOf(i / 100d);
      }
      else {
        ret = Integer.valueOf(i);
      }
    }
    else {
      double dval = rkToDouble(rk);
      ret = Double.valueOf(dval);
    }
    return ret;
  }

  private static double rkToDouble(int rk) {
    double d = 0;
    if ( (rk & 0x02) != 0) {
// The value is a 30-bit signed integer
      int i = rk >> 2;
      d = i;
      if ( (rk & 0x01) != 0) {
        d /= 100;
      }
    }
    else {
      // The 30 high bits become the top of the double's bit pattern with the low 32 bits zero; the
      // shift by 32 pushes the long's sign extension out.
      long longRep = (long) (rk & (~0x03)) << 32;
      d = Double.longBitsToDouble(longRep);
      if ( (rk & 0x01) != 0) {
        d /= 100;
      }
    }
    return d;
  }

  /**
   * Writes the RK word into rk[0] and returns true only when the value fits exactly; a false
   * return leaves rk[0] untouched.
   */
  protected static boolean encodeRk(int[] rk, IndexedValue bse, BiffWorkbook cnxt) {
    if (bse == null) {
      return false;
    }
    else if (bse instanceof RkRecord) {
      rk[0] = ( (RkRecord) bse).rkValue;
      return true;
    }
    else if ( ( (bse instanceof NumberRecord) || (bse instanceof IndexedReference))) {
      // possibility of encoding as RK
      Object o = bse.getValue();
      if (o instanceof Integer || o instanceof Short ||
          o instanceof Byte) {

        int i = ( (Number) o).intValue();
        // Both bounds are exclusive, so exactly MAX_RK_INT or MIN_RK_INT is rejected; the value is
        // shifted left two bits and flagged with 0x02.
        if ( (i < MAX_RK_INT) && (i > MIN_RK_INT)) {
          rk[0] = (i << 2) | 0x02;
          return true;
        }

      }
      else if (o instanceof Long) {
        long l = ( (Number) o).longValue();
        if ( (l < MAX_RK_INT) && (l > MIN_RK_INT)) {
          rk[0] = ( (int) l << 2) | 0x02;
          return true;
        }
      }
      else if (o instanceof Double || o instanceof Date) {
        double d = 0;
        if (o instanceof Double) {
          d = ( (Number) o).doubleValue();
        }
        else {
          d = BiffWorkbook.toSerial( (Date) o, cnxt);
        }

        long longRep = Double.doubleToLongBits(d);
        // Only a double whose low 34 bits are zero fits, which keeps both flag bits clear; for
        // example, 1.0 gives 0x3FF00000.
        if ( (longRep & ((1L << 34) - 1)) == 0L) {
          rk[0] = (int) (longRep >> 32);
          return true;
        }
      }
    }
    return false;
  }
}
