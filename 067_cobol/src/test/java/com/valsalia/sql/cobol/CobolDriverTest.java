package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolDriverTest {
    @TempDir
    Path dir;

    private void write(String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void writeTables() throws IOException {
        write("CUST.cpy", "       01 CUSTOMER.\n           05 CUST-ID   PIC 9(5).\n           05 CUST-NAME PIC X(10).\n");
        write("CUST.dat", "00001Alice     00002Bob       ");
        write("ORDERS.cpy", "       01 ORDER-REC.\n           05 ORDER-ID PIC 9(4).\n");
        write("ORDERS.dat", "00010011");
        write("notes.txt", "not a table");
        write("sub/ITEMS.dat", "X");
    }

    private static List<String> tables(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<String>();
        while (rs.next())
            names.add((rs.getString("TABLE_SCHEM") == null ? "" : rs.getString("TABLE_SCHEM") + "/")
                    + rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
        return names;
    }

    @Test
    void registersOpensTheFolderAndListsItsDataFilesUntilTheCopybookParser() throws Exception {
        writeTables();
        String url = "jdbc:cobol:" + dir;
        assertTrue(DriverManager.getDriver(url) instanceof CobolDriver);
        assertFalse(new CobolDriver().acceptsURL("jdbc:dbf:" + dir));
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData meta = c.getMetaData();
            assertEquals(List.of("CUST:TABLE", "ORDERS:TABLE"), tables(meta.getTables(null, null, null, null)));
            assertEquals(2, meta.getDriverMajorVersion());
            SQLException stop = assertThrows(SQLException.class, () -> meta.getColumns(null, null, "CUST", null));
            assertTrue(stop.getMessage().contains("CUST.cpy"), stop.getMessage());
            assertTrue(stop.getMessage().contains("grammar tables of this driver release are empty"), stop.getMessage());
            assertThrows(SQLFeatureNotSupportedException.class, c::createStatement);
        }
    }

    @Test
    void schemasAreSubFoldersAndTheExtensionIsASetting() throws Exception {
        writeTables();
        try (Connection c = DriverManager.getConnection("jdbc:cobol:" + dir)) {
            assertEquals(List.of("CUST:TABLE", "SUB/ITEMS:TABLE", "ORDERS:TABLE"),
                    tables(c.getMetaData().getTables(null, "%", null, null)));
            assertEquals(List.of(), tables(c.getMetaData().getTables(null, null, "%", new String[] { "VIEW" })));
        }
        Properties p = new Properties();
        p.setProperty("fileExtension", "txt");
        try (Connection c = DriverManager.getConnection("jdbc:cobol:" + dir, p)) {
            assertEquals(List.of("notes:TABLE"), tables(c.getMetaData().getTables(null, null, null, null)));
        }
        write("PLAIN", "0001");
        p.setProperty("fileExtension", "");
        try (Connection c = DriverManager.getConnection("jdbc:cobol:" + dir, p)) {
            assertEquals(List.of("PLAIN:TABLE"), tables(c.getMetaData().getTables(null, null, null, null)));
        }
    }

    @Test
    void aDataFileWithoutSourceNeedsADescription() throws Exception {
        writeTables();
        try (Connection c = DriverManager.getConnection("jdbc:cobol:" + dir)) {
            SQLException e = assertThrows(SQLException.class,
                    () -> c.getMetaData().getColumns(null, "SUB", "ITEMS", null));
            assertTrue(e.getMessage().startsWith("Need Cobol source code"), e.getMessage());
        }
    }
}
