package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A doubly-linked list.
 *
 */
public class LinkedList extends AbstractCursorList implements Cloneable, Serializable {

	/* Sentinel header node of list                            */

	private transient Node header = new Node(null, null, null);

	/**
	 * The header is a sentinel that is never removed; an empty list is the header linked to
	 * itself, so insert and unlink need no null checks.
	 */
	public LinkedList() {
		header.next = header.previous = header;
	}

	public void add(Object o) {
		addBefore(o, header);
	}

	public void addFirst(Object o) {
		addBefore(o, header.next);
	}

	public void offerLast(Object o) {
		addBefore(o, header);
	}

	public Object removeFirst() {
		if (header.next == header) {
			return null;
		}
		Object ret = header.next.value;
		unlink(header.next);
		return ret;
	}

	public Object removeLast() {
		if (header.previous == header) {
			return null;
		}
		Object ret = header.previous.value;
		unlink(header.previous);
		return ret;
	}

	public boolean removeElement(Object o) {
		Node e;
		if (o == null) {
			for (e = header.next; e != header; e = e.next) {
				if (e.value == null) {
					unlink(e);
					return true;
				}
			}
		} else {
			for (e = header.next; e != header; e = e.next) {
				if (o.equals(e.value)) {
					unlink(e);
					return true;
				}
			}
		}
		return false;
	}

	/** Unlinks non-null node e.
	 */
	private void unlink(Node e) {
		e.previous.next = e.next;
		e.next.previous = e.previous;
		this.count--;
	}

	public Object clone() {
		// A fresh list gets its own header and nodes, so changes to either list's links never
		// affect the other; element values are shared.
		LinkedList clone = new LinkedList();

		// Initialize clone with our elements
		for (Node e = header.next; e != header; e = e.next)
			clone.addBefore(e.value, clone.header);

		return clone;
	}

	public Object[] toArray() {
		Object[] result = new Object[count];
		loadFrom(result);
		return result;
	}

	/**
	 * The array must have at least count slots; values are written from index 0 in list order.
	 */
	public void loadFrom(Object[] a) {
		int i = 0;
		for (Node e = header.next; e != header; e = e.next)
			a[i++] = e.value;
	}

	public void clear() {
		// Only the header is reset; the old nodes become unreachable as a chain and are not
		// unlinked one by one.
		header.next = header.previous = header;
		this.count = 0;
	}

	/* Positional Access Operations                           */

	public Object get(int index) {
		return nodeAt(index).value;
	}

	public Object set(int index, Object element) {
		Node e = nodeAt(index);
		Object ret = e.value;
		e.value = element;
		return ret;
	}

	public void insert(int index, Object element) {
		// nodeAt rejects index == count, so appending is handled by inserting before the header.
		addBefore(element, (index == count ? header : nodeAt(index)));
	}

	public Object removeAt(int index) {
		Node e = nodeAt(index);
		unlink(e);
		// unlink changes only the neighbours' links, so e.value is still readable here.
		return e.value;
	}

	/** Return the indexed entry.
	 */
	private Node nodeAt(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);

		Node e = header;
		// The walk starts from whichever end is nearer. With count 10 and index 7, the backward
		// loop steps from the header 3 times (i = 10, 9, 8).
		if (index < (this.count / 2)) // Search for the Node from the beginning
		{
			for (int i = 0; i <= index; i++)
				e = e.next;
		} else {
			// Search for the Node from the last end
			for (int i = count; i > index; i--)
				e = e.previous;
		}

		return e;
	}

	/* Search Operations                                      */

	public int indexOf(Object o) {
		int index = 0;
		if (o == null) {
			for (Node e = header.next; e != header; e = e.next) {
				if (e.value == null)
					return index;
				index++;
			}
		} else {
			for (Node e = header.next; e != header; e = e.next) {
				if (ObjectUtils.equal(e.value, o))
					return index;
				index++;
			}
		}
		return -1;
	}

	public int lastIndexOf(Object o) {
		// Starts at count and is decremented before each test, so the last node is index count -
		// 1.
		int index = count;
		if (o == null) {
			for (Node e = header.previous; e != header; e = e.previous) {
				index--;
				if (e.value == null)
					return index;
			}
		} else {
			for (Node e = header.previous; e != header; e = e.previous) {
				index--;
				if (o.equals(e.value))
					return index;
			}
		}
		return -1;
	}

	/* Other Operations                                       */

	protected Node addBefore(Object o, Node e) {
		// The new node takes e as its next and e's old previous as its previous; the two
		// neighbours are then pointed at it, so the order of these lines matters.
		Node newInstance = new Node(o, e, e.previous);
		newInstance.previous.next = newInstance;
		newInstance.next.previous = newInstance;
		count++;
		return newInstance;
	}

	/** Save the state of the <tt>LinkedList</tt> instance to a stream (i.e.,
	 *  serialize it).
	 */
	private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// Write out the element count
		s.writeInt(count);

		// Write out all elements in the proper order.
		for (Node e = header.next; e != header; e = e.next)
			s.writeObject(e.value);
	}

	/** Reconstitute the <tt>LinkedList</tt> instance from a stream (i.e.,
	 *  deserialize it).
	 */
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Read in the element count
		int size = s.readInt();

		// Initialize header
		header = new Node(null, null, null);
		// The header is transient and is not restored by the stream. It must be rebuilt before
		// add() can run, and count must start at 0 because add() increments it.
		header.next = header.previous = header;
		count = 0;

		// Read in all elements in the proper order; add() restores the count.
		for (int i = 0; i < size; i++)
			this.add(s.readObject());
	}
}
