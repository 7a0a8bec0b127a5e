/*
 * Base class for JDBC connections built on the messaging Channel, giving shared defaults for a set
 * of java.sql.Connection methods. Subclasses own the protected closed flag, and ensureOpen turns
 * it into an SQLException. The LOB factories call ensureOpen first and return new empty in-memory
 * StringClob or ByteArrayBlob objects with a null encoding. Client info is never stored: the
 * getters return nothing and the setters fail with a per-name status map. Arrays, structs and
 * SQLXML are refused without any open check.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.Constants;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.sender.Channel;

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

public abstract class AbstractConnection extends Channel
{

    /**
     * Only read in this class; nothing here sets it to true, so subclasses decide when the
     * connection counts as closed.
     */
    protected boolean closed = false;

    public void ensureOpen()
        throws SQLException
    {
        if (closed)
            throw ErrorFactory.create("This connection is already closed.", 32771);
        else
            return;
    }

    protected AbstractConnection(MessageContext context, MessageListener listener)
    {
        super(context, listener);
    }

    /**
     * Class.cast succeeds only when this object is an instance of iface, so only this class, its
     * superclasses or its interfaces unwrap; any other type becomes an SQLException.
     */
    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        T result;
        try
        {
            result = iface.cast(this);
        }
        catch (ClassCastException e)
        {
            throw ErrorFactory.create("Unable to unwrap to " + iface.toString(), 217353);
        }
        return result;
    }

    /**
     * A null iface gives false instead of throwing.
     */
    public boolean isWrapperFor(Class iface)
        throws SQLException
    {
        return iface == null ? false : iface.isInstance(this);
    }

    public String getClientInfo(String name)
        throws SQLException
    {
        return null;
    }

    public Properties getClientInfo()
        throws SQLException
    {
        return new Properties();
    }

    /**
     * Always throws; the failure map names the single rejected property with
     * REASON_UNKNOWN_PROPERTY, so callers can read it from getFailedProperties().
     */
    public void setClientInfo(String name, String value)
        throws SQLClientInfoException
    {
        Map failures = new HashMap();
        failures.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        throw new SQLClientInfoException("Connection.setClientInfo(String name, String value) not supported.", failures);
    }

    public void setClientInfo(Properties properties)
        throws SQLClientInfoException
    {
        // A null or empty set is accepted silently; otherwise every property name is reported as
        // unknown and the call fails.
        if (properties == null || properties.size() == 0)
            return;
        Map failures = new HashMap();
        for (String name : properties.stringPropertyNames())
            failures.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);

        throw new SQLClientInfoException("Connection.setClientInfo(Properties properties) not supported.", failures);
    }

    /**
     * Throws whether or not the connection is open, because ensureOpen is not called first.
     */
    public Array createArrayOf(String typeName, Object elements[])
        throws SQLException
    {
        throw ErrorFactory.create("Connection.createArrayOf(String typeName, Object[] elements) isn't supported now.", 40960);
    }

    public Struct createStruct(String typeName, Object attributes[])
        throws SQLException
    {
        throw ErrorFactory.create("Connection.createStruct(String typeName, Object[] attributes) isn't supported now.", 40960);
    }

    /**
     * Each call returns a new, independent empty object. createNClob uses the same StringClob
     * class because it implements both Clob and NClob.
     */
    public Clob createClob()
        throws SQLException
    {
        ensureOpen();
        return new StringClob("", null);
    }

    public Blob createBlob()
        throws SQLException
    {
        ensureOpen();
        return new ByteArrayBlob(Constants.EMPTY_BYTES, null);
    }

    public NClob createNClob()
        throws SQLException
    {
        ensureOpen();
        return new StringClob("", null);
    }

    public SQLXML createSQLXML()
        throws SQLException
    {
        throw ErrorFactory.create("Connection.createSQLXML() isn't supported now.", 40960);
    }

    /**
     * Static, so a savepoint can be built without a connection instance; the id and name go
     * straight to a new HxttSavepoint.
     */
    public static Savepoint createSavepoint(int sp, String poinName)
        throws SQLException
    {
        return new HxttSavepoint(sp, poinName);
    }


}
