/*
 * Keeps the RowSetListener objects registered for one RowSet and forwards cursor, row and row-set
 * change notices to them, building one RowSetEvent per notice whose source is that RowSet. Adding
 * skips null and any listener already present. Every notice calls listeners from the last
 * registered to the first while holding the list's lock.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetEventDispatcher
{
	private com.valsalia.global.ObjectArrayList	listeners	= new com.valsalia.global.ObjectArrayList();
	private RowSet					rowSet		= null;

	public RowSetEventDispatcher(RowSet rowSet)
	{
		this.rowSet = rowSet;
	}

	public void addRowSetListener(RowSetListener listener)
	{
		if (listener != null)
			synchronized (listeners)
			{
				if (!listeners.contains(listener)) listeners.add(listener);
			}
	}

	public void removeRowSetListener(RowSetListener listener)
	{
		synchronized (listeners)
		{
			listeners.removeElement(listener);
		}
	}

	public void notifyCursorMoved()
	{
		// The size is checked before locking so that no event is built when nothing is registered;
		// the loop then re-reads the size under the lock.
		if (listeners.size() > 0)
		{
			RowSetEvent event = new RowSetEvent(rowSet);
			synchronized (listeners)
			{
				for (int i = listeners.size() - 1; i >= 0; i--)
				{
					RowSetListener listener = (RowSetListener) listeners.get(i);
					listener.cursorMoved(event);
				}
			}
		}
	}

	public void notifyRowChanged()
	{
		if (listeners.size() > 0)
		{
			RowSetEvent event = new RowSetEvent(rowSet);
			synchronized (listeners)
			{
				for (int i = listeners.size() - 1; i >= 0; i--)
				{
					RowSetListener listener = (RowSetListener) listeners.get(i);
					listener.rowChanged(event);
				}
			}
		}
	}

	public void notifyRowSetChanged()
	{
		if (listeners.size() > 0)
		{
			RowSetEvent event = new RowSetEvent(rowSet);
			synchronized (listeners)
			{
				for (int i = listeners.size() - 1; i >= 0; i--)
				{
					RowSetListener listener = (RowSetListener) listeners.get(i);
					listener.rowSetChanged(event);
				}
			}
		}
	}
}
