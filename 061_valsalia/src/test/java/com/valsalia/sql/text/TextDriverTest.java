package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
    static final String FRUIT = "id,name,price\n1,apple,1.5\n2,pear,2.25\n", PLACE = "code,city\nA,Oslo\n";

    @TempDir
    Path dir;

    /** The tables of the database and the columns of fruit.csv (name and SQL type). */
    static List<String> tablesAndColumns(String url) throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        List<String> found = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url, props)) {
            DatabaseMetaData meta = c.getMetaData();
            try (ResultSet rs = meta.getTables(null, null, "%", null)) {
                while (rs.next())
                    found.add(rs.getString(3));
            }
            try (ResultSet rs = meta.getColumns(null, null, "fruit.csv", "%")) {
                while (rs.next())
                    found.add(rs.getString(4) + " " + rs.getInt(5));
            }
        }
        return found;
    }

    static final List<String> EXPECTED = Arrays.asList("fruit.csv", "place.csv", "id 4", "name -1", "price 8");

    @Test
    void csvDriverOpensFolderAndListsTablesAndColumns() throws Exception {
        Files.write(dir.resolve("fruit.csv"), FRUIT.getBytes());
        Files.write(dir.resolve("place.csv"), PLACE.getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Driver driver = DriverManager.getDriver("jdbc:csv:" + dir);
        assertTrue(driver.acceptsURL("jdbc:text:" + dir));
        assertFalse(driver.acceptsURL("jdbc:dbf:" + dir));
        assertEquals(EXPECTED, tablesAndColumns("jdbc:csv:" + dir));
    }

    @Test
    void columnNullabilityAgreesWithIsNullable() throws Exception {
        Files.write(dir.resolve("fruit.csv"), FRUIT.getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:csv:" + dir);
                ResultSet rs = c.getMetaData().getColumns(null, null, "fruit.csv", "%")) {
            assertTrue(rs.next());
            assertEquals("YES".equals(rs.getString(18)) ? DatabaseMetaData.columnNullable
                    : DatabaseMetaData.columnNoNulls, rs.getInt(11));
        }
    }

    @Test
    void csvDriverOpensZipDatabase() throws Exception {
        Path zip = dir.resolve("db.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("fruit.csv"));
            z.write(FRUIT.getBytes());
            z.putNextEntry(new ZipEntry("place.csv"));
            z.write(PLACE.getBytes());
        }
        assertEquals(EXPECTED, tablesAndColumns("jdbc:csv:" + zip));
    }
}
