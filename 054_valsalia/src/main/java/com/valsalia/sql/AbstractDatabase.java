package com.valsalia.sql;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.io.VirtualFile;
import com.valsalia.sql.common.ConnectionPool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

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
    private final Properties clientInfo = new Properties();
    private Map<String, Class<?>> typeMap = new HashMap<>();
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private volatile boolean closed;

    protected AbstractDatabase(ConnectionUrl connectionUrl, Properties properties, ConnectionPool driverContext) {
        this.connectionUrl = connectionUrl;
        this.properties = properties == null ? new Properties() : properties;
        this.driverContext = driverContext;
        connectionUrl.properties = this.properties;
        if (connectionUrl.charset == null) {
            connectionUrl.charset = this.properties.getProperty("charSet");
        }
        if (driverContext != null) {
            driverContext.add(this);
        }
    }

    /** The connection leaves the driver context; the workbooks it opened are let go as each call ends. */
    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            if (driverContext != null) {
                driverContext.remove(this);
            }
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("The timeout is negative: " + timeout);
        }
        return !closed;
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    public void setCatalog(String catalog) throws SQLException {
        this.catalog = normalizeName(catalog);
    }

    /** The workbooks are the schemas, which every name gives; there is no current one to set. */
    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    /** The files are local: no network timeout applies. */
    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("The connection opens local files and has no network timeout.");
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        typeMap = map;
    }

    public int getHoldability() throws SQLException {
        return holdability;
    }

    public void setHoldability(int holdability) throws SQLException {
        this.holdability = holdability;
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public void clearWarnings() throws SQLException {
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no CLOB.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no BLOB.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no NCLOB.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no XML.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no ARRAY.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("A sheet cell holds no STRUCT.");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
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

    /**
     * Adds the metadata rows of one table of the file f to ret: kind 1 gives its getColumns rows
     * (pattern is the column-name pattern), kind 2 its getIndexInfo rows. The rows come from the
     * database, which knows its file format (addTableInfo).
     */
    protected static void collectTableInfo(int kind, com.valsalia.global.ObjectList ret, AbstractDatabase db,
            VirtualFile f, String catalog, String schema, String table, String pattern) throws SQLException {
        db.addTableInfo(kind, ret, f, catalog, schema, table, pattern);
    }

    /**
     * The key rows of one table of the file f: kind 3 its getIndexInfo rows, kind 4 its
     * getPrimaryKeys rows, as the database gives them (addTableInfo). A database whose files hold
     * no index gives none, so unique (only unique indexes) has nothing to select from.
     */
    protected static com.valsalia.global.ObjectList collectKeyInfo(int kind, boolean unique, AbstractDatabase db,
            VirtualFile f, String catalog, String schema, String table) throws SQLException {
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(10);
        db.addTableInfo(kind, rows, f, catalog, schema, table, null);
        return rows;
    }

    /** The rows of collectTableInfo for one table of the file f, in this database's format. */
    protected abstract void addTableInfo(int kind, com.valsalia.global.ObjectList ret, VirtualFile f,
            String catalog, String schema, String table, String pattern) throws SQLException;
}
