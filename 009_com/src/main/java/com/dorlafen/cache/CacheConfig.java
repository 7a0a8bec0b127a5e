package com.dorlafen.cache;

import java.util.Properties;

/**
 * The settings a connection opens with: its URL, the database path read from it, the connection
 * properties (those of the URL added to the caller's), and whether it runs embedded.
 */
public class CacheConfig {
    public final String url;
    public String databasePath;
    public boolean embedded;
    public final Properties properties;
    /** Milliseconds a file, region or pooled object is waited for. */
    public int timeoutMillis = 60000;
    /** Milliseconds a pooled object stays after its last release (0: the pool's default). */
    public int sessionOption;
    /** Bytes of file data cached by a store. */
    public int cacheSize = 1 << 20;
    /** Set where the connection's files are wrapped (see XPathParser). */
    public XPathParser.Options wrapOptions;

    public CacheConfig(String url, String databasePath, Properties properties) {
        this.url = url;
        this.databasePath = databasePath;
        this.properties = properties;
    }

    /** Whether the database lives in memory: its path begins with _memory_/. */
    public boolean inMemory() {
        return databasePath != null && VirtualFile.getProtocolType(databasePath) == VirtualFile.PROTOCOL_MEMORY;
    }

    /** In memory, channels keep their bytes in memory; elsewhere they go to temporary files. */
    public boolean isStreaming() {
        return inMemory();
    }

    /** The folder of temporary files: the system's. */
    public String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }
}
