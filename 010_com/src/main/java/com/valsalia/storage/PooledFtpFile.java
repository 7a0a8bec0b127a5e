/*
 * Represents an FTP file held in a class-wide pool of open files keyed by connection details,
 * while each instance keeps its own pool of FTP connections. acquireEntry hands out an idle
 * connection or creates one, and releaseEntry returns it to the idle list or disconnects it.
 * activeCount tracks how many connections are checked out.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.global.SQLID;

import java.sql.SQLException;

class PooledFtpFile extends AbstractArchive {
   private PathUtil fileHeader;
   private StorageConfig settings;
   /**
    * Shared by every instance; resetPool empties it.
    */
   private static transient FileCache connectionPool = new FileCache(new FtpFileFactory());
   private ObjectArrayList idleEntries = new ObjectArrayList();
   int activeCount = 0;

   @Override
   protected String getTypeName() {
      return "ftp file";
   }

   protected PooledFtpFile(String key, FtpFile file, int mode, int blockSize, StorageConfig config) throws SQLException {
      // A negative delayedCloseMillis in the config falls back to 10000.
      super(key, file, mode, blockSize, config, config.delayedCloseMillis < 0 ? 10000 : config.delayedCloseMillis);
      this.fileHeader = file.name;
      this.settings = config;
      this.openConnection(mode, config);
   }

   @Override
   protected FileCache getPool() {
      return connectionPool;
   }

   protected static final void resetPool() {
      connectionPool.clear();
   }

   public static final PooledFtpFile open(FtpFile file) throws SQLException {
      int blockSize = 4096;
      int mode = PooledFtpFile.defaultMode;
      // The pool key combines the connection parameters with the block size
      String key = file.name.host + '|' + (char)file.name.port + '|' + file.name.user + '|' + file.name.password + (char)blockSize;
      int timeout = file.getSource().loginTimeout;
      // The open waits at least 30000 ms, though the timeout error reports the configured
      // loginTimeout.
      if (timeout < 30000) {
         timeout = 30000;
      }

      Object result = connectionPool.open(key, blockSize, file, mode, file.getSource(), timeout);
      if (result == SQLID.TimeoutFlag) {
         throw ErrorFactory.createException("Timeout Interrupted Exception: beyond " + file.getSource().loginTimeout + " msecs to open a database of " + file.getBaseName() + ".", 721152);
      } else {
         return (PooledFtpFile)result;
      }
   }

   @Override
   protected void connect(int mode, StorageConfig config) throws SQLException {
      // Checks a connection out and straight back in, so one is created or reused and left idle.
      this.releaseEntry(this.acquireEntry());
   }

   @Override
   public synchronized void release(int mode) throws SQLException {
      this.releaseConnection();
   }

   @Override
   public void close() throws SQLException {
      try {
         // status is 4 while idle connections are disconnected and 1 afterwards, even if a
         // disconnect fails.
         super.status = 4;
         if (this.idleEntries != null) {
            synchronized(this.idleEntries) {
               for(int i = this.idleEntries.size() - 1; i >= 0; --i) {
                  ((FtpConnection)this.idleEntries.removeIndex(i)).disconnect();
               }
            }
         }
      } finally {
         super.status = 1;
      }

   }

   protected FtpConnection acquireEntry() throws SQLException {
      synchronized(this.idleEntries) {
         if (this.idleEntries.size() > 0) {
            ++this.activeCount;
            // Idle connections are reused last-in first-out.
            return (FtpConnection)this.idleEntries.removeIndex(this.idleEntries.size() - 1);
         } else {
            // At most 30 connections may be in use at once
            while(this.activeCount >= 30) {
               try {
                  // The wait is timed at 5 ms because releaseEntry notifies only when it discards
                  // a connection, so the count is rechecked by polling. An interrupt restores the
                  // flag and fails the request.
                  this.idleEntries.wait(5L);
               } catch (InterruptedException ignored) {
                  Thread.currentThread().interrupt();
                  throw ErrorFactory.createException("Timeout Interrupted Exception: interrupted while waiting for a connection.", 721152);
               }
            }

            FtpConnection conn = new FtpConnection(this.fileHeader, this.settings);
            ++this.activeCount;
            return conn;
         }
      }
   }

   protected void releaseEntry(FtpConnection e) {
      synchronized(this.idleEntries) {
         --this.activeCount;
         // More than five idle means this connection is discarded; otherwise it is kept, so up to
         // six stay idle.
         if (this.idleEntries.size() > 5) {
            e.disconnect();
            this.idleEntries.notifyAll();
         } else {
            this.idleEntries.add(e);
         }

      }
   }
}
