package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RafFileHandleTest {

    @Test
    void localFileIsReadWrittenAndLockedThroughItsHandles(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("db.mdb");
        Files.write(path, new byte[10000]);
        LocalFile file = new LocalFile(path.toFile(), null);

        RafFileHandle raf = new RafFileHandle("db.mdb", file, 1, 4);
        ConcurrentFile buffered = new BufferedFile(raf, 4096);
        byte[] page = new byte[100];
        for (int i = 0; i < page.length; i++)
            page[i] = (byte) (i + 1);
        buffered.seekTo(4050); // crosses a block boundary
        buffered.writeBytes(page, 0, page.length);

        byte[] back = new byte[100];
        assertEquals(100, new BlockCachedFile(raf, 4096).read(4050, back));
        assertArrayEquals(page, back);
        assertEquals(page[0], Files.readAllBytes(path)[4050]);

        RafFileHandle other = new RafFileHandle("db.mdb", file, 1, 4);
        DataLock lock = raf.lockRegion(this, 0, 2048, false, 0);
        assertTrue(other.isRegionLocked(0, 2048, false));
        assertThrows(SQLException.class, () -> other.lockRegion(this, 0, 2048, false, 50));
        lock.release();
        assertFalse(other.isRegionLocked(0, 2048, false));

        raf.close();
        assertThrows(SQLException.class, () -> raf.lockRegion(this, 0, 1, false, 0));
        other.close();
    }

    @Test
    void readsPastTheEndOfATruncatedOrPartlyFilledBlockFindTheEnd(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("db.mdb");
        Files.write(path, new byte[5000]);
        RafFileHandle raf = new RafFileHandle("db.mdb", new LocalFile(path.toFile(), null), 1, 4);
        assertEquals(-1, new BlockCachedFile(raf, 4096).read(5500, new byte[10]));
        ConcurrentFile buffered = new BufferedFile(raf, 4096);
        assertEquals(100, buffered.read(0, new byte[100]));
        buffered.truncate(50);
        assertEquals(-1, buffered.read(60, new byte[10]));
        raf.close();
    }
}
