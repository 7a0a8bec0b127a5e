package com.valsalia.concurrent;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class FileOptions extends com.valsalia.global.PropertyOptions {
    public int pageSize = 4 * 1024;

    public int cacheMode;
    /** The table a result or an index load reads, where it reads one (ResultSetImpl, IndexLoader). */
    public String tableName;

    /** The driver type the connection was opened by: its row in SQLState.Driver_Infos, plus one. */
    public int type;

    public final static int MODE_READ = 0;
    public final static int MODE_WRITE = 1;
    public final static int MODE_APPEND = 2;

    public int readMode = MODE_READ;

    public AbstractFile owner = null;
    public String tmpDir = null;
    private File tmpDirFile = null;

    public int delayedCloseMillis = 5000;
    /** How long, in milliseconds, a table or record lock is waited for. */
    public int timeout;
    /** Milliseconds a connection may stay idle (BaseConnection raises it to 30 s in memory mode). */
    public int idleTimeout;
    /** Set through the connection's setWriteMode; the update and delete results read it. */
    public boolean writeMode;
    /** The sync mode a join's matcher is asked with (JoinMatcher.canMatch); no setting sets it. */
    public boolean syncMode;
    /** Set by a connection whose files carry their own format settings (the XML connection). */
    public boolean customFormat;
    /** The calendar a result set's dates, times and timestamps are converted with; none when null. */
    public java.util.Calendar calendar;
    /** 2: CHAR and VARCHAR values are decoded on every read and never cached. */
    public int lobMode;

    private static final int FLAG_J2ME = 1;
    private static final int FLAG_MEMORY = 2;
    private int flags = 0;

    public FileOptions(int pageSize, String s, Properties prop, String mode) throws SQLException {
        super(pageSize, s, prop, mode);
        // Field defaults are assigned before this body runs, so the property values below replace
        // them.
        if (prop != null) {
            tmpDir = prop.getProperty("tmpdir");

            if ("_memory_".equals(tmpDir)) {
                flags |= FLAG_MEMORY;
            }

            // lockTimeout (milliseconds, as HxttDataSource passes it) is the wait for a lock.
            s = prop.getProperty("lockTimeout");
            if (s != null) {
                timeout = Integer.parseInt(s.trim());
            }

            // delayedClose is in seconds: 0 or less gives -1, and values above 120 are capped.
            // E.g. "30" becomes 30000 ms. A non-numeric value throws NumberFormatException.
            s = prop.getProperty("delayedClose");

            if (s != null) {
                delayedCloseMillis = Integer.parseInt(s);

                if (this.delayedCloseMillis <= 0) {
                    delayedCloseMillis = -1;
                } else {

                    if (delayedCloseMillis > 120) {
                        delayedCloseMillis = 120;
                    }
                    delayedCloseMillis *= 1000; // change second to millisecond
                }
            }

            // Only "true" or "false", in any case, change the flag; other values leave it as is.
            s = prop.getProperty("J2ME");
            if (s != null) {
                if (s.equalsIgnoreCase("true")) {
                    flags |= FLAG_J2ME;
                } else if (s.equalsIgnoreCase("false")) {
                    flags = (flags & ~FLAG_J2ME);
                }
            }

            // maxCacheSize is in KB and capped at 65536 (64 MiB); 15 or less falls back to 1 MiB
            // with smaller entry and block limits. E.g. "2048" gives 2,097,152 bytes.
            s = prop.getProperty("maxCacheSize");
            if (s != null) {
                maxCacheSize = Integer.parseInt(s);
                if (maxCacheSize <= 15) {

                    maxCacheSize = (1 << 20); // about 1M
                    maxEntries = 4 * 1000;

                    maxBlocks = 600;
                } else {
                    if (maxCacheSize > 65536) {
                        maxCacheSize = 65536;
                    }
                    maxCacheSize *= 1024; // K
                }
            }

            // This runs after maxCacheSize so the J2ME limits always win.
            if (isJ2me()) {

                maxCacheSize = (32 * 1024); // about 32K

                maxEntries = 200;

                maxBlocks = 40;
            }

            // Encryption is set up only with a nonzero method and a non-empty key; ISO8859_1 turns
            // each key char into one byte.
            int cryptType = SQLState.getCryptMethod(getStringProperty(prop, "cryptType", null));
            if (cryptType != 0) {
                s = prop.getProperty("cryptKey");
                if (s != null && s.length() > 0) {
                    cryptInfo = new CryptInfo();
                    cryptInfo.cipherType = cryptType;
                    cryptInfo.key = ByteConverter.encode(s, "ISO8859_1");

                    cryptInfo.storeKey = getBooleanProperty(prop, "storeCryptKey", false);
                }
            }
        }
    }

    public boolean isJ2me() {
        return (flags & FLAG_J2ME) != 0;
    }

    public boolean isMemory() {
        return (flags & FLAG_MEMORY) != 0;
    }

    /**
     * The result is cached after the first call. If the user value isn't a directory, tmpDir is
     * replaced by java.io.tmpdir. The owner's file, then ".", are tried only when neither value
     * names a directory.
     */
    public File getTmpDir() {

        // Falls back to java.io.tmpdir, then the owner's file, then the current dir.

        synchronized (this) {
            if (tmpDirFile == null) {
                if (tmpDir != null) { // user set it
                    tmpDirFile = new File(tmpDir);

                    if (!tmpDirFile.isDirectory()) {
                        tmpDirFile = null;
                    }
                }
                if (tmpDirFile == null) {
                    tmpDir = System.getProperties().getProperty("java.io.tmpdir");

                    if (tmpDir != null) {
                        tmpDirFile = new File(tmpDir);

                        if (!tmpDirFile.isDirectory()) {
                            tmpDirFile = null;
                        }
                    }
                }
                if (tmpDirFile == null) {
                    if (owner instanceof FileDataSource) {
                        tmpDirFile = ((FileDataSource) owner).getFile();
                    }
                    if (tmpDirFile == null || !tmpDirFile.isDirectory()) {
                        tmpDirFile = new File(".");
                    }
                }
            }
            return tmpDirFile;
        }

    }

    public int maxCacheSize = 4 * 1024 * 1024;

    public int maxEntries = 32000;

    public int maxBlocks = 4800;

    /** Writes a text table's background writer (AsyncWorker) holds waiting at most. */
    public int queueSize = 64;

    public CryptInfo cryptInfo = null;
    public boolean deleteOnExit = false;
    public boolean lockEnabled;

    public volatile String tmpKey = null;
}
