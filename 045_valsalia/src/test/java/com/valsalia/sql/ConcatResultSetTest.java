package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ListResultSet;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class ConcatResultSetTest {

    private static ListResultSet rows(String... names) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < names.length; i++) {
            list.add(new Object[] {names[i], "" + (i + 1)});
        }
        return new ListResultSet(new ColumnMeta[] {
            new ColumnMeta("T", 1, "NAME", Types.VARCHAR, 1, 10, 10, 0, null),
            new ColumnMeta("T", 2, "N", Types.INTEGER, 1, 4, 4, 0, null)}, list, null);
    }

    @Test
    void readsTheFirstRowsThenTheSecond() throws SQLException {
        ConcatResultSet rs = new ConcatResultSet(rows("a", "b"), rows("c"));
        StringBuilder seen = new StringBuilder();
        while (rs.next()) {
            seen.append(rs.getString("name")).append(rs.getInt(2));
        }
        assertEquals("a1b2c1", seen.toString());
        assertTrue(rs.isAfterLast());
        assertTrue(rs.absolute(-1));
        assertEquals("c", rs.getString(1));
        assertTrue(rs.previous());
        assertEquals(2, rs.getRow());
        assertFalse(rs.relative(-5));
        assertTrue(rs.isBeforeFirst());
        assertEquals("VARCHAR", rs.getMetaData().getColumnTypeName(1));
        assertThrows(SQLException.class, () -> rs.findColumn("missing"));
        rs.close();
        assertThrows(SQLException.class, rs::next);
    }
}
