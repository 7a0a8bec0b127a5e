package com.dorlafen.global;

/**
 * A bucket entry of ObjectIntHashMap: the key's hash, the key, its int value and the next entry
 * of the chain.
 */
class HashNode implements Cloneable {
    int hash;
    Object key;
    int value;
    HashNode next;

    HashNode(int hash, Object key, int value, HashNode next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    @Override
    public Object clone() {
        // Copies the chain; the keys are shared.
        return new HashNode(hash, key, value, next == null ? null : (HashNode) next.clone());
    }
}
