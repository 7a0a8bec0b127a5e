/*
 * Converts Java primitives to and from fixed-width byte sequences in both big-endian and
 * little-endian order, compresses and decompresses byte ranges with java.util.zip, decodes
 * compressed length-prefixed matrices and string arrays, and resolves backslash escapes in byte
 * and char arrays. All methods are static and keep no state between calls. The read and write
 * methods take an offset and a byte length, so a field can be narrower than its Java type.
 * Decoders such as decodeShortMatrix first call decompress, then use readInt and readShort to walk
 * the layout. Decompression failures surface as SQLException built by ErrorFactory.
 */
package com.dorlafen.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Static utility class for data conversions.
 */
public final class ByteUtils {
    /**
     * Writes the IEEE 754 bit pattern big-endian, so 1.0 becomes 3F F0 00 00 00 00 00 00.
     */
    public static final byte[] doubleToBytes(double d) {
        return longToBytes(Double.doubleToLongBits(d));
    }

    /**
     * Fills the array from index 7 down, taking the low byte and then shifting it off unsigned, so
     * the most significant byte ends up at index 0.
     */
    public static final byte[] longToBytes(long i) {
        byte[] b = new byte[8];
        b[7] = (byte) (i & 0xFF);
        i >>>= 8;
        b[6] = (byte) (i & 0xFF);
        i >>>= 8;
        b[5] = (byte) (i & 0xFF);
        i >>>= 8;
        b[4] = (byte) (i & 0xFF);
        i >>>= 8;
        b[3] = (byte) (i & 0xFF);
        i >>>= 8;
        b[2] = (byte) (i & 0xFF);
        i >>>= 8;
        b[1] = (byte) (i & 0xFF);
        i >>>= 8;
        b[0] = (byte) (i & 0xFF);
        return b;
    }

    /**
     * Uses the same big-endian layout as intToBytes, applied to the float's raw bits.
     */
    public static final byte[] floatToBytes(float d) {
        return intToBytes(Float.floatToIntBits(d));
    }

    /**
     * Big-endian order, so 0x01020304 yields {1, 2, 3, 4}.
     */
    public static final byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[3] = (byte) (i & 0xFF);
        i >>>= 8;
        b[2] = (byte) (i & 0xFF);
        i >>>= 8;
        b[1] = (byte) (i & 0xFF);
        i >>>= 8;
        b[0] = (byte) (i & 0xFF);
        return b;
    }

    /**
     * Big-endian order: index 0 holds the high byte and index 1 the low byte.
     */
    public static final byte[] shortToBytes(short s) {
        byte[] b = new byte[2];
        b[1] = (byte) (s & 0xFF);
        s >>>= 8;
        b[0] = (byte) (s & 0xFF);
        return b;
    }

    /**
     * Reads len bytes at off as an unsigned big-endian number and narrows it to short. Lengths
     * other than 1 and 2 go through readInt. For {0x01, 0x02} with len 2 the result is 258, and
     * {0xFF, 0xFF} gives -1 after the cast.
     */
    public final static short readShort(byte[] data, int off, int len) {
        switch (len) {
            case 1:
                return (short) (data[off] & 0xFF);
            case 2:
                return (short) ((data[off + 1] & 0xFF) + ((data[off] & 0xFF) << 8));
            default:
                return (short) readInt(data, off, len);
        }
    }

    /**
     * Uses the same layout as readShort but narrows to char, so two bytes always give a value from
     * 0 to 65535.
     */
    public final static char readChar(byte[] data, int off, int len) {
        switch (len) {
            case 1:
                return (char) (data[off] & 0xFF);
            case 2:
                return (char) ((data[off + 1] & 0xFF) + ((data[off] & 0xFF) << 8));
            default:
                return (char) readInt(data, off, len);
        }
    }

    /**
     * A null array gives 0; otherwise the whole array is read by readInt as one big-endian number.
     */
    public final static int bytesToInt(byte[] data) {
        return data == null ? 0 : readInt(data, 0, data.length);
    }

    /**
     * Combines len bytes starting at off, most significant first. Each byte is masked to 0..255 so
     * its sign bit does not spread. A 4-byte value whose top byte is 0x80 or more comes out
     * negative.
     */
    public final static int readInt(byte[] data, int off, int len) {
        switch (len) {
            case 1:
                return data[off] & 0xFF;
            case 2:
                return (data[off + 1] & 0xFF) + ((data[off] & 0xFF) << 8);
            case 3:
                return (data[off + 2] & 0xFF) + ((data[off + 1] & 0xFF) << 8) + ((data[off] & 0xFF) << 16);
            case 4:
                return (data[off + 3] & 0xFF) + ((data[off + 2] & 0xFF) << 8) + ((data[off + 1] & 0xFF) << 16) + ((data[off] & 0xFF) << 24);
            default:
                // For len 0 this returns 0. For len above 4, each shift pushes earlier bytes out
                // of the int, so only the last four bytes count.
                int n = 0;
                for (int i = off; i < off + len; i++) {
                    n <<= 8;
                    n += (data[i] & 0xFF);
                }
                return n;
        }
    }

    /**
     * A null array gives 0; otherwise the whole array is read by readLong.
     */
    public final static long bytesToLong(byte[] b) {
        return b == null ? 0 : readLong(b, 0, b.length);
    }

    /**
     * Big-endian like readInt, with an unrolled path for exactly 8 bytes and a shift loop for any
     * other length.
     */
    public final static long readLong(byte[] data, int off, int len) {
        if (len == 8) {
            return (data[off + 7] & 0xFFL) + ((data[off + 6] & 0xFFL) << 8) + ((data[off + 5] & 0xFFL) << 16) + ((data[off + 4] & 0xFFL) << 24)
                    + ((data[off + 3] & 0xFFL) << 32) + ((data[off + 2] & 0xFFL) << 40) + ((data[off + 1] & 0xFFL) << 48) + ((data[off] & 0xFFL) << 56);
        }
        // Lengths above 8 keep only the last eight bytes, because earlier ones are shifted out.
        long n = 0;
        for (int i = off; i < off + len; i++) {
            n <<= 8;
            n += (data[i] & 0xFF);
        }
        return n;
    }

    /**
     * Writes the high byte at off and the low byte at off+1; the array must have room for both.
     */
    public final static void writeShort(short val, byte[] data, int off) {
        data[off] = (byte) (val >>> 8);
        data[off + 1] = (byte) val;
    }

    /**
     * Writes the low len bytes of val big-endian at off, the reverse of readInt. For example,
     * writeInt(258, d, 0, 2) stores {0x01, 0x02}.
     */
    public final static void writeInt(int val, byte[] data, int off, int len) {
        switch (len) {
            case 1:
                data[off] = (byte) val;
                break;
            case 2:
                data[off] = (byte) (val >>> 8);
                data[off + 1] = (byte) val;
                break;
            case 3:
                data[off] = (byte) (val >>> 16);
                data[off + 1] = (byte) (val >>> 8);
                data[off + 2] = (byte) val;
                break;
            case 4:
                data[off] = (byte) (val >>> 24);
                data[off + 1] = (byte) (val >>> 16);
                data[off + 2] = (byte) (val >>> 8);
                data[off + 3] = (byte) val;
                break;
            default:
                // Fills from the last position backward. Past four bytes the unsigned shift has
                // emptied val, so the leading bytes become 0, and len 0 writes nothing.
                for (int i = off + len - 1; i >= off; i--) {
                    data[i] = (byte) (val & 0xFF);
                    val >>>= 8;
                }
        }
    }

    /**
     * Big-endian counterpart of readLong, with the same unrolled 8-byte path and a backward loop
     * for other widths.
     */
    public final static void writeLong(long val, byte[] data, int off, int len) {
        if (len == 8) {
            data[off] = (byte) (val >>> 56);
            data[off + 1] = (byte) (val >>> 48);
            data[off + 2] = (byte) (val >>> 40);
            data[off + 3] = (byte) (val >>> 32);
            data[off + 4] = (byte) (val >>> 24);
            data[off + 5] = (byte) (val >>> 16);
            data[off + 6] = (byte) (val >>> 8);
            data[off + 7] = (byte) val;
        } else {
            for (int i = off + len - 1; i >= off; i--) {
                data[i] = (byte) (val & 0xFF);
                val >>>= 8;
            }
        }
    }

    /**
     * Widens a byte to its unsigned value, so (byte) 0xFF gives 255.
     */
    public static final short unsignedByte(byte b) {
        return (short) (b & 0xFF);
    }

    /**
     * Treats the byte at off as least significant and the one at off+len-1 as most significant.
     */
    public final static long readLongLE(byte[] data, int off, int len) { // little-endian
        if (len == 8) {
            return (data[off] & 0xFFL) + ((data[off + 1] & 0xFFL) << 8) + ((data[off + 2] & 0xFFL) << 16) + ((data[off + 3] & 0xFFL) << 24)
                    + ((data[off + 4] & 0xFFL) << 32) + ((data[off + 5] & 0xFFL) << 40) + ((data[off + 6] & 0xFFL) << 48) + ((data[off + 7] & 0xFFL) << 56);
        }
        long n = 0;
        // Walks from the highest address down, so the last byte is shifted furthest left.
        for (int i = off + len - 1; i >= off; i--) {
            n <<= 8;
            n += unsignedByte(data[i]);
        }
        return n;
    }

    /**
     * Little-endian counterpart of readInt, so {0x02, 0x01} with len 2 gives 258.
     */
    public final static int readIntLE(byte[] data, int off, int len) {
        switch (len) {
            case 1:
                return data[off] & 0xFF;
            case 2:
                return (data[off] & 0xFF) + ((data[off + 1] & 0xFF) << 8);
            case 3:
                return (data[off] & 0xFF) + ((data[off + 1] & 0xFF) << 8) + ((data[off + 2] & 0xFF) << 16);
            case 4:
                return (data[off] & 0xFF) + ((data[off + 1] & 0xFF) << 8) + ((data[off + 2] & 0xFF) << 16) + ((data[off + 3] & 0xFF) << 24);
            default:
                int n = 0;
                for (int i = off + len - 1; i >= off; i--) {
                    n <<= 8;
                    n += unsignedByte(data[i]);
                }
                return n;
        }
    }

    /**
     * Little-endian readShort; other lengths go through readIntLE and are then narrowed.
     */
    public final static short readShortLE(byte[] data, int off, int len) {
        switch (len) {
            case 1:
                return (short) (data[off] & 0xFF);
            case 2:
                return (short) ((data[off] & 0xFF) + ((data[off + 1] & 0xFF) << 8));
            default:
                return (short) readIntLE(data, off, len);
        }
    }

    /**
     * Puts the low byte at index 0 and the high byte at index 1.
     */
    public final static byte[] shortToBytesLE(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) (s & 0xFF);
        s >>>= 8;
        b[1] = (byte) (s & 0xFF);
        s >>>= 8;
        return b;
    }

    /**
     * Little-endian order, so 0x01020304 yields {4, 3, 2, 1}.
     */
    public final static byte[] intToBytesLE(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i & 0xFF);
        i >>>= 8;
        b[1] = (byte) (i & 0xFF);
        i >>>= 8;
        b[2] = (byte) (i & 0xFF);
        i >>>= 8;
        b[3] = (byte) (i & 0xFF);
        return b;
    }

    /**
     * Puts the least significant byte at index 0 and the most significant at index 7.
     */
    public final static byte[] longToBytesLE(long i) {
        byte[] b = new byte[8];
        b[0] = (byte) (i & 0xFF);
        i >>>= 8;
        b[1] = (byte) (i & 0xFF);
        i >>>= 8;
        b[2] = (byte) (i & 0xFF);
        i >>>= 8;
        b[3] = (byte) (i & 0xFF);
        i >>>= 8;
        b[4] = (byte) (i & 0xFF);
        i >>>= 8;
        b[5] = (byte) (i & 0xFF);
        i >>>= 8;
        b[6] = (byte) (i & 0xFF);
        i >>>= 8;
        b[7] = (byte) (i & 0xFF);
        return b;
    }

    /**
     * Puts the low byte at off and the high byte at off+1, the reverse of writeShort.
     */
    public final static void writeShortLE(short val, byte[] data, int off) {
        data[off] = (byte) val;
        data[off + 1] = (byte) (val >>> 8);
    }

    /**
     * Writes the low len bytes of val with the least significant byte first. Beyond four bytes,
     * the extra positions get 0 once val has been shifted empty.
     */
    public final static void writeIntLE(int val, byte[] data, int off, int len) {
        switch (len) {
            case 1:
                data[off] = (byte) val;
                break;
            case 2:
                data[off + 1] = (byte) (val >>> 8);
                data[off] = (byte) val;
                break;
            case 3:
                data[off + 2] = (byte) (val >>> 16);
                data[off + 1] = (byte) (val >>> 8);
                data[off] = (byte) val;
                break;
            case 4:
                data[off + 3] = (byte) (val >>> 24);
                data[off + 2] = (byte) (val >>> 16);
                data[off + 1] = (byte) (val >>> 8);
                data[off] = (byte) val;
                break;
            default:
                for (int i = off; i < off + len; i++) {
                    data[i] = (byte) (val & 0xFF);
                    val >>>= 8;
                }
        }
    }

    /**
     * Little-endian counterpart of writeLong, writing the lowest byte at off.
     */
    public final static void writeLongLE(long val, byte[] data, int off, int len) {
        if (len == 8) {
            data[off + 7] = (byte) (val >>> 56);
            data[off + 6] = (byte) (val >>> 48);
            data[off + 5] = (byte) (val >>> 40);
            data[off + 4] = (byte) (val >>> 32);
            data[off + 3] = (byte) (val >>> 24);
            data[off + 2] = (byte) (val >>> 16);
            data[off + 1] = (byte) (val >>> 8);
            data[off] = (byte) val;
        } else {
            for (int i = off; i < off + len; i++) {
                data[i] = (byte) (val & 0xFF);
                val >>>= 8;
            }
        }
    }

    public static final byte[] compress(byte[] data) {
        return compress(data, 0, data.length);
    }

    /**
     * Deflates data[pos..pos+dataLen) at the best compression level. The result builder starts
     * with room for dataLen bytes, and a separate 1 KB builder serves as scratch space.
     */
    public static final byte[] compress(byte[] data, int pos, int dataLen) {
        ByteBuilder bb = new ByteBuilder(dataLen);
        deflateInto(data, pos, dataLen, new ByteBuilder(1024), bb);
        return bb.toByteArray();
    }

    /**
     * Feeds the range to a Deflater and calls finish so the stream is closed off. It then drains
     * the output in chunks of at most 1024 bytes through the scratch array taken from buf,
     * appending each chunk to into. end runs in finally, so the deflater's native resources are
     * released even if a write throws.
     */
    public static final void deflateInto(byte[] data, int pos, int dataLen, ByteBuilder buf, ByteBuilder into) {
        Deflater comp = new Deflater();
        comp.setLevel(Deflater.BEST_COMPRESSION);
        comp.setInput(data, pos, dataLen);
        comp.finish();

        int count;
        byte[] b = buf.ensureCapacity(1024);
        try {
            while (!comp.finished())
                into.write(b, 0, count = comp.deflate(b, 0, 1024));
        } finally {
            comp.end();
        }
    }

    /**
     * Inflates the whole array; failures are reported as SQLException.
     */
    public static final byte[] decompress(byte[] data) throws SQLException {
        return inflate(data, 0, data.length);
    }

    /**
     * Inflates the range 1 KB at a time into a growing stream until the Inflater reports the end
     * of the compressed data.
     */
    public static final byte[] inflate(byte[] data, int pos, int dataLen) throws SQLException {
        Inflater decomp = new Inflater();
        try {
        decomp.setInput(data, pos, dataLen);
        final ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
        // inflate
        byte[] buf = new byte[1024];
        int count;
        while (!decomp.finished()) {
            try {
                count = decomp.inflate(buf);
                bout.write(buf, 0, count);
                // A step that yields no bytes while the inflater wants more input or a dictionary
                // cannot make progress, and without this check the loop would never end. It
                // becomes an SQLException instead.
                if (count == 0 && (decomp.needsInput() || decomp.needsDictionary()))
                    throw ErrorFactory.create("Failed to unzip compressed data", 139264);
            } catch (Error ex) {
                throw ErrorFactory.create(ex, 139264);
            } catch (DataFormatException ex) {
                throw ErrorFactory.create(ex, 139264);
            }
        }
        try {
            bout.close();
        } catch (IOException ex) {
            throw ErrorFactory.create(ex, 139264);
        }
        return bout.toByteArray();
        } finally {
            // Frees the inflater whether the method returns or throws.
            decomp.end();
        }
    }

    /**
     * Inflates straight into the builder's own array. Each step asks for room for 1024 more bytes
     * past the current count, inflates at that position, then advances the length by the number of
     * bytes written. Returns the number of bytes added, not the builder's total length.
     */
    public static final int inflateInto(byte[] data, int pos, int dataLen, ByteBuilder into) throws SQLException {
        Inflater decomp = new Inflater();
        try {
        decomp.setInput(data, pos, dataLen);
        int total = 0;
        int count;
        while (!decomp.finished())
            try {
                count = decomp.inflate(into.ensureCapacity(into.getCount() + 1024), into.getCount(), 1024);
                if (count > 0) {
                    total += count;
                    into.setLength(into.getCount() + count);
                } else if (decomp.needsInput() || decomp.needsDictionary()) {
                    throw ErrorFactory.create("Failed to unzip compressed data", 139264);
                }
            } catch (DataFormatException ex) {
                throw ErrorFactory.create("Failed to unzip compressed data", 139264);
            }
        return total;
        } finally {
            decomp.end();
        }
    }

    /**
     * Turns the string into bytes through StringCodec with the ISO8859_1 charset name, then
     * decodes the result as a compressed short matrix.
     */
    public final static short[][] stringToShortMatrix(String str) {
        return decodeShortMatrix(StringCodec.encode(str, "ISO8859_1"));
    }

    /**
     * After decompression the layout is a 4-byte big-endian row count, then for each row a 4-byte
     * length followed by that many 2-byte big-endian shorts. For bytes 00 00 00 01 | 00 00 00 02 |
     * 00 05 FF FF the result is {{5, -1}}.
     */
    public final static short[][] decodeShortMatrix(byte[] compData) {
        try {
            compData = decompress(compData);
        } catch (SQLException ex) {
        }

        int pos = 0;
        short[][] matrix = new short[readInt(compData, pos, 4)][];
        pos += 4;
        int len;
        for (int i = 0; i < matrix.length; i++) {
            len = readInt(compData, pos, 4);
            pos += 4;
            // A negative row length leaves that row null and reads no element bytes for it.
            if (len < 0)
                continue;

            matrix[i] = new short[len];
            for (int j = 0; j < len; j++) {
                matrix[i][j] = readShort(compData, pos, 2);
                pos += 2;
            }
        }
        return matrix;
    }

    /**
     * Turns the string into bytes with the ISO8859_1 charset name, then decodes it as a compressed
     * byte matrix.
     */
    public final static byte[][] stringToByteMatrix(String str) {
        return decodeByteMatrix(StringCodec.encode(str, "ISO8859_1"));
    }

    /**
     * Uses the same layout as decodeShortMatrix, but each 2-byte element is cut down to its low
     * byte.
     */
    public final static byte[][] decodeByteMatrix(byte[] compData) {
        try {
            compData = decompress(compData);
        } catch (SQLException ex) {
        }

        int pos = 0;
        byte[][] matrix = new byte[readInt(compData, pos, 4)][];
        pos += 4;
        int len;
        for (int i = 0; i < matrix.length; i++) {
            len = readInt(compData, pos, 4);
            pos += 4;
            if (len < 0)
                continue;

            matrix[i] = new byte[len];
            for (int j = 0; j < len; j++) {
                matrix[i][j] = (byte) readShort(compData, pos, 2);
                pos += 2;
            }
        }
        return matrix;
    }

    /**
     * Splits each char into a high byte and a low byte, drops the last two bytes (three if the
     * final low byte is non-zero) and inflates what remains. A three-char string gives six bytes
     * and an inflate length of 4, or 3. A decompression failure returns null through inflateSafe.
     */
    public static final byte[] stringToBytes(String str) {
        byte[] buf = new byte[str.length() * 2];
        char c;
        for (int i = 0; i < buf.length; i += 2) {
            c = str.charAt(i / 2);
            buf[i] = (byte) (c >>> 8);
            buf[i + 1] = (byte) (c & 0xFF);
        }

        int resultLen = buf.length - 2;
        if (buf[buf.length - 1] != 0)
            resultLen--;
        return inflateSafe(buf, 0, resultLen);
    }

    /**
     * Returns null instead of throwing when inflate fails.
     */
    public static final byte[] inflateSafe(byte[] data, int pos, int dataLen) {
        try {
            return inflate(data, pos, dataLen);
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Converts the string with the ISO8859_1 charset name, then decodes it with decodeStringArray.
     */
    public final static String[] stringToStringArray(String str) {
        return decodeStringArray(StringCodec.encode(str, "ISO8859_1"));
    }

    /**
     * After decompression the layout is a 4-byte big-endian count, then for each string a 2-byte
     * length followed by that many 2-byte big-endian chars.
     */
    public final static String[] decodeStringArray(byte[] compData) {
        try {
            compData = decompress(compData);
        } catch (SQLException ex) {
        }

        int pos = 0;
        String[] strings = new String[readInt(compData, pos, 4)];
        pos += 4;

        // One buffer is reused for every string and grows as needed.
        SmallCharBuffer cb = new SmallCharBuffer(32);
        int len;
        for (int i = 0; i < strings.length; i++) {
            // The length is read as a signed short, so a stored value of 0x8000 or more is
            // negative and leaves that entry null.
            len = readShort(compData, pos, 2);
            pos += 2;
            if (len < 0)
                continue;

            cb.ensureCapacity(len);
            for (int j = 0; j < len; j++) {
                cb.setCharAt(j, (char) readShort(compData, pos, 2));
                pos += 2;
            }
            // Interning makes equal strings share one instance.
            strings[i] = cb.toString().intern();
        }
        return strings;
    }

    /**
     * Unescape backslash escape sequences contained in a byte array.
     */
    public static final byte[] unescapeBytes(byte[] buf) {
        return unescapeBytesRange(buf, 0, buf.length);
    }

    /**
     * Copies bytes to a new array while replacing escapes. The sequences \\, \b, \f, \r, \n and \t
     * become the matching byte. A backslash followed by x and two hex digits, u and four hex
     * digits, or three octal digits becomes the value those digits spell. Anything else, such as a
     * trailing backslash, an unknown letter or too few digits, is copied as it is, backslash
     * included. For example, the input \x41 gives the single byte 0x41.
     */
    private static final byte[] unescapeBytesRange(byte[] buf, int offset, int size) {
        byte[] b = new byte[size];
        int i = 0;
        for (int j = 0; j < size; j++) {
            int bytesRead = 0;
            // j indexes the input and i the output. The size - 1 check stops a final backslash
            // from reading past the range.
            if (buf[offset + j] == '\\' && j != size - 1) {
                byte b1 = buf[offset + j + 1];
                switch (b1) {
                    case '\\':
                        b[i] = '\\';
                        bytesRead = 1;
                        break;
                    case 'b':
                        b[i] = '\b';
                        bytesRead = 1;
                        break;
                    case 'f':
                        b[i] = '\f';
                        bytesRead = 1;
                        break;
                    case 'r':
                        b[i] = '\r';
                        bytesRead = 1;
                        break;
                    case 'n':
                        b[i] = '\n';
                        bytesRead = 1;
                        break;
                    case 't':
                        b[i] = '\t';
                        bytesRead = 1;
                        break;
                    case 'u':
                    case 'x':
                        // length counts the letter plus its digits, 5 for u and 3 for x; k starts
                        // at 1 to skip the letter.
                        int length = b1 == 'u' ? 5 : 3;
                        int k = 1;
                        // Only runs if all length characters after the backslash lie inside the
                        // range.
                        if (j < size - length) {
                            byte b2 = 0;
                            while (k < length && isHexDigit((char) buf[offset + j + 1 + k])) {
                                b2 <<= 4;
                                b2 |= hexValue((char) buf[offset + j + 1 + k]);
                                k++;
                            }
                            if (k == length)
                                b[i] = b2;
                        }
                        // Too few digits means there is no escape: the backslash is copied, and
                        // the characters after it are read normally.
                        if (k < length)
                            bytesRead = 0;
                        else
                            bytesRead = length;
                        break;
                    default:
                        // Octal escapes need exactly three digits right after the backslash, so k
                        // starts at 0.
                        length = 3;
                        k = 0;
                        if (j < size - length) {
                            byte b2 = 0;
                            while (k < length && isOctalDigit((char) buf[offset + j + 1 + k])) {
                                b2 <<= 3;
                                b2 |= octalValue((char) buf[offset + j + 1 + k]);
                                k++;
                            }
                            if (k == length)
                                b[i] = b2;
                        }
                        if (k < length)
                            bytesRead = 0;
                        else
                            bytesRead = length;
                        break;
                }
            }
            // When an escape was consumed, j skips its extra characters here and the loop's j++
            // steps past the last one.
            if (bytesRead == 0)
                b[i] = buf[offset + j];
            else
                j += bytesRead;
            i++;
        }
        // Escapes only ever shrink the output, so the array is trimmed to i entries when any
        // escape was replaced.
        return i == size ? b : ArrayUtil.copyRange(b, 0, i);
    }

    /**
     * Unescape char array.
     */
    public static final char[] unescapeChars(char[] ch) {
        return unescapeCharsRange(ch, 0, ch.length);
    }

    private static final char[] unescapeCharsRange(char[] ch, int offset, int size) {
        char[] c = new char[size];
        int i = 0;
        for (int j = 0; j < size; j++) {
            int charsRead = 0;
            if (ch[offset + j] == '\\' && j != size - 1) {
                char c1 = ch[offset + j + 1];
                switch (c1) {
                    case '\\':
                        c[i] = '\\';
                        charsRead = 1;
                        break;
                    case 'b':
                        c[i] = '\b';
                        charsRead = 1;
                        break;
                    case 'f':
                        c[i] = '\f';
                        charsRead = 1;
                        break;
                    case 'r':
                        c[i] = '\r';
                        charsRead = 1;
                        break;
                    case 'n':
                        c[i] = '\n';
                        charsRead = 1;
                        break;
                    case 't':
                        c[i] = '\t';
                        charsRead = 1;
                        break;
                    case 'u':
                    case 'x':
                        int length = c1 == 'u' ? 5 : 3;
                        int k = 1;
                        if (j < size - length) {
                            char c2 = 0;
                            while (k < length && isHexDigit(ch[offset + j + 1 + k])) {
                                c2 <<= 4;
                                c2 |= hexValue(ch[offset + j + 1 + k]);
                                k++;
                            }
                            if (k == length)
                                c[i] = c2;
                        }
                        if (k < length)
                            charsRead = 0;
                        else
                            charsRead = length;
                        break;
                    default:
                        length = 3;
                        k = 0;
                        if (j < size - length) {
                            char c2 = 0;
                            while (k < length && isOctalDigit(ch[offset + j + 1 + k])) {
                                c2 <<= 3;
                                c2 |= octalValue(ch[offset + j + 1 + k]);
                                k++;
                            }
                            if (k == length)
                                c[i] = c2;
                        }
                        if (k < length)
                            charsRead = 0;
                        else
                            charsRead = length;
                        break;
                }
            }
            if (charsRead == 0)
                c[i] = ch[offset + j];
            else
                j += charsRead;
            i++;
        }
        return i == size ? c : ArrayUtil.copyRange(c, 0, i);
    }

    private static boolean isOctalDigit(char ch) {
        return '0' <= ch && ch <= '7';
    }

    /**
     * Returns 0 for a non-hex char; callers check isHexDigit first.
     */
    private static char hexValue(char ch) {
        if ('0' <= ch && ch <= '9')
            return (char) (ch - '0');
        if ('a' <= ch && ch <= 'f')
            return (char) (ch - 'a' + 10);
        if ('A' <= ch && ch <= 'F')
            return (char) (ch - 'A' + 10);
        return 0;
    }

    /**
     * Returns 0 outside 0..7; callers check isOctalDigit first.
     */
    private static char octalValue(char ch) {
        if ('0' <= ch && ch <= '7')
            return (char) (ch - '0');
        return 0;
    }

    private static boolean isHexDigit(char ch) {
        return ('0' <= ch && ch <= '9') || ('a' <= ch && ch <= 'f') || ('A' <= ch && ch <= 'F');
    }

    /**
     * Reads four big-endian bytes as IEEE 754 float bits.
     */
    public final static float readFloat(byte[] data, int off) {
        return Float.intBitsToFloat(readInt(data, off, 4));
    }

    /**
     * Reads eight big-endian bytes as IEEE 754 double bits.
     */
    public final static double readDouble(byte[] data, int off) {
        return Double.longBitsToDouble(readLong(data, off, 8));
    }

    /**
     * Writes the float's raw bits as four big-endian bytes, matching readFloat.
     */
    public final static void writeFloat(float val, byte[] data, int off) {
        writeInt(Float.floatToIntBits(val), data, off, 4);
    }

    /**
     * Little-endian counterpart of readFloat.
     */
    public final static float readFloatLE(byte[] data, int off) {
        return Float.intBitsToFloat(readIntLE(data, off, 4));
    }

    /** In-place XOR: data[offset..offset+length) ^= key (cycling). */
    public static void xorInPlace(byte[] data, int offset, int length, byte[] key) {
        // The key starts at key[0] at offset and wraps around with the modulo. A key {a, b} over
        // three bytes applies a, b, a, and running the method twice with the same key restores the
        // data.
        final int end = offset + length;
        final int keyLen = key.length;
        for (int p = offset, k = 0; p < end; p++, k = (k + 1) % keyLen)
            data[p] ^= key[k];
    }

}
