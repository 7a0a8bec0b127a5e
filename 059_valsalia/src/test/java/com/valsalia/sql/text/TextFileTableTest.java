package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.DiskFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A .csv file read as a text table: the header names the columns, the rows give their types, and
 * each field is read back by row and column; a short row reads as null where it has no field.
 */
class TextFileTableTest {

    @Test
    void csvFileIsReadByRowAndColumn(@TempDir Path dir) throws Exception {
        File csv = dir.resolve("t1.csv").toFile();
        Files.write(csv.toPath(), "id,name,price\r\n1,Ann,2.50\r\n2,Bob,10\r\n3,Cy\r\n".getBytes(StandardCharsets.US_ASCII));
        TableInfo info = new TableInfo();
        TextFileTable table = TextFileTable.open("t1", new DiskFile(csv), info, 1,
                new ArchiveSettings(0, null, new Properties(), null));
        try {
            assertEquals(3, table.getRowCount(true));
            assertEquals(2, table.findColumn("price"));
            assertEquals(Types.INTEGER, info.columns[0].getSqlType());
            assertEquals(Types.DOUBLE, info.columns[2].getSqlType());
            assertEquals("Bob", table.readCellValue(2, info.columns[1], null));
            assertEquals("2.50", table.readCellValue(1, info.columns[2], null));
            assertEquals(null, table.readCellValue(3, info.columns[2], null));
        } finally {
            table.close();
        }
    }
}
