package com.valsalia.global;

import com.dorlafen.msg.MessageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The drivers by the subprotocol of their URLs, and the URLs of the services the admin window adds:
 * jdbc:SUBPROTOCOL://HOST:PORT/DATABASE for a service that clients reach on HOST and PORT,
 * jdbc:SUBPROTOCOL:rmi://HOST:PORT/DATABASE for one that also binds its driver in the RMI
 * registry, and jdbc:SUBPROTOCOL:DATABASE for one inside this program. Settings may follow the
 * database after '?' as NAME=VALUE pairs separated by '&amp;'.
 */
public final class DriverRegistry {
    private DriverRegistry() {
    }

    /** The driver type whose URLs start with jdbc:SUBPROTOCOL:, or -1 when no driver has it. */
    public static int getDatabaseType(String subprotocol) {
        String prefix = "jdbc:" + subprotocol + ":";
        for (int i = 0; i < DriverVersions.driverInfo.length; i++) {
            if (DriverVersions.driverInfo[i][DriverVersions.URL_PREFIX].equalsIgnoreCase(prefix)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Opens, for a remote client, the database that URL of driver type DBTYPE names through the
     * embedded driver of that type (the next row), with the client's PROPERTIES.
     */
    public static Connection connect(int dbType, String url, Properties properties) throws SQLException {
        String database = properties.getProperty("hxtt.jdbc.databse");
        if (database == null) {
            MessageContext ctx = getMessageContext(url);
            database = ctx != null ? ctx.database : url.substring(url.lastIndexOf(':') + 1);
        }
        Properties info = new Properties();
        info.putAll(properties);
        info.remove("host");
        info.remove("port");
        return DriverManager.getConnection(DriverVersions.driverInfo[dbType][DriverVersions.URL_PREFIX] + database, info);
    }

    /** The settings of URL, or null when it isn't a service URL. */
    public static MessageContext getMessageContext(String url) {
        if (url == null || !url.regionMatches(true, 0, "jdbc:", 0, 5)) {
            return null;
        }
        String rest = url.substring(5);
        int colon = rest.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        MessageContext ctx = new MessageContext();
        ctx.url = url;
        ctx.subprotocol = rest.substring(0, colon);
        ctx.id = getDatabaseType(ctx.subprotocol);
        rest = rest.substring(colon + 1);
        ctx.type = 1;
        if (rest.regionMatches(true, 0, "rmi:", 0, 4)) {
            ctx.type = 3;
            rest = rest.substring(4);
        }
        int q = rest.indexOf('?');
        if (q >= 0) {
            ctx.extraOptions = rest.substring(q + 1);
            ctx.properties = toProperties(ctx.extraOptions);
            ctx.user = ctx.properties.getProperty("user");
            ctx.password = ctx.properties.getProperty("password");
            rest = rest.substring(0, q);
        }
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String hostPort = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            int c = hostPort.lastIndexOf(':');
            if (c <= 0) {
                return null;
            }
            ctx.host = hostPort.substring(0, c);
            ctx.port = hostPort.substring(c + 1);
            try {
                Integer.parseInt(ctx.port);
            } catch (NumberFormatException e) {
                return null;
            }
            ctx.remoteHost = ctx.host;
            ctx.database = slash < 0 ? "" : rest.substring(slash + 1);
        } else {
            if (ctx.type == 3) {
                return null;
            }
            ctx.type = 0;
            ctx.local = true;
            ctx.database = rest;
        }
        return ctx;
    }

    private static Properties toProperties(String options) {
        Properties p = new Properties();
        for (String pair : options.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return p;
    }
}
