/*
 * Base for index-based lists that keeps the element count in `length` and adds a movable cursor,
 * while subclasses supply storage, search and mutation. `size()` and `contains(...)` are built on
 * the subclass's `length` and `indexOf(...)`. The cursor runs from -1 (before the first element)
 * to `size()` (past the last). `moveCursor(...)` clamps it to those two ends when it leaves the
 * range, and `current()` reads the element under it through `get(...)`.
 */
package com.valsalia.global;

public abstract class AbstractCursorList
{
	//~ Instance fields --------------------------------------------------------

	/**
	 * length
	 */
	protected transient int length;

	/**
	 * cursor
	 */
	private transient int cursor = -1;

	//~ Methods ----------------------------------------------------------------

	/**
	 * size
	 */
	public final int size()
	{
		return length;
	}

	/**
	 * clone
	 */
	public abstract Object clone();

	/**
	 * toArray
	 */
	public abstract Object[] toArray();

	/**
	 * setAll
	 */
	public abstract void setAll(Object[] list);

	/**
	 * add
	 */
	public abstract void add(Object obj);

	/**
	 * clear
	 */
	public abstract void clear();

	/**
	 * get
	 */
	public abstract Object get(int index);

	/**
	 * contains
	 */
	public final boolean contains(Object obj)
	{
		return indexOf(obj) >= 0;
	}

	/**
	 * set
	 */
	public abstract Object set(int index, Object obj);

	/**
	 * insert
	 */
	public abstract void insert(int index, Object obj);

	/**
	 * remove
	 */
	public abstract Object remove(int index);

	/**
	 * removeElement
	 */
	public abstract boolean removeElement(Object obj);

	/**
	 * indexOf
	 */
	public abstract int indexOf(Object obj);

	/**
	 * lastIndexOf
	 */
	public abstract int lastIndexOf(Object obj);

	/**
	 * resetCursor
	 */
	public void resetCursor()
	{
		// -1 places the cursor before the first element, so `moveCursor(1)` lands on index 0.
		this.cursor = -1;
	}

	/**
	 * moveToEnd
	 */
	public void moveToEnd()
	{
		// `size()` is one past the last index, so `moveCursor(-1)` lands on the last element.
		this.cursor = size();
	}

	/**
	 * moveCursor
	 */
	public boolean moveCursor(int increment)
	{
		// Moves first and then checks. With size 3 and cursor 2, an increment of 5 gives 7, which
		// is clamped to 3 and returns false.
		cursor += increment;
		if ((cursor >= 0) && (cursor < size()))
		{
			return true;
		}
		else
		{
			if (cursor < 0)
			{
				cursor = -1;
			}
			else
			{
				cursor = size();
			}
			return false;
		}
	}

	/**
	 * current
	 */
	public Object current()
	{
		// The result depends on the subclass's `get(...)` when the cursor sits at -1 or `size()`.
		return get(cursor);
	}
}
