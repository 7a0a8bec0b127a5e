package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Circular doubly linked list around a sentinel node that holds no element. The list is empty when
 * the sentinel links to itself, and size changes only in addBefore, unlink and clear.
 */
public class LinkedDeque extends BaseList implements Cloneable, Serializable {

    // sentinel of the doubly linked list
    private transient ListNode sentinel = new ListNode(null, null, null);


    public LinkedDeque() {
        // Pointing the sentinel at itself gives every node non-null neighbours, so inserts and
        // unlinks need no null checks.
        sentinel.next = sentinel.prev = sentinel;
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param value element to be appended to this list.
     */
    public void addLast(Object value) {
        addBefore(value, sentinel);
    }

    /**
     * Inserts the specified element at the beginning of this list.
     *
     * @param value element to be added
     */
    public void add(Object value) {
        addLast(value);
    }

    public void addFirst(Object value) {
        addBefore(value, sentinel.next);
    }


    /**
     * Appends the specified element to
     * the end of this list (last element).
     *
     * @param value the element to add
     */
    public void offerLast(Object value) {
        addBefore(value, sentinel);
    }

    /**
     * Retrieves and removes the head (first element) of this list.
     *
     * @return the head of this list
     */
    public Object removeFirst() {
        if (sentinel.next == sentinel) {
            return null;
        }
        Object first = sentinel.next.value;
        unlink(sentinel.next);
        return first;
    }

    /**
     * Retrieves and removes the tail (last element) of this list.
     *
     * @return the tail of the list
     */
    public Object removeLast() {
        if (sentinel.prev == sentinel) {
            return null;
        }
        Object last = sentinel.prev.value;
        unlink(sentinel.prev);
        return last;
    }

    /**
     * Removes the first occurrence of the specified element in this list.
     */
    public boolean removeFirstOccurrence(Object value) {
        // Null is matched by identity, anything else by equals. Only the first match is removed.
        if (value == null) {
            for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
                if (e.value == null) {
                    unlink(e);
                    return true;
                }
            }
        } else {
            for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
                if (value.equals(e.value)) {
                    unlink(e);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlinks the given node from the linked list.
     */
    private void unlink(ListNode e) {
        // The node keeps its own links and value, so removeAt can still read the value after
        // unlinking.
        e.prev.next = e.next;
        e.next.prev = e.prev;
        size--;
    }


    /**
     * Returns a shallow copy of this <tt>LinkedDeque</tt>. (The elements
     * themselves are not cloned.)
     *
     * @return a shallow copy of this <tt>LinkedDeque</tt> instance
     */
    public Object clone() {
        // Builds fresh nodes in the same order. The elements themselves are shared, not copied.
        LinkedDeque cloned = new LinkedDeque();

        for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
            cloned.addBefore(e.value, cloned.sentinel);
        }

        return cloned;
    }

    /**
     * Returns a new array containing all of the elements in this list,
     * in list order.
     */
    public Object[] toObjectArray() {
        Object[] result = new Object[size];
        copyInto(result);
        return result;
    }

    /**
     * Copies the elements in correct order into the given array.
     */
    public void copyInto(Object[] target) {
        // The target must have at least size slots, or the copy throws
        // ArrayIndexOutOfBoundsException.
        int index = 0;
        for (ListNode e = sentinel.next; e != sentinel; e = e.next)
            target[index++] = e.value;
    }

    public void clear() {
        // Dropping the sentinel's links empties the list in one step.
        sentinel.next = sentinel.prev = sentinel;
        size = 0;
    }

    public Object get(int index) {
        return nodeAt(index).value;
    }

    public Object set(int index, Object value) {
        ListNode e = nodeAt(index);
        Object oldValue = e.value;
        e.value = value;
        return oldValue;
    }

    public void insertAt(int index, Object value) {
        // Index size appends at the end. Any other index must name an existing node, so 0..size is
        // the valid range.
        addBefore(value, index == size ? sentinel : nodeAt(index));
    }

    public Object remove(int index) {
        return removeAt(index);
    }

    public Object removeAt(int index) {
        ListNode e = nodeAt(index);
        unlink(e);
        return e.value;
    }

    /**
     * Returns the indexed entry.
     */
    private ListNode nodeAt(int index) {
        // Walks from the nearer end. With size 10, index 7 takes three steps back from the
        // sentinel and index 2 takes three steps forward.
        if (index < 0 || index >= this.size)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        ListNode e = sentinel;
        if (index < size / 2) {
            for (int i = 0; i <= index; i++) {
                e = e.next;
            }
        } else {
            for (int i = size; i > index; i--) {
                e = e.prev;
            }
        }
        return e;
    }

    /**
     * Returns the index in this list of the first occurrence of the
     * specified element, or -1 if the List does not contain this
     * element.
     */
    public int indexOf(Object value) {
        int index = 0;
        if (value == null) {
            for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
                if (e.value == null)
                    return index;
                index++;
            }
        } else {
            for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
                if (DateUtil.objectsEqual(e.value, value))
                    return index;
                index++;
            }
        }
        return -1;
    }

    /**
     * Returns the index in this list of the last occurrence of the
     * specified element, or -1 if the list does not contain this
     * element.
     */
    public int lastIndexOf(Object value) {
        // The index is decremented before the test, so the first node met from the back is size -
        // 1.
        int index = size;
        if (value == null) {
            for (ListNode e = sentinel.prev; e != sentinel; e = e.prev) {
                index--;
                if (e.value == null)
                    return index;
            }
        } else {
            for (ListNode e = sentinel.prev; e != sentinel; e = e.prev) {
                index--;
                if (value.equals(e.value))
                    return index;
            }
        }
        return -1;
    }


    /**
     * Inserts a new node before a given one.
     */
    protected ListNode addBefore(Object value, ListNode e) {
        // The new node is linked to both neighbours before they are pointed at it, so inserting
        // before the sentinel appends.
        ListNode newNode = new ListNode(value, e, e.prev);
        newNode.prev.next = newNode;
        newNode.next.prev = newNode;
        size++;
        return newNode;
    }



    /**
     * Serialize this LinkedDeque instance.
     */
    private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
        // Writes the count followed by the values in list order.
        stream.writeInt(size);
        for (ListNode e = sentinel.next; e != sentinel; e = e.next) {
            stream.writeObject(e.value);
        }
    }

    /**
     * Deserialize this LinkedDeque instance.
     */
    private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int count = stream.readInt();
        size = 0;
        // The sentinel is transient and field initialisers do not run on deserialization, so it is
        // rebuilt here before any node is added.
        sentinel = new ListNode(null, null, null);
        sentinel.next = sentinel.prev = sentinel;
        for (int i = 0; i < count; ++i) {
            addLast(stream.readObject());
        }
    }

}
