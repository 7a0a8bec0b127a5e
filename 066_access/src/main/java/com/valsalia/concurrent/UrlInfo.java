package com.valsalia.concurrent;

import com.valsalia.sql.Session;

import java.io.File;
import java.util.Properties;

/**
 * What a connection URL and its properties say: the database path and the settings a connection
 * works with. Properties given to the driver win over those written in the URL.
 */
public class UrlInfo {
    /** Milliseconds to wait for a lock or a database before giving up, unless lockTimeout says. */
    public static final int DEFAULT_TIMEOUT = 1000;

    public final int driver;
    public final Properties properties;
    public final String connectionUrl;
    public final Properties defaults;

    /** The database file, or a directory of them; null for none. */
    public String path;
    public boolean embedded;
    public boolean internalUse;
    public Session session;
    /** The database the path names when it is a file. */
    public RecordSource defaultSource;
    public String charset;
    public String password;
    public int timeout;
    public int maxQueue;
    /** The lockType setting: an empty one opens the database without its lock file. */
    public String lockType;
    private final boolean readOnly;

    /**
     * driver is the driver type, properties those the caller gave, connectionUrl the URL and
     * defaults the settings written in it; the path is the URL's text after jdbc:access:/ up to
     * its settings.
     */
    public UrlInfo(int driver, Properties properties, String connectionUrl, Properties defaults) {
        this.driver = driver;
        this.properties = properties != null ? properties : new Properties();
        this.connectionUrl = connectionUrl;
        this.defaults = defaults != null ? defaults : new Properties();
        this.path = pathOf(connectionUrl);
        this.charset = setting("charSet", null);
        this.password = setting("password", null);
        this.lockType = setting("lockType", "ACCESS");
        this.readOnly = Boolean.parseBoolean(setting("readOnly", "false"));
        this.timeout = number(setting("lockTimeout", null), DEFAULT_TIMEOUT);
        this.maxQueue = number(setting("maxQueue", null), 0);
        if (path != null && path.length() > 0 && new File(path).isFile()) {
            this.defaultSource = new RecordSource(new File(path));
        }
    }

    /**
     * The text between the scheme (jdbc:access:) and the settings (after ? or ;), less its first
     * slash: jdbc:access:/data/a.mdb gives data/a.mdb, jdbc:access:////tmp/a.mdb gives ///tmp/a.mdb.
     */
    static String pathOf(String url) {
        if (url == null) {
            return "";
        }
        int scheme = url.indexOf(':', url.indexOf(':') + 1);
        String rest = url.substring(scheme + 1);
        int end = rest.length();
        for (char c : new char[] {'?', ';'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        rest = rest.substring(0, end);
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    private String setting(String name, String fallback) {
        String v = properties.getProperty(name);
        if (v == null) {
            v = defaults.getProperty(name);
        }
        return v != null ? v : fallback;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
