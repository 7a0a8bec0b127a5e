package com.valsalia.sql.dbf;

import static com.valsalia.sql.MetaRows.rows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFDriverTest {
	@TempDir
	Path dir;

	/** A dBase III table with no records: fields are {name, type, length, decimals}. */
	static void writeTable(Path file, Object[][] fields) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int headerLength = 32 + 32 * fields.length + 1;
		int recordLength = 1;
		for (Object[] f : fields) {
			recordLength += (Integer) f[2];
		}
		byte[] head = new byte[32];
		head[0] = 0x03;
		head[8] = (byte) headerLength;
		head[9] = (byte) (headerLength >> 8);
		head[10] = (byte) recordLength;
		head[11] = (byte) (recordLength >> 8);
		out.write(head);
		for (Object[] f : fields) {
			byte[] field = new byte[32];
			byte[] name = ((String) f[0]).getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(name, 0, field, 0, name.length);
			field[11] = (byte) ((String) f[1]).charAt(0);
			field[16] = (byte) (int) (Integer) f[2];
			field[17] = (byte) (int) (Integer) f[3];
			out.write(field);
		}
		out.write(0x0D);
		out.write(0x1A);
		Files.write(file, out.toByteArray());
	}


	@Test
	void registersForItsPrefixAndOpensADirectoryOfTables() throws Exception {
		writeTable(dir.resolve("orders.dbf"), new Object[][] { { "ORDERNO", "N", 8, 0 }, { "CUSTOMER", "C", 30, 0 }, { "PRICE", "N", 10, 2 } });
		writeTable(dir.resolve("STOCK.DBF"), new Object[][] { { "ITEM", "C", 12, 0 }, { "DELIVERED", "D", 8, 0 }, { "SOLDOUT", "L", 1, 0 } });
		Files.write(dir.resolve("notes.txt"), "not a table".getBytes(StandardCharsets.ISO_8859_1));
		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		String url = "jdbc:dbf:" + dir;

		assertInstanceOf(DBFDriver.class, DriverManager.getDriver(url));
		assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:text:" + dir));
		assertNull(new DBFDriver().connect("jdbc:access:" + dir, null));
		try (Connection connection = DriverManager.getConnection(url)) {
			assertEquals(List.of("orders", "STOCK"), rows(connection.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
			ResultSet columns = connection.getMetaData().getColumns(null, null, "orders", "%");
			assertTrue(columns.next());
			assertEquals("ORDERNO", columns.getString("COLUMN_NAME"));
			assertEquals(Types.NUMERIC, columns.getInt("DATA_TYPE"));
			assertTrue(columns.next());
			assertEquals("CUSTOMER", columns.getString("COLUMN_NAME"));
			assertEquals(30, columns.getInt("COLUMN_SIZE"));
			assertTrue(columns.next());
			assertEquals("PRICE", columns.getString("COLUMN_NAME"));
			assertEquals(10, columns.getInt("COLUMN_SIZE"));
			assertEquals(2, columns.getInt("DECIMAL_DIGITS"));
			assertFalse(columns.next());
			assertEquals(List.of("CHAR", "DATE", "LOGICAL"), rows(connection.getMetaData().getColumns(null, null, "stock", "%"), "TYPE_NAME"));
			// statements need the SQL parser, which this release doesn't hold
			assertThrows(SQLFeatureNotSupportedException.class, connection::createStatement);
		}
	}

	@Test
	void seesATableChangedSinceItWasRead() throws Exception {
		writeTable(dir.resolve("a.dbf"), new Object[][] { { "ONE", "C", 5, 0 } });
		String url = "jdbc:dbf:" + dir;
		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		try (Connection connection = DriverManager.getConnection(url)) {
			assertEquals(List.of("ONE"), rows(connection.getMetaData().getColumns(null, null, "a", null), "COLUMN_NAME"));
			writeTable(dir.resolve("a.dbf"), new Object[][] { { "ONE", "C", 5, 0 }, { "TWO", "I", 4, 0 } });
			assertEquals(List.of("ONE", "TWO"), rows(connection.getMetaData().getColumns(null, null, "a", null), "COLUMN_NAME"));
		}
	}

	@Test
	void refusesADirectoryThatIsNotThere() {
		SQLException e = assertThrows(SQLException.class, () -> new DBFDriver().connect("jdbc:dbf:" + dir.resolve("missing"), null));
		assertEquals("08001", e.getSQLState());
	}

	@Test
	void addsExistingIndexFilesToTheTablesCgpList() throws Exception {
		writeTable(dir.resolve("orders.dbf"), new Object[][] { { "ORDERNO", "N", 8, 0 } });
		Files.write(dir.resolve("byno.ntx"), new byte[1024]);
		Files.write(dir.resolve("bycust.ntx"), new byte[1024]);

		OpenAPI.addIndexInfoToCGP(dir.toString(), "orders", "byno.ntx");
		OpenAPI.addIndexInfoToCGP(dir.toString(), "orders", "bycust.ntx");
		OpenAPI.addIndexInfoToCGP(dir.toString(), "orders", "byno.ntx");
		OpenAPI.addIndexInfoToCGP(dir.toString(), "orders", "missing.ntx");

		assertArrayEquals(new String[] { "byno.ntx", "bycust.ntx" },
				Files.readAllLines(dir.resolve("orders.CGP"), StandardCharsets.ISO_8859_1).toArray());
		SQLException e = assertThrows(SQLException.class, () -> OpenAPI.addIndexInfoToCGP(dir.toString(), "absent", "byno.ntx"));
		assertEquals(212992, e.getErrorCode());
	}
}
