package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file store read and written at positions through the page cache and the read buffer, and the
 * region locks it hands out.
 */
class StoreTest {

	@TempDir
	Path dir;

	@Test
	void positionedWritesReadBackThroughCacheAndBuffer() throws Exception {
		File file = dir.resolve("t.dat").toFile();
		FileBackedStore disk = new FileBackedStore("t", file, 1, 0);
		PageCachingFile pages = new PageCachingFile(disk, 16);
		pages.writeIntAt(20, 0x01020304);
		pages.writeIntSwappedAt(40, 0x01020304);
		pages.writeParts(60, new byte[] { 9, 8 }, new byte[] { 7 });
		assertEquals(0x01020304, pages.readIntAt(20));
		assertEquals(0x01020304, pages.readIntSwappedAt(40));
		assertEquals(63, pages.getLength());

		BufferedFile buffered = new BufferedFile(new FileBackedStore("t", file, 1, 0), 8);
		byte[] part = new byte[3];
		buffered.readFullyAt(60, part, 0, 3);
		assertEquals(7, part[2]);
		assertEquals(4, buffered.readByteAt(40));
		buffered.truncateAt(44);
		assertEquals(-1, buffered.readIntAt(42));
		assertEquals(-1, buffered.readByteAt(45));
		pages.truncateAt(44);
		assertEquals(-1, pages.readByteAt(46));
		pages.close();
		buffered.close();

		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(44, bytes.length);
		assertEquals(1, bytes[20]);
		assertEquals(4, bytes[40]);
	}

	@Test
	void anInMemoryContentCutThenWrittenPastItsEndReadsZerosInTheGap() throws Exception {
		Properties memory = new Properties();
		memory.setProperty("tmpdir", "_memory_");
		FileHandle content = FileHandle.create(new ConnectionConfig(0, null, memory, "db"), 0);
		content.write(0, new byte[] { 1, 2, 3, 4 }, 0, 4);
		content.setLength(1);
		content.write(3, new byte[] { 9 }, 0, 1);
		byte[] back = new byte[4];
		assertEquals(4, content.read(0, back, 0, 4));
		assertArrayEquals(new byte[] { 1, 0, 0, 9 }, back);
	}

	@Test
	void lockedRegionIsRefusedUntilReleased() throws Exception {
		FileBackedStore store = new FileBackedStore("t", dir.resolve("l.dat").toFile(), 1, 0);
		RegionHandle held = store.lockRegion(this, 100, 10, false, 0);
		assertTrue(store.isRegionLocked(100, 10, false));
		SQLException refused = assertThrows(SQLException.class, () -> store.lockRegion(this, 100, 10, false, 20));
		assertTrue(refused.getMessage().startsWith("Failed to lock the data region[100,110]"));
		RegionHandle.releaseAll(new RegionHandle[] { held, null });
		assertFalse(store.isRegionLocked(100, 10, false));
		RegionHandle.release(store.lockRegion(this, 100, 10, false, 0));
		store.close();
		assertThrows(SQLException.class, () -> store.isRegionLocked(100, 10, false));
	}
}
