package com.valsalia.global;

public final class ByteUtil {
	private ByteUtil() {
	}

	public static short toUnsigned(byte b) {
		return (short) (b & 0xff);
	}
}
