package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of one PooledXAConnection: every call goes to the connection's branch methods.
 * The timeout is in seconds; 0 means branches never expire.
 */
public class XaResourceAdapter implements XAResource {

    private PooledXAConnection connection;
    private int transactionTimeout;

    public XaResourceAdapter(PooledXAConnection connection) {
        this.connection = connection;
    }

    public void start(Xid xid, int flags) throws XAException {
        connection.startTransaction(xid, flags);
    }

    public void end(Xid xid, int flags) throws XAException {
        connection.endTransaction(xid, flags);
    }

    public int prepare(Xid xid) throws XAException {
        return connection.prepare(xid);
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        connection.endBranch(xid, onePhase);
    }

    public void rollback(Xid xid) throws XAException {
        connection.rollback(xid);
    }

    public void forget(Xid xid) throws XAException {
        connection.forgetBranch(xid);
    }

    public Xid[] recover(int flag) throws XAException {
        return connection.recover();
    }

    public boolean isSameRM(XAResource resource) throws XAException {
        return resource instanceof XaResourceAdapter
                && connection.isSameRM(((XaResourceAdapter) resource).connection);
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
