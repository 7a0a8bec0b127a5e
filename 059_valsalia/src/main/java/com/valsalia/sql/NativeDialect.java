package com.valsalia.sql;

import com.valsalia.sql.metadata.CatalogContainer;

import java.sql.Connection;

/**
 * Dialect of the driver family's own databases: catalogs are created with CREATE CATALOG.
 */
public class NativeDialect extends Dialect
{
	protected NativeDialect(Connection connection)
	{
		super(connection);
		delegate = new CatalogContainer(getDialectName(), connection);
	}
}
