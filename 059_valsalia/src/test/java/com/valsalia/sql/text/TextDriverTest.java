package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text driver registers for jdbc:text:, refuses other URLs and a missing folder, opens a folder
 * of .csv files and lists its tables and their columns as the files hold them; SQL stops at the
 * missing parser.
 */
class TextDriverTest {

    @Test
    void opensAFolderAndReadsItsTablesAndColumns(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("people.csv"), "id,name\r\n1,Ann\r\n2,Bob\r\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("prices.csv"), "item;price\r\npen;2.5\r\nink;1\r\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("notes.txt"), "x\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(DriverManager.getDriver("jdbc:text:" + dir) instanceof TextDriver);
        assertNull(new TextDriver().connect("jdbc:odbc:x", null));
        assertEquals("08001", assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:text:" + dir.resolve("missing"))).getSQLState());

        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir + "?_CSV_Separator=;")) {
            DatabaseMetaData md = c.getMetaData();
            ResultSet tables = md.getTables(null, null, "%", new String[] {"TABLE"});
            assertTrue(tables.next());
            assertEquals("people", tables.getString("TABLE_NAME"));
            assertTrue(tables.next());
            assertEquals("prices", tables.getString(3));
            assertFalse(tables.next());
            assertFalse(md.getTables(null, null, "%", new String[] {"VIEW"}).next());

            ResultSet cols = md.getColumns(null, null, "PRICES", "%");
            assertTrue(cols.next());
            assertEquals("item", cols.getString("COLUMN_NAME"));
            assertEquals(3, cols.getInt("COLUMN_SIZE"));
            assertTrue(cols.next());
            assertEquals(Types.DOUBLE, cols.getInt("DATA_TYPE"));
            assertEquals(2, cols.getInt("ORDINAL_POSITION"));
            assertFalse(cols.next());
            assertThrows(SQLFeatureNotSupportedException.class, c::createStatement);
        }
    }
}
