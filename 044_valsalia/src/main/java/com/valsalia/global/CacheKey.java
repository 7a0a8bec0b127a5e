package com.valsalia.global;

/**
 * A key made of an owner and an index, plus a capacity. Only the owner
 * and the index are used for equality checks.
 */
class CacheKey {
    
    protected CacheOwner owner;
    
    protected int index;
    
    /**
     * This default is always replaced by the constructor argument.
     */
    protected int capacity = 1000;
    
    /** Creates a CacheKey.
     * @param owner
     * @param index
     * @param capacity
     */
    protected CacheKey(CacheOwner owner, int index, int capacity) {
        this.owner = owner;
        this.index = index;
        this.capacity = capacity;
    }

    /** Tests for equality of owner and index.
     */
    public boolean equals(Object obj) {
        // Owners are compared by identity. Capacity does not affect equality.
        if (obj instanceof CacheKey) {
            CacheKey other = (CacheKey)obj;
            return owner==other.owner && index==other.index;
        }
        return false;
    }
}
