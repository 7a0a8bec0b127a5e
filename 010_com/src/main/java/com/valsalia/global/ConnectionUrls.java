package com.valsalia.global;

import java.util.Properties;

/**
 * Builds the URL of a connection to a database through a remote-access service.
 */
public final class ConnectionUrls {
    private ConnectionUrls() {
    }

    /**
     * jdbc:SUBPROTOCOL://HOST:PORT/DATABASE, with HOST and PORT taken from PROPS, and EXTRA
     * settings after '?' when given.
     */
    public static String build(String subprotocol, String database, Properties props, String extra) {
        StringBuffer sb = new StringBuffer("jdbc:").append(subprotocol).append("://");
        sb.append(props.getProperty("host")).append(':').append(props.getProperty("port")).append('/');
        if (database != null) {
            sb.append(database);
        }
        if (extra != null && extra.length() > 0) {
            sb.append('?').append(extra);
        }
        return sb.toString();
    }
}
