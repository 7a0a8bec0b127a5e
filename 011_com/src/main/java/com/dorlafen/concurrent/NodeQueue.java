package com.dorlafen.concurrent;

/**
 * Singly linked FIFO queue with no locking, so callers must serialize access.
 */
class NodeQueue
{
  protected Node head = null;
  protected Node tail = null;

  /**
   * Add a node.
   *
   * @param node {@link Node}
   */
  protected void add (Node node)
  {
    if (tail == null)
    {
      tail = node;
      head = node;
    }
    else
    {
      tail.next = node;
      tail = node;
    }
  }

  /**
   * Retrieve the header node, if any.
   *
   * @return {@link Node}
   */
  protected Node poll ()
  {
    if (head == null)
      return null;

    /*
     * Extract header node.
     */
    Node node = head;
    head = node.next;

    /*
     * Wipe references.
     */
    if (head == null)
      tail = null;
    // Unlinks the polled node so it carries no old chain if it is added again.
    node.next = null;

    return node;
  }
}
