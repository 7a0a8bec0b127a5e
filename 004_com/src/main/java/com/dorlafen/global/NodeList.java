/*
 * Implements the BaseList contract as a circular doubly linked list around one sentinel node, so
 * inserts and unlinks need no null or end checks. Every insertion goes through insertBefore and
 * every removal through unlink; besides those, only clear and readObject change size. Positional
 * access walks from whichever end is nearer. The sentinel is transient, so custom writeObject and
 * readObject serialize the count followed by each value and rebuild the ring on read.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NodeList
  extends BaseList
  implements DeepCopyable, Serializable
{
  private static final long serialVersionUID = 1L;
  // Sentinel of a circular doubly linked list: next is the first node, prev the last.
  private transient Node sentinel = new Node(null, null, null);

  /**
   * Exposes the live sentinel, so code walking from it sees the current first and last nodes and
   * must stop when it comes back to the sentinel.
   */
  public Node getSentinel() {
    return this.sentinel;
  }

  public NodeList() {
    // An empty ring points the sentinel at itself; every loop below stops when it returns to the
    // sentinel.
    this.sentinel.next = this.sentinel.prev = this.sentinel;
  }

  public NodeList(BaseList other) {
    this();
    for (int i = 0; i < other.size(); i++) {
      add(other.get(i));
    }
  }

  @Override
  public void add(Object value) {
    insertBefore(value, this.sentinel);
  }

  /**
   * Inserting before the current first node makes the value the new first; on an empty list that
   * node is the sentinel, so the value is also the last.
   */
  public void addFirst(Object value) {
    insertBefore(value, this.sentinel.next);
  }

  public void addLast(Object value) {
    insertBefore(value, this.sentinel);
  }

  public Object removeFirst() {
    // Returns null on an empty list; a stored null value is returned the same way.
    if (this.sentinel.next == this.sentinel) {
      return null;
    }
    Object object = this.sentinel.next.value;
    unlink(this.sentinel.next);
    return object;
  }

  public Object removeLast() {
    if (this.sentinel.prev == this.sentinel) {
      return null;
    }
    Object object = this.sentinel.prev.value;
    unlink(this.sentinel.prev);
    return object;
  }

  @Override
  public boolean remove(Object value) {
    // Removes only the first match from the front, compared with equals; a null argument matches a
    // null value.
    if (value == null) {
      for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
        if (node.value == null) {
          unlink(node);
          return true;
        }
      }
    } else {
      for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
        if (value.equals(node.value)) {
          unlink(node);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Splices the neighbours together but leaves the node's own links and value intact, so removeAt
   * can still read its value afterwards.
   */
  private void unlink(Node node) {
    node.prev.next = node.next;
    node.next.prev = node.prev;
    this.size--;
  }

  @Override
  public Object clone() {
    NodeList nodeList = new NodeList();
    // Shallow copy: new nodes are built, but they hold the same value references in the same
    // order.
    for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
      nodeList.insertBefore(node.value, nodeList.sentinel);
    }
    return nodeList;
  }

  @Override
  public Object deepCopy() {
    NodeList nodeList = new NodeList();
    for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
      // Each value goes through Coerce.copyValue before it is inserted, keeping the order.
      nodeList.insertBefore(Coerce.copyValue(node.value), nodeList.sentinel);
    }
    return nodeList;
  }

  @Override
  public Object[] toArray() {
    Object[] values = new Object[this.size];
    copyInto(values);
    return values;
  }

  @Override
  public void copyInto(Object[] target) {
    int i = 0;
    for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
      // target must have at least size slots; any extra slots are left untouched.
      target[i++] = node.value;
    }
  }

  @Override
  public void clear() {
    // Resetting the sentinel drops every node at once without visiting them.
    this.sentinel.next = this.sentinel.prev = this.sentinel;
    this.size = 0;
  }

  @Override
  public Object get(int index) {
    return nodeAt(index).value;
  }

  @Override
  public Object set(int index, Object value) {
    Node node = nodeAt(index);
    Object object = node.value;
    node.value = value;
    return object;
  }

  @Override
  public void assign(int index, Object value) {
    nodeAt(index).value = value;
  }

  @Override
  public void insert(int index, Object value) {
    // An index equal to size appends before the sentinel, since nodeAt rejects that index.
    insertBefore(value, (index == this.size) ? this.sentinel : nodeAt(index));
  }

  @Override
  public Object removeAt(int index) {
    Node node = nodeAt(index);
    unlink(node);
    return node.value;
  }

  @Override
  public void deleteAt(int index) {
    unlink(nodeAt(index));
  }

  private Node nodeAt(int index) {
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
    }
    Node node = this.sentinel;
    // Walks from the nearer end. With size 10, index 3 takes 4 steps forward from the sentinel,
    // and index 7 takes 3 steps back (9, 8, 7).
    if (index < this.size / 2) {
      for (int i = 0; i <= index; i++)
        node = node.next;
    } else {
      for (int i = this.size; i > index; i--)
        node = node.prev;
    }
    return node;
  }

  @Override
  public int indexOf(Object value) {
    int i = 0;
    if (value == null) {
      for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
        if (node.value == null) {
          return i;
        }
        i++;
      }
    } else {
      for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
        // Matches through Coerce.valuesEqual with false as its last argument, whereas remove and
        // lastIndexOf use equals.
        if (Coerce.valuesEqual(node.value, value, false)) {
          return i;
        }
        i++;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object value) {
    // Starts at size and counts down before each test, so the last node gets index size-1.
    int i = this.size;
    if (value == null) {
      for (Node node = this.sentinel.prev; node != this.sentinel; node = node.prev) {
        i--;
        if (node.value == null) {
          return i;
        }
      }
    } else {
      for (Node node = this.sentinel.prev; node != this.sentinel; node = node.prev) {
        i--;
        if (value.equals(node.value)) {
          return i;
        }
      }
    }
    return -1;
  }

  protected Node insertBefore(Object value, Node target) {
    // The new node is linked between target.prev and target, and then both neighbours are pointed
    // at it; a sentinel target appends.
    Node node = new Node(value, target, target.prev);
    node.prev.next = node;
    node.next.prev = node;
    this.size++;
    return node;
  }

  private synchronized void writeObject(ObjectOutputStream out) throws IOException {
    // Writes the count and then each value from first to last; readObject reads them back in that
    // order.
    out.writeInt(this.size);
    for (Node node = this.sentinel.next; node != this.sentinel; node = node.next) {
      out.writeObject(node.value);
    }
  }

  private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // size is reset because add increments it for each value read back.
    this.size = 0;

    int count = in.readInt();

    // The transient sentinel is not restored by deserialization, so a fresh empty ring is built
    // before the values are added.
    this.sentinel = new Node(null, null, null);

    this.sentinel.next = this.sentinel.prev = this.sentinel;

    for (int i = 0; i < count; i++)
      add(in.readObject());
  }
}
