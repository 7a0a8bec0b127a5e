package com.valsalia.sql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The XA data source of the driver: it hands out PooledXAConnections for its URL, opens their
 * physical connections through DriverManager, and keeps the global transaction branches they
 * start, by Xid. PooledXAConnection locks this object around every use of the branch table.
 */
public class HxttXADataSource implements XADataSource {
    private String url;
    private String user;
    private String password;
    private int loginTimeout;
    private PrintWriter logWriter;
    private final Map<Xid, XATransaction> transactions = new HashMap<Xid, XATransaction>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(user, password);
    }

    /** A new XA connection; its timeout watcher runs on a daemon thread. */
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        PooledXAConnection connection = new PooledXAConnection(this, user, password);
        Thread watcher = new Thread(connection, "XA transaction timeouts");
        watcher.setDaemon(true);
        watcher.start();
        return connection;
    }

    /** A physical connection for a PooledXAConnection. */
    protected Connection getConnection(String user, String password) throws SQLException {
        return user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
    }

    /**
     * The branch of xid. With mustExist an unknown xid is XAER_NOTA; without it a known xid is
     * XAER_DUPID (a new branch must have a new id) and null is returned.
     */
    protected synchronized XATransaction findTransaction(Xid xid, boolean mustExist) throws XAException {
        XATransaction transaction = transactions.get(xid);
        if (mustExist && transaction == null)
            throw new XAException(XAException.XAER_NOTA);
        if (!mustExist && transaction != null)
            throw new XAException(XAException.XAER_DUPID);
        return transaction;
    }

    protected synchronized void addTransaction(XATransaction transaction) {
        transactions.put(transaction.xid, transaction);
    }

    protected synchronized void removeTransaction(Xid xid) {
        transactions.remove(xid);
    }

    /**
     * Active branches whose time has come are rolled back and marked 4 (timed out); the result is
     * the earliest expiry of the branches still active, 0 when none has one.
     */
    protected synchronized long checkTimeouts(long now) {
        long next = 0;
        for (Iterator<XATransaction> i = transactions.values().iterator(); i.hasNext();) {
            XATransaction transaction = i.next();
            if (transaction.getState() != 0 || transaction.expireTime == 0)
                continue;
            if (transaction.expireTime <= now) {
                transaction.setState(4);
                try {
                    transaction.rollback();
                } catch (XAException e) {
                }
            } else if (next == 0 || transaction.expireTime < next) {
                next = transaction.expireTime;
            }
        }
        return next;
    }

    /** The ids of the prepared branches (state 2, and 7 for those committed at prepare). */
    protected synchronized Xid[] recoverXids() {
        List<Xid> xids = new ArrayList<Xid>();
        for (XATransaction transaction : transactions.values()) {
            if (transaction.getState() == 2 || transaction.getState() == 7)
                xids.add(transaction.xid);
        }
        return xids.toArray(new Xid[xids.size()]);
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        this.loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
