package com.valsalia.sql.common;

import java.util.Properties;

/**
 * Where a connection's data is served from when it isn't local: host, port and the connection
 * properties sent there.
 */
public class ConnectionInfo {
    public String host;
    public int port;
    public Properties properties;
}
