/*
 * Ties one open table to a statement and a connection, with a reference count deciding when the
 * underlying table session is given back. Each instance gets a process-wide id and takes its
 * catalog and options from its arguments. In a transaction it registers itself with the owning
 * connection, holding one reference. Most data calls go through getSessionHandle, which fails once
 * the session is cleared. getOrCreateIndex also keeps temporary indexes built from cached
 * expressions, memoised both by cache object and by SQL text.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TableHandle;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

public abstract class StatementBase
    extends ColumnDef implements TableHandle {
    private static final transient Object idLock = new Object();
    /**
     * The counter starts from the current time masked to a non-negative int.
     */
    private static transient int nextId = (int) DateTimeConverter.now() &
        Integer.MAX_VALUE;
    private int objectId;
    private int sessionId;
    protected OpenOptions config;
    protected String currentCatalog = null;
    protected ConnectionHandle owner;
    protected int lockType;

    /**
     * Ids wrap from Integer.MAX_VALUE back to 1, never to 0, and the lock keeps two threads from
     * drawing the same id.
     */
    private static int nextSessionId() {
        synchronized (idLock) {
            if (nextId == Integer.MAX_VALUE) {
                nextId = 0;
            }
            ++nextId;
            return nextId;
        }
    }

    public int getId() {
        return objectId;
    }

    public com.valsalia.msg.ConnectionHandle getConnectionHandle() {
        return owner == null ? null : owner.protocol;
    }

    public RemoteService getServer() {
        return owner == null ? null : owner.protocol.getServer();
    }

    /**
     * Forcing the count to zero first means the decrement in releaseSession leaves it at -1, so
     * the session is released however many references were held.
     */
    public void close() throws SQLException {
        refCount = 0;
        releaseSession( -1);
    }

    /** Fails once the statement is closed. */
    protected void checkOpen() throws SQLException {
        if (isClosed())
            throw ErrorFactory.create("Failed to access table " + getTableName() + " for it has been closed.", 393216);
    }

    /**
     * A session that reports itself closed also makes the statement count as closed.
     */
    public boolean isClosed() {
        synchronized (lock) {
            return connection == null || connection.isClosed();
        }
    }

    /**
     * A cleared session leaves connection null, and the NullPointerException that follows is how
     * CLOSED gets reported.
     */
    public String getStatus() {
        try {
            return connection.getLockState();
        }
        catch (NullPointerException ex) {
            return "CLOSED";
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    private AbstractTable connection;
    private Object lock = new Object();

    protected StatementBase(ConnectionHandle owner, String fileName, ColumnDef tn,
                            int mode, OpenOptions options) {
        super(fileName);
        objectId = nextSessionId();
        sessionId = owner == null ? 0 : owner.transactionMode;
        setSource(tn.getSource());
        setCatalogRoot(tn.getCatalogRoot());
        setCatalogName(tn.getCatalogName());
        lockType = mode;
        config = options;
        currentCatalog = config.encoding;
        this.owner = owner;
        // In a transaction (auto-commit off, an isolation level set) the connection holds the
        // table as one more user until the transaction ends (ConnectionHandle.evictUnused,
        // evictFrom), so the changes recorded on it are committed or undone through it after the
        // statement that made them has closed it.
        if (owner != null && !owner.autoCommit && sessionId != 0) {
            owner.cacheStatement(this);
            refCount = 1;
        }
    }

    public void setCurrentCatalog(String currentCatalog) {
        this.currentCatalog = currentCatalog;
    }

    public String getCurrentCatalog() {
        return currentCatalog;
    }

    /** The access type the table was opened with for this statement (8 buffers its changes). */
    public int getType() {
        return lockType;
    }

    /** The options the table was opened with for this statement. */
    public OpenOptions getOptions() {
        return config;
    }

    public ConnectionHandle getOwner() {
        return owner;
    }

    /**
     * The null check runs under the lock but the error is raised outside it; a cleared session
     * always fails with 393216, the same code checkOpen uses.
     */
    public AbstractTable getSessionHandle() throws SQLException {
        synchronized (lock) {
            if (connection != null) {
                return connection;
            }
        }
        throw ErrorFactory.create("Failed to access table " +
                                                 getTableName() +
                                                 " for it has been closed.",
                                                 393216);
    }

    public void setSession(AbstractTable session) {
        this.connection = session;
    }

    /**
     * Two statements are equal when they share the same session object, which includes both being
     * closed. An Object[] matches only as {Integer session id, ColumnDef with the same name
     * ignoring case, FileNode equal to the session's connection}; any null on the way gives false.
     */
    public boolean equals(Object o) {
        if (o instanceof StatementBase) {
            return connection == ( (StatementBase) o).connection;
        }
        else if (o instanceof Object[]) {
            Object[] values = (Object[]) o;
            if (connection == null || values.length != 3 ||
                !(values[0] instanceof Integer) ||
                !(values[1] instanceof ColumnDef) ||
                !(values[2] instanceof FileNode)) {
                return false;
            }
            else {
                try {
                    return sessionId == ( (Integer) values[0]).intValue() &&
                        getName().equalsIgnoreCase(((ColumnDef)values[1]).getName()) &&
                        connection.getConnection().equals(values[2]);
                }
                catch (NullPointerException ex) {
                    return false;
                }
            }

        }
        else {
            return false;
        }
    }

    /**
     * This method and the delegating ones below it go through getSessionHandle, so each fails with
     * 393216 after the session is released.
     */
    protected int executeUpdate(int type, String sql, Object[] args) throws
        SQLException {
        return getSessionHandle().executeFunction(type, sql, args);
    }

    protected int getIndexId(ColumnFilter column, String name) throws SQLException {
        return getSessionHandle().indexOfColumn(column, name);
    }

    protected ResultValue getValueAt(ColumnFilter column, int indexId) throws
        SQLException {
        return getSessionHandle().buildPlan(column, indexId, currentCatalog);
    }

    protected CacheEntry fetchRow(Handle table, com.valsalia.sql.ColumnDef column,
                                int row
       ) throws
        SQLException {
        return getSessionHandle().resolveExpression(table, column, row, config, currentCatalog);
    }

    protected ResultCursor fetchRows(Handle table,
                                   Object[] columns, int[] rows,
                                   int count
                                   ) throws
        SQLException {

        return getSessionHandle().resolveChain(table, columns, rows, count, config, currentCatalog);
    }

    protected abstract void onEvent(Handle table);

    public int getBlockSize(boolean withRecordNo) throws SQLException {
        return getSessionHandle().getMaxLength(withRecordNo, config.timeout);
    }

    protected boolean tryLock(int lockType) throws SQLException {
        return getSessionHandle().fitsLength(lockType, config);
    }

    protected int getRowCount() throws SQLException {
        return getSessionHandle().getRecordCount();
    }

    /**
     * Starts at 0, or at 1 for a statement registered in a transaction; incRefCount adds to it and
     * releaseSession subtracts.
     */
    private int refCount = 0;

    public int getReferenceCount() {
        synchronized (lock) {
            return refCount;
        }
    }

    /** The catalog and schema of the table, as the admin window lists it (TableHandle). */
    public String getCatalog() {
        return getCatalogName();
    }

    public String getSchema() {
        return getQualifier();
    }

    /** How the table is open, in words: its lock state, or CLOSED once released. */
    public String getOpenMode() {
        synchronized (lock) {
            return connection == null ? "CLOSED" : connection.getLockState();
        }
    }

    /** The table's state, one row, as the admin window shows it. */
    public java.sql.ResultSet getInfo() throws SQLException {
        return getSessionHandle().getResultSet();
    }

    protected void incRefCount() {
        synchronized (lock) {
            ++refCount;
        }
    }

    /**
     * Does nothing once the session has been cleared.
     */
    protected void notifyChange(Object source) {
        if (connection != null) {
            connection.releaseValue(source);
        }
    }

    /**
     * Closing before clearing owner lets releaseSession still signal the owner's protocol.
     */
    protected void finalize() throws SQLException {
        close();
        owner = null;
    }

    /**
     * Only a call that brings the count to zero or below takes the session. It is cleared under
     * the lock but released outside it, so other threads already see the statement closed while
     * release work runs. The owner's protocol hears of the release even when onEvent or release
     * throws.
     */
    protected void releaseSession(int stage) throws SQLException {
        AbstractTable conn = null;
        synchronized (lock) {
            --refCount;
            if (refCount > 0) {
                return;
            }
            if (connection != null) {
                conn = connection;
                connection = null;
            }
        }
        if (conn != null) {
            try {
                conn.onEvent(this);
                conn.release(lockType,
                                                 stage);
            }
            finally {
                if (owner != null) {
                    owner.protocol.doTransaction(301, this);
                }
            }
        }
    }

    protected void advance(int count) throws SQLException {
        getSessionHandle().advance(count);
    }

    /**
     * release and destroy only call doClose and leave the reference count alone, unlike close.
     */
    public void release() {
        doClose();
    }

    public void destroy() {
        doClose();
    }

    protected int getIndexIdOf(ColumnFilter column, String indexName) throws
        SQLException {
        return getSessionHandle().indexOfColumn(column, indexName);
    }

    protected abstract boolean handleAck(Object source, byte[] data) throws
        SQLException;

    protected abstract ResourceHandle convertBytes(Object extra,
                                                           byte[] b) throws
        SQLException;

    protected abstract void doClose();

    protected int getBatchSize() {
        return 2000;
    }

    protected TableFile tempIndexes;
    protected RowCache cacheMap;

    /**
     * Temporary index storage is created lazily under this object's monitor. A lookup tries the
     * cache object first, then the SQL text of the expression joined by AND with the default
     * value, so two caches with the same text share one index. A new index is built with
     * IndexMaintainer.buildIndex, with this statement as its source, and stored under both keys.
     */
    public ResultSetBase getOrCreateIndex(AbstractRowCache cache) throws SQLException {
        synchronized (this) {
            if (tempIndexes == null) {
                tempIndexes = new TableFile(this, 0);
                cacheMap = new RowCache();
            }
        }
        ResultSetBase result = (ResultSetBase) cacheMap.get(cache);
        if (result == null) {
            StringBuffer sb = new StringBuffer();
            ExprUtil.appendSql(sb, cache.expression);
            if (cache.defaultValue != null) {
                sb.append(" AND ");
                ExprUtil.appendSql(sb, cache.defaultValue);
            }
            String key = sb.toString();
            result = (ResultSetBase) cacheMap.get(key);
            if (result != null) {
                cacheMap.put(cache, result);
            }
            else {
                String predicate = ExprUtil.toSql(cache.expression);
                Object parsed = SelectExpressionParser.parseSelectExpression(
                    1,
                    predicate, config.pageCacheSize, config.encoding);
                // Without a defaultValue a plain index is made; with one, a filtered index whose
                // filter is the parsed SQL of the default value.
                if (cache.defaultValue == null) {
                    result = TableFile.createIndex(4, parsed,
                        config);
                }
                else {
                    FilteredIndex is = TableFile.createFilteredIndex(4,
                        predicate, parsed, config);
                    if (cache.defaultValue != null) {
                        is.definition.filterText = ExprUtil.toSql(cache.defaultValue);
                        is.definition.filter = SelectExpressionParser.parseSelectExpression(
                            1,
                            is.definition.filterText, config.pageCacheSize, config.encoding);
                    }
                    result = is;
                }
                IndexMaintainer.buildIndex(tempIndexes.context,
                    this, "temporary index", tempIndexes, result,
                    result.getValue(), result.getDefaultValue());
                tempIndexes.indexes.add(result);
                cacheMap.put(cache, result);
                cacheMap.put(key, result);
            }
        }
        return result;
    }

    /**
     * Puts the statement's rows not yet written into a temporary index of it
     * (IndexMaintainer.buildIndex); the record sets that buffer rows give theirs, a statement
     * without such rows adds none.
     */
    protected void syncRecords(ResultSetBase index) throws SQLException {
    }

    /**
     * Compared with the session's open count: when the two differ, refreshIfChanged calls doClose
     * and then adopts the new count.
     */
    private int modCount = 0;

    protected void markModified() {
        ++modCount;
    }

    protected void setModCount(int modCount) {
        this.modCount = modCount;
    }

    protected void refreshIfChanged() {
        try {
            // A cleared session throws NullPointerException here, which is ignored, leaving the
            // count unchanged.
            if (connection.getOpenCount() != modCount) {
                doClose();
                modCount = connection.getOpenCount();
            }
        }
        catch (NullPointerException ex) {
        }
    }
}
