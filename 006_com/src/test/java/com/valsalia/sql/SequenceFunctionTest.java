package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.IntObjectMap;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.access.AccessDatabaseMetaData;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NEXTVAL of a sequence file in a database folder, around an ALTER SEQUENCE of the same connection. */
class SequenceFunctionTest {

	@TempDir
	Path dir;

	@Test
	void nextValueAfterAlterRestartsWhereTheAlterSaid() throws Exception {
		try (AccessDatabaseMetaData connection = new AccessDatabaseMetaData(
				new ConnectionConfig(0, dir.toString(), new Properties(), null), null)) {
			ConnectionProperties name = new ConnectionProperties("S");
			IntObjectMap options = new IntObjectMap();
			options.put(131, 5); // CACHE 5
			SequenceHelper.createSequence(connection, false, name, options);
			assertEquals(1L, new SequenceFunction(connection, 149, "S").readValue(0, null));
			IntObjectMap restart = new IntObjectMap();
			restart.put(132, 100); // RESTART WITH 100
			SequenceHelper.alterSequence(connection, name, restart);
			assertEquals(100L, new SequenceFunction(connection, 149, "S").readValue(0, null));
		}
	}
}
