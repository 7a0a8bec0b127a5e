package com.dorlafen.global;

/**
 * A bucket entry of LongIntMap: the long key, its int value (held in hash) and the next entry of
 * the chain.
 */
class LongIntEntry {
    long key;
    int hash;
    LongIntEntry next;

    LongIntEntry(long key, int value, LongIntEntry next) {
        this.key = key;
        this.hash = value;
        this.next = next;
    }
}
