/*
 * Holds one byte array per row in buffers, preallocated to length b when b is positive and left as
 * empty slots otherwise; setRow stores one row and then passes that single row to markRange.
 */
package com.valsalia.sql;

/**
 * Row buffer holding a byte array per row.
 */
public class ByteRowBuffer extends BaseBuffer {
    public byte[][] rows = null;
    public byte[][] buffers = null;

    public ByteRowBuffer(int rows, int columns, int b) {
	super(rows, columns, b);
	this.rows = new byte[rows][];
	if (b > 0)
	    this.buffers = new byte[rows][b];
	else
	    this.buffers = new byte[rows][];
    }

    protected void setRow(int iRow, byte[] rowData) {
	// When sectorSize is positive, exactly sectorSize bytes go into the existing row array, so a
	// rowData shorter than that makes System.arraycopy throw.
	if (this.sectorSize > 0) {//fixed-length buffers: copy in place
	    System.arraycopy(rowData, 0, this.buffers[iRow], 0, this.sectorSize);
	} else {
	    this.buffers[iRow] = com.valsalia.global.ArrayUtils.copyBytes(rowData);
	}
	markRange(iRow, 1);
    }
}
