package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A database directory opened by path: a file or a directory by its access bits, children found
 * ignoring case, names and extensions, the same table under another extension.
 */
class LocalFileTest {

	@Test
	void opensADirectoryAndFindsItsTablesIgnoringCase(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("Orders.MDB"), new byte[] { 1, 2, 3 });
		ConnectionConfig config = new ConnectionConfig(0, dir.toString(), new Properties(), "db");
		DatabaseFile root = StoreFactory.open(config.path, config);
		assertTrue(root.isDirectory());
		assertFalse(root.isFile());

		DatabaseFile table = root.childIgnoreCase("orders.mdb");
		assertTrue(table.isFile());
		assertEquals("Orders.MDB", table.getName());
		assertEquals("MDB", table.getExtension());
		assertEquals("Orders", table.getBaseName());
		assertEquals(3, table.getSize());
		assertTrue(root.contains(table));
		assertFalse(table.contains(root));
		assertTrue(DatabaseFile.hasExtension(new String[] { "mdb", "accdb" }, table.getName()));

		DatabaseFile backup = table.withExtension("bak");
		assertFalse(backup.exists());
		assertEquals(new File(dir.toFile(), "Orders.bak").getAbsolutePath(), backup.getPath());
		assertTrue(table.drop());
		assertFalse(table.exists());
	}

	@Test
	void aNewFileInANewDirectoryIsCreatedAndItsStoreReadsBackWhatItWrote(@TempDir Path dir) throws Exception {
		ConnectionConfig config = new ConnectionConfig(0, dir.toString(), new Properties(), "db");
		DatabaseFile seq = StoreFactory.open(config.path, config).resolve("sub/next.seq", null);
		StoreFactory.createFile(seq, null, 0, config);
		assertTrue(seq.isFile());
		AbstractStore store = StoreFactory.openStore(seq, 1, 4096, config);
		store.writeAt(4, new byte[] { 7, 8 });
		byte[] back = new byte[2];
		store.readAt(4, back);
		store.close();
		assertEquals(8, back[1]);
		assertEquals(6, seq.getSize());
	}
}
