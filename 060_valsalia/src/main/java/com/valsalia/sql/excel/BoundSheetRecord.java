/*
 * Holds a record made of a 4-byte index, a flag byte, a kind byte and a length-prefixed string,
 * parsed from and serialized to a byte builder in one of two layouts chosen by
 * BiffContext.isBiff8(). BIFF8 strings are decoded by BiffStrings when read. Older-layout strings
 * are kept as raw bytes and decoded only when getString is given an encoding.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;

class BoundSheetRecord extends ContinuableRecord {
    protected int rowIndex;
    protected int xfIndex;
    private byte flag;
    private byte kind;
    protected static final byte KIND_EMPTY = 0;
    protected static final byte KIND_BOOLEAN = 2;
    protected static final byte KIND_ERROR = 6;
    /**
     * Holds a String, or raw bytes after an older-layout parse.
     */
    private Object value;
    /**
     * A String is returned as is and the encoding is ignored; raw bytes are decoded again on every
     * call.
     */
    public String getString(String encoding) {
        if(value instanceof String) {
            return (String) value;
        }
        else {
            return com.valsalia.global.EncodingUtil.decode((byte[])value, encoding);
        }
    }
    protected void setString(String string) {
        value = string;
    }

    protected BoundSheetRecord(int recordType, ByteArrayBuilder builder, BiffContext context) {
        super(recordType);
        xfIndex = builder.getInt(0, 4);
        flag = builder.getByte(4);
        kind = builder.getByte(5);
        byte len = builder.getByte(6);

        if(context.isBiff8()) {
            value = com.valsalia.sql.excel.BiffStrings.readString(builder.getBuffer(), 7, len);
        }
        else {
            value = ArrayUtil.subArray(builder.getBuffer(),7, len);
        }
    }
    protected BoundSheetRecord(byte kind, boolean flag, String string) {
        super(133);
        this.flag = (byte) (flag ? 1 : 0);
        this.kind = kind;
        value = string;
    }
    protected boolean isFlag() {
        return flag != 0;
    }
    protected boolean isKindEmpty() {
        return kind == KIND_EMPTY;
    }
    protected boolean isKindBoolean() {
        return kind == KIND_BOOLEAN;
    }

    protected byte[] serialize(BiffContext context) {
        ByteArrayBuilder builder = new ByteArrayBuilder(64);
        builder.appendInt(xfIndex);
        builder.appendByte(flag);
        builder.appendByte(kind);

        String val = getString(context.getEncoding());
        if(context.isBiff8()) {
            builder.appendByte((byte) val.length());
            BiffStrings.writeString(builder, val);
        } else {
            // Sizes the builder to 7 so offset 6 is a placeholder, patched below with the encoded
            // byte count, e.g. 12 for a name that encodes to 12 bytes, whatever its character
            // count.
            builder.setSize(7);
            builder.write(com.valsalia.global.EncodingUtil.encode(val, context.getEncoding()));
            builder.setByte(6, (byte)(builder.length() - 7));
        }
        return builder.getBytes();
    }
}
