package com.valsalia.sql;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.io.VirtualFile;
import com.valsalia.sql.common.ConnectionPool;

import java.sql.Connection;
import java.util.Properties;

/**
 * Base of a driver's connection: the URL it opened, its properties and the driver context, and
 * the name and pattern rules its metadata queries share. The java.sql.Connection methods are
 * still to be written here; until then the class stays abstract.
 */
public abstract class AbstractDatabase implements Connection {

    private final ConnectionUrl connectionUrl;
    protected final Properties properties;
    protected final ConnectionPool driverContext;
    protected String catalog;

    protected AbstractDatabase(ConnectionUrl connectionUrl, Properties properties, ConnectionPool driverContext) {
        this.connectionUrl = connectionUrl;
        this.properties = properties == null ? new Properties() : properties;
        this.driverContext = driverContext;
        connectionUrl.properties = this.properties;
        if (connectionUrl.charset == null) {
            connectionUrl.charset = this.properties.getProperty("charSet");
        }
    }

    /**
     * Sets the files a file-based connection reads: its base is the URL's path (the current
     * directory when it is empty), and its workbooks carry the first of the extensions.
     */
    protected static void initExtensions(ConnectionUrl url, String[] extensions) {
        if (url.fileBased) {
            url.base = new VirtualFile(url.path == null || url.path.length() == 0 ? "." : url.path);
            if (url.fileType == null) {
                url.fileType = extensions[0];
            }
        }
    }

    protected ConnectionUrl getConnectionUrl() {
        return connectionUrl;
    }

    protected int getTimeout() {
        return connectionUrl.timeout;
    }

    protected String getCharset() {
        return connectionUrl.charset;
    }

    public String getCatalog() {
        return catalog;
    }

    /** The catalog directory below base, or base itself when no catalog is named. */
    protected static VirtualFile resolveCatalog(VirtualFile base, String catalog) {
        return catalog == null || catalog.length() == 0 ? base : base.resolve(catalog, null);
    }

    /**
     * A name as a statement or metadata call gives it, without the quotes (") or brackets ([])
     * around it; null stays null.
     */
    protected static String normalizeName(String name) {
        if (name != null && name.length() >= 2) {
            char first = name.charAt(0);
            char last = name.charAt(name.length() - 1);
            if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`')) {
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }

    /**
     * Whether name matches a metadata pattern, ignoring case: '%' stands for any text, '_' for
     * one character, '\' escapes the next one. A null pattern matches every name.
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null) {
            return true;
        }
        return name != null && matches(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
    }

    private static boolean matches(String name, int n, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int i = n; i <= name.length(); i++) {
                    if (matches(name, i, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (c == '\\' && p + 1 < pattern.length()) {
                c = pattern.charAt(++p);
            } else if (c == '_') {
                if (n >= name.length()) {
                    return false;
                }
                n++;
                p++;
                continue;
            }
            if (n >= name.length() || name.charAt(n) != c) {
                return false;
            }
            n++;
            p++;
        }
        return n == name.length();
    }
}
