/*
 * Pooled XA connection that hands out one logical GlobalTxConnection at a time. It backs that
 * connection either with the active transaction branch's connection or with a lazily opened
 * physical connection. start, end, prepare, commit, rollback and forget drive branches through
 * status codes kept on XaTransaction objects registered with the data source. As a Runnable, it
 * polls for branches past their deadline and hands them to the data source. currentBranch,
 * physicalConnection, expiry and closed are guarded by this object's monitor, and the branch
 * methods take this monitor before the data source's.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.valsalia.global.DateUtil;

public class PooledXAConnection extends ConnectionEventDispatcher implements XAConnection, Runnable {
    private HxttXADataSource dataSource;
    private String user, password;

    private XAResourceImpl xaResource;
    private WeakReference connectionRef;
    private Connection physicalConnection;
    private XaTransaction currentBranch;
    private boolean closed;

    /**
     * Sleep between expiry checks in run, in milliseconds, so one minute.
     */
    private long timeout = 60000;
    /**
     * Earliest known branch deadline, in the units of DateUtil.currentMillis. A value of 0 makes
     * run wait until start sets a deadline or close is called.
     */
    private long expiry;
    /**
     * start copies this into each new branch's closed flag, and prepare commits such branches at
     * once.
     */
    private boolean trackingEnabled;

    /**
     * The listener count is read under the listeners lock, but the event is fired after that lock
     * is released.
     */
    protected void fireErrorEvent(SQLException error) {
        synchronized (listeners) {
            if (listeners.size() == 0) {
                return;
            }
        }
        fireEvent(new ConnectionEvent(this, error));
    }

    protected String getUser() {
        return user;
    }

    protected String getPassword() {
        return password;
    }

    public PooledXAConnection(HxttXADataSource ds, String username, String password) {
        dataSource = ds;
        user = username;
        this.password = password;
        physicalConnection = null;
        currentBranch = null;
    }

    /**
     * Only the logical connection most recently returned by getConnection gets a connection; any
     * other receives null. With an active branch, the caller is marked global and gets the
     * branch's connection with auto-commit off. Otherwise it is marked local and shares the
     * physical connection, which is opened on first need with the stored credentials.
     */
    protected Connection attachConnection(GlobalTxConnection conn) throws SQLException {
        WeakReference ref = connectionRef;
        if ((ref == null ? null : ref.get()) != conn) {
            return null;
        }

        synchronized (this) // protect physicalConnection
        {
            if (currentBranch != null) {
                conn.setGlobalTx(true);
                if (currentBranch.connection != null) {
                    currentBranch.connection.setAutoCommit(false);
                }
                return currentBranch.connection;
            } else {
                if (physicalConnection == null) {
                    physicalConnection = dataSource.getConnection(user, password);
                }
                conn.setGlobalTx(false);
                return physicalConnection;
            }
        }
    }

    // Creates the XAResource of this connection on first use
    public synchronized XAResource getXAResource() throws SQLException {
        // start reads the transaction timeout from this resource, so the resource must exist
        // before a branch is started.
        if (xaResource == null) {
            xaResource = new XAResourceImpl(this);
        }
        return xaResource;
    }

    // Closes the logical and physical connections and releases the current branch
    public synchronized void close() throws SQLException {
        // Repeated calls return at once. The logical connection closes before the physical one.
        // Any current branch is rolled back, with failures ignored, and is still unregistered.
        // Then closed is set and notify lets a waiting run loop exit.
        if (closed) {
            return;
        }
        closeLogicalConnection();
        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
        if (currentBranch != null) {
            try {
                currentBranch.rollback();
            } catch (Exception e) {
            }
            dataSource.removeXaConnection(currentBranch.xid);
            currentBranch = null;
        }
        closed = true;
        notify();
        expiry = 0;
        xaResource = null;
    }

    protected void finalize() {
        try {
            close();
        } catch (SQLException e) {
        }
    }

    // Waits until a transaction deadline is set, then periodically hands expired transactions to the data source
    public void run() {
        // An interrupt during the wait or the sleep is ignored and the loop goes on. The data
        // source is only asked after the recorded deadline has passed.
        for (; ; ) {
            try {
                synchronized (this) // protect expiry, closed
                {
                    for (; expiry == 0 && !closed; ) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
            }
            if (closed) {
                break;
            }
            try {
                Thread.sleep(timeout); // check again later
                if (closed) {
                    break;
                }
            } catch (InterruptedException e) {
            }

            long now = DateUtil.currentMillis();
            long seen;
            synchronized (this) {
                seen = expiry;
            }
            if (now < seen) {
                continue;
            }
            try {
                // The result becomes the next expiry unless an earlier deadline was set meanwhile;
                // zero sends the loop back to waiting.
                long next = dataSource.rollbackExpired(now);
                // Example: say seen is 1000 and a start lowered expiry to 900 meanwhile. A next of
                // 0 or 950 keeps 900, but a next of 800 replaces it.
                synchronized (this) {
                    if (expiry == seen || (next != 0 && next < expiry)) {
                        expiry = next;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized Connection getConnection() throws SQLException {
        // Close current logical connection, if any
        closeLogicalConnection();

        Connection logical = createLogicalConnection();
        // Only a weak reference is kept, and attachConnection compares callers against it by
        // identity.
        connectionRef = new WeakReference(logical);
        return logical;
    }

    protected Connection createLogicalConnection() {
        return new GlobalTxConnection(this);
    }

    // Close the current logical connection
    // The logical connection will be unusable after this

    private void closeLogicalConnection() throws SQLException {
        // The connection is closed with doClose(false) and forgotten. If it has already been
        // collected, nothing is closed.
        WeakReference ref = connectionRef;
        GlobalTxConnection conn = ref == null ? null : (GlobalTxConnection) ref.get();
        if (conn != null) {
            conn.doClose(false);
            connectionRef = null;
        }
    }

    private void closeLogicalQuietly() {
        try {
            closeLogicalConnection();
        } catch (SQLException e) {
        }
    }

    protected synchronized void start(Xid xid, int flags) throws XAException {
        // If there is an active transaction, throw exception
        if (currentBranch != null) {
            throw new XAException(XAException.XAER_OUTSIDE);
        }

        // The data source monitor is held while the branch registry is checked and updated.
        synchronized (dataSource) {
            switch (flags) {
                case XAResource.TMNOFLAGS: {
                    // New transaction
                    dataSource.findXaConnection(xid, false);
                    try {
                        Connection conn;

                        // Reuse the physical connection, if possible

                        if (physicalConnection != null) {
                            // The idle physical connection passes to the branch with auto-commit
                            // off and is cleared here. attachConnection therefore opens a fresh
                            // one after the branch ends.
                            physicalConnection.setAutoCommit(false);
                            conn = physicalConnection;
                            physicalConnection = null;
                        } else {
                            conn = dataSource.getConnection(user, password);
                        }
                        currentBranch = new XaTransaction(conn);
                        // The deadline is now plus the timeout in seconds, so 30 gives now +
                        // 30000. It can only lower expiry, and the first deadline wakes the
                        // waiting run loop.
                        if (xaResource.getTransactionTimeout() != 0) {
                            currentBranch.startTime =
                                DateUtil.currentMillis()
                                + xaResource.getTransactionTimeout() * 1000;

                            if (expiry == 0) {
                                // May need to wake the expiry thread
                                expiry = currentBranch.startTime;
                                notify();
                            } else if (currentBranch.startTime < expiry) {
                                expiry = currentBranch.startTime;
                            }
                        }
                        currentBranch.xid = xid;
                        currentBranch.joined = false;
                        // With this flag set, prepare commits the branch directly instead of
                        // marking it prepared.
                        currentBranch.closed = trackingEnabled;
                        currentBranch.setStatus(0);
                        dataSource.addXaConnection(currentBranch);
                        break;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        throw new XAException(XAException.XAER_RMFAIL);
                    }
                }
                case XAResource.TMJOIN:
                case XAResource.TMRESUME:
                    // Resume an existing transaction
                    currentBranch = dataSource.findXaConnection(xid, true);
                    break;
                default:
                    throw new XAException(XAException.XAER_INVAL);
            }
        }
    }

    protected synchronized void end(Xid xid, int flags) throws XAException {
        // Suspend, success and fail are handled alike. The branch must be current, match xid and
        // have registry status 0, and status 4 is reported as a timeout rollback. The branch is
        // then detached and the logical connection closed.
        switch (flags) {
            case XAResource.TMSUSPEND:
            case XAResource.TMSUCCESS:
            case XAResource.TMFAIL: {
                if (currentBranch == null) {
                    throw new XAException(XAException.XAER_PROTO);
                }
                if (!currentBranch.xid.equals(xid)) {
                    throw new XAException(XAException.XAER_NOTA);
                }
                XaTransaction entry = dataSource.findXaConnection(xid, true);
                int status = entry.getStatus();
                if (status == 4) {
                    throw new XAException(XAException.XA_RBTIMEOUT);
                } else if (status != 0) {
                    throw new XAException(XAException.XAER_PROTO);
                }
                currentBranch = null;
                closeLogicalQuietly();
                break;
            }
            default:
                throw new XAException(XAException.XAER_INVAL);
        }
    }

    protected synchronized void forget(Xid xid) throws XAException {
        synchronized (dataSource) {
            XaTransaction entry = dataSource.findXaConnection(xid, true);
            // A forgotten branch is detached if it is current, then unregistered and rolled back.
            if (currentBranch == entry) {
                currentBranch = null;
                closeLogicalQuietly();
            }
            dataSource.removeXaConnection(xid);
            entry.rollback();
        }
    }

    /**
     * If the branch is current it is detached first. Whenever no exception is thrown, the answer
     * is XA_OK.
     */
    protected synchronized int prepare(Xid xid) throws XAException {
        // Close connection handle on suspended connection
        if (currentBranch != null && currentBranch.xid.equals(xid)) {
            closeLogicalQuietly();
            currentBranch = null;
        }
        synchronized (dataSource) {
            XaTransaction entry = dataSource.findXaConnection(xid, true);
            if (entry.getStatus() == 4) {
                throw new XAException(XAException.XA_RBROLLBACK);
            }
            try {
                // A branch committed here is marked 7, so commit later only closes its connection.
                // A failed commit marks it 6, rolls it back, unregisters it and is reported as
                // rolled back.
                if (entry.closed) {
                    // Prepare not needed
                    entry.connection.commit();
                    entry.setStatus(7);
                } else {
                    // Prepare needed
                    entry.setStatus(2);
                }
            } catch (SQLException e) {
                entry.setStatus(6);
                entry.rollback();
                dataSource.removeXaConnection(xid);
                throw new XAException(XAException.XA_RBROLLBACK);
            }
        }
        return XAResource.XA_OK;
    }

    protected synchronized void commit(Xid xid, boolean onePhase) throws XAException {
        synchronized (dataSource) {
            XaTransaction entry = dataSource.findXaConnection(xid, true);
            // Close connection handle on suspended connection
            if (currentBranch == entry) {
                currentBranch = null;
                closeLogicalQuietly();
            }
            try {
                // Status 0 or 3 falls through to the commit of status 2 only for a one-phase
                // commit. A failed commit rolls back and unregisters before reporting XA_HEURRB,
                // so the removal after the switch runs only without an exception.
                switch (entry.getStatus()) {
                    case 0:
                    case 3:
                        // allowed only if one phase
                        if (!onePhase) {
                            throw new XAException(XAException.XAER_PROTO);
                        }
                    case 2:
                        try {
                            entry.commit();
                        } catch (SQLException e) {
                            entry.rollback();
                            dataSource.removeXaConnection(xid);
                            throw new XAException(XAException.XA_HEURRB);
                        }
                        break;
                    case 4:
                        throw new XAException(XAException.XA_HEURRB);
                    case 7:
                        // already committed in prepare
                        entry.closeConnection();
                        break;
                    default:
                        throw new XAException(XAException.XAER_PROTO);
                }
                dataSource.removeXaConnection(xid);
            } catch (XAException e) {
                throw e;
            }
        }
    }

    protected synchronized void rollback(Xid xid) throws XAException {
        synchronized (dataSource) {
            XaTransaction entry = dataSource.findXaConnection(xid, true);
            if (currentBranch == entry) {
                currentBranch = null;
                closeLogicalQuietly();
            }

            try {
                // Status 3 is unregistered without a rollback and reported as XAER_RMFAIL. Status
                // 7 was committed in prepare, so it is reported as heuristically committed and
                // stays registered.
                switch (entry.getStatus()) {
                    // all of these allow rollback
                    case 0:
                    case 2:
                    case 9:
                        entry.rollback();
                        dataSource.removeXaConnection(xid);
                        break;
                    case 3:
                        dataSource.removeXaConnection(xid);
                        throw new XAException(XAException.XAER_RMFAIL);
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

    /**
     * Two pooled connections share a resource manager exactly when they hold the same data source
     * instance. A null argument gives false.
     */
    protected synchronized boolean isSameResourceManager(PooledXAConnection other)
        throws XAException {
        if (other instanceof PooledXAConnection) {
            return dataSource == other.dataSource;
        }
        return false;
    }

    protected synchronized Xid[] recover() throws XAException {
        return dataSource.recoverXids();
    }

    /**
     * Only branches started afterwards are affected, since start copies the flag.
     */
    protected void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
}
