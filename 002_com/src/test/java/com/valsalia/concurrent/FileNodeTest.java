package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file layer the text driver opens its tables through: a directory, its files, a zip. */
class FileNodeTest {
    @TempDir
    Path dir;

    static String read(FileNode node) throws Exception {
        try (InputStream in = node.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void directoryFilesAndZipEntries() throws Exception {
        Files.write(dir.resolve("orders.csv"), "id,qty\n1,5\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("ITEMS.CSV"), "id\n7\n".getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("arc.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("t.csv"));
            zip.write("a,b\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        OpenOptions options = new OpenOptions(4, dir.toString(), null, "text");
        FileNode root = FileNodeFactory.create(dir.toString(), options);
        assertTrue(root.isDirectory());
        String[] names = root.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"ITEMS.CSV", "arc.zip", "orders.csv"}, names);

        FileNode orders = root.getChild("orders", "csv");
        assertTrue(orders.isFile());
        assertEquals("orders", orders.getBaseName());
        assertEquals("id,qty\n1,5\n", read(orders));
        // the extension is tried upper-cased when the file isn't found as asked
        assertEquals("id\n7\n", read(root.getChild("ITEMS", "csv")));
        assertEquals(new File(dir.toFile(), "orders.lob").getCanonicalPath(), orders.withExtension("lob").getCanonicalPath());

        FileNode entry = root.getChild("arc.zip/t.csv", null);
        assertTrue(entry.exists());
        assertEquals("a,b\n", read(entry));
        assertArrayEquals(new String[] {"t.csv"}, root.getChild("arc.zip", null).list());
        // an entry the archive doesn't hold has no length
        assertEquals(0, root.getChild("arc.zip/none.csv", null).length());
    }

    @Test
    void renamedMemoryFileIsListedUnderItsNewName() throws Exception {
        OpenOptions options = new OpenOptions(4, dir.toString(), null, "text");
        FileNode memory = FileNodeFactory.create("_memory_", options);
        FileNode old = memory.getChild("renameOld", "csv");
        try (OutputStream out = old.openOutputStream()) {
            out.write("a\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(old.renameTo(memory.getChild("renameNew", "csv")));
        assertTrue(Arrays.asList(memory.list()).contains("renameNew.csv"));
        assertFalse(memory.getChild("renameOld", "csv").exists());
    }

    @Test
    void newLobFileOpens() throws Exception {
        // a table's .lob companion is created with FileContent.ofLength and read back as a large object file
        OpenOptions options = new OpenOptions(4, dir.toString(), null, "text");
        FileNode lob = FileNodeFactory.create(dir.resolve("t.lob").toString(), options);
        FileOpener.create(lob, FileContent.ofLength(0), 3, options);
        new LargeObjectFile(lob, 3, 0, options);
        assertEquals(256, lob.length());
    }

    @Test
    void lobRecordsOfTwoHandlesReadBackAfterReopening() throws Exception {
        // each handle takes its blocks after the other's, and the file keeps where the next one goes
        OpenOptions options = new OpenOptions(4, dir.toString(), null, "text");
        FileNode lob = FileNodeFactory.create(dir.resolve("t.lob").toString(), options);
        FileOpener.create(lob, FileContent.ofLength(0), 3, options);
        LargeObjectFile one = new LargeObjectFile(lob, 3, 0, options);
        LargeObjectFile two = new LargeObjectFile(lob, 3, 0, options);
        byte[] x = new byte[300];
        byte[] y = new byte[100];
        Arrays.fill(x, (byte) 'x');
        Arrays.fill(y, (byte) 'y');
        int bx = one.write(12, x, 0, x.length, false, 1000);
        int by = two.write(12, y, 0, y.length, false, 1000);
        one.close();
        two.close();
        LargeObjectFile again = new LargeObjectFile(lob, 3, 0, options);
        assertArrayEquals(x, again.readBlock(bx));
        assertArrayEquals(y, again.readBlock(by));
        assertArrayEquals(x, again.readBlock(again.write(12, x, 0, x.length, true, 1000)));
        again.close();
    }
}
