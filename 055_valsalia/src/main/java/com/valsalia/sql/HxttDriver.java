package com.valsalia.sql;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.remote.RemoteChannel;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Base of the drivers. driverType is the driver's row in SQLState.Driver_Infos, whose URL prefix
 * it accepts. A URL is prefix, then either //host[:port]/database (a remote server) or the
 * database path, then optional properties after '?' or ';' as name=value pairs separated by '&'
 * or ';'.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

    private static TransactionCallback transactionWatcher;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    public static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object told of the connections that drivers open (an admin service). */
    public static void setTransactionWatcher(TransactionCallback watcher) {
        transactionWatcher = watcher;
    }

    public boolean acceptsURL(String url) {
        String prefix = SQLState.Driver_Infos[driverType][SQLState.URL_Offset];
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Opens a connection: a URL naming a host goes to the remote driver (row REMOTE_Offset of
     * Driver_Infos), any other to the driver's embedded row (the next row). A request whose
     * properties carry an old URL was sent by a remote client: the server opens it here.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        ConnectionConfig cfg = parseConfig(driverType, url, info == null ? new Properties() : info);
        String rest = url.substring(SQLState.Driver_Infos[driverType][SQLState.URL_Offset].length());
        int row = cfg.host != null && (info == null || info.getProperty(SQLState.OLD_JDBC_URL) == null)
                ? SQLState.REMOTE_Offset : driverType + 1;
        return SQLState.getConnection(row, SQLState.Driver_Infos[row][SQLState.URL_Offset] + rest, cfg.properties);
    }

    /** Connects through a remote server's socket channel with the given settings. */
    public static Connection getRemoteAccessConnection(ConnectionConfig cfg) throws SQLException {
        String layer = cfg.properties.getProperty("hxtt.socketclass");
        if (layer == null)
            layer = System.getProperty("hxtt.socketclass");
        return RemoteChannel.connect(cfg, null, layer);
    }

    /** Settings of a URL of driver row type, with info's properties under the URL's. */
    public static ConnectionConfig parseConfig(int type, String url, Properties info) throws SQLException {
        String[] parts = splitUrl(url.substring(SQLState.Driver_Infos[type][SQLState.URL_Offset].length()), info);
        Properties props = new Properties();
        if (info != null)
            props.putAll(info);
        parseProperties(parts[3], props);
        if (parts[1] != null) {
            props.setProperty("host", parts[1]);
            if (parts[2] != null)
                props.setProperty("port", parts[2]);
        }
        // the URL, subprotocol and database first asked for, kept when a driver hands the URL on
        // (the server's CallInterface.connect looks its data source up by them)
        String address = url.substring(0, url.length() - (parts[3] == null ? 0 : parts[3].length() + 1));
        if (type != SQLState.REMOTE_Offset && props.getProperty(SQLState.OLD_JDBC_Subprotocol) == null)
            props.setProperty(SQLState.OLD_JDBC_Subprotocol, SQLState.Driver_Infos[type][SQLState.Subprotocol_Offset]);
        if (props.getProperty(SQLState.OLD_JDBC_URL) == null) {
            props.setProperty(SQLState.OLD_JDBC_URL, address);
            props.setProperty(SQLState.OLD_JDBC_Database, parts[4]);
        }
        ConnectionConfig cfg = new ConnectionConfig(type, address, props, parts[4]);
        cfg.rawServerAddress = props.getProperty(SQLState.OLD_JDBC_URL); // what a remote client asks its server for
        return cfg;
    }

    /** Settings of a URL of any driver row, or null when no row's prefix starts the URL. */
    public static ConnectionConfig parseConnectionInfo(String url) {
        int best = -1;
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][SQLState.URL_Offset];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())
                    && (best < 0 || prefix.length() > SQLState.Driver_Infos[best][SQLState.URL_Offset].length()))
                best = i;
        }
        if (best < 0)
            return null;
        try {
            return parseConfig(best, url, null);
        } catch (SQLException | NumberFormatException e) {
            return null;
        }
    }

    /** address (without properties), host, port, property text and database of a URL's rest. */
    protected static String[] splitUrl(String rest, Properties info) {
        String props = null;
        int p = rest.indexOf('?');
        if (p < 0)
            p = rest.indexOf(';');
        if (p >= 0) {
            props = rest.substring(p + 1);
            rest = rest.substring(0, p);
        }
        String host = null, port = null, database = rest;
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String hostPort = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            database = slash < 0 ? "" : rest.substring(slash + 1);
            int colon = hostPort.indexOf(':');
            host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            port = colon < 0 ? null : hostPort.substring(colon + 1);
            if (host.length() == 0)
                host = null;
        }
        return new String[] {rest, host, port, props, database};
    }

    private static void parseProperties(String text, Properties props) {
        if (text == null)
            return;
        StringTokenizer st = new StringTokenizer(text, "&;");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0)
                props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    /** The object that connections opened by the drivers report to; null when none is set. */
    public static TransactionCallback getTransactionWatcher() {
        return transactionWatcher;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 3;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
