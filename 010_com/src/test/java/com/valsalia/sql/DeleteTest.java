package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DeleteTest {
    /** DELETE FROM cities.csv WHERE name = 'Bergen', as the parser would give it, blanks the row in the file, and a query reads the other rows only. */
    @Test
    void deletesTheRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\nTromso,77000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            PendingUpdates delete = new PendingUpdates();
            delete.items.add(new DeleteStatement(new StatementInfo(null, null, "cities.csv", null), new Operation(1036, new Object[] {new NamedValue("name"), "Bergen"})));
            assertEquals(1, ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, delete, "d"), new ResultHolder())).intValue());
            ObjectArrayList cols = new ObjectArrayList(1);
            cols.add(new NamedValue("name"));
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            PendingUpdates query = new PendingUpdates();
            query.items.add(new SelectIntoOutfile(null, null, cols, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, query, "q"), new ResultHolder());
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append(';');
            }
            assertEquals("Oslo;Tromso;", sb.toString());
        }
        assertEquals(false, Files.readString(dir.resolve("cities.csv")).contains("Bergen"));
    }

    /** A DELETE and an INSERT in a read-committed transaction reach the file at commit: the row's line is blanked there, whatever row was read last, and the new row appended while the deleted row stays locked. */
    @Test
    void commitBlanksTheRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\nTromso,77000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            c.setAutoCommit(false);
            c.setTransactionIsolation(2);
            PendingUpdates delete = new PendingUpdates();
            delete.items.add(new DeleteStatement(new StatementInfo(null, null, "cities.csv", null), new Operation(1036, new Object[] {new NamedValue("name"), "Bergen"})));
            assertEquals(1, ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, delete, "d"), new ResultHolder())).intValue());
            assertEquals(true, Files.readString(dir.resolve("cities.csv")).contains("Bergen"));
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(new Object[] {"Bodo", "52000"});
            PendingUpdates insert = new PendingUpdates();
            insert.items.add(new InsertStatement(new StatementInfo(null, null, "cities.csv", null), null, rows));
            assertEquals(1, ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, insert, "i"), new ResultHolder())).intValue());
            c.commit();
        }
        assertEquals("name,population\nOslo,700000\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nTromso,77000\nBodo,52000\n", Files.readString(dir.resolve("cities.csv")).replace("\r\n", "\n"));
    }

    /** When a commit fails (another transaction holds a row of cities.csv, so its header can't be locked for the INSERT), the DELETE it already wrote to rivers.csv is undone. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void failedCommitRestoresTheRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\n");
        Files.writeString(dir.resolve("rivers.csv"), "name,population\nGlomma,0\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection a = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header);
                AbstractConnection b = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            a.setAutoCommit(false);
            a.setTransactionIsolation(2);
            b.setAutoCommit(false);
            b.setTransactionIsolation(2);
            delete(b, "cities.csv", "Oslo");
            delete(a, "rivers.csv", "Glomma");
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(new Object[] {"Bodo", "52000"});
            PendingUpdates insert = new PendingUpdates();
            insert.items.add(new InsertStatement(new StatementInfo(null, null, "cities.csv", null), null, rows));
            ((HxttStatement) a.createStatement()).executeStatement(67, new StatementBase(a, insert, "i"), new ResultHolder());
            assertThrows(SQLException.class, a::commit);
            assertEquals(true, Files.readString(dir.resolve("rivers.csv")).contains("Glomma,0"));
        }
    }

    private static void delete(AbstractConnection c, String table, String name) throws Exception {
        PendingUpdates delete = new PendingUpdates();
        delete.items.add(new DeleteStatement(new StatementInfo(null, null, table, null), new Operation(1036, new Object[] {new NamedValue("name"), name})));
        ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, delete, "d"), new ResultHolder());
    }

    /** TRUNCATE TABLE cities.csv, as the parser would give it, empties a table that nothing has opened yet, and keeps its header. */
    @Test
    void truncatesTheTable(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            PendingUpdates truncate = new PendingUpdates();
            truncate.items.add(new BooleanNode(null, new StatementInfo(null, null, "cities.csv", null)));
            assertEquals(2, ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, truncate, "t"), new ResultHolder())).intValue());
        }
        assertEquals(false, Files.readString(dir.resolve("cities.csv")).contains("Oslo"));
    }
}
