/*
 * Tracks one connection's pending transaction work: an ordered list of TransactionStep entries,
 * the TableHandle objects opened along the way, savepoints, and steps prepared for commit. Under
 * three isolation levels, commit prepares qualifying KeyRangeBase steps and commits every step in
 * order; if one fails, the steps already committed are rolled back newest first. rollback and
 * rollbackTo undo steps from the end of the list down to a recorded position. Each savepoint
 * stores the step and handle counts at creation, and rollbackTo trims both lists back to those
 * counts. state shows which phase is running, and a finally block resets it to MODE_NONE.
 */
package com.valsalia.sql;

import com.valsalia.storage.FilePath;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.QualifiedName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * coordinates a table step list buffer for transaction processing.
 */
public class TransactionManager {
	
	/**
	 * no changes
	 */
	public final static int MODE_NONE = 0;
	/**
	 * validating steps
	 */
	public final static int MODE_READ = 1;
	/**
	 * committing steps
	 */
	public final static int MODE_WRITE = 2;
	/**
	 * rolling back steps
	 */
	public final static int MODE_SERIAL = 3;

	/**
	 * @see MODE_NONE
	 * @see MODE_READ
	 * @see MODE_WRITE
	 * @see MODE_SERIAL
	 */
	public int state;

	protected AbstractConnection owner;

	public boolean autoCommit = true;

	public boolean closed = false;

	/**
	 * Holds java.sql.Connection isolation constants; the default 0 equals TRANSACTION_NONE, for
	 * which commit does no step work.
	 */
	public int isolationMode = 0;

	public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

	/**
	 * Open TableHandle objects in opening order; a savepoint records the list's size so that
	 * handles opened later can be closed on rollback.
	 */
	private ObjectList statements = new ObjectList();

	/**
	 * TransactionStep entries
	 */
	protected ObjectList steps = new ObjectList(1000);

	private ObjectList savepoints = new ObjectList();

	/**
	 * KeyRangeBase steps prepared during commit; cleanupPrepared releases them whatever the
	 * outcome.
	 */
	private ObjectList preparedStatements = new ObjectList();

	public TransactionManager(AbstractConnection owner) {
		this.owner = owner;
	}

	protected void finalize() {
		releaseResources();
	}

	/**
	 * Closes every tracked handle from newest to oldest and ignores release errors, then drops all
	 * steps and savepoints; prepared steps are left untouched.
	 */
	public void releaseResources() {
		TableHandle statement;
		if (statements.size() > 0) {
			for (int i = statements.size() - 1; i >= 0; i--) {
				statement = (TableHandle) statements.removeAt(i);
				statement.onClose();
				try {
					statement.releaseOpen(0);
				} catch (SQLException e) {
				}
			}
		}
		statements.clear();
		steps.clear();
		savepoints.clear();
	}

	public void addStep(TransactionStep step) throws SQLException {
		steps.add(step);
	}

	protected void addStatement(TableHandle statement) {
		synchronized (statements) {
			statements.add(statement);
		}
	}

	/**
	 * Searches with a two-element array of name and file, so whether anything matches depends on
	 * how ObjectList.indexOf compares that array with the stored handles; returns null if nothing
	 * matches.
	 */
	protected TableHandle findStatement(QualifiedName name, FilePath file) {
		final TableHandle statement;
		synchronized (statements) {
			int p = statements.indexOf(new Object[] { name, file });
			if (p < 0)
				statement = null;
			else
				statement = (TableHandle) statements.get(p);
		}
		return statement;
	}

	/**
	 * Notifies each handle, newest first, and removes and releases those whose open count is at
	 * most 1.
	 */
	private void closeUnused() {
		TableHandle ts;
		synchronized (statements) {
			for (int i = statements.size() - 1; i >= 0; i--) {
				ts = (TableHandle) statements.get(i);
				ts.onOpen();
				if (ts.getOpenCount() <= 1) {
					statements.removeAt(i);
					try {
						ts.releaseOpen(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	/**
	 * Same pass, but limited to handles at position from or later, that is, those opened after a
	 * savepoint; a from of 0 covers every handle.
	 */
	private void closeUnusedFrom(int from) {
		TableHandle ts;
		synchronized (statements) {
			for (int i = statements.size() - 1; i >= from; i--) {
				ts = (TableHandle) statements.get(i);
				ts.onClose();
				if (ts.getOpenCount() <= 1) {
					statements.removeAt(i);
					try {
						ts.releaseOpen(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	/**
	 * Stops at the first step that returns false or throws, releases the prepared steps and
	 * returns false, without passing the exception on. An empty step list returns true.
	 */
	public boolean validateSteps() {
		state = MODE_READ;
		try {
			for (int i = 0; i < steps.size(); i++) {
				TransactionStep step = (TransactionStep) steps.get(i);
				try {
					if (!step.validate()) {
						cleanupPrepared();
						return false;
					}
				} catch (SQLException e) {
					cleanupPrepared();
					return false;
				}
			}
			return true;
		} finally {
			state = MODE_NONE;
		}
	}

	public void commit() throws SQLException {
		state = TransactionManager.MODE_WRITE;
		try {
			// Any other isolation level skips preparing and committing and goes straight to
			// closing handles and clearing the lists.
			switch (isolationMode) {
			case Connection.TRANSACTION_REPEATABLE_READ:
			case Connection.TRANSACTION_READ_COMMITTED:
			case Connection.TRANSACTION_SERIALIZABLE:
				prepareAll();
				for (int i = 0; i < steps.size(); i++) {
					TransactionStep step = (TransactionStep) steps.get(i);
					try {
						step.commit();
					} catch (SQLException se) {
						// Rolls back steps before i, newest first, with rollback(true), and puts
						// each rollback failure in front of the previous one. Example: if step 2
						// fails to commit and the rollback of step 0 also fails, the chain is
						// wrapper, then step 0 failure, then step 2 failure.
						SQLException deepest = se;
						for (int b = i - 1; b >= 0; b--) {
							TransactionStep guide = (TransactionStep) steps.get(b);
							try {
								guide.rollback(true);
							} catch (SQLException sre) {
								sre.setNextException(deepest);
								deepest = sre;
							}
						}
						SQLException uout = SQLState.SQLException(
								"commit failed. For more information, please use SQLException.getNextException().",
								262144);
						uout.setNextException(deepest);
						// Throwing here skips clearing steps and savepoints, while the finally
						// block still releases prepared steps and resets state.
						throw uout;
					}
				}
				break;
			default:
			}
			closeUnused();
			steps.clear();
			savepoints.clear();
		} finally {
			cleanupPrepared();
			state = MODE_NONE;
		}
	}

	/**
	 * A savepoint matching this name is removed first. The new one records the current step count
	 * as its index and the handle count as its depth.
	 */
	public SavepointImpl setSavepoint(String name) throws SQLException {
		if (name != null)
			savepoints.remove(name);
		SavepointImpl sp = new SavepointImpl(name, steps.size(), statements.size());
		savepoints.add(sp);
		return sp;
	}

	public void releaseSavepoint(String name) throws SQLException {
		if (!savepoints.remove(name)) {
			throw SQLState.SQLException("savepoint " + name + " not found", 262144);
		}
	}

	/**
	 * rollback all changes since it's last commit or rollback
	 */
	public void rollback() throws SQLException {
		// With an empty step list the range is 0 to -1, so no step runs, but savepoints are still
		// cleared and unused handles closed.
		rollbackRange(0, steps.size() - 1, 0, 0);
	}

	/**
	 * rollback all changes since a specific savepoint.
	 */
	public void rollbackTo(String name) throws SQLException {
		int found = savepoints.indexOf(name);
		if (found < 0)
			throw SQLState.SQLException("savepoint " + name + " not found", 262144);
		SavepointImpl savepoint = (SavepointImpl) savepoints.get(found);
		// Keeps only the savepoints before the one found. With savepoints A, B and C, rolling back
		// to B gives found 1, so B and C go and A stays; a found of 0 clears them all.
		rollbackRange(savepoint.index, steps.size() - 1, found, savepoint.depth);
	}

	/**
	 * Removes and undoes steps from to down to from with rollback(false), continuing after
	 * failures so every step is attempted. It then trims savepoints to stLimit entries and closes
	 * handles from position opLimit on before reporting the chained failures.
	 */
	private void rollbackRange(int from, int to, int stLimit, int opLimit) throws SQLException {
		state = MODE_SERIAL;
		SQLException deepest = null;
		try {
			for (int i = to; i >= from; i--) {
				TransactionStep cursor = (TransactionStep) steps.removeAt(i);
				try {
					cursor.rollback(false);
				} catch (SQLException se) {
					se.setNextException(deepest);
					deepest = se;
				}
			}
			if (stLimit == 0)
				savepoints.clear();
			else {
				while (savepoints.size() > stLimit)
					savepoints.removeAt(savepoints.size() - 1);
			}
			closeUnusedFrom(opLimit);
			if (deepest != null) {
				SQLException uout = SQLState.SQLException(
						"rollback failed. For more information, please use SQLException.getNextException().",
						262144);
				uout.setNextException(deepest);
				throw uout;
			}
		} finally {
			state = MODE_NONE;
		}
	}

	public void addPreparedStatement(KeyRangeBase step) {
		synchronized (preparedStatements) {
			preparedStatements.add(step);
		}
	}

	/**
	 * Registers only KeyRangeBase steps whose shouldPrepare returns true. If one throws, the steps
	 * already registered are released and the error becomes the next exception of a wrapper.
	 */
	private void prepareAll() throws SQLException {
		try {
			for (int i = 0; i < steps.size(); i++) {
				TransactionStep step = (TransactionStep) steps.get(i);
				if (step instanceof KeyRangeBase) {
					if (((KeyRangeBase) step).shouldPrepare(this))
						addPreparedStatement((KeyRangeBase) step);
				}
			}
		} catch (SQLException se) {
			cleanupPrepared();
			SQLException uout = SQLState.SQLException(
					"prepare failed. For more information, please use SQLException.getNextException().",
					262144);
			uout.setNextException(se);
			throw uout;
		}
	}

	/**
	 * Releases prepared steps newest first and empties the list; a failed release is ignored so
	 * that the rest still run.
	 */
	private void cleanupPrepared() {
		synchronized (preparedStatements) {
			for (int i = preparedStatements.size() - 1; i >= 0; i--) {
				try {
					TransactionStep step = (TransactionStep) preparedStatements.removeAt(i);
					if (step instanceof KeyRangeBase)
						((KeyRangeBase) step).release(this);
				} catch (SQLException se) {
					// ignore
				}
			}
		}
	}

}
