package com.dorlafen.io;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.security.BlockCipher;
import com.dorlafen.sql.DriverRegistry;
import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>
 * Represent the settings we need for a connection.
 */
public class ConnectionSettings extends ConnectionInfo {

    public int pageSize = 4096;

    public int pageCacheSize = 96;

    public static final int LOCK_MODE_NONE = 0;

    public static final int LOCK_MODE_FILE = 1;

    public static final int LOCK_MODE_SOCKET = 2;

    public int lockMode = LOCK_MODE_NONE; // default lock mode

    public ArchiveNode owner = null;

    public String tempDir = null;

    private File tempDirFile = null;

    public int delayedCloseMillis = 5000;

    public long maxFileSize;

    /**
     * 1024 << 13 = 8,388,608 bytes.
     */
    public int maxFileSizeInMemory = 1024 << 13;

    /**
     * Bit flags packed into flags and read through isJ2me and isTempInMemory.
     */
    private static final int FLAG_J2ME = 1;
    private static final int FLAG_IN_MEMORY = 2;
    
    private int flags = 0;
    
    public int maxCacheBytes = 4194304;

    public int cacheCapacity = 65536;

    public int smallCacheCapacity = 4800;

    // Parameters controlling encryption
    public ByteBufferHolder cryptParams = null;

    public boolean cacheEnabled = false;

    public boolean closeOnExit = false;

    public int cacheMode = 0;

    public long lastModified;

    public volatile String cryptKeyName = null;

    public boolean storeCryptKey = false;

    public volatile int refreshIntervalMillis = 60000;

    public transient Object transientData;

    /**
     * How long to wait for a lock on a file or a pooled object, in ms: the "lockTimeout" property
     * (0 means the default 1000). timeout is the same wait where a file or socket is opened.
     */
    public int lockTimeout = 1000;

    public int timeout = 1000;

    /** The flag the large-object files hand each chain of blocks they write (no property sets it). */
    public int syncFlag;

    /** How a large-object file takes values it can't decode: 1 or 2 skips them, else they fail (no property sets it). */
    public int errorMode;

    /** How long to wait for a pooled file to open or initialise, in ms. */
    public int timeoutMillis = 60000;

    /** The charset of remote listings and text: the "charSet" property, null for the platform's. */
    public String charsetName = null;

    /** A login to make before the URL's own on an FTP server; none unless one is set. */
    public Uri loginUri = null;

    /** Whether names and text compare without regard to case: the "caseInsensitive" property. */
    public boolean caseInsensitive;

    /**
     * Rebuilds the settings from the parent's type, url, cloned properties and password. Fields
     * changed on the parent after construction, such as owner or lockMode, are not carried over.
     */
    public ConnectionSettings(ConnectionSettings parent) throws SQLException {
        this(
            parent.dbType,
            parent.url,
            parent.properties == null ? null : (Properties) parent.properties.clone(),
            parent.databasePath);
    }

    public ConnectionSettings(int type, String url, Properties info, String password)
        throws SQLException {
        super(
            type,
            DriverRegistry.getTypeName(type),
            true,
            url,
            info,
            password);
        if (info != null) {
            tempDir = info.getProperty("tmpdir");
            // A tmpdir of "_memory_" in any case marks temporary data as in-memory. tempDir still
            // holds that string.
            if ("_memory_".equalsIgnoreCase(tempDir)) {
                flags |= FLAG_IN_MEMORY;
            }
            String v = info.getProperty("delayedClose");
            if (v != null) {
                // Given in seconds. Zero or less becomes -1, and positive values are capped at 120
                // and turned into milliseconds, e.g. "30" gives 30000 and "500" gives 120000. A
                // non-numeric value throws NumberFormatException, as do the other numeric
                // properties.
                delayedCloseMillis = Integer.parseInt(v);
                if (delayedCloseMillis <= 0) {
                    delayedCloseMillis = -1;
                } else {
                    if (delayedCloseMillis > 120) { // 不大于2分钟
                        delayedCloseMillis = 120;
                    }
                    delayedCloseMillis *= 1000;
                }
            }

            v = info.getProperty("lockTimeout");
            if (v != null) {
                lockTimeout = Integer.parseInt(v);
                if (lockTimeout == 0) {
                    lockTimeout = 1000;
                }
                timeout = lockTimeout;
            }
            charsetName = getStringProperty(info, "charSet", null);
            caseInsensitive = getBooleanProperty(info, "caseInsensitive", false);

            v = info.getProperty("J2ME");
            if (v != null) {
                // Values other than true or false leave the flag unchanged.
                if (v.equalsIgnoreCase("true")) {
                    setJ2me(true);
                } else if (v.equalsIgnoreCase("false")) {
                    setJ2me(false);
                }
            }
            v = info.getProperty("maxCacheSize");
            if (v != null) {
                // Given in KB. Values up to 15 select a 1 MB cache with smaller capacities. Larger
                // values are capped at 65536 KB and shifted to bytes, e.g. "2048" gives 2,097,152.
                maxCacheBytes = Integer.parseInt(v);
                if (maxCacheBytes <= 15) { // KB
                    maxCacheBytes = 1048576;
                    cacheCapacity = 4000;
                    smallCacheCapacity = 600;
                } else {
                    if (maxCacheBytes > 65536) { // 64MB
                        maxCacheBytes = 65536;
                    }
                    maxCacheBytes <<= 10;
                }
            }
            // J2ME always overrides any maxCacheSize setting.
            if (isJ2me()) {
                maxCacheBytes = 32768; // 32kb
                cacheCapacity = 200;
                smallCacheCapacity = 40;
            }
            v = info.getProperty("maxFileSize");
            if (v != null) {
                maxFileSize = Long.parseLong(v);
            }
            v = info.getProperty("maxFileSizeInMemory");
            if (v != null) {
                maxFileSizeInMemory = Integer.parseInt(v);
            }
            int algorithm = 
                BlockCipher.parseAlgorithm(getStringProperty(info, "cryptType", null));
            // A key is kept only when cryptType names an algorithm and cryptKey is non-empty.
            // count holds the algorithm id, data holds the ISO-8859-1 key bytes, and complete
            // holds storeCryptKey.
            if (algorithm != 0) {
                v = info.getProperty("cryptKey");
                if (v != null && v.length() > 0) {
                    cryptParams = new ByteBufferHolder();
                    cryptParams.count = algorithm;
                    cryptParams.data = ByteFormatter.toBytes(v, "ISO8859_1");
                    cryptParams.complete = 
                        getBooleanProperty(info, "storeCryptKey", false);
                }
            }
            // Refresh interval, given in seconds.
            v = info.getProperty("refreshInterval");
            if (v != null) {
                // Zero or less disables refresh. Positive values are capped at 3600 seconds and
                // turned into milliseconds, e.g. "90" gives 90000.
                refreshIntervalMillis = Integer.parseInt(v);
                if (refreshIntervalMillis <= 0) {
                    refreshIntervalMillis = 0;
                } else {
                    if (refreshIntervalMillis > 60 * 60) { // Do not exceed 1
                                                           // hour
                        refreshIntervalMillis = 60 * 60;
                    }
                    refreshIntervalMillis *= 1000;
                }
            }
        }
    }
    
    public boolean isJ2me() {
        return (flags & FLAG_J2ME) != 0;
    }
    
    public void setJ2me(boolean flag) {
        if (flag) {
            flags |= FLAG_J2ME;
        } else {
            flags &= ~FLAG_J2ME;
        }
    }

    public boolean isTempInMemory() {
        return (flags & FLAG_IN_MEMORY) != 0;
    }
    
    /**
     * Resolved once and cached, trying in order the tmpdir property, java.io.tmpdir, the owner's
     * file when it is a LocalFile, and the current directory. Each candidate must be an existing
     * directory.
     */
    public File getTempDirectory() {
        synchronized (this) {
            if (tempDirFile == null) {
                if (tempDir != null) {
                    tempDirFile = new File(tempDir);
                    if (!tempDirFile.isDirectory()) {
                        tempDirFile = null;
                    }
                }
                if (tempDirFile == null) {
                    // tempDir is overwritten here, so after this it reports the fallback rather
                    // than the configured value.
                    tempDir =
                        System.getProperties().getProperty("java.io.tmpdir");
                    if (tempDir != null) {
                        tempDirFile = new File(tempDir);
                        if (!tempDirFile.isDirectory()) {
                            tempDirFile = null;
                        }
                    }
                }
                // The owner's file and the current directory are tried only when java.io.tmpdir is
                // unset.
                if (tempDir == null) {
                    if (owner instanceof LocalFile) {
                        tempDirFile = ((LocalFile) owner).getFile();
                    }
                    if (tempDirFile == null || !tempDirFile.isDirectory()) {
                        tempDirFile = new File(".");
                    }
                }
            }
            return tempDirFile;
        }
    }

}
