/*
 * Decodes bytes to chars one for one, keeping only the low seven bits of each byte, and writes
 * them into a ParseBuffer. decodeChars copies up to byteCount bytes and, in strict mode, rejects
 * control characters other than tab, newline and carriage return. decodeUntilTag copies until just
 * after a '>' or until a disallowed control character, where it stops without consuming that
 * character. Both record the bytes consumed in charOffset and the chars written in state.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;



public final class XmlCharFilter implements CharFilter {
    private boolean strictXml;

    public XmlCharFilter(boolean strictXml) {
        this.strictXml = strictXml;
    }

    @Override
    public int getMinCharsPerByte() {
        return 1;
    }

    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }

    @Override
    public void decodeChars(ParseBuffer buf, int byteOffset, int byteCount, int charOffset, int charCapacity) throws SQLException {
        int count = 0;
        int i, ch;
        for (i = 0; i < byteCount && count < charCapacity; i++) {
            // Masking with 0x7f maps every byte to 0-127, so 0xC3 becomes 0x43 and non-ASCII bytes
            // do not survive.
            ch = 0x007f & (char) buf.byteBuffer[byteOffset + i];
            if (ch >= 0x20)
                buf.charBuffer[charOffset + count] = (char) (ch);
            else {
                switch (ch) {
                    case 0x0a:
                    case 0x0d:
                    case 0x09:
                        break;
                    default:
                        // Outside strict mode, other control characters are copied like any other
                        // character.
                        if (strictXml)
                            throw SqlErrors.create(
                                    "err:XQST0090 Illegal XML character: 0x"
                                            + Integer.toHexString(ch),
                                    787202);
                        break;
                }
                buf.charBuffer[charOffset + count] = (char) (ch);
            }
            count++;
        }
        // byteLength and charLength are set to the starting offsets, not to lengths.
        buf.byteLength = byteOffset;
        buf.charLength = charOffset;
        buf.charOffset = i;
        buf.state = count;
    }

    @Override
    public void decodeUntilTag(ParseBuffer buf, int byteOffset, int byteCount, int charOffset, int charCapacity) {
        int count = 0;
        int i, ch;
        for (i = 0; i < byteCount && count < charCapacity; i++) {
            ch = 0x007f & (char) buf.byteBuffer[byteOffset + i];
            if (ch >= 0x20)
            {
                buf.charBuffer[charOffset + count++] = (char) (ch);

                if (ch == '>') {
                    // The '>' is copied and counted as consumed before the loop stops.
                    i++;
                    break;
                }
            } else {
                switch (ch) {
                    case 0x0a:
                    case 0x0d:
                    case 0x09:
                        buf.charBuffer[charOffset + count++] = (char) (ch);
                        break;
                    default:
                        // Decoding ends with charOffset at the disallowed character, so that
                        // character is neither copied nor counted.
                        buf.charOffset = i;
                        buf.state = count;
                        return;
                }
            }
        }
        buf.charOffset = i;
        buf.state = count;
    }
}
