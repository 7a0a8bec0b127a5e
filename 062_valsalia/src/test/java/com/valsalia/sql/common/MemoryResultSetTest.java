package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ObjectArrayList;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class MemoryResultSetTest {
    /** The cursor walks the rows both ways and stops before the first and after the last. */
    @Test
    void movesOverItsRowsAndFindsColumnsByName() throws Exception {
        ObjectArrayList rows = new ObjectArrayList();
        for (String s : new String[] {"a", "b", "c"})
            rows.add(new Object[] {s});
        MemoryResultSet rs = new MemoryResultSet(new ColumnDescriptor[] {
            new ColumnDescriptor(null, 0, "NAME", Types.VARCHAR, 1, 10, 10, 0, null)}, rows, null);
        assertTrue(rs.next());
        assertEquals("a", rs.getString("name"));
        assertTrue(rs.last());
        assertEquals("c", rs.getString(1));
        assertTrue(rs.isLast());
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertTrue(rs.absolute(-2));
        assertEquals(2, rs.getRow());
        assertFalse(rs.relative(-2));
        assertTrue(rs.isBeforeFirst());
    }
}
