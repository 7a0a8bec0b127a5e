/*
 * Singly linked node carrying a long key and an int priority, chained through next.
 */
package com.dorlafen.global;

class LongPriorityNode {

    protected LongPriorityNode(long key, int prio, LongPriorityNode next) {
        this.key = key;
        this.priority = prio;
        this.next = next;
    }

    protected long key;
    protected int priority;
    protected LongPriorityNode next;
}
