/*
 * RowState for a parent CacheHolder, carrying an extra integer index.
 */
package com.valsalia.sql;

class TableBase extends RowState {
	protected int index;
	protected TableBase(CacheHolder parent, int index)
	{
		super(parent);
		this.index = index;
	}
}
