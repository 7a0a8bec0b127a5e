/*
 * Holds a string record whose body is a length prefix followed by text. The prefix is 1 byte for
 * opcodes 0x14 and 0x15 outside BIFF8 and 2 bytes otherwise. BIFF8 text goes through BiffStrings;
 * older formats go through the context's code page.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CodePageConverter;

class TextRecord extends ContinuableRecord {
    protected String text;

    protected TextRecord(int op, ByteArrayBuilder record, BiffContext ctx) {
        super(op);

        // An empty body leaves text null, which serialize turns back into an empty body.
        if (record.size() > 0) {
            int offset = 2;

            switch (op) {
                case 0x14:
                case 0x15:
                    if (!ctx.isBiff8()) {
                        offset = 1;
                    }
            }

            // The prefix is read with the width chosen above, so opcode 0x14 in an older format
            // reads only byte 0.
            int length = record.readUnsigned(0, offset);

            if (ctx.isBiff8()) {
                this.text = BiffStrings.readString(record.getBytes(), offset, length);
            } else {
                this.text = CodePageConverter.decode(record.getBytes(), offset, length, ctx.getEncoding());
            }
        }
    }

    protected TextRecord(int op, String text) {
        super(op);
        this.text = text;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(60);

        if (text != null) {
            int offset = 2;

            switch (opcode) {
                case 0x14:
                case 0x15:
                    if (!ctx.isBiff8()) {
                        offset = 1;
                    }
            }

            // BIFF8 always writes a 2-byte character count, whatever the opcode, so offset matters
            // only in the code-page branch.
            if (ctx.isBiff8()) {
                buf.writeShort(this.text.length());

                BiffStrings.writeString(buf, this.text);
            } else {
                // Reserves the prefix, writes the encoded bytes, then patches in the byte count.
                // For example, 5 encoded bytes with a 1-byte prefix give size 6 and a prefix of 5.
                buf.reserve(offset);
                buf.write(CodePageConverter.encode(this.text, ctx.getEncoding()));

                if (offset == 1) {
                    buf.writeByteAt(0, (byte) (buf.size() - offset));
                } else {
                    buf.writeShortAt(0, buf.size() - offset);
                }
            }
        }

        return buf.toByteArray();
    }
}
