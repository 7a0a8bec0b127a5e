/*
 * Bit set addressed by long indexes, stored as 32 bits per int word and changed through IntArrays
 * helpers. numBits records the capacity, and set grows words when an index falls past them.
 * cardinality is cached in a field that starts at -1, meaning not yet computed. As a LongVisitor,
 * it can receive indexes through set.
 */
package com.dorlafen.global;

public class LongBitSet implements LongVisitor {

    public int[] getWords() {
        return words ;
    }

    /**
     * Allocates numBits / 32 + 1 words, so 64 bits get 3 words and 0 bits get 1.
     */
    public LongBitSet(final long numBits) {
        this.numBits = numBits;
        words = new int[(int) ((numBits >>> 5) + 1)];
    }


    /**
     * Uses the array as given, with a capacity of 32 bits per word, so 4 words give 128 bits.
     */
    public LongBitSet(final int[] theBits) {
        numBits = (long) theBits.length << 5;
        words = theBits;
    }


    /**
     * Copies the words, but not the cached cardinality, which starts unknown again at -1.
     */
    public LongBitSet(final LongBitSet orig) {
        int[] tbits = orig.words;
        words = new int[tbits.length];
        System.arraycopy(tbits, 0, words, 0, words.length);
        numBits = orig.numBits;
    }

    public long bitCapacity() {
        return numBits;
    }


    // Returns the cached cardinality, or the word count while it is not yet computed.
    public long approximateCardinality() {
        if (cardinality < 0) {
            return words.length;
        } else {
            return cardinality;
        }
    }


    /**
     * Counts once through IntArrays.bitCount and caches the result. Later calls return the cached
     * value until setCardinality replaces it.
     */
    public long computeCardinality() {
        if (cardinality < 0) {
            cardinality = IntArrays.bitCount(words);
        }
        return cardinality;
    }

    public void setCardinality(long card) {
        cardinality = card;
    }


    public void addAll(final LongArrayList index) {
        for (int i = 0; i < index.size(); ++i) {
            set(index.get(i));
        }
    }


    /**
     * ORs other into this word array; numBits and the cached cardinality are left as they are.
     */
    public void orWith(final LongBitSet other) {
        IntArrays.orInto(words, other.words);
    }


    /**
     * Tests every index below bitCapacity and appends each set one in ascending order, so the cost
     * is linear in capacity, not in the number of set bits.
     */
    public void forEachSetBit(final LongArrayList into) {
        final long size = bitCapacity();
        for (long i = 0; i < size; ++i) {
            if (IntArrays.testBit(words, i) == 1) {
                into.add(i);
            }
        }
    }


    /**
     * Passes only the lowest set bit to visitor, and makes no call when no bit is set.
     */
    public void forFirstSetBit(final LongVisitor visitor) {
        final long size = bitCapacity();
        for (long i = 0; i < size; ++i) {
            if (IntArrays.testBit(words, i) == 1) {
                visitor.set(i);
                return;
            }
        }
    }

    /**
     * Returns Long.MIN_VALUE when no bit below capacity is set.
     */
    public long firstSetBit() {
        final long size = bitCapacity();
        for (long i = 0; i < size; ++i) {
            if (IntArrays.testBit(words, i) == 1) {
                return i;
            }
        }
        return Long.MIN_VALUE;
    }


    public void addFirstOf(final LongArrayList index) {
        if (index.size() > 0) {
            set(index.get(0));
        }
    }

    /**
     * An index past words is caught as ArrayIndexOutOfBoundsException. For a non-negative index,
     * words is reallocated to index / 32 + 1 words, the old words are copied, the bit is set and
     * numBits is updated; with 2 words, index 100 grows the set to 4 words and 128 bits. A
     * negative index that throws is swallowed.
     */
    @Override
    public void set(final long index) {
        try {
            IntArrays.setBit(words, index);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (index >= 0) {
                int[] old = words;
                words = new int[(int) ((index >>> 5) + 1)];
                System.arraycopy(old, 0, words, 0, old.length);
                IntArrays.setBit(words, index);
                numBits = words.length << 5;
            }
        }
    }

    /**
     * For a non-negative index past words, the array grows the same way as in set.
     */
    public void clear(final long index) {
        try {
            IntArrays.clearBit(words, index);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (index >= 0) {
                int[] old = words;
                words = new int[(int) ((index >>> 5) + 1)];
                System.arraycopy(old, 0, words, 0, old.length);
                IntArrays.clearBit(words, index);
            }
        }
    }

    /**
     * The result's capacity follows the length of the array that IntArrays.andArrays returns.
     */
    public static final LongBitSet intersection(final LongBitSet left,
                                                final LongBitSet right) {
        final int[] intersection = IntArrays.andArrays(left.words,
                right.words);
        return new LongBitSet(intersection);
    }

    public static final LongBitSet union(final LongBitSet left, final LongBitSet right) {
        final int[] union = IntArrays.orArrays(left.words, right.words);
        return new LongBitSet(union);
    }


    /**
     * Starts from a new array the length of left.words and applies IntArrays.unionWord for each
     * value in others, from last to first. left itself is not modified.
     */
    public static final LongBitSet unionAll(final LongBitSet left,
                                            final LongSequence others) {
        final int[] array = left.words;
        final int[] result = new int[array.length];
        for (long i = others.size() - 1; i >= 0; --i) {
            IntArrays.unionWord(result, array, others.get(i));
        }
        return new LongBitSet(result);
    }

    int[] words;

    /**
     * -1 means not computed; both cardinality methods test for a negative value.
     */
    long cardinality = -1;

    private long numBits;

    /**
     * Returns the int from IntArrays.testBit, which the scans in this class compare with 1 to
     * detect a set bit.
     */
    public int get(final long docId) {
        return IntArrays.testBit(words, docId);
    }
}
