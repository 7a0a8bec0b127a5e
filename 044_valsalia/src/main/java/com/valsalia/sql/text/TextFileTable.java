package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.KeyedLockManager;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.expr.ArrayLiteral;
import com.valsalia.expr.Aggregate;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.expr.UnaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.BitArray;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Container;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SyncHashTable;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.BitSetColumn;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.ColumnBase;
import com.valsalia.sql.CursorRow;
import com.valsalia.sql.IndexedRows;
import com.valsalia.sql.IntObjectMap;
import com.valsalia.sql.OptimizedExpr;
import com.valsalia.sql.ReferenceList;
import com.valsalia.sql.RecordStore;
import com.valsalia.sql.RowReader;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableRow;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.QualifiedName;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A table of a text database, stored as fixed-size record images.
 * <p>
 * Row action codes used with <code>CursorRow</code>: 61 insert, 63 update,
 * 64 delete, -64 recall.
 */

class TextFileTable
    extends BaseTable {

  /** The shared mapping from a table file to a TextFileTable. */
  private static transient KeyedLockManager sharedPool = new KeyedLockManager(new TextTableFactory());

  /**
   * The underlying file.
   */

  private FileAccessBase dataFile = null;

  /**
   * Table Schema.
   */

  private CsvTableInfo schema = null;

  /** The current table row bytes and values. */
  private TableRow rowBuffer = null;

  /**
   * The image of a record before it is changed.
   */
  private byte[] previousRow;

  /**
   * The image of the record being worked on.
   */
  private byte[] currentRow;

  /**
   * The columns for which default values must be evaluated by evaluating an expression instead
   * of just using the default values directly.
   */
  private int[] deferredColumns = null;

  /** Per column flag to skip evaluating the default expression once. */
  private boolean[] columnSkipFlags = null;

  /** Column name to column index. */
  private ObjectIntHashtable columnIndex = null;

  /**
   * The current number of records in this table.
   */
  private int recordCount = 0;

  /** 1: not loaded, 2: loading, 3: loaded, 4: closing. */
  private int loadState = 1;

  /** Allow caching of Index count. */
  transient int cachedIndexCount = -1;

  /** A reference to the BLOB file */
  private LargeObjectFile blobFile = null;

  /**
   * Holds the table's indexes.
   */
  private IndexTable indexes = null;

  /**
   * Index definitions by index number.
   * */
  private transient Object[] indexHandles = null;

  /** The index definitions referenced by each column. */
  private transient BaseList[] pendingValues = null;

  protected KeyedLockManager getRegistry() {
    return sharedPool;
  }

  protected static KeyedLockManager getSharedPool() {
    return sharedPool;
  }

  public Object getValue() {
    return schema;
  }

  /**
   * Flushes the whole shared pool.
   */

  protected final static void clearSharedPool() {
    sharedPool.clear();
  }

  /**
   * The factory method for TextFileTable. Sharing of TextFileTable is
   * allowed within the same JVM for different connections.
   * @param process_mode The Access Mode.
   * @param dbfile The file of the table.
   * @param format The text format of the table.
   * @param sharing_mode Shared or Exclusive access.
   * @param config The connection settings.
   * @return The opened TextFileTable.
   * @throws SQLException Failed to open a Table.
   */

  protected final static TextFileTable openTable(final int process_mode, final DbFile dbfile,
                                        final CsvFormat format,
                                        final int sharing_mode,
                                        final ConnectionConfig config) throws SQLException {
    // Compute the pool key.
    String fileName = cacheKey(dbfile, process_mode);
    Object info = sharedPool.acquireOrLoad(fileName,
                                           process_mode,
                                           new Object[] {
                                           dbfile,
                                           format},
                                           sharing_mode,
                                           config);
    // acquireOrLoad returns the table on success. Any other non-null result means the lock was not
    // acquired in time, and null means the table structure is unknown.
    if (info instanceof TextFileTable) {
      return (TextFileTable) info;
    }
    if (info != null) {

      // Generate SQLException: Can't acquire a lock in time.
      throw SQLState.SQLException("Timeout Interrupted Exception: beyond "
                                + config.lockTimeout
                                + " msecs to open a table of " + dbfile.getBaseName() + "."
                                , 721152);
    }
    else {

      throw SQLState.SQLException("The table structure of Text Table "
                                + dbfile + " is unknown. "
                                + "Please use CREATE TABLE to define a table structure once."
                                , 212992);
    }
  }


  /**
   * Fired when the information of an open object ceases to be required.
   * @throws       SQLException
   */
  public void recycle() throws SQLException {
    try {
      // The references below are dropped even if closing fails.
      super.recycle();
      closeFiles();
    }
    finally {
      dbFile = null;
      columnIndex = null;
      indexHandles = null;
      fileHolder = null;
      pendingValues = null;
    }
  }

  /**
   * Close any open files.
   *
   */
  private synchronized void closeFiles()
      throws SQLException {
    try {
      loadState = 4;
      if (dataFile != null) {
        try {
          dataFile.close();
        }
        finally {
          dataFile = null;
        }
      }
      if (blobFile != null) {
        try {
          DbFile blobFileObject = blobFile.getLob();
          blobFile.close();
          // The intermediate large-object file, CSL for indexed tables or a VLL file for quoted
          // fields, is deleted on close. The LOB file of a header-row table without an index is
          // kept.
          if (schema != null && (hasIndex()
                                  || schema.hasQuotedFields
                                     && "VLL".equals(blobFileObject.getExtension()))) {
            // Remove the intermediate file.
            DbFile.deleteFile(blobFileObject);
          }
        }
        catch (Exception ignored) {
        }
        finally {
          blobFile = null;
        }
      }
      closeIndexes();
    }
    finally {
      // Back to "not loaded" even when closing fails, so the next initialize(true) loads the files
      // again.
      loadState = 1;
    }
  }

  protected boolean hasIndex() {
    return schema.format != null;
  }

  /**
   * Fills the columns whose default values are computed by expressions.
   */
  private void loadDeferredColumns(final byte[] payload, int id, String charSet) throws SQLException {
    if (deferredColumns != null) {
      synchronized (rowBuffer) {
        rowBuffer.setRow(id, payload, 0);
        for (int i = 0; i < deferredColumns.length; i++) {
          // A set flag skips one evaluation and is then cleared, so it suppresses the default for
          // a single insert only.
          int column = deferredColumns[i];
          if (columnSkipFlags[column]) {
            // Skip this time only.
            columnSkipFlags[column] = false;
          }
          else {
            CsvColumn csvColumnInfo = schema.columns[column];
            // The field is written straight into the caller's payload, so the unique check and the
            // write that follow see the filled value.
            CsvColumn.writeIntValue(payload, csvColumnInfo.width, csvColumnInfo.getScale(), csvColumnInfo,
                        0, charSet);
          }
        }
      }
    }
  }

  /**
   * Finds and returns the named column, <code>null</code> if it can't be found.
   * @param name The name.
   * @return The found column.
   * @throws SQLException on any error.
   */
  private CsvColumn findColumn(String name) throws SQLException {
    try {
      // A name that is not in the map yields an index outside schema.columns. The catch turns that
      // into null.
      return schema.columns[columnIndex.get(name)];
    }
    catch (ArrayIndexOutOfBoundsException ignore) {
      // Could not find the column, return null.
    }
    return null;
  }

  /**
   * decode column value in result set .
   */

  protected Object decodeValue(byte[] payload, int offset, com.valsalia.sql.common.ColumnBase columnBase, int code_page, String charSet) throws SQLException {
    if (columnBase instanceof TextRow) {
      // A TextRow is unwrapped to the CsvColumn it refers to before decoding.
      columnBase = ( (TextRow) columnBase).indexKey;
    }
    return readColumnValue(payload, offset, (CsvColumn) columnBase, code_page, charSet);
  }

  protected Object readColumnValue(byte[] payload, int offset, CsvColumn csvColumnInfo, int code_page, String charSet) throws SQLException {
    checkOpen();
    if (csvColumnInfo.isLong) {

      // A long column stores only a block number in its row field. The data itself lives in
      // blobFile.
      int block = ByteUtil.readInt(payload,
                                      offset + csvColumnInfo.width,
                                      csvColumnInfo.getScale());
      byte[] bytes = blobFile.readBlock(block);

      switch (csvColumnInfo.size()) {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
          // Long binary and long character data are returned as raw bytes. Other long types are
          // converted by DateUtil.toObject.
          return bytes;
       default:
          return DateUtil.toObject(bytes);
      }
    }
    else {
      return CsvColumn.readValue(payload, offset + csvColumnInfo.width, csvColumnInfo.getScale(), csvColumnInfo, code_page, charSet);
    }
  }



  /**
   * Constructs a TextFileTable.
   * @param tableName The name of the TextFileTable.
   * @param dataFile The Data File of the TextFileTable.
   * @param schema The TextFileTable Schema from meta-data.
   * @throws SQLException Failed to open a Table.
   */

  protected TextFileTable(String tableName,
                    DbFile dataFile,
                    CsvTableInfo schema,
                    int type,
                    int mode,
                    int timeout,
                    int charSet) throws SQLException {
    super(tableName, dataFile, type, mode, timeout, charSet);
    this.schema = schema;
  }

  /**
   * Loads or unloads the table. When loading while another thread is loading,
   * it waits up to the lock timeout.
   *
   * @param wantLoaded <code>true</code> to load, <code>false</code> to close the files.
   * @exception SQLException on failure.
   */
  protected synchronized void initialize(final boolean wantLoaded, ConnectionConfig config) throws
      SQLException {
    checkOpen();
    if (wantLoaded) {
      int totalTime = 0;
      again:
      for (; ; ) {
        // loadState 3 means loaded, so return at once; 1 means not loaded, so this thread loads. 2
        // (loading) and 4 (closing) fall through to the timed wait below.
        switch (loadState) {
          case 3:
            // It is already loaded - nothing left to do.
            break again;
          case 1:
            loadState = 2;
            try {
              loadFiles(config);
              loadState = 3;
            }
            finally {
              if (loadState == 2) {
                loadState = 1;
              }
            }
            break again;
          default:
            // Wait for a while and check again.
            break;
        }
        try {
          Thread.sleep(20);
          totalTime += 20;
        }
        catch (InterruptedException ignored) {
        }
        // The wait is counted in 20 ms steps, so the limit is exceeded by at most one step before
        // the timeout is raised.
        if (totalTime > config.lockTimeout) {
          throw SQLState.SQLException("Timeout Interrupted Exception: beyond "
                                    + config.lockTimeout
                                    + " msecs to initialize a table of " + getObjectName() + "."
                                    , 721152);
        }
      }
    }
    else {
      closeFiles();
    }
  }


  /**
   * Computes the Update Block Factor.
   */
  protected int computeBlockFactor() {
    //rows的条数至少可容纳一个sector, 同时最好刚好是sector的倍数
    int numRows = 8;
    // Grow the batch until it fills at least one 512-byte sector. For example, 40-byte records
    // stop at 12 rows (480 bytes), because 13 rows would reach 520.
    while ((numRows + 1) * getRecordSize() < 512) {
      numRows++;
    }
    // When the record size is not close to a multiple of 512, add rows until the batch's last
    // sector is at least 384 bytes full, up to 50 rows. For example, 100-byte records go from 8
    // rows (800 % 512 = 288) to 9 rows (900 % 512 = 388).
    while (getRecordSize() % 512 > 8 && (numRows * getRecordSize()) % 512 < 384 && numRows < 50) {
      numRows++;
    }

    return numRows;
  }

  /**
   * Changes the access mode of the table's files.
   *
   * @param openMode The mode of access.
   * @exception SQLException on any failure.
   */
  protected synchronized void setAccessMode(int openMode) throws
      SQLException {
    checkOpen();
    try {
      // Nothing changes when the mode is already active or the data file cannot take it. The
      // large-object file and indexes follow the data file's mode.
      if (activeOpenMode != openMode && dataFile.supportsMode(openMode)) {
        activeOpenMode = openMode;
        if (blobFile != null) {
          blobFile.setMode(openMode);
        }
        if (indexes != null) {
          indexes.commit(openMode);
        }
      }
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to upgrade the access mode of "
                                             + getObjectName() + " table from \"r\" to \"rw\""
                                             , 393216);
      top.setNextException(ex);
      throw top;
    }
  }

  /**
   * Tells the number of records in the TextFileTable.
   */
  public int getRecordCount() {
    return recordCount;
  }

  /**
   * Sets the number of records in the TextFileTable in memory.
   */
  private void setRecordCount(int recordCount) {
    this.recordCount = recordCount;
  }

  /**
   * Tells the width of an individual record.
   */
  public int getRecordSize() {
    return schema.keyColumnIndex;
  }

  /**
   * Tells the number of active columns in the TextFileTable.
   */
  public int getStoredColumnCount() {
    return schema.columnCount;
  }

  /**
   * Main TextFileTable initialization logic. Opens the data file and the
   * large object file, and sets up the row buffers and column defaults.
   *
   *@throws SQLException loadFile Error
   */
  private void loadFiles(ConnectionConfig config) throws SQLException {
    try {

      // setup Lob shared file.
      if (schema.hasHeaderRow || schema.hasQuotedFields) {
        // A header-row table without an index uses the LOB companion file in the table's own mode.
        // Every other case uses CSL (indexed) or VLL, which is created with an empty header if
        // missing and opened in mode 3.
        if (!hasIndex() && schema.hasHeaderRow) {
          DbFile lob = getLockHandle().resolveShort("LOB", false);
          blobFile = new LargeObjectFile(lob,
                                         activeOpenMode,
                                         tableType,config);
        }
        else {
          DbFile lob = getLockHandle().resolveShort(hasIndex() ? "CSL" : "VLL", false);
          if (!DbFile.existsIn(lob, tableType)) {
            DbFile.writeAll(lob, LargeObjectFile.createHeader(0), tableType,config);
          }
          blobFile = new LargeObjectFile(lob,
                                         3,
                                         tableType,config);
        }
      }
      dataFile = DbFile.openAccess(dbFile, activeOpenMode, tableType,config);

      // setup index file.
      if (hasIndex()) {
        // The raw data file is wrapped, so every later read, write and length call goes through
        // the index or variable-length layer.
        dataFile = new CsvTextIndex(dataFile, dbFile, schema, blobFile,
                                     activeOpenMode, tableType,config);
      }
      else if (schema.hasQuotedFields) {
        dataFile = new VarLengthIndexTable(dataFile, dbFile, schema, blobFile,
                                     activeOpenMode, tableType,config);
      }

      // The record count must be known before the buffers below are sized and before any record
      // access.
      refreshRecordCount(true, config.lockTimeout);

      // Setup the rowBuffer.
      if (rowBuffer == null) {
        rowBuffer = new TableRow(this);
      }
      else if (rowBuffer.rowBytes.length != schema.keyColumnIndex) {
        rowBuffer.rowBytes = new byte[schema.keyColumnIndex];
      }

      //assign previous and current row
      previousRow = new byte[schema.keyColumnIndex];
      currentRow = new byte[schema.keyColumnIndex];

      // Setup default bytes for columns.
      header = new byte[schema.keyColumnIndex];

      IntList deferred = new IntList(schema.columns.length);
      QualifiedName table = new QualifiedName(getObjectName());
      for (int i = 0, bytePos = 0; i < schema.columns.length; i++, bytePos += 32) {
        // Long-data columns get no default in the blank row.
        if (!schema.columns[i].hasLongData) {
          if (schema.columns[i].defaultBytes != null) {

            // We have a constant default for the column.
            System.arraycopy(schema.columns[i].defaultBytes, 0, header,
                             schema.columns[i].width,
                             schema.columns[i].getScale());
          }
          else if (schema.columns[i].defaultValue != null) {
            // Expression defaults are left out of the blank row and filled per insert by
            // loadDeferredColumns.
            deferred.add(i);

            // The default is an expression, resolve its column references.
            resolveDefault(schema.columns[i].defaultValue, this, table);
          }
        }
      }
      if (deferred.size() > 0) {
        deferredColumns = deferred.toArray();
      }

      // Populate the Hashtable of column names and indexes.
      // Stuffed columns are in the schema, but are not counted.
      columnSkipFlags = new boolean[schema.columns.length];
      columnIndex = new ObjectIntHashtable(schema.columns.length, true);
      // The count is rebuilt on every load and leaves out stuffed columns. It also sets the size
      // of pendingValues and the position of its extra slot.
      schema.columnCount = 0;
      for (int i = 0; i < schema.columns.length; i++) {
        // The literal is assigned back so that hasDuplicate can recognise stuffed columns by
        // reference with !=. A name that differs only in case would otherwise not match there.
        if ("_StuffedColumn".equalsIgnoreCase(schema.columns[i].typeName)) {
          schema.columns[i].typeName = "_StuffedColumn";
        }
        else {
          // The map holds the column's columnIndex, not the loop index i. findColumn and
          // resolveColumnReference use that number to index schema.columns.
          columnIndex.put(schema.columns[i].typeName, schema.columns[i].columnIndex);
          ++schema.columnCount;
        }
      }
      // The wrapping file receives the same blank row image.
      if (hasIndex()) {
        ( (CsvTextIndex) dataFile).setCurrentRow(header);
      }
      else if (schema.hasQuotedFields) {
        ( (VarLengthIndexTable) dataFile).setRowBuffer(header);
      }
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to load table " + getObjectName() +
                                             "! For more information, please use SQLException.getNextException()."
                                             , 393216);
      top.setNextException(ex);
      throw top;
    }
  }

  /**
   * Remove all the records from the table.
   * @return The number of records before the zap.
   */

  protected int zap(String locale, String charSet) throws SQLException {
    checkOpen();
    try {
      int recordCount = refreshRecordCount(false, 0);
      // Truncates to the header alone, which keeps the table definition and removes every record.
      // The returned count is the in-memory one from before the zap.
      dataFile.setLength(schema.recordWidth);
      setRecordCount(0);

      if (blobFile != null) {
        blobFile.reset();
      }

      if (indexes != null) {
        int[] indexIds = new int[indexes.files.length];
        for (int i = 0; i < indexIds.length; ++i) {
          indexIds[i] = i;
        }
        indexes.refreshEntries(locale, indexIds, tableType, charSet);
      }
      return recordCount;
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to zap table " + getObjectName() +
                                             "! For more information, please use SQLException.getNextException()."
                                             , 393216);
      top.setNextException(ex);
      throw top;
    }
  }

  /**
   * Removes deleted records from the TextFileTable by copying the remaining
   * records into a new file.
   * @return The number of removed records.
   * @throws SQLException on failure.
   */
  protected int pack(final String locale,
            final String charSet,
            final int process_mode,
            final byte[] stringBuffer,
            final ConnectionConfig config) throws SQLException {
    checkOpen();
    DbFile lobFileDestObject = null;
    LargeObjectFile lobFileDest = null;
    DbFile destObject = null;
    FileAccessBase destFile = null;
    try {

      // Get the destination shared file.
      int [] lobColumns = null;
      if (blobFile != null) {
        lobFileDestObject = blobFile.createCopy(tableType, config);
        lobFileDest = new LargeObjectFile(lobFileDestObject,
                                          activeOpenMode,
                                          tableType,config);
        lobColumns = new int[schema.columns.length];
        int offset = 0;
        for (int i = 0; i < schema.columns.length; i++) {
          if (schema.columns[i].isLong) {
            lobColumns[offset] = i;
            offset++;
          }
        }
        if (lobColumns.length != offset) {
          lobColumns = ArrayUtil.resize(lobColumns, offset);
        }
      }


      // Create a new destination file and copy the header.
      byte[] header = new byte[schema.recordWidth];
      dataFile.readAt(0L, header, 0, schema.recordWidth);
      int insertAt = 0;
      // The temporary file is created in the table's directory, so the later rename stays in that
      // directory.
      destObject = DbFile.createTemp("TMPP", "BIN", dbFile.parentDir());
      destFile = DbFile.openAccess(destObject,
                                              activeOpenMode,
                                              tableType,config);
      if (hasIndex()) {
        destFile = new CsvTextIndex(destFile, destObject, schema, lobFileDest,
                                     activeOpenMode, tableType,config);
      }
      else if (schema.hasQuotedFields) {
        destFile = new VarLengthIndexTable(destFile, destObject, schema, lobFileDest,
                                     activeOpenMode, tableType,config);
      }
      destFile.writeAt(insertAt, header);
      insertAt += header.length;
      int rowWriteOffset = 0;
      int packedCount = 0;
      int storedCount = 0;
      int kept = refreshRecordCount(true, config.lockTimeout);

      // process_mode is the batch size here. stringBuffer must hold process_mode records.
      for (int checked = 1; checked <= kept; checked += process_mode) {

        // Near the end the count is read again, so records appended during the pack are still
        // copied.
        if (checked + process_mode > kept) {

          // Refresh the record-count.
          kept = refreshRecordCount(true, config.lockTimeout);
        }
        int got = readRecords(null, checked, process_mode, stringBuffer, 0);
        rowWriteOffset = 0;
        int batchCount = 0;
        int rowPos = 0;
        for (int i = 0; i < got; i++, rowPos += schema.keyColumnIndex) {
          // Rows that hasDuplicate reports as empty are dropped and counted. Kept rows are moved
          // to the front of the buffer, so the batch is written as one block.
          if (hasDuplicate(stringBuffer, rowPos)) {
            ++packedCount;
          }
          else {
            // Shift the record back.
            ArrayUtil.copy(stringBuffer, rowPos, stringBuffer,
                              rowWriteOffset, schema.keyColumnIndex);
            ++batchCount;
            ++storedCount;
            rowWriteOffset += schema.keyColumnIndex;
          }
        }

        // Only kept rows are visited. Each large object is copied to the new file and the row's
        // block number is rewritten to its new position; a block that reads as null keeps its old
        // number.
        if (lobColumns != null ) { // Copy large objects into the new file.

          int rowSlotPos = 0;
          for (int i = 0; i < batchCount; i++, rowSlotPos += schema.keyColumnIndex) {
            for (int j = 0; j < lobColumns.length; j++) {


              // Read the block address of the large object from the row.
              int offset = ByteUtil.readInt(stringBuffer,
                                              rowSlotPos + schema.columns[lobColumns[j]].width,
                                              schema.columns[lobColumns[j]].getScale());

              byte[] bytes = blobFile.readBlock(offset);
              if (bytes != null) {
                // Save the large object in the new file, and update the block number stored in the row.
                int lobOffset = lobFileDest.writeBlock(schema.columns[lobColumns[j]].size(),
                                                       bytes,
                                                       config.lockTimeout);
                System.arraycopy(ByteUtil.toBytes(lobOffset), 0, stringBuffer,
                                 rowSlotPos + schema.columns[lobColumns[j]].width,
                                 schema.columns[lobColumns[j]].getScale());
              }
            }
          }
        }

       //write destFile
        destFile.writeAtRange(insertAt, stringBuffer, 0, rowWriteOffset);
        insertAt += rowWriteOffset;
      }

      DbFile indexfilesrc = null;
      DbFile indexfiledest = null;
      if (hasIndex()) {
        indexfilesrc = ( (CsvTextIndex) dataFile).getIndexFile();// source
        indexfiledest = ( (CsvTextIndex) destFile).getIndexFile();// dest
      }
      else if (schema.hasQuotedFields) {
        indexfilesrc = ( (VarLengthIndexTable) dataFile).getIndexPath();// source
        indexfiledest = ( (VarLengthIndexTable) destFile).getIndexPath();// dest

      }

      // Both files must be closed before the original is deleted and the copy renamed over it.
      destFile.close();
      destFile = null;

      dataFile.close();
      dataFile = null;

      // Delete the original data file and rename the new one.
      DbFile.deleteFile(dbFile);
      destObject.renameTo(dbFile);
      destObject = null;
      if (indexfilesrc != null) {
        DbFile.deleteFile(indexfilesrc);
        indexfiledest.renameTo(indexfilesrc);
      }

      // Update large object files.
      if (blobFile != null) {

        DbFile lobFileObject = blobFile.getLob();

        blobFile.close();
        blobFile = null;
        lobFileDest.close();
        lobFileDest = null;
        DbFile.deleteFile(lobFileObject);
        lobFileDestObject.renameTo(lobFileObject);
        lobFileDestObject = null;
      }

      // Reopens the renamed files and rebuilds the buffers, because the fields were cleared above.
      loadFiles(config);

      int[] indexes2Fill;

      if (indexes != null) {
        indexes2Fill = new int[indexes.files.length];
        for (int i = 0; i < indexes2Fill.length; ++i) {
          indexes2Fill[i] = i;
        }
        indexes.refreshEntries(locale, indexes2Fill, tableType, config.charSet);
        reindex(indexes.files, tableType, config);
      }
      // Returns the number of removed rows, not the number kept.
      return packedCount;
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to pack table " + getObjectName() +
                                             "! For more information, please use SQLException.getNextException()."
                                             , 393216);
      top.setNextException(ex);
      throw top;
    }
    finally {
      // Files still held here were not renamed into place, so they are closed and removed.
      if (destFile != null) {
        try {
          destFile.close();
        }
        catch (Exception ignored) {
        }
        try {
          DbFile.deleteFile(destObject);
        }
        catch (Exception ignored) {
        }
      }
      if (lobFileDest != null) {
        try {
          lobFileDest.close();
        }
        catch (Exception ignored) {
        }
        try {
          DbFile.deleteFile(lobFileDestObject);
        }
        catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Recreates indexes for a TextFileTable.
   * @param indexFiles An array of index files.
   * @throws SQLException on failure.
   */
  protected void reindex(DbFile[] indexFiles, int lockType,
             ConnectionConfig config) throws SQLException {
    checkOpen();
    try {
      // First close the database indexes to flush any changes.
      closeIndexes();
      IndexTable index4Drop = new IndexTable(this, rowBuffer,
                                          null, null,
                                          indexFiles,
                                          1,
                                          lockType, config);
      try {

      int kept = refreshRecordCount(true, config.lockTimeout);

      for (int i = 0; i < index4Drop.entries.length; i++) {
        for (int y = 0; y < index4Drop.entries[i].length; y++) {
          IndexDefinition definition = index4Drop.entries[i][y];

          // Move to the first record.
          dataFile.seek(schema.recordWidth);

          int[] unused = new int[0];
          final int nodeSlotSize = definition.keySize;
          // Each sort entry is the key followed by a 4-byte record number. For example, a 10-byte
          // key gives 14-byte entries.
          int offset = nodeSlotSize + 4;
          byte[] nodeBuffer = new byte[offset];
          ResultBuilder nodeFile = new ResultBuilder(definition.keyType == 1 ? 76 : 82, offset,
                                                     definition.keySize, 4, unused, null, config);

          // Index expressions are bound to rowBuffer, so each evaluation below reads the row just
          // loaded into rowBytes.
          rowBuffer.rowId = 1;
          while (rowBuffer.rowId <= kept) {
            // A short read means the file ends early, and the record count is cut to the rows read
            // so far.
            if (dataFile.read(rowBuffer.rowBytes, 0, rowBuffer.rowBytes.length) < rowBuffer.rowBytes.length) {
              setRecordCount(rowBuffer.rowId - 1);
              break;
            }

            // Empty rows and rows rejected by the index filter get no entry.
            if (!hasDuplicate(rowBuffer.rowBytes, 0)
                && (definition.compiledFilter == null || ExprUtil.evaluateCondition(definition.compiledFilter, 1, config.charSet))) {
              byte[] rowKey = definition.encode(
                      ExprUtil.evaluate(definition.compiledExpression, 1, config.charSet), config.charSet);

              System.arraycopy(rowKey, 0, nodeBuffer, 0, rowKey.length);
              // Write the record number after the key.
              ByteUtil.writeInt(rowBuffer.rowId, nodeBuffer,
                          rowKey.length, 4);
              nodeFile.append(nodeBuffer, 1, config.charSet);
            }
            rowBuffer.rowId++;
          }
          nodeFile.finish(1, config.charSet);
          // An empty sort result is not loaded into the index cursor.
          if (nodeFile.getColumnCount() > 0) {
            definition.cursor.accept(nodeFile);
          }
          nodeFile.flush();
          nodeFile = null;

        }
      }
      }
      finally {
        index4Drop.close();
      }
      // The indexes were closed above, so they are reopened here.
      ensureIndexes(true, config);
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to reindex table " + getObjectName() +
                                               "! For more information, please use SQLException.getNextException()."
                                               , 393216);
      top.setNextException(ex);
      throw top;
    }
  }

  /**
   * Registers an index on this table by resolving the column references
   * of its expressions.
   * @param name The index name.
   * @param definition The index definition.
   */
  protected void addIndex(final String name, final IndexDefinition definition,
                          final Object actual, final Object replicate) throws SQLException {
    checkOpen();
    QualifiedName table = new QualifiedName(getObjectName());
    boolean index = resolveIndexExpressions(actual, this, table, name, definition, actual, replicate);
    if (replicate != null) {
      index |= resolveIndexExpressions(replicate, this, table, name, definition, actual, replicate);
    }
    if (index) {
      // An expression with a volatile function is filed under the extra slot after the last
      // column. collectPendingValues returns that slot on every update, whichever columns change.
      addPendingValue(getStoredColumnCount(), definition);
    }
  }

  /**
   * Finds all references to columns in the indexed expression and notes for
   * each referenced column the index that depends on it.
   * @param expression The expression we are resolving references for.
   * @param tt The text table the index lies on.
   * @param table The qualified name for the table itself.
   * @param indexName The name of the index.
   * @param definition The definition of the index itself.
   * @param actual The index expression.
   * @param replication The second index expression, or <code>null</code>.
   * @return <code>true</code> if the expression contains a volatile function.
   * @throws SQLException Failed to set up index.
   */
  private static boolean resolveIndexExpressions(Object expression, TextFileTable tt,
                                                 QualifiedName table,
                                                 final String indexName, IndexDefinition definition,
                                                 Object actual, Object replication) throws SQLException {
    boolean has = false;
    if (expression instanceof Expression) {
      if (expression instanceof ColumnRef) {
        ColumnRef ref = (ColumnRef) expression;
        int offset = resolveColumnReference(ref, tt, table);
        if (offset < 0) {
          throw SQLState.SQLException("Index " + indexName +
                                    " should have an invalid index expression " + actual +
                                    (replication == null ? "" :
                                     " for " + replication) +
                                    ", since failed to parse " +
                                    ref.getName() + " !", 213249);
        }

        // Records that this index depends on the column, so updates to the column refresh its
        // entries.
        tt.addPendingValue(offset, definition);

      }
      else if (expression instanceof FunctionCall) {
        FunctionCall f = (FunctionCall) expression;
        // Volatile functions are bound to the row buffer, and their arguments are not resolved.
        if (FunctionCall.isVolatile(f)) {
          applyDefaultFlag(f, tt.rowBuffer);
          has = true;
        }
        else {
          has = resolveIndexExpressions(f.getArguments(), tt, table, indexName, definition, actual, replication);
        }
      }
      else if (expression instanceof Aggregate) {
        has = resolveIndexExpressions( ( (Aggregate) expression).getValue(), tt, table, indexName, definition, actual,
                                      replication);
      }
      else if (expression instanceof BinaryExpr) {
        BinaryExpr binoid = (BinaryExpr) expression;
        // The non-short-circuit | ensures both sides are resolved, even when the left side already
        // found a volatile function.
        has = has | resolveIndexExpressions(binoid.left, tt, table, indexName, definition, actual, replication)
            | resolveIndexExpressions(binoid.right, tt, table, indexName, definition, actual, replication);
      }
      else if (expression instanceof UnaryExpr) {
        has = resolveIndexExpressions( ( (UnaryExpr) expression).operand, tt, table, indexName, definition, actual, replication);
      }
      else if (expression instanceof OperatorExpr) {
        OperatorExpr col = (OperatorExpr) expression;
        for (int i = 0; i < col.operands.length; i++) {
          has |= resolveIndexExpressions(col.operands[i], tt, table, indexName, definition, actual, replication);
        }
      }
      else if (expression instanceof ArrayLiteral) {
        has = resolveIndexExpressions( ( (ArrayLiteral) expression).getArgs(), tt, table, indexName, definition, actual,
                                      replication);
      }
    }
    else if (expression instanceof Object[]) {
      Object[] content = (Object[]) expression;
      for (int i = 0; i < content.length; i++) {
        has |= resolveIndexExpressions(content[i], tt, table, indexName, definition, actual, replication);
      }
    }
    return has;
  }

  /**
   * Resolves the column references of a default value expression.
   * @param expression The expression to work out.
   * @param tt The table to take the default value from.
   * @param table The name of the table.
   * @throws SQLException on any error.
   */
  private static void resolveDefault(Object expression, TextFileTable tt, QualifiedName table) throws SQLException {

    boolean constant = false;
    if (expression instanceof Expression) {
      if (expression instanceof ColumnRef) {
        ColumnRef ref = (ColumnRef) expression;
        if (resolveColumnReference(ref, tt, table) < 0) {
          throw SQLState.SQLException("Default " + expression +
                                    " is an invalid expression since failed to parse " +
                                    ref.getName() + " !", 213249);
        }

      }
      else if (expression instanceof FunctionCall) {
        if (FunctionCall.isVolatile( (FunctionCall) expression)) {
          applyDefaultFlag( (FunctionCall) expression, tt.rowBuffer);
          constant = true;
        }
        else {
          resolveDefault( ( (FunctionCall) expression).getArguments(), tt, table);
        }
      }
      else if (expression instanceof Aggregate) {
        resolveDefault( ( (Aggregate) expression).getValue(), tt, table);
      }
      else if (expression instanceof BinaryExpr) {
        BinaryExpr binoid = (BinaryExpr) expression;

        resolveDefault(binoid.left, tt, table);
        resolveDefault(binoid.right, tt, table);
      }
      else if (expression instanceof UnaryExpr) {
        resolveDefault( ( (UnaryExpr) expression).operand, tt, table);

      }
      else if (expression instanceof OperatorExpr) {
        resolveDefault( ( (OperatorExpr) expression).operands, tt, table);
      }
      else if (expression instanceof ArrayLiteral) {
        resolveDefault( ( (ArrayLiteral) expression).getArgs(), tt, table);
      }
    }
    else if (expression instanceof Object[]) {
      Object[] content = (Object[]) expression;
      for (int i = 0; i < content.length; i++) {
        resolveDefault(content[i], tt, table);
      }
    }
  }

  /**
   * Resolves a reference to a column and binds it to the table's row buffer.
   * @param ref The reference to remap.
   * @param tt The table the reference is resolved against.
   * @param table The qualified name of the table.
   * @return The index of the column in the TextFileTable, or -1 if not found.
   * @throws SQLException on any error.
   */
  private static int resolveColumnReference(ColumnRef ref, TextFileTable tt, QualifiedName table) throws
      SQLException {
    String columnName = ref.getName();

    String tableName = tt.getObjectName();
    CsvColumn column = tt.findColumn(columnName);
    // Retries without a table prefix, compared case-insensitively. For example, "T1.NAME" against
    // table "t1" becomes "NAME". The length test requires at least one character after the dot.
    if (column == null &&
        columnName.length() > tableName.length() + 1 &&
        columnName.charAt(tableName.length()) == '.' &&
        tableName.equalsIgnoreCase(columnName.substring(0, tableName.length()))) {
      // The column is qualified with the table name - strip it.
      ref.setName(columnName.substring(tableName.length() + 1));
      column = tt.findColumn(ref.getName());
    }
    if (column == null) {
      return -1;
    }

    // The reference is rebound to this table's rowBuffer, so its value comes from whatever row
    // that buffer holds.
    ref.setSource(tt.newColumnReference(table, column.columnIndex, tt.rowBuffer, -1, null));
    return column.columnIndex;
  }

  /**
   * Binds functions 66 and 74 to the row.
   */
  private static void applyDefaultFlag(FunctionCall theFunction,
                                       RowReader original) throws SQLException {
    // Only function ids 66 and 74 are bound to the row. Other volatile functions are left alone.
    switch(theFunction.getFunctionId()) {
      case 66:
      case 74:
        theFunction.bind(1, original);
        break;
      default:
        break;
    }
  }

  /**
   * Adds the index definitions referenced by a column to a list.
   * @param column The column number.
   * @param pending The list to add to.
   */
  private void copyIndexValues(final int column, final BaseList pending) {
    if (pendingValues == null || pendingValues[column] == null) {
      return;
    }
    for (int i = 0; i < pendingValues[column].size(); ++i) {
      Object indexDef = pendingValues[column].get(i);
      // Definitions already in the list are not added again.
      if (indexDef instanceof IndexDefinition &&
          !pending.contains(indexDef)) {
        pending.add(indexDef);
      }
    }
  }

  /**
   * Notes that an index depends on a column.
   * @param position The index of the column.
   * @param pending The index definition.
   */
  private void addPendingValue(int position, Object pending) {
    if (pending != null) {
      if (pendingValues == null) {
        // One slot per stored column, plus a final slot for definitions tied to no single column.
        pendingValues = new BaseList[getStoredColumnCount() + 1];
      }
      if (pendingValues[position] == null) {
        pendingValues[position] = new ObjectList(8);
      }

      if (!pendingValues[position].contains(pending)) {
        pendingValues[position].add(pending);
      }
    }
  }

  /**
   * Returns a new list holding the index definitions that depend on
   * no single column, counting the distinct definitions once.
   * @return The list of index definitions.
   */
  private BaseList collectPendingValues() {
    // The distinct definition count is computed once and cached in cachedIndexCount. It only sizes
    // the returned list.
    if (cachedIndexCount < 0) {
      cachedIndexCount = 0;
      if (pendingValues != null) {
        for (int i = 0; i < pendingValues.length; i++) {
          if (pendingValues[i] != null) {
            cachedIndexCount += pendingValues[i].size();
          }
        }
      }

      // With at most one entry there can be no duplicates, so the raw count is kept.
      if (cachedIndexCount > 1) {
        BaseList toWrite = new ObjectList(cachedIndexCount);
        for (int i = 0; i < pendingValues.length; i++) {
          if (pendingValues[i] != null) {
            for (int j = 0; j < pendingValues[i].size(); j++) {
              Object pending = pendingValues[i].get(j);
              if (!toWrite.contains(pending)) {
                toWrite.add(pending);
              }
            }
          }
        }
        cachedIndexCount = toWrite.size();
      }
    }
    BaseList dateBytes = new ObjectList(cachedIndexCount);
    // Only the definitions of the final slot are returned. The caller adds the ones for changed
    // columns.
    if (cachedIndexCount > 0 && pendingValues[getStoredColumnCount()] != null) {
      for (int j = 0; j < pendingValues[getStoredColumnCount()].size(); j++) {
        dateBytes.add(pendingValues[getStoredColumnCount()].get(j));
      }
    }
    return dateBytes;
  }

  /**
   * Inserts a new record.
   *
   * @param owner The cursor inserting the record.
   * @param payload The record bytes.
   * @param configuration Encoding to be used.
   * @return  <code>record num</code>.
   * @exception SQLException  if an error occurs.
   */
  protected synchronized int insertRecord(TableCursor owner,
                             byte[] payload, int stringLengthMode,
                             String configuration,Object []originalRowBuffer) throws
      SQLException {

    checkOpen();

    FileRegion lock = null;
    TransactionManager transaction = owner.getOwner();
    int recordPos;
    switch (transaction.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        // In the locking isolation levels, inside a transaction (state 0), the position comes from
        // the cursor's record store and no file lock is taken. Otherwise control falls through to
        // appending at the end of the file.
        if (transaction.state == 0) {
          recordPos = ( (RecordStore) owner).nextIndex();
          break;
        }
      default:
        onListenerEvent(owner);
        // The new count is stored before locking, so a later insert by this table object gets the
        // next number.
        recordPos = refreshRecordCount(true, stringLengthMode) + 1;
        setRecordCount(recordPos);
        lock = lockRecordAt(transaction, recordPos, false, stringLengthMode);
        break;
    }
    try {
    try {
        loadDeferredColumns(payload, recordPos, configuration);

        // Check the insert if we have a UNIQUE index.
        if (indexes != null) {
          // The unique check runs after the deferred defaults are filled, so it sees the final key
          // values.
          indexes.checkUniqueKeys(owner, recordPos, payload, 0, stringLengthMode, configuration);
        }

        // Only positive positions are written to the index and the file. Others stay in the
        // cursor's record store.
        if (recordPos > 0) {

          // Write an entry into the index for this row.
          if (indexes != null) {
            try {
            indexes.insertRow(recordPos, payload, 0, stringLengthMode, configuration);
            }
            catch (SQLException ex) {
               SQLException top = SQLState.SQLException("Failed to insert new record into table " +
                                                        getObjectName() +
                                                        " because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException()."
                                                        , 143360);
               top.setNextException(ex);
               throw top;
            }
          }
          // The index is updated before the data file. A duplicate key stops the insert before any
          // record bytes are written.
          dataFile.writeAt(getRecordOffset(recordPos), payload);
        }
        if (transaction.state == 0) {
          switch (transaction.isolation) {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
              break;
            case Connection.TRANSACTION_READ_COMMITTED:
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
              ( (RecordStore) owner).putRecord(new IntObjectMap(recordPos, header, payload));
              break;
            // Other isolation levels return without registering a row action. READ_UNCOMMITTED
            // still registers one.
            default:
              return recordPos;
          }
          // The blank header row is the old image of an insert.
          transaction.addAction(new CursorRow(owner, 61, recordPos, header, payload, stringLengthMode, configuration));
        }
        return recordPos;
      }
      catch (SQLException ex) {
        SQLException top = SQLState.SQLException("Failed to insert a new record into "
                                               + " table " + getObjectName() +
                                               "! For more information, please use SQLException.getNextException()."
                                               , 393216);
        top.setNextException(ex);
        throw top;
      }
    }
    finally {
      unlockRecord(lock);
    }
  }

  /**
   * Returns the byte position in the file at the start of a record.
   * @param recordNumber The record to go to.
   * @return The byte position in the file.
   */
  private long getRecordOffset(int recordNumber) {
    // Record numbers are 1-based and records follow a header of schema.recordWidth bytes, each
    // schema.keyColumnIndex bytes long. For example, with a 100-byte header and 40-byte records,
    // record 3 starts at 100 + 2 * 40 = 180.
    return schema.recordWidth
        + (recordNumber - 1) * schema.keyColumnIndex;
  }

  /**
   * Reads a number of records into a buffer.
   * @param transaction The transaction to read the records for, or <code>null</code>.
   * @param userPos The (1 based) position of the first record.
   * @param userRecords How many records are being read at a time.
   * @return The number of records actually read.
   */
  protected int readRecords(final TransactionManager transaction,
                          final int userPos,
                          final int userRecords, byte[] targetBuffer,
                          final int userDestPos) throws SQLException {
    checkOpen();

    if (transaction != null) {
      switch (transaction.isolation) {
        case Connection.TRANSACTION_READ_COMMITTED:
        case Connection.TRANSACTION_REPEATABLE_READ:
        case Connection.TRANSACTION_SERIALIZABLE:
          // Check that none of the requested records is locked.
          for (int i = 0; i < userRecords; i++) {
            // Each requested record is checked. The first one locked elsewhere fails the whole
            // read.
            if (waitForRecord(transaction, userPos + i, userDestPos)) {
              throw SQLState.SQLException("Failed to read Record of " + (userPos + i) + " in "
                                        + getObjectName() + " since it has been locked by another process"
                                        , 270338);
            }
          }
          break;
        default:
          break;
      }
    }

    try {
      // Bytes read are converted to whole records, so a partial record is dropped. For example,
      // 100 bytes with 40-byte records gives 2.
      int actualRecords = dataFile.readAt(getRecordOffset(userPos),
                                            targetBuffer, userDestPos,
                                            userRecords * schema.keyColumnIndex)
          / schema.keyColumnIndex;

      // Reading nothing means the file ends before userPos, so the count shrinks to the records
      // before it.
      if (actualRecords < 1) {
        setRecordCount(userPos - 1);
      }
      return actualRecords;
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to go Record " + userPos +
                                              " of table " + getObjectName() +
                                              "! For more information, please use SQLException.getNextException()."
                                              , 393216);
      top.setNextException(ex);
      throw top;
    }
  }

  /**
   * Returns the data file.
   * @return The data file.
   * @throws SQLException if the table has been closed.
   */
  protected FileAccessBase newLockFactory()
      throws SQLException {
    // A closed lock or an unloaded data file both count as a closed table.
    if (!isClosed() && dataFile != null) {
      return dataFile;
    }
    throw SQLState.SQLException("Failed to access table " + getObjectName()
                              + " for it has been closed."
                              , 393216);
  }

  /**
   * Locks the record of a pending row action and registers it with the transaction.
   */

  public boolean tryLock(CursorRow row) throws
      SQLException {
    TransactionManager transaction = row.cursor.getOwner();
    // Only the locking isolation levels lock. Every other level succeeds at once.
    switch (transaction.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        break;
      default:
        return true;
    }
    checkOpen();

    int pos = row.columnIndex;
    if (row.slot == 61) {
      // An insert has no record to lock yet.
      return true;
    }

    // The action is registered as prepared only when the lock was obtained. The method returns
    // true either way.
    if (lockRecordAt(row.cursor.getOwner(), row.columnIndex, false, row.handle) != null) {
      transaction.addPrepared(row);
    }
    return true;
  }

  /**
   * Commits a pending row action to the data file and the indexes.
   */
  public synchronized void unlock(CursorRow row) throws
      SQLException {
    TransactionManager transaction = row.cursor.getOwner();
    switch (transaction.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        break;
      default:
        return;
    }
    checkOpen();
    onListenerEvent(row.cursor);
    int pos = row.columnIndex;
    // An insert gets its final position at the end of the file only now. pos keeps the number used
    // by the record store.
    if (row.slot == 61) {
      row.columnIndex = refreshRecordCount(true, row.handle) + 1;
      setRecordCount(row.columnIndex);
    }
    FileRegion lock = lockRecordAt(row.cursor.getOwner(), row.columnIndex, false, row.handle);
    try {
    try {

      // For existing records, compare with the image on disk.
      if (pos > 0) {
        // Loads the on-disk image of an existing record into currentRow. The index changes below
        // work from it.
        writeRecord(row.cursor, row.columnIndex, currentRow, true);
        if (ArrayUtil.compare(currentRow, row.key) != 0) {
          throw SQLState.SQLException("Failed to commit Record " +
                                row.columnIndex +
                                " of table " + getObjectName() +
                                " for that row has been modified by other transaction or process."
                                , 262144);
        }
      }

      if (indexes != null) {
        try {
          // Deletes skip the unique check, since they add no key.
          if (row.slot != 64) {
            indexes.checkUniqueKeys(row.cursor, pos, row.value, 0, row.handle, row.label);
          }
          switch (row.slot) {
            case -64:
            case 61:
              // Insert and recall add entries for the new image. Update moves them from the disk
              // image to the new one, and delete passes the disk image.
              indexes.insertRow(row.columnIndex, row.value, 0, row.handle, row.label);
              break;
            case 63:
              indexes.updateRow(row.columnIndex, currentRow, 0, row.value, 0, row.handle, row.label);
              break;
            case 64:
              indexes.insertRecord(row.columnIndex, currentRow, 0, row.handle, row.label);
              break;
            default:
              break;
          }
        }
        catch (SQLException ex) {
          SQLException top = SQLState.SQLException("Failed to commit Record " + row.columnIndex +
                                                   " of table " + getObjectName() +
                                                   " because of index issues. For more information, please use SQLException.getNextException()."
                                                   , 262144);
          top.setNextException(ex);
          throw top;
        }
      }

      switch (row.slot) {
        case -64:
        case 61:
        case 63:
        case 64:
          // All four actions write newRow, which holds the blank row for a delete.
          dataFile.writeAtRange(getRecordOffset(row.columnIndex), row.value,
                                0, schema.keyColumnIndex);
          break;
        default:
          break;
      }

    }
    catch (SQLException ex) {
      // A failed insert gets its store position back before the error is reported.
      if (row.slot == 61) {
        row.columnIndex = pos;
      }
      SQLException top = SQLState.SQLException("Failed to commit Record " + row.columnIndex +
                                              " of table " + getObjectName() +
                                              "! For more information, please use SQLException.getNextException()."
                                              , 262144);
      top.setNextException(ex);
      throw top;
    }
    }
    finally {
      // A committed insert under a locking isolation keeps its record lock through the
      // transaction. Every other case releases the lock here.
      if (row.slot == 61
          && row.columnIndex >= 0
          && transaction.isolation != Connection.TRANSACTION_NONE
          && transaction.isolation != Connection.TRANSACTION_READ_UNCOMMITTED) {
        // The transaction keeps the lock of the inserted record.
        ( (ReferenceList) transaction).updateRef(pos, row);
      }
      else {
        unlockRecord(lock);
      }
    }
  }

  /**
   * Rolls back a row action.
   *
   * @param row      The CursorRow.
   * @param delete <code>true</code> to write back to the file.
   * @exception SQLException  if an error occurs.
   */

  public synchronized void setRowLock(CursorRow row, boolean delete) throws
      SQLException {
    switch (row.cursor.getOwner().isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        // In the locking levels, a rollback without delete only updates the cursor's record store
        // and touches no file.
        if (delete) {
          break;
        }
        ( (RecordStore) row.cursor).updateRecord(row);
        return;
      default:
        break;
    }

    checkOpen();
    onListenerEvent(row.cursor);

    FileRegion lock = lockRecordAt(row.cursor.getOwner(), row.columnIndex, false, row.handle);

    try {
      try {
        dataFile.readInto(getRecordOffset(row.columnIndex), currentRow);
        if (ArrayUtil.compare(currentRow, row.value) != 0) {
          throw SQLState.SQLException("Failed to rollback Record " +
                                row.columnIndex +
                                " of table " + getObjectName() +
                                " for that row has been modified by other transaction or process."
                                , 262144);
        }

        if (indexes != null) {
          try {
            // Rolling back an insert or recall removes the key, so the unique check applies only
            // to restored old images.
            if (row.slot != 61
                && row.slot != -64) {
              indexes.checkUniqueKeys(row.cursor, row.columnIndex, row.key, 0, row.handle, row.label);
            }
            switch (row.slot) {
              case -64:
              case 61:
                // Rolling back an insert or recall treats the record like a delete. Rolling back a
                // delete re-adds the old image's entries.
                indexes.insertRecord(row.columnIndex, currentRow, 0, row.handle, row.label);
                break;

              case 63:
                indexes.updateRow(row.columnIndex, currentRow, 0, row.key, 0, row.handle, row.label);
                break;

              case 64:
                indexes.insertRow(row.columnIndex, row.key, 0, row.handle, row.label);
                break;

              default:
                break;
            }
          }
          catch (SQLException ex) {
            SQLException top = SQLState.SQLException("Failed to rollback Record " + row.columnIndex +
                                                     " of table " + getObjectName() +
                                                     " because of index issues. For more information, please use SQLException.getNextException()."
                                                     , 262144);
            top.setNextException(ex);
            throw top;
          }
        }

        switch (row.slot) {
        case -64:
        case 61:
          // An undone insert or recall becomes the blank row again.
          dataFile.writeAtRange(getRecordOffset(row.columnIndex), header,
                                0, schema.keyColumnIndex);

          break;


        case 63:
        case 64:

          // Write back the old image.
          dataFile.writeAtRange(getRecordOffset(row.columnIndex), row.key,
                                0, schema.keyColumnIndex);
          break;

        default:
          break;
        }
      }
      catch (SQLException ex) {
        SQLException top = SQLState.SQLException("Failed to rollback Record " +
                                                 row.columnIndex +
                                                 " of table " + getObjectName() +
                                                 "! For more information, please use SQLException.getNextException()."
                                                 , 262144);
        top.setNextException(ex);
        throw top;
      }
    }
    finally {

      // Release the lock regardless of what happens in the code above.
      unlockRecord(lock);
    }
  }

  /**
   * Updates columns of a record.
   * @param owner The cursor doing the update.
   * @param userPos The record number.
   * @param userSource The block that receives the old image.
   * @param setColumns The columns to set values for.
   * @param replacement The values to set.
   * @param delete <code>true</code> to recall the record first.
   * @return <code>true</code>, or the recall result when there is nothing to set.
   * @throws SQLException Failed to modify records.
   */
  protected synchronized boolean queryRecords(
      TableCursor owner, int userPos, ByteBlock userSource,
      int[] setColumns, Object[] replacement,  Object[] asColumns,
      int [] columnIndexes, boolean delete, int clipCount, int stringLengthMode,
      String configuration) throws SQLException {

    if (delete) {
      boolean goDelete = lockRecords(owner, userPos, false, stringLengthMode, configuration);
      // When there are no values to set, the result of lockRecords is returned directly.
      if (replacement.length == 0) {
        return goDelete;
      }
    }
    checkOpen();

    FileRegion lock = null;
    boolean hadLock = true;
    TransactionManager transaction = owner.getOwner();
    switch (transaction.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        if (transaction.state == 0) {
          hadLock = false;
          break;
        }
      default:
        onListenerEvent(owner);
        break;
    }
    if (hadLock) {
      // The range is checked only on the file path. Store-backed rows may have positions outside
      // the file.
      if (userPos < 1 || userPos > getRecordCount()) {
        throw SQLState.SQLException("Failed to update data because of an invalid record number: " + userPos + "!"
                                  , 393216);
      }
      lock = lockRecordAt(transaction, userPos, false, stringLengthMode);
    }
    try {
      // Reads the current image into currentRow, from the file when locked, otherwise through the
      // record store.
      writeRecord(owner, userPos, currentRow, hadLock);

      // Keep the previous image.
      System.arraycopy(currentRow, 0, previousRow, 0, previousRow.length);
      System.arraycopy(currentRow, 0, userSource.data, userSource.offset * userSource.rowLength, userSource.rowLength);
      userSource.setRange(userSource.offset,1);
      if(columnIndexes != null) {
        // Computed columns are evaluated into replacement before any value is written.
        for (int i = 0; i < columnIndexes.length; i++) {
          replacement[columnIndexes[i]] = ExprUtil.evaluate(asColumns[columnIndexes[i]], clipCount, configuration);
        }
      }

      for (int z = 0; z < setColumns.length; z++) {
        writeRecord(currentRow, setColumns[z], replacement[z], stringLengthMode, configuration);
      }

      // When no byte changed, the method returns without index, file or transaction work.
      if (ArrayUtil.compare(previousRow,currentRow)==0) {
        return true;
      }

      if (indexes != null) {
        indexes.checkUniqueKeys(owner, userPos, currentRow, 0, stringLengthMode, configuration);
      }

      // Update the index for this record, and the file itself.
      if (hadLock) {
        if (indexes != null) {
          // Only definitions that depend on a changed column, or on no single column, are updated.
          BaseList pending = collectPendingValues();
          for (int z = 0; z < setColumns.length; z++) {
            copyIndexValues(setColumns[z], pending);
          }
          indexes.updateEntries(pending, userPos, userSource.data, userSource.offset * userSource.rowLength, currentRow, 0,
                                stringLengthMode, configuration);
        }
        dataFile.writeAt(getRecordOffset(userPos), currentRow);
      }

      if (transaction.state == 0) {
        switch (transaction.isolation) {
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
          case Connection.TRANSACTION_REPEATABLE_READ:
          case Connection.TRANSACTION_SERIALIZABLE:
            ( (RecordStore) owner).putRecord(new IntObjectMap(userPos, previousRow, currentRow));
            break;
          default:
            return true;
        }
        // Code 63 marks an update, with previousRow as the old image.
        transaction.addAction(new CursorRow(owner, 63, userPos, previousRow, currentRow, stringLengthMode, configuration));
      }
      return true;
    }
    finally {
      unlockRecord(lock);
      // The row is marked again on exit, including after a failure.
      userSource.setRange(userSource.offset,1);
    }
  }

  /**
   * Deletes or recalls a record. A deleted record is overwritten with the blank row.
   * @param owner The cursor doing the work.
   * @param userPos The record number.
   * @param delete <code>true</code> to delete, <code>false</code> to recall.
   * @return <code>true</code> if the record was changed.
   * @throws SQLException Failed to modify records.
   */
  protected synchronized boolean lockRecords(TableCursor owner, int userPos,
                              boolean delete, int stringLengthMode, String configuration) throws SQLException {

    checkOpen();

    FileRegion lock = null;
    boolean hadLock = true;
    TransactionManager transaction = owner.getOwner();
    switch (transaction.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        if (transaction.state == 0) {
          hadLock = false;
          break;
        }
      default:
        onListenerEvent(owner);
        break;
    }
    if (hadLock) {

      if (userPos < 1 || userPos > getRecordCount()) {
        throw SQLState.SQLException("Failed to " + ( (delete) ? "delete" : "recall")
                                  + " because of an invalid record number: " + userPos + "!"
                                  , 393216);
      }
      lock = lockRecordAt(transaction, userPos, false, stringLengthMode);

    }
    try {

      writeRecord(owner, userPos, currentRow, hadLock);

      // Nothing to do for a recall, or if the row is already deleted.
      if (!delete || hasDuplicate(currentRow, 0)) {
        return delete;
      }

      if (indexes != null && !delete) {
        indexes.checkUniqueKeys(owner, userPos, currentRow, 0, stringLengthMode, configuration);
      }

      // Update the index for this record, and the file itself.
      if (hadLock) {
        if (indexes != null) {
          try {
            if (delete) {
              indexes.insertRecord(userPos, currentRow, 0, stringLengthMode, configuration);
            }
            else {
              indexes.insertRow(userPos, currentRow, 0, stringLengthMode, configuration);
            }
          }
          catch (SQLException ex) {
            SQLException top = SQLState.SQLException("Failed to " + ( (delete) ? "delete" : "recall")
                                                     + " Record " + userPos +
                                                     " of table " + getObjectName() +
                                                     " because of index issues. For more information, please use SQLException.getNextException()."
                                                     , 143360);
            top.setNextException(ex);
            throw top;
          }
        }
        // Deletion overwrites the record with the blank header row, not a removal mark.
        dataFile.writeAt(getRecordOffset(userPos), header);
      }

      if (transaction.state == 0) {
        switch (transaction.isolation) {
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
          case Connection.TRANSACTION_REPEATABLE_READ:
          case Connection.TRANSACTION_SERIALIZABLE:
            ( (RecordStore) owner).putRecord(new IntObjectMap(userPos, currentRow, header));
            break;
          default:
            return true;
        }
        // 64 marks a delete and -64 a recall, with the read image as old and the blank row as new.
        transaction.addAction(new CursorRow(owner, delete ? 64 : -64, userPos, currentRow, header, stringLengthMode, configuration));
      }

      return true;
    }
    catch (SQLException ex) {
      SQLException top = SQLState.SQLException("Failed to " + ( (delete) ? "delete" : "recall")
                                              + " Record " + userPos +
                                              " of table " + getObjectName() +
                                              "! For more information, please use SQLException.getNextException()."
                                              , 393216);
      top.setNextException(ex);
      throw top;
    }
    finally {
      unlockRecord(lock);
    }
  }


  /**
   * Writes a long column: stores the bytes in the large object file and puts
   * the block number into the row, or clears the field for <code>null</code>.
   */
  private static void writeColumn(byte[] data, LargeObjectFile lob, CsvColumn column, final byte[] columnBytes,
                              int stringLengthMode, String configuration) throws SQLException {
    // A null value clears the field to zero bytes and writes no block.
    if (columnBytes == null) {
      for (int i = 0; i < column.getScale(); i++) {
        data[column.width + i] = 0;
      }
    }
    else {
      // The new block's number is stored in the row field, using the field's length.
      System.arraycopy(ByteUtil.toBytes(lob.writeBlock(column.size(), columnBytes,stringLengthMode)), 0,
                       data, column.width,column.getScale());
    }
  }

  /**
   * Writes a value of a column into a row buffer.
   *
   * @param buffer The row buffer.
   * @param columnIndex The column number.
   * @param utilValue The value to be written.
   */
   protected void writeRecord(byte[] buffer, int columnIndex, Object utilValue,
                                int stringLengthMode, String charSet) throws SQLException {
    if (schema.columns[columnIndex].isLong) {
      writeColumn(buffer, blobFile, schema.columns[columnIndex],
                  toColumnBytes(utilValue,
                                schema.columns[columnIndex].typeName,
                                schema.columns[columnIndex].size(), charSet),
                  stringLengthMode, charSet);
    }
    else {
      CsvColumn c = schema.columns[columnIndex];
      CsvColumn.writeValue(buffer, c.width, c.getScale(), c, utilValue, charSet);
    }
  }

  /**
   * Converts a value of a long column to bytes.
   *
   * @param pureValue The value.
   * @return the bytes, or <code>null</code> for a <code>null</code> value.
   * @exception SQLException if the value can't be converted.
   */
  private final static byte[] toColumnBytes(Object pureValue, String columnName, int fieldType,
      String charSet) throws
      SQLException {
    byte[] columnBytes = null;
    // null is accepted only for the five long types. For any other type it is an error.
    if (pureValue == null) {
      switch (fieldType) {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
                break;
        default:
                throw SQLState.SQLException(
                        "column "+columnName+" can't accept "+pureValue
                        +" as value because it has an unkown type '"+fieldType+"'."
                        , 139264);
      }
    }
    else if (pureValue instanceof byte[]) {
      // A byte array is stored as given for every type.
      columnBytes = (byte[])pureValue;
    }
    else {
      switch (fieldType) {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
          try {

            columnBytes =  DateUtil.toBytes(pureValue, charSet);
          }
          catch (SQLException ex) {
               throw SQLState.SQLException("column "+columnName+" can't accept "
                +pureValue.getClass().getName()+": "+pureValue
                +" as value."
                , 139264);
          }
          break;
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
            // Serializable values go through DateUtil.serialize. Others fall back to
            // DateUtil.toBytes, and a failure there becomes the error below.
            if (pureValue instanceof Serializable) {
              columnBytes = DateUtil.serialize( (Serializable) pureValue, 1024);
            }
            else {
              try {
                columnBytes =  DateUtil.toBytes(pureValue, charSet);
              }
              catch (SQLException ignore) {
                // Reported below as no bytes.
              }
            }
            if (columnBytes == null) {
              throw SQLState.SQLException("column "+columnName+" can't accept "
                +pureValue.getClass().getName()+": "+pureValue
                +" as value."
                , 139264);
            }
            break;
        default:
         throw SQLState.SQLException("column "+columnName+" can't accept "
                +pureValue+" as value because it has an unkown type '"+fieldType+"'."
                , 139264);
      }
    }
    return columnBytes;
  }

  /**
   * Opens the indexes if needed and returns them.
   */
  protected IndexTable getIndexes(ConnectionConfig config) throws
      SQLException {
    ensureIndexes(true, config);
    return indexes;
  }

  /**
   * Opens the indexes if they are not open yet.
   * @param open <code>false</code> does nothing.
   */
  protected synchronized void ensureIndexes(boolean open, ConnectionConfig config) throws
      SQLException {

    checkOpen();

    if (!open) {
      return;
    }

    // The name table and cache are created on first use only.
    if (fileHolder == null) {
      fileHolder = new ObjectIntHashtable(5);
      cache = new SyncHashTable(20);
    }

    if (open && indexes == null) {
      synchronized (fileHolder) {
        fileHolder.clear();
        // Pseudo columns for the record number.
        fileHolder.put("RECNO()", -2);
        fileHolder.put("_rowid_", -1);

        BaseList items = new ObjectList(5);
        // Cleared so that no dependency from an earlier index set survives the reopen.
        pendingValues = null;
        indexes = IndexTable.load(this, rowBuffer, items, fileHolder, activeOpenMode, tableType, config);
        // The index number used by encodeKey, queryRange and getIndexType is the position in this
        // array.
        indexHandles = items.toArray();
      }
    }
  }

  /**
   * Closes the indexes and drops the index name table.
   */
  private void closeIndexes() {

    if (indexes != null) {
      try {
        indexes.close();
      }
      catch (Exception e) {
      }
      finally {
        indexes = null;
      }
    }

    fileHolder = null;
  }

  protected ObjectList listIndexes(int position, boolean option) throws SQLException {
    return indexes == null ? new ObjectList(1) : indexes.getIndexInfo(position, option);
  }

  /**
   * Returns the number of records, recomputing it from the file length if asked.
   * @param refresh <code>true</code> to recompute the count.
   * @return The number of records.
   */
  public int refreshRecordCount(final boolean refresh, final int stringLengthMode)
      throws SQLException {
    if (refresh) {
      // Whole records after the header, so a trailing partial record is not counted. For example,
      // a 580-byte file with a 100-byte header and 40-byte records gives (580 - 100) / 40 = 12. A
      // file shorter than its header gives a negative result, which is clamped to 0 below.
      int computed = (int) (dataFile.length() - schema.recordWidth) / schema.keyColumnIndex;
      if (computed < 0) {
        computed = 0;
      }
      setRecordCount(computed);
    }
    return getRecordCount();
  }

  /**
   * Tells if a row is empty, which marks a deleted record.
   *
   * @param payload    The row to check.
   * @return <code>true</code> if all checked fields are empty.
   */
  protected final boolean hasDuplicate(byte[] payload, int offset) {

    // With an index every column must be empty. Without one, stuffed columns are ignored, matched
    // by reference to the literal set in loadFiles.
    if (hasIndex()) {
      for (int i = 0; i < schema.columns.length; i++) {
        final CsvColumn column = schema.columns[i];
        if (!CsvColumn.isEmptyField(payload, offset + column.width, column.getScale(),
                              column)) {
          return false;
        }
      }
      return true;
    }
    else {
      for (int i = 0; i < schema.columns.length; i++) {
        final CsvColumn column = schema.columns[i];
        if (column.typeName != "_StuffedColumn"
            && !CsvColumn.isEmptyField(payload, offset + column.width, column.getScale(),
                                 column)) {
          return false;
        }
      }
      return true;
    }
  }

  protected ColumnInfo getColumn(int columnIndex) {
    return new TextRow(null, null, schema.columns[columnIndex], columnIndex, null);
  }

  /**
   * Create a new column reference bound to a row buffer.
   * @param qualifier The qualified name for the table.
   * @param columnIndex The index of the column in the table.
   * @param buffer The row buffer.
   * @return The created column reference.
   */
  protected TextRow newColumnReference(final QualifiedName qualifier, final int columnIndex,
                                       RowReader buffer, int stringLengthMode, String locale)
      throws SQLException {
    checkOpen();

    TextRow column = new TextRow(buffer, qualifier,
        schema.columns[columnIndex],
        stringLengthMode,locale);
    column.setNullable(1);
    return column;
  }

  /**
   * Returns the start of the lock region of a record.
   */
  protected long getRecordStart(int row) throws
      SQLException {
    // Only lock mode 1024 is supported. The lock region is exactly the record's bytes.
    switch (tableType) {
      case 1024:
        return getRecordOffset(row);
      default:
        throw SQLState.SQLException("An unknown lock type:" + tableType
                           , 393216);
    }
  }

  /**
   * Returns the length of the lock region of a record.
   */
  protected long getRecordLength(int row) throws
      SQLException {
    switch (tableType) {
      case 1024:
        return schema.keyColumnIndex;
      default:
        throw SQLState.SQLException("An unknown lock type:" + tableType
                           , 393216);
    }
  }

  /**
   * Tells if the data record is locked.
   *
   * @return <code>true</code> if it is locked.
   */
  protected boolean isLocked(int row) throws SQLException {
    checkOpen();
    // A lock held in memory is reported before the file range is tried.
    if (super.isLocked(row)) {
      return true;
    }
    return dataFile.lockRange(getRecordStart(row),
                              getRecordLength(row), false);
  }


  /**
   * Computes the lookup keys of a value for an index.
   */
  protected byte[][] encodeKey(int indexNumber, final Object searchKey,
                            String charSet) throws SQLException {
    return ( (IndexDefinition) indexHandles[indexNumber]).computeKey(searchKey, charSet);
  }

  /**
   * Searches an index and returns the matching record numbers.
   *
   * @param optimize <code>true</code> to collect the records in a bit set.
   */
  protected ColumnBase queryRange(int openMode,OptimizedExpr predicate, byte [][] keySet,
                                  String tableAlias, int columnCount, boolean optimize)
      throws SQLException {
    IndexDefinition indexDef = (IndexDefinition)indexHandles[openMode];

    // The bit set is sized to the current record count. Without optimize, matches go into a
    // growable list.
    Container intSet = optimize ? (Container)new BitArray(getRecordCount()) : (Container)new IntList(32);
    indexDef.getCursor().matchRow(intSet, predicate, keySet);
    if (optimize) {
      return new BitSetColumn(tableAlias, (BitArray)intSet);
    }
    else {
      return new IndexedRows(tableAlias, (IntList)intSet, indexDef.descending ? 81 : 80);
    }
  }

  /**
   * Returns the key type of the named index, 2 for the record number
   * pseudo columns and 0 if not found.
   */
  protected int getIndexType(final String columnName) throws
      SQLException {

    checkOpen();

    int id = fileHolder.get(columnName);
    if (id < 0) {
      // Negative ids other than the two pseudo columns give 0.
      if (id != -2 && id != -1) {
        return 0;
      }
      return 2;
    }
    return ( (IndexDefinition) indexHandles[id]).keyType;
  }

  /**
   * Reads a record image, from the file when locked, otherwise through the cursor's record store.
   * @param owner The cursor.
   * @param oldRow To write result.
   * @exception SQLException on failure.
   */
  private void writeRecord(
          TableCursor owner,int userPos,byte []oldRow,boolean hadLock) throws SQLException {
    if (hadLock) {
      // The row id is set only after a full record was read.
      if (dataFile.readInto(getRecordOffset(userPos), oldRow) == oldRow.length) {
        notifyCallbacks(userPos, oldRow);
      }
    }
    else {
      // Store positions may be zero or negative. Only positive ones read the file before the
      // record store fills the image.
      if (userPos > 0) {
        dataFile.readInto(getRecordOffset(userPos), oldRow);
      }
      ( (RecordStore) owner).readRecord(userPos, oldRow);
    }
  }
}
