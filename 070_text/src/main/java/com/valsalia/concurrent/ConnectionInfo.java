package com.valsalia.concurrent;

import java.util.Properties;

/**
 * What a connection was opened with and what its tables and files are opened with: the driver
 * type it came in by, the database directory, the charset, the lock and cache settings.
 */
public class ConnectionInfo {
  /** The Driver_Infos row of the URL the connection was opened by: 4 text, 6 CSV. */
  public int mode;
  public String databasePath;
  /** The database directory; the connection sets it from databasePath. */
  public VirtualFile root;
  /** Charset of the files' text; null is the platform default. */
  public String charset;
  /** Option bits: 8 case-insensitive names, 0x20 empty strings read as null. */
  public int flags = 0x20;
  /** Set by connections over text tables. */
  public boolean textDatabase;
  /** Milliseconds to wait for a lock, or for a table that another session is loading. */
  public int lockTimeout = 1000;
  /** Bytes that a table may keep in memory for its own bookkeeping. */
  public int cacheSize = 2 * 1024 * 1024;
  /** How files are opened: bit 1 set is read-write, otherwise read-only. */
  public int accessMode = 3;
  /** How records are locked: 4096 locks a byte range past the data per record. */
  public int lockType = 4096;
  /** Values that expressions refer to while they are evaluated. */
  public Object variables;

  public ConnectionInfo(int mode, String databasePath, VirtualFile root, String charset) {
    this.mode = mode;
    this.databasePath = databasePath;
    this.root = root;
    this.charset = charset;
  }

  /** A true or false option; any other value, or none, gives the default. */
  public static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
    String value = properties.getProperty(key);
    if (value == null) {
      return defaultValue;
    }
    if (value.trim().equalsIgnoreCase("true")) {
      return true;
    }
    if (value.trim().equalsIgnoreCase("false")) {
      return false;
    }
    return defaultValue;
  }
}
