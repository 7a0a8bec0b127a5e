/*
 * Lets a pool hand out one logical connection handle at a time, routed either to an idle physical
 * connection or to the connection of the global transaction branch currently bound here. The XA
 * methods start, end, prepare, commit, rollback and forget create, bind, move between states and
 * remove TransactionContext branches kept in the data source. Branch work holds this object's
 * monitor and, for branch lookups, the data source's lock. A background run loop uses the same
 * monitor to wait for the earliest branch timeout and ask the data source to expire branches.
 * getXAResource must be called before a new branch is started, because start reads the timeout
 * from that resource.
 */
package com.valsalia.sql;

import com.dorlafen.global.Clock;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.StatementEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class PooledXAConnection extends PooledConnectionSupport implements XAConnection, Runnable {
    
    /**
     * The data source that supplies the actual connections.
     */
    private HxttXADataSource dataSource;

    /**
     * Connection credentials
     */
    private String user, password;

    /**
     * Created by the first getXAResource call and set back to null by close; start reads the
     * transaction timeout from it.
     */
    private TransactionResource xaResource;

    /**
     * the current connection handle
     */
    private WeakReference currentHandleRef;

    /**
     * The actual connection used outside a global transaction.
     */
    private Connection physicalConnection;

    /** 
     * The branch of a global transaction bound to this connection.
     */
    private TransactionContext currentBranch;

    /**
     * Set once by close; it makes later close calls return at once and ends the run loop.
     */
    private boolean closed;

    /**
     * Scanning interval in milliseconds.
     */
    private long checkIntervalMs = 60000;

    /**
     * The earliest time a TransactionContext is expired.
     */
    private long expireTime;

    /**
     * Copied into the finished field of each branch that start creates afterwards; prepare commits
     * a finished branch at once instead of only marking it prepared.
     */
    private boolean transactionFlag;

    /**
     * No event is built when no listener is registered; the listener lock is held only for the
     * size check, so the event is fired outside it.
     */
    @Override
    protected void onConnectionError(SQLException sqle) {
        synchronized (connectionListeners) {
            if (connectionListeners.getSize() == 0)
                return;
        }
        fireConnectionEvent(new ConnectionEvent(this, sqle));
    }

    /**
     * Same listener-count shortcut as onConnectionError, applied to statement listeners.
     */
    @Override
    protected void onStatementError(PreparedStatement pstmt, SQLException sqle) {
        synchronized (statementListeners) {
            if (statementListeners.getSize() == 0)
                return;
        }
        fireStatementEvent(new StatementEvent(this, pstmt, sqle));
    }

    protected String getUser() {
        return user;
    }

    protected String getPassword() {
        return password;
    }

    /**
     * Opens nothing; the physical connection is obtained later by getConnectionFor or by start.
     */
    public PooledXAConnection(HxttXADataSource dataSource,
            String user, String password) {
        this.dataSource = dataSource;
        this.user = user;
        this.password = password;
        this.physicalConnection = null;
        this.currentBranch = null;
    }

    /**
     * A handle that getConnection has replaced, or that has been closed, gets null, so only the
     * current handle reaches a real connection. Inside a branch the handle is marked global and
     * gets the branch connection with auto-commit off. Outside one it gets the shared physical
     * connection, opened on first use.
     */
    protected Connection getConnectionFor(
            GlobalTransactionConnection gtc) throws SQLException {
        // A cleared weak reference yields null, which never equals a live handle.
        if ((currentHandleRef == null ? null : (GlobalTransactionConnection)currentHandleRef.get()) != gtc) {
            return null;
        }
        TransactionContext curTC;
        // The branch check and the lazy open run under this monitor, the same lock start, end and
        // the other XA methods hold while changing currentBranch or physicalConnection.
        synchronized (this) {
            if ((curTC = currentBranch) != null) {
                gtc.setGlobalTransaction(true);
                // A branch without a connection makes this method return null without touching
                // auto-commit.
                if (curTC.connection != null) {
                    curTC.connection.setAutoCommit(false);
                }
                return curTC.connection;
            } else {
                if (physicalConnection == null) // lazy initialize
                {
                    physicalConnection = dataSource.getConnection(user, password);
                }
                gtc.setGlobalTransaction(false);
                return physicalConnection;
            }
        }
    }

    /**
     * After close this is null again, so a later call builds a fresh resource.
     */
    @Override
    public synchronized XAResource getXAResource() throws SQLException {
        if (xaResource == null)
            xaResource = new TransactionResource(this);
        return xaResource;
    }

    @Override
	public synchronized void close() throws SQLException {
        // Repeated close calls return at once. The handle is closed before the physical connection
        // it may use, and any bound branch is removed from the data source and rolled back.
        if (closed)
            return;
        closeCurrentHandle();
        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }
        // Each listener list is cleared under its own lock, the lock that the error callbacks
        // check.
        synchronized (connectionListeners) {
            connectionListeners.clear();
        }
        synchronized (statementListeners) {
            statementListeners.clear();
        }
        if (currentBranch != null) {
            dataSource.removeBranch(currentBranch.xid);
            currentBranch.rollback();
            currentBranch = null;
        }
        closed = true;
        expireTime = 0;
        // Wakes the run loop waiting on this monitor so it sees closed and stops.
        notify();
        xaResource = null;
    }

    /**
     * Errors from close during garbage collection are ignored.
     */
    @Override
    protected void finalize() {
        try {
            close();
        } catch (SQLException e) {
        }
    }

    // Implement from Runnable

    @Override
    public void run() {
        // Each pass waits until a timeout is scheduled or the connection closes, sleeps one
        // interval, and then, if the earliest expiry has passed, asks the data source to expire
        // branches. The expiry it returns is stored as the next one. Example: a 30-second timeout
        // started at t=0 sets expireTime to 30000. The loop wakes, sleeps until about 60000, sees
        // 60000 ≥ 30000 and calls expireBranches(60000).
        for (;;) {
            try {
                synchronized (this) {
                    while (expireTime == 0 && !closed)
                        wait();
                }
            } catch (InterruptedException ie) {
            }

            // Checked after the wait because close uses notify to wake this loop.
            if (closed)
                break;
            try {
                // An interrupted sleep is ignored, and the expiry check just runs early.
                Thread.sleep(checkIntervalMs);
                if (closed)
                    break;
            } catch (InterruptedException ie) {
            }
            long curTime = Clock.now();
            // Too early: the loop goes round and sleeps again without waiting, because expireTime
            // is still nonzero.
            if (curTime < expireTime)
                continue;
            // Written under the lock that start() holds to lower it.
            try {
                synchronized (this) {
                    expireTime = dataSource.expireBranches(curTime);
                }
            } catch (Exception x) {
                // On failure expireTime keeps its old value, so the next pass tries again.
                x.printStackTrace();
            }
        }
    }

    // Implement from XAConnection

    @Override
    public synchronized Connection getConnection() throws SQLException {
        // Only one handle is live at a time. The old one is closed first, and the new one is held
        // only weakly, so a handle dropped without close stops being current once it is collected.
        closeCurrentHandle();
        Connection handle = newConnectionHandle();
        currentHandleRef = new WeakReference(handle);
        return handle;
    }

    /**
     * closeCurrentHandle and getConnectionFor cast the result to GlobalTransactionConnection, so
     * an override must return that type.
     */
    protected Connection newConnectionHandle() {
        return new GlobalTransactionConnection(this, this);
    }

    /**
     * Closes the handle with closeConnection(false) and forgets it; nothing happens if no handle
     * was made or it was already collected.
     */
    private void closeCurrentHandle() throws SQLException {
        GlobalTransactionConnection gtc;
        if ((gtc = (GlobalTransactionConnection)(currentHandleRef == null ?
                null : currentHandleRef.get())) != null) {
            gtc.closeConnection(false);
            currentHandleRef = null;
        }
    }

    /**
     * Used by the XA methods, which can only throw XAException, so close errors are dropped.
     */
    private void closeHandleQuietly() {
        try {
            closeCurrentHandle();
        } catch (SQLException e) {
        }
    }

    // Implementation for XA methods

    protected synchronized void start(Xid xid, int flags)
                                throws XAException {
        // A pooled connection holds one branch at a time; a second start before end fails with
        // XAER_OUTSIDE.
        if (currentBranch != null)
            throw new XAException(XAException.XAER_OUTSIDE);
        TransactionContext tc;
        // Branch creation and lookup run under the data source lock, which forget, prepare, commit
        // and rollback also take here.
        synchronized (dataSource) {
            switch (flags) {
                case XAResource.TMNOFLAGS:
                    dataSource.getBranch(xid, false);
                    try {
                        Connection conn;
                        // An idle physical connection is given to the branch with auto-commit off
                        // and the field is cleared, so getConnectionFor opens a fresh one once the
                        // branch is gone.
                        if (physicalConnection != null) {
                            physicalConnection.setAutoCommit(false);
                            conn = physicalConnection;
                            physicalConnection = null;
                        } else {
                            conn = dataSource.getConnection(user, password);
                        }
                        tc = new TransactionContext(conn);
                        currentBranch = tc;
                        // A zero timeout means the branch never expires. Otherwise the timeout is
                        // multiplied by 1000 and added to Clock.now(): a timeout of 30 at
                        // now()=5000 gives 35000. The first timeout sets expireTime and wakes the
                        // run loop; later ones only lower it.
                        if (this.xaResource.getTransactionTimeout() != 0) {
                            tc.timeout = Clock.now() +
                                    this.xaResource.getTransactionTimeout() *
                                    1000;
                            if (expireTime == 0) {
                                expireTime = tc.timeout;
                                notify();
                            } else if (tc.timeout < expireTime)
                                expireTime = tc.timeout;
                        }
                        tc.xid = xid;
                        tc.readOnly = false;
                        // end accepts only state 0, so a branch must be set to 0 before it is
                        // registered.
                        tc.finished = transactionFlag;
                        tc.setState(0);
                        dataSource.addBranch(tc);
                    } catch (SQLException e) {
                        // Printed, then reported as XAER_RMERR.
                        e.printStackTrace();
                        throw new XAException(XAException.XAER_RMERR);
                    }
                    break;
                // Binds this connection to the branch the data source holds for xid; no connection
                // is opened, and the handle then works on that branch connection.
                case XAResource.TMRESUME:
                case XAResource.TMJOIN:
                    currentBranch = dataSource.getBranch(xid, true);
                    break;
                default:
                    throw new XAException(XAException.XAER_INVAL);
            }
        }
    }

    /**
     * Success, fail and suspend are handled alike. The branch must be the one held here and be in
     * state 0. Then it is unbound and the handle closed, so further work needs a new
     * getConnection. State 4 is reported as XA_RBTIMEOUT.
     */
    protected synchronized void end(Xid xid, int flags)
            throws XAException {
        switch (flags) {
            case XAResource.TMSUCCESS:
            case XAResource.TMFAIL:
            case XAResource.TMSUSPEND:
                if (currentBranch == null)
                    throw new XAException(XAException.XAER_PROTO);
                if (!currentBranch.xid.equals(xid))
                    throw new XAException(XAException.XAER_NOTA);
                TransactionContext branch = dataSource.getBranch(xid, true);
                int state = branch.getState();
                if (state == 4)
                    throw new XAException(XAException.XA_RBTIMEOUT);
                else if (state != 0)
                    throw new XAException(XAException.XAER_PROTO);
                currentBranch = null;
                closeHandleQuietly();
                break;
            default:
                throw new XAException(XAException.XAER_INVAL);
        }
    }

    /**
     * The branch is removed and rolled back whatever its state, after being unbound if this
     * connection holds it.
     */
    protected synchronized void forget(Xid xid)
            throws XAException {
        synchronized (dataSource) {
            TransactionContext branch;
            branch = dataSource.getBranch(xid, true);
            if (currentBranch == branch) {
                currentBranch = null;
                closeHandleQuietly();
            }
            dataSource.removeBranch(xid);
            branch.rollback();
        }
    }

    /**
     * A branch still held here is unbound first. State 4 fails with XA_RBROLLBACK. A finished
     * branch is committed now and set to 7, and any other branch is set to 2. A failed commit sets
     * 6 and also gives XA_RBROLLBACK. On success XA_OK is always returned.
     */
    protected synchronized int prepare(Xid xid)
            throws XAException {
        if (currentBranch != null && currentBranch.xid.equals(xid)) {
            closeHandleQuietly();
            currentBranch = null;
        }
        synchronized (dataSource) {
            TransactionContext branch;
            branch = dataSource.getBranch(xid, true);
            if (branch.getState() == 4) {
                throw new XAException(XAException.XA_RBROLLBACK);
            }
            try {
                if (branch.finished) {
                    branch.connection.commit();
                    branch.setState(7);
                } else {
                    branch.setState(2);
                }
            } catch (SQLException e) {
                branch.setState(6);
                throw new XAException(XAException.XA_RBROLLBACK);
            }
        }
        return XAResource.XA_OK;
    }

    protected synchronized void commit(Xid xid, boolean onePhase)
            throws XAException {
        synchronized (dataSource) {
            TransactionContext branch;

            branch = dataSource.getBranch(xid, true);
            if (currentBranch == branch) {
                currentBranch = null;
                closeHandleQuietly();
            }
            try {
                switch (branch.getState()) {
                    case 0:
                    case 3:
                        // States 0 and 3 commit only in one-phase mode. With no break, they fall
                        // through to the commit under case 2.
                        if (!onePhase) {
                            throw new XAException(XAException.XAER_PROTO);
                        }
                    case 2:
                        try {
                            branch.commit();
                        } catch (SQLException e) {
                            // A failed commit is rolled back and the branch removed before
                            // XA_HEURRB is thrown.
                            branch.rollback();
                            dataSource.removeBranch(xid);
                            throw new XAException(XAException.XA_HEURRB);
                        }
                        break;
                    case 4:
                        throw new XAException(XAException.XA_HEURRB);
                    case 7:
                        // Prepare already committed a branch in state 7, so only its connection is
                        // closed here.
                        branch.close();
                        break;
                    default:
                        throw new XAException(XAException.XAER_PROTO);
                }
                // Reached only from cases that did not throw, so removal follows a commit or a
                // close.
                dataSource.removeBranch(xid);
            } catch (XAException e) {
                throw e;
            }
        }
    }

    protected synchronized void rollback(Xid xid)
            throws XAException {
        synchronized (dataSource) {
            TransactionContext branch;

            branch = dataSource.getBranch(xid, true);
            if (currentBranch == branch) {
                currentBranch = null;
                closeHandleQuietly();
            }

            try {
                // States 0, 2 and 9 are rolled back and removed. State 3 is removed without
                // rollback and reported as XAER_RMERR. State 7 was committed in prepare and gives
                // XA_HEURCOM. Any other state stays registered and gives XAER_PROTO.
                switch (branch.getState()) {
                    case 0:
                    case 2:
                    case 9:
                        branch.rollback();
                        dataSource.removeBranch(xid);
                        break;
                    case 3:
                        dataSource.removeBranch(xid);
                        throw new XAException(XAException.XAER_RMERR);
                    case 7:
                        throw new XAException(XAException.XA_HEURCOM);
                    default:
                        throw new XAException(XAException.XAER_PROTO);
                }
            } catch (XAException e) {
                throw e;
            }
        }
    }

    protected synchronized boolean isSameResourceManager(
            PooledXAConnection pxac) throws XAException {
        // A null argument fails the instanceof test and gives false; otherwise two connections
        // match only when they share the same data source object.
        if (pxac instanceof PooledXAConnection) {
            return dataSource == pxac.dataSource;
        } else
            return false;
    }

    protected synchronized Xid[] recover() throws XAException {
        return dataSource.recover();
    }

    /**
     * Affects only branches that start creates after this call.
     */
    protected void setTransactionFlag(boolean transactionFlag) {
        this.transactionFlag = transactionFlag;
    }
    
}
