/*
 * Holds store settings on top of a MessageHeader. The constructor sets defaults, then overrides
 * them from the Properties, parsing numbers, clamping them to ranges and converting seconds or
 * kilobytes to the units kept. Two bits in flags record J2ME mode and an in-memory temp directory.
 * getTempDir later resolves a usable temp directory once and caches it.
 */
package com.dorlafen.concurrent;

import com.dorlafen.msg.MessageHeader;
import com.dorlafen.security.BlockCipher;
import com.dorlafen.sql.DriverTypes;
import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class StoreConfig extends MessageHeader {
    public int pageSize;
    public int pageSlots;
    public static final int TEMP_AUTO = 0;
    public static final int TEMP_FILE = 1;
    public static final int TEMP_MEMORY = 2;
    public int journalMode;
    public DataSource pageManager;
    public String tmpDir;
    private File tmpDirFile;
    public int delayedCloseMillis;
    public long maxFileSize;
    public int maxFileSizeInMemory;
    private static final int FLAG_J2ME = 1;
    private static final int FLAG_IN_MEMORY = 2;
    private int flags;
    public int maxCacheSize;
    public int cachePages;
    public int cacheBlocks;
    public ByteChunk cryptConfig;
    public boolean flushOnClose;
    public boolean closed;
    public int state;
    public long lastTouch;
    public volatile String cacheName;
    public boolean strictMode;
    public volatile int refreshIntervalMillis;
    public transient Object monitor;

    public StoreConfig(StoreConfig source) throws SQLException {
        // The Properties are cloned, so the copy can change them without touching the source.
        // Settings are re-parsed from them, so fields changed on the source after it was built are
        // not carried over.
        this(source.typeCode, source.location, source.properties == null ? null : (Properties) source.properties.clone(), source.qualifier);
    }

    public StoreConfig(int typeCode, String location, Properties properties, String qualifier) throws SQLException {
        super(typeCode, DriverTypes.forCode(typeCode), true, location, properties, qualifier);
        this.pageSize = 4096;
        this.pageSlots = 96;
        this.journalMode = 0;
        this.pageManager = null;
        this.tmpDir = null;
        this.tmpDirFile = null;
        this.delayedCloseMillis = 5000;
        this.maxFileSizeInMemory = 8388608;
        this.flags = 0;
        this.maxCacheSize = 4194304;
        this.cachePages = 65536;
        this.cacheBlocks = 4800;
        this.cryptConfig = null;
        this.flushOnClose = false;
        this.closed = false;
        this.state = 0;
        this.cacheName = null;
        this.strictMode = false;
        this.refreshIntervalMillis = 60000;
        if (properties != null) {
            this.tmpDir = properties.getProperty("tmpdir");
            // "_memory_", in any case, sets the in-memory bit; tmpDir keeps the string itself.
            if ("_memory_".equalsIgnoreCase(this.tmpDir)) {
                this.flags |= 2;
            }

            // Given in seconds. Zero or less becomes -1; otherwise the value is capped at 120 and
            // multiplied by 1000, so "300" gives 120000. A non-numeric value throws
            // NumberFormatException out of the constructor.
            String delayedClose = properties.getProperty("delayedClose");
            if (delayedClose != null) {
                this.delayedCloseMillis = Integer.parseInt(delayedClose);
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
                // Only "true" and "false", in any case, change the flag; any other value leaves it
                // as it is.
                if (j2me.equalsIgnoreCase("true")) {
                    this.setJ2meMode(true);
                } else if (j2me.equalsIgnoreCase("false")) {
                    this.setJ2meMode(false);
                }
            }

            String maxCache = properties.getProperty("maxCacheSize");
            if (maxCache != null) {
                this.maxCacheSize = Integer.parseInt(maxCache);
                // Given in kilobytes. A value of 15 or less selects 1048576 with smaller page and
                // block counts. Otherwise it is capped at 65536 and multiplied by 1024, so "100"
                // gives 102400 and "70000" gives 67108864.
                if (this.maxCacheSize <= 15) {
                    this.maxCacheSize = 1048576;
                    this.cachePages = 4000;
                    this.cacheBlocks = 600;
                } else {
                    if (this.maxCacheSize > 65536) {
                        this.maxCacheSize = 65536;
                    }

                    this.maxCacheSize *= 1024;
                }
            }

            // Checked after maxCacheSize, so the J2ME sizes always win.
            if (this.isJ2meMode()) {
                this.maxCacheSize = 32768;
                this.cachePages = 200;
                this.cacheBlocks = 40;
            }

            String maxFile = properties.getProperty("maxFileSize");
            if (maxFile != null) {
                this.maxFileSize = Long.parseLong(maxFile);
            }

            String maxFileInMemory = properties.getProperty("maxFileSizeInMemory");
            if (maxFileInMemory != null) {
                this.maxFileSizeInMemory = Integer.parseInt(maxFileInMemory);
            }

            int cryptType = BlockCipher.parseType(getStringProperty(properties, "cryptType", null));
            // Encryption is set up only when the type is nonzero and the key is not empty.
            // cryptConfig then carries the type in length, the key bytes in bytes and the
            // storeCryptKey setting in complete.
            if (cryptType != 0) {
                String cryptKey = properties.getProperty("cryptKey");
                if (cryptKey != null && cryptKey.length() > 0) {
                    this.cryptConfig = new ByteChunk();
                    this.cryptConfig.length = cryptType;
                    this.cryptConfig.bytes = com.dorlafen.global.ValueConverter.encode(cryptKey, "ISO8859_1");
                    this.cryptConfig.complete = getBooleanProperty(properties, "storeCryptKey", false);
                }
            }

            String refreshInterval = properties.getProperty("refreshInterval");
            if (refreshInterval != null) {
                // Given in seconds again. Zero or less becomes 0; otherwise the value is capped at
                // 3600 and multiplied by 1000, so "10" gives 10000.
                this.refreshIntervalMillis = Integer.parseInt(refreshInterval);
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
            // -2 has every bit set except the lowest, so only the J2ME bit is cleared.
            this.flags &= -2;
        }

    }

    public boolean isInMemory() {
        return (this.flags & 2) != 0;
    }

    public File getTempDir() {
        // Resolution order: the configured tmpDir if it is a directory, then the java.io.tmpdir
        // system property. Only when that property is missing does it try the page manager's
        // directory (when it is a FileSource), then ".". The result is cached and guarded by this
        // object's monitor.
        synchronized(this) {
            if (this.tmpDirFile == null) {
                if (this.tmpDir != null) {
                    this.tmpDirFile = new File(this.tmpDir);
                    if (!this.tmpDirFile.isDirectory()) {
                        this.tmpDirFile = null;
                    }
                }

                if (this.tmpDirFile == null) {
                    // tmpDir is overwritten with the fallback, so later reads of the field see the
                    // system path.
                    this.tmpDir = System.getProperties().getProperty("java.io.tmpdir");
                    if (this.tmpDir != null) {
                        this.tmpDirFile = new File(this.tmpDir);
                        if (!this.tmpDirFile.isDirectory()) {
                            this.tmpDirFile = null;
                        }
                    }
                }

                if (this.tmpDir == null) {
                    if (this.pageManager instanceof FileSource) {
                        this.tmpDirFile = ((FileSource) this.pageManager).getDirectory();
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
