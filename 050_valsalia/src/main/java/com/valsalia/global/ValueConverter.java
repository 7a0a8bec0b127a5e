package com.valsalia.global;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Values as bytes whose unsigned order follows the values' order: the keys of a unique index
 * (UniqueIndex) and the key columns ExpressionBinder2's row builders put into a BinaryWriter row.
 * A null is zeros, so it sorts first.
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    /** 1 for a truth value, 2 a number, 3 a date or time, 0 text or bytes. */
    private static int kind(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 2;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 3;
            default:
                return 0;
        }
    }

    /** The bytes encode gives a value of the type at most: text of textLength bytes, or the fixed ones. */
    public static int keyLength(int sqlType, int textLength) {
        int kind = kind(sqlType);
        return kind == 1 ? 2 : kind > 1 ? 9 : 1 + textLength;
    }

    public static byte[] encode(int sqlType, Object value, String charset) throws SQLException {
        if (value == null) {
            return new byte[1];
        }
        switch (kind(sqlType)) {
            case 1:
                return new byte[] { 1, (byte) (Converter.toBoolean(value) ? 'T' : 'F') };
            case 2:
                return ordered(Double.doubleToLongBits(Converter.toDouble(value, charset, null)));
            case 3:
                long time = Converter.toDate(value, charset, null).getTime();
                return ordered(time < 0 ? time ^ Long.MAX_VALUE : time);
            default:
                byte[] text = Converter.toBytes(value, charset);
                byte[] bytes = new byte[text.length + 1];
                bytes[0] = 1;
                System.arraycopy(text, 0, bytes, 1, text.length);
                return bytes;
        }
    }

    /** A flag byte, then the bits with the sign flipped, or all inverted for a negative double. */
    private static byte[] ordered(long bits) {
        bits = bits < 0 ? ~bits : bits | Long.MIN_VALUE;
        byte[] bytes = new byte[9];
        bytes[0] = 1;
        ArrayUtil.putLong(bits, bytes, 1, 8);
        return bytes;
    }

    /**
     * Writes a value's key bytes into row at position, cut or padded with zeros to length; a
     * descending column (target Boolean.TRUE) has them inverted.
     */
    public static void assign(Object target, int sqlType, Object value, byte[] row, int position,
            int length, String charset) throws SQLException {
        byte[] bytes = encode(sqlType, value, charset);
        boolean descending = Boolean.TRUE.equals(target);
        for (int i = 0; i < length; i++) {
            byte b = i < bytes.length ? bytes[i] : 0;
            row[position + i] = descending ? (byte) ~b : b;
        }
    }
}
