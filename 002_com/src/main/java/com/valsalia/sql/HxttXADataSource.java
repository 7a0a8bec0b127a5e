/*
 * Hands out XA connections and keeps a table of transaction branches keyed by Xid. Registering a
 * branch may block until the table holds fewer than maxConnectionNumber entries, and releasing one
 * notifies a waiting thread. Each connection setter that changes a value copies the current table
 * into enlistedBranches, and releaseBranch closes the connection of a branch found in that copy
 * instead of only changing its state. rollbackExpired rolls back branches past their expire time
 * and reports when the next check is due.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;

public class HxttXADataSource extends HxttDataSource implements XADataSource {

	private RowCache branchTable;
	private RowCache enlistedBranches;
	private int transactionTimeout;
	private int maxConnectionNumber;
	/**
	 * Upper bound in milliseconds that waitForConnectionSlot counts toward while waiting.
	 */
	private long deadLockWaitLimit = 300000;
	public long deadLockRetryWait = 10000;

	/**
	 * Unparsable or rejected values are ignored, so a negative timeout leaves the field at 0; the
	 * finally block creates branchTable even if reading properties throws.
	 */
	private void applyProperties(Object properties) {
		try {
			if (properties != null) {
				String temp = getPropertyValue(properties, "transactionTimeout");
				if (temp != null) {
					try {
						setTransactionTimeout(Integer.parseInt(temp));
					} catch (Exception ex) {
					}
				}

				temp = getPropertyValue(properties, "maxConnectionNumber");
				if (temp != null) {
					try {
						setMaxConnectionNumber(Integer.parseInt(temp));
					} catch (Exception ex) {
					}
				}

			}
		} finally {
			branchTable = new RowCache(100);
		}
	}

	public HxttXADataSource(Properties properties) throws Exception {
		super(properties);
		applyProperties(properties);
	}

	public HxttXADataSource(Reference reference) throws Exception {
		super(reference);
		applyProperties(reference);
	}

	public HxttXADataSource() {
		applyProperties(null);
	}

	public int getTransactionTimeout() {
		return transactionTimeout;
	}

	public void setTransactionTimeout(int timeout) throws XAException {
		if (timeout < 0) {
			throw new XAException(XAException.XAER_INVAL);
		}
		transactionTimeout = timeout;
	}

	public int getMaxConnectionNumber() {
		return maxConnectionNumber;
	}

	/**
	 * Values of zero or below are ignored, so once a limit is set this setter cannot turn it off
	 * again.
	 */
	public void setMaxConnectionNumber(int number) {
		if (number > 0) {
			this.maxConnectionNumber = number;
		}
	}

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(getUsername(), getPassword());
	}

	public synchronized XAConnection getXAConnection(String username,
			String password) throws SQLException {
		return new PooledXAConnection(this, username, password);
	}

	/**
	 * Only nonzero values are added, and the Reference constructor reads them back through
	 * applyProperties.
	 */
	public Reference getReference() throws NamingException {
		Reference reference = super.getReference();
		if (transactionTimeout != 0) {
			reference.add(new StringRefAddr("transactionTimeout", ""
					+ transactionTimeout));
		}
		if (maxConnectionNumber != 0) {
			reference.add(new StringRefAddr("maxConnectionNumber", ""
					+ maxConnectionNumber));
		}
		return reference;
	}

	/**
	 * With checkIfExists true a missing Xid fails with XAER_NOTA; with false an existing Xid fails
	 * with XAER_DUPID and null is returned for a new one.
	 */
	protected synchronized TransactionBranch findBranch(Xid xid,
			boolean checkIfExists) throws XAException {
		TransactionBranch branch = (TransactionBranch) branchTable.get(xid);
		if (branch == null) {
			if (checkIfExists) {
				throw new XAException(XAException.XAER_NOTA);
			}
		} else {
			if (!checkIfExists) {
				throw new XAException(XAException.XAER_DUPID);
			}
		}
		return branch;
	}

	protected synchronized void registerBranch(TransactionBranch branch)
			throws XAException {
		Xid xid = branch.xid;
		// A branch whose Xid is already present is neither replaced nor counted against the limit.
		if (!branchTable.containsKey(xid)) {
			waitForConnectionSlot();
			branchTable.put(xid, branch);
		}
	}

	/**
	 * Removes the branch from the branch table. If the branch was registered
	 * before the last configuration change its connection is closed,
	 * otherwise its state is set to 6. Then a thread waiting for a connection
	 * slot is notified.
	 * 
	 * @param xid
	 *            Xid
	 */
	protected synchronized void releaseBranch(Xid xid) {
		TransactionBranch branch = (TransactionBranch) branchTable.remove(xid);
		if ((enlistedBranches != null) && enlistedBranches.containsKey(xid)) {
			enlistedBranches.remove(xid);
			try {
				branch.connection.close();
			} catch (SQLException e) {
			}
		} else {
			branch.setState(6);
		}
		notify();
	}

	/**
	 * An expireTime of 0 means no expiry. For expire times 300, 500 and 0 at currentTime 200
	 * nothing is rolled back and 300 is returned; at 400 the first branch is rolled back and
	 * released and 500 is returned. With no pending expiry the result is 0.
	 */
	protected synchronized long rollbackExpired(long currentTime)
			throws SQLException {
		TransactionBranch branch;
		long nextCheckTime = 0;
		Object[] branches = branchTable.values();
		for (int i = 0; i < branches.length; i++) {
			branch = (TransactionBranch) branches[i];
			if ((branch.expireTime != 0) && (currentTime > branch.expireTime)) {
				branch.connection.rollback();
				branch.timedOut = true;
				releaseBranch(branch.xid);
			} else {
				if ((branch.expireTime != 0)
						&& ((branch.expireTime < nextCheckTime) || (nextCheckTime == 0))) {
					nextCheckTime = branch.expireTime;
				}
			}
		}
		return nextCheckTime;
	}

	protected synchronized Xid[] getPreparedXids() {
		Object[] branches = branchTable.values();
		ObjectList result = new ObjectList(branches.length);
		for (int i = 0; i < branches.length; i++) {
			TransactionBranch branch = (TransactionBranch) branches[i];
			// only branches in state 2 or 7 are reported
			if ((branch.getState() == 2)
					|| (branch.getState() == 7)) {
				result.add(branch.xid);
			}
		}
		// The array is exactly as long as the matches, so it is empty when no branch qualifies.
		Xid[] xids = new Xid[result.size()];
		result.copyInto(xids);
		return xids;
	}

	/**
	 * Replaces any earlier copy; branches registered afterwards are not in it.
	 */
	private synchronized void rebuildEnlistedBranches() {
		enlistedBranches = new RowCache();
		enlistedBranches.putAll(branchTable);
	}

	public void setSubprotocol(String subprotocol) {
		if (!TypeConverter.valuesEqual(getSubprotocol(), subprotocol)) {
			super.setSubprotocol(subprotocol);
			rebuildEnlistedBranches();
		}
	}

	public void setHost(String host) {
		if (!TypeConverter.valuesEqual(getHost(), host)) {
			super.setHost(host);
			rebuildEnlistedBranches();
		}
	}

	public void setPort(String port) {
		String oldValue = getPort();
		// Compares by reference first, then by equals, so a change from a value to null still
		// counts as a change.
		if (oldValue != port) {
			if ((port == null) || (!port.equals(oldValue))) {
				super.setPort(port);
				rebuildEnlistedBranches();
			}
		}
	}

	public void setServerType(String serverType) {
		if (!TypeConverter.valuesEqual(getServerType(), serverType)) {
			super.setServerType(serverType);
			rebuildEnlistedBranches();
		}
	}

	public void setDatabase(String database) {
		if (!TypeConverter.valuesEqual(getDatabase(), database)) {
			super.setDatabase(database);
			rebuildEnlistedBranches();
		}
	}

	public void setUsername(String username) {
		if (!TypeConverter.valuesEqual(getUsername(), username)) {
			super.setUsername(username);
			rebuildEnlistedBranches();
		}
	}

	public void setPassword(String password) {
		if (!TypeConverter.valuesEqual(getPassword(), password)) {
			super.setPassword(password);
			rebuildEnlistedBranches();
		}
	}

	public void setLockType(String lockType) {
		if (!TypeConverter.valuesEqual(getLockType(), lockType)) {
			super.setLockType(lockType);
			rebuildEnlistedBranches();
		}
	}

	public void setUrl(String url) {
		if (!TypeConverter.valuesEqual(getUrl(), url)) {
			super.setUrl(url);
			rebuildEnlistedBranches();
		}
	}

	/**
	 * Waits until the number of branches drops below maxConnectionNumber,
	 * retrying every deadLockRetryWait milliseconds for at most
	 * deadLockWaitLimit milliseconds.
	 * 
	 * If maxConnectionNumber = 0, nothing to do.
	 * 
	 * @throws XAException
	 *             if no slot became available
	 */
	private synchronized void waitForConnectionSlot() throws XAException {
		if (maxConnectionNumber != 0) {
			int i = 0;
			while ((branchTable.size() >= maxConnectionNumber)
					&& (i < deadLockWaitLimit)) {
				try {
					synchronized (this) {
						wait(deadLockRetryWait);
					}
				} catch (InterruptedException e) {
					// keep the interrupt status and stop waiting.
					Thread.currentThread().interrupt();
					break;
				}
				// Each wake-up counts as a full deadLockRetryWait even when notify ended the wait
				// early; with the defaults this allows at most 30 waits.
				i = (int) (i + deadLockRetryWait);
			}
			// Checked again after the loop, since the wait limit may run out while the table is
			// still full.
			if (branchTable.size() >= maxConnectionNumber) {
				throw new XAException(
						"Failed to obtain a new xa connection because the max connection limitation");
			}
		}
	}

}
