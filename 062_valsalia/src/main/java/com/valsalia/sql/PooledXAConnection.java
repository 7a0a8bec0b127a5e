/*
 * Pooled XA connection that hands out one logical handle at a time and drives transaction branches
 * for it. borrowConnection serves that handle either the current branch's connection or a lazily
 * opened physical connection. start, end, prepare, commit, rollback and forget move branches
 * through their states in the data source's registry, taking this object's lock and then the data
 * source's. run is meant for a separate thread that sleeps until a timeout is pending and then
 * asks the data source to roll back expired branches. getXAResource must be called before start,
 * because start reads the transaction timeout from that adapter.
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

import com.valsalia.global.Clock;

public class PooledXAConnection extends ConnectionEventSupport implements XAConnection, Runnable {
	private HxttXADataSource dataSource;

	private String user;

	private String password;

	private XAResourceAdapter xaResource;

	/**
	 * Weak reference to the only live logical handle; a handle replaced by getConnection no longer
	 * matches it, so borrowConnection gives that handle null.
	 */
	private WeakReference handleRef;

	/**
	 * Opened on first non-global use; start hands it to a new branch and clears the field, so the
	 * next non-global use opens a fresh one.
	 */
	private Connection physicalConnection;

	private TransactionBranch currentBranch;

	private boolean closed;

	/**
	 * Milliseconds run sleeps between timeout checks.
	 */
	private long checkInterval = 60000;

	/**
	 * Earliest pending branch expiry on the Clock.now scale; 0 means none, and run then waits on
	 * this object's monitor.
	 */
	private long nextExpiry;

	private boolean readOnly;

	/**
	 * Events fire only when a listener is registered; the listeners lock is released before
	 * firing, so listeners run without holding it.
	 */
	protected void handleError(SQLException sqlexception) {
		synchronized (listeners) {
			if (listeners.size() == 0) {
				return;
			}
		}
		fireConnectionEvent(new ConnectionEvent(this, sqlexception));
	}

	protected String getUserName() {
		return user;
	}

	protected String getPassword() {
		return password;
	}

	public PooledXAConnection(HxttXADataSource hxttxadatasource, String user, String password) {
		dataSource = hxttxadatasource;
		this.user = user;
		this.password = password;
		physicalConnection = null;
		currentBranch = null;
	}

	/**
	 * Inside a branch the handle is marked global and gets the branch connection with auto-commit
	 * off; otherwise it is marked local and gets the physical connection.
	 */
	protected Connection borrowConnection(GlobalTransactionConnection globaltransactionconnection)
			throws SQLException {
		if ((handleRef == null ? null : handleRef.get())
				!= globaltransactionconnection)
			return null;
		synchronized (this) {
			if (currentBranch != null) {
				globaltransactionconnection.setGlobalTx(true);
				if (currentBranch.connection != null)
					currentBranch.connection.setAutoCommit(false);
				return currentBranch.connection;
			}
			if (physicalConnection == null)
				physicalConnection = dataSource.getConnection(user, password);
			globaltransactionconnection.setGlobalTx(false);
			return physicalConnection;
		}
	}

	public synchronized XAResource getXAResource() throws SQLException {
		if (xaResource == null)
			xaResource = new XAResourceAdapter(this);
		return xaResource;
	}

	/**
	 * A second call does nothing; zeroing nextExpiry and then notify wakes run, which sees closed
	 * and stops.
	 */
	public synchronized void close() throws SQLException {
		if (closed)
			return;
		closeHandle();
		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}
		synchronized (listeners) {
			listeners.clear();
		}
		if (currentBranch != null) {
			dataSource.finishTransaction(currentBranch.xid);
			currentBranch = null;
		}
		closed = true;
		nextExpiry = 0;
		xaResource = null;
		notify();
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException sqlexception) {
		}
	}

	// Waits for the next transaction timeout and lets the data source roll back expired branches.
	public void run() {
		for (;;) {
			try {
				synchronized (this) {
					// Blocks until start sets a first expiry and notifies, or close notifies.
					while (nextExpiry == 0 && !closed)
						wait();
				}
			} catch (InterruptedException interruptedexception) {
			}
			if (closed)
				break;
			try {
				// closed is checked again after the sleep because close may have run meanwhile.
				Thread.sleep(checkInterval);
				if (closed)
					break;
			} catch (InterruptedException interruptedexception) {
			}
			synchronized (this) {
				long l = Clock.now();
				// With nextExpiry 5000 and now 5200, the data source rolls back what has expired
				// and returns the next expiry; if it returns 0, the loop goes back to waiting.
				if (l >= nextExpiry) {
					try {
						nextExpiry = dataSource.rollbackTimedOut(l);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Closing the previous handle first keeps at most one handle live.
	 */
	public synchronized Connection getConnection() throws SQLException {
		closeHandle();
		Connection connection = createConnectionHandle();
		handleRef = new WeakReference(connection);
		return connection;
	}

	protected Connection createConnectionHandle() {
		return new GlobalTransactionConnection(this, this);
	}

	private void closeHandle() throws SQLException {
		GlobalTransactionConnection globaltransactionconnection = (handleRef == null ? null
				: (GlobalTransactionConnection) handleRef.get());
		if (globaltransactionconnection != null) {
			globaltransactionconnection.closeConnection(false);
			handleRef = null;
		}
	}

	private void closeHandleQuietly() {
		try {
			closeHandle();
		} catch (SQLException sqlexception) {
		}
	}

	/**
	 * A connection can carry only one active branch, so a second start fails with -9.
	 */
	protected synchronized void start(Xid xid, int i) throws XAException {
		if (currentBranch != null)
			throw new XAException(-9);
		synchronized (dataSource) {
			switch (i) {
			// Flag 0 (TMNOFLAGS) opens a new branch, reusing the physical connection when one is
			// open.
			case 0:
				dataSource.findTransaction(xid, false);
				try {
					Connection connection;
					if (physicalConnection != null) {
						physicalConnection.setAutoCommit(false);
						connection = physicalConnection;
						physicalConnection = null;
					} else
						connection = dataSource.getConnection(user, password);
					currentBranch = new TransactionBranch(connection);
					if (xaResource.getTransactionTimeout() != 0) {
						// The timeout is in seconds: 30 at now T gives expiry T+30000; an earlier
						// pending expiry is kept, and the first one wakes run.
						currentBranch.expiry = (Clock.now()
								+ xaResource.getTransactionTimeout() * 1000);
						if (nextExpiry == 0) {
							nextExpiry = currentBranch.expiry;
							notify();
						} else if (currentBranch.expiry < nextExpiry)
							nextExpiry = currentBranch.expiry;
					}
					currentBranch.xid = xid;
					currentBranch.ownsConnection = false;
					currentBranch.readOnly = readOnly;
					currentBranch.setState(0);
					dataSource.registerTransaction(currentBranch);
				} catch (SQLException sqlexception) {
					sqlexception.printStackTrace();
					throw new XAException(-3);
				}
				break;
			// TMRESUME and TMJOIN attach this connection to a branch already registered under the
			// xid.
			case 134217728:
			case 2097152:
				currentBranch = dataSource.findTransaction(xid, true);
				break;
			default:
				throw new XAException(-5);
			}
		}
	}

	/**
	 * Only TMFAIL, TMSUSPEND and TMSUCCESS are accepted, and only for the current branch's xid
	 * while its registered state is 0; state 4 is reported as 106.
	 */
	protected synchronized void end(Xid xid, int i) throws XAException {
		switch (i) {
		case 536870912:
		case 33554432:
		case 67108864:
			if (currentBranch == null)
				throw new XAException(-6);
			if (!currentBranch.xid.equals(xid))
				throw new XAException(-4);
			int state = dataSource.findTransaction(xid, true).getState();
			if (state == 4)
				throw new XAException(106);
			if (state != 0)
				throw new XAException(-6);
			currentBranch = null;
			closeHandleQuietly();
			break;
		default:
			throw new XAException(-5);
		}
	}

	/**
	 * The branch is detached if current, unregistered, then rolled back.
	 */
	protected synchronized void forget(Xid xid) throws XAException {
		synchronized (dataSource) {
			TransactionBranch transactionbranch = dataSource.findTransaction(xid,
					true);
			if (currentBranch == transactionbranch) {
				currentBranch = null;
				closeHandleQuietly();
			}
			dataSource.finishTransaction(xid);
			transactionbranch.rollbackBranch();
		}
	}

	/**
	 * A read-only branch is committed here and moved to state 7, so a later commit only releases
	 * it; a failure sets state 6, rolls back, unregisters and throws 100.
	 */
	protected synchronized int prepare(Xid xid) throws XAException {
		if (currentBranch != null && currentBranch.xid.equals(xid)) {
			closeHandleQuietly();
			currentBranch = null;
		}
		synchronized (dataSource) {
			TransactionBranch transactionbranch = dataSource.findTransaction(xid,
					true);
			if (transactionbranch.getState() == 4)
				throw new XAException(100);
			try {
				if (transactionbranch.readOnly) {
					transactionbranch.connection.commit();
					transactionbranch.setState(7);
				} else
					transactionbranch.setState(2);
			} catch (SQLException sqlexception) {
				transactionbranch.setState(6);
				transactionbranch.rollbackBranch();
				dataSource.finishTransaction(xid);
				throw new XAException(100);
			}
		}
		return 0;
	}

	/**
	 * States 0 and 3 may commit only as one phase (bool true); any commit failure rolls the branch
	 * back, unregisters it and throws 6.
	 */
	protected synchronized void commit(Xid xid, boolean bool)
			throws XAException {
		synchronized (dataSource) {
			TransactionBranch transactionbranch = dataSource.findTransaction(xid,
					true);
			if (currentBranch == transactionbranch) {
				currentBranch = null;
				closeHandleQuietly();
			}
			try {
				switch (transactionbranch.getState()) {
				case 3:
				case 0:
					if (!bool)
						throw new XAException(-6);
					// one-phase commit goes on with the commit below
				case 2:
					try {
						transactionbranch.commitBranch();
					} catch (SQLException sqlexception) {
						transactionbranch.rollbackBranch();
						dataSource.finishTransaction(xid);
						throw new XAException(6);
					}
					break;
				case 4:
					throw new XAException(6);
				case 7:
					transactionbranch.release();
					break;
				default:
					throw new XAException(-6);
				}
				dataSource.finishTransaction(xid);
			} catch (XAException xaexception) {
				throw xaexception;
			}
		}
	}

	/**
	 * States 2, 0 and 9 roll back and unregister; state 3 is unregistered but still throws -3;
	 * state 7 throws 7.
	 */
	protected synchronized void rollback(Xid xid) throws XAException {
		synchronized (dataSource) {
			TransactionBranch transactionbranch = dataSource.findTransaction(xid,
					true);
			if (currentBranch == transactionbranch) {
				currentBranch = null;
				closeHandleQuietly();
			}
			try {
				switch (transactionbranch.getState()) {
				case 2:
				case 0:
				case 9:
					transactionbranch.rollbackBranch();
					dataSource.finishTransaction(xid);
					break;
				case 3:
					dataSource.finishTransaction(xid);
					throw new XAException(-3);
				case 7:
					throw new XAException(7);
				default:
					throw new XAException(-6);
				}
			} catch (XAException xaexception) {
				throw xaexception;
			}
		}
	}

	/**
	 * Two connections share a resource manager only when they come from the same data source
	 * instance.
	 */
	protected synchronized boolean isSameResourceManager(
			PooledXAConnection other) throws XAException {
		if (other instanceof PooledXAConnection)
			return dataSource == other.dataSource;
		return false;
	}

	protected synchronized Xid[] recover() throws XAException {
		return dataSource.getPreparedXids();
	}

	protected void setReadOnly(boolean bool) {
		readOnly = bool;
	}
}
