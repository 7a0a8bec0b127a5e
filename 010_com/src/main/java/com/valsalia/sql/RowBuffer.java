/*
 * Abstract base that keeps a row's null flags and cached values, taken from a WrappedTable's nulls
 * and cachedRow, plus the record values. A fetch size of zero or less becomes 1, and finalize
 * drops all three references through releaseBuffers.
 */
package com.valsalia.sql;

abstract class RowBuffer {

	protected transient boolean[] flags;

	protected transient Object[] values=null;
	
	/**
	 *  Table record data
	 */
	protected Object[] rowValues = null;

	protected transient int rowNumber;
	
	protected transient int fetchSize;
	
	protected transient int blockSize;
	
	protected transient int position;
	
	transient short state;
		
	protected RowBuffer(WrappedTable updater, Object[] row, int trace, int fetch){
		flags = updater.nulls;
		values = updater.cachedRow;
		rowValues = row;
		rowNumber = trace;
		fetchSize = fetch > 0 ? fetch : 1;
	}
	
	@Override
	protected void finalize() {
		releaseBuffers();
	}

	protected void releaseBuffers() {
		flags = null;
		values = null;
		rowValues = null;
	}
	
}
