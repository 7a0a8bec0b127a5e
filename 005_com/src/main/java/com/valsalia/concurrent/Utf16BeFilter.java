/*
 * Decodes big-endian UTF-16 from a ScratchBuffer's bytes into its chars, two bytes per char.
 * fillBlock converts a whole block and, in strict XML mode, rejects characters XML forbids;
 * drawBlock copies only through the first '>' and stops silently at anything outside the XML
 * range. Both report progress in byteEnd, bytes consumed from offset, and charEnd, chars written
 * from startCol.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public final class Utf16BeFilter implements BlockTransfer {
private boolean strictXml;
public Utf16BeFilter(final boolean strictXml) {
    this.strictXml = strictXml;
}
public int getRowCount() {
    return 2;
}
public int getColumnCount() {
    return 2;
}
public void fillBlock(final ScratchBuffer buf, final int offset, final int byteLen, final int startCol,
        final int colCount) throws SQLException {
    int ni = 0;
    int si = 0;
    // Stops when fewer than two bytes remain or colCount chars are written, so with byteLen 5 the
    // odd last byte is left and byteEnd is 4.
    while (si + 1 < byteLen && ni < colCount) {
        // The first byte is the high half: bytes 0x00 0x41 give 'A'.
        char c = (char) (((0xff & buf.bytes[offset + si]) << 8) | (0xff & buf.bytes[offset + si + 1]));
        if (c >= 0x20) {
            if (strictXml && c > 0xd7ff) {
                // Above 0xD7FF only 0xE000..0xFFFD or a paired surrogate passes; a high surrogate
                // with no complete char after it, or a low one at the block start, is accepted
                // since its partner lies in the neighbouring block.
                if ((c < 0xe000 || c > 0xfffd)
                        && !(Character.isHighSurrogate(c) && (si + 3 >= byteLen
                                || Character.isLowSurrogate(unitAt(buf, offset + si + 2))))
                        && !(Character.isLowSurrogate(c) && (si < 2
                                || Character.isHighSurrogate(unitAt(buf, offset + si - 2))))) {
                    throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                        "err:XQST0090 Illegal XML Character: 0x").append(Integer.toHexString((int) c)).toString(),
                                                                         787202);
                }
            }
            buf.chars[startCol + (ni++)] = c;
        } else {
            // Tab, LF and CR are kept in both modes; other control chars throw in strict mode and
            // are otherwise copied unchanged.
            switch (c) {
            case 9:
            case 10:
            case 13:
                break;
            default:
                if (strictXml) {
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
public void drawBlock(final ScratchBuffer buf, final int offset, final int byteLen, final int startCol, final int colCount) {
    int ni = 0;
    int si = 0;
    while (si + 1 < byteLen && ni < colCount) {
        char c = (char) (((0xff & buf.bytes[offset + si]) << 8) | (0xff & buf.bytes[offset + si + 1]));
        if (c >= 0x20) {
            if (c <= 0xd7ff || (c >= 0xe000 && c <= 0xfffd) || (c >= 0x10000 && c <= 0x10ffff)) {
                buf.chars[startCol + (ni++)] = c;
                // The '>' is copied and its two bytes counted before leaving, so bytes for "<a>b"
                // end with byteEnd 6 and charEnd 3.
                if (c == '>') {
                    si += 2;
                    break;
                }
            } else {
                // Surrogates and 0xFFFE or 0xFFFF end the scan here without being consumed.
                break;
            }
        } else {
            switch (c) {
            case 9:
            case 10:
            case 13:
                buf.chars[startCol + (ni++)] = c;
                break;
            // A control char other than tab, LF or CR ends the scan unconsumed, recording progress
            // up to it.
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
private static char unitAt(final ScratchBuffer buf, final int pos) {
    return (char) (((0xff & buf.bytes[pos]) << 8) | (0xff & buf.bytes[pos + 1]));
}
}
