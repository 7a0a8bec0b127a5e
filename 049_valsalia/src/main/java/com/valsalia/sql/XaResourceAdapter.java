/*
 * Adapts an XAPooledConnection to the XAResource interface. Each transaction call checks that the
 * Xid is not null, throwing XAException with XAER_INVAL if it is, and then forwards to the
 * delegate. The methods that reach the delegate are synchronized, so calls through one adapter run
 * one at a time.
 */
package com.valsalia.sql;

/**
 * 提供对JDBC实现的XA接口的访问
 */
public class XaResourceAdapter implements javax.transaction.xa.XAResource
{
	private XAPooledConnection delegate;
	private int transactionTimeout;
	private boolean active = true;

	public XaResourceAdapter(XAPooledConnection delegate_)
	{
		delegate = delegate_;
	}

	public int getTransactionTimeout() throws javax.transaction.xa.XAException
	{
		return transactionTimeout;
	}

	/**
	 * The timeout is stored and reported back, but false is returned, which under XAResource means
	 * the value was not applied.
	 */
	public boolean setTransactionTimeout(int seconds)
		throws javax.transaction.xa.XAException
	{
		transactionTimeout = seconds;
		return false;
	}

	/**
	 * Two adapters are the same resource manager when their delegates are equal; any other kind of
	 * XAResource is not.
	 */
	public synchronized boolean isSameRM(javax.transaction.xa.XAResource xares)
		throws javax.transaction.xa.XAException
	{
		if (xares instanceof XaResourceAdapter)
		{
			return delegate.equals(((XaResourceAdapter) xares).delegate);
		}
		return false;
	}

	public synchronized javax.transaction.xa.Xid[] recover(int flag)
		throws javax.transaction.xa.XAException
	{
		// Flags are checked bitwise, so a combined TMSTARTRSCAN | TMENDRSCAN is accepted.
		if ((flag & ~(javax.transaction.xa.XAResource.TMSTARTRSCAN
			| javax.transaction.xa.XAResource.TMENDRSCAN)) != javax.transaction.xa.XAResource.TMNOFLAGS)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		// Flags outside TMSTARTRSCAN and TMENDRSCAN were rejected above, so TMNOFLAGS also passes;
		// the delegate is called without the flag.
		return delegate.recover();
	}

	public synchronized void forget(javax.transaction.xa.Xid xid)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		delegate.forget(xid);
	}

	public synchronized int prepare(javax.transaction.xa.Xid xid)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		return delegate.prepare(xid);
	}

	public synchronized void rollback(javax.transaction.xa.Xid xid)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		delegate.rollback(xid);
	}

	public synchronized void end(javax.transaction.xa.Xid xid, int flags)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		delegate.end(xid, flags);
	}

	public synchronized void start(javax.transaction.xa.Xid xid, int flags)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		delegate.start(xid, flags);
	}

	public synchronized void commit(javax.transaction.xa.Xid xid, boolean onePhase)
		throws javax.transaction.xa.XAException
	{
		if (xid == null)
		{
			throw new javax.transaction.xa.XAException(
				javax.transaction.xa.XAException.XAER_INVAL);
		}
		delegate.commit(xid, onePhase);
	}
}
