/*
 * Package-private singly linked node for a span with int offset and length.
 */
package com.dorlafen.global;

class IntSpanNode {
    protected int offset;
    protected int length;
    protected IntSpanNode next;   
    protected IntSpanNode(int offset, int length, IntSpanNode next) {
        this.offset = offset;
        this.length = length;
        this.next = next;
    }
}
