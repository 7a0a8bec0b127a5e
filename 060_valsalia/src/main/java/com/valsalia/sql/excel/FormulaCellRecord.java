/*
 * Reads and writes a formula cell whose cached result sits in an 8-byte slot after the fields
 * handled by RangeRecord. When the last two slot bytes are 0xFF, the first slot byte tags a
 * non-numeric result: a null value, a boolean or a ByteValue. Otherwise the slot holds a double
 * that is decoded through NumberRecord. The option flags and any trailing bytes are carried over,
 * so serialize can rebuild the record.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.sql.common.TypeNames;

class FormulaCellRecord extends RangeRecord {
    private Object value;
    /**
     * Type code set by the constructor, either from the slot tag (12, -7, 1111 or 0) or from
     * TypeNames.sqlTypeOf for numbers; serialize branches on it.
     */
    private int valueType;
    private int flags;
    /**
     * Holds the bytes from offset 20 on, copied as they are and appended unchanged on output; null
     * when the buffer is 20 bytes or shorter.
     */
    private byte[] extraData;

    public Object getValue() {
        return this.value;
    }

    protected void setValue(Object value) {
        this.value = value;
    }

    public int getType() {
        return this.valueType;
    }

    protected boolean isShared() {
        // Tests the bit with value 8 in the flags word read from bytes 14-15.
        return (this.flags & 8) != 0;
    }

    protected FormulaCellRecord(int recordType, ByteArrayBuilder buf, BiffContext ctx) {
        super(recordType, buf);
        this.flags = buf.getInt(14, 2);
        // A byte of -1 is 0xFF. Tags 0 and 3 both give a null value but different types, so
        // serialize can restore the right tag.
        if (buf.byteAt(6) == 0 && buf.byteAt(12) == -1 && buf.byteAt(13) == -1) {
            this.valueType = 12;
            this.value = null;
        } else if (buf.byteAt(6) == 1 && buf.byteAt(12) == -1 && buf.byteAt(13) == -1) {
            this.valueType = -7;
            this.value = buf.byteAt(8) == 1 ? Boolean.TRUE : Boolean.FALSE;
        } else if (buf.byteAt(6) == 2 && buf.byteAt(12) == -1 && buf.byteAt(13) == -1) {
            this.valueType = 1111;
            this.value = new ByteValue(buf.byteAt(8));
        } else if (buf.byteAt(6) == 3 && buf.byteAt(12) == -1 && buf.byteAt(13) == -1) {
            this.valueType = 0;
            this.value = null;
        } else {
            this.value = NumberRecord.decodeNumber(Double.longBitsToDouble(buf.getLong(6, 8)), this.attribute, ctx);
            this.valueType = TypeNames.sqlTypeOf(this.value);
        }
        // Bytes 16-19 are not kept, and serialize writes zeros there.
        if (buf.length() > 20) {
            this.extraData = ArrayUtil.subArray(buf.getBuffer(), 20, buf.length() - 20);
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(60);
        this.writeFields(buf);
        if (this.valueType == 12) {
            buf.writeByte((byte) 0);
            buf.write(new byte[5]);
            buf.writeShort(65535);
        } else if (this.valueType == -7) {
            buf.writeByte((byte) 1);
            buf.writeByte((byte) 0);
            // Example: TRUE is written as 01 00 01 00 00 00 FF FF, which the constructor reads
            // back as a boolean.
            buf.writeByte(this.value == Boolean.TRUE ? (byte) 1 : (byte) 0);
            buf.write(new byte[3]);
            buf.writeShort(65535);
        } else if (this.valueType == 1111) {
            buf.writeByte((byte) 2);
            buf.writeByte((byte) 0);
            buf.writeByte(((ByteValue) this.value).value);
            buf.write(new byte[3]);
            buf.writeShort(65535);
        } else if (this.valueType == 0) {
            buf.writeByte((byte) 3);
            buf.write(new byte[5]);
            buf.writeShort(65535);
        } else {
            long bits = NumberRecord.toBits(this.value, ctx);
            buf.writeLong(bits);
        }
        buf.writeShort(this.flags);
        buf.write(new byte[4]);
        buf.write(this.extraData);
        return buf.toByteArray();
    }
}
