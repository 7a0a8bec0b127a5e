package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of a PooledXAConnection: each call is handed to the connection, which keeps the
 * branch; the transaction timeout (seconds, 0 for none) is read by the connection when a branch
 * starts.
 */
class PooledXAResource implements XAResource {
    private final PooledXAConnection connection;
    private int timeout;

    PooledXAResource(PooledXAConnection connection) {
        this.connection = connection;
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
        return other instanceof PooledXAResource
                && connection.isSameResource(((PooledXAResource) other).connection);
    }

    public int getTransactionTimeout() throws XAException {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        if (seconds < 0)
            throw new XAException(XAException.XAER_INVAL);
        timeout = seconds;
        return true;
    }
}
