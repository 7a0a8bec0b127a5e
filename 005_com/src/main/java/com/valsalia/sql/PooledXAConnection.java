/*
 * Pooled XA connection that hands out a TransactionalConnection proxy and routes the proxy's work
 * either to a local connection or to the connection of the XA branch currently started on it. The
 * XA verbs arrive through the XAResourceImpl from getXAResource. Branch records live in the data
 * source, which these verbs lock around lookups and state changes. Only the latest proxy is live,
 * because getConnection, close and most XA verbs detach the previous one. As a Runnable, run waits
 * until start schedules an expiry time, then periodically calls the data source's rollbackExpired.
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

import com.dorlafen.global.DateUtils;

public class PooledXAConnection extends PooledConnectionBase implements
	XAConnection, Runnable {
    private HxttXADataSource dataSource;

    private String user;

    private String password;

    private XAResourceImpl xaResource;

    /**
     * Weak reference to the latest proxy. resolveConnection compares against it, so any older
     * proxy gets null.
     */
    private WeakReference connectionRef;

    /**
     * Local, non-XA connection, created lazily. start moves it into a new branch and clears it
     * here.
     */
    private Connection connection;

    /**
     * Branch attached between start and end. It is non-null only while work runs inside a global
     * transaction.
     */
    private XaTransaction currentBranch;

    private boolean closed;

    /**
     * Pause in milliseconds between expiry checks in run.
     */
    private long idleTimeout = 60000l;

    /**
     * Earliest scheduled branch expiry in milliseconds. 0 means none is scheduled, and run waits
     * while it is 0.
     */
    private long expiryTime;

    /**
     * Copied into each new branch's closed flag by start. prepare then commits that branch at
     * once.
     */
    private boolean commitOnEnd;

    protected void onError(SQLException ex) {
	// Listener count is checked under the lock, but the event is fired outside it.
	synchronized (listeners) {
	    if (listeners.length() == 0) {
		return;
	    }
	}
	fireConnectionEvent(new ConnectionEvent(this, ex));
    }

    protected String getUser() {
	return user;
    }

    protected String getPassword() {
	return password;
    }

    public PooledXAConnection(HxttXADataSource dataSource, String user,
	    String password) {
	this.dataSource = dataSource;
	this.user = user;
	this.password = password;
	this.connection = null;
	this.currentBranch = null;
    }

    protected Connection resolveConnection(TransactionalConnection wrapper)
	    throws SQLException {
	// A stale or collected proxy gets null rather than a connection.
	if (((connectionRef == null) ? null : connectionRef.get()) != wrapper) {
	    return null;
	}
	synchronized (this) {
	    // Inside a branch, the proxy is marked global and gets the branch connection with
	    // auto-commit off.
	    if (currentBranch != null) {
		wrapper.setGlobalTx(true);
		if (currentBranch.connection != null) {
		    currentBranch.connection.setAutoCommit(false);
		}
		return currentBranch.connection;
	    }
	    if (connection == null) {
		connection = dataSource.getConnection(user, password);
	    }
	    wrapper.setGlobalTx(false);
	    return connection;
	}
    }

    public synchronized XAResource getXAResource() throws SQLException {
	if (xaResource == null) {
	    // Created once with the data source timeout. start with TMNOFLAGS reads the timeout from
	    // this object, so getXAResource must be called before start.
	    xaResource = new XAResourceImpl(this, dataSource.getTransactionTimeout());
	}
	return xaResource;
    }

    public synchronized void close() throws SQLException {
	if (closed) {
	    return;
	}
	// The proxy is detached first, so it cannot reach the local connection being closed.
	detachProxy();
	if (connection != null) {
	    connection.close();
	    connection = null;
	}
	synchronized (listeners) {
	    listeners.clear();
	}
	if (currentBranch != null) {
	    dataSource.releaseConnection(currentBranch.xid);
	    currentBranch = null;
	}
	closed = true;
	expiryTime = 0l;
	// Wakes run so it sees closed and returns.
	notify();
	xaResource = null;
    }

    protected void finalize() {
	try {
	    close();
	} catch (SQLException ex) {
	}
    }

    public void run() {
	while (true) {
	    // wait until a transaction timeout is scheduled
	    try {
		synchronized (this) {
		    // Loops to guard against wakeups while nothing is scheduled yet.
		    while (expiryTime == 0l && !closed) {
			wait();
		    }
		}
	    } catch (InterruptedException ex) {
	    }
	    // check closed
	    if (closed) {
		return;
	    }
	    // waiting for expiry time
	    try {
		// Sleeps the full idleTimeout however near the expiry is. A branch due in 5 seconds is
		// checked after 60 seconds, and a not-yet-due expiry just sleeps again.
		Thread.sleep(idleTimeout);
		// recheck xa transaction after a period (60 seconds by default)
		if (closed) {
		    return;
		}
	    } catch (InterruptedException ex) {
		return;
	    }
	    // check whether to abort the connection
	    synchronized (this) {
		long currentTime = DateUtils.currentMillis();
		if (currentTime < expiryTime) {
		    continue;
		}
		try {
		    // The return value becomes the next expiry, and a return of 0 puts the loop back into
		    // wait. On an exception expiryTime is unchanged, so the check repeats after another
		    // sleep.
		    expiryTime = dataSource.rollbackExpired(currentTime);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	}
    }

    public synchronized Connection getConnection() throws SQLException {
	// The previous proxy is detached before the new one is issued, so at most one proxy resolves
	// to a connection.
	detachProxy();
	Connection wrapper = createConnectionProxy();
	connectionRef = new WeakReference(wrapper);
	return wrapper;
    }

    protected Connection createConnectionProxy() {
	return new TransactionalConnection(this, this);
    }

    private void detachProxy() throws SQLException {
	TransactionalConnection old = (connectionRef == null) ? null
		: (TransactionalConnection) connectionRef.get();
	if (old != null) {
	    old.closeInternal(false);
	    connectionRef = null;
	}
    }

    // detach old TC from pooledconnection
    private void detachQuietly() {
	try {
	    detachProxy();
	} catch (SQLException ex) {
	}
    }

    protected synchronized void start(Xid xid, int flags) throws XAException {
	// Only one branch may be attached at a time.
	if (currentBranch != null) {
	    throw new XAException(XAException.XAER_OUTSIDE);
	}
	synchronized (dataSource) {
	    switch (flags) {
	    case XAResource.TMNOFLAGS: {
		dataSource.findXAConnection(xid, false);
		try {
		    Connection conn;
		    // An existing local connection is reused for the branch with auto-commit off.
		    // Afterwards resolveConnection opens a new local one outside the branch.
		    if (connection != null) {
			connection.setAutoCommit(false);
			conn = connection;
			connection = null;
		    } else {
			conn = dataSource.getConnection(user, password);
		    }
		    currentBranch = new XaTransaction(conn);
		    int timeout = xaResource.getTransactionTimeout();
		    if (timeout != 0) {
			// The timeout is in seconds. For 30 seconds started at time T, the branch expires at
			// T+30000. expiryTime keeps the earliest expiry, and notify wakes run only when
			// nothing was scheduled before.
			currentBranch.timeout = DateUtils.currentMillis()
				+ timeout * 1000;
			// schedule the expiry check
			if (expiryTime == 0) {
			    expiryTime = currentBranch.timeout;
			    notify();
			} else if (currentBranch.timeout < expiryTime) {
			    expiryTime = currentBranch.timeout;
			}
		    }
		    // create a new transaction
		    currentBranch.xid = xid;
		    currentBranch.joined = false;
		    currentBranch.closed = commitOnEnd;
		    currentBranch.setState(0);
		    dataSource.registerConnection(currentBranch);
		} catch (SQLException ex) {
		    ex.printStackTrace();
		    throw new XAException(XAException.XAER_RMERR);
		}
		break;
	    }
	    case XAResource.TMJOIN:
	    // Joining or resuming reattaches the existing branch for this xid. Any other flag value,
	    // including combined flags, gives XAER_INVAL.
	    case XAResource.TMRESUME: {
		// find existed transaction
		XaTransaction tx = dataSource.findXAConnection(xid, true);
		currentBranch = tx;
		break;
	    }
	    default: {
		throw new XAException(XAException.XAER_INVAL);
	    }
	    }
	}
    }

    protected synchronized void end(Xid xid, int flags) throws XAException {
	switch (flags) {
	// Suspend, fail and success are treated alike: the branch is detached from this connection and
	// the proxy is dropped.
	case XAResource.TMSUSPEND:
	case XAResource.TMFAIL:
	case XAResource.TMSUCCESS: {
	    if (currentBranch == null) {
		throw new XAException(XAException.XAER_PROTO);
	    } else if (!currentBranch.xid.equals(xid)) {
		throw new XAException(XAException.XAER_NOTA);
	    }
	    XaTransaction xaTx;
	    try {
		xaTx = dataSource.findXAConnection(xid, true);
	    } catch (XAException ex) {
		// rollbackExpired has rolled back and released the timed-out branch
		currentBranch = null;
		detachQuietly();
		throw ex;
	    }
	    // State 4 detaches the branch and reports XA_RBTIMEOUT. Any state other than 0 reports
	    // XAER_PROTO and leaves the branch attached.
	    int state = xaTx.getState();
	    if (state == 4) {
		currentBranch = null;
		detachQuietly();
		throw new XAException(XAException.XA_RBTIMEOUT);
	    }
	    if (state != 0) {
		throw new XAException(XAException.XAER_PROTO);
	    }
	    currentBranch = null;
	    detachQuietly();
	    return;
	}
	default: {
	    throw new XAException(XAException.XAER_INVAL);
	}
	}
    }

    protected synchronized void forget(Xid xid) throws XAException {
	synchronized (dataSource) {
	    XaTransaction tx = dataSource.findXAConnection(xid, true);
	    // remove transaction
	    if (currentBranch == tx) {
		currentBranch = null;
		detachQuietly();
	    }
	    dataSource.releaseConnection(xid);
	    tx.rollbackConnection();
	}
    }

    protected synchronized int prepare(Xid xid) throws XAException {
	// if connection wrapper is open, prepare, commit and rollback will cause
	// it dropped
	if (currentBranch != null && currentBranch.xid.equals(xid)) {
	    detachQuietly();
	    currentBranch = null;
	}
	synchronized (dataSource) {
	    XaTransaction tx = dataSource.findXAConnection(xid, true);

	    if (tx.getState() == 4) {
		throw new XAException(XAException.XA_RBROLLBACK);
	    }
	    try {
		// When commitOnEnd was set at start, the work is committed here and marked 7. Otherwise
		// the branch is marked 2 and waits for commit. A failed commit marks the branch 6 and
		// reports XA_RBROLLBACK.
		if (tx.closed) {
		    tx.connection.commit();
		    tx.setState(7);
		} else {
		    tx.setState(2);
		}
	    } catch (SQLException ex) {
		tx.setState(6);
		throw new XAException(XAException.XA_RBROLLBACK);
	    }
	}
	return XAResource.XA_OK;
    }

    protected synchronized void commit(Xid xid, boolean onePhase)
	    throws XAException {
	synchronized (dataSource) {
	    XaTransaction tx = dataSource.findXAConnection(xid, true);

	    if (currentBranch == tx) {
		currentBranch = null;
		detachQuietly();
	    }
	    try {
		int state = tx.getState();
		// States 0 and 3 may only be committed in one phase, and then fall through to the same
		// commit as state 2. A failed commit rolls back, releases the branch and reports
		// XA_HEURRB.
		switch (state) {
		case 0:
		case 3: {
		    if (!onePhase) {
			throw new XAException(XAException.XAER_PROTO);
		    }
		    // one-phase commit continues as a prepared branch
		}
		case 2: {
		    try {
			tx.commitConnection();
		    } catch (SQLException ex) {
			tx.rollbackConnection();
			dataSource.releaseConnection(xid);
			throw new XAException(XAException.XA_HEURRB);
		    }
		    break;
		}
		case 4: {
		    throw new XAException(XAException.XA_HEURRB);
		}
		// State 7 was already committed in prepare, so only the connection is closed.
		case 7: {
		    tx.closeConnection();
		    break;
		}
		default: {
		    throw new XAException(XAException.XAER_PROTO);
		}
		}
		// Reached only on success. State 4 throws XA_HEURRB before this point without releasing.
		dataSource.releaseConnection(xid);
	    } catch (XAException ex) {
		throw ex;
	    }
	}
    }

    protected synchronized void rollback(Xid xid) throws XAException {
	synchronized (dataSource) {
	    XaTransaction tx = dataSource.findXAConnection(xid, true);
	    if (currentBranch == tx) {
		currentBranch = null;
		detachQuietly();
	    }
	    try {
		// States 0, 2 and 9 are rolled back and released. State 3 is released with XAER_RMERR.
		// State 7 was committed in prepare, so it reports XA_HEURCOM.
		switch (tx.getState()) {
		case 0:
		case 2:
		case 9: {
		    tx.rollbackConnection();
		    dataSource.releaseConnection(xid);
		    break;
		}
		case 3: {
		    dataSource.releaseConnection(xid);
		    throw new XAException(XAException.XAER_RMERR);
		}
		case 7: {
		    throw new XAException(XAException.XA_HEURCOM);
		}
		default: {
		    throw new XAException(XAException.XAER_PROTO);
		}
		}
	    } catch (XAException ex) {
		throw ex;
	    }
	}
    }

    protected synchronized boolean isSameResourceManager(
	    PooledXAConnection connection) throws XAException {
	// The parameter is already typed PooledXAConnection, so this test is false only for null.
	// Sharing is decided by data source identity.
	if (connection instanceof com.valsalia.sql.PooledXAConnection) {
	    return dataSource == connection.dataSource;
	}
	return false;
    }

    protected synchronized Xid[] recover() throws XAException {
	return dataSource.getPreparedXids();
    }

    /**
     * Affects only branches started after the call.
     */
    protected void setCommitOnEnd(boolean commit) {
	this.commitOnEnd = commit;
    }

}
