/*
 * Serves a storage backend from an in-memory SerialBuffer, passing each positioned read, write and
 * truncate straight through with the long offset cast to int. Those three calls are synchronized
 * on the store.
 */
package com.valsalia.storage;

import com.dorlafen.global.SerialBuffer;

import java.sql.SQLException;

public class ByteArrayStore extends Backend {
   private SerialBuffer buffer = null;

   public ByteArrayStore(SerialBuffer buffer) {
      this.buffer = buffer;
   }

   public ByteArrayStore() {
      this(new SerialBuffer(4096));
   }

   @Override
   public void close() {
      this.buffer = null;
   }

   @Override
   public long getLength() throws SQLException {
      return (long)this.buffer.size();
   }

   @Override
   public synchronized void truncate(long size) throws SQLException {
      this.buffer.setSize((int)size);
   }

   @Override
   public synchronized void writeAt(long offset, byte[] a, int start, int len) throws SQLException {
      this.buffer.writeAt((int)offset, a, start, len);
   }

   @Override
   public synchronized int readAt(long offset, byte[] a, int start, int len) throws SQLException {
      return this.buffer.readInto((int)offset, a, start, len);
   }
}
