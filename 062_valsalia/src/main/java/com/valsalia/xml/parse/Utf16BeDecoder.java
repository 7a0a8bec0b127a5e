/*
 * Decodes big-endian UTF-16, building each char from two bytes with the high byte first, e.g. 0x00
 * 0x3E gives '>'. Checks match CodePageDecoder, and values above 0xFFFD are also refused.
 * decodeStrict throws on a bad char, while decodeUntilTag stops before it. consumed[0] receives
 * bytes read (always even) and consumed[1] chars written.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

public final class Utf16BeDecoder implements ByteDecoder {
    public int getMinUnitSize() {
        return 2;
    }

    public int getMaxUnitSize() {
        return 2;
    }

    public void decodeStrict(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) throws SchemaException {
        int index = 0;
        int out = 0;

        // index + 1 < limit requires a full byte pair, so an odd trailing byte is left unconsumed
        // for the next call.
        while (index + 1 < limit && out < targetLimit) {
            char ch = (char) (((0xFF & source[start + index]) << 8) |
                    (0xFF & source[start + index + 1]));

            if (ch >= 0x20) {
                // Surrogate halves (0xD800 to 0xDFFF) fall below 0xFFFD and are copied as single
                // chars; 0xFFFE and 0xFFFF are refused.
                if (ch <= 0xFFFD ||
                        (ch >= 0x10000 && ch <= 0x10FFFF)) {
                    target[targetStart + out++] = ch;
                } else {
                    throw new SchemaException(
                            2, "",
                            "Illegal XML Character: 0x" + Integer.toHexString(ch));
                }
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
            index += 2;
        }
        consumed[0] = index;
        consumed[1] = out;
    }

    public void decodeUntilTag(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) {
        int index = 0;
        int out = 0;

        while (index + 1 < limit && out < targetLimit) {
            char ch = (char) (((0xFF & source[start + index]) << 8) |
                    (0xFF & source[start + index + 1]));

            if (ch >= 0x20) {
                if (ch <= 0xFFFD ||
                        (ch >= 0x10000 && ch <= 0x10FFFF)) {
                    target[targetStart + out++] = ch;
                } else {
                    // Stops before the refused pair without consuming it, unlike decodeStrict,
                    // which throws.
                    break;
                }
                // Both bytes of the '>' are counted as consumed, so the next call starts just
                // after the tag.
                if (ch == '>') {
                    index += 2;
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
                    consumed[0] = index;
                    consumed[1] = out;
                    return;
                }
            }
            index += 2;
        }
        consumed[0] = index;
        consumed[1] = out;
    }
}
