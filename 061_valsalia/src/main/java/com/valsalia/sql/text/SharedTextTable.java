/*
 * Serves one text table to every caller that opens the same file in the same access mode, with
 * rows handled as fixed-width byte records in a data file. openTable fetches the instance from a
 * static StorageCache, waitForLoad runs loadTable once to open the files and build the blank
 * record and name maps, and closeFiles and resetCache undo that. Inserts, column updates and
 * delete or recall go through updateRows, scanRows and prepareScan. Each reads the current bytes,
 * updates the TextIndexSet held in cursor, and either writes to disk at once or records a
 * RowUpdate that removeRow later commits or refresh rolls back. The shared scratch buffers are
 * used directly only at isolation 0, and most mutating methods synchronize on the table. zapTable,
 * packTable and reindexTable empty, compact and rebuild the table and its indexes.
 */
package com.valsalia.sql.text;

import com.valsalia.expr.ExternalSorter;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BitmapSource;
import com.valsalia.global.Collation;
import java.util.function.IntConsumer;
import com.valsalia.global.IntList;
import com.valsalia.global.KeyedCache;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueUtils;
import com.valsalia.sql.AbstractTableRow;
import com.valsalia.sql.BitmapCursor2;
import com.valsalia.sql.ByteBuffer;
import com.valsalia.sql.CachedRow;
import com.valsalia.sql.CachedScrollResult;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.CursorResult;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.ResultFactory;
import com.valsalia.sql.RowUpdate;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.RecordRow;
import com.valsalia.sql.Updatable;
import com.valsalia.sql.UpdateCursor;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.LobFile;
import com.valsalia.storage.FileLock;
import com.valsalia.storage.StorageCache;
import com.valsalia.storage.StorageFactory;
import com.valsalia.util.IntIntMap;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * openTable returns the instance cached under the file-and-access-mode key, so one object and its
 * buffers are shared by every connection using that key.
 */
class SharedTextTable extends TableBase
{
  /**
   * One cache for the whole class: getOpener, getSharedOpener and openTable all use it, and
   * resetOpener empties it.
   */
  private static transient StorageCache tableOpener=new StorageCache(new TextCursorFactory());

  protected StorageCache getOpener(){
    return tableOpener;
  }

  protected static StorageCache getSharedOpener(){
    return tableOpener;
  }

  protected static final void resetOpener()
  {
    tableOpener.clear();
  }

  /**
   * The key comes from buildKey(table, accessMode), and table, settings and db are passed to the
   * cache as creation arguments. The cache may return a SharedTextTable or a MappedTextTable, so
   * the result is typed Object: dropIndex tests its type, while truncateTable casts it straight to
   * SharedTextTable.
   */
  protected static final Object openTable(int accessMode, FileEntry table, CsvSettings settings, TextDatabase db, int refCount, DatabaseConfig conf) throws SQLException
  {
    String key=buildKey(table,accessMode);
    Object t=tableOpener.open(key, accessMode, new Object[]{table,settings,db},refCount, conf);
    if(t instanceof SharedTextTable)
    {
      return (SharedTextTable) t;
    }
    else if(t instanceof MappedTextTable)
    {
      return (MappedTextTable) t;
    }
    else if(t!=null)
    {
      // Any other non-null object from the cache is reported as a wait that ran past conf.timeout
      // milliseconds.
      throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+conf.timeout+" msecs to open a table of "+table.getPath()+".",721152);
    }
    else
    {
      // A null result means the cache could not build a table for this file, so the caller is told
      // to define the structure with CREATE TABLE.
      throw SQLState.SQLException("The table structure of Text Table "+table+" is unknown. Please use CREATE TABLE to define a table structure once.",212992);
    }
  }

  /**
   * The finally block nulls table, columnIndex and statement even when closing fails. Because
   * statement is null afterwards, the next initIndexes call builds a new name map and row cache.
   */
  public void resetCache() throws SQLException
  {
    try
    {
      super.resetCache();
      closeFiles();
    }
    finally
    {
      table=null;
      columnIndex=null;
      statement=null;
    }
  }

  /**
   * loadState is CLOSING while files are released and always ends as UNOPENED, even after an
   * exception, so the next waitForLoad loads the table again. Both file fields are nulled in
   * finally blocks, so a failed dispose or close cannot leave a stale handle behind.
   */
  private synchronized void closeFiles() throws SQLException
  {
    try
    {
      loadState=STATE_CLOSING;
      if(dataFile!=null)
      {
        try
        {
          dataFile.dispose();
        }
        finally
        {
          dataFile = null;
        }
      }
      if (lobStore != null)
      {
        try
        {
          FileEntry lobTable=lobStore.getFile();
          lobStore.close();
          // The LOB file is deleted when the table has a format, which means loadTable made it as
          // temporary storage. For a variable-length table it is deleted only if its extension is
          // VLL. A permanent .LOB file beside a plain table is kept.
          if(schema!=null && (hasLobFile() || (schema.variableLength && "VLL".equals(lobTable.getExtension()))))
          {
            lobTable.delete();
          }
        }
        catch (Exception ee)
        {
        }
        finally
        {
          lobStore=null;
        }
      }

      releaseResources();
    }
    finally
    {
      loadState = STATE_UNOPENED;
    }
  }

  /**
   * True whenever schema.format is set. This single test picks the TextFileTable path in
   * loadTable, packTable, readRecords, checkRow and appendRecord, and the LOB-deleting branch in
   * closeFiles.
   */
  protected boolean hasLobFile()
  {
    return schema.format!=null;
  }

  // Evaluates the default-value expressions of the deferred columns into the row.
  private void fillDeferredDefaults(byte[] buf,int index,String tz) throws SQLException
  {
    if (deferredColumns != null)
    {
      // setRow points the shared RecordRow at this row before any default is encoded, and the lock
      // stops another thread from re-pointing it while the loop runs.
      synchronized (recordWriter)
      {
        recordWriter.setRow(index,buf,0);
        for(int i=0;i<deferredColumns.length;i++)
        {
          int pos=deferredColumns[i];
          // A set flag skips this column once and is reset to false, so the default is evaluated
          // again for the next row.
          if(deferredFlags[pos])
          {
            deferredFlags[pos]=false;
            continue;
          }
          TextColumn col=schema.columns[pos];
          // The encoded default overwrites the column's width bytes at its offset, including any
          // value the caller wrote there before.
          TextColumn.encode(buf, col.offset,col.getWidth(),col,0,tz);
        }
      }
    }
  }

  /**
   * The name is looked up in columnIndex, and a non-negative position is translated through
   * columnOffsets. A negative lookup result is passed back unchanged as the not-found answer.
   */
  protected int getIndexCount(AbstractTableRow row,String tableName) throws SQLException
  {
    int pos=getOffset(tableName);
    if(pos>=0)
    {
      return columnOffsets.valueAt(pos);
    }
    return pos;
  }

  protected ColumnDef openIndex(AbstractTableRow row,int count,String tableName) throws SQLException
  {
    // columnOffsets.keyAt(count) turns the ordinal back into a schema column number, and row
    // serves as both host and connection info for the cursor.
    return openJoinIndex(row, count, row,columnOffsets.keyAt(count),tableName);
  }

  protected int getOffset(String columnName)
  {
    // The map is built in loadTable, which leaves out columns named _StuffedColumn, so those names
    // never resolve here.
    return columnIndex.get(columnName);
  }

  protected Object readValue(byte[] buf,int index, RowFormat fmt,int timeout, String tz) throws SQLException
  {
    if(fmt instanceof IndexCursor)
    {
      // An IndexCursor is unwrapped to the TextColumn in its table field, because readField needs
      // the column's offset and width.
      fmt=((IndexCursor)fmt).table;
    }
    return readField(buf, index, (TextColumn) fmt, timeout,tz);
  }

  /**
   * The first byte of a LOB slot chooses its layout. 0 means NULL. 1 to 19 is the length of inline
   * bytes that follow. A negative byte is followed by an 8-byte position and a 3-byte length in
   * the data file. 20 or more is followed by a 4-byte id in lobStore. Example: the slot bytes
   * 3,'a','b','c' yield the 3 bytes abc.
   */
  private byte[] readLob(byte[] row, int offset) throws SQLException
  {
    byte[] result;
    byte b=row[offset];
    if(b==0)
    {
      result=null; // 为 NULL。
    }
    else if(b<20 && b>0)
    {
      result=ArrayUtil.subArray(row,offset+1,b);
    }
    else if(b<0)
    {
      long pos=ByteUtil.readLong(row,offset+1,8);
      int len=ByteUtil.readInt(row,offset+9,3);
      // Only a TextFileTable data file holds raw LOB bytes, and loadTable wraps the data file in
      // one whenever hasLobFile is true.
      result=((TextFileTable)dataFile).readRaw(pos,len);
    }
    else
    {
      result=lobStore.read(ByteUtil.readInt(row,offset+1,4));
    }
    return result;
  }

  /**
   * Read a field from a row.
   * @param row of all the fields.
   * @param offset start of the record in the row buffer.
   * @param column the column to read.
   * @return the field value.
   * @throws java.sql.SQLException
   */
  private Object readField(byte[] row, int offset, TextColumn column,int timeout, String tz) throws SQLException
  {
    // ensureOpen runs first, so reads on a closed table fail before any byte is touched.
    ensureOpen();
    int pos=offset+column.offset;
    if (column.isLob)
    {
      byte[] result = readLob(row, pos);
      switch (column.getSqlType())
      {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.BLOB:
        case Types.CLOB:
          return result; // Big Object
        default:
          // Non-long types stored in a LOB slot hold serialized bytes, so they are turned back
          // into an object. The long binary, character, BLOB and CLOB types above are returned as
          // raw bytes.
          return ObjectArrayUtil.toObject(result); // Small Object
      }
    }
    else
    {
      // Ordinary columns are parsed from their fixed-width text bytes at the column offset.
      return TextColumn.parseValue(row, pos,column.getWidth(),column,timeout,tz);
    }
  }

  /**
   * loadState moves UNOPENED to OPENNING to OPENNED in waitForLoad, and to CLOSING and back to
   * UNOPENED in closeFiles.
   */
  protected final static int STATE_UNOPENED=1;
  protected final static int STATE_OPENNING=2;
  protected final static int STATE_OPENNED=3;
  protected final static int STATE_CLOSING=4;
  //-----------------------------------------------------------------------------
  private FileWriter dataFile=null;
  private TableInfo schema=null;
  /**
   * Created once in loadTable and kept across reloads. fillDeferredDefaults also locks on it.
   */
  private RecordRow recordWriter=null;
  /**
   * Scratch records of recordLength bytes. They are used directly only when the connection
   * isolation is 0; otherwise each call allocates its own.
   */
  private byte[] previousRow;
  private byte[] rowBuffer;
  /**
   * Schema positions of columns whose default is an expression, or null when no column has one.
   */
  private int[] deferredColumns=null;
  private boolean[] deferredFlags=null;
  /**
   * Maps column names to column indexes. It is volatile because resetCache nulls it while other
   * threads may read it.
   */
  private volatile NameIndexMap columnIndex=null;
  /**
   * Maps a schema position to its visible ordinal, skipping _StuffedColumn.
   */
  private IntIntMap columnOffsets=null;
  /**
   * This equals 2^30-1 and serves as an unknown-count marker: countRecords recomputes from the
   * file length whenever recordCount holds this value.
   */
  private final static int MAX_RECORD_COUNT = 1073741823;
  private int recordCount = 0; // MAX_RECORD_COUNT: recomputed from the file size when asked for.

  /**
   * Only the schema is stored here. Files and buffers are opened later, when waitForLoad calls
   * loadTable.
   */
  protected SharedTextTable(String key,FileEntry table,TableInfo schema,int AM,int refCount,int physicalRowSize,int lockType,int options) throws SQLException
  {
    super(key,table,AM,refCount,physicalRowSize,lockType,options);
    this.schema=schema;
  }

  private int loadState = STATE_UNOPENED;

  /**
   * The first caller that finds the table UNOPENED loads it itself. A caller that finds OPENNING
   * or CLOSING sleeps 20 ms per round until conf.timeout is passed. Example: with a timeout of 100
   * the check fails after the sixth sleep, when sum reaches 120. An interrupted sleep still adds
   * 20.
   */
  protected synchronized void waitForLoad(DatabaseConfig conf) throws SQLException
  {
    ensureOpen();
    int sum=0;
    while(true)
    {
      if(loadState==STATE_OPENNED)break;
      if(loadState==STATE_UNOPENED)
      {
        loadState=STATE_OPENNING;
        try
        {
          loadTable(conf);
        }
        catch(SQLException | RuntimeException le)
        {
          // A failed load puts the state back to UNOPENED, so a later call tries again instead of
          // waiting forever.
          loadState=STATE_UNOPENED;
          throw le;
        }
        loadState=STATE_OPENNED;
        break;
      }
      try
      {
        Thread.sleep(20);
        sum+=20;
      }
      catch(InterruptedException ie) {}
      if(sum>conf.timeout)
      {
        throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+conf.timeout+" msecs to initialize a table of "+getDisplayName()+".",721152);
      }
    }
  }

  /**
   * Null unless the schema has LOB columns or variable-length rows.
   */
  private LobFile lobStore = null;

 /**
  * Set access mode of the data file.
  * @param AM access mode
  * @exception SQLException
  */
  public synchronized void setAccessMode(int AM) throws SQLException
  {
    try
    {
      if (accessMode != AM && dataFile.changeAccessMode(AM))
      {
        ensureOpen();
        accessMode = AM;
        if (lobStore != null)
          lobStore.updateAccessMode(AM);
        if (cursor != null)
          ((TextIndexSet) cursor).setMode(AM);
      }
    }
    catch (SQLException se)
    {
      SQLException se1 = SQLState.SQLException("Failed to upgrade the access mode of " + getDisplayName() + " table from \"r\" to \"rw\"",
          393216);
      se1.setNextException(se);
      throw se1;
    }
  }

  private void setRecordCount(int value)
  {
    recordCount = value;
  }

  /**
   * Bytes per record, which is also the stride recordOffset uses.
   */
  protected int getRecordSize(){
    return schema.recordLength;
  }

  /**
   * Returns the visible column count that loadTable computes, which leaves out _StuffedColumn.
   */
  public int getRowCount(){
    return schema.visibleColumnCount;
  }

  /**
   * Opens the data file and the LOB file, and builds the blank record and the column lookup tables.
   */
  private void loadTable(DatabaseConfig conf) throws SQLException
  {
    try
    {
      if (schema.hasLob || schema.variableLength)
      {
        // A plain table with LOB columns keeps a permanent .LOB file beside the table file. Format
        // tables and variable-length tables get a new temporary storage written with an empty LOB
        // header and opened with mode 3, not the table's access mode.
        if (!hasLobFile() && schema.hasLob)
        {
          FileEntry lobTable=getTableRef().withExtension("LOB");
          lobStore = new LobFile(lobTable, accessMode, mode,conf);
        }
        else
        {
          FileEntry lobTable=StorageFactory.createTempStorage("HXTT", conf);
          StorageFactory.writeStorage(lobTable, LobFile.emptyHeader(0), mode,conf);
          lobStore = new LobFile(lobTable, 3, mode,conf);
        }
      }

      tableName=conf.timeZone;

      // The raw file is opened first; the branches below may wrap it.
      dataFile=StorageFactory.open(table,accessMode,mode,conf);

      if (hasLobFile())
      {
        dataFile = new TextFileTable(dataFile, table, schema, lobStore, accessMode, mode,conf);
        setRecordCount(MAX_RECORD_COUNT); // Don't know the exact number of rows.
      }
      else if (schema.variableLength)
      {
        dataFile = new VariableLengthTextFile(dataFile, table, schema, lobStore, accessMode, mode,conf);
        setRecordCount(MAX_RECORD_COUNT); // Don't know the exact number of rows.
      }
      else
      {
        // Fixed-length tables can take their count from the file size straight away.
        countRecords(true,conf.timeout);
      }
      // recordBuffer starts zero-filled and takes each static default below. It is the blank
      // record that prepareScan writes over a deleted row and that refresh writes to undo an
      // insert.
      recordBuffer = new byte[schema.recordLength];
      if(recordWriter==null)
      {
        recordWriter=new RecordRow(this);
      }

      IntList deferredColumns=new IntList(schema.columns.length);
      ConnectionInfo logoInfo = new ConnectionInfo(getDisplayName());
      for (int i = 0; i < schema.columns.length; i++)
      {
        TextColumn column = schema.columns[i];
        // Computed columns get neither a static nor an expression default.
        if(column.computed)
        {
          continue;
        }
        else if(column.getDefaultExpression()!=null && column.getDefaultExpression()==column.defaultValue)
        { // 默认值为表达式。
          deferredColumns.add(i);
          // This only validates the expression. It is evaluated for each row later, in
          // fillDeferredDefaults.
          ResultFactory.checkDefaultExpression(column.getDefaultExpression(),recordWriter,this,logoInfo);// Just check
        }
        else if (column.defaultValue != null)
        {
          // A static default is copied as ready-made bytes into the column's slot of the blank
          // record.
          System.arraycopy(column.defaultValue, 0, recordBuffer, schema.columns[i].offset, schema.columns[i].getWidth());
        }
      }
      if(deferredColumns.size()>0)this.deferredColumns=deferredColumns.toArray();
      // The flags are allocated for every column, even when no deferred list was made.
      this.deferredFlags=new boolean[schema.columns.length];

      columnIndex=new NameIndexMap(schema.columns.length<<2,true);
      columnOffsets=new IntIntMap(schema.columns.length);
      schema.visibleColumnCount = 0;
      for (int i = 0; i < schema.columns.length; i++)
      {
        // The match ignores case, and the name is replaced with the literal so the == tests in
        // checkRow and appendRecord match it. Example: for columns id, _stuffedcolumn, name,
        // columnOffsets becomes {0->0, 2->1} and visibleColumnCount becomes 2.
        if ("_StuffedColumn".equalsIgnoreCase(schema.columns[i].name))
        {
          schema.columns[i].name="_StuffedColumn";
          continue;
        }
        columnIndex.put(schema.columns[i].name, schema.columns[i].index);
        columnOffsets.put(i, schema.visibleColumnCount++);
      }
      previousRow=new byte[schema.recordLength];
      rowBuffer=new byte[schema.recordLength];

      // Each wrapper keeps the blank record as its template for empty rows.
      if (hasLobFile())
      {
        ((TextFileTable)dataFile).setBlankRow(recordBuffer);
      }
      else if (schema.variableLength)
      {
        ((VariableLengthTextFile) dataFile).setEmptyRow(recordBuffer);
      }
    }
    catch (SQLException se)
    {
      SQLException se1 = SQLState.SQLException("Failed to load table " + getDisplayName() + "! For more information, please use SQLException.getNextException().",
          393216);
      se1.setNextException(se);
      throw se1;
    }
  }

  /**
   * The return value is recordCount as it stood before truncation. The file is cut back to
   * headerLength, so any header survives. The LOB store is emptied, and every index is rebuilt by
   * passing all index numbers 0..n-1. The session cache is invalidated.
   */
  protected int zapTable(String tz) throws SQLException
  {
    ensureOpen();
    try
    {
      int c=recordCount;
      dataFile.setLength(schema.headerLength);
      setRecordCount(0);
      if (lobStore != null)
      {
        lobStore.truncate();
      }
      if (cursor != null)
      {
        int[] indexNos = new int[((TextIndexSet) cursor).indexInfos.length];
        for (int i = 0; i < indexNos.length; ++i)
        {
          indexNos[i] = i;
        }
        ((TextIndexSet) cursor).updateIndexes(indexNos, mode,tz);
      }
      if(session!=null)
      {
        session.invalidate();
      }
      return c;
    }
    catch (SQLException se)
    {
      SQLException se1 = SQLState.SQLException("Failed to zap table " + getDisplayName() + "! For more information, please use SQLException.getNextException().",
          393216);
      se1.setNextException(se);
      throw se1;
    }
  }

  /**
   * For a missing file, needZap gives 0 and otherwise an error is raised; a directory is always an
   * error. If db.indexRegistry has no entry for the key, 0 is returned and the file is left alone.
   * Otherwise the table is opened with one reference, loaded, its indexes are forced, and it is
   * zapped. release(1,-1) in finally gives the reference back.
   */
  protected static final int truncateTable(boolean needZap, FileEntry f, CsvSettings s,TextDatabase db,int AM, DatabaseConfig conf,String tz) throws SQLException
  {
    if(!f.exists())
    {
      if(!needZap)throw SQLState.SQLException("Failed to truncate table "+f+" because it doesn't exist.",212992);
      return 0;
    }
    if(!f.isFile())
    {
      throw SQLState.SQLException("Failed to truncate table "+f+" because it is a directory, not a file.",212992);
    }

    SharedTextTable g=null;
    try
    {
      String key=buildKey(f,AM);
      if(db.indexRegistry.getObject(key)==null)return 0;
      g=(SharedTextTable) openTable(AM,f,s,db,1,conf);
      g.waitForLoad(conf);
      g.initIndexes(true,conf);
      return g.zapTable(tz);
    }
    finally
    {
      if(g!=null)
      {
        g.release(1,-1);
        g=null;
      }
    }
  }

  /**
   * Copies the non-blank records into a new file and replaces the table with it.
   * @param column number of records read at a time
   * @param buf read buffer
   * @return number of removed records, or 1 if the table was rewritten anyway
   * @throws SQLException
   */
  protected int packTable(String tz, int column, ByteBuffer buf,DatabaseConfig conf) throws SQLException
  {
    ensureOpen();
    FileEntry zipLobFile = null;
    LobFile output = null;
    FileEntry tmpTable = null;
    FileWriter tmpDataFile = null;
    try
    {
      int[] columnNameClobArray = null;
      if (lobStore != null)
      {
        zipLobFile = lobStore.createTempFile(mode,conf);
        output = new LobFile(zipLobFile, accessMode, mode,conf);
        // Collects the schema positions of LOB columns and trims the array to the number found.
        // Example: for columns id, memo, name, pic where memo and pic are LOBs, the result is
        // [1,3].
        columnNameClobArray = new int[schema.columns.length];
        int p = 0;
        for (int i = 0; i < schema.columns.length; i++)
        {
          if (schema.columns[i].isLob)
          {
            columnNameClobArray[p] = i;
            p++;
          }
        }
        if (columnNameClobArray.length != p)
          columnNameClobArray = ArrayUtil.copyRange(columnNameClobArray, 0, p);
      }
      int packedSize = 0; // write position in the temporary file

      tmpTable=table.createTempSibling("TMPP", "BIN");
      tmpDataFile = StorageFactory.open(tmpTable,accessMode,mode,conf);

      if(schema.headerLength>0)
      {
        byte[] firstRow=new byte[schema.headerLength];
        dataFile.readAt(0L,firstRow,0,schema.headerLength);
        tmpDataFile.writeAt(packedSize,firstRow);
        packedSize+=firstRow.length;
      }

      if (hasLobFile())
      {
        // The temporary file is wrapped the same way loadTable wraps the live one, but with the
        // new LOB file, so LOB ids written below point into that file.
        tmpDataFile = new TextFileTable(tmpDataFile, tmpTable, schema, output, accessMode, mode,conf);
      }
      else if (schema.variableLength)
      {
        tmpDataFile = new VariableLengthTextFile(tmpDataFile, tmpTable, schema, output, accessMode, mode,conf);
      }

      int removedSize = 0;
      int keptRows = 0;

      int rowCount=countRecords(true,conf.timeout);
      byte[] buff = buf.data;

      for (int recnNo = 1; recnNo <= rowCount; recnNo += column)
      {
        // When the batch would run past the end, the count is read again so rows appended during
        // the pack are included. Example: with rowCount 10 and column 4, batches start at 1, 5 and
        // 9, and only the batch at 9 recounts.
        if (recnNo + column > rowCount)
        {
          rowCount=countRecords(true,conf.timeout);
        }
        // A null connection skips the lock checks in readRecords.
        int read = readRecords(null,recnNo, column,buf,0);

        int availableSize = 0;
        int keptInBatch = 0;
        // Kept rows slide down inside the same buffer. The write position availableSize never
        // passes the read position from, so no unread row is overwritten. Example: in a 3-row
        // batch where row 2 is blank, row 3 moves to offset recordLength.
        for (int offset = 0, from = 0; offset < read; offset++, from += schema.recordLength)
        {
          if (checkRow(buf, offset))
          {
            removedSize++;
            continue;
          }
          // any column has a value, so this row goes into the temporary table.
          ArrayUtil.copyBytes(buff, from, buff, availableSize, schema.recordLength);
          keptInBatch++;
          keptRows++;
          availableSize += schema.recordLength;
        }

        if (columnNameClobArray != null) // Every LOB is moved to the new LOB file.
        {
          for (int row = 0, len = 0; row < keptInBatch; row++, len += schema.recordLength)
          {
            for (int j = 0; j < columnNameClobArray.length; j++)
            {
              // Each LOB slot is read from the old storage and written again into output. Values
              // under 20 bytes stay inline, and longer ones get new ids in the new LOB file.
              byte[] field = readLob(buff, len + schema.columns[columnNameClobArray[j]].offset);
              writeField(buff, len, output, schema.columns[columnNameClobArray[j]], field,conf.timeout);
            }
          }
        }
        // Only the kept prefix of the buffer, availableSize bytes, is appended to the temporary
        // file.
        tmpDataFile.writeAt(packedSize,buff,0,availableSize);
        packedSize += availableSize;
      }
      tmpDataFile.dispose();
      tmpDataFile = null;

      // The live data file is closed before the rename below, so loadTable has to reopen it
      // whatever the outcome.
      dataFile.dispose();
      dataFile = null;

      if(removedSize==0)
      {
        // Format tables always count as changed, so their rewritten file replaces the original
        // even when no row was dropped.
        if(this.hasLobFile())
        {
          removedSize=1;
        }
      }
      if(removedSize==0 && lobStore!=null)
      {
        // A smaller new LOB file also forces the replacement, which reclaims space left by unused
        // LOBs.
        if(lobStore.getFile().getLength()>zipLobFile.getLength())
        {
          removedSize=1;
        }
      }

      if(removedSize>0)
      {
        table.delete();
        tmpTable.renameTo(table);
      }
      else
      {
        // With nothing removed, the temporary file is discarded and the original stays in place.
        tmpTable.delete();
      }
      tmpTable = null;

      if (lobStore != null)
      {
        FileEntry lobTable=lobStore.getFile();
        lobStore.close();
        lobStore=null;
        output.close();
        output = null;
        // The LOB files follow the same keep-or-replace choice as the data file, so the slots in
        // the data file and the LOB ids stay consistent.
        if(removedSize>0)
        {
          lobTable.delete();
          zipLobFile.renameTo(lobTable);
        }
        else
        {
          zipLobFile.delete();
        }
        zipLobFile = null;
      }
      // Reopens whichever file now stands under the table name and rebuilds the blank record and
      // name maps.
      loadTable(conf);
      if(removedSize>0)
      {
        if(cursor!=null)
        {
          // Every index number is passed so all indexes are updated, then reindexTable refills
          // them from the packed records.
          int[] indexNos = new int[((TextIndexSet) cursor).indexInfos.length];
          for (int i = 0; i < indexNos.length; ++i)
          {
            indexNos[i] = i;
          }
          ((TextIndexSet) cursor).updateIndexes(indexNos, mode,conf.timeZone);
          reindexTable(((TextIndexSet) cursor).indexInfos,mode,conf);
        }
        if(this.session!=null)
        {
          session.invalidate();
        }
      }
      return removedSize;
    }
    catch (SQLException se)
    {
      // Cleanup here is best effort. Each step's own exception is swallowed, so the original
      // SQLException is the one reported.
      if(tmpDataFile!=null)
      {
        try{tmpDataFile.dispose();}catch(Exception e){}
      }
      if(output!=null)
      {
        try{output.close();}catch(Exception e){}
      }
      if(tmpTable!=null)
      {
        try{tmpTable.delete();}catch(Exception e){}
      }
      if(zipLobFile!=null)
      {
        try{zipLobFile.delete();}catch(Exception e){}
      }
      SQLException se1 = SQLState.SQLException("Failed to pack table " + getDisplayName() + "! For more information, please use SQLException.getNextException().",
          393216);
      se1.setNextException(se);
      throw se1;
    }
  }

  /**
   * Opens a new TextIndexSet over indexFiles. For every index entry it scans records 1..rowCount
   * and feeds key-plus-record-number entries into an ExternalSorter, then bulk-loads the sorted
   * entries into that index's tree. The set is closed in finally, and initIndexes then reloads the
   * table's own index state.
   */
  protected void reindexTable(FileEntry[] indexFiles,int accessMode,DatabaseConfig conf) throws SQLException
  {
    ensureOpen();
    // Resources are released first, so the index files can be opened again by the new
    // TextIndexSet.
    releaseResources();
    TextIndexSet tis=null;
    try
    {
      tis=new TextIndexSet(this,null,null,indexFiles,1,accessMode,conf);
      int rowCount=countRecords(true,conf.timeout);
      byte[] b=new byte[getRecordSize()];
      for (int i = 0; i < tis.indexEntries.length; ++i)
      {
        for (int j = 0; j < tis.indexEntries[i].length; ++j)
        {
          IndexFile ut=tis.indexEntries[i][j];
          dataFile.setPosition(schema.headerLength);

          int[] p=Collation.ORDER;
          // Each entry is the key bytes followed by a 4-byte record number written right after
          // them. Example: with keyLength 10 an entry takes 14 bytes.
          int columnSize=ut.keyLength+4;
          byte[] entryV=new byte[columnSize];
          ExternalSorter deft=new ExternalSorter(ut.indexType==1?84:92,columnSize,ut.keyLength,4,p,null,conf);

          for (int K=1; K <= rowCount; ++K)
          {
            tis.writer.read(K,b,0);
            // Blank records, as appendRecord judges them, are never indexed, and an index with a
            // filter takes only rows for which the filter test passes.
            if(!appendRecord(b,0) && (ut.filter==null || ParamUtil.test(ut.filter,1,conf.timeZone)))
            {
              byte[] key=ut.toBytes(ParamUtil.convert(ut.keyValue,1,conf.timeZone),conf.timeZone);
              System.arraycopy(key,0,entryV,0,key.length);
              ByteUtil.writeInt(K,entryV,key.length,4);
              deft.add(entryV,1,conf.timeZone);
            }
          }
          deft.finish(1,conf.timeZone);
          // An index is loaded only when the sorter holds entries. With none, its cache and tree
          // are left as they were.
          if(deft.count()>0)
          {
            ut.clearCache();
            ut.getTree().load(deft);
          }
          deft.close();
        }
      }
    }
    catch(SQLException se)
    {
      SQLException se1=SQLState.SQLException("Failed to reindex table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",393216);
      se1.setNextException(se);
      throw se1;
    }
    finally
    {
      if(tis!=null)tis.close();
    }
    initIndexes(true,conf);
  }

  /**
   * Inserts one row. b0 starts from copyBuffer, the given column values are written into it, and
   * then a record number is chosen. At isolation 2, 4 or 8 with commitMode 0 it is a temporary
   * number from the cached result. In every other case, including those isolations with another
   * commitMode falling through, it is count+1 under a row lock. Then defaults and indexes are
   * applied, the record is written, and a pending change is queued if needed.
   */
  protected synchronized int updateRows(CursorResultSet txn, int[] columnNums, Object[] params, Object[] defaultPairs,DatabaseConfig conf,String tz) throws SQLException
  {
    ensureOpen();
    int limit=conf.timeout;
    ConnectionHandle cs=txn.getConnection();
    byte[] b0;
    if(cs.isolation==0)
    {
      b0=rowBuffer; // shared, it's always blanked out again.
    }
    else
    {
      b0=new byte[rowBuffer.length];
    }
    copyBuffer(b0);
    for(int i=0;i<columnNums.length;i++)
    {
      writeColumnValue(b0,columnNums[i],params[i],limit,tz);
    }
    int rowIndex=0;
    FileLock lockID=null;
    switch(cs.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        if(cs.commitMode==0)
        {
          rowIndex=((CachedScrollResult)txn).nextTempIndex();
          break;
        }
      }
      default:
      {
        onUpdate(txn);
        // Reserving count+1 in recordCount before writing hands the next insert a different
        // number, even before the file has grown.
        rowIndex=countRecords(true,limit)+1;
        setRecordCount(rowIndex);
        lockID=acquireLock(cs,rowIndex,false,limit);
      }
    }
    try
    {
      try
      {
        // Expression defaults are filled after the explicit values, so they go into the same final
        // row image that is indexed and written.
        fillDeferredDefaults(b0,rowIndex,tz);
        if(cursor!=null)
        {
          ((TextIndexSet)cursor).insertIntoIndexes(txn,rowIndex,null,b0,limit,tz);
        }
        // Only a positive record number reaches the index rollback write and the file. A temporary
        // number is written at commit time by removeRow.
        if(rowIndex>0)
        {
          if(cursor!=null)
          {
            try
            {
              ((TextIndexSet)cursor).writeRecordRollback(rowIndex,b0,0,limit,tz);
            }
            catch(SQLException se)
            {
              SQLException se1=SQLState.SQLException("Failed to insert new record into table "+getDisplayName()+" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",143360);
              se1.setNextException(se);
              throw se1;
            }
          }
          dataFile.writeAt(recordOffset(rowIndex),b0);
          if(session!=null)
          {
            session.recordInserted(rowIndex, b0, 0, tz);
          }
        }

        // With commitMode 0, isolation 1 queues a type 69 RowUpdate, and isolation 2, 4 or 8
        // caches the row first and then queues it. Any other isolation returns without a pending
        // change, because the row is already on disk.
        if(cs.commitMode==0)
        {
          switch(cs.isolation)
          {
            case 1:
              break;
            case 2:
            case 4:
            case 8:
              ((CachedScrollResult)txn).cacheRecord(new CachedRow(rowIndex,recordBuffer,b0));
              break;
            default:
              return rowIndex;
          }
          cs.addPendingChange(new RowUpdate(txn,69,rowIndex,null,b0,conf.flags, conf.timeout,tz));
        }
        return rowIndex;
      }
      catch (SQLException se)
      {
        SQLException se1=SQLState.SQLException("Failed to insert a new record into  table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",393216);
        se1.setNextException(se);
        throw se1;
      }
    }
    finally
    {
      // Runs on success and on failure. On the temporary-number path lockID is still null.
      releaseLock(rowIndex,lockID);
    }
  }

  /**
   * Record numbers start at 1. Example: with headerLength 40 and recordLength 100, record 3 starts
   * at 40+2*100=240. The long casts keep large files from overflowing int.
   */
  private long recordOffset(int index)
  {
    return schema.headerLength+(long) (index-1)*(long) (schema.recordLength);
  }

  /**
   * With a connection at isolation 2, 4 or 8, and unless the buffer skips lock checks, each
   * requested record must be unlocked or the read fails at the first locked one. Format tables in
   * readOnlyMode read through TextFileTable.readRecords; all other reads copy raw bytes. The
   * result counts whole records only, since a partial one is dropped by the integer division.
   */
  protected int readRecords(ConnectionHandle cs, int recnNo, int rows,ByteBuffer b,int limit) throws SQLException
  {
    ensureOpen();
    if(cs!=null)
    {
      switch(cs.isolation)
      {
        case 2:
        case 4:
        case 8:
        {
          if(b.skipLockCheck)
          {
            break;
          }
          for(int i=0;i<rows;i++)
          {
            if(waitForLock(cs,recnNo+i,limit))
            {
              throw SQLState.SQLException("Failed to read Record of "+(recnNo+i)+" in "+getDisplayName()+" since it has been locked by another process",721152);
            }
          }
          break;
        }
        default:
          break;
      }
    }
    try
    {
      int c;
      if(cs!=null && hasLobFile() && schema.format.readOnlyMode)
      {
        c=((TextFileTable)dataFile).readRecords(recnNo,rows,b,schema.columns,0,null);
      }
      else
      {
        c=dataFile.readAt(recordOffset(recnNo), b.data, 0, rows*schema.recordLength)/schema.recordLength;
      }
      if(c<1)
      {
        // Reading nothing shows where the file ends. Example: an empty read at record 11 sets
        // recordCount to 10.
        setRecordCount(recnNo-1);
      }
      else if(hasLobFile() && (schema.format.ignoreDirtyData || schema.format.ignoreDirtyXml))
      {
        SQLWarning w=((TextFileTable)dataFile).getWarnings();
        if(w!=null)
        {
          b.addWarning(w);
          ((TextFileTable)dataFile).clearWarnings();
        }
      }
      return c;
    }
    catch (SQLException se)
    {
      SQLException se1=SQLState.SQLException("Failed to go Record "+recnNo+" of table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",393216);
      se1.setNextException(se);
      throw se1;
    }
  }

  /**
   * Only isolation 2, 4 or 8 does anything. An insert (type 69) needs no lock yet. Any other
   * change tries to lock its row, and on success the update is registered with the connection as a
   * lock holder. Every path returns true.
   */
  public boolean applyUpdate(RowUpdate redo) throws SQLException
  {
    ConnectionHandle cs=redo.cursor.getConnection();
    switch(cs.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        ensureOpen();
        int rowIndex=redo.rowIndex;
        if(redo.type==69)
        {
          return true;
        }
        if(acquireLock(redo.cursor.getConnection(),redo.rowIndex,false,redo.timeout)!=null)
        {
          cs.addLockHolder(redo);
        }
        return true;
      }
      default:
      {
        return true;
      }
    }
  }

/**
 * Write a pending change to disk.
 * @param update
 * @throws SQLException
 */
  public synchronized void removeRow(RowUpdate update) throws SQLException
  {
    ConnectionHandle cs=update.cursor.getConnection();
    switch(cs.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        break;
      }
      default:
      {
        return;
      }
    }
    ensureOpen();
    onUpdate(update.cursor);
    int nextID=update.rowIndex;
    // An insert gets its real number only now, as count+1. nextID keeps the number it had before,
    // which the finally block and the error path use.
    if(update.type==69)
    {
      update.rowIndex=countRecords(true,update.timeout)+1;
      setRecordCount(update.rowIndex);
    }

    FileLock lockID=acquireLock(update.cursor.getConnection(),update.rowIndex,false,update.timeout);
    try
    {
      // For a positive nextID the stored record must still match update.oldData. Any difference
      // means someone else changed the row, and the commit fails before indexes or data are
      // touched.
      if(nextID>0)
      {
        writeRow(update.cursor,update.rowIndex,rowBuffer,true);
        if(!ArrayUtil.equalBytes(rowBuffer,update.oldData))
        {
          throw SQLState.SQLException("Failed to commit Record "+update.rowIndex+" of table "+getDisplayName()+" for that row has been modified by other transaction or process.",262144);
        }
      }
      if(cursor!=null)
      {
        try
        {
          // Type 72, the code prepareScan queues for a delete, skips key insertion. Each type then
          // has its own TextIndexSet write call.
          if(update.type!=72)((TextIndexSet)cursor).insertIntoIndexes(update.cursor,nextID,update.oldData,update.newData,update.timeout,update.tz);
          switch(update.type)
          {
            case -72:
            case 69:
            {
              ((TextIndexSet)cursor).writeRecordRollback(update.rowIndex,update.newData,0,update.timeout,update.tz);
              break;
            }
            case 71:
            {
              ((TextIndexSet)cursor).writeRecordWithIndex(update.rowIndex,rowBuffer,0,update.newData,0,update.timeout,update.tz);
              break;
            }
            case 72:
            {
              ((TextIndexSet)cursor).writeRecord(update.rowIndex,rowBuffer,0,update.timeout,update.tz);
              break;
            }
            default:
              break;
          }
        }
        catch(SQLException se)
        {
          SQLException se1=SQLState.SQLException("Failed to commit Record "+update.rowIndex+" of table "+getDisplayName()+" because of index issues. For more information, please use SQLException.getNextException().",262144);
          se1.setNextException(se);
          throw se1;
        }
      }
      switch(update.type)
      {
        case -72:
        case 69:
        case 71:
        case 72:
        {
          // Every type handled here writes newData over the whole record. For type 72 that is the
          // blank record prepareScan queued.
          dataFile.writeAt(recordOffset(update.rowIndex),update.newData,0,schema.recordLength);
          break;
        }
        default:
          break;
      }
      if(session!=null)
      {
        switch(update.type)
        {
          case -72:
          case 69:
          {
            session.recordInserted(update.rowIndex,update.newData,0, update.tz);
            break;
          }
          case 71:
          {
            session.recordUpdated(update.rowIndex,rowBuffer,0,update.newData,0, update.tz);
            break;
          }
          case 72:
          {
            session.recordDeleted(update.rowIndex,rowBuffer,0,update.tz);
            break;
          }
          default:
            break;
        }
      }
    }
    catch (SQLException se)
    {
      // A failed insert gets its earlier number back, so the caller still sees the number it knew.
      if(update.type==69)
      {
        update.rowIndex=nextID;
      }
      SQLException se1=SQLState.SQLException("Failed to commit Record "+update.rowIndex+" of table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",262144);
      se1.setNextException(se);
      throw se1;
    }
    finally
    {
      // An insert with a non-negative number is handed to the connection's updateRow together with
      // its old number. Every other case releases the lock held under nextID.
      if(update.type==69 && update.rowIndex>=0)
      {
        ((UpdateCursor)cs).updateRow(nextID,update);
      }
      else
      {
        releaseLock(nextID,lockID);
      }
    }
  }

  /**
   * Rolls back a queued or applied change. At isolation 2, 4 or 8, unless inUpdate is set, the
   * change exists only in the cached result, so that cache undoes it. Otherwise, under a row lock,
   * the stored record must still equal newData. Index work uses newData and oldData in reverse
   * order, the disk record is restored, and the session is told the opposite event.
   */
  public synchronized void refresh(RowUpdate record,boolean inUpdate) throws SQLException
  {
    switch(record.cursor.getConnection().isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        if(inUpdate)break;
        ((CachedScrollResult)record.cursor).applyUpdate(record);
        return;
      }
      default:break;
    }
    ensureOpen();
    onUpdate(record.cursor);
    FileLock lockID=acquireLock(record.cursor.getConnection(),record.rowIndex,false,record.timeout);
    try
    {
      dataFile.readAt(recordOffset(record.rowIndex),rowBuffer,0,rowBuffer.length);
      if(!ArrayUtil.equalBytes(rowBuffer,record.newData))
      {
        throw SQLState.SQLException("Failed to rollback Record "+record.rowIndex+" of table "+getDisplayName()+" for that row has been modified by other transaction or process.",262144);
      }
      if(this.cursor!=null)
      {
        try
        {
          // Inserts and recalls get no key insertion here; for the other types the new image is
          // replaced by the old one in the indexes.
          if(record.type!=69 && record.type!=-72)((TextIndexSet)cursor).insertIntoIndexes(record.cursor,record.rowIndex,record.newData,record.oldData,record.timeout,record.tz);
          switch(record.type)
          {
            case -72:
            case 69:
            {
              ((TextIndexSet)cursor).writeRecord(record.rowIndex,rowBuffer,0,record.timeout,record.tz);
              break;
            }
            case 71:
            {
              ((TextIndexSet)cursor).writeRecordWithIndex(record.rowIndex,rowBuffer,0,record.oldData,0,record.timeout,record.tz);
              break;
            }
            case 72:
            {
              ((TextIndexSet)cursor).writeRecordRollback(record.rowIndex,record.oldData,0,record.timeout,record.tz);
              break;
            }
            default:
              break;
          }
        }
        catch(SQLException se)
        {
          SQLException se1=SQLState.SQLException("Failed to rollback Record "+record.rowIndex+" of table "+getDisplayName()+" because of index issues. For more information, please use SQLException.getNextException().",262144);
          se1.setNextException(se);
          throw se1;
        }
      }
      switch(record.type)
      {
        case -72:
        case 69:
        {
          // An insert or recall is undone by writing the blank record over it. An update or delete
          // gets its old bytes back.
          dataFile.writeAt(recordOffset(record.rowIndex),recordBuffer,0,schema.recordLength);
          break;
        }
        case 71:
        case 72:
        {
          dataFile.writeAt(recordOffset(record.rowIndex),record.oldData,0,schema.recordLength);
          break;
        }
        default:
          break;
      }
      if(session!=null)
      {
        switch(record.type)
        {
          case -72:
          case 69:
          {
            session.recordDeleted(record.rowIndex,rowBuffer,0, record.tz);
            break;
          }
          case 71:
          {
            session.recordUpdated(record.rowIndex,rowBuffer,0,record.oldData,0,record.tz);
            break;
          }
          case 72:
          {
            session.recordInserted(record.rowIndex,rowBuffer,0,record.tz);
            break;
          }
          default:
            break;
        }
      }
    }
    catch (SQLException se)
    {
      SQLException se1=SQLState.SQLException("Failed to rollback Record "+record.rowIndex+" of table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",262144);
      se1.setNextException(se);
      throw se1;
    }
    finally
    {
      releaseLock(record.rowIndex,lockID);
    }
  }

  /**
   * Updates columns of an existing row. With syncWithCache, prepareScan is first called to recall,
   * and its result is returned when there are no values to write. The current bytes are read into
   * b0, a copy is kept in lastVer, and the row is copied into buffer at its position and marked.
   * The new values are written, and the method returns early if nothing changed. Otherwise
   * indexes, disk and pending change are handled as in updateRows.
   */
  protected synchronized boolean scanRows(CursorResultSet txn,int rowIndex, ByteBuffer buffer, int[] columnNums, Object[] params, Object[] vects,int[] c, boolean syncWithCache,DatabaseConfig conf, String tz) throws SQLException
  {
    if(syncWithCache)
    {
      boolean result=prepareScan(txn,rowIndex,false,conf,tz);
      if(params.length==0)return result;
    }
    ensureOpen();
    int limit=conf.timeout;
    byte[] lastVer=null;
    byte[] b0=null;
    FileLock lockID=null;
    boolean needRollback=false;
    ConnectionHandle cs= txn.getConnection();
    if(cs.isolation==0)
    {
      lastVer=previousRow;
      b0=rowBuffer;
    }
    else
    {
      lastVer=new byte[previousRow.length];
      b0=new byte[rowBuffer.length];
    }
    switch(cs.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        if(cs.commitMode==0)
        {
          break;
        }
      }
      default:
      {
        needRollback=true;
        onUpdate(txn);
      }
    }
    if(needRollback)
    {
      // The record number must lie in 1..count, using the cached count unless it is unknown.
      if(rowIndex>=1 && rowIndex<=countRecords(false,limit))
      {
        lockID=acquireLock(cs,rowIndex,false,limit);
      }
      else
      {
        throw SQLState.SQLException("Failed to update data because of an invalid record number: "+rowIndex+"!",393216);
      }
    }
    try
    {
      writeRow(txn,rowIndex,b0,needRollback);
      // lastVer keeps the before-image. It is needed for the index difference and as the old data
      // of the queued RowUpdate.
      System.arraycopy(b0,0,lastVer,0,lastVer.length);
      System.arraycopy(b0, 0, buffer.data, buffer.position * buffer.rowSize, buffer.rowSize);
      buffer.markRows(buffer.position,1);
      // c lists parameter positions whose values are recomputed from vects for this row before
      // they are written.
      if(c!=null) for(int i=0;i<c.length;i++)
      {
        params[c[i]]=ParamUtil.convert(vects[c[i]],conf.flags,tz);
      }
      for(int i=0;i<columnNums.length;i++)
      {
        writeColumnValue(b0,columnNums[i],params[i],limit,tz);
      }

      // An unchanged row leads to no index update, no write and no pending change.
      if(ArrayUtil.equalBytes(lastVer,b0))return true;
      if(cursor!=null)
      {
        ((TextIndexSet)cursor).insertIntoIndexes(txn,rowIndex,lastVer,b0,limit,tz);
      }
      if(needRollback)
      {
        if(cursor!=null)
        {
          ((TextIndexSet)cursor).updateKeys(((TextIndexSet)cursor).selectColumns(this,columnNums,true),rowIndex,buffer.data,buffer.position*buffer.rowSize,b0,0,limit,tz);
        }
        dataFile.writeAt(recordOffset(rowIndex),b0);
        if(session!=null)
        {
          session.columnsUpdated(session.selectColumns(this,columnNums,false),rowIndex,buffer.data,buffer.position*buffer.rowSize,b0,0,tz);
        }
      }
      // Same queuing rule as updateRows, with type 71 and both images.
      if(cs.commitMode==0)
      {
        switch(cs.isolation)
        {
          case 1:
            break;
          case 2:
          case 4:
          case 8:
            ((CachedScrollResult)txn).cacheRecord(new CachedRow(rowIndex,lastVer,b0));
            break;
          default:
            return true;
        }
        cs.addPendingChange(new RowUpdate(txn,71,rowIndex,lastVer,b0,conf.flags,conf.timeout,tz));
      }
      return true;
    }
    finally
    {
      releaseLock(rowIndex,lockID);
    }
  }

  /**
   * Mark a record as being deleted or recalled.
   * @param txn Who calls this method. This is referenced by RowUpdate.
   * @param rowIndex Record no.
   * @param append true to delete, false to recall.
   * @return true if the record was deleted, otherwise append.
   * @throws SQLException
   */
  protected synchronized boolean prepareScan(CursorResultSet txn,int rowIndex,boolean append,DatabaseConfig conf, String tz) throws SQLException
  {
    ensureOpen();
    int limit=conf.timeout;
    ConnectionHandle cs=txn.getConnection();
    byte[] b0=null;
    byte[] lastVer=null;
    // At isolation 0 the shared rowBuffer and the blank record itself are used. Other isolations
    // get their own arrays, so concurrent calls share neither.
    if(cs.isolation==0)
    {
      b0=rowBuffer;
      lastVer=recordBuffer;
    }
    else
    {
      b0=new byte[rowBuffer.length];
      lastVer=ArrayUtil.subArray(recordBuffer,0,recordBuffer.length); // copy
    }
    boolean needRollback=false;
    switch(cs.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        if(cs.commitMode==0)
        {
          break;
        }
      }
      default:
      {
        needRollback=true;
        onUpdate(txn);
      }
    }
    FileLock lockID=null;
    if(needRollback)
    {
      if(rowIndex>=1 && rowIndex<=countRecords(false,limit))
      {
        lockID=acquireLock(cs,rowIndex,false,limit);
      }
      else
      {
        throw SQLState.SQLException("Failed to "+(append?"delete":"recall")+" because of an invalid record number: "+rowIndex+"!",393216);
      }
    }
    try
    {
      writeRow(txn,rowIndex,b0, needRollback);
      // A recall (append false) returns false straight after the read. A delete of a row that is
      // already blank returns true without writing anything.
      if(!append || this.appendRecord(b0,0))
      {
        return append;
      }
      if(needRollback)
      {
        if(cursor!=null)
        {
          try
          {
            ((TextIndexSet)cursor).writeRecord(rowIndex,b0,0,limit,tz);
          }
          catch(SQLException se)
          {
            SQLException se1=SQLState.SQLException("Failed to "+(append?"delete":"recall")+" Record "+rowIndex+" of table "+getDisplayName()+" because of index issues. For more information, please use SQLException.getNextException().",143360);
            se1.setNextException(se);
            throw se1;
          }
        }
        // Deleting writes the blank record over the row. The record count stays the same and the
        // slot remains, to be removed by packTable.
        dataFile.writeAt(recordOffset(rowIndex),recordBuffer);
        if(session!=null)
        {
          session.recordDeleted(rowIndex,b0,0,tz);
        }
      }
      if(cs.commitMode==0)
      {
        switch(cs.isolation)
        {
          case 1:
            break;
          case 2:
          case 4:
          case 8:
            ((CachedScrollResult)txn).cacheRecord(new CachedRow(rowIndex,b0,recordBuffer));
            break;
          default:
            return true;
        }
        // The queued change carries the current row as old data and the blank image as new data.
        cs.addPendingChange(new RowUpdate(txn,append?72:-72,rowIndex,b0,lastVer,conf.flags,conf.timeout,tz));
      }
      return true;
    }
    catch(SQLException se1)
    {
      SQLException se2=SQLState.SQLException("Failed to "+(append?"delete":"recall")+" Record "+rowIndex+" of table "+getDisplayName()+"! For more information, please use SQLException.getNextException().",393216);
      se2.setNextException(se1);
      throw se2;
    }
    finally
    {
      releaseLock(rowIndex,lockID);
    }
  }

  /**
   * Inverse of readLob, for three of its layouts. Null becomes marker 0. Under 20 bytes the value
   * is stored inline after a length byte. Longer values go to lobFile under marker 20 and a 4-byte
   * id. Example: a 5-byte value is stored as 5 followed by its bytes. The negative data-file
   * layout is never written here.
   */
  private static void writeField(byte[] row, int fieldOffset, LobFile lobFile, TextColumn column,byte[] s,int timeout) throws SQLException
  {
    int pos=fieldOffset+column.offset;
    if(s==null)
    {
      row[pos]=0;
    }
    else
    {
      if(s.length<20)
      {
        row[pos]=(byte)s.length;
        System.arraycopy(s,0,row,pos+1,s.length);
      }
      else
      {
        int LOBID;
        LOBID=lobFile.store(column.getSqlType(),s,0,s.length,false,timeout);
        row[pos]=(byte)20;
        System.arraycopy(ByteUtil.intToBytes(LOBID),0,row,pos+1,4);
      }
    }
  }

  /**
   * LOB columns are turned into bytes and stored through writeField with a row base of 0, since
   * writeField adds the column offset itself. Other columns are written as text in their
   * fixed-width slot.
   */
  private void writeColumnValue(byte[] row, int columnNo, Object v, int limit,String tz) throws SQLException
  {
    if(schema.columns[columnNo].isLob)
    {
      writeField(row, 0, lobStore,
        schema.columns[columnNo],
        toBytes(v,schema.columns[columnNo].name,schema.columns[columnNo].getSqlType(),tz),limit);
    }
    else
    {
      TextColumn col=schema.columns[columnNo];
      TextColumn.writeObject(row, col.offset,col.getWidth(), col,v,tz);
    }
  }

  /**
   * Null is allowed only for the long binary, character, JAVA_OBJECT, BLOB and CLOB types and
   * yields null, which writeField stores as marker 0. A byte array is used as it is for any type.
   * Other values are converted by type, and any other type is rejected.
   */
  private final static byte[] toBytes(Object v, String columnName, int type,String tz) throws SQLException
  {
    byte[] result=null;
    if(v==null)
    {
      switch(type)
      {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB: break;
        default:throw SQLState.SQLException("column "+columnName+" can't accept "+v+" as value because it has an unkown type '"+type+"'.",139264);
      }
    }
    else if(v instanceof byte[])
    {
      result=(byte[]) v;
    }
    else
    {
      switch(type)
      {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.BLOB:
        case Types.CLOB:
        {
          try
          {
            result=ValueUtils.toBytes(v,tz);
          }
          catch(SQLException se)
          {
            throw SQLState.SQLException("column "+columnName+" can't accept "+v.getClass().getName()+": "+v+" as value.",139264);
          }
          break;
        }
        case Types.JAVA_OBJECT:
        {
          // Serializable objects are serialized. Other objects fall back to
          // ValueUtils.toBytes, and a failure there becomes the error below.
          if(v instanceof Serializable)
          {
            result=ObjectArrayUtil.serialize((Serializable)v,1024);
          }
          else
          {
            try
            {
              result=ValueUtils.toBytes(v,tz);
            }
            catch(SQLException se)
            {
            }
          }
          if(result==null)
          {
            throw SQLState.SQLException("column "+columnName+" can't accept "+v.getClass().getName()+": "+v+" as value.",139264);
          }
          break;
        }
        default:throw SQLState.SQLException("column "+columnName+" can't accept "+v+" as value because it has an unkown type '"+type+"'.",139264);
      }
    }
    return result;
  }

  /**
   * Forces index loading and returns the index set. That set is null when the table reference is
   * not a file.
   */
  protected TextIndexSet getIndexTable(DatabaseConfig conf) throws SQLException
  {
    initIndexes(true,conf);
    return (TextIndexSet) cursor;
  }

  /**
   * Does nothing unless forced. The statement map and row cache are made once. Indexes load only
   * while currentRow is null, so after a successful load later calls change nothing until
   * currentRow is cleared. The pseudo-names RECNO() and _rowid_ map to -2 and -1, which
   * executeStatement answers with 2.
   */
  protected synchronized void initIndexes(boolean forced,DatabaseConfig conf) throws SQLException
  {
    if(!forced)return;
    if(statement==null)
    {
      statement=new NameIndexMap(5);
      rowCache=new KeyedCache(200);
    }

    if(forced && currentRow==null)
    {
      ensureOpen();
      synchronized (statement)
      {
        statement.clear();
        statement.put("RECNO()",-2);
        statement.put("_rowid_",-1);
        ObjectArrayList result=new ObjectArrayList(5);
        if(getTableRef().isFile())
        {
          cursor= TextIndexSet.load(this,result,statement,accessMode,mode,conf);
        }
        reportResult(result,conf);
        currentRow=result.toArray();
      }
    }
  }

   /**
    * Retrieve the index descriptions of this table.
    * @param indexInfoType int 0 UNQUE, 1 ALL
    * @return ObjectArrayList
    */
   protected ObjectArrayList getIndexRows(int indexInfoType,boolean alldata) throws SQLException
   {
     // With no index set the answer is an empty list.
     if(cursor==null) return new ObjectArrayList(1);
     return ((TextIndexSet)cursor).buildIndexInfo(indexInfoType, alldata);
   }

  /*
   * Returns the number of records, computed from the file size when
   * forceRefresh is true or the count is unknown.
   */
   public int countRecords(boolean forceRefresh,int timeout) throws SQLException
   {
     // Integer division drops a partial last record, and a file shorter than its header counts as
     // 0. Example: a length of 1040, a header of 40 and a recordLength of 100 give 10.
     if(forceRefresh || recordCount == MAX_RECORD_COUNT)
     {
       int recnCount = (int) ((dataFile.length() - schema.headerLength) / schema.recordLength);
       if (recnCount < 0)
       {
         recnCount = 0;
       }
       setRecordCount(recnCount);
     }
     return recordCount;
   }

   /**
    * A buffered row is blank when, for every column, the value was either never fetched or fetched
    * as null, and the raw bytes are blank too. Format tables check every column. Other tables skip
    * _StuffedColumn, and the == test matches because loadTable stored the literal. packTable drops
    * rows that pass this test.
    */
   protected final boolean checkRow(ByteBuffer datum, int offset )
   {
     byte[] buff = datum.data;
     int index = offset * datum.rowSize;
     if (hasLobFile())
     {
       for (int k = 0; k < schema.columns.length; k++)
       {
         TextColumn column = schema.columns[k];
         if ((!datum.fetched[offset][k] || datum.values[offset][k] == null) && TextColumn.isBlank(buff, index+column.offset,column.getWidth(),column))
         {
         }
         else
         {
           return false;
         }
       }
       return true;
     }
     else
     {
       for (int k = 0; k < schema.columns.length; k++)
       {
         TextColumn column = schema.columns[k];
         if (column.name == "_StuffedColumn")
           continue;
         if ((!datum.fetched[offset][k] || datum.values[offset][k] == null) && TextColumn.isBlank(buff, index+column.offset,column.getWidth(),column))
         {
         }
         else
         {
           return false;
         }
       }
     }
     return true;
   }

  /**
   * Same blank test as checkRow but on raw bytes only, with a null buffer counting as blank.
   * reindexTable uses it to skip deleted rows, and prepareScan uses it to spot a row that is
   * already deleted.
   */
  protected boolean appendRecord(byte[] buff, int index) throws SQLException
  {
    if(buff==null)return true;
    if(hasLobFile())
    {
      for (int k = 0; k < schema.columns.length; k++)
      {
        TextColumn column = schema.columns[k];
        if (TextColumn.isBlank(buff, index+column.offset, column.getWidth(), column))
        {
        }
        else
        {
          return false;
        }
      }
      return true;
    }
    for (int k = 0; k < schema.columns.length; k++)
    {
      TextColumn column=schema.columns[k];
      if(column.name=="_StuffedColumn")continue;
      if(TextColumn.isBlank(buff,index+column.offset,column.getWidth(),column))
      {
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  protected RowFormat openIndexAt(int columnNo)
  {
    return schema.columns[columnNo];
  }

  protected ColumnDef openJoinIndex(RowSource host, int hostIndex,ConnectionInfo txnInfo,int columnNo, String tz) throws SQLException
  {
    ensureOpen();
    if(dataFile instanceof TextFileTable)
    {
      String charset=((TextFileTable)dataFile).charset;
      // A TextFileTable with a charset passes that charset to the IndexCursor in place of the tz
      // argument.
      if(charset!=null) tz=charset;
    }
    IndexCursor indexCursor=new IndexCursor(dataFile instanceof TextFileTable ? (TextFileTable) dataFile : null,host,hostIndex,txnInfo,schema.columns[columnNo],tz);
    indexCursor.setStorageType(1);
    return indexCursor;
  }

  /**
   * The exclusive flag is inverted into the shared argument of lockRegion. Key and offset come
   * from the current mode.
   */
  protected FileLock lockRecord(Object mechanism, int rowIndex, boolean exclusive, int timeout) throws SQLException
  {
    return getDataFile().lockRegion(mechanism,getLockKey(rowIndex),getLockOffset(rowIndex),!exclusive, timeout);
  }

  /**
   * Only mode 4096 is handled, and any other mode raises an error. Record numbers are added to
   * 1000000000, and record 0 takes its own branch here and in getLockOffset.
   */
  private long getLockKey(int rowIndex) throws SQLException
  {
    switch(mode)
    {
      case 4096:
      {
        return rowIndex==0 ? 1000000001L : 1000000000L+rowIndex;
      }
      default:
      {
        throw SQLState.SQLException("An unknown lock type:"+mode,393216);
      }
    }
  }

  private long getLockOffset(int rowIndex) throws SQLException
  {
    switch(mode)
    {
      case 4096:
      {
        return rowIndex==0 ? 1000000000L : 1L;
      }
      default:
      {
        throw SQLState.SQLException("An unknown lock type:"+mode,393216);
      }
    }
  }

  /**
   * Fails once the table is closed or before a load, so lockRecord never locks a missing file.
   */
  private FileWriter getDataFile() throws SQLException
  {
    if(closedState.isClosed() || dataFile==null)
    {
      throw SQLState.SQLException("Failed to access table "+getDisplayName()+" for it has been closed.",393216);
    }
    return dataFile;
  }

  protected boolean isLocked(int rowIndex) throws SQLException
  {
    ensureOpen();
    // The base class's own lock record is checked first; the file-level lock is queried only if it
    // reports none.
    if(super.isLocked(rowIndex))return true;
    return dataFile.isLocked(getLockKey(rowIndex),getLockOffset(rowIndex),true);
  }

  protected Object[] fetchRows(int indexNo,Object term,String tz) throws SQLException
  {
    // currentRow holds the entries loaded by initIndexes, each either an Updatable or an
    // IndexFile.
    if(currentRow[indexNo] instanceof Updatable)
    {
      return ((Updatable)currentRow[indexNo]).lookup(term,tz);
    }
    return ((IndexFile)currentRow[indexNo]).computeKey(term,tz);
  }

  protected com.valsalia.sql.IndexCursor buildCursor(int indexNo,ColumnRef column,Object[] betredValues, String tableName,DatabaseConfig conf, String tz,boolean containsRowBytes) throws SQLException
  {
    // Matching record numbers go into a BitmapSource sized by the cached record count when row
    // bytes are wanted, and into an IntList otherwise. An Updatable entry is searched through the
    // session only, so without a session the result stays empty. An IndexFile is searched under a
    // shared lock released in finally, and an indexType of 1 switches the cursor type to 91.
    IntConsumer result = containsRowBytes?(IntConsumer)new BitmapSource(countRecords(false,conf.timeout)):new IntList(5);
    int tp=90;
    if(currentRow[indexNo] instanceof Updatable)
    {
      Updatable keys=(Updatable)currentRow[indexNo];
      if(session!=null)
      {
        session.search(keys, result, column, betredValues, conf, tz, containsRowBytes);
      }
    }
    else
    {
      IndexFile sibi=(IndexFile)currentRow[indexNo];
      if(sibi.indexType==1)tp = 91;
      FileLock permit=sibi.lockFile(true,conf.timeout);
      try{sibi.getTree().search(result, column,(byte[][])betredValues);}finally{ FileLock.release(permit); }
    }
    if(containsRowBytes)
    {
      return new BitmapCursor2(tableName,(BitmapSource) result);
    }
    else
    {
      return new CursorResult(tableName,(IntList) result,tp);
    }
  }

  /**
   * Resolves instruct to an index number. An unknown name with values given is first passed to
   * logStatement and then looked up again. The answer is 0 for unknown names or before initIndexes
   * has run, 2 for the two pseudo-columns, the indexType for an IndexFile and 1 for other entries.
   */
  protected int executeStatement(int using, String instruct, Object[] vect)throws SQLException
  {
    ensureOpen();
    if(statement==null)
    {
      return 0;
    }

    int indexNo= statement.get(instruct);
    if (indexNo<0 && vect!=null)
    {
      logStatement(instruct,vect);
      indexNo=statement.get(instruct);
    }

    if(indexNo<0)
    {
      if(indexNo!=-2 && indexNo!=-1)
      {
        return 0;
      }
      return 2;
    }
    if(currentRow[indexNo] instanceof IndexFile)
    {
      return ((IndexFile)currentRow[indexNo]).indexType;
    }
    return 1;
  }

  /**
   * Reads, not writes, a row into newVer. With refresh the bytes come from disk, and listeners are
   * told only after a full-length read. Otherwise a positive record is read from disk and then
   * passed to the cached result's readRowBytes, so txn must be a CachedScrollResult on this path.
   */
  private void writeRow(CursorResultSet txn,int rowIndex, byte[] newVer, boolean refresh) throws SQLException
  {
    if(refresh)
    {
      if(dataFile.readAt(recordOffset(rowIndex),newVer,0,newVer.length)==newVer.length)
      {
        notifyListeners(rowIndex,newVer);
      }
    }
    else
    {
      if(rowIndex>0)dataFile.readAt(recordOffset(rowIndex),newVer,0,newVer.length);
      ((CachedScrollResult)txn).readRowBytes(rowIndex, newVer);
    }
  }


  /**
   * @param f Table whose indexes are to be dropped.
   * @param settings settings of a CSV table, or null.
   * @param isRm True to return 0 instead of failing when the index file doesn't exist.
   * @param indexName name of the index file, or null.
   * @param names List of indexes.
   * @param AM Access mode.
   *
   * @return Number of successfully deleted index files.
   */
  protected static final int dropIndex(FileEntry f, CsvSettings settings, TextDatabase db, boolean isRm, String indexName, ObjectArrayList names, int AM,DatabaseConfig conf,String token) throws SQLException
  {
    boolean isCSVTable = settings != null;
    ObjectArrayList indexNames = new ObjectArrayList(5);
    // With neither a name nor names, every index file of the table is collected by
    // TextTable.addTableFiles.
    if(indexName==null)
    {
      if(names==null)
      {
        TextTable.addTableFiles(indexNames, f, isCSVTable, AM,conf, true);
      }
      else
      {
        // Only the first entry of names is used, with the table kind's extension added. Example:
        // idx1 becomes idx1 followed by a dot and fileKeyFor's value.
        indexName=(String)names.get(0)+"."+TextIndexSet.fileKeyFor(isCSVTable);
      }
    }
    else if(indexName.length()<5 || indexName.charAt(indexName.length()-4)!='.')
    {
      // A name counts as having an extension only when its fourth character from the end is a dot
      // and it has at least 5 characters. So a.ndx is kept, while a.nd gets another extension.
      indexName=indexName+"."+TextIndexSet.fileKeyFor(isCSVTable);
    }
    if(indexName!=null)
    {
      FileEntry xf=f.resolve(indexName);
      if(!xf.exists())
      {
        if(isRm)
        {
          return 0;
        }
        throw SQLState.SQLException("Failed to drop index from "+xf+" because it doesn't exist.",393216);
      }
      // Dropping named indexes from an existing file is refused, because the file can only be
      // removed whole.
      if(names!=null)
      {
        throw SQLState.SQLException("Now Text can't remove one index name from an index file",393216);
      }
      indexNames.add(xf);
    }
    SharedTextTable xTable=null;

    try
    {
      Object g=openTable(AM,f,settings,db,1,conf);
      // Only a SharedTextTable has its resources released and its index files deleted. Any other table
      // type reports 0.
      if(g instanceof SharedTextTable)
      {
        xTable=(SharedTextTable)g;
        xTable.waitForLoad(conf);
        // Resources are released before deleting, so no index file is still held open. The count
        // returned is the number of listed files, whatever each delete returned.
        xTable.releaseResources();
        for(int c=0;c<indexNames.size();c++)
        {
          ((FileEntry)indexNames.get(c)).delete();
        }
        return indexNames.size();
      }
      return 0;
    }
    catch(SQLException se)
    {
      // The message of the cause is put into the new error, and the cause is chained as the next
      // exception.
      SQLException se1=SQLState.SQLException("Failed to drop index file for "+se.getMessage(),393216);
      se1.setNextException(se);
      throw se1;
    }
    finally
    {
      if(xTable!=null)
      {
        xTable.release(1,-1); // decrement use count
        xTable=null;
      }
    }
  }

}
