package com.valsalia.sql;

/**
 * A blob named by the row it is in (AbstractTableCursor.appendBlobArgs puts one after a call's
 * arguments): the cursor's saved position of the row, and whether the cursor was past its end
 * there. Written from AbstractTableCursor.
 */
public class BlobLocator {
	public final byte[] rowState;
	public final boolean endOfData;

	public BlobLocator(byte[] rowState, boolean endOfData) {
		this.rowState = rowState;
		this.endOfData = endOfData;
	}
}
