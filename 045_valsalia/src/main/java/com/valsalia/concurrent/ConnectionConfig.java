package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings of one connection, as UrlParser reads them from the URL and properties.
 */
public class ConnectionConfig {
    public int driverType;
    public String url;
    /** The database file or folder the URL names. */
    public String path;
    public Properties properties;
    public boolean embedded;
    /** The encoding of names and text stored as bytes (the charSet property), or null for the default. */
    public String encoding;
    /** The folder or file the path resolves to (AbstractConnection.initDatabasePath). */
    public DbFile databaseRoot;
    /** The current catalog, as setCatalog normalizes it. */
    public String catalog;
    /**
     * The lock type files are opened with (lockType property: 1 ACCESS, 2 OnlyDatabaseLock, 8192
     * MultiJVM, 4096 otherwise); the connection base reads it through getPageSize().
     */
    public int lockMode = 4096;
    /** How long, in ms, open tables and cached results are kept after release; below 0, released at once. */
    public int releaseTimeout;
    public int cacheTimeout;
    /** Set when the connection serves remote clients. */
    public boolean serverMode;
    /** Set by the connection's setLenient. */
    public boolean lenient;
    /** Above 0, plain selects are capped at the evaluation row limit. */
    public int throttle;
    /** No licence key is in this build: connections run in evaluation mode. */
    public boolean evaluation = true;
    /** The mode that value reads and evaluations take with the encoding (a term's ordinal). */
    public int calendar;
    /** Value behaviour bits: 1, 2, 4 trim text values (ODBCTrimBehavior), 8 column names ignore case. */
    public int flags;
    /** How long a row lock waits, as a table's row writes take it. */
    public int waitForLock;
    /** How a table is opened, handed to the table when it opens. */
    public int openOption;
    /** Whether the connection opens its database for itself alone. */
    public boolean exclusive;
    /** How an open table keeps its in-memory row locks (LockTable). */
    public int lockOption;
    /** The last auto number a table's insert gave. */
    public int lastAutoNumber;
    /** Inserts and updates skip the foreign key checks (set while a cascade runs). */
    public boolean skipForeignKeyCheck;
    /** A random number drawn per connection. */
    public int seed;

    public ConnectionConfig() {
    }

    /** A copy of other (its properties too), to change for one use without changing other. */
    public ConnectionConfig(ConnectionConfig other) {
        driverType = other.driverType;
        url = other.url;
        path = other.path;
        properties = other.properties == null ? null : (Properties) other.properties.clone();
        embedded = other.embedded;
        encoding = other.encoding;
        databaseRoot = other.databaseRoot;
        catalog = other.catalog;
        lockMode = other.lockMode;
        releaseTimeout = other.releaseTimeout;
        cacheTimeout = other.cacheTimeout;
        serverMode = other.serverMode;
        lenient = other.lenient;
        throttle = other.throttle;
        evaluation = other.evaluation;
        calendar = other.calendar;
        flags = other.flags;
        seed = other.seed;
        waitForLock = other.waitForLock;
        openOption = other.openOption;
        lockOption = other.lockOption;
        exclusive = other.exclusive;
    }

    /** The connection property name, or null. */
    public String getProperty(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    /** The connection property name, or where it isn't given, the one spelled otherName. */
    public String getProperty(String name, String otherName) {
        String value = getProperty(name);
        return value != null ? value : getProperty(otherName);
    }
}
