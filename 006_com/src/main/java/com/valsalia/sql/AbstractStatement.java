/*
 * Base for a statement bound to one table: it holds a per-statement id, the owning transaction
 * handle, a fetch size and a connection config, and forwards row fetching, counting, column lookup
 * and updates to its current AbstractTable session. The session field and an open count are
 * guarded together by sessionLock. closeSession detaches and releases the session only once that
 * count falls to zero or below, then sends event 301 to the transaction's connection. Temporary
 * indexes are built lazily by getStream and cached both by codec node and by expression text, and
 * a stored version lets refreshIfStale call the subclass's reloadState when the session's version
 * has moved.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.TimeUtil;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.ServiceSession;
import com.valsalia.core.TableAccessor;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.data.RowUtil;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * <p> 内部数据结构。</p>
 */
public abstract class AbstractStatement extends ConnectionProperties implements TableAccessor, com.dorlafen.msg.ServiceMember {

    /**
     * Guards idCounter so that concurrent constructors never receive the same id.
     */
    private final static transient Object ID_LOCK = new Object();

    /**
     * Seeded from the low 31 bits of the current time, so the start value is never negative and
     * differs from run to run.
     */
    private static transient int idCounter = (int) TimeUtil.currentTimeMillis() & 0x7fffffff;

    /**
     * Hands out ids from 1 up to Integer.MAX_VALUE; once the counter reaches the maximum it is
     * reset to 0 and the increment yields 1, so the int never wraps into negative values.
     */
    private static int nextInstanceId() {
        synchronized (ID_LOCK) {
            // 只生成正数编号
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            idCounter++;
            return idCounter;
        }
    }

    /**
     * Assigned once in the constructor from nextInstanceId.
     */
    private int id;
    /**
     * Taken from the handle's isolationLevel, or 0 when there is no handle; equals compares it
     * against the Integer in a lookup key.
     */
    private int type;
    protected String name = null;
    /**
     * May be null; getMessageSink, getMessageSinkInfo and closeSession then skip the connection.
     */
    protected Transaction handle;
    private int fetchSize;
    /**
     * Null once closed; closeSession is the only method that sets it back to null.
     */
    private AbstractTable session;

    /**
     * Guards session and openCount together; calls into the session itself are made after the lock
     * has been released.
     */
    private Object sessionLock = new Object();

    /**
     * Counts opens not yet matched by closeSession; forceClose sets it to 0 so that the next
     * decrement reaches -1 and the session is released regardless.
     */
    private int openCount = 0;
    /**
     * Created together with indexCache on the first getStream call; its listeners list collects
     * every temporary index built.
     */
    protected ListenerDispatcher indexes;
    /**
     * Maps both CachedCodec nodes and their expression-text keys to the same BaseStream.
     */
    protected ObjectHashtable indexCache; // cached temporary index
    /**
     * Last session version seen by refreshIfStale; 0 until set.
     */
    private int version = 0;
    protected ConnectionConfig config;

    public int getId() {
        return id;
    }

    public ServiceSession getMessageSink() {
        return handle == null ? null : handle.connection;
    }

    public Service getMessageSinkInfo() {
        return handle == null ? null : handle.connection.getService();
    }

    /**
     * Zeroes the open count first, so closeSession(-1) releases the session even while other opens
     * are outstanding; -1 is passed on as the release bit.
     */
    public void forceClose() throws SQLException {
        synchronized (sessionLock) {
            openCount = 0;
        }
        closeSession(-1);
    }

    /**
     * Counts as closed either when the session has been detached or when the session reports
     * itself closed.
     */
    public boolean isClosed() {
        synchronized (sessionLock) {
            return session == null || session.isClosed();
        }
    }

    /**
     * Reads session without the lock; when it is null, the resulting NullPointerException is
     * turned into "CLOSED".
     */
    public String getStatusText() {
        try {
            return session.getStatusText();
        } catch (NullPointerException ex) {
            return "CLOSED";
        }
    }

    public int getType() {
        return type;
    }

    /**
     * config must not be null, since name is read from config.identifier; handle may be null,
     * which gives type 0. The table name is set from the statement text after copyFrom(db) has
     * run.
     */
    protected AbstractStatement(Transaction handle, String statement, ConnectionProperties db, int fetchSize0, ConnectionConfig config) {
        super(null);
        copyFrom(db);
        setTableName(statement);
        this.id = nextInstanceId();

        this.type = handle == null ? 0 : handle.isolationLevel;
        this.setFetchSize(fetchSize0);

        this.config = config;

        this.name = this.config.identifier;
        this.handle = handle;

    }

    /** The table as messages name it: as the statement wrote it. */
    protected String describe() {
        return toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Transaction getHandle() {
        return handle;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
     * Returns the attached session or throws an SQLException with code 393216 naming the table, so
     * every method that forwards through here fails the same way after close.
     */
    public AbstractTable getSession() throws SQLException {
        synchronized (sessionLock) {
            if (session != null) return session;
        }
        throw ErrorFactory.create("Failed to access table " + getTableName() + " for it has been closed.", 393216);
    }

    /**
     * Replaces the session without touching openCount; opens are tracked separately through
     * incrementOpenCount.
     */
    public void setSession(AbstractTable s) {
        session = s;
    }

    /**
     * Two statements are equal when they share the same session object, so two detached ones with
     * null sessions also match. An Object[] key {Integer, ConnectionProperties, DatabaseFile}
     * matches when the type is equal, the table names agree ignoring case and the session's
     * connection equals the file; for example, {3, props for "Orders", f} matches a type-3
     * statement on "ORDERS" whose connection equals f. Any NullPointerException along the way
     * yields false.
     */
    public boolean equals(Object o) {
        if (o instanceof AbstractStatement)
            return session == ((AbstractStatement) o).session;
        if (o instanceof Object[]) {
            Object objs[] = (Object[]) o;
            if (session != null && objs.length == 3 && objs[0] instanceof Integer &&
                objs[1] instanceof ConnectionProperties && objs[2] instanceof DatabaseFile) {
                try {
                    return type == (Integer) objs[0] && getTableName().equalsIgnoreCase(((ConnectionProperties) objs[1]).getTableName()) &&
                        session.getConnection().equals(objs[2]);
                } catch (NullPointerException e) {
                }
            }
        }
        return false;
    }

    protected int executeUpdate(int reply, String sql, Object param[]) throws SQLException {
        return getSession().executeUpdate(reply, sql, param);
    }

    /**
     * @param stream AbstractGrid
     * @param ccon ColumnCondition
     * @param ft int
     * @return RowIterator
     */
    protected RowIterator openRows(AbstractGrid stream, ColumnCondition ccon, int ft) throws SQLException {
        return getSession().fetchBlock(this, stream, ccon, ft, config, name);
    }

    protected SequenceCursor fetchChain(AbstractGrid grower, Object[] param1, int hints[], int mode) throws SQLException {
        return getSession().fetchChain(this, grower, param1, hints, mode, config, name);
    }

    public int fetchNext(boolean direct) throws SQLException {
        return getSession().computeRowCount(direct, config.lockTimeout);
    }

    protected boolean doRelease(int ft) throws SQLException {
        return getSession().isRowInRange(ft, config);
    }

    /**
     * 返回表的总行数
     *
     * @return int
     */
    protected int getRowCount() throws SQLException {
        return getSession().getRowTotal();
    }

    /**
     * Read under sessionLock so that it stays consistent with the decrement in closeSession.
     */
    protected int getOpenCount() {
        synchronized (sessionLock) {
            return openCount;
        }
    }

    /**
     * Incremented under sessionLock; each increment needs a matching closeSession before the
     * session is released.
     */
    protected void incrementOpenCount() {
        synchronized (sessionLock) {
            openCount++;
        }
    }

    /**
     *
     * @param event Object
     */
    protected void notifySession(final Object event) {
        // Copies the session under the lock and dispatches outside it, so a concurrent close
        // cannot null the field between the check and the call, and listeners never run while
        // sessionLock is held.
        AbstractTable s;
        synchronized (sessionLock) {
            s = session;
        }
        if (s != null) {
            s.dispatchEvent(event);
        }
    }

    /**
     * forceClose runs while handle is still set, so event 301 reaches the connection before the
     * handle is dropped.
     */
    protected void finalize() throws SQLException {
        forceClose();
        handle = null;
    }

    /**
     * Every call decrements openCount and returns while the count stays above 0: after two opens,
     * the first close leaves 1 and does nothing, and the second reaches 0 and releases. The
     * session is detached under the lock and released outside it, first by unregistering this
     * statement and then by releasing rows with the fetch size and bit. The finally block sends
     * event 301 even when a release throws.
     */
    protected void closeSession(int bit) throws SQLException {
        AbstractTable s = null;
        synchronized (sessionLock) {
            openCount--;
            if (openCount > 0) return;

            if (session != null) {
                s = session;
                session = null;
            }
        }
        if (s != null) {
            try {
                s.releaseStatement(this);
                s.release(getFetchSize(), bit);
            } finally {
                if (handle != null) handle.connection.handleEvent(301, this);
            }
        }
    }

    /**
     * Uses the same release arguments as closeSession but leaves the session attached and
     * openCount unchanged.
     */
    protected void releaseRows(int bit) throws SQLException {
        getSession().release(getFetchSize(), bit);
    }

    /**
     * Opening and closing both simply reload the subclass state.
     */
    public void onOpen() {
        reloadState();
    }

    public void onClose() {
        reloadState();
    }

    protected Column getColumnInfo(BaseResultSet header, KeyWrapper name) throws SQLException {
        return getSession().getColumnInfo(header, name);
    }

    /**
     * Integer.MIN_VALUE means no index was given: an unsigned column then uses its identity value,
     * and any other column is looked up by its position in the session. r is passed as both of the
     * first two arguments of openCursor.
     */
    protected ColumnFactory readColumnValue(BaseResultSet r, int index, Column col) throws SQLException {
        if (index == Integer.MIN_VALUE) {
            if (col.isUnsigned())
                index = col.getIdentity();
            else
                index = getSession().indexOfColumn(col);
        }
        return getSession().openCursor(r, r, index, col, name);
    }

    protected final Column getColumnAt(BaseResultSet r, int index) throws SQLException {
        return getSession().getColumnAt(r, index);
    }

    /**
     * @param stream AbstractGrid
     */
    protected abstract void bindGrid(final AbstractGrid stream);

    /**
     * @param param Object
     * @param result byte[]
     * @return RegionHandle
     */
    protected abstract RegionHandle openRegion(Object param, byte result[]) throws SQLException;

    protected abstract boolean applyWrite(Object head, byte param[]) throws SQLException;

    protected abstract void reloadState();

    /**
     * Fixed at 2000 unless a subclass overrides it.
     */
    protected int getDefaultTimeout() {
        return 2000;
    }

    /**
     * 获取某一列或者多列组合的临时索引
     * @param node CachedCodec
     * @return BaseStream
     * @throws SQLException
     */
    public synchronized BaseStream getStream(CachedCodec node) throws SQLException {
        // Lazy creation, lookup and building of indexes are all guarded by this.
        synchronized (this) {
            if (indexes == null) {
                indexes = new ListenerDispatcher(this, 0);
                indexCache = new ObjectHashtable();
            }
        }
        // The first lookup is by the node itself; a hit returns without building any text.
        BaseStream stream = (BaseStream) indexCache.get(node);
        if (stream == null) {
            // On a miss, the key text is the expression, followed by " AND " and the condition
            // when a condition is present.
            StringBuffer sb = new StringBuffer();
            RowUtil.append(sb, node.expression);
            if (node.condition != null) {
                sb.append(" AND ");
                RowUtil.append(sb, node.condition);
            }
            String key = sb.toString();
            // 表达式文本相同的索引可以复用
            stream = (BaseStream) indexCache.get(key);
            if (stream != null) {
                // Also registers the node, so the next call for it hits on the first lookup.
                indexCache.put(node, stream);
            } else {
                // The expression text is passed to SelectParser.querySingle with the connection id
                // and identifier, and the result feeds the new index.
                String expression = RowUtil.toExpressionString(node.expression);
                Object exp1 = SelectParser.querySingle(1, expression, config.connectionId, config.identifier);

                // Without a condition a plain handler is built; with one, a TempIndexStream
                // wrapper also carries the filter text and its parsed form.
                if (node.condition == null) {
                    stream = ListenerDispatcher.createHandler(4, exp1, config);
                } else {
                    TempIndexStream tis = ListenerDispatcher.createWrapper(4, expression, exp1, config);
                    if (node.condition != null) {
                        tis.metadata.filterExpression = RowUtil.toExpressionString(node.condition);
                        tis.metadata.filterCondition = SelectParser.querySingle(1, tis.metadata.filterExpression, config.connectionId, config.identifier);
                    }
                    stream = tis;
                }
                // Analysis runs before the stream is added to indexes.listeners, so a failure here
                // throws before the stream is listed or cached.
                ColumnKeys.analyzeIndexExpr(indexes.handler, this, "temporary index", indexes, stream, stream.getOwner(), stream.getFilter());
                indexes.listeners.add(stream);

                // Stored under both the node and the text key.
                indexCache.put(node, stream);
                indexCache.put(key, stream);
            }
        }
        return stream;

    }

    protected void incrementVersion() {
        version++;
    }

    /**
     * 将当前类对应的版本号写进变量。
     *
     * @param version int
     */
    protected void setVersion(int version) {
        this.version = version;
    }

    /**
     * 如果版本号发生变化则重新加载。
     */
    protected void refreshIfStale() {
        // When the session's version differs from the stored one, reloads and then records the
        // session's version, so a repeat call does nothing until the session changes again. With
        // no session, the NullPointerException is swallowed and nothing is reloaded.
        try {
            if (this.session.getVersion() !=
                this.version) {
                this.reloadState();
                this.version = session.getVersion();
            }
        } catch (NullPointerException npex) {
        }
    }

    /**
     * Describes the result under this statement's name, and fails as getSession does once the
     * session is closed.
     */
    public final ResultSet getResultSet() throws SQLException {
        return getSession().describe(name);
    }

}
