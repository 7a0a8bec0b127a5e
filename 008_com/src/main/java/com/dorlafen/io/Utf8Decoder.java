/*
 * Decodes UTF-8 bytes from a ParseBuffer's byteBuffer into its charBuffer. It rejects malformed,
 * overlong and out-of-range sequences and, in strict XML mode, characters that XML forbids.
 * decodeChars handles full UTF-8, writes four-byte sequences as surrogate pairs, and leaves a
 * sequence cut off at the end of the input unconsumed for the next call. decodeUntilTag copies
 * plain ASCII only and stops early. Both methods report their counts through buffer fields instead
 * of a return value.
 */
package com.dorlafen.io;

import java.sql.SQLException;
import com.dorlafen.global.SqlErrors;

public final class Utf8Decoder implements CharFilter {
    /**
     * When true, surrogates, U+FFFE, U+FFFF and control characters other than tab, LF and CR raise
     * errors instead of being copied.
     */
    private boolean strictXml;

    public Utf8Decoder(boolean strict) {
        this.strictXml = strict;
    }

    @Override
    public int getMinCharsPerByte() {
        return 1;
    }

    @Override
    public int getMaxCharsPerByte() {
        return 3;
    }

    /**
     * Decodes up to len bytes from off into at most destLen chars from destOff, stopping at
     * whichever limit is reached first.
     */
    @Override
    public void decodeChars(ParseBuffer buffer, int off, int len, int destOff, int destLen) throws SQLException {
        int produced = 0;

        int consumed;
        for (consumed = 0; consumed < len && produced < destLen; ++consumed) {
            // code starts as a signed byte; the masks below read only its low eight bits until it
            // is replaced by the decoded value.
            int code = buffer.byteBuffer[off + consumed];
            if ((code & 128) != 0) {
                ++consumed;
                // A lead byte at the end of the input is given back, so the next call sees the
                // whole sequence.
                if (consumed >= len) {
                    --consumed;
                    break;
                }

                byte second = buffer.byteBuffer[off + consumed];
                if ((code & 224) == 192) {
                    if ((second & 128) != 128) {
                        throw SqlErrors.create("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(code & 255) + " 0x" + Integer.toHexString(second & 255), 787202);
                    }

                    // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9. A result with no bits in 0x780
                    // is below 0x80 and would have fit in one byte, so it is overlong.
                    code = (code & 31) << 6 | second & 63;
                    if ((code & 1920) == 0) {
                        throw SqlErrors.create("err:XQST0090 2-byte UTF-8 character is overlong: 0x" + Integer.toHexString(buffer.byteBuffer[off + consumed - 1] & 255) + " 0x" + Integer.toHexString(second & 255), 787202);
                    }
                } else if ((code & 240) == 224) {
                    ++consumed;
                    if (consumed >= len) {
                        consumed -= 2;
                        break;
                    }

                    byte third = buffer.byteBuffer[off + consumed];
                    if ((second & 128) != 128 || (third & 128) != 128) {
                        throw SqlErrors.create("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(code & 255) + " 0x" + Integer.toHexString(second & 255) + " 0x" + Integer.toHexString(third & 255), 787202);
                    }

                    // The value is overlong when it has no bits in 0xF800, that is when it is
                    // below 0x800.
                    code = (code & 15) << 12 | (second & 63) << 6 | third & 63;
                    if ((code & '\uf800') == 0) {
                        throw SqlErrors.create("err:XQST0090 3-byte UTF-8 character is overlong: 0x" + Integer.toHexString(buffer.byteBuffer[off + consumed - 2] & 255) + " 0x" + Integer.toHexString(second & 255) + " 0x" + Integer.toHexString(third & 255), 787202);
                    }
                } else {
                    // Any other lead byte, including a lone continuation byte 0x80..0xBF, gets the
                    // length error unless it starts a four-byte sequence.
                    if ((code & 248) != 240) {
                        throw SqlErrors.create("err:XQST0090 Characters larger than 4 bytes are not supported: byte 0x" + Integer.toHexString(code & 255) + " implies a length of more than 4 bytes", 787202);
                    }

                    // a 4-byte sequence is written out as a surrogate pair
                    if (consumed + 2 < len) {
                        byte third = buffer.byteBuffer[off + ++consumed];
                        byte fourth = buffer.byteBuffer[off + ++consumed];
                        if ((second & 128) == 128 && (third & 128) == 128 && (fourth & 128) == 128) {
                            int codePoint = (code & 7) << 18 | (second & 63) << 12 | (third & 63) << 6 | fourth & 63;
                            // Example: U+1F600 leaves 0xF600 after 0x10000 is subtracted; its top
                            // ten bits, 0x3D, give 0xD83D and its low ten bits, 0x200, give
                            // 0xDE00.
                            if (codePoint >= 65536 && codePoint <= 1114111) {
                                int supplementary = codePoint - 65536;
                                buffer.charBuffer[destOff + produced++] = (char) (supplementary >> 10 | '\ud800');
                                buffer.charBuffer[destOff + produced++] = (char) (supplementary & 1023 | '\udc00');
                                continue;
                            }
                            throw SqlErrors.create("err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(codePoint), 787202);
                        }
                        throw SqlErrors.create("err:XQST0090 Malformed UTF-8 character: 0x" + Integer.toHexString(code & 255) + " 0x" + Integer.toHexString(second & 255) + " 0x" + Integer.toHexString(third & 255) + " 0x" + Integer.toHexString(fourth & 255), 787202);
                    }

                    // Fewer than three bytes follow, so the decoder steps back to the lead byte
                    // and stops.
                    --consumed;
                    break;
                }

                if (this.strictXml && (code >= '\ud800' && code < '\ue000' || code == '\ufffe' || code == '\uffff')) {
                    throw SqlErrors.create("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(code), 787202);
                }
            }

            // Tab, LF and CR always pass; other control characters fail only in strict mode and
            // are otherwise copied.
            if (code >= 32) {
                buffer.charBuffer[destOff + produced++] = (char) code;
            } else {
                switch (code) {
                    case 9:
                    case 10:
                    case 13:
                        break;
                    default:
                        if (this.strictXml) {
                            throw SqlErrors.create("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(code), 787202);
                        }
                        break;
                }

                buffer.charBuffer[destOff + produced++] = (char) code;
            }
        }

        // Results go back through the buffer: charOffset gets the number of bytes consumed and
        // state the number of chars produced, while byteLength and charLength receive off and
        // destOff.
        buffer.byteLength = off;
        buffer.charLength = destOff;
        buffer.charOffset = consumed;
        buffer.state = produced;
    }

    /**
     * Copies ASCII until it meets a byte with the high bit set, a control character other than
     * tab, LF or CR, or a '>'. A '>' is copied and counted as consumed. The counts go to
     * charOffset and state.
     */
    @Override
    public void decodeUntilTag(ParseBuffer buffer, int off, int len, int destOff, int destLen) {
        int produced = 0;

        int consumed;
        for (consumed = 0; consumed < len && produced < destLen; ++consumed) {
            int val = buffer.byteBuffer[off + consumed];
            if ((val & 128) != 0) {
                break;
            }

            if (val >= 32) {
                buffer.charBuffer[destOff + produced++] = (char) val;
                if (val == 62) {
                    ++consumed;
                    break;
                }
            } else {
                switch (val) {
                    case 9:
                    case 10:
                    case 13:
                        buffer.charBuffer[destOff + produced++] = (char) val;
                        break;
                    default:
                        buffer.charOffset = consumed;
                        buffer.state = produced;
                        return;
                }
            }
        }

        buffer.charOffset = consumed;
        buffer.state = produced;
    }
}
