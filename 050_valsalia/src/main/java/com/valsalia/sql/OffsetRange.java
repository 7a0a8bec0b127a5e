/*
 * Row holder whose row numbers are computed from a base and are not stored per slot.
 */
package com.valsalia.sql;

/**
 * 继承于IntIndexBase，抽象表中的一行记录，
 * 但是它的索引值比较特殊，它并不记录具体的
 * 记录到索引信息，仅仅是一个偏移量
 */

public class OffsetRange extends IntIndexBase {
	protected int base = 0;//行号

	
	public OffsetRange(int rows, int columns) {
		super(rows,columns);
	}

	@Override
	protected int toRowNumber(int ordinal){
		return base + ordinal;
	}
	@Override
	protected void setOffset(int cursor, int boundary){
		// Chosen so that toRowNumber(cursor) equals boundary, since base + cursor = boundary.
		base = boundary - cursor;
	}
}
