package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ComparableValue;
import com.valsalia.global.ConversionErrors;
import com.valsalia.sql.common.SavepointImpl;
import com.valsalia.sql.common.TableName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A connection's session (AbstractConnection's session): its transaction settings (isolation,
 * autoCommit, readOnly, holdability), the transaction its statements write rows in, which commit
 * applies and rollback undoes change by change through the table of the statement that made it
 * (a savepoint marks how many changes were made), the cursor handles of the tables it opened
 * (found again by table, given back by removeCursor) and the variables set in it. Written from
 * AbstractConnection, AccessResultSet and AccessTable.
 */
public class SessionState {
	public final AbstractConnection connection;
	public int isolation = Connection.TRANSACTION_NONE;
	public boolean autoCommit = true;
	public boolean readOnly;
	public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	private final Transaction transaction = new Transaction();
	private final Vector savepoints = new Vector();
	private int savepointIds;
	private final Vector cursors = new Vector();
	private final Vector variables = new Vector();

	public SessionState(AbstractConnection connection) {
		this.connection = connection;
	}

	/** The transaction the session's statements write in, at the session's level and commit mode. */
	public Transaction getTransaction() {
		this.transaction.isolationLevel = this.isolation;
		this.transaction.commitMode = this.autoCommit ? 1 : 0;
		return this.transaction;
	}

	/** Keeps the handle a table of the path was opened with, so the session reads it again. */
	public void addCursor(TableCursor handle, TableName name) {
		this.cursors.addElement(new Object[] { handle, key(name) });
	}

	/** The handle the session keeps for the table, null when it has none. */
	public TableCursor findCursor(TableName name, AbstractFile file) {
		String key = key(name);
		for (int i = 0; i < this.cursors.size(); i++) {
			Object[] entry = (Object[]) this.cursors.elementAt(i);
			if (key.equals(entry[1]))
				return (TableCursor) entry[0];
		}
		return null;
	}

	public void removeCursor(TableCursor handle) {
		for (int i = this.cursors.size() - 1; i >= 0; i--) {
			if (((Object[]) this.cursors.elementAt(i))[0] == handle)
				this.cursors.removeElementAt(i);
		}
	}

	private static String key(TableName name) {
		return (name.getPathName() + '\0' + name.getTableName()).toLowerCase();
	}

	/** Sets a variable, in place of one of the same name. */
	public void addVariable(TypedValue value) {
		TypedValue old = lookupVariable(value.getCursor());
		if (old != null)
			this.variables.removeElement(old);
		this.variables.addElement(value);
	}

	public TypedValue lookupVariable(ComparableValue name) {
		for (int i = 0; i < this.variables.size(); i++) {
			TypedValue value = (TypedValue) this.variables.elementAt(i);
			if (value.getCursor().equals(name))
				return value;
		}
		return null;
	}

	/** Applies the changes made, in order; when one fails, all are rolled back and it is thrown. */
	public void commit() throws SQLException {
		ChangeRecord[] changes = this.transaction.takeChanges(0);
		this.savepoints.removeAllElements();
		int applied = 0;
		try {
			for (; applied < changes.length; applied++)
				table(changes[applied]).commitChange(changes[applied]);
		} catch (SQLException e) {
			undo(changes, applied);
			throw e;
		}
	}

	public void rollback() throws SQLException {
		this.savepoints.removeAllElements();
		undo(this.transaction.takeChanges(0), 0);
	}

	/** Rolls back the changes made since the savepoint, which stays set; those after it go. */
	public void rollbackTo(String name) throws SQLException {
		int index = indexOfSavepoint(name);
		SavepointMark mark = (SavepointMark) this.savepoints.elementAt(index);
		this.savepoints.setSize(index + 1);
		undo(this.transaction.takeChanges(mark.changeCount), 0);
	}

	/** Forgets the savepoint and those set after it; their changes stay. */
	public void releaseSavepoint(String name) throws SQLException {
		this.savepoints.setSize(indexOfSavepoint(name));
	}

	public SavepointImpl beginSavepoint(String name) throws SQLException {
		SavepointImpl savepoint = SavepointImpl.of(++this.savepointIds, name);
		this.savepoints.addElement(new SavepointMark(savepoint, this.transaction.getChangeCount()));
		return savepoint;
	}

	/** Rolls back whatever is left, then gives back the handles kept. */
	public void close() throws SQLException {
		try {
			rollback();
		} finally {
			for (int i = 0; i < this.cursors.size(); i++)
				((TableCursor) ((Object[]) this.cursors.elementAt(i))[0]).release();
			this.cursors.removeAllElements();
		}
	}

	private int indexOfSavepoint(String name) throws SQLException {
		for (int i = this.savepoints.size() - 1; i >= 0; i--) {
			SavepointImpl savepoint = ((SavepointMark) this.savepoints.elementAt(i)).savepoint;
			if (name == null ? savepoint.getName() == null : name.equals(savepoint.getName()))
				return i;
		}
		throw ConversionErrors.error("no savepoint " + name, 139299);
	}

	/** Rolls back the changes in reverse, the first count of them applied by a commit. */
	private static void undo(ChangeRecord[] changes, int applied) throws SQLException {
		SQLException error = null;
		for (int i = changes.length - 1; i >= 0; i--) {
			try {
				table(changes[i]).rollbackChange(changes[i], i < applied);
			} catch (SQLException e) {
				if (error == null)
					error = e;
			}
		}
		if (error != null)
			throw error;
	}

	private static RowIdTable table(ChangeRecord change) throws SQLException {
		return (RowIdTable) ((TableCursor) change.statement).getTable();
	}

	private static final class SavepointMark {
		final SavepointImpl savepoint;
		final int changeCount;

		SavepointMark(SavepointImpl savepoint, int changeCount) {
			this.savepoint = savepoint;
			this.changeCount = changeCount;
		}
	}
}
