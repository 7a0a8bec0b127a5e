/*
 * Keeps an optional cache of index entries keyed by slot number, which is an entry's position
 * divided by the subclass's entry size. When the cache is built without the default buffer, every
 * method here does nothing and lookups return null.
 */
package com.valsalia.sql;

import com.valsalia.collect.EntryCache;

import java.sql.SQLException;

public abstract class AbstractRowCache extends IndexColumn {
    public abstract byte[] serialize(Object buf, int startIndex, String hint) throws SQLException;

    protected AbstractRowCache(boolean useDefaultBuffer) {
        if (useDefaultBuffer) {
            cache = new EntryCache(553, DEFAULT_CACHE_SIZE);
        }
    }


    private EntryCache cache;
    private static final int DEFAULT_CACHE_SIZE = 400;
    protected abstract int getEntrySize();

    /**
     * Looks up the slot for key. A cached entry whose parent is a different object at the same
     * position is relinked to parentEntry; one whose parent sits at another position counts as a
     * miss. With an entry size of 16, key 320 looks up slot 20.
     */
    public BaseNode getCachedEntry(BaseNode parentEntry, long key) {

        if (cache != null) {
            BaseNode indexEntry = (BaseNode) cache
                .get( (int) (key / getEntrySize()));
            if (indexEntry != null) {
                if (indexEntry.parent != parentEntry) {
                    if (indexEntry.parent.position == parentEntry.position) {
                        indexEntry.parent = parentEntry;
                    }
                    else {
                        indexEntry = null;
                    }
                }
            }
            return indexEntry;
        }
        else {
            return null;
        }
    }

    public void putEntry(BaseNode indexEntry) {
        if (cache != null) {
            cache.put( (int)(indexEntry.position / getEntrySize()),
                    indexEntry);
        }
    }

    public void removeEntry(BaseNode indexEntry) {
        if (cache != null) {
            cache.remove( (int) (indexEntry.position / getEntrySize()));
        }
    }

    /**
     * Takes a raw position rather than an entry and drops the slot that position maps to.
     */
    public void removeEntryAt(long index) {
        if (cache != null) {
            cache.remove( (int) (index / getEntrySize()));
        }
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
