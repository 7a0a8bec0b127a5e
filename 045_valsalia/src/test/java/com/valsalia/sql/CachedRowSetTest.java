package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.expr.Operand;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    @Test
    void aReadCommittedConnectionKeepsItsInsertInACachedRowSetUntilCommit(@TempDir Path dir) throws Exception {
        String url = "jdbc:access:" + TestDatabases.writeShop(dir.resolve("shop.mdb").toFile());
        Class.forName("com.valsalia.sql.access.AccessDriver");
        // The reader's table stays open, so the writer below finds the file opened for reading only.
        assertEquals(List.of("Ann", "Bob"), values(url, "People", 1));
        try (Connection c = DriverManager.getConnection(url)) {
            AbstractConnection connection = c.unwrap(AbstractConnection.class);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            connection.setAutoCommit(false);
            DfPreparedStatement people = (DfPreparedStatement) connection.getUpdatableTable(68, new Operand("People"), 3, 0, false);
            assertInstanceOf(CachedRowSetImpl.class, people.getConnection());
            people.executeInsert(0L, null, people.getColumnRefs(), new Object[] {3, "Cy"}, null, false);
            assertEquals(List.of("Ann", "Bob"), values(url, "People", 1));
            connection.commit();
        }
        assertEquals(List.of("Ann", "Bob", "Cy"), values(url, "People", 1));
    }

    @Test
    void aMemoColumnIsReadAsItsText(@TempDir Path dir) throws Exception {
        String url = "jdbc:access:" + TestDatabases.writeShop(dir.resolve("shop.mdb").toFile());
        Class.forName("com.valsalia.sql.access.AccessDriver");
        assertEquals(List.of("first order"), values(url, "Orders", 2));
    }

    @Test
    void rowsOnAPageAbove255AreRead(@TempDir Path dir) throws Exception {
        // Filler takes about 300 pages, so Late's only row lies on a page above 255.
        File file = TestDatabases.writeShop(dir.resolve("shop.mdb").toFile(), db -> {
            Table filler = new TableBuilder("Filler").addColumn(new ColumnBuilder("Data", DataType.BINARY)).toTable(db);
            filler.addRows(java.util.Collections.nCopies(300 * 15, new Object[] {new byte[255]}));
            new TableBuilder("Late").addColumn(new ColumnBuilder("Name", DataType.TEXT)).toTable(db).addRow("Di");
        });
        Class.forName("com.valsalia.sql.access.AccessDriver");
        assertEquals(List.of("Di"), values("jdbc:access:" + file, "Late", 0));
    }

    /** The values of a table's column (by place), read through a connection of its own. */
    private static List<Object> values(String url, String table, int column) throws SQLException {
        try (Connection c = DriverManager.getConnection(url)) {
            DfPreparedStatement rows = (DfPreparedStatement) c.unwrap(AbstractConnection.class).getUpdatableTable(69, new Operand(table), 6, 0, false);
            rows.openCursor();
            Cursor cursor = rows.getCursorState();
            FieldReference field = new FieldReference(rows.getColumnRefs()[column]);
            List<Object> values = new ArrayList<>();
            for (cursor.position = 0; cursor.position < cursor.count; cursor.position++) {
                values.add(rows.getValue(field, 0, null));
            }
            return values;
        }
    }
}
