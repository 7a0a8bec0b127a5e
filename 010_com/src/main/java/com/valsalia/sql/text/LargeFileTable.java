/*
 * Reads a delimited text file through a memory-mapped buffer and indexes every line by the byte
 * offsets of its field boundaries. findRowEnd scans one line, and when it finds fields it appends
 * a record of a 4-byte count followed by 8-byte offsets to a Backend store; lineOffsets keeps
 * where each line's record starts, so readRowBounds and loadRowOffsets can later locate any field.
 * The constructor detects a byte-order mark, skips comment lines, works out column count and
 * names, and then indexes all lines either on a daemon thread (files over 32768 bytes) or inline,
 * followed by optional sampling of rows to infer column types. Readers call waitForRows, which
 * polls until the loader has indexed enough lines or has stopped. The buffer position is shared,
 * so findRowEnd and readField are synchronized on the table, while lineOffsets, scratch and
 * rowOffsets each guard themselves by their own lock.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.CharsetUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.IndexHandlers;
import com.valsalia.sql.Column;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.ColumnLookup;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.TempIndexBuilder;
import com.valsalia.sql.ValueFetcher;
import com.valsalia.storage.AbstractTable;
import com.valsalia.storage.Backend;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.FileCache;
import com.valsalia.storage.StorageConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.sql.Types;

class LargeFileTable extends AbstractTable implements Runnable, ColumnVisitor
{

  protected TempIndexBuilder session;

  /**
   * Lent to cursors as their trailer and written back when a cursor releases the table.
   */
  protected transient IndexHandlers rowCache = new IndexHandlers();
  protected TableDescriptor tableState = null;

  private CursorOptions formatOptions;
  private boolean         singleByteCharset;
  private byte[]          lineTerminator;
  private byte            quoteChar;

  protected String                charset;
  protected RandomAccessFile      file;
  protected MappedByteBuffer buffer = null;
  private volatile boolean        loading = false;
  /**
   * For each indexed line, the store position of its boundary record; grows while the loader runs,
   * so access is locked on the list.
   */
  private LongList    lineOffsets;
  private Backend dataStore;
  /**
   * Boundaries of one row filled by loadRowOffsets; callers hold its lock while reading it.
   */
  private LongList    rowOffsets = new LongList(100L);
  /**
   * Eight-byte I/O buffer for the store's ints and longs, shared by every reader, hence the lock
   * on it.
   */
  private byte[]                  scratch = new byte[8];

  /**
   * Boundaries of the line most recently scanned by findRowEnd: the line start, then the position
   * after each separator, then the position after the terminator.
   */
  private LongList    rowEnds = new LongList(100L);
  private byte[]                  textBuffer = new byte[1024];
  private int                     blockSize;
  /**
   * Candidate types every column starts with during sampling; sampling narrows each column's list.
   */
  private static final int        [] sqlTypes =
  {
      Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME,
      Types.TIMESTAMP, Types.BIT};
  private int bomType;
  private volatile ColumnLookup columnMap;

  @Override
  protected FileCache getTableCache()
  {
    return TextTable.getSharedCache();
  }

  protected void seekTo(long position) throws SQLException
  {
    buffer.position((int)position);
  }

  protected long getPosition()
  {
    return buffer.position();
  }

  protected SQLException toSQLException(IOException e)
  {
    // Closing the file here means the table cannot keep reading after an I/O failure; a failure
    // while closing is chained behind the original error.
    SQLException ex = ErrorFactory.create(e.toString(),393216);
    try
    {
      closeFile();
    }
    catch (SQLException ex2)
    {
      ex.setNextException(ex2);
    }
    return ex;
  }

  private void waitForRows(long rowCount)
  {
    // Polls every millisecond; stops as soon as enough lines are indexed or the loader clears the
    // loading flag, so a row past the end does not wait forever.
    while (loading && getLoadedCount() < rowCount)
    {
      try
      {
        Thread.sleep(1L);
      }
      catch (InterruptedException ex)
      {}
    }
  }

  protected int countRows()
  {
    // Asking for almost Integer.MAX_VALUE rows waits until the loader is done, so the count is
    // final.
    waitForRows(Integer.MAX_VALUE - 1);
    return getLoadedCount();
  }

  protected boolean hasRow(long row) throws SQLException
  {
    waitForRows(row);
    return row <= getLoadedCount();
  }

  @Override
  public int visit(PaddedColumn column)
  {
    // A negative display size means not yet measured; the measured width is stored back so later
    // visits skip the scan.
    int width = column.displaySize;
    if (width < 0)
    {
      width = 0;
      boolean isString = false;
      switch (column.getSqlType())
      {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
          isString = true;
          break;
      }
      int sampleCount = formatOptions.maxScanRows;
      // A sample size of 0 means scan every row for string columns, but at most Short.MAX_VALUE
      // rows for others.
      if (sampleCount == 0)
      {
        sampleCount = (isString) ? (Integer.MAX_VALUE - 1) : (Short.MAX_VALUE);
      }
      waitForRows(sampleCount);
      if (sampleCount > getLoadedCount())
      {
        sampleCount = getLoadedCount();
      }
      long[] start = new long[1];
      long[] end = new long[1];
      for (int row = 0; row < sampleCount; row++)
      {
        readRowBounds(start, end, row, column.getOrdinal());
        if (start[0] >= 0)
        {
          // Field length excludes the separator byte that the end offset already counts, e.g.
          // start 3 and end 6 give 2.
          int len = (int) (end[0] - start[0] - 1);
          if (len > width)
          {
            width = len;
          }
        }
      }
      column.displaySize = width;
    }
    // A column with no non-empty sampled value reports 20 but keeps 0 stored, so it is measured
    // again next time.
    if (width == 0)
    {
      width = 20;
    }
    return width;
  }

  private int getLoadedCount()
  {
    synchronized (lineOffsets)
    {
      return lineOffsets.size();
    }
  }

  private void loadRowOffsets(long row)
  {
    long offset;
    synchronized (lineOffsets)
    {
      offset = lineOffsets.get(row);
    }
    rowOffsets.setSize(0);
    synchronized (scratch)
    {
      try
      {
        dataStore.readAt(offset, scratch, 0, 4);
        // The stored count is the number of boundaries, one more than the number of fields.
        int count = ByteUtil.readInt(scratch, 0, 4);
        long pos = offset + 4;
        for (int i = 0; i < count; i++)
        {
          dataStore.readAt(pos, scratch, 0, 8);
          rowOffsets.add(ByteUtil.readLong(scratch, 0, 8));
          pos += 8;
        }
      }
      catch (SQLException ex)
      {
        throw new Error(ex);
      }
    }
  }

  private void readRowBounds(long[] start, long[] end, long row, int col)
  {
    long offset;
    synchronized (lineOffsets)
    {
      offset = lineOffsets.get(row);
    }
    synchronized (scratch)
    {
      try
      {
        dataStore.readAt(offset, scratch, 0, 4);
        int count = ByteUtil.readInt(scratch, 0, 4);
        // A row whose record holds too few boundaries for this column yields -1 for both ends,
        // which readField turns into null.
        if (count > col + 1)
        {
          // Skip the 4-byte count and col 8-byte offsets to reach this column's start; its end is
          // the next offset.
          offset += 4 + col * 8;
          dataStore.readAt(offset, scratch, 0, 8);
          start[0] = ByteUtil.readLong(scratch, 0, 8);
          dataStore.readAt(offset + 8, scratch, 0, 8);
          end[0] = ByteUtil.readLong(scratch, 0, 8);
          return;
        }
      }
      catch (SQLException ex)
      {
        throw new Error(ex);
      }
    }
    start[0] = end[0] = -1;
  }

  private synchronized int findRowEnd(long dataStart) throws SQLException
  {
    seekTo(dataStart);
    rowEnds.setSize(0);
    rowEnds.add(getPosition());
    try
    {
      while (true)
      {
        byte b = buffer.get();
        // Every byte equal to quoteChar counts as a field boundary, recorded as the position just
        // after it; scanning of the line continues.
        if (b == quoteChar)
        {
          rowEnds.add(getPosition());
          continue;
        }
        boolean lineEnded = false;
        if (singleByteCharset)
        {
          // For single-byte charsets any line-end byte ends the line, so both single and paired
          // terminators are handled byte by byte.
          lineEnded = CharsetUtil.isLineEndByte(b);
        }
        else if (b == lineTerminator[0])
        {
          if (lineTerminator.length == 1)
          {
            lineEnded = true;
          }
          else
          {
            lineEnded = true;
            long saved = getPosition();
            // For a multi-byte terminator the rest must follow at once; otherwise the position is
            // restored so the bytes read ahead are scanned again.
            for (int i = 1; i < lineTerminator.length; i++)
            {
              if (buffer.get() != lineTerminator[i])
              {
                lineEnded = false;
                seekTo(saved);
                break;
              }
            }
          }
        }
        if (lineEnded)
        {
          // A line holding nothing but its one terminator byte is not recorded and returns 0
          // fields, which scanAllRows treats as an empty line.
          if ( (rowEnds.size() == 1) &&
              (rowEnds.get(rowEnds.size() - 1) + 1 == getPosition()))
          {
            break;
          }
          rowEnds.add(getPosition());
          break;
        }
      }
    }
    catch (java.nio.BufferUnderflowException bue)
    {
      // End of buffer with no boundaries means no line is left; otherwise the end is placed one
      // past the last byte, so "xy" at end of file gives end 3 and length 2 like a terminated
      // line.
      if (rowEnds.size() == 1)
      {
        return -1;
      }
      rowEnds.add(1 + getPosition());
    }
    if (rowEnds.size() > 1)
    {
      long recordStart;
      synchronized (scratch)
      {
        // Record layout: 4-byte boundary count, then each boundary as 8 bytes, appended at the end
        // of the store.
        recordStart = dataStore.getLength();
        ByteUtil.writeValue(rowEnds.size(), scratch, 0, 4);
        dataStore.writeAt(dataStore.getLength(), scratch, 0, 4);
        for (int i = 0; i < rowEnds.size(); i++)
        {
          ByteUtil.writeValue(rowEnds.get(i), scratch, 0, 8);
          dataStore.writeAt(dataStore.getLength(), scratch, 0, 8);
        }
      }
      synchronized (lineOffsets)
      {
        lineOffsets.add(recordStart);
      }
    }
    // Returns the number of fields found, e.g. 2 for "ab,c", 0 for an empty line, -1 at end of
    // file.
    return rowEnds.size() - 1;
  }

  private synchronized String readField(int type, long start, long end,
                                        String encoding) throws SQLException
  {
    int length = (int) (end - start - 1);
    if (length <= 0)
    {
      // An empty field reads as "" only for LONGVARCHAR columns and only when a real end offset
      // exists; a missing field (end -1) is always null.
      return (end > 0 && type == Types.LONGVARCHAR) ? "" : null;
    }
    if (length > textBuffer.length)
    {
      // The buffer only grows, so it ends up as large as the longest field read so far.
      textBuffer = new byte[length];
    }
    seekTo(start);
    buffer.get(textBuffer, 0, length);
    if (encoding == null)
    {
      // Without an encoding the platform's default charset decodes the bytes.
      return new String(textBuffer, 0, length);
    }
    try
    {
      return new String(textBuffer, 0, length, encoding);
    }
    catch (UnsupportedEncodingException ex)
    {
      return StringCodec.decodeFallback(textBuffer,0, length,encoding);
    }
  }

  protected LargeFileTable(String name, DiskFile diskFile,
                           TableDescriptor descriptor, int createFlag,
                           StorageConfig config, RandomAccessFile randomAccessFile, MappedByteBuffer mappedBuffer,
                           long file_length

                          ) throws SQLException
  {
    super(name, diskFile.getLocation(), createFlag, config.cacheMode, config.delayedCloseMillis);
    // Store block size is a quarter of the cache size but never below 256 KiB.
    blockSize = config.maxCacheSize / 4;

    if (blockSize < 256 * 1024)
    {
      blockSize = 256 * 1024;
    }

    this.file = randomAccessFile;
    buffer = mappedBuffer;
    tableState = descriptor;
    formatOptions = descriptor.options;
    charset = config.charset;
    descriptor.dataStart = 0;
    byte[] bom = new byte[4];
    try
    {
      randomAccessFile.seek(0);
      randomAccessFile.read(bom);
      bomType = StringCodec.detectBom(bom);
      // A recognised byte-order mark moves the data start past the mark and replaces the
      // configured charset with the one the mark implies.
      if (bomType >= 0)
      {
        byte[] bomBytes = StringCodec.getBomBytes(bomType);
        if (bomBytes != null)
        {
          descriptor.dataStart += bomBytes.length;
        }
        charset = StringCodec.getBomCharset(bomType);
      }
    }
    catch (IOException ex)
    {}

    // Byte-wise line-end detection is used only for single-byte charsets with no mark or mark type
    // 0.
    this.singleByteCharset = CharsetUtil.isSingleByte(charset) &&
            (bomType < 0 || bomType == 0);

    this.lineTerminator = ObjectUtil.getTerminatorBytes(formatOptions.eol,charset);

    // Skips commentLength lines. A first terminator byte consumes the next byte only when that byte
    // is the terminator's last one; any other byte is read again. Too few terminators before end
    // of file is an error.
    if (formatOptions.commentIndex > 0)
    {
      int terminatorCount = 0;
      int pos = descriptor.dataStart;
      try
      {
        seekTo(pos);
        while (terminatorCount < formatOptions.commentIndex)
        {
          int ret = buffer.get();
          pos++;
          if (ret == lineTerminator[lineTerminator.length - 1])
          {
            terminatorCount++;
          }
          else if (ret == lineTerminator[0])
          {
            terminatorCount++;
            if (buffer.get() == lineTerminator[lineTerminator.length - 1])
            {
              pos++;
            }
            else
            {
              seekTo(pos);
            }
          }
        }
      }
      catch (java.nio.BufferUnderflowException ex)
      {}
      if (terminatorCount < formatOptions.commentIndex)
      {
        throw ErrorFactory.create("Failed to find predefined comment",139264);
      }
      descriptor.dataStart = pos;
    }
    lineOffsets = new LongList(100L);
    dataStore = Backend.open(config, blockSize);
    quoteChar = (byte) formatOptions.quoter.charAt(0);
    if (descriptor.columns == null)
    {
      SqlType ct = new SqlType(Types.LONGVARCHAR,
                               0,
                               0,
                               null);
      // The first line's field count is the starting column count; with a header this line is the
      // header and data starts right after it.
      int maxCount = findRowEnd(descriptor.dataStart);
      if (maxCount <= 0)
      {
        // A file with no fields gets the configured empty-file column count and cannot have a
        // header.
        maxCount = formatOptions.emptyFileColumnCount;
        formatOptions.header = false;
      }
      else
      {
        if (formatOptions.header)
        {
          descriptor.dataStart = (int) getPosition();
        }
      }
      // A maxScanRows4ColumnCount of 0 scans every line for the widest. A positive value scans that many lines
      // in total, counting the first. A negative value fixes the count at its negative without
      // scanning.
      int terminatorCount = formatOptions.maxScanRows4ColumnCount;
      if (terminatorCount >= 0)
      {
        if (terminatorCount == 0)
        {
          terminatorCount = Integer.MAX_VALUE;
        }
        for (int i = 1; i < terminatorCount; i++)
        {
          // Each call continues from where the previous line ended, so the lines are scanned in
          // file order.
          int count = findRowEnd(getPosition());
          if (count >= 0)
          {
            if (maxCount < count)
            {
              maxCount = count;
            }
          }
          else
          {
            break;
          }
        }
      }
      else
      {
        maxCount = -terminatorCount;
      }
      descriptor.columns = new PaddedColumn[maxCount];
      for (int i = 0; i < descriptor.columns.length; i++)
      {
        ct.setColumnName( (String) null);
        if (formatOptions.header)
        {
          if (i == 0)
          {
            loadRowOffsets(0);
          }
          if (rowOffsets.size() > i + 1)
          {
            long start = rowOffsets.get(i);
            long end = rowOffsets.get(i + 1);
            String text = readField(ct.getSqlType(),
                                    start, end,
                                    charset);
            if (text != null)
            {
              text = text.trim();
            }
            ct.setColumnName(text);
          }
        }
        if (ct.getColumnName() == null)
        {
          // Generated names are 1-based, e.g. the third unnamed column is column3.
          ct.setColumnName("column" + (i + 1));
        }
        descriptor.columns[i] = new PaddedColumn(ct, descriptor, charset);
        descriptor.columns[i].setOrdinal(i);
      }
    }
    else if (formatOptions.header)
    {
      findRowEnd(descriptor.dataStart);
      // With columns already known, the header line is still scanned only to move the data start
      // past it.
      descriptor.dataStart = (int) getPosition();
    }

    for ( int ti=0;ti<descriptor.columns.length;ti++ )
    {
      // Columns whose text is _StuffedColumn in any case get that exact spelling and become
      // read-only.
      if ( "_StuffedColumn".equalsIgnoreCase(descriptor.columns[ti].getText()) ) {
        descriptor.columns[ti].setRawValue("_StuffedColumn");
        descriptor.columns[ti].setReadOnly(true);
      }
    }

    getColumnMap().allocateAndAdd(descriptor.columns, charset);

    descriptor.rowCount = getColumnMap().getPrimaryCount();
    if (descriptor.rowCount > 0)
    {
      // The loading flag is set before the thread starts, so waitForRows called right after the
      // constructor already blocks until lines are indexed.
      if (file_length > 32768) {
        Thread loader = new Thread(this);
        loader.setDaemon(true);
        loading = true;
        loader.start();
      } else {
        scanAllRows();
      }

      if (formatOptions.deferred || formatOptions.maxScanRows < 0)
      {
        // Type sampling is skipped in deferred mode or with a negative sample row count
      }
      else
      {
        loadAllRows(charset);
      }
    }
  }

  private void loadAllRows(String characterSet) throws SQLException
  {
    int sampleRows = formatOptions.maxScanRows;
    if (sampleRows == 0)
    {
      sampleRows = Short.MAX_VALUE;
    }
    // Each column gets a candidate list of the seven types in sqlTypes, narrowed by each sampled
    // value.
    IntList[] cs = IntList.create(tableState.columns.length, 6);
    for (int i = 0; i < cs.length; i++)
    {
      cs[i].setTypes(sqlTypes);
    }
    while (loading && getLoadedCount() < sampleRows)
    {
      try
      {
        Thread.sleep(1L);
      }
      catch (InterruptedException ex1)
      {}
    }
    if (sampleRows > getLoadedCount())
    {
      sampleRows = getLoadedCount();
    }
    int colCount = tableState.columns.length;

    // Column sizes are tracked only when every row is scanned
    int [][] scans = formatOptions.maxScanRows == 0?new int[colCount][2]:null;
    // Rows are 1-based here but the index is 0-based, hence row - 1.
    for (int row = 1; row <= sampleRows; row++)
    {
      int nullCount = 0;
      synchronized (rowOffsets)
      {
        loadRowOffsets(row - 1);
        int j = 0;
        for (; j < colCount && j + 1 < rowOffsets.size(); j++)
        {
          long start = rowOffsets.get(j);
          long end = rowOffsets.get(j + 1);
          // A column with no candidate type left is skipped and counted; when every column is in
          // that state sampling stops early.
          if (cs[j].getCount() == 0)
          {
            nullCount++;
            continue;
          }
          if ( scans == null ) {
            PaddedColumn.convertStringCandidates(cs[j],
                                                 readField(tableState.columns[j].getSqlType(),
                start, end, characterSet),
                                                 characterSet, tableState);
          } else {
            PaddedColumn.updateWidthAndScale(cs[j], scans[j],(int) (end - start - 1),
                                             readField(tableState.columns[j].getSqlType(),
              start, end, characterSet),
                                             characterSet, tableState);
          }
        }
      }
      if (nullCount == colCount)
      {
        break;
      }
    }
    tableState.recordSize = 0;
    for (int i = 0; i < colCount; i++)
    {
      PaddedColumn col = tableState.columns[i];
      // Each column's offset in the fixed-width record is the sum of the precisions before it,
      // e.g. precisions 10, 5 and 8 give offsets 0, 10 and 15 and a record size of 23.
      col.precision2 = tableState.recordSize;
      // A type is chosen only when sampling narrowed the candidates to some but not all of them;
      // with full scans an unnarrowed column becomes VARCHAR with the measured size.
      if (cs[i].getCount() > 0 && cs[i].getCount() < sqlTypes.length)
      {
        int type = PaddedColumn.detectSqlType(cs[i]);
        PaddedColumn.applyTypedValue(col, type,scans==null?null:scans[i], tableState);
      }
      else if ( scans != null )
      {
        PaddedColumn.applyTypedValue(col, Types.VARCHAR,scans[i], tableState);
      }
      tableState.recordSize += col.getPrecision();
    }
  }

  @Override
  public void run()
  {
    try
    {
      scanAllRows();
    }
    catch (SQLException ex)
    {
      System.err.println(ex);
    }
    finally {
      // Clearing the flag in finally lets waiting readers proceed even when indexing fails.
      loading = false;
    }
  }

  private void scanAllRows() throws SQLException
  {
    synchronized (lineOffsets)
    {
      // Lines scanned while finding the column count were also added to the index, so it is
      // emptied to start afresh at the data start, which leaves any header line out.
      lineOffsets.setSize(0);
    }
    long fileEnd;
    try
    {
      fileEnd = file.length();
    }
    catch (IOException ex)
    {
      throw toSQLException(ex);
    }
    for (long dataStart = tableState.dataStart; ;)
    {
      // Each successful call appends one line's record to the index.
      int terminatorCount = findRowEnd(dataStart);
      if (terminatorCount < 0)
      {
        break;
      }
      if (terminatorCount == 0)
      {
        // An empty line holds only its single terminator byte.
        dataStart++;
        continue;
      }
      // The next line starts right after the last boundary, which for a terminated line is just
      // past its terminator.
      dataStart = rowEnds.get(rowEnds.size() - 1);
      if (dataStart > fileEnd)
      {
        // The last line had no terminator, so the file is done.
        break;
      }
    }
  }

  @Override
  public void close() throws SQLException
  {
    closeFile();
  }

  protected void closeFile() throws SQLException
  {
    if (file != null)
    {
      try
      {
        file.close();
      }
      catch (IOException ex)
      {}
      finally
      {
        // The reference is cleared even if closing fails, so a second call does not close again.
        file = null;
      }
    }
    if (dataStore != null)
    {
      dataStore.close();
      dataStore = null;
    }
  }

  protected ColumnLookup getColumnMap() throws SQLException
  {
    // Created on first use; the constructor fills it via allocateAndAdd before any lookup runs.
    if (columnMap == null)
    {
      columnMap = new ColumnLookup();
    }
    return columnMap;
  }

  /** The column under KEY: a column reference, or a column name as the table's charset reads it. */
  protected Column findColumn(Object key) throws SQLException
  {
    return columnMap.findByKey(key);
  }

  protected final Column getColumnByIndex(int index)
  {
    return columnMap.getAt(index);
  }

  protected final int getColumnIndex(Column col)
  {
    return columnMap.indexOf(col);
  }

  protected ColumnValue createCell(ValueFetcher owner, StatementInfo info,
                                   int cursorId, Column col,
                                   String encoding) throws SQLException
  {
    // When the file carried a byte-order mark, the table's charset overrides any caller encoding;
    // readCell and readRow do the same.
    if ( bomType>=0 ) encoding=this.charset;
    ColumnValue expr = new CachedTextRecord(this, owner, info, cursorId, col,
                                            encoding);
    expr.setNullability(1);
    return expr;
  }

  protected Object readCell(long rowNumber, Column col, String encoding) throws
      SQLException
  {
    if ( bomType>=0 ) encoding=this.charset;
    long[] start = new long[1];
    long[] end = new long[1];
    // Row numbers from cursors are 1-based, the index is 0-based.
    readRowBounds(start, end, rowNumber - 1, col.getOrdinal());
    return readField(col.getSqlType(), start[0], end[0], encoding);
  }

  protected Object [] readRow(long row,int column,String encoding) throws SQLException
  {
    if ( bomType>=0 ) encoding=this.charset;
    synchronized (rowOffsets)
    {
      loadRowOffsets(row - 1);
      int size = rowOffsets.size();
      Object [] ret = null;
      // A row with fewer than two boundaries yields null; otherwise each field is read as VARCHAR,
      // so empty fields become null.
      if (size>1) {
        ret = new Object[size-1];
        for (int i = 1; i < size; i++)
        {
          ret[i-1] = readField(Types.VARCHAR,rowOffsets.get(i-1),rowOffsets.get(i),encoding);
        }
      }
      return ret;
    }
  }

  protected static LargeFileTable open(String tableName, DiskFile diskFile,
                                       TableDescriptor descriptor, int createFlag, StorageConfig config)
      throws SQLException
  {
    RandomAccessFile randomAccessFile = null;
    try
    {
      randomAccessFile = new RandomAccessFile(diskFile.getFile(), "r");
      long fileSize = diskFile.getLength();
      if ( fileSize>0 ) {
        byte[] bom = new byte[4];
        randomAccessFile.seek(0);
        randomAccessFile.read(bom);
        int bomType = StringCodec.detectBom(bom);
        // Files with a byte-order mark of any type other than 0 are not opened here; null is
        // returned after the file is closed.
        if ( bomType>=0 && bomType!=0 ) {
          randomAccessFile.close();
          return null;
        }
      }
      // Files up to 0x3FFFFFFF bytes are mapped whole into memory; larger ones are handed to
      // HugeFileTable.
      if (fileSize <= 0x3FFFFFFF)
      {
        MappedByteBuffer mappedBuffer = randomAccessFile.getChannel().map(
            FileChannel.MapMode.READ_ONLY, 0L, fileSize);

        return new LargeFileTable(tableName, diskFile, descriptor,
                           createFlag, config, randomAccessFile, mappedBuffer, fileSize
                          );
      } else
      {
        return new HugeFileTable(tableName, diskFile, descriptor,
                                 createFlag, config, randomAccessFile, fileSize);
      }
    }
    catch (SQLException ex)
    {
      // The file opened here is closed on every failure path before the error is passed on.
      try
      {
        randomAccessFile.close();
      }
      catch (IOException ignored)
      {
      }
      throw ex;
    }
    catch (IOException ex)
    {
      try
      {
        if (randomAccessFile != null)
          randomAccessFile.close();
      }
      catch (IOException ignored)
      {
      }
      throw ErrorFactory.create(ex.toString(),393216);
    }
  }
}
