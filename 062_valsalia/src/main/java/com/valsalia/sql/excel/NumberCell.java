/*
 * A BIFF numeric cell. Reading takes the little-endian double at offset 6, after the common cell
 * header, and resolves it through the context and the header flags. Writing puts the header back
 * and then appends the value's 8-byte double bits.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.ObjectSize;

import java.sql.SQLException;
import java.util.Date;

// BIFF numeric cell decoded from and encoded into binary Excel space.
class NumberCell extends NumberRecordBase
{
    private Object value;

    public Object getValue()
    {
        return value;
    }

    public int getRecordType()
    {
        return ObjectSize.sizeOf(value);
    }

    protected NumberCell(int recordType, SerialBuffer data, WriteContext ctx) throws SQLException
    {
        super(recordType, data);
        double buf = Double.longBitsToDouble(data.readUnsignedLong(6, 8));
        // The raw double and the flags go to StringUtil.resolveContextNumber, so the stored value
        // is whatever object that call returns rather than always a Double.
        value = StringUtil.resolveContextNumber(new Double(buf), flags, ctx);
    }

    protected NumberCell(CellAddress address, CellValue value, int xfIndex)
    {
        // Built with record type 515 and takes the value of the given cell.
        super(515, address.getRowIndex(), address.getColIndex(), xfIndex);
        this.value = value.getValue();
    }

    static protected long toLongBits(Object value, WriteContext ctx)
    {
        Number num;

        double dd;
        // Numbers use doubleValue; any other value is cast to Date and converted by the context,
        // so a value that is neither throws ClassCastException.
        if (value instanceof Number)
        {
            num = (Number) value;
            dd = num.doubleValue();
        }
        else
        {
            dd = ctx.toNumber((Date) value);
        }

        return Double.doubleToLongBits(dd);
    }

    protected byte[] serialize(WriteContext ctx)
    {
        SerialBuffer bytes = new SerialBuffer(60);

        // Common cell header fields.
        this.writeFields(bytes);

        bytes.appendLong(NumberCell.toLongBits(value, ctx));

        return bytes.toByteArray();
    }

}
