package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.valsalia.storage.Storage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBFIndex tool records existing index files of a table in the table's .INDICES table, and
 * an index's keys follow the table's rows.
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

    /** An NTX block with 4-byte keys and a full slot table of 72 + 1 slots; the last child is the trailing one. */
    private static byte[] ntxBlock(int child, int recordNo, String key, int trailingChild) {
        ByteBuffer block = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        block.putShort(0, (short) 1);
        for (int slot = 0; slot <= 72; slot++)
            block.putShort(2 + slot * 2, (short) (148 + slot * 12));
        block.putInt(148, child).putInt(152, recordNo).put(156, key.getBytes(StandardCharsets.US_ASCII));
        block.putInt(160, trailingChild);
        return block.array();
    }

    @Test
    void deletingTheLastKeyOfALeafUnlinksItFromTheRoot() throws Exception {
        ByteBuffer header = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        header.put(0, (byte) 6).putInt(4, 1024).putShort(14, (short) 4).putShort(18, (short) 72);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header.array());
        file.write(ntxBlock(2048, 2, "BBBB", 3072));
        file.write(ntxBlock(0, 1, "AAAA", 0));
        file.write(ntxBlock(0, 3, "CCCC", 0));
        File ntx = dir.resolve("STATIONS.NTX").toFile();
        Files.write(ntx.toPath(), file.toByteArray());

        Constructor<DBFIndex> open = DBFIndex.class.getDeclaredConstructor(File.class, Storage.class);
        open.setAccessible(true);
        DBFIndex index = open.newInstance(ntx, Storage.open(ntx, 3));
        try {
            NTXNode root = (NTXNode) NTXHeader.createNodes(index, 0, null)[0];
            assertTrue(root.parseRecord("AAAA".getBytes(StandardCharsets.US_ASCII), 1));
            assertEquals(List.of("BBBB", "CCCC"), ((NTXNode) NTXHeader.createNodes(index, 0, null)[0]).getAllKeys());
        } finally {
            index.close();
        }
    }
}
