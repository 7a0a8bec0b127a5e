/*
 * XA data source that tracks open transaction branches in xidTable, keyed by Xid, and caps their
 * number with maxConnectionNumber. registerTransaction blocks until a slot frees,
 * finishTransaction removes a branch and wakes one waiter, and rollbackTimedOut rolls back
 * branches past their expiry. Changing any connection setting copies the current table into
 * enlistedXids. A branch in that copy has its connection closed when it finishes, instead of being
 * set to state 6. transactionTimeout and maxConnectionNumber are read from a Reference or
 * Properties and written back by getReference.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

public class HxttXADataSource extends HxttDataSource implements XADataSource {

	private ObjectHashtable xidTable, enlistedXids;
	private int transactionTimeout, maxConnectionNumber;
	/**
	 * Both values are in milliseconds: the default total wait is 300000 with 10000 per step, so at
	 * most 30 waits.
	 */
	private long maxWaitTime = 300 * 1000;
	public long deadLockRetryWait = 10000;

	public HxttXADataSource() {
		initFromSource(null);
	}

	public HxttXADataSource(Reference ref) throws Exception {
		super(ref);
		initFromSource(ref);
	}

	public HxttXADataSource(Properties connectionProps) throws Exception {
		super(connectionProps);
		initFromSource(connectionProps);
	}

	/**
	 * A setting that is unparsable, or rejected by its setter, is silently ignored. The finally
	 * block makes sure xidTable exists even if reading a setting throws.
	 */
	private void initFromSource(Object source) {
		try {
			if (source != null) {
				String val = getSetting(source, "transactionTimeout");
				if (val != null) {
					try {
						this.setTransactionTimeout(Integer.parseInt(val));
					} catch (Exception ex) {
					}
				}
				val = getSetting(source, "maxConnectionNumber");
				if (val != null) {
					try {
						this.setMaxConnectionNumber(Integer.parseInt(val));
					} catch (Exception ex) {
					}
				}
			}
		} finally {
			this.xidTable = new ObjectHashtable(100);
		}
	}

	public int getTransactionTimeout() {
		return transactionTimeout;
	}

	/**
	 * Zero is accepted; only negative values are rejected, with XAER_INVAL.
	 */
	public void setTransactionTimeout(int seconds) throws XAException {
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);
		this.transactionTimeout = seconds;
	}

	public int getMaxConnectionNumber() {
		return maxConnectionNumber;
	}

	public void setMaxConnectionNumber(int seconds) {
	    // Zero and negative values are ignored, so once a limit is set it cannot be cleared back
	    // to 0, which means no limit.
	    if(seconds>0)this.maxConnectionNumber = seconds;
	}

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(getUsername(), getPassword());
	}

	public synchronized XAConnection getXAConnection(String user,
			String password) throws SQLException {
		return new PooledXAConnection(this, user, password);
	}

	public Reference getReference() throws NamingException {
		Reference ref = super.getReference();
		// Zero values are left out of the reference, so a data source rebuilt from it keeps its
		// defaults.
		if (transactionTimeout != 0) {
			RefAddr addr = new StringRefAddr("transactionTimeout", ""
					+ transactionTimeout);
			ref.add(addr);
		}
		if (maxConnectionNumber != 0) {
			RefAddr addr = new StringRefAddr("maxConnectionNumber", ""
					+ maxConnectionNumber);
			ref.add(addr);
		}
		return ref;
	}

	
	/**
	 * With needNew true, the branch must already exist, or XAER_NOTA is thrown. With needNew
	 * false, the xid must not exist, or XAER_DUPID is thrown, and null is returned.
	 */
	protected synchronized TransactionBranch findTransaction(Xid xid,
			boolean needNew) throws XAException {
		TransactionBranch branch = (TransactionBranch) xidTable.get(xid);
		if (branch == null) {
			if (needNew) {
				throw new XAException(XAException.XAER_NOTA);
			}
		} else {
			if (!needNew) {
				throw new XAException(XAException.XAER_DUPID);
			}
		}
		return branch;
	}

	protected synchronized void registerTransaction(
			TransactionBranch branch) throws XAException {
		// Registering an xid that is already present does nothing and does not wait for a slot.
		if (!xidTable.containsKey(branch.xid)) {
			waitForConnectionSlot();
			xidTable.put(branch.xid, branch);
		}
	}

	/**
	 * Expects xid to be registered, since the removed branch is used without a null check. notify
	 * wakes one thread waiting in waitForConnectionSlot.
	 */
	protected synchronized void finishTransaction(Xid xid) {
		TransactionBranch tx = (TransactionBranch) xidTable.remove(xid);
		if (enlistedXids != null && enlistedXids.containsKey(xid)) {
			enlistedXids.remove(xid);
			try {
				tx.connection.close();
			} catch (SQLException ex) {
			}
		} else
			tx.setState(6);
		notify();
	}

	/**
	 * An expiry of 0 means no timeout. For example, with expiries 1000, 5000 and 8000 at time
	 * 3000, the first branch is rolled back and finished, and 5000 is returned. The result is 0
	 * when no branch has a pending expiry, and a rollback failure stops the loop.
	 */
	protected synchronized long rollbackTimedOut(long currentTime) throws SQLException {
		long nextExpiry = 0;
		Object values[] = xidTable.values();
		for (int i = 0; i < values.length; i++) {
			TransactionBranch branch = (TransactionBranch) values[i];
			// check timeout
			if (branch.expiry != 0 && (currentTime > branch.expiry)) {
				branch.connection.rollback();
				branch.rolledBack = true;
				// resource cleanup
				this.finishTransaction(branch.xid);
			} else {
				if (branch.expiry != 0
						&& (branch.expiry < nextExpiry || nextExpiry == 0))
					nextExpiry = branch.expiry;
			}
		}
		return nextExpiry;
	}

	/**
	 * The result array is sized exactly and is empty when no branch has state 2 or 7.
	 */
	protected synchronized Xid[] getPreparedXids() {
		Object values[] = xidTable.values();
		ObjectArrayList list = new ObjectArrayList(values.length);
		for (int i = 0; i < values.length; i++) {
			TransactionBranch branch = (TransactionBranch) values[i];
			if (branch.getState() == 2
					|| branch.getState() == 7)
				list.add(branch.xid);
		}
		Xid xids[] = new Xid[list.size()];
		list.copyInto(xids);
		return xids;
	}

	private synchronized void copyXidTable() {
		// Each call replaces the earlier copy, so only branches open at the latest setting change
		// are closed on finish.
		enlistedXids = new ObjectHashtable();
		enlistedXids.putAll(xidTable);
	}

	public void setSubprotocol(String subprotocol) {
		if (KeyEquality.matches(getSubprotocol(), subprotocol, false) == false) {
			super.setSubprotocol(subprotocol);
			copyXidTable();
		}
	}

	public void setHost(String host) {
		if (KeyEquality.matches(getHost(), host, false) == false) {
			super.setHost(host);
			copyXidTable();
		}
	}

	public void setPort(String portNumber) {
		// The port is compared by reference first and then by equals; a null new port differs from
		// any non-null old one.
		if (getPort() != portNumber) {
			if (portNumber != null) {
				if (portNumber.equals(getPort()))
					return;
			}
			super.setPort(portNumber);
			copyXidTable();
		}
	}

	public void setServerType(String serverType) {
		if (KeyEquality.matches(getServerType(), serverType, false) == false) {
			super.setServerType(serverType);
			copyXidTable();
		}
	}

	public void setDatabase(String databaseName) {
		if (KeyEquality.matches(getDatabase(), databaseName, false) == false) {
			super.setDatabase(databaseName);
			copyXidTable();
		}
	}

	public void setUsername(String user) {
		if (KeyEquality.matches(getUsername(), user, false) == false) {
			super.setUsername(user);
			copyXidTable();
		}
	}

	public void setPassword(String password) {
		if (KeyEquality.matches(getPassword(), password, false) == false) {
			super.setPassword(password);
			copyXidTable();
		}
	}

	public void setLockType(String lockType) {
		if (KeyEquality.matches(getLockType(), lockType, false) == false) {
			super.setLockType(lockType);
			copyXidTable();
		}
	}

	public void setUrl(String url) {
		if (KeyEquality.matches(getUrl(), url, false) == false) {
			super.setUrl(url);
			copyXidTable();
		}
	}

	/**
	 * Waits in deadLockRetryWait steps until a slot frees or maxWaitTime is used up; an interrupt
	 * keeps the thread's interrupt flag and ends the wait. Still full afterwards throws.
	 */
	private synchronized void waitForConnectionSlot() throws XAException {
		if (this.maxConnectionNumber != 0) {
			// i counts elapsed milliseconds in deadLockRetryWait steps, and the loop ends early
			// once the table drops below the limit. wait releases this object's monitor, so
			// finishTransaction can run meanwhile.
			for (int i = 0; xidTable.size() >= this.maxConnectionNumber
					&& i < maxWaitTime; i += this.deadLockRetryWait) {
				try {
					synchronized (this) {
						wait(deadLockRetryWait);
					}
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (xidTable.size() >= this.maxConnectionNumber) {
				throw new XAException("Failed to obtain a new xa connection because the max connection limitation");
			}
		}
	}
}
