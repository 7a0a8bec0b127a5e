package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This is a class implementation of  <i>双向链表</i>.
 * 
 */
public class LinkedObjectList extends ObjectListBase implements ObjectCollection, Serializable {

	private static final long SERIAL_VERSION = 1L;
	/**
	 * 头结点
	 */
	private transient ListNode header = new ListNode(null, null, null);

	/**
	 * The header is a sentinel that holds no element. A walk over the list starts at header.next
	 * and stops when it reaches the header again.
	 */
	public ListNode getHeader() {
		return header;
	}

	/**
	 * Creates a new empty LinkedObjectList
	 */
	public LinkedObjectList() {
		// An empty list is the header linked to itself. Every loop therefore ends at the header,
		// and addBefore needs no special case for an empty list.
		header.next = header.prev = header;
	}

	/**
	 * Creates a new LinkedObjectList using the contents of base.
	 */
	public LinkedObjectList(ObjectListBase base) {
		this();
		// When base is a LinkedObjectList, each getElement walks from the nearer end, so this copy costs
		// time quadratic in its size.
		for (int i = 0; i < base.getSize(); i++)
			add(base.getElement(i));
	}

	/**
	 * Add an element to the end of the list.
	 */
	@Override
	public void add(Object newEl) {
		addBefore(newEl, header);
	}

	/**
	 * Add an element to the list. The element is added to the beginning a list.
	 * 
	 * @param newEl
	 *            the 新元素.
	 */
	public void addFirst(Object newEl) {
		// Inserting before header.next makes the element first. On an empty list header.next is
		// the header itself, so this also acts as an append.
		addBefore(newEl, header.next);
	}

	/**
	 * Add an element to the list. The element is added to the end of the list.
	 * 
	 * @param newEl
	 *            the 新元素.
	 */
	public void addLast(Object newEl) {
		addBefore(newEl, header);
	}

	/**
	 * Gets and removes the first element of the list.
	 * 
	 * @return  the removed element.
	 */
	public Object removeFirst() {
		if (header.next == header) {
			return null;
		}
		Object firstElement = header.next.value;
		unlinkNode(header.next);
		return firstElement;
	}

	/**
	 * Gets and removes the last element of the list.
	 * 
	 * @return  the removed element.
	 */
	public Object removeLast() {
		if (header.prev == header) {
			return null;
		}
		Object lastElement = header.prev.value;
		unlinkNode(header.prev);
		return lastElement;
	}

	/**
	 * 找一个等于oldEl的元素删除, 如果没有，返回false.
	 * oldEl==null的情况也是同样.
	 */
	@Override
	public boolean removeObject(Object oldEl) {
		if (oldEl == null) {
			for (ListNode node = header.next; node != header; node = node.next) {
				if (node.value == null) {
					unlinkNode(node);
					return true;
				}
			}
		} else {
			for (ListNode node = header.next; node != header; node = node.next) {
				if (oldEl.equals(node.value)) {
					unlinkNode(node);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从链表结构中去处entry.
	 * 
	 * @param node
	 *            the 将要被去处的元素.
	 */
	private void unlinkNode(ListNode node) {
		// The removed node keeps its own links and value, which lets removeIndex read the value
		// after unlinking.
		node.prev.next = node.next;
		node.next.prev = node.prev;
		size--;
	}

	/**
	 * Creates a shallow copy of this LinkedObjectList.
	 */
	@Override
	public Object clone() {
		LinkedObjectList clone = new LinkedObjectList();

		/* Append each element at the end of the copy */
		for (ListNode node = header.next; node != header; node = node.next) {
			// Appending before the copy's header keeps the original order. The elements themselves
			// are shared with this list, not copied.
			clone.addBefore(node.value, clone.header);
		}
		return clone;
	}

	@Override
	public Object deepCopy() {
		LinkedObjectList clone = new LinkedObjectList();

		/* Append a deep copy of each element at the end of the copy */
		for (ListNode node = header.next; node != header; node = node.next) {
			clone.addBefore(ObjectUtil.deepCopy(node.value), clone.header);
		}
		return clone;
	}

	/**
	 * Gets this linked object list as an array of objects. The array elements
	 * are ordered in the same order as the linked object list.
	 */
	@Override
	public Object[] toArray() {
		Object[] array = new Object[size];
		copyInto(array);
		return array;
	}

	/**
	 * Copy this linked list into an array.
	 * 
	 * @param array
	 *            the destination array.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the array is too small.
	 */
	@Override
	public void copyInto(Object[] array) {
		// Only the first size slots are written; any slots beyond them keep their old contents.
		int i = 0;
		for (ListNode node = header.next; node != header; node = node.next) {
			array[i++] = node.value;
		}
	}

	/**
	 * 删除此列表中的所有元素
	 */
	@Override
	public void clear() {
		// Resetting the header's links is enough, since the old nodes can no longer be reached
		// from the list.
		header.next = header.prev = header;
		size = 0;
	}

	/**
	 * 返回指定位置的元素
	 */
	@Override
	public Object getElement(int index) {
		return getNode(index).value;
	}

	/**
	 * Replace the element at the specified position in this list with the
	 * specified element.
	 * 
	 * @param index
	 *            index of the element to replace.
	 * @param element
	 *            element to be stored at the specified position.
	 * @return the element previously at the specified position.
	 */
	@Override
	public Object replace(int index, Object element) {
		ListNode e = getNode(index);
		Object oldEl = e.value;
		e.value = element;
		return oldEl;
	}

	/**
	 * Replace the element at the specified position in this list with the
	 * specified element.
	 * 
	 * @param index
	 *            index of the element to replace.
	 * @param element
	 *            element to be stored at the specified position.
	 */
	@Override
	public void set(int index, Object element) {
		ListNode e = getNode(index);
		e.value = element;
	}

	/**
	 * Inserts the specified element at the specified position in this list.
	 * Shifts the element currently at that position (if any) and any
	 * subsequent elements to the right (adds one to their indices).
	 * 
	 * @param index
	 *            index at which the specified element is to be inserted.
	 * @param element
	 *            element to be inserted.
	 */
	@Override
	public void insert(int index, Object element) {
		// getNode rejects index == size, so an append at the end inserts before the header
		// instead. Any other index outside 0..size-1 still throws.
		addBefore(element, (index == size ? header : getNode(index)));
	}

	/**
	 * Removes the element at the specified position in this list. Shifts any
	 * subsequent elements to the left (subtracts one from their indices).
	 * Returns the element that was removed from the list.
	 * 
	 * @param index
	 *            the index of the element to removed.
	 * @return the element previously at the specified position.
	 */
	@Override
	public Object removeIndex(int index) {
		ListNode e = getNode(index);
		unlinkNode(e);
		return e.value;
	}

	/**
	 * Removes the element at the specified position in this list. Shifts any
	 * subsequent elements to the left (subtracts one from their indices).
	 * 
	 * @param index
	 *            the index of the element to be removed.
	 */
	@Override
	public void deleteIndex(int index) {
		unlinkNode(getNode(index));
	}

	/**
	 * Return the entry at the specified position in the list. Optimized to
	 * start at the appropriate end of the list.
	 * 
	 * @param index
	 *            an index in the list.
	 * @exception IndexOutOfBoundsException
	 *                Thrown if the specified index is invalid.
	 * @return the entry at the specified position in this list.
	 */
	private ListNode getNode(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		ListNode node = header;
		// Walks from the nearer end. For size 5, index 1 goes forward two steps from the header.
		// Index 3 goes back size - index = 2 steps, reaching node 4 and then node 3.
		if (index < (size / 2)) {
			for (int i = 0; i <= index; i++) {
				node = node.next;
			}
		} else {
			for (int i = size; i > index; i--) {
				node = node.prev;
			}
		}
		return node;
	}

	/**
	 * Returns the index in this list of the first occurrence of the specified
	 * element, or -1 if the List does not contain this element. Non-null
	 * elements are compared with ObjectUtil.equal.
	 */
	@Override
	public int indexOf(Object el) {
		int index = 0;
		if (el == null) {
			for (ListNode node = header.next; node != header; node = node.next) {
				if (node.value == null)
					return index;
				index++;
			}
		} else {
			for (ListNode node = header.next; node != header; node = node.next) {
				if (ObjectUtil.equal(node.value, el, false))
					return index;
				index++;
			}
		}
		return -1;
	}

	/**
	 * Returns the index in this list of the last occurrence of the specified
	 * element, or -1 if the List does not contain this element. More formally,
	 * returns the highest index i such that (el==null ? get(i) == null :
	 * el.equals(get(i)) ), or -1 if there is no such index.
	 */
	@Override
	public int lastIndexOf(Object el) {
		// index starts at size and is decremented before each test, so the last node is reported
		// as size - 1.
		int index = size;
		if (el == null) {
			for (ListNode e = header.prev; e != header; e = e.prev) {
				index--;
				if (e.value == null)
					return index;
			}
		} else {
			for (ListNode e = header.prev; e != header; e = e.prev) {
				index--;
				if (el.equals(e.value))
					return index;
			}
		}
		return -1;
	}

	/**
	 * Inserts the specified element before the specified Entry in this list.
	 * 
	 * @param newEl
	 *            the element to be inserted in this list.
	 * @param inPos
	 *            insert newEl before this Entry.
	 * @return the Entry corresponding to newEl.
	 */
	protected ListNode addBefore(Object newEl, ListNode inPos) {
		// With inPos == header the new node goes after header.prev, the last element, so this
		// appends.
		ListNode newNode = new ListNode(newEl, inPos, inPos.prev);
		// The new node's own links are set first. Both neighbours are then pointed at it to close
		// the ring.
		newNode.prev.next = newNode;
		newNode.next.prev = newNode;
		size++;
		return newNode;
	}

	/**
	 * Only the count and the values are written. readObject rebuilds the node chain in the same
	 * order.
	 */
	private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// Write out element count
		s.writeInt(size);

		// Write out all elements in the proper order.
		for (ListNode e = header.next; e != header; e = e.next)
			s.writeObject(e.value);
	}

	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Reset size and read in the element count
		size = 0;
		// size is reset first because add below increments it once for each element read.
		int mySize = s.readInt();

		// The header is transient, and its field initializer does not run during deserialization.
		// It must be created and self-linked here before add can use it.
		header = new ListNode(null, null, null);
		header.next = header.prev = header;
		for (int i = 0; i < mySize; i++)
			add(s.readObject());
	}

}
