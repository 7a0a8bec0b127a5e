package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.global.CipherSettings;
import com.valsalia.global.OpenOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storage layer as the driver opens files: DbFile.open over the Java file store, region
 * locks, and encrypted files.
 */
class StorageLayerTest {

    @TempDir
    Path dir;

    @Test
    void storageWritesReadsAndLocksRegions() throws Exception {
        File f = dir.resolve("t.dat").toFile();
        assertTrue(f.createNewFile());
        FileAccess a = DbFile.open(new DbFile(f, null), 3, 0x400, new OpenOptions());
        try {
            a.writeAt(0, "hello".getBytes());
            byte[] b = new byte[5];
            a.readAt(0, b);
            assertEquals("hello", new String(b));
            a.setLengthSyncTo(2);
            assertEquals(2, a.readAt(0, b));

            FileRegionLock held = a.lockRange("first", 0, 5, false, 100);
            assertThrows(SQLException.class, () -> a.lockRange("second", 0, 5, false, 50));
            FileRegionLock.releaseLock(held);
            FileRegionLock.releaseLock(a.lockRange("second", 0, 5, false, 50));
        } finally {
            a.release();
        }
    }

    @Test
    void twoHandlesOnALargeObjectFileWriteToTheirOwnBlocks() throws Exception {
        Path f = dir.resolve("t.lob");
        Files.write(f, LargeObjectFile.createHeader(64));
        LargeObjectFile one = new LargeObjectFile(new DbFile(f.toFile(), null), 3, 0, new OpenOptions());
        LargeObjectFile two = new LargeObjectFile(new DbFile(f.toFile(), null), 3, 0, new OpenOptions());
        int first = one.writeRecord(1, "first record".getBytes(), 0);
        int second = two.writeRecord(1, "second record".getBytes(), 0);
        assertEquals("first record", new String(one.readRecord(first)));
        assertEquals("second record", new String(two.readRecord(second)));
        one.close();
        two.close();
        LargeObjectFile again = new LargeObjectFile(new DbFile(f.toFile(), null), 3, 0, new OpenOptions());
        assertEquals(3, again.writeRecord(1, "third".getBytes(), 0));
        again.close();
    }

    @Test
    void releasedLockPassesToWaiter() throws Exception {
        LockManager m = new LockManager();
        assertTrue(m.acquire(7, 0));
        boolean[] got = new boolean[1];
        Thread t = new Thread(() -> got[0] = m.acquire(7, 5000));
        t.start();
        Thread.sleep(100);
        assertTrue(m.release(7));
        t.join(5000);
        assertTrue(got[0]);
        assertTrue(m.isLocked(7));

        ShareLock l = new ShareLock();
        l.acquire(ShareLock.NULL_LOCK);
        Thread shared = new Thread(() -> { try { l.acquire(ShareLock.SHARED_LOCK); } catch (InterruptedException e) {} });
        shared.setDaemon(true);
        shared.start();
        Thread.sleep(100);
        Thread release = new Thread(() -> l.release(ShareLock.NULL_LOCK));
        release.setDaemon(true);
        release.start();
        release.join(5000);
        shared.join(5000);
        assertFalse(release.isAlive() || shared.isAlive());
    }

    @Test
    void encryptedFileReadsBackOnlyWithItsKey() throws Exception {
        File f = dir.resolve("c.dat").toFile();
        DbFile doc = new DbFile(f, null);
        OpenOptions opt = new OpenOptions();
        opt.cipher = new CipherSettings();
        opt.cipher.key = "secret".getBytes();
        DbFile.writeAll(doc, "plain text row".getBytes(), 0x400, opt);
        assertFalse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("plain text row"));

        FileAccess a = DbFile.open(doc, 1, 0x400, opt);
        try {
            byte[] b = new byte[14];
            a.readAt(0, b);
            assertEquals("plain text row", new String(b));
            assertEquals(14, a.readAt(0, new byte[20]));
        } finally {
            a.release();
        }

        OpenOptions wrong = new OpenOptions();
        wrong.cipher = new CipherSettings();
        wrong.cipher.key = "other".getBytes();
        assertThrows(SQLException.class, () -> DbFile.open(doc, 1, 0x400, wrong));
    }
}
