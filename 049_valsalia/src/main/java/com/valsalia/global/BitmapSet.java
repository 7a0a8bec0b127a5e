package com.valsalia.global;

/**
 * A bitmap of record numbers (bit n set: record n is in the set), held in int words, bit n in word
 * n >> 5. size() is the count of records it was made for, capacity() the bits its words hold;
 * cardinality() is the count of set bits, kept once counted until setCount(-1) or a change.
 */
public class BitmapSet implements IntCallback {
    private int[] words;
    private int size;
    private int count;

    /** An empty bitmap for records 1 to size. */
    public BitmapSet(int size) {
        this.size = size;
        this.words = new int[(size >> 5) + 1];
        this.count = 0;
    }

    public BitmapSet(BitmapSet other) {
        this.size = other.size;
        this.words = other.words.clone();
        this.count = other.count;
    }

    public BitmapSet copy() {
        return new BitmapSet(this);
    }

    public void set(int position) {
        if ((position >> 5) >= words.length)
            words = java.util.Arrays.copyOf(words, (position >> 5) + 1);
        if (position > size)
            size = position;
        words[position >> 5] |= 1 << (position & 31);
        count = -1;
    }

    /** The record sets (IndexedRowSet) are handed their rows one at a time. */
    public void accept(int value) {
        set(value);
    }

    public void clear(int position) {
        if ((position >> 5) < words.length)
            words[position >> 5] &= ~(1 << (position & 31));
        count = -1;
    }

    /** The count of set bits as the caller knows it; -1 makes cardinality() count again. */
    public void setCount(int count) {
        this.count = count;
    }

    public int size() {
        return size;
    }

    public int capacity() {
        return words.length << 5;
    }

    public int[] words() {
        return words;
    }

    public int cardinality() {
        if (count < 0) {
            int n = 0;
            for (int word : words)
                n += Integer.bitCount(word);
            count = n;
        }
        return count;
    }

    /** The set record numbers, in order. */
    public BatchResult toBatchResult() {
        BatchResult result = new BatchResult(cardinality());
        for (int i = 0; i < capacity(); i++)
            if (BitmapUtil.getBit(words, i) == 1)
                result.add(i);
        return result;
    }

    /** Hands each set record to dest, in order, as an index key's group of records is collected. */
    public void exportTo(BatchResult dest) {
        for (int i = 0; i < capacity(); i++)
            if (BitmapUtil.getBit(words, i) == 1)
                dest.add(i);
    }

    /** Takes each set record out of src (a BatchResult or a BitmapSet), as a key's group is left out. */
    public void importFrom(IntCallback src) {
        for (int i = 0; i < capacity(); i++)
            if (BitmapUtil.getBit(words, i) == 1) {
                if (src instanceof BitmapSet)
                    ((BitmapSet) src).clear(i);
                else
                    ((BatchResult) src).setPosition(i);
            }
    }

    /** The records set in both. */
    public static BitmapSet intersect(BitmapSet a, BitmapSet b) {
        BitmapSet result = new BitmapSet(Math.max(a.size, b.size));
        int n = Math.min(a.words.length, b.words.length);
        for (int i = 0; i < n; i++)
            result.words[i] = a.words[i] & b.words[i];
        result.count = -1;
        return result;
    }

    /** The records of values that are set in a. */
    public static BitmapSet intersectWith(BitmapSet a, IntValueSource values) {
        BitmapSet result = new BitmapSet(a.size);
        for (int i = 0; i < values.getCount(); i++) {
            int record = values.lookup(i);
            if (BitmapUtil.getBit(a.words, record) == 1)
                result.set(record);
        }
        return result;
    }
}
