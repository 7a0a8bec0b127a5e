package com.valsalia.sql.common;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * The java.sql.Savepoint a connection hands out for a savepoint of its transaction.
 */
public class SavepointFactory
{
	public static Savepoint create(final int id,final String name)
	{
		return new Savepoint()
		{
			/** A named savepoint has no id. */
			public int getSavepointId() throws SQLException
			{
				if(name!=null) throw new SQLException("A named savepoint has no id.");
				return id;
			}

			/** A savepoint made without a name has none. */
			public String getSavepointName() throws SQLException
			{
				if(name==null) throw new SQLException("An unnamed savepoint has no name.");
				return name;
			}

			public String toString()
			{
				return name==null ? String.valueOf(id) : name;
			}
		};
	}
}
