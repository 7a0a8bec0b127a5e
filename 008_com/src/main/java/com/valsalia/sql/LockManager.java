package com.valsalia.sql;

import java.sql.SQLException;

public class LockManager
{
	protected			  long								  lockId;
	private				  AbstractTable						  connection;
	protected			  com.dorlafen.global.ObjectArrayList			  pendingTasks = new com.dorlafen.global.ObjectArrayList ();
	protected			  com.dorlafen.global.ObjectHashMap						  pendingByKey = new com.dorlafen.global.ObjectHashMap ();
	private				  com.dorlafen.global.ObjectHashMap						  lockedKeys = new com.dorlafen.global.ObjectHashMap (16);
	private				  com.dorlafen.global.LinkedObjectList						  waitQueue = new com.dorlafen.global.LinkedObjectList ();
	/** The isolation level the cursors run at; under 2, 4 and 8 a change waits for the row's lock. */
	public				  int									  lockType;
	/** 0 while changes are not committed one by one: they are then kept as pending rows. */
	public				  int									  commitMode;
	/** The connection whose own context it is (BaseConnection.sessionState); null for a table's. */
	BaseConnection										  database;
	/** The session variables registered in the context, by name. */
	protected			  com.dorlafen.global.ObjectHashMap						  variables = new com.dorlafen.global.ObjectHashMap ();

	protected final long								  getLockId				()
	{
		return				lockId;
	}

	/** A connection's own context (BaseConnection.sessionState), on no table: its session variables and the level its statements run at. */
	public												  LockManager			()
	{
	}

	/** Keeps a session variable of the connection under its name. */
	public void											  register				(TypedValue variable)
	{
		variables.put (variable.getNode ().toString (), variable);
	}

	public												  LockManager			(AbstractTable connection) throws SQLException
	{
		this.connection = connection;
		// The table's row count when the other cursors are handed the pending rows: the rows past
		// it are the writing cursor's own until they are committed, and the others leave them out.
		lockId = connection.getRowCount (true, 3000);
	}

	protected boolean									  isIdle				()
	{
		synchronized (pendingTasks)
		{
			return				pendingTasks.size () == 0;
		}
	}

	public void										  addPending			(FieldValue tw)
	{
		Object so = tw.getKey ();
		synchronized (pendingTasks)
		{
			// Tasks on no row yet (row id 0 or a temporary one) and keys already pending are skipped,
			// so each key has at most one pending task. pendingByKey mirrors pendingTasks under
			// the pendingTasks lock.
			if (tw.longValue () <= 0 || tw.isAppended () || pendingByKey.lookup (so) != null)
				return;

			pendingTasks.append (tw);
			pendingByKey.put (so, tw);
		}
	}

	protected void										  lockKey				(Object key)
	{
		synchronized (lockedKeys)
		{
			lockedKeys.put (key, key);
		}
	}

	protected boolean									  isLocked				(Object key)
	{
		return lockedKeys.lookup (key) != null;
	}

	protected void										  enqueueWaiter			(RowVisitorTarget waiter)
	{
		synchronized (waitQueue)
		{
			waitQueue.append (waiter);
		}
	}

	protected void										  releaseWaiter			(RowVisitorTarget waiter)
	{
		synchronized (waitQueue)
		{
			waitQueue.indexOf (waiter);
			// When the last waiter leaves, this manager removes itself as a listener.
			if (waitQueue.size () == 0)
				connection.removeListener (this);
		}
	}
}
