/*
 * Provides positioned byte access over storage whose primitives come from subclasses: acquire and
 * release, seek, read, write, flush and setLength. Most positioned helpers follow one pattern.
 * They acquire, seek, transfer, then release in a finally block, so the bound is dropped even when
 * the transfer throws. Scalar helpers encode through ByteCodec into one 8-byte scratch buffer
 * shared by the whole instance. Both close and finalize flush. Pattern search runs forward over
 * fixed windows, or backwards by stepping the window end down.
 */
package com.dorlafen.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractLobStream implements com.dorlafen.global.StringBinder, ByteStore {
  /**
   * Scratch space for single-byte and scalar transfers; eight bytes fit the widest value, a long,
   * and each helper overwrites it from index 0.
   */
  protected byte[] buffer = new byte[8];

  /**
   * Receives a bound before each positioned transfer: the end offset of the bytes wanted for
   * reads, the start offset for writes. Every call in this class is paired with a release.
   */
  protected abstract void acquire(long position) throws SQLException;
  protected abstract void release();
  public abstract int getSize();
  public abstract void setBlockSize(int size);
  public abstract void setCapacity(int capacity) throws SQLException;
  /** Raises its access mode to one that serves the mode asked (3 reads and writes); whether it was raised. */
  public abstract boolean ensureSpace(int desired) throws SQLException;
  protected abstract void flush() throws SQLException;
  protected abstract void setLength(long length) throws SQLException;
  /** Cuts or extends the data to the given length. */
  public void trimTo(long length) throws SQLException {
    setLength(length);
  }
  protected abstract long getRawLength() throws SQLException;
  public abstract void seek(long position) throws SQLException;
  public abstract int read(byte[] buf, int offset, int length) throws SQLException;

  public abstract void write(byte[] buf, int offset, int length) throws SQLException;

  @Override
  public void bindString(com.dorlafen.global.CharStringBuilder value, String str) throws SQLException {
    // An empty builder writes nothing and is left unchanged; otherwise its toBytes(str) bytes are
    // written at the current position and the builder is cleared afterwards.
    if (value.length() > 0) {
      byte[] buffer = value.toBytes(str);
      write(buffer, 0, buffer.length);
      value.clear();
    }
  }


  public File getFile() {
    // The base class has no backing file and returns null, so callers must handle a null result.
    return null;
  }

  /**
   * Grows the target through bufferWithCapacity so that offset + capacity bytes fit, then reads at
   * the current position and returns read's count.
   */
  public int readInto(com.dorlafen.global.BinaryBuffer value, int offset, int capacity) throws SQLException {
    return read(value.bufferWithCapacity(offset + capacity), offset, capacity);
  }

  private final int readByte() throws SQLException {
    // The mask turns the signed byte into 0 to 255 (0xFF gives 255), which leaves -1 free to mean
    // that no byte was read.
    return (read(this.buffer, 0, 1) > 0) ? (this.buffer[0] & 0xFF) : -1;
  }

  private final void writeByte(int value) throws SQLException {
    this.buffer[0] = (byte)value;
    write(this.buffer, 0, 1);
  }


  protected final void writeInt(int value) throws SQLException {
    com.dorlafen.global.ByteCodec.writeLong(value, this.buffer, 0, 4);
    write(this.buffer, 0, 4);
  }

  /**
   * Only the first count bytes of the encoding are written; count must not exceed 8, the scratch
   * buffer size.
   */
  protected final void writeIntBytes(int value, int count) throws SQLException {
    com.dorlafen.global.ByteCodec.writeLong(value, this.buffer, 0, count);
    write(this.buffer, 0, count);
  }

  protected final void writeLong(long value) throws SQLException {
    com.dorlafen.global.ByteCodec.writeLong(value, this.buffer, 0, 8);
    write(this.buffer, 0, 8);
  }


  protected final void writeBigEndianInt(int value) throws SQLException {
    com.dorlafen.global.ByteCodec.writeReversed(value, this.buffer, 0, 4);
    write(this.buffer, 0, 4);
  }

  protected final void writeBigEndianIntBytes(int value, int count) throws SQLException {
    com.dorlafen.global.ByteCodec.writeReversed(value, this.buffer, 0, count);
    write(this.buffer, 0, count);
  }

  protected final void writeBigEndianLong(long value) throws SQLException {
    com.dorlafen.global.ByteCodec.writeReversed(value, this.buffer, 0, 8);
    write(this.buffer, 0, 8);
  }


  @Override
  public final int readAt(long bufPosition, byte[] buffer) throws SQLException {
    // Fills the whole buffer from bufPosition through writeAt, which seeks and reads, and returns
    // read's count.
    return writeAt(bufPosition, buffer, 0, buffer.length);
  }


  public final void writeBytesAt(long bufPosition, byte[] buffer) throws SQLException {
    writeAt2(bufPosition, buffer, 0, buffer.length);
  }


  /**
   * Returns the offset just past the written bytes so calls can chain: writing 6 bytes at 10
   * returns 16.
   */
  public final long writeBytesAdvance(long bufPosition, byte[] buffer) throws SQLException {
    writeAt2(bufPosition, buffer, 0, buffer.length);
    return bufPosition + buffer.length;
  }

  /**
   * acquire gets the end offset bufPosition + 4. A short read gives -1, and a stored value of -1
   * decodes to the same result, so the return alone cannot tell them apart.
   */
  public int readBigEndianInt(long bufPosition) throws SQLException {
    acquire(bufPosition + 4L);
    try {
      seek(bufPosition);
      return (read(this.buffer, 0, 4) != 4) ? 
        -1 : com.dorlafen.global.ByteCodec.readInt(this.buffer, 0, 4);
    } finally {
      release();
    } 
  }

  public void writeIntAt(long bufPosition, int value) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeInt(value);
    } finally {
      release();
    } 
  }

  public void writeIntBytesAt(long bufPosition, int value, int count) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeIntBytes(value, count);
    } finally {
      release();
    } 
  }

  public void writeLongAt(long bufPosition, long value) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeLong(value);
    } finally {
      release();
    } 
  }

  /**
   * Same steps as readBigEndianInt, but decodes with readIntReversed.
   */
  public int readLittleEndianInt(long bufPosition) throws SQLException {
    acquire(bufPosition + 4L);
    try {
      seek(bufPosition);
      return (read(this.buffer, 0, 4) != 4) ? 
        -1 : com.dorlafen.global.ByteCodec.readIntReversed(this.buffer, 0, 4);
    } finally {
      release();
    } 
  }

  /**
   * The cast keeps only the low 32 bits, so 0x100000005 is written as 5.
   */
  public void writeBigEndianIntAtLong(long bufPosition, long value) throws SQLException {
    writeBigEndianIntAt(bufPosition, (int)value);
  }

  public void writeBigEndianIntAt(long bufPosition, int value) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeBigEndianInt(value);
    } finally {
      release();
    } 
  }

  public void writeBigEndianIntBytesAt(long bufPosition, int value, int count) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeBigEndianIntBytes(value, count);
    } finally {
      release();
    } 
  }

  /**
   * Reads 8 bytes ending at bufPosition + 8 and decodes them with readLongReversed; a short read
   * returns -1.
   */
  public long readLong(long bufPosition) throws SQLException {
    acquire(bufPosition + 8L);
    try {
      seek(bufPosition);
      return (read(this.buffer, 0, 8) != 8) ? 
        -1L : com.dorlafen.global.ByteCodec.readLongReversed(this.buffer, 0, 8);
    } finally {
      release();
    } 
  }

  public void writeBigEndianLongAt(long bufPosition, long value) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeBigEndianLong(value);
    } finally {
      release();
    } 
  }

  /**
   * Copies the input stream in 4096-byte chunks until it reports end of stream, and does not close
   * it. An IOException is rethrown wrapped in an SQLException.
   */
  public void writeStream(long bufPosition, InputStream is) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      byte[] buffer = new byte[4096];
      int i;
      while ((i = is.read(buffer, 0, buffer.length)) != -1) {
        write(buffer, 0, i);
      }
    } catch (IOException error) {
      throw com.dorlafen.global.SqlErrors.wrap(error, 393216);
    } finally {
      release();
    } 
  }

  /**
   * Copies from source, starting at sourceAddress, until source.read returns -1. Only this stream
   * is acquired; the source is positioned with its own seek.
   */
  public void copyFrom(long bufPosition, AbstractLobStream source, long sourceAddress) throws SQLException {
    acquire(bufPosition);

    try {
      seek(bufPosition);
      byte[] buffer = new byte[4096];
      source.seek(sourceAddress);

      int j;

      while ((j = source.read(buffer, 0, buffer.length)) != -1) {
        write(buffer, 0, j);
      }
    } finally {
      release();
    } 
  }

  
  /**
   * Positioned form of readInto: grows value to offset + capacity, then reads from bufPosition.
   */
  public final int readIntoBuffer(long bufPosition, com.dorlafen.global.BinaryBuffer value, int offset, int capacity) throws SQLException {
    return writeAt(bufPosition, value.bufferWithCapacity(offset + capacity), offset, capacity);
  }


  @Override
  public final int writeAt(long bufPosition, byte[] buffer, int offset, int capacity) throws SQLException {
    acquire(bufPosition + capacity);
    try {
      seek(bufPosition);
      return read(buffer, offset, capacity);
    } finally {
      release();
    } 
  }


  /**
   * Seeks and writes the given slice; acquire receives the start offset bufPosition.
   */
  public void writeAt2(long bufPosition, byte[] buffer, int offset, int capacity) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      write(buffer, offset, capacity);
    } finally {
      release();
    } 
  }

  /**
   * Returns 0 to 255, or -1 when no byte is there.
   */
  public final int readUnsignedByte(long bufPosition) throws SQLException {
    acquire(bufPosition + 1L);
    try {
      seek(bufPosition);
      return readByte();
    } finally {
      release();
    } 
  }

  public final void writeByteAt(long bufPosition, int value) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      writeByte(value);
    } finally {
      release();
    } 
  }


  /**
   * Fills varbyte_len and then pos from consecutive bytes, so pos starts at bufPosition +
   * varbyte_len.length. The counts read are not returned.
   */
  public void readPair(long bufPosition, byte[] varbyte_len, byte[] pos) throws SQLException {
    acquire(bufPosition + varbyte_len.length + pos.length);
    try {
      seek(bufPosition);
      read(varbyte_len, 0, varbyte_len.length);
      read(pos, 0, pos.length);
    } finally {
      release();
    } 
  }


  /**
   * Writes head then tail back to back within one acquire and release.
   */
  public void writePair(long bufPosition, byte[] head, byte[] tail) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      write(head, 0, head.length);
      write(tail, 0, tail.length);
    } finally {
      release();
    } 
  }

  /**
   * Writes b immediately after buffer, passing it through the shared scratch buffer.
   */
  public void writeBytesAndByte(long bufPosition, byte[] buffer, byte b) throws SQLException {
    acquire(bufPosition);
    try {
      seek(bufPosition);
      write(buffer, 0, buffer.length);
      writeByte(b);
    } finally {
      release();
    } 
  }

  @Override
  public void close() throws SQLException {
    flush();
  }


  /**
   * Flushes before returning. If that flush fails, the flush error becomes the returned exception
   * and e is chained after it through setNextException.
   */
  protected SQLException chainException(SQLException e) {
    try {
      flush();
    } catch (SQLException se2) {
      se2.setNextException(e);
      e = se2;
    }
    return e;
  }


  /**
   * Builds an SQLException from e.toString(); a failing flush is chained after it, so the wrapper
   * is always the head of the chain.
   */
  protected SQLException wrapException(Exception e) {
    SQLException sqeE = com.dorlafen.global.SqlErrors.create(e.toString(), 393216);
    try {
      flush();
    } catch (SQLException sqeF) {
      sqeE.setNextException(sqeF);
    } 
    return sqeE;
  }

  @Override
  protected void finalize() throws SQLException {
    flush();
  }

  /**
   * Passes the raw length to acquire, releases, and returns that raw length.
   */
  public long getLength() throws SQLException {
    long bytebuf;
    acquire(bytebuf = getRawLength());
    long bytebuf2 = bytebuf;
    release();
    return bytebuf2;
  }


  public final int readLine(long bufPosition, com.dorlafen.global.BinaryBuffer value, byte[] temp) throws SQLException {
    // Uses the full length of temp as the chunk size.
    return readLineUpTo(bufPosition, value, temp, temp.length);
  }


  // Returns the number of bytes consumed, including the line terminator.
  public final int readLineUpTo(long bufPosition, com.dorlafen.global.BinaryBuffer value, byte[] temp, int maxLength) throws SQLException {
    // Reads chunks of up to maxLength bytes from bufPosition and copies each byte before the first
    // CR (13) or LF (10) into value. For data "ab\r\nc" the value gets "ab" and the result is 4,
    // since CR and LF are both counted. Data without a terminator returns the number of bytes
    // copied; no data returns 0.
    int lineLength = 0;
    int readLength = -1;
    boolean flag = false;
    while ((readLength = writeAt(bufPosition, temp, 0, maxLength)) > 0 && !flag) {
      bufPosition += readLength;

      int i;
      for (i = 0; i < readLength; i++) {
        lineLength++;
        if (temp[i] == 13 || temp[i] == 10) {
          flag = true;

          if (temp[i] == 13) {
            // When the CR is the last byte of the chunk, one more byte is fetched at bufPosition,
            // already past the chunk, to see whether an LF follows. i is reset to 0 because
            // temp[0] now holds that byte.
            if (++i == readLength) {
              i = 0;
              readLength = writeAt(bufPosition, temp, 0, 1);
            } 

            if (readLength > 0 && temp[i] == 10) {
              lineLength++;
            }
          } 
          break;
        } 
        value.write(temp, i, 1);
      } 
    } 
    
    return lineLength;
  }

  /**
   * Repeats positioned reads, advancing both the stream offset and the array offset by each count,
   * until capacity bytes are in. A negative count before then throws.
   */
  public final void readFully(long bufPosition, byte[] buffer, int offset, int capacity) throws SQLException {
    int totalRead = 0;
    while (totalRead < capacity) {
      int readLength = writeAt(bufPosition + totalRead, buffer, offset + totalRead, capacity - totalRead);
      
      if (readLength < 0) {
        throw com.dorlafen.global.SqlErrors.create("Failed to read enough data", 139264);
      }
      
      totalRead += readLength;
    }
  }
  
  public void truncate(long length) throws SQLException {
    // Bounds acquire by the last byte kept, length - 1.
    acquire(length - 1L);
    try {
      setLength(length);
    } finally {
      release();
    } 
  }

  public abstract CloseableHandle openHandle(Object owner, long position, long length, boolean shared, int mode) throws SQLException;

  public abstract boolean tryLock(long position, long length, boolean shared) throws SQLException;
  protected abstract void unlock(long position, long length) throws SQLException;

  /**
   * Searches backwards for bytepos, using patternByte as the read window. A negative bufPosition
   * is clamped to 0. Each pass runs searchPattern from one window length before endPositionRaw.
   * The first match found is returned, and -1 comes back once that start drops below bufPosition.
   */
  public long indexOfFrom(long bufPosition, long endPositionRaw, byte[] bytepos, byte[] patternByte) throws SQLException {
    if (bufPosition < 0L) {
      bufPosition = 0L;
    }

    for (long endPosition = endPositionRaw - patternByte.length; bufPosition <= endPosition; endPosition = endPositionRaw - patternByte.length) {
      
      long address = searchPattern(endPosition, endPositionRaw, bytepos, patternByte);

      if (address >= 0L) {
        return address;
      }

      // Lowers the end by window length minus pattern length plus one, so that successive windows
      // overlap by pattern length minus one bytes and a match straddling them is not missed.
      endPositionRaw -= (patternByte.length - bytepos.length + 1);
    } 
    
    return -1L;
  }

  /**
   * Forward search from bufPosition up to the raw length, returning the offset of the first match
   * found or -1.
   */
  public long indexOf(long bufPosition, byte[] bytepos, byte[] patternByte) throws SQLException {
    return searchPattern(bufPosition, getRawLength(), bytepos, patternByte);
  }

  /**
   * Forward scan with the same overlapping step. A read that returns no bytes ends the scan with
   * -1.
   */
  private long searchPattern(long bufPosition, long endPositionRaw, byte[] bytepos, byte[] patternByte) throws SQLException {
    while (bufPosition < endPositionRaw) {
      int readLength = writeAt(bufPosition, patternByte, 0, patternByte.length);

      if (readLength <= 0) {
        break;
      }

      // Only the readLength bytes actually read are searched, so stale bytes left in the window
      // from a previous read cannot match.
      int patternIndex = com.dorlafen.global.ArrayUtil.indexOfBytes(patternByte, 0, readLength, bytepos);

      if (patternIndex >= 0) {
        return bufPosition + patternIndex;
      }

      // Example: with an 8-byte window and a 3-byte pattern the scan advances 6, rereading the
      // last 2 bytes. The step is positive only when the window is at least as long as the
      // pattern.
      bufPosition += (patternByte.length - bytepos.length + 1);
    } 

    return -1L;
  }
}
