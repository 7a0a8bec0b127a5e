package com.dorlafen.concurrent;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The settings of a connection, from its URL and properties, and the state its tables and
 * statements share: the character set, the data mode (the collation and empty-value bits the
 * expressions take), the root folder, timeouts and access modes.
 */
public class ConnectOptions {
    /** The driver type (row of DriverInfo.names, counted from 1). */
    public int driverType;
    /** The server of a remote URL ("host:port"), or null. */
    public String host;
    public Properties properties;
    /** The URL's database path. */
    public String path;
    public String databasePath;
    /** How the connection shows itself: its URL. */
    public String label;
    public String catalog;
    public FileObject rootDirectory;

    /** The character set of the files (property charSet), null for the platform's. */
    public String encoding;
    /** The data mode bits: 1, 2, 4 trim, 8 case-insensitive, 0x10 empty decimal as 0, 0x20 empty string as null, 0x40 empty date as null. */
    public int mode;
    public Calendar calendar;

    /** Milliseconds to wait for a lock (property lockTimeout). */
    public int lockTimeout = 1000;
    /** Milliseconds to wait for a shared table or session to open. */
    public int waitTimeout = 60000;
    /** Milliseconds a shared session may stay unused. */
    public int idleTimeout = 30000;
    public int connectTimeout = 30000;
    /** Milliseconds a closed table stays cached; negative keeps none. */
    public int cacheTimeout;
    /** 4096 for locks in this JVM, 8192 for locks shared with other JVMs (property lockType). */
    public int lockType = 4096;
    public int accessMode;
    public int lockMode;
    public int flags;
    public int accessFlags;
    public int sessionOptions;
    /** Whether the connection keeps its statements by strong references. */
    public boolean strongReferences;
    /** Whether this is an evaluation copy: the driver counts its statements against a limit. */
    public boolean evaluation = true;
    public int optimizeLevel = 1;
    public boolean textDriver;
    public int sessionId;
    /** The level of the table format written; 10 and up keep format options with cached tables. */
    public int version = 10;
    public int bufferSize = 65536;
    public int cacheSize = 64;
    public int cacheLimit = 1000;
    /** How a released cursor or database lets go of its files (the scheme passed to release). */
    public int releaseMode;
    /** The base open option of the database files. */
    public int baseOption;
    /** Whether every row is visited, without index shortcuts. */
    public boolean fullScan;
    /** Whether a scan skips the indexes. */
    public boolean skipIndex;
    /** Whether deleted rows are shown. */
    public boolean showDeleted;
    /** Whether the tables check their data when they are opened. */
    public boolean checkFlag;
    /** Whether a cursor moves by record number (GOTO) rather than by position. */
    public boolean gotoMode;
    /** Whether updates are held until the cursor moves. */
    public boolean deferUpdates;
    /** Whether scrolling follows the statement strictly. */
    public boolean strictMode;
    /** Whether ANY/ALL comparisons run through the index. */
    public boolean quantifiedSupported;
    /** Tables of at least this many rows have their conditions planned. */
    public int rowThreshold = 2500;
    /** The format of stored data, of large objects, how they are written and recovered. */
    public int dataFormat;
    public int lobFormat;
    public int writeMode;
    public int recoveryMode;
    /** How text is decoded. */
    public int decodeMode;
    /** The longest key of an index. */
    public int maxLength = 255;

    /**
     * Settings of driver type subtype for the server host (or null) and the database path u,
     * read from the properties p (null for none).
     */
    public ConnectOptions(int subtype, String host, Properties p, String u) {
        this.driverType = subtype;
        this.host = host;
        this.properties = p;
        this.path = u;
        this.databasePath = u;
        this.label = u;
        if (p != null) {
            encoding = getPropertyOf("charSet", "charset");
            lockTimeout = getIntProperty("lockTimeout", lockTimeout);
            cacheTimeout = getIntProperty("delayedClose", cacheTimeout);
            String type = getProperty("lockType");
            if (type != null && type.equalsIgnoreCase("MultiJVM")) {
                lockType = 8192;
            }
        }
    }

    /** The property of that name; when missing, one whose name differs only in case. */
    public String getProperty(String name) {
        if (properties == null) {
            return null;
        }
        String value = properties.getProperty(name);
        if (value != null) {
            return value;
        }
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.equalsIgnoreCase(name)) {
                return properties.getProperty(key);
            }
        }
        return null;
    }

    /** The first of the two properties that is set. */
    public String getPropertyOf(String name, String otherName) {
        String value = getProperty(name);
        return value != null ? value : getProperty(otherName);
    }

    /** "true" or "false" in any case; anything else gives the default. */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        if (value.trim().equalsIgnoreCase("true")) {
            return true;
        }
        if (value.trim().equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    public int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String toString() {
        return label;
    }
}
