package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.IndexBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.ConnectionProperties;
import com.valsalia.sql.Transaction;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An Access 2000 file written by Jackcess, opened through the Access connection. This release's
 * header key tables are blank, so the file's four key bytes at 0x3e are zeroed first (and put back
 * before Jackcess reads it again).
 */
class AccessFileTest {

	@TempDir
	Path dir;

	private byte[] key = new byte[4];

	/** People (Id, its primary key, Name) with Ann; Orders (OrderNo, Placed under index ByPlaced). */
	private File writeShop() throws Exception {
		File file = dir.resolve("shop.mdb").toFile();
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file)) {
			new TableBuilder("People").addColumn(new ColumnBuilder("Id", DataType.LONG))
					.addColumn(new ColumnBuilder("Name", DataType.TEXT))
					.addIndex(new IndexBuilder("PrimaryKey").addColumns("Id").setPrimaryKey()).toTable(db).addRow(1, "Ann");
			new TableBuilder("Orders").addColumn(new ColumnBuilder("OrderNo", DataType.LONG))
					.addColumn(new ColumnBuilder("Placed", DataType.SHORT_DATE_TIME))
					.addIndex(new IndexBuilder("ByPlaced").addColumns("Placed")).toTable(db);
		}
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			raw.seek(0x3e);
			raw.readFully(key);
			raw.seek(0x3e);
			raw.write(new byte[4]);
		}
		return file;
	}

	private static AccessDatabaseMetaData open(File file) throws SQLException {
		return new AccessDatabaseMetaData(new ConnectionConfig(0, file.getPath(), new Properties(), null), null);
	}

	@Test
	void listsTheTablesColumnsAndIndexesOfAFile() throws Exception {
		try (AccessDatabaseMetaData connection = open(writeShop())) {
			DatabaseMetaData md = connection.getMetaData();
			List<String> found = new ArrayList<>();
			ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE" });
			while (rs.next())
				found.add(rs.getString("TABLE_NAME"));
			assertEquals(List.of("Orders", "People"), found);
			found.clear();
			for (String table : new String[] { "People", "Orders" }) {
				rs = md.getColumns(null, null, table, "%");
				while (rs.next())
					found.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE"));
			}
			assertEquals(List.of("Id INTEGER 4", "Name VARCHAR 255", "OrderNo INTEGER 4", "Placed TIMESTAMP 8"), found);
			rs = md.getPrimaryKeys(null, null, "People");
			rs.next();
			assertEquals("Id PrimaryKey", rs.getString("COLUMN_NAME") + " " + rs.getString("PK_NAME"));
			rs = md.getIndexInfo(null, null, "Orders", false, false);
			rs.next();
			assertEquals("ByPlaced Placed true", rs.getString("INDEX_NAME") + " " + rs.getString("COLUMN_NAME") + " " + rs.getBoolean("NON_UNIQUE"));
		}
	}

	/**
	 * Rows inserted and deleted through the Access table under a statement of the connection: the
	 * primary key refuses a repeated key, and Jackcess reads the rows back in key order from the
	 * index pages the inserts split.
	 */
	@Test
	void rowsWrittenThroughTheTableKeepItsIndex() throws Exception {
		File file = writeShop();
		try (AccessDatabaseMetaData connection = open(file)) {
			ConnectionProperties people = new ConnectionProperties(null, null, "People", null);
			DatabaseFile df = connection.resolveDatabaseFile(people);
			AccessTable table = (AccessTable) SharedAccessFile.loadObject(0, df, "People", 3, connection.getConfig());
			table.initialize(3, connection.getConfig());
			CachedTable statement = AccessDatabaseMetaData.createIndexTable(new Transaction(connection), "People", people, 0, connection.getConfig());
			statement.setSession(table);
			com.valsalia.sql.Column[] columns = table.getHandle().columns;
			byte[] third = null;
			for (int id = 2; id <= 400; id++) {
				byte[] row = table.buildRecord(statement, columns, new Object[] { id, "P" + id }, null, connection.getConfig(), null);
				if (id == 3)
					third = row;
			}
			SQLException e = assertThrows(SQLException.class, () -> table.buildRecord(statement, columns,
					new Object[] { 1, "Ann again" }, null, connection.getConfig(), null));
			assertTrue(e.getMessage().contains("duplicate key"), e.getMessage());
			table.deleteRecord(statement, third, true, connection.getConfig(), null);
			table.clearCache();
		}
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			raw.seek(0x3e);
			raw.write(key);
		}
		try (Database db = new DatabaseBuilder(file).setReadOnly(true).open()) {
			Table people = db.getTable("People");
			assertEquals(399, people.getRowCount());
			List<Integer> ids = new ArrayList<>();
			for (Row row : CursorBuilder.createCursor(people.getPrimaryKeyIndex()))
				ids.add(row.getInt("Id"));
			List<Integer> expected = new ArrayList<>();
			for (int id = 1; id <= 400; id++)
				if (id != 3)
					expected.add(id);
			assertEquals(expected, ids);
			assertEquals("P7", CursorBuilder.findRowByPrimaryKey(people, 7).getString("Name"));
			assertNull(CursorBuilder.findRowByPrimaryKey(people, 3));
		}
	}

	/** A table whose rows run past data page 255 is read there too, not cut off at that page. */
	@Test
	void rowsOnPagesAbove255AreRead() throws Exception {
		File file = dir.resolve("big.mdb").toFile();
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file)) {
			Table big = new TableBuilder("Big").addColumn(new ColumnBuilder("Name", DataType.TEXT)).toTable(db);
			for (int i = 0; i < 3000; i++)
				big.addRow("\u4e00".repeat(250));
		}
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			raw.seek(0x3e);
			raw.write(new byte[4]);
		}
		try (AccessDatabaseMetaData connection = open(file)) {
			DatabaseFile df = connection.resolveDatabaseFile(new ConnectionProperties(null, null, "Big", null));
			AccessTable table = (AccessTable) SharedAccessFile.loadObject(0, df, "Big", 3, connection.getConfig());
			table.initialize(3, connection.getConfig());
			TableDefPage handle = table.getHandle();
			int page = 0;
			while (page <= 255)
				page = handle.usageMapPage.nextPageOf(page, handle.pageFile, table.getBufferPool());
			assertTrue(page != TableDefPage.endOfChain, "no data page above 255");
			assertEquals(handle.getPage(page, table.getBufferPool()).rowCount, table.readRows(null,
					TableDefPage.encodePageRef(page, 0), handle.getPage(page, table.getBufferPool()).rowCount, null, table.getRowBuffer(255), 0));
		}
	}
}
