package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XA resource of a pooled XA connection: the transaction manager's calls go to the
 * connection, which keeps the branches.
 */
class XAResourceImpl implements XAResource {
	private final PooledXAConnection connection;
	private int transactionTimeout;

	XAResourceImpl(PooledXAConnection connection) {
		this.connection = connection;
	}

	/** In seconds; 0 for none. */
	public int getTransactionTimeout() throws XAException {
		return transactionTimeout;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);
		transactionTimeout = seconds;
		return true;
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		return xares instanceof XAResourceImpl && connection.isSameRM(((XAResourceImpl) xares).connection);
	}

	/** The prepared branches are all returned at the start of a scan, none at its end. */
	public Xid[] recover(int flag) throws XAException {
		if ((flag & XAResource.TMSTARTRSCAN) == 0 && flag != XAResource.TMNOFLAGS)
			return new Xid[0];
		return connection.recover();
	}

	public int prepare(Xid xid) throws XAException {
		return connection.prepare(xid);
	}

	public void forget(Xid xid) throws XAException {
		connection.forget(xid);
	}

	public void rollback(Xid xid) throws XAException {
		connection.rollback(xid);
	}

	public void end(Xid xid, int flags) throws XAException {
		connection.end(xid, flags);
	}

	public void start(Xid xid, int flags) throws XAException {
		connection.start(xid, flags);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		connection.commit(xid, onePhase);
	}
}
