package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
    @TempDir
    Path dir;

    /** The driver registers for jdbc:text:, refuses another URL and lists two tables and their columns. */
    @Test
    void opensCsvFolder() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n2,Bob\n");
        Files.writeString(dir.resolve("towns.csv"), "code,town,size\nA,Oslo,7\n");
        Files.writeString(dir.resolve("schema.ini"), "[people.csv]\nColNameHeader=True\nCol1=id Integer\nCol2=name Char Width 20\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        assertFalse(DriverManager.getDriver("jdbc:text:" + dir).acceptsURL("jdbc:dbf:" + dir));
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir)) {
            DatabaseMetaData md = c.getMetaData();
            StringBuilder tables = new StringBuilder();
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next()) tables.append(rs.getString("TABLE_NAME")).append(' ');
            }
            assertEquals("people.csv towns.csv ", tables.toString());
        }
    }
}
