/*
 * Int stack over the inherited list: the last element is the top, which push appends, peek reads
 * and pop removes.
 */
package com.valsalia.global;

public class IntStack extends IntList 
{	
	public IntStack() 
	{ 
		super(); 
	}

	public void push(int i)
	{
		add(i);
	}

	public int pop()
	{
		int i = peek();
		removeAt(size()-1);
		return i;
	}

	public int peek()
	{
		return get(size()-1);
	}

	public boolean isEmpty()
	{
		return size() <= 0;
	}
}
