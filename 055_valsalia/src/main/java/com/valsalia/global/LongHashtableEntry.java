package com.valsalia.global;

/**
 * One chained entry of a LongHashtable slot.
 */
class LongHashtableEntry {
    long key;
    Object value;
    LongHashtableEntry next;

    LongHashtableEntry(long key, Object value, LongHashtableEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
