package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.global.TypeCandidates;
import com.valsalia.sql.ColumnSpec;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Column values of the text tables: each type writes to its fixed-width field and reads back,
 * an empty field reads as null, a decimal too long for its field is refused, and a column's type
 * is the first of INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP that all its texts parse as.
 */
class ColumnInfoTest {

    private static ColumnInfo column(int type, int length, int precision, int scale) throws SQLException {
        ColumnSpec spec = new ColumnSpec();
        spec.name = "C";
        spec.setSqlType(type);
        spec.setLength(length);
        spec.setPrecision(precision);
        spec.setScale(scale);
        return new ColumnInfo(spec, "UTF-8");
    }

    private static Object roundTrip(ColumnInfo c, Object value) throws SQLException {
        byte[] field = new byte[c.getLength()];
        ColumnInfo.writeValue(field, 0, field.length, c, value, "UTF-8");
        return ColumnInfo.toObject(field, 0, field.length, c, 0, "UTF-8");
    }

    @Test
    void valuesRoundTripAndEmptyFieldsAreNull() throws SQLException {
        assertEquals(42, roundTrip(column(Types.INTEGER, 0, 0, 0), "42"));
        assertEquals(new BigDecimal("3.14"), roundTrip(column(Types.DECIMAL, 0, 5, 2), "3.14159"));
        assertEquals("abc", new String((byte[]) roundTrip(column(Types.VARCHAR, 10, 0, 0), "abc")));
        assertEquals(java.sql.Date.valueOf("2024-02-29").getTime(),
                ((java.util.Date) roundTrip(column(Types.DATE, 0, 0, 0), "2024-02-29")).getTime());
        assertEquals(2.5, roundTrip(column(Types.FLOAT, 0, 0, 0), 2.5));

        ColumnInfo c = column(Types.INTEGER, 0, 0, 0);
        byte[] empty = ColumnInfo.defaultBytes(c);
        assertNull(ColumnInfo.toObject(empty, 0, empty.length, c, 0, "UTF-8"));
    }

    @Test
    void decimalLongerThanItsFieldIsRefused() throws SQLException {
        ColumnInfo c = column(Types.DECIMAL, 0, 4, 1);
        assertThrows(SQLException.class, () -> roundTrip(c, "123456"));
    }

    private static int detect(String... texts) {
        TypeCandidates types = new TypeCandidates(6);
        for (int t : new int[] {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME, Types.TIMESTAMP}) {
            types.add(t);
        }
        for (String text : texts) {
            ColumnInfo.validateValues(types, text, "UTF-8");
        }
        return ColumnInfo.detectType(types);
    }

    @Test
    void typeIsDetectedFromTheTexts() {
        assertEquals(Types.INTEGER, detect("12", " 7 "));
        assertEquals(Types.BIGINT, detect("12", "12345678901"));
        assertEquals(Types.DOUBLE, detect("12", "1.5"));
        assertEquals(Types.DATE, detect("2024-01-02"));
        assertEquals(Types.TIMESTAMP, detect("2024-01-02 10:00:00"));
        assertEquals(Types.LONGVARCHAR, detect("12", "abc"));
    }
}
