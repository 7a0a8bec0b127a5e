package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.concurrent.ConnectionConfig;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class CachedRowSetTest {
    @Test
    void pendingRowsAreReadBeforeTheTable() throws SQLException {
        CachedRowSetImpl rows = new CachedRowSetImpl(null, "T", null, 8, new ConnectionConfig());
        long temp = rows.nextTempRowId();
        rows.insertRow(68, new PendingEntry(temp, null, new ByteRow(new byte[] {1})));
        rows.insertRow(71, new PendingEntry(5, new ByteRow(new byte[] {2}), new ByteRow(new byte[] {3})));
        byte[] base = {9};

        assertArrayEquals(new byte[] {1}, (byte[]) rows.fetchRow(temp, null));
        assertArrayEquals(new byte[] {3}, (byte[]) rows.fetchRow(5, base));
        assertSame(base, rows.fetchRow(6, base));
        assertThrows(SQLException.class, () -> rows.fetchRow(temp - 1, null));
    }
}
