/*
 * Clause of kind 8 that pairs a column reference with a Boolean flag, which may be null.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class ColumnOption extends Clause
{
	protected TableInfo columnRef;
	protected Boolean flagValue;

	protected ColumnOption(TableInfo columnRef, Boolean flagValue)
	{
		this.kind = 8;
		this.columnRef = columnRef;
		this.flagValue = flagValue;
	}
}
