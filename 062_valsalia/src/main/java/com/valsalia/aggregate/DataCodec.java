package com.valsalia.aggregate;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.KeyEquality;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;

/**
 * How an aggregate keeps a plain value (a count, a minimum, a maximum, a first or last value) in
 * its group's slot of the row buffer, bytes begin to end (missing from the first commit, written
 * from AggregateFunction, which writes and reads a slot as the java.sql.Types code it gives for
 * it): a first byte, 0 for null and 1 for a value, then the value as that type holds it: a
 * boolean one byte, a whole number four or eight, a floating number or a date, time or timestamp
 * (its milliseconds) eight, anything else its text in the charset after a two-byte length, cut to
 * what the slot holds.
 */
public final class DataCodec {
    private DataCodec() {
    }

    public static void write(int sqlType, Object value, byte[] bytes, int begin, int end, String charset)
            throws SQLException {
        if (value == null) {
            bytes[begin] = 0;
            return;
        }
        bytes[begin] = 1;
        int at = begin + 1;
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            bytes[at] = (byte) (KeyEquality.toBoolean(value, charset) ? 1 : 0);
            break;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            ByteCodec.writeBigEndian(KeyEquality.toInt(value, charset), bytes, at, 4);
            break;
        case Types.BIGINT:
            ByteCodec.writeBigEndian(KeyEquality.toLong(value, charset), bytes, at, 8);
            break;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            ByteCodec.writeBigEndian(Double.doubleToLongBits(KeyEquality.toDouble(value, charset, null)), bytes, at, 8);
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            ByteCodec.writeBigEndian(((java.util.Date) value).getTime(), bytes, at, 8);
            break;
        default:
            String text = KeyEquality.toText(value, charset);
            byte[] encoded = text.getBytes(charsetOf(charset));
            int size = Math.max(0, Math.min(encoded.length, end - at - 2));
            ByteCodec.writeBigEndian(size, bytes, at, 2);
            System.arraycopy(encoded, 0, bytes, at + 2, size);
        }
    }

    public static Object read(int sqlType, byte[] bytes, int begin, int end, String charset) {
        if (bytes[begin] == 0)
            return null;
        int at = begin + 1;
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return bytes[at] != 0 ? Boolean.TRUE : Boolean.FALSE;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return Integer.valueOf(ByteCodec.readBigEndian(bytes, at, 4));
        case Types.BIGINT:
            return Long.valueOf(ByteCodec.readBigEndianLong(bytes, at, 8));
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return Double.valueOf(Double.longBitsToDouble(ByteCodec.readBigEndianLong(bytes, at, 8)));
        case Types.DATE:
            return new java.sql.Date(ByteCodec.readBigEndianLong(bytes, at, 8));
        case Types.TIME:
            return new java.sql.Time(ByteCodec.readBigEndianLong(bytes, at, 8));
        case Types.TIMESTAMP:
            return new java.sql.Timestamp(ByteCodec.readBigEndianLong(bytes, at, 8));
        default:
            int size = ByteCodec.readBigEndian(bytes, at, 2);
            String text = new String(bytes, at + 2, size, charsetOf(charset));
            return sqlType == Types.DECIMAL || sqlType == Types.NUMERIC ? new BigDecimal(text) : text;
        }
    }

    private static Charset charsetOf(String charset) {
        return charset != null && Charset.isSupported(charset) ? Charset.forName(charset) : Charset.defaultCharset();
    }
}
