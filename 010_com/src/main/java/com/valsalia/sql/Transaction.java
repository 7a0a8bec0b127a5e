package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

/**
 * One connection's transaction: the tables it has open, the row changes it has made but not yet
 * committed (each a ResultHandle), its savepoints and its variables. state is 0 while idle, 1
 * while committing and 2 while rolling back.
 */
public class Transaction {
    public static final int STATE_IDLE = 0;
    public static final int STATE_COMMITTING = 1;
    public static final int STATE_ROLLING_BACK = 2;

    public int state;
    protected final AbstractConnection connection;
    public boolean autoCommit = true;
    public boolean readOnly = false;
    /** The transaction isolation, as in java.sql.Connection. */
    public int isolation = 0;
    public int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private final ObjectArrayList cursors = new ObjectArrayList();
    private final ObjectArrayList ops = new ObjectArrayList();
    private final ObjectArrayList savepoints = new ObjectArrayList();
    /** The row locks taken for this transaction (RowLock), given back when it ends. */
    private final ObjectArrayList rowLocks = new ObjectArrayList();
    private final EncodingMap variables = new EncodingMap();
    private int savepointIds = 0;

    public Transaction(AbstractConnection connection) {
        this.connection = connection;
    }

    public AbstractConnection getConnection() {
        return connection;
    }

    /** Tells the connection's listeners of an event of one of its tables. */
    protected void postEvent(int type, AbstractTableAccess access) throws SQLException {
        if (connection != null) {
            connection.dispatch(type, access);
        }
    }

    /** Keeps an open table for the statements that follow in the transaction. */
    protected void register(AbstractTableAccess cursor) {
        synchronized (cursors) {
            cursors.add(cursor);
        }
    }

    /** The open table of this transaction for the table SRC in FILE, or null. */
    protected AbstractTableAccess findCursor(StatementInfo src, VfsEntry file) throws SQLException {
        synchronized (cursors) {
            for (int i = 0; i < cursors.size(); i++) {
                AbstractTableAccess a = (AbstractTableAccess) cursors.getElement(i);
                if (a.getKeyCode() == isolation && !a.isClosed() && file.equals(a.getTableFile())
                        && src.getTableName() != null && src.getTableName().equalsIgnoreCase(a.getTableName())) {
                    return a;
                }
            }
        }
        return null;
    }

    /** A row change made under this transaction, written or undone at its end. */
    public void addOp(ResultHandle op) {
        synchronized (ops) {
            ops.add(op);
        }
    }

    /** Locks the row KEY of ACCESS for OWNER until the transaction commits or rolls back. */
    protected void addCallback(AbstractTableAccess access, Transaction owner, Object key) throws SQLException {
        RowLock lock = new RowLock(access, owner, key);
        synchronized (rowLocks) {
            rowLocks.add(lock);
        }
    }

    private void unlockRows() {
        synchronized (rowLocks) {
            for (int i = rowLocks.size() - 1; i >= 0; i--) {
                try {
                    ((RowLock) rowLocks.removeIndex(i)).unlock();
                } catch (SQLException e) {
                    // each lock is given back whatever the others do
                }
            }
        }
    }

    /** Closes the tables from the last one opened on. */
    protected void closeCursors() {
        closeCursorsFrom(0);
        synchronized (ops) {
            ops.clear();
        }
        savepoints.clear();
        variables.clear();
    }

    private void closeCursorsFrom(int start) {
        synchronized (cursors) {
            for (int i = cursors.size() - 1; i >= start; i--) {
                AbstractTableAccess a = (AbstractTableAccess) cursors.removeIndex(i);
                try {
                    a.releaseHandle(0);
                } catch (SQLException e) {
                    // the table is given back whatever its close says
                }
            }
        }
    }

    /**
     * Writes the changes in the order they were made. When one fails, those before it are undone
     * from the last back, and the error says so.
     */
    protected void commit() throws SQLException {
        state = STATE_COMMITTING;
        try {
            for (int i = 0; i < ops.size(); i++) {
                ResultHandle op = (ResultHandle) ops.getElement(i);
                try {
                    op.commit(true);
                } catch (SQLException e) {
                    SQLException chain = e;
                    for (int j = i - 1; j >= 0; j--) {
                        try {
                            ResultHandle written = (ResultHandle) ops.getElement(j);
                            written.connection.getTableHandle().writeChange(written, true);
                        } catch (SQLException undo) {
                            undo.setNextException(chain);
                            chain = undo;
                        }
                    }
                    SQLException failure = ErrorFactory.create("commit failed:" + chain.getMessage(), 262144);
                    failure.setNextException(chain);
                    throw failure;
                }
            }
            for (int i = ops.size() - 1; i >= 0; i--) {
                try {
                    ((ResultHandle) ops.getElement(i)).flush();
                } catch (SQLException e) {
                    // each lock is given back whatever the others do
                }
            }
            ops.clear();
            savepoints.clear();
            unlockRows();
            releaseUnused();
        } finally {
            state = STATE_IDLE;
        }
    }

    /** Gives back the tables that no statement uses any more. */
    private void releaseUnused() {
        synchronized (cursors) {
            for (int i = cursors.size() - 1; i >= 0; i--) {
                AbstractTableAccess a = (AbstractTableAccess) cursors.getElement(i);
                a.resetCache();
                if (a.getRefCount() <= 1) {
                    cursors.removeIndex(i);
                    try {
                        a.releaseHandle(0);
                    } catch (SQLException e) {
                        // as above
                    }
                }
            }
        }
    }

    protected void rollback() throws SQLException {
        try {
            rollbackRange(0, 0, 0);
        } finally {
            unlockRows();
        }
    }

    protected SavepointInfo setSavepoint(String name) throws SQLException {
        if (name != null) {
            int i = indexOfSavepoint(name);
            if (i >= 0) {
                savepoints.removeIndex(i);
            }
        }
        SavepointInfo sp = new SavepointInfo(++savepointIds, name, ops.size(), cursors.size());
        savepoints.add(sp);
        return sp;
    }

    protected void releaseSavepoint(String name) throws SQLException {
        int i = indexOfSavepoint(name);
        if (i < 0) {
            throw ErrorFactory.create("savepoint " + name + " not found", 262144);
        }
        savepoints.removeIndex(i);
    }

    protected void rollbackTo(String name) throws SQLException {
        int i = indexOfSavepoint(name);
        if (i < 0) {
            throw ErrorFactory.create("savepoint " + name + " not found", 262144);
        }
        SavepointInfo sp = (SavepointInfo) savepoints.getElement(i);
        rollbackRange(sp.opCount, i, sp.cursorCount);
    }

    private int indexOfSavepoint(String name) {
        for (int i = 0; i < savepoints.size(); i++) {
            SavepointInfo sp = (SavepointInfo) savepoints.getElement(i);
            if (name == null ? sp.getName() == null : name.equals(sp.getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Undoes the changes from FIRST on, keeps KEEPSAVEPOINTS savepoints and closes the tables opened since. */
    private void rollbackRange(int first, int keepSavepoints, int keepCursors) throws SQLException {
        state = STATE_ROLLING_BACK;
        SQLException chain = null;
        try {
            synchronized (ops) {
                for (int i = ops.size() - 1; i >= first; i--) {
                    try {
                        ((ResultHandle) ops.removeIndex(i)).rollback();
                    } catch (SQLException e) {
                        e.setNextException(chain);
                        chain = e;
                    }
                }
            }
            while (savepoints.size() > keepSavepoints) {
                savepoints.removeIndex(savepoints.size() - 1);
            }
            synchronized (cursors) {
                for (int i = 0; i < cursors.size(); i++) {
                    ((AbstractTableAccess) cursors.getElement(i)).resetCache();
                }
            }
            closeCursorsFrom(keepCursors);
            if (chain != null) {
                SQLException failure = ErrorFactory.create("rollback failed:" + chain.getMessage(), 262144);
                failure.setNextException(chain);
                throw failure;
            }
        } finally {
            state = STATE_IDLE;
        }
    }

    protected void addCacheEntry(Variable variable) {
        variables.put(variable.getName(), variable);
    }

    protected Variable lookupCache(ColumnRef name) {
        return (Variable) variables.get(name);
    }
}
