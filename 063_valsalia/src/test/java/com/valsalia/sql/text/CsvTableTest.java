package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.OpenOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A CSV file seen through its record view, as the text table handle reads and writes it. */
class CsvTableTest {
    @TempDir
    Path dir;

    private File file;
    private TableDescriptor table;

    private CsvTable open(String content, int mode) throws Exception {
        file = dir.resolve("people.csv").toFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        OpenOptions options = new OpenOptions(0, null, null, null);
        table = new TableDescriptor(new CsvFormat((byte) ',', CsvFormat.QUOTE_BYTE, null, 0, true, false, false, -1));
        CsvTable records = new CsvTable(FileAccessFactory.open(new DiskFile(file), mode, 6, options),
                new DiskFile(dir.toFile()), table, null, mode, 6, options);
        byte[] blank = new byte[table.stuffedColumnIndex];
        Arrays.fill(blank, (byte) ' ');
        records.setRowTemplate(blank);
        return records;
    }

    private String text() throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    // Each field of a record is its value's length in a byte, then the value.
    private String field(byte[] row, int column) {
        int at = table.columns[column].length;
        return new String(row, at + 1, row[at], StandardCharsets.ISO_8859_1);
    }

    @Test
    void readsTheLinesAsFixedWidthRecords() throws Exception {
        CsvTable records = open("id,name\n1,ann\n2,bob\n", 6);
        assertEquals(2, table.columnCount);
        assertEquals(table.maxColumnWidth + 2L * table.stuffedColumnIndex, records.length());
        byte[] row = new byte[table.stuffedColumnIndex];
        assertEquals(row.length, records.readAt(table.maxColumnWidth + table.stuffedColumnIndex, row));
        assertEquals("2", field(row, 0));
        assertEquals("bob", field(row, 1));
        records.close();
    }

    @Test
    void keepsTheLineBreaksInsideAQuotedValue() throws Exception {
        CsvTable records = open("id,name\n1,\"a\r\n\r\n\r\n\r\n\r\n\r\n\r\nb\"\n2,bob\n", 6);
        assertEquals(table.maxColumnWidth + 2L * table.stuffedColumnIndex, records.length());
        byte[] row = new byte[table.stuffedColumnIndex];
        assertEquals(row.length, records.readAt(table.maxColumnWidth, row));
        assertEquals("a\r\n\r\n\r\n\r\n\r\n\r\n\r\nb", field(row, 1));
        records.close();
    }

    @Test
    void appendsARecordAsALine() throws Exception {
        CsvTable records = open("id,name\n1,ann\n", 0);
        byte[] row = new byte[table.stuffedColumnIndex];
        Arrays.fill(row, (byte) ' ');
        int id = table.columns[0].length, name = table.columns[1].length;
        row[id] = 1;
        row[id + 1] = '2';
        row[name] = 3;
        System.arraycopy("bob".getBytes(StandardCharsets.ISO_8859_1), 0, row, name + 1, 3);
        records.writeAt(table.maxColumnWidth + table.stuffedColumnIndex, row);
        records.close();
        assertEquals("id,name\n1,ann\n2,bob", text().trim());
    }

    @Test
    void movesAGrownEarlyRecordToTheEndAndKeepsTheNextOne() throws Exception {
        CsvTable records = open("id,name\n1,ann\n2,bob\n", 0);
        byte[] row = new byte[table.stuffedColumnIndex];
        Arrays.fill(row, (byte) ' ');
        int id = table.columns[0].length, name = table.columns[1].length;
        row[id] = 1;
        row[id + 1] = '1';
        row[name] = 9;
        System.arraycopy("annabelle".getBytes(StandardCharsets.ISO_8859_1), 0, row, name + 1, 9);
        records.writeAt(table.maxColumnWidth, row);
        assertEquals(row.length, records.readAt(table.maxColumnWidth + table.stuffedColumnIndex, row));
        assertEquals("bob", field(row, 1));
        assertEquals(row.length, records.readAt(table.maxColumnWidth + 2L * table.stuffedColumnIndex, row));
        assertEquals("annabelle", field(row, 1));
        records.close();
        assertEquals("id,name\n\r\n\r\n\r\n2,bob\n1,annabelle", text());
    }

    @Test
    void emptiesToTheHeader() throws Exception {
        CsvTable records = open("id,name\n1,ann\n2,bob\n", 0);
        assertEquals(table.maxColumnWidth + 2L * table.stuffedColumnIndex, records.length());
        records.truncate(table.maxColumnWidth);
        assertEquals(table.maxColumnWidth, records.length());
        assertEquals("id,name\n", text());
        records.close();
    }
}
