/*
 * Decodes little-endian UTF-16 from a ScratchBuffer's bytes into its chars, two bytes per char.
 * fillBlock converts a whole block and, in strict XML mode, rejects characters XML forbids;
 * drawBlock copies only through the first '>' and stops silently at anything outside the XML
 * range. Both report progress in byteEnd, bytes consumed from offset, and charEnd, chars written
 * from startCol.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public final class Utf16LeFilter implements BlockTransfer {
private boolean strictXml;
public Utf16LeFilter(final boolean strictXml) {
    this.strictXml = strictXml;
}
public int getRowCount() {
    return 2;
}
public int getColumnCount() {
    return 2;
}
private static char readChar(final ScratchBuffer buf, final int pos) {
    // The second byte is the high half: bytes 0x41 0x00 give 'A'.
    return (char) (((0xff & buf.bytes[pos + 1]) << 8) | (0xff & buf.bytes[pos]));
}
public void fillBlock(final ScratchBuffer buf, final int offset, final int limit, final int startCol, final int colCount)
        throws SQLException {
    int ni = 0;
    int si = 0;
    // Stops when fewer than two bytes remain or colCount chars are written, so an odd trailing
    // byte is never consumed.
    while (si + 1 < limit && ni < colCount) {
        char c = (char) (((0xff & buf.bytes[offset + si + 1]) << 8) | (0xff & buf.bytes[offset + si]));
        if (c >= 0x20) {
            if (this.strictXml && c > 0xd7ff) {
                // A high surrogate passes when no complete char follows it in the block or a low
                // one follows; a low surrogate passes at the block start or after a high one;
                // anything else above 0xD7FF throws unless it is in 0xE000..0xFFFD.
                boolean pairOk = false;
                if (Character.isHighSurrogate(c)) {
                    pairOk = si + 3 >= limit || Character.isLowSurrogate(readChar(buf, offset + si + 2));
                } else if (Character.isLowSurrogate(c)) {
                    pairOk = si < 2 || Character.isHighSurrogate(readChar(buf, offset + si - 2));
                }
                if (!pairOk && (c < 0xe000 || c > 0xfffd) && (c < 0x10000 || c > 0x10ffff)) {
                    throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                        "err:XQST0090 Illegal XML Character: 0x").append(Integer.toHexString((int) c)).toString(),
                                                                         787202);
                }
            }
            buf.chars[startCol + (ni++)] = c;
        } else {
            switch (c) {
            case 9:
            case 10:
            case 13:
                break;
            // Outside strict mode every control char is copied; in strict mode only tab, LF and CR
            // get through.
            default:
                if (this.strictXml) {
                    throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                        "err:XQST0090 Illegal XML character: 0x").append(Integer.toHexString((int) c)).toString(),
                                                                         787202);
                }
                break;
            }
            buf.chars[startCol + (ni++)] = c;
        }
        si += 2;
    }
    buf.byteStart = offset;
    buf.charStart = startCol;
    buf.byteEnd = si;
    buf.charEnd = ni;
}
public void drawBlock(final ScratchBuffer buf, final int offset, final int limit, final int startCol, final int colCount) {
    int ni = 0;
    int si = 0;
    while (si + 1 < limit && ni < colCount) {
        char c = (char) (((0xff & buf.bytes[offset + si + 1]) << 8) | (0xff & buf.bytes[offset + si]));
        if (c >= 0x20) {
            // Surrogates and 0xFFFE or 0xFFFF fail this test, so the scan stops before them
            // without consuming their bytes.
            if (c <= 0xd7ff || (c >= 0xe000 && c <= 0xfffd) || (c >= 0x10000 && c <= 0x10ffff)) {
                buf.chars[startCol + (ni++)] = c;
                // The '>' is copied and its two bytes counted before leaving, so bytes for "<a>b"
                // end with byteEnd 6 and charEnd 3.
                if (c == '>') {
                    si += 2;
                    break;
                }
            } else {
                break;
            }
        } else {
            switch (c) {
            case 9:
            case 10:
            case 13:
                buf.chars[startCol + (ni++)] = c;
                break;
            default:
                buf.byteEnd = si;
                buf.charEnd = ni;
                return;
            }
        }
        si += 2;
    }
    buf.byteEnd = si;
    buf.charEnd = ni;
}
}
