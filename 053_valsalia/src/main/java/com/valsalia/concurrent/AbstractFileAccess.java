/*
 * Gives positioned, bracketed byte I/O on top of a few primitives that subclasses supply: seekTo,
 * readBytes, writeBytes, and the beginOp/endOp pair. Each public helper calls beginOp, seeks, does
 * one or more transfers, and calls endOp in a finally block. The seek and the transfers that
 * follow therefore run as one unit over the current position, which every subclass keeps as its
 * own state. Single values pass through the shared 4-byte scratch array. Errors surface as
 * SQLException, and toSQLException and closeWithError close the underlying resource as they
 * convert.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractFileAccess 
{
  /**
   * Shared by readByte, writeByte and the int writers rather than allocated per call, so one
   * instance's helpers all reuse these 4 bytes.
   */
  protected byte[] scratch = new byte[4];
    
  public abstract void seekTo(long offset) throws SQLException;
  public abstract int readBytes(byte[] b, int offset, int len) throws SQLException;
  public abstract void writeBytes(byte[] b, int offset, int len) throws SQLException;

  protected abstract void beginOp() throws SQLException;
  protected abstract void endOp();
    
  public abstract void setMode(int mode) throws SQLException;
  public abstract boolean supportsMode(int mode) throws SQLException;
  protected abstract void closeInternal() throws SQLException;
  protected abstract void truncate(long len) throws SQLException;
  protected abstract long length() throws SQLException;

  /**
   * Returns the byte as 0 to 255 through the 0xFF mask, or -1 when readBytes returns 0 or less, so
   * a stored 0xFF byte is not confused with end of data.
   */
  protected final int readByte() throws SQLException
    { return readBytes(scratch, 0, 1) > 0? (scratch[0] & 0xFF):-1; }

  protected final void writeByte(int value) throws SQLException 
    { scratch[0] = (byte)value; writeBytes(scratch, 0, 1); }

  protected final void writeInt(int value) throws SQLException 
    { 
      ByteConverter.putInt(value, scratch, 0, 4);
      writeBytes(scratch, 0, 4); 
    }
  
  protected final void writeLittleEndianInt(int value) throws SQLException
    { 
      ByteConverter.putLittleEndianInt(value, scratch, 0, 4);
      writeBytes(scratch, 0, 4);
    }
  
  /**
   * Writes exactly width bytes of scratch, filled by putLittleEndianInt; scratch holds only 4
   * bytes, so width must be at most 4.
   */
  protected final void writeIntWidth(int value, int width) throws SQLException
    { 
      ByteConverter.putLittleEndianInt(value, scratch, 0, width);
      writeBytes(scratch, 0, width);
    }

  public final int readAt(long offset, byte[] b) throws SQLException { return readAt(offset, b, 0, b.length); }
  public final void writeAt(long offset, byte[] b) throws SQLException { writeRangeAt(offset, b, 0, b.length); }
  /**
   * Returns the offset just past the written bytes so calls can be chained, e.g. offset 100 with a
   * 16-byte array returns 116.
   */
  public final long writeAndAdvance(long offset, byte[] b) throws SQLException { writeRangeAt(offset, b, 0, b.length); return offset + b.length; }
  
  /**
   * The seek and the write must stay between beginOp and endOp, because the position is state
   * shared by every caller of this instance.
   */
  public void writeIntAt(long offset, int value) throws SQLException 
  {
    beginOp();
    try
    {
      seekTo(offset);
      writeInt(value);
    } 
    finally { endOp(); }
  }
  
  public void writeLittleEndianIntAt(long offset, int value) throws SQLException 
  {
    beginOp();
    try
    {
      seekTo(offset);
      writeLittleEndianInt(value);
    } 
    finally { endOp(); }
  }  
  
  public void writeIntWidthAt(long offset, int value, int width) throws SQLException 
  {
    beginOp();
    try
    {
      seekTo(offset);
      writeIntWidth(value, width);
    } 
    finally { endOp(); }
  }
  
  /**
   * Copies the stream in chunks of up to 4096 bytes until read returns -1; the stream is left open
   * for the caller.
   */
  public void writeStreamAt(long offset, InputStream in) throws SQLException 
  { beginOp();
    try {
      seekTo(offset);
      byte[] buf = new byte[4096];
      int size;
      while((size = in.read(buf, 0, buf.length)) != -1) writeBytes(buf, 0, size);
    } catch(IOException e) {
      // A read failure on the stream is reported with code 393216 but, unlike toSQLException, does
      // not close this access.
      throw SQLState.SQLException(null, e, 393216);
    } finally { endOp(); }
  }
  
  /**
   * Makes a single readBytes call with no retry loop, so the result may be fewer than len bytes,
   * or -1.
   */
  public final int readAt(long offset, byte[] b, int start, int len) throws SQLException 
  {
    beginOp();
    try 
    {
      seekTo(offset);
      return readBytes(b, start, len);
    } 
    finally { endOp(); }
  }
  
  public void writeRangeAt(long offset, byte[] b, int start, int len) throws SQLException 
  {
    beginOp();
    try 
    {
      seekTo(offset);
      writeBytes(b, start, len);
    } 
    finally { endOp(); }
  }
  
  public final int readByteAt(long offset) throws SQLException 
  {
    beginOp();
    try
    {
      seekTo(offset);
      return readByte();
    } 
    finally { endOp(); }
  }
  
  public final void writeByteAt(long offset, int value) throws SQLException 
  {
    beginOp();
    try 
    {
      seekTo(offset);
      writeByte(value);
    } 
    finally { endOp(); }
  }
  
  /**
   * The second read continues where the first stopped; both counts are ignored, so a short read
   * leaves the unread tail of either array as it was.
   */
  public void readTwoArraysAt(long off, byte[] b1, byte[] b2) throws SQLException {
    beginOp();
    try {
      seekTo(off);
      readBytes(b1, 0, b1.length);
      readBytes(b2, 0, b2.length);
    } finally { endOp(); }
  }
  
  public void writeTwoArraysAt(long offset, byte[] b1, byte[] b2) throws SQLException 
  {
    beginOp();
    try 
    {
      seekTo(offset);
      writeBytes(b1, 0, b1.length);
      writeBytes(b2, 0, b2.length);
    } 
    finally { endOp(); }
  }
  
  /**
   * Puts the trailer byte directly after the buffer in the same bracketed operation.
   */
  public void writeWithTrailer(long offset, byte[] buffer, byte trailer) throws SQLException 
  {
    beginOp();
    try
    {
      seekTo(offset);
      writeBytes(buffer, 0, buffer.length);
      writeByte(trailer);
    } 
    finally { endOp(); }
  }
  
  public void close() throws SQLException { closeInternal(); }
  /**
   * If closing also fails, the close exception becomes the head and the original is chained as its
   * next; the caller throws whatever comes back.
   */
  protected SQLException closeWithError(SQLException ex){ try { closeInternal(); } catch(SQLException e) { e.setNextException(ex); ex=e; }  return ex; }
  /**
   * Converts with code 393216 and closes the resource; a close failure is chained onto the
   * converted exception rather than replacing it.
   */
  protected SQLException toSQLException(IOException e) 
  { SQLException r=SQLState.SQLException(e.toString(), 393216);
    try { closeInternal(); } catch(SQLException e1) { r.setNextException(e1); }
    return r; 
  }

  /**
   * Closes the underlying resource when the object is finalized.
   */
  @Override
  protected void finalize() throws SQLException { closeInternal(); }
 

  /**
   * Asks for the length inside beginOp/endOp, like the positioned helpers.
   */
  public long getLength() throws SQLException
    { beginOp();
      try { return length(); } finally { endOp(); } }
  
  // Copies one line (up to CR, LF or CRLF) to the stream; returns the bytes consumed including the terminator
  public int copyLinesTo(long offset, ByteOutput offStream, byte[] buf) throws SQLException
    { int linelen=0, h, n=-1; boolean done=false;
      // Each pass reads a full buffer at offset and copies bytes one at a time until the first CR
      // or LF. The count covers the copied bytes and the terminator, e.g. "ab\r\n" gives 4 and
      // "ab\n" gives 3.
      while((n=readAt(offset, buf)) > 0 && !done)
      { offset += n;
        for(h=0; h < n; )
        { linelen++;
          if(buf[h]!=0x0d && buf[h]!=0x0a)
          { offStream.write(buf, h++, 1); continue; }
          done=true;
          // After a CR that ends the buffer, the next buffer is read at the already advanced
          // offset, so a CRLF split across buffers still counts both bytes.
          if(buf[h] == 0x0d)
          { if(++h == n) { h=0; n=readAt(offset, buf); }
            if(n > 0 && buf[h] == 0x0a) linelen++;
          }
          break;
        }
      }
      // Returns 0 when nothing could be read at offset; callers advance their offset by this
      // count.
      return linelen;
    }

  /**
   * Truncates to offset under the same beginOp/endOp bracket.
   */
  public void truncateAt(long offset) throws SQLException 
  {beginOp();
    try { truncate(offset); } 
    finally { endOp(); }
  }

  /**
   * Region locking is left entirely to subclasses; the lock object comes from lockRegion, and
   * unlockRegion is protected.
   */
  public abstract RegionLock lockRegion(Object id, long offset, long length, boolean async, int timeout) throws SQLException;
  public abstract boolean testRegionLock(long offset, long length, boolean exclusive) throws SQLException;
  protected abstract void unlockRegion(long offset, long length) throws SQLException;
}
