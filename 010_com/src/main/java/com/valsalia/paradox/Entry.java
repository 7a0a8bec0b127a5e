package com.valsalia.paradox;

import com.dorlafen.global.IntList;

/**
 * An entry of IntHashMap's chains: an int key, its list and the next entry of the bucket.
 */
class Entry {
    final int key;
    IntList value;
    Entry next;

    Entry(int key, IntList value, Entry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /** An entry whose list holds VALUE alone. */
    Entry(int key, int value, Entry next) {
        this(key, new IntList(), next);
        this.value.add(value);
    }
}
