/*
 * Implements BaseFile over a single RandomAccessFile, opened read-write for modes 0 to 3 and
 * read-only otherwise. Reads, writes and seeks go straight to that file and wrap IOException as
 * SQLException. Region locks go through a LockManager that is given only the region's start
 * offset. lock, unlock and isRegionFree each check under lock that the file is still open. doClose
 * releases the file and clears semaphore, locks and file, so later operations report the file as
 * closed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class LocalFile2 extends BaseFile {

   private File file = null;

   private RandomAccessFile raf = null;

   private LockManager locks = null;

   private static String modeToAccess(int mode) {
      switch (mode) {
         case 0:
         case 1:
         case 2:
         case 3:
            return "rw";
         default:
            return "r";
      }
   }

   /**
    * timeout becomes the semaphore's interrupt limit in BaseFile.
    */
   public LocalFile2(File file, int mode, int timeout) throws SQLException {
      super(file.getName(), mode, timeout);
      this.file = file;
      try {
         raf = new RandomAccessFile(file, modeToAccess(mode));
         locks = new LockManager();
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   protected void doClose() throws SQLException {
      try {
         synchronized (lock) {
            if (raf != null) {
               try {
                  raf.close();
               } finally {
                  raf = null;
               }
            }
         }
      } catch (IOException x) {
         throw wrapIOException(x);
      } finally {
         // These fields are cleared in finally, so the object counts as closed even when close
         // throws.
         semaphore = null;
         locks = null;
         file = null;
      }
   }

   /**
    * Reopens the file in the new mode while holding both the semaphore and lock. The new
    * RandomAccessFile starts at position 0, so callers need to seek again. accessMode changes only
    * after the reopen succeeds.
    */
   public void setAccessMode(int mode) throws SQLException {
      if (this.accessMode == mode) return;
      beginOp();
      try {
         synchronized (lock) {
            raf.close();
            raf = null;
            raf = new RandomAccessFile(file, modeToAccess(mode));
         }
         this.accessMode = mode;
      } catch (IOException x) {
         throw wrapIOException(x);
      } finally {
         endOp();
      }
   }

   public void seek(long pos) throws SQLException {
      try {
         raf.seek(pos);
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   public int read(byte[] buf, int offset, int len) throws SQLException {
      try {
         // Returns -1 at end of file, as RandomAccessFile does.
         return raf.read(buf, offset, len);
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   public void write(byte[] buf, int offset, int len) throws SQLException {
      try {
         raf.write(buf, offset, len);
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   protected void truncate(long size) throws SQLException {
      try {
         TempFile.setLength(raf, size);
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   protected long length() throws SQLException {
      try {
         return raf.length();
      } catch (IOException x) {
         throw wrapIOException(x);
      }
   }

   /**
    * Only offset identifies the region to the lock manager; length and shared go only into the
    * returned RegionLock.
    */
   public LockHandle lock(Object handle, long offset, long length, boolean shared, int timeout) throws SQLException {
      synchronized (lock) {
         if (raf == null)
            throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
      }
      try {
         // A false from lockWithTimeout ends in an SQLException naming the region from offset to
         // offset+length.
         if (!locks.lockWithTimeout(offset, timeout)){
            throw SQLState.SQLException(new StringBuffer().append("Failed to lock the data region[").append(offset).append(",").append(offset + length).append("] of ").append(name).toString(), 721152);
         }
         return new RegionLock(handle, this, offset, length, shared);
      } catch (NullPointerException x) {
         //当有并发关闭文件时，可能导致locks=null
         throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
      }
   }

   protected void unlock(long offset, long length) throws SQLException {
      synchronized (lock) {
         if (raf == null)
            throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
         // Releases by start offset, matching how lock registered the region.
         locks.release(offset);
      }
   }

   public boolean isRegionFree(long startPos, long length, boolean shared) throws SQLException {
      synchronized (lock) {
         if (raf == null)
            throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
         // Answers with the lock manager's unlock result for startPos; length and shared are not
         // used.
         return locks.unlock(startPos);
      }
   }

}
