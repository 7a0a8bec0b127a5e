/*
 * Record buffer whose row number is rowOffset plus an index; setColumnSize stores rowOffset as i
 * minus size.
 */
package com.valsalia.sql;

/**
 * 以起始行号加偏移得到行号的记录缓冲。
 */
public class PageCursor extends RecordBuffer
{
	protected int rowOffset=0;
	public PageCursor(int rowCount,int columnCount)
	{
		super(rowCount,columnCount);
	}
	protected int getColumnSize(int i) {
		return rowOffset+i;
	}
	protected void setColumnSize(int size, int i) {
		rowOffset=i-size;
	}
}
