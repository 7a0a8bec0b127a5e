package com.dorlafen.msg.base;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.IdSource;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.core.Item;

/**
 * A numbered list of the items a statement holds (its results, in the order they came), as a
 * remote request names the statement and its items.
 */
public abstract class ItemList extends IdSource implements com.dorlafen.msg.core.ItemList {

	protected ObjectArrayList items = new ObjectArrayList();

	@Override
	public int getId2() {
		return getId();
	}

	@Override
	public ServiceTask getJob() {
		return getSession() == null ? null : getSession().getJob();
	}

	@Override
	public Item findItem(int id) {
		ObjectArrayList list = items;
		if (list != null) {
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					Object item = list.get(i);
					if (item instanceof Item && item instanceof IdSource && ((IdSource) item).getId() == id)
						return (Item) item;
				}
			}
		}
		return null;
	}
}
