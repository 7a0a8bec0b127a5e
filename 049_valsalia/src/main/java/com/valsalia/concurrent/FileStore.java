/*
 * Gives random access to a file through a RandomAccessFile plus one memory-mapped window of up to
 * blockSize bytes, aligned to a block boundary. Reads no larger than a block go through the
 * window, which is remapped when the position falls outside it. Larger reads go straight to the
 * file. Writes go into the window when it covers the range and to the file otherwise. Modes 0 to 3
 * open the file with "rws" and map it read-write; any other mode is read-only. seek sets the
 * offset that read and write advance. Region locks are tracked by LockManager, keyed by offset.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class FileStore extends AbstractFileStorage {
   private File file = null;
   private RandomAccessFile raf = null;
   private MappedByteBuffer mappedBuffer = null;
   private long mapOffset = 0L;
   private int mapLength = 0;
   private long position = 0L;
   private int blockSize;
   private LockManager lockTable = null;
   private static String openMode(int mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
      case 3:
         return "rws";
      default:
         return "r";
      }
   }

   /**
    * Must agree with openMode, since a read-write mapping requires a channel opened for writing.
    */
   private static FileChannel.MapMode mapMode(int mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
      case 3:
         return FileChannel.MapMode.READ_WRITE;
      default:
         return FileChannel.MapMode.READ_ONLY;
      }
   }

   public FileStore(File file, int open_mode, int privateBlockSize, int fileSeperators) throws SQLException {
      super(file.getName(), open_mode, fileSeperators);
      this.file = file;
      this.blockSize = privateBlockSize;

      try {
         this.raf = new RandomAccessFile(file, openMode(open_mode));
         this.lockTable = new LockManager();
      } catch (IOException exc) {
         throw wrapIOException(exc);
      }
   }

   /**
    * raf is nulled even if its close throws. The finally block clears the other fields, so later
    * calls report the store as closed.
    */
   protected void close() throws SQLException {
      try {
         synchronized(super.lock) {
            if (this.raf != null) {
               try {
                  this.raf.close();
               } finally {
                  this.raf = null;
               }
            }
         }
      } catch (IOException exc) {
          throw wrapIOException(exc);
      } finally {
         this.file = null;
         super.acquireSemaphore = null;
         this.lockTable = null;
         this.mappedBuffer = null;
      }

   }

   public void setMode(int newMode) throws SQLException {
      if (super.mode == newMode) {
         return;
      }

      // Reopens the file in the new mode. The window is dropped so that the next read maps it
      // again with a matching MapMode.
      this.acquireAccess();

      try {
         synchronized(super.lock) {
            this.raf.close();
            this.raf = null;
            this.raf = new RandomAccessFile(this.file, openMode(newMode));
            this.mappedBuffer = null;
            this.mapOffset = 0L;
            this.mapLength = 0;
         }

         super.mode = newMode;
      } catch (IOException exc) {
          throw wrapIOException(exc);
      } finally {
         this.releaseAccess();
      }
   }

   public void seek(long offset) throws SQLException {
      this.position = offset;
   }

   public int read(byte[] buffer, int off, int len) throws SQLException {
      int count = this.readAt(this.position, buffer, off, len);
      if (count > 0) {
         this.position += count;
      }

      return count;
   }

   public void write(byte[] buffer, int off, int len) throws SQLException {
      this.writeAt(this.position, buffer, off, len);
      this.position += len;
   }

   protected void setLength(long newLength) throws SQLException {
      // Keeps the window unless it starts at or beyond the new length.
      if (this.mapOffset >= newLength) {
         this.mapOffset = 0L;
         this.mapLength = 0;
         this.mappedBuffer = null;
      }

      try {
         FileStorage.setFileLength(this.raf, newLength);
      } catch (IOException exc) {
         throw wrapIOException(exc);
      }

   }

   protected long length() throws SQLException {
      try {
         return this.raf.length();
      } catch (IOException exc) {
         throw wrapIOException(exc);
      }
   }

   // Reads through a memory-mapped window of blockSize bytes; larger reads go straight to the file.
   private int readAt(long position, byte[] buffer, int off, int len) throws SQLException {
      int relationalPostion = (int)(position - this.mapOffset);
      boolean debugVar = true;
      // Goes straight to the file for reads longer than a block, or for offset 0 while the window
      // starts later in the file.
      if (position == 0L && relationalPostion < 0 || len > this.blockSize) {
         try {
            this.raf.seek(position);
            return this.raf.read(buffer, off, len);
         } catch (IOException exc) {
            throw wrapIOException(exc);
         }
      }

      if (relationalPostion < 0 || relationalPostion >= this.mapLength) {
         // Maps the block containing position. For example, position 10000 with blockSize 4096
         // maps from 8192, and relationalPostion becomes 1808.
         long aligned = position / this.blockSize * this.blockSize;
         this.mapWindow(aligned);
         this.mapOffset = aligned;
         relationalPostion = (int)(position - this.mapOffset);
         // A negative length means the offset is past the end of the file, and an offset beyond
         // the mapped bytes also reports -1.
         if (this.mapLength < 0 || relationalPostion >= this.mapLength) {
            return -1;
         }

         // A window shorter than a block reaches the end of the file, so the read does not
         // continue into another block.
         if (this.mapLength < this.blockSize) {
            debugVar = false;
         }
      }

      int available = this.mapLength - relationalPostion;
      if (available >= len) {
         available = len;
      }

      this.mappedBuffer.position(relationalPostion);
      this.mappedBuffer.get(buffer, off, available);
      if (available < len && debugVar) {
         // Continues at the first byte after the window, which is the start of the next block.
         int readCount = this.readAt(this.mapOffset + this.mapLength, buffer, off + available, len - available);
         if (readCount > 0) {
            available += readCount;
         }
      }

      return available;
   }

   private void writeAt(long position, byte[] buffer, int off, int len) throws SQLException {
      int relationalPostion = (int)(position - this.mapOffset);
      // Writes into the window only when it starts inside the window or at its end and fits the
      // mapped capacity. Otherwise the write goes through raf at the same offset.
      if (this.mappedBuffer != null && relationalPostion >= 0 && relationalPostion <= this.mapLength && this.mappedBuffer.capacity() >= relationalPostion + len) {
         this.mappedBuffer.position(relationalPostion);
         this.mappedBuffer.put(buffer, off, len);
         if (relationalPostion + len > this.mapLength) {
            this.mapLength = relationalPostion + len;
         }
      } else {
         try {
            this.raf.seek(position);
            this.raf.write(buffer, off, len);
         } catch (IOException exc) {
            throw wrapIOException(exc);
         }
      }
   }

   private void mapWindow(long offset) throws SQLException {
      try {
         FileChannel fch = this.raf.getChannel();
         FileChannel.MapMode mode = mapMode(super.mode);
         this.mapOffset = offset;
         // The window covers at most blockSize bytes. For example, a file of 10000 bytes mapped at
         // 8192 gives 1808 bytes. An offset beyond the end gives a negative length and no mapping.
         this.mapLength = (int)Math.min(fch.size() - this.mapOffset, blockSize);
         if (this.mapLength < 0) {
            this.mappedBuffer = null;
            return;
         }
         this.mappedBuffer = fch.map(mode, this.mapOffset, (long)this.mapLength);
      } catch (IOException exc) {
         throw wrapIOException(exc);
      }
   }

   /**
    * Fails at once if the store is closed. Otherwise it waits up to ms for a lock on offset alone;
    * length and exclusive only go into the returned LockedRegion. A NullPointerException from a
    * lockTable nulled by a concurrent close is reported as the closed-file error.
    */
   public LockHandle lockRange(Object who, long offset, long length, boolean exclusive, int ms) throws SQLException {
      synchronized(super.lock) {
         if (this.raf == null)
            throw SQLState.SQLException("Failed to access file " + super.name + " for it has been closed.", 393216);
      }

      try {
         if (!this.lockTable.acquire(offset, ms))
            throw SQLState.SQLException("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + super.name, 721152);

         return new LockedRegion(who, this, offset, length, exclusive);
      } catch (NullPointerException e) {
         throw SQLState.SQLException("Failed to access file " + super.name + " for it has been closed.", 393216);
      }
   }

   protected void unlockRange(long offset, long length) throws SQLException {
      synchronized(super.lock) {
         if (this.raf == null)
            throw SQLState.SQLException("Failed to access file " + super.name + " for it has been closed.", 393216);

         this.lockTable.release(offset);
      }
   }

   /**
    * The answer comes from lockTable.removeLock using offset only.
    */
   public boolean isRangeFree(long offset, long length, boolean exclusive) throws SQLException {
      synchronized(super.lock) {
         if (this.raf == null)
            throw SQLState.SQLException("Failed to access file " + super.name + " for it has been closed.", 393216);

         return this.lockTable.removeLock(offset);
      }
   }
}
