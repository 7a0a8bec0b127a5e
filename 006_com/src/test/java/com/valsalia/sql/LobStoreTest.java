package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.StoreFactory;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Blob;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Values written into a new large-object file read back whole, as createLob reads them. */
class LobStoreTest {

	@Test
	void valuesFillingOrPassingABlockReadBack(@TempDir Path dir) throws Exception {
		ConnectionConfig config = new ConnectionConfig(0, dir.toString(), new Properties(), "db");
		DatabaseFile file = StoreFactory.open(config.path, config).resolve("t.lob", null);
		LobStorage.writeLobs(file, null, 0, false, 64, 0);
		LobStore lobs = new LobStore(file, 1, 4096);
		lobs.readHeader();
		// 757 bytes fill the largest block (768, less its 11-byte header) exactly; 1000 need a second.
		for (int len : new int[] { 757, 1000 }) {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++)
				data[i] = (byte) (i * 7);
			long[] positions = lobs.storeBytes(0, data, 0, len, false, false, false, 61);
			Blob blob = (Blob) lobs.createLob((byte) 61, positions);
			assertArrayEquals(data, blob.getBytes(1, len));
		}
		lobs.close();
	}

	/** A Reader's text keeps a character pair that falls across the 1024-character reads whole. */
	@Test
	void readerTextKeepsPairAcrossReads(@TempDir Path dir) throws Exception {
		ConnectionConfig config = new ConnectionConfig(0, dir.toString(), new Properties(), "db");
		DatabaseFile file = StoreFactory.open(config.path, config).resolve("r.lob", null);
		LobStorage.writeLobs(file, null, 0, false, 64, 0);
		LobStore lobs = new LobStore(file, 1, 4096);
		lobs.readHeader();
		String text = "a".repeat(1023) + "\uD83D\uDE00b";
		Object[] values = new Object[1];
		lobs.writeValue(new com.dorlafen.global.ByteBuffer(), values, new StringReader(text));
		StringBuilder read = new StringBuilder();
		try (Reader r = (Reader) lobs.createLob((byte) 64, (long[]) values[0])) {
			for (int c; (c = r.read()) >= 0;)
				read.append((char) c);
		}
		assertEquals(text, read.toString());
		lobs.close();
	}
}
