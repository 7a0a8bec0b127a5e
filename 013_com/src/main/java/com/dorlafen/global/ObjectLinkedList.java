package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This is an implementation of <code>AbstractObjectList</code> that uses
 * a double-linked list internally to store the object references.
 */
public class ObjectLinkedList extends AbstractObjectList implements DeepCloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /** The head of the list */
    private transient LinkNode header = new LinkNode(null,null,null);

    /**
     * Returns the sentinel itself. Callers walking the ring stop on reaching it again, and
     * relinking nodes from outside leaves size unchanged.
     */
    public LinkNode getHeader() {
        return header;
    }

    /**
     * Creates an empty <code>ObjectLinkedList</code>.
     */
    public ObjectLinkedList() {
        // Closing the ring on the sentinel means the empty list needs no null checks: header.next
        // == header.prev == header.
        header.next = header.prev = header;
    }

    /**
     * Creates an <code>ObjectLinkedList</code> and copies the elements of
     * another list into it.
     *
     * @param list the list from which to copy elements
     */
    public ObjectLinkedList(AbstractObjectList list) {
        this();

        for (int i = 0; i < list.size(); i++)
            add(list.get(i));
    }

    /**
     * Adds an element to the end of this list.
     *
     * @param value the element to add to the list
     */
    public void add(Object value) {
        // Inserting before the sentinel puts the value after header.prev, the current last
        // element.
        insertBefore(value, header);
    }

    /**
     * Adds an element to the beginning of this list.
     *
     * @param value the element to add to the list
     */
    public void addFirst(Object value) {
        // On an empty list header.next is the header, so this behaves exactly like add.
        insertBefore(value, header.next);
    }

    /**
     * Adds an element to the end of this list.
     *
     * @param value the element to add to the list
     */
    public void offerLast(Object value) {
        insertBefore(value, header);
    }

    /**
     * Removes and returns the first element of this list.
     *
     * @return the original first element of this list
     */
    public Object removeFirst() {
        if (header.next == header) {
            return null;
        }
        // The value is read first because unlink detaches the node from the ring.
        Object value = header.next.value;
        unlink(header.next);
        return value;
    }

    /**
     * Removes and returns the last element of this list.
     *
     * @return the original last element of this list.
     */
    public Object removeLast() {
        if (header.prev == header) {
            return null;
        }
        Object value = header.prev.value;
        unlink(header.prev);
        return value;
    }

    /**
     * Removes the first occurrence of the specified element in this list.
     *
     * @param o the Object to look for in the list
     * @return <code>true</code> if the Object was found and removed,
     * <code>false</code> otherwise
     */
    public boolean remove(Object o) {
        if (o == null) {
            for (LinkNode node = header.next; node != header; node = node.next) {
                if (node.value == null) {
                    unlink(node);
                    return true;
                }
            }
        } else {
            for (LinkNode node = header.next; node != header; node = node.next) {
                if (o.equals(node.value)) {
                    unlink(node);
                    return true;
                }
            }
        }

        return false;
    }

    private void unlink(LinkNode node) {
        // Only the neighbours are relinked. The removed node keeps its own links and value, which
        // lets removeAt return node.value afterwards.
        node.prev.next = node.next;
        node.next.prev = node.prev;
        size--;
    }

    /**
     * Creates a new copy of this <code>ObjectLinkedList</code>.
     *
     * @see java.lang.Object#clone()
     */
    @Override
	public Object clone() {
        // Shallow copy: the new list shares the element references and gets its own nodes,
        // appended in the same order.
        ObjectLinkedList newList = new ObjectLinkedList();
        for (LinkNode node = header.next; node != header; node = node.next)
            newList.insertBefore(node.value, newList.header);
        return newList;
    }

    /**
     * @see com.dorlafen.global.DeepCloneable#deepClone()
     */
    public Object deepClone() {
        ObjectLinkedList newList = new ObjectLinkedList();
        // Each element goes through ObjectUtil.deepCopy, so the new list shares no nodes with this
        // one.
        for (LinkNode node = header.next; node != header; node = node.next)
            newList.insertBefore(ObjectUtil.deepCopy(node.value), newList.header);
        return newList;
    }

    /**
     * Returns an array containing a copy of the elements of this list.
     *
     * @return an array containing a copy of the elements of this list
     */
    public Object[] toArray() {
        Object[] os = new Object[size];
        copyTo(os);
        return os;
    }

    /**
     * Copies the elements of this list into the given array.
     *
     * @param os the array to copy into
     */
    public void copyTo(Object[] os) {
        int i = 0;
        // The array must hold at least size slots. Slots past size are left untouched.
        for (LinkNode node = header.next; node != header; node = node.next)
            os[i++] = node.value;
    }

    /**
     * Removes all of the elements from this list.
     */
    public void clear() {
        // Pointing the sentinel back at itself drops the whole chain in one step, without walking
        // the nodes.
        header.next = header.prev = header;
        size = 0;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index the index of the element to return
     * @return the element at the specified position in this list
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
    public Object get(int index) {
        return getNode(index).value;
    }

    /**
     * Replaces the element at the specified position in this list
     * with the specified element.
     *
     * @param index   index of the element to replace
     * @param element element to be stored at the specified position
     * @return the element previously at the specified position
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
    public Object set(int index, Object element) {
        LinkNode node = getNode(index);
        Object old = node.value;
        node.value = element;
        return old;
    }

    /**
     * Replaces the element at the specified position in this list
     * with the specified element.  Unlike <code>set</code>, it does not
     * return the previous value.
     *
     * @param index   index of the element to replace
     * @param element element to be stored at the specified position
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
    public void assign(int index, Object element) {
        getNode(index).value = element;
    }

    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right.
     *
     * @param index   index at which the specified element is to be inserted
     * @param element element to be inserted
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt; size()</code>)
     */
    public void insert(int index, Object element) {
        // index == size is accepted here and means append, because getNode rejects it.
        insertBefore(element, (index == size) ? header : getNode(index));
    }

    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).
     * Returns the original element that was at the specified position.
     *
     * @param index the index of the element to removed
     * @return the element previously at the specified position
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
    public Object removeAt(int index) {
        LinkNode node = getNode(index);
        unlink(node);
        // Still valid after unlink, which does not clear the node's value.
        return node.value;
    }

    /**
     * Removes an element.
     *
     * @param index index of the element to remove
     */
    public void deleteAt(int index) {
        unlink(getNode(index));
    }

    private LinkNode getNode(int index) {
        if ((index < 0) || (index >= size))
            throw new IndexOutOfBoundsException("Index: " + index +
                                                ", Size: " + size);

        LinkNode node = header;

        // Walks from whichever end is nearer. With size 10, index 3 takes 4 steps forward from the
        // header, and index 7 takes 3 steps back (10 down to 8).
        if (index < size / 2) {
            for (int j = 0; j <= index; j++)
                node = node.next;
        } else {
            // Stepping size - index times backwards from the header: one step reaches index
            // size-1, and each further step moves down one.
            for (int n = size; n > index; n--)
                node = node.prev;
        }

        return node;
    }

    /**
     * Returns the index in this list of the first occurrence of the
     * specified element, or -1 if this list does not contain this
     * element.
     *
     * @param o the element to search for
     * @return the index in this list of the first occurrence of the
     *         specified element, or -1 if this list does not contain
     *         this element
     */
    public int indexOf(Object o) {
        // Counts positions from 0 while walking forward. Null is matched by identity rather than
        // through equalValues.
        int i = 0;

        if (o == null) {
            for (LinkNode node = header.next; node != header; node = node.next) {
                if (node.value == null)
                    return i;

                i++;
            }
        } else {
            for (LinkNode node = header.next; node != header; node = node.next) {
                if (ObjectUtil.equalValues(node.value, o, false))
                    return i;

                i++;
            }
        }

        return -1;
    }

    /**
     * Returns the index in this list of the last occurrence of the
     * specified element, or -1 if this list does not contain this
     * element.
     * More formally, returns the highest index <code>i</code> such that
     * <code>(element==null ? get(i)==null : element.equals(get(i)))</code>,
     * or -1 if there is no such index.
     *
     * @param o the element to search for
     * @return the index in this list of the last occurrence of the
     *         specified element, or -1 if this list does not contain
     *         this element
     */
    public int lastIndexOf(Object o) {
        // Starts one past the end and decrements before each test, so the first node checked
        // (header.prev) reports size-1.
        int i = size;

        if (o == null) {
            for (LinkNode node = header.prev; node != header; node = node.prev) {
                i--;
                if (node.value == null)
                    return i;
            }
        } else {
            for (LinkNode node = header.prev; node != header; node = node.prev) {
                i--;

                if (o.equals(node.value))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Adds a new value before a given list node.
     *
     * @param value the value to add
     * @param node  the node before which to insert the new value
     * @return the newly-inserted node
     */
    protected LinkNode insertBefore(Object value, LinkNode node) {
        // After construction newNode.next is node and newNode.prev is node's old predecessor. The
        // two lines below then point those neighbours at the new node.
        LinkNode newNode = new LinkNode(value, node, node.prev);
        newNode.prev.next = newNode;
        newNode.next.prev = newNode;
        size++;
        return newNode;
    }

    private synchronized void writeObject(ObjectOutputStream out)
            throws IOException {
        // Only the count and the values are written. The nodes and the transient header are
        // rebuilt on read.
        out.writeInt(size);
        for (LinkNode node = header.next; node != header; node = node.next)
            out.writeObject(node.value);
    }

    private synchronized void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Reset because add increments size for every element read back.
        size = 0;
        int n = in.readInt();
        // Fresh sentinel, since the transient header is null after default deserialization.
        header = new LinkNode(null,null,null);
        header.next = header.prev = header;
        for (int i = 0; i < n; i++)
            add(in.readObject());
    }

}
