/*
 * Statement node with type code 80, carrying a source column name and a Boolean flag that may be
 * null.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

class OptionHolder extends AbstractStatement
{
	protected ColumnName source;
	protected Boolean flag;

	protected OptionHolder(ColumnName source, Boolean flag)
	{
		type = 80;
		this.source = source;
		this.flag = flag;
	}
}
