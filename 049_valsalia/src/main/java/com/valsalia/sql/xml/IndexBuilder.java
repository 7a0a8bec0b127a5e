/*
 * Opens the index files that belong to an XML-backed table, binds each index's key and filter
 * expressions to one shared row cursor, and keeps a list of indexes whose keys must be checked for
 * duplicates. Static helpers create a new index file, rebuild some or all index files under a
 * temporarily changed lock, and build metadata rows describing the indexes. On insert or update,
 * checkUniqueKeys evaluates each listed index's key for the new row and looks it up in that
 * index's tree. The instance must come from openIndexes before its entries are read, since the
 * constructor fills headers, storages and indexEntries position by position.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.Table;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;

public class IndexBuilder
		extends IndexManager {
	private static final String TABLE_INDEX_LIST = "TNS";
	private static final String MEMO_INDEX_LIST = "CNS";
	private static final String TABLE_INDEX_EXT = "TNX";
	private static final String MEMO_INDEX_EXT = "CNX";

	/**
	 * Holds only indexes of type 2 or 3, the ones checkUniqueKeys visits; type 3 entries are
	 * inserted at the front, so they are checked before any type 2 entry.
	 */
	private ObjectList conflicts = new ObjectList(2);

	/**
	 * Builds one row per opened index. Mode 3 gives 13-column rows for every index except type 3,
	 * and mode 4 gives 6-column rows for type 3 only. With onlyModified, indexes of any type other
	 * than 2 or 3 are skipped first, so mode 3 then returns only type 2 indexes. An unknown mode
	 * throws only once some entry reaches the switch, so with no entries the list comes back
	 * empty.
	 */
	protected ObjectList getIndexInfoRows(int mode, boolean onlyModified)
			throws SQLException {
		ObjectList rows = new ObjectList(indexEntries.length * 4);
		for (int i = 0; i < indexEntries.length; ++i) {
			for (int j = 0; j < indexEntries[i].length; ++j) {
				if (onlyModified &&
						!(indexEntries[i][j].indexType == 2 ||
								indexEntries[i][j].indexType == 3)) {
					continue;
				}

				switch (mode) {
					case 3:
						if (indexEntries[i][j].indexType != 3) {
							rows.add(indexInfoRow(indexEntries[i][j]));
						}
						break;

					case 4:
						if (indexEntries[i][j].indexType == 3) {
							// Only columns 3 to 5 are filled; the rest stay null.
							Object row[] = new Object[6];
							row[3] = indexEntries[i][j].keyData.toString();
							row[4] = new Short( (short) indexEntries[i][j].indexNumber);
							row[5] = indexEntries[i][j].decodeName( (String) null);
							rows.add(row);
						}
						break;

					default:
						throw SQLState.
								SQLException("Internal Error in getIndexInfo: " +
								mode, 393216);
				} // switch (mode)
			} // for j
		} // for i
		return rows;
	}

	/**
	 * Column 3 is FALSE for types 2 and 3 and TRUE otherwise, and column 9 is "D" or "A" from the
	 * descending flag; columns 0 to 2, 10 and 11 stay null.
	 */
	private static final Object[] indexInfoRow(IndexFile indexEntry)
			throws SQLException {
		Object[] row = new Object[13];
		row[3] = (indexEntry.indexType == 2 || indexEntry.indexType == 3) ?
				Boolean.FALSE : Boolean.TRUE;
		row[4] = indexEntry.currentPage().toString();
		row[5] = indexEntry.decodeName( (String) null);
		row[6] = new Short( (short) 3);
		row[7] = new Short( (short) indexEntry.indexNumber);
		row[8] = indexEntry.keyData.toString();
		row[9] = (indexEntry.descending) ? "D" : "A";
		row[12] = indexEntry.filterExpression;
		return row;
	}

	/**
	 * createIndex passes this list file to writeTableList to register a newly created index file.
	 */
	protected static AbstractFile indexFileFor(AbstractFile sessionData,
											 boolean isMemo)
			throws SQLException {
		return sessionData.getChild( (isMemo) ? "CNS" : "TNS");
	}


	/**
	 * Used both to find an index file and to give a new index name its missing extension.
	 */
	protected static final String indexPrefix(boolean isMemo) {
		return (isMemo) ? "CNX" : "TNX";
	}

	/**
	 * Returns null when the table has no child with this extension.
	 */
	protected static final AbstractFile findExistingIndex(AbstractFile table, boolean isMemo,
			int openMode)
			throws SQLException {
		String ext = indexPrefix(isMemo);
		AbstractFile indexFile = table.getChild(ext);
		if (indexFile.exists()) {
			return indexFile;
		}
		return null;
	}

	/**
	 * Returns the fixed key width in bytes for a type code. The character and binary codes return
	 * 0, meaning the width depends on the expression, and createIndex then asks Evaluator for the
	 * value size. Codes not listed throw.
	 */
	private static final int keyLength(int dataType)
			throws SQLException {
		switch (dataType) {
			case 1115:
				return 2;

			case -5: // BIGINT
			case 8:
			case 2: // NUMERIC
			case 3: // DECIMAL
			case 6:
			case 7:
			case 91: // Date
			case 92: // Time
			case 93: // Timestamp
				return 8;

			case 12: // VARCHAR
			case 1:
			case -1: // LONGVARCHAR
			case -2: // BINARY
			case -3: // VARBINARY
			case -4: // LONGVARBINARY
				return 0;

			case 4: // Integer
			case -6: // signed tiny integer
			case 5: // Short Integer
				return 4;

			case -7:
				return 1;

			default:
				throw SQLState.SQLException("Failed to get key length for data type: " +
											dataType + ".",
											139264);
		}
	}

	/**
	 * storages was sized from the same array as headers, so both have the same length.
	 */
	protected synchronized void updateAllStatus(int mode_between_w_and_rw) throws SQLException {
		for (int i = 0; i < headers.length; ++i) {
			storages[i].setMode(mode_between_w_and_rw);
		}
	}

	/**
	 * headers, storages and indexEntries share one position per file. recordWriter is created
	 * first because buildIndexes binds every index expression to it.
	 */
	protected IndexBuilder(XmlTable session, ObjectList indexObjs, IntHashTable indexBuff,
	AbstractFile afs[], int openMode, int sex, FileOptions options)
			throws SQLException {
		this.recordWriter = new TableCursor(session);
		headers = afs;
		storages = new AbstractDataFile[afs.length];
		indexEntries = new IndexFile[headers.length][];
		try {
			buildIndexes(session, indexObjs, indexBuff, openMode, sex, options);
		}
		catch (SQLException sqlex) {
			prepare();
			throw sqlex;
		}
	}

	/**
	 * For each file, a buffered data file is opened with a 2048 argument, then its index entries
	 * are read. Each entry is bound and added to entryList, and it joins conflicts when its type
	 * is 2 or 3.
	 */
	private void buildIndexes(XmlTable session, ObjectList indexObjs, IntHashTable indexBuff,
							  int openMode, int sex, FileOptions options)
			throws SQLException {
		for (int i = 0; i < headers.length; ++i) {
			storages[i] = FileFactory.
					openBuffered(headers[i], openMode, sex, options, 2048);

			indexEntries[i] = IndexFile.openIndexes(storages, i, options.encoding);
			for (int j = 0; j < indexEntries[i].length; ++j) {

				// Binding to recordWriter means each later evaluation reads whatever row
				// checkConflict has loaded into that cursor.
				StatementSupport.bindExpressions(recordWriter, session,
						headers[i].toString(), this,
						indexEntries[i][j], indexEntries[i][j].keyData, indexEntries[i][j].indexFilter);

				entryList.add(indexEntries[i][j]);
				if (indexEntries[i][j].indexType == 3) {
					conflicts.insert(0, indexEntries[i][j]);
				}
				else if (indexEntries[i][j].indexType == 2) {
					conflicts.add(indexEntries[i][j]);
				}
				// size() is read before add, so each key text maps to the position its entry then
				// takes in indexObjs; the first entry added to an empty list maps to 0.
				if (indexBuff != null) {
					indexBuff.put(Evaluator.
								  appendValue(new StringBuffer(),
											  indexEntries[i][j].keyData).toString(),
								  indexObjs.size());
					indexObjs.add(indexEntries[i][j]);
				}
			} // for j
		} // for i
	}

	/**
	 * Returns null when the table has no companion index files, so callers must check;
	 * reindexTable does.
	 */
	protected static final IndexBuilder openIndexes(XmlTable session, ObjectList indexObjs,
			IntHashTable indexBuff, int openMode,
			int sex,
			FileOptions options)
			throws SQLException {
		// Collect all index files of the table

		ObjectList indexFiles = new ObjectList();
		TableManager.addCompanionFiles(indexFiles, session.getSession(),
									   session.hasLobColumns(), sex, options, false);

		if (indexFiles.size() == 0) {
			return null;
		}
		AbstractFile[] afs = new AbstractFile[indexFiles.size()];
		indexFiles.toArray(afs);

		return new IndexBuilder(session, indexObjs, indexBuff, afs, openMode, sex, options);
	}

	/**
	 * Resolves the files to rebuild, either all of them when filesToReindex is null or each named
	 * one, and rebuilds them through session.reindex. It returns the number of files selected, not
	 * the number of indexes. With no index files, a null list returns 0 and a non-null list
	 * throws.
	 */
	protected static final int reindexTable(XmlTable session, String sessionFileName,
											ObjectList filesToReindex, int openMode, int sex,
											FileOptions options) throws SQLException {
		IndexBuilder indexManager = session.openIndexes(options);
		if (indexManager == null || indexManager.headers.length == 0) {
			if (filesToReindex == null) {
				return 0;
			}
			throw SQLState.
					SQLException("Failed to reindex " + sessionFileName +
								 " because it hasn't any index files.",
								 393216);
		}

		// Pick the index files to rebuild
		int[] fileIndexes;
		AbstractFile afs[];

		if (filesToReindex == null) {
			fileIndexes = new int[indexManager.headers.length];
			afs = new AbstractFile[fileIndexes.length];
			for (int i = 0; i < fileIndexes.length; ++i) {
				fileIndexes[i] = i;
				afs[i] = indexManager.headers[i];
			}
		}
		else {
			fileIndexes = new int[filesToReindex.size()];
			afs = new AbstractFile[fileIndexes.length];
			for (int i = 0; i < filesToReindex.size(); ++i) {

				int j = 0;
				for (; j < indexManager.headers.length; ++j) {
					// A name matches header j when header j's sibling of that name equals header j
					// itself. The first match wins, and j is declared outside the loop so a miss
					// shows as j reaching the array length.
					if (indexManager.headers[j].equals(indexManager.headers[j].
							getSibling( (String) filesToReindex.get(i)))) {
						fileIndexes[i] = j;
						afs[i] = indexManager.headers[j];
						break;
					}
				} // for j
				if (j >= indexManager.headers.length) {
					throw SQLState.
							SQLException("Failed to reindex " +
										 filesToReindex.get(i) +
										 " because it isn't an index file of " +
										 sessionFileName + ".",
										 393216);
				} // if
			} // for i
		} // if (filesToReindex == null)

		// The finally block switches the lock back to openMode even when reindex throws.
		session.changeLock(openMode, 1);
		try {
			session.setAccessMode(1);
			session.reindex(afs, sex, options);
		}
		finally {
			session.changeLock(1, openMode);
		}

		return fileIndexes.length;
	} // reindexTable

	/**
	 * Create an index file for the given index definitions and reindex the table with it.
	 *
	 * @param dropExisting If true, return 0 instead of failing when the index file exists
	 * @param tableAccessor Describe the table to apply the index definitions
	 * @param indexName Index name or null
	 * @param unique If index is unique
	 * @param indexes Array of index definitions
	 * @param openMode Table open mode
	 * @param options File options
	 * @return Number of indexes created
	 * @exception SQLException SQLException object
	 */
	protected static final int createIndex(boolean dropExisting,
										   TableManager tableAccessor, String indexName, boolean unique,
										   IndexDefinition[] indexes, int openMode,
										   FileOptions options)
			throws SQLException {
		XmlTable xt = tableAccessor.getXmlTable();

		// Example: table "orders" with one definition named "id" gives "orders_id", then
		// "orders_id.TNX", or ".CNX" when the table has lob columns. Several definitions give
		// "orders.TNX". A given name "ix" is shorter than 5 characters and becomes "ix.TNX", while
		// "ix.TNX" already has its last dot four characters from the end and is kept.
		if (indexName == null) {
			if (indexes.length == 1) {
				indexName = tableAccessor.getTable() + "_" +
						indexes[0].decodeName(options.encoding);
				if (indexName.length() < 5 ||
						indexName.charAt(indexName.length() - 4) != '.') {
					indexName += "." + indexPrefix(xt.hasLobColumns());
				}
			}
			else {
				indexName = tableAccessor.getTable() + "." +
						indexPrefix(xt.hasLobColumns());
			}
		}
		else if (indexName.lastIndexOf('.') != indexName.length() - 4 ||
				indexName.length() < 5) {
			indexName += "." + indexPrefix(xt.hasLobColumns());
		} // if

		AbstractFile indexFile = xt.getSession().getSibling(indexName);

		// Error if index file with same name exists

		if (indexFile.exists()) {
			if (dropExisting) {
				return 0;
			}
			throw SQLState.
					SQLException("Failed to create index " +
								 indexFile + " because it exists.", 274193);
		} // if

		int nIndeCreated = 0;

		for (int i = 0; i < indexes.length; ++i) {
			// A zero length means it must be derived. Expressions are bound against the table
			// alone, the SQL type picks a fixed width, and variable-width types fall back to the
			// evaluated value size.
			if (indexes[i].keyLength == 0) {
				StatementSupport.
						bindExpressions(null, xt, indexName, null, null,
											 indexes[i].
											 keyData,
											 indexes[i].
											 indexFilter);
				int t = HashUtil.sqlTypeOf(indexes[i].
										  keyData);
				indexes[i].keyLength = keyLength(t);

				if (indexes[i].keyLength == 0) {
					indexes[i].keyLength = Evaluator.
							getValueSize(indexes[i].keyData, 1);
				}
			}
			// Oversized keys are rejected before any file is created.
			if (indexes[i].keyLength > 100) {
				throw SQLState.
						SQLException(
								"Failed to create index " + indexFile +
								" because the length of " +
								indexes[i].keyData +
								" expression is " + indexes[i].keyLength +
								" and beyond 100 bytes limitation.", 139264);
			} // if
		} // for i

		FileFactory.initialize(indexFile, null, openMode, options);
		AbstractDataFile db = FileFactory.
				open(indexFile, 1, openMode, options);
		// The handle is released even if writing the index definitions fails.
		try {
			createIndexFile(db, unique, indexes, options.encoding);
		}
		finally {
			db.release();
		}
		++nIndeCreated;

		ObjectList fileList = new ObjectList(10);
		fileList.add(indexFile);
		// The count is 1 for the index file plus whatever writeTableList returns for registering
		// it in the list file.
		nIndeCreated += TableManager.
				writeTableList(fileList,
							   indexFileFor(xt.getSession(), xt.hasLobColumns()),
							   openMode, null);

		AbstractFile afs[] = new AbstractFile[1];
		afs[0] = indexFile;
		try {
			xt.reindex(afs, openMode, options);
		}
		catch (SQLException sqlEx) {
			// The original exception is chained, so its details survive behind the reworded
			// message.
			SQLException ex = SQLState.
					SQLException("Failed to create index " + indexFile +
								 " because " + sqlEx.getMessage(), 393216);
			ex.setNextException(sqlEx);
			throw ex;
		}
		return nIndeCreated;
	} // createIndex

	// Validate UNIQUE KEY of specified string at specified offset

	protected void checkUniqueKeys(ScrollableResult fieldCursor, int offset, byte[] oldKeyData,
	byte[] keyData, int timeout, String fieldName)
			throws SQLException {
		// Each index in conflicts is checked in list order, and the first duplicate found throws.
		for (int i = 0; i < conflicts.size(); ++i) {
			checkConflict(fieldCursor, (IndexFile) conflicts.get(i), offset, oldKeyData, keyData,
						  timeout, fieldName);
		}
	}

	/**
	 * Loads the new row into the shared cursor and evaluates the index filter and key. A row the
	 * filter excludes cannot conflict. For an update, the old row is evaluated the same way, and
	 * an unchanged key that was already indexed needs no check. Otherwise the key is looked up in
	 * the tree, where 0 means no match. Example: inserting at offset 57 a key held by record 12
	 * throws; updating record 12 so that the lookup finds record 12 itself passes.
	 */
	private void checkConflict(ScrollableResult fieldCursor, IndexFile indexEntry, int offset,
	byte[] oldKeyData,
	byte[] keyData, int timeout, String fieldName)
			throws SQLException {
		LockHandle lock = indexEntry.lockIndexFile(false, timeout);
		try {
			Object key = null;

			// Read referenced Index Expression
			synchronized (recordWriter) {
				// The key is computed while holding the cursor's monitor, so no other thread can
				// load a different row between setRow and evaluation.
				recordWriter.setRow(offset, keyData, 0);
				if (indexEntry.indexFilter != null) {
					if (!Evaluator.toBoolean(indexEntry.indexFilter, 1, fieldName)) {
						return;
					}
				}
				key = Evaluator.convertValue(indexEntry.keyData, 1, fieldName);
			}

			// If modify key in-place, not an insertion, test if key changed
			if (oldKeyData != null) {
				synchronized (recordWriter) {
					recordWriter.setRow(offset, oldKeyData, 0);
					if ( (indexEntry.indexFilter == null ||
							Evaluator.
							toBoolean(indexEntry.indexFilter, 1, fieldName)) &&
							ValueConverter.valuesEqual(key,
											 Evaluator.
											 convertValue(indexEntry.keyData,
										 1, fieldName))) {
						return;
					} // if
				} // synchronize
			} // if

			// Search for possibly conflict record
			byte[][] skeys = indexEntry.computeKeyPair(key, fieldName);
			int conflictOffset = indexEntry.getTree().lookup(skeys);
			// A Table (the cached row set) may revise the match.
			if (fieldCursor instanceof Table) {
				// A Table cursor may return a different match for the same key pair, and its
				// result replaces the tree's.
				Table rs = (Table) fieldCursor;
				conflictOffset = rs.findMatchingRecord(conflictOffset, skeys[0],
										   recordWriter, indexEntry, 1, fieldName);
			}

			if (conflictOffset != 0 && conflictOffset != offset) {
				throw SQLState.
						SQLException(
								"Failed to insert a duplicate key for conflict with record " +
								conflictOffset, 143360);
			}
		} // try
		finally {
			// Also runs on the early returns inside try, so the index lock is never left held.
			LockHandle.release(lock);
		}
	} // checkConflict

};
