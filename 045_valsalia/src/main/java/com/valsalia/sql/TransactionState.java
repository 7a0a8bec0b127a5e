package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.sql.common.BaseConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The transaction of one connection: its isolation level (0 none, else the JDBC level), whether
 * it commits each statement, the holdability and read-only flag the connection was given, the row
 * changes its tables logged for commit or rollback, its savepoints (each with the number of changes
 * logged before it), and the variables DECLARE made.
 */
public class TransactionState {
    final BaseConnection connection;
    public int isolation;
    public boolean autoCommit = true;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public boolean readOnly;
    private final List<ChangeRecord> changes = new ArrayList<>();
    private final List<KeyedValue> variables = new ArrayList<>();
    private final List<SavepointInfo> savepoints = new ArrayList<>();
    private final List<Integer> savepointMarks = new ArrayList<>();
    private int savepointCount;
    /** The table handles the transaction holds, which its later statements on the same table reuse. */
    private final List<DbConnection> tables = new ArrayList<>();

    public TransactionState(BaseConnection connection) {
        this.connection = connection;
    }

    /** Keeps a change a table made outside autocommit, with the row lock it holds. */
    public synchronized void log(ChangeRecord change) {
        changes.add(change);
    }

    /**
     * Makes every logged change final, in the order the tables made them, and gives back the row
     * locks the changes held.
     */
    public void commitTransaction() throws SQLException {
        ChangeRecord[] list = takeChanges(0);
        try {
            for (ChangeRecord change : list) {
                change.resultSet.getTableMeta().commitChange(change);
            }
        } finally {
            for (ChangeRecord change : list) {
                LockHandle.release(change.lock);
                change.lock = null;
            }
        }
    }

    /** Undoes every logged change, the last first; each gives back its row lock. */
    public void rollbackTransaction() throws SQLException {
        undo(takeChanges(0));
    }

    /** A savepoint after the changes logged so far, named name or, unnamed, by its number. */
    public synchronized SavepointInfo setSavepoint(String name) {
        int id = ++savepointCount;
        SavepointInfo savepoint = new SavepointInfo(id, name != null ? name : "SAVEPOINT_" + id);
        savepoints.add(savepoint);
        savepointMarks.add(changes.size());
        return savepoint;
    }

    /**
     * Undoes the changes logged after the named savepoint, the last first; the savepoints set
     * after it are gone, it stays.
     */
    public void rollbackTo(String name) throws SQLException {
        ChangeRecord[] list;
        synchronized (this) {
            int i = indexOfSavepoint(name);
            list = takeChanges(savepointMarks.get(i));
            dropSavepoints(i + 1);
        }
        undo(list);
    }

    /** Drops the named savepoint and those set after it; the changes stay. */
    public synchronized void releaseSavepoint(String name) throws SQLException {
        dropSavepoints(indexOfSavepoint(name));
    }

    private int indexOfSavepoint(String name) throws SQLException {
        for (int i = savepoints.size() - 1; i >= 0; i--) {
            if (savepoints.get(i).getName().equals(name)) {
                return i;
            }
        }
        throw SqlException.create("Savepoint " + name + " doesn't exist.", 0x3b001);
    }

    private void dropSavepoints(int from) {
        while (savepoints.size() > from) {
            savepoints.remove(savepoints.size() - 1);
            savepointMarks.remove(savepointMarks.size() - 1);
        }
    }

    /** Removes and answers the changes logged from index from on; taking them all drops the savepoints. */
    private synchronized ChangeRecord[] takeChanges(int from) {
        List<ChangeRecord> tail = changes.subList(from, changes.size());
        ChangeRecord[] list = tail.toArray(new ChangeRecord[0]);
        tail.clear();
        if (from == 0) {
            dropSavepoints(0);
        }
        return list;
    }

    private static void undo(ChangeRecord[] list) throws SQLException {
        SQLException failure = null;
        for (int i = list.length - 1; i >= 0; i--) {
            try {
                list[i].resultSet.getTableMeta().rollbackChange(list[i], false);
            } catch (SQLException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /** Declares a variable; one of the same name is replaced. */
    public synchronized void addVariable(KeyedValue variable) {
        KeyedValue old = findVariable(variable.getKey());
        if (old != null) {
            variables.remove(old);
        }
        variables.add(variable);
    }

    /** The variable of that name, in any letter case, or null. */
    public synchronized KeyedValue findVariable(Identifier name) {
        for (KeyedValue v : variables) {
            if (v.getKey().getText().equalsIgnoreCase(name.getText())) {
                return v;
            }
        }
        return null;
    }

    /** Keeps a table handle the transaction took its own hold on (DbConnection.retain). */
    public synchronized void addTable(DbConnection table) {
        tables.add(table);
    }

    /** The handle the transaction holds on the table name names (in its catalog), null for none. */
    public synchronized DbConnection findTable(com.valsalia.expr.Operand name, com.valsalia.concurrent.DbFile file) {
        for (DbConnection table : tables) {
            if (table.isOn(name)) {
                return table;
            }
        }
        return null;
    }

    /** Gives back the transaction's hold on each of its tables; the first failure is thrown after. */
    public void release() throws SQLException {
        DbConnection[] held;
        synchronized (this) {
            held = tables.toArray(new DbConnection[0]);
            tables.clear();
        }
        SQLException failure = null;
        for (DbConnection table : held) {
            try {
                table.close(-1);
            } catch (SQLException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
