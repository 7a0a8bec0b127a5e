package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public class HxttXADataSource extends HxttDataSource implements XADataSource {
  private com.valsalia.global.TableCache connectionPool;
  private com.valsalia.global.TableCache recoveryPool;
  private int transactionTimeout;
  // Maximum number of connections that can be created before an
  // exception occurs when the pool is exhausted. Default is 0, which
  // means that an arbitrary number of connections can be created.
  private int maxConnections;
  /**
   * Both values are in milliseconds. With the defaults, waitForFreeConnection tries at most 300000
   * / 10000 = 30 times.
   */
  private long maxWaitTime = 300000;
  public long deadLockRetryWait = 10000;

  public HxttXADataSource() {
    applyProperties(null);
  }

  public HxttXADataSource(Reference ref) throws Exception {
    super(ref);
    applyProperties(ref);
  }

  public HxttXADataSource(Properties properties) throws Exception {
    super(properties);
    applyProperties(properties);
  }

  /**
   * Unparsable or rejected values are ignored and the defaults stay. The finally always creates a
   * fresh connectionPool of capacity 100, even if reading a property throws.
   */
  private void applyProperties(Object ref) {
    try {
      if (ref != null) {
        String s = readProperty(ref, "transactionTimeout");

        if (s != null) {
          try {
            setTransactionTimeout(Integer.parseInt(s));
          } catch (Exception ex) {
          }
        }

        s = readProperty(ref, "maxConnectionNumber");

        if (s != null) {
          try {
            setMaxConnectionNumber(Integer.parseInt(s));
          } catch (Exception ex) {
          }
        }
      }
    } finally {
      this.connectionPool = new com.valsalia.global.TableCache(100);
    }
  }

  /**
   * Get the XA transaction timeout period used by the XADataSource. The default
   * is 0.
   *
   * @return The transaction timeout period
   */
  public int getTransactionTimeout() {
    return transactionTimeout;
  }

  /**
   * Set the XA transaction timeout period used by the XADataSource.
   *
   * @param timeout
   *          The transaction timeout period
   */
  public void setTransactionTimeout(int timeout) throws XAException {
    if (timeout < 0) {
      throw new XAException(XAException.XAER_INVAL);
    }

    transactionTimeout = timeout;
  }

  /**
   * Get the maximum number of connections which can be created before the pool
   * is exhausted.
   *
   * @return The maximum number of connections which can be created before the
   *         pool is exhausted
   */
  public int getMaxConnectionNumber() {
    return maxConnections;
  }

  /**
   * Set the maximum number of connections which can be created before the pool
   * is exhausted.
   *
   * @param max
   *          The new maximum number of connections. Values that are not
   *          greater than zero are ignored
   */
  public void setMaxConnectionNumber(int max) {
    // Zero or negative values are ignored, so once a positive limit is set, this setter cannot
    // bring back the unlimited value 0.
    if (max > 0) {
      maxConnections = max;
    }
  }

  public XAConnection getXAConnection() throws SQLException {
    return this.getXAConnection(getUser(), getPassword());
  }

  public synchronized XAConnection getXAConnection(String user, String password) throws SQLException {
    return new XAConnectionImpl(this, user, password);
  }

  @Override
  public Reference getReference() throws NamingException {
    Reference ref = super.getReference();
    // Only non-zero values are written. Zero defaults are left out and come back as defaults when
    // applyProperties reads the reference.
    if (transactionTimeout != 0) {
      ref.add(new StringRefAddr("transactionTimeout", "" + transactionTimeout));
    }
    if (maxConnections != 0) {
      ref.add(new StringRefAddr("maxConnectionNumber", "" + maxConnections));
    }
    return ref;
  }

  /**
   * Looks up the transaction branch of a xid.
   *
   * @param xid
   * @param notHeuristic
   *          true if the branch must exist, false if it must not exist yet
   * @return TransactionBranch
   * @throws XAException
   */
  protected synchronized TransactionBranch findEntry(Xid xid, boolean notHeuristic) throws XAException {
    TransactionBranch result = (TransactionBranch) connectionPool.get(xid);

    // notHeuristic true means the xid must already be pooled (XAER_NOTA otherwise). False means it
    // must not be, and then the result is always null.
    if (result == null && notHeuristic) {
      throw new XAException(XAException.XAER_NOTA);
    } else if (result != null && !notHeuristic) {
      throw new XAException(XAException.XAER_DUPID);
    }

    return result;
  }
  
  protected synchronized void addEntry(TransactionBranch transaction) throws XAException {
    // An xid already pooled is a no-op and never waits. Otherwise this blocks while the pool is
    // full.
    if(connectionPool.containsKey(transaction.xid))
    	return;
    this.waitForFreeConnection();
    connectionPool.put(transaction.xid, transaction);
  }

  /**
   * Removes the transaction branch of a xid and wakes up waiting callers.
   *
   * @param xid
   */
  protected synchronized void removeEntry(Xid xid) {
    TransactionBranch brnch = (TransactionBranch) connectionPool.remove(xid);
    // Branches that were in the pool at the last rebuildRecoveryPool have their connection closed.
    // Others are only set to state 6.
    if (recoveryPool != null && recoveryPool.containsKey(xid)) {
      recoveryPool.remove(xid);
      try {
        brnch.connection.close();
      } catch (SQLException ex) {
      }

    } else {
      brnch.setState(6);
    }
    // Wakes one caller waiting in waitForFreeConnection for a free slot.
    this.notify();
  }

  /**
   * throws sql exception if a problem occurs
   *
   * @return the first possible expiry time of transactions, zero if no time has
   *         been set
   */
  protected synchronized long rollbackExpired(long now) throws SQLException {
    long result = 0;

    // startTime 0 means no time set. A branch expires once now is strictly past its startTime. For
    // example, with now = 200 and startTimes 150, 500 and 300, the 150 branch is rolled back and
    // 300 is returned.
    Object[] entris = connectionPool.values();
    for (int i = 0; i < entris.length; i++) {
      TransactionBranch branch = (TransactionBranch) entris[i];

      if (branch.startTime != 0 && now > branch.startTime) {
        // ok expired transactions
        branch.connection.rollback();
        branch.joined = true;
        removeEntry(branch.xid);
      } else if (branch.startTime != 0
        && (branch.startTime < result || result == 0)) {
        result = branch.startTime;
      }
    } // for all

    return result;
  }

  /**
   * Collects the xids of the branches in state 2 or 7.
   *
   * @return Xid[]
   */
  protected synchronized Xid[] recoverXids() {
    Object[] entris = connectionPool.values();

    com.valsalia.global.RecordList result = new com.valsalia.global.RecordList(entris.length);

    for (int i = 0; i < entris.length; i++) {

      TransactionBranch bnch = (TransactionBranch) entris[i];

      // Only branches in state 2 or 7 are reported.
      if (bnch.getState() == 2
              || bnch.getState() == 7) {
        result.add(bnch.xid);
      }
    }
    Xid[] xids = new Xid[result.size()];
    result.copyInto(xids);
    return xids;
  }

  private synchronized void rebuildRecoveryPool() {
    // Snapshot of the branches pooled at this moment. removeEntry closes the connections of these
    // branches instead of marking them.
    recoveryPool = new com.valsalia.global.TableCache();
    recoveryPool.putAll(connectionPool);
  }

  @Override
  public void setSubprotocol(String subprotocol) {
    // Each connection-identifying setter rebuilds the recovery snapshot only when the value
    // actually changes. Setting an equal value leaves it untouched.
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getSubprotocol(), (Object) subprotocol)) {
      super.setSubprotocol(subprotocol);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setHost(String host) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getHost(), (Object) host)) {
      super.setHost(host);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setPort(int port) {
    if (this.getPort() != port) {
      super.setPort(port);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setServerType(String serverType) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getServerType(), (Object) serverType)) {
      super.setServerType(serverType);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setDatabase(String database) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getDatabase(), (Object) database)) {
      super.setDatabase(database);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setUsername(String username) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getUsername(), (Object) username)) {
      super.setUsername(username);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setPassword(String password) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getPassword(), (Object) password)) {
      super.setPassword(password);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setLockType(String lockType) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getLockType(), (Object) lockType)) {
      super.setLockType(lockType);
      rebuildRecoveryPool();
    }
  }

  @Override
  public void setUrl(String url) {
    if (!com.valsalia.global.ValueConverter.areEqual((Object) this.getUrl(), (Object) url)) {
      super.setUrl(url);
      rebuildRecoveryPool();
    }
  }

  private synchronized void waitForFreeConnection() throws XAException {
    // 0 means no limit, so nothing waits.
    if (this.maxConnections == 0) {
      return;
    }
    int tryMilliSeconds = 0;
    // wait releases this monitor so removeEntry can run and notify. An interrupt is swallowed, and
    // every wake-up counts as a full deadLockRetryWait.
    while (connectionPool.size() >= maxConnections && tryMilliSeconds < maxWaitTime) {
      try {
        synchronized (this) {
          wait(deadLockRetryWait);
        }
      } catch (InterruptedException ex) {
      }
      tryMilliSeconds += deadLockRetryWait;
    }
    // Still full after maxWaitTime, so the new branch is refused.
    if (connectionPool.size() >= maxConnections) {
      throw new XAException(
              "Failed to obtain a new xa connection because the max connection limitation");
    }
  }
}
