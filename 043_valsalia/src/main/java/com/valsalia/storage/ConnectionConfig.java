package com.valsalia.storage;

import java.util.Properties;

/**
 * What a connection URL names: the database path, and the host and port of a remote form.
 * Options from the URL are merged into properties; encoding is the charSet property. The tables
 * open their files with its open, lock and buffer modes, lock timeout (ms) and block cache size.
 */
public class ConnectionConfig {
    public String databasePath;
    public String host;
    public int port = -1;
    public Properties properties;
    public String encoding;
    public int openMode;
    public int lockMode;
    public int bufferMode;
    public int lockTimeout;
    public int cacheSize;
    /**
     * The lock type tables are opened with (ParadoxTableFile.openTable's lockMode, part of an open
     * table's key): 4096, one lock byte per record, the scheme ParadoxTableFile locks records by.
     */
    public int fileType = 4096;
    /** The database folder (BaseMetaData.setContext sets it from databasePath). */
    public StorageFile root;
    /** Set once a connection's metadata has taken these settings. */
    public boolean initialized;
    /** The server session a connection serves; negative for a connection opened in this process. */
    public int serverId = -1;
    /** The pattern of the table remarks that metadata lookups are filtered by; null for all. */
    public String filterPattern;
}
