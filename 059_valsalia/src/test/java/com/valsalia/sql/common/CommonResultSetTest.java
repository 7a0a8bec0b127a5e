package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.EntryList;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The in-memory result the connection hands out: maxRows hides the rows past it, SQL NULL reads
 * as 0 with wasNull, names are found in any case, the cursor stops before the first and after the
 * last row, and updates are refused.
 */
class CommonResultSetTest {

    @Test
    void readsRowsUpToMaxRows() throws SQLException {
        Identifier[] columns = {
            new Identifier(null, 0, "ID", Types.INTEGER, 1, 10, 0, 0, null),
            new Identifier(null, 1, "NAME", Types.VARCHAR, 1, 20, 0, 0, null)};
        EntryList rows = new EntryList();
        rows.add(new Object[] {1, "a"});
        rows.add(new Object[] {null, "b"});
        rows.add(new Object[] {3, "c"});
        CommonResultSet rs = new CommonResultSet(columns, rows, 2, "UTF-8");

        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
        assertTrue(rs.wasNull());
        assertEquals("b", rs.getString("Name"));
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertTrue(rs.previous());
        assertEquals(2, rs.getRow());
        assertFalse(rs.absolute(-3));
        assertTrue(rs.isBeforeFirst());
        assertEquals("VARCHAR", rs.getMetaData().getColumnTypeName(2));
        assertThrows(SQLException.class, () -> rs.findColumn("missing"));
        assertThrows(SQLException.class, () -> rs.updateInt(1, 5));
    }
}
