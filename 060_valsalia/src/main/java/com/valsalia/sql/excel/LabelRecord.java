/*
 * Reads and writes a cell record carrying a text value and reports type code 12. The cell position
 * fields are handled by RangeRecord; this class handles only the length and string that follow
 * them.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CodePageConverter;

class LabelRecord extends RangeRecord {

    private String text;

    public Object getValue() {
        return this.text;
    }

    public int getType() {
        return 12;
    }

    protected LabelRecord(int op, ByteArrayBuilder record, BiffContext ctx) {
        super(op, record);

        int length = record.readUnsigned(6, 2);
        if (ctx.isBiff8()) {
            this.text = BiffStrings.readString(record.getBytes(), 8, length);
        } else {
            this.text = CodePageConverter.decode(record.getBytes(), 8, length, ctx.getEncoding());
        }

    }

    protected LabelRecord(CellInfo cell, int row, String text) {
        super(516, cell.getColumn(), cell.getRow(), row);
        this.text = text;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(60);
        writeFields(buf);

        if (ctx.isBiff8()) {
            buf.writeShort(this.text.length());
            BiffStrings.writeString(buf, this.text);
        } else {
            buf.reserve(8);
            buf.write(CodePageConverter.encode(this.text, ctx.getEncoding()));
            // Older files store the encoded byte count, not the character count, so the length is
            // patched after encoding. For example, 10 bytes after the 8-byte header gives size 18
            // and length 10.
            buf.writeShortAt(6, buf.size() - 8);
        }

        return buf.toByteArray();
    }
}
