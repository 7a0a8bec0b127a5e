package com.dorlafen.msg;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;

/**
 * The settings of a connection or a service: where it runs, who uses it and the properties it
 * was opened with. Subclasses add the settings of their own kind of connection.
 */
public class MessageContext {
    /** The kind of driver or service these settings belong to. */
    public int id;
    /** The product the settings were made for. */
    public String product;
    /** Whether the settings are those of an embedded (local) connection. */
    public boolean local;
    public String url;
    public Properties properties;
    /** The folder for temporary files, as given. */
    public String tempFolder;

    /** The name and display name of a service. */
    public String name;
    /** 0 for a plain service, 1 for one that closes idle connections. */
    public int mode;
    /** The protocol type of a service: 3 for RMI. */
    public int type;
    /** Whether a service runs from its creation on, not started and stopped by hand. */
    public boolean autoStart;
    /** The host and port a service listens on, or a remote connection goes to. */
    public String host;
    public String port;
    /** The host a remote service runs on; null for a local one. */
    public String remoteHost;
    /** The local server object of a remote console, or null. */
    public Object localServer;
    public String user;
    public String password;

    /** The host and database as a client reported them, and the label shown for the host. */
    public String hostName;
    public String address;
    public String hostLabel;
    /** The subprotocol and database of a JDBC URL, and the options after them. */
    public String subprotocol;
    public String database;
    public String extraOptions;

    /** Whether the objects of a connection are kept even when nothing refers to them. */
    public boolean sticky;
    /** The msecs after which an idle connection is closed. */
    public long idleTimeout = 1800000L;
    /** The level of the JDBC objects these settings belong to. */
    public int level;
    public Calendar calendar = Calendar.getInstance();

    public MessageContext() {
    }

    public MessageContext(int id, String product, boolean local, String url, Properties properties,
            String tempFolder) throws SQLException {
        this.id = id;
        this.product = product;
        this.local = local;
        this.url = url;
        this.properties = properties;
        this.tempFolder = tempFolder;
        if (properties != null) {
            this.user = properties.getProperty("user");
            this.password = properties.getProperty("password");
        }
    }

    /** The property NAME, its case ignored, or null. */
    public String getProperty(String name) {
        if (properties == null) {
            return null;
        }
        String v = properties.getProperty(name);
        if (v == null) {
            for (String k : properties.stringPropertyNames()) {
                if (k.equalsIgnoreCase(name)) {
                    return properties.getProperty(k);
                }
            }
        }
        return v;
    }

    /** The first of the properties NAME and OTHERNAME that is set. */
    public String getProperty(String name, String otherName) {
        String v = getProperty(name);
        return v != null ? v : getProperty(otherName);
    }

    /** The property NAME as a boolean: "true" is true, any other value false, none DEFAULTVALUE. */
    public boolean getProperty(String name, boolean defaultValue) {
        String v = getProperty(name);
        return v == null ? defaultValue : v.trim().equalsIgnoreCase("true");
    }

    public static String getStringProperty(Properties properties, String name, String defaultValue) {
        String v = properties == null ? null : properties.getProperty(name);
        return v == null ? defaultValue : v;
    }

    public static boolean getBooleanProperty(Properties properties, String name, boolean defaultValue) {
        String v = properties == null ? null : properties.getProperty(name);
        return v == null ? defaultValue : v.trim().equalsIgnoreCase("true");
    }
}
