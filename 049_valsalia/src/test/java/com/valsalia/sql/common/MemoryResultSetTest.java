package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ObjectList;

import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** The held rows the metadata and cached results are read through. */
class MemoryResultSetTest {
    @Test
    void rowsAreReadByNameAndMovingOutOfRangeParksTheCursor() throws Exception {
        ColumnDef[] cols = {
            new ColumnDef(new ColumnMeta("people"), 0, "NAME", Types.VARCHAR, 1, 10, 10, 0, null),
            new ColumnDef(new ColumnMeta("people"), 1, "AGE", Types.INTEGER, 1, 4, 4, 0, null)};
        ObjectList rows = new ObjectList(2);
        rows.add(new Object[] {"ann", "41"});
        rows.add(new Object[] {"bob", null});
        ResultSet rs = new MemoryResultSet(cols, rows, "people");

        assertTrue(rs.next());
        assertEquals(41, rs.getInt("age"));
        assertTrue(rs.last());
        assertEquals("bob", rs.getString(1));
        assertEquals(0, rs.getInt(2));
        assertTrue(rs.wasNull());
        assertFalse(rs.relative(5));
        assertTrue(rs.isAfterLast());
        assertTrue(rs.previous());
        assertEquals(2, rs.getRow());
        assertEquals("people", rs.getMetaData().getTableName(2));
        assertEquals("java.lang.Integer", rs.getMetaData().getColumnClassName(2));
    }

    @Test
    void aUnionReadsTheSecondSetAfterTheFirst() throws Exception {
        ColumnDef[] cols = {new ColumnDef(null, 0, "N", Types.INTEGER, 1, 4, 4, 0, null)};
        ObjectList a = new ObjectList(), b = new ObjectList();
        a.add(new Object[] {1});
        a.add(new Object[] {2});
        b.add(new Object[] {3});
        ResultSet rs = new com.valsalia.sql.UnionResultSet(new MemoryResultSet(cols, a, null),
                new MemoryResultSet(cols, b, null));
        assertTrue(rs.absolute(3));
        assertEquals(3, rs.getInt("n"));
        assertTrue(rs.previous());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.absolute(4));
    }
}
