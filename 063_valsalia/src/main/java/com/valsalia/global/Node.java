package com.valsalia.global;

/**
 * A link of LinkedList: its value and its neighbours.
 */
class Node {
    Object value;
    Node next;
    Node previous;

    Node(Object value, Node next, Node previous) {
        this.value = value;
        this.next = next;
        this.previous = previous;
    }
}
