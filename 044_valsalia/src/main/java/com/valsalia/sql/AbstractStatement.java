/*
 * Base for an object bound to a Table handle and a TransactionManager owner, whose table
 * operations all go through getTable and fail once the handle is cleared. Each instance takes a
 * number from a shared counter at construction. handle and openCount are read and changed under
 * stateLock in the accessors. closeWith decrements openCount and, when it is no longer positive,
 * detaches the handle, notifies and releases the table, then reports to the owner's connection.
 * nullMode, schemaName and lockLevel are passed along on each delegated call.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlDateConverter;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.RemoteConnection;
import com.valsalia.sql.common.SessionBase;

import java.sql.SQLException;

public abstract class AbstractStatement extends QualifiedName implements RemoteConnection {
    private static transient Object idLock = new Object();
    private static transient int idCounter = (int) (SqlDateConverter.refreshMillis() & 0x7ffffffffL);
    private int instanceId;

    /**
     * The counter wraps before it can overflow: at Integer.MAX_VALUE it is reset to 0 and then
     * incremented, so the next id returned is 1.
     */
    private static int nextInstanceId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            idCounter++;
            return idCounter;
        }
    }

    /**
     * Returns the instance number taken from the shared counter in the constructor.
     */
    public int getStatus() {
        return instanceId;
    }

    public SessionBase getQuery() {
        return owner == null ? null : owner.connection;
    }

    public ConnectionEntry getHandle() {
        return owner == null ? null : owner.connection.getHandle();
    }

    public void execute() throws SQLException {
        // Zeroing the count first makes closeWith take it to -1, so the table is released however
        // many opens were counted.
        openCount = 0;
        closeWith(-1);
    }

    private String remark = null;
    protected int nullMode;
    protected String schemaName = null;
    protected TransactionManager owner;
    protected int lockLevel;
    private Table handle;
    /**
     * Monitor for handle and openCount in the accessors below.
     */
    private Object stateLock = new Object();
    private int openCount = 0;

    public boolean isReadOnly() {
        synchronized (stateLock) {
            return handle == null || handle.isClosed();
        }
    }

    public String getUrl() {
        synchronized (stateLock) {
            return handle == null ? "CLOSED" : handle.getLockDescription();
        }
    }

    /**
     * label and config are dereferenced here and must not be null. nullMode is taken from
     * config.lockTimeout.
     */
    protected AbstractStatement(TransactionManager query, String alias, QualifiedName label, int lockLevel,
                                ConnectionConfig config) {
        super(alias);
        instanceId = nextInstanceId();
        setLabel(label.getLabel());
        setCatalog(label.getCatalog());
        setSchema(label.getSchema());
        this.lockLevel = lockLevel;
        this.nullMode = config.lockTimeout;
        this.owner = query;
    }

    /**
     * @return Returns the remark.
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark The remark to set.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @param schema The schema to set.
     */
    public void setSchemaName(String schema) {
        this.schemaName = schema;
    }

    /**
     * @return Returns the schema.
     */
    public String getSchemaName() {
        return schemaName;
    }

    public TransactionManager getOwner() {
        return owner;
    }

    /**
     * @return the handle
     */
    public Table getTable() throws SQLException {
        // The lock is released before the exception is built. The message names the table, so a
        // cleared handle shows up as a closed table.
        synchronized (stateLock) {
            if (handle != null)
                return handle;
        }
        throw SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.",
                393216);
    }

    /**
     * @param handle the handle to set
     */
    public void setHandle(Table handle) {
        this.handle = handle;
    }

    /**
     * Two statements are equal when they share the same handle instance, including when both
     * handles are null. A DbFile is equal only to the file of a non-null handle.
     */
    public boolean equals(Object o) {
        if (o instanceof AbstractStatement) {
            return handle == ((AbstractStatement) o).handle;
        }
        if (o instanceof DbFile) {
            synchronized (stateLock) {
                if (handle == null)
                    return false;
                return handle.getDbFile().equals(o);
            }
        }
        return false;
    }

    protected int findColumn(String columnLabel) throws SQLException {
        return getTable().getIndexType(columnLabel);
    }

    protected boolean hasColumn(String name) throws SQLException {
        return getTable().isSharedLock(name);
    }

    /**
     * The statement's nullMode and schemaName are appended to the caller's arguments.
     */
    protected ColumnBase openCursor(RowGrid row, OptimizedExpr decodedExpr, int expressionType, boolean fastCreate)
            throws SQLException {
        return getTable().queryCache(row, decodedExpr, expressionType, nullMode, schemaName, fastCreate);
    }

    protected CellValue prepareCursor(RowGrid row, Object[] fieldValues, int[] fieldIds, int logicType)
            throws SQLException {
        return getTable().joinTables(row, fieldValues, fieldIds, logicType, nullMode, schemaName);
    }

    public int getLockCount() {
        synchronized (stateLock) {
            return handle == null ? 0 : handle.getOpenCount();
        }
    }

    public int fetchRows(boolean compareValues) throws SQLException {
        return getTable().refreshRecordCount(compareValues, nullMode);
    }

    protected int countRows() throws SQLException {
        return getTable().getStoredColumnCount();
    }

    protected int getOpenCount() {
        synchronized (stateLock) {
            return openCount;
        }
    }

    protected void incrementOpen() {
        synchronized (stateLock) {
            openCount++;
        }
    }

    /**
     * The handle is copied under the lock and used outside it, so unlockAllFor never runs while
     * stateLock is held.
     */
    protected void notifyChange(Object p) {
        Table h;
        synchronized (stateLock) {
            h = handle;
        }
        if (h != null) {
            h.unlockAllFor(p);
        }
    }

    public void onOpen() {
        ;
    }

    public void onFinish() {
        ;
    }

    protected void finalize() throws SQLException {
        // execute releases the table before owner is cleared, because closeWith uses owner to
        // report the close.
        execute();
        owner = null;
    }

    /**
     * Example: with openCount 2, the first call leaves 1 and returns, and the second reaches 0 and
     * releases. Clearing handle inside the lock lets only one caller close the table. The owner's
     * connection is told with code 301 even if release throws.
     */
    protected void closeWith(int unlockAs) throws SQLException {
        // the table is only released once the last open use is closed
        Table handleToClose = null;
        synchronized (stateLock) {
            openCount--;
            if (openCount > 0)
                return;
            if (handle != null) {
                handleToClose = handle;
                handle = null;
            }
        }
        if (handleToClose != null) {
            try {
                handleToClose.onEvent(this);
                handleToClose.release(lockLevel, unlockAs);
            } finally {
                if (owner != null) {
                    owner.connection.doTransaction(301, this);
                }
            }
        }
    }

    protected void applyLimit(int resultLimit) throws SQLException {
        getTable().setAccessMode(resultLimit);
    }

    protected void lockRead() throws SQLException {
        // Moves the table from lockLevel to mode 1; unlockRead makes the opposite switch.
        getTable().switchMode(lockLevel, 1);
    }

    protected void unlockRead() throws SQLException {
        getTable().switchMode(1, lockLevel);
    }

    protected int countRecords() throws SQLException {
        // The switch back sits in finally, so the mode is restored even if zap throws.
        lockRead();
        try {
            applyLimit(1);
            return getTable().zap(getTableName(), schemaName);
        } finally {
            unlockRead();
        }
    }
}
