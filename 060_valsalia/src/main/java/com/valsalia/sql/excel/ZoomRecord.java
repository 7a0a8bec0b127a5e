/*
 * Reads a ratio from two 2-byte fields and writes it back as a whole percent over 100.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;

class ZoomRecord extends ContinuableRecord {
	private int numerator;
	private int denominator;
	/**
	 * Integer division truncates, so 2/3 gives 66; a denominator of 0 throws ArithmeticException.
	 */
	protected int getPercent() {
		return numerator*100/denominator;
	}
	protected ZoomRecord(int sid, ByteArrayBuilder data) {
		super(sid);
		numerator=data.getInt(0, 2);
		denominator=data.getInt(2, 2);
	}
	
	protected byte[] serialize(BiffContext context) {
		byte[] result =new byte[4];
		int percent=getPercent();
		ByteUtil.putInt(percent, result, 0, 2);
		ByteUtil.putInt(100, result, 2, 2);
		return result;
	}

}
