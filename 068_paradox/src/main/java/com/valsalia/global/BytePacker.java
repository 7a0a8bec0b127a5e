package com.valsalia.global;

public final class BytePacker {
	private BytePacker() {
	}

	/** Stores value in length little-endian bytes at offset. */
	public static void packInt(int value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}
}
