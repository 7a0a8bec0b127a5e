package com.valsalia.xml;

/**
 * A sequence type declared in a query; the types declared after it are chained to it in order.
 */
public class SequenceType
{
	protected final String name;
	protected SequenceType next;

	public SequenceType(String name)
	{
		this.name = name;
	}

	public void append(SequenceType type)
	{
		SequenceType t = this;
		while (t.next != null)
		{
			t = t.next;
		}
		t.next = type;
	}
}
