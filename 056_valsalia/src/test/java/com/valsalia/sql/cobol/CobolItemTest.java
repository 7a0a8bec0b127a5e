package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.sql.ColumnInfo;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class CobolItemTest {

    private static Object roundTrip(CobolItem item, Object value, String charset) throws Exception {
        return roundTrip(item, value, charset, 0);
    }

    private static Object roundTrip(CobolItem item, Object value, String charset, int flags) throws Exception {
        byte[] record = new byte[item.getLength()];
        CobolItem.encodeValue(record, 0, record.length, item, value, charset);
        return CobolItem.decodeItem(record, 0, record.length, item, flags, charset);
    }

    @Test
    void columnsAreWrittenInTheirCobolFormAndReadBack() throws Exception {
        CobolItem amount = new CobolItem(new ColumnInfo(Types.DECIMAL, 8, 2, "AMOUNT"), "ISO8859_1");
        assertEquals(10, amount.getLength());
        assertEquals(0, new BigDecimal("-1234.50").compareTo((BigDecimal) roundTrip(amount, new BigDecimal("-1234.5"), "ISO8859_1")));

        CobolItem count = new CobolItem(new ColumnInfo(Types.INTEGER, 0, 0, "COUNT"), "ISO8859_1");
        assertEquals(-77, ((Number) roundTrip(count, Integer.valueOf(-77), "ISO8859_1")).intValue());

        CobolItem name = new CobolItem(new ColumnInfo(Types.VARCHAR, 6, 0, "NAME"), "EBCDIC");
        // raw, the field keeps its EBCDIC bytes (without the padding); flag 2 turns them to ASCII
        assertArrayEquals(new byte[] {(byte) 0xC1, (byte) 0xC2, (byte) 0xC3}, (byte[]) roundTrip(name, "ABC", "EBCDIC"));
        assertArrayEquals("ABC".getBytes("ISO-8859-1"), (byte[]) roundTrip(name, "ABC", "EBCDIC", 2));
    }
}
