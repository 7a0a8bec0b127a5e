/*
 * Bounded cache of BaseResult entries keyed by string, with its counters guarded by the pool's
 * monitor. acquire looks a key up with takeWithTimeout, retries while it sees a PendingMarker, and
 * on a hit subtracts the entry's size and raises its use count (sizeHint) and hitCount; release
 * puts an entry back and adds its size. currentSize is the sum of getMaxValue() plus 32 over
 * counted entries. When it exceeds maxSize, release prunes entries by use count against an average
 * before inserting. putsSinceHit counts releases since the last hit: from 2000 on, release stops
 * storing, and above 1000 it forces a harsher thinning.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.PendingMarker;

public class CacheManager {

    /**
     * Fixed per-entry cost added to getMaxValue(); the pruning loops in release add the same 32 as
     * a literal.
     */
    private static final int ENTRY_OVERHEAD = 32;
    protected transient EncodingMap pool = null;

    private transient int maxSize;

    /**
     * Summed in long and cast back to int on each update, so a total past the int range wraps.
     */
    private transient int currentSize = 0;

    /**
     * Grows by one per acquire hit and by each released entry's sizeHint; divided by
     * pool.capacity() to get the average used for pruning, then reset.
     */
    private transient int hitCount = 0;

    /**
     * Not reset on the drop path, so once it reaches 2000 every release drops its entry until an
     * acquire hit or clear sets it back to 0.
     */
    private transient int putsSinceHit = 0;

    public CacheManager(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new EncodingMap(200);
    }

    /**
     * Does nothing unless currentSize is positive; hitCount is kept.
     */
    public void clear() {
        synchronized (this.pool) {
            if (this.currentSize > 0) {
                this.pool.clear();
                this.currentSize = 0;
                this.putsSinceHit = 0;
            }
        }
    }

    /**
     * Any non-BaseResult, including the null returned for an absent key, leaves the count
     * unchanged.
     */
    private void uncount(Object obj) {
        if (obj instanceof BaseResult) {
            this.currentSize = (int) (((long) this.currentSize) - ((BaseResult) obj).getMaxValue() - ENTRY_OVERHEAD);
        }
    }

    protected void release(String key, BaseResult result) {
        synchronized (this.pool) {
            // A null or closed result, or 2000+ releases without a hit, removes the key and its
            // counted size instead of storing anything.
            if (result == null || result.closed || this.putsSinceHit >= 2000) {
                uncount(this.pool.get(key));
                this.pool.remove(key);
            } else {
                // Over budget: evict rarely used entries before adding this one
                if (this.currentSize > this.maxSize) {
                    Object[] keys = this.pool.keys();
                    // Integer division: hitCount 600 over capacity 200 gives 3, while 150 over 200
                    // gives 0.
                    int averageHits = this.hitCount / this.pool.capacity();
                    this.hitCount = 0;
                    int index = 0;
                    this.currentSize = 0;
                    // With an average of 0 or 1, an entry stays if its sizeHint is above the
                    // average or it sits at an even position in the key array. For example, with
                    // average 1, sizeHint 1 at position 3 is removed, but at position 4 it is
                    // kept.
                    if (averageHits <= 1) {
                        for (int i = 0; i < keys.length; i++) {
                            Object obj = this.pool.get(keys[i]);
                            if (obj instanceof BaseResult) {
                                BaseResult ob = (BaseResult) obj;
                                if (ob.sizeHint > averageHits || i % 2 == 0) {
                                    // Survivors restart their use count at 0 and are re-added to
                                    // the rebuilt currentSize.
                                    ob.sizeHint = 0;
                                    this.currentSize = (int) (((long) this.currentSize) + ob.getMaxValue() + 32);
                                } else {
                                    this.pool.remove(keys[i]);
                                }
                            }
                        }
                    } else {
                        // With a higher average, an entry stays only if it was used at least that
                        // often: with average 3, sizeHint 3 stays and 2 is removed.
                        for (int i2 = 0; i2 < keys.length; i2++) {
                            Object obj2 = this.pool.get(keys[i2]);
                            if (obj2 instanceof BaseResult) {
                                BaseResult ob2 = (BaseResult) obj2;
                                if (ob2.sizeHint >= averageHits) {
                                    ob2.sizeHint = 0;
                                    this.currentSize = (int) (((long) this.currentSize) + ob2.getMaxValue() + 32);
                                } else {
                                    this.pool.remove(keys[i2]);
                                }
                            }
                        }
                    }
                    // Second pass: if still over budget or idle for more than 1000 releases, only
                    // entries at positions 0, 3, 6 and so on of the same key array remain.
                    if (this.currentSize > this.maxSize || this.putsSinceHit > 1000) {
                        this.putsSinceHit = 0;
                        this.currentSize = 0;
                        while (index < keys.length) {
                            Object obj3 = this.pool.get(keys[index]);
                            if (obj3 instanceof BaseResult) {
                                BaseResult ob3 = (BaseResult) obj3;
                                if (index % 3 == 0) {
                                    this.currentSize = (int) (((long) this.currentSize) + ob3.getMaxValue() + 32);
                                } else {
                                    this.pool.remove(keys[index]);
                                }
                            }
                            index++;
                        }
                    }
                }
                // Subtracting any entry already under this key keeps a replaced entry from being
                // counted twice.
                uncount(this.pool.get(key));
                this.currentSize = (int) (((long) this.currentSize) + result.getMaxValue() + 32);
                this.hitCount += result.sizeHint;
                this.pool.put(key, result);
                this.putsSinceHit++;
            }
        }
    }

    /**
     * bypass skips the lookup and returns null. Each attempt waits up to 2000 in takeWithTimeout's
     * units; a PendingMarker means sleep 1 ms and retry. An interrupt restores the thread's
     * interrupt flag and returns null.
     */
    protected BaseResult acquire(String key, boolean bypass) {
        BaseResult entry = null;
        while (true) {
            Object obj = null;
            if (!bypass) {
                obj = this.pool.takeWithTimeout(key, 2000);
            }
            if (obj == null) {
                break;
            } else if (obj instanceof BaseResult) {
                entry = (BaseResult) obj;
                synchronized (this.pool) {
                    this.putsSinceHit = 0;
                    entry.sizeHint++;
                    this.hitCount++;
                    uncount(entry);
                }
                break;
            } else if (obj instanceof PendingMarker) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return entry;
    }
}
