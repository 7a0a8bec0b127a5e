package com.valsalia.sql;

/** Grid buffer whose cells are held in one byte array. */
public abstract class ByteBlock extends GridBuffer
{
    public byte[] buffer=null;
    public ByteBlock(int row,int col,int singleSize)
    {
	super(row,col,singleSize);
	// Holds row*singleSize bytes, so 100 rows of 16 bytes take 1600. col does not enter the size.
	buffer=new byte[row*singleSize];
    }
}
