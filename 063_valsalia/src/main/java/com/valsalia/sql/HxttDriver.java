package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.UrlInfo;
import com.valsalia.sql.common.ConnectionContext;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base every driver of this release extends (missing from the first commit, written from its
 * callers). A driver is a row of SQLState.Driver_Infos: it accepts the URLs under that row's
 * prefix (a text driver also those of its CSV row, two rows on), registers with DriverManager, and
 * takes a URL apart: "prefix//host:port/database" names a remote server, "prefix/path" a local
 * database; properties follow the database after '?' or ';' as name=value pairs.
 */
public abstract class HxttDriver implements Driver {
    private static ConnectionContext defaultContext;

    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    public static void register(HxttDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The context the connections opened from here report to (a server sets itself). */
    public static void setDefaultOptions(ConnectionContext context) {
        defaultContext = context;
    }

    public static ConnectionContext defaultOptions() {
        return defaultContext;
    }

    public static boolean acceptsProtocol(int row, String url) {
        if (url == null || row < 0 || row >= SQLState.Driver_Infos.length)
            return false;
        String prefix = SQLState.Driver_Infos[row][SQLState.URL_Offset];
        return url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public boolean acceptsURL(String url) throws SQLException {
        return acceptsProtocol(driverType, url)
                || ((driverType == 3 || driverType == 4) && acceptsProtocol(driverType + 2, url));
    }

    /** The row whose prefix the URL starts with, the longest one; -1 for none. */
    private static int rowOf(String url) {
        int row = -1;
        for (int i = 0; i < SQLState.Driver_Infos.length; i++)
            if (acceptsProtocol(i, url) && (row < 0
                    || SQLState.Driver_Infos[i][SQLState.URL_Offset].length() > SQLState.Driver_Infos[row][SQLState.URL_Offset].length()))
                row = i;
        return row;
    }

    /**
     * The URL after its prefix, without its properties, which go into prop.
     */
    public static String resolveUrl(Properties prop, String url) {
        int row = rowOf(url);
        String rest = row < 0 ? url : url.substring(SQLState.Driver_Infos[row][SQLState.URL_Offset].length());
        int cut = rest.length();
        for (int i = 0; i < rest.length(); i++) {
            if (rest.charAt(i) == '?' || rest.charAt(i) == ';') {
                cut = i;
                break;
            }
        }
        if (cut < rest.length()) {
            String[] pairs = rest.substring(cut + 1).split("[;&]");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    prop.setProperty(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
            }
        }
        return rest.substring(0, cut);
    }

    /** The URL a connection describes itself with: the row's prefix and the database. */
    public static String buildConnectString(int protocol, String url, Properties prop, String correctUrl) {
        if (protocol < 0 || protocol >= SQLState.Driver_Infos.length)
            return url;
        return SQLState.Driver_Infos[protocol][SQLState.URL_Offset] + correctUrl;
    }

    /**
     * Takes a URL apart; host is null for a local database. info's entries win over the URL's.
     */
    protected static UrlInfo parseUrl(int type, String url, Properties info) {
        Properties prop = new Properties();
        String rest = resolveUrl(prop, url);
        if (info != null) {
            for (Enumeration e = info.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                prop.setProperty(name, info.getProperty(name));
            }
        }
        String host = null;
        int port = 0;
        String database = rest;
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String address = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            database = slash < 0 ? "" : rest.substring(slash + 1);
            int colon = address.lastIndexOf(':');
            host = colon < 0 ? address : address.substring(0, colon);
            if (colon >= 0) {
                try {
                    port = Integer.parseInt(address.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    port = 0;
                }
            }
        }
        // What a server reads to find the service a client asks for (CallInterface.connect).
        prop.setProperty("hxtt.jdbc.url", url);
        prop.setProperty("hxtt.jdbc.databse", database);
        if (host != null) {
            prop.setProperty("host", host);
            prop.setProperty("port", String.valueOf(port));
        }
        if (type >= 0 && type < SQLState.Driver_Infos.length && prop.getProperty("hxtt.jdbc.subprotocol") == null)
            prop.setProperty("hxtt.jdbc.subprotocol", SQLState.Driver_Infos[type][SQLState.Subprotocol_Offset]);
        return new UrlInfo(url, host, port, database, prop.getProperty("user"), prop);
    }

    /** Takes apart a URL of any row; null for a URL no row accepts. */
    public static UrlInfo parseConnectionInfo(String url) {
        int row = rowOf(url);
        if (row < 0)
            return null;
        return parseUrl(row, url, null);
    }

    /**
     * A local database is opened by the embedded driver of the next row, under its prefix.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        int row = acceptsProtocol(driverType, url) ? driverType : driverType + 2;
        String rest = url.substring(SQLState.Driver_Infos[row][SQLState.URL_Offset].length());
        return SQLState.getConnection(row + 1, SQLState.Driver_Infos[row + 1][SQLState.URL_Offset] + rest, info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("No java.util.logging logger");
    }
}
