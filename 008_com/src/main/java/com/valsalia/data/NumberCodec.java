package com.valsalia.data;

import com.dorlafen.global.ByteCodec;

/**
 * The bytes of a number as an index key is built from: the eight bytes of the double, most significant first.
 * IndexTag and FileTable then set the top bit of a positive number's bytes and invert a negative one's, so the
 * keys sort as the numbers do.
 */
public final class NumberCodec {

	private NumberCodec() {
	}

	public static byte[] toBytes(double value) {
		return ByteCodec.toBytes(Double.doubleToLongBits(value));
	}
}
