/*
 * Zoom record holding a ratio as a numerator and a denominator, written back as a whole percent
 * over 100.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * Zoom Block
 */
class ZoomRecord extends StringRecordBase
{
	private int numerator;
	private int denominator;

	/*
	 * Zoom in percent
	 */
	protected int getZoomPercent() {
		return numerator*100 / denominator;
	}

	protected ZoomRecord(int rt, SerialBuffer buf) {

		super(rt);
		numerator = buf.getUnsignedLittleEndian(0, 2);
		denominator = buf.getUnsignedLittleEndian(2, 2);
	}

	protected byte[] serialize(WriteContext ctx) {
		byte[] buf = new byte[4];
		int n, d;
		// Integer division drops the fraction, so 1/3 is written as 33/100 and 3/4 as 75/100.
		n = getZoomPercent();
		d = 100;
		ByteCodec.copyTo(n, buf, 0, 2);
		ByteCodec.copyTo(d, buf, 2, 2);
		return buf;
	}
}
