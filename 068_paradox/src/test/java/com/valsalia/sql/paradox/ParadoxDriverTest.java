package com.valsalia.sql.paradox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Paradox driver as a JDBC caller uses it, on table files that the test writes.
 */
class ParadoxDriverTest {
	static final byte ALPHA = 1, DATE = 2, INTEGER = 4, NUMBER = 6, LOGICAL = 9;

	@TempDir
	static File dir;

	/**
	 * Writes a Paradox 7 table file (header version 12, 2K blocks, no rows): the 120-byte header,
	 * the field types and lengths, the table name, the field names, their numbers and the code page
	 * name, as the Paradox engine lays them out.
	 */
	static void writeTable(File file, int keyFields, String[] names, byte[] types, int[] lengths, int seed) throws IOException {
		int n = names.length;
		byte[] h = new byte[2048];
		int recordSize = 0;
		for (int l : lengths)
			recordSize += l;
		int p = 120;
		for (int i = 0; i < n; i++) {
			h[p++] = types[i];
			h[p++] = (byte) lengths[i];
		}
		p += 4 + 4 * n; // table name pointer, field name pointers
		byte[] tableName = file.getName().getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(tableName, 0, h, p, tableName.length);
		p += 261;
		for (String name : names) {
			byte[] b = name.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(b, 0, h, p, b.length);
			p += b.length + 1;
		}
		int auxCount = p - 88;
		for (int i = 0; i < n; i++, p += 2)
			le(h, p, 2, i + 1);
		int codePageNameAt = p - 88;
		byte[] codePageName = "ANSIINTL".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(codePageName, 0, h, p, codePageName.length);
		p += codePageName.length + 1;
		le(h, 0, 2, recordSize);
		le(h, 2, 2, 2048); // header size
		h[4] = (byte) (keyFields > 0 ? 0 : 2); // indexed or non-indexed table
		h[5] = 2; // 2K blocks
		le(h, 33, 2, n);
		le(h, 35, 2, keyFields);
		h[57] = 12; // Paradox 7
		le(h, 81, 2, p);
		le(h, 92, 4, seed); // encryption
		le(h, 100, 2, n + 1); // next field number
		le(h, 102, 2, auxCount);
		le(h, 106, 2, 1252); // code page
		le(h, 110, 2, codePageNameAt);
		Files.write(file.toPath(), h);
	}

	static void le(byte[] b, int at, int length, int value) {
		for (int i = 0; i < length; i++, value >>= 8)
			b[at + i] = (byte) value;
	}

	@BeforeAll
	static void writeDatabase() throws Exception {
		writeTable(new File(dir, "CUSTOMER.DB"), 1, new String[] { "Id", "Name", "Joined" }, new byte[] { INTEGER, ALPHA, DATE }, new int[] { 4, 20, 4 }, 0);
		writeTable(new File(dir, "orders.db"), 0, new String[] { "Amount", "Paid", "Note" }, new byte[] { NUMBER, LOGICAL, ALPHA }, new int[] { 8, 1, 10 }, 0);
		Files.write(new File(dir, "notes.txt").toPath(), "not a table".getBytes(StandardCharsets.US_ASCII));
		File sub = new File(dir, "sub");
		sub.mkdir();
		writeTable(new File(sub, "SECRET.DB"), 0, new String[] { "Code" }, new byte[] { ALPHA }, new int[] { 8 }, 0x1234);
		Files.write(new File(sub, "JUNK.DB").toPath(), new byte[60]);
		Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
	}

	static Connection open() throws SQLException {
		return DriverManager.getConnection("jdbc:paradox:" + dir.getAbsolutePath());
	}

	static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(name));
		return values;
	}

	@Test
	void driverRegistersForItsPrefixAndOpensTheFolder() throws Exception {
		assertInstanceOf(ParadoxDriver.class, DriverManager.getDriver("jdbc:paradox:/data"));
		assertFalse(new ParadoxDriver().acceptsURL("jdbc:dbf:/data"));
		assertEquals(null, new ParadoxDriver().connect("jdbc:text:" + dir, null));
		try (Connection c = open()) {
			assertTrue(c.isValid(0));
			// statements need the SQL parser, whose tables this release holds empty
			assertThrows(SQLFeatureNotSupportedException.class, () -> c.createStatement());
		}
	}

	@Test
	void metadataGivesTheTablesAndColumnsOfTheFiles() throws Exception {
		try (Connection c = open()) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("CUSTOMER", "orders"), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
			assertEquals(List.of("CUSTOMER"), column(md.getTables(null, null, "cust%", new String[] { "TABLE" }), "TABLE_NAME"));
			ResultSet tables = md.getTables(null, null, "%", null);
			assertTrue(tables.last());
			assertFalse(tables.absolute(0)); // before the first row
			assertTrue(tables.next());
			assertEquals("CUSTOMER", tables.getString("TABLE_NAME"));
			assertEquals(List.of("DELETE", "INSERT", "REFERENCES", "SELECT", "UPDATE"), column(md.getTablePrivileges(null, null, "CUSTOMER"), "PRIVILEGE"));

			ResultSet rs = md.getColumns(null, null, "CUSTOMER", null);
			int[][] expected = { { Types.INTEGER, 10 }, { Types.VARCHAR, 20 }, { Types.DATE, 10 } };
			String[] names = { "Id", "Name", "Joined" };
			for (int i = 0; i < 3; i++) {
				assertTrue(rs.next());
				assertEquals("CUSTOMER", rs.getString("TABLE_NAME"));
				assertEquals(names[i], rs.getString("COLUMN_NAME"));
				assertEquals(expected[i][0], rs.getInt("DATA_TYPE"));
				assertEquals(expected[i][1], rs.getInt("COLUMN_SIZE"));
				assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
			}
			assertFalse(rs.next());
			assertEquals(List.of("Amount", "Paid", "Note"), column(md.getColumns(null, null, "ORDERS", null), "COLUMN_NAME"));
			assertEquals(List.of("BIT"), column(md.getColumns(null, null, "orders", "pa%"), "TYPE_NAME"));

			// the keyed table's primary index is built beside it when it is missing
			rs = md.getPrimaryKeys(null, null, "CUSTOMER");
			assertTrue(rs.next());
			assertEquals("Id", rs.getString("COLUMN_NAME"));
			assertEquals(1, rs.getInt("KEY_SEQ"));
			assertFalse(rs.next());
			assertTrue(new File(dir, "CUSTOMER.px").isFile());
			assertFalse(md.getPrimaryKeys(null, null, "orders").next());
		}
	}

	@Test
	void connectionsWithOneNetDirRegisterTheProcessOnce(@TempDir File net) throws Exception {
		Properties p = new Properties();
		p.setProperty("NETDIR", net.getPath());
		try (Connection c1 = DriverManager.getConnection("jdbc:paradox:" + dir, p); Connection c2 = DriverManager.getConnection("jdbc:paradox:" + dir, p)) {
			byte[] users = Files.readAllBytes(new File(net, "PDOXUSRS.NET").toPath());
			assertEquals(13030, users.length);
			assertEquals(1, users[4]); // user entries in use
		}
	}

	@Test
	void subfoldersAreSchemasAndTheirFilesAreCheckedWhenRead() throws Exception {
		try (Connection c = open()) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("SUB"), column(md.getSchemas(), "TABLE_SCHEM"));
			ResultSet rs = md.getTables(null, "SUB", null, null);
			assertEquals(List.of("JUNK", "SECRET"), column(rs, "TABLE_NAME"));
			// an encrypted table is for the commercial package only
			SQLException e = assertThrows(SQLException.class, () -> md.getColumns(null, "sub", "SECRET", null));
			assertTrue(e.getMessage().contains("evaluation package"), e.getMessage());
			e = assertThrows(SQLException.class, () -> md.getColumns(null, "sub", "JUNK", null));
			assertTrue(e.getMessage().contains("invalid Paradox file header"), e.getMessage());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:paradox://localhost:8029/data"));
		assertTrue(e.getMessage().contains("remote driver"), e.getMessage());
	}
}
