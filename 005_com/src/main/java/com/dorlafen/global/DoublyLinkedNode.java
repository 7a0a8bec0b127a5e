/*
 * List node holding a value with next and previous links; previous and the constructor are visible
 * only within the package.
 */
package com.dorlafen.global;

public class DoublyLinkedNode {
    public Object value;
    public DoublyLinkedNode next;
    DoublyLinkedNode previous;
    DoublyLinkedNode(Object value, DoublyLinkedNode next, DoublyLinkedNode previous) {
        this.value = value;
        this.next = next;
        this.previous = previous;
    }
}
