/*
 * Holds the parsed sub-statements of one SQL text, opens one StatementHolder per sub-statement
 * through ConnectionUtil on first use, and tracks named parameters and callable bindings. A
 * version counter backs the ObjectCache contract: a cache can ask whether its entry is stale and
 * expire it, and expiring runs release. release tears everything down once and keeps only a weak
 * link to the connection, so isOwnerClosed still answers afterward.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectCache;
import com.valsalia.storage.StorageConfig;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

class StatementBase implements ObjectCache {
    protected StorageConfig connProps;
    protected transient boolean forwardOnly = false;
    protected SqlStatement params[];
    protected StatementHolder results[];
    protected transient AbstractConnection connection;
    private String sql;
    protected com.valsalia.aggregate.RowBuffer resultCache;
    protected PendingUpdates statementInfo;
    protected EncodingMap bindings;
    private EncodingMap namedParams;
    private int version;
    private transient WeakReference connectionRef;

    protected String getSql() {
        return this.sql;
    }

    protected String getColumnName(int index) {
        // Past the end of params, or after release has cleared them, the whole SQL text stands in
        // for a column name.
        return (this.params == null || index >= this.params.length) ? this.sql : this.params[index].name;
    }

    protected StatementBase(AbstractConnection conn, PendingUpdates sts, String sql) throws SQLException {
        this.connection = conn;
        this.connProps = conn.getConfig();
        this.statementInfo = sts;
        this.sql = sql;
        // params and results run in parallel, and results[i] is filled on first use of params[i].
        this.params = new SqlStatement[sts.items.getSize()];
        sts.items.copyInto(this.params);
        this.results = new StatementHolder[this.params.length];
        if (conn.isReadOnly()) {
            // only statements of type 65 are allowed on a read-only connection
            for (int i = 0; i < this.params.length; i++) {
                if (this.params[i].type != 65) {
                    throw ErrorFactory.create("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.", 147456);
                }
            }
        }
    }

    @Override
    protected void finalize() {
        // Uses the same id, -1, as the cache expiry path.
        release(-1);
    }

    protected final synchronized StatementHolder getResult(int idx, HxttStatement stat) throws SQLException {
        ResourceHolder result;
        // Holders are built once per index and then reused; the method is synchronized, so two
        // callers cannot both open the same one.
        if (this.results[idx] == null) {
            // Types 3, 65 and 66 need a WrappedTable because their open calls below cast the
            // holder to it.
            switch (this.params[idx].type) {
                case 3:
                case 65:
                case 66:
                    result = new WrappedTable(this);
                    break;
                default:
                    result = new ResourceHolder(this);
                    break;
            }
            // A value of Boolean.FALSE on the sub-statement attaches an ExplainPlan pool to the
            // holder.
            if (this.params[idx].value == Boolean.FALSE) {
                result.pool = new ExplainPlan(result);
            }
            try {
                switch (this.params[idx].type) {
                    case 3:
                        // 1008 is ResultSet.CONCUR_UPDATABLE, so the flag passed is true exactly
                        // when the statement is not updatable.
                        StatementHolder selectHolder = ConnectionUtil.openSelect(0, null, ((ColumnStateNode) this.params[idx]).order, (WrappedTable) result, stat.getFetchSize(), stat.getResultSetConcurrency() != 1008, this.connProps);
                        this.results[idx] = selectHolder;
                        break;
                    case 64:
                        StatementHolder insertHolder = ConnectionUtil.openInsert(this.forwardOnly, (InsertStatement) this.params[idx], result, stat.getFetchSize(), this.connProps);
                        this.results[idx] = insertHolder;
                        break;
                    case 65:
                    case 66:
                        StatementHolder queryHolder = ConnectionUtil.openSelect(0, null, (SelectIntoOutfile) this.params[idx], (WrappedTable) result, stat.getFetchSize(), stat.getResultSetConcurrency() != 1008, this.connProps);
                        this.results[idx] = queryHolder;
                        break;
                    case 67:
                        StatementHolder updateHolder = ConnectionUtil.openUpdate((UpdateStatement) this.params[idx], result, stat.getFetchSize(), this.connProps);
                        this.results[idx] = updateHolder;
                        break;
                    case 68:
                        StatementHolder valueHolder = ConnectionUtil.openValueList((DeleteStatement) this.params[idx], result, stat.getFetchSize(), this.connProps);
                        this.results[idx] = valueHolder;
                        break;
                }
            } catch (SQLException sqle) {
                // On failure the half-built holder is released and nothing is stored, so a later
                // call tries again.
                result.release(-1);
                throw sqle;
            }
        }
        // For a type code outside the switch nothing is stored and null is returned.
        return this.results[idx];
    }

    protected void release(int id) {
        // params doubles as the open flag: it is nulled first, so a second release does nothing.
        if (this.params != null) {
            this.params = null;
            if (this.results != null) {
                for (int i = 0; i < this.results.length; i++) {
                    if (this.results[i] != null) {
                        this.results[i].release(id);
                        this.results[i] = null;
                    }
                }
                this.results = null;
            }
            if (this.resultCache != null) {
                this.resultCache.clear();
                this.resultCache = null;
            }
            if (this.bindings != null) {
                // The values are copied out before the map is cleared, and each is then closed as
                // a CallableHolder.
                Object[] ts = this.bindings.values();
                this.bindings.clear();
                this.bindings = null;
                for (int i2 = 0; i2 < ts.length; i2++) {
                    ((CallableHolder) ts[i2]).closeCall();
                }
            }
            if (this.namedParams != null) {
                this.namedParams.clear();
                this.namedParams = null;
            }
            // keep a weak link so the closed state can still be queried
            this.connectionRef = new WeakReference(this.connection);
            this.connection = null;
        }
    }

    protected int getParamIndex(String name) throws SQLException {
        if (this.namedParams != null) {
            com.valsalia.aggregate.Parameter pt = (com.valsalia.aggregate.Parameter) this.namedParams.get(name);
            if (pt != null) {
                // Parameter indexes are 0-based internally and returned 1-based.
                return pt.getIndex() + 1;
            }
        }
        Object[] keys = this.bindings == null ? new Object[0] : this.bindings.keys();
        for (int i = 0; i < keys.length; i++) {
            // For a nested call the offset is the index of the binding key's first column type, so
            // a nested index of 1 at offset 3 returns 5.
            int pos = ((ArrayTypeRef) keys[i]).columnTypes[0].getIndex();
            CallableHolder call = (CallableHolder) this.bindings.get(keys[i]);
            if (call.call.statementData.namedParams != null) {
                com.valsalia.aggregate.Parameter pt2 = (com.valsalia.aggregate.Parameter) call.call.statementData.namedParams.get(name);
                if (pt2 != null) {
                    return pos + pt2.getIndex() + 1;
                }
            }
        }
        throw ErrorFactory.create("An invalid parameter name " + name, 139299);
    }

    protected com.valsalia.aggregate.Parameter getNamedParam(ColumnRef name) {
        if (this.namedParams == null) {
            this.namedParams = new EncodingMap(100, true);
        }
        com.valsalia.aggregate.Parameter pt = (com.valsalia.aggregate.Parameter) this.namedParams.get(name);
        // A new name takes the next free slot from statementInfo.count and bumps the count, while
        // a repeated name returns the same Parameter and so shares one index.
        if (pt == null) {
            pt = new com.valsalia.aggregate.Parameter(this.statementInfo.count);
            PendingUpdates pendingUpdates = this.statementInfo;
            int i = pendingUpdates.count;
            pendingUpdates.count = i + 1;
            pt.setLiteral(name);
            this.namedParams.put(name, pt);
        }
        return pt;
    }

    protected synchronized int getVersion() {
        return this.version;
    }

    protected synchronized void incrementVersion() {
        this.version++;
    }

    @Override // com.dorlafen.global.ObjectCache
    public synchronized boolean isChanged(int ver) {
        return this.version != ver;
    }

    @Override // com.dorlafen.global.ObjectCache
    public boolean isOwnerClosed(int ver) {
        AbstractConnection conn = this.connection;
        // After release only the weak link remains, and if the connection was collected or never
        // set, the owner is reported open.
        if (conn == null && this.connectionRef != null) {
            conn = (AbstractConnection) this.connectionRef.get();
        }
        if (conn != null) {
            return conn.isClosed();
        }
        return false;
    }

    @Override // com.dorlafen.global.ObjectCache
    public synchronized void expire(int ver) {
        // Only a cache entry taken at the current version may release the statement, so after
        // incrementVersion older versions are ignored.
        if (!isChanged(ver)) {
            release(-1);
        }
    }
}
