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
 * The driver's DataSource: its settings name the database (a URL, or the subprotocol, the host
 * and port of a remote server and the database they make one of), and a connection is opened
 * through DriverManager with the user, password, server type and lock type as properties.
 */
public class HxttDataSource implements DataSource, Serializable, Referenceable {
    private static final String[] NAMES = {"url", "subprotocol", "host", "port", "serverType",
            "database", "username", "password", "lockType"};

    private final String[] settings = new String[NAMES.length];
    private transient PrintWriter logWriter;
    private int loginTimeout;

    public HxttDataSource() {
    }

    /**
     * Settings from a JNDI reference (its string addresses) or a Properties object.
     */
    public HxttDataSource(Reference ref) throws Exception {
        load(ref);
    }

    public HxttDataSource(Properties props) throws Exception {
        load(props);
    }

    private void load(Object source) {
        for (int i = 0; i < NAMES.length; i++)
            settings[i] = getSetting(source, NAMES[i]);
    }

    /**
     * A setting of a Reference or Properties source; null when it has none.
     */
    protected String getSetting(Object source, String name) {
        if (source instanceof Properties)
            return ((Properties) source).getProperty(name);
        if (source instanceof Reference) {
            RefAddr addr = ((Reference) source).get(name);
            return addr == null ? null : (String) addr.getContent();
        }
        return null;
    }

    /**
     * The URL set, else jdbc:subprotocol:[//host[:port]/]database.
     */
    public String getUrl() {
        if (settings[0] != null)
            return settings[0];
        StringBuffer url = new StringBuffer("jdbc:").append(getSubprotocol()).append(':');
        if (getHost() != null) {
            url.append("//").append(getHost());
            if (getPort() != null)
                url.append(':').append(getPort());
            url.append('/');
        }
        return url.append(getDatabase() == null ? "" : getDatabase()).toString();
    }

    public void setUrl(String url) {
        settings[0] = url;
    }

    public String getSubprotocol() {
        return settings[1];
    }

    public void setSubprotocol(String subprotocol) {
        settings[1] = subprotocol;
    }

    public String getHost() {
        return settings[2];
    }

    public void setHost(String host) {
        settings[2] = host;
    }

    public String getPort() {
        return settings[3];
    }

    public void setPort(String port) {
        settings[3] = port;
    }

    public String getServerType() {
        return settings[4];
    }

    public void setServerType(String serverType) {
        settings[4] = serverType;
    }

    public String getDatabase() {
        return settings[5];
    }

    public void setDatabase(String database) {
        settings[5] = database;
    }

    public String getUsername() {
        return settings[6];
    }

    public void setUsername(String username) {
        settings[6] = username;
    }

    public String getPassword() {
        return settings[7];
    }

    public void setPassword(String password) {
        settings[7] = password;
    }

    public String getLockType() {
        return settings[8];
    }

    public void setLockType(String lockType) {
        settings[8] = lockType;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(getUsername(), getPassword());
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties props = new Properties();
        if (user != null)
            props.setProperty("user", user);
        if (password != null)
            props.setProperty("password", password);
        if (getServerType() != null)
            props.setProperty("serverType", getServerType());
        if (getLockType() != null)
            props.setProperty("lockType", getLockType());
        return DriverManager.getConnection(getUrl(), props);
    }

    /**
     * A reference that holds every setting made, as string addresses.
     */
    public Reference getReference() throws NamingException {
        Reference ref = new Reference(getClass().getName());
        for (int i = 0; i < NAMES.length; i++)
            if (settings[i] != null)
                ref.add(new StringRefAddr(NAMES[i], settings[i]));
        return ref;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging.");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
