/*
 * An int-keyed hash cache that counts hits per entry and evicts once it holds more than limit
 * entries. Every lookup hit raises the entry's count and the shared weight total. When the table
 * is over limit, store either clears everything, if total hits are below limit, or trims entries
 * by the average use weight / limit. remove, trim and clear lower weight to match what they drop.
 * Entries created by store are SizedCacheEntry instances, and lookup, remove and trim rely on that
 * cast.
 */
package com.valsalia.global;

import com.dorlafen.global.IntHashtable;
import com.dorlafen.global.IntHashtableEntry;

public class WeightedHashCache extends IntHashtable {

    /**
     * A limit below 100 is raised to 100, e.g. 10 becomes 100, so eviction starts only after more
     * than 100 entries.
     */
    public WeightedHashCache(int capacity, int limit) {
        super(capacity);
        if (limit < 100) {
            limit = 100;
        }
        this.limit = limit;
    }

    public synchronized Object lookup(int key) {
        // Clearing the sign bit keeps the slot non-negative for negative keys; store and remove
        // use the same formula to find the entry.
        int slot = (key & 0x7fffffff) % table.length;
        IntHashtableEntry entry = table[slot];
        while (entry != null) {
            if (entry.key == key) {
                ((SizedCacheEntry) entry).hits++;
                // Each hit raises both the entry's count and the cache total that store compares
                // to limit.
                weight++;
                return entry.value;
            }
            entry = entry.next;
        }
        return null;
    }

    public synchronized Object store(int key, Object value) {
        // Once over the limit, clear when hits are few, else drop rarely hit entries
        if (size() > limit) {
            if (weight < limit) {
                clear();
            } else {
                // The cut scales with average use. With limit 100 and weight 450 the factor is 4,
                // so entries hit 4 times or fewer go and the rest lose 4 hits.
                trim(weight / limit);
            }
        }
        int slot = (key & 0x7fffffff) % table.length;
        IntHashtableEntry entry = table[slot];
        // Replacing an existing key returns the old value and keeps its hit count.
        while (entry != null) {
            if (entry.key == key) {
                Object old = entry.value;
                entry.value = value;
                return old;
            }
            entry = entry.next;
        }
        if (count >= threshold) {
            // rehash changes table.length, so the slot is recomputed before inserting.
            rehash();
            slot = (key & 0x7fffffff) % table.length;
        }
        // New entries go at the head of the chain.
        entry = new SizedCacheEntry(key, value, table[slot]);
        table[slot] = entry;
        count++;
        return null;
    }

    public synchronized Object remove(int key) {
        if (count > 0) {
            int slot = (key & 0x7fffffff) % table.length;
            IntHashtableEntry entry = table[slot];
            IntHashtableEntry prev = null;
            while (entry != null) {
                if (entry.key == key) {
                    if (prev != null) {
                        prev.next = entry.next;
                    } else {
                        table[slot] = entry.next;
                    }
                    count--;
                    Object old = entry.value;
                    // The removed entry's hits leave weight, so later eviction choices count only
                    // entries still in the table.
                    entry.value = null;
                    weight -= ((SizedCacheEntry) entry).hits;
                    return old;
                }
                prev = entry;
                entry = entry.next;
            }
        }
        return null;
    }

    // Removes entries hit at most factor times and lowers the hits of the rest by factor
    private void trim(int factor) {
        // Survivors keep their order within each chain. An unlinked entry keeps its next field, so
        // the walk continues from it.
        for (int i = 0; i < table.length; i++) {
            IntHashtableEntry prev = null;
            IntHashtableEntry entry = table[i];
            while (entry != null) {
                SizedCacheEntry sentry = (SizedCacheEntry) entry;
                if (sentry.hits <= factor) {
                    if (prev == null) {
                        table[i] = entry.next;
                    } else {
                        prev.next = entry.next;
                    }
                    count--;
                    weight -= sentry.hits;
                } else {
                    sentry.hits -= factor;
                    weight -= factor;
                    if (prev == null) {
                        table[i] = entry;
                        prev = entry;
                    } else {
                        prev.next = entry;
                        prev = entry;
                    }
                }
                entry = entry.next;
            }
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // Resetting weight keeps the total in step with the now-empty table for store's
        // clear-or-trim choice.
        weight = 0;
    }

    /**
     * Total hits held by entries in the table, raised by lookup and lowered by remove, trim and
     * clear.
     */
    private int weight = 0;
    /**
     * The entry count above which store starts evicting; the constructor keeps it at least 100.
     */
    int limit;
}
