package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.RandomAccessStore;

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

	/** An NTX page with 4-byte keys and a full slot table of 72 + 1 slots; the last child is the trailing one. */
	private static byte[] ntxPage(int child, int recordNo, String key, int trailingChild) {
		ByteBuffer page = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		page.putShort(0, (short) 1);
		for (int slot = 0; slot <= 72; slot++)
			page.putShort(2 + slot * 2, (short) (148 + slot * 12));
		page.putInt(148, child).putInt(152, recordNo).put(156, key.getBytes(StandardCharsets.US_ASCII));
		page.putInt(160, trailingChild);
		return page.array();
	}

	@Test
	void removingTheLastKeyOfALeafUnlinksItFromTheRoot() throws Exception {
		ByteBuffer header = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		header.put(0, (byte) 6).putInt(4, 1024).putShort(14, (short) 4).putShort(18, (short) 72);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(header.array());
		file.write(ntxPage(2048, 2, "BBBB", 3072));
		file.write(ntxPage(0, 1, "AAAA", 0));
		file.write(ntxPage(0, 3, "CCCC", 0));
		File ntx = new File(dir, "CUST.NTX");
		Files.write(ntx.toPath(), file.toByteArray());

		DbFile ntxFile = new DbFile(ntx, "NTX");
		RandomAccessStore store = DbFile.open(ntxFile, 0, 0x100, 1024, 0);
		Constructor<DBFIndex> open = DBFIndex.class.getDeclaredConstructor(DbFile.class, RandomAccessStore.class);
		open.setAccessible(true);
		DBFIndex index = open.newInstance(ntxFile, store);
		try {
			byte[] key = "AAAA".getBytes(StandardCharsets.US_ASCII);
			assertTrue(NTXHeader.createIndexHeaders(index, 0, null)[0].node.insertEntry(new byte[][] { key, key }, 1));
			Node root = NTXHeader.createIndexHeaders(index, 0, null)[0].node;
			assertEquals(List.of("BBBB", "CCCC"), Arrays.asList(((NTXNode) root).collectKeys().toArray()));
		} finally {
			store.close();
		}
	}
}
