/*
 * Tracks one session's transaction. Steps are registered in order, prepared and committed front to
 * back, and rolled back from back to front; savepoints record how many steps and cursors existed
 * when they were set. Commit runs its step loop only for isolation values 2, 4 and 8, and if a
 * step fails it rolls back the steps already committed and throws a chained exception. Rollback
 * attempts every step and collects failures into one exception. The state field reports the phase
 * in progress and returns to STATE_IDLE in finally blocks, and cleanupPending drains pending
 * listeners after a failed prepare, a commit or a full rollback.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.DatabaseSession;

import java.sql.SQLException;

/**
 * Per-session transaction state: registered steps, open cursors, savepoints and pending listeners
 * released after prepare, commit or rollback.
 */
public class TransactionContext
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_COMMITTING = 2;
	public static final int STATE_ROLLING_BACK = 3;
	public int state;
	protected DatabaseSession connection;
	public boolean autoCommit = true;
	public boolean readOnly = false;
	public int isolation, resultType = 1;
	/**
	 * addStatement, findStatement and the two release methods synchronize on this list.
	 */
	private ObjectList statements = new ObjectList();
	protected ObjectList operations = new ObjectList();
	private ObjectList savepoints = new ObjectList();
	/**
	 * ValueCursor and RecordLock entries waiting for cleanupPending; every access synchronizes on
	 * this list.
	 */
	private ObjectList listeners = new ObjectList();
	private NameIndex queryCache = new NameIndex(50, true);

	public TransactionContext(DatabaseSession connection)
	{
		this.connection = connection;
	}

	@Override
	protected void finalize()
	{
		closeAll();
	}

	/**
	 * Disposes and releases cursors from last to first and ignores release failures, so every
	 * cursor is attempted; then empties the step, savepoint and query lists.
	 */
	protected void closeAll()
	{
		if (statements.size() > 0)
		{
			for (int i = statements.size() - 1; i >= 0; i--)
			{
				AbstractCursor current = (AbstractCursor) statements.removeAt(i);
				current.dispose();

				try
				{
					current.releaseHandle(0);
				}
				catch (SQLException ignore)
				{
				}
			}
		}

		statements.clear();
		operations.clear();
		savepoints.clear();
		queryCache.clear();
	}

	public void addOperation(TransactionStep op) throws SQLException
	{
		operations.add(op);
	}

	protected void addStatement(AbstractCursor rs)
	{
		synchronized (statements)
		{
			statements.add(rs);
		}
	}

	protected AbstractCursor findStatement(ColumnName resource, VirtualFile raf)
	{
		AbstractCursor ret;

		synchronized (statements)
		{
			// The key is a three-element array of the current isolation, resource and raf; null is
			// returned when indexOf finds no entry.
			int idx = statements.indexOf(new Object[]
			{ new Integer(isolation), resource, raf });
			ret = idx < 0 ? null : (AbstractCursor) statements.getUnchecked(idx);
		}

		return ret;
	}

	private void releaseClosed()
	{
		synchronized (statements)
		{
			// Every cursor is closed, but only those whose open count is at most 1 are removed and
			// released; the rest stay listed.
			for (int i = statements.size() - 1; i >= 0; i--)
			{
				AbstractCursor current = (AbstractCursor) statements.getUnchecked(i);
				current.closeCursor();
				if (current.getOpenCount() <= 1)
				{
					statements.removeAt(i);

					try
					{
						current.releaseHandle(0);
					}
					catch (SQLException ignore)
					{
					}
				}
			}
		}
	}

	private void releaseFrom(int begin)
	{
		synchronized (statements)
		{
			// Only cursors at index begin or later are disposed, so cursors registered before a
			// savepoint survive rollbackTo.
			for (int i = statements.size() - 1; i >= begin; i--)
			{
				AbstractCursor current = (AbstractCursor) statements.getUnchecked(i);
				current.dispose();
				if (current.getOpenCount() <= 1)
				{
					statements.removeAt(i);

					try
					{
						current.releaseHandle(0);
					}
					catch (SQLException ignore)
					{
					}
				}
			}
		}
	}

	protected boolean prepare()
	{
		state = STATE_PREPARING;

		try
		{
			for (int i = 0; i < operations.size(); i++)
			{
				TransactionStep current = (TransactionStep) operations.getUnchecked(i);

				try
				{
					// The first step that returns false or throws stops the loop; later steps are
					// not prepared, and pending listeners are released before false is returned.
					if (!current.prepare())
					{
						cleanupPending();
						return false;
					}
				}
				catch (SQLException ignored)
				{
					cleanupPending();
					return false;
				}
			}
		}
		finally
		{
			state = STATE_IDLE;
		}

		return true;
	}

	protected void commit() throws SQLException
	{
		state = STATE_COMMITTING;

		try
		{
			switch (isolation)
			{
			case 2:
			case 4:
			case 8:
				prepareAll();

				// i advances only after a successful commit; a failure falls through to undo steps
				// 0 to i - 1 in reverse.
				for (int i = 0; i < operations.size();)
				{
					TransactionStep current = (TransactionStep) operations.getUnchecked(i);
					SQLException failed;
					try
					{
						current.commit();
						i++;
						continue;
					}
					catch (SQLException e)
					{
						failed = e;
					}
					// Failed. Undo the steps already committed.
					for (int j = i - 1; j >= 0; j--)
					{
						TransactionStep cur = (TransactionStep) operations.getUnchecked(j);
						try
						{
							cur.rollback(true);
						}
						catch (SQLException e2)
						{
							// Each rollback failure goes to the front of the chain, so the
							// original commit exception ends up last. Example: step 2 fails, then
							// steps 1 and 0 are rolled back with rollback(true).
							e2.setNextException(failed);
							failed = e2;
						}
					}
					SQLException result = SQLState.SQLException("commit failed:" + failed.getMessage(),
							262144);
					result.setNextException(failed);
					throw result;
				}
				break;
			default:
				break;
			}

			// Reached after every step commits, or straight away for other isolation values.
			releaseClosed();
			operations.clear();
			savepoints.clear();
		}
		finally
		{
			cleanupPending();
			state = STATE_IDLE;
		}
	}

	protected Savepoint setSavepoint(String name) throws SQLException
	{
		if (name != null)
		{
			// A named savepoint first removes an earlier entry matched by the same name; the new
			// one records the current step and cursor counts as its rollback point.
			savepoints.remove(name);
		}
		Savepoint savepoint = new Savepoint(name, operations.size(), statements.size());
		savepoints.add(savepoint);
		return savepoint;
	}

	protected void verifySavepoint(String name) throws SQLException
	{
		// Removes the savepoint matched by name without undoing any step; a missing name throws.
		if (!savepoints.remove(name))
			throw SQLState.SQLException("savepoint " + name + " not found", 262144);
	}

	protected void rollback() throws SQLException
	{
		try
		{
			// Rolls back every step; minSave 0 clears all savepoints, and cursor release starts at
			// index 0.
			rollbackRange(0, operations.size() - 1, 0, 0);
		}
		finally
		{
			// Pending listeners, row locks among them, are released whether rollback succeeds or
			// fails.
			cleanupPending();
		}
	}

	protected void rollbackTo(String name) throws SQLException
	{
		int idx = savepoints.indexOf(name);
		if (idx < 0)
			throw SQLState.SQLException("savepoint " + name + " not found", 262144);
		Savepoint savepoint = (Savepoint) savepoints.getUnchecked(idx);
		// minSave is the savepoint's own position, so it and every later savepoint are removed.
		// Example: with 5 steps and operationIndex 2, steps 4, 3 and 2 are rolled back.
		rollbackRange(savepoint.operationIndex, operations.size() - 1, idx, savepoint.statementIndex);
	}

	private void rollbackRange(int minOp, int maxOp, int minSave, int minStat) throws SQLException
	{
		state = STATE_ROLLING_BACK;
		SQLException failed = null;

		try
		{
			// Steps are removed as they are rolled back, and a failure does not stop the loop;
			// failures are chained newest first and thrown once, after savepoints and cursors are
			// trimmed.
			for (int i = maxOp; i >= minOp; i--)
			{
				TransactionStep current = (TransactionStep) operations.removeAt(i);
				try
				{
					current.rollback(false);
				}
				catch (SQLException e)
				{
					e.setNextException(failed);
					failed = e;
				}
			}

			if (minSave == 0)
				savepoints.clear();
			else
				while (savepoints.size() > minSave)
					savepoints.removeAt(savepoints.size() - 1);
			releaseFrom(minStat);
			if (failed != null)
			{
				SQLException result = SQLState.SQLException("rollback failed:" + failed.getMessage(),
						262144);
				result.setNextException(failed);
				throw result;
			}
		}
		finally
		{
			state = STATE_IDLE;
		}
	}

	public void addPendingPrepare(ValueCursor pending)
	{
		synchronized (listeners)
		{
			listeners.add(pending);
		}
	}

	public void addPendingCleanup(RecordLock pending)
	{
		synchronized (listeners)
		{
			listeners.add(pending);
		}
	}

	private void prepareAll() throws SQLException
	{
		try
		{
			for (int i = 0; i < operations.size(); i++)
			{
				TransactionStep op = (TransactionStep) operations.getUnchecked(i);
				// A ValueCursor step whose containsValue(this) is true is queued, so
				// cleanupPending later calls putValue(this) on it.
				if (op instanceof ValueCursor && ((ValueCursor) op).containsValue(this))
					addPendingPrepare((ValueCursor) op);
			}
		}
		catch (SQLException failed)
		{
			// Listeners queued so far are released before the wrapped exception is thrown.
			cleanupPending();
			SQLException result = SQLState.SQLException("prepare failed:" + failed.getMessage(),
					262144);
			result.setNextException(failed);
			throw result;
		}
	}

	private void cleanupPending()
	{
		synchronized (listeners)
		{
			// Drains from the end, removing each entry before its call; a failing putValue or
			// unlock is ignored, so the remaining entries are still processed.
			for (int i = listeners.size() - 1; i >= 0; i--)
			{
				try
				{
					Object obj = listeners.removeAt(i);
					if (obj instanceof ValueCursor)
						((ValueCursor) obj).putValue(this);
					else if (obj instanceof RecordLock)
						((RecordLock) obj).unlock();
				}
				catch (SQLException ignored)
				{
				}
			}
		}
	}

	public void cacheQuery(CachedQuery cq) throws SQLException
	{
		// Stored under cq.getKey(), the key that getCachedQuery uses for lookup.
		queryCache.put(cq.getKey(), cq);
	}

	protected CachedQuery getCachedQuery(String raf)
	{
		return (CachedQuery) queryCache.get(raf);
	}
}
