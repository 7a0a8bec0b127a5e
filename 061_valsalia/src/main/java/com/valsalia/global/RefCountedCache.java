/*
 * Int-keyed hash table of CacheValue entries that keeps a reference count per entry and a running
 * total across entries. retain bumps both counts, release removes an entry and subtracts its
 * count, and evictUnused drops entries whose count is at or below the share totalRefs / (size +
 * 1), lowering the counts of survivors by that share.
 */
package com.valsalia.global;

public class RefCountedCache extends AbstractHashTable {

    private int totalRefs = 0;

    public RefCountedCache( int capacity ) {
        super( capacity );
    }

    public synchronized CacheValue retain( int key ) {
        CacheValue ref = (CacheValue) get( key );
        if ( ref != null ) {
            ref.refCount++;
            totalRefs++;
        }
        return ref;
    }

    public synchronized CacheValue release( int key ) {
        CacheValue ref = (CacheValue) remove( key );
        if ( ref != null ) {
            totalRefs = totalRefs - ref.refCount;
            ref.refCount = 0;
        }
        return ref;
    }

    public synchronized void clear() {
        super.clear();
        totalRefs = 0;
    }

    public synchronized CacheValue evictUnused() {
        // E.g. totalRefs 30 over 5 entries gives a threshold of 5.
        return evictRefsUpTo( totalRefs / (size() + 1) );
    }

    private CacheValue evictRefsUpTo( int maxRefs ) {
        CacheValue oldest = null;
        HashEntry hp, prev;
        for ( int i = 0; i < table.length; i++ ) {
            prev = null;
            hp = table[i];
            while ( hp != null ) {
                CacheValue ref = (CacheValue) hp.value;
                if ( ref.refCount <= maxRefs ) {
                    if ( prev == null )
                        table[i] = hp.next;
                    else
                        prev.next = hp.next;
                    count--;
                    totalRefs = totalRefs - ref.refCount;
                    ref.refCount = 0;
                    oldest = ref;
                    hp = hp.next;
                } else {
                    // Survivors lose the threshold from their count, so an entry must keep being
                    // retained to outlast later evictions.
                    ref.refCount = ref.refCount - maxRefs;
                    totalRefs = totalRefs - maxRefs;
                    if ( prev == null )
                        prev = table[i] = hp;
                    else
                        prev = prev.next = hp;
                    hp = hp.next;
                }
            }
        }
        // 一个都未移除时，以全部引用数再试一次；表为空时直接返回
        return oldest == null && count > 0 ?
               evictRefsUpTo( this.totalRefs ) : oldest;
    }

}
