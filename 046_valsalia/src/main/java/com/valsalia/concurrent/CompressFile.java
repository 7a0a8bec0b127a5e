/*
 * Represents a cached file that instances share through one static cache, keyed by the source's
 * cache key. Each instance opens a StoreSession on its source during construction, through init. A
 * small state machine (idle, opening, ready, closing), guarded by synchronized methods,
 * coordinates init and close. init creates the session when the state is idle; otherwise it polls
 * every 20 ms until the state is ready or the timeout passes. close tears the session down and
 * returns to idle, and closeShared hands a shared instance back through release.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Cached file holding a session on its source.
 */
class CompressFile extends CachedFile{
  protected final static int STATE_IDLE = 1;
  protected final static int STATE_OPENING = 2;
  protected final static int STATE_READY = 3;
  protected final static int STATE_CLOSING = 4;

  private int accessMode;

  /**
   * Shared by every instance and by the static open and clearCache.
   */
  private static transient FileCache cache = new FileCache(new CacheEntryFactory());

  /**
   * Timeout passed to the cache on lookup and to release in closeShared.
   */
  private static int defaultTimeout = 3 * 2;

  protected StoreSource source = null;

  protected StoreSession session = null;

  private int state = STATE_IDLE;

  protected String getTypeName(){
    return "compress file";
  }

  /**
   * Creates the object and opens its session.
   *
   * @param name
   * @param source the source of the data
   * @param keySize
   * @param accessMode
   *
   * @throws SQLException
   */
  protected CompressFile(String name, StoreSource source,
                         int keySize,
                         int accessMode, StoreConfig opt) throws SQLException{
    // The superclass gets the source path, with the timeout and share mode taken from the config.
    super(name, source.getPath(), keySize, opt.timeout, opt.shareMode);

    this.accessMode = accessMode;
    this.source = source;
    // The session is opened here, so a constructed instance is already ready or construction has
    // thrown.
    init(opt);
  }

  protected FileCache getCache(){
    return cache;
  }

  /**
   * Clears the cache.
   */
  protected final static void clearCache(){
    cache.clear();
  }

  /**
   * Gets a compress file from the cache; the returned object may be shared.
   *
   * @param source StoreSource
   * @return CompressFile
   * @throws SQLException
   */
  protected final static CompressFile open(
      StoreSource source) throws SQLException{
    int keySize = 4096;
    int timeout = defaultTimeout;
    // The key size is appended as a single char, so the same source opened with a different key
    // size would get a separate cache entry.
    String name = source.getCacheKey() +
      (char)keySize;
    Object cf = cache.get(name, keySize,
                                          source, timeout, source.getConfig());
    // A null from the cache is reported as a timeout with code 721152.
    if(cf == null){
      throw SQLState.SQLException(
          "Timeout Interrupted Exception: beyond " +
          source.getConfig().timeout +
          " msecs to open a database of " +
          source.getPath() + ".", 721152);
    }
    return (CompressFile)cf;
  }

  /**
   * closeShared
   *
   * @param file CompressFile
   * @param opt StoreConfig
   * @throws SQLException
   */
  protected final static void closeShared(CompressFile file, StoreConfig opt) throws
      SQLException{
    if(file != null){
      file.release(defaultTimeout, opt.shareMode);
    }
  }

  /**
   * Closes the session.
   */
  public void close() throws
      SQLException{
    try{
      doClose();
    }
    finally{
      // The session reference is cleared even when doClose throws.
      session = null;
    }
  }

  private synchronized void doClose() throws
      SQLException{
    try{
      // The state reads closing while the session shuts down, and the finally returns it to idle
      // so a later init can open a new session.
      state = STATE_CLOSING;

      if(session != null){
        //无论是否有异常,也要引用置为null!
        try{
          session.close();
        }
        finally{
          session = null;
        }
      }
    }
    finally{
      state = STATE_IDLE;
    }
  }

  protected synchronized void init(StoreConfig opt) throws
      SQLException{
    ensureOpen();

    int x = 0;

    // Waits in steps of 20 ms while another phase is in progress; with a timeout of 100, the sixth
    // sleep brings x to 120 and throws.
    while(this.state != STATE_READY){
      if(state == STATE_IDLE){
        state = STATE_OPENING;
        createSession(opt);
        state = STATE_READY;
        break;
      }
      try{
        Thread.sleep(20);
        x += 20;
      }
      catch(InterruptedException ie){
        // Restores the interrupt flag before turning the interruption into an SQLException.
        Thread.currentThread().interrupt();
        throw SQLState.SQLException(
            "Timeout Interrupted Exception: interrupted while waiting to initialize a database of " +
            this.getDatabaseName() + ".", 721152);
      }

      if(x > opt.timeout){
        throw SQLState.SQLException(
            "Timeout Interrupted Exception: beyond " +
            opt.timeout +
            " msecs to initialize a database of " +
            this.getDatabaseName() + ".", 721152);
      }
    }
  }

  public synchronized void setAccessMode(int newAccessMode) throws
      SQLException{
    ensureOpen();

    // Modes 0 to 3 are rejected with code 393216; any other value is stored as the current mode.
    switch(newAccessMode){
      case 0:
      case 1:
      case 2:
      case 3:
        throw SQLState.SQLException(
            "Failed to upgrade the access mode of database " +
            this.getDatabaseName() +
            " from \"r\" to \"rw\"", 393216);
    }
    this.currentMode = newAccessMode;
    return;
  }

  protected void createSession(StoreConfig opt) throws SQLException{
    session = new StoreSession(
        this.source);
  }
}
