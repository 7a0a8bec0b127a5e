package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

class DBFDriverTest {
    @TempDir
    Path dir;

    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next())
            values.add(rs.getString(name));
        return values;
    }

    @Test
    void registeredDriverReadsTablesAndColumnsOfTheFiles() throws Exception {
        DbfFiles.write(dir.resolve("people.dbf"), 0x03, null,
                new Object[][] {{"NAME", "C", 20, 0}, {"SALARY", "N", 9, 2}, {"BORN", "D", 8, 0}, {"ACTIVE", "L", 1, 0}},
                new Object[][] {{"Ann", "1200.50", "19930101", "T"}, {"Bob", "980.00", "19790512", "F"}});
        DbfFiles.write(dir.resolve("CITY.DBF"), 0x30, null,
                new Object[][] {{"CITY", "C", 30, 0}, {"ZIP", "I", 4, 0}}, new Object[][] {{"Paris", 75001}});
        Files.createDirectory(dir.resolve("archive"));
        DbfFiles.write(dir.resolve("archive").resolve("old.dbf"), 0x03, null,
                new Object[][] {{"NOTE", "C", 10, 0}}, new Object[0][]);

        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        String url = "jdbc:dbf:" + dir;
        assertInstanceOf(DBFDriver.class, DriverManager.getDriver(url));
        assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:odbc:" + dir));
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("CITY", "people"), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
            assertEquals(List.of("old"), column(md.getTables("archive", null, null, new String[] {"TABLE"}), "TABLE_NAME"));
            assertEquals(List.of("\".\"", "archive"), column(md.getCatalogs(), "TABLE_CAT"));

            ResultSet rs = md.getColumns(null, null, "PEOPLE", "%");
            Object[][] expected = {
                {"NAME", Types.VARCHAR, 20, 0}, {"SALARY", Types.NUMERIC, 9, 2}, {"BORN", Types.DATE, 8, 0},
                {"ACTIVE", Types.BIT, 1, 0}};
            for (int i = 0; i < expected.length; i++) {
                assertTrue(rs.next());
                assertEquals("people", rs.getString("TABLE_NAME"));
                assertEquals(expected[i][0], rs.getString("COLUMN_NAME"));
                assertEquals(expected[i][1], rs.getInt("DATA_TYPE"));
                assertEquals(expected[i][2], rs.getInt("COLUMN_SIZE"));
                assertEquals(expected[i][3], rs.getInt("DECIMAL_DIGITS"));
                assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
            }
            assertFalse(rs.next());
            assertEquals(List.of("ZIP"), column(md.getColumns(null, null, "city", "Z%"), "COLUMN_NAME"));
        }
    }

    @Test
    void embeddedDriverRefusesOtherUrlsAndMissingDirectories() throws Exception {
        EmbeddedDriver driver = new EmbeddedDriver();
        assertNull(driver.connect("jdbc:odbc:" + dir, new Properties()));
        SQLException e = assertThrows(SQLException.class,
                () -> driver.connect("jdbc:dbf:" + dir.resolve("missing"), null));
        assertTrue(e.getMessage().contains("isn't a directory"), e.getMessage());
        // Three slashes before a drive letter name that drive's folder, not one under the root.
        e = assertThrows(SQLException.class, () -> driver.connect("jdbc:dbf:///q:/data", null));
        assertTrue(e.getMessage().startsWith("q:/data "), e.getMessage());
    }

    @Test
    void tableOfADatabaseContainerHasItsLongColumnNames() throws Exception {
        Object[][] dbcFields = {{"OBJECTID", "I", 4, 0}, {"PARENTID", "I", 4, 0}, {"OBJECTTYPE", "C", 10, 0},
            {"OBJECTNAME", "C", 128, 0}};
        DbfFiles.write(dir.resolve("shop.dbc"), 0x30, null, dbcFields, new Object[][] {
            {1, 1, "Database", "Database"}, {5, 1, "Table", "orders"}, {6, 5, "Field", "customer_number"},
            {7, 5, "Field", "order_total"}});
        DbfFiles.write(dir.resolve("orders.dbf"), 0x30, "shop.dbc",
                new Object[][] {{"CUSTOMER_N", "C", 8, 0}, {"ORDER_TOTA", "N", 10, 2}}, new Object[0][]);

        try (Connection c = new DBFDriver().connect("jdbc:dbf:" + dir, null)) {
            assertEquals(List.of("customer_number", "order_total"),
                    column(c.getMetaData().getColumns(null, null, "orders", null), "COLUMN_NAME"));
        }
    }

    @Test
    void containerIdsAreReadAsIntegersNotAsText() throws Exception {
        // Read as text, ids 6 and 7 are both control characters, and both blank.
        Object[][] dbcFields = {{"OBJECTID", "I", 4, 0}, {"PARENTID", "I", 4, 0}, {"OBJECTTYPE", "C", 10, 0},
            {"OBJECTNAME", "C", 128, 0}};
        DbfFiles.write(dir.resolve("shop.dbc"), 0x30, null, dbcFields, new Object[][] {
            {1, 1, "Database", "Database"}, {6, 1, "Table", "orders"}, {7, 1, "Table", "items"},
            {8, 7, "Field", "item_name"}, {9, 6, "Field", "customer_number"}, {10, 6, "Field", "order_total"}});
        DbfFiles.write(dir.resolve("orders.dbf"), 0x30, "shop.dbc",
                new Object[][] {{"CUSTOMER_N", "C", 8, 0}, {"ORDER_TOTA", "N", 10, 2}}, new Object[0][]);

        try (Connection c = new DBFDriver().connect("jdbc:dbf:" + dir, null)) {
            assertEquals(List.of("customer_number", "order_total"),
                    column(c.getMetaData().getColumns(null, null, "orders", null), "COLUMN_NAME"));
        }
    }
}
