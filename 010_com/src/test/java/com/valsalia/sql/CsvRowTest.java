package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvRowTest {
    /** A row of a .csv table with a header line is read by its number, its columns found by name in any case. */
    @Test
    void readsTheRowAfterTheHeader(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("cities.csv"), "name,population\nOslo,700000\nBergen,290000\n");
        Class.forName("com.valsalia.sql.text.CSVDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (AbstractConnection c = (AbstractConnection) DriverManager.getConnection("jdbc:csv:" + dir, header)) {
            AbstractTable t = c.openTable(65, new StatementInfo(null, null, "cities.csv", null), 6, 0, false);
            t.seekByKey(ObjectUtil.wrapLong(2));
            assertEquals("Bergen", new String((byte[]) t.findColumn(new ColumnRef("NAME")).evaluate(0, null)));
            assertEquals("290000", new String((byte[]) t.columnAt(1).evaluate(0, null)));
        }
    }
}
