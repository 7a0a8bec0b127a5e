/*
 * Exposes a byte store as a read-only JDBC Blob with 1-based positions. Reads, searches and the
 * length all go through the WriteRangeList, which maps blob offsets onto the store. free drops
 * both references, after which every method that calls checkOpen fails, and the write methods
 * always throw UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.DataSourceInputStream;
import com.valsalia.concurrent.WriteRangeList;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob implements Blob
{
  private AbstractByteStore source;
  private WriteRangeList sizeInfo;

  /**
   * Shares the instance lock with free; a null source is the closed state.
   */
  private synchronized void checkOpen() throws SQLException {
    if (this.source == null)
      throw SqlErrors.createSqlException("Invalid operation on closed BLOB", 139264); 
  }
  
  public ReadOnlyBlob(AbstractByteStore source, WriteRangeList sizeInfo) {
    this.source = source;
    this.sizeInfo = sizeInfo;
  }
  
  public long length() throws SQLException {
    checkOpen();
    return this.sizeInfo.getLength();
  }
  
  public byte[] getBytes(long pos, int length) throws SQLException {
    checkOpen();
    // A pos equal to the length is allowed and yields one byte, while pos 0 or anything past the
    // end is rejected.
    if (pos > this.sizeInfo.getLength() || pos < 1L)
      throw SqlErrors.createSqlException(new StringBuffer().append("Position 'pos' can not be < 1 or >")
          .append(this.sizeInfo.getLength()).toString(), 217353); 
    // The length is clamped to the bytes left: for a length of 10 and pos 8, a request for 5
    // becomes 3.
    if (length > this.sizeInfo.getLength() - pos + 1L) {
      length = (int)(this.sizeInfo.getLength() - pos + 1L);
    }
    byte[] bytes = new byte[length];
    // The range list takes a 0-based offset, hence pos - 1.
    int read = this.sizeInfo.read((int)(pos - 1L), bytes, 0, length, this.source);
    // A short read is trimmed so the returned array holds only the bytes actually read.
    if (read != length) {
      bytes = ArrayUtil.copyRange(bytes, 0, read);
    }
    return bytes;
  }
  
  public InputStream getBinaryStream() throws SQLException {
    return new DataSourceInputStream(this.source, this.sizeInfo);
  }
  
  public long position(byte[] pattern, long start) throws SQLException {
    checkOpen();
    return searchPosition(this.source, this.sizeInfo, pattern, start);
  }
  
  protected static long searchPosition(AbstractByteStore store, WriteRangeList ranges, byte[] pattern, long start) throws SQLException {
    if (start > ranges.getLength() || start < 1L)
      throw SqlErrors.createSqlException(new StringBuffer().append("Starting position for search can not be < 1 or >")
          .append(ranges.getLength()).toString(), 217353); 
    // Tries each 0-based offset in turn; for a length of 10 and a 3-byte pattern it gives up at
    // offset 8, where fewer than 3 bytes remain.
    for (long l = start - 1L; l < ranges.getLength(); l++) {
      if (pattern.length > ranges.getLength() - l)
        return -1L; 
      // An empty pattern matches at the first offset tried, so the result is start itself.
      if (pattern.length == 0 || ranges.readByte(l, store) == (pattern[0] & 0xFF)) {
        boolean matched = true;
        for (int i = 1; i < pattern.length; ) {
          if (ranges.readByte(l + i, store) != (pattern[i] & 0xFF)) {
            matched = false;
            break;
          } 
          i++;
        } 
        // Turns the 0-based offset back into a 1-based position.
        if (matched)
          return l + 1L; 
      } 
    } 
    return -1L;
  }

  
  /**
   * Runs the same scan as searchPosition, but fetches each pattern byte through getBytes on the
   * pattern Blob.
   */
  public long position(Blob pattern, long start) throws SQLException {
    checkOpen();
    if (start > this.sizeInfo.getLength() || start < 1L)
      throw SqlErrors.createSqlException(new StringBuffer().append("Starting position for search can not be < 1 or >")
          .append(this.sizeInfo.getLength()).toString(), 217353); 
    for (long l = start - 1L; l < this.sizeInfo.getLength(); l++) {
      if (pattern.length() > this.sizeInfo.getLength() - l)
        return -1L; 
      if (pattern.length() == 0 || this.sizeInfo.readByte(l, this.source) == (pattern.getBytes(1L, 1)[0] & 0xFF)) {
        boolean matched = true;
        for (int i = 1; i < pattern.length(); ) {
          if (this.sizeInfo.readByte(l + i, this.source) != (pattern.getBytes(i + 1L, 1)[0] & 0xFF)) {
            matched = false;
            break;
          } 
          i++;
        } 
        if (matched)
          return l + 1L; 
      } 
    } 
    return -1L;
  }
  
  public String toString() {
    return new StringBuffer().append("ReadOnlyBlob@").append(Integer.toHexString(hashCode())).toString();
  }

  
  public int setBytes(long pos, byte[] bytes) throws SQLException {
    // A null array is passed on with length 0.
    return setBytes(pos, bytes, 0, (bytes == null) ? 0 : bytes.length);
  }
  
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
  }

  
  public OutputStream setBinaryStream(long pos) throws SQLException {
    throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
  }

  
  public void truncate(long len) throws SQLException {
    throw new UnsupportedOperationException("Method truncate() not yet implemented.");
  }

  // ---- JDBC 4 members ----

  /** Releases the store; later calls fail as on a closed BLOB. */
  public synchronized void free() throws SQLException {
    this.source = null;
    this.sizeInfo = null;
  }

  /**
   * Reads the whole range eagerly through getBytes, so the same position checks and clamping apply
   * and the length is narrowed to int.
   */
  public java.io.InputStream getBinaryStream(long pos, long length) throws SQLException {
    return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
  }
}
