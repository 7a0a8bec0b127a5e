package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table's large object file open twice, as two connections or processes open it: each write
 * takes the next free block the file holds, so neither overwrites the other.
 */
class LargeObjectFileTest {
    @TempDir
    Path dir;

    @Test
    void twoHandlesWriteToTheirOwnBlocks() throws Exception {
        Path f = dir.resolve("t.lob");
        Files.write(f, LargeObjectFile.createHeader(64));
        Properties props = new Properties();
        props.setProperty("tmpdir", dir.toString());
        DriverConfig config = new DriverConfig(0, null, props, null);
        LargeObjectFile one = new LargeObjectFile(new LocalFile(f.toFile()), 3, 0, config);
        LargeObjectFile two = new LargeObjectFile(new LocalFile(f.toFile()), 3, 0, config);
        int first = one.writeBlock(1, "first record".getBytes(), 0);
        int second = two.writeBlock(1, "second record".getBytes(), 0);
        assertEquals("first record", new String(one.read(first)));
        assertEquals("second record", new String(two.read(second)));
        one.close();
        two.close();
        LargeObjectFile again = new LargeObjectFile(new LocalFile(f.toFile()), 3, 0, config);
        assertEquals(3, again.writeBlock(1, "third".getBytes(), 0));
        again.close();
    }
}
