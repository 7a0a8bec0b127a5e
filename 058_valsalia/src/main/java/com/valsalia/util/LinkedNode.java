/*
 * Node of a doubly linked list, holding one value with links in both directions.
 */
package com.valsalia.util;

class LinkedNode
{
    Object value;
    LinkedNode next;
    LinkedNode previous;

    LinkedNode(Object value, LinkedNode next, LinkedNode previous)
    {
        this.value = value;
        this.next = next;
        this.previous = previous;
    }
}
