package com.valsalia.c.monitor;

import com.dorlafen.msg.AbstractChannel;

/**
 * Source of list items shown by the monitor.
 */
public interface ListSource
{

	void setHandler(AbstractChannel handler);

	int getIndex(int index);

	boolean canLock(int start, int count);

	String[] getNames();

	/**
	 * Returns the number of items.
	 */
	int size();

	Object getItem(int rowIndex);
}
