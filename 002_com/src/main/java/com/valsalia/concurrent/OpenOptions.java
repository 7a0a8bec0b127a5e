/*
 * Connection options parsed from a Properties object on top of ConnectionInfo, with defaults kept
 * in public fields. The constructor reads each property by name and converts it: second-based
 * values become milliseconds with upper limits, the cache size is given in kilobytes, a crypt type
 * plus a non-empty key yields a CryptParams, and J2ME mode replaces the cache figures with small
 * fixed ones. The flags field carries the J2ME and memory-only bits. getTempDir resolves and
 * caches a usable temporary directory.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ErrorFactory;
import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class OpenOptions extends ConnectionInfo {
   public int pageSize = 4096;
   public int pageCacheSize = 32;
   public static final int LOCK_NONE = 0;
   public static final int LOCK_SHARED = 1;
   public static final int LOCK_EXCLUSIVE = 2;
   public int mode = 0;
   public FileNode host = null;
   public String tmpDir = null;
   private File tmpDirFile = null;
   public int delayedCloseMillis = 5000;
   public long maxFileSize;
   public int maxFileSizeInMemory = 8388608;
   private static final int FLAG_J2ME = 1;
   private static final int FLAG_MEMORY = 2;
   public int flags = 0;
   public int maxCacheSize = 4194304;
   public int maxPages = 65000;
   public int pageTableSize = 4800;
   public CryptParams cryptConfig = null;
   public boolean autoCommit = false;
   public boolean closeOnExit = false;
   public int port;
   public volatile String lockFileName = null;
   public boolean checkCrypt = false;
   public volatile int refreshIntervalMillis = 60000;
   /** ms to wait for a lock or a remote host (lockTimeout); defaultTimeout is the least wait. */
   public int timeout = 1000;
   public int defaultTimeout = 1000;
   /** Character set of the files and of a remote host's replies (charSet). */
   public String charset;
   public String encoding;
   public int cacheMode;
   /** Set by the text driver's connection. */
   public boolean textDriver;
   /** Which file of a table is looked for first: 6 the CSV file, 4 the data file. */
   public int format = 6;
   public int lockOption;
   /** The result set whose row expressions read (the index ExprUtil.evaluate takes). */
   public int contextId;
   /** A deleted row stays in its result set, flagged deleted (RowStatus), instead of being dropped (CursorResultSet). */
   public boolean keepDeleted;
   /** The session calendar dates, times and timestamps are stored in; null for none. */
   public java.util.Calendar calendar;

   public OpenOptions(int type, String path, Properties properties, String suffix) throws SQLException {
      super(type, path, properties, suffix);
      if (properties != null) {
         this.tmpDir = properties.getProperty("tmpdir");
         this.charset = getStringProperty(properties, "charSet", null);
         this.encoding = this.charset;
         String lockTimeout = getStringProperty(properties, "lockTimeout", null);
         if (lockTimeout != null) {
            // A value that is not a number makes parseInt throw NumberFormatException, which
            // leaves the constructor unconverted; the same holds for the other numeric properties.
            this.timeout = Integer.parseInt(lockTimeout);
         }
         // tmpdir set to "_memory_" sets the memory-only flag that isMemoryOnly reports.
         if ("_memory_".equals(this.tmpDir)) {
            this.flags |= 2;
         }

         String delayedClose = properties.getProperty("delayedClose");
         if (delayedClose != null) {
            this.delayedCloseMillis = Integer.parseInt(delayedClose);
            // Given in seconds: 0 or less becomes -1, otherwise it is capped at 120 and turned
            // into ms, so 200 gives 120000 and 5 gives 5000.
            if (this.delayedCloseMillis <= 0) {
               this.delayedCloseMillis = -1;
            } else {
               if (this.delayedCloseMillis > 120) {
                  this.delayedCloseMillis = 120;
               }

               this.delayedCloseMillis *= 1000;
            }
         }

         String j2me = properties.getProperty("J2ME");
         if (j2me != null) {
            if (j2me.equalsIgnoreCase("true")) {
               this.setJ2meMode(true);
            } else if (j2me.equalsIgnoreCase("false")) {
               this.setJ2meMode(false);
            }
         }

         String cacheSize = properties.getProperty("maxCacheSize");
         if (cacheSize != null) {
            this.maxCacheSize = Integer.parseInt(cacheSize);
            // Given in KB: values up to 15 switch to a fixed 1 MB cache with 4000 pages and a
            // 600-entry page table; larger ones cap at 65536 KB, so 100 becomes 102400 bytes and
            // 100000 becomes 67108864.
            if (this.maxCacheSize <= 15) {
               this.maxCacheSize = 1048576;
               this.maxPages = 4000;
               this.pageTableSize = 600;
            } else {
               if (this.maxCacheSize > 65536) {
                  this.maxCacheSize = 65536;
               }

               this.maxCacheSize *= 1024;
            }
         }

         // Runs after maxCacheSize, so J2ME mode overrides any size given.
         if (this.isJ2meMode()) {
            this.maxCacheSize = 32768;
            this.maxPages = 200;
            this.pageTableSize = 40;
         }

         String fileSize = properties.getProperty("maxFileSize");
         if (fileSize != null) {
            this.maxFileSize = Long.parseLong(fileSize);
         }

         String fileSizeInMemory = properties.getProperty("maxFileSizeInMemory");
         if (fileSizeInMemory != null) {
            this.maxFileSizeInMemory = Integer.parseInt(fileSizeInMemory);
         }

         // Without a key, or with an empty one, no CryptParams is made even when a crypt type is
         // named.
         int cryptType = ErrorFactory.parseCryptType(getStringProperty(properties, "cryptType", null));
         if (cryptType != 0) {
            String cryptKey = properties.getProperty("cryptKey");
            if (cryptKey != null && cryptKey.length() > 0) {
               this.cryptConfig = new CryptParams();
               this.cryptConfig.cipherType = cryptType;
               this.cryptConfig.key = CharsetUtil.toBytes(cryptKey, "ISO8859_1");
               this.cryptConfig.storeKey = getBooleanProperty(properties, "storeCryptKey", false);
            }
         }

         String refreshInterval = properties.getProperty("refreshInterval");
         if (refreshInterval != null) {
            this.refreshIntervalMillis = Integer.parseInt(refreshInterval);
            // Seconds as well: 0 or less becomes 0, otherwise it is capped at 3600 and converted,
            // so 90 gives 90000.
            if (this.refreshIntervalMillis <= 0) {
               this.refreshIntervalMillis = 0;
            } else {
               if (this.refreshIntervalMillis > 3600) {
                  this.refreshIntervalMillis = 3600;
               }

               this.refreshIntervalMillis *= 1000;
            }
         }

      }
   }

   public boolean isJ2meMode() {
      return (this.flags & 1) != 0;
   }

   public void setJ2meMode(boolean enabled) {
      if (enabled) {
         this.flags |= 1;
      } else {
         // -2 clears only bit 0, the J2ME flag, and leaves the memory flag.
         this.flags &= -2;
      }

   }

   public boolean isMemoryOnly() {
      return (this.flags & 2) != 0;
   }

   /**
    * Picks the first usable directory in order: the tmpdir option, the java.io.tmpdir system
    * property, the host's file when host is a LocalFile, and last the working directory ".". The
    * result is cached under this object's lock, so the disk is checked only once.
    */
   public File getTempDir() {
      synchronized(this) {
         if (this.tmpDirFile == null) {
            if (this.tmpDir != null) {
               this.tmpDirFile = new File(this.tmpDir);
               if (!this.tmpDirFile.isDirectory()) {
                  this.tmpDirFile = null;
               }
            }

            if (this.tmpDirFile == null) {
               // Falling back overwrites tmpDir, so the field then names the system directory, not
               // the configured one.
               this.tmpDir = System.getProperties().getProperty("java.io.tmpdir");
               if (this.tmpDir != null) {
                  this.tmpDirFile = new File(this.tmpDir);
                  if (!this.tmpDirFile.isDirectory()) {
                     this.tmpDirFile = null;
                  }
               }
            }

            if (this.tmpDirFile == null) {
               if (this.host instanceof LocalFile) {
                  this.tmpDirFile = ((LocalFile)this.host).getFile();
               }

               if (this.tmpDirFile == null || !this.tmpDirFile.isDirectory()) {
                  this.tmpDirFile = new File(".");
               }
            }
         }

         return this.tmpDirFile;
      }
   }
}
