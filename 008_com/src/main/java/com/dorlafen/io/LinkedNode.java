/*
 * Adds a next link to Latch so nodes can be chained into a singly linked list, with null ending
 * the chain.
 */
package com.dorlafen.io;

class LinkedNode extends Latch {
    LinkedNode next = null;
}
