/*
 * XAResource that forwards each transaction call to its PooledXAConnection and rejects a null Xid
 * with XAException(-5), the standard XAER_INVAL code. Every transaction method except the two
 * timeout methods is synchronized on this resource. The timeout is only stored and read back, and
 * setTransactionTimeout reports false, which in the XAResource contract means the timeout was not
 * applied.
 */
package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class TransactionResource implements XAResource {

    private PooledXAConnection connection;

    /**
     * Seconds, kept here only; it is not passed to the connection.
     */
    private int timeout;

    private boolean enabled = true;

    public TransactionResource(PooledXAConnection conn) {
        this.connection = conn;
    }

    public int getTransactionTimeout() throws XAException {
        return this.timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        this.timeout = seconds;
        return false;
    }

    /**
     * Two resources share a resource manager when their connections are equal by equals.
     */
    public synchronized boolean isSameRM(XAResource resource) throws XAException {
        if (resource instanceof TransactionResource) {
            return this.connection.equals(((TransactionResource) resource).connection);
        }
        return false;
    }

    public synchronized Xid[] recover(int flags) throws XAException {
        // Accepts TMSTARTRSCAN, TMENDRSCAN, both together, or TMNOFLAGS.
        if ((flags & ~(16777216 | 8388608)) == 0) {
            return this.connection.recover();
        }
        // Any other flag bit is rejected as XAER_INVAL.
        throw new XAException(-5);
    }

    public synchronized int prepare(Xid xid) throws XAException {
        if (xid != null) {
            // Returns the connection's prepare vote unchanged.
            return this.connection.prepare(xid);
        }
        throw new XAException(-5);
    }

    public synchronized void forget(Xid xid) throws XAException {
        if (xid != null) {
            this.connection.forget(xid);
        } else {
            throw new XAException(-5);
        }
    }

    public synchronized void rollback(Xid xid) throws XAException {
        if (xid != null) {
            this.connection.rollback(xid);
        } else {
            throw new XAException(-5);
        }
    }

    public synchronized void end(Xid xid, int flags) throws XAException {
        if (xid != null) {
            this.connection.end(xid, flags);
        } else {
            throw new XAException(-5);
        }
    }

    public synchronized void start(Xid xid, int flags) throws XAException {
        if (xid != null) {
            this.connection.start(xid, flags);
        } else {
            throw new XAException(-5);
        }
    }

    public synchronized void commit(Xid xid, boolean commit) throws XAException {
        if (xid != null) {
            // The boolean is XAResource's one-phase flag, forwarded as given.
            this.connection.commit(xid, commit);
        } else {
            throw new XAException(-5);
        }
    }
}
