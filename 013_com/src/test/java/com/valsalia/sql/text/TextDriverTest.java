package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text driver on a folder of CSV files the test writes, through DriverManager and
 * DatabaseMetaData as a JDBC user starts it.
 */
class TextDriverTest {
    @TempDir
    Path dir;

    /** An absolute folder in the driver's URL form: the path after four slashes. */
    private String url(String prefix) {
        return prefix + "///" + dir.toAbsolutePath();
    }

    private static List<String> column(ResultSet rs, int index) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(index));
        }
        return values;
    }

    @Test
    void registersOpensAFolderAndReadsItsTablesAndColumns() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name,price,born\n1,Alice,3.5,2020-01-02\n2,\"Bob, Jr.\",10,2021-12-31\n");
        Files.writeString(dir.resolve("orders.csv"), "no,item\n7,pen\n");
        Files.createDirectory(dir.resolve("archive"));
        Files.writeString(dir.resolve("archive").resolve("old.csv"), "x\n1\n");
        Files.writeString(dir.resolve("notes.txt"), "not a table\n");
        Class.forName("com.valsalia.sql.text.TextDriver");

        assertInstanceOf(TextDriver.class, DriverManager.getDriver(url("jdbc:csv:")));
        assertTrue(DriverManager.getDriver(url("jdbc:csv:")).acceptsURL(url("jdbc:text:")));
        assertFalse(new TextDriver().acceptsURL(url("jdbc:dbf:")));

        Properties p = new Properties();
        p.setProperty("_CSV_Header", "true");
        p.setProperty("maxScanRows", "0");
        try (Connection c = DriverManager.getConnection(url("jdbc:csv:"), p)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("orders", "people", "old"), column(md.getTables(null, null, "%", null), 3));
            assertEquals(List.of("archive"), column(md.getSchemas(), 1));

            ResultSet rs = md.getColumns(null, null, "people", "%");
            String[] names = {"id", "name", "price", "born"};
            int[] types = {Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.DATE};
            for (int i = 0; i < names.length; i++) {
                assertTrue(rs.next());
                assertEquals(names[i], rs.getString("COLUMN_NAME"));
                assertEquals(types[i], rs.getInt("DATA_TYPE"));
                assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
            }
            assertFalse(rs.next());
            rs = md.getColumns(null, null, "people", "name");
            assertTrue(rs.next());
            assertEquals("Bob, Jr.".length(), rs.getInt("COLUMN_SIZE"));

            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from people"));
            assertEquals("42000", e.getSQLState());
            assertTrue(e.getMessage().contains("grammar tables"));
        }
    }

    @Test
    void quotedFieldsKeepTheirDelimitersAndLineEnds() throws Exception {
        Files.writeString(dir.resolve("q.csv"), "k,v\n1,\"a,b\"\n2,\"x\"\"y\nz\"\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection(url("jdbc:csv:") + "?_CSV_Header=true&maxScanRows=0")) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "q", "%");
            assertTrue(rs.next());
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertTrue(rs.next());
            assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
            assertEquals("x\"y\nz".length(), rs.getInt("COLUMN_SIZE"));
        }
    }

    @Test
    void theHeaderFollowsAByteOrderMarkAndCommentLines() throws Exception {
        byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        byte[] text = "# exported\nwhen;count\n2020-01-02 10:00:00;3\n".getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[bom.length + text.length];
        System.arraycopy(bom, 0, all, 0, bom.length);
        System.arraycopy(text, 0, all, bom.length, text.length);
        Files.write(dir.resolve("log.csv"), all);
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties p = new Properties();
        p.setProperty("_CSV_Header", "true");
        p.setProperty("_CSV_Separator", ";");
        p.setProperty("_CSV_Comment", "1");
        p.setProperty("maxScanRows", "10");
        try (Connection c = DriverManager.getConnection(url("jdbc:text:"), p)) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "log", "%");
            assertTrue(rs.next());
            assertEquals("when", rs.getString("COLUMN_NAME"));
            assertEquals(Types.TIMESTAMP, rs.getInt("DATA_TYPE"));
            assertTrue(rs.next());
            assertEquals("count", rs.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertFalse(rs.next());
        }
    }

    @Test
    void aTimestampWithoutSecondsAndWithOneDigitPartsIsTyped() throws Exception {
        Files.writeString(dir.resolve("t.csv"), "at\n2020-1-2 3:04\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection(url("jdbc:csv:") + "?_CSV_Header=true&maxScanRows=0")) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "t", "at");
            assertTrue(rs.next());
            assertEquals(Types.TIMESTAMP, rs.getInt("DATA_TYPE"));
        }
    }

    @Test
    void withoutAHeaderTheColumnsAreNumberedAndUntyped() throws Exception {
        Files.writeString(dir.resolve("raw.csv"), "1,2,3\n4,5\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection(url("jdbc:csv:"))) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "raw", "%");
            assertEquals(List.of("column1", "column2", "column3"), column(rs, 4));
            rs = c.getMetaData().getColumns(null, null, "raw", "column1");
            assertTrue(rs.next());
            assertEquals(Types.LONGVARCHAR, rs.getInt("DATA_TYPE"));
        }
    }
}
