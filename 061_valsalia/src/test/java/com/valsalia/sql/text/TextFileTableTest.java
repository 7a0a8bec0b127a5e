package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.SQLState;
import com.valsalia.sql.PropertySettings;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.LobFile;
import com.valsalia.storage.MemoryBuffer;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.RootFileEntry;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextFileTableTest {

    @TempDir
    File dir;

    @Test
    void readsTypedRowsFromTheHeaderAndValues() throws Exception {
        File f = new File(dir, "t.csv");
        byte[] csv = "id,name,price\n1,\"Smith, \"\"J\"\"\",2.5\n2,Lee,3\n".getBytes(StandardCharsets.US_ASCII);
        DatabaseConfig config = new DatabaseConfig(4, "jdbc:text:" + dir, new Properties(), dir.getPath());
        CsvSettings format = new CsvSettings(CsvSettings.DEFAULT_FORMAT, (byte) '"', SQLState.getEOL(), null, 0, true,
                true, false, 10, 1, false, false);
        TableInfo table = new TableInfo(new PropertySettings(), format);
        RootFileEntry lobs = new RootFileEntry(new File(dir, "t.LOB"), config);
        // the file as StorageFactory opens a file in memory
        Constructor<?> memoryFile = Class.forName("com.valsalia.storage.MemoryFile").getConstructor(String.class,
                MemoryBuffer.class, int.class, int.class);
        memoryFile.setAccessible(true);
        FileWriter data = (FileWriter) memoryFile.newInstance("t.csv", new MemoryBuffer(csv), 1, 100);
        TextFileTable file = new TextFileTable(data, new RootFileEntry(f, config), table,
                new LobFile(lobs, 1, 1, config), 1, 1, config);

        assertEquals("name", table.columns[1].getName());
        assertArrayEquals(new int[] { Types.INTEGER, Types.LONGVARCHAR, Types.DOUBLE },
                new int[] { table.columns[0].getSqlType(), table.columns[1].getSqlType(), table.columns[2].getSqlType() });
        byte[] blank = new byte[table.recordLength];
        for (TextColumn c : table.columns) {
            System.arraycopy(c.defaultValue, 0, blank, c.offset, c.getWidth());
        }
        file.setBlankRow(blank);
        file.setPosition(table.dataOffset);
        byte[] rows = new byte[2 * table.recordLength];
        assertEquals(rows.length, file.readBytes(rows, 0, rows.length));

        TextColumn name = table.columns[1];
        assertEquals(1, TextColumn.parseValue(rows, 0, 4, table.columns[0], 0, null));
        assertEquals("Smith, \"J\"", new String(rows, name.offset + 1, rows[name.offset], StandardCharsets.US_ASCII));
        assertEquals(3.0, TextColumn.parseValue(rows, table.recordLength + table.columns[2].offset, 8, table.columns[2], 0, null));
        file.dispose();
    }

    @Test
    void keepsTheLineBreaksOfAQuotedValueThatSpansLines() throws Exception {
        File f = new File(dir, "m.csv");
        // seven blank lines inside the quotes: 14 terminator bytes in one run
        String note = "a\r\n\r\n\r\n\r\n\r\n\r\n\r\nb";
        byte[] csv = ("id,note\r\n1,\"" + note + "\"\r\n2,c\r\n").getBytes(StandardCharsets.US_ASCII);
        DatabaseConfig config = new DatabaseConfig(4, "jdbc:text:" + dir, new Properties(), dir.getPath());
        CsvSettings format = new CsvSettings(CsvSettings.DEFAULT_FORMAT, (byte) '"', SQLState.getEOL(), null, 0, true,
                true, false, 10, 1, false, false);
        TableInfo table = new TableInfo(new PropertySettings(), format);
        Constructor<?> memoryFile = Class.forName("com.valsalia.storage.MemoryFile").getConstructor(String.class,
                MemoryBuffer.class, int.class, int.class);
        memoryFile.setAccessible(true);
        FileWriter data = (FileWriter) memoryFile.newInstance("m.csv", new MemoryBuffer(csv), 1, 100);
        TextFileTable file = new TextFileTable(data, new RootFileEntry(f, config), table,
                new LobFile(new RootFileEntry(new File(dir, "m.LOB"), config), 1, 1, config), 1, 1, config);

        byte[] blank = new byte[table.recordLength];
        for (TextColumn c : table.columns) {
            System.arraycopy(c.defaultValue, 0, blank, c.offset, c.getWidth());
        }
        file.setBlankRow(blank);
        file.setPosition(table.dataOffset);
        byte[] rows = new byte[2 * table.recordLength];
        assertEquals(rows.length, file.readBytes(rows, 0, rows.length));
        TextColumn column = table.columns[1];
        assertEquals(note, new String(rows, column.offset + 1, rows[column.offset], StandardCharsets.US_ASCII));
        file.dispose();
    }
}
