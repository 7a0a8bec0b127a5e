package com.valsalia.sql;

import com.dorlafen.global.LazyValue;
import com.dorlafen.global.ObjectHashMap;

//Cache of cursors keyed by string.
public class EntryCache {
	//size added per entry to the size estimate
	private static final int ENTRY_OVERHEAD = 32;
	/**
	 * Once this many entries have been put, put drops the key instead of storing it.
	 */
	private static final int MAX_ENTRY_COUNT = 2000;
	protected transient ObjectHashMap store = null;
	//Size limit of the cache
	private transient int maxSize;
	//Estimated size of the cache
	private transient int currentSize = 0;
	private transient int accessTotal = 0;
	private transient int entryCount = 0;
	public EntryCache(int sizeLimit) {
		maxSize = sizeLimit;
		store = new ObjectHashMap(200);
	}
	public void clear() {
		if (currentSize > 0) {
			store.clear();
			currentSize = 0;
			entryCount = 0;
		}
	}
	protected void put(String sql, AbstractCursor cachedQueryResult) {
		synchronized (store) {
			//Drop the key for a null or already cached cursor, or when too many entries were put
			if (cachedQueryResult == null || cachedQueryResult.cached || entryCount >= MAX_ENTRY_COUNT) {
				store.remove(sql);
				return;
			}
			//Remove outdated entries
			if (currentSize > maxSize) {
				Object[] keys = store.keys();
				//Average offset
				int ave = accessTotal / (store.size());
				accessTotal = 0;
				currentSize = 0;
				// At low averages, entries at even key positions survive whatever their hit count.
				// Survivors get their offset reset and are counted again into currentSize.
				if (ave <= 1) {
					for (int i = 0; i < keys.length; i++) {
						Object obj2 = store.get(keys[i]);
						if (obj2 instanceof AbstractCursor) {
							AbstractCursor o2 = (AbstractCursor) obj2;
							//Give a mercy for half inefficient cursors
							if (o2.offset > ave || i % 2 == 0) {
								o2.offset = 0;
								currentSize += o2.getTotal() + ENTRY_OVERHEAD;
							} else {
								//Discard inefficient cursor
								store.remove(keys[i]);
							}
						}
					}
				} else {
					for (int i = 0; i < keys.length; i++) {
						Object obj2 = store.get(keys[i]);
						if (obj2 instanceof AbstractCursor) {
							AbstractCursor o2 = (AbstractCursor) obj2;
							// Entries at or above the average are kept, with their hit count
							// reset.
							if (o2.offset >= ave) {
								o2.offset = 0;
								currentSize += o2.getTotal() + ENTRY_OVERHEAD;
							} else {
								//Discard inefficient cursor
								store.remove(keys[i]);
							}
						}
					}
				}
				//Stacked size of this cache is too large
				if (currentSize > maxSize || entryCount > (MAX_ENTRY_COUNT / 2)) {
					//Keep only every third entry
					entryCount = 0;
					currentSize = 0;
					// Keys removed earlier read as non-cursors and are skipped. Only positions 0,
					// 3, 6 and so on of the original key list can remain.
					for (int i = 0; i < keys.length; i++) {
						Object obj2 = store.get(keys[i]);
						if (obj2 instanceof AbstractCursor) {
							AbstractCursor o2 = (AbstractCursor) obj2;
							if (i % 3 == 0) {
								currentSize += o2.getTotal() + ENTRY_OVERHEAD;
							} else {
								store.remove(keys[i]);
							}
						}
					}
				}
			}
			// Each entry adds its total plus a fixed overhead of 32 to the size estimate.
			currentSize += cachedQueryResult.getTotal() + ENTRY_OVERHEAD;
			accessTotal += cachedQueryResult.offset;
			store.put(sql, cachedQueryResult);
			entryCount++;
		}
	}
	//Retrieve cached result by key
	protected AbstractCursor get(String key, boolean noWaiting) {
		AbstractCursor cursor = null;
		while (true) {
			Object content = null;
			if (!noWaiting) {
				content = store.getOrMarkPending(key, 2000);
			}
			if (content == null) {
				//Totally a miss
				break;
			} else if (content instanceof AbstractCursor) {
				//A hit because of content's type
				entryCount = 0;
				cursor = (AbstractCursor) content;
				cursor.offset++;
				accessTotal++;
				break;
			} else if (content instanceof LazyValue) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
					break;
				}
			}
		}
		return cursor;
	}
}
