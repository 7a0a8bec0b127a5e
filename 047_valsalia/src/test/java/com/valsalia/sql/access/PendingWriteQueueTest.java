package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConcurrentFile;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PendingWriteQueueTest {

    private static int intAt(Path path, int offset) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(path)).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    @Test
    void referencesAreQueuedUntilTheirTargetIsKnown(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("db.mdb");
        Files.write(path, new byte[64]);
        Class<?> raf = Class.forName("com.valsalia.concurrent.RafFileHandle");
        Constructor<?> open = raf.getDeclaredConstructor(String.class, com.valsalia.concurrent.LocalFile.class, int.class, int.class);
        open.setAccessible(true);
        ConcurrentFile file = (ConcurrentFile) open.newInstance("db.mdb", new com.valsalia.concurrent.LocalFile(path.toFile(), null), 1, 4);

        PendingWriteQueue queue = new PendingWriteQueue();
        queue.addEntry(8, 5, file);
        queue.addEntry(20, 5, file);
        assertEquals(0, intAt(path, 8));

        queue.writeEntries(5, 4096, file);
        assertEquals(4096, intAt(path, 8));
        assertEquals(4096, intAt(path, 20));

        queue.addEntry(40, 5, file);
        assertEquals(4096, intAt(path, 40));
        file.close();
    }
}
