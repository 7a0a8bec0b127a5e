/*
 * Supplies the JDBC 4 connection methods on top of the message-layer base connection, so a
 * concrete subclass need not write them itself. The wrapper methods test only this object's own
 * type. The client-info getters report nothing, and the setters refuse any name. The array, struct
 * and SQLXML factories throw. The LOB factories first check that the connection is open, then
 * return empty in-memory StringClob or ByteArrayBlob objects. describeDatabase throws unless a
 * subclass overrides it.
 */
package com.dorlafen.sql;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.SqlErrors;

import java.sql.Array;
import java.sql.Blob;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Base connection with default implementations of the JDBC 4 connection methods.
 */
public abstract class BaseConnection extends com.dorlafen.msg.core.BaseConnection {
    static {
        // Forces the ObjectCodec singleton to be created when this class is first loaded, so it
        // exists before any connection is built.
        ObjectCodec.getInstance();
    }

    /**
     * Ensure the connection is open.
     *
     * @throws SQLException if the connection is closed
     */
    public void ensureOpen() throws SQLException {
        // isClosed comes from the parent class; createClob, createBlob and createNClob call this
        // before building anything.
        if (isClosed()) {
            throw SqlErrors.create("This connection is already closed.", 32771);
        }
    }

    /**
     * Constructs a new connection.
     */
    protected BaseConnection(com.dorlafen.msg.ConnectionInfo conf, com.dorlafen.msg.MessageListener listener) {
        super(conf, listener);
    }


    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            // Succeeds only when this object is itself an instance of iface; no wrapped delegate
            // is consulted.
            return   iface.cast(this);
        } catch (ClassCastException e) {
            throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        // A null iface gives false here instead of an exception.
        return iface != null && iface.isInstance(this);
    }


    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The single name is reported as an unknown property in the exception's map, so callers
        // can see which setting was refused.
        Map map = new HashMap();
        map.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        throw new SQLClientInfoException("Connection.setClientInfo(String name, String value) not supported.", map);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Null or empty properties are accepted silently; any non-empty set is refused as a whole.
        if (properties == null || properties.size() == 0) {
            return;
        }

        Map map = new HashMap();
        // stringPropertyNames also includes string keys from the Properties defaults, so each of
        // those is reported as unknown too.
        Set keys = properties.stringPropertyNames();
        for (Object key : keys) {
            map.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        }
        throw new SQLClientInfoException("Connection.setClientInfo(Properties properties) not supported.", map);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw SqlErrors.create("Connection.createArrayOf(String typeName, Object[] elements) isn't supported now.", 40960);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw SqlErrors.create("Connection.createStruct(String typeName, Object[] attributes) isn't supported now.", 40960);
    }

    public Clob createClob() throws SQLException {
        ensureOpen();
        // Each call returns a fresh empty CLOB that holds no reference back to this connection.
        return new StringClob("", null);
    }

    public Blob createBlob() throws SQLException {
        ensureOpen();
        // Starts with zero bytes; setBytes on the result grows its array as data is written past
        // the end.
        return new ByteArrayBlob(JdbcTypes.EMPTY_BYTES, null);
    }

    public NClob createNClob() throws SQLException {
        ensureOpen();
        // NClob is served by the same StringClob class, which implements both Clob and NClob.
        return new StringClob("", null);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw SqlErrors.create("Connection.createSQLXML() isn't supported now.", 40960);
    }

    /**
     * What the database says of itself through the DatabaseMetaData method of that name, given the
     * arguments. A connection whose database answers none of them throws.
     */
    public Object describeDatabase(String method, Object[] arguments) throws SQLException {
        // Subclasses override this to answer. The message names the method asked for: for "getURL"
        // it reads "DatabaseMetaData.getURL isn't supported now."
        throw new java.sql.SQLFeatureNotSupportedException("DatabaseMetaData." + method + " isn't supported now.");
    }

    public static Savepoint createSavepoint(int savepointId, String savepointName) throws SQLException {
        // Static, so callers need no connection instance; the id and name go straight into
        // DorlafenSavepoint.
        return new DorlafenSavepoint(savepointId, savepointName);
    }

}
