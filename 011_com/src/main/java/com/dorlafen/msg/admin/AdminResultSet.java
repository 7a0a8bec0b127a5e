package com.dorlafen.msg.admin;

import com.dorlafen.msg.MessageHeader;
import com.dorlafen.msg.MessageResultSet;
import com.dorlafen.msg.StatementBase;

import java.sql.SQLException;
import java.util.Vector;

/**
 * AdminResultSet
 */
public class AdminResultSet extends MessageResultSet
{
	/**
	 * designates whether this result set is closed.
	 */
	private boolean closed = false;

	/**
	 * Constructor. Each result set is constructed with its owner.
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param properties
	 * @param owner the owning statement
	 */
	public AdminResultSet(int resultSetType,
		int resultSetConcurrency, MessageHeader properties, StatementBase owner)
	{
		super(resultSetType, resultSetConcurrency,
			properties, owner);
	}

	/**
	 * Tells if this resultset is closed.
	 */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Closes this resultset once and notifies its owner, if any.
	 * @exception SQLException if the notification fails
	 */
	public void close() throws SQLException
	{
		// The flag makes close idempotent. It is set before the owner is notified with event 201,
		// so repeated or re-entrant calls notify at most once.
		if (!closed)
		{
			closed = true;
			if (owner != null)
			{
				notifyEvent(201, this);
			}
		}
	}

	/**
	 * Does nothing for admin result sets.
	 */
	public void addRows(Vector rows)
	{
	}
}
