/*
 * Reads and writes a name record whose text is stored at offset 7 with a 1-byte length at offset
 * 6. BIFF8 text goes through BiffStrings; older formats go through the context's code page.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CodePageConverter;

class NameRecord extends ContinuableRecord {

    protected String name;
    protected boolean hasName;

    protected NameRecord(int op, ByteArrayBuilder data, BiffContext ctx) {
        super(op);
        // Only a body whose first 2 bytes are zero is given a name. Otherwise hasName stays false,
        // name stays null and serialize emits an empty body.
        if (data.readUnsigned(0, 2) == 0) {
            this.hasName = true;
            byte length = data.readByte(6);
            if (ctx.isBiff8()) {
                this.name = BiffStrings.readString(data.getBytes(), 7, length);
            } else {
                this.name = CodePageConverter.decode(data.getBytes(), 7, length, ctx.getEncoding());
            }
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(100);

        if (hasName) {
            // Leaves 7 leading bytes so the length byte at offset 6 can be patched in place.
            buf.reserve(7);

            if (ctx.isBiff8()) {
                buf.writeByteAt(6, (byte) this.name.length());
                BiffStrings.writeString(buf, this.name);
            } else {
                buf.write(CodePageConverter.encode(this.name, ctx.getEncoding()));
                // In the code-page branch the length is the encoded byte count, known only after
                // writing, hence the patch at offset 6.
                buf.writeByteAt(6, (byte) (buf.size() - 7));
            }

            // Four fixed bytes end every named record.
            buf.writeByte((byte) 2);
            buf.writeByte((byte) 2);
            buf.writeByte((byte) 28);
            buf.writeByte((byte) 23);
        }

        return buf.toByteArray();
    }
}
