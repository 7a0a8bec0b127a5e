package com.valsalia.global;

import java.util.BitSet;

import com.dorlafen.global.LongList;

/**
 * A set of rowids kept as bits, for the rowids that share one key value of an index.
 */
public class LongSet {
    private final BitSet bits;

    public LongSet(int length) {
        bits = new BitSet(Math.max(length, 1));
    }

    public void add(long rowid) {
        bits.set((int) rowid);
    }

    /** Takes ROWID out of the set, as an index does when its row goes. */
    public void mark(long rowid) {
        bits.clear((int) rowid);
    }

    public void addAll(LongSet other) {
        bits.or(other.bits);
    }

    public void addList(LongList list) {
        for (int i = 0; i < list.size(); i++) {
            add(list.get(i));
        }
    }

    /** Makes TARGET hold the rowids of this set, and no others. */
    public void copyTo(LongSet target) {
        target.bits.clear();
        target.bits.or(bits);
    }

    /** Makes this set hold the rowids of LIST, and no others. */
    public void copyList(LongList list) {
        bits.clear();
        addList(list);
    }

    /** The first rowid of the set, or -1 when it is empty. */
    public int firstSetBit() {
        return bits.nextSetBit(0);
    }

    /** Keeps in LIST only the rowids of this set. */
    public void retainIn(LongList list) {
        LongList kept = new LongList(list.size());
        for (int i = 0; i < list.size(); i++) {
            long v = list.get(i);
            if (v >= 0 && v <= Integer.MAX_VALUE && bits.get((int) v)) {
                kept.add(v);
            }
        }
        list.retainAll(kept);
    }

    /** Adds the rowids of this set to LIST, in order. */
    public void addTo(LongList list) {
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            list.add((long) i);
        }
    }

    public int cardinality() {
        return bits.cardinality();
    }
}
