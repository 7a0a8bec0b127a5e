/*
 * Reads a delimited text file through a memory-mapped buffer and builds an index of byte offsets,
 * so any field of any row can be found by computing its slot. Each record holds one offset per
 * field start plus one past its end. The constructor skips a BOM and any leading lines, then finds
 * or checks the columns and maps column names to visible ordinals. It then fills the index, inline
 * or on a background thread for files over 32768 bytes, and may sample rows to choose column types
 * and sizes. Readers that need the full row count wait on the loading flag. Scanning and reading
 * move the buffer's single position, so both are synchronized on the table.
 */
package com.valsalia.sql.text;

import com.valsalia.base.IntIntMap;
import com.valsalia.concurrent.BlockCache;
import com.valsalia.concurrent.EntryCache;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockedResource;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Database;
import com.valsalia.sql.IndexLoader;
import com.valsalia.sql.common.ColumnMeta;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.sql.Types;

class MappedTextTable extends LockedResource implements Runnable, ColumnWidthProvider {
  /**
   * Handed to each TextCursor when it is built and written back by the cursor when it closes.
   */
  protected IndexLoader context;
  protected transient IntHashTable fieldCache = new IntHashTable(5);
  protected transient Object[] rowValues = null;
  protected CsvTableState tableInfo = null;

  /**
   * Normalized in the constructor; scanRecords ends a record at any byte contained here.
   */
  private byte[] lineEnding;
  private byte separator;

  protected String encoding;
  protected RandomAccessFile file;
  protected MappedByteBuffer buffer = null;
  /**
   * Set before the background thread starts, so a waiter cannot see false before indexing has
   * begun.
   */
  private boolean loading = false;
  // holds one 8-byte file offset per field start, plus one per record end
  private BlockCache recordStore;

  /**
   * Scratch buffer shared by readOffset and writeOffset, guarded by its own monitor rather than
   * the table's.
   */
  private byte[] longBuffer = new byte[8];
  private byte[] textBuffer = new byte[1024];
  private int bufferSize;

  private static final int[] sqlTypes = {Types.INTEGER, Types.BIGINT,
      Types.DOUBLE, Types.DATE, Types.TIME,
      Types.TIMESTAMP, Types.BIT};

  /**
   * Maps a column name to its record slot; ordinalMap then maps that slot to the column's visible
   * ordinal.
   */
  private volatile IntHashTable columnIndex = null;
  private IntIntMap ordinalMap = null;
  /**
   * Negative when no BOM was found; otherwise the BOM's encoding replaces the caller's encoding on
   * every read.
   */
  private int bomType;

  protected EntryCache getManager() { return TextTableStore.sharedLockPool(); }

  /**
   * The int cast is why open only maps files up to Integer.MAX_VALUE / 2.
   */
  protected void seekBuffer(long position) throws SQLException {
    this.buffer.position((int)position);
  }

  protected long bufferPosition() { return this.buffer.position(); }

  /**
   * Closes the files before returning; a failure while closing is chained onto the returned
   * exception.
   */
  protected SQLException createSqlException(IOException io) {
    SQLException sql = SQLState.SQLException(io.toString(), 393216);
    try {
      closeFiles();
    }
    catch (SQLException sql2) {
      sql.setNextException(sql2);
    }
    return sql;
  }

  /**
   * Polls every 10 ms and ignores interrupts, so it returns only when loading ends.
   */
  private void waitWhileLoading() {
    while (loading) {
      try {
        Thread.sleep(10); }
      catch (InterruptedException i) {
      }
    }
  }

  /**
   * When exact is false, this counts only the records indexed so far. With 3 columns each row uses
   * 4 slots, so 40 slots give 10 rows.
   */
  protected int getRowCount(boolean exact) {
    if (exact) waitWhileLoading();
    return getIndexSize() / (tableInfo.columns.length + 1);
  }

  /**
   * A negative stored size is computed once as the longest field of this column across all indexed
   * rows, then cached. Padded fields give negative lengths and are ignored. A width of 0 is
   * reported as 20.
   */
  public int getColumnWidth(int columnOrdinal) {
    int size = tableInfo.columns[columnOrdinal].size;
    if (size < 0) {
      size = 0;
      waitWhileLoading();
      for (int i = columnOrdinal + 1; i < getIndexSize();
           i += tableInfo.columns.length + 1) {
        int cur = (int) (readOffset(i) - readOffset(i - 1) - 1);
        if (cur > size) size = cur;
      }
      tableInfo.columns[columnOrdinal].size = size;
    }
    if (size == 0) size = 20;
    return size;
  }

  /**
   * The store holds 8 bytes per offset. An SQLException here is rethrown as an Error.
   */
  private int getIndexSize() {
    try {
      return (int)(recordStore.length() / 8);
    } catch (SQLException s) { throw new Error(s); }
  }

  private long readOffset(int index) {
    synchronized (longBuffer) {
      try {
        recordStore.read(index * 8, longBuffer, 0, 8);
        return CharUtil.toLong(longBuffer, 0, 8);
      } catch (SQLException s) { throw new Error(s); }
    }
  }

  /**
   * Always appends at the current end of the store.
   */
  private void writeOffset(long offset) throws SQLException {
    synchronized (longBuffer) {
      CharUtil.putLong(offset, longBuffer, 0, 8);
      recordStore.write(recordStore.length(), longBuffer, 0, 8);
    }
  }

  /**
   * Takes a count of offsets, not bytes.
   */
  private void truncateIndex(long position) throws SQLException {
    recordStore.setLength(position * 8);
  }

  // Scans one record from the given position, storing each field's start offset; returns the field count or -1 at end of data.
  private synchronized int scanRecords(long position) throws SQLException {
    seekBuffer(position);
    int count = 0;
    // The record's start slot, which repeats the previous record's end offset.
    writeOffset(bufferPosition());
    try {
      byte b;
      while (true) {
        b = this.buffer.get();
        if (b == separator) {
          ++count;
          writeOffset(bufferPosition());
        } else {
          if (!CsvFormat.containsByte(lineEnding, b)) continue;

          // A terminator right after the start marks an empty line. Its slot is dropped and
          // scanning resumes, so the CR and LF of a CRLF pair never produce an empty record.
          if (count == 0 && readOffset(getIndexSize() - 1) + 1 == bufferPosition()) {
            truncateIndex(getIndexSize() - 1);
            return scanRecords(bufferPosition());
          }
          ++count;
          writeOffset(bufferPosition());
          return count;
        }
      }
    }
    catch (BufferUnderflowException e) {
      // Nothing was read since the record's start, so the start slot is removed and -1 reports the
      // end of the data.
      if (count == 0 && readOffset(getIndexSize() - 1) == bufferPosition()) {
        truncateIndex(getIndexSize() - 1);
        return -1;
      }
      ++count;
      // The last record has no terminator. Adding 1 keeps the rule that a field ends one byte
      // before the next offset.
      writeOffset(bufferPosition() + 1);
      return count;
    }
  }

  /**
   * A field's text runs from its offset up to one byte before the next offset.
   */
  private synchronized String readColumn(int index, int pos, String encoding) throws SQLException {
    long position = readOffset(pos);
    long position2 = readOffset(pos + 1);
    return readText(index, position, position2, (int) (position2 - position - 1), encoding);
  }

  private synchronized String readText(int index, long position, long position2, int length, String encoding) throws SQLException {
    // The index argument carries a java.sql.Types code. For Types.LONGVARCHAR (-1), an empty field
    // reads as an empty string. Other types, and padded slots whose end offset is -1, read as
    // null.
    if (length <= 0)
      return (position2 > 0 && index == -1) ? "" : null;
    if (length > textBuffer.length) textBuffer = new byte[length];

    seekBuffer(position);
    buffer.get(textBuffer, 0, length);
    // With no encoding, the platform default charset is used. Encodings the JDK rejects fall back
    // to ByteConverter.
    if (encoding == null) return new String(textBuffer, 0, length);
    try {
      return new String(textBuffer, 0, length, encoding); }
    catch (UnsupportedEncodingException e) {
      return ByteConverter.decode(textBuffer, 0, length, encoding);
    }
  }

  protected MappedTextTable(String nm, FileDataSource src, CsvTableState tab, int access, FileOptions fo,
                     RandomAccessFile file, MappedByteBuffer buffer, long fileSize) throws SQLException {
    super(nm, src.getPath(), access, fo.readMode, fo.timeout);
    // The cache size is a quarter of maxCacheSize, but never below 262144 bytes.
    bufferSize = fo.maxCacheSize / 4;
    if (bufferSize < (1<<18)) bufferSize = 1<<18; // at least 256k
    this.file = file;
    this.buffer = buffer;

    this.tableInfo = tab;
    this.lineEnding = tableInfo.format.separatorBytes;
    // Any separator made only of CR and LF bytes becomes CRLF, so either byte ends a record.
    if (this.lineEnding == SQLState.getEOL() || ((this.lineEnding[0] == '\r' || this.lineEnding[0] == '\n') && (this.lineEnding.length == 1 || this.lineEnding[1] == '\r' || this.lineEnding[1] == '\n')))
      this.lineEnding = SQLState.CRLF;
    encoding = fo.encoding;
    tableInfo.headerSize = 0;
    byte[] head = new byte[4];
    try {
      // An IOException here is ignored, which leaves the file treated as having no BOM.
      file.seek(0); file.read(head); bomType = ByteConverter.detectBom(head);
      if (bomType >= 0) {
        byte[] bom = ByteConverter.bomBytes(bomType);
        if (bom != null) tableInfo.headerSize += bom.length;
        encoding = ByteConverter.bomEncoding(bomType);
      }
    }
    catch (IOException ig) {
    }

    // Skips format.columnCount lines after the BOM. If fewer lines exist, an exception is thrown.
    if (tableInfo.format.columnCount > 0) {
      int found = 0;
      int position = tableInfo.headerSize;
      byte b;
      try {
        seekBuffer(position);
        while (found < tableInfo.format.columnCount) {
          b = this.buffer.get();
          ++position;
          if (b == this.lineEnding[this.lineEnding.length - 1]) {
            ++found;
          }
          else if (b == this.lineEnding[0]) {
            ++found;
            // After a CR, a second CR is pushed back to end the next line. Any other byte, such as
            // the LF of CRLF, is consumed.
            if (this.buffer.get() == this.lineEnding[0])
              seekBuffer(position);
            else
              ++position;
          }
        }
      } catch (BufferUnderflowException e) {
      }
      if (found < tableInfo.format.columnCount)
        throw SQLState.SQLException("Failed to find predefined comment", 139264);
      tableInfo.headerSize = position;
    }

    recordStore = new BlockCache(fo, bufferSize);
    // The first byte of eolBytes serves as the field separator.
    separator = tableInfo.format.eolBytes[0];

    if (tableInfo.columns == null) {
      ColumnInfo current = new ColumnInfo(Types.LONGVARCHAR, 0, 0, null);
      int maxColumns = scanRecords(tableInfo.headerSize);
      if (maxColumns <= 0) {
        // When there is no data, the column count comes from format.bufferSize and the header is
        // disabled.
        maxColumns = tableInfo.format.bufferSize;
        tableInfo.format.hasHeader = false;
      } else if (tableInfo.format.hasHeader)
        tableInfo.headerSize = (int) bufferPosition();

      // A positive position scans that many records in total to find the widest. For example, 10
      // scans the first record plus 9 more. Zero scans to the end, and a negative value fixes the
      // count at -position.
      int position = tableInfo.format.position;
      if (position >= 0) {
        if (position == 0) position = Integer.MAX_VALUE;
        for (int i = 1; i < position; ++i) {
          int cur = scanRecords(bufferPosition());
          if (cur < 0) break;
          if (maxColumns < cur) maxColumns = cur;
        }
      } else
        maxColumns = -position;

      tableInfo.columns = new ColumnValue[maxColumns];

      for (int i = 0; i < tableInfo.columns.length; ++i) {
        current.setColumnName(null);
        // The size check ensures field i has an end offset before its header text is read.
        if (tableInfo.format.hasHeader && getIndexSize() > i + 1) {
          String header = readColumn(current.getSqlType(), i, encoding);
          if (header != null) header = header.trim();
          current.setColumnName(header);
        }
        if (current.getColumnName() == null) current.setColumnName("column" + (i + 1));

        tableInfo.columns[i] = new ColumnValue(current, tableInfo, encoding);
        // maxSize holds the column's slot within a record, which readColumnValue and
        // computeColumnStats use.
        tableInfo.columns[i].maxSize = i;
      }
    }
    else if (tableInfo.format.hasHeader) {
      scanRecords(tableInfo.headerSize);
      tableInfo.headerSize = (int) bufferPosition();
    }

    columnIndex = new IntHashTable(tableInfo.columns.length << 2, true);

    ordinalMap = new IntIntMap(tableInfo.columns.length);
    tableInfo.pageSize = 0;
    for (int i = 0; i < tableInfo.columns.length; ++i) {
      // Columns with this name are kept in the record layout but are excluded from name lookup and
      // the visible count.
      if ("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[i].columnName))
        tableInfo.columns[i].columnName = "_StuffedColumn";
      else {
        columnIndex.put(tableInfo.columns[i].columnName, tableInfo.columns[i].maxSize);
        ordinalMap.put(i, tableInfo.pageSize);
        ++tableInfo.pageSize;
      }
    }

    if (tableInfo.pageSize > 0) {
      if (fileSize > 32768) {
        // Only the thread then runs loadRecords, whose own assignment is redundant but harmless.
        loading = true;
        new Thread(this).start();
      }
      else loadRecords();

      // The sampled stats may overlap with background loading; computeColumnStats waits for enough
      // rows.
      if (!tableInfo.format.enabled && tableInfo.format.quoteCount >= 0) computeColumnStats(encoding);
    }
  }

  private void computeColumnStats(String enc) throws SQLException {
    // quoteCount is the number of rows to sample, and 0 means up to 32767. Sizes are tracked only
    // when it is 0.
    int sampling = tableInfo.format.quoteCount;
    if (sampling == 0) sampling = Short.MAX_VALUE;
    BatchResult[] results = BatchResult.createArray(tableInfo.columns.length, 6);
    for (int i = 0; i < results.length; ++i)
      for (int j = 0; j < sqlTypes.length; ++j)
        results[i].add(sqlTypes[j]);

    // Waits until more rows than the sample are indexed or loading ends, then caps the sample at
    // the rows present.
    while (loading && getIndexSize() / (tableInfo.columns.length + 1) <= sampling) {
      try {
        Thread.sleep(10); }
      catch (InterruptedException e) {
      }
    }
    if (sampling > getIndexSize() / (tableInfo.columns.length + 1))
      sampling = getIndexSize() / (tableInfo.columns.length + 1);

    int count = 0;
    int[][] size = tableInfo.format.quoteCount == 0 ? new int[tableInfo.columns.length][2] : null;
    for (int rowid = 1; rowid <= sampling; ++rowid) {
      int done = 0;
      for (int col = 0; col < tableInfo.columns.length; ++col) {
        ++count;
        // A column with no candidate types left is skipped. Once every column is skipped, sampling
        // stops early.
        if (results[col].size() == 0) {
          ++done;
        }
        else if (size == null)
          ColumnValue.checkValueFormat(results[col], readColumn(tableInfo.columns[col].getSqlType(), (rowid - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[col].maxSize, enc), enc, tableInfo);
        else {
          int position = (rowid - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[col].maxSize;
          long position1 = readOffset(position);
          long position2 = readOffset(position + 1);
          int length = (int)(position2 - position1 - 1);
          ColumnValue.adjustSizes(results[col], size[col],
                                  length, readText(tableInfo.columns[col].getSqlType(), position1, position2, length, enc),
                                  enc, tableInfo);
        }
      }
      if (done == tableInfo.columns.length) break;
    }
    tableInfo.recordSize = 0;
    for (int i = 0; i < tableInfo.columns.length; ++i) {
      ColumnValue col = tableInfo.columns[i];
      // sizeHint is the column's start in a row's storage layout. For storage lengths 4 and 8, the
      // hints are 0 and 4 and recordSize is 12.
      col.sizeHint = tableInfo.recordSize;
      // A type is detected only when sampling removed some candidates but not all. Otherwise the
      // column becomes VARCHAR with the tracked sizes, or keeps its type when sizes were not
      // tracked.
      if (results[i].size() > 0 && results[i].size() < sqlTypes.length)
        ColumnValue.setValueForType(col, ColumnValue.detectSqlType(results[i]), size == null ? null : size[i], tableInfo);
      else if (size != null) ColumnValue.setValueForType(col, Types.VARCHAR, size[i], tableInfo);
      tableInfo.recordSize += col.getLength();
    }
  }

  /**
   * Failures here cannot reach a caller, so they are only printed to standard error.
   */
  public void run() {
    try { loadRecords(); }
    catch (SQLException e) { System.err.println(e); }
  }

  /**
   * Rebuilds the index from headerSize, discarding offsets left by scans in the constructor.
   */
  private void loadRecords() throws SQLException {
    loading = true;
    try {
      truncateIndex(0);
      long position = tableInfo.headerSize;
      while (true) {
        int count;
        // The scan and the position read share one lock, so a concurrent readText cannot move the
        // buffer between them.
        synchronized (this) {
          count = scanRecords(position);
          if (count < 0) return;
          position = bufferPosition();
        }
        // pad short records and drop surplus fields so every record has the same number of offsets
        int remaining = tableInfo.columns.length - count;
        if (remaining > 0) {
          for (int i = 0; i < remaining; ++i)
            writeOffset(-1);
        }
        else if (remaining < 0) {
          truncateIndex(getIndexSize() + remaining);
        }
      }
    } finally {
      loading = false;
    }
  }

  public void close() throws SQLException {
    closeFiles();
  }

  /**
   * Close errors on the file are ignored. Fields are nulled so a second call does nothing.
   */
  protected void closeFiles() throws SQLException {
    if (file != null) {
      try {
        file.close();
      }
      catch (IOException ig) {
      }
      finally {
        file = null;
      }
    }
    if (recordStore != null) {
      recordStore.close();
      recordStore = null;
    }
  }

  /**
   * Returns a negative value for unknown names, and the visible ordinal otherwise.
   */
  protected int getColumnIndex(String name) throws SQLException {
    int index = columnIndex.get(name);
    return index >= 0 ? ordinalMap.get(index) : index;
  }

  protected BaseRecord createCursor(AbstractTable3 cursor, int index, String encoding) throws SQLException {
    // Converts the visible ordinal back to the column's record slot.
    return createColumnCursor(cursor, index, cursor, ordinalMap.keyOf(index), encoding);
  }

  protected IndexKey createColumnCursor(Database cursor, int index, ColumnMeta column, int colIndex, String encoding) throws SQLException {
    if (bomType >= 0) encoding = this.encoding;
    IndexKey v = new IndexKey(this, cursor, index, column, tableInfo.columns[colIndex], encoding);
    v.setFlags(1);
    return v;
  }

  protected Object readColumnValue(int rowid, ColumnValue col, String enc) throws SQLException {
    if (bomType >= 0) enc = this.encoding;
    // The slot is computed as (row - 1) × (columns + 1) + column slot. With 3 columns, row 2 and
    // slot 1, it is 5.
    return readColumn(col.getSqlType(), (rowid - 1) * (tableInfo.columns.length + 1) + col.maxSize, enc);
  }

  /**
   * Files up to Integer.MAX_VALUE / 2 bytes are mapped whole; larger ones go to MappedFileBuffer.
   */
  protected static MappedTextTable open(String name, FileDataSource src, CsvTableState tab, int access, FileOptions options) throws SQLException {
    try {
      RandomAccessFile file = src.openRandomAccess("r");
      MappedTextTable table = null;
      try {
        long fileSize = src.getLength();
        if (fileSize <= Integer.MAX_VALUE / 2)
          table = new MappedTextTable(name, src, tab, access, options, file, file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileSize), fileSize);
        else
          table = new MappedFileBuffer(name, src, tab, access, options, file, fileSize);
        return table;
      } finally {
        // The file is closed only when no table was built; otherwise the table owns it.
        if (table == null) try { file.close(); } catch (IOException ig) { }
      }
    } catch (IOException i) {
      throw SQLState.SQLException(i.toString(), 393216);
    }
  }
}
