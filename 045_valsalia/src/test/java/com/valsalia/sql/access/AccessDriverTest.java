package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.TestDatabases;
import com.valsalia.sql.UrlParser;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessDriverTest {

    @Test
    void registersForItsPrefixAndRefusesOtherUrls(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.access.AccessDriver");
        String url = "jdbc:access:///" + dir.resolve("db.mdb");
        Driver driver = DriverManager.getDriver(url);
        assertInstanceOf(AccessDriver.class, driver);
        assertTrue(driver.acceptsURL("JDBC:ACCESS:" + dir.resolve("db.mdb")));
        assertFalse(driver.acceptsURL("jdbc:dbf:" + dir));
        assertNull(driver.connect("jdbc:dbf:" + dir, new Properties()));
    }

    @Test
    void urlGivesPathAndOptions() throws SQLException {
        Properties info = new Properties();
        info.setProperty("password", "x");
        ConnectionConfig context = UrlParser.parse(9, "jdbc:access:///data/db.mdb?charSet=Cp1252&readOnly=true", info);
        assertEquals("/data/db.mdb", context.path);
        assertEquals("Cp1252", context.encoding);
        assertEquals("true", context.properties.getProperty("readOnly"));
        assertEquals("x", context.properties.getProperty("password"));
        assertThrows(SQLException.class, () -> UrlParser.parse(9, "jdbc:access://host:6001/db.mdb", null));
    }

    @Test
    void opensAnMdbAndListsItsTablesAndColumns(@TempDir Path dir) throws Exception {
        File file = TestDatabases.writeShop(dir.resolve("shop.mdb").toFile());
        Class.forName("com.valsalia.sql.access.AccessDriver");
        try (Connection connection = DriverManager.getConnection("jdbc:access:" + file)) {
            DatabaseMetaData meta = connection.getMetaData();
            ResultSet tables = meta.getTables(null, null, "%", new String[] {"TABLE"});
            assertTrue(tables.next());
            assertEquals("Orders", tables.getString("TABLE_NAME"));
            assertTrue(tables.next());
            assertEquals("People", tables.getString("TABLE_NAME"));
            assertFalse(tables.next());
            ResultSet columns = meta.getColumns(null, null, "People", "%");
            assertTrue(columns.next());
            assertEquals("Id", columns.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, columns.getInt("DATA_TYPE"));
            assertTrue(columns.next());
            assertEquals("Name", columns.getString("COLUMN_NAME"));
            assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
            assertEquals(255, columns.getInt("COLUMN_SIZE"));
            assertEquals(2, columns.getInt("ORDINAL_POSITION"));
            assertFalse(columns.next());
            ResultSet keys = meta.getPrimaryKeys(null, null, "People");
            assertTrue(keys.next());
            assertEquals("Id", keys.getString("COLUMN_NAME"));
            assertEquals(List.of("PrimaryKey 1 Id A"), indexRows(meta, "People"));
            // PeopleOrders is the foreign-key index the relationship adds
            assertEquals(List.of("PeopleOrders 1 PersonId A", "PersonOrder 1 PersonId A", "PersonOrder 2 OrderNo D"),
                    indexRows(meta, "Orders"));
            ResultSet imported = meta.getImportedKeys(null, null, "Orders");
            assertTrue(imported.next());
            assertEquals("People", imported.getString("PKTABLE_NAME"));
            assertEquals("PersonId", imported.getString("FKCOLUMN_NAME"));
            assertEquals(DatabaseMetaData.importedKeyCascade, imported.getInt("DELETE_RULE"));
            assertThrows(SQLFeatureNotSupportedException.class, () -> connection.createStatement().executeQuery("SELECT * FROM People"));
        }
    }

    /** A table's getIndexInfo rows: index name, the column's place in it, its name and order. */
    private static List<String> indexRows(DatabaseMetaData meta, String table) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = meta.getIndexInfo(null, null, table, false, false)) {
            while (rs.next()) {
                rows.add(rs.getString("INDEX_NAME") + " " + rs.getShort("ORDINAL_POSITION") + " " + rs.getString("COLUMN_NAME")
                        + " " + rs.getString("ASC_OR_DESC"));
            }
        }
        return rows;
    }

    @Test
    void refusesAFileThatIsNoAccessDatabase(@TempDir Path dir) throws Exception {
        Path junk = java.nio.file.Files.write(dir.resolve("junk.mdb"), new byte[100]);
        Class.forName("com.valsalia.sql.access.AccessDriver");
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:access:" + junk));
        assertEquals("An invalid Access database file", e.getMessage());
    }
}
