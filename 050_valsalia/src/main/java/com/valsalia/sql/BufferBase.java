/*
 * Stores fixed-width rows in one byte array, rowSize bytes apart, with each row's used length in
 * lengths; subclasses give where a row starts and how a range is written.
 */
package com.valsalia.sql;

public abstract class BufferBase extends BufferKey {

    public int rowSize;
	public byte [] data=null;
	public int[] lengths = null;

    public BufferBase (int size,int fieldcount,int rowsize) {
        super(size,fieldcount);
        this.rowSize = rowsize;
        // Row r starts at r*rowSize: rowsize 8 and size 4 give 32 bytes, with row 2 at offset 16.
        data = new byte[rowsize*size];
		lengths = new int[size];
		/* set default lengths */
        for(int row=0;row<size;row++) lengths[row]=rowsize;
    }
    
    /* copies a row's bytes and records their length */
    protected void setRow(int row,byte[] ccc) {
		System.arraycopy(ccc, 0, data, row*this.rowSize, ccc.length);
		lengths[row] = ccc.length;
    	setRowState(row,1);
    }
    
    protected abstract int getRowStart(int i);
    
    protected abstract void writeRange(int from, int to);
    
    protected void copyFrom(BufferBase bb) {
		// Makes this buffer a one-row copy of bb's first row: bytes, length, marks and flags.
		this.firstRow=0;
		this.rowCount=1;
		this.writeRange(0,bb.getRowStart(0));
		System.arraycopy(bb.data,0,this.data,0,this.rowSize);
		this.lengths[0]=bb.lengths[0];
		System.arraycopy(bb.rowMarks[0],0,this.rowMarks[0],0,this.rowMarks[0].length);
		System.arraycopy(bb.rowFlags[0],0,this.rowFlags[0],0,this.rowFlags[0].length);
    }

}
