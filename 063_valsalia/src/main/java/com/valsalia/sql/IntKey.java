/*
 * Key identified only by id: equals compares ids and hashCode is the id itself, so the key bytes
 * and padding take no part in lookups.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

public class IntKey {
	public int id;
	public byte[] keyPadding;
	public final byte[] key;
	public IntKey(int id, byte[] key, byte[] padding) {
		this.id = id;
		this.key = ArrayUtils.copyBytes(key);
		this.keyPadding = ArrayUtils.copyBytes(padding);
	}
	public boolean equals(Object obj) {
		if (obj instanceof IntKey)
			return id == ((IntKey)obj).id;
		else
			return false;
	}
	public int hashCode() {
		return id;
	}
}
