/*
 * Reads and writes rows of a text table whose file mixes fixed-width columns with variable
 * columns, each either ended by a separator or stored as a length-prefixed Pascal string. The
 * other side is a fixed-width record in which each column sits at its Column.offset. parseRow
 * scans one row from the file column by column through readRow. buildRow reloads a row through the
 * index and splits it with validateRow, caching the split by offset. formatRow turns such a row
 * into a record, and writeRecords rebuilds file text from records with writeColumn, then rewrites
 * it in place or appends it and updates the index.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.concurrent.LobStore;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteCodec;
import com.valsalia.util.ByteArrays;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.PathList;

import java.sql.SQLException;

class FixedRecordTable extends IndexedTextReader
{
  /**
   * Same name the constructor passes to getRelated.
   */
  protected static final String VLI_ATTR = "vli";

  /**
   * writeRecords compares the spare room of a rebuilt row against this width to decide between
   * writing in place, padding or appending.
   */
  protected int recordWidth()
  {
    return 0;
  }

  protected FixedRecordTable(FileHandle handle, FileObject file, TextTableInfo tableInfo, LobStore lock, int lineCount, int fileSize, ConnectOptions options)
    throws SQLException
  {
    super(handle, tableInfo, lock, options);
    // a leftover companion file of a local table is removed before the index is opened
    if ((file instanceof LocalFile)) {
      FileObject companion = file.getRelated("vli");
      if ((companion instanceof LocalFile) && (companion.exists()) && (companion.isFile())) {
        companion.delete();
      }
    }

    // The index is opened only after the companion file has been deleted.
    openIndex();
  }

  /**
   * Reads one row starting at position into state.rowBuffer and records each column's value range
   * in the returned row. fieldCount ends as the number of file bytes consumed: 0 at end of file,
   * and -1 when the file ends after the first column, which marks a partial row.
   */
  protected RowBuffer parseRow(long position, TextReadState state)
    throws SQLException
  {
    state.rowBuffer.reset();
    state.fieldCount = 0;

    RowBuffer row = new RowBuffer(header);
    for (int i = 0; i < header.columns.length; i++) {
      state.rowBuffer.size();
      handle.seek(position);
      int read = readRow(handle, position, state.rowBuffer, row.buffer, header.columns, i);
      position += read;
      state.fieldCount += read;
      if (read == 0) {
        if (i != 0) state.fieldCount = -1;
        break;
      }
    }
    return row;
  }

  /**
   * Appends one column read from position to buffer and returns the file bytes consumed, or 0 at
   * end of file or on a short fixed column. Each read asks for the fixed length, or 256 bytes for
   * a Pascal string (a length byte plus up to 255), or 250 plus the separator length.
   */
  private static int readRow(FileHandle file, long position, ByteBuilder buffer, PathList ranges, Column[] columns, int columnIndex)
    throws SQLException
  {
    Column column = columns[columnIndex];
    int start = buffer.size();
    int capacity;
    int consumed;
    if (column.isVariable())
      if (column.bytes == Column.PASCAL_EMPTY)
        capacity = 256;
      else
        capacity = 250 + column.bytes.length;
    else {
      capacity = column.getLength();
    }
    byte[] data = buffer.ensureCapacity(start + capacity);
    file.seek(position);
    int read = file.read(data, start, capacity);
    if (read < 0) return 0;

    if (!column.isVariable()) {
      if (read == capacity) {
        buffer.write(data, start, read);
        ranges.addRange(start, start + read - 1);
        return read;
      }
      return 0;
    }
    // A Pascal field needs at least its length byte; a separated field may only fall short on the
    // last column.
    if (column.bytes == Column.PASCAL_EMPTY) {
      if (read < 1) throw ExceptionFactory.create("Failed to read a full data row.", 28678);
    }
    else if ((read < column.bytes.length) && (columnIndex + 1 < columns.length)) {
      throw ExceptionFactory.create("Failed to read a full data row.", 28678);
    }

    int valueStart = start;
    int end;

    if (column.bytes != Column.PASCAL_EMPTY) {
      // keep reading until the separator shows up; the last column may end at end of file
      while ((end = ArgumentUtil.indexOf(data, start, read, column.bytes)) < 0) {
        // Steps back by the separator length minus one so a separator split across two reads is
        // still found: with a 2-byte separator and 100 bytes read, the next read starts 99 bytes
        // on.
        if (read >= column.bytes.length - 1) read -= column.bytes.length - 1;
        start += read;
        data = buffer.ensureCapacity(start + capacity);
        position += read;
        file.seek(position);
        read = file.read(data, start, capacity);
        if (read >= column.bytes.length) continue;
        if (columnIndex + 1 < columns.length) throw ExceptionFactory.create("Failed to read a full data row.", 28678);

        // When the last column reaches end of file without a separator, one is written there after
        // setMode(3), so the row is complete on disk.
        file.setMode(3);
        file.write(column.bytes, 0, column.bytes.length);
        end = start + Math.max(read, 0);
        break;
      }

    }
    else
    {
      // The first byte is the length, so end lands just past the data: a length byte of 5 gives
      // end = start + 6.
      end = start + (data[start] & 0xFF) + 1;
      if (end - start > read) throw ExceptionFactory.create("Failed to read a full data row.", 28678);
    }

    // Trailing pad is trimmed from the value, zeros for LONGVARBINARY and spaces otherwise, but
    // consumed still counts the pad and the separator.
    int pad = 0;
    if (column.bytes == Column.PASCAL_EMPTY) {
      consumed = end - valueStart;
      valueStart++;
    } else {
      consumed = end - valueStart + column.bytes.length;
      pad = column.getSqlType() == -4 ? 0 : 32;
      while ((end > 1) && (data[(end - 1)] == pad) && (--end > valueStart));
    }

    // An empty value records a range whose start is past its end, which formatRow treats as no
    // data.
    if (end > valueStart) buffer.write(data, valueStart, end - valueStart);
    if (column.bytes != Column.PASCAL_EMPTY) buffer.write(column.bytes);
    ranges.addRange(valueStart, end - 1);
    return consumed;
  }

  protected RowBuffer buildRow(TextReadState state) throws SQLException
  {
    // The bytes are reloaded even on a cache hit, because formatRow reads values out of rowBuffer
    // using the cached ranges.
    readIndexBytes(state.baseOffset, state.rowBuffer.ensureCapacity(state.fieldCount), 0, state.fieldCount);
    RowBuffer row = (RowBuffer)rowCache.get(state.baseOffset);
    if (row == null)
    {
      row = new RowBuffer(header);
      if (!validateRow(row.buffer, header, state.rowBuffer.ensureCapacity(state.fieldCount), 0, state.fieldCount))
      {
        // A split that fails, or does not use exactly fieldCount bytes, is reported with the byte
        // span it covered.
        throw ExceptionFactory.create(new StringBuffer().append("Inner error when read data from ").append(state.baseOffset).append(" to ").append(state.baseOffset + state.fieldCount).toString(), 393216);
      }
      rowCache.put(state.baseOffset, row);
    }
    return row;
  }

  /**
   * Splits like readRow, but over bytes already in memory. It returns false when a separator is
   * missing or the widths do not sum to length. A 4-byte fixed column followed by "ab  ," with
   * separator ',' consumes 4 + 5 = 9 bytes and records the ranges 0..3 and 4..5.
   */
  private static boolean validateRow(PathList ranges, TextTableInfo tableInfo, byte[] data, int start, int length) throws SQLException
  {
    int origin = start;
    int consumed, end;
    for (int m = 0; m < tableInfo.columns.length; m++) {
      Column column = tableInfo.columns[m];
      if (!column.isVariable()) {
        ranges.addRange(start, start + column.getLength() - 1);
        consumed = column.getLength();
      } else {
        if (column.bytes == Column.PASCAL_EMPTY) {
          end = start + (data[start] & 0xFF) + 1;
          // start moves past the length byte before consumed is taken, so start + consumed still
          // lands on end.
          consumed = end - ++start;
        } else {
          end = ArgumentUtil.indexOf(data, start, length - start, column.bytes);
          if (end < 0) return false;
          consumed = end - start + column.bytes.length;
          int pad = column.getSqlType() == -4 ? 0 : 32;
          while ((end > 1) && (data[(end - 1)] == pad) && (--end > start));
        }
        ranges.addRange(start, end - 1);
      }
      start += consumed;
    }
    return start - origin == length;
  }

  /**
   * Copies each column that has data into the record at its offset; the record's last byte becomes
   * '*' when every column is empty and a space otherwise.
   */
  protected void formatRow(byte[] record, int start, TextReadState state, RowBuffer row) throws SQLException
  {
    int empty = 1;
    for (int j = 0; j < header.columns.length; j++) {
      int[] range = row.buffer.getRange(j);
      if (range[0] <= range[1]) {
        empty = 0;
        setColumnValue(record, start, header.columns[j], state.rowBuffer.ensureCapacity(0), range[0], range[1] - range[0] + 1);
      }
    }

    record[(start + header.lineNumber - 1)] = (empty != 0 ? (byte)42 : (byte)32);
  }

  private void setColumnValue(byte[] record, int start, Column column, byte[] source, int sourceStart, int length) throws SQLException
  {
    int target = start + column.offset;
    if (column.isVariable()) {
      // short values stay inline, longer ones are kept in the data file by id
      if (length == 0) {
        record[target] = 0;
        record[(target + 1)] = source[sourceStart];
      } else if (length < 20) {
        record[target] = (byte)length;
        ArgumentUtil.copy(source, sourceStart, record, target + 1, length);
      }
      else {
        int id = dataFile.store(column.getSqlType(), source, sourceStart, length, false, 10000);
        record[target] = 20;
        ByteCodec.writeInt(id, record, target + 1, 4);
      }
    } else {
      Column.writeBytes(record, target, column.getLength(), column, source, sourceStart, length);
    }
  }

  /**
   * Inverse of setColumnValue: it appends the column's file form to rowBuffer. A marker of 20 or
   * more, or a negative one, is an id loaded from dataFile; 1 to 19 is an inline length.
   */
  private void writeColumn(byte[] record, int start, int length, TextReadState state, Column column) throws SQLException {
    if (column.isVariable()) {
      int marker = record[start];
      byte[] value;
      if (marker == 0) {
        if (record[(start + 1)] == 32)
          value = ByteArrays.EMPTY;
        else
          value = null;
      }
      else if ((marker >= 20) || (marker <= 0)) {
        int id = ByteCodec.readInt(record, start + 1, 4);
        value = dataFile.load(id);
      } else {
        value = ArgumentUtil.subarray(record, start + 1, record[start]);
      }
      // Pascal columns write a length byte and then the data, with null written as the single zero
      // byte of PASCAL_EMPTY; one length byte cannot count 256 bytes or more.
      if (column.bytes == Column.PASCAL_EMPTY) {
        if (value == null) {
          state.rowBuffer.write(Column.PASCAL_EMPTY);
        } else {
          if (value.length >= 256) throw ExceptionFactory.create("Pascal style strings are limited to 255 bytes", 139264);
          state.rowBuffer.writeByte((byte)value.length);
          state.rowBuffer.write(value);
        }
      } else {
        // Separated columns write the value, or nothing for null, followed by the separator.
        if (value != null) state.rowBuffer.write(value);
        state.rowBuffer.write(column.bytes);
      }
    } else { state.rowBuffer.write(record, start, length); }
  }

  public void writeRecords(byte[] data, int start, int length) throws SQLException {
    // Only whole records of lineNumber bytes are processed; leftover bytes past the last whole
    // record are ignored.
    int count = length / header.lineNumber;
    for (int j = 0; j < count; j++) { int update = 0;
      int append = 0;
      int release = 0;
      // 42 ('*') marks a deleted record
      if (data[(start + j * header.lineNumber + header.lineNumber - 1)] == 42) {
        // A deleted record is written back and then released in its index entry.
        update = 1;
        release = 1;
      }
      readCursor.rowBuffer.reset();
      int padType = -1;
      int padPosition = -1;
      int recordStart = start + j * header.lineNumber;
      for (int i4 = 0; i4 < header.columns.length; i4++) {
        Column column = header.columns[i4];
        writeColumn(data, recordStart + column.offset, column.getLength(), readCursor, column);

        // Scans variable columns until one with a separator is found. padPosition is where that
        // separator begins in rowBuffer, and padType is the type of the last variable column seen
        // up to then.
        if ((column.isVariable()) && (padPosition < 0))
        {
          padType = column.getSqlType();
          if (column.bytes != Column.PASCAL_EMPTY) padPosition = readCursor.rowBuffer.size() - column.bytes.length;
        }
      }
      if (readIndexEntry(readCursor)) {
        update = 1;
        // recordLength becomes the indexed fieldCount minus the new row size, the room left over.
        // A negative value, or spare room with no separator to pad at, lets the last row grow in
        // place by moving byteOffset; any other row is released and appended. Otherwise the spare
        // bytes are padded in before the separator so the row keeps its old size, and recordLength
        // is capped at 254.
        readCursor.recordLength = (readCursor.fieldCount - readCursor.rowBuffer.size());
        if ((readCursor.recordLength < recordWidth()) || ((readCursor.recordLength > recordWidth()) && (padPosition < 0)))
        {
          if (readCursor.position == rowCount) {
            byteOffset += recordWidth() - readCursor.recordLength;
            readCursor.recordLength = recordWidth();
          } else {
            release = 1;
            append = 1;
          }
        } else if (readCursor.recordLength > recordWidth()) {
          int pad = padType == -4 ? 0 : 32;
          readCursor.rowBuffer.insert(padPosition, readCursor.recordLength, (byte)pad);
          if (readCursor.recordLength > 254) readCursor.recordLength = 254;
        }

        readCursor.fieldCount = readCursor.rowBuffer.size();
      } else {
        append = 1;
      }
      if (update != 0) {
        // The cached split is dropped before the row changes. A released row's bytes are moved
        // into recordLength and fieldCount drops to 0 before the index entry is written.
        rowCache.remove(readCursor.baseOffset);
        if (append == 0) handle.writeAt(readCursor.baseOffset, readCursor.rowBuffer.array(), 0, readCursor.fieldCount);
        if (release != 0) {
          readCursor.recordLength += readCursor.fieldCount;
          readCursor.fieldCount = 0;
        }

        writeIndexEntry(readCursor.position, readCursor);
      }

      if (append != 0) {
        // An appended row starts at the current end of data and gets a new index entry after the
        // last row.
        readCursor.baseOffset = dataLength();
        readCursor.fieldCount = readCursor.rowBuffer.size();
        readCursor.recordLength = 0;
        writeIndexBytes(readCursor.baseOffset, readCursor.rowBuffer.ensureCapacity(readCursor.fieldCount), 0, readCursor.fieldCount);
        writeIndexEntry(rowCount + 1L, readCursor);
      }
      // Records map to consecutive row positions starting at readCursor.position.
      readCursor.position += 1L;
    }
  }
}
