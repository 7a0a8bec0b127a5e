package com.valsalia.sql;

import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SyncHashTable;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * This class is use to implement XA style transaction. You can use
 * it with a
 * TransactionManager.
 */
public class HxttXADataSource extends HxttDataSource implements XADataSource {
    /**
     * Stores all currently active connections, use Xid as the key.
     */
    private SyncHashTable activeBranches;

	/**
	 * Copy of the active branches taken when a connection setting changes.
	 */
	private SyncHashTable pendingBranches;

    /**
     * Used by setter and getter of TransactionTimeout.
     */
    private int transactionTimeout;

	/**
	 * Setted by getter and setter of MaxConnectionNumber.
	 */
	private long dummyPlaceholderNeverUsed;

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(getUser(), getPassword());
    }

    /**
     * Each XA connection gets its own watcher thread, which rolls back branches past their
     * deadline.
     */
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        PooledXAConnection connection = new PooledXAConnection(this, user, password);
        Thread watcher = new Thread(connection, "XA branch timeout");
        watcher.setDaemon(true);
        watcher.start();
        return connection;
    }

    public int getTransactionTimeout() {
        return transactionTimeout;
    }

    public void setTransactionTimeout(int transactionTimeout) {
        this.transactionTimeout = transactionTimeout;
    }

    private synchronized SyncHashTable branches() {
        if (activeBranches == null) {
            activeBranches = new SyncHashTable();
        }
        return activeBranches;
    }

    /**
     * With mustExist the branch must be registered (XAER_NOTA otherwise); without it, it must not
     * be (XAER_DUPID otherwise) and null is returned.
     */
    synchronized DistributedTransaction getBranch(Xid xid, boolean mustExist) throws XAException {
        DistributedTransaction branch = (DistributedTransaction) branches().get(xid);
        if (mustExist && branch == null) {
            throw new XAException(XAException.XAER_NOTA);
        }
        if (!mustExist && branch != null) {
            throw new XAException(XAException.XAER_DUPID);
        }
        return branch;
    }

    synchronized void addBranch(DistributedTransaction branch) {
        branches().put(branch.xid, branch);
    }

    synchronized void removeBranch(Xid xid) {
        branches().remove(xid);
    }

    /**
     * Rolls back every started branch whose deadline has passed (it stays registered in state 4)
     * and returns the earliest deadline still ahead, or 0 when none is left.
     */
    synchronized long rollbackExpired(long now) {
        long next = 0;
        Object[] values = branches().values();
        for (int i = 0; i < values.length; i++) {
            DistributedTransaction branch = (DistributedTransaction) values[i];
            if (branch.timestamp == 0) {
                continue;
            }
            if (branch.timestamp <= now && branch.getState() == 0) {
                branch.rollback();
            } else if (branch.timestamp > now && (next == 0 || branch.timestamp < next)) {
                next = branch.timestamp;
            }
        }
        return next;
    }

    /**
     * The prepared branches (states 2 and 7).
     */
    synchronized Xid[] recover() {
        ObjectList list = new ObjectList();
        Object[] values = branches().values();
        for (int i = 0; i < values.length; i++) {
            DistributedTransaction branch = (DistributedTransaction) values[i];
            if (branch.getState() == 2 || branch.getState() == 7) {
                list.add(branch.xid);
            }
        }
        Xid[] xids = new Xid[list.size()];
        for (int i = 0; i < xids.length; i++) {
            xids[i] = (Xid) list.get(i);
        }
        return xids;
    }
}
