package com.valsalia.sql;

public class IntArrayBuffer extends BufferBase {
	protected int[] list0;

	protected IntArrayBuffer(int initstart, int downstep, int upstep) {
		super(initstart, downstep, upstep);
		// Starts with initstart zeroed slots. A negative initstart throws
		// NegativeArraySizeException.
		list0 = new int[initstart];
	}

	@Override
	protected int getRowStart(int i) {
		return list0[i];
	}

	@Override
	protected void writeRange(int i, int offset) {
		list0[i] = offset;
	}
}
