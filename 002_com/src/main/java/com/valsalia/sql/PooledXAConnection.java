/*
 * Wraps one user's access to a data source, serving both a local JDBC handle and an XA transaction
 * participant. getConnection hands out a LogicalConnection, closing any earlier one. That handle
 * calls back getConnection(LogicalConnection), which returns the attached transaction branch's
 * connection when there is one, and otherwise a lazily opened physical connection. The protected
 * XA methods move TransactionBranch objects through numeric states kept in the data source, most
 * of them locking this object and then the data source. The Runnable loop sleeps until some branch
 * gets a timeout, then repeatedly asks the data source to roll back expired branches; close wakes
 * it so it returns.
 */
package com.valsalia.sql;

import com.valsalia.collect.DateTimeConverter;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA connection
 */
public class PooledXAConnection extends ConnectionEventSupport implements ConnectionSource,
        XAConnection, Runnable {

    // data source that supplies the physical connections
    private HxttXADataSource dataSource;

    /**
     * The user and password are passed to dataSource.getConnection whenever a physical connection
     * is opened, in local mode or for a new branch.
     */
    private String user;

    private String password;

    /**
     * Created on the first getXAResource call and dropped by close, so every call before close
     * returns the same adapter.
     */
    private XaResourceAdapter xaResource;

    /**
     * Only the handle this refers to is served by getConnection(LogicalConnection); it is replaced
     * on each getConnection() and cleared when the handle is closed.
     */
    private WeakReference connectionRef;

    /**
     * Local-mode connection, opened on first use; start hands it over to a new branch and sets
     * this to null, so later local use opens a fresh one.
     */
    private Connection physicalConnection;

    /**
     * Non-null while a branch is attached; it switches getConnection(LogicalConnection) to the
     * branch connection in global mode.
     */
    private TransactionBranch branch;

    private boolean closed;

    // interval between two expiry checks
    private long timeoutMillis = 60000L;

    /**
     * Earliest deadline in milliseconds among branches started here with a timeout; 0 means none,
     * which keeps run waiting.
     */
    private long expiryTime;
    
    /**
     * Copied into each branch created by start; prepare commits such branches at once.
     */
    private boolean globalTransaction;

    /**
     * Notifies others of an error.
     * 
     * @param ex
     *            the error
     */
    public void onError(SQLException ex) {
        // The lock is held only for the emptiness check; the event is built and fired outside it.
        synchronized (listeners) {
            if (listeners.size() == 0)
                return;
        }

        fireConnectionEvent(new ConnectionEvent(this, ex));
    }

    protected String getUser() {
        return user;
    }

    protected String getPassword() {
        return password;
    }

    /**
     * Constructs a pooled connection.
     * 
     * @param dataSource
     *            the data source that supplies physical connections
     * @param user
     *            the user name
     * @param password
     *            the password
     */
    public PooledXAConnection(HxttXADataSource dataSource, String user,
            String password) {
        this.dataSource = dataSource;
        this.user = user;
        this.password = password;
        this.physicalConnection = null;
        this.branch = null;
    }

    public Connection getConnection(LogicalConnection logical)
            throws SQLException {
        // A stale handle, one replaced by a later getConnection() or whose weak reference was
        // cleared, gets null instead of a connection.
        Object log = connectionRef == null ? null
                : connectionRef.get();

        if (log != logical)
            return null;

        synchronized (this) {
            // In global mode auto-commit is switched off again on every request, so the handle
            // can't commit the branch's work by itself.
            if (branch != null) {
                logical.setGlobalTransaction(true);

                if (branch.connection != null) {
                    branch.connection.setAutoCommit(false);
                }

                return branch.connection;
            } else {
                // Opened on first use and reused until close or until start moves it into a
                // branch.
                if (physicalConnection == null) {
                    physicalConnection = dataSource.getConnection(user,
                            password);
                }
                logical.setGlobalTransaction(false);
                return physicalConnection;
            }
        }
    }

    public synchronized XAResource getXAResource() throws SQLException {
        if (xaResource == null)
            xaResource = new XaResourceAdapter(this);

        return xaResource;
    }

    /**
     * Returns at once on a second call; otherwise it closes the logical handle, then the physical
     * connection, then drops listeners and the attached branch.
     */
    public synchronized void close() throws SQLException {
        if (closed)
            return;

        closeLogicalConnection();

        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }

        synchronized (listeners) {
            listeners.clear();
        }

        // The attached branch is released from the data source by its xid, and the field is
        // cleared.
        if (branch != null) {
            dataSource.releaseBranch(branch.xid);
            branch = null;
        }

        // closed and expiryTime are set before notify, so the waiting run loop leaves its wait and
        // returns on the closed check.
        closed = true;
        this.expiryTime = 0;
        this.notify();
        xaResource = null;
    }

    protected void finalize() {
        try {
            close();
        } catch (SQLException e) {
        }
    }

    // -- Runnable -------------------------------------------------------------

    public void run() {
        // Each pass waits for a deadline, sleeps timeoutMillis, and then either loops again or
        // asks for expired branches to be rolled back.
        for (;;) {
            try {
                synchronized (this) {
                    while (expiryTime == 0 && !closed)
                        this.wait();
                }
            } catch (InterruptedException e) {
            }

            if (closed)
                return;

            try {
                // For example, with a deadline of 100000 and a wake at 70000, the check below
                // fails and the loop sleeps again; at 130000 rollbackExpired runs.
                Thread.sleep(timeoutMillis);
                if (closed)
                    return;
            } catch (InterruptedException e) {
            }

            long current = DateTimeConverter.currentMillis();

            if (current < expiryTime)
                continue;

            try {
                synchronized (this) {
                    // The value returned becomes the next deadline; a 0 sends the loop back to
                    // waiting.
                    expiryTime = dataSource.rollbackExpired(current);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // -- XAConnection ---------------------------------------------------------

    public synchronized Connection getConnection() throws SQLException {
        // only one client may use the Connection at a time
        closeLogicalConnection();

        Connection logical = newLogicalConnection();
        // The weak reference lets an abandoned handle be collected; after that
        // getConnection(LogicalConnection) answers null.
        connectionRef = new WeakReference(logical);
        return logical;
    }

    /**
     * Overridable factory for the handle returned by getConnection().
     */
    protected Connection newLogicalConnection() {
        return new LogicalConnection(this, this);
    }

    // -- local implementation ------------------------------------------------

    private void closeLogicalConnection() throws SQLException {
        LogicalConnection logical = connectionRef == null ? null
                : (LogicalConnection) connectionRef.get();

        if (logical != null) {
            logical.doClose(false);
            connectionRef = null;
        }
    }

    /**
     * Used in the XA methods, which can throw only XAException, so a failure closing the handle is
     * dropped.
     */
    private void closeQuietly() {
        try {
            closeLogicalConnection();
        } catch (SQLException e) {
        }
    }

    /**
     * Only one branch may be attached at a time; a second start without end fails with
     * XAER_OUTSIDE.
     */
    protected synchronized void start(Xid xid, int flags) throws XAException {
        if (branch != null)
            throw new XAException(XAException.XAER_OUTSIDE);

        // The data source is locked while branches are looked up, created and registered, as
        // forget, prepare, commit and rollback also do.
        synchronized (dataSource) {
            switch (flags) {
            case XAResource.TMNOFLAGS:
                dataSource.findBranch(xid, false);

                try {
                    Connection physical;

                    // The local connection moves into the branch with auto-commit off, and the
                    // field is cleared so local mode no longer shares it.
                    if (physicalConnection != null) {
                        physicalConnection.setAutoCommit(false);
                        physical = this.physicalConnection;
                        this.physicalConnection = null;
                    } else {
                        physical = dataSource.getConnection(user, password);
                    }

                    branch = new TransactionBranch(physical);

                    // The timeout is in seconds: with 30 at now 1000000 the branch expires at
                    // 1030000.
                    if (xaResource.getTransactionTimeout() != 0) {
                        // global connection uses the timeout specified by the
                        // user
                        branch.expireTime = DateTimeConverter.currentMillis()
                                + xaResource.getTransactionTimeout() * 1000;

                        // The first deadline wakes the run loop; later ones only lower expiryTime
                        // when they are earlier.
                        if (expiryTime == 0) {
                            expiryTime = branch.expireTime;
                            this.notify();
                        } else {
                            if (branch.expireTime < expiryTime)
                                expiryTime = branch.expireTime;
                        }
                    }

                    branch.xid = xid;
                    branch.suspended = false;
                    branch.globalTransaction = this.globalTransaction;
                    branch.setState(0);
                    dataSource.registerBranch(branch);
                } catch (SQLException err) {
                    err.printStackTrace();
                    throw new XAException(XAException.XAER_RMERR);
                }
                break;

            case XAResource.TMRESUME:
            case XAResource.TMJOIN:
                // Resume and join reattach an existing branch found by its xid instead of opening
                // a connection.
                branch = dataSource.findBranch(xid, true);
                break;

            default:
                throw new XAException(XAException.XAER_INVAL);
            }
        }
    }

    /**
     * All three accepted flags take the same path: check the attached branch and its state, then
     * detach it.
     */
    protected synchronized void end(Xid xid, int flags) throws XAException {
        switch (flags) {
        case XAResource.TMSUCCESS:
        case XAResource.TMSUSPEND:
        case XAResource.TMFAIL:
            if (branch == null)
                throw new XAException(XAException.XAER_PROTO);

            if (!branch.xid.equals(xid))
                throw new XAException(XAException.XAER_NOTA);

            // The state comes from the data source's record of the xid; 4 is reported as
            // XA_RBTIMEOUT and any other value but 0 as a protocol error.
            int state = dataSource.findBranch(xid, true).getState();

            if (state == 4)
                throw new XAException(XAException.XA_RBTIMEOUT);
            else if (state != 0)
                throw new XAException(XAException.XAER_PROTO);

            // Detaching and closing the logical handle makes the next getConnection fall back
            // to local mode.
            branch = null;
            closeQuietly();
            break;

        default:
            throw new XAException(XAException.XAER_INVAL);
        }
    }

    /**
     * If this connection still holds the branch it is detached first; then it is released and its
     * connection closed.
     */
    protected synchronized void forget(Xid xid) throws XAException {
        synchronized (dataSource) {
            TransactionBranch b = dataSource.findBranch(xid, true);

            if (branch == b) {
                branch = null;
                closeQuietly();
            }

            dataSource.releaseBranch(xid);
            b.closeConnection();
        }
    }

    /**
     * Detaches the branch if it is the attached one, so its handle can't be used after prepare.
     */
    protected synchronized int prepare(Xid xid) throws XAException {
        if (branch != null && branch.xid.equals(xid)) {
            closeQuietly();
            branch = null;
        }

        synchronized (dataSource) {
            TransactionBranch b = dataSource.findBranch(xid, true);
            int state = b.getState();

            if (state == 4)
                throw new XAException(XAException.XA_RBROLLBACK);

            try {
                // A branch flagged global commits its connection here and moves to 7, which commit
                // later only completes; others move to 2.
                if (b.globalTransaction) {
                    b.connection.commit();
                    b.setState(7);
                } else {
                    b.setState(2);
                }
            } catch (SQLException ex) {
                // On a failed commit the branch goes to state 6 and the caller gets XA_RBROLLBACK;
                // otherwise prepare returns XA_OK.
                b.setState(6);
                throw new XAException(XAException.XA_RBROLLBACK);
            }

            return XAResource.XA_OK;
        }
    }

    protected synchronized void commit(Xid xid, boolean onePhase)
            throws XAException {
        synchronized (dataSource) {
            TransactionBranch b = dataSource.findBranch(xid, true);

            if (branch == b) {
                branch = null;
                closeQuietly();
            }

            try {
                switch (b.getState()) {
                // States 0 and 3 may be committed only in one phase; they then fall through to the
                // same commit as state 2.
                case 0:
                case 3:
                    if (!onePhase)
                        throw new XAException(XAException.XAER_PROTO);
                    // a one-phase commit goes on like a prepared branch

                case 2:
                    try {
                        b.commitConnection();
                    } catch (SQLException ex) {
                        // A failed commit closes the connection and releases the branch before
                        // reporting XA_HEURRB.
                        b.closeConnection();
                        dataSource.releaseBranch(xid);
                        throw new XAException(XAException.XA_HEURRB);
                    }
                    break;

                case 4:
                    throw new XAException(XAException.XA_HEURRB);

                // State 7 was committed during prepare, so only complete is called.
                case 7:
                    b.complete();
                    break;

                default:
                    throw new XAException(XAException.XAER_PROTO);
                }

                // The branch is released only after one of the successful cases.
                dataSource.releaseBranch(xid);
            } catch (XAException ex) {
                throw ex;
            }
        }
    }

    protected synchronized void rollback(Xid xid) throws XAException {
        synchronized (dataSource) {
            TransactionBranch b = dataSource.findBranch(xid, true);

            if (branch == b) {
                branch = null;
                closeQuietly();
            }

            try {
                switch (b.getState()) {
                // In states 0, 2 and 9 the connection is closed and the branch released.
                case 0:
                case 2:
                case 9:
                    b.closeConnection();
                    dataSource.releaseBranch(xid);
                    break;

                // State 3 is released but still reported as XAER_RMERR.
                case 3:
                    dataSource.releaseBranch(xid);
                    throw new XAException(XAException.XAER_RMERR);

                // State 7 was set by prepare after committing, so the rollback is refused with
                // XA_HEURCOM.
                case 7:
                    throw new XAException(XAException.XA_HEURCOM);

                default:
                    throw new XAException(XAException.XAER_PROTO);
                }
            } catch (XAException ex) {
                throw ex;
            }
        }
    }

    /**
     * Two connections count as one resource manager when they share the same data source instance.
     */
    protected synchronized boolean isSameRM(PooledXAConnection xaRes)
            throws XAException {
        if (xaRes instanceof PooledXAConnection)
            return dataSource == xaRes.dataSource;
        else
            return false;
    }

    protected synchronized Xid[] recover() throws XAException {
        return dataSource.getPreparedXids();
    }

    /**
     * Affects only branches started afterwards, since start copies the flag into each new branch.
     */
    protected void setGlobalTransaction(boolean globalTransaction) {
        this.globalTransaction = globalTransaction;
    }
    /**
     * Statement listeners have their own lock, separate from the connection event listeners.
     */
    private final com.valsalia.collect.ObjectList statementListeners = new com.valsalia.collect.ObjectList();

    /** Kept for the prepared statements of this connection's handle. */
    public void addStatementEventListener(javax.sql.StatementEventListener listener) {
        synchronized (statementListeners) {
            // Registering the same listener twice keeps a single entry.
            if (!statementListeners.contains(listener))
                statementListeners.add(listener);
        }
    }

    public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
        synchronized (statementListeners) {
            statementListeners.remove(listener);
        }
    }
}
