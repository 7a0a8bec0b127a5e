package com.dorlafen.global;

import java.sql.SQLException;

/**
 * The cursor ranges from -1, before the first element, to size(), after the last. Subclasses
 * maintain count.
 */
public abstract class IndexedList {
	/**
	 * The size of the list.
	 */
	protected transient int count;

	/**
	 * The cursor position in the list, -1 before the first object.
	 */
	private transient int cursor = -1;
	
	/** 
	 * A read-clone of this list.
	 * 
	 * @return an array of objects, corresponding to an iterator over the current set of objects 
	 */
	public abstract Object[] toArray();
	/**
	 * Bulk copy the contents of this list into the supplied array.
	 * 
	 * @param objects An array to store the list's objects in.
	 */
	public abstract void copyInto(Object[] objects);
	/**
	 * Append an object.
	 * 
	 * @param value The value object.
	 */
	public abstract void add(Object value);
	/**
	 * Clear all objects from this list.
	 */
	public abstract void clear();

	/**
	 * Get the Object from the given index.
	 * 
	 * @param i the index
	 * @return the Object in the set
	 */
	public abstract Object getAt(int i);
	/**
	 * Replace an object.
	 * 
	 * @param i The index in the list.
	 * @param o The new value object.
	 * @return the old value at the specified position.
	 */
	public abstract Object replaceAt(int i, Object o);
	/**
	 * Set the Object at the given index to the supplied value.
	 * 
	 * @param i the index
	 * @param value The new value.
	 */
	public abstract void setAt(int i, Object value);
	/**
	 * Insert an object.
	 * 
	 * @param i The index in the list to insert the object into.
	 * @param object The value object.
	 */
	public abstract void insertAt(int i, Object object);
	/**
	 * Removes the Object at the given index.
	 * 
	 * @param i the index
	 * @return the Object that was fetched
	 */
	public abstract Object fetchAt(int i);
	/**
	 * Removes the value at the given index, without returning it.  
	 * See <code>fetchAt(int i)</code>.
	 * 
	 * @param i the index
	 */
	public abstract void removeAt(int i);
	/**
	 * Removes the first value of the given object,
	 * starting at the first index and traversing forward. 
	 * 
	 * @param o The Object to remove.
	 * @return whether an object was removed.
	 */
	public abstract boolean removeObject(Object o);
	/**
	 * Find the first index of the given object,
	 * starting at the first index and traversing forward. 
	 * 
	 * @param o The Object to find.
	 * @return the index of the Object, or a negative value if not found.
	 */
	public abstract int indexOf(Object o);
	/**
	 * Find the last index of the given object,
	 * starting at the last index and traversing backward. 
	 * 
	 * @param object The Object to find.
	 * @return the index of the Object.
	 */
	public abstract int lastIndexOf(Object object);
	
	/**
	 * Get the Object at the given index.
	 * 
	 * @param i the index
	 * @return the Object in the set
	 */
	public Object get(long i) {
		// The index is narrowed to int, so only values within int range address the intended
		// element.
		return getAt((int)i);
	}
	/**
	 * Remove the Object at the given index.
	 * 
	 * @param i the index
	 */
	public void remove(long i) {
		removeAt((int)i);
	}
	/**
	 * Set the Object at the given index to the supplied value.
	 * 
	 * @param i the index
	 * @param value The new value.
	 */
	public void set(long i, Object value) {
		setAt((int)i, value);
	}
	/**
	 * Insert the Object at the given index with
	 * the value supplied.
	 * 
	 * @param i the index
	 * @param value The new value.
	 */
	public void insert(long i, Object value) {
		insertAt((int)i, value);
	}
	/**
	 * Set the Object at the given index to the supplied value,
	 * returning the old value.
	 * 
	 * @param i the index
	 * @param value The new value.
	 */
	public Object replace(long i, Object o) {
		return replaceAt((int)i, o);
	}
	/**
	 * Get the Object in the set with the given index, removing it
	 * from the set.
	 * 
	 * @param i the index
	 * @return the Object that was fetched
	 */
	public Object fetch(long i) {
		return fetchAt((int)i);
	}

	/**
	 * Returns the size of the set;
	 * 
	 * @return the size of the underlying data-structure
	 */
	public final int size() {
		return count;
	}
	/**
	 * Whether the list contains the specified object.
	 * 
	 * @param object The object
	 * @return True if it was found, else false.
	 */
	public final boolean contains(Object object) {
		// Relies on indexOf returning a negative value for a missing object.
		return indexOf(object) >= 0;
	}
	/**
	 * Reset the cursor.
	 */
	public void resetCursor() {
		cursor = -1;
	}
	/**
	 * Move the cursor to the end of the list.
	 */
	public void moveCursorToEnd() {
		cursor = size();
	}
	/**
	 * Move the cursor position by n objects.
	 * 
	 * @return whether the cursor is on an object in the list.
	 */
	public boolean moveCursor(int n) {
		// Out-of-range moves clamp to -1 or size(). For example, with size 3 and cursor 1,
		// moveCursor(5) leaves the cursor at 3 and returns false, and a later moveCursor(-1) lands
		// on 2.
		cursor += n;
		if(cursor >= 0 && cursor < size()) {
			return true;
		} else {
			if(cursor < 0) {
				cursor = -1;
			} else {
				cursor = size();
			}
			return false;
		}
	}
	/**
	 * Get the object at the cursor position.
	 * 
	 * @return the Object at the position.
	 */
	public Object current() {
		// At -1 or size() this passes an out-of-range index straight to getAt.
		return getAt(cursor);
	}
	/* inserts the object at its sorted position unless already present */
	public void addSorted(Object obj, String name) throws SQLException {	
		// A negative result encodes the insertion point as -(point)-1, so -3 inserts at 2. When
		// the object is found, nothing is added, which keeps the list free of duplicates.
		int i = ArrayUtil.binarySearch(this, 0, size(), obj, name);
		if(i < 0) {
			insertAt(-(i + 1), obj);
		}
	}
}
