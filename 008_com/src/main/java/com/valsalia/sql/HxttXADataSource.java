package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The XA data source: it hands out pooled XA connections over connections it opens by its driver
 * URL, and keeps the transaction branches of all of them by their xid.
 */
public class HxttXADataSource implements XADataSource {
	private String url;
	private String user;
	private String password;
	private int loginTimeout;
	private PrintWriter logWriter;
	private final Map branches = new HashMap();

	public HxttXADataSource() {
	}

	public HxttXADataSource(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(user, password);
	}

	@Override
	public synchronized XAConnection getXAConnection(String user, String password) throws SQLException {
		return new XaPooledConnection(this, user, password);
	}

	/** A physical connection to the data source's URL, as the driver registered for it opens it. */
	protected Connection getConnection(String user, String password) throws SQLException {
		java.util.Properties info = new java.util.Properties();
		if (user != null)
			info.setProperty("user", user);
		if (password != null)
			info.setProperty("password", password);
		return DriverManager.getConnection(url, info);
	}

	/**
	 * With mustExist the xid must have a branch (else XAER_NOTA), without it must have none (else
	 * XAER_DUPID, and null is returned).
	 */
	protected synchronized XaBranch findBranch(Xid xid, boolean mustExist) throws XAException {
		XaBranch branch = (XaBranch) branches.get(xid);
		if (branch == null && mustExist)
			throw new XAException(XAException.XAER_NOTA);
		if (branch != null && !mustExist)
			throw new XAException(XAException.XAER_DUPID);
		return branch;
	}

	protected synchronized void addBranch(XaBranch branch) throws XAException {
		if (branches.containsKey(branch.xid))
			throw new XAException(XAException.XAER_DUPID);
		branches.put(branch.xid, branch);
	}

	/**
	 * Drops the branch and marks it released (6); its connection is left to the commit or
	 * rollback that ends the branch.
	 */
	protected synchronized void removeBranch(Xid xid) {
		XaBranch branch = (XaBranch) branches.remove(xid);
		if (branch != null)
			branch.setState(6);
	}

	/**
	 * Rolls back the branches whose time is up (they end in state 4, which end and prepare report as
	 * a timeout) and gives the earliest expiry still pending, or 0 for none.
	 */
	protected synchronized long expireBranches(long now) {
		long next = 0;
		Object[] all = branches.values().toArray();
		for (int i = 0; i < all.length; i++) {
			XaBranch branch = (XaBranch) all[i];
			if (branch.expiryTime == 0 || branch.getState() == 4)
				continue;
			if (now > branch.expiryTime)
				branch.rollback();
			else if (next == 0 || branch.expiryTime < next)
				next = branch.expiryTime;
		}
		return next;
	}

	/** The xids of the branches that are prepared or committed at prepare, for recovery. */
	protected synchronized Xid[] getXids() {
		ObjectArrayList prepared = new ObjectArrayList();
		for (Object o : branches.values()) {
			XaBranch branch = (XaBranch) o;
			if (branch.getState() == 2 || branch.getState() == 7)
				prepared.append(branch.xid);
		}
		Xid[] xids = new Xid[prepared.size()];
		for (int i = 0; i < xids.length; i++)
			xids[i] = (Xid) prepared.get(i);
		return xids;
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout() {
		return loginTimeout;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("no parent logger");
	}
}
