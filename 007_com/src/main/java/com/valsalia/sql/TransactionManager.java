/*
 * Tracks one connection's transaction in memory. It keeps the IndexChange operations, the
 * registered table statements, savepoints, row-lock listeners and pending handles. commit walks
 * the operations in order according to the isolation mode, then releases their locks, drops
 * statements with at most one open count and clears the lists. rollback and rollbackToSavepoint
 * call commit(false) on a range of operations in reverse and trim the lists back to the saved
 * sizes. Only commit and the full rollback fire and clear the listeners, and both set state for
 * their duration.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.Vector;
import com.dorlafen.msg.TransactionOwner;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC 事务管理器. 所使用的手段为内存映象,故如果机器断电或发生异常后,不能保证此交易被恢复.
 */
public class TransactionManager {
	public static final int STATE_IDLE = 0;
	public static final int STATE_COMMITTING = 1;
	public static final int STATE_ROLLING_BACK = 2;
	/**
	 * Holds STATE_COMMITTING or STATE_ROLLING_BACK while commit or a rollback runs, and is reset
	 * to STATE_IDLE in their finally blocks.
	 */
	public int state;
	public boolean autoCommit = true;
	public boolean readOnly = false;
	/**
	 * Selects the commit path below; the default TRANSACTION_NONE matches no case in commit's
	 * switch.
	 */
	public int mode = Connection.TRANSACTION_NONE;

	public int flags = 1;
	/** The holdability new statements of the connection get. */
	public int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;

	private Vector statements = new Vector();
	protected Vector operations = new Vector();
	private Vector savepoints = new Vector();
	private Vector listeners = new Vector();
	//map for columnref to serialref.
	private ObjectMap pendingHandles = new ObjectMap(50, true);

	protected TransactionOwner owner;

	public TransactionManager(TransactionOwner owner) {
		this.owner = owner;
	}

	protected void finalize() {
		releaseResources();
	}

	/**
	 * Statements are invalidated and released from last to first, and release errors are swallowed
	 * so every statement is visited. The listeners list is not cleared here.
	 */
	protected void releaseResources() {
		if (statements.size() > 0) {
			for (int i = statements.size() - 1; i >= 0; i--) {
				TableStatementBase s = (TableStatementBase) statements.elementAt(i);
				s.invalidate();
				try {
					s.release(0);
				} catch (SQLException e) {
				}
			}
		}
		statements.clear();
		operations.clear();
		savepoints.clear();
		pendingHandles.clear();
	}

	public void addOperation(IndexChange idx) throws SQLException {
		operations.addElement(idx);
	}

	protected void registerStatement(TableStatementBase s) {
		synchronized (statements) {
			statements.addElement(s);
		}
	}

	protected TableStatementBase findStatement(Expression sql, FileObject om) {
		int pos;
		synchronized (statements) {
			// The search key is an array holding the current mode, sql and om, handed to the
			// Vector's indexOf.
			pos = statements
					.indexOf(new Object[] { new Integer(this.mode), sql, om });
			return (pos < 0) ? null : (TableStatementBase) statements.get(pos);
		}
	}

	private void removeUnused() {
		synchronized (statements) {
			//clearing the unnecessary sql objects
			for (int j = statements.size() - 1; j >= 0; j--) {
				TableStatementBase s = (TableStatementBase) statements.get(j);
				s.refresh();
				// refresh runs on every statement first, then only those whose open count is at
				// most 1 are dropped and released.
				if (s.getOpenCount() <= 1) {
					statements.removeElementAt(j);
					try {
						s.release(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	/**
	 * Same as removeUnused but limited to indexes at or above startIndex, and it invalidates
	 * rather than refreshes each statement it checks.
	 */
	private void removeUnusedFrom(int startIndex) {
		synchronized (statements) {
			//clearing the unnecessary sql objects
			for (int j = statements.size() - 1; j >= startIndex; j--) {
				TableStatementBase s = (TableStatementBase) statements.get(j);
				s.invalidate();
				if (s.getOpenCount() <= 1) {
					statements.removeElementAt(j);
					try {
						s.release(0);
					} catch (SQLException e) {
					}
				}
			}
		}
	}

	protected void commit() throws SQLException {
		state=STATE_COMMITTING;
		try {
			Object lastKey = null;
			// The three higher isolation levels have no break, so after applying the operations
			// they fall through into the lock-release loop. TRANSACTION_NONE runs neither loop.
			switch (mode) {
			case Connection.TRANSACTION_SERIALIZABLE:
			case Connection.TRANSACTION_REPEATABLE_READ:
			case Connection.TRANSACTION_READ_COMMITTED:
				for (int i = 0; i < operations.size(); i++) {
					IndexChange idx = (IndexChange) operations.get(i);
					// Operation code 68 captures the operation's key before undo runs, so lastKey
					// holds its value prior to binding.
					if (idx.operation==68){
					 lastKey = idx.keyValue;
					}
					try {
						idx.undo();
						if (idx.operation==68 && (idx instanceof IndexChange)) {
							ParamBinder rs = (ParamBinder) idx.connection;
							rs.bindKey(lastKey, idx);
							// Later operations on the same connection whose keyValue is the very
							// same object as lastKey get this operation's current keyValue. For
							// example, if operation 0 moves from K1 to K2, operation 3 holding K1
							// is switched to K2.
							for (int j = i + 1; j < operations.size(); j++) {
								IndexChange ui = (IndexChange) operations
										.get(j);
								if (ui.keyValue==lastKey && ui.connection == idx.connection)
									ui.keyValue=idx.keyValue;
							}
						}
					} catch (SQLException se) {
						// On failure, the operations already applied are processed in reverse with
						// commit(true). Each new error is chained in front of the previous one,
						// and the first is wrapped in error 262144.
						for (int j = i - 1; j >= 0; j--) {
							idx = (IndexChange) operations.get(j);
							try {
								idx.commit(true);
							} catch (SQLException e) {
								e.setNextException(se);
								se = e;
							}
						}
						SQLException err = ExceptionFactory.create(
								"commit failed:" + se.getMessage(),
								262144);
						err.setNextException(se);
						throw err;
					}
				}
			case Connection.TRANSACTION_READ_UNCOMMITTED:
				// Locks are released in reverse order, and release errors are ignored so every
				// lock is attempted.
				for (int i = this.operations.size() - 1; i >= 0; i--) {
					IndexChange idx = (IndexChange) operations.get(i);
					if (idx.lockHandle != null) {
						try {
							idx.releaseLock();
						} catch (SQLException e) {
						}
					}
				}
				break;
			}
			removeUnused();
			operations.clear();
			savepoints.clear();
		} finally{
			// Runs on success and failure alike, so listeners fire even when the commit throws and
			// operations were not cleared.
			state=STATE_IDLE;
			fireListeners();
		}
	}

	protected TransactionSavepoint setSavepoint(String name) throws SQLException {
		if (name != null) {
			// A non-null name is removed from the list before the new savepoint is added.
			savepoints.removeElement(name);
		}
		// The savepoint stores the current operation and statement counts. With 5 operations and 2
		// statements, a later rollback undoes operations from index 5 on and examines statements
		// from index 2 on.
		TransactionSavepoint sp = new TransactionSavepoint(name, operations.size(),
				statements.size());
		savepoints.addElement(sp);
		return sp;
	}

	protected void releaseSavepoint(String name) throws SQLException {
		// The Vector's removeElement reports a negative index when nothing matched, which becomes
		// error 262144.
		int i = savepoints.removeElement(name);
		if (i < 0)
			throw ExceptionFactory.create("savepoint " + name + " not found",
					262144);
	}

	protected void rollback() throws SQLException {
		try {
			// With no operations, end is -1 and no operation is touched, but savepoints are still
			// cleared and unused statements removed.
			rollbackRange(0, this.operations.size() - 1, 0, 0);
		} finally {
			fireListeners();
		}
	}

	protected void rollbackToSavepoint(String name) throws SQLException {
		int pos = savepoints.indexOf(name);
		if (pos < 0)
			throw ExceptionFactory.create("savepoint " + name + " not found",
					262144);

		TransactionSavepoint sp = (TransactionSavepoint) savepoints.get(pos);
		// Only the full rollback fires listeners, so row locks taken before this call stay held.
		rollbackRange(sp.operationIndex, operations.size() - 1, pos,
				sp.statementIndex);
	}

	private void rollbackRange(int start, int end, int savepointIdx,
			int statementIdx) throws SQLException {
		state=STATE_ROLLING_BACK;
		SQLException chain = null;
		try {
			// Every operation in the range gets commit(false) even if earlier ones failed; errors
			// are chained and thrown only after the lists are trimmed.
			for (int i = end; i >= start; i--) {
				IndexChange idx = (IndexChange) operations.elementAt(i);
				try {
					idx.commit(false);
				} catch (SQLException e1) {
					e1.setNextException(chain);
					chain = e1;
				}
			}
			while (operations.size() > start)
				operations.removeElementAt(operations.size() - 1);
			// Savepoint index 0 clears all savepoints; otherwise the list is cut to savepointIdx
			// entries, dropping the named savepoint and every later one.
			if (savepointIdx == 0) {
				savepoints.clear();
			} else {
				while (savepoints.size() > savepointIdx)
					savepoints.removeElementAt(savepoints.size() - 1);
			}
			removeUnusedFrom(statementIdx);
			if (chain != null) {
				SQLException err = ExceptionFactory.create("rollback failed:"
						+ chain.getMessage(), 262144);
				err.setNextException(chain);
				throw err;
			}
		} finally{
			state=STATE_IDLE;
		}
	}

	/**
	 * The lock is taken immediately in the Listener constructor, so a row already locked elsewhere
	 * makes this call throw and no listener is added.
	 */
	public void addListener(TableStatementBase stmt, Object events, Object data)
			throws SQLException {
		Listener l = new Listener(stmt, events, data);
		synchronized (listeners) {
			listeners.addElement(l);
		}
	}

	private void fireListeners() {
		if (this.listeners.size() > 0) {
			synchronized (listeners) {
				// Each listener is fired from last to first, ignoring release errors, and the list
				// is emptied afterwards.
				for (int i = listeners.size() - 1; i >= 0; i--) {
					try {
						((Listener) listeners.elementAt(i)).fire();
					} catch (SQLException e) {
					};
				}
				listeners.clear();
			}
		}
	}

	public void addHandle(SerialRef handle) throws SQLException {
		pendingHandles.put(handle.getSource(), handle);
	}

	/**
	 * get the pending handle associated with the column reference
	 * @param handle
	 * @return null if the handle does not exist,otherwise ,the reference object.
	 */
	protected SerialRef getHandle(ColumnRef handle) {
		return (SerialRef) pendingHandles.get(handle);
	}

	/**
	 * A row lock taken for the transaction (SELECT ... FOR UPDATE): the statement locks the row with
	 * the transaction as owner, and fire releases it when the transaction ends.
	 */
	private static final class Listener {
		private final com.dorlafen.concurrent.LockHandle lock;

		Listener(TableStatementBase stmt, Object owner, Object row) throws SQLException {
			// executeQuery returns null when the row is held by another owner, which is turned
			// into error 721152 naming the row key.
			lock = stmt.executeQuery(owner, row);
			if (lock == null)
				throw ExceptionFactory.create("Failed to lock row " + RowKeyUtil.toKey(row)
						+ " because it has been locked by another process", 721152);
		}

		void fire() throws SQLException {
			lock.release();
		}
	}
}
