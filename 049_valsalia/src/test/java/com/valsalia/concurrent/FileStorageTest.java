package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A table file's storage: bytes at positions, region locks between owners, and a closed file. */
class FileStorageTest {
    @TempDir
    Path dir;

    @Test
    void positionsRegionLocksAndClose() throws Exception {
        File f = dir.resolve("t.dat").toFile();
        FileStorage store = new FileStorage(f, 1, 1000);
        store.writeAt(10, new byte[] {1, 2, 3});
        byte[] back = new byte[3];
        assertEquals(3, store.readAt(10, back));
        assertArrayEquals(new byte[] {1, 2, 3}, back);
        assertEquals(13, store.getLength());

        LockHandle row = store.lockRange("first", 1000000005L, 1, false, 0);
        assertTrue(store.isRangeFree(1000000005L, 1, false), "the region reads as taken");
        SQLException busy = assertThrows(SQLException.class,
                () -> store.lockRange("second", 1000000005L, 1, false, 50));
        assertEquals(721152, busy.getErrorCode());
        LockHandle.release(row);
        assertFalse(store.isRangeFree(1000000005L, 1, false));

        store.release();
        assertEquals(393216, assertThrows(SQLException.class,
                () -> store.lockRange("first", 0, 1, false, 0)).getErrorCode());
    }
}
