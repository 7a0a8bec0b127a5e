/*
 * Pooled entry that holds one backing store open for a file entry and is shared through a static
 * StorageCache. acquire asks the pool for the entry keyed by path plus a block-size character, and
 * fails when the pool returns null after its wait; touch renews an entry. The constructor calls
 * initialize, which moves the state from NEW through INITIALIZING to READY while opening the
 * backing store. close passes the state through CLOSING back to NEW, so a later initialize can
 * reopen the store. Synchronized methods guard the state field.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A pooled compress file entry.
 */
class CompressedFile2 extends SharedFile {

  protected static final int STATE_NEW = 1,
      STATE_INITIALIZING = 2, STATE_READY = 3, STATE_CLOSING = 4;
  private int blockSize;

  protected String getTypeName(){
    return "compress file";
   }
   private static transient StorageCache pool = new StorageCache(
       new CompressedFileFactory());
  private static int compressionLevel = 6;

   protected StorageCache getPool(){
    return pool;
   }

   protected final static void clearPool(){
    pool.clear();
   }

   /**
    * Opens the pooled entry for the given storage, waiting up to the
    * configured timeout.
    */
   protected final static CompressedFile2 acquire(FileEntry storage) throws SQLException {
    int blockSize = 4096;
    // The block size is appended as a single char, so entries for the same path with different
    // block sizes get different keys.
    String key = storage.getPath()+(char)blockSize;
    // compressionLevel fills the access-mode parameter of StorageCache.open, which waits at least
    // 1000 ms and returns null on timeout or interrupt.
    Object result = pool.open(key, blockSize, storage, CompressedFile2.compressionLevel,storage.getConfig());
    if(result==null){
      throw SQLState.SQLException("Timeout Interrupted Exception: " + "beyond " + storage.getConfig().timeout +
                                " msecs to open a database of " +
                                storage.getPath() + ".",721152);
    }
    return (CompressedFile2)result;

   }

   protected final static void touch(CompressedFile2 target,DatabaseConfig config) throws SQLException{
    if(target!=null){
      target.renew(compressionLevel,config.poolTimeout);
    }
   }

   protected FileEntry storage=null;
   protected BackingStore backingStore=null;
   private int state=STATE_NEW;

   /**
    * Closes the backing store.
    * @throws SQLException
    */
   public void close() throws SQLException
   {
     try {
       closeBacking();
     }
     finally {
       // Cleared again after a failed closeBacking, so the entry does not keep a released store.
       backingStore = null;
     }
   }

   private synchronized void closeBacking() throws SQLException {
    try{
     this.state = STATE_CLOSING;
     if (backingStore != null) {
       try {
         backingStore.release();
       }
       finally {
        backingStore=null;
       }
     }
    }
    finally{
     // Reset to NEW even when release throws, so a later initialize opens a new store.
     this.state=STATE_NEW;
    }
   }



   /**
    * Initializes the backing store, waiting while another initialization
    * is in progress.
    * @param config
    * @throws SQLException
    */
   protected synchronized void initialize(DatabaseConfig config) throws SQLException
   {
    ensureOpen();
    int waited=0;
    while(this.state!=STATE_READY){
      if(this.state==STATE_NEW){
        this.state=STATE_INITIALIZING;
        try {
          openBacking(config);
          this.state=STATE_READY;
        }
        finally {
          // If openBacking throws, the state falls back to NEW so that another caller can retry
          // instead of waiting.
          if(this.state==STATE_INITIALIZING)this.state=STATE_NEW;
        }
        break;
      }else{
        int maxRequiredTime=config.timeout;
        // Waits at least 5000 ms whatever the configured timeout. At 20 ms per poll that is about
        // 250 polls. An interrupt ends the wait with an exception.
        if(maxRequiredTime<5000)maxRequiredTime=5000;

        try {
          Thread.sleep(20);
          waited+=20;
        }
        catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          throw SQLState.SQLException("Timeout Interrupted Exception: " +
                                "interrupted while initializing a database of " +
                                getDisplayName() + ".",721152);
        }
        // waited counts only sleep time, so the limit is approximate; e.g. a timeout of 8000 gives
        // up after about 400 polls.
        if(waited>maxRequiredTime){
          throw SQLState.SQLException("Timeout Interrupted Exception: " + "beyond " +
                                maxRequiredTime +
                                " msecs to initialize a database of " +
                                getDisplayName() + ".",721152);
        }
      }
    }
   }



   public synchronized void setAccessMode(int nAccessMode) throws SQLException
   {
    ensureOpen();
    // Modes 0 to 3, the ones FileStorage opens as "rw", are refused with code 393216; any other
    // value is stored.
    switch(nAccessMode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
           throw SQLState.SQLException("Failed to upgrade the access mode of database " +
                                getDisplayName() + " from " + "\"r\"" +
                                " to \"rw\"",
                                            393216);
        default:
      this.accessMode=nAccessMode;
  }
 }


 protected CompressedFile2(String key, FileEntry storage, int accessMode,
                          int compressionLevel, DatabaseConfig config) throws
     SQLException {
   super(key, storage.getPath(), accessMode,config.timeout,config.poolTimeout);
   this.blockSize = compressionLevel;
   this.storage = storage;
   initialize(config);
 }

   protected  void openBacking(final DatabaseConfig config)
           throws SQLException
   {
     backingStore = BackingStore.open(storage);
   }
}
