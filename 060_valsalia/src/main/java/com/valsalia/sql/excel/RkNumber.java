/*
 * Represents a numeric cell whose value is packed into a 32-bit code at body offset 6, keeping
 * both the code and its decoded Object. Decoding yields an Integer, a Double or, when the cell's
 * format is a date format, a date built from the serial number. encodeInto runs the other way and
 * reports whether a cell value fits the packed form.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeNames;

import java.util.Date;

class RkNumber extends RangeRecord
{

    protected RkNumber(int i, ByteArrayBuilder byteArrayBuilder, BiffContext beffcontext)
    {
        super(i, byteArrayBuilder);
        encodedValue = byteArrayBuilder.readInt(6, 4);
        // attribute is set by the RangeRecord constructor and serves as the format index for the
        // date check.
        value = decodeValue(encodedValue, attribute, beffcontext);
    }

    /**
     * j must already be a packed code, such as one produced by encodeInto; value is taken from
     * cellinfo without re-decoding.
     */
    protected RkNumber(CellInfo cellinfo, int i, int j)
    {
        super(638, cellinfo.getColumn(), cellinfo.getRow(), i);
        encodedValue = j;
        value = cellinfo.getValue();
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        ByteArrayBuilder bytearraybuilder = new ByteArrayBuilder(60);
        writeFields(bytearraybuilder);
        bytearraybuilder.writeInt(encodedValue);
        return bytearraybuilder.toByteArray();
    }

    protected static Object decodeValue(int value, int i, BiffContext beffcontext)
    {
        ExtendedFormatRecord xfrecord = beffcontext.getFormat(i);
        if (xfrecord != null && xfrecord.isDateFormat())
            return BiffContext.dateFromSerial(decodeRk(value), beffcontext);
        // Example: code 502 has bit 1 set and bit 0 clear, so it decodes to Integer 502 >> 2 =
        // 125; code 503 decodes to Double 1.25.
        if ((value & 2) != 0)
        {
            int shifted = value >> 2;
            if ((value & 1) != 0)
                return ValueConverter.valueOfDouble((double)shifted / 100D);
            else
                return ValueConverter.valueOfInt(shifted);
        } else
        {
            return ValueConverter.valueOfDouble(decodeRk(value));
        }
    }

    // Bit 1 marks an integer value, bit 0 a value scaled by 100; otherwise the
    // upper 30 bits are the high bits of an IEEE double.
    private static double decodeRk(int i)
    {
        double d = 0.0D;
        if ((i & 2) != 0)
        {
            d = i >> 2;
            if ((i & 1) != 0)
            {
                d /= 100D;
            }
        } else
        {
            // The two flag bits are cleared and the word becomes the high half of the double; e.g.
            // 0x3FF00000 gives 1.0.
            long bits = ((long)i & 0xfffffffffffffffcL) << 32;
            d = Double.longBitsToDouble(bits);
            if ((i & 1) != 0)
            {
                d /= 100D;
            }
        }
        return d;
    }

    public Object getValue()
    {
        return value;
    }

    public int getType()
    {
        return TypeNames.typeOf(value);
    }

    protected static boolean encodeInto(int ai[], CellInfo cellinfo, BiffContext beffcontext)
    {
        if (cellinfo == null)
        {
            return false;
        }
        if (cellinfo instanceof RkNumber)
        {
            ai[0] = ((RkNumber)cellinfo).encodedValue;
            return true;
        }
        if ((cellinfo instanceof NumberRecord) || (cellinfo instanceof CellToken))
        {
            Object obj = cellinfo.getValue();
            if ((obj instanceof Integer) || (obj instanceof Short) || (obj instanceof Byte))
            {
                int i = ((Number)obj).intValue();
                // Bounds are strict and match MIN_RK_INT and MAX_RK_INT; e.g. 125 becomes 125 << 2
                // | 2 = 502. An out-of-range integer is not retried as a double and yields false.
                if (i < 0x1fffffff && i > 0xe0000000)
                {
                    ai[0] = i << 2 | 2;
                    return true;
                }
            } else
            if (obj instanceof Long)
            {
                long long1 = ((Number)obj).longValue();
                if (long1 < 0x1fffffffL && long1 > -536870912L)
                {
                    ai[0] = (int)long1 << 2 | 2;
                    return true;
                }
            } else
            if ((obj instanceof Double) || (obj instanceof Date))
            {
                double d;
                if (obj instanceof Double)
                {
                    d = ((Number)obj).doubleValue();
                } else
                {
                    d = BiffContext.serialFromDate((Date)obj, beffcontext);
                }
                long l = Double.doubleToLongBits(d);
                // Only doubles whose low 34 bits are zero fit, so the top word already has both
                // flag bits clear; 1.0 passes, while 0.1 does not and returns false.
                if ((l & 0x3ffffffffL) == 0L)
                {
                    ai[0] = (int)(l >> 32);
                    return true;
                }
            }
        }
        return false;
    }

    private static final int MIN_RK_INT = -536870912;
    private static final int MAX_RK_INT = 0x1fffffff;
    private Object value;
    protected int encodedValue;
}
