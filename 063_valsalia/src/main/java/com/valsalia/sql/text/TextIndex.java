package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.DataRegion;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ProgressListener;
import com.valsalia.global.SQLState;
import com.valsalia.sql.RecordCache;
import com.valsalia.sql.RecordSet;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.BTreeIndex;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.IndexSpec;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Manages the index files (TNS/CNS, TNX/CNX) of a text table.
 */
public class TextIndex extends IndexManager {
  private static final String tnsPrefix = "TNS";
  private static final String cnsPrefix = "CNS";
  private static final String tnxPrefix = "TNX";
  private static final String cnxPrefix = "CNX";

  /**
   * The index items of kind 2 and 3 that are checked for duplicate keys.
   * Items of kind 3 are kept at the front of the list.
   */
  private ObjectArrayList indexList = new ObjectArrayList(2);
  /** The record the index expressions of this table are evaluated on. */
  protected RecordCache recordCache;

  /**
   * Returns an ObjectArrayList containing rows describing the index columns.
   *
   *@param kind 3 for index rows, 4 for rows of the kind 3 index items.
   *@param onlyIndexed if false, then all index columns are used; otherwise,
   *  only index columns of kind 2 or 3.
   *@returns an ObjectArrayList of row arrays.
   */
  protected ObjectArrayList getIndexInfo(int kind, boolean onlyIndexed)
      throws SQLException {
    ObjectArrayList info = new ObjectArrayList(rows.length * 4);

    for (int i = 0; i < rows.length; ++i)
    for (int j = 0; j < rows[i].length; ++j)
    if (!onlyIndexed || 
        rows[i][j].kind == 2 ||
        rows[i][j].kind == 3) {
      switch (kind) {
        case 3:
          // Kind 3 items are left out of the plain index rows, and case 4 reports only those
          // items.
          if (rows[i][j].kind != 3) {
            info.add(getIndexRow(rows[i][j]));
          }
          break;
        case 4:
          if (rows[i][j].kind == 3) {
            // Case 4 rows fill only slots 3 to 5; the rest stay null.
            Object[] row = new Object[6];
            row[3] = rows[i][j].keyValue.toString();
            row[4] = new Short((short)rows[i][j].position);
            row[5] = rows[i][j].getIndexName(null);
            info.add(row);
          }
          break;
        default:
          throw SQLState.SQLException
            ("Internal Error in getIndexInfo: " + kind,
             393216);
      }
    }
    return info;
  }

  /**
   * Return a row of data describing the given index item.
   */
  private static final Object[] getIndexRow(BTreeIndex item)
      throws SQLException {
    Object[] row = new Object[13];
    // Slots follow the zero-based 13-column layout of DatabaseMetaData.getIndexInfo. Only kinds 2
    // and 3 are reported as unique, and slots 0-2, 10 and 11 stay null.
    row[3] = ExpressionUtil.toBoolean(item.kind != 2 &&
                       item.kind != 3);
    row[4] = item.currentFile().toString();
    row[5] = item.getIndexName(null);
    row[6] = new Short(DatabaseMetaData.tableIndexOther);
    row[7] = new Short((short)item.position);
    row[8] = item.keyValue.toString();
    row[9] = item.descending ? "D" : "A";
    row[12] = item.secondExpression;
    return row;
  }

  /**
   * Resolves the CNS or TNS file belonging to the given file.
   *@param base the file to resolve from.
   *@param cns if true, then the CNS file is returned; otherwise the TNS file.
   */
  protected static AbstractFile openIndexFile(AbstractFile base, boolean cns)
      throws SQLException {
    return base.resolve(cns ? cnsPrefix : tnsPrefix);
  }

  /**
   * Return the suffix for a CNX or TNX index file.
   */
  private static final String getSuffix(boolean unique) {
    return unique ? cnxPrefix : tnxPrefix;
  }

  /**
   * Resolves the CNX or TNX index file belonging to the given file.
   *@param base the file to find the index file from.
   *@param unique true for a CNX file; false for a TNX file.
   *@param index not used.
   *@returns the file if it exists; null, otherwise.
   */
  protected static final AbstractFile findIndexFile(AbstractFile base, boolean unique,
      int index) throws SQLException {
    AbstractFile found = base.resolve(getSuffix(unique));
    // The path is resolved even when no file exists, so existence is checked before it is
    // returned.
    return found.exists() ? found : null;
  }

  /**
   * Return the key length in bytes for a data type, or 0 if the length
   * has to be measured from the key expression.
   */
  private static final int getKeyLength(int dataType) throws SQLException {
    // The fixed key widths are in bytes. A result of 0 means the width varies and has to be
    // measured from the expression.
    switch (dataType) {
      case Types.BIT		:			// -7
	return 1;
      case Types.TINYINT	:			// -6
      case Types.INTEGER	:			// 4
      case Types.SMALLINT	:			// 5
	return 4;
      case Types.BIGINT		:			// -5
      case Types.NUMERIC	:			// 2
      case Types.DECIMAL	:			// 3
      case Types.FLOAT		:			// 6
      case Types.REAL		:			// 7
      case Types.DOUBLE		:			// 8
      case Types.DATE		:			// 91
      case Types.TIME		:			// 92
      case Types.TIMESTAMP	:			// 93
	return 8;
      case Types.LONGVARBINARY	:			// -4
      case Types.VARBINARY	:			// -3
      case Types.BINARY		:			// -2
      case Types.LONGVARCHAR	:			// -1
      case Types.CHAR		:			// 1
      case Types.VARCHAR	: 			// 12
	return 0;
      case 1115			:
	return 2;
    }

    // Types not listed here cannot form index keys.
    throw SQLState.SQLException
      ("Failed to get key length for data type: " + dataType + ".",
       139264);
  }

  /**
   * Passes the given mode to all the index files of this table.
   */
  protected synchronized void flushIndexes(int mode) throws SQLException {
    // The loop is bounded by assets.length, which the constructor also used to size
    // handles.
    for (int i = 0; i < assets.length; ++i)
    handles[i].exists(mode);
  }

  /**
   * Construct the index element set for an open table.
   *@param table the TextTableHandle Object that the columns belong to.
   *@param list an ObjectArrayList that receives the index items when a
   *  listener is given.
   *@param listener a reference to a ProgressListener, which is notified
   *  while adding the index items.  This value may be null.
   *@param blockSize passed to the index cache.
   *@param blocks passed to the index cache.
   */
  protected TextIndex(TextTableHandle table, ObjectArrayList list,
      ProgressListener listener, AbstractFile[] indexFiles, int blockSize,
      int blocks, OpenOptions context) throws SQLException {
    super();
    logWriter = recordCache = new RecordCache(table);
    this.assets = indexFiles;
    handles = new LargeObjectAccess[indexFiles.length];
    rows = new BTreeIndex[indexFiles.length][];
    try {
      initIndexes(table, list, listener, blockSize, blocks, context);
    } catch (SQLException e) {
      // Any failure while loading closes this partially built set before the exception is passed
      // on.
      close();
      throw e;
    }
  }

  /**
   * Performs the actual loading of index elements, for use by the
   * constructor.
   */
  private void initIndexes(TextTableHandle table, ObjectArrayList list,
	ProgressListener listener, int blockSize, int blocks,
	OpenOptions context) throws SQLException {
    for (int i = 0; i < assets.length; ++i) {
      handles[i] = FileAccessFactory.openWithBlockSize(assets[i], blockSize,
        blocks, context, 2048);
      // Each cache has to exist before its items are loaded from the handle array at position i.
      rows[i] = BTreeIndex.openIndexes(handles, i, context.charset);

      for (int j = 0; j < rows[i].length; ++j) {
        table.registerIndex(recordCache, assets[i].toString(),
                  rows[i][j], rows[i][j].keyValue,
                  rows[i][j].filter);
        pendingIndexes.add(rows[i][j]);
        // Kind 3 items go to the front of the list, so checkDuplicates tests them before the kind
        // 2 items.
        if (rows[i][j].kind == 3)
          indexList.insert(0, rows[i][j]);
        else if (rows[i][j].kind == 2)
          indexList.add(rows[i][j]);

        // The progress count is the list size before the item is added, so it counts from 0.
        if (listener != null) {
          listener.report(ExpressionUtil.appendValue
			    (new StringBuffer(),
			     rows[i][j].keyValue).toString(),
			  list.size());
          list.add(rows[i][j]);
        }
      }
    }
  }

  /**
   * Construct and return the index set for the given table.  A null result
   * indicates that no index files exist for the table.
   *@param table the TextTableHandle Object that the columns belong to.
   *@param list an ObjectArrayList that receives the index items when a
   *  listener is given.
   *@param listener a reference to a ProgressListener, which is notified
   *  while adding the index items.  This value may be null.
   *@param blockSize passed to the index cache.
   *@param blocks passed to the index cache.
   */
  protected static final TextIndex openIndexes(TextTableHandle table,
      ObjectArrayList list, ProgressListener listener, int blockSize,
      int blocks, OpenOptions context) throws SQLException {
    ObjectArrayList fileList = new ObjectArrayList();
    TextTable.collectFiles(fileList, table.getSession(), table.hasIndexes(),
	blocks, context, false);
    // With no index files, no TextIndex is built and null is returned.
    if (fileList.size() == 0)
      return null;
    AbstractFile[] indexFiles = new AbstractFile[fileList.size()];
    fileList.loadFrom(indexFiles);
    return new TextIndex(table, list, listener, indexFiles, blockSize,
			 blocks, context);
  }

  /**
   * Rebuilds the given index files of a table, or all of them if no names
   * are given.  Returns the number of index files rebuilt.
   */
  protected static final int reindex(TextTableHandle table, String name,
      ObjectArrayList indexNames, int lockCount, int maxColumns,
      OpenOptions context) throws SQLException {
    TextIndex index = table.openIndexSet(context);
    // Having no index files is an error only when particular names were asked for; a full reindex
    // just reports 0.
    if (index == null || index.assets.length == 0) {
      if (indexNames == null)
        return 0;
      throw SQLState.SQLException
	("Failed to reindex " + name + " because it hasn't any index files.",
	 393216);
    }
    int[] idx;
    AbstractFile[] indexFiles;
    if (indexNames == null) {
      idx = new int[index.assets.length];
      indexFiles = new AbstractFile[idx.length];
      for (int i = 0; i < idx.length; ++i) {
	idx[i] = i;
	indexFiles[i] = index.assets[i];
      }
    } else {
      idx = new int[indexNames.size()];
      indexFiles = new AbstractFile[idx.length];
      for (int i = 0; i < indexNames.size(); ++i) {
        int j, indexFileLen = index.assets.length;
        for (j= 0; j < indexFileLen; ++j) {
	  if (index.assets[j].equals(index.assets[j].resolveSibling(
		(String)indexNames.get(i)))) {
            idx[i] = j;
            indexFiles[i] = index.assets[j];
            break;
	  }
	}

        // j only reaches the file count when no index file matched the name.
        if (j >= index.assets.length)
	  throw SQLState.SQLException
	    ("Failed to reindex " + indexNames.get(i) +
	     " because it isn't an index file of " + name + ".",
	     393216);
      }
    }
    // The lock level is switched from lockCount to 1 for the rebuild and then switched back.
    table.lockTable(lockCount, 1);
    try {
      table.setMode(1);
      table.reindexTable(indexFiles, maxColumns, context);
    } finally {
      table.lockTable(1, lockCount);
    }
    return idx.length;
  }

  /**
   * This routine creates a new index file for a table and builds it.
   *@param ignoreExisting if true and a file exists, then simply return 0
   *  rather than an error.
   *@param table the TextTable to which the index file is to be added.
   *@param name the name of the file to be created; or, if null, then a
   *  default name is selected.
   *@param unique passed to the creation of the index file.
   *@param specs the definitions of the key values for the index.
   *@param maxColumns passed to the page factory and the table.
   *@param context the OpenOptions to use.
   */
  protected static final int createIndex(boolean ignoreExisting,
      TextTable table, String name,  boolean unique, IndexSpec[] specs,
      int maxColumns, OpenOptions context) throws SQLException {
    TextTableHandle tbl = table.openHandle();

    if (name == null)
      if (specs.length == 1) {
        name = table.getDatabaseName() + "_" + specs[0].getIndexName(context.charset);
        // A name counts as already having a suffix only when a '.' sits fourth from the end. For
        // example, "t_ab" gets "." plus the suffix appended, but "t_ab.CNX" is kept as it is.
        if (name.length() < 5 || name.charAt(name.length() - 4) != '.')
          name += "." + getSuffix(tbl.hasIndexes());
      } else
        name = table.getDatabaseName() + "." + getSuffix(tbl.hasIndexes());
    else
      if (name.lastIndexOf('.') != name.length() - 4 || name.length() < 5)
        name += "." + getSuffix(tbl.hasIndexes());
    AbstractFile indexFile = tbl.getSession().resolveSibling(name);
    if (indexFile.exists()) {
      if (ignoreExisting)
        return 0;
      throw SQLState.SQLException
	("Failed to create index " + indexFile + " because it exists.",
	 274193);
    }

    for (int i = 0; i < specs.length; ++i) {
      // A recordLength of 0 means the key width has not been given. A fixed width is taken from
      // the key's type, and otherwise the expression is measured.
      if (specs[i].keyLength == 0) {
        tbl.registerIndex(null, name, null, specs[i].keyValue, specs[i].filter);
        int dataType = ExpressionUtil.hashKeyOf(specs[i].keyValue);
        specs[i].keyLength = getKeyLength(dataType);
        if (specs[i].keyLength == 0)
          specs[i].keyLength =
	    ExpressionUtil.getDisplaySize(specs[i].keyValue, 1);
      }

      // Key widths are limited to 100 bytes per spec, whether they were given or computed.
      if (specs[i].keyLength > 100)
        throw SQLState.SQLException
	  ("Failed to create index " + indexFile + " because the length " +
	   "of " + specs[i].keyValue + " expression is " +
	   specs[i].keyLength + " and beyond 100" +
	   " bytes limitation.", 139264);
    }

    FileAccessFactory.initialize(indexFile, null, maxColumns, context);
    LargeObjectAccess cns = FileAccessFactory.open(indexFile, 1, maxColumns, context);
    try {
      createIndexFile(indexFile, cns, unique, specs, context.charset);
    } finally {
      cns.close();
    }

    // The count starts at 1 for the new index file and adds whatever writeFileList reports.
    int count = 1;
    ObjectArrayList fileList = new ObjectArrayList(10);
    fileList.add(indexFile);
    count+= TextTable.writeFileList(fileList,
	openIndexFile(tbl.getSession(), tbl.hasIndexes()), maxColumns, null);
    AbstractFile[] indexFiles = new AbstractFile[1];
    indexFiles[0] = indexFile;

    // The file and its list entry are already written when the rebuild runs, so a failure here
    // leaves them in place. The original error is chained behind the wrapping one.
    try {
      tbl.reindexTable(indexFiles, maxColumns, context);
      return count;
    } catch (SQLException e) {
      SQLException e2 =
	SQLState.SQLException("Failed to create index " + indexFile +
				  " because " + e.getMessage(),
				 393216);
      e2.setNextException(e);
      throw e2;
    }
  }

  /**
   * Drop the given index file from the table.
   *@param ignoreMissing if false, then produce an error if the index file doesn't exist.
   *@param base the table file; its index files lie beside it.
   *@param unique true for a CNX file; false for a TNX file.
   *@param name the file name of the index file to drop; or, if null, then the
   *  name is taken from indexNames, or all index files are collected.  A suffix
   *  is added to the file name, if it doesn't contain one.
   *@param context the OpenOptions to use.
   *@param shortName not used.
   */
  protected static final int dropIndex(boolean ignoreMissing, AbstractFile base,
      boolean unique, String name, ObjectArrayList indexNames, int maxColumns,
      OpenOptions context, String shortName) throws SQLException {
    ObjectArrayList found = new ObjectArrayList(5);
    if (name == null) {
      if (indexNames == null)
      TextTable.collectFiles(found, base, unique, maxColumns, context, true);
      else
        name = (String)indexNames.get(0) + "." + getSuffix(unique);
    } else if (name.length() < 5 || name.charAt(name.length() - 4) != '.')
      name += "." + getSuffix(unique);

    if (name != null) {
      AbstractFile file = base.resolveSibling(name);
      if (!file.exists()) {
        if (ignoreMissing)
          return 0;
        throw SQLState.SQLException
	  ("Failed to drop index from " + file + " because it doesn't exist.",
	   393216);
      }
      // Naming entries through indexNames always fails here, after the file has been found, so
      // deletion only happens without indexNames.
      if (indexNames != null)
          throw SQLState.SQLException
	    ("Now Text can't remove one index name from an index file",
	     393216);
      found.add(file);
    }

    // Every collected file is deleted, and the count of those files is returned.
    for (int i = 0; i < found.size(); ++i)
    ((AbstractFile)found.get(i)).delete();
    return found.size();
  }

  /**
   * Checks every index item of kind 2 or 3 for a duplicate of the record's
   * new key.
   *@param recno the record number of the inserting/updating row record.
   *@param oldKey the old record data, which may be null.
   *@param newKey the new record data.
   *@param database passed to the expression evaluation.
   */
  protected void checkDuplicates(ResultTable batch, int recno, byte[] oldKey, byte[] newKey,
      int maxColumns, String database) throws SQLException {
    for (int i = 0; i < indexList.size(); ++i)
    checkDuplicate(batch, (BTreeIndex)indexList.get(i), recno, oldKey, newKey,
		   maxColumns, database);
  }

  /**
   * Checks a single index item for a duplicate key.  See checkDuplicates
   * for details.
   */
  private void checkDuplicate(ResultTable batch, BTreeIndex item, int recno,	
     byte[] oldKey, byte[] newKey, int maxColumns, String dbName)
     throws SQLException {
    // The key lock is taken before the try so the finally block only releases a lock that was
    // actually obtained, on every return and throw path.
    DataRegion lock = item.getLockedIndex(false, maxColumns);
    try {
      Object newValue;
      synchronized (recordCache) {
        recordCache.resetRecord(recno, newKey, 0);
        // A new record outside this item's filter is not held in its index, so it cannot collide.
        if (item.filter != null &&
              !ExpressionUtil.checkCondition(item.filter, 1, dbName))
          return;
        newValue = ExpressionUtil.evaluate(item.keyValue, 1, dbName);
      } if (oldKey != null) {
        synchronized (recordCache) {
          recordCache.resetRecord(recno, oldKey, 0);
          if ((item.filter == null ||
              ExpressionUtil.checkCondition(item.filter, 1, dbName)) &&
              ObjectUtils.equals(newValue, ExpressionUtil.evaluate(item.keyValue, 1, dbName)))
            return;
        }
      }

      byte[][] keys = item.computeIndexKeys(newValue, dbName);
      int found = item.getTree().lookup(keys);
      // A ResultTable batch may replace the tree's answer, for example with a record that the
      // batch itself is changing.
      if (batch instanceof ResultTable)
        found = ((RecordSet )batch).findMatchingRow(found, keys[0], recordCache, item, 1, dbName);

      // A result of 0 means no entry was found, and a match on recno is the record's own entry;
      // any other record number is a conflict.
      if (found != 0 && found != recno)
        throw SQLState.SQLException("Failed to insert a duplicate key for " +
		"conflict with record " + found,
		143360);
    } finally {
      DataRegion.release(lock);
    }
  }
}
