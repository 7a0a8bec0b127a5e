package com.valsalia.sql;

import com.valsalia.sql.metadata.DatabaseContainer;

import java.sql.Connection;

/**
 * Dialect of any other JDBC database: read through standard metadata, databases created with
 * CREATE DATABASE.
 */
public class JdbcDialect extends Dialect
{
	protected JdbcDialect(Connection connection)
	{
		super(connection);
		delegate = new DatabaseContainer(getDialectName(), connection);
	}
}
