package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * A boolean or error cell (BOOLERR, opcode 0x205): after the cell fields, the value byte and a
 * byte that is 1 for an error code. A boolean reads as Boolean (type BIT), an error as ByteValue
 * (type OTHER).
 */
class BoolErrRecord extends RangeRecord {
    private Object value;

    protected BoolErrRecord(int opcode, ByteArrayBuilder data) {
        super(opcode, data);
        byte v = data.getByte(6);
        value = data.getByte(7) == 0 ? (Object) Boolean.valueOf(v != 0) : new ByteValue(v);
    }

    protected BoolErrRecord(CellInfo cell, int format) {
        super(0x205, cell.getColumn(), cell.getRow(), format);
        value = cell.getValue();
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return value instanceof Boolean ? -7 : 1111;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(8);
        writeFields(buf);
        if (value instanceof ByteValue) {
            buf.writeByte(((ByteValue) value).value);
            buf.writeByte((byte) 1);
        } else {
            buf.writeByte((byte) (Boolean.TRUE.equals(value) ? 1 : 0));
            buf.writeByte((byte) 0);
        }
        return buf.toByteArray();
    }
}
