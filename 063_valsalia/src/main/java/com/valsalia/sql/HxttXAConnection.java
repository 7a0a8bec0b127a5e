package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * An XA connection and its resource (missing from the first commit, written from XaTransaction,
 * TransactionalConnection and ConnectionOwner): outside a global transaction its handle works on
 * the connection opened with it; a transaction branch (start) gets a connection of its own, kept
 * by its XaTransaction until commit or rollback closes it.
 */
public class HxttXAConnection extends PooledConnectionSupport implements XAConnection, XAResource, ConnectionOwner {
    private final HxttDataSource source;
    private final String user, password;
    private Connection physicalConnection;
    private TransactionalConnection handle;
    private final Map branches = new HashMap();
    private XaTransaction current;
    private int timeout;

    HxttXAConnection(HxttDataSource source, String user, String password) throws SQLException {
        this.source = source;
        this.user = user;
        this.password = password;
        this.physicalConnection = source.getConnection(user, password);
    }

    public synchronized Connection getConnection() throws SQLException {
        if (physicalConnection == null)
            throw SQLState.SQLException("Try to use a closed XAConnection.", 32768);
        if (handle != null)
            handle.closeConnection(false);
        handle = new TransactionalConnection(this);
        handle.setGlobalTransaction(current != null);
        return handle;
    }

    public synchronized Connection getConnection(TransactionalConnection h) {
        if (h != handle)
            return null;
        return current != null ? current.connection : physicalConnection;
    }

    public void reportError(SQLException e) {
        if (e == null)
            fireConnectionEvent(new ConnectionEvent(this));
        else
            fireConnectionError(e);
    }

    public synchronized void close() throws SQLException {
        if (handle != null) {
            handle.closeConnection(false);
            handle = null;
        }
        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }
    }

    public XAResource getXAResource() throws SQLException {
        return this;
    }

    private XaTransaction branch(Xid xid) throws XAException {
        XaTransaction t = (XaTransaction) branches.get(new XidImpl(xid));
        if (t == null)
            throw new XAException(XAException.XAER_NOTA);
        return t;
    }

    public synchronized void start(Xid xid, int flags) throws XAException {
        XaTransaction t;
        if ((flags & (TMJOIN | TMRESUME)) != 0) {
            t = branch(xid);
        } else {
            if (branches.containsKey(new XidImpl(xid)))
                throw new XAException(XAException.XAER_DUPID);
            try {
                Connection c = source.getConnection(user, password);
                c.setAutoCommit(false);
                t = new XaTransaction(c);
            } catch (SQLException e) {
                throw (XAException) new XAException(XAException.XAER_RMERR).initCause(e);
            }
            t.xid = xid;
            t.timestamp = System.currentTimeMillis();
            branches.put(new XidImpl(xid), t);
        }
        current = t;
        if (handle != null)
            handle.setGlobalTransaction(true);
    }

    public synchronized void end(Xid xid, int flags) throws XAException {
        XaTransaction t = branch(xid);
        if (current == t)
            current = null;
        t.ended = true;
        if (handle != null)
            handle.setGlobalTransaction(false);
    }

    public synchronized int prepare(Xid xid) throws XAException {
        XaTransaction t = branch(xid);
        if (!t.readOnly)
            return XA_OK;
        t.rollback();
        branches.remove(new XidImpl(xid));
        return XA_RDONLY;
    }

    public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
        XaTransaction t = branch(xid);
        try {
            t.commit();
        } catch (SQLException e) {
            throw (XAException) new XAException(XAException.XAER_RMERR).initCause(e);
        }
        branches.remove(new XidImpl(xid));
    }

    public synchronized void rollback(Xid xid) throws XAException {
        branch(xid).rollback();
        branches.remove(new XidImpl(xid));
    }

    public synchronized Xid[] recover(int flag) throws XAException {
        ArrayList ended = new ArrayList();
        for (Object t : branches.values())
            if (((XaTransaction) t).ended)
                ended.add(((XaTransaction) t).xid);
        return (Xid[]) ended.toArray(new Xid[ended.size()]);
    }

    public synchronized void forget(Xid xid) throws XAException {
        branch(xid).closeConnection();
        branches.remove(new XidImpl(xid));
    }

    public boolean isSameRM(XAResource other) throws XAException {
        return other == this;
    }

    public int getTransactionTimeout() throws XAException {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        timeout = seconds;
        return true;
    }
}
