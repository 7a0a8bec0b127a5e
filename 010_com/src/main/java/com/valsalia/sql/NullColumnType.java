/*
 * Statement with fixed type code 148 whose target is always null.
 */
package com.valsalia.sql;

class NullColumnType extends SqlStatement
{
	@Override
	protected Object getTarget()
	{
	    return null;
	}

	protected NullColumnType()
	{
	    type = 148;
	}
}
