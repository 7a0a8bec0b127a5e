package com.valsalia.storage;

import java.util.Properties;

/**
 * What a connection URL names: the database path, and the host and port of a remote form.
 * Options from the URL are merged into properties; encoding is the charSet property.
 */
public class ConnectionConfig {
    public String databasePath;
    public String host;
    public int port = -1;
    public Properties properties;
    public String encoding;
}
