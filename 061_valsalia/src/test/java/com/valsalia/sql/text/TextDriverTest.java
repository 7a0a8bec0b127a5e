package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
    @TempDir
    Path dir;

    @Test
    void csvDriverOpensFolderAndListsTablesAndColumns() throws Exception {
        Files.write(dir.resolve("fruit.csv"), "id,name,price\n1,apple,1.5\n2,pear,2.25\n".getBytes());
        Files.write(dir.resolve("place.csv"), "code,city\nA,Oslo\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:csv:" + dir;
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver.acceptsURL("jdbc:text:" + dir));
        assertFalse(driver.acceptsURL("jdbc:dbf:" + dir));
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, props)) {
            DatabaseMetaData meta = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, null, "%", null)) {
                while (rs.next())
                    tables.add(rs.getString(3));
            }
            assertEquals(Arrays.asList("fruit.csv", "place.csv"), tables);
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = meta.getColumns(null, null, "fruit.csv", "%")) {
                while (rs.next())
                    columns.add(rs.getString(4) + " " + rs.getInt(5));
            }
            assertEquals(Arrays.asList("id 4", "name -1", "price 8"), columns);
        }
    }
}
