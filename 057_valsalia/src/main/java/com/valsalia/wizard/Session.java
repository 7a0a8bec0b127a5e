package com.valsalia.wizard;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The wizard's session on the source database: the connection it browses while the steps run.
 */
public class Session
{

	public enum State
	{
		ACTIVE, CLOSED;

		public boolean isActive()
		{
			return this == ACTIVE;
		}
	}

	private final Connection connection;

	private State state = State.ACTIVE;

	public Session(Connection connection)
	{
		this.connection = connection;
	}

	public State getState()
	{
		return state;
	}

	public void close() throws SQLException
	{
		state = State.CLOSED;
		connection.close();
	}

}
