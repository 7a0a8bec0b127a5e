package com.valsalia.data;

import com.valsalia.d.LittleEndian;
import com.valsalia.global.BigEndianFormat;

/**
 * Little-endian integers of the NTX pages; doubles high byte first for NTX keys.
 */
public final class NumberCodec {
    private NumberCodec() {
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

    /**
     * Compares two byte ranges as unsigned bytes; a range that is a prefix of the other sorts
     * first.
     */
    public static int compare(byte[] a, int aOffset, int aLen, byte[] b, int bOffset, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
            if (d != 0)
                return d < 0 ? -1 : 1;
        }
        return aLen == bLen ? 0 : (aLen < bLen ? -1 : 1);
    }
}
