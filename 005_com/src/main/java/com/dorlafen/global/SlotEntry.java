package com.dorlafen.global;

/**
 * A chained entry holding a hash, a key and an index.
 */

class SlotEntry implements CopyableObject
{
    protected  int hash;

    protected Object key;

    protected int index;

    /** next entry in the chain, or null */
    protected SlotEntry next;



    protected SlotEntry( int hash, Object key, int index, SlotEntry next )
    {
        this.hash = hash;
        this.key = key;
        this.index = index;
        this.next = next;
    }

    /**{@inheritDoc}*/
    public Object clone()
    {
        return new SlotEntry( hash, key, index, next == null ? null : (SlotEntry) next.clone() );
    }
}
