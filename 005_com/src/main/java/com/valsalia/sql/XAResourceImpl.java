package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of a PooledXAConnection: branch calls go to the pooled connection, which keeps
 * the branches in its HxttXADataSource. The timeout, in seconds, starts at the data source's.
 */
class XAResourceImpl implements XAResource {
	private final PooledXAConnection connection;
	private int transactionTimeout;

	XAResourceImpl(PooledXAConnection connection, int transactionTimeout) {
		this.connection = connection;
		this.transactionTimeout = transactionTimeout;
	}

	public void start(Xid xid, int flags) throws XAException {
		connection.start(xid, flags);
	}

	public void end(Xid xid, int flags) throws XAException {
		connection.end(xid, flags);
	}

	public int prepare(Xid xid) throws XAException {
		return connection.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		connection.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException {
		connection.rollback(xid);
	}

	public void forget(Xid xid) throws XAException {
		connection.forget(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		return connection.recover();
	}

	public boolean isSameRM(XAResource other) throws XAException {
		return other instanceof XAResourceImpl
				&& connection.isSameResourceManager(((XAResourceImpl) other).connection);
	}

	public int getTransactionTimeout() throws XAException {
		return transactionTimeout;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		if (seconds < 0) {
			throw new XAException(XAException.XAER_INVAL);
		}
		transactionTimeout = seconds;
		return true;
	}
}
