package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of one PooledXAConnection. Branch work is done by the connection; this object
 * holds the transaction timeout in seconds that the connection reads when a branch starts.
 */
public class XAResourceImpl implements XAResource {
    private PooledXAConnection connection;

    private int transactionTimeout = 0;

    public XAResourceImpl(PooledXAConnection connection) {
        this.connection = connection;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        connection.commit(xid, onePhase);
    }

    public void end(Xid xid, int flags) throws XAException {
        connection.end(xid, flags);
    }

    public void forget(Xid xid) throws XAException {
        connection.forget(xid);
    }

    public int getTransactionTimeout() {
        return transactionTimeout;
    }

    public boolean isSameRM(XAResource other) throws XAException {
        return other instanceof XAResourceImpl
            && connection.isSameResourceManager(((XAResourceImpl) other).connection);
    }

    public int prepare(Xid xid) throws XAException {
        return connection.prepare(xid);
    }

    public Xid[] recover(int flag) throws XAException {
        return connection.recover();
    }

    public void rollback(Xid xid) throws XAException {
        connection.rollback(xid);
    }

    /**
     * Applies to branches started afterwards; zero means no deadline.
     */
    public boolean setTransactionTimeout(int seconds) throws XAException {
        if (seconds < 0) {
            throw new XAException(XAException.XAER_INVAL);
        }
        transactionTimeout = seconds;
        return true;
    }

    public void start(Xid xid, int flags) throws XAException {
        connection.start(xid, flags);
    }
}
