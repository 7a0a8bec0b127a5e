package com.valsalia.global;

import com.dorlafen.global.BitArrays;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.IndexedSequence;
import com.dorlafen.global.IntCollection;
import com.dorlafen.global.IntList;

/**
 * A set of row numbers held as bits in int words. The count of members is cached: setLimit(-1)
 * drops it after a change, setLimit(n) records a count already known.
 */
public class BitSet implements Indexable {
    private int[] words;
    private int limit = -1;

    public BitSet(int capacity) {
        words = new int[(Math.max(capacity, 1) + 31) >> 5];
        limit = 0;
    }

    public BitSet(BitSet source) {
        words = source.words.clone();
        limit = source.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Number of bits the words hold. */
    public int capacity() {
        return words.length << 5;
    }

    public int[] words() {
        return words;
    }

    public boolean contains(int index) {
        return BitArrays.bitAt(words, index) == 1;
    }

    public void add(int index) {
        if ((index >> 5) >= words.length) {
            int[] grown = new int[Math.max(words.length << 1, (index >> 5) + 1)];
            System.arraycopy(words, 0, grown, 0, words.length);
            words = grown;
        }
        if (!contains(index)) {
            words[index >> 5] |= 1 << (index & 31);
            if (limit >= 0)
                limit++;
        }
    }

    public void remove(int index) {
        if (contains(index)) {
            words[index >> 5] &= ~(1 << (index & 31));
            if (limit >= 0)
                limit--;
        }
    }

    public int cardinality() {
        if (limit < 0) {
            int count = 0;
            for (int w : words)
                count += Integer.bitCount(w);
            limit = count;
        }
        return limit;
    }

    /** One past the highest member, 0 when empty. */
    public int length() {
        for (int i = words.length - 1; i >= 0; i--)
            if (words[i] != 0)
                return (i << 5) + 32 - Integer.numberOfLeadingZeros(words[i]);
        return 0;
    }

    /** The lowest member, -1 when empty. */
    public int firstIndex() {
        for (int i = 0; i < words.length; i++)
            if (words[i] != 0)
                return (i << 5) + Integer.numberOfTrailingZeros(words[i]);
        return -1;
    }

    public void or(BitSet other) {
        for (int i = other.length() - 1; i >= 0; i--)
            if (other.contains(i))
                add(i);
    }

    /** Keeps only the members that other holds too: another BitSet or an IndexedSequence. */
    public void and(Indexable other) {
        BitSet kept = other instanceof BitSet ? (BitSet) other : fromSequence((IndexedSequence) other);
        for (int i = 0; i < words.length; i++)
            words[i] &= i < kept.words.length ? kept.words[i] : 0;
        limit = -1;
    }

    public void setAll(IntList values) {
        for (int i = 0; i < values.size(); i++)
            add(values.get(i));
    }

    public void retainAll(IntList values) {
        BitSet kept = new BitSet(capacity());
        kept.setAll(values);
        and(kept);
    }

    /** Adds every member, lowest first, to target. */
    public void mergeInto(IntCollection target) {
        int end = length();
        for (int i = 0; i < end; i++)
            if (contains(i))
                target.add(i);
    }

    /** The members, lowest first. */
    public IntList getIndex() {
        IntList members = new IntList(cardinality());
        mergeInto(members);
        return members;
    }

    public static BitSet intersect(BitSet a, BitSet b) {
        BitSet result = new BitSet(a);
        result.and(b);
        return result;
    }

    public static BitSet intersect(BitSet a, IndexedSequence b) {
        BitSet result = new BitSet(a);
        result.and(b);
        return result;
    }

    private BitSet fromSequence(IndexedSequence sequence) {
        BitSet set = new BitSet(capacity());
        for (int i = 0; i < sequence.size(); i++)
            set.add(sequence.valueAt(i));
        return set;
    }
}
