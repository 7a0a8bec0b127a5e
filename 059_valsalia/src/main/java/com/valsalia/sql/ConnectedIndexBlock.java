/*
 * A Dialect whose constructor installs an OracleUserContainer, built from its dialect name and
 * connection, as delegate.
 */
package com.valsalia.sql;

import com.valsalia.sql.metadata.OracleUserContainer;

import java.sql.Connection;

public class ConnectedIndexBlock extends Dialect
{
	protected ConnectedIndexBlock(Connection connection)
	{
		super(connection);
		delegate = new OracleUserContainer(getDialectName(), connection);
	}
}
