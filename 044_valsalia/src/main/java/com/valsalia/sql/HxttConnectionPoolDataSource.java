/*
 * Hands out pooled connections, each an HxttPooledConnection wrapping a fresh connection from the
 * inherited getConnection. Two ObjectLists sized by maxPoolSize are set up at construction and
 * again after deserialization, since they are transient. maxPoolSize defaults to 50, can be set
 * from a "maxPoolSize" property and is saved in the JNDI Reference.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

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
 * Data source that hands out pooled connections.
 */
public final class HxttConnectionPoolDataSource extends HxttDataSource implements
        ConnectionPoolDataSource, ConnectionEventListener {

	public int getMaxPoolSize()
	{
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize)
	{
		// Zero or negative sizes are ignored and the previous value stays.
		if (maxPoolSize > 0)
			this.maxPoolSize = maxPoolSize;
	}

	private transient Properties configProperties = null;

    /**
     * Transient, so restorePools builds it again after deserialization, along with activePool.
     */
    private transient ObjectList idlePool = null;

    private transient ObjectList activePool = null;

    /**
     * Builds both lists without a capacity argument, unlike the Properties constructor.
     */
    public  HxttConnectionPoolDataSource() throws Exception
    {
    	idlePool = new ObjectList();
        activePool = new ObjectList();
    }

    public  HxttConnectionPoolDataSource(Properties prop) throws Exception {
        super(prop);
        // The field initializer has already set 50 by this point, so "0" leaves 50, while a
        // non-numeric value throws NumberFormatException.
        String s = prop.getProperty("maxPoolSize");
        if (s != null)
        	setMaxPoolSize(Integer.parseInt(s));
        idlePool = new ObjectList(maxPoolSize);
        activePool = new ObjectList(maxPoolSize);
    }

    private int maxPoolSize = 50;

    /**
     * Reads the serialized fields, maxPoolSize among them, then builds new lists sized by that
     * value.
     */
    private void restorePools(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        idlePool = new ObjectList(maxPoolSize);
        activePool = new ObjectList(maxPoolSize);
    }

    public PooledConnection getPooledConnection() throws SQLException {
    	return new HxttPooledConnection(getConnection());
    }


    public PooledConnection getPooledConnection(String user, String password)
            throws SQLException {
        return new HxttPooledConnection(getConnection(user, password));
    }

    public synchronized void connectionClosed(ConnectionEvent event) {
    }

    public synchronized void connectionErrorOccurred(
            ConnectionEvent event) {
    }

    /**
     * @return the data source reference, including maxPoolSize
     */
    public Reference getReference() throws NamingException {
        Reference reference = super.getReference();
        // Stored as text, so the default is added as "50".
        reference.add(new StringRefAddr("maxPoolSize", new StringBuffer().append("").append(maxPoolSize).toString()));
        return reference;
    }

}
