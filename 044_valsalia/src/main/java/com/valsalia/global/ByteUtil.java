package com.valsalia.global;

/**
 * Numbers in byte arrays, most significant byte first, over a given width of 1 to 8 bytes.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** Writes the low length bytes of value at offset. */
    public static final void writeNumber(long value, byte[] buffer, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    public static final void writeInt(int value, byte[] buffer, int offset, int length) {
        writeNumber(value, buffer, offset, length);
    }

    public static final void writeLong(long value, byte[] buffer, int offset, int length) {
        writeNumber(value, buffer, offset, length);
    }

    /** Reads length bytes at offset as a signed number of that width. */
    public static final long readLong(byte[] buffer, int offset, int length) {
        long value = buffer[offset];
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }

    public static final int readInt(byte[] buffer, int offset, int length) {
        if (length == 1) {
            return buffer[offset] & 0xFF;
        }
        if (length == 2) {
            return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
        }
        return (int) readLong(buffer, offset, length);
    }

    public static final int toInt(byte[] buffer, int offset, int length) {
        return readInt(buffer, offset, length);
    }

    public static final int toInt(byte[] buffer) {
        return readInt(buffer, 0, 4);
    }

    public static final int bytesToInt(byte[] buffer) {
        return readInt(buffer, 0, 4);
    }

    public static final double readDouble(byte[] buffer, int offset, int length) {
        return Double.longBitsToDouble(readLong(buffer, offset, length));
    }

    public static final byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeNumber(value, b, 0, 4);
        return b;
    }

    public static final byte[] intToBytes(int value) {
        return toBytes(value);
    }

    public static final byte[] toBytes(long value) {
        byte[] b = new byte[8];
        writeNumber(value, b, 0, 8);
        return b;
    }

    public static final byte[] longToBytes(long value) {
        return toBytes(value);
    }

    public static final byte[] toBytes(double value) {
        return toBytes(Double.doubleToLongBits(value));
    }

    /**
     * The parser's packed tables. This release ships them as empty strings, which give empty
     * tables; their packing is not read here.
     */
    public static final short[][] toShortArrays(String packed) {
        if (packed.length() == 0) {
            return new short[0][];
        }
        throw new IllegalArgumentException("The packed parser tables are not read by this release");
    }
}
