package com.valsalia.sql;

import com.valsalia.util.ByteArrays;

import java.util.Comparator;

/**
 * How the keys of an index sort. Keys are stored so that their unsigned bytes sort in key order
 * (numbers with the sign bit flipped, text as sort keys), whatever the key type.
 */
public final class KeyTypes {
	private static final Comparator<byte[]> UNSIGNED = new Comparator<byte[]>() {
		public int compare(byte[] a, byte[] b) {
			return ByteArrays.compare(a, 0, a.length, b, 0, b.length);
		}
	};

	private KeyTypes() {
	}

	public static Comparator<byte[]> forKeyType(int keyType) {
		return UNSIGNED;
	}
}
