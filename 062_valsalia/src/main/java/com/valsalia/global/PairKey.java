/*
 * Keys an entry by an owning CacheKey instance and a position: equals compares the owner by
 * identity and the position by value. The stored hash is not read by equals or hashCode.
 */
package com.valsalia.global;

class PairKey {
    protected CacheKey owner;
    protected int position;
    protected int hash;

    protected PairKey(CacheKey cacheKey, int i, int i2) {
        this.owner = cacheKey;
        this.position = i;
        this.hash = i2;
    }

    public boolean equals(Object obj) {
        if (obj instanceof PairKey) {
            PairKey pairKey = (PairKey) obj;
            return this.owner == pairKey.owner && this.position == pairKey.position;
        }
        return false;
    }

    /**
     * Derived from the owner instance and position, consistent with equals.
     */
    public int hashCode() {
        return System.identityHashCode(this.owner) ^ this.position;
    }
}
