package com.valsalia.sql;

/**
 * Represents a typed Flaged text using internally
 */
class TypedTextFlag extends ExpressionBase
{

	protected String text2;
	/**
	 * This is a Boolean, not a boolean, so it may also be null.
	 */
	protected Boolean enabled;

	protected TypedTextFlag(String text,Boolean enabled)
	{
		type = 6;
		this.text2 = text;
		this.enabled = enabled;
	}

}
