/*
 * Adapts a PooledXAConnection to XAResource. Each transaction call rejects a null xid with
 * XAException code -5 (XAER_INVAL), then passes its arguments unchanged to the connection. The
 * timeout is kept only in this object.
 */
package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Every XAResource call is synchronized on the adapter and delegates to its PooledXAConnection.
 */
public class XaResourceAdapter implements XAResource {
  /**
   * Only stored and returned by getTransactionTimeout; it is never passed on to the connection.
   */
  private int transactionTimeout;
  private PooledXAConnection source;
  
  public XaResourceAdapter(PooledXAConnection source) {
    this.source = source;
  }
  
  public int getTransactionTimeout() throws XAException {
    return this.transactionTimeout;
  }
  
  public boolean setTransactionTimeout(int transactionTimeout) throws XAException {
    this.transactionTimeout = transactionTimeout;
    // False tells the transaction manager, per the XAResource contract, that the timeout was not
    // applied.
    return false;
  }
  
  /**
   * Two adapters count as the same resource manager when their connections are equal by equals;
   * any other XAResource type never does.
   */
  public synchronized boolean isSameRM(XAResource xaResource) throws XAException {
    if (xaResource instanceof XaResourceAdapter) {
      XaResourceAdapter r = (XaResourceAdapter)xaResource;
      return this.source.equals(r.source);
    } 
    return false;
  }
  
  public synchronized Xid[] recover(int flag) throws XAException {
    // Only TMSTARTRSCAN, TMENDRSCAN, both scan flags together, or TMNOFLAGS are allowed.
    // Code -5 is XAER_INVAL.
    if (flag != 16777216 && flag != 8388608 && flag != (16777216 | 8388608) && flag != 0) {
      throw new XAException(-5);
    }
    return this.source.recover();
  }
  
  public synchronized int prepare(Xid xid) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    return this.source.prepare(xid);
  }
  
  public synchronized void forget(Xid xid) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    this.source.forget(xid);
  }
  
  private boolean active = true;
  
  public synchronized void rollback(Xid xid) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    this.source.rollback(xid);
  }
  
  public synchronized void end(Xid xid, int flags) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    this.source.end(xid, flags);
  }
  
  public synchronized void start(Xid xid, int flags) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    this.source.start(xid, flags);
  }
  
  /**
   * onePhase is passed through, so the connection decides between one-phase and two-phase commit.
   */
  public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
    if (xid == null)
      throw new XAException(-5); 
    this.source.commit(xid, onePhase);
  }
}
