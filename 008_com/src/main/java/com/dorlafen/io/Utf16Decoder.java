package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

/**
 * UTF-16 with the high byte first (big-endian), as CharsetSelector picks it for UTF-16 and
 * UnicodeBig; XmlCharDecoder reads the low byte first. Strict decoding refuses the chars XML
 * doesn't allow, as XmlCharDecoder does.
 */
public final class Utf16Decoder implements CharFilter {
    private final boolean strictXml;

    public Utf16Decoder(boolean strict) {
        strictXml = strict;
    }

    @Override
    public int getMinCharsPerByte() {
        return 2;
    }

    @Override
    public int getMaxCharsPerByte() {
        return 2;
    }

    private static boolean allowed(char c) {
        return c >= 0x20 ? !(c > 0xD7FF && c < 0xE000) && c <= 0xFFFD : c == '\t' || c == '\r' || c == '\n';
    }

    @Override
    public void decodeChars(ParseBuffer buf, int startByte, int buflen, int startChar, int maxchars)
            throws SQLException {
        int charLength = 0;
        int byteOffset = 0;
        for (; byteOffset + 1 < buflen && charLength < maxchars; byteOffset += 2) {
            char c = (char) ((0xff & buf.byteBuffer[startByte + byteOffset]) << 8
                    | 0xff & buf.byteBuffer[startByte + byteOffset + 1]);
            // A surrogate half passes when its partner is beside it or beyond this chunk.
            if (strictXml && !allowed(c)
                    && !(Character.isHighSurrogate(c) && (byteOffset + 3 >= buflen || Character.isLowSurrogate(
                            (char) ((0xff & buf.byteBuffer[startByte + byteOffset + 2]) << 8
                                    | 0xff & buf.byteBuffer[startByte + byteOffset + 3]))))
                    && !(Character.isLowSurrogate(c) && (charLength == 0
                            || Character.isHighSurrogate(buf.charBuffer[startChar + charLength - 1])))) {
                throw SqlErrors.create("err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(c), 787202);
            }
            buf.charBuffer[startChar + charLength++] = c;
        }
        buf.byteLength = startByte;
        buf.charLength = startChar;
        buf.charOffset = byteOffset;
        buf.state = charLength;
    }

    @Override
    public void decodeUntilTag(ParseBuffer buf, int startByte, int buflen, int startChar, int maxchars) {
        int charLength = 0;
        int byteOffset = 0;
        for (; byteOffset + 1 < buflen && charLength < maxchars; byteOffset += 2) {
            char c = (char) ((0xff & buf.byteBuffer[startByte + byteOffset]) << 8
                    | 0xff & buf.byteBuffer[startByte + byteOffset + 1]);
            if (!allowed(c)) {
                break;
            }
            buf.charBuffer[startChar + charLength++] = c;
            if (c == '>') {
                byteOffset += 2;
                break;
            }
        }
        buf.charOffset = byteOffset;
        buf.state = charLength;
    }
}
