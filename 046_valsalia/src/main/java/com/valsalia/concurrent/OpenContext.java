package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings a database is opened with and its tables and files are opened under: the driver
 * mode, the database folder, the character set of its files and the owner of the table locks the
 * connection takes. It is the store config the stores of its files are opened with.
 */
public class OpenContext extends StoreConfig{
  /** Driver mode; 6 opens the CSV files, 4 the data files. */
  public int mode;
  /** The database folder as the URL names it, null for none. */
  public String path;
  /** The database folder's node. */
  public FileNode rootFile;
  /** Character set of the files (null: the platform's). */
  public String charset;
  /** The same character set, as the tables read it. */
  public String encoding;
  /** Set once the connection is open on these settings. */
  public boolean enabled;
  /** Bytes the tables may cache (maxCacheSize, in KB, 4096 by default). */
  public int cacheSize = 4096 * 1024;
  /** Store mode the tables' files are first opened in (0 to 3 read and write); each open switches it to its own. */
  public int accessMode = 3;
  /** Lock type of the tables' stores: 4096, record locks on single bytes past 1000000000 of a mapped store. */
  public int lockMode = 4096;
  /** Who holds the table locks taken under these settings. */
  public Object lockOwner;
  private final String tmpDir;

  /**
   * @param mode driver mode
   * @param path database folder, null for the current one
   * @param properties connection properties: charSet, lockTimeout (ms, 1000 when absent, as the data source's default), tmpdir,
   *                   maxCacheSize and the crypt settings are read
   * @param charset character set used when properties name none
   */
  public OpenContext(int mode, String path, Properties properties, String charset){
    this.mode = mode;
    this.timeout = 1000;
    this.path = path;
    this.rootFile = new FileNode(path == null ? "." : path);
    String tmp = null;
    if(properties != null){
      charset = properties.getProperty("charSet", charset);
      String lockTimeout = properties.getProperty("lockTimeout");
      if(lockTimeout != null){
        timeout = Integer.parseInt(lockTimeout.trim());
      }
      tmp = properties.getProperty("tmpdir");
      String maxCacheSize = properties.getProperty("maxCacheSize");
      if(maxCacheSize != null){
        cacheSize = Integer.parseInt(maxCacheSize.trim()) * 1024;
      }
      cryptInfo = CryptInfo.fromProperties(properties);
    }
    this.charset = charset;
    this.encoding = charset;
    this.tmpDir = tmp;
    this.lockOwner = this;
  }

  /** Where temporary files are made: tmpdir, else the system's. */
  public File getTempDirectory(){
    return new File(tmpDir != null ? tmpDir : System.getProperty("java.io.tmpdir"));
  }

  /** A new temporary file in the temp directory, removed when the VM exits (a table's row index). */
  public File getFile() throws SQLException{
    try{
      File f = File.createTempFile("HXTT", ".TMP", getTempDirectory());
      f.deleteOnExit();
      return f;
    }
    catch(IOException ex){
      throw SQLState.SQLException("Failed to create a temporary file in " + getTempDirectory() + ": " + ex.getMessage(), ex, 393216);
    }
  }

  /** The property as a boolean ("true" in any case is true), defaultValue when it is absent. */
  public static boolean getBooleanProperty(Properties props, String name, boolean defaultValue){
    String value = props == null ? null : props.getProperty(name);
    return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }
}
