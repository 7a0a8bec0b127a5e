package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.FileEntry;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFDriverTest {
    @TempDir
    File dir;

    private void tables() throws Exception {
        DbfFiles.write(new File(dir, "CUSTOMER.DBF"),
            new String[][] {{"ID", "N", "5", "0"}, {"NAME", "C", "20", "0"}, {"BORN", "D", "8", "0"}, {"ACTIVE", "L", "1", "0"}},
            new String[][] {{"1", "Ann", "19800102", "T"}, {"2", "Bob", "19751231", "F"}});
        DbfFiles.write(new File(dir, "orders.dbf"), new String[][] {{"ORDER_NO", "N", "8", "0"}, {"AMOUNT", "N", "10", "2"}},
            new String[][] {{"7", "12.50"}});
    }

    private static List<String> column(ResultSet rs, String label) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(label));
        }
        return values;
    }

    @Test
    void registersAndReportsTheTablesAndColumnsOfTheFiles() throws Exception {
        tables();
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        assertTrue(DriverManager.getDriver("jdbc:dbf:/data") instanceof DBFDriver);
        assertFalse(new DBFDriver().acceptsURL("jdbc:text:/data"));
        try (Connection c = DriverManager.getConnection("jdbc:dbf:" + dir.getPath() + "/")) {
            assertTrue(c instanceof DbfConnection);
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("CUSTOMER", "orders"), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
            assertEquals(List.of("orders"), column(md.getTables(null, null, "ORD%", new String[] {"TABLE"}), "TABLE_NAME"));

            ResultSet rs = md.getColumns(null, null, "customer", "%");
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertEquals(Types.NUMERIC, rs.getInt("DATA_TYPE"));
            assertEquals(5, rs.getInt("COLUMN_SIZE"));
            assertEquals(0, rs.getInt("DECIMAL_DIGITS"));
            assertTrue(rs.next());
            assertEquals("NAME", rs.getString("COLUMN_NAME"));
            assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
            assertEquals(20, rs.getInt("COLUMN_SIZE"));
            assertTrue(rs.next());
            assertEquals(Types.DATE, rs.getInt("DATA_TYPE"));
            assertTrue(rs.next());
            assertEquals("ACTIVE", rs.getString("COLUMN_NAME"));
            assertEquals(Types.BIT, rs.getInt("DATA_TYPE"));
            assertEquals(4, rs.getInt("ORDINAL_POSITION"));
            assertFalse(rs.next());

            rs = md.getColumns(null, null, "ORDERS", "AMOUNT");
            assertTrue(rs.next());
            assertEquals(9, rs.getInt("COLUMN_SIZE"));
            assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
            assertFalse(rs.next());

            assertFalse(md.getIndexInfo(null, null, "CUSTOMER", false, false).next(), "no index files, no indexes");
            SQLException stop = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM CUSTOMER"));
            assertTrue(stop.getMessage().contains("SQL grammar tables of this driver release are empty"), stop.getMessage());
        }
    }

    @Test
    void columnNamesAreDecodedWithTheCharsetOfTheLanguageDriverMark() throws Exception {
        File f = new File(dir, "names.dbf");
        DbfFiles.write(f, new String[][] {{"X", "C", "10", "0"}}, new String[][] {});
        byte[] table = Files.readAllBytes(f.toPath());
        table[29] = 0x78;
        byte[] name = "\u540d\u7a31".getBytes("Big5");
        System.arraycopy(name, 0, table, 32, name.length);
        Files.write(f.toPath(), table);
        try (Connection c = new EmbeddedDriver().connect("jdbc:dbf:" + dir.getPath(), null)) {
            assertEquals(List.of("\u540d\u7a31"), column(c.getMetaData().getColumns(null, null, "names", "%"), "COLUMN_NAME"));
            ResultSet none = c.getMetaData().getTables(null, null, "NOSUCH", null);
            assertFalse(none.next());
            assertFalse(none.isFirst(), "an empty result has no first row");
        }
    }

    @Test
    void catalogsAreTheSubfoldersAndAMissingDatabaseIsRefused() throws Exception {
        File sub = new File(dir, "sales");
        assertTrue(sub.mkdir());
        DbfFiles.write(new File(sub, "items.dbf"), new String[][] {{"SKU", "C", "6", "0"}}, new String[][] {});
        try (Connection c = new EmbeddedDriver().connect("jdbc:dbf:" + dir.getPath(), null)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("sales"), column(md.getCatalogs(), "TABLE_CAT"));
            assertEquals(List.of(), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
            assertEquals(List.of("SKU"), column(md.getColumns("sales", null, "items", null), "COLUMN_NAME"));
            c.setCatalog("sales");
            assertEquals(List.of("items"), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
            assertFalse(md.getColumns(null, null, "nosuch", null).next());
        }
        assertNull(new EmbeddedDriver().connect("jdbc:odbc:x", null));
        SQLException missing = assertThrows(SQLException.class,
            () -> new EmbeddedDriver().connect("jdbc:dbf:" + new File(dir, "none").getPath(), null));
        assertTrue(missing.getMessage().contains("doesn't exist"), missing.getMessage());
    }

    @Test
    void aDateInAnArrayMemoIsReadBackWithTheElementsAfterIt() throws Exception {
        byte[] header = new byte[1024];
        header[7] = 64;
        System.arraycopy("FlexFile3".getBytes(StandardCharsets.US_ASCII), 0, header, 512, 9);
        File f = new File(dir, "notes.fpt");
        Files.write(f.toPath(), header);
        FileEntry entry = new FileEntry(f);
        entry.setMemoType(1);
        DbfMemoFile memo = new DbfMemoFile(0xF5, false, entry, 0, 64, null);
        DbfField field = new DbfField(0, 10);
        Object[] value = {java.sql.Date.valueOf("2020-03-04"), 5};
        int block = memo.writeLocked(field, value, "ISO-8859-1", 0);
        assertArrayEquals(value, (Object[]) memo.readValue(field, block, 10, "ISO-8859-1"));
        memo.close();
    }
}
