package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ParseList;
import com.valsalia.sql.ColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class CachedResultSetTest {

    @Test
    void rowsAreScrolledAndReadByIndexAndLabel() throws Exception {
        ParseList rows = new ParseList();
        rows.add(new Object[] {Integer.valueOf(1), "ONE"});
        rows.add(new Object[] {Integer.valueOf(2), null});
        CachedResultSet rs = new CachedResultSet(new ColumnInfo[] {
                new ColumnInfo(Types.INTEGER, 4, 0, "ID"), new ColumnInfo(Types.VARCHAR, 10, 0, "NAME")}, rows, "select");
        rs.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals("ONE", rs.getString(2));
        assertTrue(rs.next());
        assertNull(rs.getString("NAME"));
        assertTrue(rs.wasNull());
        // moving past the end clamps the cursor after the last row
        assertFalse(rs.relative(5));
        assertTrue(rs.isAfterLast());
        assertTrue(rs.absolute(-2));
        assertEquals("1", rs.getString("ID"));
        assertEquals(1, rs.getRow());
        assertEquals(2, rs.getMetaData().getColumnCount());

        rs.close();
        assertThrows(SQLException.class, rs::next);
    }
}
