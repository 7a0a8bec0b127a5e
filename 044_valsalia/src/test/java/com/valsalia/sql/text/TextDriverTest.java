package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {

    @TempDir
    Path dir;

    @Test
    void opensCsvFolderAndReadsItsTablesAndColumns() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n2,Bob\n");
        Files.writeString(dir.resolve("towns.csv"), "code,town,pop\nA,Arles,50000\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:text:" + dir + "?_CSV_Header=true";
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof TextDriver);
        assertFalse(driver.acceptsURL("jdbc:dbf:" + dir));

        try (Connection c = DriverManager.getConnection(url)) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            assertTrue(tables.contains("people") && tables.contains("towns"), tables.toString());

            List<String> columns = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getColumns(null, null, "towns", "%")) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME") + "@" + rs.getInt("ORDINAL_POSITION"));
                }
            }
            assertEquals(List.of("_rowid_@0", "code@1", "town@2", "pop@3"), columns);

            // The SQL grammar tables are empty in this release, so a query stops at the parser.
            try (Statement st = c.createStatement()) {
                SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from towns"));
                assertTrue(e.getMessage().contains("grammar"), e.getMessage());
            }
        }
    }

    @Test
    void connectionLobsFindAnEmptyPatternAndKeepTheConnectionCharset() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir + "?charSet=ISO-8859-1")) {
            Blob blob = c.createBlob();
            try (java.io.OutputStream out = blob.setBinaryStream(1)) {
                out.write(new byte[] {1, 2, 3});
            }
            assertEquals(2, blob.position(new byte[0], 2));

            Clob clob = c.createClob();
            clob.setString(1, "caf\u00e9");
            assertEquals(4, clob.getAsciiStream().readAllBytes().length);
        }
    }
}
