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

import com.dorlafen.global.DateTimeUtil;

/**
 * Pooled XA connection that hands out one logical handle at a time. While a branch is attached,
 * that handle is routed to the branch's connection. Run as a thread, it also expires timed-out
 * branches of its data source.
 */
public class XaPooledConnection extends PooledConnectionBase implements XAConnection, Runnable {
	private HxttXADataSource dataSource;
	private String user;
	private String password;

	private XaResourceAdapter xaResource;
	private WeakReference connectionRef; // the last Connection handle supplied by this object

	private Connection physicalConnection;
	private XaBranch currentBranch;
	private boolean closed;

	private long sleepMillis = 60000;
	private long deadline;

	private boolean flag;
	/**
	 * Listener lists are checked under their own locks, but events are fired outside them. Nothing
	 * is built or fired when no listener is registered.
	 */
	@Override
	protected void onConnectionError(SQLException x) {
		synchronized (connectionListeners) {
			if (connectionListeners.size() == 0) return;
		}
		fireConnectionEvent(new ConnectionEvent(this, x));
	}
	@Override
	protected void onStatementError(PreparedStatement s, SQLException x) {
		synchronized (statementListeners) {
			if (statementListeners.size() == 0) return;
		}
		fireStatementEvent(new StatementEvent(this, s, x));
	}
	protected String getUser() {
		return user;
	}
	protected String getPassword() {
		return password;
	}
	public XaPooledConnection(
			HxttXADataSource dataSource,
			String user,
			String password) {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		physicalConnection = null; // no physical Connection yet
		currentBranch = null;
	}
	/**
	 * Only the handle from the latest getConnection() gets a connection; a stale handle gets null.
	 * With a branch attached, the handle is marked as in a transaction and gets the branch's
	 * connection. Otherwise the physical connection is created on first use.
	 */
	protected Connection getConnectionFor(ConnectionHandle sendingHandle)
			throws SQLException {
		// Only the live Connection handle gets the physical Connection:
		if ((connectionRef == null ? null : connectionRef
				.get())
				!= sendingHandle)
			return null;
		synchronized (this) {
			if (currentBranch != null) {
				sendingHandle.setInTransaction(true);
				// A branch connection may be null here, and then null is returned.
				if (currentBranch.connection != null)
					currentBranch.connection.setAutoCommit(false);
				return currentBranch.connection;
			}
			if (physicalConnection == null)
				physicalConnection = dataSource.getConnection(user, password); // create Connection here
			sendingHandle.setInTransaction(false);
			return physicalConnection;
		}
	}
	@Override
	public synchronized XAResource getXAResource() throws SQLException {
		if (xaResource == null) xaResource = new XaResourceAdapter(this);
		return xaResource;
	}
	/**
	 * Calls after the first do nothing. The handle is closed before the physical connection, and
	 * any attached branch is removed from the data source. With deadline reset to 0, the daemon
	 * treats nothing as pending.
	 */
	@Override
	public synchronized void close() throws SQLException {
		if (closed == true) {
			return;
		}
		closeHandle();
		// Reset:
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
		if (currentBranch != null) {
			dataSource.removeBranch(currentBranch.xid);
			currentBranch = null;
		}
		closed = true;
		deadline = 0;
		xaResource = null;
		notify();
	}
	// Finalizer:
	@Override
	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}
	// Daemon:
	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (deadline == 0 && !closed)
						wait();
				}
			} catch (InterruptedException e) {
				// Ignored; the closed state is checked below.
			}
			if (closed) return;
			try {
				Thread.sleep(sleepMillis);
				if (closed) return;
			} catch (InterruptedException e) {
				return;
			}
			long now = DateTimeUtil.currentMillis();
			if (now < deadline) continue; // time is not reached yet
			try {
				synchronized (this) {
					deadline = dataSource.expireBranches(now); // return next deadline
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Only one handle is live at a time. It is held weakly, so an abandoned handle can be
		// collected.
		closeHandle(); // close the old handle
		Connection handle = createHandle();
		connectionRef = new WeakReference(handle);
		return handle;
	}
	protected Connection createHandle() {
		return new ConnectionHandle(this, this);
	}
	private void closeHandle() throws SQLException {
		ConnectionHandle oldHandle =
			(connectionRef == null ? null : (ConnectionHandle) connectionRef.get());
		if (oldHandle != null) {
			oldHandle.close(false); // close the old handle
			connectionRef = null;
		}
	}

	private void closeHandleQuietly() {
		try {
			closeHandle();
		} catch (SQLException e) {

		}
	}

	/**
	 * One branch per connection: XAER_OUTSIDE while one is attached. TMNOFLAGS creates a branch
	 * and TMRESUME/TMJOIN reattach an existing one. Any other flag is XAER_INVAL.
	 */
	protected synchronized void start(Xid xid, int flags) throws XAException {

		if (currentBranch != null) throw new XAException(XAException.XAER_OUTSIDE);
		synchronized (dataSource) {
			switch (flags) {
			case XAResource.TMNOFLAGS :
				dataSource.findBranch(xid, false);
				try {
					// Take over physicalConnection or create a new Connection instance
					Connection conn;
					if (physicalConnection != null) {
						physicalConnection.setAutoCommit(false);
						conn = physicalConnection;
						// The branch now owns this connection, so later non-transactional use
						// opens a fresh one.
						physicalConnection = null;
					} else
						conn = dataSource.getConnection(user, password);
					currentBranch = new XaBranch(conn);
					// Expiry is now + timeout * 1000 ms, for example a 30 s timeout gives now +
					// 30000.
					if (xaResource.getTransactionTimeout() != 0) {
						// Transaction will be timed out
						currentBranch.expiryTime =
							(DateTimeUtil.currentMillis()
								+ xaResource.getTransactionTimeout() * 1000);
						if (deadline == 0) {
							deadline = currentBranch.expiryTime;
							// Entering the first deadline means that
							// the daemon will wake up:
							notify();
						} else if (currentBranch.expiryTime < deadline) {
							// If this deadline is closer to the current
							// time than the current deadline then
							// replace the deadline.
							deadline = currentBranch.expiryTime;
							// Do not wake up the daemon since it
							// will sleep for a shorter period:
						}
					}
					currentBranch.xid = xid;
					currentBranch.suspended = false;
					// commitOnPrepare is taken from setFlag at start, so later setFlag calls do
					// not affect this branch.
					currentBranch.commitOnPrepare = flag;
					currentBranch.setState(0);
					dataSource.addBranch(currentBranch);

				} catch (SQLException sqle) {
					sqle.printStackTrace();
					throw new XAException(XAException.XAER_RMERR);
				}
				break;
			case XAResource.TMRESUME :
			case XAResource.TMJOIN :
				currentBranch = dataSource.findBranch(xid, true);
				break;
			default :
				throw new XAException(XAException.XAER_INVAL);
			}

		}
	}

	/**
	 * All three flags are handled alike. The branch must be this connection's and in state 0.
	 * State 4 is reported as a timeout rollback. The handle is closed so further work cannot reach
	 * the branch connection.
	 */
	protected synchronized void end(Xid xid, int flags) throws XAException {
		switch (flags) {

			case XAResource.TMSUSPEND :
			case XAResource.TMFAIL :
			case XAResource.TMSUCCESS :
				if (currentBranch == null) throw new XAException(XAException.XAER_PROTO);
				if (!currentBranch.xid.equals(xid) ){
                    throw new XAException(XAException.XAER_NOTA);
                }
				XaBranch branch = dataSource.findBranch(xid, true);
				int state = branch.getState();
				if (state == 4)
					throw new XAException(XAException.XA_RBTIMEOUT);
				if (state != 0) throw new XAException(XAException.XAER_PROTO);
				currentBranch = null;
				closeHandleQuietly();
				return;
			default :
				throw new XAException(XAException.XAER_INVAL);
		}
	}

	/**
	 * Removes the branch from the data source and rolls it back. It is first detached if it is
	 * this connection's.
	 */
	protected synchronized void forget(Xid xid) throws XAException {
		synchronized (dataSource) {
			XaBranch branch = dataSource.findBranch(xid, true);
			if (currentBranch == branch) {
				currentBranch = null;
				closeHandleQuietly();
			}
			dataSource.removeBranch(xid);
			branch.rollback();
		}
	}

	/**
	 * Prepares to commit changes made on a connection under a transaction
	 *
	 * @param      xid  transaction identifier
	 * @return     ok
	 * @exception  XAException if an error occurs
	 */
	protected synchronized int prepare(Xid xid) throws XAException {

		if (currentBranch != null && currentBranch.xid.equals(xid)) {
			closeHandleQuietly();
			currentBranch = null;
		}
		synchronized (dataSource) {
			XaBranch b = dataSource.findBranch(xid, true);
			if (b.getState() == 4)
				throw new XAException(XAException.XA_RBROLLBACK);
			try {
				if (b.commitOnPrepare) {
					b.connection.commit();
					// Committed already, so the branch does not stay prepared.
					b.setState(7);
				} else {
					b.setState(2);
				}
			} catch (SQLException sqle) {
				b.setState(6);
				throw new XAException(XAException.XA_RBROLLBACK);
			}
		}
		return XAResource.XA_OK;
	}

	/**
	 * Commits changes made on a connection under a transaction
	 *
	 * @param      xid  transaction identifier
	 * @param      one_phase  one phase flag
	 * @exception  XAException if an error occurs
	 */
	protected synchronized void commit(Xid xid, boolean one_phase)
		throws XAException {

		synchronized (dataSource) {
			XaBranch b = dataSource.findBranch(xid, true);

					if (currentBranch == b) {
						currentBranch = null;
						closeHandleQuietly();
					}

			try {

				switch (b.getState()) {
					case 0:
					case 3:
						if (!one_phase)
							throw new XAException(XAException.XAER_PROTO);
						// a one phase commit goes on with the commit below
					case 2:
						try {
							b.commit();
						} catch (SQLException sqle) {
                            b.rollback();
							dataSource.removeBranch(xid);
							throw new XAException(XAException.XA_HEURRB);
						}
						break;
					case 4:
						throw new XAException(XAException.XA_HEURRB);
					case 7:
						b.release();
						break;
					default :
						throw new XAException(XAException.XAER_PROTO);
				}
				dataSource.removeBranch(xid);
			} catch (XAException xae) {
				throw xae;
			}
		}
	}

	/**
	 * Rollbacks changes made on a connection under a transaction
	 *
	 * @param      xid  transaction identifier
	 * @exception  XAException if an error occurs
	 */
	protected synchronized void rollback(Xid xid) throws XAException {
		synchronized (dataSource) {
			XaBranch b = dataSource.findBranch(xid, true);
			if (currentBranch == b) {
				currentBranch = null;
				closeHandleQuietly();
			}
			try {

				switch (b.getState()) {
					case 0:
					case 2:
					case 9:
                        b.rollback();
						dataSource.removeBranch(xid);break;
					case 3:
						dataSource.removeBranch(xid);
						throw new XAException(XAException.XAER_RMERR);
					case 7:
						throw new XAException(XAException.XA_HEURCOM);
					default :
						throw new XAException(XAException.XAER_PROTO);
				}
			} catch (XAException xae) {
				throw xae;
			}
		}
	}

	/**
	 * Compares this object for identity equality
	 */
	protected synchronized boolean isSameResource(XaPooledConnection o)
		throws XAException {

		if (o instanceof XaPooledConnection)
			return (dataSource == o.dataSource);
		else
			return false;
	}

	/**
	 * Retrieves all known branches of this database
	 */

	protected synchronized Xid[] recover() throws XAException {
		return dataSource.getXids();
	}
	protected void setFlag(boolean flag) {
		this.flag = flag;
	}
}
