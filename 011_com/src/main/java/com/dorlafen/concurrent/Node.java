/*
 * List node that is also a WaitSignal; next links to the following node and is null at the tail.
 */
package com.dorlafen.concurrent;

class Node extends WaitSignal {
    Node next = null;
}
