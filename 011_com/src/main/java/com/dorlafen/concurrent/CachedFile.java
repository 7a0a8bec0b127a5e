package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.Sentinels;

import java.sql.SQLException;

/** 
 * This object holds a cached file object.
 */
public abstract class CachedFile
    
    extends AsyncInitializer
{
  
  /** the associated file object. */
  protected DataSource file = null;
  
  /** the default type. */
  public static int DEFAULT_TYPE = 6;
  
  private int mode;
  
  /** retrieve the resource mode. */
  public int getMode() {
    return mode;
  }
  
  /** set the resource mode. */
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  /** retrtieve the associated file object. */
  public DataSource getFile() {
    return file;
  }

  /**
   * Lock the file.
   * @param file the file object to be locked.
   * @param config the store config object.
   * @throws SQLException if any SQL error occurs.
   */
  protected final static void lockFile(CachedFile file, StoreConfig config) throws SQLException {
    // Locking passes delayedCloseMillis and unlocking passes 0. A null file is ignored.
    if (file != null)
      file.applyLock(DEFAULT_TYPE, config.delayedCloseMillis);
  }
  
  /**
   * Unlock the file.
   * @param file the file object to be unlocked.
   * @throws SQLException if any SQL error occurs.
   */
  protected final static void unlockFile(CachedFile file) throws SQLException {
    if (file != null)
      file.applyLock(DEFAULT_TYPE, 0);
  }
  
  /**
   * Open a cached item.
   * @param cache the cache object.
   * @param base the file object.
   * @return the cached data.
   * @throws SQLException if any SQL error occurs.
   */
  public static final PooledOperation openCached(ObjectCache cache, BaseFile base) throws SQLException {
    // Connections share a cache entry only when host, url kind, user and password all match, in
    // the form host|kind|user|password followed by the kind char.
    int kind = 4096;
    StringBuffer buff = new StringBuffer();
    buff.append(base.url.host);
    buff.append('|');
    buff.append((char) base.url.kind);
    buff.append('|');
    buff.append(base.url.user);
    buff.append('|');
    buff.append(base.url.password);
    buff.append((char) kind);
    String key = buff.toString();
    int timeout = base.getConfig().timeout;
    // The wait is never below 30000 ms. A configured 10000 waits 30000, although the error message
    // still reports the configured value.
    if (timeout < 30000)
      timeout = 30000;
    Object o = cache.acquire(key, kind, base, DEFAULT_TYPE, base.getConfig(), timeout);
    if (o == Sentinels.TIMEOUT)
      throw ErrorUtil.create("Timeout Interrupted Exception: beyond "
          + base.getConfig().timeout + " msecs to open a database of "+base.getName()+".",
          721152);
    return (PooledOperation) o;
  }
  
  /**
   * Create a new CachedFile object.
   * @param key the key string.
   * @param fileName the file object.
   * @param timeout the timeout value in milliseconds.
   * @param limit the resource mode.
   * @param config the store config object.
   * @param superMode the super mode.
   * @throws SQLException if any SQL error occurs.
   */
  protected CachedFile(String key, DataSource fileName, int timeout,
      int limit, StoreConfig config, int superMode) throws SQLException {
    super(key, fileName.getName(), timeout, config.timeout, superMode);
    setMode(limit);
    this.file = fileName;
  }
  
}
