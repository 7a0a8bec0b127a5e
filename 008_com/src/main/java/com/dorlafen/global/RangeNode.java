/*
 * Singly linked node holding an int start and end, chained through next.
 */
package com.dorlafen.global;

class RangeNode {
    protected int start;
    protected int end;
    protected RangeNode next;

    protected RangeNode(int s, int e, RangeNode n) {
        this.start = s;
        this.end = e;
        this.next = n;
    }
}
