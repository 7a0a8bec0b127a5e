package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.SessionBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The transaction of one connection. Tables record each row change they make inside a transaction
 * as an action (state 0); commit first locks the record of every action, then writes each one
 * through its table; rollback undoes the actions newest first. While a commit or rollback runs,
 * state is 1, so the work it does through the tables is not recorded again. Cursors that a
 * statement keeps open for the transaction are retained here and released when it ends.
 */
public class TransactionManager {
    protected SessionBase connection;
    public int isolation = Connection.TRANSACTION_NONE;
    protected boolean autoCommit = true;
    protected boolean readOnly = false;
    protected int resultMode = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public int state = 0;
    protected int lockMode = 0;
    protected ObjectList actions = new ObjectList(10);
    private final ObjectList prepared = new ObjectList(10);
    private final ObjectList cursors = new ObjectList(5);
    private final ObjectList savepoints = new ObjectList(2);

    public TransactionManager(SessionBase connection) {
        this.connection = connection;
    }

    /** Records a row change to commit or undo when the transaction ends. */
    public synchronized void addAction(StateHandle action) {
        actions.add(action);
    }

    /** Records a record locked for the commit; its lock is freed when the transaction ends. */
    public synchronized void addPrepared(IndexBase entry) {
        prepared.add(entry);
    }

    /** The cursor retained in this transaction on the given file, or null. */
    public synchronized AbstractStatement findCursor(DbFile file) {
        for (int i = 0; i < cursors.size(); i++) {
            AbstractStatement cursor = (AbstractStatement) cursors.get(i);
            if (cursor.equals(file)) {
                return cursor;
            }
        }
        return null;
    }

    public synchronized void addCursor(AbstractStatement cursor) {
        cursors.add(cursor);
    }

    public synchronized void commit() throws SQLException {
        state = 1;
        int applied = 0;
        try {
            for (int i = 0; i < actions.size(); i++) {
                ((StateHandle) actions.get(i)).isDone();
            }
            for (; applied < actions.size(); applied++) {
                ((StateHandle) actions.get(applied)).begin();
            }
        } catch (SQLException e) {
            // What was written before the failure is put back, so the files keep no half
            // transaction.
            for (int i = applied - 1; i >= 0; i--) {
                try {
                    ((StateHandle) actions.get(i)).setAutoCommit(true);
                } catch (SQLException ignored) {
                }
            }
            throw e;
        } finally {
            end();
        }
    }

    public synchronized void rollback() throws SQLException {
        state = 1;
        try {
            undo(0);
        } finally {
            end();
        }
    }

    public synchronized SavepointImpl setSavepoint(String name) throws SQLException {
        if (name != null && indexOfSavepoint(name) >= 0) {
            throw SQLState.SQLException("savepoint " + name + " already exists", 270337);
        }
        SavepointImpl savepoint = new SavepointImpl(name, actions.size(), isolation);
        savepoints.add(savepoint);
        return savepoint;
    }

    /** Undoes the actions recorded after the savepoint; the savepoint stays, later ones go. */
    public synchronized void rollbackTo(String name) throws SQLException {
        int i = indexOfSavepoint(name);
        if (i < 0) {
            throw SQLState.SQLException("savepoint " + name + " doesn't exist", 270337);
        }
        SavepointImpl savepoint = (SavepointImpl) savepoints.get(i);
        while (savepoints.size() > i + 1) {
            savepoints.remove(savepoints.size() - 1);
        }
        state = 1;
        try {
            undo(savepoint.level);
        } finally {
            state = 0;
        }
    }

    public synchronized void releaseSavepoint(String name) throws SQLException {
        int i = indexOfSavepoint(name);
        if (i < 0) {
            throw SQLState.SQLException("savepoint " + name + " doesn't exist", 270337);
        }
        while (savepoints.size() > i) {
            savepoints.remove(savepoints.size() - 1);
        }
    }

    /** Releases every retained cursor; the connection closes after this. */
    public synchronized void closeAll() {
        releaseCursors();
        actions.clear();
        prepared.clear();
        savepoints.clear();
    }

    private int indexOfSavepoint(String name) {
        for (int i = savepoints.size() - 1; i >= 0; i--) {
            if (savepoints.get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Undoes the actions from position from on, newest first, and forgets them. */
    private void undo(int from) throws SQLException {
        SQLException first = null;
        for (int i = actions.size() - 1; i >= from; i--) {
            try {
                ((StateHandle) actions.remove(i)).setAutoCommit(false);
            } catch (SQLException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    private void end() {
        for (int i = 0; i < prepared.size(); i++) {
            try {
                ((IndexBase) prepared.get(i)).insert(this);
            } catch (SQLException ignored) {
            }
        }
        prepared.clear();
        actions.clear();
        savepoints.clear();
        releaseCursors();
        state = 0;
    }

    private void releaseCursors() {
        for (int i = cursors.size() - 1; i >= 0; i--) {
            AbstractStatement cursor = (AbstractStatement) cursors.remove(i);
            cursor.onFinish();
            try {
                cursor.closeWith(-1);
            } catch (SQLException ignored) {
            }
        }
    }
}
