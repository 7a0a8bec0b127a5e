package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

/**
 * <P/>A key number with a left and a right byte array. Equality is decided by
 * the key number only.</P>
 */
public class CompositeKey {

	public int key;
	public final byte[] leftBytes;
	public byte[] rightBytes;

	/**
	 * Construct a composite key from copies of the given arrays.
	 * 
	 * @param key
	 *            The key number.
	 * @param leftKey
	 *            A left key.
	 * @param rightKey
	 *            A right key.
	 */
	public CompositeKey(int key, byte[] leftKey, byte[] rightKey) {
		this.key = key;
		this.leftBytes = ArrayUtil.copyOf(leftKey);
		this.rightBytes = ArrayUtil.copyOf(rightKey);
	}

	/**
	 * Compare equality of this key with given one.
	 */

	public boolean equals(Object obj) {
		if (obj instanceof CompositeKey) {
			// Only the key number is compared, so keys with the same number but different
			// leftBytes or rightBytes are equal.
			return key == ((CompositeKey)obj).key;
		}
		return false;
	}

	public int hashCode() {
		return key;
	}
}
