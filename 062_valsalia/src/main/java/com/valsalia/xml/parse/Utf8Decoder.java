package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

/**
 * Decodes UTF-8 XML text. A sequence cut off at the end of the input is left unconsumed for the
 * next call; a character beyond U+FFFF becomes a surrogate pair.
 */
public final class Utf8Decoder implements ByteDecoder {
    public int getMinUnitSize() {
        return 1;
    }

    public int getMaxUnitSize() {
        return 4;
    }

    /**
     * Decodes the sequence at source[pos]: result[0] the code point (-1 for a malformed one),
     * result[1] its length; false when the input ends inside it.
     */
    private static boolean next(byte[] source, int pos, int end, int[] result) {
        int b = 0xFF & source[pos];
        int len = b < 0x80 ? 1 : b >= 0xF0 && b <= 0xF4 ? 4 : b >= 0xE0 && b < 0xF0 ? 3 : b >= 0xC2 && b < 0xE0 ? 2 : 0;
        if (len == 0) {
            result[0] = -1;
            result[1] = 1;
            return true;
        }
        if (pos + len > end)
            return false;
        int cp = len == 1 ? b : b & (0xFF >> (len + 1));
        for (int i = 1; i < len; i++) {
            int c = 0xFF & source[pos + i];
            if ((c & 0xC0) != 0x80) {
                result[0] = -1;
                result[1] = i;
                return true;
            }
            cp = (cp << 6) | (c & 0x3F);
        }
        boolean overlong = (len == 3 && cp < 0x800) || (len == 4 && cp < 0x10000);
        result[0] = overlong || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF) ? -1 : cp;
        result[1] = len;
        return true;
    }

    private static boolean legal(int cp) {
        return cp >= 0x20 ? cp <= 0xFFFD || (cp >= 0x10000 && cp <= 0x10FFFF)
                : cp == '\t' || cp == '\n' || cp == '\r';
    }

    public void decodeStrict(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) throws SchemaException {
        int index = 0;
        int out = 0;
        int[] seq = new int[2];

        while (index < limit && out < targetLimit && next(source, start + index, start + limit, seq)) {
            int cp = seq[0];
            if (cp < 0 || !legal(cp))
                throw new SchemaException(
                        2, "",
                        "Illegal XML character: 0x" + Integer.toHexString(cp < 0 ? 0xFF & source[start + index] : cp));
            if (cp >= 0x10000) {
                if (out + 1 >= targetLimit)
                    break;
                target[targetStart + out++] = Character.highSurrogate(cp);
                target[targetStart + out++] = Character.lowSurrogate(cp);
            } else {
                target[targetStart + out++] = (char) cp;
            }
            index += seq[1];
        }
        consumed[0] = index;
        consumed[1] = out;
    }

    public void decodeUntilTag(byte[] source, int start, int limit,
            char[] target, int targetStart, int targetLimit,
            int[] consumed) {
        int index = 0;
        int out = 0;
        int[] seq = new int[2];

        while (index < limit && out < targetLimit && next(source, start + index, start + limit, seq)) {
            int cp = seq[0];
            if (cp < 0 || !legal(cp))
                break;
            if (cp >= 0x10000) {
                if (out + 1 >= targetLimit)
                    break;
                target[targetStart + out++] = Character.highSurrogate(cp);
                target[targetStart + out++] = Character.lowSurrogate(cp);
            } else {
                target[targetStart + out++] = (char) cp;
            }
            index += seq[1];
            if (cp == '>')
                break;
        }
        consumed[0] = index;
        consumed[1] = out;
    }
}
