package com.dorlafen.global;

/**
 * A link of NodeList's circular doubly linked list.
 */
public class Node {
  public Object value;
  public Node next;
  public Node prev;

  public Node(Object value, Node next, Node prev) {
    this.value = value;
    this.next = next;
    this.prev = prev;
  }
}
