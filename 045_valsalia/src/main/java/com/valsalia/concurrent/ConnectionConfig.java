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
}
