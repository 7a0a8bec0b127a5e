package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.valsalia.global.DriverRegistry;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/**
 * A DataSource of the drivers: the URL, or the parts it is made of (subprotocol, host, port,
 * database), and the user, password and lock type connections open with. It is bound in JNDI
 * through its Reference, and is its own ObjectFactory.
 */
public class HxttDataSource implements DataSource, Referenceable, ObjectFactory, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String[] ATTRIBUTES = {"url", "subprotocol", "host", "port", "database", "serverType",
        "user", "password", "lockType", "description"};

    private String url;
    private String subprotocol;
    private String host;
    private String port;
    private String database;
    private String serverType;
    private String username;
    private String password;
    private String lockType;
    private String description;
    private int loginTimeout;
    private transient PrintWriter logWriter;

    public HxttDataSource() {
    }

    public HxttDataSource(Reference reference) throws Exception {
        load(reference);
    }

    public HxttDataSource(Properties properties) throws Exception {
        load(properties);
    }

    private void load(Object map) {
        String[] values = new String[ATTRIBUTES.length];
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            values[i] = lookupAttribute(map, ATTRIBUTES[i]);
        }
        url = values[0];
        subprotocol = values[1];
        host = values[2];
        port = values[3];
        database = values[4];
        serverType = values[5];
        username = values[6];
        password = values[7];
        lockType = values[8];
        description = values[9];
    }

    /** An attribute of a Reference or Properties, or null. */
    protected String lookupAttribute(Object map, String name) {
        if (map instanceof Reference) {
            RefAddr a = ((Reference) map).get(name);
            return a == null ? null : (String) a.getContent();
        }
        if (map instanceof Properties) {
            return ((Properties) map).getProperty(name);
        }
        return null;
    }

    public Reference getReference() throws NamingException {
        Reference ref = new Reference(getClass().getName(), getClass().getName(), null);
        String[] values = {url, subprotocol, host, port, database, serverType, username, password, lockType,
            description};
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (values[i] != null) {
                ref.add(new StringRefAddr(ATTRIBUTES[i], values[i]));
            }
        }
        return ref;
    }

    /** The data source a Reference to one of these classes stands for. */
    public Object getObjectInstance(Object obj, Name name, Context context, Hashtable<?, ?> environment)
            throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            Class<?> c = Class.forName(ref.getClassName());
            if (HxttDataSource.class.isAssignableFrom(c)) {
                return c.getConstructor(Reference.class).newInstance(ref);
            }
        }
        return null;
    }

    /** The URL set, or one made of its parts: jdbc:subprotocol://host:port/database, or jdbc:subprotocol:/database. */
    public String getUrl() {
        if (url != null) {
            return url;
        }
        String sub = subprotocol == null ? "text" : subprotocol;
        String db = database == null ? "" : database;
        if (host != null && host.length() > 0) {
            return "jdbc:" + sub + "://" + host + (port != null && port.length() > 0 ? ":" + port : "") + "/" + db;
        }
        return "jdbc:" + sub + ":/" + db;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(username, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        String u = getUrl();
        int code = DriverRegistry.indexOfDriver(subprotocol == null ? "Text" : subprotocol);
        if (code < DriverRegistry.DRIVERS.length) {
            DriverRegistry.loadDriver(code);
        }
        Properties info = new Properties();
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        if (lockType != null) {
            info.setProperty("lockType", lockType);
        }
        DriverManager.setLoginTimeout(loginTimeout);
        return DriverManager.getConnection(u, info);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubprotocol() {
        return subprotocol;
    }

    public void setSubprotocol(String subprotocol) {
        this.subprotocol = subprotocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /** The user connections open as; getUser and getUsername give the same. */
    public String getUser() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLockType() {
        return lockType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        if (seconds < 0) {
            throw SqlErrors.create("Invalid login timeout: " + seconds, 139299);
        }
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Not a wrapper of " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
