package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cached file accesses the text driver reads its tables and indexes through. */
class FileCacheTest {
    @TempDir
    Path dir;

    private File fileOf(int length) throws Exception {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = (byte) i;
        File file = dir.resolve("data.bin").toFile();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    void blockCachedReadPastTheEndInTheLastShortBlockIsTheEnd() throws Exception {
        LargeObjectAccess access = FileAccessFactory.openWithBlockSize(new DiskFile(fileOf(100)), 1, 0x400,
                new OpenOptions(0, null, null, null), 64);
        byte[] buffer = new byte[10];
        assertEquals(-1, access.readRange(120, buffer, 0, 10));
        assertEquals(10, access.readRange(90, buffer, 0, 10));
        access.close();
    }

    @Test
    void bufferedReadAfterTruncateStopsAtTheNewEnd() throws Exception {
        LargeObjectAccess access = FileAccessFactory.openBuffered(new DiskFile(fileOf(200)), 1, 0x400,
                new OpenOptions(0, null, null, null), 64);
        byte[] buffer = new byte[20];
        assertEquals(20, access.readRange(100, buffer, 0, 20));
        access.truncate(110);
        Arrays.fill(buffer, (byte) 0);
        assertEquals(10, access.readRange(100, buffer, 0, 20));
        access.close();
    }

    @Test
    void blockCacheTruncatesACleanOrADirtyWindow() throws Exception {
        File file = fileOf(10);
        BufferedBlockCache cache = new BufferedBlockCache(file, 4096);
        cache.truncate(8000);
        assertEquals(8000, file.length());

        cache.write(100, new byte[] {1, 2, 3}, 0, 3);
        cache.truncate(50);
        cache.flushBuffer();
        cache.release();
    }

    @Test
    void aDirectoryHoldsItsEntriesButNotASiblingWithTheSamePrefix() throws Exception {
        DiskFile archive = new DiskFile(dir.resolve("data.zip").toFile());
        ZipLocator folder = new ZipLocator(archive, null, "tables", null);
        assertTrue(folder.isWithin(new ZipLocator(archive, null, "tables/people.csv", null)));
        assertFalse(folder.isWithin(new ZipLocator(archive, null, "tables2/people.csv", null)));
        assertFalse(new ZipLocator(archive, null, "tables/people.csv", null).isWithin(folder));
    }
}
