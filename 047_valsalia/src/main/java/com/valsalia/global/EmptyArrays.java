package com.valsalia.global;

/**
 * The shared empty arrays that trimmed values come back as, so that callers can test for "nothing
 * left" by identity (AccessTable turns them into null). Written from that caller and ArrayUtil.
 */
public final class EmptyArrays {
	private EmptyArrays() {
	}

	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
}
