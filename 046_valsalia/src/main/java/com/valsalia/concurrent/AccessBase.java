package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Base class for random-access stores. Positioned operations are guarded
 * by beginAccess and endAccess.
 */
abstract public class AccessBase{

  /**
   * Shared scratch space for readByte, writeByte and the int writers, sized for one int. Two of
   * these helpers running at once on one store would overwrite each other's bytes. The positioned
   * wrappers below call them only between beginAccess and endAccess.
   */
  protected byte[] buffer = new byte[4];

  abstract public void seek(long pos) throws SQLException;

  abstract public int read(byte[] b, int off, int len) throws SQLException;

  abstract public void write(byte[] b, int off, int len) throws SQLException;

  /**
   * For guarding data-manipulation operations.
   *
   * @exception SQLException
   */
  abstract protected void beginAccess() throws SQLException;

  abstract protected void endAccess();

  abstract public void setMode(int mode) throws SQLException;

  abstract public boolean isModeAllowed(int mode) throws SQLException;

  /**
   * Switches the store to mode when it allows that mode.
   *
   * @return false, leaving the mode as it is, when the store doesn't allow it
   */
  public boolean switchMode(int mode) throws SQLException{
    if(!isModeAllowed(mode)){
      return false;
    }
    setMode(mode);
    return true;
  }

  /**
   * Closes this store.
   *
   * @exception SQLException
   */
  abstract protected void close() throws SQLException;

  abstract protected void truncate(long newSize) throws SQLException;

  abstract protected long length() throws SQLException;

  /**
   * Read a byte from the stream
   *
   * @return The next byte of data, or -1 if the end of the stream is reached.
   * @exception SQLException
   */
  protected final int readByte() throws SQLException{
    // Any count that is not positive, including 0, is reported as end of stream.
    if (read(buffer, 0, 1) > 0){
      // The mask gives 0..255, so a stored 0xFF byte comes back as 255 and is never confused with
      // -1.
      return (buffer[0] & 0xFF);
    }
    else{
      return ( -1);
    }
  }

  /**
   * Write a byte to the stream.
   *
   * @param b the byte to write
   * @exception SQLException
   */
  protected final void writeByte(int b) throws SQLException{
    // Only the low 8 bits of b are stored.
    buffer[0] = (byte)b;
    write(buffer, 0, 1);
  }

  /**
   * Writes an integer to the stream.
   *
   * @param a the value to write
   * @exception SQLException
   */
  protected final void writeInt(int a) throws SQLException{
    com.valsalia.global.ByteConverter.putInt(a, buffer, 0, 4);
    write(buffer, 0, 4);
  }

  /**
   * Writes a little-endian integer to the stream.
   *
   * @param a the value to write
   * @exception SQLException
   */
  protected final void writeIntLittleEndian(int a) throws SQLException{
    com.valsalia.global.ByteConverter.putIntLittleEndian(a, buffer, 0, 4);
    write(buffer, 0, 4);
  }

  /**
   * Read a block of data from the stream.
   *
   * @param pos the position to read from
   * @param b the destination buffer
   * @return The number of bytes read, or -1 if the end of the
   *   stream is reached.
   * @exception SQLException
   */
  public final int readAt(long pos, byte[] b) throws SQLException{
    return readAtRange(pos, b, 0, b.length);
  }

  /**
   * Writes the whole array into the stream at the specified position.
   *
   * @param pos the position to write at
   * @param b the data to write
   * @exception SQLException
   */
  public final void readFully(long pos, byte[] b) throws SQLException{
    // This writes all of b starting at pos through writeAt. Nothing is read.
    writeAt(pos, b, 0, b.length);
  }

  /**
   * Seek and write share one beginAccess/endAccess pair. endAccess is in finally, so a failing
   * write still ends the access.
   */
  public void writeIntAt(long pos, int i) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      writeInt(i);
    }
    finally{
      endAccess();
    }
  }

  public void writeIntLittleEndianAt(long pos, int i) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      writeIntLittleEndian(i);
    }
    finally{
      endAccess();
    }
  }

  /**
   * Copies in 4096-byte chunks until in.read returns -1. The stream is left open. An IOException
   * is rethrown as an SQLException, and endAccess still runs.
   */
  public void writeStream(long pos, InputStream in) throws SQLException{

    beginAccess();
    try{
      seek(pos);
      byte[] b = new byte[4096];
      int len;
      while( (len = in.read(b, 0, 4096)) != -1){
        write(b, 0, len);
      }
    }catch(IOException ex){
      throw SQLState.SQLException(null, ex, 393216);
    }
    finally{
      endAccess();
    }
  }

  /**
   * Copies the content of another store into this one.
   *
   * @param pos long
   * @param in AccessBase
   * @throws SQLException
   */
  public void writeFrom(long pos, AccessBase in) throws SQLException{
    // Always copies in from its offset 0 to its end. Each chunk is fetched with its own seek
    // through in.readAtRange, then appended at this store's running position.
    beginAccess();
    try{
      seek(pos);
      byte[] b = new byte[4096];
      int len, fromPos = 0;
      while( (len = in.readAtRange(fromPos, b, 0, 4096)) != -1){
        write(b, 0, len);
        fromPos += len;
      }
    }
    finally{
      endAccess();
    }
  }

  /**
   * Read a block of data from the stream.
   *
   * @param pos the position to read from
   * @param b the destination buffer
   * @param offset the offset in the buffer
   * @param len the maximum number of bytes to read
   * @return The number of bytes read, or -1 if the end of the
   *   stream is reached.
   * @exception SQLException
   */
  public final int readAtRange(long pos, byte[] b, int offset, int len) throws
      SQLException{

    // Every call seeks first, so the result never depends on where an earlier operation left the
    // position.
    beginAccess();

    try{
      seek(pos);
      return read(b, offset, len);
    }
    finally{
      endAccess();
    }
  }

  public void writeAt(long pos, byte[] b, int off, int l) throws SQLException{
    beginAccess();

    try{
      seek(pos);
      write(b, off, l);
    }
    finally{
      endAccess();
    }
  }

  /**
   * Reads a byte from the stream at the specified position.
   *
   * @param pos the position to read from
   * @return the byte read, or -1 at the end of the stream
   * @exception SQLException
   */
  public final int readByteAt(long pos) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      return readByte();
    }
    finally{
      endAccess();
    }
  }

  /**
   * Writes a byte into the stream at the specified position.
   *
   * @param pos the position to write at
   * @param i the byte to write
   * @exception SQLException
   */
  public final void writeByteAt(long pos, int i) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      writeByte(i);
    }
    finally{
      endAccess();
    }
  }

  /**
   * The counts returned by read are not checked. If the store ends early, the unfilled tail of b1
   * or b2 keeps its old contents.
   */
  public void readPair(long pos, byte[] b1, byte[] b2) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      read(b1, 0, b1.length);
      read(b2, 0, b2.length);
    }
    finally{
      endAccess();
    }
  }

  public void writePair(long pos, byte[] b1, byte[] b2) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      write(b1, 0, b1.length);
      write(b2, 0, b2.length);
    }
    finally{
      endAccess();
    }
  }

  /**
   * Layout: int1 at pos, int2 at pos+4, then b from pos+8.
   */
  public void writeIntsAndBytes(long pos, int int1, int int2, byte[] b) throws
      SQLException{
    beginAccess();
    try{
      seek(pos);
      writeInt(int1);
      writeInt(int2);
      write(b, 0, b.length);
    }
    finally{
      endAccess();
    }
  }

  /**
   * b goes at pos, and the single byte at pos+b.length.
   */
  public void writeBytesAndByte(long pos, byte[] b, byte b1) throws SQLException{
    beginAccess();
    try{
      seek(pos);
      write(b, 0, b.length);
      writeByte(b1);
    }
    finally{
      endAccess();
    }
  }

  /**
   * Lock a block of data.
   *
   * @param lockable the owner of the lock
   * @param start the start of the region
   * @param len the length of the region
   * @param readLock whether a shared lock is requested
   * @param timeout the time to wait for the lock
   * @return the acquired lock
   * @exception SQLException
   */
  abstract public RegionLock lockRegion(Object lockable, long start, long len,
                                                boolean readLock,
                                                int timeout) throws
      SQLException;

  abstract public boolean testLock(long start, long len,
                                   boolean readLock) throws
      SQLException;

  abstract protected void unlockRegion(long start, long len) throws SQLException;

  /**
   * Releases this store by closing it.
   */
  public void release() throws SQLException{
    close();
  }

  /**
   * Close the store
   *
   * @param e the exception to chain
   * @return the resulting exception
   */
  protected SQLException closeWithChain(SQLException e){
    // If close also fails, its exception is returned with e chained behind it. Otherwise e comes
    // back unchanged.
    try{
      close();
    }
    catch(SQLException ex){
      ex.setNextException(e);
      e = ex;
    }
    return e;
  }

  /**
   * Chaining runs the other way here: the IOException message leads, and any close failure is
   * chained after it.
   */
  protected SQLException closeWithIOException(IOException e){
    SQLException ex = SQLState.SQLException(e.toString(),
                                            393216);
    try{
      close();
    }
    catch(SQLException ex1){
      ex.setNextException(ex1);
    }
    return ex;
  }

  /**
   * Closing on collection relies on close tolerating repeated calls, as the close methods shown
   * here do.
   */
  protected void finalize() throws SQLException{
    close();
  }

  /**
   * Returns the size.
   * @return long
   * @throws SQLException
   */
  public long size() throws SQLException{
    beginAccess();
    try{
      return length();
    }
    finally{
      endAccess();
    }
  }

  /**
   * Copies one line starting at pos into out.
   *
   * @param pos long
   * @param out LineBuffer
   * @throws SQLException
   * @return the number of bytes consumed, line terminator included
   */
  public int readLine(long pos, com.valsalia.global.LineBuffer out) throws
      SQLException{
    // Reads 512-byte blocks from pos and copies the bytes before the first CR or LF into out. The
    // returned count includes the terminator: 2 for CR LF, 1 for a lone CR or LF. For "ab\r\nc"
    // out gets "ab" and 4 is returned. At end of data with no terminator, only the copied bytes
    // are counted.
    int result = 0;
    byte[] b = new byte[512];
    int n = -1;
    boolean isEol = false;
    while( (n = readAt(pos, b)) > 0 && !isEol){
      pos += n;
      int i = 0;
      while(i < n){
        result++;
        if(b[i] == '\r' || b[i] == '\n'){ //is end of line
          isEol = true;
          // A CR that is the last byte of a block needs the next block at pos to check for a
          // following LF.
          if(b[i++] == '\r'){ //check for a following line feed
            if(i == n){
              i = 0;
              n = readAt(pos, b);
            }
            if(n > 0 && b[i] == '\n'){ //is end of line
              result++;
              break;
            }
          }
          break;
        }
        out.write(b, i++, 1);
      }
    }

    return result;
  }

  public void truncateAt(long pos) throws SQLException{
    beginAccess();
    try{
      truncate(pos);
    }
    finally{
      endAccess();
    }
  }
}
