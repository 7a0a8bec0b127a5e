/*
 * Hands out one logical connection handle at a time over a pooled physical connection and serves
 * as the XA resource that binds that connection to transaction branches held by the data source.
 * start moves the physical connection into a new branch and end detaches it. prepare, commit,
 * rollback and forget move branches through integer states and then remove them from the data
 * source. A background run loop waits for a branch deadline and then asks the data source to check
 * timeouts, and methods that take both locks take this object first, then the data source.
 */
package com.valsalia.sql;

import com.dorlafen.global.TimeUtil;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class PooledXAConnection extends PooledConnectionBase implements XAConnection, Runnable {
	
	/**
	 * Only the check for no listeners runs under the listeners lock; the event itself is fired
	 * outside it.
	 */
	protected void fireConnectionError(final SQLException ex) {
		synchronized (listeners) {
			if(listeners.size()==0) return;
		}
		fireConnectionEvent(new ConnectionEvent(this, ex));
	}

	private HxttXADataSource dataSource;

	private String user, password; 
	private Connection connection;
	private TransactionBranch currentBranch;

	private boolean closed;

	private boolean autoCommit;

	private XAResourceImpl xaResource;

	/**
	 * Weak reference to the most recent handle; obtainConnection compares against it by identity,
	 * so older handles are refused.
	 */
	private WeakReference connectionRef;


	public PooledXAConnection(HxttXADataSource dataSource, String user,
			String password)  {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		connection = null;
		currentBranch = null;
	}

	protected String getUser() {
		return this.user;
	}
	protected String getPassword() {
		return this.password;
	}
	/**
	 * A stale handle gets null. Inside a branch, the branch's connection is returned with
	 * auto-commit off and the handle is marked global. Otherwise the physical connection is opened
	 * on first use and the handle is marked local.
	 */
	protected Connection obtainConnection(XAConnectionHandle handle) throws SQLException {
		// only the most recently handed out handle may use the physical connection
		if ((connectionRef == null ? null : connectionRef.get()) != handle)  {
			return null;
		}
		synchronized (this) {
			if (currentBranch != null) {
				handle.setInGlobalTransaction(true);
				if (currentBranch.connection != null) {					
					currentBranch.connection.setAutoCommit(false);					 
				}
				return currentBranch.connection;
			}
			if (connection == null)
				connection = dataSource.getConnection(user, password);
			handle.setInGlobalTransaction(false);
			return connection;
		}
	}

	public synchronized javax.transaction.xa.XAResource getXAResource()
			throws SQLException {
		if (xaResource == null)
			xaResource = new XAResourceImpl(this);
		return xaResource;
	}
   
	/**
	 * The handle is closed before the physical connection. Setting closed, clearing the deadline
	 * and then calling notify lets the run loop wake up and exit.
	 */
	public synchronized void close() throws SQLException {
		if (closed)
			return;
		
		closeLogicalConnection();

		if (connection != null) {
			connection.close();
			connection = null;
		}
		synchronized (listeners) {
			listeners.clear();
		}
		if (currentBranch != null) {
			dataSource.removeBranch(currentBranch.xid);
			currentBranch = null;
		}
		closed = true;
		timeoutExpiry = 0;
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
	 * Zero means no deadline is pending, which parks the run loop; checkIntervalMs sets a sleep of
	 * 60000 ms, one minute, between checks.
	 */
	private long timeoutExpiry;
	private long checkIntervalMs = 60000;
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (timeoutExpiry == 0 && !closed) {
						wait();
					}
				}
			} catch (InterruptedException ie) {
			}

			if (closed)
				break;

			try {
				Thread.sleep(checkIntervalMs);

				if (closed)
					break;
			} catch (InterruptedException ie) {
			}

			// With a deadline 30 s ahead, the 60 s sleep has already passed it, so timeouts are
			// checked. The data source returns the next deadline, and a result of 0 parks the loop
			// again.
			long now = TimeUtil.currentTimeMillis();
			if (now < timeoutExpiry)
				continue;
			try {
				synchronized (this) {
					timeoutExpiry = dataSource.checkTimeouts(now);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closing the previous handle first keeps a single live logical connection for each pooled
	 * connection.
	 */
	public synchronized Connection getConnection() throws SQLException {
		closeLogicalConnection();
		Connection logicalConnection = newLogicalConnection();
		connectionRef = new WeakReference(logicalConnection);
		return logicalConnection;
	}

	protected Connection newLogicalConnection() {
		return new XAConnectionHandle(this, this);
	}
	private void closeLogicalConnection() throws SQLException {
		 XAConnectionHandle handle = connectionRef == null ? null : (XAConnectionHandle)connectionRef.get();  
		if( handle != null ) {
			handle.closeHandle(false);								
			connectionRef = null;
		}
	}
	private void closeQuietly() {
		try {
			 closeLogicalConnection();
		} catch( SQLException e ) {
		}
	}
	/**
	 * A branch already in progress gives XAER_OUTSIDE. TMRESUME and TMJOIN pick up an existing
	 * branch, and any other flag gives XAER_INVAL.
	 */
	protected synchronized void start(Xid xid, int flags) throws XAException {
		if (currentBranch != null)
			throw new XAException(XAException.XAER_OUTSIDE);
		synchronized( dataSource ) {
			switch( flags ) {
				case XAResource.TMNOFLAGS: {

					dataSource.getBranch(xid, false);

					try {
						Connection connection;
						// An idle physical connection moves into the branch with auto-commit off
						// and is cleared here, so obtainConnection serves the branch's connection
						// until the branch is detached.
						if( this.connection != null ) {
							this.connection.setAutoCommit( false );
							connection = this.connection;
							this.connection = null;
						}else {
							connection = dataSource.getConnection(user,password);
						}

						currentBranch = new TransactionBranch(connection);
						// The timeout is in seconds, so 30 gives an expiry 30000 ms from now. The
						// first deadline wakes the run loop, and later ones only move the deadline
						// earlier.
						if (xaResource.getTransactionTimeout() != 0) {
							currentBranch.expiry = TimeUtil.currentTimeMillis()
							+ xaResource.getTransactionTimeout() * 1000; 
							if (timeoutExpiry == 0) {
								timeoutExpiry = currentBranch.expiry;
								notify();
							} else if (currentBranch.expiry < timeoutExpiry) {
								timeoutExpiry = currentBranch.expiry;
							}
						}
						currentBranch.xid = xid;
						currentBranch.suspended = false;
						currentBranch.autoCommit = autoCommit;
						// state 0: branch is active
						currentBranch.setState(0);
						dataSource.addBranch(currentBranch);
					} catch (SQLException e) {
						e.printStackTrace();
						throw new XAException(XAException.XAER_RMERR);
					}
					break;
				}
				case XAResource.TMRESUME:
				case XAResource.TMJOIN: 
				{
					currentBranch = dataSource.getBranch(xid, true);
					break;
				}
				default:
					throw new XAException(XAException.XAER_INVAL);
			}
		}
	}
	
	
	/**
	 * Only the current branch, with a matching xid and in state 0, can end, and state 4 is
	 * reported as a timeout rollback. Ending detaches the branch and closes the handle but leaves
	 * the branch in the data source.
	 */
	protected synchronized void end(Xid xid, int flags) throws XAException {
		switch (flags) {
			case XAResource.TMSUSPEND:
			case XAResource.TMFAIL:
			case javax.transaction.xa.XAResource.TMSUCCESS: {
				if( currentBranch == null  ) {
					throw new XAException(	XAException.XAER_PROTO);
				}

				if (!currentBranch.xid.equals(xid)){
					throw new XAException(	XAException.XAER_NOTA);
				}
				int currentState =  dataSource.getBranch(xid, true).getState();

				if( currentState == 4 ) {
					throw new XAException( XAException.XA_RBTIMEOUT );
				}
				
				if (currentState != 0) {
					throw new XAException(XAException.XAER_PROTO);
				}				
				this.currentBranch = null;

				closeQuietly();							
				break;
			}
			default:
				throw new XAException(XAException.XAER_INVAL);
		}
	}

	protected  synchronized void rollback (Xid xid) throws XAException {
		synchronized( dataSource ) {
			TransactionBranch tx = dataSource.getBranch(xid, true);
			
			// The branch is removed from the data source before it is rolled back.
			if (currentBranch == tx)
				 {currentBranch = null; closeQuietly(); };
			dataSource.removeBranch(xid);

			 	tx.rollback();
		}
	}
	/**
	 * Auto-commit branches are committed here and marked 7, and other branches are marked 2. A
	 * failed commit marks the branch 6 and reports a rollback, as state 4 does.
	 */
	protected synchronized int prepare (Xid xid) throws XAException {
		if (currentBranch != null  &&
				currentBranch.xid.equals(xid)) {
			closeQuietly();
			currentBranch = null;
		}
		synchronized( dataSource ) {
			TransactionBranch tx = dataSource.getBranch(xid, true);
			int state = tx.getState();
			if( state == 4) {
				throw new XAException(XAException.XA_RBROLLBACK);
			}

			try {
				// auto-commit branches are committed right away in the prepare phase
				if( tx.autoCommit ) {
					tx.connection.commit();					
					tx.setState(7);
				}else
					tx.setState(2);

			} catch (SQLException e) {
					tx.setState(6);
				throw new XAException( XAException.XA_RBROLLBACK );
			}		
			return XAResource.XA_OK;
		}
	}

	/**
	 * States 0 and 3 require one_phase and then fall through to commit in the same way as state 2.
	 * A failed commit rolls the branch back and removes it, and state 7 was already committed in
	 * prepare, so it is only released. Only the paths that reach the end remove the branch.
	 */
	protected  synchronized void commit (Xid xid, boolean one_phase) throws XAException {
		synchronized( dataSource ) {
			TransactionBranch tx = dataSource.getBranch(xid, true);
			if( currentBranch == tx ) {
				currentBranch = null;
				closeQuietly();
			}

			try {
			switch( tx.getState() ) {
				case 0:
				case 3:
					if( !one_phase )
						throw new XAException(XAException.XAER_PROTO);
					// one-phase commit continues like a prepared branch
				case 2:
					try {
						tx.commit();
					} catch (SQLException e) {
						tx.rollback();
						dataSource.removeBranch(xid);
						throw new XAException(XAException.XA_HEURRB);
					}
					break;

				case 4:
					throw new XAException( XAException.XA_HEURRB );

				case 7: 
					tx.release();
					break;
				default:
					throw new XAException(XAException.XAER_PROTO);
			}

			dataSource.removeBranch(xid);

			}catch( XAException e ) {
				throw e;
			}
		}
	}

	/**
	 * States 0, 2 and 9 are rolled back and removed. State 3 is removed but reported as an error,
	 * and state 7 reports a heuristic commit and keeps the branch.
	 */
	protected synchronized void forget(Xid xid) throws XAException {
		synchronized( dataSource ) {
			TransactionBranch tx = dataSource.getBranch(xid, true);
			try {
				switch( tx.getState() ) {
					case 0:
					case 2: 
					case 9:
						tx.rollback();
						dataSource.removeBranch(xid);
						break;
					case 3:
						dataSource.removeBranch(xid);
						throw new XAException(XAException.XAER_RMERR);
					case 7:
						throw new XAException( XAException.XA_HEURCOM );
					default:
						throw new XAException( XAException.XAER_PROTO );
				}
			}catch( XAException e ) {
				throw e;
			}
		}
	}
	
    protected synchronized boolean isSameRM(PooledXAConnection o) throws XAException {
		if( o instanceof PooledXAConnection  ) {
			return dataSource == o.dataSource;
		}else
			return false;
    }
    
    protected synchronized javax.transaction.xa.Xid[] recover() throws XAException {
    		return dataSource.recover();
    }
	 

    

	/**
	 * Copied into each branch that start creates, and prepare reads it to decide whether to commit
	 * at once.
	 */
	protected void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

}
