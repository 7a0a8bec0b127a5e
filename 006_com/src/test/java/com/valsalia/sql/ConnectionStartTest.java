package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.concurrent.ConnectionConfig;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * The engine's start from a URL (ColumnKeys.createConfig): this release has no URL prefix of its
 * own, so a URL is refused, and the "" setting names the database the connection opens.
 */
class ConnectionStartTest {

	@Test
	void urlRefusedDatabaseSettingOpens() throws Exception {
		assertThrows(SQLException.class, () -> ColumnKeys.createConfig(10, "jdbc:access:/tmp/db", new Properties()));
		Properties props = new Properties();
		props.setProperty("", "/tmp/db");
		ConnectionConfig config = ColumnKeys.createConfig(10, "jdbc:access:/tmp/db", props);
		assertEquals("/tmp/db", config.identifier);
	}
}
