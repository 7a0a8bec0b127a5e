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
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.sql.IndexedTable;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * An open Access database file, shared by the connections and tables that open the same file in
 * the same lock type: its store, its page layer (header), the count of its users, and the region
 * locks its tables and pages take on the store. Files are opened by this program alone: no lock
 * file is kept (pager and sharedLock stay null), so cached pages stay current and refreshHeader
 * reports no change.
 */
class AccessDatabase2 {
	private static final HashMap pool = new HashMap();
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

	private AccessDatabase2(String key, DatabaseFile file, int openMode, ConnectionConfig config)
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
	protected static AccessDatabase2 open(int lockType, DatabaseFile df, int flag,
			ConnectionConfig config) throws SQLException {
		if (!df.exists())
			throw ErrorFactory.create("Database " + df + " doesn't exist.", 212992);
		String key = df.getLocation() + (char) lockType;
		synchronized (pool) {
			AccessDatabase2 db = (AccessDatabase2) pool.get(key);
			if (db == null) {
				db = new AccessDatabase2(key, df, lockType, config);
				pool.put(key, db);
			}
			db.beginAccess(flag);
			if (flag <= 3)
				db.flushPages(flag);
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
		AccessDatabase2 db = open(lockType, df, 6, config);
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

	/** The table definition of a catalog entry, read again when forced or changed. */
	protected TableDefPage loadTableInfo(CatalogEntry entry, boolean forced,
			ConnectionConfig config) throws SQLException {
		return header.openTable(entry, forced, store, config.charSet);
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
	 * them (047 AccessDatabase2.getFileIdentifiers). No other program shares the file here, so both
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
	 * sibling release reads them (047 AccessDatabase2.readRelationsByObject).
	 */
	protected static ObjectArrayList listSuperTables(String catalog, String schema, String table,
			AccessDatabase2 db, ConnectionConfig config) throws SQLException {
		return listRelations(catalog, schema, table, true, db, config);
	}

	/** The exported keys of a table (through getUdts): the rows whose szReferencedObject is it. */
	protected static ObjectArrayList listUdts(String catalog, String schema, String table,
			AccessDatabase2 db, ConnectionConfig config) throws SQLException {
		return listRelations(catalog, schema, table, false, db, config);
	}

	/**
	 * grbit 0x02 gives update and delete rules 4 (set default) and deferrability 7; otherwise
	 * 0x100 makes the update rule and 0x1000 the delete rule 0 (cascade), else 3 (no action), and
	 * deferrability is 6.
	 */
	private static ObjectArrayList listRelations(String catalog, String schema, String table,
			boolean imported, AccessDatabase2 db, ConnectionConfig config) throws SQLException {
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
