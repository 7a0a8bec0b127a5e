/*
 * Opens a Paradox table as a BaseTable whose shared state holds a ParadoxTableFile handle. It also
 * offers static alter, drop, truncate and pack operations on a table file. Each constructor gets
 * the handle, either opened here or taken from the TableShare, and runs initHandle; if that fails,
 * the table is released through Cleanup. Each static operation checks that the path exists and is
 * a file, opens it with mode 1, initializes it, does its work and releases the handle in a finally
 * block. Row reads, writes and index work are passed to the handle.
 */
package com.valsalia.sql.paradox;

import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectList;
import com.valsalia.global.OptionMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.Cleanup;
import com.valsalia.sql.CursorFactory;
import com.valsalia.sql.TableShare;

import java.sql.SQLException;

class ParadoxTable extends BaseTable {

	protected ParadoxTable(CursorFactory conn, StorageFile file, com.valsalia.sql.common.TableName statement, int mode,
			int fileMode, ConnectionConfig temp, int blockFactor, boolean createIndexTrigger) throws SQLException {
		// The shared table is looked up by the file's base name, and a newly opened handle is
		// stored in it.
		super(ParadoxDatabaseMetaData.getSharedTable(conn, file.getBaseName(), statement, mode, temp),
				statement.getTableName());
		try {
			ParadoxTableFile table = ParadoxTableFile.openTable(fileMode, file, mode, temp);
			shared.setHandle(table);
			initHandle(this, table, blockFactor, mode, fileMode, temp, createIndexTrigger);
		} catch (SQLException se) {
			// Only SQLException is caught; the partly built table is released and the error is
			// rethrown.
			Cleanup.release(this, -1);
			throw se;
		}
	}

	protected ParadoxTable(TableShare db, String name, int mode, int fileMode, ConnectionConfig temp, int blockFactor,
			boolean createIndexTrigger) throws SQLException {
		super(db, name);
		try {
			initHandle(this, getTableHandle(), blockFactor, mode, fileMode, temp, createIndexTrigger);
		} catch (SQLException se) {
			Cleanup.release(this, -1);
			throw se;
		}
	}

	private static final void initHandle(ParadoxTable self, ParadoxTableFile handle, int blockFactor, int mode,
			int fileMode, ConnectionConfig temp, boolean createIndexTrigger) throws SQLException {
		// The handle is initialized before its access mode and indexes are set. The row buffer is
		// created last, from the shared state and blockFactor.
		handle.initialize(temp);
		handle.setAccessMode(mode);
		handle.ensureIndexes(createIndexTrigger, temp);
		// A descriptor already set on the shared table is kept.
		if ((self.shared.getDescriptor() == null) && (handle.getDefaultDescriptor() != null))
			self.shared.setDescriptor(handle.getDefaultDescriptor());
		self.fields = new ParadoxField[handle.getColumnCount()];
		self.buffer = handle.createBuffer(self.shared, blockFactor);
	}

	/**
	 * The field of the table that an index expression's column names, known in the context's
	 * scope; null when the table has no such column.
	 */
	protected static ParadoxField findColumn(com.valsalia.expression.ColumnReference exp, ParadoxTableFile table,
			com.valsalia.sql.common.ExpressionContext context) throws SQLException {
		ParadoxColumn column = ParadoxTableFile.findField(exp, table, context.getScope());
		if (column == null)
			return null;
		// The column's position in the header's column list is passed as both index arguments.
		int i = java.util.Arrays.asList(table.getHeader().columns).indexOf(column);
		return table.newCursor(null, i, context.getScope(), i, table.getDefaultDescriptor());
	}

	protected ParadoxTableFile getTableHandle() throws SQLException {
		return (ParadoxTableFile) shared.getHandle();
	}

	protected int readRow(ConnectionConfig temp) throws SQLException {
		beginFetch();
		// Rows are fetched into the buffer's records, rowIds and states arrays, and the handle's
		// count is returned.
		int result = getTableHandle().fetchRows(getOwner(), buffer.records, buffer.rowIds, buffer.states, temp);
		endFetch();
		return result;
	}

	protected static int alterTable(StorageFile file, OptionMap schema, int numKeyFields, int fileMode, ConnectionConfig temp)
			throws SQLException {
		if (!file.exists())
			throw SQLState.SQLException("Failed to alter table " + file + " because it doesn't exist.",
					212992);
		if (!file.isFile())
			throw SQLState.SQLException("Failed to alter table " + file + " because it is a directory, not a file.",
					212992);
		ParadoxTableFile table = null;
		ObjectList fileList = null;
		int result = -1;
		try {
			table = ParadoxTableFile.openTable(fileMode, file, 1, temp);
			table.initialize(temp);
			result = table.alterTable(schema, numKeyFields, fileMode, temp);
			// The file list is built only when option 70 is present and the alteration returned a
			// non-negative result.
			if (schema.getOption(70) != null && result >= 0) {
				fileList = new ObjectArrayList(5);
				fileList.add(file);
				addBlobFiles(fileList, table, fileMode, temp);
			}
		} finally {
			// The handle is released before any file is renamed or deleted.
			if (table != null) {
				table.release(1, -1);
				table = null;
			}
		}
		if (result < 0)
			return dropTable(false, file, fileMode, temp);
		if (fileList != null) {
			// the last entry of option 70 holds the new base name for the table's files
			ObjectList vec = (ObjectList) schema.getOption(70);
			String dbPath = (String) vec.get(vec.size() - 1);
			result = 0;
			for (int i = 0; i < fileList.size(); i++) {
				StorageFile tempFile = (StorageFile) fileList.get(i);
				// Only files whose base name matches the table's, ignoring case, are renamed, and
				// each keeps its extension. For example, ORDERS.MB with a new name NEW becomes
				// NEW.MB. The result counts the files renamed.
				if (tempFile.getBaseName().equalsIgnoreCase(file.getBaseName())) {
					String dir = dbPath;
					if (tempFile.getExtension() != null)
						dir += "." + tempFile.getExtension();
					tempFile.renameTo(tempFile.resolveSibling(dir));
					result++;
				}
			}
		}
		return result;
	}

	protected static final int writeRows(ParadoxTable self, ObjectList indexes, int unused1, int mode,
			ConnectionConfig temp, String flushLevel) throws SQLException {
		return self.getTableHandle().reindex(self.getOwner(), indexes, unused1, mode, temp,
				flushLevel);
	}

	protected static final int dropTable(boolean ignoreIfNotExists, StorageFile file, int mode, ConnectionConfig temp)
			throws SQLException {
		if (!file.exists()) {
			// With ignoreIfNotExists set, a missing file returns 0 instead of throwing.
			if (ignoreIfNotExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to drop table " + file + " because it doesn't exist.",
						212992);
		}
		if (!file.isFile())
			throw SQLState.SQLException("Failed to drop table " + file + " because it is a directory, not a file.",
					212992);
		ParadoxTableFile table = null;
		ObjectList fileList = new ObjectArrayList(5);
		try {
			table = ParadoxTableFile.openTable(mode, file, 1, temp);
			table.initialize(temp);
			// The data file, the lob file when present and the index files are collected while the
			// table is open, and are deleted only after it is released.
			fileList.add(file);
			addBlobFiles(fileList, table, mode, temp);
		} finally {
			if (table != null) {
				table.release(1, -1);
				table = null;
			}
		}
		for (int i = 0; i < fileList.size(); i++) {
			StorageFile tempFile = (StorageFile) fileList.get(i);
			tempFile.delete();
		}
		// The count returned is the number of files listed; the result of each delete is not
		// checked.
		return fileList.size();
	}

	protected static final int truncateTable(boolean ignoreIfNotExists, StorageFile file, int mode, ConnectionConfig temp)
			throws SQLException {
		if (!file.exists()) {
			if (ignoreIfNotExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to truncate table " + file + " because it doesn't exist.",
						212992);
		}
		if (!file.isFile())
			throw SQLState.SQLException("Failed to truncate table " + file + " because it is a directory, not a file.",
					212992);
		ParadoxTableFile table = null;
		try {
			table = ParadoxTableFile.openTable(mode, file, 1, temp);
			table.initialize(temp);
			// Indexes are made sure to exist before the table is truncated.
			table.ensureIndexes(true, temp);
			return table.truncateTable();
		} finally {
			if (table != null) {
				table.release(1, -1);
				table = null;
			}
		}
	}

	private static void addBlobFiles(ObjectList fileList, ParadoxTableFile table, int mode, ConnectionConfig temp)
			throws SQLException {
		// The lob file is listed only when the header's nullableKeys is set, and getLobFile throws
		// if it is not usable.
		if (table.getHeader().nullableKeys)
			fileList.add(LobStore.getLobFile(table));
		// Index files are collected relative to the table's data file.
		ParadoxIndexHelper.collectIndexFiles(fileList, table.getDataFile(), true, true, mode, temp);
	}

	protected ObjectArrayList readRecords(int lower, boolean strict, String index) throws SQLException {
		return getTableHandle().listIndexRecords(lower, strict, index);
	}

	protected void updateRecords(int otherFileMode, ObjectArrayList recs, ObjectArrayList recs2, int upto)
			throws SQLException {
		getTableHandle().optimizeIndexedUpdate(otherFileMode, recs, recs2, upto);
	}

	protected int getRecordCount() throws SQLException {
		return getTableHandle().getFileRecordCount();
	}

	protected byte[] decodeBytes(byte[] bytes, int start) throws SQLException {
		return getTableHandle().fetchRecord(bytes, start);
	}

	protected boolean putBytes(byte[] bytes, boolean refresh) throws SQLException {
		// The copy is taken before super.putBytes runs.
		byte[] copy = ((TableShare) shared).copyRecord(bytes, -1);
		boolean result = super.putBytes(bytes, refresh);
		// the buffered row must not keep referring to the caller's array
		if (result && buffer.records[buffer.current] == bytes)
			buffer.records[buffer.current] = copy;
		return result;
	}

	protected static int packTable(boolean ignoreIfNotExists, StorageFile file, int mode, ConnectionConfig temp)
			throws SQLException {
		if (!file.exists()) {
			if (ignoreIfNotExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to pack table " + file + " because it doesn't exist.",
						212992);
		}
		if (!file.isFile())
			throw SQLState.SQLException("Failed to pack table " + file + " because it is a directory, not a file.",
					212992);
		ParadoxTableFile table = null;
		try {
			table = ParadoxTableFile.openTable(mode, file, 1, temp);
			table.initialize(temp);
			table.ensureIndexes(true, temp);
			// The table is packed through batches of 10 rows, each with a buffer of
			// getRecordLength bytes, passed to updateRows with the table's base name.
			int nrows = 10;
			Object values[] = new Object[nrows];
			byte bytes[][] = new byte[nrows][table.getRecordLength()];
			return table.updateRows(file.getBaseName(), values, nrows, bytes, temp);
		} finally {
			if (table != null) {
				table.release(1, -1);
				table = null;
			}
		}
	}
}
