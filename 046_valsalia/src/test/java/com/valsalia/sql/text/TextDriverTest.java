package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ResultRows;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ColumnUpdate;
import com.valsalia.sql.HxttDataSource;
import com.valsalia.sql.common.TableSpec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {

    @Test
    void driverOpensAFolderOfCsvTablesAndListsTheirColumns(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\r\n1,Ann\r\n2,Bob\r\n");
        Files.writeString(dir.resolve("towns.csv"), "town,size\r\nOslo,700\r\n");
        Files.createDirectories(dir.resolve("old"));
        Class.forName("com.valsalia.sql.text.TextDriver");
        assertTrue(DriverManager.getDriver("jdbc:text:" + dir).acceptsURL("jdbc:text:" + dir));
        assertFalse(new TextDriver().acceptsURL("jdbc:dbf:" + dir));
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection con = DriverManager.getConnection("jdbc:text:" + dir, props)) {
            DatabaseMetaData md = con.getMetaData();
            ResultSet tables = md.getTables(null, null, "%", null);
            StringBuilder names = new StringBuilder();
            while (tables.next()) names.append(tables.getString("TABLE_NAME")).append(' ');
            assertEquals("people towns ", names.toString());
            ResultSet columns = md.getColumns(null, null, "people", null);
            StringBuilder cols = new StringBuilder();
            while (columns.next()) cols.append(columns.getString("COLUMN_NAME")).append(' ');
            assertEquals("id name ", cols.toString());
            ResultSet privileges = md.getColumnPrivileges(null, null, "people", "name");
            assertTrue(privileges.next());
            assertEquals("name", privileges.getString("COLUMN_NAME"));
            ResultSet schemas = md.getSchemas();
            assertTrue(schemas.next());
            assertEquals("\".\"", schemas.getString(1));
            assertTrue(schemas.next());
            assertEquals("old", schemas.getString(1));
        }
    }

    @Test
    void schemaFileBecomesCreateTableScriptsThatStopAtTheParser(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("people.csv"), "1,Ann\r\n");
        Files.writeString(dir.resolve("schema.ini"),
            "[people.csv]\r\nFormat=CSVDelimited\r\nCol1=id Integer\r\nCol2=name Text Width 20\r\n");
        assertEquals("create table  \"people.csv\" (id INTEGER,name char( 20),_CSV_Separator char(1) default ',')",
            OpenAPI.loadSchemaIniFile(dir.resolve("schema.ini").toString()).trim());
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("odbcSchemaFile", "schema.ini");
        assertThrows(SQLFeatureNotSupportedException.class, () -> DriverManager.getConnection("jdbc:text:" + dir, props));
    }

    @Test
    void dataSourceOpensTheFolderItsUrlNames(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("towns.csv"), "Oslo,700\r\n");
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:text:" + dir);
        try (Connection con = ds.getConnection()) {
            ResultSet tables = con.getMetaData().getTables(null, null, "%", null);
            assertTrue(tables.next());
            assertEquals("towns", tables.getString("TABLE_NAME"));
            assertFalse(tables.next());
        }
    }

    @Test
    void insertedRowsFollowTheRowsOfTheCsvFileAndUpdateChangesEach(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("people.csv"), "id,name\r\n1,Ann\r\n2,Bob\r\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        try (Connection con = DriverManager.getConnection("jdbc:text:" + dir, props)) {
            TableSpec table = new TableSpec();
            table.setName("people.csv");
            ResultRows rows = new ResultRows();
            rows.add(new Object[] {3, "Cid"});
            assertEquals(1, ((CsvDatabase) con).insertRows(false, table, null, rows));
            assertEquals(java.util.List.of("id,name", "1,Ann", "2,Bob", "3,Cid"), Files.readAllLines(dir.resolve("people.csv")));
            assertEquals(3, ((CsvDatabase) con).updateRows(false, table, null, true, new ColumnUpdate[] {new ColumnUpdate(1, "Zed")}));
        }
        java.util.List<String> lines = new java.util.ArrayList<>(Files.readAllLines(dir.resolve("people.csv")));
        lines.removeIf(String::isEmpty);
        java.util.Collections.sort(lines);
        assertEquals(java.util.List.of("1,Zed", "2,Zed", "3,Zed", "id,name"), lines);
    }

    @Test
    void updateRewritesAGrowingVariableLengthRowThatEndsTheFileWithoutANewline(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection con = DriverManager.getConnection("jdbc:text:" + dir, new Properties())) {
            TableSpec table = new TableSpec();
            table.setName("notes");
            ColumnInfo id = new ColumnInfo(java.sql.Types.CHAR, 3, 0, null);
            id.setName("id");
            ColumnInfo note = new ColumnInfo(java.sql.Types.LONGVARCHAR, 0, 0, null);
            note.setName("note");
            note.setDefaultValue("\n");
            ResultRows columns = new ResultRows();
            columns.add(id);
            columns.add(note);
            assertEquals(1, ((CsvDatabase) con).createTable(false, table, columns, null));
            Files.writeString(dir.resolve("notes.BIN"), "001abc");
            assertEquals(1, ((CsvDatabase) con).updateRows(false, table, null, true, new ColumnUpdate[] {new ColumnUpdate(1, "longer")}));
        }
        assertEquals("001longer\n", Files.readString(dir.resolve("notes.BIN")));
    }
}
