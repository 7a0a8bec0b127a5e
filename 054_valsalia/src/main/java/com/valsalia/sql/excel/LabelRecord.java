/*
 * Holds a label record made of an xf index, a hidden flag, a kind byte and text. It is read from a
 * record body or built from a string, and written back in a layout chosen by the workbook's
 * isBiff8 check. Text read without isBiff8 stays as raw bytes until getText decodes it with a
 * charset name.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.CharsetCodec;

class LabelRecord extends WritableRecord {

    protected int lineNumber;
    protected int xfIndex;
    private byte flag;
    private byte kind;
    protected static final byte KIND_ZERO = 0;
    protected static final byte KIND_TWO = 2;
    protected static final byte KIND_SIX = 6;
    private Object value;

    /**
     * The parameter is a charset name, used only while the value is still raw bytes; a String
     * value is returned unchanged.
     */
    public String getText(String text) {
        return this.value instanceof String ? (String) this.value : CharsetCodec.decode((byte[]) this.value, text);
    }

    protected void setText(String string) {
        this.value = string;
    }

    protected LabelRecord(int i, ByteArrayBuffer o, BiffWorkbook li) {
        super(i);
        this.xfIndex = o.getNumber(0, 4);
        this.flag = o.getByte(4);
        this.kind = o.getByte(5);
        byte length = o.getByte(6);
        if (li.isBiff8()) {
            this.value = ExcelStrings.bytesToStringRange(o.getBuffer(), 7, length);
        } else {
            this.value = ByteArrays.subarray(o.getBuffer(), 7, length);
        }

    }

    /**
     * Labels built here start with xfIndex 0 and record type 133.
     */
    protected LabelRecord(byte kind, boolean hidden, String text) {
        super(133);
        this.flag = hidden ? (byte) 1 : (byte) 0;
        this.kind = kind;
        this.value = text;
    }

    protected boolean isHidden() {
        return this.flag != 0;
    }

    protected boolean isKindZero() {
        return this.kind == 0;
    }

    protected boolean isKindTwo() {
        return this.kind == KIND_TWO;
    }

    protected byte[] serialize(BiffWorkbook workbook) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(64);
        buffer.writeInt(this.xfIndex);
        buffer.writeByte(this.flag);
        buffer.writeByte(this.kind);
        String text = this.getText(workbook.getCharset());
        if (workbook.isBiff8()) {
            // Here the length byte is the character count, for example 6 for "Sheet1", and it is
            // written before the string itself.
            buffer.writeByte((byte) text.length());
            ExcelStrings.writeString(buffer, text);
        } else {
            // reserve the length byte at offset 6 and fill it in after the encoded text
            buffer.setLength(7);
            buffer.write(CharsetCodec.encode(text, workbook.getCharset()));
            // For "Sheet1" in a single-byte charset the buffer holds 13 bytes, so the byte at
            // offset 6 becomes 6.
            buffer.setByte(6, (byte) (buffer.size() - 7));
        }

        return buffer.toByteArray();
    }

}
