package com.valsalia.sql.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.Item;

/**
 * Every access is synchronized on the list instance, so callers need no extra locking.
 */
public abstract class ObjectList implements ItemContainer {
	private ObjectArrayList items = new ObjectArrayList();

	public synchronized int size() {
		return items.elements();
	}

	public synchronized Object[] toArray() {
		return items.toArray();
	}

	public synchronized Item get(int index) {
		return (Item) items.get2(index);
	}

	public synchronized Item removeAt(int index) {
		return (Item) items.removeAt(index);
	}

	protected synchronized void add(Item item, boolean checkSame) {
		items.add(item);
	}

	/**
	 * Returns null when no element matches.
	 */
	public synchronized Item findByName(String index) {
		int idx = items.indexOf(index);
		Item item = null;
		if (idx >= 0)
			item = (Item) items.get2(idx);
		return item;
	}

}
