package com.valsalia.value;

public class ValueBuffer {

	// current row
	public int rowIndex = 0;

	/**
	 * array of bytes
	 */
	public byte[][] byteRows;

	/**
	 * array of saved object
	 */
	public Object[][] objectRows;

	// //
	// ** interface
	// //

	/**
	 * returns the value at index in the current row
	 */
	public Object getValue(int index) {
		// Reads from the row selected by rowIndex. After clear() the arrays are null until they
		// are set again.
		return objectRows[rowIndex][index];
	}

	public void clear() {
		byteRows = null;
		objectRows = null;
	}

	protected void finalize() {
		clear();
	}
}
