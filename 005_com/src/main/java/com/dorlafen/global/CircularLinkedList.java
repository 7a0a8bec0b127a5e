/*
 * Keeps values in a circular doubly linked chain around a sentinel header node, so the first
 * element is header.next, the last is header.previous, and an empty list is a header linked to
 * itself. Every insertion goes through addBefore and every removal through unlink, which keep the
 * inherited size counter in step with the chain. Indexed access walks from whichever end is
 * nearer, via nodeAt. Serialization writes the count and then the values in order, and readObject
 * builds a fresh header because the header is transient.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;

public class CircularLinkedList extends ValueList implements ValueProvider, Serializable {

    private static final long SERIAL_VERSION = 1L;
    /**
     * Sentinel node with no value; it is never counted in size, and it marks where every traversal
     * stops.
     */
    private transient DoublyLinkedNode header = new DoublyLinkedNode(null,null,null);

    public CircularLinkedList() {
        // Linking the header to itself in both directions is what makes the list empty; every loop
        // below ends when it comes back to the header.
        header.next = header.previous = header;
    }

    public CircularLinkedList(ValueList c) {
        this();
        for(int i =0; i < c.length(); i++){
        	// Values are appended in index order, so the new list keeps the source's order.
        	add(c.get3(i));
        }
    }

    public void add(Object value) {
        addBefore(value, header);
    }

    public void addFirst(Object value) {
        // Inserting before header.next puts the value at index 0; on an empty list header.next is
        // the header itself, so this appends just as add does.
        addBefore(value, header.next);
    }

    public void addLast(Object value) {
        addBefore(value, header);
    }

    public Object removeFirst()  {
        if (header.next == header) {
            throw new NoSuchElementException();
        }
        // The value is read before unlinking; unlink leaves the removed node's own links and value
        // in place.
        Object value = header.next.value;
    	unlink(header.next);
    	return value;
    }

    public Object removeLast()  {
        if (header.previous == header) {
            throw new NoSuchElementException();
        }
        Object value = header.previous.value;
    	unlink(header.previous);
    	return value;
    }

    /**
     * Removes only the first match from the front, using equals for a non-null argument and
     * matching a null value for a null argument; returns false if nothing matched.
     */
    public boolean remove(Object o) {
        if (o == null) {
            for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
                if (e.value == null) {
                    unlink(e);
                    return true;
                }
            }
        } else {
            for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
                if (o.equals(e.value)) {
                    unlink(e);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Splices the node out by pointing its neighbours at each other; the caller must pass a node
     * of this list other than the header, or the chain and size fall out of step.
     */
    private void unlink(DoublyLinkedNode e) {
        e.previous.next = e.next;
        e.next.previous = e.previous;
        size--;
    }
    /**
     * Builds a new list with fresh nodes that hold the same value references, so changing the
     * copy's structure leaves this list alone.
     */
    public Object clone() {
    	CircularLinkedList clone = new CircularLinkedList();
        for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
            clone.addBefore(e.value, clone.header);
        }
    	return clone;
    }
    /**
     * Unlike clone, this passes each value through ValueConverter.deepCopyCopyable before
     * appending it to the new list.
     */
    public Object getValue3() {
        CircularLinkedList result = new CircularLinkedList();
        for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
            result.addBefore(ValueConverter.deepCopyCopyable(e.value), result.header);
        }
        return result;
    }

    public Object[] toArray() {
        Object[] result = new Object[size];
        setElements(result);
        return result;
    }
    /**
     * Fills elms from index 0 in list order; elms must have at least size slots, and any slots
     * past size are left as they were.
     */
    public void setElements(Object[] elms){
        int i = 0;
        for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
            elms[i++] = e.value;
        }
    }

    /**
     * Drops all nodes at once by relinking the header to itself and zeroing size.
     */
    public void clearAll() {
        header.next = header.previous = header;
        size = 0;
    }

    public void clear() {
        clearAll();
    }

    public Object replaceAt(int index, Object value) {
        return replace(index, value);
    }

    public Object get3(int index) {
        return nodeAt(index).value;
    }

    public Object replace(int index, Object value) {
        DoublyLinkedNode e = nodeAt(index);
        Object oldValue = e.value;
        e.value = value;
        return oldValue;
    }

    /**
     * Overwrites the value at index without shifting any element, unlike add.
     */
    public void insert(int index, Object value) {
        DoublyLinkedNode e = nodeAt(index);
        e.value = value;
    }
    /**
     * An index equal to size appends before the header; any other index goes through nodeAt, so an
     * index outside 0..size throws IndexOutOfBoundsException.
     */
    public void add(int index, Object element) {
        addBefore(element, (index == size ? header : nodeAt(index)));
    }

    /**
     * Unlinks the node at index and returns its value, so the list shrinks by one.
     */
    public Object getOrNull(int index) {
        DoublyLinkedNode e = nodeAt(index);
        unlink(e);
        return e.value;
    }

    public void removeIndex(int index) {
        unlink(nodeAt(index));
    }

    /**
     * Walks from the header toward whichever end is nearer. With size 10 and index 3 (below 10>>1
     * = 5) it steps forward four times, since header.next is index 0. With index 7 it steps
     * backward 10-7 = 3 times, through indices 9, 8 and 7.
     */
    private DoublyLinkedNode nodeAt(int index) {
        if (index >= 0 && index < size) {
            DoublyLinkedNode e = header;
            if (index < (size >> 1)) {
                for (int i = 0; i <= index; i++) {
                    e = e.next;
                }
            } else {
                for (int i = size; i > index; i--) {
                    e = e.previous;
                }
            }
            return e;
        } else {
            throw new IndexOutOfBoundsException("Index: "+index+
                ", Size: "+size);
        }
    }

    /**
     * Counts positions from the front and compares through ValueConverter.valuesEqual for a
     * non-null argument; -1 means no match.
     */
    public int indexOf(Object o) {
        int index = 0;
        if (o == null) {
            for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
                if (e.value == null) {
                    return index;
                }
                index++;
            }
        } else {
            for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
                if (ValueConverter.valuesEqual(e.value, o, false)){
                    return index;
                }
                index++;
            }
        }
        return -1;
    }
    public int lastIndexOf(Object o) {
        // Starts at size and decrements before each test, so the last node, header.previous, is
        // checked as index size-1.
        int index = size;
        if (o == null) {
            for (DoublyLinkedNode e = header.previous; e != header; e = e.previous) {
                index--;
                if (e.value == null) {
                    return index;
                }
            }
        } else {
            for (DoublyLinkedNode e = header.previous; e != header; e = e.previous) {
                index--;
                if (o.equals(e.value)) {
                    return index;
                }
            }
        }
        return -1;
    }
    public DoublyLinkedNode getHeader() {
        return header;
    }

    protected DoublyLinkedNode addBefore(Object o, DoublyLinkedNode e) {
    	// The new node's next is e and its previous is e's old previous; the two lines after it
    	// point those neighbours back at the new node.
    	DoublyLinkedNode newEntry = new DoublyLinkedNode(o, e, e.previous);
        newEntry.previous.next = newEntry;
        newEntry.next.previous = newEntry;
        size++;
        return newEntry;
    }

    private synchronized void writeObject(ObjectOutputStream s)
        throws IOException {
        // Write out element count
        s.writeInt(size);

        // Write out all elements in the proper order.
        for (DoublyLinkedNode e = header.next; e != header; e = e.next) {
            s.writeObject(e.value);
        }
    }

    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {
        // The field is zeroed first because add increments it; the local size read next only
        // bounds the loop.
        size = 0;
        // Read in size
        int size = s.readInt();

        // The header is transient, so after deserialization it must be recreated and linked to
        // itself before any add.
        header = new DoublyLinkedNode(null,null,null);
        header.next = header.previous = header;
        for (int i=0; i<size; i++) {
            add(s.readObject());
        }
    }
}
