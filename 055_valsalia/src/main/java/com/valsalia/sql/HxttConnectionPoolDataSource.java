/*
 * Connection-pool data source built on HxttDataSource that also implements
 * ConnectionEventListener. Each getPooledConnection call wraps a connection from the inherited
 * getConnection in a new HxttPooledConnection. The maximum pool size defaults to 50, can be set
 * through a maxPoolSize property or the setter, survives serialization and is published in the
 * JNDI Reference. The idle and busy lists are transient, so every constructor and readObject
 * creates them anew.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * 连接池
 */
public final class HxttConnectionPoolDataSource
        extends HxttDataSource
        implements ConnectionPoolDataSource, ConnectionEventListener {

    /**
     * 连接池属性，不参与序列化
     */
    private transient Properties poolProperties = null;

    /**
     * 空闲的物理连接
     */
    private transient ObjectArrayList idleConnections = null;

    /**
     * 正在使用的物理连接
     */
    private transient ObjectArrayList busyConnections = null;

    /**
     * 允许的最大物理连接数量
     */
    private int maxPoolSize = 50;

    public int getMaxPoolSize() {
        return maxPoolSize;

    }

    /**
     * Values of 0 or less are ignored and the previous size kept, so setMaxPoolSize(0) leaves the
     * default 50.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        if (maxPoolSize > 0) {
            this.maxPoolSize = maxPoolSize;
        }

    }

    public HxttConnectionPoolDataSource() throws Exception {
        super();
        idleConnections = new ObjectArrayList();

        busyConnections = new ObjectArrayList();

    }


    /**
     * 反序列化后按maxPoolSize重建连接列表
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // defaultReadObject restores maxPoolSize first; the transient lists come back null, so
        // they are recreated here with the restored size as constructor argument.
        ois.defaultReadObject();

        idleConnections = new ObjectArrayList(maxPoolSize);

        busyConnections = new ObjectArrayList(maxPoolSize);

    }

    public HxttConnectionPoolDataSource(Properties properties) throws Exception {
        super(properties);
        // The property is applied before the lists are created so they get the configured size; a
        // non-numeric value throws NumberFormatException out of the constructor, and 0 or less is
        // ignored.
        String str = properties.getProperty("maxPoolSize");
        if (str != null) {
            setMaxPoolSize(Integer.parseInt(str));

        }
        idleConnections = new ObjectArrayList(maxPoolSize);

        busyConnections = new ObjectArrayList(maxPoolSize);

    }


    public PooledConnection getPooledConnection() throws SQLException {
        return new HxttPooledConnection(this.getConnection());

    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return new HxttPooledConnection(this.getConnection(user, password));

    }

    public synchronized void connectionClosed(ConnectionEvent connectionEvent) {


    }


    public synchronized void connectionErrorOccurred(ConnectionEvent connectionEvent) {


    }

    public Reference getReference() throws NamingException {
        Reference ref = super.getReference();
        // Adds maxPoolSize as a string address on top of what the parent reference already holds.
        ref.add(new StringRefAddr("maxPoolSize", "" + maxPoolSize));
        return ref;

    }

}
