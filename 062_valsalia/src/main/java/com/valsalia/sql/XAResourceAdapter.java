package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of a PooledXAConnection: the transaction manager's calls go to the connection,
 * and the timeout set here is what the connection gives the branches it starts.
 */
class XAResourceAdapter implements XAResource {
    private final PooledXAConnection connection;
    private int timeout;

    XAResourceAdapter(PooledXAConnection connection) {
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
        return other instanceof XAResourceAdapter
                && connection.isSameResourceManager(((XAResourceAdapter) other).connection);
    }

    public int getTransactionTimeout() {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        if (seconds < 0)
            throw new XAException(XAException.XAER_INVAL);
        timeout = seconds;
        return true;
    }
}
