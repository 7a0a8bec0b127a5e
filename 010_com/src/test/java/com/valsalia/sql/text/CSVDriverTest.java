package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVDriverTest {
    /** The CSV driver registers for jdbc:csv: (the text driver for jdbc:text:), opens a folder of .csv files and lists their tables and columns. */
    @Test
    void listsTablesAndColumns(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\n");
        Files.writeString(dir.resolve("rivers.csv"), "river,length,country\nGlomma,621,NO\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        String url = "jdbc:csv:" + dir;
        assertInstanceOf(CSVDriver.class, DriverManager.getDriver(url));
        assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:dbf:" + dir));
        assertEquals(TextDriver.class, DriverManager.getDriver("jdbc:text:" + dir).getClass());
        java.util.Properties header = new java.util.Properties();
        header.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, header)) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("table_name").toLowerCase());
                }
            }
            assertEquals(List.of("cities.csv", "rivers.csv"), tables);
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = md.getColumns(null, null, "rivers.csv", "%")) {
                while (rs.next()) {
                    assertEquals("rivers.csv", rs.getString("table_name").toLowerCase());
                    columns.add(rs.getString("column_name").toLowerCase());
                }
            }
            assertEquals(List.of("river", "length", "country"), columns);
        }
    }

    /** A quoted header name that holds a line break keeps that line break in the column's name. */
    @Test
    void keepsALineBreakInAQuotedHeaderName(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("t.csv"), "id,\"na\nme\",note\n1,ab,x\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        java.util.Properties header = new java.util.Properties();
        header.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection("jdbc:csv:" + dir, header);
             ResultSet rs = c.getMetaData().getColumns(null, null, "t.csv", "%")) {
            rs.next();
            rs.next();
            assertEquals("na\nme", rs.getString("column_name"));
        }
    }
}
