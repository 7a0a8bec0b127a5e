package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.CursorBuilder;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
                .addIndex(new IndexBuilder("CustomerPaid").addColumns(true, "CustomerId").addColumns(false, "Paid"))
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
            // every index, the primary key too, a row per column: its place in the index and order
            List<String> indexes = new ArrayList<>();
            rs = md.getIndexInfo(null, null, "Orders", false, false);
            while (rs.next()) {
                indexes.add(rs.getString("INDEX_NAME") + " " + rs.getShort("ORDINAL_POSITION") + " "
                    + rs.getString("COLUMN_NAME") + " " + rs.getString("ASC_OR_DESC"));
            }
            assertEquals(List.of("PrimaryKey 1 OrderId A", "CustomerPaid 1 CustomerId A", "CustomerPaid 2 Paid D"), indexes);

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

    /**
     * Sets the database password as Access 2000 keeps it: in the header's RC4-encoded part, in
     * UTF-16LE masked with the creation date's whole days.
     */
    private void setPassword(String password) throws Exception {
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(mdb, "rw")) {
            byte[] header = new byte[128];
            f.seek(0x18);
            f.readFully(header);
            rc4(header);
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            byte[] mask = java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt((int) b.getDouble(0x72 - 0x18)).array();
            byte[] text = java.util.Arrays.copyOf(password.getBytes(java.nio.charset.StandardCharsets.UTF_16LE), 40);
            for (int i = 0; i < 40; i++) {
                header[0x42 - 0x18 + i] = (byte) (text[i] ^ mask[i % 4]);
            }
            rc4(header);
            f.seek(0x18);
            f.write(header);
        }
    }

    private static void rc4(byte[] data) {
        int[] s = new int[256];
        byte[] key = {(byte) 0xc7, (byte) 0xda, 0x39, 0x6b};
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % 4] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[k] ^= (byte) s[(s[i] + s[j]) & 0xff];
        }
    }

    @Test
    void aPasswordProtectedFileOpensOnlyWithItsPassword() throws Exception {
        setPassword("secret");
        String url = "jdbc:access:" + mdb.getPath();
        SQLException refused = assertThrows(SQLException.class, () -> new AccessDriver().connect(url, null));
        assertTrue(refused.getMessage().contains("The password is error!"), refused.getMessage());
        java.util.Properties p = new java.util.Properties();
        p.setProperty("password", "secret");
        try (Connection c = new AccessDriver().connect(url, p)) {
            assertEquals(List.of("Customers"), column(c.getMetaData().getTables(null, null, "Cust%", null), "TABLE_NAME"));
        }
    }

    @Test
    void theStorageGateStillLimitsAfterAWaitTimedOut() throws Exception {
        com.dorlafen.concurrent.AccessGate gate = new com.dorlafen.concurrent.AccessGate(1, 100);
        gate.acquire();
        gate.acquire(); // times out and goes through without a permit
        gate.release();
        gate.release();
        gate.acquire();
        long start = System.nanoTime();
        gate.acquire();
        assertTrue(System.nanoTime() - start >= 90_000_000L, "the second holder got in at once");
    }

    @Test
    void aStoredQueryIsListedWithEveryTableOfItsJoins() throws Exception {
        // Customers LEFT JOIN Orders, Orders INNER JOIN Items, Items LEFT JOIN Products, kept as Access keeps it
        try (Database db = DatabaseBuilder.open(mdb)) {
            for (String t : new String[] {"Items", "Products"}) {
                new TableBuilder(t).addColumn(new ColumnBuilder("Id", DataType.LONG)).toTable(db);
            }
            Table objects = db.getSystemTable("MSysObjects");
            Object tables = CursorBuilder.findRow(objects, Map.of("Name", "Customers")).get("ParentId");
            objects.addRowFromMap(new HashMap<>(Map.of("Id", 1000, "ParentId", tables, "Name", "Sales", "Type", (short) 5, "Flags", 0)));
            Object[][] rows = {{0}, {1, 0}, {3, 1}, {5, 0, "Customers"}, {5, 0, "Orders"}, {5, 0, "Items"}, {5, 0, "Products"},
                {7, 2, "Customers", "Orders", "Customers.Id = Orders.CustomerId"}, {7, 1, "Orders", "Items", "Orders.OrderId = Items.Id"},
                {7, 2, "Items", "Products", "Items.Id = Products.Id"}, {255}};
            String[] names = {"Attribute", "Flag", "Name1", "Name2", "Expression"};
            for (int i = 0; i < rows.length; i++) {
                Map<String, Object> row = new HashMap<>(Map.of("ObjectId", 1000, "Order", new byte[] {(byte) i}));
                for (int k = 0; k < rows[i].length; k++) {
                    row.put(names[k], rows[i][k]);
                }
                db.getSystemTable("MSysQueries").addRowFromMap(row);
            }
        }
        try (Connection c = new AccessDriver().connect("jdbc:access:" + mdb.getPath(), null)) {
            assertEquals(List.of("SELECT * FROM Customers LEFT JOIN (Orders INNER JOIN (Items LEFT JOIN Products ON Items.Id = Products.Id)"
                + " ON Orders.OrderId = Items.Id) ON Customers.Id = Orders.CustomerId;"),
                column(c.getMetaData().getProcedures(null, null, "Sales"), "REMARKS"));
        }
    }
}
