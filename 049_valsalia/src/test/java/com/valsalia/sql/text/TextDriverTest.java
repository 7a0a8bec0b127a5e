package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
	@Test
	void listsTheTablesAndColumnsOfAFolderOfCsvFiles(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n2,Bob\n");
		Files.writeString(dir.resolve("towns.csv"), "code,town,country\nB,Berlin,DE\n");
		Class.forName("com.valsalia.sql.text.TextDriver");
		assertTrue(DriverManager.getDriver("jdbc:text:" + dir) instanceof TextDriver);
		assertFalse(new TextDriver().acceptsURL("jdbc:dbf:" + dir));
		Properties header = new Properties();
		header.setProperty("_CSV_Header", "true");
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:text:" + dir.resolve("missing"), header));
		try (Connection c = DriverManager.getConnection("jdbc:text:" + dir, header)) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("people", "towns"), read(md.getTables(null, null, "%", null), "TABLE_NAME"));
			assertEquals(List.of("code", "town", "country"), read(md.getColumns(null, null, "towns", "%"), "COLUMN_NAME"));
			assertEquals(List.of("\".\""), read(md.getCatalogs(), "TABLE_CAT"));
		}
		// A file URL opens its folder with the file's own, lower-case, extension.
		try (Connection c = DriverManager.getConnection("jdbc:text:" + dir.resolve("towns.csv"), header)) {
			assertEquals(List.of("towns"), read(c.getMetaData().getTables(null, null, "towns.csv", null), "TABLE_NAME"));
		}
		// A quoted header name goes on over a line break.
		Files.writeString(dir.resolve("quoted.csv"), "\"id\",\"first\nname\"\n1,Ann Lee\n");
		header.setProperty("_CSV_Quoter", "\"");
		try (Connection c = DriverManager.getConnection("jdbc:text:" + dir, header)) {
			assertEquals(List.of("id", "first\nname"), read(c.getMetaData().getColumns(null, null, "quoted", "%"), "COLUMN_NAME"));
		}
	}

	@Test
	void aPooledConnectionTellsEveryListenerOfItsClose(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n");
		com.valsalia.sql.HxttXADataSource ds = new com.valsalia.sql.HxttXADataSource();
		ds.setUrl("jdbc:text:" + dir);
		XAConnection xc = ds.getXAConnection();
		List<String> closed = new ArrayList<>();
		// A pool manager's listener commonly removes itself when told of the close.
		xc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) {
				closed.add("first");
				xc.removeConnectionEventListener(this);
			}
			public void connectionErrorOccurred(ConnectionEvent e) {}
		});
		xc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) {
				closed.add("second");
			}
			public void connectionErrorOccurred(ConnectionEvent e) {}
		});
		Connection c = xc.getConnection();
		assertEquals(List.of("people"), read(c.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
		c.close();
		assertEquals(List.of("first", "second"), closed);
		xc.close();
	}

	@Test
	void aBranchRolledBackWithoutEndLetsTheNextBranchStart(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("people.csv"), "id,name\n1,Ann\n");
		com.valsalia.sql.HxttXADataSource ds = new com.valsalia.sql.HxttXADataSource();
		ds.setUrl("jdbc:text:" + dir);
		XAConnection xc = ds.getXAConnection();
		XAResource resource = xc.getXAResource();
		Xid open = xid(1), next = xid(2);
		resource.start(open, XAResource.TMNOFLAGS);
		resource.rollback(open);
		resource.start(next, XAResource.TMNOFLAGS);
		resource.end(next, XAResource.TMSUCCESS);
		resource.rollback(next);
		xc.close();
	}

	private static Xid xid(int id) {
		return new Xid() {
			public int getFormatId() {
				return 1;
			}
			public byte[] getGlobalTransactionId() {
				return new byte[] { (byte) id };
			}
			public byte[] getBranchQualifier() {
				return new byte[] { 1 };
			}
		};
	}

	@Test
	void aBinaryTableGivesTheColumnsOfItsHeaderAndRefusesOtherClassesThere(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("kept.bin"), binaryTable(5));
		Files.write(dir.resolve("other.bin"), binaryTable(new java.io.File("5")));
		Class.forName("com.valsalia.sql.text.TextDriver");
		try (Connection c = DriverManager.getConnection("jdbc:text:" + dir)) {
			assertEquals(List.of("id"), read(c.getMetaData().getColumns(null, null, "kept", "%"), "COLUMN_NAME"));
			SQLException e = assertThrows(SQLException.class, () -> read(c.getMetaData().getColumns(null, null, "other", "%"), "COLUMN_NAME"));
			assertTrue(e.getMessage().startsWith("Invalid data"));
		}
	}

	/** A binary table file with one column, id, of the given default value: header text, kind, sizes, columns. */
	private static byte[] binaryTable(Object defaultValue) throws Exception {
		com.valsalia.sql.ColumnInfo id = new com.valsalia.sql.ColumnInfo(java.sql.Types.INTEGER, 11, 0, null);
		id.setColumnName("id");
		id.setValue(defaultValue);
		com.valsalia.global.ObjectList columns = new com.valsalia.global.ObjectList();
		columns.add(id);
		byte[] descriptor = com.valsalia.sql.ColumnInfo.serialize(columns);
		byte[] table = new byte[137 + descriptor.length];
		byte[] header = "Acme's Binary Data File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
		System.arraycopy(header, 0, table, 0, header.length);
		table[128] = 15;
		java.nio.ByteBuffer.wrap(table, 129, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(table.length).putInt(descriptor.length);
		System.arraycopy(descriptor, 0, table, 137, descriptor.length);
		return table;
	}

	private static List<String> read(ResultSet rs, String column) throws Exception {
		List<String> values = new ArrayList<>();
		while (rs.next())
			values.add(rs.getString(column));
		return values;
	}
}
