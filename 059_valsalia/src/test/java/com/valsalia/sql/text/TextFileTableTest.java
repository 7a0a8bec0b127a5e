package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.DiskFile;
import com.valsalia.sql.Column;
import com.valsalia.sql.common.QualifiedName;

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
 * each field is read back by row and column; a short row reads as null where it has no field. A
 * cursor over the table finds columns by name in any case and stops after the last row. A
 * byte-order mark is skipped and its charset reads the file.
 */
class TextFileTableTest {

    private static TextFileTable open(Path dir, TableInfo info) throws Exception {
        File csv = dir.resolve("t1.csv").toFile();
        Files.write(csv.toPath(), "id,name,price\r\n1,Ann,2.50\r\n2,Bob,10\r\n3,Cy\r\n".getBytes(StandardCharsets.US_ASCII));
        return TextFileTable.open("t1", new DiskFile(csv), info, 1, new ArchiveSettings(0, null, new Properties(), null));
    }

    @Test
    void csvFileIsReadByRowAndColumn(@TempDir Path dir) throws Exception {
        TableInfo info = new TableInfo();
        TextFileTable table = open(dir, info);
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

    @Test
    void aShortRowInTheMiddleLeavesTheNextRowsInPlace(@TempDir Path dir) throws Exception {
        File csv = dir.resolve("short.csv").toFile();
        Files.write(csv.toPath(), "id,name\r\n1,a\r\n2\r\n3,c\r\n".getBytes(StandardCharsets.US_ASCII));
        TableInfo info = new TableInfo();
        TextFileTable table = TextFileTable.open("short", new DiskFile(csv), info, 1,
                new ArchiveSettings(0, null, new Properties(), null));
        try {
            assertEquals(3, table.getRowCount(true));
            assertNull(table.readCellValue(2, info.columns[1], null));
            assertEquals("c", table.readCellValue(3, info.columns[1], null));
        } finally {
            table.close();
        }
    }

    @Test
    void cursorFindsColumnsAndMovesOverTheRows(@TempDir Path dir) throws Exception {
        TextFileTable table = open(dir, new TableInfo());
        try {
            TextResultSet rows = new TextResultSet(new QualifiedName(null, null, "t1", null), table, 1, null);
            Column name = rows.getCellByName("NAME");
            assertNull(rows.getCellByName("nope"));
            assertEquals(true, rows.moveRelative(2));
            assertEquals("Bob", rows.getCellValue(name, 0, null));
            assertFalse(rows.moveRelative(2));
            assertEquals(4, rows.getRow());
        } finally {
            table.close();
        }
    }

    @Test
    void byteOrderMarkIsSkippedAndNamesTheCharset(@TempDir Path dir) throws Exception {
        File csv = dir.resolve("bom.csv").toFile();
        Files.write(csv.toPath(), "\uFEFFid,name\n1,\u00C4nn\n".getBytes(StandardCharsets.UTF_8));
        TableInfo info = new TableInfo();
        TextFileTable table = TextFileTable.open("bom", new DiskFile(csv), info, 1,
                new ArchiveSettings(0, null, new Properties(), null));
        try {
            assertEquals(0, table.findColumn("id"));
            assertEquals("\u00C4nn", table.readCellValue(1, info.columns[1], "ISO-8859-1"));
        } finally {
            table.close();
        }
    }
}
