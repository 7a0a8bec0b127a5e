/*
 * Stores variable-length byte records in fixed-size blocks of one file. A 256-byte header holds a
 * text banner and, at offset 128, a marker byte followed by the data start, block size and next
 * free block, 4 bytes each; block n starts at dataStart + (n - 1) * blockSize. write places a
 * record at the next free blocks under an exclusive lock on the first 4 header bytes and stores
 * the new next-block number. readBlock and readInto decode a record, which may be compressed and
 * may be chained through link blocks. buffer is scratch space shared by the synchronized reads and
 * writes.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

public class LargeObjectFile {
   private static final byte[] header = "Acme's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
   private static final byte marker = 29;
   private static final int maxBlockSize = 256;
   private static final int minBlockSize = 64;
   private static final int markerOffset = 128;
   private ChunkBuffer storage = null;
   private FileNode handle = null;
   private int dataStart;
   private int blockSize;
   private int nextBlock;
   private int depth;
   private byte[] buffer = new byte[20];

   public FileNode getHandle() {
      return this.handle;
   }

   /**
    * Returns the first block of the run and advances nextBlock by the blocks length needs,
    * rounding up: 300 bytes in 64-byte blocks take 5 blocks (4 full plus 44 bytes), so a run at
    * block 7 moves nextBlock to 12.
    */
   private int allocateBlocks(int length) {
      int firstBlock = this.nextBlock;
      this.nextBlock += length / this.blockSize;
      if (length % this.blockSize != 0) {
         ++this.nextBlock;
      }

      return firstBlock;
   }

   protected void finalize() throws SQLException {
      this.close();
   }

   public synchronized void close() throws SQLException {
      if (this.storage != null) {
         this.storage.close();
         this.storage = null;
         this.handle = null;
      }
   }

   /**
    * Locks only header bytes 0 to 3, as a file-wide mutex between processes; any lock failure is
    * reported as a lock held by another process.
    */
   protected ResourceHandle lockHeader(boolean shared, int timeout) throws SQLException {
      try {
         return this.storage.lockRegion(null, 0L, 4L, shared, timeout);
      } catch (SQLException e) {
         throw ErrorFactory.newException("Large Object File " + this.storage + " has been locked by another process", 721152);
      }
   }

   public LargeObjectFile(FileNode handle, int mode, int timeout, OpenOptions options) throws SQLException {
      this.handle = handle;
      this.storage = StorageFactory.open(handle, mode, timeout, options);
      this.storage.readAt(128L, this.buffer);
      this.dataStart = ByteCodec.readInt(this.buffer, 1, 4);
      this.blockSize = ByteCodec.readInt(this.buffer, 5, 4);
      this.nextBlock = ByteCodec.readInt(this.buffer, 9, 4);
      // Accepted only when the marker matches, data starts at 256, and block size and next block
      // are positive.
      if (this.buffer[0] == marker && this.dataStart == 256 && this.blockSize >= 1 && this.nextBlock > 0) {
         // Example: blockSize 16 ends with depth 4 (4 * 16 = 64), blockSize 100 with depth 1.
         this.depth = 0;

         // number of blocks needed to cover 64 bytes
         do {
            ++this.depth;
         } while(this.depth * this.blockSize < 64);
      } else {
         throw ErrorFactory.newException("Acme doesn't know that kind large object file.", 786689);
      }
   }

   public synchronized void setMode(int mode) throws SQLException {
      this.storage.changeMode(mode);
   }

   public static final byte[] buildHeader(int size) throws SQLException {
      // Sizes up to 20 fall back to 64-byte blocks.
      if (size <= 20) {
         size = 64;
      }

      byte[] bytes = new byte[256];
      ArrayOps.copyInto(header, bytes, 0);
      // marker at 128, followed by data start, block size and next free block
      bytes[128] = 29;
      ByteCodec.writeInt(256, bytes, 129, 4);
      ByteCodec.writeInt(size, bytes, 133, 4);
      ByteCodec.writeInt(1, bytes, 137, 4);
      return bytes;
   }

   public FileNode createTemplate(int mode, OpenOptions options) throws SQLException {
      FileNode template = this.handle.createTempFile("TMPL", this.handle.getExtension());
      StorageFactory.create(template, buildHeader((short)this.blockSize), mode, options);
      return template;
   }

   private long blockOffset(int block) {
      // The product is computed in long: with dataStart 256 and 64-byte blocks, block 3 starts at
      // 384.
      return this.dataStart + (long)(block - 1) * this.blockSize;
   }

   public byte[] readBlock(int block) throws SQLException {
      // Block numbers below 1 mean no record and give null.
      if (block < 1) {
         return null;
      } else {
         ByteBuilder builder = new ByteBuilder();
         this.readInto(builder, block);
         return builder.toByteArray();
      }
   }

   public synchronized void readInto(ByteBuilder builder, int block) throws SQLException {
      long offset = this.blockOffset(block);
      this.storage.readAt(offset, this.buffer);
      // first byte: bits 0-2 width of the stored length, bits 3-5 width of the original length,
      // 0x80 compressed, 0x40 followed by a link to a continuation block
      byte storedWidth = (byte)(this.buffer[0] & 7);
      byte originalWidth = (byte)(this.buffer[0] >>> 3 & 7);
      boolean compressed = (this.buffer[0] & 128) != 0;
      boolean chained = (this.buffer[0] & 64) != 0;
      ByteCodec.readField(this.buffer, 2, 2);
      // Lengths follow the 2-byte tag at bytes 2 and 3, each in the width the flag byte gives; a
      // chained record adds a 4-byte link just before its data.
      int position = 4;
      int storedLength = ByteCodec.readInt(this.buffer, position, storedWidth);
      position += storedWidth;
      int originalLength = ByteCodec.readInt(this.buffer, position, originalWidth);
      position += originalWidth;
      if (chained) {
         position += 4;
      }

      // Reserves room for the original length, then reads the first block's stored bytes,
      // decompressing if flagged; the returned length is where the next chunk continues.
      int length = readChunk(this.storage, offset + position, compressed, builder.reserve(originalLength), 0, storedLength);
      if (chained) {
         int link;
         // Follows links until one is 0 or negative, appending each continuation chunk after the
         // previous one in the builder's buffer.
         while((link = ByteCodec.readInt(this.buffer, position - 4, 4)) > 0) {
            long linkOffset = this.blockOffset(link);
            this.storage.readRange(linkOffset, this.buffer, 0, 13);
            byte linkWidth = (byte)(this.buffer[0] & 7);
            boolean linkCompressed = (this.buffer[0] & 128) != 0;
            position = 2;
            int linkLength = ByteCodec.readInt(this.buffer, position, linkWidth);
            position += 4;
            length = readChunk(this.storage, linkOffset + position, linkCompressed, builder.getBuffer(), length, linkLength);
         }
      }

      builder.setLength(length);
   }

   private static int readChunk(ChunkBuffer storage, long offset, boolean compressed, byte[] target, int targetOffset, int length) throws SQLException {
      int end;
      if (compressed) {
         byte[] packed = new byte[length];
         storage.readRange(offset, packed, 0, length);
         end = ByteCodec.decompress(packed, target, targetOffset);
      } else {
         end = targetOffset + storage.readRange(offset, target, targetOffset, length);
      }

      return end;
   }

   /**
    * Bytes needed for a non-negative value: 300 needs 2, 200 needs 1, 0 needs 0.
    */
   private static final int byteCount(int value) {
      int count = 0;

      while(value > 0) {
         ++count;
         value >>>= 8;
      }

      return count;
   }

   /**
    * Holds the exclusive header lock for the whole write, so two processes cannot hand out the
    * same blocks: the next free block is read from the header under it and saved at offset 137
    * (128 + 1 + 4 + 4) before it is released. The lock is released even when the write fails.
    */
   public synchronized int write(int tag, byte[] data, int offset, int length, boolean compress, int timeout) throws SQLException {
      ResourceHandle lock = this.lockHeader(false, timeout);

      int block;
      try {
         this.storage.readAt(128L, this.buffer);
         this.nextBlock = ByteCodec.readInt(this.buffer, 9, 4);
         block = this.writeData(tag, data, offset, length, compress);
         this.storage.writeIntLEAt(137L, this.nextBlock);
      } finally {
         ResourceHandle.release(lock);
      }

      return block;
   }

   private int writeData(int tag, byte[] data, int offset, int length, boolean compress) throws SQLException {
      int originalLength = length;
      int storedLength = length;
      boolean compressed = false;
      if (compress && length > 64) {
         byte[] packed = ByteCodec.compress(data, offset, storedLength, new byte[1024]);
         if (packed.length < length + this.blockSize / 3) {
            compressed = true;
            data = packed;
            offset = 0;
            storedLength = packed.length;
         }
      }

      int storedWidth = byteCount(storedLength);
      int originalWidth = byteCount(originalLength);
      // Example: stored length 200 (1 byte) and original 300 (2 bytes) give 1 + (2 << 3) = 17, or
      // 0x91 once the compressed bit 0x80 is set.
      this.buffer[0] = (byte)(storedWidth + (originalWidth << 3));
      if (compressed) {
         this.buffer[0] |= Byte.MIN_VALUE;
      }

      this.buffer[1] = 0;
      ByteCodec.writeInt(tag, this.buffer, 2, 2);
      int position = 4;
      ByteCodec.writeInt(storedLength, this.buffer, position, storedWidth);
      position += storedWidth;
      ByteCodec.writeInt(originalLength, this.buffer, position, originalWidth);
      position += originalWidth;
      // position now spans header plus data, the whole run that allocateBlocks sizes; header and
      // data are then written back to back from the run's first byte.
      position += storedLength;
      int block = this.allocateBlocks(position);
      long blockStart = this.blockOffset(block);
      this.storage.writeRange(blockStart, this.buffer, 0, position - storedLength);
      this.storage.writeRange(blockStart + (position - storedLength), data, offset, storedLength);
      return block;
   }

   /**
    * Empties the file after the header: the next free block goes back to 1 and the file is cut at
    * dataStart, dropping every record.
    */
   public int initialize() throws SQLException {
      this.nextBlock = 1;
      this.storage.writeIntLEAt(137L, this.nextBlock);
      this.storage.truncateAt(this.dataStart);
      return 1;
   }
}
