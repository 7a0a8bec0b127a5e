package com.valsalia.collect;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A database URL taken apart: the driver mode that reads it, the sub-protocol, and either a local
 * path or a server (//host:port/database, then options after '?' or ';'). The options and the
 * caller's properties are merged into properties, which also get the parts the server side reads
 * back: hxtt.jdbc.url, hxtt.jdbc.subprotocol, hxtt.jdbc.databse, host and port.
 */
public class ConnectionInfo {
    /** The default port of the server service. */
    public static final String DEFAULT_PORT = "8029";

    /** The driver mode the URL was parsed for. */
    public int type;
    /** The whole URL as given. */
    public String url;
    /** The sub-protocol, such as text for jdbc:text:... */
    public String subprotocol;
    /** The local path, for a URL without a server; null otherwise. */
    public String path;
    /** The server, for //host:port/database; null for a local path. */
    public String host;
    public String port;
    /** The database path on the server. */
    public String database;
    /** How the server is reached: 1 the message socket, 3 an RMI registry (ErrorFactory.getServerType). */
    public int protocol;
    public String user;
    public String password;
    public Properties properties;
    /** What the URL names, the same for every spelling of it: sub-protocol, server and database. */
    public String connectionKey;

    /**
     * @param type the driver mode
     * @param path the URL's text after the driver's prefix, or a plain path
     * @param properties the caller's properties, copied
     * @param suffix the sub-protocol the URL was written for
     */
    public ConnectionInfo(int type, String path, Properties properties, String suffix) {
        this.type = type;
        this.subprotocol = suffix;
        this.properties = new Properties();
        if (properties != null) {
            for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                this.properties.put(k, properties.getProperty(k));
            }
        }
        if (path == null)
            return;
        String rest = path;
        int q = indexOfOptions(rest);
        if (q >= 0) {
            parseOptions(rest.substring(q + 1), this.properties);
            rest = rest.substring(0, q);
        }
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String server = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            database = slash < 0 ? "" : rest.substring(slash + 1);
            int colon = server.indexOf(':');
            host = colon < 0 ? server : server.substring(0, colon);
            port = colon < 0 ? DEFAULT_PORT : server.substring(colon + 1);
            if (host.length() == 0)
                host = "localhost";
        } else {
            this.path = rest;
            database = rest;
        }
        user = this.properties.getProperty("user");
        password = this.properties.getProperty("password");
        protocol = ErrorFactory.getServerType(this.properties.getProperty("serverType"));
        connectionKey = (suffix == null ? "" : suffix.toLowerCase()) + ":"
                + (host == null ? "" : "//" + host.toLowerCase() + ":" + port + "/") + database;
        if (suffix != null)
            this.properties.setProperty("hxtt.jdbc.subprotocol", suffix);
        if (database != null)
            this.properties.setProperty("hxtt.jdbc.databse", database);
        if (host != null) {
            this.properties.setProperty("host", host);
            this.properties.setProperty("port", port);
        }
    }

    /** Where the options start: the first '?' or ';' after the server part. */
    private static int indexOfOptions(String s) {
        int q = s.indexOf('?');
        int semi = s.indexOf(';');
        if (q < 0 || (semi >= 0 && semi < q))
            q = semi;
        return q;
    }

    /** name=value pairs split on '&' or ';'. */
    public static void parseOptions(String options, Properties into) {
        String[] pairs = options.split("[&;]");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
                into.setProperty(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
        }
    }

    /** Whether the URL names a server rather than a local path. */
    public boolean isRemote() {
        return host != null;
    }

    public String toString() {
        return url;
    }

    /** A property's trimmed value, its name matched ignoring case, or def when it isn't set. */
    public static String getStringProperty(Properties properties, String name, String def) {
        if (properties == null)
            return def;
        String value = properties.getProperty(name);
        if (value == null)
            for (String key : properties.stringPropertyNames())
                if (key.equalsIgnoreCase(name)) {
                    value = properties.getProperty(key);
                    break;
                }
        return value == null ? def : value.trim();
    }

    public static boolean getBooleanProperty(Properties properties, String name, boolean def) {
        String value = getStringProperty(properties, name, null);
        return value == null || value.length() == 0 ? def : value.equalsIgnoreCase("true");
    }
}
