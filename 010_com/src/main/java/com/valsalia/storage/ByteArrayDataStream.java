/*
 * Implements the data stream over a SerialBuffer with an int cursor. Sequential reads and writes
 * start at position and move it, while readAt and writeAt take explicit offsets and leave it
 * alone.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;

import java.sql.SQLException;

public class ByteArrayDataStream extends AbstractDataStream {
   private SerialBuffer buffer;
   private int position;

   public ByteArrayDataStream(SerialBuffer buffer) {
      this.buffer = buffer;
   }

   public ByteArrayDataStream(byte[] data) {
      this(new SerialBuffer(data));
   }

   public ByteArrayDataStream() {
      this(new SerialBuffer());
   }

   @Override
   public long length() throws SQLException {
      return (long)this.buffer.size();
   }

   @Override
   public long getPosition() throws SQLException {
      return (long)this.position;
   }

   @Override
   public int readUnsignedByte() throws SQLException {
      // At the end it returns -1 without moving the position, which writeBits relies on when it
      // reads past the end.
      return this.buffer.size() > this.position ? this.buffer.getByte(this.position++) & 255 : -1;
   }

   @Override
   public int readBytes(byte[] dst, int start, int len) throws SQLException {
      int bytesRead = this.buffer.readInto(this.position, dst, start, len);
      // A result of zero or less is reported as -1 and leaves the position unchanged.
      if (bytesRead > 0) {
         this.position += bytesRead;
      } else {
         bytesRead = -1;
      }

      return bytesRead;
   }

   @Override
   public void seek(long p) throws SQLException {
      // The long offset is cast to int with no bounds check.
      this.position = (int)p;
   }

   @Override
   public void unreadByte() throws SQLException {
      if (this.position > 0) {
         --this.position;
      } else {
         throw ErrorFactory.createException("Met BOF but need to rollback more data", 139264);
      }
   }

   @Override
   public void writeBytes(byte[] data, int start, int len) throws SQLException {
      this.buffer.writeAt(this.position, data, start, len);
      this.position += len;
   }

   @Override
   public int readAt(long offset, byte[] dst, int start, int len) throws SQLException {
      return this.buffer.readInto((int)offset, dst, start, len);
   }

   @Override
   public void writeAt(long offset, byte[] data, int start, int len) throws SQLException {
      this.buffer.writeAt((int)offset, data, start, len);
   }

   @Override
   public Object clone() {
      // The copy shares this buffer, so writes through either one are seen by both; its position
      // starts at 0.
      return new ByteArrayDataStream(this.buffer);
   }

   @Override
   public void setLength(long size) throws SQLException {
      this.buffer.setSize((int)size);
   }
}
