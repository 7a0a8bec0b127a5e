package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA Resource adapter for pooled connection
 * 
 */
public class XaResourceAdapter implements XAResource {

	/**
	 * Constructor of XaResourceAdapter
	 * 
	 * @param srcConnection
	 *            The pooled connection that handles the XA calls
	 */
	public XaResourceAdapter(XaPooledConnection srcConnection) {
		super();
		connection = srcConnection;
	}

	private XaPooledConnection connection;

	private int timeoutSeconds;

	private boolean ready = true;

	/**
	 * Get the transaction timeout
	 * 
	 * @return The transaction timeout
	 */
	@Override
	public int getTransactionTimeout() throws javax.transaction.xa.XAException {
		return timeoutSeconds;
	}

	/**
	 * Stores the timeout in seconds for transactions.
	 * 
	 * @return always false
	 */
	@Override
	public boolean setTransactionTimeout(int seconds)
			throws javax.transaction.xa.XAException {
		// The value is stored and returned by getTransactionTimeout, but returning false tells the
		// caller it was not applied.
		timeoutSeconds = seconds;
		return false;
	}

	/**
	 * Determine whether the owner of this adapter and the adapter passed in are
	 * the same
	 * 
	 * @param xares
	 *            The XA resource adapter to be compared
	 * @return true if they are the same, otherwise false
	 */
	@Override
	public synchronized boolean isSameRM(XAResource xares)
			throws javax.transaction.xa.XAException {
		// Two adapters are the same resource manager only when their pooled connections share a data source.
		// Any other XAResource implementation never matches.
		if (xares instanceof XaResourceAdapter) {
			return connection.isSameResource(((XaResourceAdapter) xares).connection);
		}

		return false;
	}

	/**
	 * Obtain the list of recoverable xids from the connection.
	 * 
	 * @param flags
	 *            TMSTARTRSCAN, TMENDRSCAN or TMNOFLAGS
	 * @return the recoverable xids
	 */
	@Override
	public synchronized Xid[] recover(int flags)
			throws javax.transaction.xa.XAException {
		// Flags are checked bitwise, so a combined TMSTARTRSCAN | TMENDRSCAN is accepted.
		// The flags are not passed on, so every scan call returns the full list.
		if ((flags & ~(TMSTARTRSCAN | TMENDRSCAN)) != TMNOFLAGS)
			throw new XAException(XAException.XAER_INVAL);
		return connection.recover();
	}

	/**
	 * Prepare the resource which is associated with an xid.
	 * 
	 * @param xid
	 *            The xid to be prepared
	 * @return the connection's prepare result
	 */
	@Override
	public synchronized int prepare(Xid xid)
			throws javax.transaction.xa.XAException {
		// A null xid is rejected with XAER_INVAL before reaching the connection, as in every xid
		// method here.
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		return connection.prepare(xid);
	}

	/**
	 * Forget a heuristically completed xid.
	 * 
	 * @param xid
	 *            The xid to be forgotten
	 */
	@Override
	public synchronized void forget(Xid xid)
			throws javax.transaction.xa.XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		connection.forget(xid);
	}

	/**
	 * Roll back the changes associated with the given xid.
	 * 
	 * @param xid
	 *            The transaction XID to be rolled back
	 */
	@Override
	public synchronized void rollback(Xid xid)
			throws javax.transaction.xa.XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		connection.rollback(xid);
	}

	/**
	 * End the work performed on behalf of the given xid.
	 * 
	 * @param xid
	 *            A global transaction identifier associated with the
	 *            resource
	 * @param flags
	 *            One of TMSUSPEND, TMFAIL, or TMSUCCESS
	 */
	@Override
	public synchronized void end(Xid xid, int flags)
			throws javax.transaction.xa.XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		// The flags reach the connection without being checked here.
		connection.end(xid, flags);
	}

	/**
	 * Associate the resource with a transaction xid.
	 * 
	 * @param xid
	 *            A global transaction identifier to be associated with the
	 *            resource
	 * @param flags TMNOFLAGS, TMRESUME,TMJOIN.
	 */
	@Override
	public synchronized void start(Xid xid, int flags)
			throws javax.transaction.xa.XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		// The flags reach the connection without being checked here.
		connection.start(xid, flags);
	}

	/**
	 * Commit the transaction that xid indicates.
	 * 
	 * @param xid
	 *            The transaction XID to be committed
	 * @param onePhase
	 *            true if the one phase option is required
	 */
	@Override
	public synchronized void commit(Xid xid, boolean onePhase)
			throws javax.transaction.xa.XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		connection.commit(xid, onePhase);
	}
}
