/*
 * A node of a singly linked chain with a fixed tag, a key, a value and a cached hash; clone and
 * getValue3 rebuild every node from here to the end, sharing keys and copying values through
 * ValueConverter.
 */
package com.dorlafen.global;

public class LinkedEntry implements ValueProvider {
    public final int tag;

    public Object key;

    public Object value;

    public LinkedEntry next;

    public transient int cachedHash;

    public LinkedEntry(int tag, Object key, Object value, LinkedEntry next) {
        this.tag = tag;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    public Object clone() {
        return new LinkedEntry(tag, key, ValueConverter.deepCopy(value), (next == null) ? null : (LinkedEntry) next.clone());
    }

    public Object getValue3() {
        return new LinkedEntry(tag, key, ValueConverter.deepCopyCopyable(value), (next == null) ? null : (LinkedEntry) next.getValue3());
    }
}
