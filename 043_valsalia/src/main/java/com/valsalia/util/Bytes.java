package com.valsalia.util;

import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Byte forms of the Paradox field values that are neither little-endian words nor big-endian
 * integers.
 */
public final class Bytes {

    private Bytes() {
    }

    /** The size bytes at pos, less the pad bytes that end them. */
    public static byte[] copyTrimmed(byte[] b, int pos, int size, byte pad) {
        int end = pos + size;
        while (end > pos && b[end - 1] == pad)
            end--;
        return Arrays.copyOfRange(b, pos, end);
    }

    /** The bits of value, highest byte first. */
    public static byte[] doubleBytes(double value) {
        long bits = Double.doubleToLongBits(value);
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) bits;
            bits >>>= 8;
        }
        return b;
    }

    /**
     * A BCD field (Paradox type 0x17): bit 7 of the first byte is set for a positive number, its
     * low 6 bits hold the decimals; the next 16 bytes hold 32 digits, two a byte, the last scale
     * of them after the point. A negative number has every bit inverted. All zero bytes: null.
     */
    public static BigDecimal decodeNumber(byte[] b, int pos, int size, int scale) {
        int end = pos + size;
        int i = pos;
        while (i < end && b[i] == 0)
            i++;
        if (i == end)
            return null;
        boolean positive = (b[pos] & 0x80) != 0;
        BigInteger digits = BigInteger.ZERO;
        for (i = pos + 1; i < end; i++) {
            int v = (b[i] & 0xff) ^ (positive ? 0 : 0xff);
            digits = digits.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf((v >> 4) * 10 + (v & 15)));
        }
        BigDecimal value = new BigDecimal(digits, scale);
        return positive ? value : value.negate();
    }

    /** The 17 BCD bytes of value (a decimal number) with scale decimals, as decodeNumber reads them. */
    public static byte[] encodeNumber(String value, int scale) throws SQLException {
        BigDecimal v = new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP);
        String digits = v.unscaledValue().abs().toString();
        if (digits.length() > 32)
            throw SQLState.SQLException("The number " + value + " has more than 32 digits for a BCD field.", 139264);
        while (digits.length() < 32)
            digits = "0" + digits;
        byte[] b = new byte[17];
        b[0] = (byte) (0x80 | (scale & 0x3f));
        for (int i = 0; i < 16; i++)
            b[i + 1] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        if (v.signum() < 0)
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) ~b[i];
        return b;
    }
}
