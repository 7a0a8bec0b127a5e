/*
 * Wraps a byte array as a hash key whose hash code is the caller-supplied hash field, not one
 * computed from the bytes.
 */
package com.dorlafen.global;

public class BytesKey {
	private byte[] bytes;
	public int hash;
	public int mark;

	public byte[] getBytes() {
		return bytes;
	}

	public BytesKey(byte[] bytes, int hash, int mark) {
		super();
		this.bytes = bytes;
		this.hash = hash;
		this.mark = mark;
	}

	public int hashCode() {
		return hash;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof BytesKey) {
			final BytesKey bk = (BytesKey) obj;
			// Equal only when hash, bytes and mark all agree, with hash checked first.
			return this.hash == bk.hash && ArrayUtil.bytesEqual(this.bytes, bk.bytes) && this.mark == bk.mark;
		}
		return false;
	}

}
