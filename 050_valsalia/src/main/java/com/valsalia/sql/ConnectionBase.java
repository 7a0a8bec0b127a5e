package com.valsalia.sql;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionCore;
import com.valsalia.sql.common.TableName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A connection's transaction: its isolation, auto-commit, holdability and read-only settings, the
 * changes its tables record (a Cursor each, in order), the row locks it holds, its savepoints and
 * the table sources it keeps open. The tables lock rows with it as the owner.
 * A change is taken back by its table's updateRow(change, false); a commit first lets each table
 * lock a deferred change's row (insertRow) and then write it (deleteRow).
 */
public class ConnectionBase implements UndoableRow {
	public int isolation = Connection.TRANSACTION_NONE;
	public boolean autoCommit = true;
	public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	public boolean readOnly;
	/** The connection, told when a kept table closes. */
	protected ConnectionCore layout;
	/** The changes, oldest first. */
	protected ObjectList entries = new ObjectList(10);
	/** The row locks held till the end, a RecordEntry each. */
	protected ObjectList locks = new ObjectList(10);
	protected ObjectList savepoints = new ObjectList(2);
	protected Vector handles = new Vector();

	protected ConnectionBase(ConnectionCore layout) {
		this.layout = layout;
	}

	private static TableBase tableOf(Cursor change) throws SQLException {
		return (TableBase) change.owner.getHandle();
	}

	public synchronized void addChange(Cursor change) {
		entries.add(change);
	}

	/** The change's row stays locked by this transaction till it ends. */
	public synchronized void holdChange(Cursor change) throws SQLException {
		keepLock(change.parameterIndex, change);
	}

	@Override
	public synchronized void keepLock(int rowNumber, Cursor change) {
		try {
			locks.add(new RecordEntry(this, change.owner.getHandle(), ArrayUtil.toBytes(rowNumber), rowNumber, change.label));
		} catch (SQLException ex) {
			// the table is closed, and its locks with it
		}
	}

	public synchronized void commit() throws SQLException {
		Object[] changes = entries.toArray();
		entries.clear();
		savepoints.clear();
		try {
			for (int i = 0; i < changes.length; i++)
				tableOf((Cursor) changes[i]).insertRow((Cursor) changes[i]);
			for (int i = 0; i < changes.length; i++)
				tableOf((Cursor) changes[i]).deleteRow((Cursor) changes[i]);
		} finally {
			releaseLocks();
		}
	}

	public synchronized void rollback() throws SQLException {
		savepoints.clear();
		try {
			undo(0);
		} finally {
			releaseLocks();
		}
	}

	/** Takes back the changes after the savepoint, last first; the savepoint stays. */
	public synchronized void rollbackTo(String name) throws SQLException {
		int at = findSavepoint(name);
		SavepointImpl point = (SavepointImpl) savepoints.get(at);
		while (savepoints.size() > at + 1)
			savepoints.remove(savepoints.size() - 1);
		undo(point.index);
	}

	/** Drops the savepoint and those set after it; the changes stay. */
	public synchronized void release(String name) throws SQLException {
		int at = findSavepoint(name);
		while (savepoints.size() > at)
			savepoints.remove(savepoints.size() - 1);
	}

	public synchronized SavepointImpl createSavepoint(String name) throws SQLException {
		SavepointImpl point = new SavepointImpl(name, 0, entries.size());
		savepoints.add(point);
		return point;
	}

	private int findSavepoint(String name) throws SQLException {
		for (int i = savepoints.size() - 1; i >= 0; i--)
			if (savepoints.get(i).equals(name))
				return i;
		throw SQLState.SQLException("savepoint " + name + " doesn't exist", 270337);
	}

	private void undo(int from) throws SQLException {
		SQLException failure = null;
		while (entries.size() > from) {
			Cursor change = (Cursor) entries.remove(entries.size() - 1);
			try {
				tableOf(change).updateRow(change, false);
			} catch (SQLException ex) {
				if (failure == null)
					failure = ex;
			}
		}
		if (failure != null)
			throw failure;
	}

	private void releaseLocks() {
		Object[] held = locks.toArray();
		locks.clear();
		for (int i = 0; i < held.length; i++)
			((RecordEntry) held[i]).apply();
	}

	/** The kept source of a table read from file, or null. */
	public BaseTable2 findHandle(TableName tableName, DatabaseFile file) {
		Object[] key = new Object[] {tableName, file};
		synchronized (handles) {
			for (int i = 0; i < handles.size(); i++)
				if (((BaseTable2) handles.get(i)).equals(key))
					return (BaseTable2) handles.get(i);
		}
		return null;
	}

	public void registerHandle(BaseTable2 handle) {
		handles.addElement(handle);
	}

	/** Closes the kept sources, once each for the count registering them took. */
	public void releaseHandles() throws SQLException {
		Object[] kept;
		synchronized (handles) {
			kept = handles.toArray();
			handles.removeAllElements();
		}
		for (int i = 0; i < kept.length; i++)
			((BaseTable2) kept[i]).closeHandle(-1);
	}
}
