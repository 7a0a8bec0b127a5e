package com.valsalia.buffer;

/**
 * Byte helpers of the file formats.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** The length bytes (at most 4) from offset as an int, least significant byte first. */
    public static int readInt(byte[] buffer, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }

    /** The decimal's plain text padded with spaces to length, or null when it is longer. */
    public static byte[] toFixedBytes(java.math.BigDecimal value, int length) {
        byte[] text = value.toPlainString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        if (text.length > length) {
            return null;
        }
        byte[] ret = java.util.Arrays.copyOf(text, length);
        java.util.Arrays.fill(ret, text.length, length, (byte) ' ');
        return ret;
    }

    /** The len bytes from offset without the trailing pad bytes. */
    public static byte[] trimTrailing(byte[] buffer, int offset, int length, byte pad) {
        while (length > 0 && buffer[offset + length - 1] == pad) {
            length--;
        }
        return java.util.Arrays.copyOfRange(buffer, offset, offset + length);
    }
}
