/*
 * XA connection that hands out one live logical connection at a time and backs it with either a
 * lazily opened local connection or the connection of the current distributed branch. The XA
 * methods move branches, registered in the data source, through integer states: start creates or
 * reattaches one, end detaches it, prepare and endBranch commit, rollback and forgetBranch
 * discard. run, when given a thread, waits until a branch timeout is pending, then asks the data
 * source to roll back expired branches. close and startTransaction wake it through notify on this
 * object.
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

import com.valsalia.global.SqlDateConverter;

public class PooledXAConnection extends ConnectionEventDispatcher implements XAConnection, Runnable {

	private HxttXADataSource dataSource;
	private String user, password;

	protected void fireConnectionError(SQLException e) {
		// No event is built when nobody is listening; the size is read under the listeners lock.
		synchronized (listeners) {
			if (listeners.size() == 0) {
				return;
			}
		}
		fireEvent(new ConnectionEvent(this, e));
	}

	protected String getUser() {
		return user;
	}

	protected String getPassword() {
		return password;
	}

	private XaResourceAdapter xaResource;

	private WeakReference connectionRef;
	private Connection physicalConnection;
	private DistributedTransaction currentBranch;

	public PooledXAConnection(HxttXADataSource dataSource, String user, String password) {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		this.physicalConnection = null;
		this.currentBranch = null;
	}

	protected Connection bindConnection(ManagedConnection logicalConn) throws SQLException {
		// Only the logical connection most recently returned by getConnection, and still
		// reachable, gets a real connection; any older one gets null.
		if ((((connectionRef == null) ? null : (Connection) connectionRef.get()) != logicalConn)) {
			return null;
		}

		synchronized (this) {
			// Inside a branch the logical connection runs on the branch connection with autocommit
			// off; otherwise it shares one local connection opened on first use.
			if (currentBranch != null) {
				logicalConn.setGlobalTx(true);
				if (currentBranch.connection != null) {
					currentBranch.connection.setAutoCommit(false);
				}
				return currentBranch.connection;
			} else {
				if (physicalConnection == null) {
					physicalConnection = dataSource.getConnection(user, password);
				}
				logicalConn.setGlobalTx(false);
				return physicalConnection;
			}
		}
	}

	public synchronized XAResource getXAResource() throws SQLException {
		if (xaResource == null) {
			xaResource = new XaResourceAdapter(this);
		}
		return xaResource;
	}

	public synchronized void close() throws SQLException {
		if (closed) {
			return;
		}

		detachLogical();
		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}

		synchronized (listeners) {
			listeners.clear();
		}
		if (currentBranch != null) {
			dataSource.removeBranch(currentBranch.xid);
			currentBranch = null;
		}
		// expireTime 0 together with closed makes the waiting run loop return once notify wakes
		// it.
		this.closed = true;
		this.expireTime = 0;
		notify();
		this.xaResource = null;
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}

	private long timeoutMillis = 60 * 1000;
	private long expireTime;
	private boolean closed;

	/**
	 * Example: a branch started with a 30 second timeout sets expireTime; the loop wakes, sleeps
	 * 60 seconds, finds now past expireTime, and stores whatever rollbackExpired returns as the
	 * next expiry.
	 */
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (expireTime == 0 && !closed) {
						wait();
					}
				}
			} catch (InterruptedException e1) {
			}
			if (this.closed)
				return;
			try {
				Thread.sleep(timeoutMillis);
				if (this.closed)
					return;
			} catch (InterruptedException e) {
			}
			long now = SqlDateConverter.refreshMillis();
			// Not yet expired: expireTime is still nonzero, so the loop skips waiting and sleeps
			// another period.
			if (now < expireTime) {
				continue;
			}
			try {
				synchronized (this) {
					expireTime = dataSource.rollbackExpired(now);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		// Closing the previous logical connection first keeps at most one live.
		detachLogical();
		final Connection c = newLogicalConnection();
		connectionRef = new WeakReference(c);
		return c;
	}

	protected Connection newLogicalConnection() {
		return new ManagedConnection(this);
	}

	private boolean readOnly;

	private void detachLogical() throws SQLException {
		ManagedConnection logicalConn = ((connectionRef == null) ? null : (ManagedConnection) connectionRef.get());
		if (logicalConn != null) {
			logicalConn.doClose(false);
			connectionRef = null;
		}
	}

	private void detachLogicalQuietly() {
		try {
			detachLogical();
		} catch (SQLException e) {
		}
	}

	protected synchronized void startTransaction(Xid xid, int flags) throws XAException {
		// A connection can be associated with only one branch at a time.
		if (currentBranch != null) {
			throw new XAException(XAException.XAER_OUTSIDE);
		}
		synchronized (dataSource) {
			switch (flags) {
			case XAResource.TMNOFLAGS:
				dataSource.getBranch(xid, false);
				try {
					Connection c = null;
					// An idle local connection is handed over to the branch, so the next local use
					// opens a new one.
					if (physicalConnection != null) {
						physicalConnection.setAutoCommit(false);
						c = physicalConnection;
						physicalConnection = null;
					} else {
						c = dataSource.getConnection(user, password);
					}
					currentBranch = new DistributedTransaction(c);
					// The timeout is in seconds: 30 gives now + 30000 ms. The earliest pending
					// expiry is kept, and notify is needed only when none was pending.
					if (xaResource.getTransactionTimeout() != 0) {
						currentBranch.timestamp = SqlDateConverter.refreshMillis()
								+ xaResource.getTransactionTimeout() * 1000;
						if (expireTime == 0) {
							expireTime = currentBranch.timestamp;
							notify();
						} else if (currentBranch.timestamp < expireTime) {
							expireTime = currentBranch.timestamp;
						}
					}
					currentBranch.xid = xid;
					currentBranch.prepared = false;
					// The branch's active flag comes from the read-only setting; prepare commits
					// only active branches.
					currentBranch.active = readOnly;
					currentBranch.setState(0);
					dataSource.addBranch(currentBranch);
				} catch (SQLException e) {
					e.printStackTrace();
					throw new XAException(XAException.XAER_RMERR);
				}
				break;
			// Joining or resuming reattaches an existing registered branch instead of creating
			// one.
			case XAResource.TMJOIN:
			case XAResource.TMRESUME:
				currentBranch = dataSource.getBranch(xid, true);
				break;
			default:
				throw new XAException(XAException.XAER_INVAL);
			}
		}
	}

	protected synchronized void endTransaction(Xid xid, int flags) throws XAException {
		switch (flags) {
		case XAResource.TMSUSPEND:
		case XAResource.TMFAIL:
		case XAResource.TMSUCCESS:
			if (currentBranch == null) {
				throw new XAException(XAException.XAER_PROTO);
			}
			if (!currentBranch.xid.equals(xid)) {
				throw new XAException(XAException.XAER_NOTA);
			}

			// State 4 is reported as a timeout rollback; any state other than 0 is a protocol
			// error and the branch stays associated.
			final int state2 = dataSource.getBranch(xid, true).getState();
			if (state2 == 4) {
				throw new XAException(XAException.XA_RBTIMEOUT);
			} else if (state2 != 0) {
				throw new XAException(XAException.XAER_PROTO);
			}

			currentBranch = null;
			detachLogicalQuietly();
			break;

		default:
			throw new XAException(XAException.XAER_INVAL);
		}
	}

	protected synchronized void forgetBranch(Xid xid) throws XAException {
		synchronized (dataSource) {
			// The branch is removed and rolled back whatever its state.
			final DistributedTransaction branch = dataSource.getBranch(xid, true);
			if (currentBranch == branch) {
				currentBranch = null;
				detachLogicalQuietly();
			}
			dataSource.removeBranch(xid);
			branch.rollback();
		}
	}

	protected synchronized int prepare(Xid xid) throws XAException {

		// Preparing the associated branch first detaches it from this connection.
		if (currentBranch != null && currentBranch.xid.equals(xid)) {
			detachLogicalQuietly();
			currentBranch = null;
		}

		synchronized (dataSource) {

			DistributedTransaction branch = dataSource.getBranch(xid, true);

			if (branch.getState() == 4) {
				throw new XAException(XAException.XA_RBBASE);
			}
			try {
				// An active branch commits now and is marked 7, so endBranch only has to close it;
				// any other branch is marked 2 and commits in endBranch.
				if (branch.active) {
					branch.connection.commit();
					branch.setState(7);
				} else {
					branch.setState(2);
				}
			} catch (SQLException e) {
				branch.setState(6);
				throw new XAException(XAException.XA_RBBASE);
			}
		}

		return XAResource.XA_OK;
	}

	protected synchronized void endBranch(Xid xid, boolean onePhase) throws XAException {
		synchronized (dataSource) {
			DistributedTransaction branch = dataSource.getBranch(xid, true);
			if (currentBranch == branch) {
				currentBranch = null;
				detachLogicalQuietly();
			}
			try {
				// States 0 and 3 are allowed only for one-phase commit and then fall through to
				// the commit done for state 2; a failed commit rolls back, removes the branch and
				// reports a heuristic rollback.
				switch (branch.getState()) {
				case 0:
				case 3:
					if (!onePhase) {
						throw new XAException(XAException.XAER_PROTO);
					}
				case 2:
					try {
						branch.commit();
					} catch (SQLException e) {
						branch.rollback();
						dataSource.removeBranch(xid);
						throw new XAException(XAException.XA_HEURRB);
					}
					break;
				case 4:
					throw new XAException(XAException.XA_HEURRB);
				case 7:
					branch.closeConnection();
					break;
				default:
					throw new XAException(XAException.XAER_PROTO);
				}
				dataSource.removeBranch(xid);
			} catch (XAException e) {
				throw e;
			}
		}
	}

	protected synchronized void rollback(Xid xid) throws XAException {

		synchronized (dataSource) {
			DistributedTransaction branch = dataSource.getBranch(xid, true);
			try {
				// State 3 is removed yet still reported as an error; state 7, already committed,
				// is kept and reported as heuristically committed.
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

	protected synchronized boolean isSameRM(PooledXAConnection x) throws XAException {
		// Two connections share a resource manager only when they come from the same data source
		// object.
		if (x instanceof PooledXAConnection) {
			return dataSource == x.dataSource;
		} else {
			return false;
		}
	}

	protected synchronized Xid[] recover() throws XAException {
		return dataSource.recover();
	}

	/**
	 * Affects only branches started after the call.
	 */
	protected void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
