/*
 * Holds connection settings read from Properties or from a JNDI Reference, and opens JDBC
 * connections through DriverManager. getConnection fills in the stored credentials and passes them
 * to connect, which builds the URL from prefix, host, port and database.
 * HxttConnectionPoolDataSource overrides connect to return a pooled wrapper instead of a raw
 * connection. getReference writes the same keys that the Reference constructor reads, so
 * HxttDataSourceFactory can rebuild a bound instance.
 */
package com.valsalia.sql.ext20;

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
 * HxttDataSource is used to create a connection to databases.
 */
public class HxttDataSource implements DataSource, Serializable, Referenceable {
    /**
     * Log writer.
     */
    private transient PrintWriter logWriter = null;

    /**
     * Login timeout.
     */
    private int loginTimeout = 0;

    /**
     * The url prefix.
     */
    private String urlPrefix = null;

    /**
     * Host name.
     */
    private String host = null;

    /**
     * Port number.
     */
    private int port = 0;

    /**
     * Database name.
     */
    private String database = null;

    /**
     * User name.
     */
    private String user = null;

    /**
     * Password.
     */
    private String password = null;

    // 构造函数
    /**
     * Construct a HxttDataSource.
     *
     * @param properties
     *            the config properties.
     */
    public HxttDataSource(Properties properties) throws Exception {
        // urlPrefix is the only required key. Host, database, user and password may stay null, and
        // a missing port leaves 0, which connect and getReference treat as unset.
        urlPrefix = properties.getProperty("urlPrefix");
        if (urlPrefix == null) {
            throw new Exception("urlPrefix can't be null!");
        }
        String temp = properties.getProperty("port");

        if (temp != null) {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            port = Integer.parseInt(temp);
        }
        host = properties.getProperty("host");
        database = properties.getProperty("database");
        user = properties.getProperty("user");
        password = properties.getProperty("password");
    }

    /**
     * Construct a HxttDataSource.
     *
     * @param ref
     *            the reference holding the config properties.
     */
    public HxttDataSource(Reference ref) throws Exception {
        // Reads the keys written by getReference; optional keys absent from the reference keep
        // their field defaults.
        RefAddr temp = ref.get("urlPrefix");

        if (temp == null) {
            throw new Exception("urlPrefix can't be null!");
        }
        urlPrefix = (String) temp.getContent();
        temp = ref.get("port");
        if (temp != null) {
            port = Integer.parseInt((String) temp.getContent());
        }
        temp = ref.get("host");
        if (temp != null) {
            host = ((String) temp.getContent());
        }
        database = (String) ref.get("database").getContent();
        temp = ref.get("user");
        if (temp != null) {
            user = ((String) temp.getContent());
        }
        temp = ref.get("password");
        if (temp != null) {
            password = ((String) temp.getContent());
        }
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        // Null arguments fall back to the configured credentials, so getConnection() and
        // getConnection(null, null) behave alike. Only non-null values are put into the properties
        // passed to connect, which subclasses may override.
        if (user == null) {
            user = this.user;
        }
        if (password == null) {
            password = this.password;
        }
        Properties properties = new Properties();

        if (user != null) {
            properties.put("user", user);
        }
        if (password != null) {
            properties.put("password", password);
        }
        return connect(properties);
    }

    protected Connection connect(Properties properties) throws SQLException {
        String url = urlPrefix;

        if (host != null) {
            url += host;
        }
        if (port != 0) {
            url += (":" + port);
        }
        // Host, port and database are each skipped when unset.
        if (database != null) {
            url += ("/" + database);
        }
        Connection conn = DriverManager.getConnection(url, properties);

        return conn;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public Reference getReference() throws NamingException {
        // The reference carries this object's runtime class name and names HxttDataSourceFactory
        // as its factory, which uses that class name to choose between the plain and pooled
        // constructors.
        Reference ref = new Reference(getClass().getName(), "com.valsalia.sql.ext20.HxttDataSourceFactory", null);

        ref.add(new StringRefAddr("urlPrefix", urlPrefix));
        if (host != null) {
            ref.add(new StringRefAddr("host", host));
        }
        // Port 0 is left out, and the Reference constructor then keeps its default of 0.
        if (port != 0) {
            ref.add(new StringRefAddr("port", String.valueOf(port)));
        }
        ref.add(new StringRefAddr("database", database));
        if (user != null) {
            ref.add(new StringRefAddr("user", user));
        }
        if (password != null) {
            ref.add(new StringRefAddr("password", password));
        }
        return ref;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
