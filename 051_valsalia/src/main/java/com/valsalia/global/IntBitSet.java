/*
 * Keeps a set of non-negative int indices as bits in an int array, 32 per word, and grows the
 * array when a bit beyond it is set or cleared. As an IntVisitor it lets other code feed it
 * indices through visit. It caches the cardinality; every mutating method resets the cache to -1
 * so the next cardinality() call recounts.
 */
package com.valsalia.global;

/**
 * Growable bit set backed by an int array, 32 bits per word.
 */

public class IntBitSet implements IntVisitor {

    int words[];
    int cachedCardinality=-1;

    public int[] getWords() {
        return words;
    }

    public IntBitSet(int maxDataIdx) {
        // The unsigned shift divides by 32, so maxDataIdx 70 gives 3 words covering bits 0..95.
        words=new int[(maxDataIdx>>>5)+1];
    }

    public IntBitSet(int words[]) {
        // The given array is stored as is, so changes made through either reference show in both.
        this.words=words;
    }

    public IntBitSet(IntBitSet src) {
        int len=src.words.length;
        words=new int[len];
        System.arraycopy(src.words, 0, words, 0, len);
    }

    public int capacity() {
        return words.length<<5;
    }

    // returns the word count unless a cardinality has been
    // set with setCachedCardinality() or computed by cardinality().
    public int wordCount() {
        if (cachedCardinality<0) return words.length;
        else return cachedCardinality;
    }

    public int cardinality() {
        if (cachedCardinality<0) {
            cachedCardinality=BitOps.cardinality(words);
        }
        return cachedCardinality;
    }

    public void setCachedCardinality(int c) {
        cachedCardinality=c;
    }

    public void orAll(IntSequence d) {
        for (int i=0; i<d.size(); i++) {
            visit(d.get(i));
        }
    }

    public void or(IntBitSet d) {
        cachedCardinality=-1;
        BitOps.or(words, d.words);
    }

    /**
     * Scans every bit position up to capacity, not only the set ones, so the cost grows with the
     * array length.
     */
    public void forEachSetBit(IntSequence v) {
        int end=capacity();
        for(int i=0; i<end; i++) {
            if (BitOps.get(words, i)==1)
                v.accept(i);
        }
    }

    public void forFirstSetBit(IntVisitor v) {
        int end=capacity();
        for(int i=0; i<end; i++) {
            if (BitOps.get(words, i)==1) {
                v.visit(i);
                break;
            }
        }
    }

    // sets the bit, growing the array when needed
    public void visit(int dataIdx) {
        cachedCardinality=-1;
        try {
            BitOps.set(words, dataIdx);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A negative index is dropped without setting anything. Any other out-of-range index
            // grows the array exactly to the word that holds it, so index 100 needs 4 words.
            if (dataIdx>=0) {
                int words2[]=new int[(dataIdx>>>5)+1];
                System.arraycopy(words, 0, words2, 0, words.length);
                words=words2;
                BitOps.set(words, dataIdx);
            }
        }
    }

    public void clearBit(int dataIdx) {
        cachedCardinality=-1;
        try {
            BitOps.clear(words, dataIdx);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (dataIdx>=0) {
                int words2[]=new int[(dataIdx>>>5)+1];
                System.arraycopy(words, 0, words2, 0, words.length);
                words=words2;
                BitOps.clear(words, dataIdx);
            }
        }
    }

    public static final IntBitSet intersect(IntBitSet a, IntBitSet b) {
        return new IntBitSet(BitOps.intersect(a.words, b.words));
    }

    public static final IntBitSet union(IntBitSet a, IntBitSet b) {
        return new IntBitSet(BitOps.union(a.words, b.words));
    }

    public static final IntBitSet mapIndices(IntBitSet src, IntSource map) {
        // The result has as many words as the source, whatever indices the map holds.
        int dst[]=new int[src.words.length];
        for (int i=map.size()-1; i>=0; i--)
            BitOps.mapBit(dst, src.words, map.get(i));
        return new IntBitSet(dst);
    }

}
