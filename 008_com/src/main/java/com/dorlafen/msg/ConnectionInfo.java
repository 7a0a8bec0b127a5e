package com.dorlafen.msg;

import java.util.Properties;

/**
 * What a connection URL says: the driver type, the URL, the database path, the host and port of a
 * server (set as the properties "host" and "port" by the URL reader, or given by the caller) and
 * the connection properties; urlType is the kind of server its serverType property names. As a
 * session's configuration it names the driver type as server, the database as location and the
 * server's host and port as the remote end.
 */
public class ConnectionInfo extends SessionConfig {
    public final int dbType;
    public final String typeName;
    public final boolean local;
    public final String url;
    public final Properties properties;
    public final String databasePath;
    public final String host;
    public final String port;
    public int urlType;
    public String user;
    public String password;

    public ConnectionInfo(int dbType, String typeName, boolean local, String url, Properties properties,
            String databasePath) {
        this.dbType = dbType;
        this.typeName = typeName;
        this.local = local;
        this.url = url;
        this.properties = properties;
        this.databasePath = databasePath;
        this.host = getStringProperty(properties, "host", null);
        this.port = getStringProperty(properties, "port", null);
        this.user = getStringProperty(properties, "user", null);
        this.password = getStringProperty(properties, "password", null);
        this.urlType = ProtocolTypes.parseServerType(getStringProperty(properties, "serverType", null));
        this.server = typeName;
        this.location = databasePath;
        this.remoteHost = host;
        this.remotePort = port;
    }

    /** The property's value, or the default where the properties (or the value) are missing. */
    protected static String getStringProperty(Properties properties, String name, String defaultValue) {
        return properties == null ? defaultValue : properties.getProperty(name, defaultValue);
    }

    /** The property read as true or false, or the default where it is missing. */
    public static boolean getBooleanProperty(Properties properties, String name, boolean defaultValue) {
        String value = getStringProperty(properties, name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
