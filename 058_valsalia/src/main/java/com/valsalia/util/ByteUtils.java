/*
 * Static helpers for SQL value handling over raw arrays: unsigned comparison of byte, char and
 * mixed-type values, little- and big-endian integer packing and reading, backslash-escape
 * decoding, trimming, copying and in-place reversal. Two number encoders produce byte images.
 * doubleToBytesIEEE builds the IEEE 754 bit pattern from binary digits, and doubleToBcd writes a
 * 12-byte packed decimal whose header compareBytesAt reads to order two such values.
 * compareObjects chooses a comparison by the first value's type and converts the second through
 * toBytes, toChars and toStringValue, which throw SQLException for types they cannot turn into
 * text. No state is shared between calls.
 */
package com.valsalia.util;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

/**
 * Every member is static, so the class is used without creating instances.
 */
public final class ByteUtils
{

    /**
     * Sets each element to 0 in place; an empty array is left as it is.
     */
    public static final void zeroAll(byte bytes[])
    {
        for(int i = 0; i < bytes.length; i++)
            bytes[i] = 0;

    }

    /**
     * Clears length bytes starting at offset, but leaves the array untouched unless offset >= 0 and offset + length <
     * bytes.length.
     */
    public static final void zeroRange(byte bytes[], int offset, int length)
    {
        if(offset < 0 || offset + length >= bytes.length)
            return;
        for(int k = 0; k < length; k++)
            bytes[offset + k] = 0;

    }

    /**
     * Orders two values for SQL comparison, and a null value always sorts before a non-null one.
     * The second value is converted to the first value's array type, decoding or encoding with
     * charset where needed.
     */
    public static int compareObjects(Object value, Object other, String charset)
        throws SQLException
    {
        // Two nulls compare equal, and a single null sorts before the non-null value.
        if(value == null || other == null)
            if(value == other)
                return 0;
            else
            if(value == null)
                return -1;
            else
                return 1;
        // The first value's type picks the branch and the second value is converted to match, so
        // argument order decides the conversion. A String against a byte[] compares the
        // platform-default bytes, while a byte[] against a String encodes the String with charset.
        if(value instanceof byte[])
        {
            byte abyte0[] = (byte[])value;
            // toBytes turns a char[] into two bytes per char, high byte first, and turns any other
            // type into a String encoded with charset.
            byte abyte1[] = toBytes(other, charset);
            return compareBytes(abyte0, 0, abyte0.length, abyte1, 0, abyte1.length);
        }
        if(value instanceof char[])
        {
            char ac[] = (char[])value;
            // toChars keeps a char[] and otherwise goes through toStringValue, so an unsupported
            // type throws SQLException here.
            char ac1[] = toChars(other, charset);
            return compareChars(ac, 0, ac.length, ac1, 0, ac1.length);
        }
        if(value instanceof String)
            if(other instanceof byte[])
            {
                // This uses the platform default charset, not charset, before comparing byte by byte
                // with the raw array.
                byte abyte2[] = ((String)value).getBytes();
                byte abyte3[] = (byte[])other;
                return compareBytes(abyte2, 0, abyte2.length, abyte3, 0, abyte3.length);
            } else
            {
                char ac2[] = ((String)value).toCharArray();
                char ac3[] = toChars(other, charset);
                return compareChars(ac2, 0, ac2.length, ac3, 0, ac3.length);
            }
        // Any other Comparable value delegates to its own compareTo and receives other
        // unconverted.
        if(value instanceof Comparable)
            return ((Comparable)value).compareTo(other);
        if(value instanceof Boolean && other instanceof Boolean)
        {
            boolean flag = ((Boolean)value).booleanValue();
            if(flag == ((Boolean)other).booleanValue())
                return 0;
            return !flag ? -1 : 1;
        } else
        {
            // The exception carries SQLState "Data exception" and vendor code 0x22000.
            throw new SQLException((new StringBuffer(String.valueOf(value.getClass().getName()))).append(" isn't comparable.").toString(), "Data exception", 0x22000);
        }
    }

    public static final int compareBytes(byte left[], int leftOffset, int leftLength, byte right[], int rightOffset, int rightLength)
    {
        // Only the common prefix is scanned, and bytes compare as unsigned 0..255, so 0x80 (-128)
        // against 0x01 gives 128 - 1 = 127.
        int remaining = leftLength >= rightLength ? rightLength : leftLength;
        do
        {
            if(remaining-- == 0)
                break;
            byte byte0 = left[leftOffset++];
            byte byte1 = right[rightOffset++];
            if(byte0 != byte1)
                return (byte0 >= 0 ? byte0 : byte0 + 256) - (byte1 >= 0 ? byte1 : byte1 + 256);
        } while(true);
        // When the shared prefix matches, the shorter range sorts first and the result is
        // Integer.MIN_VALUE or Integer.MAX_VALUE, not a length difference. For example, {1,2}
        // against {1,2,3} gives 0x80000000.
        if(leftLength == rightLength)
            return 0;
        return leftLength <= rightLength ? 0x80000000 : 0x7fffffff;
    }

    /**
     * Compares key.length bytes of data starting at offset with all of key as unsigned values.
     * The caller must make sure data holds that many bytes from offset.
     */
    public static final int compareRawKeys(byte data[], int offset, byte key[])
    {
        // The method returns the unsigned difference at the first unequal byte, and 0 for an empty
        // key.
        int k = 0;
        for(int l = key.length; l-- != 0;)
        {
            byte byte0 = data[offset++];
            byte byte1 = key[k++];
            if(byte0 != byte1)
                return (byte0 >= 0 ? byte0 : byte0 + 256) - (byte1 >= 0 ? byte1 : byte1 + 256);
        }

        return 0;
    }

    public static final int compareChars(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
    {
        // char is unsigned in Java, so c - c1 is already an unsigned difference. Ties on the
        // shared prefix resolve by length, as in compareBytes.
        int remaining = leftLength >= rightLength ? rightLength : leftLength;
        do
        {
            if(remaining-- == 0)
                break;
            char c = left[leftOffset++];
            char c1 = right[rightOffset++];
            if(c != c1)
                return c - c1;
        } while(true);
        if(leftLength == rightLength)
            return 0;
        return leftLength <= rightLength ? 0x80000000 : 0x7fffffff;
    }

    // Compares two packed decimal values as written by doubleToBcd; a second byte of -3 marks a negative value.
    public static final int compareBytesAt(byte left[], int leftOffset, byte right[], int rightOffset)
    {
        // For a positive value, byte 0 holds 52 plus the decimal exponent and byte 1 holds
        // (significant BCD bytes) * 8 + 1. With both values positive, a larger exponent means a
        // larger number. Equal exponents fall back to comparing (byte1 - 1) / 8 digit bytes from
        // offset 2. For 123.5 the header is 55, 17, and the two digit bytes 0x12, 0x35 are
        // compared.
        if(left[leftOffset + 1] != -3 && right[rightOffset + 1] != -3)
        {
            if(left[leftOffset] == right[rightOffset])
                return compareBytes(left, leftOffset + 2, (left[leftOffset + 1] - 1) / 8, right, rightOffset + 2, (right[rightOffset + 1] - 1) / 8);
            if(left[leftOffset] < right[rightOffset])
                return -1;
            return 1;
        }
        // When both values are negative, the order of exponents and of the ten digit bytes is
        // inverted, because a larger magnitude is a smaller number.
        if(left[leftOffset + 1] == right[rightOffset + 1])
        {
            if(left[leftOffset] == right[rightOffset])
                return -compareBytes(left, leftOffset + 2, 10, right, rightOffset + 2, 10);
            if(left[leftOffset] < right[rightOffset])
                return 1;
            return -1;
        }
        // The signs differ here, so the negative value sorts first.
        if(left[leftOffset + 1] == -3)
            return -1;
        return 1;
    }

    public static final byte[] copy(byte bytes[])
    {
        // Makes a full-length copy through copyPrefixTo.
        return copyPrefixTo(bytes, bytes.length, bytes.length);
    }

    public static final byte[] copyPrefix(byte bytes[], int length)
    {
        // The result has exactly length bytes. A length above bytes.length makes System.arraycopy
        // throw IndexOutOfBoundsException.
        return copyPrefixTo(bytes, length, length);
    }

    /**
     * Allocates capacity bytes and copies the first length into them, so length must not exceed capacity or bytes.length.
     */
    private static final byte[] copyPrefixTo(byte bytes[], int length, int capacity)
    {
        byte result[] = new byte[capacity];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }

    public static final byte[] unescapeBytes(byte bytes[])
    {
        return unescapeBytesRange(bytes, 0, bytes.length);
    }

    private static final byte[] unescapeBytesRange(byte abyte0[], int i, int j)
    {
        // Output can only shrink, because each escape consumes at least two input bytes and emits
        // one. So j bytes always suffice, and k counts the bytes written.
        byte abyte1[] = new byte[j];
        int k = 0;
        for(int l = 0; l < j; l++)
        {
            // A backslash in the last position has nothing to escape and is copied literally.
            if(abyte0[i + l] == 92 && l != j - 1)
            {
                int i1;
                // i1 is how many bytes after the backslash the escape consumes. A value of 0 marks
                // an invalid escape: only the backslash is copied, and the following bytes are
                // read again as ordinary input.
                switch(abyte0[i + l + 1])
                {
                case 92: // '\\'
                    abyte1[k] = 92;
                    i1 = 1;
                    break;

                case 98: // 'b'
                    abyte1[k] = 8;
                    i1 = 1;
                    break;

                case 102: // 'f'
                    abyte1[k] = 12;
                    i1 = 1;
                    break;

                case 110: // 'n'
                    abyte1[k] = 10;
                    i1 = 1;
                    break;

                case 114: // 'r'
                    abyte1[k] = 13;
                    i1 = 1;
                    break;

                case 116: // 't'
                    abyte1[k] = 9;
                    i1 = 1;
                    break;

                case 117: // 'u'
                case 120: // 'x'
                    {
                        // backslash-x takes two hex digits and backslash-u takes four. i1 counts
                        // the letter too, so j1 starts at 1. Each byte shift drops high bits, so a
                        // four-digit escape keeps only its last two hex digits, and \x41 yields
                        // 0x41.
                        i1 = abyte0[i + l + 1] != 117 ? 3 : 5;
                        int j1 = 1;
                        // l < j - i1 makes sure all i1 bytes after the backslash exist, so a short
                        // tail such as \x4 at the end stays undecoded.
                        if(l < j - i1)
                        {
                            byte byte0 = 0;
                            for(; j1 < i1 && isHexDigit((char)abyte0[i + l + 1 + j1]); j1++)
                                byte0 = (byte)(byte0 << 4 | hexValue((char)abyte0[i + l + 1 + j1]));

                            if(j1 == i1)
                                abyte1[k] = byte0;
                        }
                        if(j1 < i1)
                            i1 = 0;
                        break;
                    }

                default:
                    {
                        // Any other byte after a backslash is tried as the first of three octal
                        // digits, so \101 gives 65. Fewer than three octal digits, as in \q or
                        // \12x, leaves the text unchanged.
                        i1 = 3;
                        int j1 = 0;
                        if(l < j - i1)
                        {
                            byte byte1 = 0;
                            for(; j1 < i1 && isOctalDigit((char)abyte0[i + l + 1 + j1]); j1++)
                                byte1 = (byte)(byte1 << 3 | octalValue((char)abyte0[i + l + 1 + j1]));

                            if(j1 == i1)
                                abyte1[k] = byte1;
                        }
                        if(j1 < i1)
                            i1 = 0;
                        break;
                    }
                }
                // On success l skips the consumed bytes, and the loop's own l++ then steps past
                // the last one.
                if(i1 == 0)
                    abyte1[k] = abyte0[i + l];
                else
                    l += i1;
            } else
            {
                abyte1[k] = abyte0[i + l];
            }
            k++;
        }

        // The working buffer is returned directly when no escape shortened the text; otherwise a
        // copy trimmed to k bytes is returned.
        if(k == j)
            return abyte1;
        return copyPrefix(abyte1, k);
    }

    public static final char[] unescapeChars(char ac[])
    {
        return unescapeCharsRange(ac, 0, ac.length);
    }

    private static final char[] unescapeCharsRange(char ac[], int i, int j)
    {
        // Decodes escapes the same way as unescapeBytesRange, but over chars. Here a backslash-u
        // escape with four hex digits keeps all 16 bits, because the accumulator is a char.
        char ac1[] = new char[j];
        int k = 0;
        for(int l = 0; l < j; l++)
        {
            if(ac[i + l] == '\\' && l != j - 1)
            {
                int i1;
                switch(ac[i + l + 1])
                {
                case 92: // '\\'
                    ac1[k] = '\\';
                    i1 = 1;
                    break;

                case 98: // 'b'
                    ac1[k] = '\b';
                    i1 = 1;
                    break;

                case 102: // 'f'
                    ac1[k] = '\f';
                    i1 = 1;
                    break;

                case 110: // 'n'
                    ac1[k] = '\n';
                    i1 = 1;
                    break;

                case 114: // 'r'
                    ac1[k] = '\r';
                    i1 = 1;
                    break;

                case 116: // 't'
                    ac1[k] = '\t';
                    i1 = 1;
                    break;

                case 117: // 'u'
                case 120: // 'x'
                    {
                        i1 = ac[i + l + 1] != 'u' ? 3 : 5;
                        int j1 = 1;
                        if(l < j - i1)
                        {
                            char c1 = '\0';
                            for(; j1 < i1 && isHexDigit(ac[i + l + 1 + j1]); j1++)
                                c1 = (char)(c1 << 4 | hexValue(ac[i + l + 1 + j1]));

                            if(j1 == i1)
                                ac1[k] = c1;
                        }
                        if(j1 < i1)
                            i1 = 0;
                        break;
                    }

                default:
                    {
                        i1 = 3;
                        int j1 = 0;
                        if(l < j - i1)
                        {
                            char c = '\0';
                            for(; j1 < i1 && isOctalDigit(ac[i + l + 1 + j1]); j1++)
                                c = (char)(c << 3 | octalValue(ac[i + l + 1 + j1]));

                            if(j1 == i1)
                                ac1[k] = c;
                        }
                        if(j1 < i1)
                            i1 = 0;
                        break;
                    }
                }
                if(i1 == 0)
                    ac1[k] = ac[i + l];
                else
                    l += i1;
            } else
            {
                ac1[k] = ac[i + l];
            }
            k++;
        }

        if(k == j)
            return ac1;
        // When escapes shortened the text, the result is trimmed to the k chars actually written.
        return TextUtil.copyArrayWithLength(ac1, k);
    }

    public static final byte[] intToBytesLE(int value)
    {
        byte bytes[] = new byte[4];
        // The least significant byte comes first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        bytes[0] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[1] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[2] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[3] = (byte)(value & 0xff);
        return bytes;
    }

    public static final byte[] longToBytesLE(long value)
    {
        byte bytes[] = new byte[8];
        // Writes eight bytes, least significant first, with the same scheme as intToBytesLE.
        bytes[0] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[1] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[2] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[3] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[4] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[5] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[6] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[7] = (byte)(int)(value & 255L);
        return bytes;
    }

    public static final byte[] shortToBytesLE(short value)
    {
        byte bytes[] = new byte[2];
        // value >>> 8 promotes the short to int with sign extension, and the 0xff mask keeps only
        // the original high byte. For example, (short)-2 gives {0xFE, 0xFF}.
        bytes[0] = (byte)(value & 0xff);
        bytes[1] = (byte)(0xff & value >>> 8);
        return bytes;
    }

    public static final void writeShortLE(short value, byte buffer[], int offset)
    {
        // Uses the same layout as shortToBytesLE, written in place; buffer needs room at offset
        // and offset + 1.
        buffer[offset] = (byte)(value & 0xff);
        buffer[offset + 1] = (byte)(0xff & value >>> 8);
    }

    /**
     * Assembles length bytes, least significant first, treating each byte as unsigned. For example,
     * {0x34, 0x12} gives 0x1234. length must be at least 1. With length = 4 a set top bit makes the result
     * negative, and bytes beyond the fourth shift out.
     */
    public static final int readIntLE(byte buffer[], int offset, int length)
    {
        // Starts from the most significant byte at the end of the range and works back toward
        // offset, shifting in one byte per step.
        int value = unsignedByte(buffer[offset + length - 1]);
        for(int l = offset + length - 2; l >= offset; l--)
        {
            int i1 = unsignedByte(buffer[l]);
            value = (value << 8) + i1;
        }

        return value;
    }

    /**
     * Same as readIntLE, but the value is accumulated in a long, so length may be up to 8.
     */
    public static final long readLongLE(byte buffer[], int offset, int length)
    {
        // The long accumulator keeps all 64 bits, so {0xFF x 8} reads as -1.
        long value = unsignedByte(buffer[offset + length - 1]);
        for(int k = offset + length - 2; k >= offset; k--)
        {
            byte byte0 = buffer[k];
            int i1 = unsignedByte(byte0);
            value = (value << 8) + (long)i1;
        }

        return value;
    }

    public static final short unsignedByte(byte byte0)
    {
        // Maps -128..-1 to 128..255, so (byte)0xFF gives 255; the return type is short so that 255
        // fits.
        if(byte0 < 0)
            return (short)(byte0 + 256);
        else
            return (short)byte0;
    }

    public static final BigDecimal parseBigDecimal(String s)
    {
        // A lone "+" yields null; otherwise a leading plus is dropped before parsing.
        if(s.length() > 0 && s.charAt(0) == '+')
        {
            if(s.length() <= 1)
                return null;
            s = s.substring(1);
        }
        // Rejects, with null instead of an exception, empty text, text starting with '*' or '!',
        // text ending with '-' or a NUL char, and a lone ".".
        if(s.length() == 0 || s.charAt(0) == '*' || s.charAt(s.length() - 1) == 0 || s.charAt(s.length() - 1) == '-' || s.charAt(0) == '!' || s.charAt(0) == '.' && s.length() == 1)
            return null;
        try
        {
            return new BigDecimal(s);
        }
        catch(NumberFormatException numberformatexception)
        {
            // The fallback handles text that BigDecimal rejected but that contains only digits,
            // signs, points and e/E; anything else returns null.
            if(!isNumeric(s))
                return null;
            byte abyte0[] = s.getBytes();
            // Searches backward for the last e or E at index 1 or later and before the final char,
            // so that both a mantissa and an exponent exist. If none is found, the original
            // NumberFormatException is rethrown.
            int i = abyte0.length - 2;
            for(; i >= 1; i--)
                if(abyte0[i] == 101 || abyte0[i] == 69)
                    break;

            if(i < 1)
                throw numberformatexception;
            // The mantissa is parsed on its own; if it is malformed, this constructor's
            // NumberFormatException leaves the method.
            BigDecimal bigdecimal = new BigDecimal(new String(abyte0, 0, i));
            // A '+' right after the e is skipped before the exponent is parsed.
            if(abyte0[i + 1] == 43)
                i++;
            int j = Integer.parseInt(new String(abyte0, i + 1, abyte0.length - i - 1));
            boolean flag = j < 0;
            if(flag)
                j = -j;
            // Builds 10 to the power |j| as the text "1" followed by |j| zeros, so an exponent of
            // 3 gives "1000".
            byte abyte1[] = new byte[j + 1];
            abyte1[0] = 49;
            for(int k = 1; k < abyte1.length; k++)
                abyte1[k] = 48;

            // A negative exponent divides using rounding mode 6, half-even, and the quotient keeps
            // the mantissa's scale. A positive exponent multiplies exactly, so mantissa 1.5 with
            // exponent 3 gives 1500.0.
            if(flag)
                return bigdecimal.divide(new BigDecimal(new String(abyte1)), 6);
            else
                return bigdecimal.multiply(new BigDecimal(new String(abyte1)));
        }
    }

    public static final byte[] intToBytesBE(int value)
    {
        byte bytes[] = new byte[4];
        // The most significant byte comes first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The
        // final cast keeps the low byte of what remains after three shifts.
        bytes[3] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[2] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[1] = (byte)(value & 0xff);
        value >>>= 8;
        bytes[0] = (byte)value;
        return bytes;
    }

    public static final byte[] longToBytesBE(long value)
    {
        byte bytes[] = new byte[8];
        // Writes eight bytes, most significant first. doubleToBytesIEEE emits its fixed bit
        // patterns through this method.
        bytes[7] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[6] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[5] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[4] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[3] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[2] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[1] = (byte)(int)(value & 255L);
        value >>>= 8;
        bytes[0] = (byte)(int)value;
        return bytes;
    }

    public static final byte[] toBytes(Object value, String charset)
        throws SQLException
    {
        // null and byte[] pass through unchanged, so the caller may get back the very array it
        // passed in.
        if(value == null || value instanceof byte[])
            return (byte[])value;
        // A char[] ignores charset and becomes two bytes per char, high byte first. Every other
        // type goes through toStringValue and is encoded with charset.
        if(value instanceof char[])
            return charsToBytes((char[])value);
        else
            return TextUtil.encodeString(toStringValue(value, charset), charset);
    }

    /**
     * Renders bigdecimal as ISO8859_1 bytes i wide. Shorter plain text is right-aligned with
     * leading spaces; longer text is recast in scientific form or yields null.
     */
    public static final byte[] formatDecimal(BigDecimal bigdecimal, int i, int j)
    {
        byte abyte2[] = null;
        byte abyte0[];
        // A null value starts from an empty rendering, so it becomes i spaces, or an empty array
        // when i is 0.
        if(bigdecimal == null)
            abyte0 = new byte[0];
        else
            abyte0 = TextUtil.encodeString(bigdecimal.toString(), "ISO8859_1");
        byte abyte1[];
        if(abyte0.length == i)
        {
            abyte1 = abyte0;
        } else
        {
            // Shorter text is right-aligned, so 12.5 in width 6 gives two spaces followed by 12.5.
            if(abyte0.length < i)
            {
                abyte1 = new byte[i];
                int k1 = abyte1.length - abyte0.length;
                for(int i1 = 0; i1 < k1; i1++)
                    abyte1[i1] = 32;

                for(int j1 = 0; j1 < abyte0.length; j1++)
                    abyte1[k1 + j1] = abyte0[j1];

                return abyte1;
            }
            // The scientific form needs at least three bytes, so with i of 2 or less the result is
            // null.
            if(i <= 2)
                return abyte2;
            CharBuilder textbuffer = new CharBuilder(i);
            // The sign is recorded and the value made positive, so the exponent loops below work
            // on its magnitude.
            boolean flag = bigdecimal.signum() == -1;
            if(flag)
                bigdecimal = bigdecimal.negate();
            // Only the digits of the plain rendering, without leading zeros, are kept, and the
            // decimal point is reinserted after the first digit.
            for(int k = 0; k < abyte0.length; k++)
                if(abyte0[k] >= 48 && abyte0[k] <= 57 && (textbuffer.getLength() > 0 || abyte0[k] != 48))
                    textbuffer.appendChar((char)abyte0[k]);

            // l becomes the power of ten that brings the magnitude into [1, 10): divide while it
            // is 10 or more, multiply while it is below 1. For 123456.78, l ends at 5 and the
            // collected digits are 12345678.
            BigDecimal bigdecimal1 = new BigDecimal(10D);
            int l = 0;
            if(bigdecimal.doubleValue() >= 10D)
            {
                do
                {
                    l++;
                    bigdecimal = bigdecimal.divide(bigdecimal1, 1);
                } while(bigdecimal.doubleValue() >= 10D);
            } else
            if(bigdecimal.doubleValue() < 1.0D)
            {
                do
                {
                    l--;
                    bigdecimal = bigdecimal.multiply(bigdecimal1);
                } while(bigdecimal.doubleValue() < 1.0D);
            }
            // The '.' goes after the first significant digit, giving 1.2345678 in the example, and
            // a '-' is put in front for negative values.
            textbuffer.insertChar(1, '.');
            if(flag)
                textbuffer.insertChar(0, '-');
            // j1 is the width of the exponent suffix, 3 for E+5; an exponent of zero gets no
            // suffix.
            int j1 = 0;
            if(l > 0)
                j1 = (new StringBuffer("E+")).append(l).toString().length();
            else
            if(l < 0)
                j1 = (new StringBuffer("E")).append(l).toString().length();
            // If the suffix leaves room for more than one character, the mantissa is cut, not
            // rounded, to fit and then the suffix is appended. Width 8 turns 1.2345678 into 1.234
            // and then 1.234E+5. With less room the result is null.
            if(i - j1 > 1)
            {
                if((i - textbuffer.getLength()) - j1 < 0)
                    textbuffer.setLength(i - j1);
                if(l > 0)
                    textbuffer.appendString((new StringBuffer("E+")).append(l).toString());
                else
                if(l < 0)
                    textbuffer.appendString((new StringBuffer("E")).append(l).toString());
                // Left-pads with spaces so the text is exactly i characters wide.
                textbuffer.insertChars(0, ' ', i - textbuffer.getLength());
                return TextUtil.encodeString(textbuffer.toString(), "ISO8859_1");
            } else
            {
                return abyte2;
            }
        }
        return abyte1;
    }

    public static final byte[] shortToBytesBE(short value)
    {
        byte bytes[] = new byte[2];
        // The high byte comes first; the byte cast keeps the low 8 bits of value >>> 8.
        bytes[1] = (byte)(value & 0xff);
        bytes[0] = (byte)(value >>> 8);
        return bytes;
    }

    /**
     * Copies length bytes starting at offset into a new array.
     */
    public static final byte[] copyRange(byte bytes[], int offset, int length)
    {
        byte result[] = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    /**
     * Copies from offset up to, but not including, the first stop found within length bytes. If stop is
     * absent, all length bytes are copied.
     */
    public static final byte[] copyUntilByte(byte bytes[], int offset, int length, byte stop)
    {
        // At most length bytes are scanned, so the result never exceeds length even when stop
        // never appears.
        int k = 0;
        for(; k < length && bytes[offset + k] != stop; k++);
        return copyRange(bytes, offset, k);
    }

    public static final byte[] charsToBytes(char chars[])
    {
        return charsToBytesRange(chars, 0, chars.length);
    }

    public static final byte[] charsToBytesRange(char chars[], int offset, int length)
    {
        // Each char becomes two bytes, high byte first, so 'A' gives 0x00 0x41 and the result is
        // twice length.
        byte bytes[] = new byte[length * 2];
        for(int k = 0; k < length; k++)
        {
            bytes[k * 2] = (byte)(chars[offset + k] >>> 8 & 0xff);
            bytes[k * 2 + 1] = (byte)(chars[offset + k] & 0xff);
        }

        return bytes;
    }

    public static final char[] toChars(Object value, String charset)
        throws SQLException
    {
        // null and char[] return unchanged; other types become a String through toStringValue,
        // which throws SQLException for unsupported types.
        if(value == null || value instanceof char[])
            return (char[])value;
        else
            return toStringValue(value, charset).toCharArray();
    }

    public static byte[] doubleToBytesIEEE(double d)
    {
        // NaN, the infinities, both zeros, the largest finite value and the smallest subnormal map
        // straight to fixed big-endian bit patterns.
        if(Double.isNaN(d))
            return longToBytesBE(0x7ff8000000000000L);
        if(d == (1.0D / 0.0D))
            return longToBytesBE(0x7ff0000000000000L);
        if(d == (-1.0D / 0.0D))
            return longToBytesBE(0xfff0000000000000L);
        // -0.0 == 0.0 holds, so the sign of zero is told apart by 1/d, which is positive infinity
        // for +0.0. The check that follows therefore only meets -0.0.
        if(d == 0.0D && 1.0D / d > 0.0D)
            return longToBytesBE(0L);
        if(d == -0.0D)
            return longToBytesBE(0x8000000000000000L);
        if(d == 1.7976931348623157E+308D)
            return longToBytesBE(0x7fefffffffffffffL);
        if(d == 4.9E-324D)
            return longToBytesBE(1L);
        boolean flag = d < 0.0D;
        if(flag)
            d = -d;
        // Splits the magnitude into an integer part d1 and a fraction d2.
        double d2 = d % 1.0D;
        double d1 = d - d2;
        // abyte1 holds one binary digit per element, and index n stands for 2^(1023 - n). Index
        // 1023 is the 2^0 place, lower indexes hold integer bits, and index 1024 onward holds
        // fraction bits down to 2^-1088.
        byte abyte1[] = new byte[2112];
        int i2 = 1024;
        // Integer bits come from repeated halving, least significant first, written from index
        // 1023 downward.
        for(int i = i2 - 1; d1 / 2.0D != 0.0D && i >= 0; i--)
            if(d1 % 2.0D == 0.0D)
                d1 /= 2.0D;
            else
            {
                d1 = (d1 - 1.0D) / 2D;
                abyte1[i] = 1;
            }

        // Fraction bits come from repeated doubling, so 0.75 sets 1 at index 1024 and 1 at index
        // 1025.
        for(int j = i2; d2 > 0.0D && j < abyte1.length; j++)
        {
            d2 *= 2D;
            if(d2 >= 1.0D)
            {
                abyte1[j] = 1;
                d2 -= 1.0D;
            }
        }

        int k;
        // k finds the leading 1 bit, whose exponent is 1023 - k. For a normal number k then moves
        // past that bit, because IEEE 754 leaves it implicit. Below 2^-1022 the value is
        // subnormal, and the mantissa starts at the fixed index 2046, the 2^-1023 place.
        for(k = 0; k < abyte1.length && abyte1[k] != 1; k++);
        if(i2 - 1 - k >= -1022)
            k++;
        else
            k = i2 - 1 - -1023;
        // j2 is the last of the 52 mantissa bits. If the next bit is 1, the value rounds up when
        // the last kept bit is 1 or any later bit is 1, which is round-half-to-even. The carry
        // then runs leftward, turning 1s to 0 until a 0 becomes 1.
        int j2 = k + 51;
        if(abyte1[j2 + 1] == 1)
        {
            byte byte0 = 0;
            if(abyte1[j2] == 1)
            {
                byte0 = 1;
            } else
            {
                int i1;
                for(i1 = j2 + 2; byte0 == 0 && i1 < abyte1.length; i1++)
                    byte0 = abyte1[i1];

            }
            for(int i1 = j2; byte0 == 1 && i1 >= 0; i1--)
                if(abyte1[i1] == 0)
                {
                    abyte1[i1] = 1;
                    byte0 = 0;
                } else
                {
                    abyte1[i1] = 0;
                }

        }
        // Rounding can carry into a new leading bit one place higher, so the leading 1 is searched
        // for again from k - 2 and the exponent l1 is recomputed.
        int k1 = k - 2;
        if(k1 < 0)
            k1 = 0;
        for(; k1 < abyte1.length && abyte1[k1] != 1; k1++);
        int l1 = i2 - 1 - k1;
        // In the normal range, k1 again skips the implicit bit. Below that range the exponent is
        // pinned at -1023, which becomes a stored exponent of 0, with the mantissa read from the
        // 2^-1023 place. Above 1023 the result is a signed infinity.
        if(l1 >= -1022 && l1 <= 1023)
            k1++;
        else
        if(l1 < -1022)
        {
            l1 = -1022 - 1;
            k1 = i2 - 1 - l1;
        } else
        if(l1 > 1023)
            if(flag)
                return longToBytesBE(0xfff0000000000000L);
            else
                return longToBytesBE(0x7ff0000000000000L);
        // abyte0 lays out the 64 bits one per element: bit 0 is the sign, bits 1 to 11 the
        // exponent plus the bias 1023 (filled from bit 11 leftward), and bits 12 to 63 the
        // mantissa. For 1.0 the biased exponent is 1023, so bits 2 to 11 are 1.
        byte abyte0[] = new byte[64];
        if(flag)
            abyte0[0] = 1;
        for(int j1 = 0; j1 + 12 < abyte0.length && k1 + j1 < abyte1.length; j1++)
            abyte0[j1 + 12] = abyte1[k1 + j1];

        l1 += 1023;
        int k2 = 11;
        while(l1 > 0)
        {
            abyte0[k2] = (byte)(l1 % 2);
            l1 /= 2;
            k2--;
        }

        // Packs each run of 8 bit elements into one byte, most significant first, so 1.0 yields 3F
        // F0 00 00 00 00 00 00.
        byte abyte2[] = new byte[8];
        int i3 = 0;
        for(int j3 = 0; j3 < 8; j3++)
        {
            for(int k3 = 0; k3 < 8; k3++)
            {
                abyte2[j3] = (byte)(abyte2[j3] << 1);
                abyte2[j3] += abyte0[i3];
                i3++;
            }

        }

        return abyte2;
    }

    /**
     * Assembles length bytes, most significant first, each taken as unsigned. For example, {0x12, 0x34}
     * gives 0x1234.
     */
    public static final int readIntBE(byte buffer[], int offset, int length)
    {
        // Each step shifts the value left by 8, so with more than four bytes the earliest ones
        // shift out.
        int value = unsignedByte(buffer[offset]);
        for(int l = offset + 1; l < offset + length; l++)
        {
            int i1 = unsignedByte(buffer[l]);
            value = (value << 8) + i1;
        }

        return value;
    }

    public static final long readLongBE(byte buffer[], int offset, int length)
    {
        // Works like readIntBE but with a long accumulator, so up to 8 bytes keep all their bits.
        long value = unsignedByte(buffer[offset]);
        for(int k = offset + 1; k < offset + length; k++)
        {
            byte byte0 = buffer[k];
            int i1 = unsignedByte(byte0);
            value = (value << 8) + (long)i1;
        }

        return value;
    }

    /**
     * Packs a double into 12 bytes: a header of an exponent byte and a length-or-sign byte, then
     * 20 decimal digits two per byte, which compareBytesAt orders. Digits are computed in base 10
     * from the magnitude, and the sign is kept only in the header.
     */
    public static byte[] doubleToBcd(double d)
    {
        boolean flag = d < 0.0D;
        if(flag)
            d = -d;
        double d1 = d % 1.0D;
        long l = (long)(d - d1);
        // abyte1 holds one decimal digit per element. Index 1023 is the units place, integer
        // digits sit below it, and fraction digits start at 1024.
        byte abyte1[] = new byte[2112];
        int k1 = 1024;
        // Integer digits are peeled off with % 10, least significant first, at decreasing indexes.
        for(int i = k1 - 1; l != 0L && i >= 0; i--)
        {
            abyte1[i] = (byte)(l % 10L);
            l /= 10L;
        }

        // Fraction digits come from repeated multiplication by 10, taking the integer part each
        // time.
        for(int j = k1; d1 > 0.0D && j < abyte1.length; j++)
        {
            d1 *= 10D;
            abyte1[j] = (byte)(int)d1;
            if(abyte1[j] >= 1)
                d1 -= abyte1[j];
        }

        int k;
        // k is the first nonzero digit and l1 = 1024 - k is the decimal exponent. For 123.5, k is
        // 1021 and l1 is 3; for 0.05, k is 1025 and l1 is -1. A value of zero sets both to 0.
        for(k = 0; k < abyte1.length && abyte1[k] == 0; k++);
        int l1;
        if(k == abyte1.length)
        {
            k = l1 = 0;
        } else
        {
            l1 = k1 - k;
        }
        // Only 20 significant digits are kept. If the 21st is 5 or more, the 20th is incremented
        // and carries ripple left. A carry out of the first digit lands in the zero before it, so
        // k moves back one and the exponent grows by one, as when 99...9 rounds to 100...0.
        if(abyte1[k + 20] >= 5)
        {
            int i1 = 19;
            while(true)
            {
                abyte1[k + i1] = (byte)(abyte1[k + i1] + 1);
                if(abyte1[k + i1] >= 10)
                {
                    abyte1[k + i1] = 0;
                    if(i1-- >= 0)
                        continue;
                }
                if(i1 < 0)
                {
                    k--;
                    l1++;
                }
                break;
            }
        }
        // Bytes 2 to 11 receive the 20 digits as BCD, with the earlier digit in the high nibble,
        // so digits 1, 2 become 0x12.
        byte abyte0[] = new byte[12];
        for(int j1 = 0; j1 < 20; j1 += 2)
            abyte0[2 + j1 / 2] = (byte)(abyte1[k + j1] << 4 | abyte1[k + j1 + 1]);

        // Byte 0 is 52 plus the exponent, so 123.5 stores 55.
        abyte0[0] = (byte)(52 + l1);
        // For a positive value, byte 1 stores (number of BCD bytes up to the last nonzero one) * 8
        // + 1. That is 17 for 123.5, which has two such bytes, and 1 for zero. A negative value
        // stores -3 instead, which compareBytesAt reads as the sign.
        if(!flag)
        {
            int k2;
            for(k2 = 9; k2 >= 0 && abyte0[2 + k2] == 0; k2--);
            abyte0[1] = (byte)((k2 + 1) * 8 + 1);
        } else
        {
            abyte0[1] = -3;
        }
        return abyte0;
    }

    public static final short readShort(byte buffer[], int offset, int length)
    {
        // Reads big-endian through readIntBE and keeps the low 16 bits, so {0xFF, 0xFE} gives -2.
        return (short)readIntBE(buffer, offset, length);
    }

    /**
     * Returns null or a String unchanged and decodes byte[] with charset. Boolean, Number and
     * Date use toString(), and any other type throws SQLException.
     */
    public static final String toStringValue(Object value, String charset)
        throws SQLException
    {
        if(value == null || value instanceof String)
            return (String)value;
        String text;
        // A char[] becomes a String of the same chars; byte[] decoding is handed to
        // TextUtil.decodeBytes with charset.
        if(value instanceof char[])
            text = new String((char[])value);
        else
        if(value instanceof byte[])
            text = TextUtil.decodeBytes((byte[])value, charset);
        else
        if((value instanceof Boolean) || (value instanceof Number) || (value instanceof Date))
            text = value.toString();
        else
            throw new SQLException((new StringBuffer(String.valueOf(String.valueOf(value)))).append(" can't be converted into String object.").toString(), "Data exception", 0x22000);
        return text;
    }

    private static char hexValue(char c)
    {
        // Maps 0-9, a-f and A-F to 0..15, so 'c' gives 12. Anything else yields 0, but both
        // unescape loops test isHexDigit before calling this.
        if(c >= '0' && c <= '9')
            return (char)(c - 48);
        if(c >= 'a' && c <= 'f')
            return (char)((c + 10) - 97);
        if(c >= 'A' && c <= 'F')
            return (char)((c + 10) - 65);
        return '\0';
    }

    private static boolean isNumeric(String text)
    {
        // Returns true only for non-empty text made of digits, '+', '-', '.', 'e' and 'E'. The
        // order of these characters is not checked, so "1e-+" passes.
        if(text == null || text.length() == 0)
            return false;
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if(c < '0' || c > '9')
                if(c != '+' && c != '-' && c != '.' && c != 'e' && c != 'E')
                    return false;
        }

        return true;
    }

    private static boolean isHexDigit(char c)
    {
        return c >= '0' && c <= '9' ||
               c >= 'a' && c <= 'f' ||
               c >= 'A' && c <= 'F';
    }

    private static boolean isOctalDigit(char c)
    {
        return c >= '0' && c <= '7';
    }

    private static char octalValue(char c)
    {
        // Maps '0'..'7' to 0..7 and anything else to 0; the unescape loops test isOctalDigit
        // first.
        if(c >= '0' && c <= '7')
            return (char)(c - 48);
        else
            return '\0';
    }

    /**
     * Reverses length bytes in place starting at offset.
     */
    public static final void reverseBytes(byte bytes[], int offset, int length)
    {
        byte byte0 = 0;
        // k is the last index of the range. Each byte is swapped with its mirror from the end for
        // length/2 pairs, so an odd length leaves the middle byte in place. byte0 is only scratch
        // space for swapBytes.
        int k = (offset + length) - 1;
        for(int l = 0; l < length / 2; l++)
            swapBytes(byte0, bytes, offset + l, k - l);

    }

    public static final void reverseInts(int ints[], int offset, int length)
    {
        // Applies the same pairwise mirror swap as reverseBytes to ints.
        int k = 0;
        int l = (offset + length) - 1;
        for(int i1 = 0; i1 < length / 2; i1++)
            swapInts(k, ints, offset + i1, l - i1);

    }

    public static final void reverseLongs(long longs[], int offset, int length)
    {
        // Applies the same pairwise mirror swap as reverseBytes to longs.
        long l = 0L;
        int i1 = (offset + length) - 1;
        for(int j1 = 0; j1 < length / 2; j1++)
            swapLongs(l, longs, offset + j1, i1 - j1);

    }

    /**
     * Compares the first min(leftLength, rightLength) bytes of each range from the last of them back to the first.
     * Length breaks ties as in compareBytes.
     */
    public static final int compareReversed(byte left[], int leftOffset, int leftLength, byte right[], int rightOffset, int rightLength)
    {
        // Both offsets start at the last compared byte and move down. For little-endian numbers of
        // equal length, this orders them as unsigned magnitudes because the most significant byte
        // is met first: {0x01, 0x02} against {0xFF, 0x01} gives 2 - 1 = 1.
        int remaining = leftLength >= rightLength ? rightLength : leftLength;
        leftOffset += remaining - 1;
        rightOffset += remaining - 1;
        do
        {
            if(remaining-- == 0)
                break;
            byte byte0 = left[leftOffset--];
            byte byte1 = right[rightOffset--];
            if(byte0 != byte1)
                return (byte0 >= 0 ? byte0 : byte0 + 256) - (byte1 >= 0 ? byte1 : byte1 + 256);
        } while(true);
        if(leftLength == rightLength)
            return 0;
        return leftLength <= rightLength ? 0x80000000 : 0x7fffffff;
    }

    public static final void fillBytes(byte abyte0[], int i, int j, int k)
    {
        byte byte0 = 0;
        int l = (j + k) - 1;
        for(int i1 = 0; i1 < k; i1++)
            swapBytes(byte0, abyte0, i + i1, l - i1);

    }

    /**
     * Returns the bytes offset..offset+length-1 without trailing spaces, or null when they are all spaces or length is
     * 0.
     */
    public static final byte[] trimTrailingSpaces(byte bytes[], int offset, int length)
    {
        int k;
        // k ends at the last non-space index or at -1, and ++k turns it into the kept length.
        for(k = length - 1; k >= 0 && bytes[offset + k] == 32; k--);
        if(++k == 0)
            return null;
        return copyRange(bytes, offset, k);
    }

    /**
     * Writes the low length bytes of value into [offset, offset+length), most significant first. With length > 4 the extra
     * leading bytes are 0, because the unsigned shift empties value.
     */
    public static final void writeIntBE(int value, byte buffer[], int offset, int length)
    {
        for(int l = offset + length - 1; l >= offset; l--)
        {
            buffer[l] = (byte)(value & 0xff);
            value >>>= 8;
        }

    }

    public static final void writeLongBE(long value, byte buffer[], int offset, int length)
    {
        // Works like writeIntBE but with a long; with length 2 only the low 16 bits are written,
        // so 0x1234 becomes {0x12, 0x34}.
        for(int k = offset + length - 1; k >= offset; k--)
        {
            buffer[k] = (byte)(int)(value & 255L);
            value >>>= 8;
        }

    }

    public static final void copyBytes(byte source[], int sourceOffset, byte target[], int targetOffset, int length)
    {
        // A thin wrapper on System.arraycopy, which also copies correctly when source and target
        // are the same array with overlapping ranges.
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    public static final void copyInto(byte source[], byte target[], int offset)
    {
        // target must have source.length bytes of room from offset.
        copyBytes(source, 0, target, offset, source.length);
    }

    /**
     * Copies at most limit bytes of source into target at offset.
     */
    public static final void copyIntoLimited(byte source[], byte target[], int offset, int limit)
    {
        copyBytes(source, 0, target, offset, source.length > limit ? limit : source.length);
    }

    public static final void writeIntLE(int value, byte buffer[], int offset, int length)
    {
        // Writes length bytes, least significant first. Beyond four bytes the emptied value leaves
        // zeros, and fewer than four drops the high bytes, so 0x1234 with length 1 writes only
        // 0x34.
        int l = offset + length;
        for(int i1 = offset; i1 < l; i1++)
        {
            buffer[i1] = (byte)(value & 0xff);
            value >>>= 8;
        }

    }

    public static final void writeLongLE(long value, byte buffer[], int offset, int length)
    {
        // Works like writeIntLE but takes the bytes from a long.
        int k = offset + length;
        for(int i1 = offset; i1 < k; i1++)
        {
            buffer[i1] = (byte)(int)(value & 255L);
            value >>>= 8;
        }

    }

    /**
     * Moves length bytes from index from to index to within one array and handles overlapping ranges. It copies forward
     * when the source is after the destination and backward otherwise, so no byte is overwritten
     * before it is read.
     */
    public static final void moveBytes(byte bytes[], int from, int to, int length)
    {
        // When from equals to, neither branch runs and the array is left unchanged.
        if(from > to)
        {
            for(int l = 0; l < length; l++)
                bytes[to + l] = bytes[from + l];

        } else
        if(from < to)
            for(int i1 = length - 1; i1 >= 0; i1--)
                bytes[to + i1] = bytes[from + i1];

    }

    private static final void swapBytes(byte byte0, byte abyte0[], int i, int j)
    {
        // The byte0 parameter serves only as the temporary; whatever the caller passes is
        // overwritten.
        byte0 = abyte0[i];
        abyte0[i] = abyte0[j];
        abyte0[j] = byte0;
    }

    private static final void swapInts(int i, int ai[], int j, int k)
    {
        // The i parameter serves only as the temporary for the swap.
        i = ai[j];
        ai[j] = ai[k];
        ai[k] = i;
    }

    private static final void swapLongs(long l, long al[], int i, int j)
    {
        // The l parameter serves only as the temporary for the swap.
        l = al[i];
        al[i] = al[j];
        al[j] = l;
    }

    /**
     * Exchanges length bytes between the ranges at first and at second.
     */
    public static final void swapRangeWithZero(byte bytes[], int first, int second, int length)
    {
        byte byte0 = 0;
        for(int l = 0; l < length; l++)
            swapBytes(byte0, bytes, first + l, second + l);

    }

    public static final byte[] trimByte(byte abyte0[], byte byte0, int i)
    {
        // Bit 1 of i strips leading copies of byte0 and bit 2 strips trailing ones, so 3 strips
        // both: {0,0,5,0} with byte0 0 and i 3 gives {5}. The input array itself is returned when
        // nothing is stripped; otherwise a new copy is returned.
        int j = 0;
        int k = abyte0.length;
        if((i & 1) != 0)
        {
            while(j < k && abyte0[j] == byte0) 
                j++;
        }
        if((i & 2) != 0)
        {
            // j < k is tested again because leading trimming may already have consumed everything,
            // in which case an empty array results.
            while(j < k && abyte0[k - 1] == byte0) 
                k--;
        }
        if(k - j == abyte0.length)
            return abyte0;
        else
            return copyRange(abyte0, j, k - j);
    }

    public static final byte[] trimBytes(byte abyte0[], byte abyte1[], int i)
    {
        // Uses the same flags as trimByte but strips whole copies of the sequence abyte1, so
        // "ababc" with "ab" and flag 1 leaves "c".
        int j = 0;
        int k = abyte0.length;
        if((i & 1) != 0)
        {
            // j + abyte1.length - 1 < k means a full copy of abyte1 still fits between j and k,
            // which keeps compareRawKeys inside the kept range.
            while(j + abyte1.length - 1 < k) 
                if(compareRawKeys(abyte0, j, abyte1) == 0)
                    j += abyte1.length;
                else
                    break;
        }
        if((i & 2) != 0)
        {
            // Trailing copies are matched at k - abyte1.length, the last abyte1.length bytes still
            // kept.
            while(j + abyte1.length - 1 < k) 
                if(compareRawKeys(abyte0, k - abyte1.length, abyte1) == 0)
                    k -= abyte1.length;
                else
                    break;
        }
        if(k - j == abyte0.length)
            return abyte0;
        else
            return copyRange(abyte0, j, k - j);
    }

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;

    /**
     * A stream length as the int the JDBC 2 calls take; a negative or larger one is refused.
     */
    public static final int toLength(long length)
        throws SQLException
    {
        // Both 0 and Integer.MAX_VALUE are accepted as lengths.
        if(length < 0 || length > Integer.MAX_VALUE)
            throw new SQLException("Invalid length: " + length, "Invalid parameter value", 139299);
        return (int)length;
    }

    public static final byte[] readAll(java.io.InputStream in)
        throws SQLException
    {
        try
        {
            // Reads until end of stream into one array. The stream is not closed here, so the
            // caller keeps ownership. An IOException becomes a SQLException with the same message,
            // SQLState "Data exception" and vendor code 139264.
            return in.readAllBytes();
        }
        catch(java.io.IOException e)
        {
            throw new SQLException(e.getMessage(), "Data exception", 139264);
        }
    }
}
