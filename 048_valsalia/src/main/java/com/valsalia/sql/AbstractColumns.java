package com.valsalia.sql;

/**
 * Abstract query result column description
 */

abstract class AbstractColumns
{
	/**
	 * Set by subclasses; SelectColumns always uses 57.
	 */
	protected int kind;
	protected ExprNode[] items;
	protected ResultReader[] cursors;
}
