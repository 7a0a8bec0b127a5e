/*
 * Keeps one int start offset per row in a plain array sized initstart, serving BufferBase's
 * getRowStart and writeRange hooks.
 */
package com.valsalia.sql;

public class IntArrayBuffer extends BufferBase {
	protected int[] rowStarts;

	protected IntArrayBuffer(int initstart, int downstep, int upstep) {
		super(initstart, downstep, upstep);
		rowStarts = new int[initstart];
	}

	@Override
	protected int getRowStart(int i) {
		return rowStarts[i];
	}

	@Override
	protected void writeRange(int i, int offset) {
		rowStarts[i] = offset;
	}
}
