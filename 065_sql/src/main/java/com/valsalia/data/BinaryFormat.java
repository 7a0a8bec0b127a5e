package com.valsalia.data;

import com.valsalia.d.LittleEndian;
import com.valsalia.global.BigEndianFormat;

/**
 * Little-endian integers of the CDX and NDX headers; doubles high byte first for index keys.
 */
public final class BinaryFormat {
    private BinaryFormat() {
    }

    public static int readInt(byte[] bytes, int offset, int len) {
        return LittleEndian.readInt(bytes, offset, len);
    }

    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        LittleEndian.writeInt(value, bytes, offset, len);
    }

    /**
     * The IEEE bits of value, high byte first, so the sign is in the top bit of byte 0.
     */
    public static byte[] doubleToBytes(double value) {
        return BigEndianFormat.longToBytes(Double.doubleToLongBits(value));
    }
}
