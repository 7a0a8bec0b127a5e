/*
 * Wraps a VirtualFile that is still being filled. A daemon thread started in the constructor
 * copies source into sink in 4096-byte blocks, advances bytesCopied, and sets sink to null when it
 * stops, which is what isFinished tests. Waiting is done by polling every millisecond:
 * openInputStream and openChannel wait for the copy to end and rethrow any stored failure, toFile
 * waits for the expected length, and stopAndWait cancels the copy. Most other calls go straight to
 * delegate. When an origin is given, a CompressFile opened on it is held for the copy and released
 * through SessionCleanup at the end.
 */
package com.dorlafen.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

class StreamingFile extends VirtualFile implements Runnable {
   protected VirtualFile delegate;
   /**
    * Non-null while the copy runs; the worker nulls it in its finally block, and the waiting
    * methods poll it.
    */
   private transient volatile RandomAccessStore sink;
   private transient InputStream source;
   private long totalSize;
   /**
    * Advanced by the worker after each write; volatile so waiting threads see the progress.
    */
   protected volatile long bytesCopied;
   private transient CompressFile transferLock;
   private transient VirtualFile origin;
   private volatile boolean cancelled = false;
   /**
    * Set by the worker on a read or write error and rethrown by openInputStream and openChannel
    * once the copy has stopped.
    */
   private transient volatile SQLException failure;

   public File toFile() {
      this.awaitBytes(this.getLength());
      return this.delegate.toFile();
   }

   protected StreamingFile(VirtualFile origin, VirtualFile delegate, RandomAccessStore sink, InputStream source, long totalSize) throws SQLException {
      this.delegate = delegate;
      this.sink = sink;
      this.source = source;
      this.totalSize = totalSize;
      this.origin = origin;
      if(origin != null) {
         this.transferLock = CompressFile.open(origin);
      }

      // The copy starts as soon as the object is built; as a daemon, an unfinished copy does not
      // hold the JVM open.
      Thread worker = new Thread(this);
      worker.setDaemon(true);
      worker.start();
   }

   protected final boolean isFinished() {
      return this.sink == null;
   }

   /**
    * cancelled is checked before each read, so the worker stops after its current block. An
    * interrupt ends the wait early, possibly before the copy has stopped.
    */
   public void stopAndWait() {
      if(!this.isFinished()) {
         this.cancelled = true;

         while(!this.isFinished()) {
            try {
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               break;
            }
         }

      }
   }

   public void run() {
      // a ZipInputStream reports its end with 0
      byte endMarker = -1;
      if(this.source instanceof ZipInputStream) {
         endMarker = 0;
      }

      byte[] buffer = new byte[4096];

      try {
         int read;
         // The loop ends on cancel or when read returns no more than endMarker. Each block is
         // written at offset bytesCopied before the counter advances, so the count never runs
         // ahead of the written data.
         while(!this.cancelled && (read = this.source.read(buffer, 0, buffer.length)) > endMarker) {
            this.sink.writeRange(this.bytesCopied, buffer, 0, read);
            this.bytesCopied += (long)read;
         }
      } catch (SQLException e) {
         System.err.print(e);
         this.failure = e;
      } catch (IOException e) {
         System.err.print(e);
         this.failure = com.dorlafen.global.ErrorFactory.create(e, 393216);
         // Even with this return, the finally block still releases the lock and closes both
         // streams.
         return;
      } finally {
         // Release order is lock, then sink, then source; nulling sink is what marks the file
         // finished for every waiting thread.
         if(this.transferLock != null) {
            try {
               SessionCleanup.release(this.transferLock, this.origin.getOptions());
            } catch (Exception e) {
               ;
            }

            this.transferLock = null;
         }

         try {
            this.sink.close();
         } catch (Exception e) {
            ;
         }

         this.sink = null;

         try {
            this.source.close();
         } catch (Exception e) {
            ;
         }

         this.source = null;
      }

   }

   protected void awaitBytes(long length) {
      while(length > this.bytesCopied && !this.isFinished()) {
         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
            break;
         }
      }

   }

   protected boolean isDeletable() throws SQLException {
      this.stopAndWait();
      return this.delegate.isDeletable();
   }

   /**
    * While copying, this is the expected totalSize; once finished, it is the bytes actually
    * copied, which can be fewer after a cancel or failure.
    */
   public long getLength() {
      return this.isFinished()?this.bytesCopied:this.totalSize;
   }

   protected InputStream openInputStream(boolean flag) throws SQLException {
      this.awaitFinished();
      if(this.failure != null) {
         throw this.failure;
      }
      return this.delegate.openInputStream(flag);
   }

   private void awaitFinished() {
      while(this.sink != null) {
         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
            break;
         }
      }

   }

   public StreamReader openChannel(int mode) throws SQLException {
      this.awaitFinished();
      if(this.failure != null) {
         throw this.failure;
      }
      return this.delegate.openChannel(mode);
   }

   protected OutputStream openOutputStream() throws SQLException {
      return this.delegate.openOutputStream();
   }

   public int hashCode() {
      return this.delegate.hashCode();
   }

   public boolean equals(Object other) {
      // Compares by delegate, unwrapping another StreamingFile, so a streaming file equals the
      // file it wraps; hashCode likewise uses the delegate's.
      return this == other?true:(other instanceof StreamingFile?this.delegate.equals(((StreamingFile)other).delegate):this.delegate.equals(other));
   }

   public boolean isAncestorOf(VirtualFile other) {
      return this == other?true:(other instanceof StreamingFile?this.delegate.isAncestorOf(((StreamingFile)other).delegate):this.delegate.isAncestorOf(other));
   }

   /**
    * Supported only when delegate is a SevenZSource; any other delegate throws.
    */
   public boolean copyFrom(VirtualFile other) throws SQLException {
      if(other instanceof StreamingFile) {
         other = ((StreamingFile)other).delegate;
      }

      if(this.delegate instanceof SevenZSource) {
         return this.delegate.copyFrom(other);
      } else {
         throw com.dorlafen.global.ErrorFactory.create("Failed to rename file " + this + " to " + other + ".", 393216);
      }
   }

   /**
    * Reports available throughout the copy without asking the delegate.
    */
   public boolean isAvailable() throws SQLException {
      return this.isFinished()?this.delegate.isAvailable():true;
   }

   public boolean isCompressed() {
      return true;
   }

   public VirtualFile createFile(String name, String extension) throws SQLException {
      return this.delegate.createFile(name, extension);
   }

   public String getAbsolutePath() {
      return this.delegate.getAbsolutePath();
   }

   public VirtualFile getChild(String name, String extension) throws SQLException {
      return this.delegate.getChild(name, extension);
   }

   public VirtualFile getSibling(String name, String extension) throws SQLException {
      return this.delegate.getSibling(name, extension);
   }

   public VirtualFile getParent() throws SQLException {
      return this.delegate.getParent();
   }

   public int getStatus() throws SQLException {
      return this.isCached()?1:this.delegate.getStatus();
   }

   public long getCompressedSize() {
      return this.delegate.getCompressedSize();
   }

   public String[] listNames() throws SQLException {
      return this.delegate.listNames();
   }

   public boolean canWrite() throws SQLException {
      return this.delegate.canWrite();
   }
}
