/*
 * Keeps the registered JDBC connection and statement event listeners and delivers events to them.
 * Each list ignores duplicate registrations and is locked during every add, remove and delivery.
 * Delivery calls the closed callback when the event carries no SQLException and the error callback
 * otherwise. Subclasses decide through fireError and fireStatementError how an SQLException
 * becomes such an event.
 */
package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public abstract class ConnectionEventDispatcher
{
	protected com.valsalia.global.ObjectArrayList connectionListeners = null;
	protected com.valsalia.global.ObjectArrayList statementListeners = null;

	public ConnectionEventDispatcher()
	{
		connectionListeners = new com.valsalia.global.ObjectArrayList();
		statementListeners = new com.valsalia.global.ObjectArrayList();
	}

	/**
	 * Locks both this object and the list; a listener already present is not added again.
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener listener)
	{
		synchronized (connectionListeners)
		{
			if (!connectionListeners.contains(listener))
			{
				connectionListeners.add(listener);
			}
		}
	}

	public synchronized void removeConnectionEventListener(ConnectionEventListener listener)
	{
		synchronized (connectionListeners)
		{
			connectionListeners.removeObject(listener);
		}
	}

	abstract protected void fireError(SQLException sqle);

	/**
	 * Listeners are called in registration order while the list is locked, and each gets either
	 * connectionClosed or connectionErrorOccurred depending on whether the event holds an
	 * exception.
	 */
	protected void fireConnectionEvent(ConnectionEvent event)
	{
		SQLException sqle = event.getSQLException();
		synchronized (connectionListeners)
		{
			for (int i = 0; i < connectionListeners.size(); i++)
			{
				ConnectionEventListener listener = (ConnectionEventListener) connectionListeners
					.getElement(i);
				if (sqle == null)
				{
					listener.connectionClosed(event);
				}
				else
				{
					listener.connectionErrorOccurred(event);
				}
			}
		}
	}

	/**
	 * Unlike the connection listener methods, only the list is locked here, not this object.
	 */
	public void addStatementEventListener(StatementEventListener listener)
	{
		synchronized (statementListeners)
		{
			if (!statementListeners.contains(listener))
			{
				statementListeners.add(listener);
			}
		}
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
		synchronized (statementListeners)
		{
			statementListeners.removeObject(listener);
		}
	}

	abstract protected void fireStatementError(PreparedStatement ps, SQLException sqle);

	protected void fireStatementEvent(StatementEvent event)
	{
		SQLException sqle = event.getSQLException();
		synchronized (statementListeners)
		{
			for (int i = 0; i < statementListeners.size(); i++)
			{
				StatementEventListener listener = (StatementEventListener) statementListeners
					.getElement(i);
				if (sqle == null)
				{
					listener.statementClosed(event);
				}
				else
				{
					listener.statementErrorOccurred(event);
				}
			}
		}
	}
}
