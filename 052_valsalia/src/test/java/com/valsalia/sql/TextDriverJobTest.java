package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text driver from DriverManager: it registers for jdbc:text:, refuses other URLs, opens a
 * directory of CSV files and lists their tables and header columns; a statement stops at the
 * scanner, whose grammar's token numbers are in no file.
 */
class TextDriverJobTest {
    @TempDir
    Path dir;

    @Test
    void driverOpensCsvFilesAndGivesTheirTablesAndColumns() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n2,Bob\n".getBytes());
        Files.write(dir.resolve("items.csv"), "CODE,PRICE\nA,1.5\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:text:" + dir;
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver.acceptsURL(url));
        assertFalse(driver.acceptsURL("jdbc:other:" + dir));

        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, props)) {
            DatabaseMetaData md = c.getMetaData();
            StringBuilder tables = new StringBuilder();
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.append(rs.getString(3)).append(' ');
                }
            }
            assertEquals("items people ", tables.toString());
            StringBuilder columns = new StringBuilder();
            try (ResultSet rs = md.getColumns(null, null, "people", "%")) {
                while (rs.next()) {
                    columns.append(rs.getString(3)).append('.').append(rs.getString(4)).append(' ');
                    assertNull(rs.getString("IS_AUTOINCREMENT"));
                }
            }
            assertEquals("people.ID people.NAME ", columns.toString());
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(e.getMessage().contains("token numbers"), e.getMessage());
        }
    }
}
