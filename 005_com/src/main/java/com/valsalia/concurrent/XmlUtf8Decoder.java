/*
 * Converts UTF-8 bytes in a ScratchBuffer into UTF-16 chars. fillBlock decodes and validates up to
 * length bytes from pos into at most max chars at cpos, writing supplementary characters as
 * surrogate pairs. It stops before any sequence that is cut off or would not fit, so the next call
 * can resume there. byteEnd and charEnd record the bytes consumed and chars produced. drawBlock is
 * an ASCII-only scan that stops at the first byte it cannot copy directly, and strictXml adds XML
 * 1.0 character checks.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

public final class XmlUtf8Decoder implements BlockTransfer {
    /**
     * If true, it will only accept valid XML 1.0 characters and also ban control characters
     */
    private boolean strictXml;

    public XmlUtf8Decoder(boolean strictXml) {
        this.strictXml = strictXml;
    }

    public int getRowCount() {
        return 1;
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Throws an SQLException for bad continuation bytes, overlong forms, lead bytes implying more
     * than four bytes and code points outside the supplementary range.
     */
    public void fillBlock(ScratchBuffer sb, int pos, int length, int cpos, int max) throws SQLException {
        int count = 0;
        int a;
        for (a = 0; a < length && count < max; a++) {
            int c = sb.bytes[pos + a];
            // The masks test only low bits, so the sign that c may carry from the stored byte does
            // not change the result.
            if ((c & 0x80) != 0) {
                // On a cut-off sequence, a is moved back to the lead byte so that byteEnd excludes
                // the partial character.
                if (++a >= length) {
                    a--;
                    break; // incomplete sequence, left for the next block
                }
                int c2 = sb.bytes[pos + a];

                if ((c & 0xE0) == 0xC0) { // 110xxxxx: 2-byte character
                    if ((c2 & 0x80) != 0x80) {
                        throw SqlErrors.createSqlException("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(c & 0xff) +
                                " 0x" + Integer.toHexString(c2 & 0xff), 787202);
                    }
                    // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    c = ((c & 0x1F) << 6) | (c2 & 0x3F);
                    // A value with no bits in 0x780 is below 0x80 and could have been one byte;
                    // for example, C0 80 decodes to 0 and is rejected.
                    if ((c & 0x780) == 0) {
                        throw SqlErrors.createSqlException("err:XQST0090 2-byte UTF-8 character is overlong: 0x" +
                                Integer.toHexString(sb.bytes[pos + a - 1] & 0xff) +
                                " 0x" + Integer.toHexString(c2 & 0xff), 787202);
                    }
                } else if ((c & 0xF0) == 0xE0) { // 1110xxxx: 3-byte character
                    if (++a >= length) {
                        a -= 2;
                        break; // incomplete sequence, left for the next block
                    }
                    int c3 = sb.bytes[pos + a];

                    if (((c2 & 0x80) != 0x80) || ((c3 & 0x80) != 0x80)) {
                        throw SqlErrors.createSqlException("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(c & 0xff) +
                                " 0x" + Integer.toHexString(c2 & 0xff) + " 0x" + Integer.toHexString(c3 & 0xff), 787202);
                    }
                    // For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    c = ((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | (c3 & 0x3F);
                    // Values below 0x800 fit in two bytes and are rejected as overlong.
                    if ((c & 0xF800) == 0) {
                        throw SqlErrors.createSqlException("err:XQST0090 3-byte UTF-8 character is overlong: 0x" +
                                Integer.toHexString(sb.bytes[pos + a - 2] & 0xff) +
                                " 0x" + Integer.toHexString(c2 & 0xff) + " 0x" + Integer.toHexString(c3 & 0xff), 787202);
                    }
                } else if ((c & 0xF8) == 0xF0) { // 11110xxx: 4-byte character
                    // Both remaining bytes must be present. a is still on the second byte, so one
                    // step back reaches the lead byte.
                    if (a + 2 >= length) {
                        a--;
                        break; // incomplete sequence, left for the next block
                    }
                    int c3 = sb.bytes[pos + ++a];
                    int c4 = sb.bytes[pos + ++a];

                    if (((c2 & 0x80) != 0x80) || ((c3 & 0x80) != 0x80) || ((c4 & 0x80) != 0x80)) {
                        throw SqlErrors.createSqlException("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(c & 0xff) +
                                " 0x" + Integer.toHexString(c2 & 0xff) + " 0x" + Integer.toHexString(c3 & 0xff) +
                                " 0x" + Integer.toHexString(c4 & 0xff), 787202);
                    }
                    c = ((c & 0x07) << 18) | ((c2 & 0x3F) << 12) | ((c3 & 0x3F) << 6) | (c4 & 0x3F);
                    // Values below 0x10000 or above 0x10FFFF fall to the else branch and are
                    // rejected.
                    if (c >= 0x10000 && c <= 0x10FFFF) { // Supplementary range, written as a surrogate pair
                        // The check needs two free char positions, and a -= 3 steps back over the
                        // three continuation bytes to the lead byte.
                        if (count + 1 >= max) {
                            a -= 3;
                            break; // no room for both surrogates, left for the next block
                        }
                        // For example, F0 9F 98 80 decodes to 0x1F600, and minus 0x10000 is
                        // 0xF600, giving high 0xD83D and low 0xDE00. The continue skips the strict
                        // and control checks, which cannot match in this range.
                        c -= 0x10000;
                        sb.chars[cpos + count++] = (char) ((c >> 10) | 0xD800); // Character is out of bmp
                        sb.chars[cpos + count++] = (char) ((c & (1024 - 1)) | 0xDC00);
                        continue;
                    } else {
                        throw SqlErrors.createSqlException("err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(c), 787202);
                    }
                } else {
                    throw SqlErrors.createSqlException("err:XQST0090 Characters larger than 4 bytes are not supported: byte 0x" +
                            Integer.toHexString(c & 0xff) + " implies a length of more than 4 bytes", 787202);
                }

                // Determine valid XML characters
                if (strictXml) {
                    // Surrogate code points and 0xFFFE and 0xFFFF are rejected only in strict
                    // mode.
                    if ((c >= 0xD800 && c < 0xE000) || (c == 0xFFFE) || (c == 0xFFFF)) {
                        throw SqlErrors.createSqlException("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(c), 787202);
                    }
                }
            }

            // Only single bytes can be below 0x20 here, since decoded multi-byte values are at
            // least 0x80.
            if (c < 0x20) {
                switch (c) {
                    case 0x0A: // Line feed
                    case 0x0D: // Carriage return
                    case 0x09: // Tab
                        break;
                    default:
                        if (strictXml) {
                            throw SqlErrors.createSqlException("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(c), 787202);
                        }
                        break;
                }
            }
            sb.chars[cpos + count++] = (char) c;
        }
        // byteEnd and charEnd are counts relative to pos and cpos, not absolute positions.
        sb.byteStart = pos;
        sb.charStart = cpos;
        sb.byteEnd = a;
        sb.charEnd = count;
    }

    /**
     * Copies ASCII until it meets a non-ASCII byte, a '>' (copied and consumed) or a control byte
     * other than tab, LF or CR (left unconsumed), then records the counts in byteEnd and charEnd.
     * Unlike fillBlock, it leaves byteStart and charStart unchanged.
     */
    public void drawBlock(ScratchBuffer sb, int pos, int length, int cpos, int max) {
        int count = 0;
        int a;
        for (a = 0; a < length && count < max; a++) {
            int c = sb.bytes[pos + a];
            if ((c & 0x80) != 0) {
                break; // Non-ascii
            }

            if (c >= 0x20) {
                sb.chars[cpos + count++] = (char) c;
                if (c == '>') {
                    a++;
                    break; // End of text
                }
            } else {
                switch (c) {
                    case 0x0A: // Line feed
                    case 0x0D: // Carriage return
                    case 0x09: // Tab
                        sb.chars[cpos + count++] = (char) c;
                        break;
                    default:
                        sb.byteEnd = a;
                        sb.charEnd = count;
                        return;
                }
            }
        }
        sb.byteEnd = a;
        sb.charEnd = count;
    }
}
