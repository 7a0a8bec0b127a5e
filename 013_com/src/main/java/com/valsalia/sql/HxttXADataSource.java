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

/**
 * HxttXADataSource is a factory for XAConnection objects.
 * It is used in distributed transaction processing,
 * so it allows global transactions to span multiple transactional resources.
 * it keeps the links of XAConnection(or it returns to the pool)
 * And the transaction managers(Middleware...), such as BEA weblogic, IBM Websphere,
 * JBOSS, ...can manage these kinds of connections to ensure their integrity.
 *
 * The steps for getting and using a HxttXADataSource object are as following:
 *
 * 1. Create a JNDI server and bind HxttXADataSource to this JNDI server.
 * 2. Deploy your application in a Tran. Monitor(such as BEA weblogic)
 * 3. Your application gets a HxttXADataSource object from the JNDI server.
 *    You may need to do setURL, username, password to tailor this datasource
 * 4. Your application calls the HxttXADataSource's getXAConnection() method
 * 5. A distributed transaction manager talk with your application,
 *    and manages the XA connection from now on
 *
 * Currently, we have done the work of an internal transaction manager(XAConnection)
 * for each XA connection obtained from this.getXAConnection().
 */
public class HxttXADataSource extends HxttDataSource implements XADataSource {
  /**
   * If timed out, the transaction will be rolled back
   */
  private int transactionTimeout; // 0 - never timed out

  // save and manage xa connections
  // the following fields are not serialized with the xa data source
  private com.dorlafen.global.ObjectMap xaConnections; // xid(Xid): XaBranch
  /**
   * For supporting the following scenario:
   * This HxttXADataSource have been transfer to the corresponding HxttXAConnection.
   * At this point, somewhere changes user ame and password for this HxttXADataSource.
   * Then, begin a global transaction after the change.
   */
  private com.dorlafen.global.ObjectMap removedXids; // Xids
  /**
   * Total wait budget in milliseconds for waitForConnectionSlot; 300000 ms is 5 minutes.
   */
  private long maxWaitTime = 300000L;
  /**
   * Length of each wait slice in ms. With the defaults a caller waits at most 300000 / 10000 = 30
   * slices.
   */
  public long deadLockRetryWait = 10000L;
  /**
   * 0 means no limit; setMaxConnectionNumber ignores values that are not positive.
   */
  private int maxConnectionNumber;

  /**
   * Constructs a HxttXADataSource.
   *
   * Because the HxttDataSource class must implement the Referenceable interface
   * and, through the Reference, implement the ObjectFactory interface,
   * this class must also provide a no-arg constructor.
   */
  public HxttXADataSource() {
    initFromReference(null);
  }


  /**
   * Constructs a HxttXADataSource from a reference.
   */
  public HxttXADataSource(Reference r) throws Exception {
    super(r);
    initFromReference(r);
  }


  /**
   * Constructs a HxttXADataSource from properties.
   */
  public HxttXADataSource(Properties properties) throws Exception {
    super(properties);
    initFromReference(properties);
  }


  /**
   * An attribute that cannot be parsed, or a negative timeout, is silently ignored and the default
   * kept. The finally block guarantees xaConnections is created even if a lookup throws.
   */
  private void initFromReference(Object map) {
    try {
      if( map!=null ) {
        String attr = lookupAttribute(map, "transactionTimeout");
        if( attr!=null ) {
          try {
            setTransactionTimeout(Integer.parseInt(attr));
          } catch( Exception ex ) {}
        }

        attr = lookupAttribute(map, "maxConnectionNumber");
        if( attr!=null ) {
          try {
            setMaxConnectionNumber(Integer.parseInt(attr));
          } catch( Exception ex ) {}
        }
      }
    } finally {
      // initialization
      xaConnections = new com.dorlafen.global.ObjectMap(100);
    }
  }


  // transaction-timeout
  /**
   * Retrieves the transaction timeout, which determines the maximum time
   * a transaction is allowed to be active on a resource.
   *
   * @return The transaction timeout, in units corresponding to
   *         the time units used by the transaction manager.
   */
  public int getTransactionTimeout() {
    return transactionTimeout;
  }

  /**
   * Sets the transaction timeout.
   *
   * A time out value of zero indicates that either the default time out
   * or no time out has been set.
   *
   * @param timeout The transaction timeout, in units corresponding to the
   *                time units used by the transaction manager.
   * @exception XAException Timeout value must be >= 0.
   */
  public void setTransactionTimeout(int timeout) throws XAException {
    // 0 is allowed; only negative values raise XAER_INVAL.
    if( timeout<0 )
      throw new XAException(XAException.XAER_INVAL);
    this.transactionTimeout = timeout;
  }

  public int getMaxConnectionNumber() {
    return maxConnectionNumber;
  }

  public void setMaxConnectionNumber(int cc) {
    // Because non-positive values are ignored, a limit once set cannot be cleared back to 0
    // through this setter.
    if( cc>0 ) maxConnectionNumber = cc;
  }

  /**
   * Attempts to create a connection to the data source using default
   * username and password currently defined in this HxttXADataSource.
   *
   * @exception SQLException Could not create a connection.
   */
  public XAConnection getXAConnection() throws
      SQLException {
    return getXAConnection(getUser(), getPassword());
  }



  /**
   * Attempts to create a connection to the data source using the
   * specified username and password.
   *
   * @exception SQLException Could not create a connection.
   */
  synchronized public XAConnection getXAConnection(String username,
      String password) throws SQLException {
    // Every call builds a new XaManager; nothing is reused here.
    return new XaManager(this, username, password);
  }



  /*======================== Serializable methods ============================*/

  public Reference getReference() throws NamingException {
    Reference ret = super.getReference();

    // Add my properties
    if( transactionTimeout!=0 )
      ret.add(new StringRefAddr("transactionTimeout", ""+transactionTimeout));

    // Zero values are left out of the reference, and initFromReference then keeps the default 0,
    // so the value round-trips.
    if( maxConnectionNumber!=0 ) {
      ret.add(new StringRefAddr("maxConnectionNumber", ""+maxConnectionNumber));
    }

    return ret;
  }


  /*=================== Transaction manager facility ==========================*/


  /**
   * Return the connection object of given transaction number
   * If there is no actual connetion bound to this transaction number,
   * throw an XA exception containing with XAER_NOTA as errorCode.
   *
   * @param xid Transaction number
   * @return <code>null</code> if transaction number does not exist.
   */
  synchronized protected XaBranch findXaConnection(Xid xid,
      boolean mustExist) throws XAException {
    // With mustExist true, an absent xid raises XAER_NOTA. With mustExist false, a present xid
    // raises XAER_DUPID, and null is returned when it is absent.
    XaBranch xaconn = (XaBranch)xaConnections.get(xid);
    if( xaconn==null ) {
      if( mustExist )
        throw new XAException(XAException.XAER_NOTA);
    } else {
      if( ! mustExist )
        throw new XAException(XAException.XAER_DUPID);
    }
    return xaconn;
  }

  synchronized protected void registerXaConnection(XaBranch xaConn) throws XAException {
    // An xid that is already registered neither waits for a slot nor replaces the stored branch.
    if( ! xaConnections.containsKey(xaConn.xid) ) {
      // check if the current size of xaConnections excedds the max connection number allowed
      waitForConnectionSlot();
      // The put happens only after a slot is free, or the wait has thrown.
      xaConnections.put(xaConn.xid, xaConn);
    }
  }

  /**
   * Calling this method is not absolutely needed, because
   * <ol>
   *  <li>If the corresponding XAConnection has not been closed, there will be no corresponding resources
   *  <li>If the corresponding XAConnection has been closed, the processing of Middleware should ensure
   *     that call XAConnection.close() after XAResource.rollback()
   * </ol>
   */
  synchronized protected void releaseXaConnection(Xid xid) {
    // The xid must be registered, since trans is dereferenced below. Branches recorded at the last
    // settings change have their physical connection closed. Others are set to state 6 and keep
    // theirs.
    XaBranch trans = (XaBranch)xaConnections.remove(xid);
    if( removedXids != null && removedXids.containsKey(xid) ) { // handle the special case described with removedXids variable.
      removedXids.remove(xid);
      try {
        trans.connection.close();
      } catch( SQLException ex ) {}
    } else {
      trans.setState(6);
    }
    // Wakes one thread waiting in waitForConnectionSlot.
    this.notify(); // wake a thread waiting for a connection slot
  }

  /**
   * @param now the current time
   * @return the earliest timeout time of the transactions not yet timed out
   */
  synchronized protected long rollbackTimedOut(long now) throws SQLException {
    // A timeoutTime of 0 means the branch has no timeout, and a return value of 0 means none is
    // pending.
    long minTimeoutTime = 0;
    // The array is a snapshot, so releaseXaConnection can remove entries while this loop runs.
    Object[] xaconns = xaConnections.toValueArray();
    for( int i=0; i<xaconns.length; ++i ) {
      XaBranch trans = (XaBranch)xaconns[i];
      // -- Only active transaction should check timeout.
      // -- or roll back the transaction from the last prepare time.
      if( trans.timeoutTime!=0 && now>trans.timeoutTime ) {
        // Rollback happens before release. If it throws, the scan stops and later branches are not
        // checked.
        trans.connection.rollback();
        trans.timedOut = true; // timed out

        releaseXaConnection(trans.xid);
      } else if( trans.timeoutTime!=0 && (trans.timeoutTime<minTimeoutTime || minTimeoutTime==0) ) {
        minTimeoutTime = trans.timeoutTime;
      }
    }
    return minTimeoutTime;
  }

  /**
   * Returns an array of transaction numbers for prepared transactions.
   *
   * A typical use of this method would be:
   * <pre>
   * Xid[] prepared = recover(TMSTARTRSCAN); // same session(connection)
   * if( prepared.length>0 ) {
   *   boolean alreadyRolledBack = false;
   *   // multithreading, another transaction manager(JOTM, Weblogic, Websphere, ...) may have rolled back them
   *   for( int i=0; i<prepared.length; ++i ) {
   *     try {
   *       rollback(prepared[i]);
   *     } catch( XAException ex ) {
   *       if( ex.errorCode==XAException.XAER_NOTA )
   *         alreadyRolledBack = true;
   *     }
   *   }
   *   if( alreadyRolledBack )
   *     prepared = recover(TMNOFLAGS);
   * }
   * </pre>
   * @return prepared branches in the first SQL session, returns an empty array if no prepared branches exist.
   */
  synchronized protected Xid[] recoverXids() {
    Object[] xaconns = xaConnections.toValueArray();
    com.dorlafen.global.ObjectArrayList xidList = new com.dorlafen.global.ObjectArrayList(xaconns.length);
    for( int i=0; i<xaconns.length; ++i ) {
      XaBranch trans = (XaBranch)xaconns[i];
      // Only branches in state 2 or 7 are reported.
      if( trans.getState()==2 || trans.getState()==7 )
        xidList.add(trans.xid);
    }
    Xid[] ret = new Xid[xidList.size()];
    xidList.copyTo(ret);
    return ret;
  }


  private synchronized void resetRemovedXids() {
    // Snapshots every xid present when a setting changes. Each change replaces the previous
    // snapshot.
    removedXids = new com.dorlafen.global.ObjectMap();
    removedXids.putAll(xaConnections);
  }

  /**
   * Sets the sub protocol of data source.
   */
  public void setSubprotocol(String subprotocol) {
    // Nothing is snapshotted when the new value compares equal to the current one.
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getSubprotocol(), subprotocol, false) ) {
      super.setSubprotocol(subprotocol);
      resetRemovedXids();
    }
  }

  /**
   * Sets the host name of data source.
   */
  public void setHost(String host) {
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getHost(), host, false) ) {
      super.setHost(host);
      resetRemovedXids();
    }
  }


  /**
   * Sets the port number of data source.
   */
  public void setPort(String port) {
    // Compares by reference first, then with equals, so a null on either side is handled.
    if( getPort()!=port && (port==null || ! port.equals(getPort())) ) {
      super.setPort(port);
      resetRemovedXids();
    }
  }

  /**
   * Sets the server type of data source.
   */
  public void setServerType(String serverType) {
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getServerType(), serverType, false) ) {
      super.setServerType(serverType);
      resetRemovedXids();
    }
  }

  /**
   * Sets the database name of data source.
   */
  public void setDatabase(String database) {
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getDatabase(), database, false) ) {
      super.setDatabase(database);
      resetRemovedXids();
    }
  }


  /**
   * Sets the user name of data source.
   */
  public void setUsername(String username) {
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getUsername(), username, false) ) {
      super.setUsername(username);
      resetRemovedXids();
    }
  }


  /**
   * Sets the password of data source.
   */
  public void setPassword(String password) {
    if( ! com.dorlafen.global.ObjectUtil.equalValues(getPassword(), password, false) ) {
      super.setPassword(password);
      resetRemovedXids();
    }
  }


  public void setLockType(String lockType) {
    if( !com.dorlafen.global.ObjectUtil.equalValues(getLockType(), lockType, false) ) {
      super.setLockType(lockType);
      resetRemovedXids();
    }
  }

  /**
   * Sets the JDBC URL of data source.
   */
  public void setUrl(String url) {
    if( !com.dorlafen.global.ObjectUtil.equalValues(getUrl(), url, false) ) {
      super.setUrl(url);
      resetRemovedXids();
    }
  }

  /*----------------------------------------------------------------------*/

  /**
   * Waits until the number of xa connections is below maxConnectionNumber,
   * for at most maxWaitTime milliseconds.
   * @throws XAException if the limit is still reached after waiting
   */
  // owner synchronized  this
  synchronized private void waitForConnectionSlot() throws XAException {
    // A limit of 0 disables waiting entirely.
    if( maxConnectionNumber!=0 ) {
      int maxWaitTmep = 0;
      // Each slice counts as a full deadLockRetryWait even when a notify ends it early. An interrupt
      // restores the thread's interrupt flag and ends the waiting.
      while( xaConnections.size()>=maxConnectionNumber && maxWaitTmep<maxWaitTime ) {
        try {
          // Re-entering the monitor already held is allowed, and wait releases it so
          // releaseXaConnection can run.
          synchronized( this ) {
            this.wait(deadLockRetryWait);
          }
        } catch( InterruptedException ex ) {
          Thread.currentThread().interrupt();
          break;
        }
        maxWaitTmep += deadLockRetryWait;
      }
      // Checked again after the loop, because the budget may run out while the limit is still
      // reached.
      if( xaConnections.size()>=maxConnectionNumber )
        throw new XAException(
            "Failed to obtain a new xa connection because the max connection limitation");
    }
  }

}
