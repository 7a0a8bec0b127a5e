package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OpenAPI.loadSchemaIniFile, the tool that turns a schema.ini into CREATE TABLE statements.
 */
class OpenAPITest {
    @TempDir
    Path dir;

    /** Sections whose table file is missing beside the schema.ini are left out. */
    @Test
    void turnsASchemaIniIntoCreateTableStatements() throws Exception {
        Path ini = dir.resolve("schema.ini");
        Files.writeString(dir.resolve("people.csv"), "");
        Files.writeString(ini, "# tables\n[people.csv]\nColNameHeader=True\nFormat=CSVDelimited\n"
                + "Col2=name Text Width 20\nCol1=id Integer\n[ghost.csv]\nCol1=x Integer\n");
        assertEquals(" create table  \"people.csv\" (id INTEGER,name char(20),"
                + "_CSV_Header boolean default true,_CSV_Separator char(1) default ',')",
                OpenAPI.loadSchemaIniFile(ini.toString()).replace(";", ""));

        Files.writeString(dir.resolve("prices.csv"), "");
        Files.writeString(ini, "[prices.csv]\nFormat=CSVDelimited\ncurrencydigits=4\nCol1=cost Currency\n");
        assertTrue(OpenAPI.loadSchemaIniFile(ini.toString()).contains("(cost NUMERIC(14,4),"));
    }

    @Test
    void fixedLengthColumnsNeedWidthsAndEndWithTheLineEnd() throws Exception {
        Path ini = dir.resolve("schema.ini");
        Files.writeString(dir.resolve("fixed.txt"), "");
        Files.writeString(ini, "[fixed.txt]\nFormat=FixedLength\nCol1=code Long Width 8\nCol2=day Date yyyy-MM-dd\n");
        assertEquals(" create table  \"fixed.txt\" (code NUMERIC(8,0),day DATE('yyyy-MM-dd'),"
                + " _StuffedColumn char(2) default '\\r\\n',_CSV_Separator char(1) default null)",
                OpenAPI.loadSchemaIniFile(ini.toString()));

        Files.writeString(ini, "[fixed.txt]\nFormat=FixedLength\nCol1=code Long\n");
        SQLException e = assertThrows(SQLException.class, () -> OpenAPI.loadSchemaIniFile(ini.toString()));
        assertTrue(e.getMessage().contains("should assign column width"));
    }
}
