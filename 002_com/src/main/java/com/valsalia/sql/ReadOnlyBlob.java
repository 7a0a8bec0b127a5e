package com.valsalia.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Read-only Blob over a chunk buffer. The reader supplies length and reads, and every mutating
 * method throws UnsupportedOperationException.
 */
public class ReadOnlyBlob
    implements Blob {


  private com.valsalia.concurrent.ChunkBuffer bytes;
  private com.valsalia.concurrent.LobSource reader;

  private synchronized void checkOpen() throws SQLException {
    if (bytes == null) {
      throw com.valsalia.collect.ErrorFactory.create(
          "Invalid operation on closed BLOB",
          139264);
    }
  }

  public ReadOnlyBlob(com.valsalia.concurrent.ChunkBuffer b, com.valsalia.concurrent.LobSource reader) {
    this.bytes = b;
    this.reader = reader;
  }

  /**
   * Returns the number of bytes in the <code>BLOB</code> value
   * designated by this <code>Blob</code> object.
   *
   * @return length of the <code>BLOB</code> in bytes
   * @exception SQLException if there is an error accessing the
   * length of the <code>BLOB</code>
   */
  public long length() throws SQLException {
    return reader.length();
  }

  /**
   * Returns as an array of bytes part or all of the <code>BLOB</code>
   * value that this <code>Blob</code> object designates.  The
   * byte array contains up to <code>length</code> consecutive bytes
   * starting at position <code>pos</code>.
   *
   * @param pos the ordinal position of the first byte in the
   *            <code>BLOB</code> value to be extracted; the first byte is at
   *            position 1
   * @param length the number of consecutive bytes to be copied; the value
   *            must be 0 or greater
   * @return a byte array containing up to <code>length</code>
   * consecutive bytes from the <code>BLOB</code> value designated
   * by this <code>Blob</code> object, starting with the
   * byte at position <code>pos</code>.
   * @exception SQLException if there is an error accessing the
   * <code>BLOB</code>
   */
  public byte[] getBytes(long pos, int length) throws SQLException {
    checkOpen();
    // Positions are 1-based: pos must be between 1 and the blob length.
    if (pos > reader.length() || pos < 1) {
      throw com.valsalia.collect.ErrorFactory.create(
          "Position 'pos' can not be < 1 or >" + reader.length(),
          217353);
    }
    // Length is clamped to the bytes left from pos. For a 10-byte blob, pos 8 and length 100 read
    // 3 bytes.
    if (length > reader.length() - pos + 1) {
      length = (int) (reader.length() - pos + 1);
    }
    byte[] data = new byte[length];
    // Reader offsets are 0-based.
    int i = (int) (pos - 1);
    int readCnt = reader.read(i, data, 0, length, bytes);
    // A short read trims the array to the bytes actually read, so no trailing zero bytes are
    // returned.
    if (readCnt != length) {
      data = com.valsalia.collect.ArrayOps.subArray(data, 0, readCnt);
    }
    return data;
 }

  /**
   * Returns a stream of bytes reading the data designated
   * by this <code>Blob</code> object.
   *
   * @return a stream containing the <code>BLOB</code> data
   * @exception SQLException if there is an error accessing the
   * <code>BLOB</code>
   */
  public InputStream getBinaryStream() throws SQLException {
    checkOpen();
    // Every call opens a new stream over the same buffer and reader.
    return new com.valsalia.concurrent.LobInputStream(bytes, reader);
  }

  /**
   * Determines the byte position at which the specified byte
   * pattern begins within the <code>BLOB</code>
   * value that this <code>Blob</code> object represents.  The
   * search begins at position <code>start</code> and continues
   * for the length of the specified pattern.
   *
   * @param pattern the byte array for which to search
   * @param start the position at which to begin searching; the first
   *         position is 1
   * @return the position at which the pattern appears, else -1
   * @exception SQLException if there is an error accessing the
   * <code>BLOB</code>
   */
  public long position(byte[] pattern, long start) throws SQLException {
    checkOpen();
    return findBytes(bytes, reader, pattern, start);
  }

  /**
   * Determines the byte position in the <code>BLOB</code> value
   * designated by this <code>Blob</code> object at which
   * <code>pattern</code> begins.  The
   * search begins at position <code>start</code>.
   *
   * @param pattern the <code>Blob</code> object designating
   *        the <code>BLOB</code> value for which to search
   * @param start the position in the <code>BLOB</code> value
   *        at which to begin searching; the first position is 1
   * @return the position at which the pattern begins, else -1
   * @exception SQLException if there is an error accessing the
   * <code>BLOB</code>
   */
  public long position(Blob pattern, long start) throws SQLException {
    checkOpen();

    // Same scan as findBytes, but each pattern byte is fetched with its own getBytes call and
    // masked to 0..255 before comparing.
    if (start > reader.length() || start < 1) {
      throw com.valsalia.collect.ErrorFactory.create(
          "Starting position for search can not be < 1 or >" + reader.length(),
          217353);
    }

    long k, j;
    // Stops once fewer bytes remain than the pattern length, so k + j never passes the end. For a
    // 10-byte blob and a 3-byte pattern, the last k is 7, covering positions 8 to 10.
    for (k = start - 1;
         k < reader.length() && pattern.length() <= reader.length() - k; ++k) {
      // check the first byte
      if (pattern.length() > 0 && bytes.readByteAt(k) != ( (pattern.getBytes(1, 1)[0]) & 0xFF)) {
        continue;
      }
      // first byte found, now match the following bytes
      boolean found = true;
      for (j = 1; j < pattern.length(); ++j) {
        if (bytes.readByteAt(k + j) !=
            ( (pattern.getBytes(j + 1, 1)[0]) & 0xFF)) {
          found = false;
          break;
        }
      }
      if (found) {
        return k + 1; // return start pos
      }
    }
    return -1; // not found
  }


  /**
   * Finds the start of the given pattern within the blob.  The pattern
   * is aligned with a brute force algorithm on a byte boundary.  The
   * offset returned is numbered from 1.
   * @param b the blob
   * @param reader the reader giving the blob's length
   * @param pattern the pattern to find within the blob
   * @param start the start of the search in the blob
   * @return the offset within the blob (numbered from 1), or <tt>-1</tt>
   * if the blob was not found
   */
  protected static long findBytes(com.valsalia.concurrent.ChunkBuffer b, com.valsalia.concurrent.LobSource reader,
                               byte[] pattern,
                               long start) throws
      SQLException {
    // The start is 1-based and must lie within 1 and the blob length.
    if (start > reader.length() || start < 1) {
      throw com.valsalia.collect.ErrorFactory.create(
          "Starting position for search can not be < 1 or >" + reader.length(),
          217353);
    }
    long k, j;
    // Pattern bytes are masked to 0..255 to compare with readByteAt. The bound here is the same as
    // in position(Blob, long).
    for (k = start - 1; k < reader.length() && pattern.length <= reader.length() - k; ++k) {
      // check the first byte
      if (pattern.length > 0 && b.readByteAt(k) != (pattern[0] & 0xFF)) {
        continue;
      }
      // first byte found, now match the following bytes
      boolean found = true;
      for (j = 1; j < pattern.length; ++j) {
        if (b.readByteAt(k + j) !=
            (pattern[ (int) j] & 0xFF)) {
          found = false;
          break;
        }
      }
      if (found) {
        return k + 1; // return start pos
      }
    }
    return -1; // not found
  }

  /**
   * Identifies the blob by identity hash only, never by its contents.
   */
  public String toString() {
    return "ReadOnlyBlob@" + Integer.toHexString(hashCode());
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException {
    // A null array is passed on as length 0.
    return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws
      SQLException {
    throw new UnsupportedOperationException(
        "Method setBytes() not yet implemented.");
  }

  public OutputStream setBinaryStream(long pos) throws SQLException {
    throw new UnsupportedOperationException(
        "Method setBinaryStream() not yet implemented.");
  }

  public void truncate(long len) throws SQLException {
    throw new UnsupportedOperationException(
        "Method truncate() not yet implemented.");
  }


  /** Length bytes from 1-based pos, as getBytes reads them. */
  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
  }

  /** Closes the blob: later calls that check it fail. */
  public synchronized void free() throws SQLException {
    bytes = null;
  }
}
