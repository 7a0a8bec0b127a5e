package com.valsalia.sql;

import com.dorlafen.global.Clock;
import com.dorlafen.global.ObjectArrayList;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The XA data source of the drivers: its connections are opened through DriverManager on the
 * data source's URL, and it keeps the transaction branches that its pooled connections run, by
 * their Xid.
 */
public class HxttXADataSource implements XADataSource {
    private String url;
    private Properties properties = new Properties();
    private transient PrintWriter logWriter;
    private int loginTimeout;
    private final Map<XidKey, TransactionContext> branches = new HashMap<>();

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

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties == null ? new Properties() : properties;
    }

    /** A physical connection for USER, with the data source's properties. */
    public Connection getConnection(String user, String password) throws SQLException {
        Properties info = new Properties();
        info.putAll(properties);
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        return DriverManager.getConnection(url, info);
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(properties.getProperty("user"), properties.getProperty("password"));
    }

    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        return new PooledXAConnection(this, user, password);
    }

    /**
     * The branch of XID. MUSTEXIST asks for a branch that runs, else XAER_NOTA; otherwise XID
     * must be a new one, else XAER_DUPID.
     */
    protected synchronized TransactionContext getBranch(Xid xid, boolean mustExist) throws XAException {
        TransactionContext tc = branches.get(new XidKey(xid));
        if (mustExist && tc == null) {
            throw new XAException(XAException.XAER_NOTA);
        }
        if (!mustExist && tc != null) {
            throw new XAException(XAException.XAER_DUPID);
        }
        return tc;
    }

    protected synchronized void addBranch(TransactionContext tc) {
        branches.put(new XidKey(tc.xid), tc);
    }

    protected synchronized void removeBranch(Xid xid) {
        branches.remove(new XidKey(xid));
    }

    /**
     * Rolls back the branches whose time ran out by NOW and returns the earliest deadline left,
     * or 0 when none is.
     */
    protected long expireBranches(long now) {
        ObjectArrayList expired = new ObjectArrayList();
        long next = 0;
        synchronized (this) {
            for (TransactionContext tc : branches.values()) {
                if (tc.timeout != 0 && tc.timeout <= now) {
                    expired.add(tc);
                } else if (tc.timeout != 0 && (next == 0 || tc.timeout < next)) {
                    next = tc.timeout;
                }
            }
            for (int i = 0; i < expired.getSize(); i++) {
                branches.remove(new XidKey(((TransactionContext) expired.get(i)).xid));
            }
        }
        for (int i = 0; i < expired.getSize(); i++) {
            ((TransactionContext) expired.get(i)).rollback();
        }
        return next;
    }

    /** The Xids of the branches that are prepared and wait for their outcome. */
    protected synchronized Xid[] recover() {
        ObjectArrayList r = new ObjectArrayList();
        for (TransactionContext tc : branches.values()) {
            if (tc.getState() == javax.transaction.Status.STATUS_PREPARED) {
                r.add(tc.xid);
            }
        }
        Xid[] xids = new Xid[r.getSize()];
        for (int i = 0; i < xids.length; i++) {
            xids[i] = (Xid) r.get(i);
        }
        return xids;
    }

    @Override
    public PrintWriter getLogWriter() {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        this.logWriter = out;
    }

    @Override
    public void setLoginTimeout(int seconds) {
        this.loginTimeout = seconds;
    }

    @Override
    public int getLoginTimeout() {
        return loginTimeout;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The data source doesn't log through java.util.logging.");
    }

    /** An Xid as a key: its format, global transaction id and branch qualifier. */
    private static final class XidKey {
        private final int format;
        private final byte[] gtrid;
        private final byte[] bqual;

        XidKey(Xid xid) {
            this.format = xid.getFormatId();
            this.gtrid = xid.getGlobalTransactionId();
            this.bqual = xid.getBranchQualifier();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof XidKey)) {
                return false;
            }
            XidKey k = (XidKey) o;
            return format == k.format && java.util.Arrays.equals(gtrid, k.gtrid) && java.util.Arrays.equals(bqual, k.bqual);
        }

        @Override
        public int hashCode() {
            return format ^ java.util.Arrays.hashCode(gtrid) ^ java.util.Arrays.hashCode(bqual);
        }
    }
}
