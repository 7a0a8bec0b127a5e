/*
 * Wraps one opened ArchiveReader per archive file and shares it through a static ObjectCache keyed
 * by the file's full path. open fetches or creates the session, and callers hand it back with the
 * static release once done. A state field moves from IDLE to OPENING to OPEN while the reader is
 * built, and to CLOSING and back to IDLE while it is closed. This lets initialize wait while
 * another open or close is in progress.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class ArchiveSession extends DelayedCloseObject {
   private int accessMode;
   
   protected static final int STATE_IDLE = 1;
   protected static final int STATE_OPENING = 2;
   protected static final int STATE_OPEN = 3;
   protected static final int STATE_CLOSING = 4;
   
   
   protected String getKindName(){
      return "compress file";
   }
   /**
    * super(...) runs before the field initializers declared below, which reset flags, source,
    * reader and state. Only after that do the assignments here and initialize take effect.
    */
   protected ArchiveSession(String keyName, VirtualFile source, int mode, int options, CacheConfig ini) throws SQLException {
      super(keyName,source.getBaseName(),mode,ini.lockTimeout);
      this.flags = options; 
      this.source = source;
      initialize(ini);
   }
   protected ObjectCache getManager(){
      return cache;
   }
   private int flags = 0;
   protected VirtualFile source = null;
   protected ArchiveReader reader = null;
   /**
    * Static and shared by all sessions; on a miss, entries are created by the ProxyFileFactory
    * loader.
    */
   private static transient ObjectCache cache = new ObjectCache(new ProxyFileFactory());;
   protected static final void clearCache(){
      cache.clear();
   }
   private static int defaultMode = 6;
   
   protected static final ArchiveSession open(VirtualFile source) throws SQLException {
      int blockSize = 4096;
      int mode = defaultMode;
      // The key is the full path followed by one char whose code is blockSize, so the same path
      // opened with another block size would get its own session.
      String path = new StringBuffer().append(source.getFullPath()).append((char)blockSize).toString();
      Object x = cache.getOrLoad(path, blockSize, source, mode, defaultOptions);
      // A null from getOrLoad means the wait for another thread's open or close ran past the lock
      // timeout, or the thread was interrupted.
      if (x == null){
         throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(defaultOptions.lockTimeout).append(" msecs to open a database of ").append(source.getBaseName()).append(".").toString(),721152);
      }
      return (ArchiveSession)x;
   }
    
   /**
    * Ignores null so it can be called from a finally block after a failed open.
    */
   protected static final void release(ArchiveSession x) throws SQLException {
      if (x != null) 
         x.setRange(defaultMode,defaultOptions.delayedCloseMillis);
   }
   
      
   /**
    * The reader is set to null again after the locked close, even when that close throws.
    */
   public void release() throws SQLException {
      try {
         closeReaderLocked();
      }finally{
         reader = null;
      }
   }
   private synchronized void closeReaderLocked() throws SQLException {
      try {
         state = STATE_CLOSING;
         if (reader != null){   
            try {             
               reader.closeArchive();
            } finally{
               reader = null;
            }
         }
      } finally{
         state = STATE_IDLE;
      }
   }
   
   private int state = STATE_IDLE;

   /**
    * Waits in 20 ms steps while another thread is opening or closing, and fails past lockTimeout;
    * 60000 ms allows about 3000 steps. An interrupted sleep is ignored and the wait goes on.
    */
   protected synchronized void initialize(CacheConfig ini) throws SQLException {
      checkOpen();
      int elapsed = 0;
      for (;;){
         if (state == STATE_OPEN) return;
         if (state == STATE_IDLE){
            state = STATE_OPENING;
            openReader(ini);
            state = STATE_OPEN;
            return;
         }
         try {
            Thread.sleep(20L);
            elapsed += 20;
         } catch(InterruptedException x){}
         if (elapsed> ini.lockTimeout){
            throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(ini.lockTimeout).append(" msecs to initialize a database of ").append(getName()).append(".").toString(),721152);
         }
      }
   }
   
   /**
    * Modes 0 to 3 are rejected with a message about upgrading from r to rw; any other mode is
    * stored.
    */
   public synchronized void setAccessMode(int mode) throws SQLException {
      checkOpen();
      switch (mode){
         case 0:
         case 1:
         case 2:
         case 3:
            throw SQLState.SQLException(new StringBuffer().append("Failed to upgrade the access mode of database ").append(getName()).append(" from \"r\" to \"rw\"").toString(),393216);
         default:
            accessMode = mode;
      }
   }

   static {
      // Runs after cache and defaultMode are set, since they come earlier in the class.
      // defaultOptions has no initializer, so the value set here stays, with a lock timeout and
      // delayed close of 60000 ms each.
      try {
         defaultOptions = new CacheConfig(0,null,null,null);
         CacheConfig props = ArchiveSession.defaultOptions;
         ArchiveSession.defaultOptions.lockTimeout = 60000;
         props.delayedCloseMillis = 60000;
      }catch(SQLException x){}
   }
   protected static CacheConfig defaultOptions;
   

   protected void openReader(CacheConfig ini) throws SQLException {
      reader = new ArchiveReader(source);
   }
}
