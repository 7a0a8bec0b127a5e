package com.valsalia.sql.ext20;

import com.valsalia.util.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * HxttConnectionPoolDataSource is the PooledConnection factory. It keeps the
 * underlying connections and implements the 'connection pool'.
 */
public final class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource,
        ConnectionEventListener {
    /**
     * The connection properties.
     */
    private transient Properties connectionProperties = null;

    /**
     * The idle connections.
     */
    private transient ObjectList idleConnections = null;

    /**
     * The busy connections.
     */
    private transient ObjectList busyConnections = null;

    /**
     * The size of pool.
     */
    private int maxPoolSize = 1;

    // 构造函数
    /**
     * Construct a HxttConnectionPoolDataSource.
     *
     * @param properties
     *            the config properties.
     */
    public HxttConnectionPoolDataSource(Properties properties) throws Exception {
        // super must run first; it throws when urlPrefix is missing, before the pool size is read.
        super(properties);
        // Without a maxPoolSize entry the pool keeps one connection. A non-numeric value makes
        // parseInt throw NumberFormatException.
        String temp = properties.getProperty("maxPoolSize");

        if (temp != null) {
            maxPoolSize = Integer.parseInt(temp);
        }
        idleConnections = ObjectList.createList(maxPoolSize);
        busyConnections = ObjectList.createList(maxPoolSize);
    }

    /**
     * Construct a HxttConnectionPoolDataSource.
     */
    public HxttConnectionPoolDataSource(Reference ref) throws Exception {
        super(ref);
        // The same rules apply as in the Properties constructor, and maxPoolSize defaults to 1.
        RefAddr temp = ref.get("maxPoolSize");

        if (temp != null) {
            maxPoolSize = Integer.parseInt((String) temp.getContent());
        }
        idleConnections = ObjectList.createList(maxPoolSize);
        busyConnections = ObjectList.createList(maxPoolSize);
    }

    // ConnectionEventListener介面
    /**
     * PooledConnection calls this method when it is closed.
     *
     * @param event
     *            ConnectionEvent
     */
    public synchronized void connectionClosed(ConnectionEvent event) {
        Connection conn;

        // If the wrapper cannot return its connection, the event is dropped and both lists stay
        // unchanged.
        try {
            conn = ((HxttPooledConnection) event.getSource()).getConnection();
        } catch (SQLException ex) {
            return;
        }
        int index = busyConnections.indexOf(conn);

        // Only a connection found in the busy list is moved, so a repeated close cannot put a
        // duplicate in the idle list.
        if (index >= 0) {
            busyConnections.removeAt(index);
            idleConnections.append(conn);
            // Wakes the threads blocked in getConnection that are waiting for an idle connection.
            notifyAll();
        }
    }

    /**
     * PooledConnection calls this method when an error occurred.
     *
     * @param event
     *            ConnectionEvent
     */
    public synchronized void connectionErrorOccurred(ConnectionEvent event) {
    }

    /**
     * Get a connection from the pool. A new connection is opened while the
     * pool is not full; otherwise it waits for an idle one.
     * 
     * @return Connection
     * @throws SQLException
     */
    public synchronized Connection getConnection() throws SQLException {
        if (idleConnections.size() == 0) {
            // A new connection is opened only while busy is below maxPoolSize. Example: with
            // maxPoolSize 2 and two busy connections, a third caller waits.
            if (busyConnections.size() < maxPoolSize) {
                // super.connect opens a real driver connection with the properties saved by the
                // last connect. this.connect would only return another wrapper.
                Connection conn = super.connect(connectionProperties);

                busyConnections.append(conn);
                return conn;
            }

            // 已经没有空闲的connection，等待
            while (idleConnections.size() == 0) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new SQLException("Interrupted while waiting for an idle connection");
                }
            }
        }
        Connection conn = (Connection) idleConnections.get(0);

        busyConnections.append(conn);
        idleConnections.removeAt(0);
        return conn;
    }

    /**
     * Saves the properties for the raw connections opened later and returns a wrapper that takes
     * its connection from this pool on first use and gives it back when closed.
     */
    protected Connection connect(Properties properties) throws SQLException {
        connectionProperties = properties;
        HxttPooledConnection pooled = new HxttPooledConnection(this);
        pooled.addConnectionEventListener(this);
        return pooled;
    }

    // 实现ConnectionPoolDataSource介面
    /**
     * Get a PooledConnection backed by this pool.
     *
     * @return PooledConnection
     * @throws SQLException
     */
    public PooledConnection getPooledConnection() throws SQLException {
        // This calls super.getConnection because this class's getConnection hands out raw pooled
        // connections. The inherited path ends in connect above and yields the wrapper.
        return (PooledConnection) super.getConnection();
    }

    /**
     * Get a PooledConnection backed by this pool.
     *
     * @return PooledConnection
     * @throws SQLException
     */
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return (PooledConnection) getConnection(user, password);
    }

    public Reference getReference() throws NamingException {
        Reference ref = super.getReference();

        ref.add(new StringRefAddr("maxPoolSize", String.valueOf(maxPoolSize)));
        return ref;
    }

    /**
     * The lists are transient and must be rebuilt here, after defaultReadObject has restored
     * maxPoolSize. connectionProperties stays null until connect runs again.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject(); // read in the nontransient fields
        idleConnections = ObjectList.createList(maxPoolSize);
        busyConnections = ObjectList.createList(maxPoolSize);
    }
}
