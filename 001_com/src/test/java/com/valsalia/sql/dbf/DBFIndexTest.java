package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBFIndex tool records existing index files of a table in the table's .INDICES table.
 */
class DBFIndexTest {
    @TempDir
    Path dir;

    @Test
    void toolRegistersTheIndexFilesThatExist() throws Exception {
        DBFDriverTest.writeDbf(dir.resolve("STATIONS.dbf"), 0x03, new Object[][] {{"NAME", "C", 20, 0, 0}},
                               new String[][] {{"Cedara"}});
        Files.write(dir.resolve("stations.cdx"), new byte[1024]);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DBFIndex.main(new String[] {dir.toString(), "STATIONS.dbf", "stations.cdx", "missing.idx"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("A warning: " + dir.resolve("missing.idx") + " doesn't exist."), printed.toString());

        byte[] indices = Files.readAllBytes(dir.resolve("STATIONS.INDICES"));
        ByteBuffer header = ByteBuffer.wrap(indices).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, header.getInt(4));
        int headerSize = header.getShort(8);
        assertEquals(51, header.getShort(10));
        // One record: the deletion flag blank, then the 50-character INDEXFILES field.
        assertEquals(" stations.cdx", new String(indices, headerSize, 51, StandardCharsets.US_ASCII).stripTrailing());
    }
}
