/*
 * Circular doubly linked list around a sentinel header: left links run from the first item to the
 * last and right links run backward, so header.left is the first item, header.right the last, and
 * an empty list has the header pointing at itself. Insertions go through addBefore and removals
 * through removeNode, both keeping count in step. Index access walks from the nearer end, and
 * serialization writes count and the values in order, then rebuilds the chain on read.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 代表一个链表型的 Object 对象列表。
 */
class LinkedObjectList extends ObjectList implements Cloneable, Serializable {

  private transient BinaryNode header = new BinaryNode(null, null, null);

  protected LinkedObjectList() {
    header.left = header.right = header;
  }

  public void add(Object obj) {
    addBefore(obj, header);
  }

  public boolean remove(Object v) {
    if (v == null) {
      for (BinaryNode n = header.left; n != header; n = n.left) {
        if (n.value == null) {
          removeNode(n);
          return true;
        }
      }
    } else {
      for (BinaryNode n = header.left; n != header; n = n.left) {
        if (v.equals(n.value)) {
          removeNode(n);
          return true;
        }
      }
    }
    return false;
  }
  
  private void removeNode(BinaryNode e) {
    e.right.left = e.left;
    e.left.right = e.right;
    count--;
  }

  public Object clone() {
     LinkedObjectList clone = new LinkedObjectList();
     // Shallow copy: the clone links the same value references in the same order.
     for (BinaryNode e = header.left; e != header; e = e.left) {
       clone.addBefore(e.value, clone.header);
     }
     return clone;
   }

  public Object[] toArray() {
    Object result[] = new Object[count];
    toArray(result);
    return result;
  }

  public void toArray(Object[] target) {
    int i = 0;
    for (BinaryNode n = header.left; n != header; n = n.left) {
      target[i++] = n.value;
    }
  }

  public void clear() {
    header.left = header.right = header;
    count = 0;
  }

  public Object get(int index) {
    return nodeAt(index).value;
  }

  public Object set(int index, Object newValue) {
    BinaryNode n = nodeAt(index);
    Object oldVal = n.value;
    n.value = newValue;
    return oldVal;
  }

  public void insert(int index, Object obj) {
    // An index equal to count appends before the header, which nodeAt would reject.
    addBefore(obj, (index == count ? header : nodeAt(index)));
  }

  public Object removeAt(int index) {
    BinaryNode e = nodeAt(index);
    removeNode(e);
    return e.value;
  }

  private BinaryNode nodeAt(int index) {
    if (index >= 0 && index < count) {
      BinaryNode e = header;
      // Walks from the nearer end; with count 10, index 3 takes 4 left steps from the header and
      // index 7 takes 3 right steps.
      if (index < count / 2) {
        for (int i = 0; i <= index; i++) {
          e = e.left;
        }
      } else {
        for (int i = count; i > index; i--) {
          e = e.right;
        }
      }
      return e;
    }
    throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
        + count);
  }

  public int indexOf(Object o) {
    int index = 0;
    if (o == null) {
      for (BinaryNode e = header.left; e != header; e = e.left) {
        if (e.value == null) {
          return index;
        }
        index++;
      }
    } else {
      for (BinaryNode e = header.left; e != header; e = e.left) {
        if (o.equals(e.value)) {
          return index;
        }
        index++;
      }
    }
    return -1;
  }

  public int lastIndexOf(Object o) {
    // Counts down from count while walking right from the last item, so the first match found has
    // the highest index.
    int index = count;
    if (o == null) {
      for (BinaryNode e = header.right; e != header; e = e.right) {
        index--;
        if (e.value == null) {
          return index;
        }
      }
    } else {
      for (BinaryNode e = header.right; e != header; e = e.right) {
        index--;
        if (o.equals(e.value)) {
          return index;
        }
      }
    }
    return -1;
  }

  protected BinaryNode addBefore(Object o, BinaryNode e) {
    BinaryNode newEntry = new BinaryNode(o, e, e.right);
    // Links the new node between e's backward neighbour and e, so adding before header appends at
    // the end.
    newEntry.right.left = newEntry;
    newEntry.left.right = newEntry;
    count++;
    return newEntry;
  }

  private synchronized void writeObject(ObjectOutputStream s)
      throws IOException {
    s.writeInt(count);
    for (BinaryNode e = header.left; e != header; e = e.left) {
      s.writeObject(e.value);
    }
  }

  private synchronized void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    int size = s.readInt();
    count = 0;
    // Deserialization does not restore the transient header, so the sentinel is rebuilt before add
    // runs.
    header = new BinaryNode(null, null, null);
    header.left = header.right = header;
    for (int i = 0; i < size; i++) {
      add(s.readObject());
    }
  }

}
