/*
 * Decodes a span of single-byte data in a ScratchBuffer into chars by widening each unsigned byte
 * to the same code point. fillBlock decodes until input or output room runs out and, when strict,
 * throws on control characters other than tab, line feed and carriage return. drawBlock stops just
 * after the first '>' or just before such a control character, without throwing. Both leave the
 * bytes consumed and chars produced in byteEnd and charEnd.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * This class converts single-byte data to unicode characters, throwing on illegal XML characters when strict.
 *
 */
public final class ByteCharDecoder implements BlockTransfer {

    public int getRowCount() {
        return 1;
    }

    public int getColumnCount() {
        return 1;
    }

    /**
     * When false, fillBlock copies illegal control characters through instead of throwing.
     */
    private boolean strict;

    public ByteCharDecoder(boolean strict) {
        this.strict = strict;
    }

    public void fillBlock(ScratchBuffer buffer, int s, int len, int d, int caps)
            throws SQLException {
        char c;
        int i = 0, j = 0;

        for (i = 0; i < len; i++) {
            if (j >= caps)
                break;

			// The 0xff mask undoes sign extension, so byte -23 becomes 0xE9 rather than 0xFFE9.
			c = (char) (0xff & buffer.bytes[s + i]);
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

	            // Reached for tab, line feed and carriage return, and for any other control
	            // character when not strict.
	            buffer.chars[d + j++] = c;
	        }
        }

        buffer.byteStart = s;
        buffer.charStart = d;
        // Counts relative to s and d, not absolute indexes: with len 5 and caps 3 the loop stops
        // with byteEnd 3 and charEnd 3.
        buffer.byteEnd = i;
        buffer.charEnd = j;
    }

    public void drawBlock(ScratchBuffer buffer, int s, int len, int d, int caps) {
        char c;
        int i = 0, j = 0;
        for (i = 0; i < len; i++) {
            if (j >= caps)
                break;

            c = (char) (0xff & buffer.bytes[s + i]);            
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

        buffer.byteEnd = i;
        buffer.charEnd = j;
    }
}
