/*
 * Holds a numeric cell value read from or written as an 8-byte IEEE double. When reading, the
 * cell's extended format decides between a Date and a plain number; when writing, a Date is turned
 * back into a serial number.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeNames;

import java.util.Date;

class NumberRecord extends RangeRecord {

    private Object value;

    public Object getValue() {
        return this.value;
    }

    public int getType() {
        return TypeNames.typeOf(value);
    }

    protected NumberRecord(int op, ByteArrayBuilder record, BiffContext ctx) {
        super(op, record);
        // The value is the 8 bytes at offset 6, reinterpreted as a double.
        double d = Double.longBitsToDouble(record.readLong(6, 8));
        this.value = decodeNumber(d, this.attribute, ctx);
    }

    protected NumberRecord(CellInfo value, int attribute) {
        super(515, value.getColumn(), value.getRow(), attribute);
        this.value = value.getValue();
    }

    /**
     * cell is the format index passed to ctx.getFormat. A missing format, or one that is not a
     * date format, yields ValueConverter.fromDouble; a date format yields a Date from the serial
     * number.
     */
    protected static Object decodeNumber(double value, int cell, BiffContext ctx) {
        ExtendedFormatRecord xf = ctx.getFormat(cell);
        return xf != null && xf.isDateFormat()
                ? BiffContext.dateFromSerial(value, ctx)
                : ValueConverter.fromDouble(value);
    }

    protected static long toBits(Object record, BiffContext ctx) {
        double value;
        // Anything that is not a Number is cast to Date and converted to a serial number through
        // the context.
        if (record instanceof Number) {
            value = ((Number) record).doubleValue();
        } else {
            value = BiffContext.serialFromDate((Date) record, ctx);
        }
        return Double.doubleToLongBits(value);
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(60);
        writeFields(buf);
        buf.writeLong(toBits(value, ctx));
        return buf.toByteArray();
    }
}
