/*
 * Keeps two listener lists for a pooled connection, one for connection events and one for
 * statement events, and delivers each event to every registered listener. Registration ignores a
 * listener that is already present. Each fire method copies its list into an array and calls
 * listeners from that copy. An event with no SQLException gets the close callback and any other
 * event gets the error callback; subclasses supply the two error hooks.
 */
package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public abstract class PooledConnectionSupport
{
	protected com.dorlafen.global.ObjectArrayList connectionListeners = null;
	protected com.dorlafen.global.ObjectArrayList statementListeners = null;

	/**
	 * Creates the empty listener lists.
	 */
	public PooledConnectionSupport()
	{
		connectionListeners = new com.dorlafen.global.ObjectArrayList();
		statementListeners = new com.dorlafen.global.ObjectArrayList();
	}

	//  -----------------------------------------------------------------------------------
	// javax.sql.ConnectionEventListener support
	/**
	 * Register for wanted events.
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener listener)
	{
		// Locks the list itself as well as this object, so registration stays exclusive with
		// firing, which locks only the list.
		synchronized (connectionListeners)
		{
			if(!connectionListeners.contains(listener))
				connectionListeners.add(listener);
		}
	}

	/**
	 * Remove ConnectionEventListener from list.
	 */
	public synchronized void removeConnectionEventListener(ConnectionEventListener listener)
	{
		synchronized (connectionListeners)
		{
			connectionListeners.removeObject(listener);
		}
	}

	protected abstract void onConnectionError(SQLException error);

	/** Inform listeners of the event. */
	protected void fireConnectionEvent(ConnectionEvent event)
	{
		SQLException error = event.getSQLException();
		synchronized (connectionListeners)
		{
			// Iterating a copy keeps dispatch stable if a listener adds or removes listeners
			// during its callback; the lock is reentrant for the same thread.
			Object[] snapshot = new Object[connectionListeners.getSize()];
			for(int i=0; i<snapshot.length; i++)
				snapshot[i] = connectionListeners.getElement(i);
			// A null SQLException selects connectionClosed and any exception selects
			// connectionErrorOccurred.
			for(int i=0; i<snapshot.length; i++)
			{
				ConnectionEventListener l = (ConnectionEventListener)snapshot[i];

				if(error == null)
					l.connectionClosed(event);
				else
					l.connectionErrorOccurred(event);
			}
		}
	}

	//  -----------------------------------------------------------------------------------
	// javax.sql.StatementEventListener support

	/**
	 * Register for wanted events.
	 */
	public void addStatementEventListener(StatementEventListener listener)
	{
		// Unlike the connection methods, only the list is locked here, not this object.
		synchronized (statementListeners)
		{
			if(!statementListeners.contains(listener))
				statementListeners.add(listener);
		}
	}

	/**
	 * Remove StatementEventListener from list.
	 */
	public void removeStatementEventListener(StatementEventListener listener)
	{
		synchronized (statementListeners)
		{
			statementListeners.removeObject(listener);
		}
	}

	protected abstract void onStatementError(PreparedStatement stmt, SQLException error);

	/** Inform listeners of the event. */
	protected void fireStatementEvent(StatementEvent event)
	{
		SQLException error = event.getSQLException();
		synchronized (statementListeners)
		{
			// Same copy-then-dispatch order as fireConnectionEvent, choosing statementClosed or
			// statementErrorOccurred by whether the event carries an exception.
			Object[] snapshot = new Object[statementListeners.getSize()];
			for(int i=0; i<snapshot.length; i++)
				snapshot[i] = statementListeners.getElement(i);
			for(int i=0; i<snapshot.length; i++)
			{
				StatementEventListener l = (StatementEventListener)snapshot[i];

				if(error == null)
					l.statementClosed(event);
				else
					l.statementErrorOccurred(event);
			}
		}
	}
}
