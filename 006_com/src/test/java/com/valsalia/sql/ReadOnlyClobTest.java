package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LobChunkList;
import com.valsalia.concurrent.StoreFactory;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Clob stored in two units, as LobStore.createLob reads it, read across the units. */
class ReadOnlyClobTest {

	@Test
	void getSubStringGoesOnIntoTheNextUnit(@TempDir Path dir) throws Exception {
		ConnectionConfig config = new ConnectionConfig(0, dir.toString(), new Properties(), "db");
		DatabaseFile file = StoreFactory.open(config.path, config).resolve("t.lob", null);
		StoreFactory.createFile(file, null, 0, config);
		AbstractStore store = StoreFactory.openStore(file, 1, 4096, config);
		store.writeAt(0, "abcdefghij".getBytes("UTF-8"));
		LobChunkList chunks = new LobChunkList();
		chunks.add((byte) 62, 0, 5, true);
		chunks.add((byte) 62, 5, 5, true);
		assertEquals("defgh", new ReadOnlyClob(store, chunks, "UTF-8").getSubString(4, 5));
		store.close();
	}
}
