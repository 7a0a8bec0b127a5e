/*
 * A pooled XA connection that gives out one logical PooledHandle at a time over a physical
 * connection opened lazily from the data source. Transaction branches live in the data source's
 * table. While a branch is associated, the physical connection moves into it and handles get that
 * branch's connection instead. The run() loop is a timeout watcher: it sleeps until a deadline is
 * set, then periodically asks the data source to check timeouts. Methods lock this object first
 * and then the data source.
 */
package com.valsalia.sql;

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

import com.valsalia.global.Clock;

public class PooledXAConnection extends ConnectionEventSource implements XAConnection, Runnable {
	private HxttXADataSource dataSource;
	private String user;
	private String password;

	private XaResourceAdapter xaResource;
	/**
	 * Weak reference to the handle given out last, so reuseConnection serves only that handle and
	 * an abandoned handle can still be collected.
	 */
	private WeakReference connectionRef;
	/**
	 * Used outside transactions; startTransaction hands it to the new branch and sets this field
	 * to null.
	 */
	private Connection physicalConnection;
	private XATransaction currentTransaction;
	private boolean closed;
	/**
	 * Pause between timeout checks, 60000 ms = 60 s.
	 */
	private long checkInterval = 60000L;
	/**
	 * Earliest known branch expiry; 0 means none, which makes run() wait.
	 */
	private long timeoutAt;

	/**
	 * Copied into each branch at start; prepareTransaction then commits such a branch at once.
	 */
	private boolean joinFlag;

	@Override
	protected void fireConnectionError(SQLException ex) {
		// The listener list is checked under its lock so no event is built for an empty list; the
		// event is fired outside the lock.
		synchronized (connectionListeners) {
			if (connectionListeners.size() == 0)
				return;
		}
		fireConnectionEvent(new ConnectionEvent(this, ex));
	}

	@Override
	protected void fireStatementError(PreparedStatement statement,
			SQLException ex) {
		synchronized (statementListeners) {
			if (statementListeners.size() == 0)
				return;
		}
		fireStatementEvent(new StatementEvent(this, statement, ex));
	}

	protected String getUser() {
		return user;
	}

	protected String getPassword() {
		return password;
	}

	public PooledXAConnection(HxttXADataSource ds, String user, String password) {
		dataSource = ds;
		this.user = user;
		this.password = password;
		physicalConnection = null;
		currentTransaction = null;
	}

	/**
	 * A stale handle gets null. Inside a branch the handle is marked in-transaction and gets the
	 * branch's connection with auto-commit off. Otherwise the physical connection is opened on
	 * first need.
	 */
	protected Connection reuseConnection(PooledHandle handle)
			throws SQLException {
		if ((connectionRef == null ? null : connectionRef.get()) != handle)
			return null;
		synchronized (this) {
			if (currentTransaction != null) {
				handle.setInTransaction(true);
				if (currentTransaction.connection != null)
					currentTransaction.connection.setAutoCommit(false);
				return currentTransaction.connection;
			}
			if (physicalConnection == null)
				physicalConnection = dataSource.getConnection(user, password);
			handle.setInTransaction(false);
			return physicalConnection;
		}
	}

	@Override
	public synchronized XAResource getXAResource() throws SQLException {
		if (xaResource == null)
			xaResource = new XaResourceAdapter(this);
		return xaResource;
	}

	/**
	 * The closed flag makes repeated calls return at once. The teardown order is: the handle, the
	 * physical connection, the listeners, the branch and its registry entry. Last comes the flag.
	 */
	@Override
	public synchronized void close() throws SQLException {
		if (closed)
			return;
		releaseHandle();
		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}
		synchronized (connectionListeners) {
			connectionListeners.clear();
		}
		synchronized (statementListeners) {
			statementListeners.clear();
		}
		if (currentTransaction != null) {
			dataSource.removeTransaction(currentTransaction.xid);
			currentTransaction.releaseQuietly();
			currentTransaction = null;
		}
		closed = true;
		timeoutAt = 0L;
		xaResource = null;
		// Wakes the watcher blocked in wait() so it sees closed and returns.
		notify();
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (SQLException sqlex) {
			
		}
	}

	/**
	 * Interrupts are ignored and failures are printed, so only close() ends the loop. Example:
	 * with a deadline 30 s away, the loop sleeps 60 s, finds now past timeoutAt and calls
	 * checkTimeouts.
	 */
	@Override
	public void run() {
		do {
			try {
				synchronized (this) {
					while (timeoutAt == 0L && !closed)
						wait();
				}
			} catch (InterruptedException _ex) {
			}
			if (closed)
				return;
			try {
				Thread.sleep(checkInterval);
				if (closed)
					return;
			} catch (InterruptedException _ex) {
			}
			long v = Clock.now();
			if (v >= timeoutAt)
				try {
					synchronized (this) {
						// The returned time becomes the next deadline; 0 sends the loop back to
						// waiting.
						timeoutAt = dataSource.checkTimeouts(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} while (true);
	}

	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Closing the previous handle first keeps at most one live logical handle per pooled
		// connection.
		releaseHandle();
		Connection conn = newHandle();
		connectionRef = new WeakReference(conn);
		return conn;
	}

	protected Connection newHandle() {
		return new PooledHandle(this, this);
	}

	private void releaseHandle() throws SQLException {
		PooledHandle h = connectionRef == null ? null : (PooledHandle) connectionRef
				.get();
		// If the handle has already been collected, nothing is closed and the reference is kept.
		if (h != null) {
			h.closeHandle(false);
			connectionRef = null;
		}
	}

	private void releaseQuietly() {
		try {
			releaseHandle();
		} catch (SQLException _ex) {
		}
	}

	/**
	 * Needs getXAResource called first, since xaResource is read for the timeout. Flag 0 starts a
	 * new branch on the physical connection or a fresh one. Resume and join re-bind an existing
	 * branch from the data source. Any other flag throws.
	 */
	protected synchronized void startTransaction(Xid xid, int flags)
			throws XAException {
		if (currentTransaction != null)
			throw new XAException(-9);

		synchronized (dataSource) {
			switch (flags) {
			case 0: // 0
				dataSource.getTransaction(xid, false);
				try {
					Connection conn;
					if (physicalConnection != null) {
						physicalConnection.setAutoCommit(false);
						conn = physicalConnection;
						physicalConnection = null;
					} else {
						conn = dataSource.getConnection(user, password);
					}
					currentTransaction = new XATransaction(conn);
					if (xaResource.getTransactionTimeout() != 0) {
						// Timeout seconds become an absolute time, e.g. 30 s gives now + 30000 ms.
						currentTransaction.expireTime = Clock.now()
								+ (long) (xaResource.getTransactionTimeout() * 1000);
						// Notify only when no deadline was set, because the watcher waits only
						// then; otherwise just move the deadline earlier.
						if (timeoutAt == 0L) {
							timeoutAt = currentTransaction.expireTime;
							notify();
						} else if (currentTransaction.expireTime < timeoutAt) {
							timeoutAt = currentTransaction.expireTime;
						}
					}
					currentTransaction.xid = xid;
					currentTransaction.suspended = false;
					currentTransaction.joinFlag = joinFlag;
					currentTransaction.setState(0);
					dataSource.addTransaction(currentTransaction);
				} catch (SQLException ex) {
					ex.printStackTrace();
					throw new XAException(-3);
				}
				return;

			case XAResource.TMRESUME: // 0x8000000
			case XAResource.TMJOIN: // 0x200000
				currentTransaction = dataSource.getTransaction(xid, true);
				return;
			}
			throw new XAException(-5);
		}
	}

	protected synchronized void endTransaction(Xid xid, int flags)
			throws XAException {
		// Fail, success and suspend are handled alike: the Xid must match and its registry state
		// must be 0 (state 4 gets its own error). The branch is then unbound and the handle
		// closed, but it stays registered.
		switch (flags) {
		case XAResource.TMFAIL: // 0x20000000
		case XAResource.TMSUCCESS: // 0x4000000
		case XAResource.TMSUSPEND: // 0x2000000
			if (currentTransaction == null)
				throw new XAException(-6);
			if (!currentTransaction.xid.equals(xid))
				throw new XAException(-4);
			int status = dataSource.getTransaction(xid, true).getState();
			if (status == 4)
				throw new XAException(106);
			if (status != 0)
				throw new XAException(-6);
			currentTransaction = null;
			releaseQuietly();
			return;

		default:
			throw new XAException(-5);
		}
	}

	/**
	 * Unbinds the branch if it is current, then removes it from the registry and frees its
	 * resources.
	 */
	protected synchronized void forgetTransaction(Xid xid) throws XAException {
		synchronized (dataSource) {
			XATransaction xaTran = dataSource.getTransaction(xid, true);
			if (currentTransaction == xaTran) {
				currentTransaction = null;
				releaseQuietly();
			}
			dataSource.removeTransaction(xid);
			xaTran.releaseQuietly();
		}
	}

	protected synchronized int prepareTransaction(Xid xid) throws XAException {
		// Unbinds the branch first if it is current. A join branch commits here and moves to state
		// 7; others move to state 2. A failed commit sets state 6 and throws.
		if (currentTransaction != null && currentTransaction.xid.equals(xid)) {
			releaseQuietly();
			currentTransaction = null;
		}
		synchronized (dataSource) {
			XATransaction xaTran = dataSource.getTransaction(xid, true);
			int status = xaTran.getState();
			if (status == 4)
				throw new XAException(100);
			try {
				if (xaTran.joinFlag) {
					xaTran.connection.commit();
					xaTran.setState(7);
				} else {
					xaTran.setState(2);
				}
			} catch (SQLException ex) {
				xaTran.setState(6);
				throw new XAException(100);
			}
			return 0;
		}
	}

	protected synchronized void commitTransaction(Xid xid, boolean onePhase)
			throws XAException {
		synchronized (dataSource) {
			XATransaction xaTran = dataSource.getTransaction(xid, true);
			if (currentTransaction == xaTran) {
				currentTransaction = null;
				releaseQuietly();
			}
			try {
				int status = xaTran.getState();
				// State 2 commits; states 0 and 3 commit only in one phase; a failed commit frees
				// and removes the branch before throwing.
				switch (status) {
				case 0:
				case 3:
					if (!onePhase)
						throw new XAException(-6);
					// a one-phase commit goes on like a prepared one

				case 2: 
					try {
						xaTran.commit();
					} catch (SQLException ex) {
						xaTran.releaseQuietly();
						dataSource.removeTransaction(xid);
						throw new XAException(6);
					}
					break;

				case 4: 
					throw new XAException(6);

				case 7: 
					// State 7 means prepareTransaction already committed, so only finishing is
					// left.
					xaTran.finish();
					break;

				default:
					throw new XAException(-6);
				}
				// Reached only after a commit or finish succeeds; the error paths throw first.
				dataSource.removeTransaction(xid);
			} catch (XAException ex) {
				throw ex;
			}
		}
	}

	protected synchronized void rollbackTransaction(Xid xid)
			throws XAException {
		synchronized (dataSource) {
			XATransaction xaTran = dataSource.getTransaction(xid, true);
			if (currentTransaction == xaTran) {
				currentTransaction = null;
				releaseQuietly();
			}
			try {
				int status = xaTran.getState();
				// States 0, 2 and 9 are freed and removed. State 3 is removed but still throws.
				// State 7 throws because prepare already committed it.
				switch (status) {
				case 0: 
				case 2:
				case 9:
					xaTran.releaseQuietly();
					dataSource.removeTransaction(xid);
					break;

				case 3: 
					dataSource.removeTransaction(xid);
					throw new XAException(-3);

				case 7:
					throw new XAException(7);

				default:
					throw new XAException(-6);
				}
			} catch (XAException ex) {
				throw ex;
			}
		}
	}

	protected synchronized boolean isSameResourceManager(PooledXAConnection conn)
			throws XAException {
		// Two connections share a resource manager when they use the same data source instance.
		if (conn instanceof PooledXAConnection)
			return dataSource == conn.dataSource;
		else
			return false;
	}

	protected synchronized Xid[] recoverTransactions() throws XAException {
		return dataSource.recover();
	}

	/**
	 * Affects only branches started after this call, because the flag is copied at start.
	 */
	protected void setJoinFlag(boolean b) {
		joinFlag = b;
	}


}
