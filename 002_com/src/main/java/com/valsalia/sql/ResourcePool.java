/*
 * Tracks pool items in freeList and registered records in activeMap, with keyIndex for lookup by
 * id. Access to each collection is synchronized on that collection. maxSize comes from
 * owner.getLimit with 3000 as the default argument.
 */
package com.valsalia.sql;

import com.valsalia.collect.IndexMap;
import com.valsalia.collect.ItemList;
import com.valsalia.collect.ObjectList;

import java.sql.SQLException;

public class ResourcePool {

	private ResourceOwner owner;

	protected int maxSize;

	private ItemList freeList = new ItemList();

	protected ObjectList activeMap = new ObjectList();

	protected IndexMap keyIndex = new IndexMap();

	public ResourcePool(ResourceOwner owner) throws SQLException {
		this.owner = owner;
		this.maxSize = owner.getLimit(true, 3000);
	}

	protected int getMaxSize() {
		return this.maxSize;
	}

	protected void addItem(PoolItem item) {
		synchronized (this.freeList) {
			this.freeList.add(item);
		}
	}

	/**
	 * owner.onIdle is called whenever freeList is empty after the remove, and the call is made
	 * while the lock is still held.
	 */
	protected void releaseItem(PoolItem item) {
		synchronized (this.freeList) {
			this.freeList.remove(item);
			if (this.freeList.size() == 0) {
				owner.onIdle(this);
			}
		}
	}

	protected boolean isIdle() {
		boolean result;
		synchronized (this.activeMap) {
			result = this.activeMap.size() == 0;
		}
		return result;
	}

	protected void registerEntry(Record rc) {
		synchronized (this.activeMap) {
			// Only ids from 1 to maxSize are accepted. An id already present in keyIndex is
			// ignored, so activeMap never holds two records with the same id.
			if (rc.id <= maxSize && rc.id > 0 && keyIndex.get(rc.id) == null) {
				this.activeMap.add(rc);
				this.keyIndex.put(rc.id, rc);
			}
		}
	}

}
