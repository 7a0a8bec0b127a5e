package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of one connection, read from its URL and properties, and handed down to the
 * tables and files it opens: the database path and root folder, charset, lock and login
 * timeouts, the open mode and row limits, and the encryption of its files.
 */
public class OpenOptions {
    /** The driver row (SQLState.Driver_Infos) the connection was opened through. */
    public int protocol;
    /** driverIndex is the same row, counted from 1, for the driver's evaluation counters. */
    public int driverIndex;
    public String description;
    public String url;
    public Properties properties;
    public String path;
    public AbstractFile rootDir;
    public String catalog;
    public String catalogName;
    public String charset;
    public int timeout = 1000;
    public int releaseTimeout = 1000;
    public int loginTimeout;
    public int socketTimeout;
    public CryptSettings encryption;
    public int accessMode;
    public String tableAlias;
    /** How long (ms) a new table waits to reserve its key in the shared table pool. */
    public int sharedKey;
    public int maxRows;
    public boolean strongReferences;
    public boolean sqlMode;
    public boolean limitEnabled;
    public int sqlType;
    public int closeMode = -1;
    public int fileType;
    public int indexMode;
    public boolean includeDeleted;
    public boolean textMode;
    /** The flags files of a table are opened with (0x400: through a buffer). */
    public int mode;
    /** The flags a table handle is opened with. */
    public int options;
    /**
     * A table builds temporary indexes (AbstractTable.createTemporaryIndexes) only past this many
     * records, within memoryLimit bytes; no property sets them, so none are built.
     */
    public int recordThreshold;
    public int memoryLimit;
    private File tempDirectory;

    /**
     * protocol is the driver row, url the URL without its properties, prop the properties (the
     * URL's merged in), driverURL the URL the driver was given. Nulls give the defaults.
     */
    public OpenOptions(int protocol, String url, Properties prop, String driverURL) throws SQLException {
        this.protocol = protocol;
        this.driverIndex = protocol + 1;
        this.url = url;
        this.description = driverURL;
        this.properties = prop == null ? new Properties() : prop;
        this.path = this.properties.getProperty("path", url == null ? "" : url);
        this.charset = this.properties.getProperty("charSet");
        this.catalogName = this.properties.getProperty("catalog");
        this.timeout = getInt(this.properties, "lockTimeout", 1000);
        this.releaseTimeout = this.timeout;
        this.loginTimeout = getInt(this.properties, "loginTimeout", 0);
        this.socketTimeout = getInt(this.properties, "socketTimeout", 0);
        this.maxRows = getInt(this.properties, "maxScanRows", 10);
        this.accessMode = getBoolean(this.properties, "readOnly", false) ? 6 : 3;
        this.strongReferences = getBoolean(this.properties, "strongReferences", false);
        String tmp = this.properties.getProperty("tmpdir");
        if (tmp != null)
            tempDirectory = new File(tmp);
    }

    /** A new temporary file, deleted when the program ends, for a table's row index. */
    public File getFile() throws SQLException {
        return DiskFile.createTempFile("HXTT", "TMP", getTempDirectory(), true);
    }

    /** The folder for temporary files: the tmpdir property, else the system's. */
    public File getTempDirectory() {
        return tempDirectory != null ? tempDirectory : new File(System.getProperty("java.io.tmpdir"));
    }

    public static boolean getBoolean(Properties p, String name, boolean defaultValue) {
        String v = p == null ? null : p.getProperty(name);
        if (v == null || v.trim().length() == 0)
            return defaultValue;
        v = v.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
    }

    private static int getInt(Properties p, String name, int defaultValue) throws SQLException {
        String v = p.getProperty(name);
        if (v == null || v.trim().length() == 0)
            return defaultValue;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw com.valsalia.global.SQLState.SQLException("Invalid value for " + name + ": " + v, 0x22000);
        }
    }
}
