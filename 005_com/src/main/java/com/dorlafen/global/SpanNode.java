/*
 * Singly linked node holding a span as a long offset and int length.
 */
package com.dorlafen.global;

class SpanNode {
    protected long offset;
    protected int length;
    protected SpanNode next;
    
    protected SpanNode(long offset, int length, SpanNode next) {
        this.offset = offset;
        this.length = length;
        this.next = next;
    }
}
