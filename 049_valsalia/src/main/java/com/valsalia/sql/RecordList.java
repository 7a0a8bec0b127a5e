/*
 * Tracks one connection's transaction: the commands queued for commit, open statements,
 * savepoints, prepared handlers and named cursors. Commands are queued in order. Commit prepares
 * matching ValueHandler commands, then commits each command in order, and undoes the earlier ones
 * if one fails. Rollback removes commands newest first, either all of them or only back to a
 * savepoint. Each phase sets state and returns it to STATE_IDLE in a finally block, and commit
 * always ends with unprepareAll so prepared handlers are stored back.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Manages commands list of a transaction
 *
 */
public class RecordList {

	/**
	 * State codes written to state during validation, commit and rollback; each of these phases
	 * resets state to STATE_IDLE when it ends, even on an exception.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_VALIDATING = 1;
	public static final int STATE_COMMITTING = 2;
	public static final int STATE_ROLLING_BACK = 3;
	/**
	 * current transaction state
	 */
	public int state;
	/**
	 * Should JDBC transactions be automatically committed?
	 */
	public boolean autoCommit = true;
	/**
	 * is there commands to commit?
	 */
	public boolean dirty = false;
	/**
	 * Level of transaction isolation
	 */
	public int isolationLevel = Connection.TRANSACTION_NONE;
	public int fetchMode = 1;
	protected com.valsalia.sql.common.AbstractConnection connectionRef;

	public RecordList(com.valsalia.sql.common.AbstractConnection connectionRef) {
		this.connectionRef = connectionRef;
	}

	protected void finalize() {
		releaseResources();
	}

	/**
	 * Rolls back and closes every open statement, last to first, ignoring close errors. It then
	 * empties the statement, command, savepoint and cursor collections. Called from finalize.
	 */
	protected void releaseResources() {
		if (openStatements.size() > 0) {
			for (int i = openStatements.size() - 1; i >= 0; i--) {
				DataSource2 f = (DataSource2) openStatements.remove(i);
				f.rollbackChanges();
				try {
					f.close(0);
				} catch (SQLException e) {
				}
			}
		}
		openStatements.clear();
		pendingCommands.clear();
		savepoints.clear();
		namedCursors.clear();
	}
	private ObjectList openStatements = new ObjectList();
	protected ObjectList pendingCommands = new ObjectList();
	private ObjectList savepoints = new ObjectList();
	private ObjectList pendingPrepares = new ObjectList();

	public void addCommand(Lockable cmd) throws SQLException {
		pendingCommands.add(cmd);
	}

	protected void registerStatement(DataSource2 ds) {
		synchronized (openStatements) {
			openStatements.add(ds);
		}
	}

	/**
	 * Passes a meta/file pair to indexOf and returns null when indexOf reports no match.
	 */
	protected DataSource2 findStatement(ColumnMeta meta, AbstractFile file) {
		synchronized (openStatements) {
			int index = openStatements.indexOf(new Object[]{meta, file});
			return index < 0 ? null : (DataSource2) openStatements.get(index);
		}
	}

	/**
	 * Used after a commit. It commits the changes of each open statement, newest first, and closes
	 * and unregisters those whose use count is at most one. Statements with a higher count stay
	 * registered, and close failures are ignored.
	 */
	private void closeUnusedStatements() {
		synchronized (openStatements) {
			for (int i = openStatements.size() - 1; i >= 0; i--) {
				DataSource2 f = (DataSource2) openStatements.get(i);
				f.commitChanges();
				if (f.getUseCount() <= 1) {
					openStatements.remove(i);
					try {
						f.close(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	/**
	 * Works like closeUnusedStatements, but rolls changes back and handles only positions
	 * fromCloseIndex and up. For example, with five statements and index 3, the statements at 4
	 * and 3 are handled.
	 */
	private void closeStatementsFrom(int fromCloseIndex) {
		synchronized (openStatements) {
			for (int i = openStatements.size() - 1; i >= fromCloseIndex; i--) {
				DataSource2 f = (DataSource2) openStatements.get(i);
				f.rollbackChanges();
				if (f.getUseCount() <= 1) {
					openStatements.remove(i);
					try {
						f.close(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	/**
	 * Asks each pending command, in order, to validate. The first false result or SQLException
	 * stops the loop, stores the prepared handlers back and returns false.
	 */
	protected boolean validateCommands() {
		state = STATE_VALIDATING;
		try {
			for (int i = 0; i < pendingCommands.size(); i++) {
				Lockable lck = (Lockable) pendingCommands.get(i);
				try {
					if (!lck.validate()) {
						unprepareAll();
						return false;
					}
				} catch (SQLException se) {
					unprepareAll();
					return false;
				}
			}
		} finally {
			state = STATE_IDLE;
		}
		return true;
	}

	/**
	 * Only the three listed isolation levels prepare and commit the commands. At any other level,
	 * including the default TRANSACTION_NONE, the pending commands are simply cleared after
	 * closeUnusedStatements runs.
	 */
	protected void commit() throws SQLException {
		state = STATE_COMMITTING;
		try {
			switch (isolationLevel) {
				case Connection.TRANSACTION_READ_COMMITTED:
				case Connection.TRANSACTION_REPEATABLE_READ:
				case Connection.TRANSACTION_SERIALIZABLE:
					prepare();
					for (int i = 0; i < pendingCommands.size(); i++) {
						Lockable lck = (Lockable) pendingCommands.get(i);
						try {
							lck.commit();
						} catch (SQLException se) {
							// something went wrong, rollback the commands
							// commited before
							SQLException se1 = se;
							// If command i fails, commands i-1 down to 0 are rolled back with
							// rollback(true). Each rollback failure is placed in front of the
							// chain, so the thrown exception leads through the rollback errors to
							// the original commit error. The throw skips the clearing below, so
							// pending commands stay queued.
							for (int j = i - 1; j >= 0; j--) {
								Lockable lck1 = (Lockable) pendingCommands.get(j);
								try {
									lck1.rollback(true);
								} catch (SQLException se2) {
									se2.setNextException(se1);
									se1 = se2;
								}
							}
							SQLException se2 = SQLState.SQLException("commit failed. For more information, please use SQLException.getNextException().", 262144);
							se2.setNextException(se1);
							throw se2;
						}
					}
					break;
				default:
					break;
			}
			closeUnusedStatements();
			pendingCommands.clear();
			savepoints.clear();
		} finally {
			unprepareAll();
			state = STATE_IDLE;
		}
	}

	/**
	 * A named savepoint first removes an older entry of that name through the list's remove. The
	 * new savepoint is built from the current counts of pending commands and open statements.
	 */
	protected TransactionSavepoint createSavepoint(String name) throws SQLException {
		if (name != null) {
			savepoints.remove(name);
		}
		TransactionSavepoint sp = new TransactionSavepoint(name, pendingCommands.size(), openStatements.size());
		savepoints.add(sp);
		return sp;
	}

	protected void releaseSavepoint(String name) throws SQLException {
		if (!savepoints.remove(name)) {
			throw SQLState.SQLException("savepoint " + name + " not found",
					262144);
		}
	}

	/**
	 * Rolls back every pending command, clears every savepoint, and through closeStatementsFrom(0)
	 * rolls back all open statements.
	 */
	protected void rollback() throws SQLException {
		rollbackRange(0, pendingCommands.size() - 1, 0, 0);
	}

	/**
	 * The savepoint's level is the first command to undo, so only commands added after it are
	 * rolled back. The savepoint's own index is the cut point, so it and any later savepoints are
	 * dropped. For example, a savepoint at index 1 with level 4 and 7 commands removes commands 6
	 * down to 4 and every savepoint from index 1 on.
	 */
	protected void rollbackToSavepoint(String name) throws SQLException {
		int index = savepoints.indexOf(name);
		if (index < 0) {
			throw SQLState.SQLException("savepoint " + name + " not found",
					262144);
		}
		TransactionSavepoint sp = (TransactionSavepoint) savepoints.get(index);
		rollbackRange(sp.level, pendingCommands.size() - 1, index, sp.mode);
	}

	/**
	 * Removes commands from toRollbackIndex down to fromRollbackIndex, calling rollback(false) on
	 * each and carrying on after a failure. Failures are chained newest first and thrown together
	 * only after the savepoints are trimmed and statements are closed. With fromCloseIndex 0 all
	 * savepoints go; otherwise the list is cut back to fromCloseIndex entries.
	 */
	private void rollbackRange(int fromRollbackIndex, int toRollbackIndex, int fromCloseIndex, int savepointMode) throws SQLException {
		state = STATE_ROLLING_BACK;
		SQLException se = null;
		try {
			for (int i = toRollbackIndex; i >= fromRollbackIndex; i--) {
				Lockable lck = (Lockable) pendingCommands.remove(i);
				try {
					lck.rollback(false);
				} catch (SQLException se1) {
					se1.setNextException(se);
					se = se1;
				}
			}
			if (fromCloseIndex == 0) {
				savepoints.clear();
			} else {
				while (savepoints.size() > fromCloseIndex) {
					savepoints.remove(savepoints.size() - 1);
				}
			}
			closeStatementsFrom(savepointMode);
			if (se != null) {
				SQLException se1 = SQLState.SQLException("rollback failed. For more information, please use SQLException.getNextException().", 262144);
				se1.setNextException(se);
				throw se1;
			}
		} finally {
			state = STATE_IDLE;
		}
	}

	public void addPrepared(ValueHandler db) {
		synchronized (pendingPrepares) {
			pendingPrepares.add(db);
		}
	}

	/**
	 * Gathers, in command order, the ValueHandler commands whose matches(this) is true into
	 * pendingPrepares. If matches throws, the handlers gathered so far are stored back and the
	 * error is wrapped.
	 */
	private void prepare() throws SQLException {
		try {
			for (int i = 0; i < pendingCommands.size(); i++) {
				Lockable lck = (Lockable) pendingCommands.get(i);
				if (!(lck instanceof ValueHandler)) {
					continue;
				}
				ValueHandler db = (ValueHandler) lck;
				if (!db.matches(this)) {
					continue;
				}
				addPrepared(db);
			}
		} catch (SQLException e) {
			unprepareAll();
			SQLException se = SQLState.SQLException("prepare failed. For more information, please use SQLException.getNextException().", 262144);
			se.setNextException(e);
			throw se;
		}
	}

	/**
	 * Empties pendingPrepares newest first, calling store(this) on each handler. A failing store
	 * is ignored so the remaining handlers are still stored.
	 */
	private void unprepareAll() {
		synchronized (pendingPrepares) {
			for (int i = pendingPrepares.size() - 1; i >= 0; i--) {
				try {
					Lockable cmd = (Lockable) pendingPrepares.remove(i);
					if (cmd instanceof ValueHandler) {
						((ValueHandler) cmd).store(this);
					}
				} catch (SQLException e) {
				}
			}
		}
	}
	private ObjectHashTable namedCursors = new ObjectHashTable(50, true);

	public void addCursor(DataSource2 cursor) throws SQLException {
		namedCursors.put(cursor.getName(), cursor);
	}

	protected DataSource2 getCursor(String cursorName) {
		return (DataSource2) namedCursors.get(cursorName);
	}
}
