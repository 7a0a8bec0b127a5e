package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.global.ByteBuilder;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachingFileTest {

    @TempDir
    File dir;

    @Test
    void readsAndWritesThroughTheBlockCache() throws Exception {
        File f = new File(dir, "t.csv");
        Files.write(f.toPath(), "id,name\n1,alpha\n2,beta\n".getBytes(StandardCharsets.US_ASCII));
        FileStorage storage = new FileStorage(f, 1, 100);
        FileWriter file = new CachingFile(storage, 8);

        byte[] b = new byte[12];
        assertEquals(12, file.readAt(5, b, 0, 12));
        assertEquals("me\n1,alpha\n2", new String(b, StandardCharsets.US_ASCII));
        file.writeAt(8, "9".getBytes(StandardCharsets.US_ASCII));
        assertEquals(3, file.readAt(8, b, 0, 3));
        assertEquals("9,a", new String(b, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(-1, file.readAt(f.length(), b, 0, 1));

        FileLock lock = storage.lockRegion("a", 0, 10, false, 10);
        assertThrows(SQLException.class, () -> storage.lockRegion("b", 0, 10, false, 10));
        lock.release();
        storage.lockRegion("b", 0, 10, false, 10).release();
        file.dispose();
        assertEquals("id,name\n9,alpha\n2,beta\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    void blockCacheSeesWritesAndTruncation() throws Exception {
        File f = new File(dir, "b.csv");
        Files.write(f.toPath(), "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII));
        FileWriter file = new BlockCachedFile(new FileStorage(f, 1, 100), 4);

        byte[] b = new byte[6];
        assertEquals(6, file.readAt(2, b, 0, 6));
        assertEquals("234567", new String(b, StandardCharsets.US_ASCII));
        file.writeAt(3, "XYZWV".getBytes(StandardCharsets.US_ASCII));
        assertEquals(6, file.readAt(2, b, 0, 6));
        assertEquals("2XYZWV", new String(b, StandardCharsets.US_ASCII));
        file.setLength(5);
        assertEquals(5, file.length());
        assertEquals(3, file.readAt(2, b, 0, 6));
        assertEquals("2XY", new String(b, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(-1, file.readAt(7, b, 0, 1));
        file.dispose();

        file = new CachingFile(new FileStorage(f, 1, 100), 4);
        assertEquals(2, file.readAt(0, b, 0, 2));
        file.setLength(3);
        assertEquals(-1, file.readAt(3, b, 0, 1));
        file.dispose();
    }

    @Test
    void readsLinesEndingInCrLfOrLf() throws Exception {
        File f = new File(dir, "l.txt");
        Files.write(f.toPath(), "ab\r\ncd\nef".getBytes(StandardCharsets.US_ASCII));
        FileWriter file = new FileStorage(f, 1, 100);
        ByteBuilder line = new ByteBuilder(4);
        byte[] buf = new byte[3];
        assertEquals(4, file.readLine(0, line, buf));
        assertEquals("ab", line.decode(null));
        line.reset();
        assertEquals(3, file.readLine(4, line, buf));
        line.reset();
        assertEquals(2, file.readLine(7, line, buf));
        assertEquals("ef", line.decode(null));
        assertEquals(0, file.readLine(9, line, buf));
        file.dispose();
    }
}
