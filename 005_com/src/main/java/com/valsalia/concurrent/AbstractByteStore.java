/*
 * Defines a positioned byte store. Subclasses supply seek, readBytes, writeBytes, length, sync and
 * the acquire/release pair, and the concrete methods build offset-based access on top of them.
 * Nearly every offset method follows one order: acquire a span, seek, transfer through the current
 * position, then release in a finally block so the span is freed even when the transfer throws.
 * Read methods pass the end of the range they need to acquire, while write methods pass only the
 * start offset. Fixed-width numbers go through the shared eight-byte buffer and ByteCodec.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.SqlErrors;

public abstract class AbstractByteStore implements SqlErrorHandler, BlockSource {
  /**
   * Scratch space for one- to eight-byte values. Every single-value helper overwrites it, so its
   * contents only mean something right after the call that filled it.
   */
  protected byte[] buffer = new byte[8];

  /**
   * Encodes pending characters with the given charset, writes them at the current position and
   * clears the builder. An empty builder causes neither a write nor a clear.
   */
  public void handle(CharBuilder charBuilder, String charset) throws SQLException {
    if (charBuilder.length() > 0) {
      byte[] bytes = charBuilder.toBytes(charset);
      writeBytes(bytes, 0, bytes.length);
      charBuilder.clear();
    }
  }

  public abstract void seek(long pos) throws SQLException;

  public abstract int readBytes(byte[] buffer, int start, int len) throws SQLException;

  public abstract void writeBytes(byte[] buffer, int start, int len) throws SQLException;

  /**
   * Receives the end of a read range or the start of a write before each positioned access, and is
   * always paired with release in the concrete methods.
   */
  protected abstract void acquire(long len) throws SQLException;

  protected abstract void release();

  public abstract int available();

  public abstract void setMode(int mode);

  public abstract void setSize(int len) throws SQLException;

  protected abstract void sync() throws SQLException;

  protected abstract void truncateAt(long size) throws SQLException;

  protected abstract long getLength() throws SQLException;

  /**
   * Masks with 255 so the byte comes back as 0 to 255, leaving -1 free to mean that nothing was
   * read.
   */
  private final int readByte() throws SQLException {
    if (readBytes(buffer, 0, 1) > 0) {
      return buffer[0] & 255;
    } else {
      return -1;
    }
  }

  private final void writeByte(int value) throws SQLException {
    buffer[0] = (byte) value;
    writeBytes(buffer, 0, 1);
  }

  protected final void writeInt(int value) throws SQLException {
    ByteCodec.writeIntBE(value, buffer, 0, 4);
    writeBytes(buffer, 0, 4);
  }

  /**
   * Writes only the first len bytes produced by ByteCodec.writeIntBE, so len must not exceed the
   * eight-byte buffer.
   */
  protected final void writeIntBytes(int value, int len) throws SQLException {
    ByteCodec.writeIntBE(value, buffer, 0, len);
    writeBytes(buffer, 0, len);
  }

  protected final void writeLong(long value) throws SQLException {
    ByteCodec.writeLongBE(value, buffer, 0, 8);
    writeBytes(buffer, 0, 8);
  }

  /**
   * writeInt4, writeIntN and writeLong8 mirror the three helpers above but encode with ByteCodec's
   * LE writers.
   */
  protected final void writeInt4(int value) throws SQLException {
    ByteCodec.writeIntLE(value, buffer, 0, 4);
    writeBytes(buffer, 0, 4);
  }

  protected final void writeIntN(int value, int len) throws SQLException {
    ByteCodec.writeIntLE(value, buffer, 0, len);
    writeBytes(buffer, 0, len);
  }

  protected final void writeLong8(long value) throws SQLException {
    ByteCodec.writeLongLE(value, buffer, 0, 8);
    writeBytes(buffer, 0, 8);
  }

  public final int readAt(long offset, byte[] dst) throws SQLException {
    return readRange(offset, dst, 0, dst.length);
  }

  public final void writeFully(long offset, byte[] src) throws SQLException {
    writeBytesAt(offset, src, 0, src.length);
  }

  /**
   * Returns the offset just past the written bytes, ready for the next call. For example, offset
   * 40 with a 12-byte array returns 52.
   */
  public final long writeAndAdvance(long offset, byte[] src) throws SQLException {
    writeBytesAt(offset, src, 0, src.length);
    return offset + src.length;
  }

  /**
   * Acquires the four bytes it reads and decodes them with ByteCodec.readUnsigned. It returns -1
   * when fewer than four bytes come back, so -1 also signals a short read.
   */
  public int readIntAt(long offset) throws SQLException {
    acquire(offset + 4);
    try {
      seek(offset);
      if (readBytes(buffer, 0, 4) != 4) {
        return -1;
      } else {
        return ByteCodec.readUnsigned(buffer, 0, 4);
      }
    } finally {
      release();
    }
  }

  public void writeIntAt(long offset, int value) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeInt(value);
    } finally {
      release();
    }
  }

  public void writeIntNAt(long offset, int value, int len) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeIntBytes(value, len);
    } finally {
      release();
    }
  }

  public void writeLongAt(long offset, long value) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeLong(value);
    } finally {
      release();
    }
  }

  /**
   * Decodes with ByteCodec.readUnsignedLE, matching writeBigEndianIntAt, which writes through
   * writeInt4. A short read again gives -1.
   */
  public int readBigEndianIntAt(long offset) throws SQLException {
    acquire(offset + 4);
    try {
      seek(offset);
      if (readBytes(buffer, 0, 4) != 4) {
        return -1;
      } else {
        return ByteCodec.readUnsignedLE(buffer, 0, 4);
      }
    } finally {
      release();
    }
  }

  /**
   * The cast to int keeps only the low 32 bits of value.
   */
  public void writeIntAtOffset(long offset, long value) throws SQLException {
    writeBigEndianIntAt(offset, (int) value);
  }

  public void writeBigEndianIntAt(long offset, int value) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeInt4(value);
    } finally {
      release();
    }
  }

  public void writeNBytesAt(long offset, int value, int len) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeIntN(value, len);
    } finally {
      release();
    }
  }

  /**
   * Decodes eight bytes with ByteCodec.readLongLE, pairing with writeBigEndianLongAt. A short read
   * returns -1.
   */
  public long readLongAt(long offset) throws SQLException {
    acquire(offset + 8);
    try {
      seek(offset);
      if (readBytes(buffer, 0, 8) != 8) {
        return -1;
      } else {
        return ByteCodec.readLongLE(buffer, 0, 8);
      }
    } finally {
      release();
    }
  }

  public void writeBigEndianLongAt(long offset, long value) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeLong8(value);
    } finally {
      release();
    }
  }

  /**
   * Copies the stream in 4096-byte chunks until it reports end of stream. An IOException becomes
   * an SQLException carrying the cause, and release still runs.
   */
  public void writeStream(long offset, InputStream in) throws SQLException {
    acquire(offset);
    try {
      seek(offset);

      byte[] bytes = new byte[4096];
      int read;
      while ((read = in.read(bytes, 0, bytes.length)) != -1) {
        writeBytes(bytes, 0, read);
      }
    } catch (IOException exception) {
      throw SqlErrors.createSqlExceptionFromCause(exception, 393216);
    } finally {
      release();
    }
  }

  /**
   * Positions both stores, then copies 4096-byte chunks until source.readBytes returns -1. Only
   * this store is acquired, and the source's position advances as it is read.
   */
  public void copyFrom(long offset, AbstractByteStore source, long srcOffset) throws SQLException {
    acquire(offset);
    try {
      seek(offset);

      byte[] bytes = new byte[4096];
      source.seek(srcOffset);

      int read;
      while ((read = source.readBytes(bytes, 0, bytes.length)) != -1) {
        writeBytes(bytes, 0, read);
      }
    } finally {
      release();
    }
  }

  /**
   * Grows dst to len + allocExtra bytes and passes len as the destination index and allocExtra as
   * the count. The bytes therefore land after the first len bytes of the builder.
   */
  public final int readBufferAt(long offset, ByteBuilder dst, int len,
      int allocExtra) throws SQLException {
    return readRange(offset, dst.ensureCapacity(len + allocExtra), len, allocExtra);
  }

  /**
   * Returns the readBytes count unchanged, which may be shorter than len or -1. readFullyAt loops
   * over this method when every byte is needed.
   */
  public final int readRange(long offset, byte[] dst, int dstOffset, int len) throws SQLException {
    acquire(offset + len);
    try {
      seek(offset);
      return readBytes(dst, dstOffset, len);
    } finally {
      release();
    }
  }

  public void writeBytesAt(long offset, byte[] src, int srcOffset, int len) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeBytes(src, srcOffset, len);
    } finally {
      release();
    }
  }

  public final int readByteAt(long offset) throws SQLException {
    acquire(offset + 1);
    try {
      seek(offset);
      return readByte();
    } finally {
      release();
    }
  }

  public final void writeByteAt(long offset, int value) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeByte(value);
    } finally {
      release();
    }
  }

  /**
   * Acquires the combined length, then reads first and second back to back, ignoring how many
   * bytes each read returns.
   */
  public void readPairAt(long offset, byte[] first, byte[] second) throws SQLException {
    acquire(offset + first.length + second.length);
    try {
      seek(offset);
      readBytes(first, 0, first.length);
      readBytes(second, 0, second.length);
    } finally {
      release();
    }
  }

  public void writePairAt(long offset, byte[] first, byte[] second) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeBytes(first, 0, first.length);
      writeBytes(second, 0, second.length);
    } finally {
      release();
    }
  }

  public void writeBytesAndByteAt(long offset, byte[] src, byte b) throws SQLException {
    acquire(offset);
    try {
      seek(offset);
      writeBytes(src, 0, src.length);
      writeByte(b);
    } finally {
      release();
    }
  }

  public void close() throws SQLException {
    sync();
  }

  /**
   * Runs sync after a failure. If sync also fails, its exception becomes the head with the
   * original chained after it; otherwise the original is returned as is.
   */
  protected SQLException chainException(SQLException exception) {
    try {
      sync();
    } catch (SQLException syncException) {
      syncException.setNextException(exception);
      exception = syncException;
    }
    return exception;
  }

  /**
   * Builds an SQLException from the IOException text, then runs sync. Any sync failure is chained
   * after the new exception, the reverse order of chainException.
   */
  protected SQLException wrapIOException(IOException exception) {
    SQLException sqlException = SqlErrors.createSqlException(exception.toString(), 393216);
    try {
      sync();
    } catch (SQLException syncException) {
      sqlException.setNextException(syncException);
    }
    return sqlException;
  }

  protected void finalize() throws SQLException {
    sync();
  }

  /**
   * Reads the length, acquires and releases a span up to it, and returns that length unchanged.
   */
  public long getEnd() throws SQLException {
    long len = getLength();
    acquire(len);
    long end = len;
    release();
    return end;
  }

  public final int readLine(long offset, ByteBuilder dst, byte[] scratch) throws SQLException {
    return readLineInto(offset, dst, scratch, scratch.length);
  }

  // Copies bytes up to CR or LF into dst; the returned count includes the line terminator (CR LF counts as two).
  public final int readLineInto(long offset, ByteBuilder dst, byte[] scratch, int maxLen) throws SQLException {
    int count = 0;
    int lastIndex = -1;
    boolean done = false;

    int read;
    // readRange runs before done is tested. Each pass copies the bytes before a terminator into
    // dst one at a time and also counts the terminator. With maxLen 3 on "ab\r\n", the first chunk
    // "ab\r" gives count 3 and done at i = 2.
    while ((read = readRange(offset, scratch, 0, maxLen)) > 0 && !done) {
      offset += read;

      int i;
      for (i = 0; i < read; i++) {
        ++count;
        if (scratch[i] == '\r' || scratch[i] == '\n') {
          done = true;
          break;
        }

        dst.write(scratch, i, 1);
      }

      if (done) {
        // A CR may be followed by an LF, so when the CR is the last byte of the chunk, one more
        // byte is read into scratch[0]. In the example, i becomes 3, which equals read; the byte
        // at offset 3 is an LF, so count ends at 4 with dst holding "ab".
        if (scratch[i] == '\r') {
          if (++i == read) {
            i = 0;
            read = readRange(offset, scratch, 0, 1);
          }

          if (read > 0 && scratch[i] == '\n') {
            ++count;
          }
        }
      }
    }

    return count;
  }

  /**
   * Calls readRange from offset + total until len bytes are in dst. A negative count raises an
   * SQLException built by SqlErrors.
   */
  public final void readFullyAt(long offset, byte[] dst, int dstOffset, int len) throws SQLException {
    int read;
    for (int total = 0; total < len; total += read) {
      read = readRange(offset + total, dst, dstOffset + total, len - total);
      if (read < 0) {
        throw SqlErrors.createSqlException("Failed to read enough data", 139264);
      }
    }

  }

  /**
   * Acquires up to size - 1, the last byte kept, around truncateAt.
   */
  public void truncate(long size) throws SQLException {
    acquire(size - 1L);
    try {
      truncateAt(size);
    } finally {
      release();
    }
  }

  public abstract LockHandle lockRegion(Object owner, long start, long len, boolean exclusive,
      int mode) throws SQLException;

  public abstract boolean tryLock(long start, long len, boolean exclusive) throws SQLException;

  protected abstract void releaseLock(long start, long len) throws SQLException;

  /**
   * Searches backwards in windows ending at until. Each pass searches forward from until -
   * suffix.length; on a miss, until moves back by suffix.length - prefix.length + 1, so
   * neighbouring windows overlap by prefix.length - 1 bytes. With an 8-byte suffix, a 3-byte
   * prefix and until 100, windows start at 92, 86, 80 and so on while they stay at or above from,
   * which is clamped to 0. The contents of suffix are overwritten.
   */
  public long lastIndexOf(long from, long until, byte[] prefix, byte[] suffix) throws SQLException {
    long searchFrom = from < 0L ? 0L : from;

    for (long searchUntil = until - (long) suffix.length; searchFrom <= searchUntil; searchUntil = until - (long) suffix.length) {
      long found = searchForward(searchUntil, until, prefix, suffix);
      if (found >= 0L) {
        return found;
      }

      until -= (long) (suffix.length - prefix.length + 1);
    }

    return -1L;
  }

  /**
   * Searches from from up to the store length and returns the absolute offset of the first match
   * or -1.
   */
  public long indexOf(long from, byte[] prefix, byte[] suffix) throws SQLException {
    long end = getLength();
    return searchForward(from, end, prefix, suffix);
  }

  // Reads windows of suffix.length bytes into suffix and searches them for prefix; windows overlap so matches spanning a boundary are found.
  private long searchForward(long from, long until, byte[] prefix, byte[] suffix) throws SQLException {
    while (from < until) {
      int read = readRange(from, suffix, 0, suffix.length);
      // A window shorter than prefix cannot hold a match, so the search ends with -1.
      if (read < prefix.length) {
        break;
      }

      // Only the bytes actually read are searched. On a miss the next window starts read -
      // prefix.length + 1 bytes later; for example, 8 bytes read with a 3-byte prefix advances 6,
      // so the last 2 bytes are searched again.
      int pos = ArrayUtil.indexOf(suffix, 0, read, prefix);
      if (pos >= 0) {
        return from + (long) pos;
      }

      from += (long) (read - prefix.length + 1);
    }

    return -1L;
  }

  /**
   * Returns null unless a subclass overrides it.
   */
  public File getFile() {
    return null;
  }

  /**
   * Reads at the current position with no acquire or seek, growing buffer to dstOffset + len and
   * returning the readBytes count.
   */
  public int readInto(ByteBuilder buffer, int dstOffset, int len) throws SQLException {
    return readBytes(buffer.ensureCapacity(dstOffset + len), dstOffset, len);
  }
}
