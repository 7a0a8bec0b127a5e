package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The transaction state of a connection: isolation level, auto-commit, holdability, read-only,
 * the table handles the transaction holds, and the row changes it will commit or roll back.
 * transactionMode 0 means changes are kept for commit; other modes apply them at once.
 */
public class ConnectionState {
    public int isolation = Connection.TRANSACTION_NONE;
    public boolean autoCommit = true;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public boolean readOnly;
    public int transactionMode;

    private final RecordList handles = new RecordList(10);
    private final RecordList changes = new RecordList(10);
    private final RecordList savepoints = new RecordList(2);
    private int savepointCounter;

    /** A handle the transaction holds on the table name of the file, or null. */
    public synchronized ClosableObject findHandle(QualifiedName name, AbstractFile file) {
        for (int i = 0; i < handles.size(); i++) {
            ClosableObject handle = (ClosableObject) handles.get(i);
            if (handle.isFor(name, file)) {
                return handle;
            }
        }
        return null;
    }

    public synchronized void addHandle(ClosableObject handle) {
        if (!handles.contains(handle)) {
            handles.add(handle);
        }
    }

    /** Locks a change and keeps it for commit or rollback. */
    public void registerLock(Lockable change) throws SQLException {
        change.lock();
        registerResult((BaseResult) change);
    }

    public synchronized void registerResult(BaseResult change) {
        if (!changes.contains(change)) {
            changes.add(change);
        }
    }

    public void commit() throws SQLException {
        Object[] pending;
        synchronized (this) {
            pending = changes.toArray();
            changes.clear();
            savepoints.clear();
        }
        SQLException failure = null;
        for (int i = 0; i < pending.length; i++) {
            try {
                ((Lockable) pending[i]).commit();
            } catch (SQLException e) {
                e.setNextException(failure);
                failure = e;
            }
        }
        releaseHandles();
        if (failure != null) {
            throw failure;
        }
    }

    public void rollback() throws SQLException {
        synchronized (this) {
            savepoints.clear();
        }
        try {
            undoFrom(0);
        } finally {
            releaseHandles();
        }
    }

    /** Undoes, newest first, the changes from position mark on. */
    private void undoFrom(int mark) throws SQLException {
        Object[] undone;
        synchronized (this) {
            undone = new Object[changes.size() - mark];
            for (int i = changes.size() - 1; i >= mark; i--) {
                undone[mark + undone.length - 1 - i] = changes.remove(i);
            }
        }
        SQLException failure = null;
        for (int i = 0; i < undone.length; i++) {
            try {
                ((Lockable) undone[i]).rollback();
            } catch (SQLException e) {
                e.setNextException(failure);
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    public synchronized SavepointInfo createSavepoint(String name) {
        int id = ++savepointCounter;
        // An unnamed savepoint is found again by a name made from its id.
        SavepointInfo savepoint = new SavepointInfo(id, name == null ? "_savepoint_" + id : name, changes.size());
        savepoints.add(savepoint);
        return savepoint;
    }

    private synchronized int findSavepoint(String name) throws SQLException {
        for (int i = savepoints.size() - 1; i >= 0; i--) {
            if (name.equals(((SavepointInfo) savepoints.get(i)).getName())) {
                return i;
            }
        }
        throw SQLState.SQLException("Savepoint " + name + " doesn't exist.", 270337);
    }

    /** Undoes the changes made after the savepoint; the savepoint stays, later ones go. */
    public void rollbackTo(String name) throws SQLException {
        int mark;
        synchronized (this) {
            int index = findSavepoint(name);
            mark = ((SavepointInfo) savepoints.get(index)).mark;
            while (savepoints.size() > index + 1) {
                savepoints.remove(savepoints.size() - 1);
            }
        }
        undoFrom(mark);
    }

    /** Forgets the savepoint and those set after it; the changes stay. */
    public synchronized void release(String name) throws SQLException {
        int index = findSavepoint(name);
        while (savepoints.size() > index) {
            savepoints.remove(savepoints.size() - 1);
        }
    }

    private void releaseHandles() throws SQLException {
        Object[] held;
        synchronized (this) {
            held = handles.toArray();
            handles.clear();
        }
        for (int i = 0; i < held.length; i++) {
            ((ClosableObject) held[i]).close();
        }
    }

    public void close() throws SQLException {
        releaseHandles();
    }
}
