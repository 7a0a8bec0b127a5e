/*
 * Key whose equality and hash come only from id, so nonce and digest never affect map lookups.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;

public class ByteArrayKey {
	/**
	 * Public and mutable: changing id while the key sits in a hash map breaks its lookup there.
	 */
	public byte[] id;
		
	public final byte[] nonce;

	public byte[] digest;

	public ByteArrayKey(byte[] id, byte[] nonce, byte[] digest) {
		this.id = id;
		this.nonce = BinarySearch.copy(nonce);
		this.digest = BinarySearch.copy(digest);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ByteArrayKey) {
			return BinarySearch.isEqual(id, ((ByteArrayKey) obj).id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(id);
	}
}
