package com.valsalia.sql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * A data source of the drivers: the connection's URL, or its parts (sub-protocol, host, port,
 * database), with the user, server type and lock type. Connections come from DriverManager, so
 * the driver of the URL opens them.
 */
public class HxttDataSource implements DataSource, Referenceable, Serializable {
    private static final String[] NAMES = {"subprotocol", "host", "port", "serverType", "database",
        "username", "password", "lockType", "url"};

    private String subprotocol;
    private String host;
    private String port;
    private String serverType;
    private String database;
    private String username;
    private String password;
    private String lockType;
    private String url;
    private transient PrintWriter logWriter;
    private int loginTimeout;

    public HxttDataSource() {
    }

    public HxttDataSource(Properties properties) throws Exception {
        load(properties);
    }

    public HxttDataSource(Reference reference) throws Exception {
        load(reference);
    }

    private void load(Object from) {
        String[] values = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++)
            values[i] = getPropertyValue(from, NAMES[i]);
        subprotocol = values[0];
        host = values[1];
        port = values[2];
        serverType = values[3];
        database = values[4];
        username = values[5];
        password = values[6];
        lockType = values[7];
        url = values[8];
    }

    /** A value by name from Properties or from a JNDI Reference; null where it has none. */
    protected static String getPropertyValue(Object from, String name) {
        if (from instanceof Properties)
            return ((Properties) from).getProperty(name);
        if (from instanceof Reference) {
            RefAddr addr = ((Reference) from).get(name);
            return addr == null ? null : (String) addr.getContent();
        }
        return null;
    }

    public Reference getReference() throws NamingException {
        Reference reference = new Reference(getClass().getName());
        String[] values = {subprotocol, host, port, serverType, database, username, password, lockType, url};
        for (int i = 0; i < NAMES.length; i++)
            if (values[i] != null)
                reference.add(new StringRefAddr(NAMES[i], values[i]));
        return reference;
    }

    /** The URL set, or one made of its parts: jdbc:hxtt:subprotocol:[//host[:port]/]database. */
    protected String getConnectionUrl() throws SQLException {
        if (url != null)
            return url;
        if (subprotocol == null || database == null)
            throw com.valsalia.collect.ErrorFactory.create("No url, or no subprotocol and database, for the data source", 0x8000);
        StringBuilder b = new StringBuilder("jdbc:hxtt:").append(subprotocol).append(':');
        if (host != null) {
            b.append("//").append(host);
            if (port != null)
                b.append(':').append(port);
            b.append('/');
        }
        return b.append(database).toString();
    }

    public Connection getConnection() throws SQLException {
        return getConnection(username, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties properties = new Properties();
        if (user != null)
            properties.setProperty("user", user);
        if (password != null)
            properties.setProperty("password", password);
        if (serverType != null)
            properties.setProperty("serverType", serverType);
        if (lockType != null)
            properties.setProperty("lockType", lockType);
        return DriverManager.getConnection(getConnectionUrl(), properties);
    }

    public String getSubprotocol() { return subprotocol; }
    public void setSubprotocol(String subprotocol) { this.subprotocol = subprotocol; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getServerType() { return serverType; }
    public void setServerType(String serverType) { this.serverType = serverType; }
    public String getDatabase() { return database; }
    public void setDatabase(String database) { this.database = database; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getLockType() { return lockType; }
    public void setLockType(String lockType) { this.lockType = lockType; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public PrintWriter getLogWriter() throws SQLException { return logWriter; }
    public void setLogWriter(PrintWriter out) throws SQLException { logWriter = out; }
    public void setLoginTimeout(int seconds) throws SQLException { loginTimeout = seconds; }
    public int getLoginTimeout() throws SQLException { return loginTimeout; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw com.valsalia.collect.ErrorFactory.create("Not a wrapper for " + iface.getName(), 0x8000);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
