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

/** A CSV file seen through its record view, as the text table handle reads it. */
class CsvTableTest {
    @TempDir
    Path dir;

    @Test
    void readsTheLinesAsFixedWidthRecords() throws Exception {
        File file = dir.resolve("people.csv").toFile();
        Files.write(file.toPath(), "id,name\n1,ann\n2,bob\n".getBytes(StandardCharsets.ISO_8859_1));
        OpenOptions options = new OpenOptions(0, null, null, null);
        TableDescriptor table = new TableDescriptor(
                new CsvFormat((byte) ',', CsvFormat.QUOTE_BYTE, null, 0, true, false, false, -1));
        CsvTable records = new CsvTable(FileAccessFactory.open(new DiskFile(file), 6, 6, options),
                new DiskFile(dir.toFile()), table, null, 6, 6, options);

        assertEquals(2, table.columnCount);
        byte[] blank = new byte[table.stuffedColumnIndex];
        Arrays.fill(blank, (byte) ' ');
        records.setRowTemplate(blank);
        assertEquals(table.maxColumnWidth + 2L * table.stuffedColumnIndex, records.length());
        byte[] row = new byte[table.stuffedColumnIndex];
        assertEquals(row.length, records.readAt(table.maxColumnWidth + table.stuffedColumnIndex, row));
        // Each field of the record is its value's length in a byte, then the value.
        ColumnCodec id = table.columns[0], name = table.columns[1];
        assertEquals("2", new String(row, id.length + 1, row[id.length], StandardCharsets.ISO_8859_1));
        assertEquals("bob", new String(row, name.length + 1, row[name.length], StandardCharsets.ISO_8859_1));
        records.close();
    }

    @Test
    void appendsARecordAsALine() throws Exception {
        File file = dir.resolve("people.csv").toFile();
        Files.write(file.toPath(), "id,name\n1,ann\n".getBytes(StandardCharsets.ISO_8859_1));
        OpenOptions options = new OpenOptions(0, null, null, null);
        TableDescriptor table = new TableDescriptor(
                new CsvFormat((byte) ',', CsvFormat.QUOTE_BYTE, null, 0, true, false, false, -1));
        CsvTable records = new CsvTable(FileAccessFactory.open(new DiskFile(file), 0, 6, options),
                new DiskFile(dir.toFile()), table, null, 0, 6, options);
        byte[] row = new byte[table.stuffedColumnIndex];
        Arrays.fill(row, (byte) ' ');
        ColumnCodec id = table.columns[0], name = table.columns[1];
        row[id.length] = 1;
        row[id.length + 1] = '2';
        row[name.length] = 3;
        System.arraycopy("bob".getBytes(StandardCharsets.ISO_8859_1), 0, row, name.length + 1, 3);

        records.writeAt(table.maxColumnWidth + table.stuffedColumnIndex, row);
        records.close();
        assertEquals("id,name\n1,ann\n2,bob", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).trim());
    }

    @Test
    void emptiesToTheHeader() throws Exception {
        File file = dir.resolve("people.csv").toFile();
        Files.write(file.toPath(), "id,name\n1,ann\n2,bob\n".getBytes(StandardCharsets.ISO_8859_1));
        OpenOptions options = new OpenOptions(0, null, null, null);
        TableDescriptor table = new TableDescriptor(
                new CsvFormat((byte) ',', CsvFormat.QUOTE_BYTE, null, 0, true, false, false, -1));
        CsvTable records = new CsvTable(FileAccessFactory.open(new DiskFile(file), 0, 6, options),
                new DiskFile(dir.toFile()), table, null, 6, 6, options);
        assertEquals(table.maxColumnWidth + 2L * table.stuffedColumnIndex, records.length());

        records.truncate(table.maxColumnWidth);
        assertEquals(table.maxColumnWidth, records.length());
        assertEquals("id,name\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        records.close();
    }
}
