/*
 * Pooled XA connection that lends one logical connection at a time and routes it to a plain
 * physical connection or, while an XA branch is active, to that branch's connection. The XA
 * methods create, suspend, prepare, commit, roll back and forget branches registered with the data
 * source, switching on each branch's status code. run is a watchdog loop: it waits until a branch
 * with a transaction timeout sets expiryTime, then periodically asks the data source to expire
 * branches. Shared state is guarded by this object's monitor, and most XA methods also take the
 * data source's monitor around branch bookkeeping.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class XaPooledConnection extends BaseConnection implements XAConnection, Runnable {

	private HxttXADataSource dataSource;
	private String user, password;
	private XaResourceImpl xaResource;

	/**
	 * Refers only to the most recently issued logical connection; it is held weakly, and older
	 * handles are rejected by resolveConnection.
	 */
	private WeakReference logicalConnectionRef;
	/**
	 * Non-transactional connection, opened lazily; start hands it to a new branch and clears this
	 * field.
	 */
	private Connection physicalConnection;
	private XaBranch currentBranch;
	private boolean closed;
	
	/**
	 * Watchdog sleep between expiry checks, not a branch timeout.
	 */
	private long idleTimeoutMillis = 60 * 1000;
	/**
	 * Earliest known branch deadline; 0 means none is pending, which keeps run waiting.
	 */
	private long expiryTime;
	
    private boolean enlisted;
	
    /**
     * Listeners hear of the error; with none registered (children), it is dropped here.
     */
    protected void fireConnectionError(SQLException e) {
    	synchronized (children) {
    		if (children.size() == 0) return; 
		}
    	notifyConnectionError(new ConnectionEvent(this, e));
    }
		
	protected String getUser() {
		return user;
	}

	protected String getPassword() {
		return password;
	}

	public XaPooledConnection(HxttXADataSource dataSource, String user,
			String password) {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		this.physicalConnection = null;
		this.currentBranch = null;
	}

	protected Connection resolveConnection(LogicalConnection logicalConnection)
			throws SQLException {
		// A logical connection that is no longer the current one gets null.
		if ((logicalConnectionRef == null ? null : logicalConnectionRef.get()) != logicalConnection) {
			return null;
		}

		synchronized (this) {
			// Inside a branch, the logical connection is marked transactional and gets the
			// branch's connection with auto-commit off. Otherwise it gets the shared physical
			// connection, opened on first use.
			if (currentBranch != null) {			
				logicalConnection.setTransactional(true);
				if (currentBranch.connection != null) {
					currentBranch.connection.setAutoCommit(false);
				}
				return currentBranch.connection;
			}
			if (physicalConnection == null) {
				physicalConnection = dataSource.getConnection(user, password);
			}		
			logicalConnection.setTransactional(false);
			return physicalConnection;
		}
	}

	public synchronized XAResource getXAResource() throws SQLException {
		if (xaResource == null) {
			xaResource = new XaResourceImpl(this);
		}
		return xaResource;
	}

	/**
	 * Idempotent. Setting closed and zeroing expiryTime before notify makes the watchdog loop
	 * return instead of waiting again.
	 */
	public synchronized void close() throws SQLException {
		if (closed) return;

		closeLogicalConnection();
				
		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}

		synchronized (children) {
			children.closeAll();
		}
				
		if (currentBranch != null) {
			dataSource.removeBranch(currentBranch.xid);
			currentBranch = null;
		}
		
		closed = true;
		expiryTime = 0;
		notify();
		xaResource = null;
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {		
		}
	}
		
	/**
	 * Example: a branch started with a 30 s timeout at time T sets expiryTime to T+30000. The loop
	 * wakes, sleeps 60 s, finds now >= expiryTime and lets the data source expire branches. The
	 * deadline it returns replaces expiryTime, and 0 sends the loop back to waiting; exceptions
	 * are printed and the loop goes on.
	 */
	public void run() {
		while (true) {
			// Wait for a non-zero expiry time
			try {
				synchronized (this) {
					while (expiryTime == 0 && !closed) {
						wait();
					}					
				}
			} catch (InterruptedException ie) {				
			}
			if (closed) {
				// no more business
				return;
			}
			
			// Sleep for one check interval.
			try {
				Thread.sleep(idleTimeoutMillis);
				if (closed) {
					// no more business
					return;
				}
			} catch (InterruptedException ie) {				
			}
			
			long now = com.valsalia.global.Clock.now();
			if (now < expiryTime) {
				// Not expired yet; wait for another round.
				continue;
			} else {
				// Expire timed-out branches and take the next expiry time.
				try {
					synchronized (this) {
						expiryTime = dataSource.expireBranches(now);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Closes the previous logical connection first, so at most one is live per pooled connection.
	 */
	public synchronized Connection getConnection() throws SQLException {
		closeLogicalConnection();
		Connection logicalConnection = newLogicalConnection();
		logicalConnectionRef = new WeakReference(logicalConnection);
		return logicalConnection;

	}
	
    protected Connection newLogicalConnection() {
		return new LogicalConnection(this);
	}
		
	private void closeLogicalConnection() throws SQLException {
		LogicalConnection logicalConnection =
				logicalConnectionRef == null?null:(LogicalConnection) logicalConnectionRef.get();
		if (logicalConnection != null) {
			logicalConnection.detach(false);
			logicalConnectionRef = null;
		}
	}

	private void closeLogicalConnectionQuietly() {
		try {
			closeLogicalConnection();
		} catch (SQLException se) {
		}
	}
	
	// ------------------------- XA methods -------------------------

	protected synchronized void start(javax.transaction.xa.Xid xid, int flags) throws javax.transaction.xa.XAException {
		// Only one branch may be current at a time; it must be ended before another starts.
		if (currentBranch != null) {
			throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XAER_OUTSIDE);
		}
		synchronized (dataSource) {
	
			switch (flags) {
				// Enlist physical connection
				case javax.transaction.xa.XAResource.TMNOFLAGS:
					// An existing physical connection moves into the branch with auto-commit off,
					// and the field is cleared so that later non-transactional use opens a new
					// one; otherwise a fresh connection comes from the data source.
					dataSource.findBranch(xid, false);
					try {							
						if (physicalConnection != null) {
							physicalConnection.setAutoCommit(false);						
							Connection x = physicalConnection;	
							physicalConnection = null;									
							currentBranch = new XaBranch(x);
						} else {
							Connection c = dataSource.getConnection(user, password);							
							currentBranch = new XaBranch(c);							
						}
						// The timeout is in seconds and is read from the resource created by
						// getXAResource. expiryTime keeps the earliest branch deadline, and notify
						// wakes the watchdog when the first deadline appears.
						if (xaResource.getTransactionTimeout() != 0) {
							currentBranch.expiryTime = com.valsalia.global.Clock.now() + 
									xaResource.getTransactionTimeout() * 1000;
							if (expiryTime == 0) {
								expiryTime = currentBranch.expiryTime;
								notify();
							} else {
								if (currentBranch.expiryTime < expiryTime) {
									expiryTime = currentBranch.expiryTime;
								}
							}							
						}
						currentBranch.xid = xid;
						currentBranch.suspended = false;
						currentBranch.enlisted = enlisted;
						currentBranch.setStatus(0);
						dataSource.addBranch(currentBranch);
						
					} catch (SQLException se) {
						se.printStackTrace();
						throw new javax.transaction.xa.XAException(
								javax.transaction.xa.XAException.XAER_RMERR);
					}				
					break;
				// Resume
				case javax.transaction.xa.XAResource.TMRESUME:
				// Join 
				case javax.transaction.xa.XAResource.TMJOIN:			
					// Resume and join reattach a branch already registered under this xid.
					currentBranch = dataSource.findBranch(xid, true);
					break;
				default:
					throw new javax.transaction.xa.XAException(
							javax.transaction.xa.XAException.XAER_INVAL);
			}
		}
	}

	protected synchronized void end(javax.transaction.xa.Xid xid, int flags) throws javax.transaction.xa.XAException {
		// All three flags are handled alike: the branch stays registered for prepare or commit,
		// but it is detached from this connection and the logical connection is closed.
		switch (flags) {
			case javax.transaction.xa.XAResource.TMSUSPEND:		
			case javax.transaction.xa.XAResource.TMFAIL:
			case javax.transaction.xa.XAResource.TMSUCCESS:
				if (currentBranch == null) {
					throw new
					javax.transaction.xa.XAException(
							javax.transaction.xa.XAException.XAER_PROTO);
				}
				if (!currentBranch.xid.equals(xid)) {
					throw
					new javax.transaction.xa.XAException(
							javax.transaction.xa.XAException.XAER_NOTA);
				}
				XaBranch branch = dataSource.findBranch(xid, true);
				int status = branch.getStatus();
				// Status 4 is reported as XA_RBTIMEOUT; any other non-zero status is a protocol
				// error.
				if (status == 4) {
					throw
					new javax.transaction.xa.XAException(
							javax.transaction.xa.XAException.XA_RBTIMEOUT);				
				}
				if (status != 0) {
					throw
					new javax.transaction.xa.XAException(
							javax.transaction.xa.XAException.XAER_PROTO);	
				}
				currentBranch = null;
				closeLogicalConnectionQuietly();
				break;
			default:
				throw new javax.transaction.xa.XAException(
						javax.transaction.xa.XAException.XAER_INVAL);
		}
	}

	/**
	 * Detaches the branch if it is current, then unregisters it and rolls it back.
	 */
	protected synchronized void forget(Xid xid) throws
			javax.transaction.xa.XAException {
		synchronized (dataSource) {
			XaBranch branch = dataSource.findBranch(xid, true);

			if (currentBranch == branch) {
				currentBranch = null;
				closeLogicalConnectionQuietly();
			}				
			dataSource.removeBranch(xid);
			branch.rollback();
		}
	}

	/**
	 * An enlisted branch is committed here and marked 7, so commit() only releases it. Otherwise
	 * it is marked 2. A failed commit marks it 6, rolls it back and removes it, and is reported as
	 * XA_RBROLLBACK.
	 */
	protected synchronized int prepare(javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
		// Detaches the branch from this connection before checking it. Status 4 is answered with
		// XA_RBROLLBACK, and success always returns XA_OK.
		if (currentBranch != null && currentBranch.xid.equals(xid)) {
			closeLogicalConnectionQuietly();
			currentBranch = null;
		}
		synchronized (dataSource) {
			XaBranch branch =
					dataSource.findBranch(xid, true);
					
			if (branch.getStatus() == 4) {
				throw new
						javax.transaction.xa.XAException(javax.transaction.xa.XAException.XA_RBROLLBACK);
			}
			try {
		        if (branch.enlisted) {
		            branch.connection.commit();
		            branch.setStatus(7);
		        } else {
		            branch.setStatus(2);
		        }				
			} catch (SQLException e) {
				branch.setStatus(6);
				branch.rollback();
				dataSource.removeBranch(xid);
				throw
						new javax.transaction.xa.XAException(
								javax.transaction.xa.XAException.XA_RBROLLBACK);
			}
			return javax.transaction.xa.XAResource.XA_OK;
		}
	}

	protected synchronized void commit(javax.transaction.xa.Xid xid, boolean onePhase)
			throws javax.transaction.xa.XAException {
		synchronized (dataSource) {
			XaBranch branch =
					dataSource.findBranch(xid, true);
			if (currentBranch == branch) {
				currentBranch = null;
				closeLogicalConnectionQuietly();
			}
			try {
				// Statuses 0 and 3 may be committed only in one phase, and 2 commits directly. A
				// failed commit rolls back, unregisters the branch and reports XA_HEURRB. Status 4
				// also reports XA_HEURRB but leaves the branch registered, as does any unexpected
				// status.
				switch (branch.getStatus()) {
					case 0:
					case 3:
						if (!onePhase) {
							throw
									new javax.transaction.xa.XAException(
											javax.transaction.xa.XAException.XAER_PROTO);
						}
					// Fall through when committing one phase connection
					case 2:
						try {
							branch.commit();
						} catch (SQLException e) {
							branch.rollback();
							dataSource.removeBranch(xid);
							throw
									new javax.transaction.xa.XAException(
											javax.transaction.xa.XAException.XA_HEURRB);
						}
						break;
					case 4:
						throw new javax.transaction.xa.XAException(javax.transaction.xa.XAException.XA_HEURRB);
					case 7:
						// Already committed; only release the branch.
						branch.release();
						break;
					default:
						throw
								new javax.transaction.xa.XAException(
										javax.transaction.xa.XAException.XAER_PROTO);
				}
				// Reached only after a successful case, so a failing branch is either already
				// removed or left registered.
				dataSource.removeBranch(xid);
			} catch (javax.transaction.xa.XAException xae) {			
				throw xae;
			}
		}
	}

	protected synchronized void rollback(javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
		synchronized (dataSource) {
			XaBranch branch =
					dataSource.findBranch(xid, true);
			try {
				// Statuses 0, 2 and 9 roll back and unregister. Status 3 is unregistered without
				// rollback and reported as XAER_RMERR. Status 7, already committed by prepare,
				// reports XA_HEURCOM. Other statuses leave the branch registered.
				switch (branch.getStatus()) {
					case 0:
					case 2:
					case 9:
						branch.rollback();
						dataSource.removeBranch(xid);
						break;
					case 3:									
						dataSource.removeBranch(xid);						
						throw new javax.transaction.xa.XAException(
								javax.transaction.xa.XAException.XAER_RMERR);
					case 7:
						throw new javax.transaction.xa.XAException(
								javax.transaction.xa.XAException.XA_HEURCOM);
					default:
						throw
								new javax.transaction.xa.XAException(
										javax.transaction.xa.XAException.XAER_PROTO);
				}
			} catch (javax.transaction.xa.XAException xae) {			
				throw xae;
			}
		}
	}

	/**
	 * The same resource manager means the same data source instance; a null argument gives false.
	 */
	protected synchronized boolean isSameResourceManager(XaPooledConnection xpc) throws javax.transaction.xa.XAException {
		if (xpc instanceof XaPooledConnection) {
			XaPooledConnection other = (XaPooledConnection) xpc;
			return dataSource == other.dataSource;
		} else {
			return false;
		}
	}

	protected synchronized javax.transaction.xa.Xid[] recover() throws
			javax.transaction.xa.XAException {
		return dataSource.recoverXids();
	}

	// Copied into each branch started by this connection.
    protected void setEnlisted(boolean enlisted)
    {
        this.enlisted = enlisted;
    }
}
