package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An ODBC schema file as the script of CREATE TABLEs a text connection runs. */
class SchemaIniTest {
    @TempDir
    Path dir;

    @Test
    void sectionsOfExistingFilesBecomeCreateTables() throws Exception {
        Files.write(dir.resolve("a.csv"), "x;y\n".getBytes());
        Files.write(dir.resolve("schema.ini"), ("[a.csv]\nColNameHeader=True\nFormat=Delimited(;)\n"
                + "Col1=ID Long\nCol2=\"Full Name\" Text Width 20\n[gone.csv]\nCol1=A Long\n").getBytes());
        FileOptions options = new FileOptions(0, null, null, null);
        AbstractFile ini = FileFactory.getFile(dir.resolve("schema.ini").toString(), options);
        AbstractFile owner = FileFactory.getFile(dir.toString(), options);
        String table = "CREATE TABLE \"a.csv\" (ID INTEGER,\"Full Name\" VARCHAR(20),"
                + "_CSV_Separator varchar default ';',_CSV_Header boolean default true)";
        assertEquals(table, SchemaIni.generateSql(ini, owner, false, null));
        assertEquals(table + ";\r\nCREATE TABLE \"gone.csv\" (A INTEGER,_CSV_Separator varchar default ',',"
                + "_CSV_Header boolean default false)", SchemaIni.generateSql(ini, owner, true, null));
    }
}
