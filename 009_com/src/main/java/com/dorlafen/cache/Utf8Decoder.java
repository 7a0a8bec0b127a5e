/*
 * Converts UTF-8 bytes in a Buffer's byte array into UTF-16 chars in its char array and reports
 * how many of each were used in the Buffer's count fields. drain is the full decoder: it validates
 * multi-byte sequences, turns four-byte ones into surrogate pairs and, when checkXmlChars is set,
 * rejects characters XML forbids. fill is a quick ASCII pass that stops at the first byte it
 * cannot copy directly, or just after a '>'. Both stop at the char limit, and drain leaves a
 * trailing incomplete sequence unconsumed so the caller can resume at byteCount with more bytes.
 */
package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

// Decodes UTF-8 bytes into chars and optionally checks for illegal XML characters
public final class Utf8Decoder implements Transfer
{
    /**
     * When set, drain rejects surrogates, U+FFFE, U+FFFF and control characters other than tab, CR
     * and LF.
     */
    private boolean checkXmlChars;

    public Utf8Decoder(boolean checkXmlChars)
    {
        this.checkXmlChars = checkXmlChars;
    }

    @Override
    public int getLength()
    {
        return 1;
    }

    @Override
    public int getPosition()
    {
        return 3;
    }

    /**
     * Decodes at most limit bytes from offset into at most ulimit chars at ucharOffset. byteCount
     * excludes a trailing incomplete sequence so it can be retried with more input. Errors are
     * thrown as SQLException built by ErrorFactory.
     */
    @Override
    public void drain(Buffer buffer, int offset, int limit, int ucharOffset, int ulimit) throws SQLException
    {
        int j = 0;
        int i;
        for (i = 0; i < limit && j < ulimit; i++)
        {
            // The byte is widened with sign extension, so high-bit bytes are negative; the masks
            // below test only low bits, and values are rebuilt from masked parts.
            int c = buffer.bytes[offset + i];
            if ((c & 0x80) != 0)
            { // byte is not US-ASCII
                // Only the lead byte is available, so step back so that byteCount stops before it.
                if (++i >= limit)
                {
                    i--; // Buffer is split in the middle of a character.
                    break;
                }
                byte c2 = buffer.bytes[offset + i];
                if ((c & 0xe0) == 0xc0)
                { // byte is 110xxxxx: two-byte sequence.

                    if ((c2 & 0x80) != 0x80)
                    {
                        throw ErrorFactory.create("err:XQST0090 Malformed UTF-8 character: 0x"
                                + Integer.toHexString(c & 0xff) + " 0x"
                                + Integer.toHexString(c2 & 0xff), 787202);
                    }
                    c = (c & 0x1f) << 6 | c2 & 0x3f;
                    // A value below 0x80 is overlong: 0xC0 0x80 yields 0 and is rejected.
                    if ((c & 0x780) == 0)
                    {
                        throw ErrorFactory.create("err:XQST0090 2-byte UTF-8 character is overlong: 0x"
                                + Integer.toHexString(buffer.bytes[offset + i - 1] & 0xff)
                                + " 0x" + Integer.toHexString(c2 & 0xff), 787202);
                    }
                }
                else if ((c & 0xf0) == 0xe0)
                { // byte is 1110xxxx: three-byte sequence
                    if (++i >= limit)
                    {
                        // Back up over the lead and second byte, so the whole sequence is left for
                        // the next call.
                        i -= 2;
                        break;
                    }
                    byte c3 = buffer.bytes[offset + i];
                    if ((c2 & 0x80) != 0x80 || (c3 & 0x80) != 0x80)
                    {
                        throw ErrorFactory.create("err:XQST0090 Malformed UTF-8 character: 0x"
                                + Integer.toHexString(c & 0xff) + " 0x"
                                + Integer.toHexString(c2 & 0xff) + " 0x"
                                + Integer.toHexString(c3 & 0xff), 787202);
                    }
                    c = (c & 0xf) << 12 | (c2 & 0x3f) << 6 | c3 & 0x3f;
                    // Values below 0x800 are overlong, such as 0xE0 0x80 0x80. Encoded surrogates
                    // D800 to DFFF pass this test and are rejected only when checkXmlChars is set.
                    if ((c & 0xf800) == 0)
                    {
                        throw ErrorFactory.create("err:XQST0090 3-byte UTF-8 character is overlong: 0x"
                                + Integer.toHexString(buffer.bytes[offset + i - 2] & 0xff)
                                + " 0x" + Integer.toHexString(c2 & 0xff)
                                + " 0x" + Integer.toHexString(c3 & 0xff), 787202);
                    }
                }
                else if ((c & 0xf8) == 0xf0)
                { // byte is 11110xxx: four-byte sequence
                    // Needs all four bytes present and room for two chars; otherwise the sequence
                    // is left unconsumed.
                    if (i + 2 < limit && j + 1 < ulimit)
                    {
                        byte c3 = buffer.bytes[offset + ++i];
                        byte c4 = buffer.bytes[offset + ++i];
                        if ((c2 & 0x80) == 0x80 && (c3 & 0x80) == 0x80 && (c4 & 0x80) == 0x80)
                        {
                            int value = ((c & 0x07) << 18)
                                    | ((c2 & 0x3f) << 12)
                                    | ((c3 & 0x3f) << 6)
                                    | (c4 & 0x3f);

                            // Example: 0xF0 0x9F 0x98 0x80 gives 0x1F600. Minus 0x10000 that is
                            // 0xF600, so the pair is 0xD800 | 0x3D = 0xD83D and 0xDC00 | 0x200 =
                            // 0xDE00.
                            if (value >= 0x10000 && value <= 0x10FFFF)
                            {
                                // convert value to a UTF-16 surrogate pair
                                value -= 0x10000;
                                buffer.chars[ucharOffset + j++] = (char) ( 0xD800 | (value >> 10));
                                buffer.chars[ucharOffset + j++] = (char) (0xDC00 | (value & 0x3FF));
                                // Both chars are already stored, so the XML check and the
                                // single-char store below are skipped.
                                continue;

                            }
                            else
                            {
                                throw ErrorFactory.create("err:XQST0090 Illegal XML character: 0x" +
                                        Integer.toHexString(value), 787202);
                            }
                        }
                        else
                        {
                            throw ErrorFactory.create("err:XQST0090 Malformed UTF-8 character: 0x" +
                                    Integer.toHexString(c & 0xff) + " 0x" +
                                    Integer.toHexString(c2 & 0xff) + " 0x" +
                                    Integer.toHexString(c3 & 0xff) + " 0x" +
                                    Integer.toHexString(c4 & 0xff), 787202);
                        }
                    }
                    else
                    {
                        i--; // Buffer is split in the middle of a character, or no room for a surrogate pair.
                        break;
                    }
                }
                else
                {
                    // Reached for any other lead byte, including a stray continuation byte
                    // 10xxxxxx and the 11111xxx forms.
                    throw ErrorFactory.create("err:XQST0090 Characters larger than 4 bytes " +
                            "are not supported: byte 0x" + Integer.toHexString(c & 0xff) +
                            " implies a length of more than 4 bytes", 787202);
                }

                if (checkXmlChars)
                {
                    if ((c >= 0xD800 && c < 0xE000) || (c == 0xFFFE) || (c == 0xFFFF))
                    {
                        throw ErrorFactory.create("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(c), 787202);
                    }
                }
            }
            // Controls below 0x20 are stored too; when checking, only tab, LF and CR get past the
            // switch.
            if (c >= 0x20)
            {
                buffer.chars[ucharOffset + j++] = (char) c;
            }
            else
            {
                switch (c)
                {
                    case '\n':
                    case '\r':
                    case '\t':
                        break;
                    default:
                        if (checkXmlChars)
                        {
                            throw ErrorFactory.create("err:XQST0090 Illegal XML character 0x" + Integer.toHexString(c), 787202);
                        }
                }
                buffer.chars[ucharOffset + j++] = (char) c;
            }
        }
        // start and outStart record where this call began; byteCount is i, the index of the first
        // unconsumed byte.
        buffer.start = offset;
        buffer.outStart = ucharOffset;
        buffer.byteCount = i;
        buffer.charCount = j;
    }

    /**
     * Quick ASCII-only pass that never throws. It copies printable bytes plus tab, CR and LF,
     * stops before the first high-bit byte or other control byte without consuming it, and stops
     * just after a '>'. Example: "ab>cd" gives chars "ab>" with byteCount 3. Unlike drain, it
     * leaves start and outStart unchanged.
     */
    @Override
    public void fill(Buffer buffer, int offset, int limit, int ucharOffset, int ulimit)
    {
        int j = 0;
        int i;
        for (i = 0; i < limit && j < ulimit; i++)
        {
            byte b = buffer.bytes[offset + i];
            if ((b & 0x80) != 0)
            {
                // multi-byte character - just stop
                break;
            }
            else if (b >= 0x20)
            {
                buffer.chars[ucharOffset + j++] = (char) b;

                // stop after the end of a tag
                if (b == '>')
                {
                    // Counts the '>' as consumed, because break skips the loop's increment.
                    i++;
                    break;
                }
            }
            else
            {
                switch (b)
                {
                    case '\n':
                    case '\r':
                    case '\t':
                        buffer.chars[ucharOffset + j++] = (char) b;
                        break;
                    default:
                        // The control byte is left unconsumed, so byteCount points at it.
                        buffer.byteCount = i;
                        buffer.charCount = j;
                        return;
                }
            }
        }
        buffer.byteCount = i;
        buffer.charCount = j;
    }
}
