package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ObjectArrayList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InsertTest {
    /** INSERT INTO cities.csv VALUES ('Bodo', '52000'), as the parser would give it, appends its row to the file under the table's header lock. */
    @Test
    void appendsTheRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(new Object[] {"Bodo", "52000"});
            PendingUpdates parsed = new PendingUpdates();
            parsed.items.add(new InsertStatement(new StatementInfo(null, null, "cities.csv", null), null, rows));
            assertEquals(1, ((Number) ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, parsed, "q"), new ResultHolder())).intValue());
        }
        assertEquals("name,population\nOslo,700000\nBodo,52000\n", Files.readString(dir.resolve("cities.csv")).replace("\r\n", "\n"));
    }

    /** An INSERT rolled back in a read-uncommitted transaction leaves its slot in the file deleted, not a row of empty fields. */
    @Test
    void rollbackLeavesNoRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            c.setAutoCommit(false);
            c.setTransactionIsolation(1);
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(new Object[] {"Bodo", "52000"});
            PendingUpdates parsed = new PendingUpdates();
            parsed.items.add(new InsertStatement(new StatementInfo(null, null, "cities.csv", null), null, rows));
            ((HxttStatement) c.createStatement()).executeStatement(67, new StatementBase(c, parsed, "q"), new ResultHolder());
            c.rollback();
        }
        assertEquals("name,population\nOslo,700000\n", Files.readString(dir.resolve("cities.csv")).replace("\r\n", "\n").replaceAll("\n+$", "\n"));
    }
}
