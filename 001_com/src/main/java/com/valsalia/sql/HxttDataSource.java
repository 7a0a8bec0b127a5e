package com.valsalia.sql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * A data source over a registered driver: its properties hold the driver's "url" and the
 * connection properties (user, password, charSet and so on). In JNDI it is stored as a Reference
 * with one address per property.
 */
public class HxttDataSource implements DataSource, Referenceable, Serializable {
    private Properties properties;
    private transient PrintWriter logWriter;
    private int loginTimeout;

    public HxttDataSource(Properties properties) throws Exception {
        this.properties = new Properties();
        this.properties.putAll(properties);
    }

    public HxttDataSource(Reference reference) throws Exception {
        properties = new Properties();
        for (Enumeration e = reference.getAll(); e.hasMoreElements();) {
            RefAddr address = (RefAddr) e.nextElement();
            if (address.getContent() != null) {
                properties.setProperty(address.getType(), address.getContent().toString());
            }
        }
    }

    /**
     * Opens a connection to the url property with the given properties.
     */
    protected Connection createConnection(Properties properties) throws SQLException {
        String url = properties.getProperty("url");
        if (url == null) {
            throw new SQLException("The data source has no url property.", "Connection exception", 32768);
        }
        return DriverManager.getConnection(url, properties);
    }

    public Connection getConnection() throws SQLException {
        return createConnection(properties);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties p = new Properties();
        p.putAll(properties);
        if (user != null) {
            p.setProperty("user", user);
        }
        if (password != null) {
            p.setProperty("password", password);
        }
        return createConnection(p);
    }

    public Reference getReference() throws NamingException {
        Reference reference = new Reference(getClass().getName());
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            reference.add(new StringRefAddr(name, properties.getProperty(name)));
        }
        return reference;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    /**
     * Kept for callers to read back; connections to local tables open without waiting.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isInstance(this);
    }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
    }
}
