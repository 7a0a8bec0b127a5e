/*
 * ValueCursor base that exposes the current row's values and keys as public arrays.
 */
package com.valsalia.sql;

abstract class RowBuffer extends ValueCursor
{
	public Object[] rowValues;

	public Object[] rowKeys;
}
