package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of one connection, which its files, indexes and statements read. Written from its
 * callers: DBFIndex's tool and HybridList make one with no connection (new ConnectionInfo(0, null,
 * null, null)); DbfConnection sets its mode bits, lock type and root folder; the files read the
 * encoding, the lock timeout and the owner their pooled handles belong to; the parser reads the
 * dialect type and name.
 */
public class ConnectionInfo {

  /** The access mode the connection's files are opened in. */
  public int mode;
  public String path;
  public Properties properties;
  /** The connection the pooled file handles belong to. */
  public Object owner;
  public String encoding;
  /** How long a lock is waited for. */
  public int timeout;
  /** The folder the connection's tables lie in. */
  public VirtualFile root;
  /** The folder of temporary files. */
  public String tempPath;
  /** The session statements count rows in. */
  public Object session;
  /** The SQL dialect and its name. */
  public int type;
  public String name;
  /** Option bits; DbfConnection sets 2, 8, 0x10 and clears 0x20 from its properties. */
  public int flags;
  public boolean dbfMode;
  public int lockType;
  public int storageMode;
  /** What a table whose memo file is missing does: 1 ignore, 2 repair (the missingMemoFile property). */
  public int missingMemoFileMode;
  /** How new files are encrypted and the key encrypted files are read with; null for none. */
  public Encryption encryption;

  /** The cipher new files are encrypted with (its javax.crypto name) and the key. */
  public static class Encryption {
    public String cipher;
    public byte[] key;
  }

  public ConnectionInfo(int mode, String path, Properties properties, Object owner)
      throws SQLException {
    this.mode = mode;
    this.path = path;
    this.properties = properties;
    this.owner = owner;
  }

  /**
   * The folder of temporary files: tempPath, else the tmpdir property, else the system's; "_memory_"
   * keeps them in memory.
   */
  public String getTempDirectory() {
    if (tempPath != null) return tempPath;
    String dir = properties == null ? null : properties.getProperty("tmpdir");
    return dir != null ? dir : System.getProperty("java.io.tmpdir");
  }

  /** Whether temporary files are kept in memory (the temp folder "_memory_"). */
  public boolean useMemoryTemp() {
    return "_memory_".equalsIgnoreCase(getTempDirectory());
  }
}
