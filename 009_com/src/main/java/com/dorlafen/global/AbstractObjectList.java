package com.dorlafen.global;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * Base class for index-addressable object lists. Besides positional access it keeps
 * a cursor for stepping through the items and a kind byte that decides how the list
 * is rendered as text.
 */
public abstract class AbstractObjectList implements Sized, BooleanMatcher {

	protected transient int size;
	private transient int cursor = -1;
	private transient byte kind;
	
	/**
	 * The long index is narrowed with a plain cast, so values outside int range wrap; 4294967297
	 * becomes 1. The other long-index methods below do the same.
	 */
	public Object getItem(long nextIndex) {
		return get((int) nextIndex);
	}

	public void removeItem(long nextIndex) {
		removeAt((int) nextIndex); 
	}

	public void setItem(long nextIndex, Object table) {
		set((int) nextIndex, table);  
	}

	public void insertItem(long nextIndex, Object table) {
		insert((int) nextIndex, table);
	}

	/**
	 * Pads with null until size() reaches the index, so an index past the end is accepted. With
	 * size 2 and index 5, three nulls are added, the item lands at 5 and size becomes 6.
	 */
	public void growAndInsert(long nextIndex, Object table) {
		while (size() < nextIndex) {
			add(null);
		}
		insertItem(nextIndex, table);
	}

	public void growAndInsertAt(int nextIndex, Object table) {
		while (size() < nextIndex) {
			add(null);
		}
		insert(nextIndex, table);
	}

	public void addAll(AbstractObjectList objectList) {
		for (int m = 0; m < objectList.size(); m++) {
			add(objectList.get(m));
		}
	}
	
	public Object replaceItem(long nextIndex, Object table) {
		return replace((int) nextIndex, table);
	}

	public Object takeItem(long l) {
		return takeAt((int) l);
	}

	/**
	 * Returns the number of elements in this list.
	 */
	@Override
	public final int size() {
		return this.size;
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}

	public abstract Object[] toArray();

	public final boolean contains(Object v) {
		return indexOf(v) >= 0;
	}

	public abstract void fillArray(Object results[]);

	public abstract Object get(int index);
	
	public abstract Object takeAt(int index);

	public abstract void removeAt(int index);

	@Override
	public abstract int removeObject(Object obj);

	/**
	 * Returns the index of the first occurrence of the specified element in this
	 * list, or -1 if this list does not contain this element.
	 */
	public abstract int indexOf(Object o);

	/**
	 * Returns the index of the last occurrence of the specified element in this
	 * list, or -1 if this list does not contain this element.
	 */
	public abstract int lastIndexOf(Object o);

	/**
	 * Puts the cursor before the first item.
	 */
	public void resetCursor() {
		this.cursor = -1; 
	}	

	/**
	 * Puts the cursor after the last item.
	 */
	public void markCursor() {
		this.cursor = size();
	}

	/**
	 * The cursor is clamped to -1 or size() when it leaves the range, so a later move the other
	 * way lands on the first or last item again. Returns true only while the cursor is on an item.
	 */
	public boolean moveCursor(int skipCount) {
		this.cursor += skipCount;
		if (cursor >= 0 && cursor < size()) {
			return true;
		} else {
			if (cursor < 0) {
				cursor = -1;
			} else {
				cursor = size();
			}
			return false;
		}
	}
	
	/**
	 * The cursor must be on an item; after resetCursor or markCursor it is -1 or size().
	 */
	public Object currentItem() {
		return get(cursor);
	}

	public void insertSorted(Object item, String modeName) throws SQLException {
		// A negative result encodes the insertion point as -(point)-1; k = -3 inserts at 2. If an
		// equal item is already present, nothing is added.
		int k = ArrayUtil.binarySearch(this, 0, size(), item, modeName);
		if (k < 0) {
			insert(-(k + 1), item);
		}
	}

	@Override
	public boolean equals(Object v) {
		return test(v, false);
	}
	
	/**
	 * Items are compared position by position. A WeakReference is compared by its referent, so a
	 * cleared reference compares like null. no_wildcards is not passed on; Equality.isEqual always
	 * gets false.
	 */
	@Override
	public final boolean test(Object v, boolean no_wildcards) {
		if (this == v)
			return true;
		if ((v instanceof AbstractObjectList) == false)
			return false;
		AbstractObjectList m = (AbstractObjectList) v;
		if (this.size != m.size)
			return false;
		for (int i = 0; i < this.size; i++) {
			Object o = get(i);
			Object w = m.get(i);
			if (Equality.isEqual(o instanceof WeakReference ? ((WeakReference) o).get() : o,
					w instanceof WeakReference ? ((WeakReference) w).get() : w, false) == false)
				return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return joinWith(' ');
	}
	
	public String joinWith(char delimiter) {
		CharBuilder sb = new CharBuilder();
		String cs = "UTF-8";
		char sp = delimiter;
		// The list kind decides the delimiter and whether the output is bracketed.
		switch (this.kind) {
		case -94:
		case -92:
			sp = 0;
			break;
		case 34:
		// Falls through on purpose: 34 and 35 open a bracket and then take the comma delimiter of
		// 31 to 33.
		case 35:
			sb.append('[');
		case 31:
		case 32:
		case 33:
			sp = ',';
			break;
		}
		// A formatting failure ends the loop; the text built so far is returned, with the closing
		// bracket if the kind has one.
		try {
			for (int i = 0; i < size(); i++) {
				if (i > 0 && sp != 0) {
					sb.append(sp);
				}
				ValueFormatter.format(this.kind, null, sb, get(i), cs);
			}
		} catch (SQLException x) {
		}
		switch (this.kind) {
		case 34:
		case 35:
			sb.append(']');
			break;
		}
		return sb.toString();
	}

	@Override
	public byte getKind() {
		return this.kind;
	}

	/**
	 * For example, -94 is stored as -92, and 34 and 35 are stored as 33. Other values are kept as
	 * given.
	 */
	public void setKind(byte kind) {
		// Related kinds are stored under one common value.
		switch (kind) {
		case -94:
			kind = -92;
			break;
		case 33:
		case 34:
		case 35:
			kind = 33;
			break;
		}
		this.kind = kind;
	}

	@Override
	public Object asList() {
		return this;
	}

	/**
	 * Any index at or past size() returns SqlConstants.LOCK, not null, so a missing position
	 * differs from a null item. A negative index goes on to getItem.
	 */
	@Override
	public Object getOrNull(long index) {
		if (size() <= index) {
			return SqlConstants.LOCK;
		} else { 
			return getItem(index);
		}
	}

	/**
	 * contains and add happen as one step only against callers that also lock this list.
	 */
	public boolean addIfAbsent(Object value) {
		synchronized (this) {
			if (this.contains(value)) {
				return false;
			}
			add(value);
			return true;
		}
	}
	
}
