package com.valsalia.xml;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CharStringBuilder;

public class XmlCodec {
    protected static final String EMPTY = "";
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    public static final String DOUBLE_QUOTES = "\"\"";
    public static final String SINGLE_QUOTES = "''";
    protected static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    
    public static final int KIND_ELEMENT = 10;
    public static final int KIND_ELEMENT_REF = 11;
    
    public static final int FLAG_REQUIRED = 1;
    public static final int FLAG_NILLABLE = 2;
    public static final int MODE_ADD = 1;
    public static final int MODE_REPLACE = 2;
    
    public static final int FLAG_ABSTRACT = 4;
    public static final int FLAG_FINAL = 8;
    public static final int FLAG_BLOCK = 16;
    
    public static final int KIND_CHAR = 256;
    public static final int KIND_CHAR_REF = 257;
    public static final int KIND_DATA = 258;
    public static final int KIND_OPTION = 259;
    public static final int KIND_LIST = 260;
    public static final int KIND_261 = 261;
    public static final int KIND_ENUM = 262;
    public static final int KIND_WILDCARD = 263;
    
    public static final int KIND_IDENTITY = 512;
    public static final int KIND_513 = 513;
    public static final int KIND_GROUP = 514;
    public static final int KIND_OTHER = 515;
    public static final int KIND_516 = 516;
    public static final int KIND_517 = 517;
    public static final int KIND_518 = 518;
    public static final int KIND_519 = 519;
    public static final int KIND_520 = 520;
    public static final int KIND_521 = 521;
    
    public static final int KIND_768 = 768;
    public static final int KIND_769 = 769;
    public static final int KIND_770 = 770;
    
    public static final int KIND_1024 = 1024;
    public static final int KIND_1025 = 1025;
    public static final int KIND_1026 = 1026;
    public static final int KIND_1027 = 1027;
    
    public static final int KIND_1280 = 1280;
    public static final int KIND_1281 = 1281;
    public static final int KIND_1282 = 1282;
    public static final int KIND_1283 = 1283;
    public static final int KIND_1284 = 1284;
    
    private static final char UTF8_LEAD_C0 = '\u00c0';
    private static final char UTF8_LEAD_E0 = '\u00e0';
    private static final char UTF8_LEAD_F0 = '\u00f0';
    private static final char UTF8_LEAD_F8 = '\u00f8';
    private static final char UTF8_LEAD_FC = '\u00fc';
    private static final char UTF8_LEAD_FE = '\u00fe';
    private static final char ASCII_MASK = '\u007f';
    private static final char QUESTION_MARK = '?';
    private static final char MASK_5BITS = '\u001f';
    private static final char MASK_4BITS = '\u000f';
    
    public static final String joinValues(Object obj, char separator) {
        if (obj instanceof String) {
            return obj.toString();
        }
        if (obj instanceof Object[]) {
            final Object[] values = (Object[])obj;
            final CharStringBuilder buf = new CharStringBuilder();
            for (int i = 0; i < values.length; ++i) {
                if (i > 0) {
                    buf.appendChar(separator);
                }
                buf.appendString(joinValues(values[i], separator));
            }
            return buf.toString();
        }
        if (obj instanceof AbstractObjectList) {
            final AbstractObjectList list = (AbstractObjectList)obj;
            final CharStringBuilder buf = new CharStringBuilder();
            for (int i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    buf.appendChar(separator);
                }
                buf.appendString(joinValues(list.get(i), separator));
            }
            return buf.toString();
        }
        return obj.toString();
    }
    
    public BinaryBuffer encodeUtf8(final String value) {
        final char[] chars = new char[value.length()];
        value.getChars(0, chars.length, chars, 0);
        return this.encodeUtf8(chars, 0, chars.length);
    }
    
    public BinaryBuffer encodeUtf8(final char[] chars, final int offset, final int count) {
        final BinaryBuffer buf = new BinaryBuffer(count);
        writeUtf8(chars, offset, count, buf);
        return buf;
    }
    
    public static void writeUtf8(final char[] chars, final int offset, final int count, final BinaryBuffer buf) {
        final byte[] bytes = buf.bufferWithCapacity(count * 3);
        int bytePos = 0;
        for (int endPos = offset + count, charPos = offset; charPos < endPos; ++charPos) {
            final char c = chars[charPos];
            if (c >= '\u0001' && c <= '\u007f') {
                bytes[bytePos++] = (byte)c;
            }
            else if (c > '\u07ff') {
                bytes[bytePos++] = (byte)(0xE0 | (c >> 12 & 0xF));
                bytes[bytePos++] = (byte)(0x80 | (c >> 6 & 0x3F));
                bytes[bytePos++] = (byte)(0x80 | (c >> 0 & 0x3F));
            }
            else {
                bytes[bytePos++] = (byte)(0xC0 | (c >> 6 & 0x1F));
                bytes[bytePos++] = (byte)(0x80 | (c >> 0 & 0x3F));
            }
        }
        buf.setLength(bytePos);
    }
    
    public static CharStringBuilder decodeUtf8(final byte[] bytes, final int offset, final int byteCount) {
        final CharStringBuilder buf = new CharStringBuilder(byteCount);
        readUtf8(bytes, offset, byteCount, buf);
        return buf;
    }
    
    public static void readUtf8(final byte[] bytes, final int offset, final int byteCount, final CharStringBuilder buf) {
        final char[] chars = buf.reserveChars(byteCount);
        int bytePos = 0;
        int charPos = 0;
        while (bytePos < byteCount) {
            final int c = bytes[offset + bytePos] & 0xFF;
            int c2;
            int c3;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    ++bytePos;
                    chars[charPos++] = (char)c;
                    continue;
                }
                case 12:
                case 13: {
                    bytePos += 2;
                    c2 = bytes[offset + bytePos - 1];
                    chars[charPos++] = (char)((c & 0x1F) << 6 | (c2 & 0x3F));
                    continue;
                }
                case 14: {
                    bytePos += 3;
                    c2 = bytes[offset + bytePos - 2];
                    c3 = bytes[offset + bytePos - 1];
                    chars[charPos++] = (char)((c & 0xF) << 12 | (c2 & 0x3F) << 6 | (c3 & 0x3F) << 0);
                    continue;
                }
                default: {
                    // skip a byte that cannot start a one- to three-byte sequence
                    ++bytePos;
                    continue;
                }
            }
        }
        buf.setLength(charPos);
    }
    
    public static final CharStringBuilder decodeModifiedUtf8(final byte[] b, int off, int len) {
        final CharStringBuilder sb = new CharStringBuilder(len);
        if (null == b || 0 >= b.length) {
            return null;
        }
        len += off;
        while (off < len) {
            if (0 <= b[off]) {
                sb.appendChar((char)b[off]);
            }
            else {
                if (0 == b[off]) {
                    return sb;
                }
                int ident = 0;
                if (192 == (b[off] & 0xE0)) {
                    ident |= (b[off + 1] & 0x3F);
                    ident |= (b[off] & 0x1F) << 6;
                    ++off;
                }
                else if (224 == (b[off] & 0xF0)) {
                    ident |= (b[off + 2] & 0x3F);
                    ident |= (b[off + 1] & 0x3F) << 6;
                    ident |= (b[off] & 0xF) << 12;
                    off += 2;
                }
                else if (240 == (b[off] & 0xF8)) {
                    ident |= (b[off + 3] & 0x3F);
                    ident |= (b[off + 2] & 0x3F) << 6;
                    ident |= (b[off + 1] & 0x3F) << 12;
                    off += 3;
                }
                else if (248 == (b[off] & 0xFC)) {
                    ident |= (b[off + 4] & 0x3F);
                    ident |= (b[off + 3] & 0x3F) << 6;
                    ident |= (b[off + 2] & 0x3F) << 12;
                    off += 4;
                }
                else if (252 == (b[off] & 0xFE)) {
                    ident |= (b[off + 5] & 0x3F);
                    ident |= (b[off + 4] & 0x3F) << 6;
                    ident |= (b[off + 3] & 0x3F) << 12;
                    off += 5;
                }
                else {
                    ident = (b[off] & 0x7F);
                }
                sb.appendChar((char)ident);
            }
            ++off;
        }
        return sb;
    }
    
    public static int encodeUtf8Char(final char c1, final char c2, final byte[] utf8) {
        final char c3 = c1;
        if (c3 <= '\u007f') {
            utf8[0] = (byte)c3;
            return 1;
        }
        if (c3 <= '\u07ff') {
            utf8[0] = (byte)(0xC0 | (c1 >> 6 & 0x1F));
            utf8[1] = (byte)(0x80 | (c1 & 0x3F));
            return 2;
        }
        if (c3 >= '\ud800' && c3 <= '\udbff') {
            final char c4 = c2;
            if (c4 >= '\udc00' && c4 <= '\udfff') {
                final byte b4 = (byte)(c4 & 0x3F);
                final byte b5 = (byte)((c3 & 0x3) << 4 | (c4 >> 6 & 0xF));
                final byte b6 = (byte)(c3 >> 2 & 0xF);
                final byte b7 = (byte)((c3 >> 6 & 0xF) + 1);
                utf8[0] = (byte)(0xF0 | (b7 >> 2 & 0x7));
                utf8[1] = (byte)(0x80 | (b7 & 0x3) << 4 | b6);
                utf8[2] = (byte)(0x80 | b5);
                utf8[3] = (byte)(0x80 | b4);
                return 4;
            }
            throw new IllegalArgumentException("Malformed Unicode Surrogate Pair (" + (int)c3 + "," + (int)c4 + ")");
        }
        else {
            if (c3 >= '\udc00' && c3 <= '\udfff') {
                return 0;
            }
            utf8[0] = (byte)(0xE0 | (c1 >> 12 & 0xF));
            utf8[1] = (byte)(0x80 | (c1 >> 6 & 0x3F));
            utf8[2] = (byte)(0x80 | (c1 & 0x3F));
            return 3;
        }
    }
    
    public static void encodeUtf16Be(final char[] chars, final int offset, final int count, final BinaryBuffer buf) {
        final byte[] bytes = buf.bufferWithCapacity(count << 1);
        int bytePos = 0;
        for (int endPos = offset + count, charPos = offset; charPos < endPos; ++charPos) {
            final char c = chars[charPos];
            bytes[bytePos++] = (byte)(c >>> 8);
            bytes[bytePos++] = (byte)c;
        }
        buf.setLength(bytePos);
    }
    
    public static void encodeUtf16Le(final char[] chars, final int offset, final int count, final BinaryBuffer buf) {
        final byte[] bytes = buf.bufferWithCapacity(count << 1);
        int bytePos = 0;
        for (int endPos = offset + count, charPos = offset; charPos < endPos; ++charPos) {
            final char c = chars[charPos];
            bytes[bytePos++] = (byte)c;
            bytes[bytePos++] = (byte)(c >>> 8);
        }
        buf.setLength(bytePos);
    }
    
    public static void decodeUtf16Be(final byte[] bytes, final int offset, final int byteCount, final CharStringBuilder buf) {
        final int charCount = byteCount >> 1;
        final char[] chars = buf.reserveChars(charCount);
        buf.setLength(charCount);
        int byteIndex = 0;
        int charIndex = 0;
        while (charIndex < charCount) {
            final char b = (char)((bytes[offset + byteIndex] & 0xFF) << 8 | (bytes[offset + byteIndex + 1] & 0xFF));
            chars[charIndex++] = b;
            byteIndex += 2;
        }
    }
    
    public static void decodeUtf16Le(final byte[] bytes, final int offset, final int byteCount, final CharStringBuilder buf) {
        final int charCount = byteCount >> 1;
        final char[] chars = buf.reserveChars(charCount);
        buf.setLength(charCount);
        int byteIndex = 0;
        int charIndex = 0;
        while (charIndex < charCount) {
            final char b = (char)((bytes[offset + byteIndex + 1] & 0xFF) << 8 | (bytes[offset + byteIndex] & 0xFF));
            chars[charIndex++] = b;
            byteIndex += 2;
        }
    }
    
    public static void encodeLatin1(final char[] chars, final int offset, final int count, final BinaryBuffer buf) {
        final byte[] bytes = buf.bufferWithCapacity(count);
        int bytePos = 0;
        for (int endPos = offset + count, charPos = offset; charPos < endPos; ++charPos) {
            bytes[bytePos++] = (byte)chars[charPos];
        }
        buf.setLength(count);
    }
    
    public static void decodeLatin1(final byte[] bytes, final int offset, final int byteCount, final CharStringBuilder buf) {
        final char[] chars = buf.reserveChars(byteCount);
        buf.setLength(byteCount);
        int bytePos = 0;
        int charPos = 0;
        while (bytePos < byteCount) {
            chars[charPos++] = (char)(bytes[offset + bytePos++] & 0xFF);
        }
    }
}
