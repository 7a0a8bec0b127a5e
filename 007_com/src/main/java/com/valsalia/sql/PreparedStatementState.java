/*
 * Keeps the per-command cursors and other resources of one parsed statement on a connection,
 * building cursors lazily and tearing them down together. The constructor splits the parse tree
 * into one command per slot and, on a read-only connection, rejects any command whose type is not
 * 69. getResult builds and caches a ResourceHolder per slot. release frees all cursors, the row
 * buffer, the callable holders and the named parameters, and keeps only a weak reference to the
 * connection. A version counter lets a holder of an older version see that the state is stale, and
 * invalidate releases only when the given version is the current one.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Releasable;
import com.valsalia.country.ColumnRef;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

class PreparedStatementState implements Releasable, Runnable {

    private String sqlText;
    protected transient BaseConnection connection;
    protected ConnectOptions connectionHandle;
    protected ParseTree parsed;
    /**
     * One command per slot, filled from the parse tree's root; set to null by release, which then
     * turns every later release into a no-op.
     */
    protected SqlCommand[] columns;
    /**
     * Cached cursor per command, indexed like columns; an entry is rebuilt when it is null or its
     * resource is closed.
     */
    protected ResourceHolder[] results;
    protected transient boolean forwardOnly = false;
    protected com.valsalia.country.RowBuffer buffer;
    protected com.dorlafen.global.ObjectMap openLobs;
    protected com.dorlafen.global.ObjectMap namedParams;
    private int version;
    /**
     * Set by release, so isConnectionClosed can still reach the connection without keeping it
     * alive.
     */
    private transient WeakReference connectionRef;
    /** Whether the commands' results may be cached between runs. */
    protected boolean cacheable = true;
    private long lastUsed = System.currentTimeMillis();

    /** Marks the statement as used again. */
    protected void touch() {
        lastUsed = System.currentTimeMillis();
    }

    /** How many cache timeouts a cached statement is checked after: once. */
    protected int getPeriod() {
        return 1;
    }

    /** The cache timeout passed: an unused statement lets go of its cursors. */
    public void run() {
        // Example: with a cacheTimeout of 60000 ms, a statement last touched 70000 ms ago is
        // released; after release connection is null, so later runs do nothing.
        if (connection != null && System.currentTimeMillis() - lastUsed >= connection.getOptions().cacheTimeout) {
            release(-1);
        }
    }

    protected String getSqlText() {
        return sqlText;
    }

    /**
     * Gives the schemaName of the command at that slot, or the whole SQL text once released or
     * when the index is past the last command.
     */
    protected String getColumnName(int column) {
        if (columns != null && column < columns.length) {
            return columns[column].schemaName;
        }
        return sqlText;
    }

    protected PreparedStatementState(BaseConnection conn, ParseTree parseTree,
                                     String sql) throws SQLException {
        connection = conn;
        // Captured once and passed to every cursor builder in getResult.
        connectionHandle = conn.getLinkState();
        parsed = parseTree;
        sqlText = sql;
        // The root reports the command count and fills the array, so columns and results both have
        // one slot per command.
        columns = new SqlCommand[parseTree.root.getColumnCount()];
        parseTree.root.fillColumns(columns);
        results = new ResourceHolder[columns.length];

        // The first command of another type aborts construction with the exception.
        if (conn.isReadOnly()) {
            for (int i = 0; i < columns.length; i++) {
                // only SELECT commands (type 69) are allowed in read-only mode
                if (columns[i].type != 69) {
                    throw ExceptionFactory.create("Error: The database is in read-only mode so that " +
                            "you can only use SELECT sql command, ohterwise please" +
                            " use Connection.setReadOnly(false) first.", 147456);
                }
            }
        }
    }

    protected void finalize() {
        release(-1);
    }

    /**
     * Synchronized so two callers cannot build the same slot at once. Types 3, 69 and 70 need a
     * ChildStatement because their builders cast the state to it; type 3 builds over the
     * FilterNode's owner, 69 and 70 over the command itself. The cursor is read-only unless the
     * statement's concurrency is CONCUR_UPDATABLE.
     */
    protected final synchronized ResourceHolder getResult(int index,
            BaseStatement stmt) throws SQLException {
        ResourceHolder crp = results[index];
        if (crp == null || crp.resource.closed) {
            QueryState state;
            switch (columns[index].type) {
            case 3:
            case 69:
            case 70:
                state = new ChildStatement(this);
                break;
            default:
                state = new QueryState(this);
            }
            // An identity test: only the Boolean.FALSE instance attaches a PlanRecorder.
            if (columns[index].value == Boolean.FALSE) {
                state.handle = new PlanRecorder(state);
            }

            try {
                // Reset so that a closed holder found above is not returned when the type has no
                // builder.
                crp = null;
                switch (columns[index].type) {
                case 3:
                    crp = CursorUtil.buildQuery(0,
                                                  null,
                                                  ((FilterNode) columns[index]).owner,
                                                  (ChildStatement) state,
                                                  stmt.getFetchSize(),
                                                  stmt.getResultSetConcurrency() != java.sql.ResultSet.CONCUR_UPDATABLE,
                                                  connectionHandle);
                    break;
                case 69:
                case 70:
                    crp = CursorUtil.buildQuery(0,
                                                  null,
                                                  (SelectClause) columns[index],
                                                  (ChildStatement) state,
                                                  stmt.getFetchSize(),
                                                  stmt.getResultSetConcurrency() != java.sql.ResultSet.CONCUR_UPDATABLE,
                                                  connectionHandle);
                    break;
                case 71:
                    crp = CursorUtil.buildUpdate( (UpdateQuery)
                                                  columns[index], state,
                                                  stmt.getFetchSize(),
                                                  connectionHandle);
                    break;
                case 72:
                    crp = CursorUtil.prepareIndexPlan((Assignment) columns[index],
                                                  state, stmt.getFetchSize(),
                                                  connectionHandle);
                    break;
                // Types without a builder leave crp null, so nothing is cached and null is
                // returned.
                default:
                    break;
                case 68:
                    crp = CursorUtil.buildInsert(forwardOnly, (InsertToken)columns[index], state,
                            stmt.getFetchSize(), connectionHandle);
                    break;
                }
                if (crp != null) {
                    results[index] = crp;
                }
            } catch (SQLException ex) {
                // The state created for this attempt is released before rethrowing, since no
                // holder took it over.
                state.release(-1);
                throw ex;
            }
        }

        return crp;
    }

    /**
     * Acts once, guarded by columns; the version is handed to each cursor holder. Cursors go
     * first, then buffered rows, callable holders and named parameters, and last the connection
     * moves into a weak reference.
     */
    protected synchronized void release(int version) {
        if (columns != null) {
            columns = null;
            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i] != null) {
                        results[i].release(version);
                        results[i] = null;
                    }
                }
                results = null;
            }
            if (buffer != null) {
                buffer.clearRows();
                buffer = null;
            }
            if (openLobs != null) {
                // The values are copied out and the map cleared before each holder's statement is
                // closed.
                Object[] holders = openLobs.values();
                openLobs.clear();
                openLobs = null;
                for (int i = 0; i < holders.length; i++) {
                    ((CallableHolder) holders[i]).closeStatement();
                }
            }
            if (namedParams != null) {
                namedParams.clear();
                namedParams = null;
            }
            if (connection != null) {
                connectionRef = new WeakReference(connection);
                connection = null;
            }
        }
    }

    /**
     * Returns a 1-based index: first from this statement's own named parameters, then from each
     * nested callable statement, offset by the column index of its holder's first element.
     * Example: startIndex 3 and a nested parameter at index 1 give 5. An unknown name throws.
     */
    protected int findParamIndex(String name) throws SQLException {
        if (namedParams != null) {
            ColumnRef c = (ColumnRef) namedParams.get(name);
            if (c != null) {
                return c.getColumnIndex() + 1;
            }
        }
        /*Try openLobs*/
        Object[] objs = openLobs != null ? openLobs.keys() : new Object[0];
        for (int i = 0; i < objs.length; i++) {
            int startIndex = ( (ColumnArrayHolder) objs[i]).elements[0].
                             getColumnIndex();
            CallableHolder holder = (CallableHolder) openLobs.get(objs[i]);
            if (holder.statement.statement.namedParams != null) {
                ColumnRef c = (ColumnRef) holder.statement.statement.namedParams.
                              get(name);
                if (c != null) {
                    return startIndex + c.getColumnIndex() + 1;
                }
            }
        }
        throw ExceptionFactory.create("An invalid parameter name " + name,
                                      139299);
    }

    /**
     * The map is created on first use; a repeated name returns the same parameter. Example: with
     * nextParamIndex at 2, a new name gets index 2, the counter becomes 3, and findParamIndex
     * reports 3.
     */
    protected ColumnRef getNamedParameter(com.dorlafen.global.ColumnRef name) {
        if (namedParams == null) {
            namedParams = new com.dorlafen.global.ObjectMap(100, true);
        }
        ColumnRef c = (ColumnRef) namedParams.get(name);
        if (c == null) {
            /*Create new parameter. The index is the OLD n.of parameters and
                       nextParamIndex is incremented in the process.*/
            c = new ColumnRef(parsed.nextParamIndex++);
            c.setValue(name);
            namedParams.put(name, c);
        }
        return c;
    }

    protected synchronized int getVersion() {
        return version;
    }

    protected synchronized void incrementVersion() {
        version++;
    }

    public synchronized boolean isStale(int version) {
        return this.version != version;
    }

    /**
     * Uses the live connection, or after release the weakly held one; answers false when neither
     * is reachable or isClosed throws.
     */
    public boolean isConnectionClosed(int version) {
        BaseConnection conn = connection;
        if (conn == null && connectionRef != null) {
            conn = (BaseConnection) connectionRef.get();
        }
        if (conn != null) {
            try {
                return conn.isClosed();
            } catch (SQLException ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Synchronized with release, so the version check and the release happen without another
     * thread changing the version between them.
     */
    public synchronized void invalidate(int version) {
        if (!isStale(version)) {
            release( -1);
        }
    }

}
