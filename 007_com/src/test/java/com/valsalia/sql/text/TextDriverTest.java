package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
    @TempDir
    Path dir;

    /**
     * The driver registers for jdbc:text:, refuses another URL, and lists two tables, named as
     * getTables names them, with the columns their header lines name (a quoted name with a doubled
     * quote included) and their types; the schema file is read into its CREATE TABLE, which stops
     * at the empty parser.
     */
    @Test
    void opensCsvFolder() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n");
        Files.writeString(dir.resolve("towns.csv"), "code,\"to\"\"wn\",size\nA,\"Oslo, N\",7\n");
        Files.writeString(dir.resolve("schema.ini"),
                "[people.csv]\nColNameHeader=True\nCol1=id Integer\nCol2=name Char Width 20\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        assertFalse(DriverManager.getDriver("jdbc:text:" + dir).acceptsURL("jdbc:dbf:" + dir));
        try (Connection c = DriverManager.getConnection("jdbc:text:" + dir + "?_CSV_Header=true");
                ResultSet rs = c.getMetaData().getColumns(null, null, "%", "%")) {
            StringBuilder cols = new StringBuilder();
            while (rs.next()) {
                cols.append(rs.getString("TABLE_NAME")).append('.').append(rs.getString("COLUMN_NAME"))
                        .append(':').append(rs.getString("TYPE_NAME")).append(' ');
            }
            // tables named as getTables names them, columns typed
            assertEquals("people.csv.id:LONGVARCHAR people.csv.name:LONGVARCHAR towns.csv.code:LONGVARCHAR "
                    + "towns.csv.to\"wn:LONGVARCHAR towns.csv.size:LONGVARCHAR ", cols.toString());
        }
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:text:" + dir + "?odbcSchemaFile=schema.ini"));
        assertTrue(e.getMessage().contains("\"people.csv\" (id INTEGER,name char(20),_CSV_Header boolean default true,"
                + "_CSV_Separator char(1) default ',')"), e.getMessage());
    }

    /**
     * A schema file's quoted column name with no type is refused with the driver's error, and a
     * section whose file is missing leaves no separator in the script.
     */
    @Test
    void readsSchemaFile() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        Files.writeString(dir.resolve("schema.ini"), "[people.csv]\nCol1=\"First Name\"\n");
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:text:" + dir + "?odbcSchemaFile=schema.ini"));
        assertTrue(e.getMessage().contains("\"First Name\" in section people.csv should assign column type"),
                e.getMessage());
        Files.writeString(dir.resolve("schema.ini"), "[people.csv]\nCol1=id Integer\n[gone.csv]\nCol1=a Integer\n");
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                "jdbc:text:" + dir + "?odbcSchemaFile=schema.ini&createMissingFile4odbcSchemaFile=false"));
        assertTrue(e.getMessage().endsWith("default ',')!"), e.getMessage());
    }

    /** _CSV_Comment names the comment lines at the top of each file; all of them are skipped. */
    @Test
    void skipsEveryCommentLine() throws Exception {
        Files.writeString(dir.resolve("notes.csv"), "first\nsecond\nid,name\n1,Ann\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection(
                "jdbc:text:" + dir + "?_CSV_Header=true&_CSV_Comment=first\\nsecond");
                ResultSet rs = c.getMetaData().getColumns(null, null, "%", "%")) {
            StringBuilder cols = new StringBuilder();
            while (rs.next()) {
                cols.append(rs.getString("COLUMN_NAME")).append(' ');
            }
            assertEquals("id name ", cols.toString());
        }
    }

    /** A file whose last record has no line break opens (its rows are scanned when it opens). */
    @Test
    void opensFileWithoutFinalLineBreak() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection(
                "jdbc:text:" + dir + "?_CSV_Header=true&readOnlyMode=true&_CSV_Quoter=null");
                ResultSet rs = c.getMetaData().getColumns(null, null, "%", "%")) {
            StringBuilder cols = new StringBuilder();
            while (rs.next()) {
                cols.append(rs.getString("COLUMN_NAME")).append(' ');
            }
            assertEquals("id name ", cols.toString());
        }
    }
}
