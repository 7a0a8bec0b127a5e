package com.valsalia.sql;

public abstract class Cursor
extends BaseRowStore
{
	public byte[] data=null;

	public Cursor(
		int originalsize,
		int rows,
		int length)
	{
		super(originalsize,rows,length);
		// One buffer holds originalsize rows of length bytes each.
		this.data=new byte[originalsize*length];
	}

	protected void setBytes(
		int row,
		byte[] data)
	{
		// Copies exactly rowLength (mode) bytes into the row's slot. For row 2 with rowLength 10, the
		// copy starts at offset 20, and the source must hold at least rowLength bytes.
		System.arraycopy(
		data,0,this.data,row*mode,this.mode);
		setRowState(row,1);
	}
}
