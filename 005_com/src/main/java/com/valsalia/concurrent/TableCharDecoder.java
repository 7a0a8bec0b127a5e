/*
 * Decodes a span of single-byte data in a ScratchBuffer into chars by looking up each unsigned
 * byte in a char table chosen by tableId. fillBlock decodes until input or output room runs out
 * and, when strict, throws on mapped control characters other than tab, line feed and carriage
 * return. drawBlock stops just after the first mapped '>' or just before such a control character,
 * without throwing. byteEnd and charEnd receive the bytes consumed and chars produced.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;

/**
 * This class converts single-byte encoded data to unicode characters through a lookup table,
 * throwing on illegal XML characters when strict.
 *
 */
public final class TableCharDecoder implements BlockTransfer {

    public int getRowCount() {
        return 1;
    }

    public int getColumnCount() {
        return 1;
    }

    private boolean strict;

    private char[] charTable;

    private byte[] byteTable;

    public TableCharDecoder(boolean strict, int tableId) {
        this.strict = strict;
        // Both tables come from StringUtil for tableId; the lookups below index charTable with
        // values 0 to 255.
        charTable = StringUtil.getCharTable(tableId);
        byteTable = StringUtil.getByteTable(tableId);
    }

    public void fillBlock(ScratchBuffer buffer, int s, int len, int d, int caps)
            throws SQLException {
        char c;
        int i = 0, j = 0;

        for (i = 0; i < len; i++) {
            if (j >= caps)
                break;

			// The mask turns the signed byte into an index from 0 to 255, and the tests below
			// apply to the mapped char, not the raw byte.
			c = charTable[0xff & buffer.bytes[s + i]];
	        if (c >= 0x20) {
	            buffer.chars[d + j++] = c;
	        } else {
	            switch (c) {
	            case 0x9:
	            case 0xA:
	            case 0xD:
	                break;
	            default:
	                if (strict)
	                    throw SqlErrors
	                            .createSqlException(
	                                    "err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(c),//$NON-NLS-1$
	                                    787202);
	            }

	            // Reached for tab, line feed and carriage return, and for any other mapped control
	            // character when not strict.
	            buffer.chars[d + j++] = c;
	        }
        }

        buffer.byteStart = s;
        buffer.charStart = d;
        // Counts are relative to s and d and stay equal, because each consumed byte yields exactly
        // one char.
        buffer.byteEnd = i;
        buffer.charEnd = j;
    }

    public void drawBlock(ScratchBuffer buffer, int s, int len, int d, int caps) {
        char c;
        int i = 0, j = 0;
        for (i = 0; i < len; i++) {
            if (j >= caps)
                break;

            c = charTable[0xff & buffer.bytes[s + i]];            
            if (c >= 0x20) {
                buffer.chars[d + j++] = c;
                if (c == '>') {
                    // Counts the '>' as consumed, since break skips the loop's own increment.
                    i++;
                    break;
                }
            } else {
                switch (c) {
                case 0x9:
                case 0xA:
                case 0xD:
                    buffer.chars[d + j++] = c;
                    break;
                default:
                    buffer.byteEnd = i; // Consume just those we've decoded
                    buffer.charEnd = j;
                    return;
                }
            }
        }

        // With len 4 and a mapped '>' at the second byte, this ends with byteEnd 2 and charEnd 2.
        buffer.byteEnd = i;
        buffer.charEnd = j;
    }
}
