package com.valsalia.sql.text;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.CachedScrollResult;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.IndexedTable;
import com.valsalia.sql.ResultFactory;
import com.valsalia.sql.TableBase;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;

import java.sql.SQLException;
import java.sql.Types;

/** Represents a list of index files of a text table.
 *  The index entries of every index file are opened inside the constructor
 *  of this class.
 */
public class TextIndexSet extends IndexedTable
{
	/** Section names of the table's index list and index files. */
	private static final String TNS_KEY = "TNS"
	     , CNS_KEY = "CNS"
	     , TNX_KEY = "TNX"
	     , CNX_KEY = "CNX"
	     ;
	/** Index entries of type 2 and 3 that are checked on insertion. Type 3 entries are kept first. */
	private ObjectArrayList indexes = new ObjectArrayList(2);

	/**
	 * With tableIndex 3, each non-type-3 entry gives one toIndexRow row; with 4, each type 3 entry
	 * gives a six-slot row. Any other value throws. When unique is set, only type 2 and 3 entries
	 * are considered, so case 3 then yields only type 2 rows.
	 */
	protected ObjectArrayList buildIndexInfo(int tableIndex, boolean unique)
	throws SQLException
	{
		ObjectArrayList keyStore = new ObjectArrayList(indexEntries.length * 4);
		for(int indexFileStore = 0; indexFileStore < indexEntries.length; indexFileStore++)
			for(int keyAccessor = 0; keyAccessor < indexEntries[indexFileStore].length; keyAccessor++)
			{
				if(!unique || indexEntries[indexFileStore][keyAccessor].indexType == 2
					|| indexEntries[indexFileStore][keyAccessor].indexType == 3)
					switch(tableIndex)
					{
					case 3:
						if(indexEntries[indexFileStore][keyAccessor].indexType != 3)
							keyStore.add(toIndexRow(indexEntries[indexFileStore][keyAccessor]));
							
						break;
					case 4:
						if(indexEntries[indexFileStore][keyAccessor].indexType == 3)
						{
							// Only slots 3 to 5 are filled; the others stay null.
							Object[] indexStore = new Object[6];
							indexStore[3] = indexEntries[indexFileStore][keyAccessor].keyValue.toString();
							indexStore[4] = new Short((short)indexEntries[indexFileStore][keyAccessor].position);
							indexStore[5] = indexEntries[indexFileStore][keyAccessor].decodeName((String)null);
							keyStore.add(indexStore);
						}
						break;
					default:
						throw SQLState.SQLException("Internal Error in getIndexInfo: " + tableIndex
							, 393216);
					}
			}
		return keyStore;
	}
	/** Builds one metadata row for an index entry. */
	private static final Object[] toIndexRow(IndexFile index)
	throws SQLException
	{
		// Only slots 3 to 9 and 12 are set; the rest stay null. Slot 6 is always 3.
		Object[] indexStore = new Object[13];
		indexStore[3]
			= (index.indexType == 2 || index.indexType == 3
				? Boolean.FALSE : Boolean.TRUE);	//Other index types don't guarantee unique column values.
		indexStore[4] = index.getFile().toString();
		indexStore[5] = index.decodeName((String)null);
		indexStore[6] = new Short((short)3);
		indexStore[7] = new Short((short)index.position);
		indexStore[8] = index.keyValue.toString();
		indexStore[9] = index.flagged ? "D" : "A";
		indexStore[12] = index.sortExpression;
		return indexStore;
	}

	protected static FileEntry findDataFile(FileEntry tableRef, boolean useCut)
	throws SQLException
	{
		return tableRef.withExtension(useCut ? CNS_KEY : TNS_KEY);
	}
	protected static final String fileKeyFor(boolean useCut)
	{
		return (useCut ? CNX_KEY : TNX_KEY);
	}
	/**
	 * Returns null rather than throwing when the table has no index file of that extension.
	 */
	protected static final FileEntry findIndexFile(FileEntry tableRef, boolean useCut, int debugMode)
	throws SQLException
	{
		FileEntry indexFile = tableRef.withExtension(fileKeyFor(useCut));
		if(indexFile.exists())
			return indexFile;
		else
			return null;
	}
	/** Character and binary types return 0. */
	private static final int keyLengthFor(int varType)
	throws SQLException
	{
		int keyLength;
		switch(varType)
		{
		case Types.BIT:		keyLength = 1; break;
		case Types.TINYINT:	keyLength = 4; break;
		case Types.SMALLINT:	keyLength = 4; break;
		case Types.INTEGER:	keyLength = 4; break;
		case Types.BIGINT:	keyLength = 8; break;
		case Types.NUMERIC:	keyLength = 8; break;
		case Types.DECIMAL:	keyLength = 8; break;
		case Types.FLOAT:	keyLength = 8; break;
		case Types.REAL:	keyLength = 8; break;
		case Types.DOUBLE:	keyLength = 8; break;

		case Types.CHAR:	keyLength = 0; break;
		case Types.LONGVARCHAR:	keyLength = 0; break;
		case Types.VARCHAR:	keyLength = 0; break;

		case Types.DATE:	keyLength = 8; break;
		case Types.TIME:	keyLength = 8; break;
		case Types.TIMESTAMP:	keyLength = 8; break;

		case Types.BINARY:	keyLength = 0; break;
		case Types.VARBINARY:	keyLength = 0; break;
		case Types.LONGVARBINARY: keyLength = 0; break;

		case 1115: keyLength = 2; break;
		default:
			throw SQLState.SQLException("Failed to get key length for data type: " + varType + "."
				, 139264);
		}
		return keyLength;
	}
	/** Passes the mode to every opened index file. */
	protected synchronized void setMode(int mode)
	throws SQLException
	{
		// indexFiles is allocated with indexInfos.length entries, so both arrays share this bound.
		for(int i = 0; i < indexInfos.length; i++)
			indexFiles[i].setAccessMode(mode);
	}
	protected TextIndexSet(SharedTextTable owner, ObjectArrayList dependentTables, NameIndexMap dataTable
	, FileEntry[] indexInfos, int debugMode, int format, DatabaseConfig dbc)
	throws SQLException
	{
		// The arrays are sized before any file is opened, so closeIndexes can release the files
		// already opened when a later one fails.
		writer = new com.valsalia.sql.RecordRow(owner);
		this.indexInfos = indexInfos;
		indexFiles = new com.valsalia.storage.FileWriter[indexInfos.length];
		indexEntries = new IndexFile[indexInfos.length][];
		try
		{
		initIndexes(owner, dependentTables, dataTable, debugMode, format, dbc);
		}
		catch(SQLException se)
		{
			close();
			throw se;
		}
	}
	private void initIndexes(SharedTextTable owner, ObjectArrayList dependentTables
	, NameIndexMap dataTable, int debugMode, int format, DatabaseConfig dbc)
	throws SQLException
	{
		// For each file, the entries are read before their expressions are bound to writer. Type 3
		// entries are inserted at the front of indexes and type 2 appended, so type 3 is checked
		// first on insertion.
		for(int indexFileStore = 0; indexFileStore < indexInfos.length; indexFileStore++)
		{
		indexFiles[indexFileStore] = com.valsalia.storage.StorageFactory.openBuffered(indexInfos[indexFileStore]
			, debugMode, format, dbc, 2048);
		indexEntries[indexFileStore] = IndexFile.openIndexes(indexFiles, indexFileStore
			, dbc.charset);
		for(int keyAccessor = 0; keyAccessor < indexEntries[indexFileStore].length; keyAccessor++)
		{
			ResultFactory.updateIndexExpressions(writer, owner
				, indexInfos[indexFileStore].toString(), this, indexEntries[indexFileStore][keyAccessor]
				, indexEntries[indexFileStore][keyAccessor].keyValue
				, indexEntries[indexFileStore][keyAccessor].filter);
			recordBuffer.add(indexEntries[indexFileStore][keyAccessor]);
			if(indexEntries[indexFileStore][keyAccessor].indexType == 3)
				indexes.insert(0, indexEntries[indexFileStore][keyAccessor]);
			else
				if(indexEntries[indexFileStore][keyAccessor].indexType == 2)
					indexes.add(indexEntries[indexFileStore][keyAccessor]);
			// The key's name is mapped to the entry's place before the entry is added, so the place
			// is the count without it. dependentTables must be non-null whenever dataTable is.
			if(dataTable != null)
			{
				StringBuffer output = new StringBuffer();
				dataTable.put(ParamUtil.appendValue(output
					, indexEntries[indexFileStore][keyAccessor].keyValue).toString()
					, dependentTables.elements());
				dependentTables.add(indexEntries[indexFileStore][keyAccessor]);
			}
		}	//for
		}	//for
	}

	/**
	 * Returns null when the table lists no index files.
	 */
	protected static final TextIndexSet load(SharedTextTable owner, ObjectArrayList dependentTables
	, NameIndexMap dataTable, int debugMode, int format, DatabaseConfig dbc)
	throws SQLException
	{
		ObjectArrayList indexFileStore = new ObjectArrayList();
		com.valsalia.sql.text.TextTable.addTableFiles(indexFileStore
			, owner.getTableRef(), owner.hasLobFile(), format, dbc, false);
		if(indexFileStore.elements() == 0)
			return null;
		FileEntry[] indexInfos = new FileEntry[indexFileStore.elements()];
		indexFileStore.copyTo(indexInfos);
		return new TextIndexSet(owner, dependentTables, dataTable, indexInfos, debugMode
			, format, dbc);
	}
	/** Return element count of reindexed index files. */
	protected static final int reindex(SharedTextTable owner, String tablePath, ObjectArrayList indexFileStore
	, int debugMode, int format, DatabaseConfig dbc)
	throws SQLException
	{
		TextIndexSet indexSet = owner.getIndexTable(dbc);
		// With no index set, a call for all files (null list) returns 0, but naming files throws.
		if(indexSet == null || indexSet.indexInfos.length == 0)
			if(indexFileStore == null)
				return 0;
			else
				throw SQLState.SQLException("Failed to reindex " + tablePath
					+ " because it hasn't any index files."
					, 393216
					);
		
		int[] indexPositions;
		FileEntry[] indexInfos;
		if(indexFileStore == null)
		{
			indexPositions = new int[indexSet.indexInfos.length];
			indexInfos = new FileEntry[indexPositions.length];
			for(int i = 0; i < indexPositions.length; i++)
			{
				indexPositions[i] = i;
				indexInfos[i] = indexSet.indexInfos[i];
			}
		}
		else
		{
			indexPositions = new int[indexFileStore.elements()];
			indexInfos = new FileEntry[indexPositions.length];
			int j;
			for(j = 0; j < indexFileStore.elements(); j++)
			{
				int i;
				// Each name is resolved against the index file and compared with it. An unknown
				// name throws before the owner's flags or access mode are touched.
				for(i = 0; i < indexSet.indexInfos.length; i++)
					if(indexSet.indexInfos[i].equals(indexSet.indexInfos[i]
						.resolve((String)indexFileStore.get2(j))))
					{
						indexPositions[j] = i;
						indexInfos[j] = indexSet.indexInfos[i];
						break;
					}
				if(i >= indexSet.indexInfos.length)
					throw SQLState.SQLException("Failed to reindex " + indexFileStore.get2(j)
						+ " because it isn't an index file of " + tablePath + "."
						, 393216
						);
			}
		}
		owner.setFlag(debugMode, 1);
		owner.setAccessMode(1);
		try
		{
			owner.reindexTable(indexInfos, format, dbc);
		}
		finally
		{
			owner.setFlag(1, debugMode);
		}
		// Count of files rebuilt, e.g. 2 when two names are given.
		return indexPositions.length;
	}
	/** Create an index file on a table and index its records.
	 *  Without a <code>name</code>, the name is derived from the table name.
	 *  A name without a three letter extension gets the index file extension.
	 * @param ifNotExists If it's true, return 0 when the index file exists already. Otherwise, throw an exception. */
	protected static final int createIndex(boolean ifNotExists
	, TextTable basicTable, String name, boolean uniquess, IndexDefinition[] indexInfos
	, int debugMode, DatabaseConfig dbc)
	throws SQLException
	{
		SharedTextTable owner = basicTable.getStorage();
		if(name == null)
		{
			// Build the index name from the name of the table
			// and, when there is only one index key, from that key
			if(indexInfos.length == 1)
			{
				name = basicTable.getTableName() + "_" + indexInfos[0].decodeName(dbc.charset);
				// A name keeps its extension only when at least five characters long with '.'
				// fourth from the end. "t_id" becomes "t_id.TNX", or ".CNX" when the table has a
				// lob file; "a.ndx" is kept.
				if(!(name.length() >= 5) || !(name.charAt(name.length() - 4) == '.'))
					name = name + "." + fileKeyFor(owner.hasLobFile());
			}
			else
			{
				name = basicTable.getTableName()
					+ "." + fileKeyFor(owner.hasLobFile());
			}
		}
		else
			if(!(name.lastIndexOf('.') == name.length() - 4 && name.length() >= 5))
				name = name + "." + fileKeyFor(owner.hasLobFile());

		FileEntry indexFile = owner.getTableRef().resolve(name);
		// Checked before any key length work, so an existing file costs nothing under ifNotExists.
		if(indexFile.exists())
			if(ifNotExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to create index " + indexFile
					+ " because it exists."
					, 274193
					);
		// Compute missing key lengths and check the 100 bytes limitation
		for(int i = 0; i < indexInfos.length; i++)
		{
			// A key length of 0 means it is derived. The expression is bound to the table first so
			// that its type can be read.
			if(indexInfos[i].keyLength == 0)
			{
				ResultFactory.updateIndexExpressions(null, owner, name
					, null, null, indexInfos[i].keyValue, indexInfos[i].filter);
				int varType = com.valsalia.sql.common.TypeUtil.lengthOf(indexInfos[i].keyValue);
				indexInfos[i].keyLength = keyLengthFor(varType);
				if(indexInfos[i].keyLength == 0)
					indexInfos[i].keyLength = ParamUtil.compareValue(indexInfos[i].keyValue
						, 1);
			}
			// Applies to given lengths too, not only derived ones.
			if(indexInfos[i].keyLength > 100)
				throw SQLState.SQLException("Failed to create index " + indexFile
					+ " because the length of " + indexInfos[i].keyValue + " expression is "
					+ indexInfos[i].keyLength + " and beyond 100 bytes limitation."
					, 139264
					);
		}

		// The file is created and its header written, then it is added to the table's list, and
		// only then are records indexed.
		com.valsalia.storage.StorageFactory.writeStorage(indexFile, null, debugMode, dbc);
		com.valsalia.storage.FileWriter indexIO = com.valsalia.storage.StorageFactory.open(indexFile
			, 1, debugMode, dbc);
		try
		{
			buildIndexEntries(indexIO, uniquess, indexInfos, dbc.charset);
		}
		finally
		{
			indexIO.dispose();
		}

		//Append new index file to those old names.
		ObjectArrayList indexFiles = new ObjectArrayList(10);
		indexFiles.add(indexFile);
		int indexCount = 1 + com.valsalia.sql.text.TextTable.writeFileNames(indexFiles
			, findDataFile(owner.getTableRef(), owner.hasLobFile()), debugMode, null);
		FileEntry[] indexInfo = new FileEntry[1];
		indexInfo[0] = indexFile;
		try
		{
			owner.reindexTable(indexInfo, debugMode, dbc);
		}
		catch(SQLException se)
		{
			// The cause stays reachable through getNextException.
			SQLException wrapped = SQLState.SQLException("Failed to create index "
				+ indexFile + " because " + se.getMessage()
				, 393216);
			wrapped.setNextException(se);
			throw wrapped;
		}
		return indexCount;
	}
	/**
	 * The indexes whose keys an update of the columns may change: every index of the set, as a
	 * key expression may read any column.
	 */
	protected ObjectArrayList selectColumns(TableBase table, int[] columns, boolean changed)
	{
		return recordBuffer;
	}
	/**
	 * Moves a record's entries in the indexes from the key its first image gives to the key its
	 * second image gives, where the two differ (a rolled-back update puts the old image back).
	 */
	protected void updateKeys(ObjectArrayList selected, int recordNumber, byte[] fromData, int fromOffset
	, byte[] toData, int toOffset, int debugMode, String charEncoding) throws SQLException
	{
		for(int i = 0; i < selected.elements(); i++)
		{
			IndexFile indexFile = (IndexFile)selected.get2(i);
			Object fromKey, toKey;
			synchronized(writer)
			{
				writer.setRow(recordNumber, fromData, fromOffset);
				fromKey = indexFile.filter == null || ParamUtil.test(indexFile.filter, 1, charEncoding)
					? ParamUtil.convert(indexFile.keyValue, 1, charEncoding) : null;
				writer.setRow(recordNumber, toData, toOffset);
				toKey = indexFile.filter == null || ParamUtil.test(indexFile.filter, 1, charEncoding)
					? ParamUtil.convert(indexFile.keyValue, 1, charEncoding) : null;
			}
			if(ObjectArrayUtil.equal(fromKey, toKey))
				continue;
			if(fromKey != null)
				indexFile.getTree().deleteKey(indexFile.computeKey(fromKey, charEncoding), recordNumber);
			if(toKey != null)
				indexFile.getTree().insert(indexFile.computeKey(toKey, charEncoding), recordNumber);
		}
	}
	/** Inserts the key of <code>newRecord</code> into every checked index and reports any
	 *  duplicate key conflict. <br>
	 * @param oldRecord If it's not null and gives the same key value, that index is skipped. <br>
	 * @throws SQLException Duplication error on index entry insertion. */
	protected void insertIntoIndexes(CursorResultSet cursor, int recordNumber
	, byte[] oldRecord, byte[] newRecord, int debugMode, String charEncoding)
	throws SQLException
	{
		for(int indexExpressionStore = 0; indexExpressionStore < indexes.elements(); indexExpressionStore++)
			insertIntoIndex(cursor, (IndexFile)indexes.get2(indexExpressionStore)
				, recordNumber, oldRecord, newRecord, debugMode, charEncoding);
	}
	/** Checks one index for a record holding the same key while the index is locked. */
	private void insertIntoIndex(CursorResultSet cursor, IndexFile indexFile
	, int recordNumber, byte[] oldValue, byte[] newValue, int debugMode, String charEncoding)
	throws SQLException
	{
		Object newKeyValue;
		// The lock is released in finally, including on the early returns and the duplicate-key
		// throw.
		com.valsalia.storage.FileLock indexLock = indexFile.lockFile(false, debugMode);
		try
		{
		// writer is a shared row buffer; setRow and the evaluations that read it must not
		// interleave with other threads.
		synchronized(writer)
		{
		writer.setRow(recordNumber, newValue, 0);
		
		// A record outside the filter has no entry in this index, so there is nothing to conflict
		// with.
		if(indexFile.filter != null
			&& !ParamUtil.test(indexFile.filter
			, 1, charEncoding))
			return;

		newKeyValue = ParamUtil.convert(indexFile.keyValue, 1
			, charEncoding);
		}	//synchronized(writer)

		//Skip the index when the old record gives the same key value.
		if(oldValue != null)
		{
		synchronized(writer)
		{
		writer.setRow(recordNumber, oldValue, 0);

		if((indexFile.filter == null
			|| ParamUtil.test(indexFile.filter
				, 1, charEncoding))
			&& ObjectArrayUtil.equal(newKeyValue
				, ParamUtil.convert(indexFile.keyValue, 1
				, charEncoding)))
			return;
		}	//synchronized(writer)
		}	//if(oldValue != null)

		byte[][] keyValue = indexFile.computeKey(newKeyValue, charEncoding);
		// 0 is treated as no match.
		int existedRecord = indexFile.getTree().findNode(keyValue);
		// A cached cursor may replace the tree's match with one from its own rows.
		if(cursor instanceof CachedScrollResult)
			existedRecord = ((CachedScrollResult)cursor).findMatchingRow(existedRecord
				, keyValue[0], writer, indexFile, 1, charEncoding);
		// Finding the record's own number is not a conflict, so rewriting a record with its key
		// passes.
		if(existedRecord != 0 && existedRecord != recordNumber)
			throw SQLState.SQLException("Failed to insert a duplicate key for conflict with record "
				+ existedRecord, 143360);
		}
		finally
		{
			com.valsalia.storage.FileLock.release(indexLock);
		}
	}
}
