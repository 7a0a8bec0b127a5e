package com.valsalia.xml;

import com.valsalia.global.ByteWriter;
import com.valsalia.global.CharWriter;
import com.valsalia.global.ObjectList;

/**
 * Encoding and decoding helpers for UTF-8, UTF-16 and Latin-1.
 */
class Utf8Codec {

    protected static final String emptyString = "";

    protected static final String openBrace = "{";

    protected static final String closeBrace = "}";

    protected static final String doubleQuotePair = "\"\"";

    protected static final String singleQuotePair = "''";

    protected static final String xmlSchemaNamespace = "http://www.w3.org/2001/XMLSchema";

    public static final int CODE_10 = 10;

    public static final int CODE_11 = 11;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    protected static final int CODE_1_2 = 1;

    protected static final int CODE_2_2 = 2;

    protected static final int CODE_4 = 4;

    protected static final int CODE_8 = 8;

    protected static final int CODE_16 = 16;

    public static final int CODE_256 = 256;

    public static final int CODE_257 = 257;

    public static final int CODE_258 = 258;

    public static final int CODE_259 = 259;

    public static final int CODE_260 = 260;

    public static final int CODE_261 = 261;

    public static final int CODE_262 = 262;

    public static final int CODE_263 = 263;

    public static final int CODE_512 = 512;

    public static final int CODE_513 = 513;

    public static final int CODE_514 = 514;

    public static final int CODE_515 = 515;

    public static final int CODE_516 = 516;

    public static final int CODE_517 = 517;

    public static final int CODE_518 = 518;

    public static final int CODE_519 = 519;

    public static final int CODE_520 = 520;

    public static final int CODE_521 = 521;

    public static final int CODE_768 = 768;

    public static final int CODE_769 = 769;

    public static final int CODE_770 = 770;

    public static final int CODE_1024 = 1024;

    public static final int CODE_1025 = 1025;

    public static final int CODE_1026 = 1026;

    public static final int CODE_1027 = 1027;

    public static final int CODE_1280 = 1280;

    public static final int CODE_1281 = 1281;

    public static final int CODE_1282 = 1282;

    public static final int CODE_1283 = 1283;

    public static final int CODE_1284 = 1284;

    private static final char CHAR_C0 = 0xC0; // 11000000 starts 2-byte

    private static final char CHAR_E0 = 0xE0; // 11100000 starts 3-byte

    private static final char CHAR_F0 = 0xF0; // 11110000 starts 4-byte

    private static final char CHAR_F8 = 0xF8; // 11111000 starts 5-byte

    private static final char CHAR_FC = 0xFC; // 11111100 starts 6-byte

    private static final char CHAR_FE = 0xFE;

    private static final char CHAR_7F = 0x7F; // 01111111

    private static final char CHAR_3F = 0x3F; // 00111111

    private static final char CHAR_1F = 0x1F; // 00011111

    private static final char CHAR_0F = 0x0F;

    /**
     * Join the string values of a set of objects by a specified delimiter.
     *
     * @param obj
     *        the Object, array of Objects or list to be joined
     * @param delimiter
     *        the character to be used as a delimiter
     *
     * @return the joined String
     */
    public static final String joinValues(Object obj, char delimiter) {
        // The method is recursive: nested arrays and lists are flattened with the same delimiter,
        // e.g. {"a", {"b", "c"}} with ',' gives "a,b,c". An empty array or list gives "". A null
        // obj or null element throws NullPointerException at toString.
        if (obj instanceof String) {
            return ((String) obj).toString();
        }
        if (obj instanceof Object[]) {
            Object[] sequence = (Object[]) obj;
            CharWriter joined = new CharWriter();
            for (int i = 0; i < sequence.length; i++) {
                if (i > 0) {
                    joined.appendChar(delimiter);
                }
                joined.appendString(joinValues(sequence[i], delimiter));
            }
            return joined.toString();
        }
        if (obj instanceof ObjectList) {
            ObjectList sequence = (ObjectList) obj;
            CharWriter joined = new CharWriter();
            for (int i = 0; i < sequence.size(); i++) {
                if (i > 0) {
                    joined.appendChar(delimiter);
                }
                joined.appendString(joinValues(sequence.get(i), delimiter));
            }
            return joined.toString();
        }
        return obj.toString();
    }

    public ByteWriter encodeString(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, chars.length, chars, 0);
        return encodeChars(chars, 0, chars.length);
    }

    public ByteWriter encodeChars(char[] chars, int offset, int length) {
        // Initial capacity is only length bytes; encodeUtf8 reserves up to three times that.
        ByteWriter utf8Bytes = new ByteWriter(length);
        encodeUtf8(chars, offset, length, utf8Bytes);
        return utf8Bytes;
    }

    /**
     * Encodes a UTF-16 character array into a UTF-8 byte buffer.
     *
     * @param chars
     *        the UTF-16 code units to encode.
     * @param offset
     *        the start index (inclusive) from which to encode.
     * @param length
     *        the number of UTF-16 code units to encode.
     * @param out
     *        the output buffer receiving the UTF-8 bytes.
     */
    public static void encodeUtf8(char[] chars, int offset, int length, ByteWriter out) {

        // Each UTF-16 unit becomes at most three bytes here, so length * 3 is enough. Surrogates
        // are encoded one by one, giving six bytes for a supplementary character.
        byte[] encoded = out.reserveBytes(length * 3);

        int k = 0;

        int limit = offset + length;

        for (int i = offset; i < limit; i++) {

            char u16 = chars[i];

            // The range starts at 1 so that U+0000 falls to the two-byte branch and is written as
            // C0 80. The output never holds a zero byte.
            if (u16 >= 1 && u16 <= 127) { // U+0001..U+007F

                encoded[k++] = (byte) u16; // 0XXXXXXX

            } else if (u16 > 2047) { // U+0800..U+FFFF

                encoded[k++] = (byte) (0xE0 | ((u16 >> 12) & 0x0F)); // 1110XXXX

                encoded[k++] = (byte) (0x80 | ((u16 >> 6) & 0x3F)); // 10XXXXXX

                encoded[k++] = (byte) (0x80 | ((u16 >> 0) & 0x3F)); // 10XXXXXX

            } else { // U+0000 or U+0080..U+07FF

                encoded[k++] = (byte) (0xC0 | ((u16 >> 6) & 0x1F)); // 110XXXXX

                encoded[k++] = (byte) (0x80 | ((u16 >> 0) & 0x3F)); // 10XXXXXX
            }
        }

        out.setSize(k);
    }

    /**
     * Decodes a UTF-8 byte array.
     *
     * @return the writer holding the decoded characters.
     */
    public static CharWriter decodeUtf8(byte[] b, int start, int size) {

        CharWriter sc = new CharWriter(size);

        decodeUtf8Into(b, start, size, sc);

        return sc;
    }

    /**
     * Decodes a UTF-8 byte array into the given writer.
     */
    public static void decodeUtf8Into(byte[] b, int bOff, int len, CharWriter sc) {

        // Every byte yields at most one char, so len chars always suffice.
        char[] chars = sc.reserveChars(len);

        int charPos = 0, pos = 0;

        while (pos < len) {

            int c = b[bOff + pos] & 0xff;

            // Switch on the high nibble. Nibbles 8 to 11 (continuation bytes) and 15 (four-byte
            // leads) are skipped one byte at a time, so a four-byte sequence produces no
            // character.
            switch (c >> 4) {

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // One byte format: 0xxxxxxx
                    pos++;
                    chars[charPos++] = (char) c;
                    break;

                case 12:
                case 13:
                    // Two byte format: 110xxxxx 10xxxxxx
                    pos += 2;
                    // Continuation bits are masked, not checked. The range must end on a whole
                    // sequence, because a lead byte in the last position makes this read past len.
                    // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9, and C0 80 gives U+0000.
                    int c3 = b[bOff + pos - 1];
                    chars[charPos++] = (char) (((c & 0x1F) << 6) | (c3 & 0x3F));
                    break;

                case 14:
                    // Three byte format: 1110xxxx 10xxxxxx 10xxxxxx
                    pos += 3;
                    int c2 = b[bOff + pos - 2];
                    c3 = b[bOff + pos - 1];
                    chars[charPos++] = (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                    break;

                default:
                    // skip a byte that cannot start a one to three byte sequence
                    pos++;
                    break;

            }
        }

        sc.setLength(charPos);
    }

    /**
     * Decodes the given UTF-8 byte array, accepting sequences of up to six bytes.
     *
     * @param bytes
     *        the byte array.
     * @param offset
     *        the index of the first decoded byte.
     * @param byteCount
     *        the number of bytes to decode.
     * @return the decoded characters, or null when the array is null or empty.
     */
    public static final CharWriter decodeUtf8Extended(byte[] bytes, int offset, int byteCount) {

        CharWriter cw = new CharWriter(byteCount);

        if (null == bytes || 0 >= bytes.length)
            return null;

        byte b;
        char c;

        int max = offset + byteCount;

        for (int i = offset; i < max; i++) {

            b = bytes[i];

            // Bytes are signed, so every value 0x01..0x7F lands here and every lead or
            // continuation byte is negative.
            if (0 < b) {// US-ASCII
                cw.appendChar((char) b);
                continue;
            }
            if (0 == b) {// zero marks the end of the buffer
                break;
            }

            c = 0;
            // b is sign-extended before masking, which gives the same result as the unsigned byte,
            // e.g. 0xC3 & 0xE0 = 0xC0. Follow-on bytes are read without a bound check against max.
            if (CHAR_C0 == (b & CHAR_E0)) {// 2-bytes

                c |= bytes[i + 1] & 0x3F;
                c |= ((b & CHAR_1F) << 6);
                i += 1;

            } else if (CHAR_E0 == (b & CHAR_F0)) {// 3-bytes

                c |= bytes[i + 2] & 0x3F;
                c |= ((bytes[i + 1] & 0x3F) << 6);
                c |= ((b & CHAR_0F) << 12);
                i += 2;

            } else if (CHAR_F0 == (b & CHAR_F8)) {// 4-bytes

                // Only the last three bytes contribute and c holds 16 bits. Four- to six-byte
                // sequences therefore give one char with the lead's bits dropped, not a surrogate
                // pair.
                c |= bytes[i + 3] & 0x3F;
                c |= ((bytes[i + 2] & 0x3F) << 6);
                c |= ((bytes[i + 1] & 0x3F) << 12);
                i += 3;

            } else if (CHAR_F8 == (b & CHAR_FC)) {// 5-bytes

                c |= bytes[i + 4] & 0x3F;
                c |= ((bytes[i + 3] & 0x3F) << 6);
                c |= ((bytes[i + 2] & 0x3F) << 12);
                i += 4;

            } else if (CHAR_FC == (b & CHAR_FE)) {// 6-bytes

                c |= bytes[i + 5] & 0x3F;
                c |= ((bytes[i + 4] & 0x3F) << 6);
                c |= ((bytes[i + 3] & 0x3F) << 12);
                i += 5;

            } else {

                // This branch is reached by a stray continuation byte or by 0xFE/0xFF; its low
                // seven bits are kept as the char.
                c = (char) (b & 0x7F);

            }
            cw.appendChar(c);
        }
        return cw;
    }

    /**
     * Encodes a UTF-16 code unit or surrogate pair into a UTF-8 byte sequence.
     *
     * @param ch1
     *        the UTF-16 code unit, a surrogate, or any other UTF-16 character.
     * @param ch2
     *        the low surrogate following {@code ch1} when {@code ch1} is a high surrogate; ignored otherwise.
     * @param buf
     *        the output buffer receiving the encoded bytes.
     * @return the number of bytes produced.
     */
    public static int encodeUtf8Char(char ch1, char ch2, byte[] buf) {

        // buf needs room for four bytes. Unlike encodeUtf8, U+0000 is written here as a single
        // zero byte.
        if (ch1 <= 127) { // U+0000..U+007F

            buf[0] = (byte) ch1; // 0XXXXXXX

            return CODE_1_2;
        }

        if (ch1 <= 2047) { // U+0080..U+07FF

            buf[0] = (byte) (0xC0 | ((ch1 >> 6) & 0x1F)); // 110XXXXX

            buf[1] = (byte) (0x80 | (ch1 & 0x3F)); // 10XXXXXX

            return CODE_2_2;
        }

        if (ch1 >= 0xD800 && ch1 <= 0xDBFF) {// high surrogate

            if (ch2 >= 0xDC00 && ch2 <= 0xDFFF) {// low surrogate

                // Rebuilds the code point from the pair. S is 1 plus bits 9..6 of the high
                // surrogate, which gives the plane. Example: U+1F600 is D83D DE00, giving S = 1, A
                // = 0xF, M = 0x18, L = 0, H = 0 and the bytes F0 9F 98 80.
                byte L = (byte) (ch2 & 0x3F),

                M = (byte) (((ch1 & 0x3) << 4) | ((ch2 >> 6) & 0xF)),

                A = (byte) ((ch1 >> 2) & 0xF),

                S = (byte) (1 + ((ch1 >> 6) & 0xF)),

                H = (byte) ((S >> 2) & 0x7);

                buf[0] = (byte) (0xF0 | H);

                buf[1] = (byte) (0x80 | ((S & 3) << 4) | A);

                buf[2] = (byte) (0x80 | M);

                buf[3] = (byte) (0x80 | L);

                return CODE_4;
            }

            // pairing low surrogate missed
            throw new IllegalArgumentException("Malformed Unicode Surrogate Pair (" + (int) ch1 + "," + (int) ch2 + ")");
        }

        if (ch1 >= 0xDC00 && ch1 <= 0xDFFF) {// low surrogate without pairing high surrogate

            // A lone low surrogate writes nothing and returns 0, so callers must not assume at
            // least one byte.
            return 0;
        }

        // U+0800..U+D7FF and U+E000..U+FFFF

        buf[0] = (byte) (0xE0 | ((ch1 >> 12) & 0x0F)); // 1110XXXX

        buf[1] = (byte) (0x80 | ((ch1 >> 6) & 0x3F)); // 10XXXXXX

        buf[2] = (byte) (0x80 | (ch1 & 0x3F)); // 10XXXXXX

        return 3;
    }

    /**
     * Encodes a UTF-16 character array into a UTF-16 Big Endian byte buffer.
     *
     * @param chars
     *        the UTF-16 code units to encode.
     * @param offset
     *        the start index (inclusive) from which to encode.
     * @param length
     *        the number of UTF-16 code units to encode.
     * @param out
     *        the output buffer receiving the UTF-16BE bytes.
     */
    public static void encodeUtf16Be(char[] chars, int offset, int length, ByteWriter out) {

        // Two bytes are written per unit, surrogates are copied as they are, and no byte order
        // mark is written. Example: U+00E9 gives 00 E9.
        byte[] encoded = out.reserveBytes(length << 1);

        int pos = 0;

        int limit = offset + length;

        for (int i = offset; i < limit; i++) {

            char c = chars[i];

            encoded[pos++] = (byte) (c >>> 8);// high byte

            encoded[pos++] = (byte) (c);// low byte
        }

        out.setSize(pos);
    }

    /**
     * Encodes a UTF-16 character array into a UTF-16 Little Endian byte buffer.
     *
     * @param chars
     *        the UTF-16 code units to encode.
     * @param offset
     *        the start index (inclusive) from which to encode.
     * @param length
     *        the number of UTF-16 code units to encode.
     * @param out
     *        the output buffer receiving the UTF-16LE bytes.
     */
    public static void encodeUtf16Le(char[] chars, int offset, int length, ByteWriter out) {

        // Same as the big-endian form with the bytes swapped: U+00E9 gives E9 00.
        byte[] encoded = out.reserveBytes(length << 1);

        int pos = 0;

        int limit = offset + length;

        for (int i = offset; i < limit; i++) {

            char c = chars[i];

            encoded[pos++] = (byte) (c);// low byte

            encoded[pos++] = (byte) (c >>> 8);// high byte
        }

        out.setSize(pos);
    }

    /**
     * Decodes a UTF-16 Big Endian byte array into the given writer.
     */
    public static void decodeUtf16Be(byte[] bytes, int start, int byteCount, CharWriter cw) {

        // An odd trailing byte is ignored: 5 bytes give 2 chars.
        int capacity = byteCount >> 1;

        char[] chars = cw.reserveChars(capacity);

        cw.setLength(capacity);

        int pos = 0, cursor = 0;

        while (cursor < capacity) {

            int ch = ((bytes[start + pos] & 0xFF) << 8) | (bytes[start + pos + 1] & 0xFF);
            chars[cursor++] = (char) ch;
            pos += 2;
        }
    }

    /**
     * Decodes a UTF-16 Little Endian byte array into the given writer.
     */
    public static void decodeUtf16Le(byte[] bytes, int start, int byteCount, CharWriter cw) {

        // An odd trailing byte is ignored as in decodeUtf16Be; here the second byte of each pair
        // is the high one.
        int capacity = byteCount >> 1;

        char[] chars = cw.reserveChars(capacity);

        cw.setLength(capacity);

        int pos = 0, cursor = 0;

        while (cursor < capacity) {

            int ch = ((bytes[start + pos + 1] & 0xFF) << 8) | (bytes[start + pos] & 0xFF);

            chars[cursor++] = (char) ch;

            pos += 2;
        }
    }

    /**
     * Encodes a UTF-16 character array into an ISO-8859-1 (Latin-1) byte buffer.
     *
     * @param chars
     *        the UTF-16 code units to encode.
     * @param offset
     *        the start index (inclusive) from which to encode.
     * @param length
     *        the number of UTF-16 code units to encode.
     * @param out
     *        the output buffer receiving the Latin-1 bytes.
     */
    public static void encodeLatin1(char[] chars, int offset, int length, ByteWriter out) {

        byte[] encoded = out.reserveBytes(length);

        int pos = 0;

        int limit = offset + length;

        for (int i = offset; i < limit; i++) {

            // The cast keeps the low eight bits, so chars above U+00FF wrap, e.g. U+20AC becomes
            // 0xAC.
            encoded[pos++] = (byte) chars[i];
        }

        out.setSize(length);
    }

    /**
     * Decodes a Latin-1 byte array into the given writer.
     */
    public static void decodeLatin1(byte[] bytes, int start, int byteCount, CharWriter cw) {

        char[] chars = cw.reserveChars(byteCount);

        cw.setLength(byteCount);

        int cursor = 0;

        while (cursor < byteCount) {

            // Masking maps 0x80..0xFF to U+0080..U+00FF instead of to negative values.
            int ch = bytes[start + cursor] & 0xFF;

            chars[cursor++] = (char) ch;
        }
    }

}
