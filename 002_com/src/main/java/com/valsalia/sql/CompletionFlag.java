package com.valsalia.sql;

import java.sql.SQLException;

/**
 * holds a value read from a statement; ready while it is zero
 */
class CompletionFlag
	extends Operation
{
	/**
	 * After apply() the flag holds the statement position and stays there until reset(). isReady()
	 * is true only while it is zero.
	 */
	int flag;

	protected void apply(SqlStatement ss) throws SQLException
	{
		flag = ss.getCount();
	}

	protected void reset()
	{
		flag = 0;
	}

	protected boolean isReady()
	{
		return flag == 0;
	}


}
