package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

/**
 * Decodes ISO-8859-1 XML text: each byte is the char of the same code.
 */
public final class Latin1Decoder implements ByteDecoder {
    public int getMinUnitSize() {
        return 1;
    }

    public int getMaxUnitSize() {
        return 1;
    }

    public void decodeStrict(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) throws SchemaException {
        int index = 0;
        int out = 0;

        while (index < limit && out < targetLimit) {
            char ch = (char) (0xFF & source[start + index]);

            if (ch >= 0x20) {
                if (ch <= 0xFF) {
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
            index += 1;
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
            char ch = (char) (0xFF & source[start + index]);

            if (ch >= 0x20) {
                if (ch <= 0xFF) {
                    target[targetStart + out++] = ch;
                } else {
                    break;
                }
                if (ch == '>') {
                    index += 1;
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
            index += 1;
        }
        consumed[0] = index;
        consumed[1] = out;
    }
}
