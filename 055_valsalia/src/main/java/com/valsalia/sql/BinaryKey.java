package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

/**
 * The {@code BinaryKey} is responsible from relations
 * of the part of binary key and the binary key array parameters.
 */
public class BinaryKey {

    /**
	 * The key part of the binary key.
	 */
    public byte[] keyBytes;

    /**
     * The key parameters for generating of the binary key.
     */
    public final Object[] keyParams;

    /**
     * Additional parameters of the binary key.
     */
    public Object[] auxParams;

    /**
     * Creating and initializing a newly allocated constructor of the {@code BinaryKey} object.
     *
     * @param keyBytes The key part of the binary key.
     * @param keyParams The key parameters for generating of the binary key.
     * @param auxParams Additional parameters of the binary key.
     */
    public BinaryKey(byte[] keyBytes, Object[] keyParams, Object[] auxParams) {
        // keyBytes is kept as the caller's array, so later changes to it show up in this key.
        this.keyBytes = keyBytes;
        this.keyParams = ArrayUtil.copyOf(keyParams);
        this.auxParams = ArrayUtil.copyOf(auxParams);
    }

    /**
     * Returns {@code true} if the specified object is equal to the instance,
     * else {@code false}.
     *
     * @param o The {@code Object} to compare to this {@code BinaryKey}.
     *
     * @return Returns {@code true} if the specified object is equal,
     * else {@code false}.
     */
    public boolean equals(Object o) {
        // Only keyBytes decide equality, so keys with equal bytes but different keyParams or
        // auxParams are equal.
        if (o instanceof BinaryKey) {
            return  ArrayUtil.compareBytes(keyBytes, ((BinaryKey) o).keyBytes)==0;
        }
        return false;
    }

    /**
     * Returns a hash code based on the key part of the binary key.
     *
     * @return The hash code of this {@code BinaryKey}.
     */
    public int hashCode() {
        return java.util.Arrays.hashCode(keyBytes);
    }
}
