package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.concurrent.SessionCache;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.data.DbValue;
import com.valsalia.sql.ConnectionProperties;
import com.valsalia.sql.KeyDescriptor;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.TableConstraint;
import com.valsalia.sql.IndexedTable;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

/**
 * An open Access database file, shared by the connections and tables that open the same file in
 * the same lock type: its store, its page layer (header), the count of its users, and the region
 * locks its tables and pages take on the store. Files are opened by this program alone: no lock
 * file is kept (pager and sharedLock stay null), so cached pages stay current and refreshHeader
 * reports no change.
 */
class SharedAccessFile {
	private static final SessionCache pool = new SessionCache();
	/** Region lock offsets on the store, above any file offset: tables by definition page, pages. */
	private static final long TABLE_LOCK_BASE = 0x4000000000000000L;
	private static final long PAGE_LOCK_BASE = 0x2000000000000000L;

	AccessDatabase header;
	/** The lock file a shared file keeps its page locks in; none in this release. */
	AbstractStore pager;
	/** The lock held on a file other programs may change; none in this release. */
	RegionHandle sharedLock;
	private final String key;
	private final DatabaseFile file;
	private final AbstractStore store;
	private final int openMode;
	private final int lockTimeout;
	/** The charset of the connection that opened the file, that Jet3 names are read in. */
	private final String charset;
	private int users;

	private SharedAccessFile(String key, DatabaseFile file, int openMode, ConnectionConfig config)
			throws SQLException {
		this.key = key;
		this.file = file;
		this.openMode = openMode;
		this.lockTimeout = config.lockTimeout;
		this.charset = config.charSet;
		store = StoreFactory.openStore(file, 4, config.cacheSize, config);
		try {
			header = new AccessDatabase(this, file.getName(), true);
			header.readHeader(store);
		} catch (SQLException e) {
			store.close();
			throw e;
		}
	}

	/** The database of the file, opened once for all users of one lock type; a flag of 0 to 3 writes. */
	protected static SharedAccessFile open(int lockType, DatabaseFile df, int flag,
			ConnectionConfig config) throws SQLException {
		if (!df.exists())
			throw ErrorFactory.create("Database " + df + " doesn't exist.", 212992);
		String key = df.getLocation() + (char) lockType;
		synchronized (pool) {
			SharedAccessFile db = (SharedAccessFile) pool.get(key);
			if (db == null) {
				db = new SharedAccessFile(key, df, lockType, config);
				pool.put(key, db);
			}
			db.beginAccess(flag);
			if (flag <= 3) {
				try {
					db.flushPages(flag);
				} catch (SQLException e) {
					db.endAccess(flag, 0);
					throw e;
				}
			}
			return db;
		}
	}

	protected void beginAccess(int flag) {
		synchronized (pool) {
			users++;
		}
	}

	/** Ends one use; the last one closes the file. */
	protected void endAccess(int flag, int mode) throws SQLException {
		synchronized (pool) {
			if (--users > 0)
				return;
			pool.remove(key);
		}
		store.close();
	}

	protected void release(int flag, int mode) throws SQLException {
		endAccess(flag, mode);
	}

	/** Makes the store writable for a table opened, or turned, to write. */
	protected void flushPages(int mode) throws SQLException {
		if (store.getAccessMode() > 3)
			store.setAccessMode(mode);
	}

	/** The pool of open databases this one is kept in. */
	protected SessionCache getCache() {
		return pool;
	}

	/** The lock type the file was opened in: 1 ACCESS, 2 OnlyDatabaseLock, 8192 MultiJVM, else 4096. */
	protected int getOpenMode() {
		return openMode;
	}

	protected AbstractStore getOpenFile() {
		return store;
	}

	protected DatabaseFile getDatabaseFile() {
		return file;
	}

	/** Whether another program changed the file since its pages were read: never, as none shares it. */
	protected boolean refreshHeader(boolean forced) throws SQLException {
		return false;
	}

	/** The catalog entries of the given JDBC table types (all when null), system tables included. */
	protected CatalogEntry[] findEntries(String[] types, String charset) throws SQLException {
		return header.findObjects(types, charset, true);
	}

	/**
	 * The catalog entry of a name (null when none): exactly as written, or also ignoring case when
	 * not caseSensitive (AccessDatabase.findObject's scan of Jet3 names in the charset).
	 */
	protected CatalogEntry findEntry(String name, boolean caseSensitive, boolean anyType) {
		return header.findObject(name, caseSensitive ? null : charset, anyType);
	}

	/**
	 * The object a connection opens by name (the Access connection's openSessionTable and its view
	 * and procedure listings): a table of the file, or for a linked entry the table it names in
	 * its own file, as the sibling release resolves it (047 ObjectResolver). The file stays open
	 * for the table (its constructor's beginAccess) past this lookup's own use. A stored query's
	 * SQL has no reader in this release (MSysQueries is read by nothing): it fails as no table.
	 */
	protected static Object loadObject(int lockType, DatabaseFile df, String name, int mode,
			ConnectionConfig config) throws SQLException {
		SharedAccessFile db = open(lockType, df, 6, config);
		try {
			CatalogEntry entry = db.findEntry(name, false, false);
			if (entry == null || entry.objectType == 5)
				throw ErrorFactory.create("Failed to find table " + name + " in database "
						+ df.getLocation() + ".", 212992);
			if (entry.objectType == 6)
				return loadObject(lockType, new LocalFile(new File(entry.databasePath), null, config),
						entry.foreignName, mode, config);
			return new AccessTable(name, db, entry, name, mode, lockType, config);
		} finally {
			db.endAccess(6, 0);
		}
	}

	/**
	 * The table definition of a catalog entry, read again when forced or changed. A table with
	 * append-only memo or multi-valued columns (TableDefPage.hasSpecialColumn) has them found in
	 * MSysComplexColumns once (loadAppendOnlyInfo) and listed as its linked columns.
	 */
	protected TableDefPage loadTableInfo(CatalogEntry entry, boolean forced,
			ConnectionConfig config) throws SQLException {
		TableDefPage td = header.openTable(entry, forced, store, config.charSet);
		if (td.hasSpecialColumn) {
			td.hasSpecialColumn = false;
			ObjectArrayList linked = new ObjectArrayList();
			for (int i = 0; i < td.columns.length; i++) {
				Column column = td.columns[i];
				if (column.appendOnly || column.getSqlType() == 1118) {
					loadAppendOnlyInfo(entry, column, config);
					linked.add(column);
				}
			}
			td.linkedColumns = new Column[linked.size()];
			linked.toArray(td.linkedColumns);
		}
		return td;
	}

	/**
	 * Finds where a column keeps its values (Column.memo): its MSysComplexColumns row (for an
	 * append-only memo the table's first row of a type above 39, else the row of its name), the
	 * flat table that row names, and that table's columns: the date column (a timestamp) of an
	 * append-only value, its auto-number order column (a name with '_' after its first character)
	 * and the column of the row's key (another integer column starting with '_'); a VersionHistory_
	 * column keeps its text in the flat table's long text column. No row leaves memo unset.
	 */
	private void loadAppendOnlyInfo(CatalogEntry entry, Column column, ConnectionConfig config)
			throws SQLException {
		IndexedTable complex = header.getComplexColumns(store, config.charSet);
		int row = -1;
		if (column.appendOnly) {
			int[] rows = complex.findRows("ConceptualTableID", Integer.valueOf(entry.objectId));
			for (int i = 0; i < rows.length; i++) {
				if (complex.getInt(rows[i], "ComplexTypeObjectID") > 39) {
					row = rows[i];
					break;
				}
			}
		} else {
			row = complex.findRowWhere("ConceptualTableID", Integer.valueOf(entry.objectId), "ColumnName",
					column.getStringValue());
		}
		if (row < 0)
			return;
		AppendOnlyInfo info = new AppendOnlyInfo();
		info.config = config;
		info.targetName = complex.getString(row, "ColumnName");
		info.sourceRef = column.getDefaultValue();
		int typeId = complex.getInt(row, "ComplexTypeObjectID");
		info.valueType = !column.appendOnly && typeId == 39 ? 2000 : 2005;
		int owner = header.getSystemObjects(store, config.charSet).findFirstRow("Id",
				Integer.valueOf(complex.getInt(row, "FlatTableID")));
		if (owner < 0)
			return;
		info.flatTable = header.getSystemObjects(store, config.charSet).getString(owner, "Name");
		CatalogEntry flat = findEntry(info.flatTable, true, true);
		if (flat == null)
			throw ErrorFactory.create("Appendonly memo information was invalid", 139264);
		TableDefPage flatDef = header.openTable(flat, false, store, config.charSet);
		boolean history = column.getStringValue().startsWith("VersionHistory_");
		for (int i = 0; i < flatDef.columns.length; i++) {
			Column c = flatDef.columns[i];
			String name = c.getStringValue();
			if ((column.appendOnly || history) && c.getSqlType() == java.sql.Types.TIMESTAMP)
				info.dateColumn = name;
			if (c.getSqlType() == java.sql.Types.INTEGER) {
				if (c.isAutoIncrement()) {
					if (name.indexOf('_') > 0)
						info.orderColumn = name;
				} else if (name.startsWith("_"))
					info.keyColumn = name;
			}
			if (c.getSqlType() == java.sql.Types.LONGVARCHAR && history)
				info.targetName = name;
		}
		if (column.appendOnly && info.dateColumn == null)
			throw ErrorFactory.create("Appendonly memo information was invalid", 139264);
		if (info.keyColumn == null || info.orderColumn == null)
			throw ErrorFactory.create("FlatTable information was invalid", 139264);
		column.memo = info;
	}

	/**
	 * A connection of its own on the file, with the settings it was opened under, through which a
	 * column's flat table and the system tables are read and written.
	 */
	private static AccessDatabaseMetaData openConnection(SharedAccessFile db, ConnectionConfig settings)
			throws SQLException {
		ConnectionConfig config = new ConnectionConfig(settings.connectionId, db.file.getLocation(),
				settings.properties, settings.identifier);
		return new AccessDatabaseMetaData(config, null);
	}

	/**
	 * The values a row keeps for a column in its flat table (AccessTable, as it reads the column),
	 * by the row's key, in their order: {date, text} pairs for an append-only memo, {file name,
	 * data} pairs for attachments, else the values; null when there are none.
	 */
	protected static Object[] readMemoValues(String tableName, Column column, int key, SharedAccessFile db)
			throws SQLException {
		AppendOnlyInfo info = column.memo;
		AccessDatabaseMetaData connection = openConnection(db, info.config);
		try {
			String where = " from \"" + info.flatTable + "\" where \"" + info.keyColumn + "\"=? order by \""
					+ info.orderColumn + "\"";
			boolean pairs = info.dateColumn != null || info.valueType == 2000;
			String select;
			if (info.dateColumn != null)
				select = "select \"" + info.dateColumn + "\",\"" + info.targetName + "\"" + where;
			else if (info.valueType == 2000)
				select = "select FileName,FileData" + where;
			else
				select = "select Value" + where;
			java.sql.PreparedStatement statement = connection.prepareStatement(select);
			statement.setInt(1, key);
			java.sql.ResultSet rs = statement.executeQuery();
			ObjectArrayList values = new ObjectArrayList();
			while (rs.next())
				values.add(pairs ? new Object[] { rs.getObject(1), rs.getObject(2) } : rs.getObject(1));
			rs.close();
			statement.close();
			if (values.size() == 0)
				return null;
			Object[] result = new Object[values.size()];
			values.toArray(result);
			return result;
		} finally {
			connection.close();
		}
	}

	/**
	 * Stores a row's values of a column in its flat table under the row's key (TableDefPage, as it
	 * writes the row): an append-only memo adds one value dated now; a multi-valued column adds
	 * each value of an Object[] (or the one value), its old values dropped first unless append.
	 * Attachments are not written.
	 */
	protected static void writeColumnValue(Column column, int key, Object value, SharedAccessFile db,
			boolean append) throws SQLException {
		AppendOnlyInfo info = column.memo;
		if (!column.appendOnly && info.valueType == 2000)
			throw ErrorFactory.create("Do not support update/insert operation on Attachment column.", 40960);
		AccessDatabaseMetaData connection = openConnection(db, info.config);
		try {
			if (!column.appendOnly && !append) {
				java.sql.PreparedStatement delete = connection.prepareStatement("delete from \""
						+ info.flatTable + "\" where \"" + info.keyColumn + "\"=?");
				delete.setInt(1, key);
				delete.executeUpdate();
				delete.close();
			}
			java.sql.PreparedStatement insert;
			Object[] values = value instanceof Object[] && !column.appendOnly ? (Object[]) value
					: new Object[] { value };
			if (column.appendOnly)
				insert = connection.prepareStatement("insert into \"" + info.flatTable + "\" (\"" + info.dateColumn
						+ "\",\"" + column.getStringValue() + "\",\"" + info.keyColumn + "\") values(?,?,?)");
			else
				insert = connection.prepareStatement("insert into \"" + info.flatTable + "\" (Value,\""
						+ info.keyColumn + "\") values(?,?)");
			for (int i = 0; i < values.length; i++) {
				int p = 1;
				if (column.appendOnly)
					insert.setTimestamp(p++, new java.sql.Timestamp(System.currentTimeMillis()));
				insert.setObject(p++, values[i]);
				insert.setInt(p, key);
				insert.executeUpdate();
			}
			insert.close();
		} finally {
			connection.close();
		}
	}

	protected RegionHandle lockPage(Object owner, int page, boolean shared)
			throws SQLException {
		return store.lockRegion(owner, PAGE_LOCK_BASE + page, 1L, shared, lockTimeout);
	}

	/** Locks the table, shared to read or alone to write, until unlockAll. */
	protected RegionHandle[] lockTable(AccessTable table, boolean write) throws SQLException {
		return new RegionHandle[] { store.lockRegion(table, TABLE_LOCK_BASE
				+ table.tableInfo.pageNumber, 1L, !write, lockTimeout) };
	}

	protected void unlockAll(RegionHandle[] handles) throws SQLException {
		RegionHandle.releaseAll(handles);
	}

	/**
	 * Rebuilds a table's indexes, the named ones (any case) or all when names is null (REINDEX): each
	 * index's pages below its root are given back, its root made an empty leaf again and filled
	 * with the entries of the table's rows. A table without indexes gives 0 for all and refuses
	 * names; an unknown name is refused. The file is made writable in mode first. Returns how many
	 * indexes were rebuilt.
	 */
	protected int reindex(CatalogEntry entry, String tableName, ObjectArrayList names, int mode,
			int lockType, ConnectionConfig config) throws SQLException {
		TableDefPage table = loadTableInfo(entry, false, config);
		Relationships set = table.relationships;
		if (set == null) {
			if (names == null)
				return 0;
			throw ErrorFactory.create("Failed to reindex " + tableName
					+ " because it hasn't any index expressions.", 393216);
		}
		int[] indexNos;
		if (names == null) {
			indexNos = new int[set.indexes.length];
			for (int j = 0; j < indexNos.length; j++)
				indexNos[j] = j;
		} else {
			indexNos = new int[names.size()];
			for (int j = 0; j < names.size(); j++) {
				int k = 0;
				while (k < set.indexes.length
						&& !set.indexes[k].buildName(config.charSet).equalsIgnoreCase((String) names.get(j)))
					k++;
				if (k >= set.indexes.length)
					throw ErrorFactory.create("Failed to reindex " + names.get(j) + " because it isn't an index name of "
							+ tableName + ".", 393216);
				indexNos[j] = k;
			}
		}
		flushPages(mode);
		byte[] empty = IndexPage.createPage(table, (byte) 4, 0, 0, 0, 0, (short) 0);
		for (int i = 0; i < indexNos.length; i++) {
			IndexDef index = set.indexes[indexNos[i]];
			IndexPage root = set.filters[indexNos[i]];
			root.updateChildren(new ValueBuffer(index.columnNumbers.length), index, table, store);
			System.arraycopy(empty, 0, root.pageData, 0, empty.length);
			header.writePage(root, store);
			root.readIndexHeader();
			set.updateIndex(indexNos[i], table, store, config.charSet);
		}
		return indexNos.length;
	}

	/** A table's definition read afresh, as its indexes are changed through it (CREATE INDEX). */
	protected TableIndexes loadIndexes(CatalogEntry entry, boolean forced, ConnectionConfig config)
			throws SQLException {
		return loadTableInfo(entry, forced, config);
	}

	/**
	 * The names of an index key's columns (KeyDescriptor.partsBlock: a column, or the columns of a
	 * compound key), at most ten, as an index holds.
	 */
	private static String[] keyColumnNames(KeyDescriptor key) throws SQLException {
		Object parts = key.partsBlock;
		DbValue[] columns;
		if (parts instanceof DbValue)
			columns = new DbValue[] { (DbValue) parts };
		else if (parts instanceof DbValue[])
			columns = (DbValue[]) parts;
		else
			throw ErrorFactory.create("Failed to create index " + key.getName(null)
					+ " on the expression " + key.description + ": an index takes columns only.", 393216);
		String[] names = new String[Math.min(columns.length, 10)];
		for (int i = 0; i < names.length; i++)
			names[i] = columns[i].getSource().toString();
		return names;
	}

	/**
	 * Checks new indexes before createIndex: -1 at the first existing name when ifNotExists, 0 when
	 * every check passes. An existing name, a second primary key, an unknown column, a null in a
	 * primary key column or a repeated key of a unique or primary index is refused; the last two
	 * are looked up with SQL through a connection of its own.
	 */
	protected int prepareIndex(boolean ifNotExists, ConnectionProperties tableRef, TableIndexes indexes,
			KeyDescriptor[] keys, ConnectionConfig config) throws SQLException {
		TableDefPage table = (TableDefPage) indexes;
		for (int j = 0; j < keys.length; j++) {
			KeyDescriptor key = keys[j];
			String name = key.getName(config.charSet);
			if (table.relationships != null) {
				for (int i = 0; i < table.relationships.indexes.length; i++) {
					if (name.equalsIgnoreCase(table.relationships.indexes[i].buildName(config.charSet))) {
						if (!ifNotExists)
							throw ErrorFactory.create("Failed to create index in " + name + " because it exists.", 274193);
						return -1;
					}
				}
				if (key.flags == 4 && table.relationships.keyLinks != null)
					throw ErrorFactory.create("Failed to create the primary key index,because it have exists.", 274193);
			}
			String[] columns = keyColumnNames(key);
			StringBuilder nullTest = new StringBuilder();
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				if (table.getColumnByName(columns[i], config.charSet) == null)
					throw ErrorFactory.create("Failed to create index in " + name + " on unknown Column " + columns[i], 213249);
				nullTest.append(i == 0 ? "" : " or ").append('"').append(columns[i]).append("\" is null");
				list.append(i == 0 ? "" : ",").append('"').append(columns[i]).append('"');
			}
			if (key.flags != 4 && key.flags != 2)
				continue;
			AccessDatabaseMetaData connection = openConnection(this, config);
			try {
				java.sql.Statement statement = connection.createStatement();
				String from = " from \"" + tableRef.getTableName() + "\"";
				if (key.flags == 4 && statement.executeQuery("select *" + from + " where " + nullTest).next())
					throw ErrorFactory.create("Failed to create the primary key index,because the NULL data exists in this table on the primary key column .", 139264);
				if (statement.executeQuery("select " + list + ",count(*)" + from + " group by " + list
						+ " having count(*)>1").next())
					throw ErrorFactory.create("Failed to create the unique or primary key index,because there have the repeat data exists in this table.", 139264);
				statement.close();
			} finally {
				connection.close();
			}
		}
		return 0;
	}

	/**
	 * Writes the table's definition again with its sections read in page order (header, index
	 * slots, column definitions and names, index definitions, index entries and names) and the new
	 * ones appended, as createIndex and dropIndex rebuild it: the trailing long-value map bytes and
	 * eight zero bytes after, both index counts set; the definition is then read again in place.
	 */
	private void rewriteDefinition(TableDefPage table, CatalogEntry entry, com.dorlafen.global.ByteBuffer[] sections,
			byte[] trailing, int entryCount, int indexCount, ConnectionConfig config) throws SQLException {
		com.dorlafen.global.ByteBuffer page = new com.dorlafen.global.ByteBuffer(header.pageSize);
		page.write(table.pageData, 0, TableDefPage.getRowHeaderSize(table));
		for (int i = 0; i < sections.length; i++)
			page.write(sections[i]);
		page.write(trailing);
		page.writeInt(0);
		page.writeInt(0);
		int offset = AccessBase.isJet3(table.formatVersion) ? 27 : 47;
		page.putInt(offset, entryCount);
		page.putInt(offset + 4, indexCount);
		TableDefPage.writeRecordData(table, table.pageNumber, page.toByteArray(), header, store, config.charSet);
		if (table.pageData.length > table.pageSize)
			table.pageData = new byte[table.pageSize];
		header.readPage(table, store);
		table.openTable(header, entry, store, config.charSet);
	}

	/** The long-value map bytes at the end of a table's definition, which a rewrite keeps. */
	private static byte[] trailingBytes(TableDefPage table) {
		int length = TableDefPage.countVariableColumns(table);
		return ByteArrayUtil.copyRange(table.pageData, table.dataSize - length, length);
	}

	/** Refuses a unique index whose key columns repeat a value in the table's rows. */
	private void checkRepeatedKeys(ConnectionProperties tableRef, KeyDescriptor key, ConnectionConfig config)
			throws SQLException {
		String[] columns = keyColumnNames(key);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
			list.append(i == 0 ? "" : ",").append('"').append(columns[i]).append('"');
		AccessDatabaseMetaData connection = openConnection(this, config);
		try {
			java.sql.Statement statement = connection.createStatement();
			if (statement.executeQuery("select " + list + ",count(*) from \"" + tableRef.getTableName()
					+ "\" group by " + list + " having count(*)>1").next())
				throw ErrorFactory.create("Failed to create the unique or primary key index,because there have the repeat data exists in this table.", 139264);
			statement.close();
		} finally {
			connection.close();
		}
	}

	/**
	 * Adds indexes to a table (CREATE INDEX), as the sibling release writes them (047
	 * createIndexes): for each, an empty root leaf, its index definition (key columns and their
	 * order, the root's usage row and page, flags 0x89 for a unique or primary key, else 0x80), its
	 * index entry and its name; then the definition is rewritten and the new indexes are filled
	 * with the entries of the table's rows. A calculated column can't be a key. unique makes every
	 * new index unique. Returns how many indexes were added.
	 */
	protected int createIndex(boolean ifNotExists, ConnectionProperties tableRef, TableIndexes indexes,
			CatalogEntry entry, boolean unique, KeyDescriptor[] keys, ConnectionConfig config) throws SQLException {
		TableDefPage table = (TableDefPage) indexes;
		if (unique)
			for (int i = 0; i < keys.length; i++)
				if (keys[i].flags == 1)
					checkRepeatedKeys(tableRef, keys[i], config);
		flushPages(3);
		boolean jet3 = AccessBase.isJet3(table.formatVersion);
		byte[] trailing = trailingBytes(table);
		com.dorlafen.global.ByteBuffer slots = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer columnDefs = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer definitions = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer entries = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer names = new com.dorlafen.global.ByteBuffer();
		int cursor = TableDefPage.getRowHeaderSize(table);
		int length = TableDefPage.getIndexBlockSize(table);
		slots.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.getColumnDefSize(table);
		columnDefs.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.measureColumnNames(table, cursor);
		columnDefs.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.getIndexDefsSize(table);
		definitions.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.getIndexColumnsSize(table);
		entries.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.measureIndexColumns(table, cursor);
		names.write(table.pageData, cursor, length);
		DataPage rowPage = null;
		for (int i = 0; i < keys.length; i++) {
			KeyDescriptor key = keys[i];
			int kind = unique && key.flags == 1 ? 2 : key.flags;
			byte[] definition = new byte[jet3 ? 39 : 52];
			int offset = 0;
			if (!jet3) {
				ByteUtils.writeInt(0x783, definition, 0, 4);
				offset += 4;
			}
			String[] columns = keyColumnNames(key);
			for (int k = 0; k < columns.length; k++) {
				Column column = (Column) table.getColumnByName(columns[k], config.charSet);
				if (column == null)
					throw ErrorFactory.create("Failed to create index in " + key.getName(config.charSet)
							+ " on Column " + columns[k], 213249);
				if (column.expression != null)
					throw ErrorFactory.create("Failed to create index in " + key.getName(config.charSet) + " on Column "
							+ columns[k] + " because it's a calculated field.", 393216);
				ByteUtils.writeInt(column.columnIndex, definition, offset, 2);
				// the column's order flag: 1 ascending, 0 descending
				boolean descending = key.booleanFlags != null
						&& key.booleanFlags[key.booleanFlags.length == columns.length ? k : 0];
				definition[offset + 2] = (byte) (descending ? 0 : 1);
				offset += 3;
			}
			for (int k = columns.length; k < 10; k++) {
				ByteUtils.writeInt(0xFFFF, definition, offset, 3);
				offset += 3;
			}
			int rootPage = header.allocatePage(store);
			header.writePageBytes(rootPage, IndexPage.createPage(table, (byte) 4, 0, 0, 0, 0, (short) 0), store);
			byte[] usageRow = TableDefPage.buildDataPageHeader(table, rootPage);
			if (rowPage == null)
				rowPage = TableDefPage.getPage(usageRow.length, rowPage, table, header, store);
			byte[] usageRef = rowPage.insertRow(usageRow, false, header, store);
			definition[offset] = (byte) TableDefPage.readPageOffset(usageRef);
			ByteUtils.writeInt(TableDefPage.readPageNumber(usageRef), definition, offset + 1, 3);
			offset += 4;
			ByteUtils.writeInt(rootPage, definition, offset, 4);
			offset += 4;
			if (!jet3)
				offset += 4;
			definition[offset] = (byte) (kind == 2 || kind == 4 ? 0x89 : 0x80);
			definitions.write(definition);
			int[][] fields = { { 4, ByteUtils.getIntSwapped(table.pageData, 12, 4) },
					{ 4, table.indexEntryCount + i }, { 4, table.indexCount + i }, { 1, 0 }, { 4, -1 },
					{ 4, 0 }, { 2, 1028 }, { 1, kind == 4 ? 1 : 0 }, { 4, 0 } };
			if (jet3) {
				fields[0][0] = 0;
				fields[8][0] = 0;
			}
			entries.write(packFields(fields));
			byte[] nameBytes = jet3 ? com.dorlafen.global.TextCodec.encode(key.getName(config.charSet), config.charSet)
					: AccessBase.encodeString(key.getName(config.charSet));
			if (nameBytes.length > 128)
				nameBytes = ByteArrayUtil.copyRange(nameBytes, 0, 128);
			if (jet3)
				names.writeByte(nameBytes.length);
			else
				names.writeShort(nameBytes.length);
			names.write(nameBytes);
			slots.write(new byte[jet3 ? 8 : 12]);
		}
		rewriteDefinition(table, entry, new com.dorlafen.global.ByteBuffer[] { slots, columnDefs, definitions, entries, names },
				trailing, table.indexEntryCount + keys.length, table.indexCount + keys.length, config);
		for (int i = 0; i < keys.length; i++)
			table.relationships.updateIndex(table.relationships.indexes.length - i - 1, table, store, config.charSet);
		return keys.length;
	}

	/**
	 * Drops indexes of a table (DROP INDEX) by rewriting its definition without them, the others
	 * numbered again without gaps and without relationship data, as the sibling release does (047
	 * dropIndexes). Names match ignoring case; unknown names are refused unless ifExists; no names
	 * drops them all. Returns how many were dropped.
	 */
	protected int dropIndex(boolean ifExists, ConnectionProperties tableRef, ObjectArrayList indexNames,
			ConnectionConfig config) throws SQLException {
		CatalogEntry entry = findEntry(tableRef.getTableName(), (config.flags & 8) == 0, false);
		if (entry == null)
			throw ErrorFactory.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't exists.", 212992);
		TableDefPage table = loadTableInfo(entry, true, config);
		Relationships set = table.relationships;
		int existing = set == null ? 0 : set.indexes.length;
		boolean[] kept = new boolean[existing];
		int[] newNumbers = new int[existing];
		int keptCount = 0;
		if (indexNames != null) {
			if (set == null) {
				if (!ifExists)
					throw ErrorFactory.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't have index.", 213252);
			} else {
				for (int i = 0; i < indexNames.size() && !ifExists; i++) {
					int j = 0;
					while (j < existing && !set.indexes[j].buildName(config.charSet).equalsIgnoreCase((String) indexNames.get(i)))
						j++;
					if (j == existing)
						throw ErrorFactory.create("Failed to drop index " + indexNames.get(i) + " in " + tableRef.getTableName()
								+ " because it doesn't exists.", 213252);
				}
				for (int i = 0; i < existing; i++) {
					String name = set.indexes[i].buildName(config.charSet);
					int j = 0;
					while (j < indexNames.size() && !name.equalsIgnoreCase((String) indexNames.get(j)))
						j++;
					if (j == indexNames.size()) {
						kept[i] = true;
						newNumbers[i] = keptCount++;
					}
				}
			}
		}
		if (set == null || keptCount == existing)
			return 0;
		flushPages(3);
		boolean jet3 = AccessBase.isJet3(table.formatVersion);
		byte[] trailing = trailingBytes(table);
		com.dorlafen.global.ByteBuffer slots = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer columnDefs = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer definitions = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer entries = new com.dorlafen.global.ByteBuffer();
		com.dorlafen.global.ByteBuffer names = new com.dorlafen.global.ByteBuffer();
		int cursor = TableDefPage.getRowHeaderSize(table);
		int slotSize = jet3 ? 8 : 12;
		for (int i = 0; i < existing; i++)
			if (kept[i])
				slots.write(table.pageData, cursor + i * slotSize, slotSize);
		cursor += TableDefPage.getIndexBlockSize(table);
		int length = TableDefPage.getColumnDefSize(table);
		columnDefs.write(table.pageData, cursor, length);
		cursor += length;
		length = TableDefPage.measureColumnNames(table, cursor);
		columnDefs.write(table.pageData, cursor, length);
		cursor += length;
		int definitionSize = jet3 ? 39 : 52;
		for (int i = 0; i < existing; i++)
			if (kept[i])
				definitions.write(table.pageData, cursor + i * definitionSize, definitionSize);
		for (int i = 0; i < existing; i++) {
			if (!kept[i])
				continue;
			int[][] fields = { { 4, ByteUtils.getIntSwapped(table.pageData, 12, 4) }, { 4, newNumbers[i] },
					{ 4, newNumbers[i] }, { 1, 0 }, { 4, -1 }, { 4, 0 }, { 2, 1028 },
					{ 1, set.indexes[i].indexType == 4 ? 1 : 0 }, { 4, 0 } };
			if (jet3) {
				fields[0][0] = 0;
				fields[8][0] = 0;
			}
			entries.write(packFields(fields));
			byte[] nameBytes = jet3 ? com.dorlafen.global.TextCodec.encode(set.indexes[i].buildName(config.charSet), config.charSet)
					: AccessBase.encodeString(set.indexes[i].buildName(config.charSet));
			if (jet3)
				names.writeByte(nameBytes.length);
			else
				names.writeShort(nameBytes.length);
			names.write(nameBytes);
		}
		rewriteDefinition(table, entry, new com.dorlafen.global.ByteBuffer[] { slots, columnDefs, definitions, entries, names },
				trailing, keptCount, keptCount, config);
		return existing - keptCount;
	}

	/**
	 * One column definition as the table definition reader takes it and writeTablePage writes it
	 * (ColumnReader.readColumnDefinition): type; in later formats 4 bytes (1625, as the header's);
	 * the column number, its variable column number and its display order; the precision and
	 * scale of a decimal (else 4 and 8); flags (0x02, 0x01 fixed, 0x04 auto-increment); in later
	 * formats 0x01 for a nullable column and 4 zero bytes; its fixed offset and its size: 18 bytes
	 * in Jet3, else 25.
	 */
	private static byte[] buildColumnDef(int formatVersion, Column column) throws SQLException {
		boolean decimal = column.getSqlType() == java.sql.Types.NUMERIC || column.getSqlType() == java.sql.Types.DECIMAL;
		int flags = 0x02 | (column.fixed ? 0x01 : 0) | (column.isAutoIncrement() ? 0x04 : 0);
		int[][] fields;
		if (AccessBase.isJet3(formatVersion))
			fields = new int[][] { { 1, column.accessType }, { 2, column.columnIndex }, { 2, column.variableOffset },
					{ 2, column.sortKey }, { 2, 0 }, { 1, decimal ? column.getPrecision() : 4 },
					{ 1, decimal ? column.getScale() : 8 }, { 2, 0xA803 }, { 1, flags }, { 2, column.fixedOffset },
					{ 2, column.getLength() } };
		else
			fields = new int[][] { { 1, column.accessType }, { 4, TableDefPage.defaultLcid }, { 2, column.columnIndex },
					{ 2, column.variableOffset }, { 2, column.sortKey }, { 1, decimal ? column.getPrecision() : 4 },
					{ 1, decimal ? column.getScale() : 8 }, { 2, 0 }, { 1, flags }, { 1, column.nullable ? 0x01 : 0 },
					{ 4, 0 }, { 2, column.fixedOffset }, { 2, column.getLength() } };
		return packFields(fields);
	}

	/**
	 * Creates a table (CREATE TABLE), as the sibling release writes one (047 createTable): its
	 * columns from their declared types (ColumnReader.prepareColumn), or as a table being altered
	 * keeps them, numbered in order, the fixed
	 * ones laid out one after another; its definition (header, column definitions and names, the
	 * two usage rows at 35 and 39, or 55 and 59, and each long value column's maps) written to new
	 * pages; its MSysObjects row (the definition page as Id, under the tables container, with the
	 * columns' properties) and the container's access entries added with SQL through a connection
	 * of its own, values as parameters; then its keys and indexes created (TableConstraint's CREATE
	 * INDEX). An existing name gives 0 when ifNotExists, else is refused. Returns 1.
	 */
	protected int createTable(boolean ifNotExists, ConnectionProperties tableRef, ObjectArrayList columns,
			ObjectArrayList[] constraints, ConnectionConfig config) throws SQLException {
		IndexedTable objects = header.getSystemObjects(store, config.charSet);
		if (objects.findRowWhere("Name", tableRef.getTableName(), "ParentId", Integer.valueOf(header.tablesObjectId)) >= 0) {
			if (ifNotExists)
				return 0;
			throw ErrorFactory.create("Failed to create table " + tableRef.getTableName() + " because it exists.", 786710);
		}
		boolean jet3 = AccessBase.isJet3(header.formatVersion);
		Column[] tColumns = new Column[columns.size()];
		int fixedCount = 0, fixedOffset = 0, variableNo = 0;
		for (int i = 0; i < tColumns.length; i++) {
			Column column;
			if (columns.get(i) instanceof Column) {
				column = (Column) ((Column) columns.get(i)).clone();
			} else {
				SqlType type = (SqlType) columns.get(i);
				column = new Column();
				ColumnReader.prepareColumn(header.formatVersion, column, type, type.getName());
			}
			column.columnIndex = i;
			column.sortKey = i;
			if (column.fixed) {
				column.fixedOffset = fixedOffset;
				fixedOffset += column.getLength();
				fixedCount++;
			} else
				column.variableOffset = variableNo++;
			tColumns[i] = column;
		}
		com.dorlafen.global.ByteBuffer defs = new com.dorlafen.global.ByteBuffer(header.pageSize);
		defs.write(TableDefPage.buildTableHeader(header, tColumns.length, fixedCount, 0));
		for (int i = 0; i < tColumns.length; i++)
			defs.write(buildColumnDef(header.formatVersion, tColumns[i]));
		for (int i = 0; i < tColumns.length; i++) {
			String name = tColumns[i].getStringValue();
			byte[] nameBytes = jet3 ? com.dorlafen.global.TextCodec.encode(name, config.charSet)
					: AccessBase.encodeString(name);
			if (jet3)
				defs.writeByte(nameBytes.length);
			else
				defs.writeShort(nameBytes.length);
			defs.write(nameBytes);
		}
		flushPages(3);
		byte[] empty = new byte[jet3 ? 133 : 69];
		DataPage owned = TableDefPage.getPage(empty.length, null, null, header, store);
		byte[] ref1 = owned.insertRow(empty, false, header, store);
		owned = TableDefPage.getPage(empty.length, owned, null, header, store);
		byte[] ref2 = owned.insertRow(empty, false, header, store);
		TableDefPage.writeVariableColumns(defs, owned, header, tColumns, store, config);
		defs.writeShort(-1);
		defs.writeInt(0);
		defs.writeInt(0);
		byte[] pageData = defs.toByteArray();
		int offset = jet3 ? 35 : 55;
		byte[][] refs = { ref1, ref2 };
		for (int i = 0; i < 2; i++, offset += 4) {
			pageData[offset] = (byte) TableDefPage.readPageOffset(refs[i]);
			ByteUtils.writeInt(TableDefPage.readPageNumber(refs[i]), pageData, offset + 1, 3);
		}
		int pageNumber = TableDefPage.writeRecordData(null, -1, pageData, header, store, config.charSet);
		AccessDatabaseMetaData connection = openConnection(this, config);
		try {
			java.sql.PreparedStatement insert = connection.prepareStatement("insert into MSysObjects"
					+ "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name,Owner,LvProp) values (?,?,1,?,?,0,?,?,?)");
			java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
			insert.setInt(1, pageNumber);
			insert.setInt(2, header.tablesObjectId);
			insert.setTimestamp(3, now);
			insert.setTimestamp(4, now);
			insert.setString(5, tableRef.getTableName());
			insert.setBytes(6, new byte[] { (byte) 0xF9, 'G' });
			insert.setBytes(7, header.buildProperties(tColumns, config.charSet));
			insert.executeUpdate();
			insert.close();
			java.sql.PreparedStatement aces = connection.prepareStatement("insert into MSysACEs(ObjectId,SID,ACM,FInheritable)"
					+ " select ?,SID,1048575,FALSE from MSysACEs where ObjectId=?");
			aces.setInt(1, pageNumber);
			aces.setInt(2, header.tablesObjectId);
			aces.executeUpdate();
			aces.close();
			header.reload(store);
			String indexes = constraints == null ? null : TableConstraint.createIndexSql(tableRef, constraints);
			if (indexes != null) {
				java.sql.Statement statement = connection.createStatement();
				statement.executeUpdate(indexes);
				statement.close();
			}
		} finally {
			connection.close();
		}
		return 1;
	}

	/** The table column whose definition is the i-th in the definition's page order. */
	private static Column pageColumn(TableDefPage table, int i) throws SQLException {
		int size = AccessBase.isJet3(table.formatVersion) ? 18 : 25;
		int at = TableDefPage.getRowHeaderSize(table) + TableDefPage.getIndexBlockSize(table) + i * size
				+ (AccessBase.isJet3(table.formatVersion) ? 1 : 5);
		return table.columns[table.getColumnPosition(ByteUtils.getIntSwapped(table.pageData, at, 2))];
	}

	/** A column name as a definition holds it: a length byte and the charset's bytes in Jet3, else a 2-byte length and UTF-16. */
	private static void writeName(com.dorlafen.global.ByteBuffer out, String name, boolean jet3, String charset)
			throws SQLException {
		byte[] bytes = jet3 ? com.dorlafen.global.TextCodec.encode(name, charset) : AccessBase.encodeString(name);
		if (jet3)
			out.writeByte(bytes.length);
		else
			out.writeShort(bytes.length);
		out.write(bytes);
	}

	/** Writes a table's changed definition and reads it again in place. */
	private void writeDefinition(TableDefPage table, CatalogEntry entry, byte[] pageData, ConnectionConfig config)
			throws SQLException {
		TableDefPage.writeRecordData(table, table.pageNumber, pageData, header, store, config.charSet);
		if (table.pageData.length > table.pageSize)
			table.pageData = new byte[table.pageSize];
		header.readPage(table, store);
		table.openTable(header, entry, store, config.charSet);
	}

	/**
	 * Alters a table (ALTER TABLE), as the sibling release does (047 alterTable), in this order:
	 * columns renamed (96, {old, new} pairs) in the definition's names; columns added (95, declared
	 * types) as variable columns after the others, with their long value maps and the three column
	 * counts raised; columns dropped (69, names; the indexes on them dropped first, all of them
	 * drops the table) from the definitions, names and long value maps; columns changed (98,
	 * declared types) through a new table of the changed columns that takes the rows, the indexes
	 * and then the table's name; and the table renamed (11, the last name given) in MSysObjects.
	 * A view or linked table is refused, a missing table gives 0 when ifExists. A failed column
	 * step reads the definition again before it is reported. Returns 1, or the rows a rename
	 * changed.
	 */
	protected int alterTable(boolean ifExists, ConnectionProperties tableRef, com.dorlafen.global.IntObjectMap spec,
			int lockType, ConnectionConfig config) throws SQLException {
		CatalogEntry entry = findEntry(tableRef.getTableName(), (config.flags & 8) == 0, true);
		if (entry == null) {
			if (ifExists)
				return 0;
			throw ErrorFactory.create("Failed to alter table " + tableRef.getTableName() + " because it doesn't exist.", 212992);
		}
		if (entry.objectType != 1)
			throw ErrorFactory.create("You can't alter table for VIEW or LINKED TABLE.", 393216);
		TableDefPage table = loadTableInfo(entry, true, config);
		boolean jet3 = AccessBase.isJet3(table.formatVersion);
		String charset = config.charSet;
		flushPages(3);
		AccessDatabaseMetaData connection = openConnection(this, config);
		try {
			try {
				int namesAt = TableDefPage.getRowHeaderSize(table) + TableDefPage.getIndexBlockSize(table)
						+ TableDefPage.getColumnDefSize(table);
				ObjectArrayList changes = (ObjectArrayList) spec.get(96);
				if (changes != null) {
					int length = TableDefPage.measureColumnNames(table, namesAt);
					for (int i = 0; i < changes.size(); i++) {
						String[] rename = (String[]) changes.get(i);
						Column column = (Column) table.getColumnByName(rename[0], charset);
						if (column == null)
							throw ErrorFactory.create("Invalid column: " + rename[0], 213249);
						if (table.getColumnByName(rename[1], charset) != null)
							throw ErrorFactory.create("Duplicated column name: " + rename[1], 213249);
						column.setValue(rename[1]);
					}
					com.dorlafen.global.ByteBuffer out = new com.dorlafen.global.ByteBuffer(table.pageSize);
					out.write(table.pageData, 0, namesAt);
					for (int i = 0; i < table.columnCount; i++)
						writeName(out, pageColumn(table, i).getStringValue(), jet3, charset);
					out.write(table.pageData, namesAt + length, table.dataSize - (namesAt + length));
					out.writeInt(0);
					out.writeInt(0);
					writeDefinition(table, entry, out.toByteArray(), config);
				}
				changes = (ObjectArrayList) spec.get(95);
				if (changes != null) {
					int length = TableDefPage.measureColumnNames(table, namesAt);
					Column[] additions = new Column[changes.size()];
					int number = 0;
					for (int i = 0; i < table.columns.length; i++)
						number = Math.max(number, table.columns[i].columnIndex + 1);
					for (int i = 0; i < additions.length; i++) {
						SqlType type = (SqlType) changes.get(i);
						if (table.getColumnByName(type.getName(), charset) != null)
							throw ErrorFactory.create("Refuse to add an existed column " + type.getName(), 213249);
						additions[i] = new Column();
						ColumnReader.prepareColumn(table.formatVersion, additions[i], type, type.getName());
						additions[i].fixed = false;
						additions[i].columnIndex = number + i;
						additions[i].sortKey = table.columnCount + i;
						additions[i].variableOffset = table.variableColumnCount + i;
					}
					com.dorlafen.global.ByteBuffer out = new com.dorlafen.global.ByteBuffer(table.pageSize);
					out.write(table.pageData, 0, namesAt);
					for (int i = 0; i < additions.length; i++)
						out.write(buildColumnDef(table.formatVersion, additions[i]));
					out.write(table.pageData, namesAt, length);
					for (int i = 0; i < additions.length; i++)
						writeName(out, additions[i].getStringValue(), jet3, charset);
					// the old tail without its 0xFFFF end of the long value maps, which follows the new ones
					out.write(table.pageData, namesAt + length, table.dataSize - (namesAt + length) - 2);
					TableDefPage.writeVariableColumns(out, null, header, additions, store, config);
					out.writeShort(-1);
					out.writeInt(0);
					out.writeInt(0);
					byte[] pageData = out.toByteArray();
					int counts = jet3 ? 0x15 : 0x29;
					ByteUtils.writeInt(table.nullFlagCount + additions.length, pageData, counts, 2);
					ByteUtils.writeInt(table.variableColumnCount + additions.length, pageData, counts + 2, 2);
					ByteUtils.writeInt(table.columnCount + additions.length, pageData, counts + 4, 2);
					writeDefinition(table, entry, pageData, config);
				}
				changes = (ObjectArrayList) spec.get(69);
				if (changes != null) {
					boolean[] dropped = new boolean[table.columnCount];
					int droppedCount = 0;
					ObjectArrayList indexNames = new ObjectArrayList();
					for (int i = 0; i < changes.size(); i++) {
						String name = (String) changes.get(i);
						com.valsalia.sql.Column column = table.getColumnByName(name, charset);
						if (column == null)
							throw ErrorFactory.create("Refuse to drop an inexistent column " + name, 213249);
						int position = table.getColumnPosition(((Column) column).columnIndex);
						if (!dropped[position]) {
							TableDefPage.addMatchingRelations(indexNames, table, position, charset);
							dropped[position] = true;
							droppedCount++;
						}
					}
					if (droppedCount == table.columnCount)
						return dropTable(false, tableRef, lockType, config);
					if (indexNames.size() > 0) {
						dropIndex(true, tableRef, indexNames, config);
						table = loadTableInfo(entry, true, config);
						dropped = new boolean[table.columnCount];
						for (int i = 0; i < changes.size(); i++)
							dropped[table.getColumnPosition(((Column) table.getColumnByName((String) changes.get(i), charset)).columnIndex)] = true;
					}
					int definitionsAt = TableDefPage.getRowHeaderSize(table) + TableDefPage.getIndexBlockSize(table);
					int size = jet3 ? 18 : 25;
					namesAt = definitionsAt + TableDefPage.getColumnDefSize(table);
					int namesLength = TableDefPage.measureColumnNames(table, namesAt);
					com.dorlafen.global.ByteBuffer out = new com.dorlafen.global.ByteBuffer(table.pageSize);
					out.write(table.pageData, 0, definitionsAt);
					for (int i = 0; i < table.columnCount; i++)
						if (!dropped[table.getColumnPosition(pageColumn(table, i).columnIndex)])
							out.write(table.pageData, definitionsAt + i * size, size);
					for (int i = 0; i < table.columnCount; i++) {
						Column column = pageColumn(table, i);
						if (!dropped[table.getColumnPosition(column.columnIndex)])
							writeName(out, column.getStringValue(), jet3, charset);
					}
					int trailing = TableDefPage.countVariableColumns(table);
					out.write(table.pageData, namesAt + namesLength, table.dataSize - (namesAt + namesLength) - trailing);
					// the long value maps (column number and two map rows, 10 bytes each) of the columns kept
					for (int at = table.dataSize - trailing; ByteUtils.getIntSwapped(table.pageData, at, 2) != 0xFFFF; at += 10)
						if (!dropped[table.getColumnPosition(ByteUtils.getIntSwapped(table.pageData, at, 2))])
							out.write(table.pageData, at, 10);
					out.writeShort(-1);
					out.writeInt(0);
					out.writeInt(0);
					byte[] pageData = out.toByteArray();
					ByteUtils.writeInt(table.columnCount - droppedCount, pageData, jet3 ? 0x19 : 0x2D, 2);
					writeDefinition(table, entry, pageData, config);
				}
				changes = (ObjectArrayList) spec.get(98);
				if (changes != null) {
					ObjectArrayList columns = new ObjectArrayList(table.columns.length);
					for (int i = 0; i < table.columnCount; i++)
						columns.add(pageColumn(table, i));
					for (int i = 0; i < changes.size(); i++) {
						SqlType change = (SqlType) changes.get(i);
						com.valsalia.sql.Column altered = table.getColumnByName(change.getName(), charset);
						if (altered == null)
							throw ErrorFactory.create("Refuse to modify an inexistent column " + change.getName(), 213249);
						for (int k = 0; k < columns.size(); k++)
							if (columns.get(k) == altered)
								columns.set(k, change);
					}
					ObjectArrayList[] constraints = null;
					if (table.relationships != null) {
						constraints = new ObjectArrayList[5];
						for (int i = 0; i < table.relationships.indexes.length; i++) {
							IndexDef index = table.relationships.indexes[i];
							ObjectArrayList names = new ObjectArrayList(index.columnNumbers.length);
							for (int j = 0; j < index.columnNumbers.length; j++)
								names.add(table.columns[index.columnNumbers[j]].getStringValue());
							int kind = index.indexType == 4 ? TableConstraint.KIND_PRIMARY
									: index.indexType == 2 ? TableConstraint.KIND_UNIQUE : TableConstraint.KIND_INDEX;
							int type = index.indexType == 4 ? 113 : index.indexType == 2 ? 90 : TableConstraint.TYPE_INDEX;
							if (constraints[kind] == null)
								constraints[kind] = new ObjectArrayList();
							constraints[kind].add(new TableConstraint(type, index.buildName(charset), names));
						}
					}
					ConnectionProperties temporary = new ConnectionProperties("_temp_" + System.nanoTime());
					createTable(false, temporary, columns, constraints, config);
					CatalogEntry created = findEntry(temporary.getTableName(), true, true);
					java.sql.Statement statement = connection.createStatement();
					statement.executeUpdate("insert into \"" + temporary.getTableName() + "\" select * from \""
							+ tableRef.getTableName() + "\"");
					dropTable(false, tableRef, lockType, config);
					statement.executeUpdate("rename table \"" + temporary.getTableName() + "\" to \""
							+ tableRef.getTableName() + "\"");
					statement.close();
					entry = created;
				}
			} catch (SQLException e) {
				header.readPage(table, store);
				table.openTable(header, entry, store, charset);
				throw ErrorFactory.create("Failed to alter table " + tableRef.getTableName() + ":" + e.getMessage(), e);
			}
			ObjectArrayList rename = (ObjectArrayList) spec.get(11);
			if (rename != null) {
				String newName = (String) rename.get(rename.size() - 1);
				if (header.getSystemObjects(store, charset).findRowWhere("Name", newName, "ParentId",
						Integer.valueOf(header.tablesObjectId)) >= 0)
					throw ErrorFactory.create("Failed to rename table " + tableRef.getTableName() + " to an existent table "
							+ newName + ".", 245760);
				java.sql.PreparedStatement update = connection.prepareStatement("update MSysObjects set Name=? where Id=?");
				update.setString(1, newName);
				update.setInt(2, entry.objectId);
				int result = update.executeUpdate();
				update.close();
				if (result > 0)
					header.reload(store);
				return result;
			}
			return 1;
		} finally {
			connection.close();
		}
	}

	/**
	 * Drops a table (DROP TABLE): its MSysObjects row is deleted through a connection of its own,
	 * and the catalog read again. A missing table gives 0 when ifExists, a system table (flags
	 * 0x80000002) is refused. Returns the rows deleted.
	 */
	protected int dropTable(boolean ifExists, ConnectionProperties table, int lockType,
			ConnectionConfig config) throws SQLException {
		IndexedTable objects = header.getSystemObjects(store, config.charSet);
		int pos = objects.findRowWhere("Name", table.getTableName(), "Type", Integer.valueOf(1));
		if (pos < 0) {
			if (ifExists)
				return 0;
			throw ErrorFactory.create("Failed to drop table " + table.getTableName()
					+ " because it doesn't exists.", 212992);
		}
		if ((objects.getInt(pos, "Flags") & 0x80000002) != 0)
			throw ErrorFactory.create("Failed to drop table " + table.getTableName()
					+ " because it is a system table.", 270338);
		AccessDatabaseMetaData connection = openConnection(this, config);
		try {
			java.sql.PreparedStatement delete = connection.prepareStatement("delete from MSysObjects where Id=?");
			delete.setInt(1, objects.getInt(pos, "Id"));
			int result = delete.executeUpdate();
			delete.close();
			if (result > 0)
				header.reload(store);
			return result;
		} finally {
			connection.close();
		}
	}

	/** Packs {size, value} pairs, each value little-endian in its size of bytes; a size of 0 is skipped. */
	protected static byte[] packFields(int[][] fields) {
		int total = 0;
		for (int i = 0; i < fields.length; i++)
			total += fields[i][0];
		byte[] packed = new byte[total];
		for (int i = 0, offset = 0; i < fields.length; offset += fields[i][0], i++) {
			if (fields[i][0] != 0)
				ByteUtils.putIntSwapped(fields[i][1], packed, offset, fields[i][0]);
		}
		return packed;
	}

	/** Marks a change for other programs sharing the file: none does, so nothing is written. */
	protected void writeCommitTag() {
	}

	/**
	 * The file's client identifiers {this client, last client}: each the hex MD5 of the 512-byte
	 * commit area of the header (at 1536 in a Jet3 file, else 3584), as the sibling release reads
	 * them (047 SharedAccessFile.getFileIdentifiers). No other program shares the file here, so both
	 * are read from the same area.
	 */
	protected String[] getTablePaths() throws SQLException {
		byte[] area = ByteArrayUtil.copyRange(header.pageData,
				AccessBase.isJet3(header.formatVersion) ? 1536 : 3584, 512);
		try {
			String id = ByteArrayUtil.toHexString(MessageDigest.getInstance("MD5").digest(area));
			return new String[] { id, id };
		} catch (NoSuchAlgorithmException e) {
			throw ErrorFactory.create(e);
		}
	}

	/**
	 * The imported keys of a table (getImportedKeys, through the engine's getSuperTables): one row
	 * of the 14 JDBC key columns for each MSysRelationships row whose szObject is the table, as the
	 * sibling release reads them (047 SharedAccessFile.readRelationsByObject).
	 */
	protected static ObjectArrayList listSuperTables(String catalog, String schema, String table,
			SharedAccessFile db, ConnectionConfig config) throws SQLException {
		return listRelations(catalog, schema, table, true, db, config);
	}

	/** The exported keys of a table (through getUdts): the rows whose szReferencedObject is it. */
	protected static ObjectArrayList listUdts(String catalog, String schema, String table,
			SharedAccessFile db, ConnectionConfig config) throws SQLException {
		return listRelations(catalog, schema, table, false, db, config);
	}

	/**
	 * grbit 0x02 gives update and delete rules 4 (set default) and deferrability 7; otherwise
	 * 0x100 makes the update rule and 0x1000 the delete rule 0 (cascade), else 3 (no action), and
	 * deferrability is 6.
	 */
	private static ObjectArrayList listRelations(String catalog, String schema, String table,
			boolean imported, SharedAccessFile db, ConnectionConfig config) throws SQLException {
		ObjectArrayList rows = new ObjectArrayList(10);
		IndexedTable relationships = db.header.getRelationships(db.store, config.charSet);
		int[] found = relationships.findRows(imported ? "szObject" : "szReferencedObject", table);
		for (int i = 0; i < found.length; i++) {
			int row = found[i];
			int flags = relationships.getInt(row, "grbit");
			boolean setDefault = (flags & 0x02) != 0;
			Object[] key = new Object[14];
			key[0] = key[4] = catalog;
			key[1] = key[5] = schema;
			key[2] = imported ? relationships.getString(row, "szReferencedObject") : table;
			key[3] = relationships.getString(row, "szReferencedColumn");
			key[6] = imported ? table : relationships.getString(row, "szObject");
			key[7] = relationships.getString(row, "szColumn");
			key[8] = Short.valueOf(relationships.getShort(row, "icolumn"));
			key[9] = Short.valueOf((short) (setDefault ? 4 : (flags & 0x0100) != 0 ? 0 : 3));
			key[10] = Short.valueOf((short) (setDefault ? 4 : (flags & 0x1000) != 0 ? 0 : 3));
			key[11] = key[12] = relationships.getString(row, "szRelationship");
			key[13] = Short.valueOf((short) (setDefault ? 7 : 6));
			rows.add(key);
		}
		return rows;
	}
}
