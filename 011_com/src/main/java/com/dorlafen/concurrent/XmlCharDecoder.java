/*
 * Single-byte charset codec: each byte maps to exactly one char through a per-charset table from
 * Encodings, and an encode table for the other direction is loaded with it. decode converts as
 * many bytes as fit. In strict mode it rejects control characters below space other than tab, LF
 * and CR. decodeMarkup stops after the first '>' or before such a control character, and both
 * methods report how far they got through the CharSegment's inConsumed and outCount.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.Encodings;
import com.dorlafen.global.ErrorUtil;
import java.sql.SQLException;

public final class XmlCharDecoder implements CharsetCodec {
    private boolean strict;
    private char[] decodeTable;
    private byte[] encodeTable;

    public int getMaxCharLength() {
        return 1;
    }

    public int getMinCharLength() {
        return 1;
    }

    public XmlCharDecoder(boolean strict, int charsetIndex) {
        this.strict = strict;
        this.decodeTable = Encodings.decodeTable(charsetIndex);
        this.encodeTable = Encodings.encodeTable(charsetIndex);
    }

    // In strict mode control characters other than tab, LF and CR are rejected.
    public void decode(CharSegment segment, int inOffset, int inLength, int outOffset, int outLength) throws SQLException {
        int consumed = 0;
        int produced = 0;

        // Stops when either the input is used up or the output is full; for example, inLength 10
        // and outLength 4 produce 4 chars from 4 consumed bytes.
        while (consumed < inLength && produced < outLength) {
            // Masking with 255 turns the signed byte into a table index from 0 to 255.
            char ch = this.decodeTable[segment.bytes[inOffset + consumed] & 255];
            if (ch >= ' ') {
                segment.chars[outOffset + produced++] = ch;
                ++consumed;
            } else {
                switch (ch) {
                    case '\t':
                    case '\n':
                    case '\r':
                        // The break leads to the shared store below, so the allowed controls are
                        // kept as they are.
                        break;
                    default:
                        if (this.strict) {
                            throw ErrorUtil.create("err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(ch), 787202);
                        }
                }

                // Reached for tab, LF and CR, and outside strict mode for any other control
                // character as well.
                segment.chars[outOffset + produced++] = ch;
                ++consumed;
            }
        }

        // Only decode records the start offsets; decodeMarkup leaves them as they were.
        segment.inOffset = inOffset;
        segment.outOffset = outOffset;
        segment.inConsumed = consumed;
        segment.outCount = produced;
    }

    // Stops after a '>' or before a control character other than tab, LF and CR.
    public void decodeMarkup(CharSegment segment, int inOffset, int inLength, int outOffset, int outLength) {
        int consumed = 0;
        int produced = 0;

        while (consumed < inLength && produced < outLength) {
            char ch = this.decodeTable[segment.bytes[inOffset + consumed] & 255];
            if (ch >= ' ') {
                segment.chars[outOffset + produced++] = ch;
                ++consumed;
                // The '>' is copied and counted before the loop stops.
                if (ch == '>') {
                    break;
                }
            } else {
                switch (ch) {
                    case '\t':
                    case '\n':
                    case '\r':
                        segment.chars[outOffset + produced++] = ch;
                        ++consumed;
                        break;
                    default:
                        // The control character is neither copied nor consumed, so the caller
                        // finds it at inOffset plus inConsumed. No error is raised here, even in
                        // strict mode.
                        segment.inConsumed = consumed;
                        segment.outCount = produced;
                        return;
                }
            }
        }

        segment.inConsumed = consumed;
        segment.outCount = produced;
    }
}
