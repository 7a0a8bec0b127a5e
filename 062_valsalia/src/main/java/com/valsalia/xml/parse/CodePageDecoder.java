/*
 * Decodes a single-byte code page by mapping each byte through the table ByteEncoder supplies for
 * that page. decodeStrict throws SchemaException on any control character other than tab, LF or
 * CR. decodeUntilTag copies up to and including the first '>', or stops before a disallowed
 * control character. Both write bytes consumed to consumed[0] and chars written to consumed[1];
 * with one byte per char the two counts are equal.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ByteEncoder;
import com.valsalia.xml.SchemaException;

public final class CodePageDecoder implements ByteDecoder {
    private char[] charTable;
    private byte[] byteTable;

    public int getMinUnitSize() {
        return 1;
    }

    public int getMaxUnitSize() {
        return 1;
    }

    public CodePageDecoder(int codePage) {
        this.charTable = ByteEncoder.getCharTable(codePage);
        this.byteTable = ByteEncoder.getByteTable(codePage);
    }

    /**
     * index counts bytes from start and out counts chars from targetStart, so the loop stops at
     * whichever of limit or targetLimit is reached first.
     */
    public void decodeStrict(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) throws SchemaException {
        int index = 0;
        int out = 0;

        while (index < limit && out < targetLimit) {
            // The 0xFF mask turns a signed byte into a table index from 0 to 255, e.g. byte -1
            // reads entry 255.
            char ch = this.charTable[0xFF & source[start + index]];

            if (ch >= 0x20) {
                target[targetStart + out++] = ch;
            } else {
                switch (ch) {
                case '\t':
                case '\n':
                case '\r':
                    target[targetStart + out++] = ch;
                    break;
                default:
                    throw new SchemaException(
                            2, "",
                            "Illegal XML character: 0x" + Integer.toHexString(ch));
                }
            }
            ++index;
        }
        consumed[0] = index;
        consumed[1] = out;
    }

    public void decodeUntilTag(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) {
        int index = 0;
        int out = 0;

        while (index < limit && out < targetLimit) {
            char ch = this.charTable[0xFF & source[start + index]];

            if (ch >= 0x20) {
                target[targetStart + out++] = ch;
                // The '>' is written and counted as consumed before stopping, so the caller
                // receives the whole tag.
                if (ch == '>') {
                    ++index;
                    break;
                }
            } else {
                switch (ch) {
                case '\t':
                case '\n':
                case '\r':
                    target[targetStart + out++] = ch;
                    break;
                default:
                    // The offending byte is left unconsumed, so consumed[0] points at it.
                    consumed[0] = index;
                    consumed[1] = out;
                    return;
                }
            }
            ++index;
        }
        consumed[0] = index;
        consumed[1] = out;
    }
}
