package com.valsalia.concurrent;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of one connection: the database path its URL names, the properties it was opened
 * with and what the connection derives from them (charset, record flags, lock type, memo and index
 * modes), and the folder or container its tables are resolved in.
 */
public class ConnectionSpec {
    /** The driver type that opened the connection. */
    public int driverKind;
    /** The database folder (or .dbc container) the URL names; null for the working folder. */
    public String path;
    public Properties properties;
    /** The charset of text in the files; null for the platform's. */
    public String charset;
    /**
     * Record handling: 2 trims like ODBC, 8 compares names ignoring case, 0x10 reads an empty
     * decimal as zero, 0x20 an empty string as null, 0x40 an empty date as null.
     */
    public int flags = 0x20 | 0x40;
    public int lockType;
    public boolean deleteBlank;
    /** Whether deleted records are read like the others. */
    public boolean deletesVisible;
    /** What a missing memo file does: 0 fails, 1 ignores it, 2 writes a new one. */
    public int missingMemoMode;
    /** 1 opens the files for reading only. */
    public int accessMode;
    /** Database held in memory: its kind (5 is a memory image read from memoryStream), stream and id. */
    public int memoryType;
    public InputStream memoryStream;
    public String memoryId;
    /** Where the tables are resolved: the database folder or container. */
    public VirtualFile source;
    public int bufferSize = 96;
    public String databaseName;

    public ConnectionSpec(int driverKind, String path, Properties properties, String charset) {
        this.driverKind = driverKind;
        this.path = path;
        this.properties = properties;
        this.charset = charset;
        if (properties != null) {
            if (charset == null) {
                this.charset = properties.getProperty("charSet");
            }
            if (com.dorlafen.msg.PropertyReader.getBoolean(properties, "readOnly", false)) {
                accessMode = 1;
            }
        }
    }
}
