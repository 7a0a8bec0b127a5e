package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QueryInfo;
import com.valsalia.sql.common.TableName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The transaction of one connection (missing from the first commit, written from InternalConnection,
 * the table statements and TextTableHandle): its settings (isolation, auto-commit, holdability, read-only,
 * refreshMode 0 defers a table's writes to commit, kind 1 keeps a batch's replaced rows findable),
 * the table statements it holds for the transaction, the row changes the tables log (BinaryLobValue)
 * and the rows whose record locks it holds. Commit takes each deferred change's record lock, then
 * writes it; rollback undoes the changes newest first; both then let the locks and the tables go.
 * A savepoint marks how many changes were logged when it was set.
 */
public class Database {
    protected QueryInfo queryInfo;
    public int isolationLevel = Connection.TRANSACTION_NONE;
    public boolean autoCommit = true;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public boolean readOnly;
    public int refreshMode;
    public int kind;
    private final ObjectArrayList tables = new ObjectArrayList(10);
    private final ObjectArrayList changes = new ObjectArrayList(10);
    private final ObjectArrayList locked = new ObjectArrayList(10);
    private final ObjectArrayList savepoints = new ObjectArrayList(2);
    private int savepointCount;

    public Database(QueryInfo connection) {
        this.queryInfo = connection;
    }

    protected synchronized void register(AbstractTableStatement storage) {
        tables.add(storage);
    }

    /** The table statement this transaction holds for that table name and file, else null. */
    protected synchronized AbstractTableStatement lookupTable(TableName name, AbstractFile file) {
        Object[] key = new Object[] { name, file };
        for (int i = 0; i < tables.size(); i++) {
            AbstractTableStatement t = (AbstractTableStatement) tables.get(i);
            if (t.equals(key))
                return t;
        }
        return null;
    }

    public synchronized void log(BinaryLobValue change) {
        changes.add(change);
    }

    /** A row whose record lock the transaction holds until it ends. */
    public synchronized void addChange(BinaryLobValue row) {
        locked.add(row);
    }

    /** A deferred insert got its record number at commit: the batch files it under that number. */
    public synchronized void registerInsert(int pendingNumber, BinaryLobValue row) {
        if (row.owner instanceof RecordSet)
            ((RecordSet) row.owner).replaceRecord(pendingNumber, row);
        locked.add(row);
    }

    public synchronized void commit() throws SQLException {
        try {
            if (refreshMode == 0) {
                for (int i = 0; i < changes.size(); i++)
                    ((BinaryLobValue) changes.get(i)).hasMore();
                for (int i = 0; i < changes.size(); i++)
                    ((BinaryLobValue) changes.get(i)).step();
            }
        } finally {
            end();
        }
    }

    public synchronized void rollback() throws SQLException {
        try {
            undo(0);
        } finally {
            end();
        }
    }

    public synchronized void rollbackTo(String name) throws SQLException {
        int i = indexOfSavepoint(name);
        undo(((int[]) ((Object[]) savepoints.get(i))[1])[0]);
        while (savepoints.size() > i + 1)
            savepoints.removeAt(savepoints.size() - 1);
    }

    public synchronized void releaseSavepoint(String name) throws SQLException {
        savepoints.removeAt(indexOfSavepoint(name));
    }

    /** Sets a savepoint; a null name gives an unnamed one. */
    public synchronized ResultHandle getSavepoint(String name) {
        ResultHandle handle = new ResultHandle(++savepointCount, name);
        savepoints.add(new Object[] { handle, new int[] { changes.size() } });
        return handle;
    }

    /** Undoes the changes logged after the first count ones, newest first. */
    private void undo(int count) throws SQLException {
        while (changes.size() > count) {
            BinaryLobValue change = (BinaryLobValue) changes.removeAt(changes.size() - 1);
            change.setReverse(refreshMode != 0);
        }
    }

    private int indexOfSavepoint(String name) throws SQLException {
        for (int i = savepoints.size() - 1; i >= 0; i--) {
            ResultHandle handle = (ResultHandle) ((Object[]) savepoints.get(i))[0];
            if (name.equals(handle.getName()))
                return i;
        }
        throw SQLState.SQLException("savepoint " + name + " doesn't exist", 270337);
    }

    /** Lets the record locks and the held tables go. */
    private void end() throws SQLException {
        SQLException failure = null;
        changes.clear();
        savepoints.clear();
        for (int i = 0; i < locked.size(); i++) {
            try {
                ((BinaryLobValue) locked.get(i)).set(this);
            } catch (SQLException e) {
                failure = e;
            }
        }
        locked.clear();
        for (int i = 0; i < tables.size(); i++) {
            try {
                ((AbstractTableStatement) tables.get(i)).releaseBackend(-1);
            } catch (SQLException e) {
                failure = e;
            }
        }
        tables.clear();
        if (failure != null)
            throw failure;
    }

    public synchronized void close() throws SQLException {
        end();
    }
}
