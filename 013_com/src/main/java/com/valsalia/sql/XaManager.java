package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * An XA connection: one physical connection, and the transaction branches its XAResource
 * starts, ends, prepares and commits or rolls back on it. The branches are kept by the data
 * source, which releases them.
 */
public class XaManager extends PooledConnectionBase implements XAConnection {
    private final HxttXADataSource dataSource;
    private final Connection physical;

    public XaManager(HxttXADataSource dataSource, String user, String password) throws SQLException {
        this.dataSource = dataSource;
        this.physical = dataSource.getConnection(user, password);
    }

    public XAResource getXAResource() {
        return new XaResourceAdapter(this);
    }

    public Connection getConnection() throws SQLException {
        return new LogicalConnection(this, physical);
    }

    public void close() throws SQLException {
        physical.close();
    }

    private static XAException error(int code, Exception cause) {
        XAException e = new XAException(code);
        e.initCause(cause);
        return e;
    }

    /** Starts a branch, or joins or resumes one (TMJOIN, TMRESUME). */
    void start(Xid xid, int flags) throws XAException {
        try {
            dataSource.rollbackTimedOut(System.currentTimeMillis());
        } catch (SQLException e) {
            throw error(XAException.XAER_RMERR, e);
        }
        if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0) {
            dataSource.findXaConnection(xid, true).setState(1);
            return;
        }
        if (flags != XAResource.TMNOFLAGS) {
            throw new XAException(XAException.XAER_INVAL);
        }
        dataSource.findXaConnection(xid, false);
        int timeout = dataSource.getTransactionTimeout();
        XaBranch branch = new XaBranch(xid, physical,
                timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0);
        try {
            physical.setAutoCommit(false);
        } catch (SQLException e) {
            throw error(XAException.XAER_RMERR, e);
        }
        dataSource.registerXaConnection(branch);
    }

    /** Ends the work on a branch; TMFAIL marks it for rollback only. */
    void end(Xid xid, int flags) throws XAException {
        XaBranch branch = dataSource.findXaConnection(xid, true);
        if (branch.timedOut) {
            throw new XAException(XAException.XA_RBTIMEOUT);
        }
        branch.setState(flags == XAResource.TMFAIL ? 5 : 3);
    }

    int prepare(Xid xid) throws XAException {
        XaBranch branch = dataSource.findXaConnection(xid, true);
        if (branch.getState() == 5) {
            throw new XAException(XAException.XA_RBROLLBACK);
        }
        if (branch.getState() != 3) {
            throw new XAException(XAException.XAER_PROTO);
        }
        branch.setState(2);
        return XAResource.XA_OK;
    }

    /** Commits a prepared branch, or an ended one in one phase. */
    void commit(Xid xid, boolean onePhase) throws XAException {
        XaBranch branch = dataSource.findXaConnection(xid, true);
        int state = branch.getState();
        if (state == 5) {
            rollback(xid);
            throw new XAException(XAException.XA_RBROLLBACK);
        }
        if (onePhase ? state != 3 && state != 2 : state != 2) {
            throw new XAException(XAException.XAER_PROTO);
        }
        try {
            branch.connection.commit();
        } catch (SQLException e) {
            throw error(XAException.XAER_RMERR, e);
        }
        dataSource.releaseXaConnection(xid);
    }

    void rollback(Xid xid) throws XAException {
        XaBranch branch = dataSource.findXaConnection(xid, true);
        try {
            branch.connection.rollback();
        } catch (SQLException e) {
            throw error(XAException.XAER_RMERR, e);
        }
        dataSource.releaseXaConnection(xid);
    }

    void forget(Xid xid) throws XAException {
        dataSource.findXaConnection(xid, true);
        dataSource.releaseXaConnection(xid);
    }

    Xid[] recover() {
        return dataSource.recoverXids();
    }

    /** Two XA connections share a resource manager when they come from the same data source. */
    public boolean equals(Object o) {
        return o instanceof XaManager && ((XaManager) o).dataSource == dataSource;
    }

    public int hashCode() {
        return System.identityHashCode(dataSource);
    }
}
