package com.dorlafen.global;

/**
 * A bucket node of ObjectIntHashMap: key, int value, the key's hash and the next node of the
 * chain. A clone copies the whole chain from this node on.
 */
class Entry implements Cloneable {
    int hash;
    Object key;
    int value;
    Entry next;

    Entry(int hash, Object key, int value, Entry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    @Override
    protected Object clone() {
        return new Entry(hash, key, value, next == null ? null : (Entry) next.clone());
    }
}
