/*
 * Caches a storage file in memory. A read buffer holds one file range and also absorbs writes in
 * or right after it, while a separate writeBuffer collects writes elsewhere. At most one dirty
 * range, [writeStart, writeEnd], exists at a time, in whichever array pendingBuffer names, and a
 * write that cannot extend it flushes it first. flushWriteBack opens the file on first use, and
 * until then reads come only from the read buffer.
 */
package com.valsalia.storage;

import com.dorlafen.global.ArrayUtil;

import java.sql.SQLException;

public class BufferedRandomAccess extends Backend {
   private StorageConfig source;
   private PositionedStorage sourceFile = null;
   private byte[] buffer;
   private int bufferOffset;
   private int bufferSize;
   private int maxBuffer;
   /**
    * Inclusive file range held in buffer, starting at index bufferOffset; -1 when nothing is held.
    */
   private long bufferStart = -1L;
   private long bufferEnd = -1L;
   private boolean dirty = false;
   private byte[] pendingBuffer = null;
   private long writeStart = -1L;
   private long writeEnd = -1L;
   private byte[] writeBuffer;

   public BufferedRandomAccess(StorageConfig source) {
      this.source = source;
   }

   /**
    * maxBuffer caps how far writes may grow the read buffer; the one-argument constructor leaves
    * buffer null, so setBuffer must come before use.
    */
   public BufferedRandomAccess(StorageConfig source, int maxBuffer) {
      this(source);
      this.maxBuffer = maxBuffer;
      this.setBuffer(new byte[4096], 0, 4096);
   }

   public void setBuffer(byte[] buff, int s, int len) {
      this.writeEnd = this.writeStart = this.bufferEnd = this.bufferStart = -1L;
      this.buffer = buff;
      this.bufferOffset = s;
      this.bufferSize = len;
   }

   @Override
   protected void finalize() {
      this.close();
   }

   @Override
   public void close() {
      if (this.sourceFile != null) {
         synchronized(this.source) {
            try {
               this.sourceFile.close();
            } catch (SQLException ignored) {
            }

            this.sourceFile = null;
         }
      }

      this.source = null;
      this.buffer = null;
   }

   /**
    * The range starts at index 0 in writeBuffer and at bufferOffset + (writeStart - bufferStart)
    * in buffer; writeStart 100 and writeEnd 149 write 50 bytes.
    */
   public void flushWriteBack() throws SQLException {
      if (this.dirty) {
         if (this.sourceFile == null) {
            this.sourceFile = StorageFactory.openStorage("HXTT", this.source);
         }

         if (this.pendingBuffer == this.writeBuffer) {
            this.sourceFile.writeAt(this.writeStart, this.pendingBuffer, 0, (int)(this.writeEnd - this.writeStart) + 1);
         } else {
            this.sourceFile.writeAt(this.writeStart, this.buffer, this.bufferOffset + (int)(this.writeStart - this.bufferStart), (int)(this.writeEnd - this.writeStart) + 1);
         }

         this.dirty = false;
      }

   }

   @Override
   public long getLength() throws SQLException {
      long l = 0L;
      synchronized(this.source) {
         if (this.sourceFile != null) {
            l = this.sourceFile.rawSize();
         }
      }

      // Unflushed data past the file's end counts: a 1000-byte file with writeEnd 1499 gives 1500.
      // Before the file is opened the base is 0.
      if (this.dirty && this.writeEnd + 1L > l) {
         l = this.writeEnd + 1L;
      }

      return l;
   }

   @Override
   public void truncate(long size) throws SQLException {
      // Small sizes are applied in memory: a dirty range starting at or past size is dropped, one
      // crossing it is cut to end at size - 1, and bufferEnd is cut the same way. The file is
      // closed so a later flush reopens it. Larger sizes flush first and truncate the open file.
      if (size < (long)this.bufferSize) {
         if (this.dirty) {
            if (this.writeStart + 1L > size) {
               this.dirty = false;
            } else if (this.writeEnd + 1L > size) {
               this.writeEnd = size - 1L;
            }
         }

         if (this.bufferEnd + 1L > size) {
            this.bufferEnd = size - 1L;
         }

         synchronized(this.source) {
            if (this.sourceFile != null) {
               this.sourceFile.close();
               this.sourceFile = null;
            }
         }
      } else {
         this.flushWriteBack();
         if (this.sourceFile != null) {
            this.sourceFile.truncate(size);
         }
      }

   }

   @Override
   public synchronized void writeAt(long offset, byte[] a, int s, int len) throws SQLException {
      if (this.bufferStart < 0L) {
         if (len <= 0) {
            return;
         }

         this.bufferStart = this.bufferEnd = offset;
      }

      while(true) {
         // Data adjacent to the read buffer goes into it, growing it up to maxBuffer
         if (offset >= this.bufferStart && offset <= this.bufferEnd + 1L) {
            // Flush unless the dirty range already lies in buffer and this write touches or
            // extends it.
            if (this.dirty && (this.pendingBuffer == this.writeBuffer || offset < this.writeStart || offset > this.writeEnd + 1L)) {
               this.flushWriteBack();
            }

            // Growth needs maxBuffer room for the required size plus a margin of 8192, or 32768
            // for writes over 2048 bytes. With bufferStart 0, offset 4000 and len 200, 4200 bytes
            // are needed, so the buffer becomes 12392 bytes if maxBuffer allows it.
            long requiredSize = offset - this.bufferStart + (long)len;
            int enlarge = 8192;
            if (len > 2048) {
               enlarge <<= 2;
            }

            if (this.bufferSize < requiredSize && this.maxBuffer >= requiredSize + (long)enlarge) {
               this.buffer = ArrayUtil.resize(this.buffer, 0, this.bufferSize, (int)requiredSize + enlarge);
               this.pendingBuffer = this.buffer;
               this.bufferSize = this.buffer.length;
            }

            // Bytes past the buffer's capacity are cut here and carried on from just after the
            // copied part.
            int remaining = (int)(requiredSize - (long)this.bufferSize);
            if (remaining > 0) {
               len -= remaining;
            }

            if (len > 0) {
               System.arraycopy(a, s, this.buffer, this.bufferOffset + (int)(offset - this.bufferStart), len);
               if (offset + (long)len - 1L > this.bufferEnd) {
                  this.bufferEnd = offset + (long)len - 1L;
               }

               // A clean buffer starts a new dirty range; a dirty one was flushed above unless
               // contiguous, so here it is only extended.
               if (this.dirty) {
                  if (offset >= this.writeStart && offset <= this.writeEnd + 1L && this.writeEnd + 1L < offset + (long)len) {
                     this.writeEnd = offset + (long)len - 1L;
                  }
               } else {
                  this.writeStart = offset;
                  this.writeEnd = offset + (long)len - 1L;
                  this.pendingBuffer = this.buffer;
                  this.dirty = true;
               }
            }

            if (remaining <= 0) {
               return;
            }

            offset += (long)len;
            s += len;
            len = remaining;
         }

         // Other data is collected in a separate write buffer
         if (this.dirty && this.pendingBuffer != this.writeBuffer) {
            this.flushWriteBack();
         }

         if (!this.dirty) {
            this.writeStart = this.writeEnd = offset;
         }

         // writeBuffer is a fixed 32768 bytes, made on first use; a write past its end is cut and
         // the rest follows after a flush.
         if (offset >= this.writeStart && offset <= this.writeEnd + 1L) {
            long requiredSize = offset - this.writeStart + (long)len;
            if (this.writeBuffer == null) {
               this.writeBuffer = new byte[32768];
            }

            int remaining = (int)(requiredSize - (long)this.writeBuffer.length);
            if (remaining > 0) {
               len -= remaining;
            }

            if (len > 0) {
               System.arraycopy(a, s, this.writeBuffer, (int)(offset - this.writeStart), len);
               if (offset + (long)len - 1L > this.writeEnd) {
                  this.writeEnd = offset + (long)len - 1L;
               }

               if (this.dirty) {
                  if (offset >= this.writeStart && offset <= this.writeEnd + 1L && this.writeEnd + 1L < offset + (long)len) {
                     this.writeEnd = offset + (long)len - 1L;
                  }
               } else {
                  this.writeStart = offset;
                  this.writeEnd = offset + (long)len - 1L;
                  this.pendingBuffer = this.writeBuffer;
                  this.dirty = true;
               }
            }

            if (remaining <= 0) {
               return;
            }

            offset += (long)len;
            s += len;
            len = remaining;
         }

         // A write not contiguous with the dirty range in writeBuffer flushes that range and
         // retries.
         this.flushWriteBack();
      }
   }

   @Override
   public synchronized int readAt(long offset, byte[] a, int s, int len) throws SQLException {
      if (this.sourceFile == null) {
         if (offset < this.bufferStart || offset > this.bufferEnd) {
            return -1;
         }
      } else if (offset < this.bufferStart || offset + (long)len - 1L > this.bufferEnd) {
         // Unflushed data inside the request is written out so the file is current before any
         // block is loaded.
         if (this.dirty && offset + (long)len > this.writeStart && offset <= this.writeEnd) {
            this.flushWriteBack();
         }

         if (offset < this.bufferStart || offset > this.bufferEnd) {
            if (this.dirty) {
               this.flushWriteBack();
            }

            // The first load from the file shrinks a grown buffer back to 4096 bytes and sets
            // maxBuffer to -1, so writes never grow it again.
            if (this.maxBuffer > 0) {
               this.maxBuffer = -1;
               this.buffer = new byte[this.bufferSize = 4096];
            }

            // Loads the block aligned to bufferSize: offset 10000 with 4096-byte blocks loads from
            // 8192; an offset past what the file returned gives -1.
            long blockPos = offset / (long)this.bufferSize * (long)this.bufferSize;
            int blockLen = this.sourceFile.readAt(blockPos, this.buffer, this.bufferOffset, this.bufferSize);
            this.bufferEnd = (this.bufferStart = blockPos) + (long)blockLen - 1L;
            if (offset < this.bufferStart || offset > this.bufferEnd) {
               return -1;
            }
         }
      }

      // The rest comes from a recursive read at bufferEnd + 1, which loads the next block; a
      // failed tail still returns the bytes already copied.
      int overlap = (int)(this.bufferEnd - offset) + 1;
      if (overlap >= len) {
         System.arraycopy(this.buffer, this.bufferOffset + (int)(offset - this.bufferStart), a, s, len);
         return len;
      } else {
         System.arraycopy(this.buffer, this.bufferOffset + (int)(offset - this.bufferStart), a, s, overlap);
         int extra = this.readAt(this.bufferEnd + 1L, a, s + overlap, len - overlap);
         if (extra > 0) {
            overlap += extra;
         }

         return overlap;
      }
   }

   /**
    * sourceFile must already be open; the load is skipped when offset is already held.
    */
   public void fillBufferAt(long offset) throws SQLException {
      if (this.dirty) {
         this.flushWriteBack();
      }

      if (offset < this.bufferStart || offset > this.bufferEnd) {
         long blockPos = offset / (long)this.bufferSize * (long)this.bufferSize;
         int blockLen = this.sourceFile.readAt(blockPos, this.buffer, this.bufferOffset, this.bufferSize);
         this.bufferEnd = (this.bufferStart = blockPos) + (long)blockLen - 1L;
      }

   }
}
