/*
 * Adapts a pooled XA connection to the XAResource interface by passing each transaction branch
 * call to that connection. Every branch operation rejects a null Xid with XAER_INVAL before
 * delegating. These calls are synchronized on the adapter, so calls through one adapter run one at
 * a time. The timeout is only stored and read back.
 */
package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class XaResourceAdapter implements XAResource {

	private PooledXAConnection manager;
	private int transactionTimeout;
	private boolean active = true;

	public XaResourceAdapter(PooledXAConnection manager) {
		this.manager = manager;
	}

	public int getTransactionTimeout() throws XAException {
		return transactionTimeout;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		transactionTimeout = seconds;
		// Returning false tells the transaction manager the timeout was not applied, though
		// getTransactionTimeout still reports the stored value.
		return false;
	}

	/**
	 * Two adapters count as the same resource manager when their pooled connections come from the
	 * same data source, which holds the transaction branches.
	 */
	public synchronized boolean isSameRM(XAResource xares) throws XAException {
		if (xares instanceof XaResourceAdapter){
			// Any XAResource that is not an XaResourceAdapter yields false.
			return manager.isSameResourceManager(((XaResourceAdapter) xares).manager);
		}		
		return false;
	}

	public synchronized Xid[] recover(int flag) throws XAException {
		// The scan start and scan end flags, alone or together, and no flags are accepted; any
		// other flag gets XAER_INVAL.
		if ((flag & ~(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) == XAResource.TMNOFLAGS){
			return manager.recoverTransactions();
		}
		throw new XAException(XAException.XAER_INVAL);
	}

	public synchronized int prepare(Xid xid) throws XAException {
		if(xid!=null){
			return manager.prepareTransaction(xid);
		}
		throw new XAException(XAException.XAER_INVAL);		
	}

	public synchronized void forget(Xid xid) throws XAException {
		if (xid != null){
			manager.forgetTransaction(xid);
			return;
		}
		throw new XAException(XAException.XAER_INVAL);		
	}

	public synchronized void rollback(Xid xid) throws XAException {
		if (xid != null){
			manager.rollbackTransaction(xid);
			return;
		}
		throw new XAException(XAException.XAER_INVAL);
	}

	/**
	 * end and start pass their flags on unchecked; only the Xid is validated here.
	 */
	public synchronized void end(Xid xid, int flags) throws XAException {
		if(xid!=null){
			manager.endTransaction(xid, flags);
			return;
		}
		throw new XAException(XAException.XAER_INVAL);
	}

	public synchronized void start(Xid xid, int flags) throws XAException {
		if (xid != null){
			manager.startTransaction(xid, flags);
			return;
		}		
		throw new XAException(XAException.XAER_INVAL);
	}

	public synchronized void commit(Xid xid, boolean onePhase)
	throws XAException {
		if(xid!=null){
			// onePhase is passed through, so the pooled connection decides between one-phase and
			// two-phase commit.
			manager.commitTransaction(xid, onePhase);
			return;
		}		
		throw new XAException(XAException.XAER_INVAL);
	}

}
