/*
 * Adapts a BlockCache to InputStream. It keeps its own position, which is passed to each
 * source.read and moved forward by the bytes returned. mark and reset just save and restore that
 * position. SQLExceptions from the source are rethrown as IOExceptions carrying only their
 * message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class LobInputStream extends InputStream {
   private BlockCache source;
   protected byte[] singleByte = new byte[1];
   protected int position;
   protected int markPosition = 0;

   protected LobInputStream(BlockCache lob) {
      this.source = lob;
   }

   public int read() throws IOException {
      // Masks the byte to the range 0 to 255. Any result other than one byte read returns -1.
      return this.read(this.singleByte) == 1 ? this.singleByte[0] & 255 : -1;
   }

   public int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
   }

   public int read(byte[] b, int off, int len) throws IOException {
      try {
         int count = this.source.read(this.position, b, off, len);
         if (count > 0) {
            this.position += count;
         }

         return count;
      } catch (SQLException exc) {
         throw new IOException(exc.getMessage());
      }
   }

   public long skip(long n) throws IOException {
      try {
         // Limits the skip to the bytes left before source.length(). A negative result returns 0
         // without moving the position.
         if ((long)this.position + n > this.source.length()) {
            n = (int)(this.source.length() - (long)this.position);
         }

         if (n < 0L) {
            return 0L;
         } else {
            this.position = (int)((long)this.position + n);
            return n;
         }
      } catch (SQLException exc) {
         throw new IOException(exc.getMessage());
      }
   }

   public int available() throws IOException {
      try {
         return (int)(this.source.length() - (long)this.position);
      } catch (SQLException exc) {
         throw new IOException(exc.getMessage());
      }
   }

   public void close() throws IOException {
      this.source = null;
   }

   /**
    * readlimit is ignored, because the position can be restored no matter how much was read since
    * the mark.
    */
   public synchronized void mark(int readlimit) {
      this.markPosition = this.position;
   }

   public synchronized void reset() throws IOException {
      this.position = this.markPosition;
   }

   public boolean markSupported() {
      return true;
   }
}
