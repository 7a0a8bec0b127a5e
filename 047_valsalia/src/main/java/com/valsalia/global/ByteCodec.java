package com.valsalia.global;

/**
 * Integers stored most significant byte first, as the index entries' page pointers are (the page
 * headers' little-endian values go through BigEndianWriter). Written from IndexPage's calls.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	public static int readInt(byte[] data, int offset, int length) {
		int v = 0;
		for (int i = 0; i < length; i++)
			v = (v << 8) | (data[offset + i] & 0xFF);
		return v;
	}

	public static void writeInt(int value, byte[] data, int offset, int length) {
		for (int i = length - 1; i >= 0; i--) {
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}
}
