package com.valsalia.global;

import java.util.Properties;

/**
 * A database URL taken apart: the driver URL, host and port of a remote server (null host for a
 * local database), the database, the server type, the user and password, and the properties (the URL's merged
 * with the caller's).
 */
public class UrlInfo {
    public String url;
    public String host;
    public int port;
    public String database;
    public int serverType;
    public String user;
    public String password;
    public Properties properties;

    public UrlInfo(String url, String host, int port, String database, String user, Properties properties) {
        this.url = url;
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.properties = properties == null ? new Properties() : properties;
        this.password = this.properties.getProperty("password");
        this.serverType = SQLState.getServerType(this.properties.getProperty("serverType"));
    }
}
