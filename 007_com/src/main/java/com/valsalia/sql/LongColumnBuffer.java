/*
 * A packed row with one int slot per row, each set to base when the buffer is built.
 */
package com.valsalia.sql;

public class LongColumnBuffer extends PackedRow{
  public int[] longValues=null;

  public LongColumnBuffer(int len,int[] types,int base){
    super(len,types,base);
    longValues=new int[len];
    for(int i=0;i<len;i++)longValues[i]=base;
  }

	public void copyFrom(ResultStore other) {
	  // Each side is indexed by its own getCount(), and other must be a LongColumnBuffer.
	  longValues[getCount()]=((LongColumnBuffer)other).longValues[other.getCount()];		
	}
}
