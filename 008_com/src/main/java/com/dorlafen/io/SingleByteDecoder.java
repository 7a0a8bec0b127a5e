/*
 * Decodes one byte per character through a char table that ByteFormatter chooses for the table
 * index, indexed by the unsigned byte value. decodeChars converts up to byteLimit bytes or limit
 * chars. It rejects control characters other than tab, line feed and carriage return, but only
 * when strictXml is set. decodeUntilTag stops after the first '>' or before any such control
 * character. Both report progress through ParseBuffer fields: charOffset gets the bytes consumed
 * and state the characters written.
 */
package com.dorlafen.io;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

/**
 * A single byte character decoder, i.e., a simple table lookup.
 */
public final class SingleByteDecoder implements CharFilter {
    private boolean strictXml;

    private char[] charTable;

    private byte[] byteTable;

    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }

    @Override
    public int getMinCharsPerByte() {
        return 1;
    }

    public SingleByteDecoder(boolean strictXml, int table) {
        this.strictXml = strictXml;
        this.charTable = ByteFormatter.getCharTable(table);
        this.byteTable = ByteFormatter.getByteTable(table);
    }

    @Override
    public void decodeChars(ParseBuffer buffer, int byteOffset, int byteLimit,
            int result, int limit) throws SQLException {
        int count = 0;
        int source = 0;

        for (; source < byteLimit && count < limit; ++source) {
            // Masking with 0xFF turns the signed byte into an index from 0 to 255.
            char ch = charTable[buffer.byteBuffer[byteOffset + source] & 0xFF];
            if (ch >= 0x20) {
                buffer.charBuffer[result + count++] = ch;
            } else {
                switch (ch) {
                case 0x9:
                case 0xa:
                case 0xd:
                    break;
                default:
                    // Without strictXml the control character is kept like any other.
                    if (strictXml) {
                        throw SqlErrors.create(
                            "err:XQST0090 Illegal XML character: 0x"
                                + Integer.toHexString(ch),
                            787202);
                    }
                }
                buffer.charBuffer[result + count++] = ch;
            }
        }

        // byteLength and charLength receive the start offsets passed in. For example, decoding the
        // three bytes a, tab, b leaves charOffset 3 and state 3.
        buffer.byteLength = byteOffset;
        buffer.charLength = result;
        buffer.charOffset = source;
        buffer.state = count;
    }

    @Override
    public void decodeUntilTag(ParseBuffer buffer, int byteOffset,
            int byteLimit, int result, int limit) {
        int count = 0;
        int source = 0;

        for (; source < byteLimit && count < limit; ++source) {
            char ch = charTable[buffer.byteBuffer[byteOffset + source] & 0xFF];
            if (ch >= 0x20) {
                buffer.charBuffer[result + count++] = ch;
                if (ch == '>') {
                    // The '>' counts as consumed, so the next call starts after it.
                    ++source;
                    break;
                }
                continue;
            }
            switch (ch) {
            case 0x9:
            case 0xa:
            case 0xd:
                buffer.charBuffer[result + count++] = ch;
                break;
            default:
                // Stops before the control character without consuming it or reporting an error.
                buffer.charOffset = source;
                buffer.state = count;
                return;
            }
        }
        buffer.charOffset = source;
        buffer.state = count;
    }

}
