/*
 * Pools connections for a data source. getConnection hands out an idle connection, creates a new
 * one while fewer than maxPoolSize are busy, and otherwise blocks until connectionClosed moves one
 * from the busy list back to the idle list and wakes the waiters. The pool size comes from the
 * maxPoolSize property or reference address and defaults to 1, and getReference writes it back so
 * that a Reference rebuilds the same size. Both lists are guarded by this object's monitor and are
 * transient, so a deserialized instance starts with empty pools.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public final class HxttConnectionPoolDataSource extends HxttDataSource
    implements ConnectionPoolDataSource, ConnectionEventListener
{

    public HxttConnectionPoolDataSource(Properties properties)
        throws Exception
    {
        super(properties);
        connectionProperties = null;
        idleConnections = null;
        busyConnections = null;
        maxPoolSize = 1;
        // Integer.parseInt throws on a non-numeric value, which fails construction.
        String s = properties.getProperty("maxPoolSize");
        if(s != null)
            maxPoolSize = Integer.parseInt(s);
        idleConnections = new ArrayList(maxPoolSize);
        busyConnections = new ArrayList(maxPoolSize);
    }

    public HxttConnectionPoolDataSource(Reference reference)
        throws Exception
    {
        super(reference);
        connectionProperties = null;
        idleConnections = null;
        busyConnections = null;
        maxPoolSize = 1;
        RefAddr refaddr = reference.get("maxPoolSize");
        if(refaddr != null)
        {
            String s = (String)refaddr.getContent();
            maxPoolSize = Integer.parseInt(s);
        }
        idleConnections = new ArrayList(maxPoolSize);
        busyConnections = new ArrayList(maxPoolSize);
    }

    /**
     * Only a connection on the busy list goes back to idle; any other is ignored, as is an event
     * whose source fails to give its connection.
     */
    public synchronized void connectionClosed(ConnectionEvent connectionevent)
    {
        HxttPooledConnection hxttpooledconnection = (HxttPooledConnection)connectionevent.getSource();
        Connection connection;
        try
        {
            connection = hxttpooledconnection.getConnection();
        }
        catch(SQLException sqlexception)
        {
            return;
        }
        int i = busyConnections.indexOf(connection);
        if(i >= 0)
        {
            busyConnections.remove(i);
            idleConnections.add(connection);
            notifyAll();
        }
    }

    public synchronized void connectionErrorOccurred(ConnectionEvent connectionevent)
    {
    }

    /**
     * A new connection is made only while busy is below maxPoolSize. An interrupt ends the wait
     * with an SQLException.
     */
    public synchronized Connection getConnection()
        throws SQLException
    {
        // Example with maxPoolSize 2 and no idle connection: the first two calls create
        // connections, and the third waits until one is closed.
        if(idleConnections.size() == 0)
        {
            if(busyConnections.size() < maxPoolSize)
            {
                // Uses the properties saved by the last createConnection call, which are null
                // until one has run.
                Connection connection = super.createConnection(connectionProperties);
                busyConnections.add(connection);
                return connection;
            }
            while(idleConnections.size() == 0)
                try
                {
                    wait();
                }
                catch(InterruptedException interruptedexception)
                {
                    Thread.currentThread().interrupt();
                    throw new SQLException("Interrupted while waiting for an idle connection");
                }
        }
        // The oldest idle connection is reused first.
        Connection connection = (Connection)idleConnections.get(0);
        busyConnections.add(connection);
        idleConnections.remove(0);
        return connection;
    }

    /**
     * Saves the properties for later pool growth and returns a pooled wrapper around this data
     * source.
     */
    protected Connection createConnection(Properties properties)
        throws SQLException
    {
        connectionProperties = properties;
        return new HxttPooledConnection(this);
    }

    /**
     * Casts the connection from the superclass's getConnection to PooledConnection.
     */
    public PooledConnection getPooledConnection()
        throws SQLException
    {
        return (PooledConnection)super.getConnection();
    }

    public PooledConnection getPooledConnection(String s, String s1)
        throws SQLException
    {
        return (PooledConnection)getConnection(s, s1);
    }

    public Reference getReference()
        throws NamingException
    {
        Reference reference = super.getReference();
        reference.add(new StringRefAddr("maxPoolSize", String.valueOf(maxPoolSize)));
        return reference;
    }

    /**
     * Rebuilds the transient lists after deserialization; connectionProperties stays null.
     */
    private void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        objectinputstream.defaultReadObject();
        idleConnections = new ArrayList(maxPoolSize);
        busyConnections = new ArrayList(maxPoolSize);
    }

    private transient Properties connectionProperties;
    private transient ArrayList idleConnections;
    private transient ArrayList busyConnections;
    private int maxPoolSize;
}
