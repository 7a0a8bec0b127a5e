package com.valsalia.sql;

/**
 * A key's bytes where its collation has no weight table (IndexTag's key mapping): the bytes themselves, without the
 * zero bytes that pad them. Written from IndexTag.
 */
final class NodeCodec {

	private NodeCodec() {
	}

	/** The key's bytes, trailing zeros dropped. */
	static byte[] encode(byte[] bs) {
		int n = bs.length;
		while (n > 0 && bs[n - 1] == 0)
			n--;
		return java.util.Arrays.copyOf(bs, n);
	}

	/** The key's bytes, cut to the key's length. */
	static byte[] encode(byte[] bs, int keyLength) {
		return bs.length <= keyLength ? bs : java.util.Arrays.copyOf(bs, keyLength);
	}
}
