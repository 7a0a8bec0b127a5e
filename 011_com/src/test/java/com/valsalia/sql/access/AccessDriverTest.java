package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.IndexBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Access driver as a JDBC caller uses it, on an Access 2000 file written here: customers and
 * their orders.
 */
class AccessDriverTest {
    @TempDir
    Path dir;
    File mdb;

    @BeforeEach
    void database() throws Exception {
        mdb = dir.resolve("shop.mdb").toFile();
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, mdb)) {
            Table customers = new TableBuilder("Customers")
                .addColumn(new ColumnBuilder("Id", DataType.LONG).setAutoNumber(true))
                .addColumn(new ColumnBuilder("Name", DataType.TEXT).setLengthInUnits(100))
                .addColumn(new ColumnBuilder("Joined", DataType.SHORT_DATE_TIME))
                .addIndex(new IndexBuilder(IndexBuilder.PRIMARY_KEY_NAME).addColumns("Id").setPrimaryKey())
                .toTable(db);
            Table orders = new TableBuilder("Orders")
                .addColumn(new ColumnBuilder("OrderId", DataType.LONG).setAutoNumber(true))
                .addColumn(new ColumnBuilder("CustomerId", DataType.LONG))
                .addColumn(new ColumnBuilder("Amount", DataType.MONEY))
                .addColumn(new ColumnBuilder("Note", DataType.MEMO))
                .addColumn(new ColumnBuilder("Paid", DataType.BOOLEAN))
                .addIndex(new IndexBuilder(IndexBuilder.PRIMARY_KEY_NAME).addColumns("OrderId").setPrimaryKey())
                .toTable(db);
            customers.addRow(Column.AUTO_NUMBER, "Ada", new java.util.Date());
            orders.addRow(Column.AUTO_NUMBER, 1, new java.math.BigDecimal("12.50"), "first order", true);
        }
    }

    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    void jdbcCallerReadsTablesColumnsAndKeysOfAnMdbFile() throws Exception {
        Class.forName("com.valsalia.sql.access.AccessDriver");
        String url = "jdbc:access:" + mdb.getPath();
        assertEquals(AccessDriver.class, DriverManager.getDriver(url).getClass());
        assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:dbf:/" + dir));
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("Customers", "Orders"), column(md.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_NAME"));
            assertTrue(column(md.getTables(null, null, "MSys%", new String[] {"SYSTEM TABLE"}), "TABLE_NAME").contains("MSysObjects"));

            ResultSet rs = md.getColumns(null, null, "Orders", "%");
            String[] names = {"OrderId", "CustomerId", "Amount", "Note", "Paid"};
            int[] types = {Types.INTEGER, Types.INTEGER, Types.DECIMAL, Types.LONGVARCHAR, Types.BIT};
            for (int i = 0; i < names.length; i++) {
                assertTrue(rs.next());
                assertEquals("Orders", rs.getString("TABLE_NAME"));
                assertEquals(names[i], rs.getString("COLUMN_NAME"));
                assertEquals(types[i], rs.getInt("DATA_TYPE"));
                assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
            }
            assertFalse(rs.next());
            rs = md.getColumns(null, null, "Customers", "Name");
            assertTrue(rs.next());
            assertEquals(100, rs.getInt("COLUMN_SIZE"));

            assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Customers"), "COLUMN_NAME"));

            // SQL stops at the parser, which this release hasn't.
            assertThrows(SQLFeatureNotSupportedException.class, () -> c.createStatement());
        }
    }

    @Test
    void embeddedDriverOpensTheFileItsUrlNamesAndRefusesOtherUrls() throws Exception {
        EmbeddedDriver driver = new EmbeddedDriver();
        assertNull(driver.connect("jdbc:dbf:/" + dir, null));
        try (Connection c = driver.connect("jdbc:access:///" + mdb.getAbsolutePath(), null)) {
            assertEquals(List.of("Customers", "Orders"), column(c.getMetaData().getTables(null, null, null, new String[] {"TABLE"}), "TABLE_NAME"));
        }
    }
}
