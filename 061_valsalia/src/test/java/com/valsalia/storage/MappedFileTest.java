package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MappedFileTest {

    @TempDir
    File dir;

    @Test
    void readsAcrossMappedWindowsAndWritesIntoThem() throws Exception {
        File f = new File(dir, "m.csv");
        Files.write(f.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        MappedFile file = new MappedFile(f, ShareLock.MODE_WRITE, 4, 100);

        byte[] b = new byte[4];
        assertEquals(4, file.readAt(2, b, 0, 4));
        assertEquals("2345", new String(b, StandardCharsets.US_ASCII));
        file.writeAt(5, "X".getBytes(StandardCharsets.US_ASCII));
        assertEquals(2, file.readAt(8, b, 0, 4));
        assertEquals(10, file.length());
        file.dispose();
        assertEquals("01234X6789", new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    void writesBeforeAnyReadAndEndsReadsAtTheFileEnd() throws Exception {
        File f = new File(dir, "w.csv");
        Files.write(f.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        MappedFile file = new MappedFile(f, ShareLock.MODE_WRITE, 4, 100);

        file.writeAt(0, "A".getBytes(StandardCharsets.US_ASCII));
        byte[] b = new byte[3];
        assertEquals(-1, file.readAt(20, b, 0, 3));
        assertEquals(3, file.readAt(1, b, 0, 3));
        file.setLength(2);
        assertEquals(-1, file.readAt(2, b, 0, 1));
        file.dispose();
        assertEquals("A1", new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));
    }
}
