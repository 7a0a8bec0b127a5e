package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import com.valsalia.global.ObjectArrayList;

/**
 * A ConnectionPoolDataSource is a factory for PooledConnection objects. An object that implements
 * this interface will typically be registered with a naming service that is based on the Java
 * Naming and Directory (JNDI) API.
 * 
 * To use an object that implements the ConnectionPoolDataSource interface, a programmer calls the
 * method ConnectionPoolDataSource.getPooledConnection and receives a PooledConnection object in
 * return. The pooled connection can then be used to create a logical Connection object that
 * participates in connection pooling.
 * 
 * @see {@link javax.naming.directory}
 * @see {@link javax.sql.PooledConnection}
 */
public final class HxttConnectionPoolDataSource extends HxttDataSource implements javax.sql.ConnectionPoolDataSource,
        javax.sql.ConnectionEventListener {
  private transient Properties properties = null;
  private transient ObjectArrayList primaryPool = null;
  private transient ObjectArrayList secondaryPool = null;
  /**
   * Also sets the initial capacity of both pools when built from properties. The setter ignores
   * values of zero or less.
   */
  private int maxPoolSize = 50;

  public int getMaxPoolSize() {
    return maxPoolSize;
  }

  public void setMaxPoolSize(int maxSize) {
    if (maxSize > 0) {
      this.maxPoolSize = maxSize;
    }
  }

  /**
   * Creates a ConnectionPoolDataSource object with default settings.
   * 
   * @throws Exception
   */
  public HxttConnectionPoolDataSource() throws Exception {
    // This constructor sizes the pools with the list's default capacity, not with maxPoolSize.
    primaryPool = new ObjectArrayList();
    secondaryPool = new ObjectArrayList();
  }

  /**
   * Construct ConnectionPoolDataSource with given properties. It accepts same properties as
   * HxttDataSource except one more property maxPoolSize. See HxttDataSource for detail <br>
   * 
   * @param properties
   * @throws Exception
   */
  public HxttConnectionPoolDataSource(Properties properties) throws Exception {
    super(properties);
    // A non-numeric value makes Integer.parseInt throw NumberFormatException. A value of zero or
    // less is ignored and keeps 50.
    String temp = properties.getProperty("maxPoolSize");
    if (temp != null) {
      this.setMaxPoolSize(Integer.parseInt(temp));
    }
    // The pools are created only after maxPoolSize is parsed, so their capacity reflects the
    // configured size.
    primaryPool = new ObjectArrayList(maxPoolSize);
    secondaryPool = new ObjectArrayList(maxPoolSize);
  }

  /**
   * Reads the serialized fields and recreates the pools.
   * 
   * @param ois
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void rebuildPools(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
    ois.defaultReadObject();
    // recreate both pools
    primaryPool = new ObjectArrayList(maxPoolSize);
    secondaryPool = new ObjectArrayList(maxPoolSize);
  }

  /**
   * Attempts to establish a physical database connection that can be used in a connection pool.
   * Returns a PooledConnection object.
   * 
   * @throws SQLException
   */
  public javax.sql.PooledConnection getPooledConnection() throws SQLException {
    return new HxttPooledConnection(this.getConnection());
  }

  /**
   * Attempts to establish a physical database connection that can be used in a connection pool.
   * Returns a PooledConnection object.
   * 
   * @param user
   * @param password
   * @throws SQLException
   * @return PooledConnection
   * @see {@link javax.sql.PooledConnection}
   */
  public javax.sql.PooledConnection getPooledConnection(String user, String password) throws SQLException {
    return new HxttPooledConnection(this.getConnection(user, password));
  }

  public synchronized void connectionClosed(javax.sql.ConnectionEvent event) {
  }

  public synchronized void connectionErrorOccurred(javax.sql.ConnectionEvent event) {
  }

  /* JNDI support */
  public Reference getReference() throws NamingException {
    // use same code base as the superclass, add extra props if necessary
    Reference ref = super.getReference();
    // Stored as a string so an instance rebuilt from this reference keeps the same pool size.
    ref.add(new StringRefAddr("maxPoolSize", "" + maxPoolSize));
    return ref;
  }

}
