package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.nio.charset.Charset;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers of this release (DBFDriver, DirectAccessDriver, RemoteAccessDriver): each
 * registers itself with DriverManager by class name, names its URL prefix, and uses the URL
 * helpers here. A URL is "prefix" + ["//" host [":" port]] "/" path, followed by optional
 * properties after '?' or ';', separated by ';' or '&', as "key=value".
 */
public abstract class HxttDriver implements Driver {

    /** Character sets offered for the "charSet" property; the first choice, null, means unset. */
    protected static final String[] charSetChoices = charSetNames();

    private static final boolean autoRegister = true;

    protected HxttDriver() throws SQLException {
    }

    /** The URL prefix that this driver accepts, such as "jdbc:dbf:". */
    protected abstract String urlPrefix();

    private static String[] charSetNames() {
        Object[] names = Charset.availableCharsets().keySet().toArray();
        String[] choices = new String[names.length + 1];
        for (int i = 0; i < names.length; i++)
            choices[i + 1] = (String) names[i];
        return choices;
    }

    public static boolean isAutoRegister() {
        return autoRegister;
    }

    /** Registers a new instance of the named driver class with DriverManager. */
    public static void register(String driverClassName) {
        try {
            DriverManager.registerDriver((Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Failed to register " + driverClassName + ": " + e, e);
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = urlPrefix();
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Moves the "key=value" properties that follow the path into info and returns the URL
     * without them.
     */
    protected static String parseUrl(String url, Properties info) throws SQLException {
        if (url == null)
            throw SQLState.SQLException("Invalid URL: null", 32768);
        int start = firstIndexOf(url, '?', ';');
        if (start < 0)
            return url;
        String[] pairs = url.substring(start + 1).split("[;&]");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0)
                continue;
            int eq = pairs[i].indexOf('=');
            if (eq <= 0)
                throw SQLState.SQLException("Invalid property in URL: " + pairs[i], 32768);
            info.setProperty(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
        }
        return url.substring(0, start);
    }

    private static int firstIndexOf(String s, char a, char b) {
        int i = s.indexOf(a), j = s.indexOf(b);
        return i < 0 ? j : (j < 0 ? i : Math.min(i, j));
    }

    /**
     * Returns the file path of the part after the prefix. A "//host[:port]" before the path sets
     * the "host" and "port" properties; the path loses its leading '/', except after an empty
     * host ("///path"), where the path stays absolute.
     */
    protected static String parsePath(String url, String path, Properties info) throws SQLException {
        int end = firstIndexOf(path, '?', ';');
        if (end >= 0) {
            parseUrl(path, info);
            path = path.substring(0, end);
        }
        if (path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            String authority = slash < 0 ? path.substring(2) : path.substring(2, slash);
            path = slash < 0 ? "" : path.substring(slash);
            if (authority.length() == 0)
                return path;
            int colon = authority.indexOf(':');
            if (colon >= 0) {
                info.setProperty("port", authority.substring(colon + 1));
                authority = authority.substring(0, colon);
            }
            info.setProperty("host", authority);
        }
        if (path.length() > 0 && path.charAt(0) == '/')
            path = path.substring(1);
        return path;
    }

    /**
     * Copies the entries that info only sees through its defaults into info itself, so that the
     * driver the connection is handed on to, or a remote server, gets them all as plain entries.
     */
    protected static void prepareProperties(Properties info, String url) {
        for (String name : info.stringPropertyNames())
            info.setProperty(name, info.getProperty(name));
    }

    /**
     * The database type named after "jdbc:" in the URL that follows this driver's prefix, such
     * as "dbf" for "jdbc:hxtt:rmi:jdbc:dbf:/data"; null when there is none.
     */
    protected String getDatabaseType(String url, Properties info) {
        String rest = url.substring(urlPrefix().length());
        if (!rest.regionMatches(true, 0, "jdbc:", 0, 5))
            return null;
        int colon = rest.indexOf(':', 5);
        return colon > 5 ? rest.substring(5, colon).toLowerCase() : null;
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
