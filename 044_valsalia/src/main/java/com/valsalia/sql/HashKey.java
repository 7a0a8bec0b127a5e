/*
 * A key made of a hash plus prefix and suffix byte arrays. Equality and hashCode look only at the
 * hash contents, so keys with equal hashes match whatever their prefix or suffix.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.util.Arrays;

public class HashKey {
	public byte[] hash;
	public final byte[] prefix;
	public byte[] suffix;

	public HashKey(byte[] hash, byte[] prefix, byte[] suffix) {
		this.hash = hash;
		this.prefix = ArrayUtil.copyOf(prefix);
		this.suffix = ArrayUtil.copyOf(suffix);
	}

	public boolean equals(Object another) {
		if (!(another instanceof HashKey))
			return false;
		return ArrayUtil.compare(hash, ((HashKey) another).hash) == 0;
	}

	public int hashCode() {
		return Arrays.hashCode(hash);
	}
}
