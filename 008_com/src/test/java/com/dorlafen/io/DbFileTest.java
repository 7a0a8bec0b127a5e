package com.dorlafen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DbFileTest {
	/** An in-memory file renamed to another path is no longer what its old path opens. */
	@Test
	void renamedFileLeavesItsOldPath() throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		DbFile file = DbFile.open(true, "old", "dat", settings);
		file.getStore();
		file.copyNamesFrom(DbFile.open(true, "new", "dat", settings));

		assertEquals("_memory_/new.dat", DbFile.open(true, "new", "dat", settings).getUri());
		assertEquals("_memory_/old.dat", DbFile.open(true, "old", "dat", settings).getUri());
	}
}
