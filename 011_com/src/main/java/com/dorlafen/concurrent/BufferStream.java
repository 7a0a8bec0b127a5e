package com.dorlafen.concurrent;

import com.dorlafen.global.BinaryWriter;

import java.sql.SQLException;

/**
 * This class represents an in-memory data buffer source.
 */
public class BufferStream extends StreamSource {

  private BinaryWriter buff = null; 
  
  /** 
   * Create a buffer. 
   */
  public BufferStream() {
    this(new BinaryWriter(4096));
  }

  /** 
   * Create a buffer given an input buffer.
   * @param buff the input buffer.
   */
  public BufferStream(BinaryWriter buff) {
    this.buff = buff;
  }

  /** 
   * Release the buffer. 
   */
  public void prepare() {
    // After this call isComplete is true and the data is gone.
    buff = null;
  }

  /** 
   * Check whether the buffer has been released.  
   * @return true if the buffer has been released. 
   */
  public boolean isComplete() {
    return buff == null;
  }

  /** 
   * Retrieve the buffer length.
   * @return the buffer length or true length. 
   * @throws SQLException  if any SQL error occurs. 
   */  
  public long getLength() throws SQLException {
    // Once input is closed, the length is the bytes held. Before that, limit is returned, with
    // waitForBytes called first while it is still Long.MAX_VALUE.
    if (isInputClosed()) {
      return buff.size();
    } else {
      if (limit == Long.MAX_VALUE)
        waitForBytes(limit);
      return limit;
    }
  }

  /** 
   * Skip to specified pointer. 
   * @param ptr the file pointer. 
   * @throws SQLException  if any SQL error occurs. 
   */  
  public synchronized void skipTo(long ptr) throws SQLException {
    // Pointers are narrowed to int, so at most Integer.MAX_VALUE bytes are addressable.
    buff.skip((int) ptr);
  }

  /** 
   * written to the destination. 
   * @param destPtr the destination pointer. 
   * @param b the buffer array. 
   * @param off the sourc offset.
   * @param len the length.
   * @throws SQLException  if any SQL error occurs.  
   */
  public synchronized void writeAt(long destPtr, byte[] b, int off, int len) throws SQLException {
    buff.writeAt((int) destPtr, b, off, len);
  }

  /** 
   * Read a range of buffer. 
   * @param ptr the buffer pointer. 
   * @param buf the destination buffer array.
   * @param off the destination buffer offset.
   * @param len the length.
   * @return the count of the bytes actually read.
   * @throws SQLException  if any SQL error occurs. 
   */
  public synchronized int readAt(long ptr, byte[] buf, int off, int len) throws SQLException {
    // Waits until the range could be filled before reading. The result may still be shorter than
    // len.
    waitForBytes(ptr + len);
    return buff.readAt((int) ptr, buf, off, len);
  }
  
}
