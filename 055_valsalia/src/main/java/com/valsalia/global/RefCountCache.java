package com.valsalia.global;

/**
 * A replacement for an LRU cache. Items are evicted based on how frequently
 * they are used, rather than based on how recent they were used.
 */
public class RefCountCache
    extends BucketTable {
  /**
   * Sum of the refCount values added by acquire. release and eviction subtract what they take out,
   * so selectVictim's average stays meaningful.
   */
  private int totalCount = 0;

  public RefCountCache(int capacity) {
    super(capacity);
  }
  /**
  * put(CacheEntry entry)
  *
  * Adds a new object to the cache.
  */
  public synchronized void put(CacheEntry entry) {
    // The entry is stored as its own key.
    insertEntry(entry, entry);
  }
  /**
  * acquire(Object key)
  *
  * Find an object in the cache and increment its usage
  * count so that it doesn't get thrown out.
  */
  public synchronized CacheEntry acquire(Object key) {
    CacheEntry entry = (CacheEntry)get(key);
    if (entry != null) {
      entry.refCount++;
      totalCount++;
    }
    return entry;
  }

  public synchronized CacheEntry release(Object key) {
    CacheEntry entry = (CacheEntry)remove(key);
    if (entry != null) {
      totalCount -= entry.refCount;
      entry.refCount = 0;
    }
    return entry;
  }
  /**
  * reset()
  *
  * Removes all cache elements and resets the total usage count.
  */
  public synchronized void reset() {
    super.clear();
    totalCount = 0;
  }
  public synchronized void clear() {
    super.clear();
    totalCount = 0;
  }
  /**
  * selectVictim()
  *
  * This method selects an object as a victim.
  */
  public synchronized CacheEntry selectVictim() {
    // The threshold is the average count, e.g. total 30 over 4 entries gives 30 / 5 = 6. The +1
    // avoids dividing by zero when the cache is empty.
    return evictUnused(totalCount / (size() + 1));
  }

  /**
   * Removes every entry whose count is at most maxCount and lowers each survivor by maxCount, so
   * old popularity decays. Returns the last entry removed. If nothing was removed, it retries with
   * totalCount as the limit.
   */
  private CacheEntry evictUnused(int maxCount) {
    CacheEntry victim = null;
    for (int i = 0; i < table.length; i++) {
      int index = i;
      BucketEntry prev = null, refs = table[i];
      while (refs != null) {
        CacheEntry entry = (CacheEntry)refs.value;
        if (entry.refCount <= maxCount) {
          if (prev != null) {
            prev.next = refs.next;
          }
          else {
            table[index] = refs.next;
          }
          // Keeps the table size in step with the node just unlinked.
          count--;
          totalCount -= entry.refCount;
          entry.refCount = 0;
          victim = entry;
        }
        else {
          entry.refCount -= maxCount;
          totalCount -= maxCount;
          // only entries that stay in the chain become the predecessor
          prev = refs;
        }
        refs = refs.next;
      }
    }
    if (victim == null && size() > 0) {
      return evictUnused(totalCount);
    }
    return victim;
  }

}
