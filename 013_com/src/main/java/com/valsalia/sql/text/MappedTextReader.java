/*
 * Indexes a memory-mapped delimited text file and reads field values from it. For each record, the
 * byte positions bounding its fields go into a scratch page store as a 4-byte count followed by
 * that many 8-byte positions, and rowOffsets records where each row's entry starts. Field i of a
 * row spans from boundary i up to one byte before boundary i + 1. The constructor detects a
 * byte-order mark, skips configured leading lines, derives column names and count from the first
 * records and registers the columns. It then indexes the rows, at once or, for files over 32768
 * bytes, in a background daemon thread that callers wait on through waitForRows. Values are read
 * by seeking the shared buffer to stored boundaries and decoding the bytes, and optional sampling
 * infers column SQL types.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Encodings;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.IntList;
import com.dorlafen.global.NameReference;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.TextChars;
import com.valsalia.concurrent.Cache;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.concurrent.ScratchFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.LongList;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnRegistry;
import com.valsalia.sql.ConnectionContext;
import com.valsalia.sql.Expression;
import com.valsalia.sql.QueryContext;
import com.valsalia.sql.SessionCache;
import com.valsalia.table.TableInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedTextReader extends SharedResource implements Runnable, QuoteListener {

   protected ConnectionContext connection;
   protected transient SessionCache sessionCache = new SessionCache();
   /**
    * Its blockSize is the byte where row data begins, and after construction its pageIndex holds
    * the registered column count.
    */
   protected CsvTableInfo tableInfo = null;
   /**
    * Its comment string supplies the line terminator and the first char of quoter the field
    * delimiter. columnCount gives the number of leading lines to skip, decimals the records
    * sampled for the column count, and scanRows the rows sampled for widths and types.
    */
   private CsvOptions header;
   /**
    * When true, any single line-break byte ends a record instead of only the exact terminator
    * sequence.
    */
   private boolean trimWhitespace;
   private byte[] lineTerminator;
   private byte fieldDelimiter;
   protected String charset;
   protected RandomAccessFile file;
   protected MappedByteBuffer buffer = null;
   /**
    * Set before the background scan starts and cleared when it ends; waiters poll it.
    */
   private boolean loading = false;
   /**
    * Page-store position of each indexed row's boundary entry, in row order.
    */
   private LongList rowOffsets;
   private ScratchFile pageStore;
   /**
    * Boundaries of the row last loaded by loadOffsets; shared, so callers that read it lock on it.
    */
   private LongList rowStarts = new LongList(100);
   /**
    * Eight-byte I/O buffer for page-store reads and writes, guarded by locking on itself.
    */
   private byte[] scratch = new byte[8];
   /**
    * Boundaries of the record being scanned; the last one is where the next record starts.
    */
   private LongList recordEnds = new LongList(100);
   /**
    * Reused decode buffer, grown to the longest field read and never shrunk.
    */
   private byte[] textBuffer = new byte[1024];
   private int chunkSize;
   private static final int[] sqlTypes;
   /**
    * Negative when no byte-order mark was found.
    */
   private int bomType;
   private volatile ColumnRegistry columns;
   /**
    * Failure of the background scan, rethrown by getRowCount and ensureRows.
    */
   private volatile SQLException scanError;


   protected Cache getCache() {
      return TextTable.getSharedPool();
   }

   /**
    * Positions are cast to int; open maps only files up to 1073741823 bytes, so they fit. One past
    * the end, where an unterminated last row ends, stops at the end.
    */
   protected void seekTo(long position) throws SQLException {
      this.buffer.position((int)Math.min(position, (long)this.buffer.limit()));
   }

   protected long getPosition() {
      return (long)this.buffer.position();
   }

   /**
    * Turns an I/O failure into an SQLException and closes the file and page store; a failure while
    * closing is chained as the next exception.
    */
   protected SQLException wrapIOException(IOException cause) {
      SQLException error = SqlErrors.create(cause.toString(), 393216);

      try {
         this.closeFile();
      } catch (SQLException closeError) {
         error.setNextException(closeError);
      }

      return error;
   }

   // Blocks while the background scan is still running and has not reached the requested row count.
   private void waitForRows(int rows) {
      // Polls every millisecond, and returns at once when no scan is running, whatever the count.
      while(this.loading && this.getOffsetCount() < rows) {
         try {
            Thread.sleep(1L);
         } catch (InterruptedException ignored) {
            ;
         }
      }

   }

   protected int getRowCount() throws SQLException {
      // Integer.MAX_VALUE - 1 rows cannot be reached, so this waits for the whole scan to end.
      this.waitForRows(Integer.MAX_VALUE - 1);
      if(this.scanError != null) {
         throw this.scanError;
      }

      return this.getOffsetCount();
   }

   protected boolean ensureRows(int rows) throws SQLException {
      this.waitForRows(rows);
      // A failed background scan leaves a partial row index, so its error is given instead.
      if(this.scanError != null) {
         throw this.scanError;
      }

      // Rows are 1-based, so row n exists once at least n rows are indexed.
      return rows <= this.getOffsetCount();
   }

   /**
    * Returns the column's longest field length over the sampled rows, cached in cachedWidth, where
    * a negative value means not yet computed. When the longest length is 0, 20 is returned, though
    * 0 stays cached.
    */
   public int computeWidth(ColumnInfo column) {
      int width = column.cachedWidth;
      if(width < 0) {
         width = 0;
         boolean variableLength = false;
         // Binary and character types (java.sql.Types LONGVARBINARY, VARBINARY, LONGVARCHAR,
         // VARCHAR) scan every row by default; other types scan only the first 32767.
         switch(column.getSqlType()) {
         case -4:
         case -3:
         case -1:
         case 12:
            variableLength = true;
            break;
         default:
            break;
         }

         // A nonzero scanRows sets the limit for every type.
         int rowLimit = this.header.scanRows;
         if(rowLimit == 0) {
            rowLimit = variableLength?Integer.MAX_VALUE - 1:32767;
         }

         this.waitForRows(rowLimit);
         if(rowLimit > this.getOffsetCount()) {
            rowLimit = this.getOffsetCount();
         }

         long[] starts = new long[1];
         long[] ends = new long[1];

         for(int row = 0; row < rowLimit; ++row) {
            this.readRowBounds(starts, ends, row, column.getFieldIndex());
            if(starts[0] >= 0L) {
               // The end boundary lies one byte past the delimiter, so bounds 10 and 14 give a
               // 3-byte field.
               int length = (int)(ends[0] - starts[0] - 1L);
               if(length > width) {
                  width = length;
               }
            }
         }

         column.cachedWidth = width;
      }

      if(width == 0) {
         width = 20;
      }

      return width;
   }

   private int getOffsetCount() {
      return this.rowOffsets.size();
   }

   // Loads the field boundaries of the given row into rowStarts.
   private void loadOffsets(int row) {
      // Reads the 4-byte boundary count at the row's entry, then each 8-byte boundary; a
      // page-store failure is rethrown as an Error.
      long position = this.rowOffsets.get(row);
      this.rowStarts.setSize(0);
      synchronized(this.scratch) {
         try {
            this.pageStore.read(position, this.scratch, 0, 4);
            int count = ByteUtil.readInt(this.scratch, 0, 4);

            for(position += 4L; count > 0; --count) {
               this.pageStore.read(position, this.scratch, 0, 8);
               this.rowStarts.add(ByteUtil.readLong(this.scratch, 0, 8));
               position += 8L;
            }
         } catch (SQLException e) {
            throw new Error(e);
         }
      }

   }

   private void readRowBounds(long[] starts, long[] ends, int row, int field) {
      long position = this.rowOffsets.get(row);
      synchronized(this.scratch) {
         try {
            this.pageStore.read(position, this.scratch, 0, 4);
            // A field exists only if the row has a boundary after it: with 3 boundaries (2
            // fields), field 1 passes since 3 > 2, and field 2 does not. Field f's start is at
            // entry + 4 + 8f, and its end is in the next 8 bytes.
            if(ByteUtil.readInt(this.scratch, 0, 4) > field + 1) {
               long fieldPosition = position + 4L + (long)(field * 8);
               this.pageStore.read(fieldPosition, this.scratch, 0, 8);
               starts[0] = ByteUtil.readLong(this.scratch, 0, 8);
               fieldPosition += 8L;
               this.pageStore.read(fieldPosition, this.scratch, 0, 8);
               ends[0] = ByteUtil.readLong(this.scratch, 0, 8);
               return;
            }
         } catch (SQLException e) {
            throw new Error(e);
         }
      }

      // Missing fields get -1 bounds, which readString turns into null.
      ends[0] = starts[0] = -1L;
   }

   // Scans one record starting at the given position and stores its field boundaries;
   // returns the number of fields, or -1 at the end of the data.
   private synchronized int scanRecords(long start) throws SQLException {
      // Runs under the object lock because it moves the shared buffer position, as readString
      // does.
      this.seekTo(start);
      this.recordEnds.setSize(0);
      // The first boundary is the record start, and one more follows each delimiter and the
      // terminator. For "a,b\n" at 0, the boundaries are 0, 2 and 4, giving two one-byte fields.
      this.recordEnds.add(this.getPosition());

      try {
         while(true) {
            byte current = this.buffer.get();
            if(current == this.fieldDelimiter) {
               this.recordEnds.add(this.getPosition());
            } else {
               boolean endOfRecord = false;
               if(this.trimWhitespace) {
                  endOfRecord = TextChars.isLineBreak(current);
               } else if(current == this.lineTerminator[0]) {
                  if(this.lineTerminator.length == 1) {
                     endOfRecord = true;
                  } else {
                     // If the rest of a multi-byte terminator does not follow, the position is
                     // restored after its first byte, which then stays part of the field.
                     long mark = this.getPosition();
                     endOfRecord = true;

                     for(int i = 1; i < this.lineTerminator.length; ++i) {
                        byte next = this.buffer.get();
                        if(next != this.lineTerminator[i]) {
                           endOfRecord = false;
                           this.seekTo(mark);
                           break;
                        }
                     }
                  }
               }

               if(endOfRecord) {
                  // A terminator right at the record start is an empty line: the start boundary
                  // moves past it, nothing is stored, and 0 is returned.
                  if(this.recordEnds.size() == 1 && this.recordEnds.get(this.recordEnds.size() - 1) + 1L == this.getPosition()) {
                     this.recordEnds.setSize(0);
                     this.recordEnds.add(this.getPosition());
                     break;
                  }

                  this.recordEnds.add(this.getPosition());
                  break;
               }
            }
         }
      } catch (BufferUnderflowException endOfData) {
         // Underflow marks the end of the mapped data; with no bytes read since the start, there
         // is no record. Otherwise the last field is closed one past the final byte, so the length
         // formula treats it like a terminated field.
         if(this.recordEnds.size() == 1) {
            return -1;
         }

         this.recordEnds.add(this.getPosition() + 1L);
      }

      // Empty lines store nothing; other records are appended to the page store, and their entry
      // position is added to rowOffsets.
      if(this.recordEnds.size() > 1) {
         long rowPosition = this.pageStore.length();
         synchronized(this.scratch) {
            ByteUtil.writeInt(this.recordEnds.size(), this.scratch, 0, 4);
            this.pageStore.write(this.pageStore.length(), this.scratch, 0, 4);

            for(int i = 0; i < this.recordEnds.size(); ++i) {
               ByteUtil.writeLong(this.recordEnds.get(i), this.scratch, 0, 8);
               this.pageStore.write(this.pageStore.length(), this.scratch, 0, 8);
            }
         }

         this.rowOffsets.add(rowPosition);
      }

      return this.recordEnds.size() - 1;
   }

   private synchronized String readString(int sqlType, long start, long end, String encoding) throws SQLException {
      // The length excludes the delimiter or terminator byte after the field. An empty field reads
      // as "" for LONGVARCHAR (-1) and as null for other types, and missing fields, with end -1,
      // read as null.
      int length = (int)(end - start - 1L);
      if(length <= 0) {
         return end > 0L && sqlType == -1?"":null;
      } else {
         if(length > this.textBuffer.length) {
            this.textBuffer = new byte[length];
         }

         this.seekTo(start);
         this.buffer.get(this.textBuffer, 0, length);
         // A null encoding decodes with the platform default charset; names the JDK does not
         // support fall back to Encodings.decode.
         if(encoding == null) {
            return new String(this.textBuffer, 0, length);
         } else {
            try {
               return new String(this.textBuffer, 0, length, encoding);
            } catch (UnsupportedEncodingException e) {
               return Encodings.decode(this.textBuffer, 0, length, encoding);
            }
         }
      }
   }

   protected MappedTextReader(String name, VirtualFile tableFile, CsvTableInfo info, int mode, ConnectionConfig options, RandomAccessFile file, MappedByteBuffer buffer, long length) throws SQLException {
      super(name, tableFile.getName(), mode, options.lockType, options.timeout);
      // The page-store chunk is a quarter of the buffer size but at least 262144 bytes, so a
      // 524288 buffer gives 131072, which is raised to 262144.
      this.chunkSize = options.bufferSize / 4;
      if(this.chunkSize < 262144) {
         this.chunkSize = 262144;
      }

      this.file = file;
      this.buffer = buffer;
      this.tableInfo = info;
      this.header = info.options;
      this.charset = options.charset;
      info.blockSize = 0;
      byte[] bom = new byte[4];

      try {
         // A byte-order mark moves the data start past its bytes and replaces the configured
         // charset with the mark's; a failed read is ignored.
         file.seek(0L);
         file.read(bom);
         this.bomType = Encodings.detectBom(bom);
         if(this.bomType >= 0) {
            byte[] bomBytes = Encodings.getBomBytes(this.bomType);
            if(bomBytes != null) {
               info.blockSize += bomBytes.length;
            }

            this.charset = Encodings.getBomCharset(this.bomType);
         }
      } catch (IOException ignored) {
         ;
      }

      // Any line-break byte ends a record when the terminator is a newline string and the file has
      // no mark or mark type 0; otherwise only the exact terminator bytes do.
      this.trimWhitespace = TextChars.isNewline(this.header.comment) && (this.bomType < 0 || this.bomType == 0);
      this.lineTerminator = ObjectUtil.toBytes(this.header.comment, this.charset);
      if(this.header.columnCount > 0) {
         // Skip the configured number of leading lines.
         int skipped = 0;
         int position = info.blockSize;

         try {
            this.seekTo((long)position);

            while(skipped < this.header.columnCount) {
               byte current = this.buffer.get();
               ++position;
               // The last terminator byte ends a line. A first byte that differs from the last
               // also counts a line, and the byte after it is consumed only if it is the last
               // byte; otherwise it is re-read as the next line. So CRLF counts once, CRCR counts
               // twice and a bare CR keeps the next line's first byte.
               if(current == this.lineTerminator[this.lineTerminator.length - 1]) {
                  ++skipped;
               } else {
                  if(current != this.lineTerminator[0]) {
                     continue;
                  }

                  ++skipped;
                  if(this.buffer.get() != this.lineTerminator[this.lineTerminator.length - 1]) {
                     this.seekTo((long)position);
                  } else {
                     ++position;
                  }
               }
            }
         } catch (BufferUnderflowException ignored) {
            ;
         }

         // Fewer lines than requested is an error; otherwise data begins right after the skipped
         // lines.
         if(skipped < this.header.columnCount) {
            throw SqlErrors.create("Failed to find predefined comment", 139264);
         }

         info.blockSize = position;
      }

      this.rowOffsets = new LongList(100);
      this.pageStore = ScratchFile.create(options, this.chunkSize);
      // Only the first character of the quoter setting is used, narrowed to one byte.
      this.fieldDelimiter = (byte)this.header.quoter.charAt(0);
      if(info.columns == null) {
         ColumnDefinition descriptor = new ColumnDefinition(-1, 0, 0, (String)null);
         // The first record gives the initial column count. If it is absent or an empty line, the
         // default count is used and no header is assumed; with a header, data begins after it.
         int columnCount = this.scanRecords((long)info.blockSize);
         if(columnCount <= 0) {
            columnCount = this.header.defaultWidth;
            this.header.hasHeader = false;
         } else if(this.header.hasHeader) {
            info.blockSize = (int)this.getPosition();
         }

         // A non-negative decimals value samples that many records in all, with 0 meaning all, and
         // keeps the widest field count; a negative value fixes the count, so -4 gives 4 columns.
         // These scans leave the first record at rowOffsets entry 0, which is read for titles
         // below.
         int sampleRows = this.header.decimals;
         if(sampleRows >= 0) {
            if(sampleRows == 0) {
               sampleRows = Integer.MAX_VALUE;
            }

            for(int row = 1; row < sampleRows; ++row) {
               int fields = this.scanRecords(this.getPosition());
               if(fields < 0) {
                  break;
               }

               if(columnCount < fields) {
                  columnCount = fields;
               }
            }
         } else {
            columnCount = -sampleRows;
         }

         info.columns = new ColumnInfo[columnCount];

         for(int i = 0; i < info.columns.length; ++i) {
            descriptor.setName((String)null);
            // Titles come from the header record's fields, trimmed; a column beyond its fields is
            // named by position, so the third becomes column3.
            if(this.header.hasHeader) {
               if(i == 0) {
                  this.loadOffsets(0);
               }

               if(this.rowStarts.size() > i + 1) {
                  long start = this.rowStarts.get(i);
                  long end = this.rowStarts.get(i + 1);
                  String title = this.readString(descriptor.getSqlType(), start, end, this.charset);
                  if(title != null) {
                     title = title.trim();
                  }

                  descriptor.setName(title);
               }
            }

            if(descriptor.getName() == null) {
               descriptor.setName(new StringBuffer().append("column").append(i + 1).toString());
            }

            info.columns[i] = new ColumnInfo(descriptor, info, this.charset);
            info.columns[i].setIndex(i);
         }
      } else if(this.header.hasHeader) {
         this.scanRecords((long)info.blockSize);
         info.blockSize = (int)this.getPosition();
      }

      for(int i = 0; i < info.columns.length; ++i) {
         // Any column named _StuffedColumn in any letter case is renamed to that exact spelling
         // and flagged stuffed.
         if("_StuffedColumn".equalsIgnoreCase(info.columns[i].getName())) {
            info.columns[i].setName("_StuffedColumn");
            info.columns[i].setStuffed(true);
         }
      }

      this.getColumns().addColumns(info.columns, this.charset);
      // With no registered columns, no rows are indexed and no types are inferred.
      info.pageIndex = this.getColumns().getSize();
      if(info.pageIndex > 0) {
         // Large files are indexed in a background thread.
         if(length > 32768L) {
            Thread loader = new Thread(this);
            loader.setDaemon(true);
            // loading is set before start, so a waiter cannot see the scan as finished before it
            // begins.
            this.loading = true;
            loader.start();
         } else {
            this.scanAll();
         }

         // Type inference is skipped when header.enabled is set or scanRows is negative.
         if(!this.header.enabled && this.header.scanRows >= 0) {
            this.decodeRows(this.charset);
         }
      }

   }

   // Samples rows to infer the SQL type of each column.
   private void decodeRows(String encoding) throws SQLException {
      // Every column starts with all seven candidate types, narrowed per sampled value by
      // ColumnInfo.inferType. When scanRows is 0, up to 32767 rows are sampled and per-column
      // sizes are gathered too.
      int rowLimit = this.header.scanRows;
      if(rowLimit == 0) {
         rowLimit = 32767;
      }

      IntList[] candidates = IntList.createArray(this.tableInfo.columns.length, 6);

      for(int i = 0; i < candidates.length; ++i) {
         candidates[i].addAll(sqlTypes);
      }

      while(this.loading && this.getOffsetCount() < rowLimit) {
         try {
            Thread.sleep(1L);
         } catch (InterruptedException ignored) {
            ;
         }
      }

      if(rowLimit > this.getOffsetCount()) {
         rowLimit = this.getOffsetCount();
      }

      int[][] sizes = null;
      if(this.header.scanRows == 0) {
         sizes = new int[this.tableInfo.columns.length][2];
      }

      for(int row = 1; row <= rowLimit; ++row) {
         int resolved = 0;
         // Locks rowStarts because loadOffsets refills that shared list.
         synchronized(this.rowStarts) {
            this.loadOffsets(row - 1);

            for(int i = 0; i < this.tableInfo.columns.length && i + 1 < this.rowStarts.size(); ++i) {
               // A column with no candidates left counts as resolved; once all columns are,
               // sampling stops early.
               if(candidates[i].size() == 0) {
                  ++resolved;
               } else {
                  long start = this.rowStarts.get(i);
                  long end = this.rowStarts.get(i + 1);
                  if(sizes == null) {
                     ColumnInfo.inferType(candidates[i], this.readString(this.tableInfo.columns[i].getSqlType(), start, end, encoding), encoding, this.tableInfo);
                  } else {
                     ColumnInfo.inferTypeAndSize(candidates[i], sizes[i], (int)(end - start - 1L), this.readString(this.tableInfo.columns[i].getSqlType(), start, end, encoding), encoding, this.tableInfo);
                  }
               }
            }
         }

         if(resolved == this.tableInfo.columns.length) {
            break;
         }
      }

      // Columns are laid out back to back, so each offset is the sum of the lengths before it.
      this.tableInfo.offset = 0;

      for(int i = 0; i < this.tableInfo.columns.length; ++i) {
         ColumnInfo column = this.tableInfo.columns[i];
         column.offset = this.tableInfo.offset;
         // A type is applied only when sampling narrowed the candidates without emptying them.
         // Otherwise, when sizes were gathered, the column becomes VARCHAR (12) with its sizes.
         if(candidates[i].size() > 0 && candidates[i].size() < sqlTypes.length) {
            ColumnInfo.applyType(column, ColumnInfo.resolveType(candidates[i]), sizes == null?null:sizes[i], this.tableInfo);
         } else if(sizes != null) {
            ColumnInfo.applyType(column, 12, sizes[i], this.tableInfo);
         }

         this.tableInfo.offset += column.getLength();
      }

   }

   public void run() {
      try {
         this.scanAll();
      } catch (SQLException e) {
         // Kept for the readers, which see it instead of a partial row index.
         this.scanError = e;
      } finally {
         // Cleared in all cases so waiters stop polling.
         this.loading = false;
      }

   }

   private void scanAll() throws SQLException {
      this.rowOffsets.setSize(0);

      int fields;
      // Rebuilds the row list from the data start. Each record begins at the last boundary of the
      // one before, and the loop ends when scanRecords returns -1, as it does once a start is
      // clamped to the end of the buffer.
      for(long start = (long)this.tableInfo.blockSize; (fields = this.scanRecords(start)) >= 0; start = this.recordEnds.get(this.recordEnds.size() - 1)) {
         ;
      }

   }

   public void release() throws SQLException {
      this.closeFile();
   }

   /**
    * The file reference is dropped even if closing fails, and the page store is closed after it.
    */
   protected void closeFile() throws SQLException {
      if(this.file != null) {
         try {
            this.file.close();
         } catch (IOException ignored) {
            ;
         } finally {
            this.file = null;
         }
      }

      if(this.pageStore != null) {
         this.pageStore.close();
         this.pageStore = null;
      }

   }

   /**
    * Created on first use; the constructor's call makes it exist before any lookup.
    */
   protected ColumnRegistry getColumns() throws SQLException {
      if(this.columns == null) {
         this.columns = new ColumnRegistry();
      }

      return this.columns;
   }

   protected ColumnDefinition findColumn(NameReference name) throws SQLException {
      return this.columns.find(name);
   }

   protected final ColumnDefinition getColumn(int index) {
      return this.columns.get(index);
   }

   protected final int indexOfColumn(ColumnDefinition column) {
      return this.columns.indexOf(column);
   }

   protected Expression openCursor(QueryContext source, TableInfo table, int index, ColumnDefinition column, String encoding) throws SQLException {
      // When a byte-order mark was found, its charset overrides the requested encoding, as in
      // readValue and readRowValues.
      if(this.bomType >= 0) {
         encoding = this.charset;
      }

      TextRowSet rowSet = new TextRowSet(this, source, table, index, column, encoding);
      rowSet.setState(1);
      return rowSet;
   }

   protected Object readValue(int row, ColumnDefinition column, String encoding) throws SQLException {
      if(this.bomType >= 0) {
         encoding = this.charset;
      }

      long[] starts = new long[1];
      long[] ends = new long[1];
      // Rows are 1-based here and 0-based in rowOffsets.
      this.readRowBounds(starts, ends, row - 1, column.getFieldIndex());
      return this.readString(column.getSqlType(), starts[0], ends[0], encoding);
   }

   protected Object[] readRowValues(int row, int mode, String encoding) throws SQLException {
      if(this.bomType >= 0) {
         encoding = this.charset;
      }

      Object[] values = null;
      synchronized(this.rowStarts) {
         this.loadOffsets(row - 1);
         if(this.rowStarts.size() > 1) {
            values = new Object[this.rowStarts.size() - 1];

            for(int i = 1; i < this.rowStarts.size(); ++i) {
               // Every field is read as VARCHAR (12), so empty fields come back null.
               values[i - 1] = this.readString(12, this.rowStarts.get(i - 1), this.rowStarts.get(i), encoding);
            }
         }
      }

      return values;
   }

   protected static MappedTextReader open(String name, VirtualFile tableFile, CsvTableInfo info, int mode, ConnectionConfig options) throws SQLException {
      RandomAccessFile file = null;
      MappedTextReader reader = null;
      try {
         file = tableFile.openRandomAccess("r");
         long length = tableFile.length();
         if(length > 0L) {
            byte[] bom = new byte[4];
            file.seek(0L);
            file.read(bom);
            int bomType = Encodings.detectBom(bom);
            // Files with a byte-order mark of a type other than 0 are not handled here: the file
            // is closed and null returned.
            if(bomType >= 0 && bomType != 0) {
               file.close();
               return null;
            }
         }

         try {
            // Files up to 1073741823 bytes are mapped read-only whole; larger ones go to
            // MappedFileReader.
            if(length <= 1073741823L) {
               MappedByteBuffer mapped = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, length);
               return reader = new MappedTextReader(name, tableFile, info, mode, options, file, mapped, length);
            } else {
               return reader = new MappedFileReader(name, tableFile, info, mode, options, file, length);
            }
         } catch (SQLException e) {
            // A reader that failed to open leaves the file to be closed here.
            try {
               file.close();
            } catch (IOException ignored) {
               ;
            }

            throw e;
         }
      } catch (IOException e) {
         throw SqlErrors.create(e.toString(), 393216);
      } finally {
         // Closes the file on any path where no reader was built.
         if(reader == null && file != null) {
            try {
               file.close();
            } catch (IOException ignored) {
               ;
            }
         }
      }
   }

   static {
      // Candidate types for inference, as java.sql.Types values: INTEGER, BIGINT, DOUBLE, DATE,
      // TIME, TIMESTAMP, BIT.
      sqlTypes = new int[]{4, -5, 8, 91, 92, 93, -7};
   }
}
