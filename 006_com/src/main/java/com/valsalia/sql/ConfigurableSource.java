package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A result set whose concurrency can be set after it is built; a set combined with another is
 * configured read-only.
 */
interface ConfigurableSource
{
	public void configure(int concurrency) throws SQLException;
}
