/*
 * Read-only Clob and NClob view of a byte range. Reads go through a DataChannel and are decoded
 * with a fixed charset. Length, substring, stream and search calls are passed to BlobRange,
 * BlobInputStream and BlobSearch, with 1-based positions. Every write method throws
 * UnsupportedOperationException. free drops the channel.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

public class ReadOnlyClob implements Clob, NClob {
  private com.valsalia.core.DataChannel channel;
  private com.valsalia.core.BlobRange blob;
  private String charset;

  /**
   * A null channel is the closed state set by free; only getCharacterStream(pos, length) checks
   * it.
   */
  private synchronized void checkOpen() throws SQLException {
    if (this.channel == null) {
      throw com.dorlafen.global.SqlExceptions.create("Invalid operation on closed BLOB",
          139264);
    }
  }

  public ReadOnlyClob(com.valsalia.core.DataChannel channel, com.valsalia.core.BlobRange blob, String charset) {
    this.channel = channel;
    this.blob = blob;
    this.charset = charset;
  }

  public String toString() {
    return "ReadOnlyClob@" + Integer.toHexString(hashCode());
  }

  /**
   * getSubString sizes byte arrays from this value, so it counts bytes, not characters.
   */
  public long length() throws SQLException {
    return blob.length();
  }

  /**
   * pos may equal length() + 1, which gives an empty string, and the requested length is cut to
   * what remains. For example, with 10 bytes, pos 8 and length 5, the length becomes 3 and bytes 7
   * to 9 (0-based) are read. Only the byte count that blob.read returns is decoded, so a
   * multi-byte charset yields fewer characters.
   */
  public String getSubString(long pos, int length) throws SQLException {
    if (pos > blob.length() + 1 || pos < 1) {
      throw com.dorlafen.global.SqlExceptions.create(
          "Starting position for getSubString can not be < 1 or >" +
          (blob.length() + 1), 217353);
    }
    if (length > blob.length() - pos + 1) {
      length = (int) (blob.length() - pos + 1);
    }
    if (length == 0) {
      return "";
    }
    byte[] bytes = new byte[length];
    return com.dorlafen.global.CharsetUtil.decodeRange(bytes, 0, blob.read( (pos - 1), bytes, 0, length,
        channel), charset);
  }

  public Reader getCharacterStream() throws SQLException {
    try {
      // Decodes the whole range from the ascii stream with the Clob's charset.
      return new InputStreamReader(getAsciiStream(), charset);
    }
    catch (UnsupportedEncodingException ex) {
      throw com.dorlafen.global.SqlExceptions.wrap(ex, 786688);
    }
  }

  public java.io.InputStream getAsciiStream() throws SQLException {
    return new com.valsalia.core.BlobInputStream(channel, blob);
  }

  public long position(String searchstr, long start) throws SQLException {
    // The search string is encoded with the Clob's charset and matched as bytes from start.
    byte[] bb = com.dorlafen.global.CharsetUtil.encode(searchstr, charset);
    return BlobSearch.search(channel, blob, bb, start);
  }

  public long position(Clob pattern, long start) throws SQLException {
    // The whole pattern is read as one substring, with its length cast to int.
    return position(pattern.getSubString(1, (int) pattern.length()), start);
  }

  public int setString(long pos, String str) throws SQLException {
    // A null string becomes length 0, but the call still throws.
    return setString(pos, str, 0, str == null ? 0 : str.length());
  }

  public int setString(long pos, String str, int offset, int len) throws
      SQLException {
    throw new UnsupportedOperationException("Method setString() not yet implemented.");
  }

  public java.io.OutputStream setAsciiStream(long pos) throws SQLException {
    throw new UnsupportedOperationException(
        "Method setAsciiStream() not yet implemented.");
  }

  public java.io.Writer setCharacterStream(long pos) throws SQLException {
    throw new UnsupportedOperationException(
        "Method setCharacterStream() not yet implemented.");
  }

  public void truncate(long len) throws SQLException {
    throw new UnsupportedOperationException("Method truncate() not yet implemented.");
  }

  public void free() throws SQLException {
    // Only the channel is cleared; after this, getCharacterStream(pos, length) fails in checkOpen.
    channel = null;
  }

  public java.io.Reader getCharacterStream(long pos, long length) throws
      SQLException {
    checkOpen();
    // pos is 1-based and pos + length - 1 may not exceed length(). For example, with 12 bytes and
    // pos 3, length can be at most 10.
    if (pos > (length()) || pos < 1) {
      throw com.dorlafen.global.SqlExceptions.create("Position 'pos' can not be < 1 or >" +
          length(), 217353);
    }
    if (pos + length - 1 > length()) {
      throw com.dorlafen.global.SqlExceptions.create(
          "'pos+length'can not be larger than the BLOB's length",
          217353);
    }
    try {
      com.valsalia.core.BlobRange b = new com.valsalia.core.BlobRange();
      // The sub-range starts at the 0-based offset pos - 1 and spans length bytes.
      b.setRange(blob, pos - 1, length);
      return new InputStreamReader(new com.valsalia.core.BlobInputStream(channel, b), charset);
    }
    catch (UnsupportedEncodingException ex) {
      throw com.dorlafen.global.SqlExceptions.wrap(ex, 786688);
    }
  }
}
