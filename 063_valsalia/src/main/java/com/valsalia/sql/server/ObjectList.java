/*
 * Keeps AbstractItem objects in an ObjectArrayList that subclasses fill through the protected add
 * method. Each method locks the instance, so size, get, removeAt and lookups from different
 * threads never interleave on the list.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.AbstractItem;

public abstract class ObjectList implements ItemContainer {
	private ObjectArrayList items = new ObjectArrayList();

	public synchronized int size() {
		return items.size();
	}

	public synchronized Object[] toArray() {
		return items.toArray();
	}

	public synchronized AbstractItem get(int index) {
		return (AbstractItem) items.get(index);
	}

	public synchronized AbstractItem removeAt(int index) {
		return (AbstractItem) items.removeAt(index);
	}

	protected synchronized void add(AbstractItem item, boolean checkSame) {
		items.add(item);
	}

	/**
	 * Returns null instead of throwing when indexOf reports a negative position for the given
	 * name.
	 */
	public synchronized AbstractItem findByName(String index) {
		int idx = items.indexOf(index);
		AbstractItem item = null;
		if (idx >= 0)
			item = (AbstractItem) items.get(idx);
		return item;
	}

}
