/*
 * Column ids paired by position with their values.
 */
package com.valsalia.sql;

/**
 * 为记录列编号及记录值数组。<br>
 */
public abstract class IndexedValues
implements com.valsalia.global.BufferAppendable
{	
	public int[] columnIds;
	public Object[] values = null; 
}
