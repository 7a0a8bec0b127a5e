package com.valsalia.sql;

import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.expression.Expressions;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The index files of a table: each holds indexes (keyColumns[file][index]) whose entries follow
 * the table's records as they are inserted, changed and deleted.
 */
public abstract class AbstractIndexTable {
	public RecordBuffer recordBuffer;
	public StorageFile[] indexFiles;
	public RandomFile[] indexHandles;
	public IndexKey[][] keyColumns;

	/** Rows of getIndexInfo (type 3) or getPrimaryKeys (type 4). */
	protected abstract ObjectList buildIndexInfo(int type, boolean onlyGetKeys) throws SQLException;

	/** Inserts the keys of a record into the unique and primary key indexes. */
	protected abstract void insertRecord(DataTable table, int recordNo, byte[] old, int oldOff, int oldLen,
			byte[] record, int off, int len, int evalMode, int timeout, String charset) throws SQLException;

	public void close() throws SQLException {
		if (indexHandles == null)
			return;
		for (int i = 0; i < indexHandles.length; i++)
			if (indexHandles[i] != null)
				indexHandles[i].close();
		indexHandles = null;
	}

	/** Every index of every file. */
	public ObjectList listIndexes(int type, boolean ignored) {
		ObjectList all = new ObjectList();
		for (int i = 0; keyColumns != null && i < keyColumns.length; i++)
			for (int j = 0; keyColumns[i] != null && j < keyColumns[i].length; j++)
				all.add(keyColumns[i][j]);
		return all;
	}

	/** The indexes a change of the given fields touches: every index, as keys may use any field. */
	public IndexKey[] select(AbstractTable table, int[] fields, boolean forUpdate) {
		ObjectList all = listIndexes(0, false);
		IndexKey[] keys = new IndexKey[all.size()];
		all.toArray(keys);
		return keys;
	}

	/** The key of a record in an index, or null when the index's condition leaves it out. */
	private byte[] keyOf(IndexKey key, int recordNo, byte[] record, int off, int len, int evalMode, String charset)
			throws SQLException {
		if (record == null)
			return null;
		synchronized (recordBuffer) {
			recordBuffer.load(recordNo, record, off, len);
			if (!Expressions.evaluateCondition(key.condition, evalMode, charset))
				return null;
			return key.encodeKey(Expressions.evaluate(key.expression, evalMode, charset), charset)[0];
		}
	}

	/** Checks that the new record's keys of unique indexes are held by no other record. */
	public void validateKeys(Cursor cursor, int recordNo, byte[] old, int oldOff, int oldLen, byte[] record, int off,
			int len, int timeout, int evalMode, String charset) throws SQLException {
		IndexKey[] keys = select(null, null, false);
		for (int i = 0; i < keys.length; i++) {
			if (!keys[i].isUnique())
				continue;
			byte[] key = keyOf(keys[i], recordNo, record, off, len, evalMode, charset);
			int holder = key == null ? 0 : keys[i].getTree().find(key);
			if (holder != 0 && holder != recordNo)
				throw SQLState.SQLException("Failed to insert a duplicate key of " + keys[i].name
						+ " for conflict with record " + holder, 143360);
		}
	}

	/** Adds a record's keys: unique ones through insertRecord, which checks conflicts. */
	public void addKeys(int recordNo, byte[] record, int off, int len, int timeout, int evalMode, String charset)
			throws SQLException {
		insertRecord(null, recordNo, null, 0, 0, record, off, len, evalMode, timeout, charset);
		IndexKey[] keys = select(null, null, false);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].isUnique())
				continue;
			byte[] key = keyOf(keys[i], recordNo, record, off, len, evalMode, charset);
			if (key != null) {
				FileLock lock = keys[i].lock(false, timeout);
				try {
					keys[i].getTree().add(key, recordNo);
					keys[i].save();
				} finally {
					FileLock.release(lock);
				}
			}
		}
	}

	public void removeKeys(int recordNo, byte[] record, int off, int len, int timeout, int evalMode, String charset)
			throws SQLException {
		IndexKey[] keys = select(null, null, false);
		for (int i = 0; i < keys.length; i++) {
			byte[] key = keyOf(keys[i], recordNo, record, off, len, evalMode, charset);
			if (key != null) {
				FileLock lock = keys[i].lock(false, timeout);
				try {
					keys[i].getTree().remove(key, recordNo);
					keys[i].save();
				} finally {
					FileLock.release(lock);
				}
			}
		}
	}

	public void replaceKeys(int recordNo, byte[] old, int oldOff, int oldLen, byte[] record, int off, int len,
			int timeout, int evalMode, String charset) throws SQLException {
		updateSelectedKeys(select(null, null, false), recordNo, old, oldOff, oldLen, record, off, len, timeout,
				evalMode, charset);
	}

	/** Moves the record's entries of the selected indexes from its old keys to its new ones. */
	public void updateSelectedKeys(IndexKey[] keys, int recordNo, byte[] old, int oldOff, int oldLen, byte[] record,
			int off, int len, int timeout, int evalMode, String charset) throws SQLException {
		for (int i = 0; i < keys.length; i++) {
			byte[] oldKey = keyOf(keys[i], recordNo, old, oldOff, oldLen, evalMode, charset);
			byte[] newKey = keyOf(keys[i], recordNo, record, off, len, evalMode, charset);
			FileLock lock = keys[i].lock(false, timeout);
			try {
				if (oldKey != null)
					keys[i].getTree().remove(oldKey, recordNo);
				if (newKey != null)
					keys[i].getTree().add(newKey, recordNo);
				keys[i].save();
			} finally {
				FileLock.release(lock);
			}
		}
	}

	/** Empties the indexes of the given files. */
	public void resetIndexes(int[] files, int lockType, String charset) throws SQLException {
		for (int f = 0; f < files.length; f++)
			for (int j = 0; j < keyColumns[files[f]].length; j++)
				keyColumns[files[f]][j].reset();
	}

	/** Writes the definitions of new indexes into an index file; unique makes each a unique index. */
	protected static void writeKeyDefinitions(RandomFile handle, boolean unique, IndexDefinition[] definitions,
			boolean caseSensitive) throws SQLException {
		IndexKey[] keys = new IndexKey[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			keys[i] = new IndexKey();
			keys[i].name = definitions[i].getName(caseSensitive);
			keys[i].expression = String.valueOf(definitions[i].expression);
			keys[i].condition = definitions[i].condition == null ? null : String.valueOf(definitions[i].condition);
			keys[i].filter = keys[i].condition;
			keys[i].keyType = unique ? 2 : 1;
			keys[i].keyLength = definitions[i].keyLength;
			keys[i].position = i + 1;
		}
		IndexKey.write(handle, keys);
	}
}
