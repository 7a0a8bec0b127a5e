package com.valsalia.global;

/**
 * A chain node of LongHashTable.
 */
class LongEntry {
    long key;
    Object value;
    LongEntry next;

    LongEntry(long key, Object value, LongEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
