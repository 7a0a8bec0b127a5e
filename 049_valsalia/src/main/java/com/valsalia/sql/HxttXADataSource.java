package com.valsalia.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The XA data source: its XA connections (XAPooledConnection) open their physical connections
 * through this data source's settings, and keep their transaction branches here, by Xid, so that
 * another XA connection of the same data source can join, commit, roll back or recover them.
 */
public class HxttXADataSource extends HxttDataSource implements XADataSource {
    private static final long serialVersionUID = 1L;

    private transient List<XaTransaction> transactions;

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(getUser(), getPassword());
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
        return new XAPooledConnection(this, user, password);
    }

    private List<XaTransaction> transactions() {
        if (transactions == null)
            transactions = new ArrayList<XaTransaction>();
        return transactions;
    }

    private static boolean sameXid(Xid a, Xid b) {
        return a.getFormatId() == b.getFormatId()
                && Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
                && Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
    }

    /**
     * The branch of xid. exists tells whether it must be held (else XAER_NOTA) or must not be
     * (else XAER_DUPID; null is returned).
     */
    protected synchronized XaTransaction getTransaction(Xid xid, boolean exists) throws XAException {
        XaTransaction found = null;
        for (XaTransaction t : transactions())
            if (sameXid(t.xid, xid))
                found = t;
        if (exists && found == null)
            throw new XAException(XAException.XAER_NOTA);
        if (!exists && found != null)
            throw new XAException(XAException.XAER_DUPID);
        return found;
    }

    protected synchronized void addTransaction(XaTransaction transaction) {
        transactions().add(transaction);
    }

    protected synchronized void removeTransaction(Xid xid) {
        transactions().removeIf(t -> sameXid(t.xid, xid));
    }

    protected synchronized Xid[] getTransactionXids() {
        Xid[] xids = new Xid[transactions().size()];
        for (int i = 0; i < xids.length; i++)
            xids[i] = transactions.get(i).xid;
        return xids;
    }

    /**
     * Rolls back and drops the branches whose time ran out by time; the earliest time still to
     * come, 0 when no branch has one.
     */
    protected synchronized long expireTransactions(long time) throws SQLException {
        long next = 0;
        for (XaTransaction t : new ArrayList<XaTransaction>(transactions())) {
            if (t.sinceTime == 0)
                continue;
            if (t.sinceTime <= time) {
                transactions.remove(t);
                t.rollback();
            } else if (next == 0 || t.sinceTime < next) {
                next = t.sinceTime;
            }
        }
        return next;
    }
}
