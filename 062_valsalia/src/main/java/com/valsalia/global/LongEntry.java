package com.valsalia.global;

/**
 * One entry of LongHashtable's bucket chains: the long key, its value and the next entry.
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
