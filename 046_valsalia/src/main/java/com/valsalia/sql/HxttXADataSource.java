/*
 * Adds XA support to the data source. Every active transaction branch is kept in transactionPool,
 * keyed by its Xid. registerEntry blocks in waitForConnectionSlot while maxConnectionNumber
 * branches exist, and removeEntry wakes one waiting thread; all of these pool methods run under
 * this object's monitor. recoveryPool marks branches whose connection is closed when they are
 * removed. It is filled by closeAfterBranches, or rebuilt from every current branch whenever a
 * connection setting changes. The timeout and the connection limit round-trip through a JNDI
 * Reference.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectTable;
import com.valsalia.global.ValueConverter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public class HxttXADataSource extends HxttDataSource implements XADataSource {
	private ObjectTable transactionPool;

	private ObjectTable recoveryPool;

	private int transactionTimeout;

	private int maxConnectionNumber;

	/**
	 * Total nominal wait allowed in waitForConnectionSlot, in milliseconds as Object.wait takes
	 * them, so the default is five minutes.
	 */
	private long maxWaitTime = 300000L;

	/**
	 * Public and mutable; each round of waitForConnectionSlot waits this many milliseconds.
	 */
	public long deadLockRetryWait = 10000L;

	public HxttXADataSource() {
		initialize(null);
	}

	public HxttXADataSource(Reference ref) throws Exception {
		super(ref);
		initialize(ref);
	}

	public HxttXADataSource(Properties properties) throws Exception {
		super(properties);
		initialize(properties);
	}

	/**
	 * ref is a Reference or a Properties object. A value that does not parse, or a negative
	 * timeout rejected by setTransactionTimeout, is dropped silently and the field keeps 0.
	 */
	private void initialize(Object ref) {
		try {
			String value;

			if (ref != null) {
				value = lookupValue(ref, "transactionTimeout");

				if (value != null) {
					try {
						setTransactionTimeout(Integer.parseInt(value));
					} catch (Exception e) {
					}
				}

				value = lookupValue(ref, "maxConnectionNumber");

				if (value != null) {
					try {
						setMaxConnectionNumber(Integer.parseInt(value));
					} catch (Exception e) {
					}
				}
			}
		} finally {
			// Placed in finally so the pool exists even when reading the settings throws; every
			// pool method relies on it being non-null.
			this.transactionPool = new ObjectTable(100);
		}
	}

	public int getTransactionTimeout() {
		return this.transactionTimeout;
	}

	public void setTransactionTimeout(int transactionTimeout)
			throws XAException {
		if (transactionTimeout < 0) {
			// XAException code -5 is XAER_INVAL.
			throw new XAException(-5);
		}

		this.transactionTimeout = transactionTimeout;
	}

	public int getMaxConnectionNumber() {
		return this.maxConnectionNumber;
	}

	public void setMaxConnectionNumber(int maxConnectionNumber) {
		// Zero or negative input is ignored. The field starts at 0, which waitForConnectionSlot
		// treats as no limit.
		if (maxConnectionNumber > 0) {
			this.maxConnectionNumber = maxConnectionNumber;
		}
	}

	public XAConnection getXAConnection() throws SQLException {
		return this.getXAConnection(this.getUser(), this
				.getPassword());
	}

	public synchronized XAConnection getXAConnection(String user,
			String password) throws SQLException {
		return new XAPooledConnection(this, user, password);
	}

	public Reference getReference() throws NamingException {
		Reference reference = super.getReference();

		// Only nonzero values are stored, which matches the 0 that initialize leaves when an entry
		// is absent.
		if (this.transactionTimeout != 0) {
			reference.add(new StringRefAddr("transactionTimeout", ""
					+ this.transactionTimeout));
		}

		if (this.maxConnectionNumber != 0) {
			reference.add(new StringRefAddr("maxConnectionNumber", ""
					+ this.maxConnectionNumber));
		}

		return reference;
	}

	/**
	 * With throwIfNotFound true, the Xid must already be registered or XAER_NOTA (-4) is thrown.
	 * With false, it must not be registered or XAER_DUPID (-8) is thrown, so in that mode a normal
	 * return is always null.
	 */
	protected synchronized XATransactionEntry getEntry(Xid xid,
			boolean throwIfNotFound) throws XAException {
		XATransactionEntry entry = (XATransactionEntry) this.transactionPool
				.get(xid);

		if (entry == null) {
			if (throwIfNotFound) {
				throw new XAException(-4);
			}
		} else if (!throwIfNotFound) {
			throw new XAException(-8);
		}

		return entry;
	}

	protected synchronized void registerEntry(XATransactionEntry entry)
			throws XAException {
		// Registering the same Xid a second time does nothing and does not wait.
		if (!this.transactionPool.containsKey(entry.xid)) {
			// The wait happens before the put and while holding the monitor; wait releases the
			// monitor so removeEntry can free a slot.
			this.waitForConnectionSlot();
			this.transactionPool.put(entry.xid, entry);
		}
	}

	protected synchronized void removeEntry(Xid xid) {
		XATransactionEntry entry = (XATransactionEntry) this.transactionPool
				.remove(xid);

		// A branch marked for recovery has its connection closed; any other removed branch is set
		// to state 6 instead.
		if ((this.recoveryPool != null) && this.recoveryPool.containsKey(xid)) {
			this.recoveryPool.remove(xid);

			try {
				entry.connection.close();
			} catch (SQLException e) {
			}
		} else {
			entry.setState(6);
		}

		// The pool has shrunk by one, so one thread blocked in waitForConnectionSlot is woken.
		this.notify();
	}

	/**
	 * Puts the branches that connection carries into the recovery snapshot, so that removing each
	 * closes it. Returns false when it carries none.
	 */
	protected synchronized boolean closeAfterBranches(Connection connection) {
		boolean found = false;
		Object[] entries = this.transactionPool.values();
		for (int t = 0; t < entries.length; ++t) {
			XATransactionEntry entry = (XATransactionEntry) entries[t];
			if (entry.connection == connection) {
				if (this.recoveryPool == null) {
					this.recoveryPool = new ObjectTable();
				}
				this.recoveryPool.put(entry.xid, entry);
				found = true;
			}
		}
		return found;
	}

	// Rolls back expired transactions and returns the earliest remaining expiry time (0 if none).
	protected synchronized long rollbackExpired(long now) throws SQLException {
		long nextDate = 0L;

		Object[] entries = this.transactionPool.values();

		for (int t = 0; t < entries.length; ++t) {
			XATransactionEntry entry = (XATransactionEntry) entries[t];

			// Example: with expiry times 300 and 500 and now at 400, the first branch is rolled
			// back and removed and 500 is returned. An expireTime of 0 never expires and never
			// counts toward the result.
			if ((entry.expireTime != 0L) && (now > entry.expireTime)) {
				entry.connection.rollback();
				entry.rolledBack = true;
				// removeEntry re-enters the monitor this thread already holds, and it closes the
				// connection if the branch was marked for recovery.
				this.removeEntry(entry.xid);
			} else if ((entry.expireTime != 0L)
					&& ((entry.expireTime < nextDate) || (nextDate == 0L))) {
				nextDate = entry.expireTime;
			}
		}

		return nextDate;
	}

	protected synchronized Xid[] getPreparedXids() {
		Object[] entries = this.transactionPool.values();
		ObjectList xidList = new ObjectList(entries.length);

		for (int t = 0; t < entries.length; ++t) {
			XATransactionEntry entry = (XATransactionEntry) entries[t];

			// Only branches in state 2 or state 7 are reported.
			if ((entry.getState() == 2) || (entry.getState() == 7)) {
				xidList.add(entry.xid);
			}
		}

		Xid[] xids = new Xid[xidList.size()];
		xidList.toArray(xids);

		return xids;
	}

	/**
	 * Replaces any earlier recovery set with a snapshot of every current branch, so each of them
	 * has its connection closed when it is removed.
	 */
	private synchronized void rebuildRecoveryPool() {
		this.recoveryPool = new ObjectTable();
		this.recoveryPool.putAll(this.transactionPool);
	}

	/**
	 * Each connection setting below rebuilds the recovery set only when its value actually
	 * changes; setting the same value again does nothing.
	 */
	public void setSubprotocol(String subprotocol) {
		if (!ValueConverter.areEqual((Object) this.getSubprotocol(), (Object) subprotocol)) {
			super.setSubprotocol(subprotocol);
			this.rebuildRecoveryPool();
		}
	}

	public void setHost(String host) {
		if (!ValueConverter.areEqual((Object) this.getHost(), (Object) host)) {
			super.setHost(host);
			this.rebuildRecoveryPool();
		}
	}

	public void setPort(int port) {
		if (this.getPort() != port) {
			super.setPort(port);
			this.rebuildRecoveryPool();
		}
	}

	public void setServerType(String serverType) {
		if (!ValueConverter.areEqual((Object) this.getServerType(), (Object) serverType)) {
			super.setServerType(serverType);
			this.rebuildRecoveryPool();
		}
	}

	public void setDatabase(String database) {
		if (!ValueConverter.areEqual((Object) this.getDatabase(), (Object) database)) {
			super.setDatabase(database);
			this.rebuildRecoveryPool();
		}
	}

	public void setUsername(String user) {
		if (!ValueConverter.areEqual((Object) getUsername(), (Object) user)) {
			super.setUsername(user);
			this.rebuildRecoveryPool();
		}
	}

	public void setPassword(String password) {
		if (!ValueConverter.areEqual((Object) this.getPassword(), (Object) password)) {
			super.setPassword(password);
			this.rebuildRecoveryPool();
		}
	}

	public void setLockType(String lockType) {
		if (!ValueConverter.areEqual((Object) getLockType(), (Object) lockType)) {
			super.setLockType(lockType);
			this.rebuildRecoveryPool();
		}
	}

	public void setUrl(String url) {
		if (!ValueConverter.areEqual((Object) this.getUrl(), (Object) url)) {
			super.setUrl(url);
			this.rebuildRecoveryPool();
		}
	}

	/**
	 * Blocks while the pool is full, in steps of deadLockRetryWait, for at most maxWaitTime. With
	 * the defaults of 10000 and 300000 that is up to 30 rounds. An interrupt keeps the thread's
	 * interrupt flag and ends the wait.
	 */
	private synchronized void waitForConnectionSlot() throws XAException {
		if (this.maxConnectionNumber != 0) {
			int timeWaited = 0;

			while ((this.transactionPool.size() >= this.maxConnectionNumber)
					&& (timeWaited < this.maxWaitTime)) {
				try {
					synchronized (this) {
						// wait releases the monitor and returns early when removeEntry calls
						// notify.
						this.wait(this.deadLockRetryWait);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}

				// The full step is counted even when notify ends the wait early, so the loop can
				// finish before maxWaitTime of real time has passed.
				timeWaited = (int) (timeWaited + this.deadLockRetryWait);
			}

			// Reached after a timeout or an interrupt. If the pool is still full, the caller gets
			// an XAException and the branch is not registered.
			if (this.transactionPool.size() >= this.maxConnectionNumber) {
				throw new XAException(
						"Failed to obtain a new xa connection because the max connection limitation");
			}
		}
	}
}
