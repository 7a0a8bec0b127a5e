/*
 * Backs a named file with a RandomAccessFile and its FileChannel, giving positioned raw reads and
 * writes, length changes and region locks through the channel. Modes 0 to 3 open the file as "rws"
 * for synchronous writes; every other mode opens it read-only. The mutex from OpenFile guards
 * swapping or closing the stream, and changeMode also holds the access gate while it reopens the
 * file. Once closeStorage has run, lockRegion and isRegionLocked report the file as closed.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

public class FileStore extends OpenFile {
   private File file = null;
   private RandomAccessFile randomAccess = null;
   private FileChannel channel = null;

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

   public FileStore(String name, File file, int mode, int timeout) throws SQLException {
      super(name, mode, timeout);
      this.file = file;

      try {
         this.randomAccess = new RandomAccessFile(file, openMode(mode));
         this.channel = this.randomAccess.getChannel();
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   /**
    * Stream and channel are nulled even if close throws, and the outer finally drops the file and
    * the access gate, so later lockAccess calls fail as closed.
    */
   protected void closeStorage() throws SQLException {
      try {
         synchronized(this.mutex) {
            if (this.randomAccess != null) {
               try {
                  this.randomAccess.close();
               } finally {
                  this.randomAccess = null;
                  this.channel = null;
               }
            }
         }
      } catch (IOException e) {
         throw this.toSQLException(e);
      } finally {
         this.file = null;
         this.accessGate = null;
      }

   }

   public void changeMode(int mode) throws SQLException {
      if (this.mode == mode) {
         return;
      }

      this.lockAccess();

      try {
         synchronized(this.mutex) {
            // The new stream is opened before the old one is closed, so a failed open leaves the
            // current stream in place; if closing the old one throws, the new stream is still
            // installed.
            RandomAccessFile reopened = new RandomAccessFile(this.file, openMode(mode));
            try {
               this.randomAccess.close();
            } finally {
               this.randomAccess = reopened;
               this.channel = reopened.getChannel();
            }
         }

         // Set only after the reopen succeeded.
         this.mode = mode;
      } catch (IOException e) {
         throw this.toSQLException(e);
      } finally {
         this.unlockAccess();
      }
   }

   public void seek(long position) throws SQLException {
      try {
         this.randomAccess.seek(position);
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   public int readRaw(byte[] bytes, int offset, int length) throws SQLException {
      try {
         return this.randomAccess.read(bytes, offset, length);
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   public void writeRaw(byte[] bytes, int offset, int length) throws SQLException {
      try {
         this.randomAccess.write(bytes, offset, length);
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   protected void truncate(long length) throws SQLException {
      try {
         FileUtil.setFileLength(this.randomAccess, length);
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   protected long fileLength() throws SQLException {
      try {
         return this.randomAccess.length();
      } catch (IOException e) {
         throw this.toSQLException(e);
      }
   }

   public ResourceHandle lockRegion(Object owner, long position, long size, boolean shared, int timeout) throws SQLException {
      synchronized(this.mutex) {
         if (this.randomAccess == null) {
            throw ErrorFactory.newException("Failed to access file " + this.name + " for it has been closed.", 393216);
         }
      }

      try {
         try {
            // The closed check above runs under the mutex but the lock attempt does not; a stream
            // closed in between shows up as the NullPointerException caught below.
            FileLock lock = this.lockWithRetry(position, size, shared, timeout);
            if (lock != null) {
               return new FileLockHandle(owner, lock);
            }
         } catch (IOException e) {
         }

         // Reached when no lock came within the timeout or the channel threw an IOException.
         throw ErrorFactory.newException("Failed to lock the data region[" + position + "," + (position + size) + "] of " + this.name, 721152);
      } catch (NullPointerException e) {
         throw ErrorFactory.newException("Failed to access file " + this.name + " for it has been closed.", 393216);
      }
   }

   /**
    * A region already locked inside this same JVM makes tryLock throw
    * OverlappingFileLockException; that is mapped to null, the same answer as a lock held by
    * another process.
    */
   private FileLock tryLockRegion(long position, long size, boolean shared) throws IOException {
      try {
         return this.channel.tryLock(position, size, shared);
      } catch (OverlappingFileLockException e) {
         return null;
      }
   }

   /**
    * A budget of 0 means 1000 ms. Because the loop runs while the budget is above zero, 12 ms
    * gives three retries (budget 7, 2, then -3), about 15 ms of sleep in all. Interrupts during
    * the sleep are swallowed.
    */
   private FileLock lockWithRetry(long position, long size, boolean shared, long remainingMillis) throws IOException {
      FileLock lock = this.tryLockRegion(position, size, shared);
      if (lock != null) {
         return lock;
      } else {
         if (remainingMillis == 0L) {
            remainingMillis = 1000L;
         }

         // poll every 5 ms until the lock is obtained or the time runs out
         while(remainingMillis > 0L) {
            remainingMillis -= 5L;

            try {
               Thread.sleep(5L);
            } catch (InterruptedException e) {
            }

            FileLock retried = this.tryLockRegion(position, size, shared);
            if (retried != null) {
               return retried;
            }
         }

         return null;
      }
   }

   protected void unlockRegion(long position, long size) throws SQLException {
   }

   public boolean isRegionLocked(long position, long size, boolean shared) throws SQLException {
      synchronized(this.mutex) {
         if (this.randomAccess == null) {
            throw ErrorFactory.newException("Failed to access file " + this.name + " for it has been closed.", 393216);
         } else {
            try {
               // Probes by taking and at once releasing the lock: true means a conflicting lock is
               // held, in this JVM or another process.
               FileLock lock = this.tryLockRegion(position, size, shared);
               if (lock == null) {
                  return true;
               } else {
                  lock.release();
                  return false;
               }
            } catch (IOException e) {
               throw this.toSQLException(e);
            }
         }
      }
   }
}
