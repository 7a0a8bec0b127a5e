package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

/** an object consisting of another object and a flag. */
class FlaggedExpression extends BaseIndex
{
	/** The referred object. */
	protected ConnectionInfo operand;

	/** The flag, may be null. */
	protected Boolean flag;

	/** constructor */
	protected FlaggedExpression(ConnectionInfo cursor, Boolean f)
	{
		// The kind tag marks this node, and the flag may remain null.
		type = 40 + 35; // FlaggedExpression
		operand = cursor;
		flag = f;
	}
}
