package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;

/**
 * What one execution of a parsed statement works on: the statement, the parameter rows it was
 * given and the tables it reads (a join's member tables, the target of an UPDATE; none for a bare
 * value). Written from its callers: AbstractConnection creates one per cached plan and releases it
 * when the build fails, JoinTable keeps its member tables here, StatementState extends it.
 */
class StatementContext
{
	protected transient BaseStatement statement;
	protected transient RowBuffer rowBuffer;
	protected transient AbstractResultSet[] tables;

	protected StatementContext(BaseStatement statement, RowBuffer rowBuffer)
	{
		this.statement = statement;
		this.rowBuffer = rowBuffer;
	}

	/**
	 * Closes the rows of every table with the given mode and drops the references.
	 */
	protected void release(int mode)
	{
		if (tables != null)
		{
			for (int i = 0; i < tables.length; i++)
			{
				if (tables[i] != null)
				{
					try
					{
						tables[i].closeRows(mode);
					}
					catch (java.sql.SQLException e)
					{
						// Releasing goes on with the other tables.
					}
					tables[i] = null;
				}
			}
			tables = null;
		}
		statement = null;
		rowBuffer = null;
	}
}
