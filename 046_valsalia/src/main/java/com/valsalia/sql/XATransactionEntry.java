package com.valsalia.sql;

import java.sql.Connection;

import javax.transaction.xa.Xid;

/**
 * One XA branch of an HxttXADataSource: its Xid, the connection its work runs on, when it expires
 * (0 for never), whether it was rolled back for expiring, and its state (ACTIVE, IDLE, PREPARED, or
 * the data source's 6 once it is removed).
 */
public class XATransactionEntry {
	public static final int ACTIVE = 1;
	public static final int IDLE = 0;
	public static final int PREPARED = 2;

	public final Xid xid;
	public final Connection connection;
	public long expireTime;
	public boolean rolledBack;
	private int state = ACTIVE;

	public XATransactionEntry(Xid xid, Connection connection, int timeoutSeconds) {
		this.xid = xid;
		this.connection = connection;
		this.expireTime = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0L;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}
}
