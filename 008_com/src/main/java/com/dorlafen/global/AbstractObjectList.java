package com.dorlafen.global;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * <p>用于子类工具类基类.</p>
 */
public abstract class AbstractObjectList implements ObjectList, ValueFilter {

	/**
	 * Number of elements; size() returns it and subclasses keep it current as they add and remove.
	 */
	protected transient int count;

	/**
	 * -1 means before the first element and size() means after the last; moveCursor parks the
	 * cursor at one of these two.
	 */
	private transient int cursor = -1;

	private transient byte typeCode;

	/**
	 * The long index is narrowed by a cast, so values outside the int range wrap; for example
	 * (int) 4294967296L is 0.
	 */
	public Object getAt(long i) {
		return get((int) i);
	}

	public void removeAt(long i) {
		removeAt((int) i);
	}

	public void put(long i, Object x) {
		set((int) i, x);
	}

	public void insertAt(long i, Object x) {
		insert((int) i, x);
	}

	public void insertGrowing(long i, Object x) {
		// Pads with nulls up to index i and then inserts there. For example, size 2 and i 5
		// appends three nulls, then inserts x as the sixth element.
		while (size() < i) {
			append(null);
		}
		insertAt(i, x);
	}

	public void insertGrowingInt(int i, Object x) {
		while (size() < i) {
			append(null);
		}
		insert(i, x);
	}

	public void addAll(AbstractObjectList ar) {
		for (int i = 0; i < ar.size(); i++) {
			append(ar.get(i));
		}
	}

	public Object replace(long i, Object x) {
		return replace((int) i, x);
	}

	public Object removeAndGet(long i) {
		return removeAndGet((int) i);
	}

	public abstract Object[] toArray();

	public abstract void fillArray(Object[] a);

	public abstract Object get(int i);

	public abstract Object removeAndGet(int i);

	public abstract void removeAt(int i);

	/**
	 * Finds the first element equal to the given object; implementations may
	 * also remove that element.
	 * 
	 * @param o
	 *            element to search for.
	 * @return the index of that element, or -1 if there is none.
	 */
	@Override
	public abstract int indexOf(Object o);

	/**
	 * Returns the index of the first element that matches the given one, or
	 * -1 if there is none.
	 * 
	 * @param elem
	 *            an object.
	 * @return the index of the first match, or -1.
	 */
	public abstract int indexOf2(Object elem);

	/**
	 * Returns the index in this list of the last occurrence of the specified
	 * element, or -1 if this list does not contain this element.
	 * 
	 * @param o
	 *            element to search for.
	 * @return the index in this list of the last occurrence of the specified
	 *         element, or -1 if this list does not contain this element.
	 */
	public abstract int lastIndexOf(Object o);

	@Override
	public final int size() {
		return count;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public final boolean contains(Object elem) {
		return indexOf2(elem) >= 0;
	}

	public void resetCursor() {
		cursor = -1;
	}

	public void cursorToEnd() {
		cursor = size();
	}

	/**
	 * Moves the cursor by the given amount. A cursor that leaves the list is
	 * parked at -1 or at size().
	 * 
	 * @param differ
	 * @return true if cursor can remain in the list.
	 */
	public boolean moveCursor(int differ) {
		// Parking at -1 or size() lets a later moveCursor(1) or moveCursor(-1) re-enter at the
		// first or last element. For example, size 3, cursor 2, move +2 parks at 3, and move -1
		// then returns true at 2.
		cursor += differ;
		if ((cursor < 0) || (cursor >= size())) {
			if (cursor < 0) {
				cursor = -1;
			} else {
				cursor = size();
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the element at the cursor.
	 */
	public Object current() {
		// Precondition: the cursor is inside the list, as after a moveCursor that returned true.
		return get(cursor);
	}

	public void insertSorted(Object x, String individualQuery)
			throws SQLException {
		// A negative result encodes the insertion point as -(point + 1), so -3 inserts at 2. A
		// value that is already found is not inserted, so duplicates are never added.
		int i = ArrayUtil.searchListRange(this, 0, size(), x, individualQuery);
		if (i < 0) {
			// not found
			i = -(i + 1);
			insert(i, x);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return accepts(obj, false);
	}

	/**
	 * Compares element by element, unwrapping WeakReferences first.
	 */
	@Override
	public final boolean accepts(Object obj, boolean tryReference) {
		if (this == obj)
			return true;

		if (obj instanceof AbstractObjectList) {
			AbstractObjectList list = (AbstractObjectList) obj;
			if (this.count != list.count)
				return false;

			for (int i = 0; i < this.count; i++) {
				Object sx = get(i);
				Object sy = list.get(i);
				// A cleared reference yields null and is compared as null.
				if (sx instanceof WeakReference) {
					sx = ((WeakReference) sx).get();
				}
				if (sy instanceof WeakReference) {
					sy = ((WeakReference) sy).get();
				}
				if (!(ValueConverter.valueEquals(sx, sy, false)))
					return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return join(' ');
	}

	/**
	 * Writes all elements as text; the type code may override the delimiter
	 * and wrap the result in brackets.
	 * 
	 * @param delimitor
	 * @return
	 */
	public String join(char delimitor) {
		CharStringBuilder x = new CharStringBuilder();
		String encoding = "UTF-8";
		// Codes 34 and 35 fall through into the comma case after writing '['. The second switch
		// adds the closing ']'.
		switch (typeCode) {
		case -94:
		case -92:
			delimitor = 0;
			break;
		case 34:
		case 35:
			x.appendChar('[');
		case 31:
		case 32:
		case 33:
			delimitor = ',';
			break;
		default:
		}

		// A SQLException from writeValue ends the loop, and the text written so far is returned.
		try {
			for (int i = 0; i < size(); i++) {
				if (i > 0) {
					if (delimitor != 0) {
						x.appendChar(delimitor);
					}
				}
				JsonXmlWriter.writeValue(typeCode, null, x, get(i), encoding);
			}
		} catch (SQLException e) {
		}

		switch (typeCode) {
		case 34:
		case 35:
			x.appendChar(']');
			break;
		default:
		}
		return x.toString();
	}

	@Override
	public byte nextByte() {
		return typeCode;
	}

	/**
	 * join sees only the folded code: -94 is stored as -92, and 33 to 35 are stored as 33.
	 */
	public void setTypeCode(byte b) {
		// related type codes are folded into one
		switch (b) {
		case -94:
			b = -92;
			break;
		case 33:
		case 34:
		case 35:
			b = 33;
			break;
		default:
			break;
		}
		typeCode = b;
	}

	@Override
	public Object getFirst() {
		return this;
	}

	@Override
	public Object get2(long i) {
		// An index at or past size() yields JdbcTypes.LOCK instead of reaching getAt.
		if (size() <= i) {
			return JdbcTypes.LOCK;
		}
		return getAt(i);
	}
}
