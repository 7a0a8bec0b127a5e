package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.DiskFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** schema.ini of a text database turned into the table definitions the driver reads. */
class SchemaIniTest {
    @TempDir
    Path dir;

    private String load(String ini) throws Exception {
        File file = dir.resolve("schema.ini").toFile();
        Files.write(file.toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
        return OpenAPI.loadSchemaIniFile(new DiskFile(file));
    }

    @Test
    void givesOneCreateTablePerSection() throws Exception {
        String schema = load("# orders and items\n"
                + "[orders.csv]\nColNameHeader=True\nFormat=Delimited(;)\nCol1=id Integer\nCol2=customer Text Width 30\n"
                + "[items.csv]\nFormat=CSVDelimited\nCol1=code Char Width 8\nCol2=price Currency\nCol3=sold DateTime\n");
        List<String> tables = Arrays.asList(schema.split(";(?=\\s*create table)"));
        assertEquals(2, tables.size());
        assertTrue(tables.contains(" create table  \"orders.csv\" (id INTEGER,customer char( 30),"
                + "_CSV_Separator char(1) default ';',_CSV_Header boolean default true)"), schema);
        assertTrue(tables.contains(" create table  \"items.csv\" (code char( 8),price NUMERIC(14,2),"
                + "sold TIMESTAMP('yyyy-MM-dd hh:mm:ss'),_CSV_Separator char(1) default ',',_CSV_Header boolean default false)"), schema);
    }

    @Test
    void givesNoTablesForAFileWithoutSections() throws Exception {
        assertEquals("", load("# no tables yet\n"));
    }

    @Test
    void refusesAGapInTheColumns() {
        SQLException e = assertThrows(SQLException.class, () -> load("[a.txt]\nCol1=x Integer\nCol3=z Integer\n"));
        assertTrue(e.getMessage().contains("2 column at a.txt"), e.getMessage());
    }
}
