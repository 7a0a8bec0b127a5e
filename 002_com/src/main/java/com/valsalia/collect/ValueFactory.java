package com.valsalia.collect;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

/** The value objects the conversions hand out. */
final class ValueFactory {
    private ValueFactory() {
    }

    static java.sql.Date sqlDate(long millis) {
        return new java.sql.Date(millis);
    }

    static Timestamp timestamp(long millis) {
        return new Timestamp(millis);
    }

    static Double doubleObject(double d) {
        return Double.valueOf(d);
    }

    static Double doubleFromBits(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    static Integer integerObject(int i) {
        return Integer.valueOf(i);
    }

    static Long longObject(long l) {
        return Long.valueOf(l);
    }

    static String string(char[] chars, int offset, int length) {
        return new String(chars, offset, length);
    }

    static BigDecimal bigDecimal(String s) throws SQLException {
        return TypeConverter.parseBigDecimal(s);
    }
}
