package com.dorlafen.global;

/**
 * Singly linked node holding a long key and an int priority.
 */
class LongNode2 {

    protected LongNode2(long key, int prio, LongNode2 next) {
        this.key = key;
        this.priority = prio;
        this.next = next;
    }

    protected long key;
    protected int priority;
    protected LongNode2 next;
}
