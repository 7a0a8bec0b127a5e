package com.valsalia.global;

/**
 * An entry of a chained hash table.
 */
class HashEntry {

    protected int hash;

    protected Object value;
    
    protected int index;

    /** The next entry in the same bucket. */
    protected HashEntry next;

    protected HashEntry(int hash, Object value, int index, HashEntry next) {
        this.hash = hash;
        this.value = value;
        this.index = index;
        this.next = next;
    }
}
