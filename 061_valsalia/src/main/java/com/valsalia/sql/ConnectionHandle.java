package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.FileEntry;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The transaction state of a connection (in no file; ConnectionState was its name in the text
 * table), written from AbstractConnection, which holds it, UpdateCursor, which extends it, and the
 * tables and cursors that ask a result set's connection for it: its auto-commit, isolation,
 * holdability and read-only settings, the table handles a transaction keeps open, its pending row
 * changes (committed, or rolled back newest first, as a whole or down to a savepoint), and the
 * changes that hold a row lock until it ends.
 */
public class ConnectionHandle
{
    /** The connection, told of the events of the handles it owns. */
    public ConnectionBase link;
    public boolean autoCommit = true;
    public int isolation;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public boolean readOnly;
    public int commitMode;
    public int transactionMode;
    /** The pending row changes, oldest first. */
    protected ObjectArrayList SyncWithAccess = new ObjectArrayList();
    private ObjectArrayList lockHolders = new ObjectArrayList();
    private ObjectArrayList handles = new ObjectArrayList();
    private ObjectArrayList savepoints = new ObjectArrayList();
    private int savepointIds;

    public ConnectionHandle(ConnectionBase link)
    {
        this.link = link;
    }

    /** The handle registered for the table of that name on that file, or null. */
    public synchronized AbstractTableHandle findHandle(ConnectionInfo info, FileEntry file)
    {
        Object[] key = new Object[] {info, file};
        for (int i = 0; i < handles.size(); i++) {
            AbstractTableHandle handle = (AbstractTableHandle) handles.get2(i);
            if (handle.equals(key))
                return handle;
        }
        return null;
    }

    public synchronized void registerHandle(AbstractTableHandle handle)
    {
        handles.add(handle);
    }

    public synchronized void addPendingChange(RowUpdatable change)
    {
        SyncWithAccess.add(change);
    }

    public synchronized void addLockHolder(RowUpdatable change)
    {
        lockHolders.add(change);
    }

    /** Writes every pending change, oldest first, then ends the transaction. */
    public synchronized void commit() throws SQLException
    {
        SQLException error = null;
        for (int i = 0; i < SyncWithAccess.size(); i++) {
            try {
                ((RowUpdatable) SyncWithAccess.get2(i)).releaseRow();
            } catch (SQLException e) {
                e.setNextException(error);
                error = e;
            }
        }
        end(error);
    }

    /** Undoes every pending change, newest first, then ends the transaction. */
    public synchronized void rollback() throws SQLException
    {
        end(undo(0, null));
    }

    /** Closes the handles the state still keeps. */
    public synchronized void close() throws SQLException
    {
        end(null);
    }

    public synchronized SavepointHandle createSavepoint(String name)
    {
        SavepointHandle savepoint = new SavepointHandle(++savepointIds, name, SyncWithAccess.size());
        savepoints.add(savepoint);
        return savepoint;
    }

    /** Undoes the changes made after the savepoint, newest first; the savepoint stays set. */
    public synchronized void setSavepoint(String name) throws SQLException
    {
        int i = indexOf(name);
        SavepointHandle savepoint = (SavepointHandle) savepoints.get2(i);
        while (savepoints.size() > i + 1)
            savepoints.removeAt(i + 1);
        SQLException error = undo(savepoint.mark, null);
        if (error != null)
            throw error;
    }

    /** Removes the savepoint and those set after it. */
    public synchronized void releaseSavepoint(String name) throws SQLException
    {
        int i = indexOf(name);
        while (savepoints.size() > i)
            savepoints.removeAt(i);
    }

    private int indexOf(String name) throws SQLException
    {
        for (int i = 0; i < savepoints.size(); i++) {
            if (((SavepointHandle) savepoints.get2(i)).getName().equals(name))
                return i;
        }
        throw SQLState.SQLException("Savepoint " + name + " doesn't exist.", 139299);
    }

    private SQLException undo(int mark, SQLException error)
    {
        while (SyncWithAccess.size() > mark) {
            RowUpdatable change = (RowUpdatable) SyncWithAccess.removeAt(SyncWithAccess.size() - 1);
            try {
                change.refreshRow(false);
            } catch (SQLException e) {
                e.setNextException(error);
                error = e;
            }
        }
        return error;
    }

    /** Gives back the row locks and table handles the transaction held and forgets its changes. */
    private void end(SQLException error) throws SQLException
    {
        for (int i = 0; i < lockHolders.size(); i++) {
            try {
                ((RowUpdatable) lockHolders.get2(i)).setKey(this);
            } catch (SQLException e) {
                e.setNextException(error);
                error = e;
            }
        }
        for (int i = 0; i < handles.size(); i++) {
            try {
                ((AbstractTableHandle) handles.get2(i)).release(0);
            } catch (SQLException e) {
                e.setNextException(error);
                error = e;
            }
        }
        lockHolders.clear();
        handles.clear();
        SyncWithAccess.clear();
        savepoints.clear();
        if (error != null)
            throw error;
    }
}
