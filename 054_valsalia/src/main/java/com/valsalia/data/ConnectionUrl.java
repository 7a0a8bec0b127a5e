package com.valsalia.data;

import com.valsalia.io.VirtualFile;

import java.util.Properties;

/**
 * A connection URL taken apart: the database path after the driver's prefix and how the
 * connection reaches it.
 */
public class ConnectionUrl {

    /** The URL as the caller gave it. */
    public final String url;
    /** The directory or file the URL names after its prefix. */
    public String path;
    /** Opened through the embedded driver rather than the registered one. */
    public boolean embedded;
    /** The database is files of the local file system. */
    public boolean fileBased;
    /** The directory or workbook of path, set when the connection opens. */
    public VirtualFile base;
    /** Seconds a connection waits for a file another holds, 0 for no limit. */
    public int timeout;
    /** The extension of the workbooks the connection lists. */
    public String fileType;
    /** Who holds the locks the connection takes on its files. */
    public Object lockOwner;
    /** The connection's properties, as given to the driver. */
    public Properties properties;
    /** The charset of the workbooks' byte strings, null for the default. */
    public String charset;
    /** When the statement that opens a table began, in milliseconds; the table reads as of then. */
    public long timestamp;
    /** The page count, lock mode and row limit a statement opens its tables with, 0 where it sets none. */
    public int pages, session, settings;

    public ConnectionUrl(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** The property as a boolean ("true" in any case is true), or fallback when it is unset. */
    public static boolean getBoolean(Properties properties, String name, boolean fallback) {
        String value = properties.getProperty(name);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }
}
