/*
 * Presents a variable-length text data file as a run of fixed-size records, so callers can seek,
 * read and write by record while each row stays stored as delimited text. A side index, built
 * lazily by scanning rows after the header, maps each 1-based record number to a byte offset, a
 * length and a flag. Flag 255 marks a blank row, and smaller values count trailing padding. Reads
 * turn a stored row into the fixed layout and writes turn it back, rewriting in place, growing the
 * last row or moving a grown row to the end. seek sets the record that readBytes and writeBytes
 * start from.
 */
package com.valsalia.sql.text;

import com.valsalia.buffer.FieldRanges;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.BufferedBlockCache;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

class IndexedTextTable extends RecordBuffer {
  protected static final String indexType = "VLI";
  /**
   * Matches the literal 255 that the index uses as the flag of a blank row.
   */
  protected static final int unsetMark = 255;
  private File dataFile;
  private BufferedBlockCache indexFile = null;
  /**
   * Data-file offset up to which rows are already indexed; starts at the header size.
   */
  private long dataEnd;
  private int rowCount;
  /**
   * First record number stored as a 12-byte index entry; stays at Integer.MAX_VALUE until some row
   * offset reaches that value.
   */
  private int indexLimit;
  /**
   * Sized for the widest index entry: 8-byte offset, 3-byte length, 1-byte flag.
   */
  private byte[] indexBuf = new byte[12];
  private AbstractFile session = null;
  private TableDescriptor tableInfo = null;
  private LargeObjectFile longDataStore = null;
  private byte[] blankRow = null;
  private ByteArrayBuilder rowBuffer;
  private FieldRanges fieldOffsets;
  /**
   * Current 1-based record, set by seek and advanced by readBytes and writeBytes.
   */
  private int recordNo;
  /**
   * Offset, length and flag of the entry most recently loaded or written.
   */
  private long dataOffset;
  private int dataLength;
  private int rowFlag;

  protected void setBlankRow(byte[] blankRow) {
    this.blankRow = blankRow;
  }

  protected IndexedTextTable(LargeObjectAccess fileAccess, AbstractFile session, TableDescriptor tableInfo, LargeObjectFile longDataStore, int mode, int flags, OpenOptions context) throws SQLException {
    super(fileAccess);
    
    this.dataFile = context.getFile();
    this.session = session;
    this.tableInfo = tableInfo;
    this.longDataStore = longDataStore;
    this.rowBuffer = new ByteArrayBuilder(1024);
    // Falls back to 25 ranges when the descriptor has no columns.
    int columnCount = tableInfo.columns == null ? 25 : tableInfo.columns.length;
    this.fieldOffsets = new FieldRanges(columnCount);
    
    session.begin();
    
    AbstractFile indexSession = session.resolveInParent("VLI");
    
    // Creates the index file only when it doesn't exist yet and its location is writable.
    if ((indexSession.isNew()) && (indexSession.toFile().canWrite())) {
      indexSession.create();
    }
    // Index state always starts empty; rows are indexed on demand.
    resetIndex();
  }

  /**
   * Scans rows after dataEnd and appends one index entry for each. It stops when rowCount reaches
   * limit, the file ends, or readRow finds an incomplete row.
   */
  private void loadIndexUpTo(int limit) throws SQLException {
    long end = source.length();
    if (this.dataEnd < end) {
      int count;
      int consumed;
      while (this.dataEnd < end) {
        count = rowCount;
        if (count < limit) {
          consumed = readRow(this.dataEnd);
          if (consumed <= 0) break;
          // Consumed bytes minus kept bytes is the padding trimmed from long fields; a 40-byte row
          // that leaves 33 bytes in the buffer gives 7. The cap of 254 keeps 255 free for blank
          // rows.
          int padding = consumed - rowBuffer.getCount();
          if (padding > 254) {
            padding = 254;
          }
          writeIndexEntry(this.rowCount + 1, this.dataEnd, consumed, padding);
          continue;
        }
        break;
      }
    }
  }

  /**
   * Parses one row at position into rowBuffer and fieldOffsets and returns the bytes it spans, or
   * 0 when a column can't be fully read.
   */
  private int readRow(long position) throws SQLException {
    rowBuffer.reset();
    fieldOffsets.clear();
    int total = 0;

    for (int column = 0; column < tableInfo.columns.length; ++column) {
      rowBuffer.getCount();
      this.source.seek(position);

      int read = readRowFields(this.source, position, this.rowBuffer, this.fieldOffsets, this.tableInfo.columns, column);
      position += read;
      total += read;
      // At column 0 the zero total is returned as is; in a later column the partly parsed row is
      // discarded the same way.
      if (read == 0) {
        if (column != 0) {
          return 0;
        }
        break;
      }
      
    }return total;
  }

  /**
   * Fixed columns take exactly getSize bytes, and long columns run up to their terminator
   * defaultBytes, read in chunks of 250 plus the terminator length. Returns the bytes consumed
   * including the terminator, or 0 on a short fixed read or at end of file.
   */
  private static int readRowFields(LargeObjectAccess access, long position, ByteArrayBuilder buffer, FieldRanges ranges, ColumnCodec[] columns, int column) throws SQLException {
    ColumnCodec codec = columns[column];
    int offset = buffer.getCount();
    int size;
    if (codec.isLong)
    {
      size = 250 + codec.defaultBytes.length;
    }
    else {
      size = codec.getSize();
    }

    byte[] bytes = buffer.reserve(offset + size);
    access.seek(position);
    int read = access.readBytes(bytes, offset, size);

    if (read < 0) {
      return 0;
    }
    if (!codec.isLong) {
      if (read == size) {
        buffer.write(bytes, offset, read);
        ranges.setRange(offset, offset + read - 1);
      } else {
        return 0;
      }
    } else {
      // A long field shorter than its terminator is accepted only in the last column.
      if ((read < codec.defaultBytes.length) && (column + 1 < columns.length))
      {
        throw SQLState.SQLException("Failed to read a full data row.", 28678);
      }
      int start = offset;

      int end = offset;
      // search for the field terminator, reading further chunks as needed
      while (true) {
        end = ArrayUtils.indexOfBytes(bytes, end, read, codec.defaultBytes);

        if (end >= 0)
          break;
        // Keeps the chunk's last terminator-length-minus-one bytes, so a terminator split across
        // two chunks is still found.
        int advance = read - (codec.defaultBytes.length - 1);
        end = offset += advance;
        bytes = buffer.reserve(end + size);
        position += advance;
        access.seek(position);
        read = access.readBytes(bytes, end, size);
        if (read < 0) read = 0; // nothing left after the previous chunk

        if (read >= codec.defaultBytes.length) {
          continue;
        }
        if (column + 1 < columns.length) {
          throw SQLState.SQLException("Failed to read a full data row.", 28678);
        }

        // At end of file in the last column, writes the terminator into the data file after the
        // remaining bytes so the row becomes complete.
        access.seek(position + read);
        access.writeBytes(codec.defaultBytes, 0, codec.defaultBytes.length);
        end = offset + read;

        break;
      }

      // The consumed size spans the raw text plus the terminator, before trailing pad is trimmed.
      size = end - start + codec.defaultBytes.length;
      // Type -4 pads with zero bytes; other long types pad with spaces.
      int pad = codec.getType() == -4 ? 0 : 32;

      // trim trailing padding
      while (true) { if ((end <= 1) || (bytes[(end - 1)] != pad) || (--end <= start)) break; }

      if (end > start) {
        buffer.write(bytes, start, end - start);
      }
      buffer.write(codec.defaultBytes);

      // The range excludes the terminator; an empty value gives a start greater than its end.
      ranges.setRange(start, end - 1);
    }

    return size;
  }

  /**
   * Writing the record right after rowCount extends rowCount and dataEnd; rewriting an earlier
   * record leaves both unchanged.
   */
  private void writeIndexEntry(int record, long offset, int length, int flag)
    throws SQLException
  {
    if (this.rowCount + 1 == record) {
      this.rowCount += 1;
      this.dataEnd += length;
    }

    // entries are 8 bytes wide until an offset no longer fits, then 12 bytes
    int entrySize = 8;
    long position = (record - 1) * entrySize;

    // The first offset that no longer fits in 4 bytes switches that record and every later one to
    // 12-byte entries.
    if ((offset >= 2147483647L) && (record < this.indexLimit)) {
      this.indexLimit = record;
    }
    if (record >= this.indexLimit) {
      // Each 12-byte record before this one adds 4 bytes; with indexLimit 100, record 102 lands at
      // 101*8 + 2*4 = 816.
      position += (record - this.indexLimit) * 4;
      entrySize = 12;
    }

    // The offset takes 4 or 8 bytes, then come 3 bytes of length and 1 byte of flag.
    NumberCodec.encode(offset, this.indexBuf, 0, entrySize - 4);
    NumberCodec.encode(length, this.indexBuf, entrySize - 4, 3);
    NumberCodec.encode(flag, this.indexBuf, entrySize - 1, 1);

    this.indexFile.write(position, this.indexBuf, 0, entrySize);
  }

  private void resetIndex()
    throws SQLException
  {
    // Indexing restarts just after the header, with 8-byte entries for every record.
    this.dataEnd = this.tableInfo.maxColumnWidth;
    this.rowCount = 0;
    this.indexLimit = 2147483647;

    if (this.indexFile != null) {
      // Releases the previous cache before opening a fresh one over the data file.
      this.indexFile.release();
    }
    this.indexFile = new BufferedBlockCache(this.dataFile, 4096);
  }

  /**
   * Reports the size of the fixed-record view after indexing every row: a 64-byte header, 10 rows
   * and 32-byte records give 64 + 10*32 = 384.
   */
  public long length()
    throws SQLException
  {
    loadIndexUpTo(2147483647);
    return this.tableInfo.maxColumnWidth + this.rowCount * this.tableInfo.stuffedColumnIndex;
  }

  public void close() throws SQLException {
    if (this.indexFile != null) {
      // The index is released even when closing the data file fails, and that error is thrown
      // afterwards. A second close does nothing because indexFile is then null.
      SQLException closeError = null;
      try {
        super.close();
      } catch (SQLException e) {
        closeError = e;
      } finally {
        this.session = null;
      }
      this.indexFile.release();
      this.indexFile = null;
      if (closeError != null)
        throw closeError;
    }
  }

  public void truncate(long length)
    throws SQLException
  {
    // Only truncation to the header size, which empties the table, has an effect; other lengths
    // are ignored.
    if (length == this.tableInfo.maxColumnWidth) {
      super.truncate(length);
      resetIndex();
    }
  }

  public void seek(long position)
    throws SQLException
  {
    // Maps a view offset to a 1-based record: with a 64-byte header and 32-byte records, offset
    // 128 gives record 3.
    this.recordNo = ((int)(position - this.tableInfo.maxColumnWidth) / this.tableInfo.stuffedColumnIndex + 1);
    loadIndexEntry(this.recordNo);
  }

  /**
   * Loads the record's entry into dataOffset, dataLength and rowFlag, indexing further rows if
   * needed. Past the last row it points dataOffset at end of file and returns false, which
   * writeBytes treats as an append.
   */
  private boolean loadIndexEntry(int record)
    throws SQLException
  {
    if (record < 1) {
      throw SQLState.SQLException("Record number is less than 1.", 786693);
    }
    if (record > this.rowCount) {
      loadIndexUpTo(record);
    }
    if (record >= this.rowCount + 1) {
      this.dataOffset = source.length();
      this.dataLength = 0;
      this.rowFlag = 0;
      return false;
    }

    int entrySize = 8;
    long position = (record - 1) * entrySize;

    if (record >= this.indexLimit) {
      position += (record - this.indexLimit) * 4;
      entrySize = 12;
    }

    if (this.indexFile.read(position, this.indexBuf, 0, entrySize) == entrySize) {
      this.dataOffset = NumberCodec.decodeLong(this.indexBuf, 0, entrySize - 4);

      this.dataLength = NumberCodec.decodeInt(this.indexBuf, entrySize - 4, 3);
      this.rowFlag = NumberCodec.decodeInt(this.indexBuf, entrySize - 1, 1);

      return true;
    }
    // A short read means the index file holds fewer entries than rowCount expects.
    throw SQLState.SQLException("Please delete corrupt Variable Length Index File.", 786692);
  }

  /**
   * Fills whole records only, so a trailing partial record in length is ignored. Returns the bytes
   * filled, which is fewer when rows run out.
   */
  public int readBytes(byte[] buffer, int offset, int length)
    throws SQLException
  {
    int recordCount = length / this.tableInfo.stuffedColumnIndex;
    int done = 0;

    while ((done < recordCount) && (loadIndexEntry(this.recordNo))) {
      // Starts from the blankRow template, so columns with no stored value keep the template's
      // bytes.
      System.arraycopy(this.blankRow, 0, buffer, offset + done * this.tableInfo.stuffedColumnIndex, this.tableInfo.stuffedColumnIndex);

      // Blank rows (flag 255) keep the template without touching the data file.
      if (this.rowFlag != 255) {
        this.source.seek(this.dataOffset);
        this.source.readBytes(this.rowBuffer.reserve(this.dataLength), 0, this.dataLength);

        this.fieldOffsets.clear();
        // Field ranges are rebuilt from the stored bytes, which must split exactly into the
        // table's columns.
        if (!matchFields(this.fieldOffsets, this.tableInfo, this.rowBuffer.reserve(this.dataLength), 0, this.dataLength))
        {
          throw SQLState.SQLException("Inner error when read data from " + this.dataOffset + " to " + (this.dataOffset + this.dataLength), 393216);
        }

        readFieldsInto(buffer, offset + done * this.tableInfo.stuffedColumnIndex);
      }
      ++done; ++this.recordNo;
    }

    return done * this.tableInfo.stuffedColumnIndex;
  }

  /**
   * Splits a stored row into field ranges without reading the file. Padding inserted before a
   * terminator is trimmed from the range but still counted in the offset. Returns false when a
   * terminator is missing or the fields don't cover exactly length bytes.
   */
  private static boolean matchFields(FieldRanges ranges, TableDescriptor table, byte[] bytes, int offset, int length)
    throws SQLException
  {
    int start = offset;

    for (int column = 0; column < table.columns.length; ++column) {
      ColumnCodec codec = table.columns[column];

      if (!codec.isLong) {
        ranges.setRange(offset, offset + codec.getSize() - 1);
        offset += codec.getSize();
      } else {
        int end = ArrayUtils.indexOfBytes(bytes, offset, length - offset, codec.defaultBytes);

        if (end < 0) {
          return false;
        }

        int fieldLength = end - offset + codec.defaultBytes.length;
        int pad = codec.getType() == -4 ? 0 : 32;

        while (true) { if ((end <= 1) || (bytes[(end - 1)] != pad) || (--end <= offset)) break;
        }

        ranges.setRange(offset, end - 1);

        offset += fieldLength;
      }
    }

    return offset - start == length;
  }

  /**
   * Copies each non-empty field range from rowBuffer into the record; empty ranges keep the
   * template bytes.
   */
  private void readFieldsInto(byte[] record, int offset) throws SQLException {
    for (int column = 0; column < this.tableInfo.columns.length; ++column) {
      int[] range = this.fieldOffsets.getRange(column);

      if (range[0] <= range[1])
        writeField(record, offset, this.tableInfo.columns[column], this.rowBuffer
          .reserve(0), range[0], range[1] - range[0] + 1);
    }
  }

  private void writeField(byte[] record, int recordOffset, ColumnCodec codec, byte[] source, int sourceOffset, int sourceLength)
    throws SQLException
  {
    // codec.length serves as the field's offset within the fixed record.
    int position = recordOffset + codec.length;
    // Long field layout: marker byte 0 for empty, 1 to 19 for that many inline bytes, or 20
    // followed by a 4-byte LOB id.
    if (codec.isLong)
      if (sourceLength == 0) {
        record[position] = 0;
      } else {
        int lobId;
        if (sourceLength < 20) {
          record[position] = (byte)sourceLength;
          ArrayUtils.copyBytesInto(source, sourceOffset, record, position + 1, sourceLength);
        }
        else {
          // long values are kept in the LOB store and referenced by id
          lobId = this.longDataStore.write(codec.getType(), source, sourceOffset, sourceLength, false, 10000);

          record[position] = 20;

          NumberCodec.encode(lobId, record, position + 1, 4);
        }
      }
    else ColumnCodec.copyPadded(record, position, codec.getSize(), codec, source, sourceOffset, sourceLength);
  }

  /**
   * Works the reverse way from writeField by appending a field's text form to rowBuffer. Inline
   * markers 1 to 19 copy the bytes, any other marker decodes a LOB id and fetches its block, and
   * long fields always end with their terminator.
   */
  private void appendField(byte[] record, int offset, int size, ColumnCodec codec)
    throws SQLException
  {
    if (codec.isLong) {
      byte[] value;
      if ((record[offset] < 20) && (record[offset] > 0)) {
        value = ArrayUtils.copyByteRange(record, offset + 1, record[offset]);
      }
      else {
        int lobId = NumberCodec.decodeInt(record, offset + 1, 4);

        value = this.longDataStore.readBlock(lobId);
      }
      if (value != null) {
        this.rowBuffer.write(value);
      }
      this.rowBuffer.write(codec.defaultBytes);
    } else {
      this.rowBuffer.write(record, offset, size);
    }
  }

  /**
   * Writes whole records from the current record on. Blank rows only flag their entry. Other rows
   * are rebuilt as text and rewritten in place when they fit, padded when shorter, grown when
   * last, or moved to the end otherwise.
   */
  public void writeBytes(byte[] buffer, int offset, int length)
    throws SQLException
  {
    int recordCount = length / this.tableInfo.stuffedColumnIndex;
    int done = 0;
    // Rows are indexed to the data end first, so record numbers and growth decisions are exact.
    loadIndexUpTo(2147483647);

    while (done < recordCount)
    {
      int append = 0;
      int rewrite = 0;
      // Identity check: only the blankRow array itself counts as a blank row, not an equal copy.
      if (buffer == this.blankRow) {
        rewrite = 1;
        this.rowFlag = 255;
      } else {
        int recordOffset = offset + done * this.tableInfo.stuffedColumnIndex;

        this.rowBuffer.reset();
        int firstLongType = -1;
        int firstLongEnd = -1;
        for (int column = 0; column < this.tableInfo.columns.length; ++column) {
          ColumnCodec codec = this.tableInfo.columns[column];
          appendField(buffer, recordOffset + codec.length, codec.getSize(), codec);
          if ((codec.isLong) && (firstLongEnd < 0)) {
            firstLongType = codec.getType();
            // Remembers where the first long field's text ends, before its terminator, as the spot
            // for padding.
            firstLongEnd = this.rowBuffer.getCount() - codec.defaultBytes.length;
          }
        }

        if (loadIndexEntry(this.recordNo)) {
          rewrite = 1;
          // Old length minus new length: a negative value means the row grew, a positive one that
          // it shrank.
          this.rowFlag = (this.dataLength - this.rowBuffer.getCount());
          if (this.rowFlag < 0) {
            // the last row may grow in place, others are moved to the end
            if (this.recordNo == this.rowCount) {
              // Growing the last row in place extends dataEnd here, since writeIndexEntry advances
              // it only for a new record.
              this.dataEnd += -this.rowFlag;
              this.dataLength = this.rowBuffer.getCount();
              this.rowFlag = 0;
            } else {
              // The old entry is flagged blank and the row is appended as a new record at rowCount
              // + 1.
              this.rowFlag = 255;
              append = 1;
            }
          } else if (this.rowFlag > 0) {
            int fill = ((firstLongType == -4) ? 0 : 32);

            // Fills the gap with pad bytes inside the first long field, so the row keeps its old
            // length and still parses; 40 old bytes and 33 new insert 7.
            this.rowBuffer.insertFill(firstLongEnd, (byte)fill, this.rowFlag);
            if (this.rowFlag > 254)
              this.rowFlag = 254;
          }
        }
        else {
          append = 1;
        }
      }

      if (rewrite != 0) {
        this.source.seek(this.dataOffset);
        // A blank row rewrites only its index entry and leaves the old text in the file.
        if (this.rowFlag != 255) {
          this.source.writeBytes(this.rowBuffer.reserve(this.dataLength), 0, this.dataLength);
        }

        writeIndexEntry(this.recordNo, this.dataOffset, this.dataLength, this.rowFlag);
      }

      if (append != 0) {
        // Appends at the current end of the data file.
        this.dataOffset = source.length();
        this.dataLength = this.rowBuffer.getCount();
        this.rowFlag = 0;

        this.source.seek(this.dataOffset);
        this.source.writeBytes(this.rowBuffer.reserve(this.dataLength), 0, this.dataLength);

        writeIndexEntry(this.rowCount + 1, this.dataOffset, this.dataLength, this.rowFlag);
      }

      ++done; ++this.recordNo;
    }
  }
}
