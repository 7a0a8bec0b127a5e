/*
 * Turns a `RecordList` into a last-in-first-out stack whose top is the last index, so push appends
 * and pop removes from the end.
 */
package com.valsalia.global;

/**
 * stack
 */
public class ObjectStack extends RecordList
{
	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructor for ObjectStack.
	 */
	public ObjectStack()
	{
		super(10);
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * push
	 */
	public void push(Object obj)
	{
		this.add(obj);
	}

	/**
	 * pop
	 */
	public Object pop()
	{
		// The top is read before it is removed, because `remove(...)` shortens the list.
		Object obj = peek();
		this.remove(size() - 1);
		return obj;
	}

	/**
	 * peek
	 */
	public Object peek()
	{
		return this.get(length - 1);
	}

	/**
	 * isEmpty
	 */
	public boolean isEmpty()
	{
		return length <= 0;
	}
}
