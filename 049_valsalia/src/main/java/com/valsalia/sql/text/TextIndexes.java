package com.valsalia.sql.text;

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
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.Table;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The indexes of a text table file.
 */
public class TextIndexes extends IndexManager {
  /** The temporary named header extension. */
  private static final String TEMP_NS = "TNS";
  /** The cache named header extension. */
  private static final String CACHE_NS = "CNS";
  /** The temporary header extension. */
  private static final String TEMP_NX = "TNX";
  /** The cache header extension. */
  private static final String CACHE_NX = "CNX";
  
	/** The exclusive indexes (at first) and the cache indexes, checked for unique keys. */
  private ObjectList indexes = new ObjectList(2);

	/**
	 * Returns index information rows.
	 * <p>Entry type 2 marks a cache index and 3 an exclusive index.</p>
   * @param mode 3 for one row to each non-exclusive index, 4 for one row to each exclusive index.
	 * @param toTag true to take only cache and exclusive indexes.
	 * @return an ObjectList of Object [] rows.
	 * @exception SQLException if the mode is unknown or an error occurs.
	 */
	protected ObjectList getIndexInfo (int mode, boolean toTag) throws SQLException {
		// Rows are gathered per index file and then per entry in that file; the capacity is only a
		// starting size.
		ObjectList indexList = new ObjectList (indexEntries.length * 4);
		for (int i = 0; i < indexEntries.length; i++)
			for (int k = 0; k < indexEntries [i].length; k++)
				if (!toTag || indexEntries [i] [k].indexType == 2 || indexEntries [i] [k].indexType == 3)
					switch (mode) {
					// Mode 3 never lists exclusive (type 3) entries, so with toTag set only cache
					// (type 2) entries give rows.
					case 3:
						if (indexEntries [i] [k].indexType != 3)
							indexList.add (indexInfoRow (indexEntries [i] [k]));
						break;
					// Mode 4 rows fill only slots 3 to 5 (key expression, index number, decoded
					// name); slots 0 to 2 stay null.
					case 4:
						if (indexEntries [i] [k].indexType == 3) {
							Object [] index = new Object [6];
							index [3] = indexEntries [i][k].keyData.toString ();
							index [4] = new Short ((short) indexEntries [i][k].indexNumber);
							index [5] = indexEntries [i][k].decodeName ((String) null);
							indexList.add (index);
						}
						break;
					// An unknown mode is raised only once some entry passes the filter; with no
					// matching entries it returns an empty list.
					default:
						throw SQLState.SQLException ("Internal Error in getIndexInfo: " + mode, 393216);
				}
		return indexList;
	}

	/**
	 * Returns the index information row of an index.
	 * @param indexEntry the IndexEntry.
	 * @return an Object [] of 13 values.
	 * @exception throws SQLException if an error occurs.
	 */
	private static final Object [] indexInfoRow (IndexFile indexEntry) throws SQLException {
		// The 13 slots follow the JDBC DatabaseMetaData.getIndexInfo column order; slots 0 to 2
		// and 10 to 11 are left null here.
		Object [] index = new Object [13];
		// Cache and exclusive entries report NON_UNIQUE false, because those are the indexes
		// validateUniqueKeys checks.
		index [3] = (indexEntry.indexType == 2 ||indexEntry.indexType == 3)? Boolean.FALSE: Boolean.TRUE;
    index [4] = indexEntry.currentPage ().toString ();
		index [5] = indexEntry.decodeName ((String) null);
		// 3 is DatabaseMetaData.tableIndexOther.
		index [6] = new Short ((short) 3);
		index [7] = new Short ((short) indexEntry.indexNumber);
		index [8] = indexEntry.keyData.toString ();
		index [9] = indexEntry.descending? "D": "A";
		index [12] = indexEntry.filterExpression;
		return index;
}

	/**
   * Returns the named index file beside <i>specified</i>.
   * @param specified the file whose extension is replaced.
   * @param cached true for the CNS file, false for the TNS file.
   * @return the index file.
   * @exception throws SQLException if an error occurs.
	 */
  protected static AbstractFile getNamedIndex (AbstractFile specified, boolean cached) throws SQLException {
    // The named file sits beside specified with the same base name; a table with a descriptor uses
    // CNS, one without uses TNS.
    return specified.withExtension (cached? CACHE_NS: TEMP_NS);
  }

  /**
   * Returns the index file suffix.
   * @param cached true for the CNX suffix, false for the TNX suffix.
   * @return the header suffix.
   */
  protected final static String indexSuffix (boolean cached) {
    return cached? CACHE_NX: TEMP_NX;
  }

	/**
	 * Finds the index file beside dir.
   * @param dir the file whose extension is replaced.
   * @param cached true for the CNX file, false for the TNX file.
   * @param indexType not used.
   * @return index file or null if it doesn't exist.
	 * @exception SQLException if an I/O error occurs.
	 */
	protected final static AbstractFile findIndexFile (AbstractFile dir, boolean cached, int indexType) throws SQLException {
		// The file is looked for beside dir under the same base name; a missing file gives null,
		// never an exception.
		AbstractFile indexFile = dir.withExtension (TextIndexes.indexSuffix (cached));
		return indexFile.exists ()? indexFile: null;
	}

  /**
   * Returns the key length to a given data type.
   * @param dataType the data type.
   * @return the actual key length, 0 for a variable length.
   * @exception SQLException if the key length is not recognized.
   */
  private static final int getKeyLength (int dataType) throws SQLException {
    // A nonzero result is the fixed key size in bytes; 0 tells createIndex to measure the key
    // expression instead.
    switch (dataType) {
      case Types.BIGINT:return 8;
      case Types.BINARY:return 0;
      case Types.BIT:return 1;
      case Types.CHAR:
      case Types.LONGVARBINARY:
      case Types.LONGVARCHAR:return 0;
      case Types.DATE:
      case Types.DECIMAL:
      case Types.NUMERIC:return 8;
      case Types.DOUBLE:return 8;
      case Types.FLOAT:
      case Types.REAL:return 8;
      case Types.INTEGER:return 4;
      case Types.SMALLINT:return 4;
      case Types.TIME:
      case Types.TIMESTAMP:return 8;
      case Types.TINYINT:return 4;
      case Types.VARBINARY:
      case Types.VARCHAR:return 0;
      case 1115:return 2;
    }
    // Any type not listed, including NULL and OTHER, fails rather than getting a guessed length.
    throw SQLState.SQLException ("Failed to get key length for data type: " + dataType + '.', 139264);
  }

	/**
	 * Applies the given wait time to every opened index file.
   * @param waitTime the wait time.
	 * @exception SQLException if an I/O error occurs.
   */
  synchronized protected void setTimeout (int waitTime) throws SQLException {
    // storages runs parallel to headers, one opened file per index file.
    for (int i = 0; i < headers.length; i++)
      storages [i].setMode (waitTime);
  }

  private void initIndexes(TextTableStore textTableStore, ObjectList indexList,
      IntHashTable indexOrder, int waitTime, int mode, FileOptions options)
      throws SQLException {
    // Each storage must be open before IndexFile.openIndexes, which reads entry i from the shared
    // storages array.
    for (int i = 0; i < headers.length; i++) {
      storages[i] = FileFactory.openBuffered(headers[i], waitTime, mode,
          options, 2048);
      indexEntries[i] = IndexFile.openIndexes(storages, i, options.encoding);
      for (int k = 0; k < indexEntries[i].length; k++) {
        // Key and filter expressions are bound to recordWriter, so later evaluation reads whatever
        // row was last put there with setRow.
        StatementSupport.bindExpressions(recordWriter, textTableStore,
            headers[i].toString(), this, indexEntries[i][k],
            indexEntries[i][k].keyData, indexEntries[i][k].indexFilter);
        entryList.add(indexEntries[i][k]);
        // Exclusive entries go to the front and cache entries to the back, so exclusive indexes
        // are checked for duplicates first; other entry types are never checked.
        if (indexEntries[i][k].indexType == 3)
          indexes.insert(0, indexEntries[i][k]);
        else if (indexEntries[i][k].indexType == 2)
          indexes.add(indexEntries[i][k]);
        if (indexOrder != null) {
          // indexList.size() is read before the add, so the stored value is the position the entry
          // is about to take.
          indexOrder.put(Evaluator.appendValue(
              new StringBuffer(), indexEntries[i][k].keyData)
              .toString(), indexList.size());
          indexList.add(indexEntries[i][k]);
        }
      }
    }
  }

	/**
   * Creates an object and opens the given index files.
   * @param textTableStore the hosting table.
   * @param indexList the index list in order of indexes or null.
   * @param indexOrder the IntHashTable recording the mapping from keys to positions in indexList, or null.
   * @param indexNames the index files.
   * @param waitTime the wait time for the random file access.
   * @param mode the access mode.
   * @param options the file options.
   * @exception SQLException if an I/O error occurs.
	 */
  protected TextIndexes(TextTableStore textTableStore, ObjectList indexList,
      IntHashTable indexOrder, AbstractFile[] indexNames, int waitTime,
      int mode, FileOptions options) throws SQLException {
    // recordWriter has to exist before initIndexes, which binds every expression to it.
    recordWriter = new TableCursor(textTableStore);
    headers = indexNames;
    storages = new AbstractDataFile[headers.length];
    indexEntries = new IndexFile[headers.length][];
    try {
      initIndexes(textTableStore, indexList, indexOrder,
          waitTime, mode, options);
    } catch (SQLException e) {
      // prepare() runs on any open failure before the exception propagates; storages after the
      // failing file stay null.
      prepare();
      throw e;
    }

  }

	/**
   * Loads index file(s).
   * @param textTableStore the hosting table.
   * @param indexList the index list in order of indexes or null.
   * @param indexOrder the IntHashTable recording the mapping from keys to positions in indexList, or null.
   * @param waitTime the wait time for the random file access.
   * @param mode the access mode.
   * @param options the file options.
   * @return consistent TextIndexes, or null if there isn't any index file.
   * @exception SQLException if an I/O error occurs.
   */
  protected static final TextIndexes load (TextTableStore textTableStore, ObjectList indexList, IntHashTable indexOrder, int waitTime, int mode, FileOptions options) throws SQLException {
	  ObjectList indexNames2 = new ObjectList ();
	  // With no companion index files no object is built, so callers see null instead of an empty
	  // index set.
	  BinaryTableFile.addCompanionFiles (indexNames2, textTableStore.getSession (), textTableStore.hasDescriptor (), mode, options, false);
    if (indexNames2.size () == 0)
      return null;
    AbstractFile[] indexNames = new AbstractFile[indexNames2.size()];
    indexNames2.toArray (indexNames);
    return new TextIndexes (textTableStore, indexList, indexOrder, indexNames, waitTime, mode, options);
	}

	/**
   * Rebuilds the index files of a text table file.
   * @param textTableStore the hosting table.
   * @param table the table name used in messages.
   * @param indexList the names of the index files to rebuild, or null for all index files.
   * @param mode the current access mode.
   * @param waitTime the wait time for the random file access.
   * @param options the file options.
   * @return the number of rebuilt index files.
   * @exception SQLException if an I/O error occurs.
   */
  protected static final int reindex (TextTableStore textTableStore, String table, ObjectList indexList, int mode, int waitTime, FileOptions options) throws SQLException {
    TextIndexes indexFile = textTableStore.getIndexFile (options);
		// Without index files, reindexing everything is a no-op returning 0, while naming
		// particular files is an error.
		if (indexFile == null || indexFile.headers.length == 0) {
			if (indexList == null)
				return 0;
			throw SQLState.SQLException ("Failed to reindex " + table + " because it hasn't any index files.", 393216);
		}
		int i, k;
			AbstractFile[] indexNames;
			if (indexList == null) {
        int [] ascended = new int [indexFile.headers.length];
        indexNames = new AbstractFile [ascended.length];
        for (i = 0; i < ascended.length; i++) {
          ascended [i] = i;
          indexNames [i] = indexFile.headers [i];
        }
      }
      else {
        int [] ascended = new int [indexList.size ()];
        indexNames = new AbstractFile [ascended.length];
        for (k = 0; k < indexList.size (); k++) {
          for (i = 0; i < indexFile.headers.length; i++)
            if (indexFile.headers [i].equals (indexFile.headers [i].getSibling ((String) indexList.get (k)))) {
              ascended [k] = i;
              indexNames [k] = indexFile.headers [i];
              break;
            }
          // i only reaches the end when the inner loop found no match for this name.
          if (i >= indexFile.headers.length)
            throw SQLState.SQLException ("Failed to reindex " + indexList.get (k) + " because it isn't an index file of " + table + '.', 393216);
        }
      }
			// The table switches from the caller's mode to mode 1 and is upgraded before
			// rebuilding, then switched back to the caller's mode.
			textTableStore.changeLock (mode, 1);
      try {
        textTableStore.upgradeAccessMode (1);
        textTableStore.reindexTable (indexNames, waitTime, options);
      } finally {
        textTableStore.changeLock (1, mode);
      }
		// The count is that of the requested names, so a name given twice counts twice.
		return indexList == null? indexFile.headers.length: indexList.size();
  }
  
    /**
     * Creates one index file for the table, records it in the TNS or CNS file, then builds it;
     * returns the number of files written, or 0 when ifNotExists finds the file already there.
     */
    protected static final int createIndex(boolean ifNotExists,
        BinaryTableFile parentFile, String indexName, boolean force,
        IndexDefinition[] indexes, int waitTime, FileOptions options)
        throws SQLException {
			TextTableStore textTableStore = parentFile.getStore ();
      if (indexName == null) {
        if (indexes.length == 1) {
          // Example: base name "orders" and index "id" give "orders_id", which lacks a
          // three-letter extension and becomes "orders_id.TNX" ("orders_id.CNX" with a
          // descriptor).
          indexName = parentFile.getTable() + '_' + indexes [0].decodeName (options.encoding);
          if (indexName.length () < 5 || indexName.charAt (indexName.length () - 4) != '.')
            indexName += '.' + TextIndexes.indexSuffix (textTableStore.hasDescriptor ());
        }
				else
					indexName = parentFile.getTable() + '.' + TextIndexes.indexSuffix (textTableStore.hasDescriptor ());
			}
			else if (indexName.lastIndexOf ('.') != indexName.length () - 4 || indexName.length () < 5)
				indexName += '.' + TextIndexes.indexSuffix (textTableStore.hasDescriptor ());
      AbstractFile indexFile = textTableStore.getSession ().getSibling (indexName);
      if (indexFile.exists ()) {
				if (ifNotExists)
					return 0;
				throw SQLState.SQLException ("Failed to create index " + indexFile + " because it exists.", 274193);
			}
			for (int e = 0; e < indexes.length; e++) {
        // keyLength 0 means derive it: first from the expression's data type, then, for
        // variable-length types, from its maximum length.
        if (indexes [e].keyLength == 0) {
				  StatementSupport.bindExpressions (null, textTableStore, indexName, null, null, indexes [e].keyData, indexes [e].indexFilter);
          int dataType = HashUtil.sqlTypeOf (indexes [e].keyData);
          indexes [e].keyLength = getKeyLength (dataType);
          if (indexes [e].keyLength == 0)
            indexes [e].keyLength = Evaluator.getValueSize (indexes [e].keyData, 1);
        }
        // The 100-byte limit applies to both given and derived key lengths and is checked before
        // any file is created.
        if (indexes [e].keyLength > 100) {
          throw SQLState.SQLException ("Failed to create index " + indexFile + " because the length of " + indexes [e].keyData + " expression is " + indexes [e].keyLength + " and beyond 100 bytes limitation.", 139264);
        }
      }
      // The file is initialized, opened in mode 1, written and released before reindexTable
      // reopens it.
      FileFactory.initialize (indexFile, null, waitTime, options);
      AbstractDataFile table = FileFactory.open (indexFile, 1, waitTime, options);
      try {
        createIndexFile (table, force, indexes, options.encoding);
      } finally {
        table.release ();
      }
      ObjectList nxxList = new ObjectList (10);
      nxxList.add (indexFile);
      // One for the new index file, plus the count writeFileNames reports for recording it in the
      // named-index file.
      int modified = 1 + BinaryTableFile.writeFileNames (nxxList, TextIndexes.getNamedIndex (textTableStore.getSession (), textTableStore.hasDescriptor ()), waitTime, null);
      AbstractFile [] indexFiles = new AbstractFile [1];
      indexFiles [0] = indexFile;
			try {
        // A failed build is rethrown with the cause chained; the created file and its entry in the
        // named-index file are not removed here.
        textTableStore.reindexTable (indexFiles, waitTime, options);
      }
      catch (SQLException cause) {
        SQLException e = SQLState.SQLException ("Failed to create index " + indexFile + " because " + cause.getMessage (), 393216);
        e.setNextException (cause);
        throw e;
      }
      return modified;
    }
    
	/**
	 * Checks whether the key(s) of a row are already in the exclusive and cache indexes.
   * @param scrollableResult the opened scrollable result.
   * @param rowNumber the row number of the checked row.
   * @param valueIfNull the old row data or null.
   * @param value the new row data.
   * @param waitTime the wait time for the index lock.
   * @param recordNumber passed to the expression evaluation.
	 * @exception SQLException if a duplicate or any I/O error occurs.
	 */
	protected void validateUniqueKeys (ScrollableResult scrollableResult, int rowNumber, byte [] valueIfNull, byte [] value, int waitTime, String recordNumber) throws SQLException {
		int i;
		// Checking stops at the first index that reports a duplicate.
		for (i = 0; i < indexes.size(); i++)
			checkUniqueKey (scrollableResult, (IndexFile) indexes.get(i), rowNumber, valueIfNull, value, waitTime, recordNumber);
	}

	/**
	 * Checks whether the key of a row is already in an index.
	 * The check is skipped if the index filter excludes the new row or the key is unchanged.
   * @param scrollableResult the opened scrollable result.
   * @param indexEntry the IndexEntry.
   * @param rowNumber the row number of the checked row.
   * @param valueIfNull the old row data or null.
   * @param value the new row data.
   * @param waitTime the wait time for the index lock.
   * @param recordNumber passed to the expression evaluation.
	 * @exception SQLException if a duplicate or any I/O error occurs.
	 */
  private void checkUniqueKey (ScrollableResult scrollableResult, IndexFile indexEntry, int rowNumber, byte [] valueIfNull, byte [] value, int waitTime, String recordNumber) throws SQLException {
    int actualRowNumber;
    byte [][] flags;
		// The index lock is held through the search and released in the finally, including on the
		// early returns.
		LockHandle tunnelLock2 = indexEntry.lockIndexFile (false, waitTime);
    try {
			Object newObject;
      // recordWriter is shared by every bound expression, so setting the row and evaluating
      // against it must happen under one lock.
      synchronized (recordWriter) {
        recordWriter.setRow (rowNumber, value, 0);
				// A new row the filter excludes gets no entry in this index and cannot conflict.
				if (indexEntry.indexFilter != null && !Evaluator.toBoolean (indexEntry.indexFilter, 1, recordNumber))
					return;
				newObject = Evaluator.convertValue (indexEntry.keyData, 1, recordNumber); // fetch the actual keys
      }
      // On update, if the old row also passes the filter and has an equal key, the row keeps its
      // own entry and no search is needed.
      if (valueIfNull != null) {
        synchronized (recordWriter) {
					recordWriter.setRow (rowNumber, valueIfNull, 0);
          if ((indexEntry.indexFilter == null || Evaluator.toBoolean (indexEntry.indexFilter, 1, recordNumber)))
						if (ValueConverter.valuesEqual (newObject, Evaluator.convertValue (indexEntry.keyData, 1, recordNumber))) // fetch the actual keys
							return;
        }
      }
			// For a Table result, the tree hit is narrowed by findMatchingRecord to the record
			// whose key actually matches.
			flags = indexEntry.computeKeyPair (newObject, recordNumber);
      actualRowNumber = indexEntry.getTree ().lookup (flags);
			if (scrollableResult instanceof Table)
				actualRowNumber = ((Table) scrollableResult).findMatchingRecord (actualRowNumber, flags [0], recordWriter, indexEntry, 1, recordNumber);
      // 0 means no match; a match on the checked row itself is not a conflict.
      if (actualRowNumber != 0 && actualRowNumber != rowNumber)
        throw SQLState.SQLException ("Failed to insert a duplicate key for conflict with record " + actualRowNumber, 143360);
			return;
    } finally {
			LockHandle.release (tunnelLock2);
		}
  }

}
