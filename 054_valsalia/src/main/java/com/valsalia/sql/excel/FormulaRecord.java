/*
 * Decodes a formula cell's cached result. Bytes 6 to 13 hold either an 8-byte double or a special
 * value, marked by 0xFF in bytes 12 and 13, with its kind in byte 6. Kind 0 maps to type 12, kind
 * 1 to a boolean (-7), kind 2 to a ByteTag code (1111), and kind 3 to 0. These match the
 * java.sql.Types codes VARCHAR, BIT, OTHER and NULL. The flags sit at offset 14, and bytes past 20
 * are kept as extraData and written back unchanged.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ByteArrays;
import com.valsalia.sql.common.SqlTypes;

class FormulaRecord extends CountedRecord {

    private Object value;
    private int valueType;
    private int flags;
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
        return (this.flags & 8) != 0;
    }

    protected FormulaRecord(int recordType, ByteArrayBuffer arr, BiffWorkbook ctx) {
        super(recordType, arr);
        this.flags = arr.getInt(14, 2);
        // byteAt yields signed bytes, so -1 is the 0xFF marker.
        if (arr.byteAt(6) == 0 && arr.byteAt(12) == -1 && arr.byteAt(13) == -1) {
            this.valueType = 12;
            this.value = null;
        } else if (arr.byteAt(6) == 1 && arr.byteAt(12) == -1 && arr.byteAt(13) == -1) {
            this.valueType = -7;
            this.value = arr.byteAt(8) == 1 ? Boolean.TRUE : Boolean.FALSE;
        } else if (arr.byteAt(6) == 2 && arr.byteAt(12) == -1 && arr.byteAt(13) == -1) {
            this.valueType = 1111;
            this.value = new ByteTag(arr.byteAt(8));
        } else if (arr.byteAt(6) == 3 && arr.byteAt(12) == -1 && arr.byteAt(13) == -1) {
            this.valueType = 0;
            this.value = null;
        } else {
            // Without the marker, the 8 bytes are read as an IEEE double and decoded together with
            // the workbook context.
            this.value = NumberRecord.decodeNumber(Double.longBitsToDouble(arr.getLong(6, 8)), this.extraValue, ctx);
            this.valueType = SqlTypes.typeOf(this.value);
        }
        if (arr.size() > 20) {
            this.extraData = ByteArrays.subarray(arr.getBuffer(), 20, arr.size() - 20);
        }
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        ByteArrayBuffer arr = new ByteArrayBuffer(60);
        this.writeFields(arr);
        if (this.valueType == 12) {
            arr.writeByte((byte) 0);
            // Each special form is 8 bytes, the same width as a double: a kind byte, five more
            // bytes, then 0xFFFF.
            arr.write(new byte[5]);
            arr.writeShort(65535);
        } else if (this.valueType == -7) {
            arr.writeByte((byte) 1);
            arr.writeByte((byte) 0);
            // Layout: kind 1, a zero byte, the boolean value byte, three zeros, then the marker.
            arr.writeByte(this.value == Boolean.TRUE ? (byte) 1 : (byte) 0);
            arr.write(new byte[3]);
            arr.writeShort(65535);
        } else if (this.valueType == 1111) {
            arr.writeByte((byte) 2);
            arr.writeByte((byte) 0);
            arr.writeByte(((ByteTag) this.value).code);
            arr.write(new byte[3]);
            arr.writeShort(65535);
        } else if (this.valueType == 0) {
            arr.writeByte((byte) 3);
            arr.write(new byte[5]);
            arr.writeShort(65535);
        } else {
            arr.writeLong(NumberRecord.toDoubleBits(this.value, ctx));
        }
        arr.writeShort(this.flags);
        // Four zero bytes fill offsets 16 to 19, so extraData lands at 20, where the constructor
        // read it.
        arr.write(new byte[4]);
        arr.write(this.extraData);
        return arr.toByteArray();
    }

}
