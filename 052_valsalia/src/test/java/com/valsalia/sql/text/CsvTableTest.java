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

    private static Object field(byte[] rows, int row, ColumnValue column) throws Exception {
        return ColumnValue.decodeValue(rows, row + column.byteLength, column.getWidth(), column, 0, null);
    }
}
