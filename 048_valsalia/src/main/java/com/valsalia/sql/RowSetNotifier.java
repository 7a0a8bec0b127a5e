package com.valsalia.sql;

import com.valsalia.util.ObjectList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * notify change event to javax.sql.RowSetListener. This is a support class for
 * subclasses to implement resultSet support for JDBC rowset.
 */

public class RowSetNotifier
{
	private ObjectList listeners = ObjectList.newLinkedList();
	private RowSet rowSet = null;

	public RowSetNotifier(RowSet rowSet)
	{
		this.rowSet = rowSet;
	}

	/**
	 * Adds a listener to be notified about cursor, row and rowset change
	 * events.
	 * 
	 * @see RowSet#addRowSetListener(RowSetListener listener)
	 */
	public void addRowSetListener(RowSetListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Removes a RowSetListener added earlier with addRowSetListener(). Otherwise,
	 * nothing to do.
	 * 
	 * @see RowSet#removeRowSetListener(RowSetListener listener)
	 */
	public void removeRowSetListener(RowSetListener listener)
	{
		listeners.remove(listener);
	}

	public void notifyCursorMoved()
	{
		RowSetEvent event = new RowSetEvent(this.rowSet);
		// Listeners are called from the last added to the first, each with a new event whose
		// source is the row set. The same reverse order applies in the two methods below.
		for (int i = listeners.size() - 1; i >= 0; i--)
			((RowSetListener) listeners.get(i)).cursorMoved(event);
	}

	public void notifyRowChanged()
	{
		RowSetEvent event = new RowSetEvent(this.rowSet);
		for (int i = listeners.size() - 1; i >= 0; i--)
			((RowSetListener) listeners.get(i)).rowChanged(event);
	}

	public void notifyRowSetChanged()
	{
		RowSetEvent event = new RowSetEvent(this.rowSet);
		for (int i = listeners.size() - 1; i >= 0; i--)
			((RowSetListener) listeners.get(i)).rowSetChanged(event);
	}
}
