package com.valsalia.cache;

/**
 * An efficient stack to handle numbers as long primitives.
 * (No need to wrap in Long- or Integer-Objects...)
 * 
 */
public final class LongStack
{
	private long[] data;
	private int top;

	/**
	 * Default constructor with size 10
	 */
	public LongStack()
	{
		this(10);
	}

	/**
	 * Constructor with given initial size
	 */
	public LongStack(int size)
	{
		data = new long[size];
		// top indexes the last pushed element; -1 means empty, so size() is top + 1.
		top = -1; // correct, no typo!
	}

	/**
	 * Pops top level long element off the stack.
	 * 
	 * @return top level array element as long
	 */
	public long pop()
	{
		if (top >= 0)
			return data[top--];
		throw new ArrayIndexOutOfBoundsException("stack underflow");
	}

	/**
	 * Pushes new long element to the stack.
	 */
	public void push(long i)
	{
		if (top + 1 < data.length)
		{ // Capacity ok
			data[++top] = i;
		}
		else
		{ // Needs expand...
			resize(Math.max(1, data.length * 2)); // duplicate stack size...
			data[++top] = i;
		}
	}

	/**
	 * Re-allocates length of stack using the old stack contents.
	 */
	public void resize(int newSize)
	{
		// Shrinking copies only the first newSize elements and leaves top unchanged, so newSize
		// must not be below size().
		if (newSize == data.length)
			return;
		long[] tmp = new long[newSize];
		System.arraycopy(data, 0, tmp, 0, Math.min(data.length, newSize));
		data = tmp;
	}

	/**
	 * Empties the stack by setting the internal top marker back.
	 */
	public void reset()
	{
		// Old values stay in the array and are overwritten by later pushes.
		top = -1;
	}

	/**
	 * Returns the number of elements on the stack
	 */
	public int size()
	{
		return top + 1;
	}

}
