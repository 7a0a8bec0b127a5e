package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFIndexTest {
	@TempDir
	File dir;

	@Test
	void attachesTheIndexFilesThatExistToTheTable() throws Exception {
		DbfFiles.writeShop(dir);
		Files.write(new File(dir, "CUST.IDX").toPath(), new byte[0]);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DBFIndex.main(new String[] { dir.getPath(), "customer", "CUST.IDX", "NONE.IDX" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Succeeded in supply"));
		assertTrue(printed.toString().contains("NONE.IDX doesn't exist"));

		// The INDICES table beside CUSTOMER.DBF lists the attached file in its one record.
		byte[] indices = Files.readAllBytes(new File(dir, "CUSTOMER.INDICES").toPath());
		assertEquals(1, indices[4]);
		String text = new String(indices, "US-ASCII");
		assertTrue(text.contains("INDEXFILES"));
		assertTrue(text.contains("CUST.IDX"));
	}
}
