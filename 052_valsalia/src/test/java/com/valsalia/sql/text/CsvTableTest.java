package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.StorageFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text driver's CSV storage on a file the test writes: the header names the columns, sampled
 * values give their types, and the records come back as fixed-width rows.
 */
class CsvTableTest {
    @TempDir
    Path dir;

    @Test
    void readsHeaderTypesAndRecords() throws Exception {
        Path csv = dir.resolve("people.csv");
        Files.write(csv, "id,name,born\n1,Ann,2001-02-03\n2,\"Bo, Jr\",1999-12-31\n".getBytes("US-ASCII"));
        Properties props = new Properties();
        props.setProperty("tmpdir", dir.toString());
        DriverConfig config = new DriverConfig(0, null, props, null);
        LocalFile file = new LocalFile(csv.toFile());
        AbstractStorage store = StorageFactory.openStorage(file, 0, 0, config);
        ReaderOptions layout = new ReaderOptions(
                new CharsetInfo((byte) ',', Byte.valueOf((byte) '"'), null, 0, true, false, false, 0, false, false));

        CsvTable table = new CsvTable(store, file, layout, null, 0, 0, config);

        assertEquals(3, layout.columns.length);
        assertEquals("id", layout.columns[0].getTypeName());
        assertEquals("name", layout.columns[1].getTypeName());
        assertEquals("born", layout.columns[2].getTypeName());
        assertEquals(Types.INTEGER, layout.columns[0].getSqlType());
        assertEquals(Types.LONGVARCHAR, layout.columns[1].getSqlType());
        assertEquals(Types.DATE, layout.columns[2].getSqlType());

        // The table's owner (TextTable) hands it the blank record that empty records read as.
        table.setBlankRow(new byte[layout.rowWidth]);
        byte[] rows = new byte[layout.rowWidth * 3];
        table.seek(layout.dataStart);
        assertEquals(2 * layout.rowWidth, table.read(rows, 0, rows.length));
        int second = layout.rowWidth;
        assertEquals(Integer.valueOf(2), field(rows, second, layout.columns[0]));
        assertEquals(Date.valueOf("1999-12-31"), field(rows, second, layout.columns[2]));
        ColumnValue name = layout.columns[1];
        assertEquals(6, rows[second + name.byteLength]);
        byte[] text = new byte[6];
        System.arraycopy(rows, second + name.byteLength + 1, text, 0, 6);
        assertArrayEquals("Bo, Jr".getBytes("US-ASCII"), text);
    }

    /** A quoted value keeps its line breaks, also more of them than an index entry's 12 bytes. */
    @Test
    void quotedValueKeepsItsLineBreaks() throws Exception {
        Path csv = dir.resolve("notes.csv");
        String note = "a\r\n\r\n\r\n\r\n\r\n\r\n\r\nb";
        Files.write(csv, ("id,note\n1,\"" + note + "\"\n2,x\n").getBytes("US-ASCII"));
        ReaderOptions layout = new ReaderOptions(
                new CharsetInfo((byte) ',', Byte.valueOf((byte) '"'), null, 0, true, false, false, 0, false, false));
        CsvTable table = open(csv, layout, 0);

        byte[] rows = new byte[layout.rowWidth * 3];
        table.seek(layout.dataStart);
        assertEquals(2 * layout.rowWidth, table.read(rows, 0, rows.length));
        ColumnValue column = layout.columns[1];
        assertEquals(note.length(), rows[column.byteLength]);
        assertEquals(note, new String(rows, column.byteLength + 1, note.length(), "US-ASCII"));
    }

    /**
     * A record rewritten longer while the records after it are not indexed yet is blanked and
     * appended at the end; the records after it stay whole.
     */
    @Test
    void longerRecordMovesBehindUnindexedRecords() throws Exception {
        Path csv = dir.resolve("people.csv");
        Files.write(csv, "id,name\n1,Ann\n2,Bob\n3,Cy\n".getBytes("US-ASCII"));
        // Only the first record is sampled, so only it is indexed.
        ReaderOptions layout = new ReaderOptions(
                new CharsetInfo((byte) ',', Byte.valueOf((byte) '"'), null, 0, true, false, false, 1, false, false));
        CsvTable table = open(csv, layout, 1);
        ColumnValue id = layout.columns[0];
        byte[] row = new byte[layout.rowWidth];
        table.seek(layout.dataStart);
        table.read(row, 0, row.length);
        ColumnValue.writeObject(row, id.byteLength, id.getWidth(), id, Integer.valueOf(1000000), null);
        table.seek(layout.dataStart);
        table.write(row, 0, row.length);

        assertEquals("id,name\n\r\n\r\n\r\n2,Bob\n3,Cy\n1000000,Ann\r\n", new String(Files.readAllBytes(csv), "US-ASCII"));
        byte[] rows = new byte[layout.rowWidth * 5];
        table.seek(layout.dataStart);
        assertEquals(4 * layout.rowWidth, table.read(rows, 0, rows.length));
        assertEquals(Integer.valueOf(3), field(rows, 2 * layout.rowWidth, id));
        assertEquals(Integer.valueOf(1000000), field(rows, 3 * layout.rowWidth, id));
    }

    private CsvTable open(Path csv, ReaderOptions layout, int level) throws Exception {
        Properties props = new Properties();
        props.setProperty("tmpdir", dir.toString());
        DriverConfig config = new DriverConfig(0, null, props, null);
        LocalFile file = new LocalFile(csv.toFile());
        CsvTable table = new CsvTable(StorageFactory.openStorage(file, level, 0, config), file, layout, null, level, 0, config);
        table.setBlankRow(new byte[layout.rowWidth]);
        return table;
    }

    private static Object field(byte[] rows, int row, ColumnValue column) throws Exception {
        return ColumnValue.decodeValue(rows, row + column.byteLength, column.getWidth(), column, 0, null);
    }
}
