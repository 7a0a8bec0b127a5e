package com.dorlafen.msg;

import com.dorlafen.concurrent.DataSource;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of a connection: the driver type, the URL and the database path in it, and what
 * the connection properties set (user, password, charSet, lockTimeout, readOnly, schema, ...).
 */
public class MessageHeader {
    /** The driver type the URL was given to. */
    public int typeCode;
    /** The kind of server (database format) that type reads. */
    public int serverType;
    /** The URL. */
    public String location;
    public Properties properties;
    /** What the URL names after the database path (its query part), or null. */
    public String qualifier;
    public boolean local;
    public String user;
    public String password;
    /** Charset of text kept as bytes in the files; null for the platform default. */
    public String charset;
    /** The database file or folder the URL names. */
    public String databasePath;
    /** That file or folder, opened. */
    public DataSource pageManager;
    /** Milliseconds to wait for a lock or an open. */
    public int timeout;
    public int cacheMode;
    /** How many connections may hold a database at once; 0 for any number. */
    public int lockMode;
    public String schemaName;
    /** Milliseconds between checks of the lock file for other users' changes. */
    public int reloadInterval;
    /** Whether lookups by name also find system tables. */
    public boolean lookupFlags;
    public boolean embedded;
    /** Set for the connections the driver opens for itself. */
    public boolean internal;
    public Object session;
    public String theOwnerID;
    public int socketTimeout;
    /** The cipher suites a TLS connection may use, from the comma-separated cipherProtocol. */
    public String[] cipherProtocol;
    private boolean readOnly;

    public MessageHeader(int typeCode, int serverType, boolean local, String location, Properties properties,
            String qualifier) throws SQLException {
        this.typeCode = typeCode;
        this.serverType = serverType;
        this.local = local;
        this.location = location;
        this.properties = properties;
        this.qualifier = qualifier;
        this.timeout = 30000;
        this.reloadInterval = 1000;
        if (properties != null) {
            user = properties.getProperty("user");
            password = properties.getProperty("password");
            charset = getOption("charSet", "charset");
            schemaName = getOption("schema", "schemaName");
            theOwnerID = getOption("ownerID", "OwnerID");
            String ciphers = getOption("cipherProtocol");
            cipherProtocol = ciphers == null ? null : ciphers.split(",");
            readOnly = getBooleanProperty(properties, "readOnly", false);
            lookupFlags = getBooleanProperty(properties, "showSystemTables", false);
            try {
                String t = getOption("lockTimeout", "timeout");
                if (t != null) {
                    timeout = Integer.parseInt(t.trim());
                }
                String r = getOption("reloadInterval");
                if (r != null) {
                    reloadInterval = Integer.parseInt(r.trim());
                }
                String q = getOption("maxQueue");
                if (q != null) {
                    lockMode = Integer.parseInt(q.trim());
                }
                String s = getOption("socketTimeout");
                if (s != null) {
                    socketTimeout = Integer.parseInt(s.trim());
                }
            } catch (NumberFormatException e) {
                throw new SQLException("A connection property holds a number that doesn't parse: " + e.getMessage(),
                        "22018");
            }
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** The first of the named properties that is set, or null. */
    public String getOption(String... names) {
        if (properties == null) {
            return null;
        }
        for (String n : names) {
            String v = properties.getProperty(n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static String getStringProperty(Properties properties, String name, String defaultValue) {
        String v = properties == null ? null : properties.getProperty(name);
        return v == null ? defaultValue : v;
    }

    /** "true" and "yes" in any case are true; an absent property gives the default. */
    public static boolean getBooleanProperty(Properties properties, String name, boolean defaultValue) {
        String v = properties == null ? null : properties.getProperty(name);
        if (v == null) {
            return defaultValue;
        }
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
    }
}
