/*
 * Implements java.sql.Blob over an in-memory byte array. Any value given to the constructor, or to
 * onEvent with type 1, is turned into bytes by ValueConverter using the stored charset, and null
 * becomes an empty array. Reads, searches and writes take 1-based SQL positions and convert them
 * to 0-based array indexes. setBytes grows the array when a write runs past its end.
 * setBinaryStream returns a NotifyingByteStream that is built with this blob and prefilled with
 * the bytes before the start position.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StatusListener;
import com.valsalia.global.DriverConstants;
import com.valsalia.global.SQLState;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.NotifyingByteStream;
import com.valsalia.util.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Blob backed by a byte array.
 */
public class ByteBlob implements Blob, StatusListener {

  /** The byte[] containing the data. */
  private byte[] data;
  /**
   * Taken from the constructor's second argument and used only by loadValue when it converts a
   * value to bytes.
   */
  private String charset;
  int offset;

  public String toString() {
    return data.toString();
  }


  private int state;

  public ByteBlob(Object value, String password) throws SQLException {
    this.charset = password;
    loadValue(value);
  }

  public void onEvent(int type, Object dataObject) throws SQLException {
    // Only event type 1 replaces the content; every other type is ignored.
    if (type == 1) {
      loadValue(dataObject);
    }
  }

  public void loadValue(Object value) throws SQLException {
    // A null value becomes the shared empty array, so length() reports 0 instead of failing.
    if (value == null)
      data = DriverConstants.EMPTY_BYTE_ARRAY;
    else
      data = ValueConverter.getBytes(value, charset);
  }

  /**
   * @see java.sql.Blob#length()
   */
  public long length() throws SQLException {
    return data.length;
  }

  /**
   * @see java.sql.Blob#getBytes(long, int)
   */
  public byte[] getBytes(long pos, int length) throws SQLException {
    // With no data, any pos and length are accepted, and the empty array itself is returned
    // without range checks.
    if(data.length == 0)   return data; // return the empty byte[]
    if (pos > data.length || pos < 1) {
      throw SQLState.SQLException(
          "Position 'pos' can not be < 1 or >" + data.length,
          217353);
    }
    // Clamps length to the bytes from pos to the end: with 10 bytes, pos 8 and length 5 give 10 -
    // 8 + 1 = 3 bytes, copied from index 7.
    if (length > data.length - pos + 1)
      length = (int) (data.length - pos + 1);

    byte[] result = new byte[length];
    System.arraycopy(data, (int) (pos - 1), result, 0, length);

    return result;
  }

  /**
   * @see java.sql.Blob#getBinaryStream()
   */
  public InputStream getBinaryStream() throws SQLException {
    return new ByteArrayInputStream(data);
  }

  /**
   * @see java.sql.Blob#position(byte[], long)
   */
  public long position(byte[] pattern, long start) throws SQLException {
    int index;

    if (start > data.length || start < 1) {
      throw SQLState.SQLException(
          "Starting position for search can not be < 1 or >" +
          data.length, 217353);
    }

    // Tries each 0-based start from start - 1 onward; the label lets a mismatch in the inner loop
    // move straight on to the next start.
    next_match:
    for (index = (int) (start - 1); index < data.length; index++) {
      // Once fewer bytes remain than the pattern needs, no later start can match, so the search
      // ends: with 6 bytes and a 3-byte pattern, index 4 leaves 2 bytes and returns -1.
      if (pattern.length > data.length - index) {
        return -1; // no match
      } else if (pattern.length == 0 || data[index] == pattern[0]) {
        // search substring at this position
        for (int current = 1; current < pattern.length; current++) {
          // the substring doesn't match at this pos, continue main loop
          if (data[index + current] != pattern[current]) {
            continue next_match;
          }
        }
        // reaching here, the pattern matches
        return index + 1L; // transformed to SQL index
      }
    }

    return -1; // no match from this index
  }

  /**
   * @see java.sql.Blob#position(Blob, long)
   */
  public long position(java.sql.Blob pattern, long start) throws SQLException {
    // Reads the whole pattern blob from position 1, with its length cast to int, and searches for
    // those bytes.
    return position(pattern.getBytes(1, (int) pattern.length()), start);
  }

  /**
   * @see java.sql.Blob#setBytes(long, byte[])
   */
  public int setBytes(long pos, byte[] bytes) throws SQLException {
    // A null array is passed with length 0, so the four-argument form returns 0 instead of
    // throwing.
    return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
  }

  /**
   * @see java.sql.Blob#setBytes(long, byte[], int, int)
   */
  public int setBytes(long pos, byte[] bytes, int offset, int length) throws
      SQLException {
    if (bytes == null) {
      if (length > 0) {
        throw SQLState.SQLException("byte[] to set can not be NULL can not be null",
                               217353);
      }
      return 0;
    }

    if (pos < 1) {
      throw SQLState.SQLException("Starting position for setBytes can not be < 1",
                             217353);
    }

    // Grows the array, padding with zero bytes, when the write ends past it: with 4 bytes, pos 3
    // and length 5 give a 3 - 1 + 5 = 7 byte array, and indexes 2 to 6 are overwritten.
    if (pos - 1 + length > data.length)
      data = java.util.Arrays.copyOf(data, (int) (pos - 1 + length));
    ByteCodec.copyBytes(bytes, offset, data, (int) pos - 1, length);

    // Reports the requested length as the number of bytes written.
    return length;
  }

  /**
   * @see java.sql.Blob#setBinaryStream(long)
   */
  public OutputStream setBinaryStream(long pos) throws SQLException {
    if (pos < 1) {
      throw SQLState.SQLException("Starting position for setBinaryStream can not be < 1",
                             217353);
    }
    NotifyingByteStream nds = new NotifyingByteStream(this);
    // Prefills the stream with the bytes before pos, so whatever is written next follows them.
    nds.write(this.data, 0, (int) (pos - 1));
    return nds;
  }

  /**
   * @see java.sql.Blob#truncate(long)
   */
  public void truncate(long len) throws SQLException {
    // Replaces the array with a copy of length len made by ArrayUtil.copyOf.
    data = com.valsalia.util.ArrayUtil.copyOf(data, (int) len);
  }

  /**
   * @see java.sql.Blob#free()
   */
  public void free() throws SQLException {
    // Leaves the object usable; later calls see a length of 0.
    data = DriverConstants.EMPTY_BYTE_ARRAY;
  }

  /**
   * @see java.sql.Blob#getBinaryStream(long, long)
   */
  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    // The whole range must lie inside the data: with 10 bytes, pos 9 and length 2 pass (8 + 2 =
    // 10), but length 3 throws.
    if (pos < 1 || length < 0 || pos - 1 + length > data.length)
      throw SQLState.SQLException("Position " + pos + " and length " + length + " are outside the "
          + data.length + " bytes", 217353);
    return new ByteArrayInputStream(data, (int) (pos - 1), (int) length);
  }
}
