package com.valsalia.global;

import java.util.Properties;

/**
 * Settings of one opened database: the open mode and the timeouts its files are opened and waited
 * on with, read from the connection properties.
 */
public class Context {
    /** The connection's URL, the database (path) it names, and a server's host and port. */
    public String url;
    public String database;
    public String host;
    public int port;

    /** The row of SQLState.Driver_Infos whose URL prefix the URL has. */
    public int driverIndex;

    /** The type of the driver that opened the connection (HxttDriver's driverType). */
    public int driverType;

    /** Default schema, location and the connection mode (1: pooled connections are checked). */
    public String schema;
    public String location;
    public int connectionMode;

    /** Whether connections track their last activity; seconds a pooled connection may idle. */
    public boolean activityTracking;
    public int idleTimeout;

    /** The open mode given to the constructor. */
    public int mode;

    /** Milliseconds to wait for a file or archive to open or lock. */
    public int openTimeout = 4000;

    /** Milliseconds to keep retrying a busy resource. */
    public int waitTimeout = 1000;

    /** Whether a connection holds its statements directly rather than through weak references. */
    public boolean strongRefs;

    /** Milliseconds a network call may take. */
    public int networkTimeout;

    /** Whether update counts are given as long values (set by the connection's setLongResult). */
    public boolean longResult;

    /** The connection properties the context was built from. */
    public Properties config;

    public Context(int mode, String fileName, Properties props, String suffix) {
        this.mode = mode;
        this.config = props;
    }

    /**
     * The property's value, or def when props is null or lacks it.
     */
    protected static String getString(Properties props, String key, String def) {
        if (props == null) {
            return def;
        }
        String v = props.getProperty(key);
        return v == null ? def : v;
    }

    /**
     * "true" (any case) is true, any other value false; def when props is null or lacks it.
     */
    public static boolean getBoolean(Properties props, String key, boolean def) {
        String v = getString(props, key, null);
        return v == null ? def : v.trim().equalsIgnoreCase("true");
    }
}
