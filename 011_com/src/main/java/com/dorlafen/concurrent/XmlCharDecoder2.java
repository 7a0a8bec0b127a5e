/*
 * Decodes two-byte little-endian code units from a CharSegment's byte array into its char array,
 * checking them against the characters XML allows. decodeXmlChars converts a whole run and, in
 * strict mode, throws on a disallowed unit. copyXmlTagChars never throws; it stops before the
 * first disallowed unit or right after a '>'. Both methods report how far they got through the
 * segment's fields.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import java.sql.SQLException;

public final class XmlCharDecoder2 implements CharsetCodec {
    private boolean strict;

    public XmlCharDecoder2(boolean strict) {
        this.strict = strict;
    }

    /**
     * Two bytes per char, matching the pairs both decoders consume.
     */
    public int getCharSize() {
        return 2;
    }

    public int getMaxCharSize() {
        return 2;
    }

    /**
     * Reads pairs from bytes[segBase] onward, at most segLen bytes and count chars, and writes
     * them to chars[i] onward. It stops once fewer than two bytes remain: with segLen 5 it decodes
     * the pairs at 0 and 2 and ends with srcPos 4 and charCount 2, leaving the odd last byte
     * unconsumed.
     */
    public void decodeXmlChars(CharSegment segment, int segBase, int segLen, int i, int count) throws SQLException {
        int segLimit = segLen;
        int countLimit = count;
        int j = 0;
        int j2 = 0;
        while (true) {
            int k = j + 1;
            if (k < segLimit && j2 < countLimit) {
                // little-endian UTF-16 code unit
                char c = (char) ((segment.bytes[segBase + k] & 255) << 8);
                // Example: bytes 0x41 then 0x00 give the unit 0x41, 'A'.
                char c2 = (char) (c | ((char) (segment.bytes[segBase + j] & 255)));
                if (c2 >= ' ') {
                    // In strict mode only 65534 and 65535 fail this test, since a char never
                    // reaches 65536; lenient mode copies every unit.
                    if (!this.strict || c2 <= 65533 || (c2 >= 65536 && c2 <= 1114111)) {
                        segment.chars[i + j2] = c2;
                        j += 2;
                        j2++;
                    } else {
                        throw ErrorUtil.create(new StringBuffer().append("err:XQST0090 Illegal XML Character: 0x").append(Integer.toHexString(c2)).toString(), 787202);
                    }
                } else {
                    switch (c2) {
                        case 9:
                        case 10:
                        case 13:
                            // Tab, LF and CR always pass; strict mode rejects any other control
                            // unit, and lenient mode copies it.
                            break;
                        default:
                            if (this.strict) {
                                throw ErrorUtil.create(new StringBuffer().append("err:XQST0090 Illegal XML character: 0x").append(Integer.toHexString(c2)).toString(), 787202);
                            }
                            break;
                    }
                    segment.chars[i + j2] = c2;
                    j += 2;
                    j2++;
                }
            } else {
                segment.srcOffset = segBase;
                segment.dstOffset = i;
                segment.srcPos = j;
                segment.charCount = j2;
                return;
            }
        }
    }

    /**
     * Unlike decodeXmlChars, it sets only srcPos and charCount. Example: the units a, >, b stop
     * after '>', with srcPos 4 and charCount 2.
     */
    public void copyXmlTagChars(CharSegment segment, int segBase, int segLen, int i, int count) {
        int segLimit = segLen;
        int countLimit = count;
        int j = 0;
        int j2 = 0;
        while (true) {
            int k = j + 1;
            if (k >= segLimit || j2 >= countLimit) {
                break;
            }
            char c = (char) ((segment.bytes[segBase + k] & 255) << 8);
            char c2 = (char) (c | ((char) (segment.bytes[segBase + j] & 255)));
            if (c2 >= ' ') {
                // Units 65534 and 65535 end the run without being consumed.
                if (c2 > 65533 && (c2 < 65536 || c2 > 1114111)) {
                    break;
                }
                segment.chars[i + j2] = c2;
                j += 2;
                j2++;
                // stop right after the end of a tag
                if (c2 == '>') {
                    break;
                }
            } else {
                switch (c2) {
                    case 9:
                    case 10:
                    case 13:
                        segment.chars[i + j2] = c2;
                        j += 2;
                        j2++;
                        break;
                    default:
                        // Any other control unit also ends the run unconsumed.
                        segment.srcPos = j;
                        segment.charCount = j2;
                        return;
                }
            }
        }
        segment.srcPos = j;
        segment.charCount = j2;
    }
}
