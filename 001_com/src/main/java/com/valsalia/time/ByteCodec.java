package com.valsalia.time;

/**
 * Byte work shared by the table, memo and index files: little-endian (LE) and big-endian (BE)
 * integers of 1 to 8 bytes, unsigned byte comparison, copies and moves inside arrays, and the
 * big-endian bytes of a double that the index keys order by.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static final short toUnsigned(byte b) {
        return (short) (b & 0xff);
    }

    public static final int readIntLE(byte[] r, int offset, int len) {
        return (int) readLongLE(r, offset, len);
    }

    public static final int readIntBE(byte[] r, int offset, int len) {
        return (int) readLongBE(r, offset, len);
    }

    /**
     * len bytes read as an unsigned number, least significant byte first.
     */
    public static final long readLongLE(byte[] r, int offset, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (r[offset + i] & 0xff);
        }
        return v;
    }

    /**
     * len bytes read as an unsigned number, most significant byte first.
     */
    public static final long readLongBE(byte[] r, int offset, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (r[offset + i] & 0xff);
        }
        return v;
    }

    public static final void writeIntLE(int v, byte[] r, int offset, int len) {
        writeLongLE(v, r, offset, len);
    }

    public static final void writeIntBE(int v, byte[] r, int offset, int len) {
        writeLongBE(v, r, offset, len);
    }

    /**
     * Writes the low len bytes of v, least significant byte first.
     */
    public static final void writeLongLE(long v, byte[] r, int offset, int len) {
        for (int i = 0; i < len; i++) {
            r[offset + i] = (byte) v;
            v >>>= 8;
        }
    }

    /**
     * Writes the low len bytes of v, most significant byte first.
     */
    public static final void writeLongBE(long v, byte[] r, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            r[offset + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static final byte[] intToBytesLE(int v) {
        byte[] r = new byte[4];
        writeLongLE(v, r, 0, 4);
        return r;
    }

    public static final byte[] intToBytesBE(int v) {
        byte[] r = new byte[4];
        writeLongBE(v, r, 0, 4);
        return r;
    }

    public static final byte[] longToBytesLE(long v) {
        byte[] r = new byte[8];
        writeLongLE(v, r, 0, 8);
        return r;
    }

    public static final byte[] longToBytesBE(long v) {
        byte[] r = new byte[8];
        writeLongBE(v, r, 0, 8);
        return r;
    }

    /**
     * The IEEE 754 bits of value, most significant byte first.
     */
    public static final byte[] doubleToBytes(double value) {
        return longToBytesBE(Double.doubleToLongBits(value));
    }

    /**
     * Compares r1[offset1..offset1+len1) with r2[offset2..offset2+len2) as unsigned bytes; a
     * shorter range that is a prefix of the other sorts first.
     */
    public static final int compareRange(byte[] r1, int offset1, int len1, byte[] r2, int offset2, int len2) {
        int n = Math.min(len1, len2);
        for (int i = 0; i < n; i++) {
            int d = (r1[offset1 + i] & 0xff) - (r2[offset2 + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return len1 - len2;
    }

    /**
     * Compares key.length bytes of r at offset with key.
     */
    public static final int compare(byte[] r, int offset, byte[] key) {
        return compareRange(r, offset, key.length, key, 0, key.length);
    }

    /**
     * Compares two date keys stored as little-endian doubles of day numbers.
     */
    public static final int compareDate(byte[] r1, int offset1, int len1, byte[] r2, int offset2, int len2) {
        return Double.compare(Double.longBitsToDouble(readLongLE(r1, offset1, len1)),
                              Double.longBitsToDouble(readLongLE(r2, offset2, len2)));
    }

    public static final void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, srcOffset, dest, destOffset, len);
    }

    /**
     * Moves len bytes inside r from offset from to offset to; the ranges may overlap.
     */
    public static final void move(byte[] r, int from, int to, int len) {
        System.arraycopy(r, from, r, to, len);
    }

    public static final byte[] subBytes(byte[] r, int offset, int len) {
        byte[] b = new byte[len];
        System.arraycopy(r, offset, b, 0, len);
        return b;
    }

    /**
     * The range without its trailing blanks.
     */
    public static final byte[] trimTrailing(byte[] r, int offset, int len) {
        while (len > 0 && r[offset + len - 1] == (byte) ' ') {
            len--;
        }
        return subBytes(r, offset, len);
    }

    public static final void clear(byte[] r) {
        java.util.Arrays.fill(r, (byte) 0);
    }
}
