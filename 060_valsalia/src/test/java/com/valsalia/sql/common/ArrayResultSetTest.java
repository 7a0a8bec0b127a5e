package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.RecordList;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The in-memory result set that the catalog listings hand back.
 */
class ArrayResultSetTest {
    private ArrayResultSet tables() {
        Column[] columns = {
            new Column(null, 0, "TABLE_NAME", Types.VARCHAR, 1, 40, 0, 0, null),
            new Column(null, 1, "ROWS", Types.INTEGER, 1, 11, 0, 0, null)};
        RecordList rows = new RecordList(2);
        rows.add(new Object[] {"Sales", Integer.valueOf(3)});
        rows.add(new Object[] {"Stock", Integer.valueOf(7)});
        return new ArrayResultSet(columns, rows, "tables");
    }

    @Test
    void rowsAreReadByNameOrIndexInEitherDirection() throws SQLException {
        ArrayResultSet rs = tables();
        ResultSetMetaData meta = rs.getMetaData();
        assertEquals(2, meta.getColumnCount());
        assertEquals("TABLE_NAME", meta.getColumnName(1));
        assertEquals("INTEGER", meta.getColumnTypeName(2));

        assertTrue(rs.next());
        assertEquals("Sales", rs.getString("table_name"));
        assertEquals(3, rs.getInt(2));
        assertTrue(rs.next());
        assertEquals(Integer.valueOf(7), rs.getObject("ROWS"));
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());

        assertTrue(rs.absolute(-2));
        assertEquals("Sales", rs.getString(1));
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
    }

    @Test
    void anUnknownColumnOrAClosedSetIsRefused() throws SQLException {
        ArrayResultSet rs = tables();
        assertThrows(SQLException.class, () -> rs.findColumn("OWNER"));
        rs.close();
        assertThrows(SQLException.class, rs::next);
    }
}
