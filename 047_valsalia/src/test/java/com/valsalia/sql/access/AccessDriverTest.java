package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.IndexBuilder;
import com.healthmarketscience.jackcess.RelationshipBuilder;
import com.healthmarketscience.jackcess.TableBuilder;
import com.valsalia.security.StreamCipher;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AccessDriverTest {
    @TempDir
    Path dir;

    /**
     * Writes shop.mdb (Access 2000): People (Id, its primary key, Name) with Ann, Orders (OrderNo,
     * PersonId referencing People.Id, Note) with order 7.
     * This release's header key tables are blank (placeholders), so the header's password field is
     * written as this release reads "no password": the key stream of the blank key.
     */
    public static File writeShop(File file) throws Exception {
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file)) {
            new TableBuilder("People").addColumn(new ColumnBuilder("Id", DataType.LONG))
                    .addColumn(new ColumnBuilder("Name", DataType.TEXT))
                    .addIndex(new IndexBuilder("PrimaryKey").addColumns("Id").setPrimaryKey()).toTable(db).addRow(1, "Ann");
            new TableBuilder("Orders").addColumn(new ColumnBuilder("OrderNo", DataType.LONG))
                    .addColumn(new ColumnBuilder("PersonId", DataType.LONG))
                    .addColumn(new ColumnBuilder("Note", DataType.MEMO)).toTable(db).addRow(7, 1, "first");
            new RelationshipBuilder("People", "Orders").addColumns("Id", "PersonId").setReferentialIntegrity().toRelationship(db);
        }
        byte[] keyStream = new byte[128];
        StreamCipher rc4 = new StreamCipher();
        rc4.setKey(new byte[4]);
        rc4.process(keyStream, 0, keyStream.length);
        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            raw.seek(0x18 + 42);
            raw.write(keyStream, 42, 40);
            raw.seek(0x18 + 90);
            raw.write(keyStream, 90, 8);
        }
        return file;
    }

    @Test
    void driverRegistersForItsPrefixAndListsTheTablesOfAnMdb() throws Exception {
        String url = "jdbc:access:" + writeShop(dir.resolve("shop.mdb").toFile());
        Class.forName("com.valsalia.sql.access.AccessDriver");
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof AccessDriver);
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));
        try (Connection connection = DriverManager.getConnection(url)) {
            List<String> tables = new ArrayList<>();
            ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
            while (rs.next())
                tables.add(rs.getString("TABLE_NAME"));
            assertEquals(List.of("Orders", "People"), tables);
        }
        File notAccess = dir.resolve("notes.mdb").toFile();
        java.nio.file.Files.write(notAccess.toPath(), new byte[8192]);
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:access:" + notAccess));
        assertTrue(e.getMessage().contains("invalid Access database page"), e.getMessage());
    }

    @Test
    void columnsOfATableAreThoseOfTheFile() throws Exception {
        String url = "jdbc:access:" + writeShop(dir.resolve("shop.mdb").toFile());
        try (Connection connection = new AccessDriver().connect(url, new java.util.Properties())) {
            List<String> columns = new ArrayList<>();
            ResultSet rs = connection.getMetaData().getColumns(null, null, "People", "%");
            while (rs.next())
                columns.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE"));
            assertEquals(List.of("Id INTEGER 4", "Name VARCHAR 255"), columns);
        }
    }

    @Test
    void keysOfTheTablesAreThoseOfTheFile() throws Exception {
        String url = "jdbc:access:" + writeShop(dir.resolve("shop.mdb").toFile());
        try (Connection connection = new AccessDriver().connect(url, new java.util.Properties())) {
            ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, "People");
            assertTrue(rs.next());
            assertEquals("Id PrimaryKey", rs.getString("COLUMN_NAME") + " " + rs.getString("PK_NAME"));
            rs = connection.getMetaData().getImportedKeys(null, null, "Orders");
            assertTrue(rs.next());
            assertEquals("People.Id Orders.PersonId", rs.getString("PKTABLE_NAME") + "." + rs.getString("PKCOLUMN_NAME")
                    + " " + rs.getString("FKTABLE_NAME") + "." + rs.getString("FKCOLUMN_NAME"));
        }
    }
}
