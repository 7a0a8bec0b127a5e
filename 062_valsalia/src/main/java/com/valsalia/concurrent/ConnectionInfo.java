package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings of one connection as the files, sessions and parsers read them: timeouts,
 * options, encoding, root folder and the limits. Written from its callers; the values are
 * set by whoever opens the connection.
 */
public class ConnectionInfo {
    public int mode;
    public int timeout;
    public ConnectionOptions options;
    public String encoding;
    public VirtualFile rootDir;
    public int lockTimeout;
    public int queryTimeout;
    public int timeoutMillis;
    public int formatSettings;
    /** The calendar dates and times are read and written in; null is the JVM's default one. */
    public java.util.Calendar calendar;
    public String path;
    public Object settings;
    public int siteId;
    public int lctype;
    public int rowLimit;
    public int sizeConfigure;
    /**
     * The evaluation release's limits, which BaseConnection applies to every statement (a count of
     * statements per connection, a cap on the rows a query returns): on, as nothing in this release
     * turns them off.
     */
    public boolean limitChecks = true;
    public int dialect;
    public int readOptions;
    public String owner;
    public String tableName;
    public Properties properties;
    public String valuePattern;
    public int parseOptions;
    public String catalog;
    public int optimizeThreshold;
    public int formatOptions;
    public int flags;
    /** The bytes a table may keep of derived column values (AbstractTable2.putCache). */
    public int cacheSize;
    public Object connection;
    public boolean strongReferences;
    /** The folder of the connection's temporary files; null for the system's. */
    public String tempDirectory;
    /** The URL the connection was opened with. */
    public String url;
    /** The name of the connection's database. */
    public String charset;
    public boolean voidFlag;
    /** Opened by the embedded driver in this VM, not through a server. */
    public boolean embedded;
    /** Set once the connection has read its properties into its settings. */
    public boolean configured;
    /** A tag of the connection, from the clock when it was opened. */
    public int instanceTag;
    /** How the connection's tables fetch their rows, as ExcelTable takes it on when opened for it. */
    public int fetchMode;
    /** How a table's result sets keep their rows: 4096 caches each read row by its offset (TableResultSet). */
    public int concurrencyMode;

    public ConnectionInfo(int mode, String path, Properties properties, Object connection) {
        this.mode = mode;
        this.path = path;
        this.properties = properties;
        this.connection = connection;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    /** True where the connection's path is an in-memory one ("_memory_/"), whose files stay in memory. */
    public boolean isMemory() {
        return path != null && path.toLowerCase().startsWith(VirtualFile.PROTOCOL_PREFIXES[1]);
    }
}
