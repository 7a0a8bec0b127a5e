/*
 * Serves one pooled physical database connection for XA work. getConnection issues one logical
 * connection at a time and tracks it weakly. getBoundConnection then gives that logical connection
 * either the current branch's connection or a lazily opened physical one. start, end, prepare,
 * commit, rollback and forget move branches, registered by Xid in the data source, through numeric
 * statuses. run is a monitor loop that waits while no branch has a timeout and otherwise asks the
 * data source to check expiries; start and close wake it.
 */
package com.valsalia.sql;

import com.valsalia.global.Clock;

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

public class PooledXAConnection extends PooledConnectionSupport implements XAConnection,Runnable {
	/** 数据源 */
	private HxttXADataSource dataSource;
	/** 用户 */
	private String user;
	/** 口令 */
	private String password;
	/** XA的资源管理器 */
	private XaResourceImpl xaResource;
	/**
	 * Weak reference to the logical connection last issued by getConnection; getBoundConnection
	 * serves only that instance.
	 */
	private WeakReference connectionRef;
	/** 物理连接 */
	private Connection physicalConnection;
	/** 当前关联的分支事务 */
	private XaTransaction currentBranch;
	/** 状态标志 */
	private boolean closed;
	/** 监控线程的轮询间隔，单位毫秒 */
	private long timeoutMillis=60000;
	/** 最近一个事务分支到期的绝对时间（毫秒） */
	private long expiryTime;
	/** 新开始的事务分支的活动标志 */
	private boolean joinable;

	/**
	 * Returns early when no connection listeners are registered, so no event is built; the
	 * listener lock is held only for the size test.
	 */
	@Override
	protected void notifyError(SQLException ex) {
		synchronized(connectionListeners) {
			if(this.connectionListeners.size()==0) {
				return;
			}
		}
		fireConnectionEvent(new ConnectionEvent(this,ex));
	}

	@Override
	protected void notifyStatementError(PreparedStatement ps, SQLException sex) {
		synchronized(statementListeners) {
			if(this.statementListeners.size()==0) {
				return;
			}
		}
		fireStatementEvent(new StatementEvent(this, ps, sex));
	}

	protected String getUser(){
		return user;
	}

	protected String getPassword(){
		return password;
	}

	/**
	 * Opens nothing here; the physical connection is opened on first need by getBoundConnection or
	 * start.
	 */
	public PooledXAConnection(HxttXADataSource ds,String user,String passwd) {
		this.dataSource=ds;
		this.user=user;
		this.password=passwd;
		physicalConnection=null;
		currentBranch=null;
	}

	/**
	 * Returns null for any logical connection other than the one last issued. With a current
	 * branch, the logical connection is marked in-transaction and gets the branch connection with
	 * auto-commit off. Otherwise it gets the shared physical connection, opened on first use with
	 * the stored user and password.
	 */
	protected java.sql.Connection getBoundConnection(LogicalConnection logical) throws SQLException {
		java.sql.Connection result=null;
		if((connectionRef==null?null:(java.sql.Connection)connectionRef.get())!=logical){
			return null;
		}else{
			synchronized(this){
				if(currentBranch!=null){
					logical.setInTransaction(true);
					if(currentBranch.connection!=null){
						currentBranch.connection.setAutoCommit(false);
					}
					result=currentBranch.connection;
				}else{
					if(physicalConnection==null){
						physicalConnection=dataSource.getConnection(user,password);
					}
					logical.setInTransaction(false);
					result=physicalConnection;
				}
			}
		}
		return result;
	}

	@Override
	public synchronized XAResource getXAResource() throws SQLException {
		if(xaResource==null)
			xaResource=new XaResourceImpl(this);
		return xaResource;
	}


	@Override
	public synchronized void close() throws SQLException{
		if(closed)
			return;
		releaseLogicalConnection();
		if(physicalConnection!=null){
			physicalConnection.close();
			physicalConnection=null;
		}
		// 清空所有监听器
		synchronized(connectionListeners){
			connectionListeners.clear();
		}
		synchronized(statementListeners){
			statementListeners.clear();
		}
		if(currentBranch!=null){
			dataSource.removeBranch(currentBranch.xid);
			currentBranch=null;
		}
		closed=true;
		expiryTime=0;
		this.notify();
		xaResource=null;
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}

	@Override
	public void run(){
		while(true){
			try{
				synchronized(this){
					// Wait until a transaction branch has a timeout
					while(expiryTime==0 && !closed){
						this.wait();
					}
				}
			}catch(InterruptedException ex){
				// ignored
			}
			// stop when connection is closed
			if(closed){
				break;
			}
			{
				try{
					Thread.sleep(timeoutMillis);
					if (closed) {
						break;
					}
				}catch(InterruptedException ex){
					// ignored
				}
				long now=Clock.now();
				// Example: with expiryTime 1000, a wake at 990 skips the check and sleeps again,
				// while a wake at 1050 consults the data source.
				if(now<expiryTime){
					continue;
				}
				try{
					synchronized(this){
						// The returned value becomes the next expiry; if it is zero, the loop goes
						// back to waiting in the first block.
						expiryTime=this.dataSource.checkTimeouts(now);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public synchronized java.sql.Connection getConnection() throws SQLException{
		releaseLogicalConnection();
		java.sql.Connection newConnection=createLogicalConnection();
		this.connectionRef=new WeakReference(newConnection);
		return newConnection;
	}

	protected java.sql.Connection createLogicalConnection(){
		return new LogicalConnection(this,this);
	}

	/**
	 * Detaches the logical connection if it is still reachable and drops the reference; a
	 * reference already cleared by the collector is left set.
	 */
	private void releaseLogicalConnection() throws SQLException {
		if(connectionRef!=null){
			LogicalConnection logical=(LogicalConnection)connectionRef.get();
			if(logical!=null){
				logical.detach(false);
				connectionRef=null;
			}
		}
	}

	/**
	 * Used on XA paths, where an SQLException from detaching is discarded.
	 */
	private void releaseQuietly() {
		try{
			releaseLogicalConnection();
		}catch(SQLException ex){
			// ignore it
		}
	}

	/**
	 * Refuses a new association while a branch is current. TMNOFLAGS calls getBranch with false,
	 * then builds a branch on the pooled physical connection or a new one. It sets the timeout,
	 * copies joinable into active, sets status 0 and registers the branch. TMJOIN and TMRESUME
	 * attach the branch the data source already holds.
	 */
	protected synchronized void start(Xid xid, int flags) throws XAException {
		if(currentBranch!=null){
			throw new XAException(XAException.XAER_OUTSIDE);
		}
		synchronized(dataSource){
			switch(flags){
			case XAResource.TMNOFLAGS:
				dataSource.getBranch(xid,false);
				try{
					Connection conn;
					if(physicalConnection!=null){
						physicalConnection.setAutoCommit(false);
						conn=physicalConnection;
						// Clearing the field hands the connection to the branch, so
						// getBoundConnection later opens a new physical connection for work
						// outside a branch.
						physicalConnection=null;
					}else{
						conn=dataSource.getConnection(user,password);
					}
					currentBranch=new XaTransaction(conn);
					if(xaResource.getTransactionTimeout()!=0){
						// The timeout is in seconds: 30 at clock 1000000 gives 1030000. The
						// earliest expiry is kept, and the monitor is notified only when none was
						// pending.
						currentBranch.timeout=Clock.now()+xaResource.getTransactionTimeout()*1000;
						if(expiryTime==0){
							expiryTime=currentBranch.timeout;
							// wakeup the waiting monitor thread
							this.notify();
						}else if(currentBranch.timeout<expiryTime){
							expiryTime=currentBranch.timeout;
						}
					}
					currentBranch.xid=xid;
					currentBranch.suspended=false;
					// set activeness
					currentBranch.active=joinable;
					currentBranch.setStatus(0);
					dataSource.addBranch(currentBranch);
				}catch(SQLException ex){
					ex.printStackTrace();
					throw new XAException(XAException.XAER_RMERR);
				}
				break;
			case XAResource.TMJOIN: case XAResource.TMRESUME:
				currentBranch=dataSource.getBranch(xid,true);
				break;
			default:
				throw new XAException(XAException.XAER_INVAL);
			}
		}
	}

	/**
	 * Accepts TMSUSPEND, TMSUCCESS or TMFAIL alike, only for the current branch's Xid. Status 4
	 * raises XA_RBTIMEOUT, status 0 detaches the branch and logical connection, and any other
	 * status is a protocol error.
	 */
	protected synchronized void end(Xid xid, int flags) throws XAException {
		switch(flags){
		case XAResource.TMSUSPEND:
		case XAResource.TMSUCCESS:
		case XAResource.TMFAIL:
			if(currentBranch==null){
				throw new XAException(XAException.XAER_PROTO);
			}
			if(!currentBranch.xid.equals(xid)){
				throw new XAException(XAException.XAER_NOTA);
			}
			int status=dataSource.getBranch(xid,true).getStatus();
			if(status==4){
				throw new XAException(XAException.XA_RBTIMEOUT);
			}else if(status==0){
				currentBranch=null;
				releaseQuietly();
			}else{
				throw new XAException(XAException.XAER_PROTO);
			}
			break;
		default:
			throw new XAException(XAException.XAER_INVAL);
		}
	}

	/**
	 * Detaches the branch if it is current, then removes it from the data source and rolls it
	 * back, all under the data source lock.
	 */
	protected synchronized void forget(Xid xid) throws XAException {
		synchronized(dataSource){
			XaTransaction branch=dataSource.getBranch(xid,true);
			if(currentBranch==branch){
				currentBranch=null;
				releaseQuietly();
			}
			dataSource.removeBranch(xid);
			branch.rollback();
		}
	}

	/**
	 * An active branch commits its connection here and takes status 7; an inactive one takes
	 * status 2 and commits later in commit. Status 4, or a failed commit (which sets status 6),
	 * reports XA_RBROLLBACK.
	 */
	protected synchronized int prepare(Xid xid) throws XAException {
		if(currentBranch!=null){
			if(currentBranch.xid.equals(xid)){
				releaseQuietly();
				currentBranch=null;
			}
		}
		synchronized(dataSource){
			XaTransaction branch=dataSource.getBranch(xid,true);
			if(branch.getStatus()==4){
				throw new XAException(XAException.XA_RBROLLBACK);
			}
			try{
				if(branch.active){
					branch.connection.commit();
					branch.setStatus(7);
				}else {
					// if it is inactive, just delay the behaviour in the phase of the commit
					branch.setStatus(2);
				}
			}catch(SQLException ex){
				branch.setStatus(6);
				throw new XAException(XAException.XA_RBROLLBACK);
			}
		}
		return XAResource.XA_OK;
	}

	/**
	 * Status 0 or 3 requires onePhase, then falls through to the status 2 path, which commits now.
	 * If that commit fails, the branch is rolled back and removed and XA_HEURRB is raised. Status
	 * 7 only closes the connection. Each path that does not throw ends by removing the branch.
	 */
	protected synchronized void commit(Xid xid, boolean onePhase) throws XAException {
		synchronized(dataSource){
			XaTransaction branch=dataSource.getBranch(xid,true);
			if(currentBranch==branch){
				currentBranch=null;
				releaseQuietly();
			}
			try{
				switch(branch.getStatus()){
				case 0:
				case 3:
					if(!onePhase) {
						throw new XAException(XAException.XAER_PROTO);
					}
				case 2:
					try{
						branch.commit();
					}catch (SQLException e) {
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
			} catch (XAException flag) {
				throw flag;
			}
		}
	}

	/**
	 * Statuses 0, 2 and 9 roll back and remove the branch. Status 3 removes it and reports
	 * XAER_RMERR. Status 7 reports XA_HEURCOM and leaves the branch registered.
	 */
	protected synchronized void rollback(Xid xid) throws XAException {
		synchronized(dataSource){
			XaTransaction branch=dataSource.getBranch(xid,true);
			if(currentBranch==branch){
				currentBranch=null;
				releaseQuietly();
			}
			try{
				switch(branch.getStatus()){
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
			} catch (XAException flag) {
				throw flag;
			}
		}
	}

	/**
	 * Two pooled connections share a resource manager only when they hold the same data source
	 * instance.
	 */
	protected synchronized boolean isSameResourceManager(PooledXAConnection other) throws XAException {
		if(other instanceof PooledXAConnection){
			return dataSource==other.dataSource;
		}else{
			return false;
		}
	}

	protected synchronized Xid[] recover() throws XAException {
		return dataSource.listXids();
	}

	/**
	 * Read by start for each new branch; it decides whether prepare commits at once or defers the
	 * commit to commit.
	 */
	protected void setJoinable(boolean joinable){
		this.joinable=joinable;
	}
}
