package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** A large result's rows kept in a temporary file, read back as a held result set reads them. */
class RowBufferFileTest {
    @Test
    void rowsComeBackFromTheFileInOrder() throws Exception {
        RowBufferFile rows = new RowBufferFile(new FileOptions(0, null, null, null));
        for (int i = 0; i < 3; i++)
            rows.add(new Object[] {"row" + i, i});
        ColumnDef[] cols = {new ColumnDef(null, 0, "NAME", Types.VARCHAR, 1, 10, 10, 0, null),
            new ColumnDef(null, 1, "N", Types.INTEGER, 1, 4, 4, 0, null)};
        ResultSet rs = new MemoryResultSet(cols, rows, null);
        assertTrue(rs.absolute(3));
        assertEquals("row2", rs.getString("NAME"));
        assertTrue(rs.previous());
        assertEquals(1, rs.getInt(2));
        rows.clear();
        assertEquals(0, rows.size());
        assertFalse(rs.absolute(1));
    }
}
