package com.valsalia.sql.metadata2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one SQL statement on a connection and closes what it opened.
 */
public class JdbcUtil
{
	private JdbcUtil()
	{
	}

	/**
	 * Runs the query and hands each row of its result to the reader, in order.
	 */
	public static void query(Connection connection, String sql, ResultSetReader reader) throws SQLException
	{
		Statement statement = connection.createStatement();
		try
		{
			ResultSet rset = statement.executeQuery(sql);
			try
			{
				while (rset.next())
				{
					reader.read(rset);
				}
			}
			finally
			{
				rset.close();
			}
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Runs the statement and returns its update count, or -1 when it fails.
	 */
	public static int execute(Connection connection, String sql)
	{
		try
		{
			Statement statement = connection.createStatement();
			try
			{
				statement.execute(sql);
				return Math.max(statement.getUpdateCount(), 0);
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}
