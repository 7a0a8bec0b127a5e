/*
 * Node of a chained hash table holding a hash, a key, a slot and the next node. clone copies the
 * rest of the chain recursively but shares the keys.
 */
package com.dorlafen.global;

class HashEntry implements Copyable {

    protected int hash;
    protected Object key;
    protected int slot;
    protected HashEntry next;

    protected HashEntry(int hash, Object key, int slot, HashEntry next) {
        this.hash = hash;
        this.key = key;
        this.slot = slot;
        this.next = next;
    }

    public Object clone() {
        return new HashEntry(hash, key, slot, next == null ? null : (HashEntry) next.clone());
    }
}
