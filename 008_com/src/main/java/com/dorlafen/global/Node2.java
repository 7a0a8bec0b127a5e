package com.dorlafen.global;

/**
 * A bucket entry of LongIntMap: the long key, its int value (held in hash) and the next entry of
 * the chain.
 */
class Node2 {
    long key;
    int hash;
    Node2 next;

    Node2(long key, int value, Node2 next) {
        this.key = key;
        this.hash = value;
        this.next = next;
    }
}
