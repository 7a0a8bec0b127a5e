package com.valsalia.sql;

import com.valsalia.global.DateFormats;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * <p>
 * A implementation of the javax.sql.XAConnection interface. This class maintains 1 physical connection underlying
 * its single logical connection returned by the getConnection method.
 */
public class XAPooledConnection extends PooledConnectionBase implements XAConnection, Runnable {
	// Uninitialized member variables - not reset on close
	private HxttXADataSource dataSource;
	/**
	 * Kept so the physical connection can be reopened with the same credentials.
	 */
	private String user, password;

	// State of this object - reset on close
	private XaResourceAdapter xaResourceImpl;
	/**
	 * Only a weak reference is kept, so a logical connection the caller drops can be collected.
	 */
	private WeakReference connectionRef;

	// Current transaction
	private Connection physicalConnection;
	private XaTransaction currentBranch; // null: if currently not in a xa transaction
	private boolean closed;

	// Interval in milliseconds between expiry checks
	private long idleTimeout = 60000L;
	private long expiryTime;

	// Closable transaction
	private boolean reusable;

	// 在listeners同步中处理错误
	protected void handleError(SQLException ex) {
		// Listeners are only counted under the lock, and notification happens outside it. With no
		// listeners nothing is sent.
		synchronized (listeners) {
			if (listeners.size() == 0)
				return;
		}
		notifyListeners(new ConnectionEvent(this, ex));
	}

	protected String getUser() {
		return user;
	}

	protected String getPassword() {
		return password;
	}

	public XAPooledConnection(HxttXADataSource dataSource, String user, String password) {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		physicalConnection = null;
		currentBranch = null;
	}

	/**
	 * 如果进入分布式事务模式, 返回XaTransaction.connection, 并使connection进入分布式事务模式
	 * 否则返回physicalConnection.
	 *
	 * 如果connection不是当前的逻辑连接,返回null
	 */
	protected Connection bindConnection(ConnectionWrapper connection) throws SQLException {
		// Only the current logical connection may bind. An older wrapper gets null.
		if ((connectionRef == null ? null : connectionRef.get()) != connection)
			return null;

		synchronized (this) {
			// Inside a branch, the branch's connection is used with autocommit off. Outside a
			// branch, the physical connection is opened lazily.
			if (currentBranch != null) { // 在分布式事务中
				connection.setGlobalTransaction(true);

				if (currentBranch.connection != null) {
					currentBranch.connection.setAutoCommit(false);
				}
				return currentBranch.connection;
			}

			if (physicalConnection == null)
				physicalConnection = dataSource.getConnection(user, password);
			connection.setGlobalTransaction(false);
			return physicalConnection;
		}
	}

	/**
	 * <p>
	 * Return the XAResource of this connection, creating it on the first call.
	 * </p>
	 */
	public synchronized XAResource getXAResource() throws SQLException {
		// start() reads the transaction timeout from this object, so it must be created before
		// start is called.
		if (xaResourceImpl == null) {
			xaResourceImpl = new XaResourceAdapter(this);
		}

		return xaResourceImpl;
	}

	/**
	 * <p>
	 * close this pooled connection. This should be called instead of the close method on the physical connection.
	 * Closing this connection should close both the logical connection returned by the getConnection method and the
	 * phsyical connection.
	 * </p>
	 */
	public synchronized void close() throws SQLException {
		if (closed)
			return;

		// The logical connection is released before the physical one is closed.
		releaseConnection();

		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}

		// get rid of the listeners
		synchronized (listeners) {
			listeners.clear();
		}

		// 清除事务信息列表
		if (currentBranch != null) {
			dataSource.removeTransaction(currentBranch.xid);
			currentBranch = null;
		}

		closed = true;
		expiryTime = 0;
		xaResourceImpl = null;
		notify();
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException ex) {
		}
	}

	/**
	 * Sleeps until a timeout is set, then checks every idleTimeout ms. expireTransactions returns
	 * the next deadline, and 0 sends the thread back to waiting.
	 */
	public void run() { // 检查过期事务
		while (true) {
			try {
				synchronized (this) {
					while (expiryTime == 0L && !closed)
						wait();
				}
			} catch (InterruptedException ex) {
			}

			if (closed)
				return;

			try {
				Thread.sleep(idleTimeout);
				if (closed)
					return;
			} catch (InterruptedException ex) {
			}

			long time = DateFormats.currentTime();
			if (time < expiryTime)
				continue; // 尚未过期

			try {
				synchronized (this) {
					expiryTime = dataSource.expireTransactions(time);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * return the logical connection to the caller.
	 * </p>
	 */
	public synchronized Connection getConnection() throws SQLException {
		// Any earlier logical connection is closed first, so at most one is live.
		releaseConnection();
		Connection c = createConnection();
		connectionRef = new WeakReference(c);
		return c;
	}

	protected Connection createConnection() {
		return new ConnectionWrapper(this, this);
	}

	private void releaseConnection() throws SQLException {
		ConnectionWrapper c = connectionRef == null ? null : (ConnectionWrapper) connectionRef.get();
		if (c != null) {
			c.closeConnection(false);
			connectionRef = null;
		}
	}

	/**
	 * <p>
	 * Unlink the logical connection from the physical connection, ignoring errors.
	 *
	 * The logical connection may still be held by the caller although it is not usable. When a call to the getConnection
	 * method is received, a new logical connection is created.
	 * </p>
	 */
	private void releaseQuietly() {
		try {
			releaseConnection();
		} catch (SQLException ex) {
		}
	}

	protected synchronized void start(Xid xid, int flags) throws XAException {
		// Only one branch can be active at a time, so start fails while currentBranch is set.
		if (currentBranch != null) { // 本数据库限制事务不可以嵌套
			throw new XAException(XAException.XAER_OUTSIDE);
		}

		synchronized (dataSource) {
			switch (flags) {
			case XAResource.TMNOFLAGS:
				dataSource.getTransaction(xid, false);
				try {
					Connection c;

					// An idle physical connection is handed to the new branch and no longer
					// belongs to this object.
					if (physicalConnection != null) {
						physicalConnection.setAutoCommit(false);
						c = physicalConnection;
						physicalConnection = null;
					} else {
						c = dataSource.getConnection(user, password);
					}

					currentBranch = new XaTransaction(c);

					// set transaction timeout
					if (xaResourceImpl.getTransactionTimeout() != 0) {
						// Its value is in seconds
						currentBranch.sinceTime = DateFormats.currentTime() + xaResourceImpl.getTransactionTimeout() * 1000;

						// expiryTime tracks the earliest deadline. notify wakes the checker thread
						// waiting in run.
						if (expiryTime == 0) { // 原来无需超时检查
							expiryTime = currentBranch.sinceTime;
							// 启动或唤醒检查线程
							notify();
						} else if (currentBranch.sinceTime < expiryTime) {
							expiryTime = currentBranch.sinceTime;
						}
					}

					currentBranch.xid = xid;
					currentBranch.active = false;
					// A branch's closed flag is fixed from reusable at start. When it is set,
					// prepare commits right away.
					currentBranch.closed = reusable;
					// 分布式事务开始
					currentBranch.setState(0);
					dataSource.addTransaction(currentBranch);
				} catch (SQLException ex) {
					ex.printStackTrace();
					throw new XAException(XAException.XAER_RMFAIL);
				}
				break;
			case XAResource.TMJOIN:
			case XAResource.TMRESUME:
				// Join and resume attach to a branch the data source already holds.
				currentBranch = dataSource.getTransaction(xid, true);
				break;
			default:
				throw new XAException(XAException.XAER_INVAL);
			}
		}
	}

	/**
	 * The branch must be current and have the same xid. State 4 reports a timeout rollback, and
	 * any other nonzero state is a protocol error.
	 */
	protected synchronized void end(Xid xid, int flags) throws XAException {
		// 事务分支必须已经打开(active)，否则抛出异常!
		switch (flags) {
		case XAResource.TMSUCCESS:
		case XAResource.TMFAIL:
		case XAResource.TMSUSPEND:
			if (currentBranch == null)
				throw new XAException(XAException.XAER_PROTO);

			if (!currentBranch.xid.equals(xid))
				throw new XAException(XAException.XAER_NOTA);

			int stateValue = dataSource.getTransaction(xid, true).getState();

			if (stateValue == 4)
				throw new XAException(XAException.XA_RBTIMEOUT);

			if (stateValue != 0) // 错误状态
				throw new XAException(XAException.XAER_PROTO);

			// Only the association ends here. The transaction stays in the data source for prepare
			// and commit.
			currentBranch = null;
			// 释放Connection
			releaseQuietly();
			break;
		default:
			throw new XAException(XAException.XAER_INVAL);
		}
	}

	/**
	 * The branch is detached if it is current, removed from the data source, and rolled back.
	 */
	protected synchronized void forget(Xid xid) throws XAException {
		synchronized (dataSource) {
			XaTransaction transaction = dataSource.getTransaction(xid, true);

			if (currentBranch == transaction) {
				currentBranch = null;
				// 释放Connection
				releaseQuietly();
			}

			// remove this specified transaction branch
			dataSource.removeTransaction(xid);
			transaction.rollback();
		}
	}

	/**
	 * A branch still attached is detached first. State 4 is reported as a rollback.
	 */
	protected synchronized int prepare(Xid xid) throws XAException {
		// 可能未释放连接
		if (currentBranch != null && currentBranch.xid.equals(xid)) {
			// 释放Connection
			releaseQuietly();
			currentBranch = null;
		}

		synchronized (dataSource) {
			XaTransaction transaction = dataSource.getTransaction(xid, true);
			// Check for error states in the transaction
			if (transaction.getState() == 4)
				throw new XAException(XAException.XA_RBROLLBACK);

			try {
				// A closed branch commits in prepare and moves to state 7. Others move to 2, and a
				// commit failure moves the branch to 6.
				if (transaction.closed) { // 关闭即提交
					transaction.connection.commit();
					transaction.setState(7);
				} else {
					transaction.setState(2);
				}
			} catch (SQLException ex) {
				transaction.setState(6);
				throw new XAException(XAException.XA_RBROLLBACK);
			}
		}
		return XAResource.XA_OK;
	}

	/**
	 * States 0 and 3 may be committed only as one phase, and state 2 only after prepare. State 7
	 * was already committed, so only its connection is closed.
	 */
	protected synchronized void commit(Xid xid, boolean onePhase) throws XAException {
		synchronized (dataSource) {
			XaTransaction transaction = dataSource.getTransaction(xid, true);

			// Check if we're associated with the transaction, if so blow it away
			if (currentBranch == transaction) {
				currentBranch = null;

				// 释放Connection
				releaseQuietly();
			}

			try {
				switch (transaction.getState()) {
				case 0:
				case 3:
					if (!onePhase)
						throw new XAException(XAException.XAER_PROTO);
					// fall through
				case 2:
					try {
						transaction.commit();
					} catch (SQLException ex) {
						// A failed commit is rolled back and removed, and reported as a heuristic
						// rollback.
						transaction.rollback();
						dataSource.removeTransaction(xid);
						throw new XAException(XAException.XA_HEURRB);
					}
					break;
				case 7: // 关闭的提交
					transaction.closeConnection();
					break;
				case 4:
					throw new XAException(XAException.XA_HEURRB);
				default:
					throw new XAException(XAException.XAER_PROTO);
				}
				// 提交成功后清除该事务
				dataSource.removeTransaction(xid);
			} catch (XAException ex) {
				throw ex;
			}
		}
	}

	protected synchronized void rollback(Xid xid) throws XAException {
		synchronized (dataSource) {
			XaTransaction transaction = dataSource.getTransaction(xid, true);
			if (currentBranch == transaction) {
				currentBranch = null;
				releaseQuietly();
			}

			try {
				switch (transaction.getState()) {
				case 0:
				case 2:
				case 9:
					transaction.rollback();
					dataSource.removeTransaction(xid);
					break;
				// State 7 was committed during prepare and cannot be undone.
				case 7: // 不能回滚
					throw new XAException(XAException.XA_HEURCOM);
				case 3:
					// A branch in state 3 is removed before the error is raised.
					dataSource.removeTransaction(xid);
					throw new XAException(XAException.XAER_RMFAIL);
				default:
					throw new XAException(XAException.XAER_PROTO);
				}
			} catch (XAException ex) {
				throw ex;
			}
		}
	}

	protected synchronized boolean isSameResourceManager(XAPooledConnection other) throws XAException {
		// Two connections share a resource manager only when they come from the same data source.
		if (other instanceof XAPooledConnection)
			return dataSource == other.dataSource;
		else
			return false;
	}

	protected synchronized Xid[] recover() throws XAException {
		return dataSource.getTransactionXids();
	}

	/**
	 * The flag only affects branches started after this call, because start copies it.
	 */
	protected void setReusable(boolean closable) {
		this.reusable = closable;
	}
}
