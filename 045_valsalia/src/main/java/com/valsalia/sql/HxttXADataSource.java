package com.valsalia.sql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * Gives out pooled XA connections on the driver URL it is set to, and keeps the transaction
 * branches of all of them by xid.
 */
public class HxttXADataSource implements XADataSource {
	private String url;
	private PrintWriter logWriter;
	private int loginTimeout;
	private final Map<Xid, TransactionBranch> branches = new LinkedHashMap<Xid, TransactionBranch>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected Connection getConnection(String user, String password) throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(null, null);
	}

	/**
	 * The connection's own thread watches its transaction deadlines; it ends when the
	 * connection closes.
	 */
	public XAConnection getXAConnection(String user, String password) throws SQLException {
		PooledXAConnection conn = new PooledXAConnection(this, user, password);
		Thread watcher = new Thread(conn, "xa-timeouts");
		watcher.setDaemon(true);
		watcher.start();
		return conn;
	}

	/**
	 * With mustExist the branch must be registered (else XAER_NOTA); without it, it must not be
	 * (else XAER_DUPID).
	 */
	protected synchronized TransactionBranch getBranch(Xid xid, boolean mustExist) throws XAException {
		TransactionBranch branch = branches.get(xid);
		if (mustExist && branch == null)
			throw new XAException(XAException.XAER_NOTA);
		if (!mustExist && branch != null)
			throw new XAException(XAException.XAER_DUPID);
		return branch;
	}

	protected synchronized void addBranch(TransactionBranch branch) throws XAException {
		if (branches.containsKey(branch.xid))
			throw new XAException(XAException.XAER_DUPID);
		branches.put(branch.xid, branch);
	}

	protected synchronized void removeBranch(Xid xid) {
		branches.remove(xid);
	}

	/**
	 * Rolls back the active branches whose deadline has passed (state 4) and returns the next
	 * deadline, or 0 when none is left.
	 */
	protected synchronized long checkTimeouts(long now) throws SQLException {
		long next = 0L;
		for (TransactionBranch branch : branches.values()) {
			if (branch.expiry == 0L || branch.getState() != 0)
				continue;
			if (now >= branch.expiry) {
				branch.connection.rollback();
				branch.setState(4);
			} else if (next == 0L || branch.expiry < next) {
				next = branch.expiry;
			}
		}
		return next;
	}

	/** The prepared branches. */
	protected synchronized Xid[] recover() {
		List<Xid> xids = new ArrayList<Xid>();
		for (TransactionBranch branch : branches.values()) {
			if (branch.getState() == 2 || branch.getState() == 7)
				xids.add(branch.xid);
		}
		return xids.toArray(new Xid[0]);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
