package com.valsalia.sql.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLDriverTest {
    @TempDir
    Path dir;

    private static List<String> rows(ResultSet rs, int... columns) throws Exception {
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int c : columns)
                row.append(row.length() > 0 ? " " : "").append(rs.getString(c));
            out.add(row.toString());
        }
        return out;
    }

    @Test
    void driverRegistersOpensXmlFilesAndListsTheirTablesAndColumns() throws Exception {
        Files.writeString(dir.resolve("people.xml"),
                "<?xml version=\"1.0\"?><people><person id=\"1\"><name>Ann</name></person></people>");
        Files.writeString(dir.resolve("towns.xml"),
                "<?xml version=\"1.0\"?><towns><town><code>7</code><title>Rome</title></town></towns>");
        Class.forName("com.valsalia.sql.xml.XMLDriver");
        String url = "jdbc:xml:" + dir;
        assertInstanceOf(XMLDriver.class, DriverManager.getDriver(url));
        assertFalse(new XMLDriver().acceptsURL("jdbc:dbf:" + dir));
        assertNull(new XMLDriver().connect("jdbc:dbf:" + dir, null));
        try (Connection c = DriverManager.getConnection(url + "?user=ann")) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals("ann", md.getUserName());
            assertEquals(List.of("people TABLE", "towns TABLE"), rows(md.getTables(null, null, "%", null), 3, 4));
            assertEquals(List.of("people @id", "people name", "towns code", "towns title"),
                    rows(md.getColumns(null, null, "%", "%"), 3, 4));
        }
    }

    @Test
    void aMissingFolderOrAFileOfAnotherKindIsRefused() throws Exception {
        Files.writeString(dir.resolve("notes.txt"), "not xml");
        XMLDriver driver = new XMLDriver();
        assertThrows(java.sql.SQLException.class, () -> driver.connect("jdbc:xml:" + dir.resolve("missing"), null));
        assertThrows(java.sql.SQLException.class, () -> driver.connect("jdbc:xml:" + dir.resolve("notes.txt"), null));
        Files.writeString(dir.resolve("empty.xml"), "");
        try (Connection c = driver.connect("jdbc:xml:" + dir, null)) {
            assertThrows(java.sql.SQLException.class, () -> c.getMetaData().getColumns(null, null, "empty", "%"));
        }
    }

    @Test
    void patternsPickTablesFoldersAndColumnsCaseAside() throws Exception {
        Files.writeString(dir.resolve("people.xml"), "<people><person><name>Ann</name><nick>A</nick></person></people>");
        Files.writeString(dir.resolve("towns.xml"), "<towns><town><code>7</code></town></towns>");
        Files.createDirectories(dir.resolve("old"));
        Files.writeString(dir.resolve("old/archive.xml"), "<archive><entry><n>1</n></entry></archive>");
        try (Connection c = new XMLDriver().connect("jdbc:xml:" + dir, null)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("towns.xml towns"), rows(md.getTables(null, null, "to%", null), 2, 3));
            assertEquals(List.of("OLD/archive.xml archive"), rows(md.getTables(null, "OLD%", "%", null), 2, 3));
            assertEquals(List.of("archive n", "people name", "people nick"), rows(md.getColumns(null, null, "%", "N%"), 3, 4));
        }
    }
}
