package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text driver on a folder of .csv files, as a user opens it through DriverManager. */
class TextDriverTest {
    @TempDir
    Path db;

    @Test
    void opensAFolderOfCsvFilesAndListsTheirTablesAndColumns() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n2,pear\n".getBytes());
        Files.write(db.resolve("stock.csv"), "code,qty,price\nA,3,1.5\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:text:" + db;
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof TextDriver);
        assertFalse(driver.acceptsURL("jdbc:dbf:" + db));
        assertNull(driver.connect("jdbc:dbf:" + db, new Properties()));

        Properties info = new Properties();
        info.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, info)) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<>();
            ResultSet rs = md.getTables(null, null, "%", null);
            while (rs.next())
                tables.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
            assertEquals(List.of("fruit:TABLE", "stock:TABLE"), tables);
            List<String> columns = new ArrayList<>();
            rs = md.getColumns(null, null, "%", null);
            while (rs.next())
                columns.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + "@" + rs.getInt("ORDINAL_POSITION"));
            assertEquals(List.of("fruit.id@1", "fruit.name@2", "stock.code@1", "stock.qty@2", "stock.price@3"), columns);
            // statements stop at the parser, whose tables are empty in this release
            SQLException parse = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM fruit"));
            assertTrue(parse.getMessage().startsWith("Can't parse"), parse.getMessage());
        }
    }

    @Test
    void turnsASchemaIniIntoTheSqlThatDefinesItsTables() throws Exception {
        Files.write(db.resolve("fruit.csv"), "id,name\n1,apple\n".getBytes());
        Files.write(db.resolve("schema.ini"),
                "[fruit.csv]\nColNameHeader=True\nFormat=CSVDelimited\nCol1=id Integer\nCol2=name Char Width 20\n".getBytes());
        assertEquals("CREATE TABLE \"fruit.csv\" (\"id\" INTEGER, \"name\" VARCHAR(20), _CSV_Header BOOLEAN DEFAULT true,"
                + " _CSV_Separator CHAR(1) DEFAULT ',')", OpenAPI.loadSchemaIniFile(db.resolve("schema.ini").toString()));
    }
}
