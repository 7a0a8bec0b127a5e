package com.valsalia.sql;

/**
 * A value that holds a Boolean together with a String.
 *
 */
class BooleanStringValue extends TypedValue
{
	protected BooleanStringValue(Boolean aValue, String aTxt)
	{
		// Every instance carries type code 7 along with both values.
		super(7, aValue, aTxt);
	}
}
