/*
 * Serves positioned reads from an in-memory cache of fixed-size blocks keyed by block index, and
 * passes every write through to the underlying data file while refreshing any cached copy of the
 * blocks it covers. seek only records an offset; read and write use that offset and advance it, so
 * callers seek before each transfer. Reads may add blocks until the cache holds 350 and then
 * recycle the eldest. Writes add a block only when they cover it whole and fewer than 50 are
 * cached.
 */
package com.valsalia.concurrent;

import com.valsalia.global.IntKeyCache;

import java.sql.SQLException;

class CachedStore extends BufferedFileBase {
   private IntKeyCache blockCache;
   private int blockSize;
   private static final int READ_CACHE_LIMIT = 350;
   /**
    * Current offset for read and write. Only seek sets it, and read and write advance it.
    */
   private long position = -1L;
   /**
    * Scratch buffer of blockSize bytes that writeGathered shares across calls, so it is used only
    * while the lock is held.
    */
   private byte[] writeBuffer;

   public CachedStore(AbstractDataFile dataFile, int blockSize) throws SQLException {
      super(dataFile);
      this.blockCache = new IntKeyCache(497);
      this.blockSize = blockSize;
      this.writeBuffer = new byte[blockSize];
   }

   protected void close() throws SQLException {
      super.close();
      // Cleared after the file is closed so that no stale block outlives the open file.
      this.blockCache.clear();
   }

   /**
    * Writes head and then rest back to back at start while holding the lock. If both fit in one
    * block, they are merged into writeBuffer and go out as one write. For example, with blockSize
    * 4096, a 16-byte head and a 100-byte rest become a single 116-byte write.
    */
   public void writeGathered(long start, byte[] head, byte[] rest) throws SQLException {
      this.lock();

      try {
         this.seek(start);
         if (head.length + rest.length <= this.blockSize) {
            System.arraycopy(head, 0, this.writeBuffer, 0, head.length);
            System.arraycopy(rest, 0, this.writeBuffer, head.length, rest.length);
            this.write(this.writeBuffer, 0, head.length + rest.length);
         } else {
            this.write(head, 0, head.length);
            this.write(rest, 0, rest.length);
         }
      } finally {
         this.unlock();
      }

   }

   public void seek(long position) throws SQLException {
      this.position = position;
   }

   public int read(byte[] buffer, int off, int len) throws SQLException {
      int count = this.readBlocks(this.position, buffer, off, len);
      if (count > 0) {
         this.position += count;
      }

      return count;
   }

   // Updates cached blocks covered by the write, then writes through to the underlying file.
   public void write(byte[] buffer, int off, int len) throws SQLException {
      int srcPos = off;
      int written = 0;
      // Rounds the offset down to its block boundary. For example, with blockSize 4096 and
      // position 5000, blockStart is 4096 and the first chunk is 4096 - 904 = 3192 bytes, capped
      // at len.
      long blockStart = this.position / this.blockSize * this.blockSize;
      if (blockStart != this.position) {
         int chunk = this.blockSize - (int)(this.position - blockStart);
         if (chunk > len) {
            chunk = len;
         }

         // A partial leading block is only patched when it is already cached. It is never created
         // here, because the bytes outside the write are not known.
         ByteBlock block = (ByteBlock)this.blockCache.get((int)(blockStart / this.blockSize));
         if (block != null) {
            System.arraycopy(buffer, srcPos, block.buffer, (int)(this.position - blockStart), chunk);
         }

         written += chunk;
         srcPos += chunk;
         blockStart += this.blockSize;
      }

      while(written < len) {
         int chunk = this.blockSize;
         if (chunk > len - written) {
            chunk = len - written;
         }

         ByteBlock block = (ByteBlock)this.blockCache.get((int)(blockStart / this.blockSize));
         if (block != null) {
            System.arraycopy(buffer, srcPos, block.buffer, 0, chunk);
         } else if (chunk == this.blockSize && this.blockCache.size() < 50) {
            block = new ByteBlock(new byte[this.blockSize]);
            System.arraycopy(buffer, srcPos, block.buffer, 0, chunk);
            this.blockCache.put((int)(blockStart / this.blockSize), block);
         }

         written += chunk;
         srcPos += chunk;
         blockStart += this.blockSize;
      }

      // The write always reaches the data file, whether or not any block was cached.
      this.dataFile.seek(this.position);
      this.dataFile.write(buffer, off, len);
      this.position += len;
   }

   protected void setLength(long newLength) throws SQLException {
      // The cache is cleared before resizing, so blocks past the new length cannot be served
      // later.
      this.blockCache.clear();
      super.setLength(newLength);
   }

   /**
    * Copies from the block that holds position, loading it on a miss. Only a full block is cached.
    * A short block marks the end of the data and stops the recursion into the next block. Returns
    * the bytes copied, or -1 when nothing lies at position.
    */
   private int readBlocks(long position, byte[] buffer, int off, int len) throws SQLException {
      boolean deubgVar = true;
      long blockStart = position / this.blockSize * this.blockSize;
      ByteBlock block = (ByteBlock)this.blockCache.get((int)(blockStart / this.blockSize));
      int blockRead;
      if (block == null) {
         if (this.blockCache.size() < 350) {
            block = new ByteBlock(new byte[this.blockSize]);
         } else {
            // The evicted block's buffer is reused. If the reload comes back short, that block is
            // not put back in the cache.
            block = (ByteBlock)this.blockCache.removeEldest();
         }

         this.dataFile.seek(blockStart);
         blockRead = this.dataFile.read(block.buffer, 0, this.blockSize);
         if (blockRead == this.blockSize) {
            this.blockCache.put((int)(blockStart / this.blockSize), block);
         } else {
            if (blockRead < 0) {
               return -1;
            }

            deubgVar = false;
         }
      } else {
         blockRead = this.blockSize;
      }

      // Counts the bytes from position to the end of the loaded data. For example, blockStart
      // 4096, blockRead 4096 and position 5000 give 3192.
      int count = (int)(blockStart + blockRead - position);
      if (count <= 0) {
         return -1;
      }
      if (count >= len) {
         count = len;
      }

      System.arraycopy(block.buffer, (int)(position - blockStart), buffer, off, count);
      // Continues into the next block only when this block was full. Extra bytes are added only if
      // that read returns more than zero.
      if (count < len && deubgVar) {
         blockRead = this.readBlocks(position + count, buffer, off + count, len - count);
         if (blockRead > 0) {
            count += blockRead;
         }
      }

      return count;
   }
}
