package com.valsalia.sql;

/**
 * put synchronizes on cache and notifies it. get waits on the same monitor while a key maps to a
 * PendingEntry.
 */
public class ObjectCache {

	private static final int OVERHEAD = 32;

	protected transient com.dorlafen.global.WaitingCache cache = null;
	private transient int maxSize;
	private transient int cacheSize = 0;
	private transient int accessCount = 0;
	private transient int entryCount = 0;

	public ObjectCache(int i) {
		maxSize = i;
		cache = new com.dorlafen.global.WaitingCache(200);
	}

	public void clear() {
		if (cacheSize > 0) {
			cache.clear();
			cacheSize = 0;
			entryCount = 0;
		}
	}

	protected void put(String key, AbstractColumn obj) {
		synchronized (cache) {
			// A null or nullable column is never cached, and its key is removed so no stale entry
			// stays behind. Once 2000 entries have been put with no hit in between, put only
			// removes.
			if (obj == null || obj.nullable || entryCount >= 2000) {
				Object old = cache.remove(key);
				if (old instanceof AbstractColumn)
					cacheSize -= ((AbstractColumn) old).getOffset() + OVERHEAD;
			} else {
				if (cacheSize > maxSize) {
					// evict entries that were used less than the average
					Object aobj[] = cache.keys();
					// j is the average hit count per entry. It is computed before the counters are
					// reset for the next round.
					int j = accessCount / cache.size();
					accessCount = 0;
					cacheSize = 0;

					// Survivors have precision reset to 0, so the next eviction round counts hits
					// afresh.
					if (j <= 1)
						for (int k = 0; k < aobj.length; k++) {
							Object obj1 = cache.get(aobj[k]);
							if (obj1 instanceof AbstractColumn) {
								AbstractColumn columnobject = (AbstractColumn) obj1;
								if (columnobject.precision > j || k % 2 == 0) {
									columnobject.precision = 0;
									cacheSize += columnobject.getOffset() + 32;
								} else {
									cache.remove(aobj[k]);
								}
							}
						}
					else {
						for (int i1 = 0; i1 < aobj.length; i1++) {
							Object obj2 = cache.get(aobj[i1]);
							if (obj2 instanceof AbstractColumn) {
								AbstractColumn columnobject1 = (AbstractColumn) obj2;
								if (columnobject1.precision >= j) {
									columnobject1.precision = 0;
									cacheSize += columnobject1.getOffset() + 32;
								} else {
									cache.remove(aobj[i1]);
								}
							}
						}
					}

					// still too large: keep only every third entry
					if (cacheSize > maxSize || entryCount > 1000) {
						entryCount = 0;
						cacheSize = 0;
						for (int j1 = 0; j1 < aobj.length; j1++) {
							Object obj3 = cache.get(aobj[j1]);
							if (obj3 instanceof AbstractColumn) {
								AbstractColumn columnobject2 = (AbstractColumn) obj3;
								if (j1 % 3 == 0) {
									cacheSize += columnobject2.getOffset() + 32;
								} else {
									cache.remove(aobj[j1]);
								}
							}
						}
					}
				}

				// Each entry is charged its offset plus 32. For example, an offset of 100 adds 132
				// to cacheSize.
				cacheSize += obj.getOffset() + 32;
				accessCount = accessCount + obj.precision;
				cache.put(key, obj);
				entryCount++;
			}

			// This wakes a get() that is waiting on a pending placeholder for this key.
			cache.notify();
		}
	}

	protected AbstractColumn get(String key, boolean isInsertTable) {
		AbstractColumn column = null;
		for (;;) {
			Object obj = null;
			// For an insert table no lookup is done, so get always returns null.
			if (!isInsertTable)
				obj = cache.lookup(key, 2000);
			if (obj == null) {
				break;
			} else if (obj instanceof AbstractColumn) {
				// A hit resets entryCount, so the 2000-entry cap on put only counts puts made
				// since the last hit.
				synchronized (cache) {
					entryCount = 0;
					column = (AbstractColumn) obj;
					column.precision = column.precision + 1;
					accessCount++;
				}
				break;
			} else if (obj instanceof com.dorlafen.global.PendingEntry) {
				// wait briefly and retry while the key maps to a placeholder
				synchronized (cache) {
					try {
						// It retries every 30 ms. An interrupt ends the loop, and null is
						// returned.
						cache.wait(30L);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		return column;
	}

}
