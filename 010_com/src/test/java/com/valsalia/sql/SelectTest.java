package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.NamedValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectTest {
    /** A query the parser would give for SELECT COUNT(name), 'x' FROM cities.csv runs through the statement: the count over all rows, the constant beside it. */
    @Test
    void countsTheRows(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\nTromso,77000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            ObjectArrayList cols = new ObjectArrayList(2);
            cols.add(new AggregateFunction(AggregateFunction.COUNT, false, new NamedValue("name")));
            cols.add("x");
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            PendingUpdates parsed = new PendingUpdates();
            parsed.items.add(new SelectIntoOutfile(null, null, cols, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, parsed, "q"), new ResultHolder());
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertEquals("x", rs.getString(2));
        }
    }

    /** SELECT 'x', name FROM cities.csv, as the parser would give it, reads each row of the table through a read-only statement. */
    @Test
    void readsEachRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            ObjectArrayList cols = new ObjectArrayList(2);
            cols.add("x");
            cols.add(new NamedValue("name"));
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            PendingUpdates parsed = new PendingUpdates();
            parsed.items.add(new SelectIntoOutfile(null, null, cols, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, parsed, "q"), new ResultHolder());
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append(rs.getString(2)).append(';');
            }
            assertEquals("xOslo;xBergen;", sb.toString());
        }
    }

    /** SELECT MAX(DISTINCT population), VARP(population), SUM(DISTINCT population), AVG(DISTINCT population) FROM cities.csv, as the parser would give it: DISTINCT keeps each value once, and VARP accumulates its rows. */
    @Test
    void aggregatesDistinctAndVariance(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700\nBergen,290\nTromso,100\nBodo,290\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            ObjectArrayList cols = new ObjectArrayList(4);
            cols.add(AggregateFunction.create("MAX", true, new Object[] {new NamedValue("population")}));
            cols.add(AggregateFunction.create("VARP", false, new Object[] {new NamedValue("population")}));
            cols.add(AggregateFunction.create("SUM", true, new Object[] {new NamedValue("population")}));
            cols.add(AggregateFunction.create("AVG", true, new Object[] {new NamedValue("population")}));
            ObjectArrayList from = new ObjectArrayList(1);
            from.add(new StatementInfo(null, null, "cities.csv", null));
            PendingUpdates parsed = new PendingUpdates();
            parsed.items.add(new SelectIntoOutfile(null, null, cols, null).bind(from, null, null, null, null, null));
            ResultSet rs = (ResultSet) ((HxttStatement) c.createStatement()).executeStatement(65, new StatementBase(c, parsed, "q"), new ResultHolder());
            assertTrue(rs.next());
            assertEquals(700, rs.getInt(1));
            assertEquals(48025.0, rs.getDouble(2), 1e-6);
            assertEquals(1090, rs.getInt(3));
            assertEquals(1090 / 3.0, rs.getDouble(4), 1e-6);
        }
    }
}
