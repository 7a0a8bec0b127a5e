/*
 * Cursor base that adds result and row value arrays.
 */
package com.valsalia.sql;

abstract class RowBuffer extends AbstractCursor {
	public Object[] resultValues;
	public Object[] rowValues;
}
